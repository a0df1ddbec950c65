/**
 * Holds a set of int constants, each equal to the number in its name, for other code to read as
 * fixed values; the class cannot be instantiated because its constructor always throws.
 */
@ObfuscatedName("eb")
public final class FlagConstants {

	@ObfuscatedName("ca")
	static final int CHANNEL_104 = 104;

	@ObfuscatedName("p")
	public static final int CHANNEL_3 = 3;

	@ObfuscatedName("i")
	public static final int CHANNEL_1 = 1;

	@ObfuscatedName("a")
	public static final int CHANNEL_4 = 4;

	@ObfuscatedName("l")
	public static final int CHANNEL_5 = 5;

	@ObfuscatedName("q")
	public static final int CHANNEL_6 = 6;

	@ObfuscatedName("b")
	public static final int CHANNEL_8 = 8;

	@ObfuscatedName("u")
	public static final int CHANNEL_9 = 9;

	@ObfuscatedName("d")
	public static final int CHANNEL_10 = 10;

	@ObfuscatedName("m")
	public static final int CHANNEL_12 = 12;

	@ObfuscatedName("bn")
	public static final int CHANNEL_13 = 13;

	@ObfuscatedName("j")
	public static final int CHANNEL_14 = 14;

	@ObfuscatedName("f")
	public static final int CHANNEL_16 = 16;

	@ObfuscatedName("fs")
	public static final int CHANNEL_169 = 169;

	@ObfuscatedName("bb")
	public static final int CHANNEL_216 = 216;

	/**
	 * Always throws an Error. The handler catches only RuntimeException, so the Error escapes and
	 * no instance is ever built.
	 */
	FlagConstants() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "eb.<init>(" + ')');
		}
	}
}

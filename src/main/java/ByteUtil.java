/**
 * Holder of shared statics: the loading step's percent (stored so that x261931397 gives the
 * bar width, 3 * percent), the title screen's images and palette, and the landscape files of the
 * region being loaded.
 */
final class ByteUtil {
	static Object cachedData;
	static int loadingPercent;
	static boolean titleLoaded;
	static IndexedSprite titleBoxSprite;
	static IndexedSprite[] runeSprites;
	static int[] redPalette;
	/**
	 * An array of byte arrays, one for each landscape file of the region.
	 */
	static byte[][] landscapeFiles;
}

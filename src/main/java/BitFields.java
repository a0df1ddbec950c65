/**
 * The varps (player variables the server sets and interfaces read), the masks that cut varbits
 * out of them, the varps changed since the interfaces last looked, and the stereo flag of the
 * sound output.
 */
public final class BitFields {
	static int[] values = new int[4000];
	/** masks[n] keeps the low n + 1 bits. */
	static int[] masks = new int[32];
	/**
	 * Holds up to 32 varp ids, with changedCount giving how many are in use.
	 */
	static int[] changed = new int[32];
	static int changedCount;
	static boolean stereo;

	static {
		// For example, masks[3] = 15 and masks[31] = -1. The long shift keeps n = 31 from
		// computing 1 << 32 in int, which Java reduces to 1 << 0.
		for (int n = 0; n < 32; n++)
			masks[n] = (int) ((1L << n + 1) - 1);
	}
}

/**
 * Where the overlay group (Scene.groups) is drawn across the screen, stored multiplied (read back
 * with 435622503).
 */
public class OverlayOffsetX {

	/**
	 * Starts at 0, which stays 0 under any multiplier.
	 */
	static int offset;
}

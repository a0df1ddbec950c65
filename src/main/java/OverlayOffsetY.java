/**
 * Where the overlay group (Scene.groups) is drawn down the screen, stored multiplied (read back
 * with 574076677).
 */
public class OverlayOffsetY {

	/**
	 * An encoded 0 is still 0, so the start value needs no encoding.
	 */
	static int offset;
}

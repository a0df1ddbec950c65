/**
 * Text colour tags, and the handle of cache archive 1.
 */
public class ColorTags {

	static Archive archive1;

	/**
	 * The tag that draws the text after it in the colour rgb (0xRRGGBB).
	 */
	static String colorTag(int rgb, int guard) {
		// Hex digits without padding: 0xff0000 gives "<col=ff0000>" and 0x00ff00 gives
		// "<col=ff00>".
		return "<col=" + Integer.toHexString(rgb) + ">";
	}
}

/**
 * The width of the visible map on each row of the minimap frame.
 */
public class MinimapShape {

	/**
	 * One width per frame row; null until filled.
	 */
	static int[] minimapLineWidths;
}

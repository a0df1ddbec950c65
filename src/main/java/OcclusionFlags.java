/**
 * Per plane and tile corner, the bits of the walls and roofs that hide what is behind them from
 * the renderer. Placing a location sets them; one tile more per side than the map, as the far
 * edge of the last tile has a slot.
 */
public final class OcclusionFlags {

	/**
	 * Indexed by plane first (0 to 3), then two corner coordinates 0 to 104; all zero at the
	 * start.
	 */
	static int[][][] tiles = new int[4][105][105];
}

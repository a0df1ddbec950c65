/**
 * The title screen's background (the left half; Cp1252Codec.cacheHolder is its mirror) and the
 * cooling pattern of the flames.
 */
public class TitleAssets {

	static CacheOwner backBuffer;

	/**
	 * Refills SceneRenderer.noiseTable (128 * 256) with cooling values that vary smoothly over
	 * 16-cell steps (8..31: the flames lose about a sixth of it on each row they rise, so they
	 * reach some 80 rows, in tongues where it is low). A rune, when given, is stamped in at a
	 * random place with no cooling, so that its shape rises through the flames as the table
	 * scrolls.
	 */
	static void play(IndexedSprite rune, int guard) {
		// The table is overwritten in place; no copy is made.
		int[] noise = SceneRenderer.noiseTable;
		// The 8 by 16 cells of 16 pixels need one more control point to the right and below,
		// giving 9 by 17.
		int[] grid = new int[9 * 17];
		for (int i = 0; i < grid.length; ++i) {
			// Math.random() * 24 truncates to 0..23, so values run 8..31.
			grid[i] = 8 + (int) (Math.random() * 24.0D);
		}

		for (int y = 0; y < 256; ++y) {
			int cellY = y >> 4;
			int fracY = y & 15;
			for (int x = 0; x < 128; ++x) {
				int cellX = x >> 4;
				int fracX = x & 15;
				int top = grid[cellX + cellY * 9] * (16 - fracX) + grid[cellX + 1 + cellY * 9] * fracX;
				int bottom = grid[cellX + (cellY + 1) * 9] * (16 - fracX) + grid[cellX + 1 + (cellY + 1) * 9] * fracX;
				// A bilinear mix whose weights sum to 256: at x = 8, y = 0 between points 10 and
				// 20, top = 80 + 160 = 240 and (240 * 16) >> 8 = 15.
				noise[x + y * 128] = (top * (16 - fracY) + bottom * fracY) >> 8;
			}
		}

		// A rune larger than the table is left out, which also keeps both random ranges positive.
		if (rune != null && rune.width <= 128 && rune.height <= 256) {
			int left = (int) (Math.random() * (128 - rune.width + 1));
			int top = (int) (Math.random() * (256 - rune.height + 1));
			for (int y = 0; y < rune.height; ++y) {
				for (int x = 0; x < rune.width; ++x) {
					if (rune.pixels[x + y * rune.width] != 0) {
						noise[left + x + (top + y) * 128] = 0;
					}
				}
			}
		}
	}
}

/**
 * The height of a tile that the map gives none: three octaves of smooth noise.
 */
public final class TerrainNoise {

	/**
	 * Octaves at scales 4, 2 and 1 are centred on 0 and weighted 1, 1/2 and 1/4; the sum is scaled
	 * by 0.3 and moved up by 35, then kept within 10..60, a band even on both sides of 35. The
	 * caller stores minus eight times the result as the tile height. The other copy is
	 * SceneBuilder2.interpolatedNoise.
	 */
	static final int heightAt(int x, int y, byte guard) {
		int height = (int) (0.3 * (SpriteLoader.bilinearInterpolate(45365 + x, 91923 + y, 4, -909643349) - 128
				+ (SpriteLoader.bilinearInterpolate(10294 + x, 37821 + y, 2, -1733800526) - 128 >> 1)
				+ (SpriteLoader.bilinearInterpolate(x, y, 1, 107957459) - 128 >> 2))) + 35;
		if (height < 10) {
			height = 10;
		} else if (height > 60) {
			height = 60;
		}

		return height;
	}
}

/**
 * Three fixed instances, ONE, TWO and ZERO, hold an id that the constructor multiplies by a
 * constant. byId, byValue and forId run the same search over TWO, ONE and ZERO, returning the
 * first whose id times a second constant equals the argument, or null. renderRegion first clears
 * one flag bit over an 8x8 block of a plane's collision grid. It then walks four levels of 64x64
 * squares in a data buffer and sends the 8x8 block chosen by filterPlane, startX and startY to
 * decodeMapSquare at rotated positions.
 */
public class LegacyTier {

	public final int id;
	static final int SIZE = 8;
	static CacheOwner[] entries;
	public static final LegacyTier ONE = new LegacyTier(1);
	static final LegacyTier TWO = new LegacyTier(2);
	static final LegacyTier ZERO = new LegacyTier(0);
	public static final int MASK = 19661088;


	static final void renderRegion(byte[] data, int plane, int baseX, int baseY, int filterPlane, int startX, int startY, int rotation, CollisionGrid[] grids, int marker) {
		try {


		// Only cells strictly inside 0 and 103 are changed; with baseX 96, dx 0 to 6 reach x 96 to
		// 102 and dx 7 (x 103) is skipped. The mask clears bit 24 and keeps the others.
		for (int dx = 0; dx < 8; ++dx) {
			for (int dy = 0; dy < 8; ++dy) {
				if (baseX + dx > 0) {
					if (marker == 16711680) {
						throw new IllegalStateException();
					}
					if (baseX + dx < 103 && dy + baseY > 0 && dy + baseY < 103) {
						grids[plane].flags[dx + baseX][baseY + dy] &= 0xfeffffff;
					}
				}
			}
		}

		Buffer buf = new Buffer(data);

		for (int lvl = 0; lvl < 4; ++lvl) {
			if (marker == 16711680) {
				throw new IllegalStateException();
			}
			for (int x = 0; x < 64; ++x) {
				for (int y = 0; y < 64; ++y) {
					if (filterPlane == lvl && x >= startX && x < startX + 8 && y >= startY && y < startY + 8) {
						// Only the low two bits of rotation count; the y offset is y, 7-x, 7-y or
						// x for values 0 to 3, so x=10, y=3, rotation 1 lands at baseY+5.
						StartupLoader.decodeMapSquare(buf, plane, baseX + ChunkRotation.rotateX(x & 7, y & 7, rotation, 1373502246), baseY + (0 == (rotation & 3) ? (y & 7) : (1 == (rotation & 3) ? 7 - (x & 7) : ((rotation & 3) == 2 ? 7 - (y & 7) : (x & 7)))), 0, 0, rotation, 1558779730);
					} else {
						// Every other square still goes to decodeMapSquare, in the same level, x,
						// y order, with coordinates -1.
						StartupLoader.decodeMapSquare(buf, 0, -1, -1, 0, 0, 0, 1558779730);
					}
				}
			}
		}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "eg.a(" + ')');
		}
	}

	public static LegacyTier byId(int id) {
		LegacyTier[] tiers = new LegacyTier[]{TWO, ONE, ZERO};

		for (int i = 0; i < tiers.length; ++i) {
			LegacyTier legacy = tiers[i];
			if (id == legacy.id * -72494031) {
				return legacy;
			}
		}

		return null;
	}

	/**
	 * @param id the object's id
	 */
	LegacyTier(int id) {
		try {
		this.id = id * -1277885231;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "eg.<init>(" + ')');
		}
	}

	public static LegacyTier byValue(int id) {
		LegacyTier[] tiers = new LegacyTier[]{TWO, ONE, ZERO};

		for (int i = 0; i < tiers.length; ++i) {
			LegacyTier legacy = tiers[i];
			if (id == legacy.id * -72494031) {
				return legacy;
			}
		}

		return null;
	}
	
	public static LegacyTier forId(int id) {
		LegacyTier[] tiers = new LegacyTier[]{TWO, ONE, ZERO};

		for (int i = 0; i < tiers.length; ++i) {
			LegacyTier legacy = tiers[i];
			if (id == legacy.id * -72494031) {
				return legacy;
			}
		}

		return null;
	}


}

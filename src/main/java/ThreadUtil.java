/*
 * Provides a Canvas that forwards its paint and update calls to a wrapped component, plus two
 * static helpers: a sleep that ignores interrupts, and a bilinear height lookup over the scene's
 * tile height grid.
 */
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;

public final class ThreadUtil extends Canvas {
	static int frameCounter;
	public static final int MODE_TWO = 2;
	static final int TYPE_ONE = 2;
	static final String CACHE_INDEX_NAME = "main_file_cache.idx255";
	static LegacyTier ownerLoader;
	Component component;
	static Platform fileCache;
	static TransparentSprite sceneLoader;

	ThreadUtil(Component g) {
		try {
			component = g;
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bv.<init>(").append(')').toString());
		}
	}

	@Override
	public final void update(Graphics g) {
		try {
			component.update(g);
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bv.update(").append(')').toString());
		}
	}

	/**
	 * Interrupts are swallowed, so a sleep can end early without the caller knowing; durations of
	 * 0 or less return at once.
	 */
	public static final void sleep(long millis) {
		try {
			if (millis <= 0L) {
				return;
			}
			// A multiple of 10 is split into millis - 1 and then 1, so 20 ms becomes a sleep of 19
			// followed by a sleep of 1.
			if (0L == millis % 10L) {
				long firstPart = millis - 1L;
				try {
					Thread.sleep(firstPart);
				} catch (InterruptedException ignored) {
				}
				try {
					Thread.sleep(1L);
				} catch (InterruptedException ignored) {
				}
			} else {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException ignored) {
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bv.i(").append(')').toString());
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			component.paint(g);
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bv.paint(").append(')').toString());
		}
	}

	/**
	 * Same forwarding as update and paint, without the exception wrapping.
	 */
	public final void updateDelegate(Graphics g) {
		component.update(g);
	}

	public final void paintDelegate(Graphics g) {
		component.paint(g);
	}

	// Bilinear interpolation of the tile heights; 0 outside the 104x104 region
	static final int interpolateHeight(int x, int y, int plane, int check) {
		try {
			// Coordinates are in 1/128 tile units: x = 300 gives tile 2 with fraction 44.
			int tx = x >> 7;
			int ty = y >> 7;
			if (tx < 0) {
				return 0;
			}
			// A check of 1276608847 or more throws IllegalStateException instead of returning a
			// height.
			if (check >= 1276608847) {
				throw new IllegalStateException();
			}
			if (ty < 0) {
				return 0;
			}
			if (tx > 103) {
				return 0;
			}
			if (ty > 103) {
				if (check >= 1276608847) {
					throw new IllegalStateException();
				}
				return 0;
			}
			int level = plane;
			// Below plane 3, a tile whose plane-1 flag has bit 2 set reads its heights from the
			// plane above.
			if (level < 3) {
				if (2 == (SceneBuilder2.tileFlags[1][tx][ty] & 2)) {
					level++;
				}
			}
			int fracX = x & 0x7f;
			int fracY = y & 0x7f;
			// Blends along x on both rows, then along y, with >> 7 after each step. Heights 100
			// and 200 at fracX 64, fracY 0 give 150. The tx + 1 and ty + 1 lookups reach index
			// 104, so each tileHeights axis needs 105 entries.
			int height = (128 - fracY) * (SceneBuilder2.tileHeights[level][tx][ty] * (128 - fracX)
							+ SceneBuilder2.tileHeights[level][1 + tx][ty] * fracX >> 7) + fracY * (
							SceneBuilder2.tileHeights[level][tx][ty + 1] * (128 - fracX)
									+ SceneBuilder2.tileHeights[level][tx + 1][ty + 1] * fracX >> 7) >> 7;
			return height;
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bv.ab(").append(')').toString());
		}
	}
}

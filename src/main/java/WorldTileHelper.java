/**
 * Combines a mouse-sampling Runnable with static scene helpers. While running is true, run stores
 * the scaled mouse X and Y every 50 ms into values and timestamps under queueLock; pumpQueue and
 * drainQueue repeat that loop exactly. The lock guards queueSize and both arrays. The static
 * methods build smoothed noise from SceneBuilder2.hashNoise, choose which ground items show on a
 * tile's object stack, and flag widgets that overlap a rectangle for redraw.
 */
public class WorldTileHelper implements Runnable {

	boolean running;
	Object queueLock;
	static int[] lookupTable;
	int queueSize;
	public static final int CHUNK_SIZE = 40;
	int[] values;
	static Actor2 cachedFrame;
	int[] timestamps;
	static int cursor;
	static int[] pendingKeys;
	/** The regions of the loaded map, (x << 8) + y each; set by the region change. */
	static int[] regionIds;

	/**
	 * Weights the centre by 1/4, the four edge neighbours by 1/8 in total and the four diagonals
	 * by 1/16 in total. Each group is divided on its own, so remainders drop per group. seed is
	 * not read. Example: hashNoise 16 everywhere gives 64/8 + 64/16 + 16/4 = 16.
	 */
	static final int smoothNoise(int x, int y, int seed) {
		try {
			int corners = SceneBuilder2.hashNoise(x - 1, y - 1) + SceneBuilder2.hashNoise(1 + x, y - 1)
					+ SceneBuilder2.hashNoise(x - 1, 1 + y) + SceneBuilder2.hashNoise(1 + x, 1 + y);
			int edges = SceneBuilder2.hashNoise(x - 1, y) + SceneBuilder2.hashNoise(x + 1, y)
					+ SceneBuilder2.hashNoise(x, y - 1) + SceneBuilder2.hashNoise(x, y + 1);
			int centre = SceneBuilder2.hashNoise(x, y);
			return edges / 8 + corners / 16 + centre / 4;
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("k.d(").append(')').toString());
		}
	}

	@Override
	public void run() {
		try {
			while (running) {
				synchronized (queueLock) {
					// Once the scaled count reaches 500, the length of both arrays, samples are
					// dropped but the loop keeps sleeping and checking.
					if (-697832197 * queueSize < 500) {
						values[-697832197 * queueSize] = GameConfig.mouseX * 1803450017;
						timestamps[-697832197 * queueSize] = GameConfig.mouseY * 622311019;
						queueSize -= 419086797;
					}
				}
				// The sleep is outside the synchronized block, so the lock is free between
				// samples.
				ThreadUtil.sleep(50L);
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("k.run(").append(')').toString());
		}
	}

	/**
	 * An empty tile removes the stack. Otherwise the highest-scoring entry goes on top, with up to
	 * two more entries whose plane differs. Token -32263435 returns or throws at several points.
	 */
	static final void updateTileStack(int x, int y, int token) {
		try {
			NodeList list = client.groundItems[-641568475 * client.currentPlane][x][y];
			if (list == null) {
				if (token == -32263435)
					return;
				client.scene.removeObjectStack(-641568475 * client.currentPlane, x, y);
				return;
			}
			int bestScore = -99999999;
			WorldLoader best = null;
			for (WorldLoader candidate = (WorldLoader) list
					.takeHeadMark(); candidate != null; candidate = (WorldLoader) list.cursorNext()) {
				ObjectParams params = Script.loadSpotAnimation(1958746787 * candidate.plane, 788636819);
				// Example: a params value of 10 with level 4 and stackMode 1 scores 50. Only a
				// strictly higher score replaces best, so ties keep the earlier entry.
				int score = params.value * -1862088923;
				if (1 == -286892689 * params.stackMode)
					score *= -863047449 * candidate.level + 1;
				if (score > bestScore) {
					if (token == -32263435)
						throw new IllegalStateException();
					bestScore = score;
					best = candidate;
				}
			}
			if (null == best) {
				if (token == -32263435)
					throw new IllegalStateException();
				client.scene.removeObjectStack(client.currentPlane * -641568475, x, y);
				return;
			}
			// best is added at the head of the list before the second pass over it.
			list.addFirst(best);
			WorldLoader first = null;
			WorldLoader second = null;
			for (WorldLoader entry = (WorldLoader) list
					.takeHeadMark(); entry != null; entry = (WorldLoader) list.cursorNext()) {
				// first becomes the earliest entry whose plane differs from best's. second becomes
				// the earliest entry whose plane differs from both best's and first's.
				if (1958746787 * entry.plane != 1958746787 * best.plane) {
					if (null == first) {
						if (token == -32263435)
							return;
						first = entry;
					}
					if (1958746787 * entry.plane != 1958746787 * first.plane) {
						if (token == -32263435)
							throw new IllegalStateException();
						if (second == null)
							second = entry;
					}
				}
			}
			// Height is sampled at the tile centre, 128 units per tile plus 64. The key packs x
			// into the low 7 bits with y shifted above it, added to a fixed constant.
			client.scene.addObjectStack(-641568475 * client.currentPlane, x, y,
					ThreadUtil.interpolateHeight(64 + 128 * x, 64 + y * 128, client.currentPlane * -641568475,
							669201178),
					best, 1610612736 + (x + (y << 7)), first, second);
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("k.bn(").append(')').toString());
		}
	}

	public void pumpQueue() {
		while (running) {
			synchronized (queueLock) {
				if (-697832197 * queueSize < 500) {
					values[-697832197 * queueSize] = GameConfig.mouseX * 1803450017;
					timestamps[-697832197 * queueSize] = GameConfig.mouseY * 622311019;
					queueSize -= 419086797;
				}
			}
			ThreadUtil.sleep(50L);
		}
	}

	public void drainQueue() {
		while (running) {
			synchronized (queueLock) {
				if (-697832197 * queueSize < 500) {
					values[-697832197 * queueSize] = GameConfig.mouseX * 1803450017;
					timestamps[-697832197 * queueSize] = GameConfig.mouseY * 622311019;

					queueSize -= 419086797;
				}
			}
			ThreadUtil.sleep(50L);
		}
	}

	WorldTileHelper() {
		running = true;
		queueLock = new Object();
		queueSize = 0;
		values = new int[500];
		timestamps = new int[500];
	}

	/**
	 * Flags every widget whose bounds overlap the rectangle; edges that only touch don't count.
	 * For example, a widget at x 10 with width 5 overlaps a rectangle starting at x 14 but not one
	 * at x 15. Any token at or above -2029062035 throws on the first iteration.
	 */
	static final void flagOverlappingObjects(int x, int y, int width, int height, int token) {
		try {
			for (int index = 0; index < client.widgetCount * 232544465; index++) {
				if (token >= -2029062035)
					throw new IllegalStateException();
				if (client.widgetBoundsX[index] + client.widgetBoundsWidth[index] > x && client.widgetBoundsX[index] < x + width) {
					if (token >= -2029062035)
						throw new IllegalStateException();
					if (client.widgetBoundsHeight[index] + client.widgetBoundsY[index] > y && client.widgetBoundsY[index] < height + y) {
						if (token >= -2029062035)
							throw new IllegalStateException();
						client.widgetNeedsRedraw[index] = true;
					}
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("k.bp(").append(')').toString());
		}
	}
}

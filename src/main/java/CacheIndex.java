/**
 * A player: an actor with a name, levels, an appearance and an optional attached loc model that
 * is drawn in its place between startDelay and endDelay. Its statics hold the path finder that
 * walks the local player, and a few shared values (camera speed, minimap image, mod icons).
 */
public final class CacheIndex extends Actor {
	/** Camera move speed per mille, encoded. */
	static int speedFactor;
	/** The 512 by 512 minimap image. */
	static CacheOwner cacheOwner;
	static IndexedSprite[] modIcons;

	/** Per tile, the direction the search arrived from (0 = not reached) and its step count. */
	static int[][] via = new int[104][104];
	/**
	 * The number of steps from the source; 99999999 means the tile was not reached.
	 */
	static int[][] distance = new int[104][104];
	/**
	 * A ring of 4096 entries: head and tail wrap with & 4095.
	 */
	static int[] queueX = new int[4096];
	static int[] queueY = new int[4096];

	PlayerAppearance appearance;
	String name;
	int combatLevel;
	int skillLevel;
	int team;
	/** Cleared for the players that are not drawn this frame. */
	boolean visible;
	/** The attached loc model and its timing, height and footprint. */
	Model path;
	int startDelay;
	int endDelay;
	int facing;
	int spotAnim;
	int heightOffset;
	int animFrame;
	int flipFlag;

	/**
	 * True once an appearance is set.
	 */
	boolean isReady(int guard) {
		return appearance != null;
	}

	/**
	 * Finds a route for the local player over the collision flags of the current plane, from
	 * (srcX, srcY) to the target, breadth first with diagonal steps. The target is a tile (all of
	 * shape, sizeX and sizeY 0), a wall or wall decoration (shape is its loc shape plus one, rot
	 * its rotation), or a rectangle of sizeX by sizeY tiles whose sides may be closed by
	 * accessFlags (bit 0 west, 1 north, 2 east, 3 south). When no route reaches it and nearest is
	 * set, the route ends at the reached tile closest to it. A route of at least one step is sent
	 * as the walk packet of the kind (0 scene, 1 minimap, 2 to an entity or loc; opcodes 185, 186,
	 * 187): the size byte, the first waypoint as two shorts on the map, then the other waypoints as
	 * signed byte offsets from it. The minimap kind counts 14 more bytes in the size, which the
	 * caller appends. It then sets the destination flag and returns true.
	 */
	static boolean attemptPath(int srcX, int srcY, int dstX, int dstY, boolean nearest, int shape, int rot, int sizeX,
			int sizeY, int accessFlags, int kind, byte guard) {
		int[][] flags = client.collisionMaps[client.currentPlane * -641568475].flags;
		for (int x = 0; x < 104; x++) {
			for (int y = 0; y < 104; y++) {
				via[x][y] = 0;
				distance[x][y] = 99999999;
			}
		}
		int x = srcX;
		int y = srcY;
		// 99 marks the source as reached with no direction, so it is never queued again.
		via[x][y] = 99;
		distance[x][y] = 0;
		int head = 0;
		int tail = 0;
		queueX[tail] = x;
		queueY[tail++] = y;
		boolean found = false;
		// These bits block a step into a tile whatever side it is entered from.
		final int block = 0x1240100;
		while (head != tail) {
			x = queueX[head];
			y = queueY[head];
			head = head + 1 & 4095;
			// The target is tested when a tile is taken from the queue, so the first match is a
			// tile with the fewest steps.
			if (reached(flags, x, y, dstX, dstY, shape, rot, sizeX, sizeY, accessFlags)) {
				found = true;
				break;
			}
			int next = distance[x][y] + 1;
			// Each step is tried only when the tiles it enters and passes have no wall on the
			// side crossed and no blocking object, floor decoration or unloaded square.
			if (x > 0 && via[x - 1][y] == 0 && (flags[x - 1][y] & (block | 0x8)) == 0) {
				// The stored direction tells the walk back which way to go: 2 means x + 1, 8 means
				// x - 1, 1 means y + 1 and 4 means y - 1; diagonals add two of these, as 3 does
				// for (x - 1, y - 1).
				tail = visit(x - 1, y, 2, next, tail);
			}
			if (x < 103 && via[x + 1][y] == 0 && (flags[x + 1][y] & (block | 0x80)) == 0) {
				tail = visit(x + 1, y, 8, next, tail);
			}
			if (y > 0 && via[x][y - 1] == 0 && (flags[x][y - 1] & (block | 0x2)) == 0) {
				tail = visit(x, y - 1, 1, next, tail);
			}
			if (y < 103 && via[x][y + 1] == 0 && (flags[x][y + 1] & (block | 0x20)) == 0) {
				tail = visit(x, y + 1, 4, next, tail);
			}
			// A diagonal step also needs both tiles beside it to be passable, so corners are never
			// cut.
			if (x > 0 && y > 0 && via[x - 1][y - 1] == 0 && (flags[x - 1][y - 1] & (block | 0xe)) == 0
					&& (flags[x - 1][y] & (block | 0x8)) == 0 && (flags[x][y - 1] & (block | 0x2)) == 0) {
				tail = visit(x - 1, y - 1, 3, next, tail);
			}
			if (x < 103 && y > 0 && via[x + 1][y - 1] == 0 && (flags[x + 1][y - 1] & (block | 0x83)) == 0
					&& (flags[x + 1][y] & (block | 0x80)) == 0 && (flags[x][y - 1] & (block | 0x2)) == 0) {
				tail = visit(x + 1, y - 1, 9, next, tail);
			}
			if (x > 0 && y < 103 && via[x - 1][y + 1] == 0 && (flags[x - 1][y + 1] & (block | 0x38)) == 0
					&& (flags[x - 1][y] & (block | 0x8)) == 0 && (flags[x][y + 1] & (block | 0x20)) == 0) {
				tail = visit(x - 1, y + 1, 6, next, tail);
			}
			if (x < 103 && y < 103 && via[x + 1][y + 1] == 0 && (flags[x + 1][y + 1] & (block | 0xe0)) == 0
					&& (flags[x + 1][y] & (block | 0x80)) == 0 && (flags[x][y + 1] & (block | 0x20)) == 0) {
				tail = visit(x + 1, y + 1, 12, next, tail);
			}
		}
		if (!found) {
			if (!nearest)
				return false;
			// The reached tile nearest to the target within 10 tiles, the shorter route first.
			int best = 1000;
			int bestDistance = 100;
			for (int tx = dstX - 10; tx <= dstX + 10; tx++) {
				for (int ty = dstY - 10; ty <= dstY + 10; ty++) {
					// Only tiles reached in fewer than 100 steps count.
					if (tx < 0 || ty < 0 || tx >= 104 || ty >= 104 || distance[tx][ty] >= 100)
						continue;
					// dx and dy are the gaps to the target rectangle; a tile at (52, 49) against a
					// 1 by 1 target at (50, 50) costs 4 + 1 = 5.
					int dx = tx < dstX ? dstX - tx : tx > dstX + Math.max(sizeX, 1) - 1 ? tx - (dstX + Math.max(sizeX, 1) - 1) : 0;
					int dy = ty < dstY ? dstY - ty : ty > dstY + Math.max(sizeY, 1) - 1 ? ty - (dstY + Math.max(sizeY, 1) - 1) : 0;
					int cost = dx * dx + dy * dy;
					if (cost < best || cost == best && distance[tx][ty] < bestDistance) {
						best = cost;
						bestDistance = distance[tx][ty];
						x = tx;
						y = ty;
					}
				}
			}
			// Costs are at most 200, so a best of 1000 means no reached tile lay in the window.
			if (best == 1000)
				return false;
		}
		// Already at the end, so nothing is sent.
		if (x == srcX && y == srcY)
			return false;
		// Walks back from the end, keeping the tiles where the direction changes.
		int count = 0;
		// The queue arrays are reused for the waypoints, with the end first.
		queueX[count] = x;
		queueY[count++] = y;
		int direction = via[x][y];
		int last = direction;
		while (x != srcX || y != srcY) {
			// Going east 3 and then north 2 from (10, 10) stores (13, 12) and then the turn at
			// (13, 10); the source itself is never stored.
			if (direction != last) {
				last = direction;
				queueX[count] = x;
				queueY[count++] = y;
			}
			if ((direction & 2) != 0)
				x++;
			else if ((direction & 8) != 0)
				x--;
			if ((direction & 1) != 0)
				y++;
			else if ((direction & 4) != 0)
				y--;
			direction = via[x][y];
		}
		// At most 25 waypoints, counted from the start.
		int steps = Math.min(count, 25);
		// count now indexes the waypoint nearest the start, which is sent as a full tile.
		count--;
		int baseX = client.baseX * 1094864529;
		int baseY = client.baseY * -1695938473;
		client.outBuffer.beginPacket(185 + kind, -463103069);
		// The size byte counts two shorts and two bytes for each further waypoint, which gives 6
		// for the route above.
		client.outBuffer.writeByte(4 + (steps - 1) * 2 + (kind == 1 ? 14 : 0), -144013435);
		int firstX = queueX[count];
		int firstY = queueY[count];
		// Local tiles become map tiles by adding the region base.
		client.outBuffer.writeShort(firstX + baseX, (byte) 0);
		client.outBuffer.writeShort(firstY + baseY, (byte) 0);
		for (int i = 1; i < steps; i++) {
			count--;
			// Waypoints lie within the 104-tile area, so each offset fits a signed byte.
			client.outBuffer.writeByte(queueX[count] - firstX, -144013435);
			client.outBuffer.writeByte(queueY[count] - firstY, -144013435);
		}
		// This is the last waypoint sent, which is (13, 12) in the example above.
		client.destinationX = queueX[count] * 2081281347;
		client.destinationY = queueY[count] * 1873252673;
		return true;
	}

	private static int visit(int x, int y, int direction, int next, int tail) {
		queueX[tail] = x;
		queueY[tail] = y;
		via[x][y] = direction;
		distance[x][y] = next;
		// Returns the next tail, wrapped.
		return tail + 1 & 4095;
	}

	// Whether the target can be used from tile (x, y).
	private static boolean reached(int[][] flags, int x, int y, int dstX, int dstY, int shape, int rot, int sizeX,
			int sizeY, int accessFlags) {
		// A rectangle is reached from inside it, or from a tile along one side when that side is
		// open in accessFlags and no wall stands on the side of the tile facing it; corner tiles
		// never count.
		if (sizeX != 0 || sizeY != 0) {
			int endX = dstX + Math.max(sizeX, 1) - 1;
			int endY = dstY + Math.max(sizeY, 1) - 1;
			if (x >= dstX && x <= endX && y >= dstY && y <= endY)
				return true;
			if (x == dstX - 1 && y >= dstY && y <= endY && (flags[x][y] & 0x8) == 0 && (accessFlags & 1) == 0)
				return true;
			if (x == endX + 1 && y >= dstY && y <= endY && (flags[x][y] & 0x80) == 0 && (accessFlags & 4) == 0)
				return true;
			if (y == dstY - 1 && x >= dstX && x <= endX && (flags[x][y] & 0x2) == 0 && (accessFlags & 8) == 0)
				return true;
			return y == endY + 1 && x >= dstX && x <= endX && (flags[x][y] & 0x20) == 0 && (accessFlags & 2) == 0;
		}
		if (x == dstX && y == dstY)
			return true;
		// A plain tile target must be stood on.
		if (shape == 0)
			return false;
		int locShape = shape - 1;
		// Across a wall from its tile: the side it stands on, or both sides of a corner wall.
		final int[] sideDx = { -1, 0, 1, 0 };
		final int[] sideDy = { 0, 1, 0, -1 };
		if (locShape == 0 || locShape == 2) {
			// With rot 0 the wall's side is the tile to the west; shape 2 also allows the next
			// side, north.
			if (x == dstX + sideDx[rot & 3] && y == dstY + sideDy[rot & 3])
				return true;
			if (locShape == 2 && x == dstX + sideDx[rot + 1 & 3] && y == dstY + sideDy[rot + 1 & 3])
				return true;
		}
		if (locShape == 1 || locShape == 3) {
			final int[] cornerDx = { -1, 1, 1, -1 };
			final int[] cornerDy = { 1, 1, -1, -1 };
			// With rot 0 the corner tile is to the north-west, at (-1, +1).
			if (x == dstX + cornerDx[rot & 3] && y == dstY + cornerDy[rot & 3])
				return true;
		}
		// Otherwise the tiles next to it, where no wall stands between.
		if (x == dstX - 1 && y == dstY)
			return (flags[x][y] & 0x8) == 0;
		if (x == dstX + 1 && y == dstY)
			return (flags[x][y] & 0x80) == 0;
		if (x == dstX && y == dstY - 1)
			return (flags[x][y] & 0x2) == 0;
		if (x == dstX && y == dstY + 1)
			return (flags[x][y] & 0x20) == 0;
		return false;
	}
}

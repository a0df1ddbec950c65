/**
 * The collision flags of one plane, one int per tile. Wall sides: west 0x80, north 0x2, east 0x8,
 * south 0x20; wall corners: north-west 0x1, north-east 0x4, south-east 0x10, south-west 0x40. The
 * same nine bits shifted left by 9 (0x200..0x20000) mark walls and objects that also block
 * projectiles. 0x100 is a blocking object, 0x40000 a blocking floor decoration, and 0x1000000 a
 * tile whose map square is not loaded yet (the map decoders clear it). Rotation 0 is the west edge, 1 north, 2 east, 3 south.
 */
public class CollisionGrid {

	int width;
	int height;
	/**
	 * Indexed [x][y]; change ignores coordinates outside width by height.
	 */
	int[][] flags;

	CollisionGrid(int width, int height) {
		this.width = width;
		this.height = height;
		this.flags = new int[width][height];
		this.reset(0);
	}

	// Back to a map with nothing loaded: the outer ring, which no map decoder clears, stays closed.
	void reset(int guard) {
		for (int x = 0; x < this.width; ++x) {
			for (int y = 0; y < this.height; ++y) {
				if (x == 0 || y == 0 || x == this.width - 1 || y == this.height - 1) {
					// 0xffffff holds every wall, corner, object, projectile and floor-decoration
					// bit, so edge tiles block everything.
					this.flags[x][y] = 0xffffff;
				} else {
					// Inner tiles carry only the not-loaded bit.
					this.flags[x][y] = 0x1000000;
				}
			}
		}
	}

	void markFloorDecoration(int x, int y, int guard) {
		this.flags[x][y] |= 0x40000;
	}

	void removeFloorDecoration(int x, int y, int guard) {
		this.flags[x][y] &= ~0x40000;
	}

	void markObject(int x, int y, int sizeX, int sizeY, boolean blocksProjectile, byte guard) {
		// 0x20100 is the object bit plus the same bit shifted by 9.
		int bits = blocksProjectile ? 0x20100 : 0x100;
		// Marks the footprint with sizeX and sizeY as passed; no rotation swap happens here.
		for (int tileX = x; tileX < x + sizeX; ++tileX) {
			for (int tileY = y; tileY < y + sizeY; ++tileY) {
				this.change(tileX, tileY, bits, true);
			}
		}
	}

	void removeObject(int x, int y, int sizeX, int sizeY, int rotation, boolean blocksProjectile, int guard) {
		// Turns the footprint a quarter: 2 by 3 at rotation 1 clears 3 by 2 tiles.
		if (rotation == 1 || rotation == 3) {
			int swap = sizeX;
			sizeX = sizeY;
			sizeY = swap;
		}

		int bits = blocksProjectile ? 0x20100 : 0x100;
		for (int tileX = x; tileX < x + sizeX; ++tileX) {
			for (int tileY = y; tileY < y + sizeY; ++tileY) {
				this.change(tileX, tileY, bits, false);
			}
		}
	}

	void markWall(int x, int y, int type, int rotation, boolean blocksProjectile, byte guard) {
		this.wall(x, y, type, rotation, blocksProjectile, true);
	}

	void removeWall(int x, int y, int type, int rotation, boolean blocksProjectile, int guard) {
		this.wall(x, y, type, rotation, blocksProjectile, false);
	}

	// Sets or clears the bits of a wall of the given type on its tile and on the tile across it.
	private void wall(int x, int y, int type, int rotation, boolean blocksProjectile, boolean set) {
		// Side bits and the tile across each side, in rotation order west, north, east, south.
		final int[] sides = { 0x80, 0x2, 0x8, 0x20 };
		final int[] sideDx = { -1, 0, 1, 0 };
		final int[] sideDy = { 0, 1, 0, -1 };
		// Corner bits in rotation order north-west, north-east, south-east, south-west.
		final int[] corners = { 0x1, 0x4, 0x10, 0x40 };
		final int[] cornerDx = { -1, 1, 1, -1 };
		final int[] cornerDy = { 1, 1, -1, -1 };
		rotation &= 3;
		// A wall that blocks projectiles sets its shifted bits as well as the plain ones.
		for (int pass = blocksProjectile ? 0 : 1; pass < 2; ++pass) {
			int s = pass == 0 ? 9 : 0;
			// Types other than 0 to 3 change no bits.
			if (type == 0) {
				// Straight wall: rotation 0 at (5, 5) sets west 0x80 there and east 0x8 on (4, 5);
				// rotation + 2 & 3 picks the opposite side.
				this.change(x, y, sides[rotation] << s, set);
				this.change(x + sideDx[rotation], y + sideDy[rotation], sides[rotation + 2 & 3] << s, set);
			} else if (type == 1 || type == 3) {
				// Corner types: rotation 1 sets north-east 0x4 on the tile and south-west 0x40 on
				// (x + 1, y + 1).
				this.change(x, y, corners[rotation] << s, set);
				this.change(x + cornerDx[rotation], y + cornerDy[rotation], corners[rotation + 2 & 3] << s, set);
			} else if (type == 2) {
				int next = rotation + 1 & 3;
				// Wall on two sides: rotation 0 sets west and north (0x82), plus east on the west
				// neighbour and south on the north neighbour.
				this.change(x, y, (sides[rotation] | sides[next]) << s, set);
				this.change(x + sideDx[rotation], y + sideDy[rotation], sides[rotation + 2 & 3] << s, set);
				this.change(x + sideDx[next], y + sideDy[next], sides[next + 2 & 3] << s, set);
			}
		}
	}

	private void change(int x, int y, int bits, boolean set) {
		// Cells outside the grid are skipped, so a wall on the border changes only its own tile.
		if (x >= 0 && y >= 0 && x < this.width && y < this.height) {
			if (set) {
				this.flags[x][y] |= bits;
			} else {
				this.flags[x][y] &= ~bits;
			}
		}
	}
}

/*
 * Holds what the renderer draws, per plane and tile. Walls, wall decorations, floor decorations
 * and item piles each take one slot per tile, and locations and actors share up to five packed
 * object slots per tile. The add methods build an Entry with fine coordinates at the centre of the
 * tile or footprint and store it, and the remove and tag methods read the same arrays. Actors are
 * cleared lazily: the first actor added in a new client frame takes out all of the last frame's
 * actors. Clicks and view values are only stored here, for the renderer to use.
 */
import java.util.ArrayList;

/**
 * The scene: per plane and tile the wall, wall decoration, floor decoration, item pile and up to
 * five objects (locations and, for one frame, actors) that the renderer draws. Every entry carries
 * the tag it was added with: bits 14..28 the id, bit 29 an NPC, bit 30 a location, both an item
 * pile. Its config packs the placement type (bits 0..5), rotation (bits 6..7) and the contour
 * flag (bit 8). Drawing is the renderer's: this class only keeps what it draws.
 */
public class SceneBuilder {

	static int[] viewDistances;
	static int viewNear;
	static int viewFar;
	static int viewWidth;
	static int viewHeight;

	int planes;
	int width;
	int length;
	int[][][] heights;
	Entry[][][] walls;
	Entry[][][] wallDecorations;
	Entry[][][] floorDecorations;
	Entry[][][] itemPiles;
	/**
	 * Per tile, null until something is placed; otherwise five slots packed from the front, and an
	 * entry spanning several tiles sits in each one.
	 */
	Entry[][][][] objects;
	/**
	 * Actors placed in the current frame, kept so that they can be taken out of every tile they
	 * cover.
	 */
	ArrayList<Entry> actors = new ArrayList<Entry>();
	/**
	 * Frame stamp of the listed actors; a mismatch with client.frameStamp marks them as stale.
	 */
	int actorStamp;
	// A click on the view ("walk here") for the renderer to turn into a tile: plane and screen point.
	boolean clickPending;
	int clickPlane;
	int clickX;
	int clickY;

	/** One thing placed in the scene; fine coordinates are 128 per tile. */
	static final class Entry {
		int tag;
		int config;
		int plane;
		int x;
		int y;
		int height;
		DrawableNode node;
		DrawableNode node2;
		DrawableNode node3;
		int mask;
		int mask2;
		int offsetX;
		int offsetY;
		int yaw;
		/**
		 * Inclusive tile footprint, set by add; remove walks exactly these tiles.
		 */
		int minX;
		int minY;
		int maxX;
		int maxY;
		boolean moving;
	}

	SceneBuilder(int planes, int width, int length, int[][][] heights) {
		this.planes = planes;
		this.width = width;
		this.length = length;
		this.heights = heights;
		this.walls = new Entry[planes][width][length];
		this.wallDecorations = new Entry[planes][width][length];
		this.floorDecorations = new Entry[planes][width][length];
		this.itemPiles = new Entry[planes][width][length];
		// Object slot arrays are made on first use by add, so an empty tile stays null.
		this.objects = new Entry[planes][width][length][];
	}

	// Everything out: the map is left or about to be built anew.
	void clear() {
		for (int plane = 0; plane < this.planes; ++plane) {
			for (int x = 0; x < this.width; ++x) {
				for (int y = 0; y < this.length; ++y) {
					this.walls[plane][x][y] = null;
					this.wallDecorations[plane][x][y] = null;
					this.floorDecorations[plane][x][y] = null;
					this.itemPiles[plane][x][y] = null;
					this.objects[plane][x][y] = null;
				}
			}
		}

		this.actors.clear();
		this.clickPending = false;
	}

	void handleAction(int plane, int x, int y) {
		this.clickPending = true;
		this.clickPlane = plane;
		this.clickX = x;
		this.clickY = y;
	}

	// The view the renderer projects with: sines of the pitch steps, near and far depth, screen size.
	static void setViewport(int[] distances, int near, int far, int width, int height) {
		viewDistances = distances;
		viewNear = near;
		viewFar = far;
		viewWidth = width;
		viewHeight = height;
	}

	private static Entry entry(int plane, int x, int y, int height, DrawableNode node, int tag, int config) {
		Entry entry = new Entry();
		entry.plane = plane;
		entry.x = x;
		entry.y = y;
		entry.height = height;
		entry.node = node;
		entry.tag = tag;
		entry.config = config;
		return entry;
	}

	void addFloorDecoration(int plane, int x, int y, int height, DrawableNode node, int tag, int config) {
		if (node != null) {
			// Floor decorations sit at the tile centre: tile (3, 5) gives fine (448, 704). A null
			// node leaves the slot as it was.
			this.floorDecorations[plane][x][y] = entry(plane, x * 128 + 64, y * 128 + 64, height, node, tag, config);
		}
	}

	void addWall(int plane, int x, int y, int height, DrawableNode node, DrawableNode node2, int mask, int mask2, int tag, int config) {
		// A wall needs at least one of its two nodes; otherwise any wall already there stays.
		if (node != null || node2 != null) {
			Entry wall = entry(plane, x * 128 + 64, y * 128 + 64, height, node, tag, config);
			wall.node2 = node2;
			wall.mask = mask;
			wall.mask2 = mask2;
			this.walls[plane][x][y] = wall;
		}
	}

	void addWallDecoration(int plane, int x, int y, int height, DrawableNode node, DrawableNode node2, int mask, int mask2, int offsetX, int offsetY, int tag, int config) {
		if (node != null) {
			Entry decoration = entry(plane, x * 128 + 64, y * 128 + 64, height, node, tag, config);
			decoration.node2 = node2;
			decoration.mask = mask;
			decoration.mask2 = mask2;
			decoration.offsetX = offsetX;
			decoration.offsetY = offsetY;
			this.wallDecorations[plane][x][y] = decoration;
		}
	}

	// A decoration is pushed out by 16 units per step until the wall on its tile says otherwise.
	void setWallDecorationOffset(int plane, int x, int y, int offset) {
		Entry decoration = this.wallDecorations[plane][x][y];
		if (decoration != null) {
			// Offset 8 halves the stored offsets and 16 keeps them; repeated calls compound, and
			// integer division truncates toward zero.
			decoration.offsetX = decoration.offsetX * offset / 16;
			decoration.offsetY = decoration.offsetY * offset / 16;
		}
	}

	// A location covering sizeX by sizeY tiles from (x, y); false when one of its tiles is full.
	boolean addObject(int plane, int x, int y, int height, int sizeX, int sizeY, DrawableNode node, int yaw, int tag, int config) {
		if (node == null) {
			// Nothing to place counts as success.
			return true;
		}

		// Centre of the footprint: 2 by 2 tiles at (10, 4) gives fine (1408, 640).
		Entry object = entry(plane, x * 128 + sizeX * 64, y * 128 + sizeY * 64, height, node, tag, config);
		object.yaw = yaw;
		return this.add(object, x, y, x + sizeX - 1, y + sizeY - 1);
	}

	// An actor for this frame only, covering the tiles within radius of its fine position.
	void addEntity(int plane, int x, int y, int height, int radius, DrawableNode node, int yaw, int tag, boolean moving) {
		// Example: x 1000 with radius 64 covers tiles 936 >> 7 = 7 to 1064 >> 7 = 8.
		this.addEntity(plane, x, y, height, radius, node, yaw, tag, (x - radius) >> 7, (y - radius) >> 7, (x + radius) >> 7, (y + radius) >> 7, moving);
	}

	// An actor for this frame only, covering the given tiles.
	void addEntity(int plane, int x, int y, int height, int radius, DrawableNode node, int yaw, int tag, int minX, int minY, int maxX, int maxY) {
		// This overload always marks the actor as moving.
		this.addEntity(plane, x, y, height, radius, node, yaw, tag, minX, minY, maxX, maxY, true);
	}

	private void addEntity(int plane, int x, int y, int height, int radius, DrawableNode node, int yaw, int tag, int minX, int minY, int maxX, int maxY, boolean moving) {
		if (node == null) {
			return;
		}

		// Actors are placed anew every frame: the first one of a new frame takes the old ones away.
		if (this.actorStamp != client.frameStamp) {
			this.actorStamp = client.frameStamp;
			for (Entry actor : this.actors) {
				// Works from the footprint recorded by add; actors whose add failed were never
				// listed.
				this.remove(actor);
			}

			this.actors.clear();
		}

		// Actors keep their exact fine position rather than a tile centre, and get config 0.
		Entry actor = entry(plane, x, y, height, node, tag, 0);
		actor.yaw = yaw;
		actor.moving = moving;
		// Only placed actors are listed, so remove never walks a footprint that was rejected.
		if (this.add(actor, minX, minY, maxX, maxY)) {
			this.actors.add(actor);
		}
	}

	private boolean add(Entry object, int minX, int minY, int maxX, int maxY) {
		// A footprint partly off the grid is rejected whole, and nothing is stored.
		if (minX < 0 || minY < 0 || maxX >= this.width || maxY >= this.length) {
			return false;
		}

		for (int x = minX; x <= maxX; ++x) {
			for (int y = minY; y <= maxY; ++y) {
				Entry[] onTile = this.objects[object.plane][x][y];
				// Every tile is checked before any is written, so a rejected add leaves nothing
				// behind; because slots are packed, a taken fifth slot means the tile is full.
				if (onTile != null && onTile[4] != null) {
					return false;
				}
			}
		}

		object.minX = minX;
		object.minY = minY;
		object.maxX = maxX;
		object.maxY = maxY;
		for (int x = minX; x <= maxX; ++x) {
			for (int y = minY; y <= maxY; ++y) {
				Entry[] onTile = this.objects[object.plane][x][y];
				if (onTile == null) {
					onTile = this.objects[object.plane][x][y] = new Entry[5];
				}

				// The first empty slot is always found, since fullness was ruled out above.
				int slot = 0;
				while (onTile[slot] != null) {
					++slot;
				}

				onTile[slot] = object;
			}
		}

		return true;
	}

	private void remove(Entry object) {
		for (int x = object.minX; x <= object.maxX; ++x) {
			for (int y = object.minY; y <= object.maxY; ++y) {
				// Each footprint tile has a slot array, because add made one for every tile it
				// wrote to.
				Entry[] onTile = this.objects[object.plane][x][y];
				for (int slot = 0; slot < 5; ++slot) {
					if (onTile[slot] == object) {
						// Keeps the slots packed from the front.
						System.arraycopy(onTile, slot + 1, onTile, slot, 4 - slot);
						onTile[4] = null;
						break;
					}
				}
			}
		}
	}

	// The location whose footprint starts at this tile, or null.
	private Entry location(int plane, int x, int y) {
		Entry[] onTile = this.objects[plane][x][y];
		if (onTile != null) {
			for (int slot = 0; slot < 5 && onTile[slot] != null; ++slot) {
				Entry object = onTile[slot];
				// Tag bits 29..30 equal to 2 mark a location, so actors and item piles in the same
				// slots are passed over; the min test accepts only the footprint's corner tile.
				if ((object.tag >> 29 & 3) == 2 && object.minX == x && object.minY == y) {
					return object;
				}
			}
		}

		return null;
	}

	void removeGameObject(int plane, int x, int y) {
		Entry object = this.location(plane, x, y);
		if (object != null) {
			// Clears the location from every tile of its footprint, not just this one.
			this.remove(object);
		}
	}

	void removeWall(int plane, int x, int y) {
		this.walls[plane][x][y] = null;
	}

	void removeWallDecoration(int plane, int x, int y) {
		this.wallDecorations[plane][x][y] = null;
	}

	void removeGroundDecoration(int plane, int x, int y) {
		this.floorDecorations[plane][x][y] = null;
	}

	// The item pile of a tile: top item, the one below it and the one below that.
	void addObjectStack(int plane, int x, int y, int height, DrawableNode top, int tag, DrawableNode middle, DrawableNode bottom) {
		// Replaces any earlier pile; unlike the other adds, a null top node is still stored.
		Entry pile = entry(plane, x * 128 + 64, y * 128 + 64, height, top, tag, 0);
		pile.node2 = middle;
		pile.node3 = bottom;
		this.itemPiles[plane][x][y] = pile;
	}

	void removeObjectStack(int plane, int x, int y) {
		this.itemPiles[plane][x][y] = null;
	}

	int getWallKey(int plane, int x, int y) {
		Entry wall = this.walls[plane][x][y];
		// 0 is returned when the tile has no wall.
		return wall == null ? 0 : wall.tag;
	}

	int getWallDecorationTag(int plane, int x, int y) {
		Entry decoration = this.wallDecorations[plane][x][y];
		return decoration == null ? 0 : decoration.tag;
	}

	int getGameObjectTag(int plane, int x, int y) {
		Entry object = this.location(plane, x, y);
		return object == null ? 0 : object.tag;
	}

	int getGroundDecorationTag(int plane, int x, int y) {
		Entry decoration = this.floorDecorations[plane][x][y];
		return decoration == null ? 0 : decoration.tag;
	}

	// The config of the entry with this tag on the tile, or -1.
	int getObjectConfig(int plane, int x, int y, int tag) {
		// Searches the wall, then the wall decoration, then the object slots (actors included),
		// then the floor decoration; the first entry with a matching tag wins.
		Entry wall = this.walls[plane][x][y];
		if (wall != null && wall.tag == tag) {
			return wall.config;
		}

		Entry decoration = this.wallDecorations[plane][x][y];
		if (decoration != null && decoration.tag == tag) {
			return decoration.config;
		}

		Entry[] onTile = this.objects[plane][x][y];
		if (onTile != null) {
			// Stops at the first empty slot, since slots are packed from the front.
			for (int slot = 0; slot < 5 && onTile[slot] != null; ++slot) {
				if (onTile[slot].tag == tag) {
					return onTile[slot].config;
				}
			}
		}

		Entry floor = this.floorDecorations[plane][x][y];
		if (floor != null && floor.tag == tag) {
			return floor.config;
		}

		return -1;
	}
}

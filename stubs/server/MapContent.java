// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;

/**
 * Part of the game server's stand-in: the world's map, one region (50, 50) of flat ground with a
 * few locs, and the loc definitions they need. Map square file "m50_50" (archive 5): per plane,
 * x and y (64 each) the tile's opcodes, here 1 with height 0 on plane 0 and 0 (the plane below
 * less 240) above (StartupLoader.decodeMapSquare). Landscape file "l50_50" (archive 5, plain, as
 * client.placeLocations reads it): per loc id (a smart added to the last, from -1; 0 ends) its
 * positions (a smart: 1 + the step from the last, from 0; 0 ends) plane << 12 | x << 6 | y, each
 * with a byte type << 2 | rotation. Loc definitions: config archive 2, group 6, file = id, in
 * FrameCache's layout, all with one plain model (archive 7).
 */
final class MapContent {

	/** Where the player starts: the middle of the region (50, 50). */
	static final int START_X = 50 * 64 + 32;
	static final int START_Y = 50 * 64 + 32;

	static final int WALL = 1;
	static final int DOOR = 2;
	static final int TABLE = 3;

	/**
	 * The locs: id, local x, y, type, rotation. A straight wall (type 0) along the north edge of
	 * three tiles, a door beside it (one can use it: interact type 1), a 2x2 object (type 10).
	 */
	static final int[][] LOCS = {
		{WALL, 30, 40, 0, 1}, {WALL, 31, 40, 0, 1}, {DOOR, 32, 40, 0, 1}, {WALL, 33, 40, 0, 1},
		{TABLE, 36, 34, 10, 0},
		{SoundContent.LOC, 28, 32, 10, 0}, // an area sound (SoundContent)
	};

	/** The one model of the locs (model archive 7, group = id, file 0). */
	static final int MODEL = 700;

	static void add(CacheBuilder cache) {
		cache.add(5, 0, 0, "m50_50", mapSquare());
		cache.add(5, 1, 0, "l50_50", landscape());
		// 1: the model as shape 0 (a straight wall); 2: models of shape 10; 3, 4: size; 7: interact type
		cache.add(2, 6, WALL, null, new byte[] {1, 1, MODEL >> 8, (byte) MODEL, 0, 0});
		cache.add(2, 6, DOOR, null, new byte[] {1, 1, MODEL >> 8, (byte) MODEL, 0, 7, 1, 0});
		// 23 name, 30 option 1 (strings)
		cache.add(2, 6, TABLE, null, new byte[] {2, 1, MODEL >> 8, (byte) MODEL, 3, 2, 4, 2, 23, 'T', 'a', 'b', 'l', 'e', 0, 30, 'S', 'e', 'a', 'r', 'c', 'h', 0, 0});
		cache.add(7, MODEL, 0, null, triangle());
	}

	/**
	 * A plain model, one triangle, in the layout without the 0xff 0xff end (ModelData's legacy
	 * decoder): vertex flags, face index kinds, face indices, colours, x, y, z deltas (signed
	 * smarts), then the 18-byte header: vertex and face counts (shorts), texture count, face info,
	 * priority, alpha, face label and vertex label flags (bytes), the x, y, z and index lengths
	 * (shorts).
	 */
	static byte[] triangle() {
		return new byte[] {
			0, 1, 3, // vertex (0, 0, 0), then x + 32, then x - 32 and y - 32
			1, // one face, all three indices given
			64, 65, 65, // indices 0, 1, 2 (each added to the last)
			0x12, 0x34, // colour
			96, 32, // x: 32, -32
			32, // y: -32
			0, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 0, 0, 3,
		};
	}

	static byte[] mapSquare() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int plane = 0; plane < 4; plane++) {
			for (int tile = 0; tile < 64 * 64; tile++) {
				if (plane == 0) {
					out.write(1);
				}

				out.write(0);
			}
		}

		return out.toByteArray();
	}

	/** LOCS in the landscape layout (by id, then position). */
	static byte[] landscape() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int lastId = -1;
		for (int id = WALL; id <= SoundContent.LOC; id++) {
			smart(out, id - lastId);
			lastId = id;
			int position = 0;
			for (int[] loc : LOCS) {
				if (loc[0] == id) {
					int packed = loc[1] << 6 | loc[2];
					smart(out, packed - position + 1);
					position = packed;
					out.write(loc[3] << 2 | loc[4]);
				}
			}

			smart(out, 0);
		}

		smart(out, 0);
		return out.toByteArray();
	}

	static void smart(ByteArrayOutputStream out, int value) {
		if (value < 128) {
			out.write(value);
		} else {
			out.write(value + 32768 >> 8);
			out.write(value);
		}
	}
}

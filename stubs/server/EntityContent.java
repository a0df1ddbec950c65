// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

/**
 * Part of the game server's stand-in: what the players, the NPC, the spot animation and the ground
 * item in the game need in the cache. Config archive 2: an NPC definition (group 9, NodeUtil's
 * layout, with a name and an option), sequences (group 12, AnimSequence's layout: a walk of two frames, a looping
 * animation of four), a spot animation (group 13, ObjectDefinition's layout: model and sequence)
 * and an item (group 10, ObjectParams' layout, with a ground option); the spot animation's sequence (a third) lasts 8 seconds. The frames are archive 0, group 0, file = frame;
 * each starts with its skeleton (group of archive 1, file 0) and moves one vertex group along x
 * (SkeletonFrameLoader: count, a flag byte per slot, signed smarts). The skeleton has two slots:
 * the origin and a move, each over group 0 (SequenceTable: count, types, list sizes, lists, ints).
 * All use the plain model of the map (MapContent.MODEL).
 */
final class EntityContent {

	static final int NPC = 1;
	static final int WALK = 800;
	static final int DANCE = 801;
	static final int GLOW = 802;
	static final int SPOT = 1;
	static final int ITEM = 995;

	static void add(CacheBuilder cache) {
		int model = MapContent.MODEL;
		// size 1, walk sequence, name, option 1
		cache.add(2, 9, NPC, null, new byte[] {1, 1, 3, WALK >> 8, (byte) (WALK & 255), 14, 'G', 'u', 'i', 'd', 'e', 0, 30, 'T', 'a', 'l', 'k', '-', 't', 'o', 0, 0});
		cache.add(2, 12, WALK, null, sequence(new int[] {0, 1}, 4, false));
		cache.add(2, 12, DANCE, null, sequence(new int[] {0, 1, 2, 3}, 3, true));
		cache.add(2, 12, GLOW, null, sequence(new int[] {0, 1, 2, 3}, 100, false));
		cache.add(2, 13, SPOT, null, new byte[] {1, (byte) (model >> 8), (byte) model, 2, GLOW >> 8, (byte) (GLOW & 255), 0});
		// model, name, stackable, ground option 1
		cache.add(2, 10, ITEM, null, new byte[] {1, (byte) (model >> 8), (byte) model, 2, 'P', 'i', 'l', 'e', 0, 9, 30, 'T', 'a', 'k', 'e', 0, 0});
		for (int frame = 0; frame < 4; frame++) {
			cache.add(0, 0, frame, null, new byte[] {0, 0, 2, 0, 2, (byte) (64 + frame * 4)});
		}

		cache.add(1, 0, 0, null, ints(2, 0, 1, 1, 1, 0, 0));
	}

	/** Opcode 1: the frames (id int, length short); 2: loop back to frame 0. */
	static byte[] sequence(int[] frames, int length, boolean loops) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(1);
		out.write(0);
		out.write(frames.length);
		for (int frame : frames) {
			out.writeBytes(new byte[] {(byte) (frame >> 24), (byte) (frame >> 16), (byte) (frame >> 8), (byte) frame, 0, (byte) length});
		}

		if (loops) {
			out.writeBytes(new byte[] {2, 0, 0});
		}

		out.write(0);
		return out.toByteArray();
	}

	static byte[] ints(int... values) {
		java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(values.length * 4);
		for (int value : values) {
			bytes.putInt(value);
		}

		return bytes.array();
	}
}

/*
 * Exercises actor code without a server by writing client statics directly. enc stores a value so
 * that a field read as stored times multiplier gives it back, bits packs big-endian bit fields,
 * and sync feeds such a packet to PlayerSyncManager.processPlayerSync. Later tests decode sequence
 * and graphic definitions into their caches and build an open map with openMap. They read the walk
 * packets in client.outBuffer back through walk, whose opcode check undoes the cipher that reset
 * seeds.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Actors without the server: NPC movement messages, sequences, spot animations, walking. */
class EntitiesTest {

	/** The stored form of v for a field read back with multiplier m. */
	static int enc(int v, int m) {
		// Newton's iteration for the inverse of m modulo 2^32. For odd m, inv = m is already right
		// in its low 3 bits, and each step doubles the correct bits, so 5 steps pass 32. Then
		// enc(v, m) * m == v with int overflow; even m has no inverse and does not round-trip.
		int inv = m;
		for (int i = 0; i < 5; i++)
			inv *= 2 - m * inv;
		return v * inv;
	}

	/**
	 * Shared between bits calls; sync resets it to 0 before each packet.
	 */
	static int bitPos;

	static void bits(byte[] b, int count, int value) {
		// Writes value's low count bits, most significant first, with 0x80 as a byte's first bit;
		// bits(b, 3, 5) at position 0 sets b[0] to 0xA0. It only ORs bits in, so the buffer must
		// start zeroed.
		for (int i = count - 1; i >= 0; i--, bitPos++)
			if ((value >> i & 1) != 0)
				b[bitPos >> 3] |= (byte) (0x80 >> (bitPos & 7));
	}

	/**
	 * Puts a fresh NPC at local tile (50, 50) in client.entities.
	 */
	static Entity npc(int index) {
		Entity e = new Entity();
		e.pathX[0] = 50;
		e.pathY[0] = 50;
		client.entities[index] = e;
		return e;
	}

	/**
	 * The count goes in the first 8 bits, followed by the fields as (bit width, value) pairs; 16
	 * bytes hold up to 128 bits.
	 */
	static void sync(int count, int... fields) {
		byte[] b = new byte[16];
		bitPos = 0;
		bits(b, 8, count);
		for (int i = 0; i < fields.length; i += 2)
			bits(b, fields[i], fields[i + 1]);
		client.packetBuffer = new Buffer(b);
		PlayerSyncManager.processPlayerSync((byte) 0);
	}

	@Test
	void npcSyncMovesKeepsAndRemoves() {
		int[] list = { 5, 7, 9, 3, 11 };
		for (int i : list)
			npc(i);
		System.arraycopy(list, 0, client.localEntityIndices, 0, 5);
		client.localEntityCount = enc(5, 832734751);
		client.updatedEntityCount = 0;
		client.removedEntityCount = 0;
		// 5 walks east and asks for an update, 7 runs north twice, 9 leaves, 3 stays, 11 is past the count
		sync(4, 1, 1, 2, 1, 3, 4, 1, 1, 1, 1, 2, 2, 3, 1, 3, 1, 1, 0, 1, 1, 2, 3, 1, 0);
		// A count of 4 drops 11, beyond the count, and 9, which leaves, so 3 of the 5 remain.
		assertEquals(3, client.localEntityCount * 832734751);
		assertArrayEquals(new int[] { 5, 7, 3 }, java.util.Arrays.copyOf(client.localEntityIndices, 3));
		assertEquals(1, client.updatedEntityCount * 220994307);
		assertEquals(5, client.updatedEntityIndices[0]);
		assertEquals(2, client.removedEntityCount * -922496667);
		assertArrayEquals(new int[] { 11, 9 }, java.util.Arrays.copyOf(client.removedEntityIndices, 2));
		Entity walker = client.entities[5], runner = client.entities[7];
		assertEquals(1, walker.pathLength * 808648423);
		// Walking east puts 51 at the head of the path and moves the old 50 to slot 1.
		assertArrayEquals(new int[] { 51, 50, 50 }, new int[] { walker.pathX[0], walker.pathY[0], walker.pathX[1] });
		assertFalse(walker.pathRunning[0]);
		assertEquals(2, runner.pathLength * 808648423);
		assertArrayEquals(new int[] { 52, 51, 50 }, new int[] { runner.pathY[0], runner.pathY[1], runner.pathY[2] });
		assertTrue(runner.pathRunning[0]);

		// the update block of 5 turns it into NPC 77: size, sequences and turn speed come across
		Buffer d = new Buffer(32);
		// Size 2, then a short for each opcode 2..9; opcode 0 ends the definition.
		d.writeByte(1, 0);
		d.writeByte(2, 0);
		for (int op = 2; op <= 9; op++) {
			d.writeByte(op, 0);
			d.writeShort(800 + op, 0);
		}
		d.writeByte(0, 0);
		NodeUtil def = new NodeUtil();
		def.decode(new Buffer(d.bytes));
		NodeUtil.nodeCache.put(def, 77);
		client.packetBuffer = new Buffer(new byte[] { 1, (byte) (77 + 128), 0 });
		SceneBuilder2.updatePlayers((short) 32767);
		assertSame(def, walker.definition);
		assertArrayEquals(new int[] { 2, 802, 803, 804, 805, 806, 808, 809 },
				new int[] { walker.size * -1232464377, walker.idleSequence * -883942007, walker.walkSequence * 658554991,
						walker.walkBackSequence * -468308617, walker.walkRightSequence * 299451379,
						walker.walkLeftSequence * 1500759787, walker.runSequence * 1847954925,
						walker.turnSpeed * enc(1, -1588368999) });

		// a count above the list is refused
		assertThrows(RuntimeException.class, () -> sync(4));
	}

	static AnimSequence sequence(int id, int... lengths) {
		// Every frame gets id -1 and the given length in ticks.
		Buffer b = new Buffer(64);
		b.writeByte(1, 0);
		b.writeShort(lengths.length, 0);
		for (int length : lengths) {
			b.writeInt(-1, 0);
			b.writeShort(length, 0);
		}
		b.writeByte(2, 0); // loop back one frame
		b.writeShort(1, 0);
		b.writeByte(7, 0); // two loops
		b.writeByte(2, 0);
		b.writeByte(0, 0);
		AnimSequence s = new AnimSequence();
		s.decode(new Buffer(b.bytes), (byte) 0);
		s.postDecode(0);
		AnimSequence.cache.put(s, id);
		return s;
	}

	@Test
	void sequenceAdvancesLoopsAndEnds() {
		sequence(40, 2, 1, 1);
		Entity actor = npc(1);
		// Frame 0 lasts two ticks and frames 1 and 2 one each. The loop back one frame then
		// replays frame 2 for the two loops, after which the sequence is set to -1.
		actor.sequence = enc(40, -417459509);
		StringBuilder frames = new StringBuilder();
		for (int tick = 0; tick < 6; tick++) {
			SceneBuilder2.updateAnimation(actor, 0);
			frames.append(actor.sequenceFrame * 1123929769);
		}
		assertEquals("001222", frames.toString());
		assertEquals(-1, actor.sequence * -417459509);

		// a spot animation plays its graphic's sequence once
		sequence(41, 3, 2);
		ObjectDefinition graphic = new ObjectDefinition();
		graphic.decodeLoop(new Buffer(new byte[] { 2, 0, 41, 0 }), 0);
		ObjectDefinition.objectCache.put(graphic, 9);
		Animation spot = new Animation(9, 0, 0, 0, 0, 0, 0);
		// Graphic 9's sequence 41 has frames of 3 and 2 ticks. After 4 ticks it is on frame 1;
		// after 3 more, past the total of 5, it is finished.
		spot.advanceTime(4);
		assertEquals(1, spot.frameIndex * -1597318959);
		assertFalse(spot.finished);
		spot.advanceTime(3);
		assertTrue(spot.finished);
	}

	static CollisionGrid openMap() {
		CollisionGrid grid = new CollisionGrid(104, 104);
		// Clears every tile but the outer row and column, which keep the flags the grid was built
		// with.
		for (int x = 1; x < 103; x++)
			for (int y = 1; y < 103; y++)
				grid.flags[x][y] = 0;
		client.collisionMaps[0] = grid;
		client.currentPlane = 0;
		// The same base that walk subtracts from the packet's absolute coordinates.
		client.baseX = enc(3200, 1094864529);
		client.baseY = enc(3100, -1695938473);
		client.outBuffer = new Buffer(5000);
		reset();
		return grid;
	}

	static void reset() {
		client.outBuffer.offset = 0;
		// A fresh cipher seeded with 7 each time lets walk remove it by subtracting the first
		// output of a second SeededRandom seeded the same way.
		client.outBuffer.cipher = new SeededRandom(new int[] { 7 });
	}

	/** Reads the walk packet back to the tiles it names; checks opcode and size. */
	static int[][] walk(int opcode, int trailer) {
		Buffer b = new Buffer(client.outBuffer.bytes);
		assertEquals(opcode, b.readUnsignedByte(0) - new SeededRandom(new int[] { 7 }).nextOutput() & 0xff);
		int size = b.readUnsignedByte(0);
		assertEquals(2 + size, client.outBuffer.offset * 900571545);
		// Two bytes per step after the 4-byte start, plus the start tile itself; a size of 10 with
		// no trailer gives 4 tiles.
		int[][] tiles = new int[(size - 4 - trailer) / 2 + 1][];
		int x = b.readUnsignedShort((byte) 0) - 3200, y = b.readUnsignedShort((byte) 0) - 3100;
		tiles[0] = new int[] { x, y };
		for (int i = 1; i < tiles.length; i++)
			tiles[i] = new int[] { x + (byte) b.readUnsignedByte(0), y + (byte) b.readUnsignedByte(0) };
		return tiles;
	}

	@Test
	void pathGoesAroundWallOrToNearestTile() {
		CollisionGrid grid = openMap();
		for (int y = 45; y <= 55; y++)
			grid.markWall(50, y, 0, 2, false, (byte) 0); // east side of column 50
		assertTrue(CacheIndex.attemptPath(48, 50, 53, 50, false, 0, 0, 0, 0, 0, 0, (byte) 0));
		int[][] tiles = walk(185, 0);
		int x = 48, y = 50;
		for (int[] t : tiles) {
			// Follows each segment one tile at a time, diagonally where both coordinates differ.
			// It fails if any step crosses between columns 50 and 51 at rows 45..55.
			while (x != t[0] || y != t[1]) {
				int nx = x + Integer.signum(t[0] - x), ny = y + Integer.signum(t[1] - y);
				assertTrue(Math.min(x, nx) != 50 || Math.max(x, nx) != 51 || ny < 45 || ny > 55, "through the wall at " + ny);
				x = nx;
				y = ny;
			}
		}
		assertArrayEquals(new int[] { 53, 50 }, tiles[tiles.length - 1]);
		assertEquals(53, client.destinationX * 542924651);

		// a blocked target: nothing without nearest, else the closest reachable tile
		grid.markObject(60, 50, 1, 1, true, (byte) 0);
		reset();
		// The target tile is blocked. Without the nearest flag the call returns false and writes
		// nothing; with it, the path ends at (59, 50).
		assertFalse(CacheIndex.attemptPath(55, 50, 60, 50, false, 0, 0, 0, 0, 0, 2, (byte) 0));
		assertEquals(0, client.outBuffer.offset);
		reset();
		assertTrue(CacheIndex.attemptPath(55, 50, 60, 50, true, 0, 0, 0, 0, 0, 2, (byte) 0));
		tiles = walk(187, 0);
		assertArrayEquals(new int[] { 59, 50 }, tiles[tiles.length - 1]);
		assertEquals(50, client.destinationY * -531759423);
		// already there: no walk
		reset();
		// (59, 50) is already the closest reachable tile, so no walk is made.
		assertFalse(CacheIndex.attemptPath(59, 50, 60, 50, true, 0, 0, 0, 0, 0, 2, (byte) 0));
	}

	@Test
	void minimapClickSendsWalkWithTrailer() {
		openMap();
		CacheIndex me = new CacheIndex();
		// The player stands at local (50, 50), so the click's target is (55, 53).
		me.setRegion(50, 50, false, (byte) 0);
		RequestWorker.cacheHandle = me;
		client.minimapState = 0;
		GameConfig.clickType = enc(1, 1818245093);
		// 20 right of and 12 above the centre of the minimap drawn at (0, 0): 5 tiles east, 3 north
		GameConfig.clickX = enc(25 + 73 + 20, -1059697353);
		GameConfig.clickY = enc(5 + 75 - 12, 2031134319);
		MovementHelper.sendWalkPacket(0, 0, Integer.MAX_VALUE);
		int[][] tiles = walk(186, 14);
		assertArrayEquals(new int[] { 55, 53 }, tiles[tiles.length - 1]);
		Buffer b = client.outBuffer;
		int end = b.offset * 900571545;
		assertArrayEquals(new byte[] { 20, -12, 0, 0, 57, 0, 0, 89, 25, 64, 25, 64, 0, 63 },
				java.util.Arrays.copyOfRange(b.bytes, end - 14, end));

		// outside the 146 by 151 area nothing is sent
		reset();
		// x 25 + 146 is the first column past the right edge of the 146-wide area.
		GameConfig.clickX = enc(25 + 146, -1059697353);
		MovementHelper.sendWalkPacket(0, 0, Integer.MAX_VALUE);
		assertEquals(0, client.outBuffer.offset);
	}
}

/*
 * Builds the world without a server. world() runs before each test: it makes a fresh scene and
 * collision grids, replaces the maps archive with one that serves byte arrays by name, and
 * registers seven loc definitions decoded from config bytes, each with a model for every rotation.
 * The helpers map and landscape write terrain and landscape files in the layout the loaders read,
 * and message puts a region message into the packet buffer. The region tests call loadMapRegions,
 * loadRegionFiles and buildRegion in that order, then read back heights, overlays, collision
 * flags, scene tags and minimap pixels. The last test places and removes locs directly.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Entering the world without the server: region messages, map and landscape files, the scene and
 * collision built from them.
 */
class SceneTest {

	/**
	 * Returns v times the inverse of m modulo 2^32, so a field later read as field * m gives v
	 * back; m must be odd. Starting from inv = m, each step doubles the number of correct low bits
	 * (3, 6, 12, 24, 48), so five steps cover all 32.
	 */
	static int enc(int v, int m) {
		int inv = m;
		for (int i = 0; i < 5; i++)
			inv *= 2 - m * inv;
		return v * inv;
	}

	/**
	 * A name's index in names is its group id in the replaced archive; served maps that group id
	 * to the file's bytes.
	 */
	static List<String> names = new ArrayList<>();
	static Map<Integer, byte[]> served = new HashMap<>();
	/**
	 * When false, the model archive reports its files as not ready, so loading the region has to
	 * wait.
	 */
	static boolean modelsReady = true;
	/**
	 * out is the stream the builders write into (each starts a new one); bitPos is the next bit
	 * bits writes.
	 */
	static ByteArrayOutputStream out;
	static int bitPos;

	@BeforeEach
	void world() {
		// A new scene and new grids each time, so one test's locs and flags do not carry into the
		// next.
		client.scene = new SceneBuilder(4, 104, 104, SceneBuilder2.tileHeights);
		for (int p = 0; p < 4; p++)
			client.collisionMaps[p] = new CollisionGrid(104, 104);
		names.clear();
		served.clear();
		// The maps archive and the model archive of the cache the server would have filled.
		WorldLoader.archive5 = new Archive(null, null, 5, false, false, false) {
			int getGroupId(String name, byte guard) {
				// A name that is not listed gives -1.
				return names.indexOf(name);
			}

			byte[] getFile(int group, int file, int guard) {
				// Every file of a group returns the whole group's bytes; a group that was never
				// put gives null.
				return served.get(group);
			}
		};
		FrameCache.secondaryArchive = new Archive(null, null, 7, false, false, false) {
			boolean isFileReady(int group, int file, byte guard) {
				return modelsReady;
			}
		};
		// Each loc's bytes are config opcodes and their arguments, in the form decode reads them.
		loc(1, 10, 1, 1, 0, 7, 10, 3, 2, 4, 2); // 2x2, model 7 of shape 10
		loc(2, 0, 7, 1); // a door
		loc(3, 10, 3, 1, 4, 3, 6); // 1x3, lets projectiles pass
		loc(4, 10, 3, 2); // 2x1
		loc(5, 10, 5); // walkable
		loc(6, 1, 6);
		loc(7, 22);
	}

	/** A loc definition decoded from its config file; a model of the given shape for each rotation. */
	static FrameCache loc(int id, int shape, int... file) {
		// One byte longer than the arguments: the last byte stays 0 and closes the definition.
		byte[] b = new byte[file.length + 1];
		for (int i = 0; i < file.length; i++)
			b[i] = (byte) file[i];
		FrameCache def = new FrameCache();
		def.id = -914933681 * id;
		def.decode(new Buffer(b), 0);
		def.postDecode(0);
		FrameCache.cache.put(def, id);
		// The model cache key packs id << 10, shape << 3 and the rotation, e.g. loc 1, shape 10,
		// rotation 2 gives 1024 + 80 + 2 = 1106; with a model for every rotation, a loc can be
		// placed at any rotation.
		for (int rotation = 0; rotation < 4; rotation++)
			FrameCache.modelCache.put(new Model(), ((long) id << 10) + (shape << 3) + rotation);
		return def;
	}

	/** A terrain file; tiles are {plane, x, y, opcodes...} ending in 0 or a height, the rest empty. */
	static byte[] map(int[]... tiles) {
		out = new ByteArrayOutputStream();
		// Writes all 4 planes of 64x64 tiles in plane, x, y order. An unlisted tile writes only
		// the single 0 of its default; a listed one writes its values from index 3 on. If two
		// entries share a position, the last one wins.
		for (int p = 0; p < 4; p++)
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++) {
					int[] tile = { 0, 0, 0, 0 };
					for (int[] t : tiles)
						if (t[0] == p && t[1] == x && t[2] == y)
							tile = t;
					for (int i = 3; i < tile.length; i++)
						out.write(tile[i]);
				}
		return out.toByteArray();
	}

	/** A landscape file; locs are {id, plane, x, y, type, rotation}, one per id, ids ascending. */
	static byte[] landscape(int[]... locs) {
		out = new ByteArrayOutputStream();
		// Ids are written as the difference from the previous id, starting from -1, so the first
		// id 1 writes 1; this is why ids must ascend.
		int last = -1;
		for (int[] l : locs) {
			out.write(l[0] - last);
			last = l[0];
			// The position packs plane << 12 | x << 6 | y, plus 1. Below 128 it takes one byte;
			// otherwise it takes two bytes with 32768 added. E.g. plane 0, (10, 10) gives 651,
			// written as 130, 139.
			int step = (l[1] << 12 | l[2] << 6 | l[3]) + 1;
			bytes(step < 128 ? new int[] { step } : new int[] { step + 32768 >> 8, step & 255 });
			// Then type << 2 | rotation, followed by a 0; that 0 and the final 0 close the lists
			// the loader reads.
			bytes(l[4] << 2 | l[5], 0);
		}
		out.write(0);
		return out.toByteArray();
	}

	static void bytes(int... b) {
		for (int v : b)
			out.write(v);
	}

	static void bits(byte[] b, int count, int value) {
		// Writes count bits of value, most significant first, filling each byte from its top bit;
		// only 1 bits are ORed in, so b must start zeroed.
		for (int i = count - 1; i >= 0; i--, bitPos++)
			if ((value >> i & 1) != 0)
				b[bitPos >> 3] |= (byte) (0x80 >> (bitPos & 7));
	}

	static void message(byte[] b) {
		client.packetBuffer = new Buffer(b);
		// Stored through enc, so the client's read of packetLength gives b.length.
		client.packetLength = enc(b.length, -1377133061);
		// The player is in chunk 404, 404 already, so the region change does not redraw.
		FriendList.currentRegionX = enc(404, 1035965745);
		ScriptEvent.currentRegionY = enc(404, -2009385699);
		client.regionPlane = 0;
	}

	@Test
	void regionMessageBuildsTerrainCollisionSceneAndMinimap() {
		out = new ByteArrayOutputStream();
		// 404 is 1 * 256 + 148; the low byte is written with 128 added and wrapped to a byte (20),
		// after the high byte 1.
		bytes(1, 148 + 128 & 255); // chunk y 404
		// 150 zero bytes: 144 for 9 keys of 16 bytes, and 6 for local y/x and the plane.
		out.write(new byte[144 + 6], 0, 150); // 9 keys, local y/x, plane
		bytes(1, 148 + 128 & 255); // chunk x 404
		message(out.toByteArray());
		// By their order in names, m50_50 is group 0 and l50_50 is group 1.
		names.addAll(List.of("m50_50", "l50_50"));
		// The base of 3184 puts file x 4 at local 20 (region 50_50 starts at world 3200). Tiles
		// (4, 4) and (5, 4) on plane 0 give explicit heights, (6, 4) adds an overlay and ends in
		// 0, and (14, 14) lies on plane 1.
		served.put(0, map(new int[] { 0, 4, 4, 1, 30 }, new int[] { 0, 5, 4, 1, 1 }, new int[] { 0, 6, 4, 11, 7, 51, 90, 0 },
				new int[] { 1, 14, 14, 51, 0 }));
		MapRegionLoader.loadMapRegions(false, (byte) -1);
		// Of the 3x3 regions around the chunk, only the middle one, 50_50, has a map file; the
		// others are -1.
		assertArrayEquals(new int[] { -1, -1, -1, -1, 0, -1, -1, -1, -1 }, FriendEntry.mapFileIds);
		assertEquals(50 << 8 | 50, WorldTileHelper.regionIds[4]);

		// the landscape file, then the model of loc 1, must be in first
		assertFalse(client.loadRegionFiles());
		served.put(1, landscape(new int[] { 1, 0, 10, 10, 10, 0 }, new int[] { 2, 0, 12, 12, 0, 1 }, new int[] { 3, 1, 14, 14, 10, 0 }));
		modelsReady = false;
		// The landscape is in but the models are not ready, so loading still fails; it passes only
		// when both are in.
		assertFalse(client.loadRegionFiles());
		modelsReady = true;
		assertTrue(client.loadRegionFiles());

		client.baseX = enc(3184, 1094864529);
		client.baseY = enc(3184, -1695938473);
		client.isDynamicRegion = false;
		client.buildRegion();
		int[][][] h = SceneBuilder2.tileHeights;
		// Tile (4, 4) is local (20, 20); the explicit height on plane 0 reads -240, and plane 1
		// reads -480 there.
		assertEquals(-240, h[0][20][20]);
		assertEquals(-480, h[1][20][20]);
		assertEquals(0, h[0][21][20]);
		// File tile (6, 4) ends in 0, so its height comes from TerrainNoise at world (3206, 3204)
		// with the fixed offsets added, times -8; the next line bounds the result.
		assertEquals(-8 * TerrainNoise.heightAt(3206 + 932731, 3204 + 556238, (byte) 0), h[0][22][20]);
		assertTrue(h[0][22][20] <= -80 && h[0][22][20] >= -480);
		assertArrayEquals(new int[] { 7, 2, 1, 9, 2 }, new int[] { SceneBuilder2.overlayTypes[0][22][20], SceneBuilder2.overlayShapes[0][22][20],
				SceneBuilder2.overlayRotations[0][22][20], SceneBuilder2.overlayIds[0][22][20], SceneBuilder2.tileFlags[0][22][20] });

		int[][] f = client.collisionMaps[0].flags;
		// The grid's border holds 0xffffff, and the tiles of regions without a file hold
		// 0x1000000.
		assertEquals(0xffffff, f[0][0]);
		assertEquals(0x1000000, f[10][10]); // region 49_49 has no file
		assertEquals(0, f[50][50]);
		// Loc 1 (2x2) at file (10, 10) covers local 26..27, so (27, 27) is blocked and (28, 26) is
		// free.
		assertEquals(0x20100, f[27][27]);
		assertEquals(0, f[28][26]);
		assertEquals(0x402, f[28][28]); // north wall, blocks projectiles
		assertEquals(0x4020, f[28][29]);
		// loc 3 stands on plane 1 over a bridge tile: the collision is the plane below
		assertEquals(0x100, f[30][32]);
		assertEquals(0, client.collisionMaps[1].flags[30][30]);

		SceneBuilder scene = client.scene;
		int tag = scene.getGameObjectTag(0, 26, 26);
		// The loc id is read from bits 14 up of the tag; the object config here is type 10 at
		// rotation 0.
		assertEquals(1, tag >> 14 & 32767);
		assertEquals(10, scene.getObjectConfig(0, 26, 26, tag));
		int wall = scene.getWallKey(0, 28, 28);
		assertEquals(2, wall >> 14 & 32767);
		// The config is rotation << 6 | type, so loc 2 (type 0, rotation 1) gives 1 << 6.
		assertEquals(1 << 6, scene.getObjectConfig(0, 28, 28, wall));
		assertEquals(3, scene.getGameObjectTag(1, 30, 30) >> 14 & 32767);

		// The minimap is drawn into a 512x512 owner at 4 pixels a tile. Rows are counted from the
		// top, hence 103 - 28, and 2048 is 4 rows of 512, so `at` lands on tile (28, 28). The
		// north wall is red along that tile's top row; the row below and the pixel before it stay
		// 0.
		CacheIndex.cacheOwner = new CacheOwner(512, 512);
		client.drawMinimap(0);
		int at = 24624 + 28 * 4 + (103 - 28) * 2048;
		int[] px = CacheIndex.cacheOwner.pixels;
		assertArrayEquals(new int[] { 0xee0000, 0xee0000, 0, 0 }, new int[] { px[at], px[at + 3], px[at + 512], px[at - 1] });
	}

	@Test
	void dynamicChunkIsTurned() {
		byte[] m = new byte[120];
		m[0] = (byte) 148; // chunk x 404 (LE)
		m[1] = 1;
		m[2] = (byte) 128; // plane 0
		// The bits start after the first 4 bytes: one flag bit per chunk slot over 4 planes of
		// 13x13, with 26 more bits after each set flag.
		bitPos = 32;
		for (int i = 0; i < 4 * 13 * 13; i++) {
			// Slot 6 * 13 + 6 is the middle chunk of plane 0.
			boolean here = i == 6 * 13 + 6;
			bits(m, 1, here ? 1 : 0);
			if (here) // region 50_50's chunk (1, 2), turned once
				bits(m, 26, 401 << 14 | 402 << 3 | 1 << 1);
		}
		// The first byte after the bit data, rounding a partly used byte up.
		int keys = (bitPos + 7) / 8;
		m[keys + 16] = (byte) 148; // chunk y 404 (LE), then local x/y
		m[keys + 17] = 1;
		// The copy cuts the message just after the local x/y bytes.
		message(java.util.Arrays.copyOf(m, keys + 22));
		names.addAll(List.of("m50_50", "l50_50"));
		// a skipped tile with an overlay and a height before the chunk keeps the stream in step
		served.put(0, map(new int[] { 0, 0, 0, 11, 7, 51, 1, 9 }, new int[] { 0, 8, 17, 1, 30 }));
		// Loc 1 at (0, 0) lies outside the chunk; loc 4 (2x1) at (8, 17) lies inside it.
		served.put(1, landscape(new int[] { 1, 0, 0, 0, 10, 0 }, new int[] { 4, 0, 8, 17, 10, 0 }));
		MapRegionLoader.loadMapRegions(true, (byte) -1);
		assertTrue(client.isDynamicRegion);
		assertTrue(client.loadRegionFiles());
		client.buildRegion();

		// chunk-local (0, 1) turned once lands at (1, 7) of the chunk at (48, 48)
		assertEquals(-240, SceneBuilder2.tileHeights[0][49][55]);
		int[][] f = client.collisionMaps[0].flags;
		assertEquals(0, f[48][48]);
		assertEquals(0x1000000, f[40][40]);
		// the 2x1 loc turns with the chunk: 1x2 from (49, 54), rotation 1; loc 1 is outside the chunk
		int blocked = 0;
		// Counts the tiles blocked by a loc inside loaded regions: (flags & 0x1000100) == 0x100
		// needs 0x100 set and 0x1000000 clear. Only the two tiles of the turned loc should count.
		for (int x = 1; x < 103; x++)
			for (int y = 1; y < 103; y++)
				blocked += (f[x][y] & 0x1000100) == 0x100 ? 1 : 0;
		assertEquals(2, blocked);
		// ANDing the two flags checks that both tiles carry 0x20100.
		assertEquals(0x20100, f[49][54] & f[49][55]);
		int tag = client.scene.getGameObjectTag(0, 49, 54);
		assertEquals(4, tag >> 14 & 32767);
		assertEquals(1 << 6 | 10, client.scene.getObjectConfig(0, 49, 54, tag));
	}

	static void place(int id, int x, int y, int type, int rotation) {
		// Places on plane 0 into the shared scene and the plane-0 grid.
		CacheFileChecks.placeLocation(0, x, y, id, rotation, type, client.scene, client.collisionMaps[0], (byte) 0);
	}

	@Test
	void placedLocsMarkCollisionAndRemovingClearsIt() {
		int[][] f = client.collisionMaps[0].flags;
		place(3, 40, 40, 10, 1); // 1x3 turned: 3x1, projectiles pass
		// With rotation 1, (40..42, 40) are blocked with 0x100 and (40, 41) stays free.
		assertArrayEquals(new int[] { 0x1000100, 0x1000100, 0x1000000 }, new int[] { f[40][40], f[42][40], f[40][41] });
		place(5, 45, 45, 10, 0); // walkable: in the scene, not in the grid
		assertEquals(0x1000000, f[45][45]);
		assertEquals(5, client.scene.getGameObjectTag(0, 45, 45) >> 14 & 32767);
		place(6, 50, 50, 1, 0); // a north-west corner
		// Masking with 0xffffff drops the 0x1000000 bit, leaving only the corner's own bits on its
		// two tiles.
		assertArrayEquals(new int[] { 0x1, 0x10 }, new int[] { f[50][50] & 0xffffff, f[49][51] & 0xffffff });
		place(2, 30, 30, 0, 2); // an east wall
		assertArrayEquals(new int[] { 0x1001008, 0x1010080 }, new int[] { f[30][30], f[31][30] }); // blocks projectiles too
		FrameCache deco = RequestWorker.loadDefinition(7, (byte) 1);
		// The clip type is set through enc after loading the definition, so the decoration marks
		// the grid.
		deco.clipType = enc(1, 766816053);
		place(7, 35, 35, 22, 0);
		assertEquals(0x1040000, f[35][35]);
		// low detail leaves out a loc on a tile the map flags 0x10
		client.lowMemory = true;
		SceneBuilder2.tileFlags[0][60][60] = 0x10;
		place(1, 60, 60, 10, 0);
		// lowMemory and the tile flag are reset right away, so later places and later tests see
		// the usual setting.
		client.lowMemory = false;
		SceneBuilder2.tileFlags[0][60][60] = 0;
		assertEquals(0, client.scene.getGameObjectTag(0, 60, 60));

		int guard = -1646955617;
		// With id -1, the object in the given slot is removed and the flags on both of the wall's
		// sides go back to 0x1000000.
		ObjectDefinition.placeObject(0, 0, 30, 30, -1, 0, 0, guard);
		assertEquals(0, client.scene.getWallKey(0, 30, 30));
		assertArrayEquals(new int[] { 0x1000000, 0x1000000 }, new int[] { f[30][30], f[31][30] });
		ObjectDefinition.placeObject(0, 3, 35, 35, -1, 0, 0, guard);
		assertEquals(0x1000000, f[35][35]);
		assertEquals(0, client.scene.getGroundDecorationTag(0, 35, 35));
		// loc 3 goes, loc 1 takes its place
		ObjectDefinition.placeObject(0, 2, 40, 40, 1, 0, 10, guard);
		assertArrayEquals(new int[] { 0x1020100, 0x1000000, 0x1020100 }, new int[] { f[40][40], f[42][40], f[41][41] });
		assertEquals(1, client.scene.getGameObjectTag(0, 40, 40) >> 14 & 32767);
	}
}

/*
 * Runs the disk cache and archive code against a temporary home directory set in the static
 * initializer, before any test makes the client look for its folder. Helpers build what the update
 * service would send: master tables through master, reference tables through table, containers
 * through server.CacheBuilder, with trailing spare bytes for a version. Requests an archive queues
 * land in ClientState.primaryCache under archive << 16 plus group, and answer feeds each back
 * through acceptBlock, which checks the container's CRC against the table. One test also reopens
 * the cache to show blocks and preferences survive.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

import server.CacheBuilder;

/**
 * The disk cache and archives without the server: the disk cache and preferences survive a
 * restart; an archive built from a master table, a reference table and containers (stored, bzip2,
 * gzip) gives its files by id and by name, from the update service's answers or from disk.
 */
class CacheTest {

	static final File HOME;

	static {
		try {
			HOME = Files.createTempDirectory("cachetest").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}

		// Set once in the static initializer so it is in place before the first openCache call.
		System.setProperty("client.home", HOME.getPath());
	}

	/** bzip2 stream (level 1, without "BZh1") of "a" * 20 + "bbbbbcdcdcdcd hello hello hello". */
	static final byte[] BZIP2 = {49, 65, 89, 38, 83, 89, 78, -41, -71, -57, 0, 0, 4, 113, 0, 32, 0, 64, 0, 64, 0, 62, 68, -96, 0, 33, -75, 19, -46, 24, 32, 26, 105, -95, -66, -30, -110, 56, 83, 43, -55, 89, -14, -52, 70, -117, -71, 34, -100, 40, 72, 39, 107, -36, -29, -128};
	/**
	 * What BZIP2 decompresses to: 51 bytes.
	 */
	static final byte[] PLAIN = ("aaaaaaaaaaaaaaaaaaaa" + "bbbbbcdcdcdcd hello hello hello").getBytes();

	@Test
	void diskCacheAndPreferencesSurviveRestart() throws Exception {
		new File(HOME, ".cache/game").mkdirs();
		client.openCache();
		String directory = StoragePaths.cacheDirectory;
		// openCache picks the folder created just before under the home directory.
		assertEquals(new File(HOME, ".cache/game").getPath(), directory);
		SectorStore store = new SectorStore(3, Resources.primary, Settings.handlers[3], 1000000);
		byte[] small = random(100, 1), big = random(2000, 2), longer = random(1500, 3);
		assertTrue(store.writeBlock(1, small, small.length, 0));
		assertTrue(store.writeBlock(2, big, big.length, 0));
		// Block 1 is rewritten with 1500 bytes, more than its first 100, and must read back whole.
		assertTrue(store.writeBlock(1, longer, longer.length, 0));
		Preferences.options.secondFlag = true;
		Scene.loadChecksums(0);
		PacketDecoder.resetAll(-1800387050);

		// the second start finds the folder through the location file alone
		CacheFolders.buttonLabels = new String[0];
		// Cleared so the flag seen after the restart can only come from disk.
		Preferences.options = null;
		client.openCache();
		assertEquals(directory, StoragePaths.cacheDirectory);
		assertTrue(Preferences.options.secondFlag);
		store = new SectorStore(3, Resources.primary, Settings.handlers[3], 1000000);
		assertArrayEquals(longer, store.readBlockStrict(1, 2146839535));
		assertArrayEquals(big, store.readBlockStrict(2, 2146839535));
		// A block never written reads as null.
		assertNull(store.readBlockStrict(7, 2146839535));
		// sectors that name another store are not taken
		assertNull(new SectorStore(4, Resources.primary, Settings.handlers[3], 1000000).readBlockStrict(2, 2146839535));

		// an archive over the disk cache: table from the master index, groups from its index;
		// a stale group is asked for, and the answer is checked and written back
		Cp1252Codec.handlerRef = new RequestWorker();
		// Group 0 goes in a type-2 container, group 1 stored; the table below gives both version
		// 7.
		byte[] group0 = CacheBuilder.container(2, "zero".getBytes()), group1 = CacheBuilder.container(0, "one".getBytes());
		byte[] table = CacheBuilder.container(2, table(new int[] {0, 1}, new int[] {crc(group0, 0), crc(group1, 0)}, new int[] {7, 7}, new int[][] {{0}, {0}}, true));
		// Store 255 holds each archive's reference table, here at block 5 for archive 5.
		new SectorStore(255, Resources.primary, Resources.secondary, 1000000).writeBlock(5, table, table.length, 0);
		store = new SectorStore(5, Resources.primary, Settings.handlers[5], 1000000);
		store.writeBlock(0, versioned(group0, 7), group0.length + 2, 0);
		// Group 1 is written with version 6 against the table's 7, so it is stale.
		store.writeBlock(1, versioned(group1, 6), group1.length + 2, 0);
		// The master table names the CRC of archive 5's table, so the table read from disk is
		// accepted.
		PacketSender.outgoingBuffer = master(5, crc(table, 0));
		Archive archive = Actor.openArchive(5, false, true, true, 0);
		assertEquals(100, archive.loadPercent(0));
		assertArrayEquals("zero".getBytes(), archive.getFile(0, 0, 0));
		// The stale group reads as null and a request for it is queued instead.
		assertNull(archive.getFile(1, 0, 0));
		QueuedEntry request = (QueuedEntry) ClientState.primaryCache.get((5L << 16) + 1);
		assertEquals(archive, request.component);
		// kind is the number of spare bytes the answer carries, two here; answer() below relies on
		// it.
		assertEquals(2, request.kind);
		// The answer carries two zero spare bytes; the block written back ends in the table's
		// version 7 instead.
		request.component.acceptBlock(null, 1, Arrays.copyOf(group1, group1.length + 2), false, 0);
		assertArrayEquals("one".getBytes(), archive.getFile(1, 0, 0));
		// The write-back can lag, so the test polls for up to 10 s before asserting.
		long deadline = System.currentTimeMillis() + 10000L;
		while (!Arrays.equals(versioned(group1, 7), store.readBlockStrict(1, 2146839535)) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50L);
		}

		assertArrayEquals(versioned(group1, 7), store.readBlockStrict(1, 2146839535));
	}

	@Test
	void archiveFromUpdateServiceGivesFilesByIdAndName() throws Exception {
		byte[] stored = CacheBuilder.container(0, "logo data".getBytes());
		byte[] bzip2 = new byte[9 + BZIP2.length];
		Buffer header = new Buffer(bzip2);
		// bzip2 container header: type 1, compressed length, plain length, 9 bytes before the
		// stream.
		header.writeByte(1, -144013435);
		header.writeInt(BZIP2.length, 0);
		header.writeInt(PLAIN.length, 0);
		System.arraycopy(BZIP2, 0, bzip2, 9, BZIP2.length);
		// two files in two chunks: "AB" + "CD" and "xyz" + "w"
		byte[] multi = CacheBuilder.container(2, bytes("ABxyzCDw", 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 2, -1, -1, -1, -1, 2));
		int[] crcs = {crc(stored, 0), crc(bzip2, 0), crc(multi, 0)};
		// Groups 0, 1 and 3, all version 1; group 3 holds files 0 and 2.
		byte[] table = CacheBuilder.container(0, table(new int[] {0, 1, 3}, crcs, new int[] {1, 1, 1}, new int[][] {{0}, {0}, {0, 2}}, true));

		// with the master table here, the archive asks for its reference table at once
		PacketSender.outgoingBuffer = master(4, crc(table, 0));
		Archive archive = new Archive(null, null, 4, false, false, false);
		// Reference tables are requested under archive 255: key (255 << 16) + 4.
		assertEquals(archive, ((QueuedEntry) ClientState.primaryCache.get((255L << 16) + 4)).component);
		// A flipped bit fails the CRC from the master table, so the table stays unloaded.
		assertThrows(RuntimeException.class, () -> archive.acceptBlock(null, 4, corrupt(table), false, 0));
		assertTrue(archive.loadPercent(0) < 100);
		archive.acceptBlock(null, 4, table, false, 0);
		assertEquals(100, archive.loadPercent(0));
		// Group ids run to 3, so there are 4 slots.
		assertEquals(4, archive.groupCount(0));

		assertNull(archive.getFileByName("logo", "", (byte) 0));
		assertNull(archive.getFile(1, 0, 0));
		assertNull(archive.getFile(3, 2, 0));
		// No group has arrived yet.
		assertEquals(0, archive.readyPercent((byte) 0));
		answer(archive, 0, stored);
		answer(archive, 1, bzip2);
		byte[] bad = Arrays.copyOf(multi, multi.length + 2);
		bad[20] ^= 1;
		// A flipped bit inside group 3 fails its CRC, and the request stays in primaryCache for
		// the good answer below.
		assertThrows(RuntimeException.class, () -> archive.acceptBlock(null, 3, bad, false, 0));
		answer(archive, 3, multi);
		assertTrue(archive.isFullyLoaded((byte) 0));

		// Names are matched by hash regardless of case, and the file name "" hashes to 0, as
		// written for group 0.
		assertArrayEquals("logo data".getBytes(), archive.getFileByName("LOGO", "", (byte) 0));
		assertArrayEquals(PLAIN, archive.getFile(1, 0, 0));
		assertArrayEquals("ABCD".getBytes(), archive.getFile(3, 0, 0));
		assertArrayEquals("xyzw".getBytes(), archive.getFile(archive.getGroupId("g3", (byte) 0), archive.getFileId(3, "f2", (short) 0), 0));
		// File ids run to 2, so the count is 3 though id 1 is absent.
		assertEquals(3, archive.getFileCount(3, 0));
		assertNull(archive.getFile(3, 1, 0));
		assertEquals(-1, archive.getGroupId("none", (byte) 0));
	}

	static void answer(Archive archive, int group, byte[] container) {
		QueuedEntry request = (QueuedEntry) ClientState.primaryCache.get((4L << 16) + group);
		// Appends as many zero bytes as the request's kind, which the archive takes as the spare
		// version bytes.
		request.component.acceptBlock(null, group, Arrays.copyOf(container, container.length + request.kind), false, 0);
	}

	/** Master table: 5-byte header, then CRC and version of each archive up to index. */
	static Buffer master(int index, int crc) {
		Buffer buffer = new Buffer(5 + 8 * (index + 1));
		// Skips the 5-byte header and the 8-byte entries before index; only the CRC is written,
		// the version stays 0.
		buffer.offset = 5 * 779756201 + 8 * index * 779756201;
		buffer.writeInt(crc, 0);
		// A fresh Buffer over the same bytes starts reading at offset 0.
		return new Buffer(buffer.bytes);
	}

	/** Reference table, protocol 6: group 0 is "logo" with a file "", the others "g" + id with files "f" + id. */
	static byte[] table(int[] groups, int[] crcs, int[] versions, int[][] files, boolean named) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Protocol 6, revision 1, the named flag, then the group count.
		out.write(6);
		out.writeInt(1);
		out.write(named ? 1 : 0);
		out.writeShort(groups.length);
		for (int i = 0; i < groups.length; i++) {
			// Ids are delta-coded: {0, 1, 3} is written 0, 1, 2.
			out.writeShort(groups[i] - (i == 0 ? 0 : groups[i - 1]));
		}

		for (int group : groups) {
			// Names are stored as String.hashCode values.
			out.writeInt((group == 0 ? "logo" : "g" + group).hashCode());
		}

		for (int crc : crcs) {
			out.writeInt(crc);
		}

		for (int version : versions) {
			out.writeInt(version);
		}

		for (int[] ids : files) {
			out.writeShort(ids.length);
		}

		for (int[] ids : files) {
			for (int j = 0; j < ids.length; j++) {
				out.writeShort(ids[j] - (j == 0 ? 0 : ids[j - 1]));
			}
		}

		for (int i = 0; i < files.length; i++) {
			for (int id : files[i]) {
				// Group 0's files get hash 0, which is "".hashCode().
				out.writeInt(groups[i] == 0 ? 0 : ("f" + id).hashCode());
			}
		}

		return bytes.toByteArray();
	}

	/**
	 * The archive of index that the stand-in's cache builder packs, handed over as the update
	 * service hands it: the reference table, then each group with two spare bytes for its version.
	 */
	static Archive archive(CacheBuilder cache, int index) throws IOException {
		Map<Integer, byte[]> containers = cache.pack();
		// The table sits under 255 << 16 | index; groups under index << 16 | group.
		byte[] table = containers.get(255 << 16 | index);
		Archive archive = new Archive(null, null, index, false, false, false);
		// Setting tableCrc directly lets the table be accepted without a master table.
		archive.tableCrc = CacheBuilder.crc(table);
		archive.acceptBlock(null, 255, table, false, 0);
		for (Map.Entry<Integer, byte[]> group : containers.entrySet()) {
			if (group.getKey() >> 16 == index) {
				archive.acceptBlock(null, group.getKey() & 0xffff, Arrays.copyOf(group.getValue(), group.getValue().length + 2), false, 0);
			}
		}

		return archive;
	}

	static byte[] versioned(byte[] container, int version) {
		byte[] data = Arrays.copyOf(container, container.length + 2);
		// The version goes in the last byte and the one before stays 0: version 7 ends ..., 0, 7.
		data[container.length + 1] = (byte) version;
		return data;
	}

	static int crc(byte[] data, int spare) {
		CRC32 crc = new CRC32();
		// spare keeps trailing version bytes out of the checksum.
		crc.update(data, 0, data.length - spare);
		return (int) crc.getValue();
	}

	static byte[] corrupt(byte[] data) {
		byte[] copy = data.clone();
		// Flipping the low bit of the last byte is enough to fail the CRC.
		copy[copy.length - 1] ^= 1;
		return copy;
	}

	static byte[] bytes(String text, int... tail) {
		byte[] data = Arrays.copyOf(text.getBytes(), text.length() + tail.length);
		for (int i = 0; i < tail.length; i++) {
			data[text.length() + i] = (byte) tail[i];
		}

		return data;
	}

	static byte[] random(int length, long seed) {
		byte[] data = new byte[length];
		// A fixed seed gives the same bytes on every run, so read-back can be compared.
		new Random(seed).nextBytes(data);
		return data;
	}
}

/*
 * Checks the update service's part in the start. The test server serves containers through a map
 * that counts every request. One reference table is first served corrupt, so it has to be fetched
 * again, while loading stays at stage 40 with a percentage shown. After the good table is served,
 * one group is fetched once and written to the disk cache. A second JVM on the same home directory
 * must then read everything from disk and ask only for the master table once more.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import server.CacheBuilder;
import server.GameServer;

/**
 * The stand-in's update service: the start fetches the reference tables (a corrupt one is
 * rejected and asked for again), shows the loading percent and passes stage 40; a group is
 * fetched, checked and stored; a second start (its own JVM) reads the tables and the group from
 * the disk cache and asks the service for the master table alone. Needs a display (Xvfb in CI).
 */
class UpdateServiceTest {

	static final byte[] FILE0 = "file zero".getBytes(StandardCharsets.US_ASCII);
	static final byte[] FILE3 = "file three of group 1000".getBytes(StandardCharsets.US_ASCII);
	/**
	 * Each key packs an archive number in the bits above 16 and a group in the low 16.
	 */
	static final int TABLE3 = 255 << 16 | 3;
	static final int GROUP = 15 << 16 | 1000;
	static final int MASTER = 255 << 16 | 255;

	/** The served containers, counting how often each was asked for. */
	static final class CountingMap extends ConcurrentHashMap<Integer, byte[]> {
		/**
		 * Counts every get, including those that find nothing; keys are kept as given, so
		 * asked(int) looks up a boxed Integer.
		 */
		final Map<Object, AtomicInteger> asked = new ConcurrentHashMap<>();

		@Override
		public byte[] get(Object key) {
			asked.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
			return super.get(key);
		}

		int asked(int key) {
			AtomicInteger count = asked.get(key);
			return count == null ? 0 : count.get();
		}
	}

	@Test
	void missingGroupsAreFetchedCheckedAndStored() throws Exception {
		File home = Files.createTempDirectory("updatetest").toFile();
		// empty archives (no content of later jobs): both starts stop at stage 50 and ask for nothing else
		CacheBuilder cache = new CacheBuilder();
		// All 16 archives exist, and they are empty except for group 1000 of archive 15.
		for (int archive = 0; archive < 16; archive++) {
			cache.addArchive(archive);
		}

		cache.add(15, 1000, 0, "job three", FILE0);
		cache.add(15, 1000, 3, "job three", FILE3);
		CountingMap served = new CountingMap();
		served.putAll(cache.pack());
		byte[] table3 = served.get(TABLE3);
		// Flipping the last bit makes the table fail its check; the original is kept to serve
		// later.
		byte[] corrupt = table3.clone();
		corrupt[corrupt.length - 1] ^= 1;
		served.put(TABLE3, corrupt);
		GameServer server = new GameServer(0, served);
		server.start();
		System.setProperty("client.home", home.getPath());
		System.setProperty("client.port", Integer.toString(server.port()));

		client.main(new String[0]);
		// the corrupt table is rejected and asked for again; meanwhile the others are checked
		InGame.waitFor(() -> served.asked(TABLE3) >= 3, 30000L);
		InGame.waitFor(() -> percentShown() > 0, 30000L);
		int percent = percentShown();
		assertTrue(percent > 0 && percent < 100, "percent " + percent);
		assertEquals(40, client.loadingStage * -697077099);

		// Serving the good table lets loading pass stage 40.
		served.put(TABLE3, table3);
		InGame.waitFor(() -> client.loadingStage * -697077099 > 40, 30000L);
		assertEquals(Renderer.archivesCheckedText, SceneRenderer.statusText);

		// a group: fetched on demand, checked, unpacked, written to disk
		InGame.waitFor(() -> CacheNode.archive15.getFile(1000, 3, 0) != null, 30000L);
		assertArrayEquals(FILE0, CacheNode.archive15.getFile(1000, 0, 0));
		// The group is fetched exactly once, although two of its files were read.
		assertEquals(1, served.asked(GROUP));
		// Waits under the queue's lock until the pending list is empty (its sentinel points to
		// itself), so nothing is still pending when the second start opens the same cache.
		InGame.waitFor(() -> {
			synchronized (RequestQueue.pendingQueue) {
				return RequestQueue.pendingQueue.sentinel.next == RequestQueue.pendingQueue.sentinel;
			}
		}, 30000L);

		// the second start reads everything but the master table from disk
		Map<Object, Integer> before = new HashMap<>();
		// Snapshot of the request counts before the second start.
		served.asked.forEach((key, count) -> before.put(key, count.get()));
		// A separate JVM starts the client fresh on the same home directory and class path; its
		// output and exit code report back.
		Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se",
				"-Dclient.home=" + home.getPath(), "-Dclient.port=" + server.port(), "-cp", System.getProperty("java.class.path"),
				"UpdateServiceTest$SecondStart").redirectErrorStream(true).start();
		assertTrue(start.waitFor(60, TimeUnit.SECONDS), "second start hangs");
		String output = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, start.exitValue(), output);
		assertTrue(output.contains("group from disk: " + new String(FILE3, StandardCharsets.US_ASCII)), output);
		// Every key's count must be unchanged, except the master table, which is asked for exactly
		// once more; a key first asked for now counts from 0 and so fails.
		served.asked.forEach((key, count) -> assertEquals(before.getOrDefault(key, 0) + (key.equals(MASTER) ? 1 : 0), count.get(), "asked for " + key));
	}

	/** The percent in "Checking the cache - NN%", else 0. */
	static int percentShown() {
		String text = SceneRenderer.statusText;
		// No status, or a status that is not the checking text, gives 0.
		if (text == null || !text.startsWith(Renderer.checkingArchivesText)) {
			return 0;
		}

		// Parses the digits between the prefix and the last character, the percent sign.
		return Integer.parseInt(text.substring(Renderer.checkingArchivesText.length(), text.length() - 1));
	}

	/** The second start: passes stage 40 and takes the group, then says what it got. */
	static final class SecondStart {
		public static void main(String[] args) {
			try {
				// Exit code 0 and the printed line tell the parent test what happened; any failure
				// prints its trace and exits with 1.
				client.main(args);
				InGame.waitFor(() -> client.loadingStage * -697077099 > 40, 30000L);
				InGame.waitFor(() -> CacheNode.archive15.getFile(1000, 3, 0) != null, 30000L);
				System.out.println("group from disk: " + new String(CacheNode.archive15.getFile(1000, 3, 0), StandardCharsets.US_ASCII));
				System.exit(0);
			} catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}
}

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import server.GameServer;

/**
 * Job 6 against the server's stand-in: from the start, the title screen's music "scape main" (its
 * song, patch and Vorbis sample fetched from the stand-in's cache) is played through the mixers to
 * the device stand-in, which records it to the file named by client.audio.file: the tune's first
 * two notes (440 and 554 Hz) are heard. Then a song change the way the client takes one (song 1,
 * as a game-service message will ask): the title music fades out and song 1 (330 Hz first) is
 * heard.
 * Needs a display (Xvfb in CI).
 */
class Job6Test {

	@Test
	void titleMusicIsPlayedAndRecorded() throws Exception {
		File home = Files.createTempDirectory("job6test").toFile();
		GameServer server = new GameServer(0, GameServer.buildCache().pack());
		server.start();
		System.setProperty("client.home", home.getPath());
		System.setProperty("client.port", Integer.toString(server.port()));
		System.setProperty("client.audio.file", new File(home, "music.wav").getPath());

		client.main(new String[0]);
		// the title screen starts the title music
		waitFor(() -> ByteUtil.titleLoaded);

		// port 0 (music) is recorded to music-0.wav; wait for a second of sound
		File file = new File(home, "music-0.wav");
		short[][] recorded = new short[1][];
		int[] onset = new int[1];
		waitFor(() -> {
			recorded[0] = leftChannel(file);
			onset[0] = onset(recorded[0]);
			return onset[0] >= 0 && recorded[0].length > onset[0] + 22050;
		});
		short[] samples = recorded[0];
		int start = onset[0];
		assertEquals(440.0, pitch(samples, start + 1100, start + 9900), 15.0);
		assertEquals(554.4, pitch(samples, start + 12100, start + 20900), 15.0);

		// a song change, the call a game-service message will make: the title music fades out
		SampleHistory.configureGlobals(2, client.archive6, 1, 0, client.musicVolume * -243785885, false, 0);
		waitFor(() -> heard(leftChannel(file), start + 22050, 329.6));
	}

	/** Whether a sounding stretch of 0.2 s from some point after from has the pitch. */
	static boolean heard(short[] samples, int from, double hz) {
		for (int at = from; at + 4410 <= samples.length; at += 1102) {
			if (onset(Arrays.copyOfRange(samples, at, at + 4410)) >= 0 && Math.abs(pitch(samples, at, at + 4410) - hz) < 10.0) {
				return true;
			}
		}

		return false;
	}

	/** The first channel of the recorded WAV file's samples (16-bit, mono or stereo). */
	static short[] leftChannel(File file) throws Exception {
		if (!file.exists() || file.length() < 44) {
			return new short[0];
		}

		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int channels = data.getShort(22);
		short[] samples = new short[(data.capacity() - 44) / 2 / channels];
		for (int i = 0; i < samples.length; ++i) {
			samples[i] = data.getShort(44 + 2 * channels * i);
		}

		return samples;
	}

	/** Where the sound starts, else -1. */
	static int onset(short[] samples) {
		for (int i = 0; i < samples.length; ++i) {
			if (Math.abs(samples[i]) > 256) {
				return i;
			}
		}

		return -1;
	}

	/** Rising zero crossings per second in samples[from, to), at 22050 Hz. */
	static double pitch(short[] samples, int from, int to) {
		int rises = 0;
		for (int i = from + 1; i < to; ++i) {
			if (samples[i - 1] < 0 && samples[i] >= 0) {
				++rises;
			}
		}

		return rises * 22050.0 / (to - from);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000L;
		while (!condition.holds()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(50L);
		}
	}
}

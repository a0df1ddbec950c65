/*
 * Checks that the title music reaches the recorded music file. The first two notes are found by
 * pitch at fixed offsets from where the sound starts; then a song change is made directly and the
 * new song's first note is looked for after that first second.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Against the server's stand-in: from the start, the title screen's music "scape main" (its
 * song, patch and Vorbis sample fetched from the stand-in's cache) is played through the mixers to
 * the device stand-in, which records it to the file named by client.audio.file: the tune's first
 * two notes (440 and 554 Hz) are heard. Then a song change the way the client takes one (song 1,
 * as a game-service message will ask): the title music fades out and song 1 (330 Hz first) is
 * heard.
 * Needs a display (Xvfb in CI).
 */
class TitleMusicTest {

	@Test
	void titleMusicIsPlayedAndRecorded() throws Exception {
		File home = InGame.serve();
		System.setProperty("client.audio.file", new File(home, "music.wav").getPath());

		client.main(new String[0]);
		// the title screen starts the title music
		InGame.waitFor(() -> ByteUtil.titleLoaded);

		// port 0 (music) is recorded to music-0.wav; wait for a second of sound
		File file = new File(home, "music-0.wav");
		// One-element arrays carry values out of the lambda, which can only capture effectively
		// final locals.
		short[][] recorded = new short[1][];
		int[] onset = new int[1];
		InGame.waitFor(() -> {
			recorded[0] = InGame.leftChannel(file);
			onset[0] = InGame.onset(recorded[0]);
			// Waits until the sound has started and a full second (22050 samples) is recorded past
			// the start.
			return onset[0] >= 0 && recorded[0].length > onset[0] + 22050;
		});
		short[] samples = recorded[0];
		int start = onset[0];
		// The first note is measured 0.05 to 0.45 s after the start and the second 0.55 to 0.95 s,
		// keeping clear of each note's edges, with a 15 Hz tolerance.
		assertEquals(440.0, InGame.pitch(samples, start + 1100, start + 9900), 15.0);
		assertEquals(554.4, InGame.pitch(samples, start + 12100, start + 20900), 15.0);

		// a song change, the call a game-service message will make: the title music fades out
		SampleHistory.configureGlobals(2, client.archive6, 1, 0, client.musicVolume * -243785885, false, 0);
		// Song 1 is looked for only after that first second, so the title tune's notes already
		// checked cannot count.
		InGame.waitFor(() -> InGame.heard(InGame.leftChannel(file), start + 22050, 329.6));
	}
}

/*
 * Checks that sounds reach the recorded audio files: the loc's area sound and a sent sound effect
 * on the effects port, then a sent song on the music port. heard looks for a tone by Goertzel
 * filtering over short windows; each later check starts after the samples already recorded, so
 * earlier sound does not satisfy it.
 */
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import server.GameService;

/**
 * Against the server's stand-in, from the start through the login: the area sound of the
 * loc beside the start tile (a 500 Hz synth sound named by its definition) is heard, then a sound
 * effect the game service sends (message 70, a 1000 Hz synth sound) is heard after it, both in
 * the WAV the device stand-in records for the effects' port; then the song the game service asks
 * for (message 71, the song 1 TitleMusicTest hears) is heard on the music port.
 * Needs a display (Xvfb in CI).
 */
class SoundsTest {

	@Test
	void areaSoundAndSoundEffectAreHeard() throws Exception {
		File home = Files.createTempDirectory("soundstest").toFile();
		// Each port records to its own file derived from this name: sound-1.wav for effects and
		// sound-0.wav for music.
		System.setProperty("client.audio.file", new File(home, "sound.wav").getPath());
		InGame.logIn("Zed");
		File effects = new File(home, "sound-1.wav");
		InGame.waitFor(() -> heard(InGame.leftChannel(effects), 0, 500.0));
		// The effect must be heard after the samples already recorded.
		int sent = InGame.leftChannel(effects).length;
		GameService.current.sendSoundEffect(1, 1, 0);
		InGame.waitFor(() -> heard(InGame.leftChannel(effects), sent, 1000.0));

		// the in-game song (message 71): song 1 (330 Hz first) on the music port
		File music = new File(home, "sound-0.wav");
		int asked = InGame.leftChannel(music).length;
		GameService.current.sendSong(1);
		InGame.waitFor(() -> InGame.heard(InGame.leftChannel(music), asked, 329.6));
	}

	/** Whether some 0.1 s after from has most of its energy at hz (22050 Hz samples). */
	static boolean heard(short[] samples, int from, double hz) {
		// Windows of 0.1 s (2205 samples) advancing by half a window (1102); windows that run past
		// the end are not checked.
		for (int at = from; at + 2205 <= samples.length; at += 1102) {
			double cos = Math.cos(2 * Math.PI * hz / 22050.0);
			double s1 = 0;
			double s2 = 0;
			double energy = 0;
			for (int i = at; i < at + 2205; ++i) {
				// Goertzel recurrence: s1 and s2 hold the filter's last two outputs, while energy
				// sums the window's squared samples.
				double s0 = samples[i] + 2 * cos * s1 - s2;
				s2 = s1;
				s1 = s0;
				energy += (double) samples[i] * samples[i];
			}

			// Power at hz, scaled so it can be compared with the window's total energy.
			double power = (s1 * s1 + s2 * s2 - 2 * cos * s1 * s2) * 2 / 2205;
			// A window counts only when its RMS is above 256 and at least 30% of its energy is at
			// hz.
			if (energy > 2205.0 * 256 * 256 && power > 0.3 * energy) {
				return true;
			}
		}

		return false;
	}
}

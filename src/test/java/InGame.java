/*
 * Helpers shared by the in-game tests. serve starts a GameServer on a free port and points the
 * client's system properties at it; logIn then boots the client and drives the login form. The
 * input helpers build AWT events and pass them straight to the client's listeners on the calling
 * thread. waitFor polls a condition against the game loop's static state until a deadline. The
 * audio helpers read back a recorded WAV and detect a tone by counting zero crossings. serve must
 * run before client.main so the properties are already set when the client starts.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import server.GameServer;

/**
 * For the tests of the in-game jobs: starts the server's stand-in on a free port and the client
 * from its start, and logs in through the title screen's login form (no world picked: the client
 * then connects to client.host/client.port). Input goes through the client's own listeners; the
 * sound the device stand-in records (client.audio.file) is read back at the end.
 */
final class InGame {

	/** The stand-in on a free port, the client's settings pointing at it; returns client.home, a new folder. */
	static File serve() throws Exception {
		// Port 0 binds any free port; the port actually bound is read back through server.port()
		// below.
		GameServer server = new GameServer(0, GameServer.buildCache().pack());
		server.start();
		// Each call gets a new temporary folder, so files from one run do not carry into the next.
		File home = Files.createTempDirectory("ingame").toFile();
		System.setProperty("client.home", home.getPath());
		System.setProperty("client.port", Integer.toString(server.port()));
		return home;
	}

	/** The stand-in and the client, logged in as name; returns when the game state is 30. */
	static void logIn(String name) throws Exception {
		serve();
		client.main(new String[0]);
		logInAgain(name);
	}

	/** From the title screen, logged in as name; returns when the game state is 30. */
	static void logInAgain(String name) throws Exception {
		// Game state 10 with the title loaded is the title screen; the click at 462, 291 then
		// opens the login form, which is screen state 2.
		waitFor(() -> client.gameState * 1946484663 == 10 && ByteUtil.titleLoaded);
		click(462, 291);
		waitFor(() -> LoginScreen.screenState * -640240977 == 2);
		type(name);
		// Tab moves the focus from the name field to the password field.
		key(KeyEvent.VK_TAB, '\t');
		type("secret");
		key(KeyEvent.VK_ENTER, '\n');
		// Enter submits the form, and this wait covers the whole connection until the game state
		// reaches 30.
		waitFor(() -> client.gameState * 1946484663 == 30);
	}

	static void move(int x, int y) {
		GameConfig.inputListener.mouseMoved(new MouseEvent(HslColour.canvas, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
	}

	/** A press and release at x, y (button 1 left, 3 right), then time for the loop to take it. */
	static void click(int x, int y, int button) throws InterruptedException {
		// as AWT reports a right press on X11: button 3, without the meta key
		int mask = button == 3 ? MouseEvent.BUTTON3_DOWN_MASK : 0;
		// Only the right press carries the popup flag, as in the X11 report noted above; the
		// release never does.
		GameConfig.inputListener.mousePressed(new MouseEvent(HslColour.canvas, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, button == 3, button));
		GameConfig.inputListener.mouseReleased(new MouseEvent(HslColour.canvas, MouseEvent.MOUSE_RELEASED, 0, mask, x, y, 1, false, button));
		// The events reach the listener on this thread, so the pause gives the game loop a cycle
		// to take the press before any further input.
		Thread.sleep(100L);
	}

	static void click(int x, int y) throws InterruptedException {
		click(x, y, 1);
	}

	static void key(int code, char c) {
		// Only KEY_PRESSED is sent, with the character carried on that event; type depends on this
		// for every character it sends.
		SoundPlayer.instance.keyPressed(new KeyEvent(HslColour.canvas, KeyEvent.KEY_PRESSED, 0, 0, code, c));
	}

	/** Holds a key down until the condition holds, then lets it go. */
	static void keyHeld(int code, Condition condition) throws Exception {
		// CHAR_UNDEFINED makes this a plain key-down with no typed character.
		SoundPlayer.instance.keyPressed(new KeyEvent(HslColour.canvas, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		waitFor(condition);
		SoundPlayer.instance.keyReleased(new KeyEvent(HslColour.canvas, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void type(String text) {
		for (char c : text.toCharArray()) {
			key(KeyEvent.VK_UNDEFINED, c);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		// Sixty seconds by default, enough to cover a full login through the server.
		waitFor(condition, 60000L);
	}

	static void waitFor(Condition condition, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			// The failure message includes the game state, which shows where a stuck login or load
			// stopped.
			assertTrue(System.currentTimeMillis() < deadline, "timed out in state " + client.gameState * 1946484663);
			Thread.sleep(20L);
		}
	}

	/** Whether a sounding stretch of 0.2 s from some point after from has the pitch. */
	static boolean heard(short[] samples, int from, double hz) {
		// Each window holds 4410 samples (0.2 s at 22050 Hz) and the windows step by 1102, about a
		// quarter window. A window counts if it has a sample above the onset level and its
		// crossing rate is within 10 Hz of hz. For example, a 440 Hz tone gives 88 rises in a
		// window, and 88 * 22050 / 4410 = 440.
		for (int at = from; at + 4410 <= samples.length; at += 1102) {
			if (onset(Arrays.copyOfRange(samples, at, at + 4410)) >= 0 && Math.abs(pitch(samples, at, at + 4410) - hz) < 10.0) {
				return true;
			}
		}

		return false;
	}

	/** The first channel of the recorded WAV file's samples (16-bit, mono or stereo). */
	static short[] leftChannel(File file) throws Exception {
		// A file shorter than the 44-byte canonical header holds no samples, so an empty array is
		// returned instead of reading past the end.
		if (!file.exists() || file.length() < 44) {
			return new short[0];
		}

		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The channel count is at byte 22 of the canonical WAV header, and the samples start at
		// byte 44.
		int channels = data.getShort(22);
		// Each frame takes 2 * channels bytes; for example, 8000 bytes of stereo data after the
		// header give 2000 frames.
		short[] samples = new short[(data.capacity() - 44) / 2 / channels];
		for (int i = 0; i < samples.length; ++i) {
			// The read steps one whole frame per sample, so only the first channel of each frame
			// is taken.
			samples[i] = data.getShort(44 + 2 * channels * i);
		}

		return samples;
	}

	/** Where the sound starts, else -1. */
	static int onset(short[] samples) {
		for (int i = 0; i < samples.length; ++i) {
			// Samples at or below 256 in magnitude count as silence.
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
			// Only a step from negative to non-negative counts, which gives one rise per cycle of
			// a clean tone.
			if (samples[i - 1] < 0 && samples[i] >= 0) {
				++rises;
			}
		}

		// Rises per sample times 22050 samples per second; the rate is fixed here, not read from
		// the header.
		return rises * 22050.0 / (to - from);
	}
}

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * For the tests of the in-game jobs: starts the server's stand-in on a free port and the client
 * from its start, and logs in through the title screen's login form (no world picked: the client
 * then connects to client.host/client.port). Input goes through the client's own listeners.
 */
final class InGame {

	static GameServer server;

	/** The stand-in and the client, logged in as name; returns when the game state is 30. */
	static GameServer logIn(String name) throws Exception {
		server = new GameServer(0, GameServer.buildCache().pack());
		server.start();
		System.setProperty("client.home", Files.createTempDirectory("ingame").toString());
		System.setProperty("client.port", Integer.toString(server.port()));
		client.main(new String[0]);
		waitFor(() -> client.gameState * 1946484663 == 10 && ByteUtil.titleLoaded);
		click(462, 291);
		waitFor(() -> LoginScreen.screenState * -640240977 == 2);
		type(name);
		key(KeyEvent.VK_TAB, '\t');
		type("secret");
		key(KeyEvent.VK_ENTER, '\n');
		waitFor(() -> client.gameState * 1946484663 == 30);
		return server;
	}

	static void move(int x, int y) {
		GameConfig.inputListener.mouseMoved(new MouseEvent(HslColour.canvas, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
	}

	/** A press and release at x, y (button 1 left, 3 right), then time for the loop to take it. */
	static void click(int x, int y, int button) throws InterruptedException {
		// a right press reports the meta key down, as AWT's do (GameConfig tests isMetaDown)
		int mask = button == 3 ? MouseEvent.BUTTON3_DOWN_MASK | MouseEvent.META_DOWN_MASK : 0;
		GameConfig.inputListener.mousePressed(new MouseEvent(HslColour.canvas, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, button == 3, button));
		GameConfig.inputListener.mouseReleased(new MouseEvent(HslColour.canvas, MouseEvent.MOUSE_RELEASED, 0, mask, x, y, 1, false, button));
		Thread.sleep(100L);
	}

	static void click(int x, int y) throws InterruptedException {
		click(x, y, 1);
	}

	static void key(int code, char c) {
		SoundPlayer.instance.keyPressed(new KeyEvent(HslColour.canvas, KeyEvent.KEY_PRESSED, 0, 0, code, c));
	}

	static void type(String text) {
		for (char c : text.toCharArray()) {
			key(KeyEvent.VK_UNDEFINED, c);
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out in state " + client.gameState * 1946484663);
			Thread.sleep(20L);
		}
	}
}

/*
 * Starts the test server and a world list service, then drives the client from the title screen
 * through world select and two login attempts. Every step is done with mouse and key events, then
 * waits on the login screen's fields. A refused name has to leave the client on the title screen
 * with the name kept; after it is replaced, the same password logs in. The server must listen on
 * 43594, so bind retries while another run holds that port.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import server.GameServer;
import server.WorldListService;

/**
 * Against the server's stand-in: from the start the title screen shows, the world list is
 * loaded from the stand-in's HTTP service and its world picked; a name and password typed through
 * the key listener are refused (the answer's text is shown), then accepted: the client is in the
 * game state with its opcode ciphers set. The picked world's port in connection mode 0 is the
 * fixed 43594, so the stand-in listens there. Needs a display (Xvfb in CI).
 */
class TitleLoginTest {

	@Test
	void loginFromTheTitleScreen() throws Exception {
		File home = Files.createTempDirectory("titlelogintest").toFile();
		GameServer server = bind();
		server.start();
		// Port 0 lets the world list service take any free port; the client gets it through
		// client.worldlist.
		WorldListService worldList = new WorldListService(0);
		worldList.start();
		System.setProperty("client.home", home.getPath());
		System.setProperty("client.port", Integer.toString(server.port()));
		System.setProperty("client.worldlist", "http://localhost:" + worldList.port() + "/worldlist");

		client.main(new String[0]);
		InGame.waitFor(() -> client.gameState * 1946484663 == 10 && ByteUtil.titleLoaded);

		// the world button opens the list from the stand-in; its one world (a 1x1 grid at 338, 253) is picked
		InGame.click(50, 480);
		InGame.waitFor(() -> LoginScreen.worldSelectOpen);
		// The list holds the one world the service serves.
		assertEquals(1, LoginScreen.blockerCount * -1383171931);
		InGame.click(285, 10); // the world column's narrow box: sorted by world, descending
		InGame.waitFor(() -> LoginScreen.tabSubSelection[0] == 0);
		// The mouse hovers first so the world's index is set before the click.
		InGame.move(380, 262);
		InGame.waitFor(() -> LoginScreen.hoveredIndex * -1807270991 == 0);
		InGame.click(380, 262);
		InGame.waitFor(() -> !LoginScreen.worldSelectOpen);
		assertEquals(1, client.worldId * -988196861);
		assertEquals("localhost", SpriteLoader.stringKey);
		assertEquals(43594, Connection.activePort * 705515145);

		// the login form: a name the service refuses, then one it accepts
		InGame.click(462, 291);
		InGame.waitFor(() -> LoginScreen.screenState * -640240977 == 2);
		InGame.type("no!name");
		InGame.key(KeyEvent.VK_TAB, '\t');
		InGame.type("secret");
		InGame.key(KeyEvent.VK_ENTER, '\n');
		// A reference comparison: the title's third line must be the response string itself.
		InGame.waitFor(() -> LoginScreen.titleLine3 == Renderer.response3Line3);
		InGame.waitFor(() -> client.gameState * 1946484663 == 10);
		assertEquals("no!name", LoginScreen.username);

		// Seven backspaces erase the seven characters of "no!name"; the password "secret" is kept,
		// so Tab then Enter submits it again.
		InGame.click(400, 250);
		for (int i = 0; i < 7; i++) {
			InGame.key(KeyEvent.VK_BACK_SPACE, '\b');
		}

		InGame.type("Zed");
		InGame.key(KeyEvent.VK_TAB, '\t');
		InGame.key(KeyEvent.VK_ENTER, '\n');
		InGame.waitFor(() -> client.gameState * 1946484663 == 30);
		assertEquals("Zed", LoginScreen.username);
		assertNotNull(client.gameConnection);
		// After login, both the outgoing and the incoming buffer must have a cipher.
		assertNotNull(client.outBuffer.cipher);
		assertNotNull(client.packetBuffer.cipher);
		int frames = client.frameCount;
		// (the game service's region message passes through state 25 back to 30)
		InGame.waitFor(() -> client.frameCount > frames + 5 && client.gameState * 1946484663 == 30);
	}

	/** The stand-in on 43594; a run beside this one may hold the port for a while. */
	static GameServer bind() throws Exception {
		// Retries every 500 ms for up to 60 s while the port is taken; after the deadline, the
		// bind failure is thrown.
		for (long end = System.currentTimeMillis() + 60000L;; Thread.sleep(500L)) {
			try {
				return new GameServer(43594, GameServer.buildCache().pack());
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}
}

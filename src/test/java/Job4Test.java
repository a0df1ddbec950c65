import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import server.GameServer;

/**
 * Job 4 against the server's stand-in: from the start the loading stages 45 to 140 run to the end
 * on the content the stand-in serves, and the client shows the title screen (game state 10).
 * Needs a display (Xvfb in CI).
 */
class Job4Test {

	@Test
	void startReachesTheTitleScreen() throws Exception {
		File home = Files.createTempDirectory("job4test").toFile();
		GameServer server = new GameServer(0, GameServer.buildCache().pack());
		server.start();
		System.setProperty("client.home", home.getPath());
		System.setProperty("client.port", Integer.toString(server.port()));

		client.main(new String[0]);
		long deadline = System.currentTimeMillis() + 60000L;
		while (client.gameState * 1946484663 != 10 || !ByteUtil.titleLoaded) {
			assertTrue(System.currentTimeMillis() < deadline, "stuck at stage " + client.loadingStage * -697077099 + ": " + SceneRenderer.statusText);
			Thread.sleep(20L);
		}

		assertEquals(140, client.loadingStage * -697077099);
		// the title screen is drawn into the back buffer: its background fills most of it (the
		// loading screen before it is black but for the bar)
		int frames = client.frameCount;
		while (client.frameCount < frames + 5) {
			Thread.sleep(20L);
		}

		int lit = 0;
		for (int pixel : SurfaceHolder.drawSurface.pixels) {
			if ((pixel & 0xffffff) != 0) {
				lit++;
			}
		}

		assertTrue(lit > SurfaceHolder.drawSurface.pixels.length / 2, "lit pixels " + lit);
	}
}

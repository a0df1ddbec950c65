/*
 * Starts the client against the test server and waits for the title screen. It then checks that
 * loading reached its last stage and that more than half of the back buffer is lit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Against the server's stand-in: from the start the loading stages 45 to 140 run to the end
 * on the content the stand-in serves, and the client shows the title screen (game state 10).
 * Needs a display (Xvfb in CI).
 */
class TitleScreenLoadingTest {

	@Test
	void startReachesTheTitleScreen() throws Exception {
		InGame.serve();
		client.main(new String[0]);
		InGame.waitFor(() -> client.gameState * 1946484663 == 10 && ByteUtil.titleLoaded);

		// 140 is the stage the loading ends on.
		assertEquals(140, client.loadingStage * -697077099);
		// the title screen is drawn into the back buffer: its background fills most of it (the
		// loading screen before it is black but for the bar)
		int frames = client.frameCount;
		// Five more frames make sure the title screen has been drawn into the back buffer.
		InGame.waitFor(() -> client.frameCount >= frames + 5);

		int lit = 0;
		for (int pixel : SurfaceHolder.drawSurface.pixels) {
			// The top byte is ignored, so only colour counts as lit.
			if ((pixel & 0xffffff) != 0) {
				lit++;
			}
		}

		assertTrue(lit > SurfaceHolder.drawSurface.pixels.length / 2, "lit pixels " + lit);
	}
}

/*
 * Starts the real client through client.main and checks three things, with waits of up to 20
 * seconds. The frame and canvas must be showing, and the cycle counter must advance about 50 times
 * a second. Finally, a sampled grid of canvas pixels read back with java.awt.Robot must match the
 * back buffer.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;

import org.junit.jupiter.api.Test;

/**
 * The start opens the window, the loop ticks at the timer's rate and each frame puts the
 * back buffer on the canvas. Needs a display (Xvfb in CI).
 */
class ClientStartTest {

	@Test
	void startOpensWindowTicksAtFixedRateAndPaintsCanvas() throws Exception {
		client.main(new String[0]);
		InGame.waitFor(() -> client.cycle * 1392918005 >= 25 && client.frameCount > 0, 20000L);
		assertTrue(CameraController.frame.isShowing());
		assertTrue(HslColour.canvas.isShowing());

		// 50 ticks a second
		int start = client.cycle * 1392918005;
		Thread.sleep(2000);
		int ticks = client.cycle * 1392918005 - start;
		// At 50 a second, two seconds give 100 ticks; the band of 20 either way allows for sleep
		// and scheduling jitter.
		assertTrue(ticks >= 80 && ticks <= 120, "ticks in 2 s: " + ticks);

		// a frame is on the canvas: the screen shows the back buffer's pixels
		Robot robot = new Robot();
		InGame.waitFor(() -> {
			Point origin = HslColour.canvas.getLocationOnScreen();
			int[] pixels = SurfaceHolder.drawSurface.pixels;
			// Samples every 230 pixels from (10, 10), comparing RGB only. The check is retried
			// inside waitFor because the canvas may not yet show the latest frame.
			for (int y = 10; y < client.GAME_HEIGHT; y += 230) {
				for (int x = 10; x < client.GAME_WIDTH; x += 230) {
					if ((robot.getPixelColor(origin.x + x, origin.y + y).getRGB() & 0xffffff) != (pixels[y * client.GAME_WIDTH + x] & 0xffffff)) {
						return false;
					}
				}
			}
			return true;
		}, 20000L);
		assertEquals(client.GAME_WIDTH, HslColour.canvas.getWidth());
	}
}

/*
 * Checks what the game service can do to a logged-in client: it sends a reflection check, a camera
 * move and a hint arrow, then drops the connection and finally logs the client out. Each step
 * waits on client fields the message should change, and the reconnect is seen through a new
 * GameService instance. The last check makes sure the title screen's pixels are gone after logging
 * in again.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import server.GameService;

/**
 * Against the server's stand-in, from the start through the login: a reflection check is
 * answered with the field's value and the missing class's code; a camera move brings the camera
 * to the tile (CameraController.updateCamera); a hint arrow sets the marker; a lost connection
 * is found by the keep-alive while the player does nothing: it logs in again (game state 40,
 * HslColour.resetState), then is back in game; the logout returns to the title screen, and the
 * game entered again clears it.
 * Needs a display (Xvfb in CI).
 */
class ServerExtrasTest {

	@Test
	void serverDrivenExtrasAndLeaving() throws Exception {
		InGame.logIn("Zed");
		GameService service = GameService.current;
		// Under id 7, asks for client.GAME_WIDTH and for a field of a class that does not exist.
		service.sendFieldCheck(7, "client", "GAME_WIDTH", "NoSuchClass", "field");
		// Polls for up to 30 seconds; a null reply fails the comparison.
		byte[] reply = service.reflectionReplies.poll(30, TimeUnit.SECONDS);
		// id 7; GAME_WIDTH: done (0), 765; NoSuchClass: class not found (-1)
		assertArrayEquals(new byte[] {0, 0, 0, 7, 0, 0, 0, 2, (byte) 253, -1}, reply);

		service.sendCamera(73, 40, 30, 0, 16, 100);
		// The camera has to reach the centre of tile (40, 30): tile * 128 + 64.
		InGame.waitFor(() -> client.cameraX * 952487425 == 40 * 128 + 64 && client.cameraZ * 2089328449 == 30 * 128 + 64);

		// x is the middle tile of region 50 (50 * 64 + 32); the arrow points at (x, x + 1).
		int x = 50 * 64 + 32;
		service.sendHintArrow(2, x, x + 1, 64, 64, 0);
		InGame.waitFor(() -> client.markerType * 223444811 == 2 && client.markerTileX * 855534967 == x && client.markerTileY * -1247463337 == x + 1);

		// the stand-in drops the connection; the player does nothing, the client's keep-alive finds
		// the loss, it logs in again (state 40) and is back in game
		service.disconnect();
		// The server makes a new GameService when the client connects again, so a change of
		// identity shows the reconnect.
		InGame.waitFor(() -> GameService.current != service);
		InGame.waitFor(() -> client.gameState * 1946484663 == 30);
		// resetState's reconnect branch: the lost connection was put aside
		assertTrue(ValueHolder.saved != null && ValueHolder.saved != client.gameConnection);

		// the logout: back to the title screen
		GameService.current.sendEmpty(77);
		// Game state 10 alone is not enough; the title must have loaded too.
		InGame.waitFor(() -> client.gameState * 1946484663 == 10 && ByteUtil.titleLoaded);
		// a new login: nothing of the title screen is left beside the game's frame
		int pixel = 700 + 300 * Raster.rasterWidth;
		// The title screen must first have drawn pixel (700, 300), so that the check after logging
		// in shows the pixel was cleared.
		InGame.waitFor(() -> Raster.pixels[pixel] != 0);
		InGame.logInAgain("Zed");
		assertEquals(0, Raster.pixels[pixel]);
	}
}

/*
 * Logs a client in against GameService and follows it into the game. It waits for game state 30
 * and the region base, then inspects the plane 0 collision flags, the scene's wall and object
 * keys, the minimap image and the drawn back buffer. It then asks the service for a dynamic region
 * one chunk north and repeats the checks on the rotated chunk. All reads go through the client's
 * static state, with InGame.waitFor covering the client thread's loading.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Against the server's stand-in: from the start, a login (name and password typed on the
 * title screen, the service on client.port) puts the client in the game; the stand-in's region
 * message makes it load the map and landscape of region (50, 50) from the update service, build
 * terrain, collision and scene, draw the minimap and go on drawing game frames. Needs a display.
 */
class EnteringWorldTest {

	@Test
	void enteringTheWorld() throws Exception {
		InGame.logIn("Zed");

		// the region message: base 6 chunks below chunk (404, 404), so region (50, 50) starts at local 16
		InGame.waitFor(() -> client.gameState * 1946484663 == 30 && client.baseX * 1094864529 == 3184);
		// (404 - 6) * 8 = 3184, while region 50 starts at 50 * 64 = 3200, so the region begins 16
		// tiles into the local map.
		assertEquals(3184, client.baseY * -1695938473);
		assertEquals(48, RequestWorker.cacheHandle.pathX[0]);
		assertEquals(48, RequestWorker.cacheHandle.pathY[0]);

		// collision: the wall along the north edge of (46..49, 56), the 2x2 object at (52, 50)
		int[][] flags = client.collisionMaps[0].flags;
		for (int x = 46; x <= 49; x++) {
			assertEquals(0x2 | 0x400, flags[x][56], "wall at " + x);
			// A wall sets flags on both sides: on its own tile and on the tile north of it.
			assertEquals(0x20 | 0x4000, flags[x][57], "across the wall at " + x);
		}

		for (int x = 52; x <= 53; x++) {
			assertEquals(0x100 | 0x20000, flags[x][50]);
			assertEquals(0x100 | 0x20000, flags[x][51]);
		}

		assertEquals(0, flags[40][40]);
		// (10, 10) lies below local 16, outside the loaded region, and keeps 0x1000000; (40, 40)
		// is open ground inside it.
		assertEquals(0x1000000, flags[10][10]);

		// the scene: walls (the door's key positive: one can use it) and the object
		assertTrue(client.scene.getWallKey(0, 46, 56) < 0);
		assertTrue(client.scene.getWallKey(0, 48, 56) > 0);
		assertEquals(3, client.scene.getGameObjectTag(0, 52, 50) >> 14 & 0x7fff);

		// the minimap: the walls white, the door red, on the north edge of their tiles
		int[] minimap = CacheIndex.cacheOwner.pixels;
		// Each tile is 4 pixels wide, and rows step 2048 entries per tile. y is flipped as 103 - y
		// because the image's top is north. The door tile (48, 56) gives 24624 + 192 + 47 * 2048.
		int door = 24624 + 48 * 4 + (103 - 56) * 2048;
		assertEquals(0xee0000, minimap[door]);
		assertEquals(0xeeeeee, minimap[door - 4]);
		// Three wall tiles of 4 white pixels each; the fourth tile, the door, is red.
		assertEquals(3 * 4, Arrays.stream(minimap).filter(pixel -> pixel == 0xeeeeee).count());

		// on screen: the walls inside the minimap's box, the compass in the corner left of its top
		InGame.waitFor(() -> countOnScreen(0xeeeeee, client.MINIMAP_X + 25, client.MINIMAP_Y + 5, 146, 151) == 3 * 4);
		assertEquals(4, countOnScreen(0xee0000, client.MINIMAP_X + 25, client.MINIMAP_Y + 5, 146, 151));
		assertTrue(countOnScreen(0xc8a040, client.MINIMAP_X, client.MINIMAP_Y, 33, 33) > 0);

		// game frames go on being drawn
		int stamp = client.frameStamp;
		// A changed frameStamp shows that at least one more frame was drawn.
		InGame.waitFor(() -> client.frameStamp != stamp);
		assertEquals(30, client.gameState * 1946484663);

		// a dynamic region a chunk north: its middle chunk is the map's chunk (404, 405), the door
		// and a wall on its south edge, turned once: they stand on the west edge, facing east
		server.GameService.current.sendDynamicRegion(404, 405, 0, 52, 52, 404, 405, 1);
		// One chunk north moves baseY by 8, from 3184 to 3192.
		InGame.waitFor(() -> client.gameState * 1946484663 == 30 && client.baseY * -1695938473 == 3192);
		assertTrue(client.isDynamicRegion);
		assertEquals(52, RequestWorker.cacheHandle.pathX[0]);
		flags = client.collisionMaps[0].flags;
		for (int y = 54; y <= 55; y++) {
			assertEquals(0x8 | 0x1000, flags[48][y], "east wall at " + y);
			assertEquals(0x80 | 0x10000, flags[49][y]);
		}

		assertEquals(0, flags[52][52]);
		assertEquals(0x1000000, flags[47][54]);
		assertEquals(0x1000000, flags[52][56]);
		assertTrue(client.scene.getWallKey(0, 48, 54) < 0);
		assertTrue(client.scene.getWallKey(0, 48, 55) > 0);
		assertEquals(2, client.scene.getObjectConfig(0, 48, 54, client.scene.getWallKey(0, 48, 54)) >> 6 & 3);
		// The old wall at (46, 56) is gone from the new scene, so its key is 0.
		assertEquals(0, client.scene.getWallKey(0, 46, 56));
		InGame.waitFor(() -> countOnScreen(0xee0000, client.MINIMAP_X + 25, client.MINIMAP_Y + 5, 146, 151) == 4);
		assertEquals(4, countOnScreen(0xeeeeee, client.MINIMAP_X + 25, client.MINIMAP_Y + 5, 146, 151));
	}

	static int countOnScreen(int colour, int x, int y, int width, int height) {
		int count = 0;
		for (int row = y; row < y + height; row++) {
			for (int column = x; column < x + width; column++) {
				// Row-major index, with the surface's width read through its multiplier like the
				// other client fields.
				count += SurfaceHolder.drawSurface.pixels[column + row * SurfaceHolder.drawSurface.width * -2033642637] == colour ? 1 : 0;
			}
		}

		return count;
	}
}

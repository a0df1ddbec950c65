import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import server.GameService;

/**
 * Job 9 against the server's stand-in, logged in on region (50, 50) (local tile = world - 3184):
 * a right click on another player or on the table opens the menu with their options; "Follow"
 * and "Search" send the walk there and the option (the server gets both); a left click on the ground walks there (walk packet 185), a
 * click on the minimap too (186); the server walks the player along each path. Needs a display.
 */
class Job9Test {

	static final int BASE = 3184;

	@Test
	void menusClicksAndWalking() throws Exception {
		InGame.logIn("Zed");
		// the region is in: the table (2x2 at local 52, 50) stands in the scene
		InGame.waitFor(() -> client.gameState * 1946484663 == 30 && (client.scene.getGameObjectTag(0, 52, 50) >> 14 & 0x7fff) == 3);
		GameService service = GameService.current;
		// the camera that follows the player is not in the files: placed here 8 tiles south of
		// the player, 800 up, looking north at 45 degrees
		client.cameraX = (48 * 128 + 64) * -1057082879;
		client.cameraZ = (48 * 128 + 64 - 1000) * -1644957503;
		client.cameraY = -800 * -1133916145;
		client.cameraPitch = 256 * -1548633877;
		client.cameraHeading = 0;

		// the other player (Bob, index 2, on local 46, 50): right click, the option the server gave
		InGame.waitFor(() -> client.cacheSlots[2] != null && client.cacheSlots[2].appearance != null);
		int[] bob = project(46, 50);
		point(bob);
		InGame.click(bob[0], bob[1], 3);
		InGame.waitFor(() -> client.menuOpen);
		int follow = option(46);
		assertEquals("Follow", client.menuActions[follow]);
		assertTrue(client.menuTargets[follow].contains("Bob"));
		choose(follow);
		assertArrayEquals(new int[] {11, 2}, service.playerOptions.poll(10, TimeUnit.SECONDS));
		int[] walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(2, walk[0]);
		assertEquals(1, Math.max(Math.abs(walk[walk.length - 2] - BASE - 46), Math.abs(walk[walk.length - 1] - BASE - 50)));

		// the table: right click, its menu
		int[] table = project(52, 50);
		point(table);
		InGame.click(table[0], table[1], 3);
		InGame.waitFor(() -> client.menuOpen);
		int search = option(3);
		assertEquals("Search", client.menuActions[search]);
		assertTrue(client.menuTargets[search].endsWith("Table"));
		assertEquals("Examine", client.menuActions[option(1002)]);
		assertEquals("Walk here", client.menuActions[option(23)]);
		assertEquals("Cancel", client.menuActions[option(1006)]);

		// choosing "Search": a walk to the table (187, LocPlacer) and the loc's option 1 (30)
		choose(search);
		assertArrayEquals(new int[] {3, BASE + 52, BASE + 50}, service.locOptions.poll(10, TimeUnit.SECONDS));
		walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(2, walk[0]);
		int endX = walk[walk.length - 2] - BASE;
		int endY = walk[walk.length - 1] - BASE;
		assertTrue((endX == 51 || endX == 54) && endY >= 50 && endY <= 51 || (endY == 49 || endY == 52) && endX >= 52 && endX <= 53, endX + "," + endY);

		// a left click on the ground (local 50, 47): walk here, the path finder's path (185)
		int[] ground = project(50, 47);
		point(ground);
		InGame.click(ground[0], ground[1]);
		walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(0, walk[0]);
		assertEquals(BASE + 50, walk[walk.length - 2]);
		assertEquals(BASE + 47, walk[walk.length - 1]);
		assertEquals(0, service.walks.size());

		// the server walks the player there, a tile a step
		CacheIndex player = RequestWorker.cacheHandle;
		InGame.waitFor(() -> player.pathX[0] == 50 && player.pathY[0] == 47 && player.x * -74784875 == 50 * 128 + 64 && player.y * -906960355 == 47 * 128 + 64);

		// the minimap: 4 pixels a tile, its middle the player; 3 tiles west, 2 north
		point(new int[] {client.MINIMAP_X + 25 + 73 - 12, client.MINIMAP_Y + 5 + 75 - 8});
		InGame.click(client.MINIMAP_X + 25 + 73 - 12, client.MINIMAP_Y + 5 + 75 - 8);
		walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(1, walk[0]);
		assertEquals(BASE + 47, walk[walk.length - 2]);
		assertEquals(BASE + 49, walk[walk.length - 1]);
		InGame.waitFor(() -> player.pathX[0] == 47 && player.pathY[0] == 49);
	}

	/** Where the centre of a local tile is drawn (SeededRandom.projectCoords), inside the view. */
	static int[] project(int x, int y) {
		SeededRandom.projectCoords(x * 128 + 64, y * 128 + 64, 0, 0);
		int[] point = {client.screenX * 1112480359, client.screenY * 1718835415};
		assertTrue(point[0] >= 0 && point[0] < SceneBuilder.viewWidth && point[1] >= 0 && point[1] < SceneBuilder.viewHeight, x + "," + y);
		return point;
	}

	/** Moves the mouse there and waits for two frames: the menu is built for it. */
	static void point(int[] point) throws Exception {
		InGame.move(point[0], point[1]);
		int frames = client.frameCount;
		InGame.waitFor(() -> client.frameCount >= frames + 2);
	}

	/** A click on the open menu's row of the option (rows 15 pixels, the last option on top). */
	static void choose(int option) throws Exception {
		int menuX = FriendEntry.menuX * -1042895341;
		int menuY = Script.lastPacketId * 1882830667;
		InGame.click(menuX + 10, menuY + 31 + 15 * (client.menuOptionCount * 164584831 - 1 - option) - 5);
		InGame.waitFor(() -> !client.menuOpen);
	}

	/** The menu's index of the option with the opcode. */
	static int option(int opcode) {
		for (int i = 0; i < client.menuOptionCount * 164584831; i++) {
			if (client.menuOpcodes[i] == opcode) {
				return i;
			}
		}

		throw new AssertionError("no option " + opcode);
	}
}

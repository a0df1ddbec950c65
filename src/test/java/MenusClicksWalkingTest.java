/*
 * Drives a logged-in client through its menus, clicks and walks. Each target is found on screen by
 * projecting its local tile with the same projection the game thread uses. The mouse is then moved
 * there and two frames pass so the menu is built for that point; a right click opens the menu, and
 * choose clicks the row that option finds by opcode. The server side is checked twice for each
 * menu choice: once in the queue for that kind of option and once in the walk queue. arrive then
 * waits for the player's tile and fine position to reach the walk's end. Later steps start from
 * where the previous walk left the player, so the order of steps matters.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import server.GameService;

/**
 * Against the server's stand-in, logged in on region (50, 50) (local tile = world - 3184),
 * the camera the client places behind the player: a right click on the ground item, the NPC,
 * another player or the table opens the menu with their options; "Take", "Talk-to", "Follow" and
 * "Search" send the walk there and the option (the server gets both); a left click on the ground
 * walks there (walk packet 185), a click on the minimap too (186); the server walks the player
 * along each path. The left arrow key turns the camera and the minimap, up tilts it as far as it
 * goes. Needs a display.
 */
class MenusClicksWalkingTest {

	/**
	 * Local tile plus BASE gives the world tile the server records, e.g. local 45 is world 3229.
	 */
	static final int BASE = 3184;

	@Test
	void menusClicksAndWalking() throws Exception {
		InGame.logIn("Zed");
		// the region is in: the table (2x2 at local 52, 50) stands in the scene
		InGame.waitFor(() -> client.gameState * 1946484663 == 30 && (client.scene.getGameObjectTag(0, 52, 50) >> 14 & 0x7fff) == 3);
		GameService service = GameService.current;
		CacheIndex player = RequestWorker.cacheHandle;
		// Waits for the start tile (48, 48), so every later projection and walk starts from a
		// known position.
		InGame.waitFor(() -> player.pathX[0] == 48 && player.pathY[0] == 48);
		// Two frames let the scene be drawn with the player in place before the first projection
		// is read.
		twoFrames();

		// the item pile (995, local 45, 48): right click, "Take" and Examine; "Take" walks there
		rightClick(45, 48);
		assertEquals("Examine", client.menuActions[option(1004)]);
		// option returns the menu index, not the screen row; choose turns the index into a row
		// position.
		int take = option(18);
		assertEquals("Take", client.menuActions[take]);
		assertTrue(client.menuTargets[take].endsWith("Pile"));
		choose(take);
		// The item-option record holds 212, the item id 995 and the pile's world tile; the walk
		// sent with it is polled separately because the server queues each kind apart.
		assertArrayEquals(new int[] {212, 995, BASE + 45, BASE + 48}, service.itemOptions.poll(10, TimeUnit.SECONDS));
		// If no walk came within 10 seconds the poll gives null and arrive fails on it.
		arrive(service.walks.poll(10, TimeUnit.SECONDS));

		// the other player (Bob, index 2, on local 46, 50): right click, the option the server gave
		InGame.waitFor(() -> client.cacheSlots[2] != null && client.cacheSlots[2].appearance != null);
		rightClick(46, 50);
		int follow = option(46);
		assertEquals("Follow", client.menuActions[follow]);
		assertTrue(client.menuTargets[follow].contains("Bob"));
		choose(follow);
		assertArrayEquals(new int[] {11, 2}, service.playerOptions.poll(10, TimeUnit.SECONDS));
		// walk[0] tells which kind of walk was sent: 2 for walks sent with a menu option, 0 for a
		// ground click, 1 for a minimap click; the last two values are always the end tile.
		int[] walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(2, walk[0]);
		// The walk must end next to Bob, not on him: the larger of the two axis distances is
		// exactly 1, e.g. ending at local (45, 51) gives max(1, 1) = 1.
		assertEquals(1, Math.max(Math.abs(walk[walk.length - 2] - BASE - 46), Math.abs(walk[walk.length - 1] - BASE - 50)));
		arrive(walk);

		// the NPC (index 1) steps between local 51 and 50, 48: right click just after it came to 50
		Entity npc = client.entities[1];
		// Waiting for 51 and then 50 catches the NPC just after it arrives on 50, so it is still
		// on the clicked tile when the menu is built.
		InGame.waitFor(() -> npc.pathX[0] == 51);
		InGame.waitFor(() -> npc.pathX[0] == 50);
		rightClick(50, 48);
		assertEquals("Examine", client.menuActions[option(1003)]);
		int talk = option(9);
		assertEquals("Talk-to", client.menuActions[talk]);
		assertTrue(client.menuTargets[talk].endsWith("Guide"));
		choose(talk);
		// The NPC-option record holds 73 and the NPC's index 1.
		assertArrayEquals(new int[] {73, 1}, service.npcOptions.poll(10, TimeUnit.SECONDS));
		arrive(service.walks.poll(10, TimeUnit.SECONDS));

		// the table: right click, its menu
		rightClick(52, 50);
		// Every option is found by its opcode, so the order of the table's rows does not matter to
		// these checks.
		int search = option(3);
		assertEquals("Search", client.menuActions[search]);
		assertTrue(client.menuTargets[search].endsWith("Table"));
		assertEquals("Examine", client.menuActions[option(1002)]);
		assertEquals("Walk here", client.menuActions[option(23)]);
		assertEquals("Cancel", client.menuActions[option(1006)]);

		// choosing "Search": a walk to the table (187, LocPlacer) and the loc's option 1 (30)
		choose(search);
		// The record holds the loc id 3, the same id the scene tag showed at the start, and the
		// table's south-west world tile.
		assertArrayEquals(new int[] {3, BASE + 52, BASE + 50}, service.locOptions.poll(10, TimeUnit.SECONDS));
		walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(2, walk[0]);
		int endX = walk[walk.length - 2] - BASE;
		int endY = walk[walk.length - 1] - BASE;
		// The end must be a tile beside the 2x2 table covering 52..53, 50..51 without standing on
		// it: x 51 or 54 with y in 50..51 (west or east side), or y 49 or 52 with x in 52..53
		// (south or north side).
		assertTrue((endX == 51 || endX == 54) && endY >= 50 && endY <= 51 || (endY == 49 || endY == 52) && endX >= 52 && endX <= 53, endX + "," + endY);
		arrive(walk);

		// a left click on the ground two tiles west and two south (clear of the NPC): walk here, the
		// path finder's path (185)
		int groundX = player.pathX[0] - 2;
		int groundY = player.pathY[0] - 2;
		// project retries until two reads agree and fails if the tile falls outside the view.
		int[] ground = project(groundX, groundY);
		point(ground);
		InGame.click(ground[0], ground[1]);
		walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(0, walk[0]);
		assertEquals(BASE + groundX, walk[walk.length - 2]);
		assertEquals(BASE + groundY, walk[walk.length - 1]);
		// A single click must send exactly one walk.
		assertEquals(0, service.walks.size());

		// the server walks the player there, a tile a step
		arrive(walk);

		// the minimap: 4 pixels a tile, its middle the player; 3 tiles west, 2 north
		point(new int[] {client.MINIMAP_X + 25 + 73 - 12, client.MINIMAP_Y + 5 + 75 - 8});
		InGame.click(client.MINIMAP_X + 25 + 73 - 12, client.MINIMAP_Y + 5 + 75 - 8);
		walk = service.walks.poll(10, TimeUnit.SECONDS);
		assertNotNull(walk);
		assertEquals(1, walk[0]);
		// The minimap walk ends relative to the ground target, where arrive left the player: x - 3
		// and y + 2.
		assertEquals(BASE + groundX - 3, walk[walk.length - 2]);
		assertEquals(BASE + groundY + 2, walk[walk.length - 1]);
		arrive(walk);

		// the left arrow turns the camera, which stays on the player, and the minimap with it
		int[] minimap = minimapPixels();
		// keyHeld keeps the key down until the yaw reaches at least 256.
		InGame.keyHeld(KeyEvent.VK_LEFT, () -> client.cameraYaw * 1389421701 >= 256);
		// After the turn the yaw and the heading must agree.
		assertEquals(client.cameraYaw * 1389421701, client.cameraHeading * -1329716993);
		twoFrames();
		assertFalse(Arrays.equals(minimap, minimapPixels()));
		int[] centre = project(groundX - 3, groundY + 2);
		// The tile the player now stands on must still project within 2 pixels of (256, 167),
		// which shows the camera turned around the player.
		assertTrue(Math.abs(centre[0] - 256) <= 2 && Math.abs(centre[1] - 167) <= 2, centre[0] + "," + centre[1]);
		// up tilts it to the steepest pitch the projection is given, and no further
		InGame.keyHeld(KeyEvent.VK_UP, () -> client.cameraPitch * -792252477 == 383);
		// The sleep gives the pitch time to keep rising if it were going to, so a value past 383
		// would fail the next check.
		Thread.sleep(200L);
		assertEquals(383, client.cameraPitch * -792252477);
	}

	/** Waits until the player stands on the last tile of the walk (world tiles). */
	static void arrive(int[] walk) throws Exception {
		// A walk that never arrived within the poll's timeout is null and fails here.
		assertNotNull(walk);
		CacheIndex player = RequestWorker.cacheHandle;
		int x = walk[walk.length - 2] - BASE;
		int y = walk[walk.length - 1] - BASE;
		// The fine position is tile * 128 + 64, the tile's centre, e.g. tile 48 gives 6208, so the
		// wait ends only when the step has finished and not as soon as the path head changes.
		InGame.waitFor(() -> player.pathX[0] == x && player.pathY[0] == y && player.x * -74784875 == x * 128 + 64 && player.y * -906960355 == y * 128 + 64);
	}

	static int[] minimapPixels() {
		// 151 rows of 146 pixels, copied row by row from the raster starting at MINIMAP_X + 25,
		// MINIMAP_Y + 5 and stepping by the raster's width.
		int[] pixels = new int[151 * 146];
		for (int row = 0; row < 151; row++) {
			System.arraycopy(Raster.pixels, client.MINIMAP_X + 25 + (client.MINIMAP_Y + 5 + row) * Raster.rasterWidth, pixels, row * 146, 146);
		}

		return pixels;
	}

	/**
	 * Where the centre of a local tile is drawn (SeededRandom.projectCoords), inside the view. The
	 * game thread's tile pick projects through the same fields, so two equal answers are taken.
	 */
	static int[] project(int x, int y) {
		// point starts null, so the loop always runs at least twice; it ends once two projections
		// in a row agree, because the game thread also writes screenX and screenY between the call
		// and the read.
		int[] point = null;
		int[] again = null;
		do {
			point = again;
			// 128 units a tile and + 64 for the centre; the two zeros give the height and the
			// remaining argument of the call.
			SeededRandom.projectCoords(x * 128 + 64, y * 128 + 64, 0, 0);
			again = new int[] {client.screenX * 1112480359, client.screenY * 1718835415};
		} while (!Arrays.equals(point, again));
		// A tile outside the view would put the click somewhere else, so the test fails here and
		// names the tile.
		assertTrue(point[0] >= 0 && point[0] < SceneBuilder.viewWidth && point[1] >= 0 && point[1] < SceneBuilder.viewHeight, x + "," + y);
		return point;
	}

	/** A right click on the local tile: the menu opens with what is there. */
	static void rightClick(int x, int y) throws Exception {
		int[] point = project(x, y);
		point(point);
		// Button 3 is the right mouse button.
		InGame.click(point[0], point[1], 3);
		// The menu must be open before option and choose read it.
		InGame.waitFor(() -> client.menuOpen);
	}

	/** Moves the mouse there and waits for two frames: the menu is built for it. */
	static void point(int[] point) throws Exception {
		InGame.move(point[0], point[1]);
		twoFrames();
	}

	static void twoFrames() throws Exception {
		// Counts from the current frame; two more frames make sure at least one whole frame ran
		// after the call.
		int frames = client.frameCount;
		InGame.waitFor(() -> client.frameCount >= frames + 2);
	}

	/** A click on the open menu's row of the option (rows 15 pixels, the last option on top). */
	static void choose(int option) throws Exception {
		int menuX = FriendEntry.menuX * -1042895341;
		int menuY = Script.lastPacketId * 1882830667;
		// Rows are 15 pixels high with the last option on top, so index i sits at row count - 1 -
		// i; 31 - 5 reaches the middle of the top row, e.g. 5 options and index 4 give y = menuY +
		// 26.
		InGame.click(menuX + 10, menuY + 31 + 15 * (client.menuOptionCount * 164584831 - 1 - option) - 5);
		// Waits for the menu to close so the next step does not act on a menu that is still open.
		InGame.waitFor(() -> !client.menuOpen);
	}

	/** The menu's index of the option with the opcode. */
	static int option(int opcode) {
		// Returns the first match; an opcode missing from the menu fails the test.
		for (int i = 0; i < client.menuOptionCount * 164584831; i++) {
			if (client.menuOpcodes[i] == opcode) {
				return i;
			}
		}

		throw new AssertionError("no option " + opcode);
	}
}

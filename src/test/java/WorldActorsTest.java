import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Against the server's stand-in: after the login and the region, the local player is on the
 * start tile with its looks and animation; the NPC is in view two tiles east, animates and walks;
 * the item pile lies on its tile; the timed table is placed when its time comes (10 ticks after
 * it was sent); the spot animation goes into the scene with the actors. Needs a display.
 */
class WorldActorsTest {

	@Test
	void playersNpcsItemsAndTimedLocs() throws Exception {
		InGame.logIn("Zed");
		// the local player: index 1, placed on the start tile (local 48, 48), with its looks
		InGame.waitFor(() -> client.cacheSlots[1] != null && client.cacheSlots[1].appearance != null);
		// The local player is the object RequestWorker.cacheHandle holds, and it must be the very
		// same object as player slot 1.
		CacheIndex local = RequestWorker.cacheHandle;
		assertTrue(client.cacheSlots[1] == local);
		// Tile 48 in fine units: 48 * 128 + 64 = 6208, the tile's centre.
		assertEquals(48 * 128 + 64, local.x * -74784875);
		assertEquals(48 * 128 + 64, local.y * -906960355);
		assertEquals("Zed", local.name);
		// DANCE repeats the server's 801 because EntityContent is package-private in server and
		// cannot be reached from here, so both values must change together.
		assertEquals(DANCE, local.sequence * -417459509);

		// the spot animation two tiles north: in the scene, its model (posed at its frame) taken
		InGame.waitFor(() -> client.primaryQueue.sentinel.next instanceof Animation && inScene(client.primaryQueue.sentinel.next));
		Animation spot = (Animation) client.primaryQueue.sentinel.next;
		assertEquals(48 * 128 + 64, spot.loopCount * -1271823273);
		// 50 * 128 + 64 = 6464, two tiles north of the player's 6208 on the other axis.
		assertEquals(50 * 128 + 64, spot.priority * -1567133231);
		// These cache entries only appear once the spot animation's model and frame 0 were asked
		// for, which shows it is really drawn.
		InGame.waitFor(() -> ObjectDefinition.modelCache.get(1) != null && AnimSequence.frameCache.get(0) != null);

		// the NPC: index 1 in the list, two tiles east, with its definition and animation
		InGame.waitFor(() -> client.localEntityCount * 832734751 == 1 && client.entities[1] != null);
		assertEquals(1, client.localEntityIndices[0]);
		Entity npc = client.entities[1];
		assertNotNull(npc.definition);
		// Tile x 50 is two east of the player's 48, and tile y 48 is the same row.
		assertEquals(50, npc.pathX[npc.pathLength * 808648423]);
		assertEquals(48, npc.pathY[0]);
		assertEquals(DANCE, npc.sequence * -417459509);
		// its animation steps through the frames; it walks east (fine x grows) with its walk sequence
		InGame.waitFor(() -> npc.sequenceFrame * 1123929769 >= 2);
		// The first wait catches the NPC moving past tile 50's centre (6464) with walk sequence
		// 800. The second waits until it settles on tile 51's centre, 6592.
		InGame.waitFor(() -> npc.x * -74784875 > 50 * 128 + 64 && npc.movementSequence * 932782937 == 800);
		InGame.waitFor(() -> npc.x * -74784875 == 51 * 128 + 64);

		// the item pile on its tile (three west of the player), in the scene
		InGame.waitFor(() -> client.scene.itemPiles[0][45][48] != null);
		// The pile's first item is the node right after the list sentinel on plane 0, tile (45,
		// 48).
		WorldLoader item = (WorldLoader) client.groundItems[0][45][48].sentinel.next;
		assertEquals(995, item.plane * 1958746787);
		assertEquals(5, item.level * -863047449);
		// Identity check: the scene's pile must hold the same node as the client's ground item
		// list.
		assertTrue(client.scene.itemPiles[0][45][48].node == item);

		// the table, placed by the timed loc change (kept, done: it is there for good)
		InGame.waitFor(() -> (client.scene.getGameObjectTag(0, 44, 44) >> 14 & 0x7fff) == 3);
		// An exact match, so any extra collision flag on tile (45, 45) also fails the test.
		assertEquals(0x100 | 0x20000, client.collisionMaps[0].flags[45][45]);
		assertEquals(-1, ((PendingObject) client.pendingObjects.sentinel.next).cooldown * -316681427);

		// the actors go into the scene every frame
		InGame.waitFor(() -> inScene(npc) && inScene(local));
	}

	/**
	 * Whether the node is among the scene's actors of the frame (read from a copy: the loop changes
	 * the list; the node lists above are read by their links, not by the cursors the loop uses).
	 */
	static boolean inScene(Object node) {
		// Entries are compared by the identity of their node, and null entries are skipped.
		return java.util.Arrays.asList(client.scene.actors.toArray()).stream().anyMatch(entry -> entry != null && ((SceneBuilder.Entry) entry).node == node);
	}

	/** The stand-in's looping animation (server.EntityContent.DANCE). */
	static final int DANCE = 801;
}

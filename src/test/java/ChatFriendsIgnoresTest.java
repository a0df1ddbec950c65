/*
 * Drives a logged-in client end to end against GameService. It waits for the friend and ignore
 * lists, types a chat line, and checks what the service receives and what the client stores and
 * draws. It then clicks the remove and modes buttons placed by ChatContent. The client runs on its
 * own thread, so its static fields and the chat box in Actor2.cache[11] are read only through
 * InGame.waitFor. The service's queues (chats, listChanges, chatModes) are polled with a 30 second
 * limit, so a missing message fails the test instead of hanging it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import server.ChatContent;
import server.GameService;

/**
 * Against the server's stand-in: the friend and ignore lists come from the stand-in; a
 * line typed in the chat box (stubs/server/ChatContent.java) goes to the stand-in, comes back as
 * the player's public chat (decoded, sentence-cased), with a private message from a friend; the
 * one from the ignored name is dropped. The chat box shows the lines and the friends with their
 * worlds; its buttons remove the first friend and change the chat modes. Needs a display.
 */
class ChatFriendsIgnoresTest {

	@Test
	void chatFriendsAndIgnores() throws Exception {
		// Log in first; GameService.current is read only after this, and all later queues come
		// from it.
		InGame.logIn("Zed");
		GameService service = GameService.current;

		// friends Ann (world 1) and Bob (offline, then on world 2), ignored Mallory
		InGame.waitFor(() -> client.friendListState * 1132131367 == 2 && client.friendCount * -1596862531 == 2
				&& client.friends[1].world * 1946202371 == 2 && client.ignoreCount * 1044238213 == 1);
		assertEquals("Ann", client.friends[0].name);
		assertEquals(1, client.friends[0].world * 1946202371);
		assertEquals("Mallory", client.ignores[0].name);

		// the chat box's onLoad has given its input line the onKey handler; its friends text
		// (onFriendTransmit) shows the list
		InGame.waitFor(() -> Actor2.loaded[11] && Actor2.cache[11][0].onKey != null);
		Actor2[] box = Actor2.cache[11];
		InGame.waitFor(() -> "Ann, world 1<br>Bob, world 2<br>".equals(box[4].text));
		InGame.type("hello THERE. how are you?");
		InGame.key(KeyEvent.VK_ENTER, '\n');
		// The service gets the line exactly as typed, before any case change.
		assertEquals("hello THERE. how are you?", service.chats.poll(30, TimeUnit.SECONDS));
		InGame.waitFor(() -> client.chatMessageCount * -212907611 >= 2);
		// The pause gives any further message time to arrive, so the exact count of 2 also shows
		// that the ignored sender's message was never stored.
		Thread.sleep(500L);
		assertEquals(2, client.chatMessageCount * -212907611);
		// Slot 0 holds the newest message: Ann's reply arrives after the echo of the player's
		// line, so the echo is at 1.
		assertEquals(2, client.chatTypes[1]);
		assertEquals("Zed", client.chatNames[1]);
		assertEquals("Hello There. How are you?", client.chatMessages[1]);
		assertEquals(3, client.chatTypes[0]);
		assertEquals("Ann", client.chatNames[0]);
		assertEquals("Hi Zed, i read you", client.chatMessages[0]);
		assertFalse(Arrays.asList(client.chatNames).contains("Mallory"));
		// the chat box's lines (onChatTransmit), oldest first
		InGame.waitFor(() -> "Zed: Hello There. How are you?<br>Ann: Hi Zed, i read you<br>".equals(box[3].text));

		// remove: the first friend goes, the list closes up and the stand-in is told; the
		// screen shows one line where it showed two
		int twoLines = friendsTextPixels();
		press(ChatContent.REMOVE_BOUNDS);
		assertEquals("-friend Ann", service.listChanges.poll(30, TimeUnit.SECONDS));
		assertEquals(1, client.friendCount * -1596862531);
		assertEquals("Bob", client.friends[0].name);
		InGame.waitFor(() -> "Bob, world 2<br>".equals(box[4].text));
		// Gives the client time to redraw before the pixels are counted again.
		Thread.sleep(500L);
		assertTrue(friendsTextPixels() < twoLines);

		// chat modes public 1, private 2, trade 0
		press(ChatContent.MODES_BOUNDS);
		assertArrayEquals(new int[] {1, 2, 0}, service.chatModes.poll(30, TimeUnit.SECONDS));
		assertSame(LegacyTier.TWO, ThreadUtil.ownerLoader);
	}

	/** The white pixels of the friends text's box (560, 180, 190, 100) in the game area. */
	static int friendsTextPixels() {
		int count = 0;
		for (int y = 180; y < 280; y++) {
			for (int x = 560; x < 750; x++) {
				// Only the low 24 bits are compared, so the alpha byte does not matter; the loops
				// cover x 560..749 and y 180..279.
				if ((Raster.pixels[x + y * Raster.rasterWidth] & 0xffffff) == 0xffffff) {
					count++;
				}
			}
		}

		return count;
	}

	static void press(int[] bounds) throws InterruptedException {
		// The centre of {x, y, width, height}; for example, {100, 50, 40, 20} gives (120, 60).
		int x = bounds[0] + bounds[2] / 2;
		int y = bounds[1] + bounds[3] / 2;
		// Moves first and waits so that the client sees the pointer over the button before the
		// click arrives.
		InGame.move(x, y);
		Thread.sleep(200L);
		InGame.click(x, y);
	}
}

/*
 * Tests the title screen, the key ring, the world list, the menus, chat text coding, the friend
 * and ignore lists and name coding, all on one thread with no server. Events go straight into the
 * static listeners, and GameConfig.poll with handleUiInput runs one tick of input handling. Sent
 * packets are checked in outBuffer by running mirror, a copy of the buffer's seeded cipher, in
 * step with it; that way each expected opcode byte can be predicted, and sent tracks how many
 * bytes have been checked so far.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The title/login input and world list, the menus, and the chat, friends and names, without the
 * server: input goes through the listeners, GameConfig.poll and the first commit's handlers.
 */
class LoginChatTest {
	/**
	 * A bare Canvas serves as the event source; it is never shown here.
	 */
	static final Canvas canvas = new Canvas();
	static final int[] SEED = {7, 11, 13, 17};
	/**
	 * mirror starts from the same seed as the buffer's cipher, so it produces the same masks in
	 * the same order.
	 */
	SeededRandom mirror = new SeededRandom(SEED);
	int sent;

	static void click(int x, int y, boolean right) {
		int mods = right ? InputEvent.BUTTON3_DOWN_MASK : 0;
		GameConfig.inputListener.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, mods, x, y, 1, right, right ? 3 : 1));
		GameConfig.inputListener.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, mods, x, y, 1, right, right ? 3 : 1));
		// The poll after the release moves the click into the state that the handlers read this
		// tick.
		GameConfig.poll();
	}

	static void key(int code, char c) {
		SoundPlayer.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, code, c));
	}

	static void type(String text) {
		for (char c : text.toCharArray()) {
			key(KeyEvent.VK_UNDEFINED, c);
		}
	}

	/** One login-screen tick; the click, if any, is then used up. */
	static void ui() {
		// One tick of title-screen handling, followed by a poll that consumes the click.
		SectorStore.handleUiInput(null, (byte) -1);
		GameConfig.poll();
	}

	static void titleScreen() {
		ByteUtil.titleLoaded = true;
		// Game state 10, the title screen, written through its multiplier.
		client.gameState = 10 * 791088647;
		LoginScreen.worldSelectOpen = false;
		LoginScreen.screenState = 0;
	}

	void packetBuffer() {
		client.outBuffer = new Buffer(5000);
		// Each test gets a fresh buffer and cipher, and mirror is reset to the same seed, which
		// keeps the two in step.
		client.outBuffer.cipher = new SeededRandom(SEED);
		mirror = new SeededRandom(SEED);
		sent = 0;
	}

	void assertPacket(int opcode, int... body) {
		byte[] bytes = client.outBuffer.bytes;
		// The opcode goes out added to the cipher's next output, so the expected byte adds
		// mirror's next output.
		assertEquals((byte) (opcode + mirror.nextOutput()), bytes[sent]);
		for (int i = 0; i < body.length; i++) {
			assertEquals((byte) body[i], bytes[sent + 1 + i], "byte " + i);
		}
		sent += 1 + body.length;
		// The offset check also shows that nothing was written after the packet.
		assertEquals(sent, client.outBuffer.offset * 900571545);
	}

	static int[] named(String name) {
		// The body is a length byte of name length + 1, then the characters, with the last entry
		// left at 0; for example, named("Ann") is {4, 65, 110, 110, 0}.
		int[] body = new int[name.length() + 2];
		body[0] = name.length() + 1;
		for (int i = 0; i < name.length(); i++) {
			body[i + 1] = name.charAt(i);
		}
		return body;
	}

	@Test
	void loginFormTakesNameAndPasswordAndSubmits() {
		titleScreen();
		// The click at 462, 291 opens the login form, which is screen state 2.
		click(462, 291, false);
		ui();
		assertEquals(2, LoginScreen.screenState * -640240977);
		assertEquals(Strings.loginPrompt2, LoginScreen.titleLine2);

		// enter in the name field moves to the password; enter there with no name is refused and
		// goes back to the name
		key(KeyEvent.VK_ENTER, '\n');
		// The second Enter submits from the password field while the name is still empty.
		key(KeyEvent.VK_ENTER, '\n');
		ui();
		assertEquals(Strings.usernameEmpty2, LoginScreen.titleLine2);
		assertEquals(10, client.gameState * 1946484663);
		assertEquals(0, LoginScreen.focusedField * 1427169305);

		// The euro sign is dropped by the field: after backspace removes the 7 and 9 is typed, the
		// name is "Zed9".
		type("Zed\u20ac7");
		key(KeyEvent.VK_BACK_SPACE, '\b');
		type("9");
		key(KeyEvent.VK_TAB, '\t');
		type("pw");
		ui();
		assertEquals("Zed9", LoginScreen.username);
		assertEquals("pw", LoginScreen.password);
		key(KeyEvent.VK_ENTER, '\n');
		ui();
		assertEquals(Strings.loginAttempt2, LoginScreen.titleLine2);
		// State 20 means the login attempt has started.
		assertEquals(20, client.gameState * 1946484663);
	}

	@Test
	void keyRingWrapsAndDropsKeysWhenFull() {
		// The ring is emptied by making the read and write indices equal.
		SoundPlayer.writeIndex = SoundPlayer.readIndex = 0;
		for (int i = 0; i < 130; i++) {
			// 130 presses go into a ring that gives back at most 127 of them; the rest are
			// dropped.
			key(KeyEvent.VK_A, 'a');
		}
		int taken = 0;
		while (Numbers.pollSound((byte) 5)) {
			taken++;
		}
		assertEquals(127, taken);
		// Backspace comes out as key code 85 with typed char 0, and b as key code -1 with its
		// character, each on its own poll.
		key(KeyEvent.VK_BACK_SPACE, '\b');
		key(KeyEvent.VK_B, 'b');
		assertTrue(Numbers.pollSound((byte) 5));
		assertEquals(85, KeyboardEvents.keyCode * 1121207225);
		assertEquals(0, KeyboardState.typedChar);
		assertTrue(Numbers.pollSound((byte) 5));
		assertEquals(-1, KeyboardEvents.keyCode * 1121207225);
		assertEquals('b', KeyboardState.typedChar);
		assertFalse(Numbers.pollSound((byte) 5));
	}

	@Test
	void worldListLoadsSortsAndFailedDownloadLeavesItClosed() throws Exception {
		titleScreen();
		Cp1252Codec.handlerRef = new RequestWorker();
		// The list URL points at a deleted temporary file, so the first download fails.
		File missing = File.createTempFile("worlds", ".bin");
		missing.delete();
		ArchiveIndex.listUrl = missing.toURI().toString();
		click(50, 480, false);
		ui();
		// tableReader stays non-null while the download runs, so ticks continue until it finishes.
		while (CacheEntry2.tableReader != null) {
			Thread.sleep(20);
			ui();
		}
		assertFalse(LoginScreen.worldSelectOpen);

		// count, then per world: number | members bit, two strings, a byte, players (-1 off)
		Buffer table = new Buffer(200);
		// An int is written first as a length slot and filled in once the table has been written.
		table.writeInt(0, 0);
		table.writeShort(3, 0);
		// World 3 carries the members bit 0x8000, and world 1 has -1 players, which means it is
		// off.
		Object[][] worlds = {{3 | 0x8000, 10}, {1, -1}, {2, 5}};
		for (Object[] world : worlds) {
			table.writeShort((Integer) world[0], 0);
			table.writeString("World", 0);
			table.writeString("Here", 0);
			table.writeByte(0, 0);
			table.writeByte((Integer) world[1], 0);
		}
		int length = table.offset * 900571545;
		table.offset = 0;
		// The leading int counts the bytes after itself, so it holds length - 4.
		table.writeInt(length - 4, 0);
		Files.write(missing.toPath(), Arrays.copyOf(table.bytes, length));
		click(50, 480, false);
		ui();
		for (long end = System.currentTimeMillis() + 10000; !LoginScreen.worldSelectOpen; Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end, "world list not loaded");
			ui();
		}
		missing.delete();
		assertWorlds(1, 2, 3);
		// After sorting, blockers[2] is world 3, the one written with the 0x8000 bit.
		assertTrue(CameraController.blockers[2].muted);
		click(285, 10, false); // world column, narrow box: descending
		ui();
		assertWorlds(3, 2, 1);
		click(420, 10, false); // players column, wide box: ascending, the ones that are off last
		ui();
		// Sorting ascending by players puts 5 before 10, and world 1, which is off, comes last.
		assertWorlds(2, 3, 1);
	}

	static void assertWorlds(int... numbers) {
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], CameraController.blockers[i].index * -726168873);
		}
	}

	@Test
	void menuOptionsRunAndSendTheirPackets() {
		packetBuffer();
		// A font with every advance set to 6 fixes the width of the option text, and with it the
		// menu's size and position.
		ThreadUtil.sceneLoader = new TransparentSprite(new byte[257]);
		Arrays.fill(ThreadUtil.sceneLoader.advances, 6);
		client.menuOpen = false;
		client.menuOptionCount = 0;
		// Cancel is added first, so Tree, added last, is the top option.
		ClientStateManager.queueMessage(MenuStrings.cancelOption, "", 1006, 0, 0, 0, 285924627);
		ClientStateManager.queueMessage("Examine", "Rock", 1002, 7 << 14, 0, 0, 285924627);
		ClientStateManager.queueMessage("Examine", "Tree", 1002, 300 << 14, 0, 0, 285924627);

		// a left click runs the top option; the cross is drawn where it was
		click(100, 200, false);
		ScriptVm.processClientInput(0);
		// Tree's 300 goes out as the high byte 1 and a low byte of 44 + 128, which is what (byte)
		// (300 + 128) gives.
		assertPacket(95, 1, 300 + 128);
		assertEquals(100, client.mouseX * -166525489);
		assertEquals(200, client.mouseY * -1414561171);

		// a right click opens the menu, which takes no options while open
		click(100, 200, true);
		ScriptVm.processClientInput(0);
		assertTrue(client.menuOpen);
		// Three rows of 15 px account for 45 of the menu's 67; the rest is the title strip.
		assertEquals(48, FriendEntry.menuX * -1042895341);
		assertEquals(67, MenuSize.menuHeight * 1352814499);
		// The open menu ignores the new option, so the count stays at 3.
		ClientStateManager.queueMessage("Walk here", "", 23, 0, 0, 0, 285924627);
		assertEquals(3, client.menuOptionCount * 164584831);
		// rows are 15 px, top option first from y 219: the middle one (Rock) spans 234-248
		click(60, 241, false);
		ScriptVm.processClientInput(0);
		// Rock's 7 goes out as the bytes 0 and 7 + 128.
		assertPacket(95, 0, 7 + 128);
		assertFalse(client.menuOpen);

		// a click on the title strip only closes the menu
		click(100, 200, true);
		ScriptVm.processClientInput(0);
		// y 205 lies above the first row, which starts at 219, so the click is on the title strip.
		click(60, 205, false);
		ScriptVm.processClientInput(0);
		assertFalse(client.menuOpen);
		// No byte has been written since the last packet.
		assertEquals(sent, client.outBuffer.offset * 900571545);
	}

	@Test
	void chatTextSurvivesTheHuffmanRoundTrip() {
		// Every byte gets code length 10 except space, e and ?, which get shorter codes.
		byte[] lengths = new byte[256];
		Arrays.fill(lengths, (byte) 10);
		lengths[' '] = 3;
		lengths['e'] = 4;
		lengths['?'] = 5;
		TextEncoder.encoder = new HuffmanCodec(lengths);
		// Characters that have a Windows-1252 byte survive the round trip; ā has none and comes
		// back as ?.
		String line = "Hello there \u20ac5 \u0152uvre \u2014 \u00e9t\u00e9 \u0101!";
		String longLine = "e".repeat(100) + "abc".repeat(20);
		for (String text : new String[] {line, longLine}) {
			Buffer buffer = new Buffer(400);
			// Writing starts at offset 3 so the check below can show that the returned count
			// covers only the bytes written from there.
			buffer.offset = 3 * 779756201;
			int written = TextEncoder.writeString(buffer, text);
			buffer.offset = 3 * 779756201;
			// The string's length comes first as a smart, followed by the coded bits.
			int length = buffer.readUnsignedSmart(0);
			assertEquals(text.length(), length);
			byte[] plain = new byte[length];
			int read = TextEncoder.encoder.decodeBytes(buffer.bytes, buffer.offset * 900571545, plain, 0, length, 0);
			assertEquals(written, buffer.offset * 900571545 + read - 3);
			assertEquals(text.replace('\u0101', '?'), Cp1252Codec.decodeLatin1(plain, 0, length));
		}
	}

	@Test
	void friendRemovedAndIgnoredNameFoundAndRemoved() {
		packetBuffer();
		client.friends[0] = friend("Ann", null);
		client.friends[1] = friend("Bob Smith", null);
		client.friends[2] = friend("Cy", null);
		client.friendCount = 3 * -545496171;
		// "bob_smith" removes the entry named "Bob Smith", so names are compared in a normalised
		// form, and the later friends move down one slot.
		RequestWorker.removeEntryByName("bob_smith", -1628102454);
		assertEquals(2, client.friendCount * -1596862531);
		assertEquals("Cy", client.friends[1].name);
		// The removal sends opcode 86 with the name exactly as it was given.
		assertPacket(86, named("bob_smith"));
		// A name that is not on the list changes nothing and sends nothing.
		RequestWorker.removeEntryByName("nobody", -1628102454);
		assertEquals(2, client.friendCount * -1596862531);
		assertEquals(sent, client.outBuffer.offset * 900571545);

		client.ignores[0] = friend("Dee", "Old Name");
		client.ignoreCount = 1763299661;
		// The previous name matches as well, while a name on neither list does not.
		assertTrue(MapRegionLoader.isOnFriendList("old_name", 0));
		assertFalse(MapRegionLoader.isOnFriendList("Ann", 0));
		// "DEE" removes "Dee" even though the case differs, and the packet carries "DEE" as it was
		// given.
		ByteFrameReader.removeNamedEntry("DEE", 2127330666);
		assertEquals(0, client.ignoreCount * 1044238213);
		assertPacket(25, named("DEE"));
	}

	static FriendEntry friend(String name, String previous) {
		FriendEntry entry = new FriendEntry();
		entry.name = name;
		entry.previousName = previous;
		return entry;
	}

	@Test
	void namesThroughBase37() {
		// Each word is capitalised, the space becomes a no-break space, and the trailing ! is
		// dropped.
		assertEquals("John\u00a0Smith", Platform.encodeBase37("john smith!", (short) 0));
		// At most twelve characters are kept; the rest are cut off.
		assertEquals("Abcdefghijkl", Platform.encodeBase37("ABCdefghijklmnop", (short) 0));
		assertEquals("", Platform.encodeBase37("!!", (short) 0));
		// Letters count from 1 and digits 0 to 9 from 27, so Z, e, d and 9 are the base-37 digits
		// 26, 5, 4 and 36, which decode to "Zed9".
		assertEquals("Zed9", NameCodec.decodeBase37((26L * 37 + 5) * 37 * 37 + 4 * 37 + 36));
		// 37 has a lowest base-37 digit of 0; both it and a negative value give null.
		assertNull(NameCodec.decodeBase37(37L));
		assertNull(NameCodec.decodeBase37(-5L));
	}
}

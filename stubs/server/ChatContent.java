// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Part of the game server's stand-in: the chat box, a sub-interface (archive 3, group GROUP) that
 * the game service opens in the frame of InterfaceContent, and its client scripts (archive 12).
 * Its input line's onLoad script gives it an onKey handler (script op 2419: 1419 on a component
 * id) that gathers the typed characters in global string INPUT_STRING and sends them as public
 * chat on enter (op 5008). Two plain buttons (onClick): one removes the first friend of the list
 * (ops 3601, 3606), one sets the chat modes public 1, private 2, trade 0 (op 5001). The same
 * onLoad script gives the text LINES an onChatTransmit handler (op 2418) that shows the newest
 * chat lines, at most 5, oldest first ("name: text", ops 5017, 5010, 5003), and the text FRIENDS
 * an onFriendTransmit handler (op 2420) that shows the friends ("name, world n", ops 3600-3602).
 */
public final class ChatContent {

	static final int GROUP = 11;
	static final int INPUT = 0, REMOVE = 1, MODES = 2, LINES = 3, FRIENDS = 4;
	static final int LOAD_SCRIPT = 110, KEY_SCRIPT = 111, REMOVE_SCRIPT = 112, MODES_SCRIPT = 113, LINES_SCRIPT = 114, FRIENDS_SCRIPT = 115;
	static final int INPUT_STRING = 11;

	/** Where the buttons are (x, y, width, height). */
	public static final int[] REMOVE_BOUNDS = {560, 440, 90, 24}, MODES_BOUNDS = {660, 440, 90, 24};

	public static void add(CacheBuilder cache) {
		try {
			InterfaceContent.Out input = new InterfaceContent.Out().b(255).b(4).layout(10, 470, 500, 20, -1);
			input.s(65535).str("").b(0).b(0).b(0).b(0).i(0xffffff);
			cache.add(3, GROUP, INPUT, null, input.tail(0, null, 0, LOAD_SCRIPT, false).bytes());
			cache.add(3, GROUP, REMOVE, null, button(REMOVE_BOUNDS, REMOVE_SCRIPT));
			cache.add(3, GROUP, MODES, null, button(MODES_BOUNDS, MODES_SCRIPT));
			cache.add(3, GROUP, LINES, null, text(10, 345, 500, 120));
			cache.add(3, GROUP, FRIENDS, null, text(560, 180, 190, 100));

			cache.add(12, LOAD_SCRIPT, 0, null, InterfaceContent.script(0, 0, 0, 0, 0, KEY_SCRIPT, 0, -2147483640, 0, -2147483639, 0, GROUP << 16 | INPUT, 3, "ii", 2419, 0,
					0, LINES_SCRIPT, 0, GROUP << 16 | LINES, 3, "", 2418, 0, 0, FRIENDS_SCRIPT, 0, GROUP << 16 | FRIENDS, 3, "", 2420, 0,
					3, "", 48, INPUT_STRING, 21, 0));
			// i = min(count, 5); while i > 0: i--, add "name: text<br>" of line i (0 the newest)
			cache.add(12, LINES_SCRIPT, 0, null, InterfaceContent.script(1, 0, 0, 0, 5017, 0, 34, 0, 33, 0, 0, 5, 31, 2, 0, 5, 34, 0, 3, "",
					33, 0, 0, 0, 31, 12, 33, 0, 0, 1, 4001, 0, 34, 0, 33, 0, 5010, 0, 3, ": ", 33, 0, 5003, 0, 3, "<br>", 37, 5, 6, -15,
					0, GROUP << 16 | LINES, 2112, 0, 21, 0));
			// for i below the friend count: add "name, world n<br>" of friend i
			cache.add(12, FRIENDS_SCRIPT, 0, null, InterfaceContent.script(1, 0, 0, 0, 3, "", 0, 0, 34, 0,
					33, 0, 3600, 0, 32, 13, 33, 0, 3601, 0, 33, 0, 3602, 0, 3, ", world ", 4100, 0, 3, "<br>", 37, 4, 33, 0, 0, 1, 4000, 0, 34, 0, 6, -16,
					0, GROUP << 16 | FRIENDS, 2112, 0, 21, 0));
			// (key code, char): enter sends the line and clears it; a key with a char adds it
			cache.add(12, KEY_SCRIPT, 0, null, InterfaceContent.script(2, 0, 2, 0, 33, 0, 0, 84, 7, 5, 47, INPUT_STRING, 5008, 0, 3, "", 48, INPUT_STRING, 21, 0,
					33, 1, 0, 0, 8, 5, 47, INPUT_STRING, 33, 1, 4112, 0, 48, INPUT_STRING, 21, 0, 21, 0));
			cache.add(12, REMOVE_SCRIPT, 0, null, InterfaceContent.script(0, 0, 0, 0, 0, 0, 3601, 0, 3606, 0, 21, 0));
			cache.add(12, MODES_SCRIPT, 0, null, InterfaceContent.script(0, 0, 0, 0, 0, 1, 0, 2, 0, 0, 5001, 0, 21, 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A white text in the default font, without handlers of its own. */
	static byte[] text(int x, int y, int width, int height) throws IOException {
		InterfaceContent.Out o = new InterfaceContent.Out().b(255).b(4).layout(x, y, width, height, -1);
		return o.s(65535).str("").b(0).b(0).b(0).b(0).i(0xffffff).tail(0, null, 0, null, false).bytes();
	}

	static byte[] button(int[] bounds, int script) throws IOException {
		InterfaceContent.Out o = new InterfaceContent.Out().b(255).b(3).layout(bounds[0], bounds[1], bounds[2], bounds[3], -1);
		return o.i(0x606060).b(1).b(0).tail(0, null, 11, script, false).bytes();
	}
}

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
 * (ops 3601, 3606), one sets the chat modes public 1, private 2, trade 0 (op 5001).
 */
public final class ChatContent {

	static final int GROUP = 11;
	static final int INPUT = 0, REMOVE = 1, MODES = 2;
	static final int LOAD_SCRIPT = 110, KEY_SCRIPT = 111, REMOVE_SCRIPT = 112, MODES_SCRIPT = 113;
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

			cache.add(12, LOAD_SCRIPT, 0, null, InterfaceContent.script(0, 0, 0, KEY_SCRIPT, 0, -2147483640, 0, -2147483639, 0, GROUP << 16 | INPUT, 3, "ii", 2419, 0,
					3, "", 48, INPUT_STRING, 21, 0));
			// (key code, char): enter sends the line and clears it; a key with a char adds it
			cache.add(12, KEY_SCRIPT, 0, null, InterfaceContent.script(2, 2, 33, 0, 0, 84, 7, 5, 47, INPUT_STRING, 5008, 0, 3, "", 48, INPUT_STRING, 21, 0,
					33, 1, 0, 0, 8, 5, 47, INPUT_STRING, 33, 1, 4112, 0, 48, INPUT_STRING, 21, 0, 21, 0));
			cache.add(12, REMOVE_SCRIPT, 0, null, InterfaceContent.script(0, 0, 0, 0, 3601, 0, 3606, 0, 21, 0));
			cache.add(12, MODES_SCRIPT, 0, null, InterfaceContent.script(0, 0, 0, 1, 0, 2, 0, 0, 5001, 0, 21, 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] button(int[] bounds, int script) throws IOException {
		InterfaceContent.Out o = new InterfaceContent.Out().b(255).b(3).layout(bounds[0], bounds[1], bounds[2], bounds[3], -1);
		return o.i(0x606060).b(1).b(0).tail(0, null, 11, script, false).bytes();
	}
}

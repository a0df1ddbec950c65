// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the game server's stand-in: a plain game frame interface (archive 3, group GROUP) and
 * the client scripts (archive 12, group = script id, file 0), enum, varbit and inventory type
 * (archive 2, groups 8, 14 and 5) it uses, in the formats of Actor2.readMeta, Script.loadScript,
 * EntityDefinition, MapRegion and PacketDecoder. The frame holds a text set by a script from the
 * enum entry of a varbit (on load and when its varp changes), a scrollable layer with a line of
 * text (the inventory's size) below its fold, an item component that shows slot 0 of inventory
 * INV (when the inventory changes), a button with one option ("Press"), and a text that shows
 * stat SKILL (level/base level, experience; when the stat changes).
 */
public final class InterfaceContent {

	static final int GROUP = 10;
	static final int FRAME = 0, TEXT = 1, SCROLL = 2, ITEM = 3, BUTTON = 4, SIZE_TEXT = 5, STAT_TEXT = 6;
	static final int TEXT_SCRIPT = 10, ITEM_SCRIPT = 11, SIZE_SCRIPT = 12, STAT_SCRIPT = 13;
	static final int VARP = 10, VARBIT = 10, ENUM = 10, INV = 10, SKILL = 3;

	public static void add(CacheBuilder cache) {
		try {
			cache.add(3, GROUP, FRAME, null, layer(0, 0, 765, 503, -1, 0));
			cache.add(3, GROUP, TEXT, null, text(20, 20, 200, 20, FRAME, "", TEXT_SCRIPT, true));
			cache.add(3, GROUP, SCROLL, null, layer(20, 60, 150, 100, FRAME, 300));
			cache.add(3, GROUP, ITEM, null, item(200, 60, 36, 32));
			cache.add(3, GROUP, BUTTON, null, button(580, 400, 80, 30));
			cache.add(3, GROUP, SIZE_TEXT, null, text(0, 270, 130, 20, SCROLL, "", SIZE_SCRIPT, false));
			cache.add(3, GROUP, STAT_TEXT, null, new Out().b(255).b(4).layout(20, 170, 200, 20, FRAME).s(65535).str("").b(0).b(0).b(0).b(0).i(0xffff00)
					.tail(0, null, 7, STAT_SCRIPT, false).bytes());

			// enum ENUM of the varbit, key 'i', value 's', via an int on the text component
			cache.add(12, TEXT_SCRIPT, 0, null, script(0, 0, 0, 0, 0, 105, 0, 115, 0, ENUM, 25, VARBIT, 3408, 0,
					0, id(TEXT), 2112, 0, 21, 0));
			// slot 0 of INV: item and count, on the item component
			cache.add(12, ITEM_SCRIPT, 0, null, script(0, 0, 0, 0, 0, INV, 0, 0, 3301, 0, 0, INV, 0, 0, 3302, 0,
					0, id(ITEM), 2200, 0, 21, 0));
			// the size of INV as text
			cache.add(12, SIZE_SCRIPT, 0, null, script(0, 0, 0, 0, 0, INV, 3304, 0, 4106, 0, 0, id(SIZE_TEXT), 2112, 0, 21, 0));
			// "level/base level, xp experience" of SKILL
			cache.add(12, STAT_SCRIPT, 0, null, script(0, 0, 0, 0, 0, SKILL, 3305, 0, 4106, 0, 3, "/", 0, SKILL, 3306, 0, 4106, 0, 3, ", xp ",
					0, SKILL, 3307, 0, 4106, 0, 37, 5, 0, id(STAT_TEXT), 2112, 0, 21, 0));

			Out e = new Out();
			e.b(1).b('i').b(2).b('s').b(3).str("?").b(5).s(2).i(0).str("Switch off").i(1).str("Switch on").b(0);
			cache.add(2, 8, ENUM, null, e.bytes());
			// varbit: bits 0 to 3 of the varp
			cache.add(2, 14, VARBIT, null, new Out().b(1).s(VARP).b(0).b(3).b(0).bytes());
			// inventory type: 28 slots
			cache.add(2, 5, INV, null, new Out().b(2).s(28).b(0).bytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static int id(int component) {
		return GROUP << 16 | component;
	}

	static byte[] layer(int x, int y, int width, int height, int parent, int scrollHeight) throws IOException {
		Out o = new Out().b(255).b(0).layout(x, y, width, height, parent).s(0).s(scrollHeight);
		return o.tail(0, null, 0, null, false).bytes();
	}

	static byte[] text(int x, int y, int width, int height, int parent, String text, int script, boolean onVar) throws IOException {
		Out o = new Out().b(255).b(4).layout(x, y, width, height, parent);
		o.s(65535).str(text).b(0).b(0).b(0).b(0).i(0xffff00);
		return o.tail(0, null, 0, script, onVar).bytes();
	}

	/** A model component (no model of its own) that takes an item when INV changes. */
	static byte[] item(int x, int y, int width, int height) throws IOException {
		Out o = new Out().b(255).b(6).layout(x, y, width, height, FRAME);
		o.s(65535).s(0).s(0).s(0).s(0).s(0).s(0).s(65535).b(0);
		return o.tail(0, null, 6, ITEM_SCRIPT, false).bytes();
	}

	/** A filled rectangle whose option 1, "Press", is enabled (flags bit 1). */
	static byte[] button(int x, int y, int width, int height) throws IOException {
		Out o = new Out().b(255).b(3).layout(x, y, width, height, FRAME).i(0x404040).b(1).b(0);
		return o.tail(2, "Press", 0, null, false).bytes();
	}

	/** Int locals, string locals, int args, string args, then (opcode, operand) pairs: a String operand for opcode 3. */
	public static byte[] script(int intLocals, int stringLocals, int intArgs, int stringArgs, Object... code) throws IOException {
		Out o = new Out().b(0);
		for (int i = 0; i < code.length; i += 2) {
			int opcode = (Integer) code[i];
			o.s(opcode);
			if (opcode == 3) {
				o.str((String) code[i + 1]);
			} else if (opcode < 100 && opcode != 21 && opcode != 38 && opcode != 39) {
				o.i((Integer) code[i + 1]);
			} else {
				o.b((Integer) code[i + 1]);
			}
		}

		return o.i(code.length / 2).s(intLocals).s(stringLocals).s(intArgs).s(stringArgs).bytes();
	}

	public static final class Out {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		public Out b(int v) throws IOException {
			out.writeByte(v);
			return this;
		}

		public Out s(int v) throws IOException {
			out.writeShort(v);
			return this;
		}

		public Out i(int v) throws IOException {
			out.writeInt(v);
			return this;
		}

		public Out str(String v) throws IOException {
			out.write(v.getBytes(StandardCharsets.ISO_8859_1));
			return b(0);
		}

		/** x, y, width, height, parent (file in the group, -1 none), shown. */
		public Out layout(int x, int y, int width, int height, int parent) throws IOException {
			return s(x).s(y).s(width).s(height).s(parent & 0xffff).b(0);
		}

		/**
		 * Flags, no option base, the option (or none), drag settings, no target verb, the 18
		 * handlers (script in handler slot, e.g. 0 onLoad, 6 onInvTransmit, 7 onStatTransmit, 11
		 * onClick, and in the sixth, onVarTransmit, when onVar), then the var trigger (VARP when
		 * onVar), the inv trigger (INV for slot 6) and the stat trigger (SKILL for slot 7).
		 */
		Out tail(int flags, String option, int slot, Integer script, boolean onVar) throws IOException {
			i(flags).str("");
			if (option == null) {
				b(0);
			} else {
				b(1).str(option);
			}

			b(0).b(0).b(0).str("");
			for (int h = 0; h < 18; h++) {
				boolean set = script != null && (h == slot || h == 5 && onVar);
				b(set ? 1 : 0);
				if (set) {
					b(0).i(script);
				}
			}

			if (onVar) {
				b(1).i(VARP);
			} else {
				b(0);
			}

			b(slot == 6 ? 1 : 0);
			if (slot == 6) {
				i(INV);
			}

			b(slot == 7 ? 1 : 0);
			return slot == 7 ? i(SKILL) : this;
		}

		public byte[] bytes() {
			return bytes.toByteArray();
		}
	}
}

/*
 * Tests the client's interface and script code with no server. load builds one interface group of
 * three components and a set of client scripts as raw cache bytes, packs them into Archives with
 * CacheBuilder and installs them as the static archives the client reads. Each test then loads the
 * group through Terrain.loadGroup, sets the static client fields that the code under test reads,
 * and calls the client's entry points directly. The assertions check component fields, client
 * globals and the menu. All tests share the static cache, and a test that edits a component puts
 * it back at the end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static server.InterfaceContent.script;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.CacheBuilder;
import server.InterfaceContent.Out;

/**
 * Interfaces without the server: an interface group and client scripts built here in the cache
 * formats (packed by the stand-in's CacheBuilder), served by real Archives, loaded, run and
 * scrolled through the client's own entry points.
 */
class InterfacesTest {

	/**
	 * The group sits in the high 16 bits and the file index in the low bits, so TEXT is 1 << 16 |
	 * 1 = 65537 and LEGACY is 65538.
	 */
	static final int GROUP = 1, LAYER = GROUP << 16, TEXT = LAYER | 1, LEGACY = LAYER | 2;

	@BeforeAll
	static void load() throws IOException {
		// Only group 1 gets files; group 0 stays null, so the archive has nothing for it and
		// loading it fails.
		byte[][][] groups = new byte[2][][];
		groups[GROUP] = new byte[][] { layer(), text(), legacy() };
		// Components live in index 3; the cache and loaded arrays are replaced with two-group
		// arrays, which drops whatever earlier tests left there.
		Actor2.componentArchive = archive(3, groups);
		Actor2.cache = new Actor2[2][];
		Actor2.loaded = new boolean[2];
		// Script ids index this array directly, and 40 slots leave id 39 empty for the
		// missing-script case.
		byte[][][] scripts = new byte[40][][];
		// 1: onLoad, 2: onVarTransmit, both set the text; 3 calls 4 with (7, 9, "s")
		scripts[1] = new byte[][] { script(0, 0, 0, 0, 0, TEXT, 3, "loaded", 2112, 0, 21, 0) };
		scripts[2] = new byte[][] { script(0, 0, 0, 0, 0, TEXT, 3, "var", 2112, 0, 21, 0) };
		scripts[3] = new byte[][] { script(0, 0, 0, 0, 0, 7, 0, 9, 3, "s", 40, 4, 43, 1, 21, 0) };
		scripts[4] = new byte[][] { script(3, 1, 2, 1, 33, 0, 43, 2, 33, 1, 43, 3, 35, 0, 48, 0, 0, 42, 21, 0) };
		// faults: stack underflow, unknown opcode, endless loop; each after storing global 5
		scripts[5] = new byte[][] { script(0, 0, 0, 0, 0, 1, 43, 5, 43, 6, 21, 0) };
		scripts[6] = new byte[][] { script(0, 0, 0, 0, 0, 1, 43, 5, 99, 0, 0, 2, 43, 6, 21, 0) };
		scripts[7] = new byte[][] { script(0, 0, 0, 0, 0, 1, 43, 5, 6, -1) };
		// 8 sets the text to its string argument, 9 to its string and then its int argument
		scripts[8] = new byte[][] { script(0, 1, 0, 1, 35, 0, 0, TEXT, 2112, 0, 21, 0) };
		scripts[9] = new byte[][] { script(1, 1, 1, 1, 33, 0, 35, 0, 4100, 0, 0, TEXT, 2112, 0, 21, 0) };
		// branch opcode with its pair: taken stores 1 in global 0, else 0
		int[][] branches = { { 7, 1, 2 }, { 7, 2, 2 }, { 8, 2, 2 }, { 8, 1, 2 }, { 9, 1, 2 }, { 9, 2, 2 }, { 10, 2, 1 }, { 10, 2, 2 }, { 31, 2, 2 }, { 31, 3, 2 }, { 32, 2, 2 }, { 32, 1, 2 } };
		// Scripts 20 to 31 take the cases in order. Each opcode appears twice, and the even case
		// carries the pair that takes the branch, so case i expects 1 when i is even.
		for (int i = 0; i < branches.length; i++) {
			int[] b = branches[i];
			scripts[20 + i] = new byte[][] { script(0, 0, 0, 0, 0, b[1], 0, b[2], b[0], 2, 0, 0, 6, 1, 0, 1, 43, 0, 21, 0) };
		}

		// Scripts live in index 12, one group per script id.
		SequenceTable.archive12 = archive(12, scripts);
	}

	@Test
	void groupLoadsAndOnLoadScriptSetsText() {
		// Group 0 has no files in the archive, so the load reports false.
		assertFalse(Terrain.loadGroup(0, 164134766));
		assertTrue(Terrain.loadGroup(GROUP, 164134766));
		Actor2[] group = Actor2.cache[GROUP];
		// Component 1 was written with parent file 0, which the loader turns into the full layer
		// id 65536.
		assertEquals(LAYER, group[1].parentId * 1358493405);
		assertEquals(TEXT, group[1].id * 1927800497);
		// These values come from the bytes that layer, text and legacy write below: the layer's
		// second short of 200, the text's font 65535 read back as -1, and the rect's one condition
		// of type 2 against 10.
		assertEquals(200, group[0].scrollHeight * 136793137);
		assertEquals(4, group[1].type * 1043504333);
		assertEquals(-1, group[1].fontId * 1426264227);
		assertEquals(3, group[2].type * 1043504333);
		assertEquals(2, group[2].comparisonTypes[0]);
		assertEquals(10, group[2].comparisonValues[0]);

		// Dispatching the group's events runs script 1, the text's onLoad handler, which replaces
		// the file's text "a".
		ScriptVm.dispatchWidgetEvents(GROUP);
		assertEquals("loaded", group[1].text);
	}

	@Test
	void varChangeRunsItsHandler() {
		Terrain.loadGroup(GROUP, 164134766);
		Actor2 text = Actor2.cache[GROUP][1];
		// the group open as the main interface, drawn each frame by updateInterface
		client.rootInterfaceId = GROUP * -1693598633;
		// A 765x503 raster gives the frame a drawing target, and the redraw marks end up in
		// client.widgetRedrawnNow.
		Raster.setRaster(new int[765 * 503], 765, 503);
		RequestWorker.cacheHandle = new CacheIndex();
		// the first frame gives the slots, the second takes the marks made before them
		ObjectDefinition.updateInterface(0);
		ObjectDefinition.updateInterface(0);
		text.text = "a";
		BitFields.values[8] = 1;
		// Varp 8 is not among the text's triggers, so changing it must leave the text alone and
		// mark no redraw.
		Entity.applyBitChange(8, (byte) 24);
		ObjectDefinition.updateInterface(0);
		assertEquals("a", text.text);
		assertFalse(client.widgetRedrawnNow[0]);
		BitFields.values[7] = 1;
		// Varp 7 is the one var trigger that scriptedTail writes, so the next frame runs script 2
		// and the text becomes "var".
		Entity.applyBitChange(7, (byte) 24);
		ObjectDefinition.updateInterface(0);
		assertEquals("var", text.text);
		// the change is marked in the redraw slot of the layer it is drawn in
		assertTrue(client.widgetRedrawnNow[0]);
	}

	@Test
	void otherHandlersRunAtTheirEvents() {
		Terrain.loadGroup(GROUP, 164134766);
		Actor2 text = Actor2.cache[GROUP][1];
		client.rootInterfaceId = GROUP * -1693598633;
		Raster.setRaster(new int[765 * 503], 765, 503);
		RequestWorker.cacheHandle = new CacheIndex();
		client.cycle = -443496867;
		// the mouse over the text (the layer not scrolled), found there by the first pass
		Actor2.cache[GROUP][0].scrollY = 0;
		// pow returns the inverse of the field's multiplier, so the stored value reads back as 5
		// through the client; the point (5, 5) falls inside the text at 0,0 with size 100x20.
		GameConfig.mouseX = 5 * pow(1803450017);
		GameConfig.mouseY = 5 * pow(622311019);
		ObjectDefinition.updateInterface(0);
		// Every handler is script 8 with its own string, so the text shows which event ran.
		text.onInvTransmit = new Object[] { 8, "inv" };
		// Only inventory 5 and stat 2 trigger handlers, so the messages for inventory 6 and stat 3
		// must leave the text at "-".
		text.invTransmitTriggers = new int[] { 5 };
		text.onStatTransmit = new Object[] { 8, "stat" };
		text.statTransmitTriggers = new int[] { 2 };
		text.onMiscTransmit = new Object[] { 8, "misc" };
		text.onFriendTransmit = new Object[] { 8, "friend" };
		text.onChatTransmit = new Object[] { 8, "chat" };
		text.onClickRepeat = new Object[] { 8, "repeat" };
		text.onTargetLeave = new Object[] { 8, "leave" };
		text.onDialogAbort = new Object[] { 8, "abort" };
		// Script 9 appends its int argument to its string. The test expects "scroll2" after two
		// wheel clicks, so the client replaces -2147483646 with the rotation.
		text.onScroll = new Object[] { 9, "scroll", -2147483646 };

		// server messages: inventories emptied (none held, then 5 and 6), inventory 6 and 5 set,
		// stats 3 and 2, run energy, weight, the ignore list
		Object[][] messages = { { 44, new int[0], "-" }, { 43, new int[] { 0, 6, 1, 0, 7, 0, 0, 0, 1 }, "-" }, { 43, new int[] { 0, 5, 1, 0, 7, 0, 0, 0, 1 }, "inv" },
				{ 44, new int[0], "inv" }, { 45, new int[] { 3, 5, 7, 0, 0, 0, 9 }, "-" }, { 45, new int[] { 2, 5, 7, 0, 0, 1, 0 }, "stat" }, { 46, new int[] { 80 }, "misc" },
				{ 47, new int[] { 255, 254 }, "misc" }, { 63, new int[0], "friend" } };
		for (Object[] m : messages) {
			// The text is reset to "-" before each message, so a handler that does not fire leaves
			// "-" to compare against.
			text.text = "-";
			int[] payload = (int[]) m[1];
			for (int i = 0; i < payload.length; i++) {
				// The payload is written at the start of the packet buffer with the offset
				// rewound, and packetLength is set through its multiplier, because handleMessage
				// reads these three fields.
				client.packetBuffer.bytes[i] = (byte) payload[i];
			}

			client.packetBuffer.offset = 0;
			client.packetLength = payload.length * 319022387;
			client.handleMessage((Integer) m[0]);
			// The message is handled first, and the text is compared only after a frame has been
			// drawn.
			ObjectDefinition.updateInterface(0);
			assertEquals(m[2], text.text, "message " + m[0]);
		}

		assertEquals(5, client.currentLevels[2]);
		assertEquals(7, client.baseLevels[2]);
		// Message 45's payload is stat 2, current level 5, base level 7, then the bytes 0, 0, 1,
		// 0, which read big-endian give 256.
		assertEquals(256, client.experience[2]);
		assertEquals(80, client.runEnergy * -1704784073);
		// Message 47's bytes 255 and 254 read as a signed short give -2.
		assertEquals(-2, client.weight * 2128463673);

		// After this call the next frame runs onChatTransmit, so the text reads "chat".
		ClientState.openArchive(0, "", "line", 742660528);
		ObjectDefinition.updateInterface(0);
		assertEquals("chat", text.text);
		// A held button over the text makes the frame run onClickRepeat; the button is cleared
		// right after so later frames see no press.
		GameConfig.pressedButton = pow(-443281081);
		ObjectDefinition.updateInterface(0);
		GameConfig.pressedButton = 0;
		assertEquals("repeat", text.text);
		// the spell-target mode left, a sub-interface of the group closed
		client.spellSelected = true;
		SoftRaster.cursorY = TEXT * pow(40174385);
		client.selectionX = -pow(-413499419);
		ColorBlender.reset((byte) 22);
		assertEquals("leave", text.text);
		CacheEntry2 dialog = new CacheEntry2();
		dialog.groupId = GROUP * -2062439719;
		// Closing a sub-interface whose group is GROUP runs onDialogAbort on that group's
		// components.
		EntityDefinition.resetLocalState(dialog, false, -776026704);
		assertEquals("abort", text.text);
		// the wheel, two clicks down
		client.mouseWheelRotation = 2 * pow(1449886505);
		ObjectDefinition.updateInterface(0);
		client.mouseWheelRotation = 0;
		// Two clicks down make script 9 append 2 to "scroll".
		assertEquals("scroll2", text.text);
	}

	@Test
	void scrollbarArrowsTrackAndWheel() {
		Terrain.loadGroup(GROUP, 164134766);
		Actor2 layer = Actor2.cache[GROUP][0];
		// bar at x 84, height 50 over content 200: arrows at y 0-15 and 34-49, thumb 8 on the track
		GameConfig.pressedButton = pow(-443281081);
		// A press at y 30 on the track moves the offset to 150, the full range of content 200 less
		// the bar's 50, and starts a drag.
		HuffmanCodec.handleScrollbar(layer, 84, 0, 50, 200, 90, 30, (byte) 0);
		assertEquals(150, layer.scrollY * -1719982665);
		assertTrue(client.scrollbarDragging);
		// A press on the up arrow at y 5 scrolls up by 4 in one call, from 150 to 146.
		HuffmanCodec.handleScrollbar(layer, 84, 0, 50, 200, 90, 5, (byte) 0);
		assertEquals(146, layer.scrollY * -1719982665);
		// The down arrow at y 45 scrolls back to 150, the maximum.
		HuffmanCodec.handleScrollbar(layer, 84, 0, 50, 200, 90, 45, (byte) 0);
		assertEquals(150, layer.scrollY * -1719982665);
		// no press: the track and arrows do nothing, the wheel scrolls
		GameConfig.pressedButton = 0;
		HuffmanCodec.handleScrollbar(layer, 84, 0, 50, 200, 90, 30, (byte) 0);
		assertEquals(150, layer.scrollY * -1719982665);
		// One wheel click up with no button held moves the offset from 150 to 105, a step of 45.
		client.mouseWheelRotation = -pow(1449886505);
		HuffmanCodec.handleScrollbar(layer, 84, 0, 50, 200, 90, 30, (byte) 0);
		client.mouseWheelRotation = 0;
		assertEquals(105, layer.scrollY * -1719982665);
	}

	@Test
	void scriptBranchesCallsAndFaults() {
		for (int i = 0; i < 12; i++) {
			run(20 + i);
			assertEquals(i % 2 == 0 ? 1 : 0, client.globalInts[0], "branch case " + i);
		}

		// the callee gets the arguments in push order and its own locals; its push is left to the caller
		run(3);
		// Script 4 stores its two ints in globals 2 and 3 and its string in string global 0, then
		// pushes 42, which script 3 stores in global 1.
		assertEquals(7, client.globalInts[2]);
		assertEquals(9, client.globalInts[3]);
		assertEquals("s", client.globalStrings[0]);
		assertEquals(42, client.globalInts[1]);

		// a fault ends the run where it happens and is reported, not thrown
		for (int id = 5; id <= 7; id++) {
			// Globals 5 and 6 are cleared before each run, so finding 1 in global 5 and 0 in
			// global 6 shows the fault came between the two stores.
			client.globalInts[5] = 0;
			client.globalInts[6] = 0;
			run(id);
			assertEquals(1, client.globalInts[5]);
			assertEquals(0, client.globalInts[6]);
		}

		// a missing script does nothing
		run(39);
	}

	@Test
	void legacyConditionsCompareScriptValues() {
		Terrain.loadGroup(GROUP, 164134766);
		Actor2 component = Actor2.cache[GROUP][2];
		// value script: varp 7 minus varp 8
		BitFields.values[7] = 12;
		BitFields.values[8] = 2;
		// The value script computes 12 - 2 = 10, and every case below compares against that.
		assertEquals(10, ConditionEvaluator.evaluate(component, 0, (byte) 0));
		// compare types 2 <, 3 >, 4 !=, else ==, against 10
		int[][] cases = { { 2, 9, 1 }, { 2, 10, 0 }, { 3, 11, 1 }, { 3, 10, 0 }, { 4, 11, 1 }, { 4, 10, 0 }, { 1, 10, 1 }, { 1, 11, 0 } };
		for (int[] c : cases) {
			component.comparisonTypes[0] = c[0];
			// Varp 7 is set to the case value plus 2 so that varp 7 minus varp 8 gives the case
			// value; for example, type 2 with 9 gives 9 < 10, which matches.
			BitFields.values[7] = c[1] + 2;
			assertEquals(c[2] == 1, ActorChecks.matchesAll(component, (byte) -75), "type " + c[0] + " value " + c[1]);
		}

		// With the script's first entry changed from 5, the evaluation yields -1; the next two
		// lines put the component back for the other tests.
		component.scripts[0][0] = 4;
		assertEquals(-1, ConditionEvaluator.evaluate(component, 0, (byte) 0));
		component.scripts[0][0] = 5;
		component.comparisonTypes[0] = 2;
	}

	@Test
	void closingAGroupDropsAllItsMenuOptions() {
		Terrain.loadGroup(GROUP, 164134766);
		// The menu is reset to closed and empty so the count below sees only these three options.
		client.menuOpen = false;
		client.menuOptionCount = 0;
		// one option of the open group, then two of group 0, which is not loaded: the top two
		ClientStateManager.queueMessage("Use", "", 57, 1, -1, TEXT, 285924627);
		ClientStateManager.queueMessage("Use", "", 57, 1, -1, 2, 285924627);
		ClientStateManager.queueMessage("Use", "", 57, 1, -1, 1, 285924627);
		CacheFileChecks.removeMatchingEntries(0);
		// Only the option aimed at TEXT survives, and it is now in slot 0.
		assertEquals(1, client.menuOptionCount * 164584831);
		assertEquals(TEXT, client.menuArguments2[0]);
	}

	/**
	 * The script id travels as the first element of args, and no further arguments are passed.
	 */
	static void run(int scriptId) {
		ScriptEvent event = new ScriptEvent();
		event.args = new Object[] { scriptId };
		ScriptVm.executeScript(event);
	}

	/**
	 * Returns the inverse of multiplier modulo 2^32, so a field holding x * pow(m) reads back as x
	 * when the client multiplies it by m. modInverse throws if the multiplier is even, because an
	 * even number has no inverse modulo 2^32.
	 */
	static int pow(int multiplier) {
		return (int) java.math.BigInteger.valueOf(multiplier & 0xffffffffL).modInverse(java.math.BigInteger.ONE.shiftLeft(32)).longValue();
	}

	// Components: x, y, width, height, parent file (65535 none), hidden; scripted ones after 0xff and type.

	static byte[] layer() throws IOException {
		Out o = new Out();
		// A type 0 layer, 100x50 at 0,0 with no parent, followed by two shorts, 100 and 200; the
		// second is read back as the scroll height.
		o.b(255).b(0).layout(0, 0, 100, 50, 65535).s(100).s(200);
		return scriptedTail(o, null, null).bytes();
	}

	static byte[] text() throws IOException {
		Out o = new Out();
		// A type 4 text whose parent is file 0: font 65535, the text "a", four zero bytes, and the
		// colour 0xffffff.
		o.b(255).b(4).layout(0, 0, 100, 20, 0).s(65535).str("a").b(0).b(0).b(0).b(0).i(0xffffff);
		// onLoad runs script 1 and onVarTransmit runs script 2.
		return scriptedTail(o, new int[] { 1 }, new int[] { 2 }).bytes();
	}

	static byte[] legacy() throws IOException {
		Out o = new Out();
		// rect, button none, one condition (< 10), one value script: varp 7, minus, varp 8, end
		o.b(3).layout(0, 20, 10, 10, 0).b(0).b(1).b(2).s(10).b(1).s(6).s(5).s(7).s(9).s(5).s(8).s(0);
		return o.b(1).i(0xff0000).str("").str("").s(0).str("").bytes();
	}

	/** An archive of the groups' files (null: no group). */
	static Archive archive(int index, byte[][][] groups) throws IOException {
		CacheBuilder cache = new CacheBuilder();
		for (int g = 0; g < groups.length; g++) {
			// The null check skips a group that has no files, so it is left out of the archive.
			for (int f = 0; groups[g] != null && f < groups[g].length; f++) {
				cache.add(index, g, f, null, groups[g][f]);
			}
		}

		return CacheTest.archive(cache, index);
	}

	/** Flags, option base, no options, drag settings, target verb, then 18 handlers (onLoad first, onVarTransmit sixth) and the var, inv and stat triggers. */
	static Out scriptedTail(Out o, int[] onLoad, int[] onVar) throws IOException {
		// After the fixed fields, each of the 18 handlers is a count followed by, per value, a
		// type byte of 0 and an int.
		o.i(0).str("").b(0).b(0).b(0).b(0).str("");
		for (int h = 0; h < 18; h++) {
			// Only handler 0 and handler 5 get values; every other handler writes a count of zero.
			int[] handler = h == 0 ? onLoad : h == 5 ? onVar : null;
			o.b(handler == null ? 0 : handler.length);
			for (int v = 0; handler != null && v < handler.length; v++) {
				o.b(0).i(handler[v]);
			}
		}

		// When onVar is given, one var trigger of varp 7 is written; the two trailing zero bytes
		// are the empty inventory and stat trigger counts.
		o.b(onVar == null ? 0 : 1);
		if (onVar != null) {
			o.i(7);
		}

		return o.b(0).b(0);
	}
}

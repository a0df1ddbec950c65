/*
 * Drives the full client against a local GameServer: it logs in, waits for the server to open
 * interface group 10 as the root, checks what that group's scripts filled in, scrolls a layer with
 * a wheel event and clicks a button that makes the server change a varp and an inventory. The game
 * loop runs on its own thread and fills the shared static client fields as messages arrive, so
 * most checks poll through InGame.waitFor instead of asserting at once.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseWheelEvent;

import org.junit.jupiter.api.Test;

/**
 * Against the server's stand-in: after the login the stand-in opens its game frame
 * (stubs/server/InterfaceContent.java). Its onLoad scripts show the enum entry of a varbit and
 * the inventory's size, its onInvTransmit script the item the stand-in put in an inventory, its
 * onStatTransmit script the stat the stand-in sent; the wheel scrolls the layer; a click on the
 * button sends its option to the stand-in, whose varp message changes the text and whose
 * inventory message moves the item out of the slot shown. Needs a display.
 */
class GameFrameTest {

	/**
	 * The group the server opens as the root; a component id is the group shifted left 16 bits,
	 * or'd with the file index, so component 1 is 10 << 16 | 1 = 655361.
	 */
	static final int GROUP = 10;

	@Test
	void theGameFrameOpensAndWorks() throws Exception {
		InGame.logIn("Zed");
		// Waits for the root id and for the group's loaded flag, because Actor2.cache[GROUP] is
		// read on the very next line.
		InGame.waitFor(() -> client.rootInterfaceId * -1543704729 == GROUP && Actor2.loaded[GROUP]);
		Actor2[] frame = Actor2.cache[GROUP];
		assertEquals(7, frame.length);
		assertEquals(GROUP << 16 | 1, frame[1].id * 1927800497);

		// onLoad: the text from the enum (varbit 0), the inventory size; onInvTransmit: the item and
		// count of slot 0; onStatTransmit: level/base level and experience; then run energy, weight
		assertEquals("Switch off", frame[1].text);
		assertEquals("28", frame[5].text);
		// These values are polled, not asserted, because the inventory, stat and weight updates
		// can be applied after the onLoad texts are set.
		InGame.waitFor(() -> frame[3].itemId * -988172459 == 1511 && "5/7, xp 1250".equals(frame[6].text) && client.weight * 2128463673 == 12);
		assertEquals(3, frame[3].itemQuantity * 1911995401);
		assertEquals(80, client.runEnergy * -1704784073);
		assertEquals("Zed", client.displayName);

		// the wheel over the scrollable layer (20, 60, 150x100, content 300 high)
		InGame.move(90, 110);
		// The pause gives the game loop time to take the move, so the wheel event below lands over
		// the layer.
		Thread.sleep(100L);
		MouseWheelHandler wheel = (MouseWheelHandler) client.mouseWheel;
		// Scroll amount 3 with wheel rotation 1, one notch down at the layer's centre; the
		// listener is called directly rather than through the AWT queue.
		wheel.mouseWheelMoved(new MouseWheelEvent(HslColour.canvas, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 90, 110, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		InGame.waitFor(() -> frame[2].scrollY * -1719982665 > 0);
		// Content 300 high in a layer 100 high leaves at most 300 - 100 = 200 to scroll, so the
		// offset must stay within that.
		assertTrue(frame[2].scrollY * -1719982665 <= 200);

		// the button (580, 400, 80x30, right of the scene view): its option goes to the stand-in, which sets the varp
		InGame.move(620, 415);
		Thread.sleep(100L);
		InGame.click(620, 415);
		InGame.waitFor(() -> "Switch on".equals(frame[1].text));
		// Varp 10 now holds 1, set by the varp message that answered the click.
		assertEquals(1, BitFields.values[10]);
		// and moves the item to slot 1: slot 0, shown, is empty
		InGame.waitFor(() -> frame[3].itemId * -988172459 == -1);
	}
}

/*
 * AWT calls the one shared listener on its event thread. keyPressed cleans the typed character,
 * sets the arrow flags and then, under lock, writes the game key code and the character into the
 * same slot before moving writeIndex on, so a slot is complete before the reader can reach it.
 * keyReleased and focusLost only change the arrow flags, and every key event is consumed.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The keyboard. One listener object takes the key and focus events of the canvas and queues each
 * pressed key in a 128-slot ring (the game's key code and the typed character); Numbers.pollSound
 * takes them out under the same lock. Also the client build number and the length of a string as
 * the packet buffer writes it.
 */
final class SoundPlayer implements KeyListener, FocusListener {
	static SoundPlayer instance = new SoundPlayer();
	static Object lock = new Object();
	/**
	 * Both arrays are indexed by the same ring slot, so a code and its character always travel
	 * together.
	 */
	static int[] eventCodes = new int[128];
	static char[] eventValues = new char[128];
	static int writeIndex;
	static int readIndex;
	/** The arrow keys held down: left, up, right, down (the camera turns and tilts with them). */
	static boolean[] arrowsHeld = new boolean[4];
	/** The client build (read with -1664421275 by ClientStateManager.getRevision); no file sets it. */
	static int revision;

	/** The bytes writeString puts out for text: one per character and the terminating 0. */
	static int encodedLength(String text, short guard) {
		// Counts chars, so a 5-character name gives 6.
		return text.length() + 1;
	}

	/** The game's key codes: 80 tab, 84 enter, 85 backspace; -1 for every other key. */
	private static int keyCode(int awtCode) {
		switch (awtCode) {
		case KeyEvent.VK_TAB:
			return 80;
		case KeyEvent.VK_ENTER:
			return 84;
		case KeyEvent.VK_BACK_SPACE:
			return 85;
		default:
			return -1;
		}
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		char c = event.getKeyChar();
		// Undefined characters, control characters and the 127..159 range become 0, so for them
		// only the key code carries meaning.
		if (c == KeyEvent.CHAR_UNDEFINED || c < ' ' || c >= 127 && c < 160) {
			c = 0;
		}

		setArrow(event.getKeyCode(), true);
		synchronized (lock) {
			// The & 127 wraps slot 127 back to 0; one slot always stays empty, so at most 127 keys
			// wait.
			int next = writeIndex * 2078360597 + 1 & 127;
			// A full ring drops the key rather than overwrite one not yet read.
			if (next != readIndex * 1419230613) {
				eventCodes[writeIndex * 2078360597] = keyCode(event.getKeyCode());
				eventValues[writeIndex * 2078360597] = c;
				writeIndex = next * -974755011;
			}
		}

		event.consume();
	}

	@Override
	public final void keyReleased(KeyEvent event) {
		setArrow(event.getKeyCode(), false);
		event.consume();
	}

	private static void setArrow(int awtCode, boolean held) {
		if (awtCode >= KeyEvent.VK_LEFT && awtCode <= KeyEvent.VK_DOWN) {
			// VK_LEFT, VK_UP, VK_RIGHT and VK_DOWN are consecutive AWT codes, giving indexes 0 to
			// 3.
			arrowsHeld[awtCode - KeyEvent.VK_LEFT] = held;
		}
	}

	@Override
	public final void keyTyped(KeyEvent event) {
		event.consume();
	}

	@Override
	public final void focusGained(FocusEvent event) {
	}

	@Override
	public final void focusLost(FocusEvent event) {
		// a key let go elsewhere is not seen
		java.util.Arrays.fill(arrowsHeld, false);
	}
}

/*
 * Turns AWT mouse and focus events into per-tick input for the game. The listener methods run on
 * the AWT event thread and write plain pending fields while holding the lock of the single
 * inputListener object. poll, called from the game loop, takes the same lock, copies those values
 * into encoded fields and clears the pending click, so a press is seen on exactly one tick. The
 * held state and the position stay until later events change them.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The mouse. One listener object takes the mouse, motion and focus events of the canvas and
 * records them in plain fields; poll, called once per game tick, copies them into the encoded
 * fields the game reads, so a click is seen for exactly one tick.
 */
final class GameConfig implements MouseListener, MouseMotionListener, FocusListener {
	/**
	 * poll locks this instance, so the listener registered on the canvas must be this same object
	 * for the lock to cover both sides.
	 */
	static GameConfig inputListener = new GameConfig();
	static int mode;
	/** The button held down as the listener sees it: 0 none, 1 left, 2 right. */
	static int inputState;
	/**
	 * -1 while the mouse is outside the canvas (set by mouseExited).
	 */
	static int pendingX = -1;
	static int pendingY = -1;
	static int pendingClickType;
	static int pendingClickX;
	static int pendingClickY;
	/**
	 * These hold encoded values; the initial numbers are the encoded defaults and are not read as
	 * raw coordinates.
	 */
	static int mouseX = 1006441119;
	static int mouseY = -591283779;
	static int pressedButton;
	static int clickType;
	static int clickX;
	static int clickY;

	static void poll() {
		synchronized (inputListener) {
			pressedButton = inputState * 1781549175;
			mouseX = pendingX * -1006441119;
			mouseY = pendingY * 591283779;
			clickType = pendingClickType * 690302445;
			clickX = pendingClickX * -2058291065;
			clickY = pendingClickY * 1757509775;
			// Only the click is cleared; the held button and the position carry over to the next
			// tick.
			pendingClickType = 0;
		}
	}

	@Override
	public final synchronized void mousePressed(MouseEvent event) {
		pendingX = event.getX();
		pendingY = event.getY();
		pendingClickX = event.getX();
		pendingClickY = event.getY();
		// AWT reports a right press as button 3; the meta key down with a press is one too
		if (event.getButton() == MouseEvent.BUTTON3 || event.isMetaDown()) {
			pendingClickType = 2;
			inputState = 2;
		} else {
			pendingClickType = 1;
			inputState = 1;
		}

		if (event.isPopupTrigger()) {
			event.consume();
		}
	}

	@Override
	public final synchronized void mouseReleased(MouseEvent event) {
		// Letting go clears only the held state. A click pressed and released between two polls is
		// still delivered once.
		inputState = 0;
		if (event.isPopupTrigger()) {
			event.consume();
		}
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		if (event.isPopupTrigger()) {
			event.consume();
		}
	}

	@Override
	public final synchronized void mouseEntered(MouseEvent event) {
		pendingX = event.getX();
		pendingY = event.getY();
	}

	@Override
	public final synchronized void mouseExited(MouseEvent event) {
		pendingX = -1;
		pendingY = -1;
	}

	@Override
	public final synchronized void mouseDragged(MouseEvent event) {
		pendingX = event.getX();
		pendingY = event.getY();
	}

	@Override
	public final synchronized void mouseMoved(MouseEvent event) {
		pendingX = event.getX();
		pendingY = event.getY();
	}

	@Override
	public final void focusGained(FocusEvent event) {
	}

	@Override
	public final synchronized void focusLost(FocusEvent event) {
		// Clearing the held state on focus loss keeps a button from staying down when its release
		// goes to another window.
		inputState = 0;
	}
}

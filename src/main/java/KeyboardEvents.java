/**
 * The game key code of the key event Numbers.pollSound took last (stored x1152045705).
 */
final class KeyboardEvents {
	/**
	 * A key code of 0 is stored as 0; any other raw value must be decoded before use.
	 */
	static int keyCode;
}

/**
 * The character of the key event Numbers.pollSound took last, 0 for a key without one.
 */
final class KeyboardState {
	/**
	 * One UTF-16 unit, so it cannot hold a character beyond U+FFFF.
	 */
	static char typedChar;
}

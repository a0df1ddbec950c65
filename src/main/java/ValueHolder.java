/**
 * The connection kept when the game connection is lost, for the reconnect.
 */
public final class ValueHolder {
	/**
	 * Typed Object, so readers must cast it back to the connection type.
	 */
	static Object saved;
}

/**
 * A cache emptied with the others when the session is reset.
 */
public class OutputManager {

	/**
	 * Holds 64 entries and drops the least recently used past that.
	 */
	static ObjectCache instance = new ObjectCache(64);
}

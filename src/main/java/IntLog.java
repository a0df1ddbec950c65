/**
 * Holds the config archive (archive 2) as set at start-up.
 */
public class IntLog {

	/**
	 * Stays null until start-up assigns it; readers must run after that.
	 */
	static Archive configArchive;
}

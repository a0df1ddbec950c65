/**
 * Files of the disk cache: the data file, the master index file and the last file, with the
 * number of archive index files (Settings.handlers).
 */
public class Resources {

	/**
	 * The three cache files named above share the UiRenderer type with the index files in
	 * Settings.handlers.
	 */
	static UiRenderer primary;

	static UiRenderer secondary;

	static UiRenderer tertiary;

	// Kept multiplied by -587474079.
	static int handlerCount;
}

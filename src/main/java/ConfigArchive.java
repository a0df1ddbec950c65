/**
 * The config archive as the var code sees it, and the number of var definitions (group 16).
 */
public class ConfigArchive {

	/**
	 * A shared static handle; null until it is assigned.
	 */
	static Archive archive;

	// Kept multiplied by 1679252271.
	static int fileCount;
}

/**
 * Names of the cache folders looked for under each of CacheRoots.labels.
 */
public class CacheFolders {

	/**
	 * Two names, with the dotted one first in the array.
	 */
	static String[] buttonLabels = {".cache", "cache"};
}

/**
 * The cache directory in use, as found by UiRenderer.getCacheDirectory at start.
 */
public class StoragePaths {

	/**
	 * Has no initial value, so it reads null until a path is stored.
	 */
	static String cacheDirectory;
}

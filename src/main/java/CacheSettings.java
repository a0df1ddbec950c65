/**
 * The user's home directory: system property "client.home", else "user.home".
 */
public class CacheSettings {

	/**
	 * Read once at class load; "." when neither property is set.
	 */
	static String homeDirectory = System.getProperty("client.home", System.getProperty("user.home", "."));
}

/**
 * Archive 8 (sprites), the region keys and two values of the environment.
 */
public class ArchiveIndex {

	static Archive archive8;

	static String javaVendor;

	// The world list address: system property "client.worldlist", else a server on this machine.
	static String listUrl = System.getProperty("client.worldlist", "http://localhost:8080/worldlist");

	/**
	 * Left null here; the outer index picks a region and its inner array holds that region's key
	 * values.
	 */
	static int[][] xteaKeys;
}

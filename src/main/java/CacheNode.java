/**
 * Holds two of the cache archives opened at start-up: 13 (fonts) and 15 (music patches).
 */
public class CacheNode {

	/**
	 * Static and null until assigned, so one archive object is shared by every reader.
	 */
	static Archive archive13;

	static Archive archive15;
}

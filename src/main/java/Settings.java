/**
 * The index files of the disk cache, one per archive.
 */
public class Settings {

	/**
	 * One index file per archive; their number is kept in Resources.handlerCount.
	 */
	static UiRenderer[] handlers;
}

/**
 * The preferences of this machine, read from the preferences file at start and saved by
 * Scene.loadChecksums.
 */
public class Preferences {

	static ClientActions options = new ClientActions();
}

/**
 * The port of the game service chosen on the world list.
 */
public class Connection {

	// Kept multiplied by -1707571271 (SectorStore sets it from client.primaryPort).
	static int activePort;
}

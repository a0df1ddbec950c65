/**
 * A name on the friend or ignore list: the name and the one it had before. A friend also has the
 * world it is on (stored x1871200683) and its clan rank (x1799439087). The statics are shared
 * state of other parts: the map file ids of the region being loaded, the open menu's x, the mouse
 * recorder, and the flags of an interface component.
 */
final class FriendEntry {
	static int[] mapFileIds;
	static int menuX;
	static WorldTileHelper tileHelper;
	String name;
	String previousName;
	/**
	 * world and rank are stored encoded; read them back with the multipliers given above.
	 */
	int world;
	int rank;

	/**
	 * The component's flags: bit n+1 enables option n, bits 17-19 count the parents a drag moves,
	 * bits 28 and 29 allow dragging.
	 */
	static int getFlags(Actor2 component, int guard) {
		// Returns the raw field, and callers test bits of it: option 0 is enabled when (flags >> 1
		// & 1) != 0. The guard is not used.
		return component.flags;
	}
}

/**
 * Holds the loop flag of the queued music track and two title and head-icon sprite slots.
 */
public class TileRotation {

	/**
	 * Whether the queued music track loops.
	 */
	static boolean trackLoops;

	/**
	 * The prayer head icons, null until assigned.
	 */
	static CacheOwner[] headIconsPrayer;

	/**
	 * One sprite for a title-screen button.
	 */
	static IndexedSprite titleButtonSprite;
}

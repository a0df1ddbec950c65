/**
 * The minimap's frame; its transparent (0) pixels are where the map shows through.
 */
public class MapBackground {

	/**
	 * Starts null; one static frame serves every draw.
	 */
	static IndexedSprite mapBack;
}

/**
 * The world list's sort arrows (up and down, plain and highlighted).
 */
public class TitleArrows {

	/**
	 * Null until the four sort arrow sprites are stored.
	 */
	static IndexedSprite[] arrows;
}

/**
 * Holder of statics: the sprite archive the interfaces draw from, and the row starts of the
 * minimap's shape.
 */
public class UiGlobals {

	/**
	 * The archive that getSprite and getFont load from; null until assigned.
	 */
	static Archive spriteArchive;

	/**
	 * One start per minimap row, null until filled.
	 */
	static int[] minimapLineStarts;
}

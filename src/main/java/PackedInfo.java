/**
 * The palette of the sprite file SpriteLoader decoded last (entry 0 is transparent); part of the
 * decoder's shared state, cleared by SpriteLoader.clearSpriteData.
 */
public class PackedInfo {

	/**
	 * Null until the first sprite file is decoded.
	 */
	static int[] tableData;
}

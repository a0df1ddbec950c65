/**
 * Loads single full-colour sprites.
 */
public class ImageLoader {

	/**
	 * The first frame of the sprite file, or null while its bytes are not there.
	 */
	static CacheOwner loadSprite(Archive archive, int groupId, int fileId, int guard) {
		// Takes frame 0 of the set; any further frames of the file are ignored here.
		CacheOwner[] frames = SpriteLoader.loadFrameSet(archive, groupId, fileId);
		return frames == null ? null : frames[0];
	}
}

// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

/**
 * Part of the game server's stand-in: the textures (archive 9, group 0, a file per texture id)
 * that StartupLoader stage 90 builds the texture loader from, blank: one plain grey texture. A
 * definition is the average colour (short), opaque (1), the sprite group in the sprite archive
 * (short; its file 0), the scroll direction (0: none) and rate.
 */
public final class TextureContent {

	static final int SPRITE_GROUP = 200;

	public static void add(CacheBuilder cache) {
		cache.add(9, 0, 0, null, new byte[] {0, 0, 1, (byte) (SPRITE_GROUP >> 8), (byte) SPRITE_GROUP, 0, 0});
		cache.add(8, SPRITE_GROUP, 0, null, SpriteContent.plain(1, 8, 8, 0x808080));
	}
}

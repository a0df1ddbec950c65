// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Part of the game server's stand-in: the named sprites of the sprite archive (8) that loading
 * waits for (StartupLoader stages 60 and 80, the title and world-list screens), blank: plain
 * one-colour frames, mapback a one-colour frame with the compass and minimap areas transparent.
 * Also the sprite file format the client's SpriteLoader.decodeSprites reads, for the other
 * content classes.
 */
public final class SpriteContent {

	/** Sprite groups take the ids from here on, in the order below. */
	static final int FIRST_GROUP = 0;

	/** name, frames, width, height, colour. */
	private static final Object[][] SPRITES = {
		{"logo", 1, 300, 60, 0xc8a040},
		{"titlebox", 1, 360, 200, 0x3c3428},
		{"titlebutton", 1, 147, 41, 0x5a4c38},
		{"runes", 12, 32, 32, 0xffffff},
		{"title_mute", 2, 32, 32, 0x808080},
		{"sl_back", 2, 88, 19, 0x5a4c38},
		{"sl_flags", 16, 16, 11, 0x808080},
		{"sl_arrows", 4, 15, 12, 0xc8a040},
		{"sl_stars", 2, 11, 11, 0xc8a040},
		{"sl_button", 1, 88, 24, 0x5a4c38},
		{"compass", 1, 33, 33, 0xc8a040},
		{"mapedge", 1, 16, 16, 0x5a4c38},
		{"mapscene", 1, 8, 8, 0x808080},
		{"mapfunction", 1, 15, 15, 0x808080},
		{"hitmarks", 4, 15, 15, 0xc00000},
		{"headicons_pk", 2, 25, 25, 0x808080},
		{"headicons_prayer", 8, 25, 25, 0x808080},
		{"headicons_hint", 2, 25, 25, 0xc8a040},
		{"mapmarker", 2, 15, 15, 0xc8a040},
		{"cross", 8, 16, 16, 0xc0c000},
		{"mapdots", 5, 4, 4, 0xffffff},
		{"scrollbar", 2, 16, 16, 0x5a4c38},
		{"mod_icons", 2, 13, 13, 0xc8a040},
	};

	/** Adds the named sprites and mapback to archive 8. */
	public static void add(CacheBuilder cache) {
		int group = FIRST_GROUP;
		for (Object[] sprite : SPRITES) {
			int frames = (Integer) sprite[1];
			cache.add(8, group++, 0, (String) sprite[0], plain(frames, (Integer) sprite[2], (Integer) sprite[3], (Integer) sprite[4]));
		}

		cache.add(8, group, 0, "mapback", mapback());
	}

	/** frames frames of width x height, all of one colour. */
	static byte[] plain(int frames, int width, int height, int colour) {
		byte[][] pixels = new byte[frames][width * height];
		for (byte[] frame : pixels) {
			Arrays.fill(frame, (byte) 1);
		}

		return encode(width, height, colour, pixels);
	}

	/**
	 * The minimap frame (172 x 156): one colour, transparent (index 0) in a circle of radius 16 at
	 * the top left (the compass) and an ellipse in columns 26..170, rows 4..156 (the minimap),
	 * so that each row of the shapes StartupLoader measures has one run.
	 */
	private static byte[] mapback() {
		int width = 172;
		int height = 156;
		byte[] pixels = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean compass = (x - 16) * (x - 16) + (y - 16) * (y - 16) <= 256;
				double dx = (x - 98) / 72.0D;
				double dy = (y - 80) / 76.0D;
				boolean minimap = dx * dx + dy * dy <= 1.0D;
				pixels[x + y * width] = (byte) (compass || minimap ? 0 : 1);
			}
		}

		return encode(width, height, 0x3c3428, new byte[][] {pixels});
	}

	/**
	 * A sprite file of frames of one size and a palette of one colour (index 1; 0 is
	 * transparent): each frame's order byte (0, row by row) and index bytes, then the palette
	 * (3 bytes an entry, entry 0 not stored), then the trailer: canvas width and height, palette
	 * size - 1, the frames' y offsets, x offsets, widths, heights (0 offsets), the frame count.
	 */
	static byte[] encode(int width, int height, int colour, byte[][] frames) {
		int[] widths = new int[frames.length];
		int[] heights = new int[frames.length];
		Arrays.fill(widths, width);
		Arrays.fill(heights, height);
		return encode(width, height, widths, heights, colour, frames);
	}

	/** As above with a size for each frame. */
	static byte[] encode(int canvasWidth, int canvasHeight, int[] widths, int[] heights, int colour, byte[][] frames) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (byte[] frame : frames) {
				out.writeByte(0);
				out.write(frame);
			}

			out.writeByte(colour >> 16);
			out.writeShort(colour);
			out.writeShort(canvasWidth);
			out.writeShort(canvasHeight);
			out.writeByte(1);
			for (int i = 0; i < frames.length * 2; i++) {
				out.writeShort(0);
			}

			for (int width : widths) {
				out.writeShort(width);
			}

			for (int height : heights) {
				out.writeShort(height);
			}

			out.writeShort(frames.length);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

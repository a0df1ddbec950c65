// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.util.Arrays;

/**
 * Part of the game server's stand-in: the three fonts loading waits for (StartupLoader stage 50:
 * p11_full, p12_full, b12_full), blank: each printable CP1252 code a plain box. A font is a
 * sprite file in the sprite archive (8), one frame per code, and under the same group and file
 * in the font archive (13) its metrics: the advance of each code (256 bytes), then the ascent.
 */
public final class FontContent {

	/** name, box width, box height, ascent; group ids from 100 on in archives 8 and 13. */
	private static final Object[][] FONTS = {
		{"p11_full", 4, 8, 11},
		{"p12_full", 5, 9, 12},
		{"b12_full", 6, 9, 12},
	};

	public static void add(CacheBuilder cache) {
		int group = 100;
		for (Object[] font : FONTS) {
			int width = (Integer) font[1];
			int height = (Integer) font[2];
			int[] widths = new int[256];
			int[] heights = new int[256];
			byte[][] glyphs = new byte[256][];
			byte[] metrics = new byte[257];
			for (int code = 0; code < 256; code++) {
				boolean printable = code > 32 && code < 127 || code > 160;
				widths[code] = printable ? width : 1;
				heights[code] = printable ? height : 1;
				glyphs[code] = new byte[widths[code] * heights[code]];
				if (printable) {
					Arrays.fill(glyphs[code], (byte) 1);
					metrics[code] = (byte) (width + 2);
				} else if (code == 32 || code == 160) {
					metrics[code] = (byte) (width - 1);
				}
			}

			metrics[256] = ((Integer) font[3]).byteValue();
			cache.add(8, group, 0, (String) font[0], SpriteContent.encode(width, height, widths, heights, 0xffffff, glyphs));
			cache.add(13, group, 0, (String) font[0], metrics);
			group++;
		}
	}
}

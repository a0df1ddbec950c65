/*
 * Text is measured and drawn by the same tag scanner: getTextWidth sums advances, wrap splits at
 * <br> and spaces by those widths, and drawInBox aligns each wrapped line before drawLine walks
 * the characters again and hands each glyph to the abstract clipped blitters. Advances always come
 * from the metrics, while the glyph arrays may be null, in which case drawing only moves x.
 * textColour is shared state set by every drawLine and changed by colour tags as the line is
 * walked, so it holds only during one call.
 */
import java.util.ArrayList;
import java.util.List;

/**
 * A bitmap font: one glyph mask per CP1252 code (a byte per pixel, non-zero is ink) and a metrics
 * file with the advance of each code (256 bytes) followed by the ascent (1 byte). Built from the
 * metrics alone it can only measure text.
 *
 * Text may hold tags: <col=RRGGBB> and </col> (colour), <br> (line break, in the boxed and
 * measuring calls), <lt> and <gt> (the characters < and >) and <img=N> (mod icon N).
 */
public abstract class TextWrapper extends Raster {

	static IndexedSprite[] modIcons;

	/**
	 * Indexed by the 0..255 code that code() gives, so every character has an entry.
	 */
	int[] advances = new int[256];

	int fontHeight;

	/**
	 * Parallel per-code arrays, left null by the metrics-only constructor.
	 */
	int[] glyphXOffsets;

	int[] glyphYOffsets;

	int[] glyphWidths;

	int[] glyphHeights;

	byte[][] glyphs;

	// The colour of the text being drawn; the tags change it.
	private int textColour;

	TextWrapper(byte[] metrics) {
		this.readMetrics(metrics);
	}

	TextWrapper(byte[] metrics, int[] xOffsets, int[] yOffsets, int[] widths, int[] heights, int[] palette, byte[][] glyphs) {
		this.glyphXOffsets = xOffsets;
		this.glyphYOffsets = yOffsets;
		this.glyphWidths = widths;
		this.glyphHeights = heights;
		this.glyphs = glyphs;
		this.readMetrics(metrics);
	}

	/**
	 * Needs at least 257 bytes; the & 255 reads each byte as 0..255.
	 */
	private void readMetrics(byte[] metrics) {
		for (int i = 0; i < 256; ++i) {
			this.advances[i] = metrics[i] & 255;
		}

		this.fontHeight = metrics[256] & 255;
	}

	abstract void drawTransparentClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha);

	abstract void drawTransparentClippedPlain(byte[] alphaData, int x, int y, int width, int height, int color);

	abstract void drawTintedClipped(byte[] alphaData, int x, int y, int width, int height, int color);

	abstract void drawAlphaClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha);

	abstract void drawFlippedClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha);

	abstract void drawShadowClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha);

	abstract void drawOutlineClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha);

	/**
	 * Writes color wherever the mask is non-zero; the steps skip to the next row.
	 */
	static void plotMask(int[] dest, byte[] mask, int color, int srcOffset, int destOffset, int width, int height, int destStep, int srcStep) {
		// The steps make up the difference in row length: a 10-pixel glyph drawn into a 765-wide
		// buffer passes destStep 755 and srcStep 0.
		for (int row = 0; row < height; ++row) {
			for (int col = 0; col < width; ++col) {
				if (mask[srcOffset++] != 0) {
					dest[destOffset] = color;
				}

				++destOffset;
			}

			destOffset += destStep;
			srcOffset += srcStep;
		}
	}

	/**
	 * As plotMask, mixing color over the pixels at alpha (0..256).
	 */
	static void plotMaskAlpha(int[] dest, byte[] mask, int color, int srcOffset, int destOffset, int width, int height, int destStep, int srcStep, int alpha) {
		for (int row = 0; row < height; ++row) {
			for (int col = 0; col < width; ++col) {
				if (mask[srcOffset++] != 0) {
					dest[destOffset] = blend(dest[destOffset], color, alpha);
				}

				++destOffset;
			}

			destOffset += destStep;
			srcOffset += srcStep;
		}
	}

	/**
	 * Makes text show as typed: < and > become the tags that draw them.
	 */
	static String escapeTags(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '<') {
				out.append("<lt>");
			} else if (c == '>') {
				out.append("<gt>");
			} else {
				out.append(c);
			}
		}

		return out.toString();
	}

	private static int code(char c) {
		// The & 255 keeps the result a valid index into the 256 advances.
		return MapRegion.encodeCp1252(c, (short) -1455) & 255;
	}

	/**
	 * The width of one line of text, tags left out.
	 */
	int getTextWidth(String text) {
		if (text == null) {
			return 0;
		}

		int width = 0;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// A < with no later > is measured as an ordinary character, and drawLine draws it the
			// same way.
			if (c == '<') {
				int end = text.indexOf('>', i + 1);
				if (end >= 0) {
					String tag = text.substring(i + 1, end);
					i = end;
					if (tag.equals("lt")) {
						width += this.advances[60];
					} else if (tag.equals("gt")) {
						width += this.advances[62];
					} else if (tag.startsWith("img=")) {
						IndexedSprite icon = icon(tag);
						if (icon != null) {
							width += icon.width;
						}
					}

					// Colour tags and unknown tags add no width.
					continue;
				}
			}

			width += this.advances[code(c)];
		}

		return width;
	}

	private static IndexedSprite icon(String tag) {
		try {
			// A non-number, a negative id or one past the table gives null, so the tag takes no
			// space and draws nothing.
			int id = Integer.parseInt(tag.substring(4));
			return modIcons != null && id >= 0 && id < modIcons.length ? modIcons[id] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Breaks text into lines no wider than maxWidth (when it is above 0), at <br> tags and after
	 * spaces; a word too long for a line stays whole.
	 */
	private List<String> wrap(String text, int maxWidth) {
		List<String> lines = new ArrayList<>();
		// The -1 limit keeps empty parts, so text ending in <br> yields a last empty line.
		for (String part : text.split("<br>", -1)) {
			if (maxWidth <= 0 || this.getTextWidth(part) <= maxWidth) {
				lines.add(part);
				continue;
			}

			String line = "";
			for (String word : part.split(" ", -1)) {
				String joined = line.isEmpty() ? word : line + " " + word;
				// The first word of a line is always kept, so a word wider than maxWidth gets a
				// line of its own.
				if (!line.isEmpty() && this.getTextWidth(joined) > maxWidth) {
					lines.add(line);
					line = word;
				} else {
					line = joined;
				}
			}

			lines.add(line);
		}

		return lines;
	}

	int countLines(String text, int maxWidth) {
		return this.wrap(text, maxWidth).size();
	}

	int getMaxLineWidth(String text, int maxWidth) {
		int widest = 0;
		for (String line : this.wrap(text, maxWidth)) {
			widest = Math.max(widest, this.getTextWidth(line));
		}

		return widest;
	}

	/**
	 * Draws text with its left end at x and its baseline at y; shadow -1 means no shadow.
	 */
	void drawLeft(String text, int x, int y, int colour, int shadow) {
		if (text != null) {
			this.drawLine(text, x, y, colour, shadow, null);
		}
	}

	void drawCentered(String text, int x, int y, int colour, int shadow) {
		if (text != null) {
			this.drawLine(text, x - this.getTextWidth(text) / 2, y, colour, shadow, null);
		}
	}

	/**
	 * Draws text with each character moved up and down on a wave that moves with cycle.
	 */
	void drawAnimatedString(String text, int x, int y, int colour, int shadow, int cycle) {
		if (text == null) {
			return;
		}

		int[] rise = new int[text.length()];
		for (int i = 0; i < rise.length; ++i) {
			// Each rise lies within -3..3 pixels; neighbours are half a radian apart and the wave
			// moves a fifth of a radian per cycle.
			rise[i] = (int) (Math.sin(i / 2.0D + cycle / 5.0D) * 3.0D);
		}

		this.drawLine(text, x, y, colour, shadow, rise);
	}

	/**
	 * Draws text wrapped to the box (x, y, width, height). xAlign and yAlign: 0 left/top,
	 * 1 centre, 2 right/bottom. lineHeight 0 means the font height.
	 */
	void drawInBox(String text, int x, int y, int width, int height, int colour, int shadow, int xAlign, int yAlign, int lineHeight) {
		if (text == null) {
			return;
		}

		if (lineHeight == 0) {
			lineHeight = this.fontHeight;
		}

		List<String> lines = this.wrap(text, width);
		int baseline;
		if (yAlign == 1) {
			// Centred: height 40 and two lines of 12 leave 16, so the first baseline is y + 8 +
			// fontHeight, a font height below the first line's top.
			baseline = y + (height - lineHeight * lines.size()) / 2 + this.fontHeight;
		} else if (yAlign == 2) {
			baseline = y + height - lineHeight * lines.size() + this.fontHeight;
		} else {
			baseline = y + this.fontHeight;
		}

		for (String line : lines) {
			int lineX = x;
			if (xAlign == 1) {
				// Each wrapped line is aligned by its own width, so lines of different lengths are
				// centred separately.
				lineX = x + (width - this.getTextWidth(line)) / 2;
			} else if (xAlign == 2) {
				lineX = x + width - this.getTextWidth(line);
			}

			this.drawLine(line, lineX, baseline, colour, shadow, null);
			baseline += lineHeight;
		}
	}

	/**
	 * The glyph loop: reads tags, draws each glyph (and its shadow one pixel down-right). rise
	 * moves single characters up (the wave).
	 */
	private void drawLine(String text, int x, int y, int colour, int shadow, int[] rise) {
		// Reset for every line, so a <col> left open in one wrapped line does not carry into the
		// next.
		this.textColour = colour;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '<') {
				int end = text.indexOf('>', i + 1);
				if (end >= 0) {
					String tag = text.substring(i + 1, end);
					i = end;
					if (tag.equals("lt")) {
						// i now points at the tag's >, so a drawn < or > takes the rise of that
						// position.
						x = this.drawGlyph(60, x, y, shadow, rise == null ? 0 : rise[i]);
					} else if (tag.equals("gt")) {
						x = this.drawGlyph(62, x, y, shadow, rise == null ? 0 : rise[i]);
					} else if (tag.startsWith("img=")) {
						IndexedSprite icon = icon(tag);
						if (icon != null) {
							// The icon's top is placed so that its last row sits on the baseline.
							icon.draw(x, y - icon.height + 1);
							x += icon.width;
						}
					} else if (tag.startsWith("col=")) {
						try {
							// The value is hex: <col=ff0000> sets 0xff0000.
							this.textColour = Integer.parseInt(tag.substring(4), 16);
						} catch (NumberFormatException e) {
							// A tag with a bad colour is left out.
						}
					} else if (tag.equals("/col")) {
						this.textColour = colour;
					}

					continue;
				}
			}

			x = this.drawGlyph(code(c), x, y, shadow, rise == null ? 0 : rise[i]);
		}
	}

	private int drawGlyph(int code, int x, int y, int shadow, int rise) {
		int advance = this.advances[code];
		// A code with no glyph, or a font with no glyphs, still advances x.
		if (this.glyphs != null && code < this.glyphs.length && this.glyphs[code] != null) {
			int glyphX = x + this.glyphXOffsets[code];
			// The glyph's top: a font height above the baseline plus its own offset, raised by
			// rise.
			int glyphY = y - this.fontHeight + this.glyphYOffsets[code] - rise;
			int width = this.glyphWidths[code];
			int height = this.glyphHeights[code];
			if (shadow != -1) {
				// The shadow is drawn first so the glyph covers it where they overlap.
				this.drawTintedClipped(this.glyphs[code], glyphX + 1, glyphY + 1, width, height, shadow);
			}

			this.drawTransparentClippedPlain(this.glyphs[code], glyphX, glyphY, width, height, this.textColour);
		}

		return x + advance;
	}
}

/**
 * The 2D drawing target: the pixel array of the current back buffer (0xRRGGBB per pixel), its
 * size and a clip rectangle. Every 2D draw (rectangles, lines, sprites, text) writes here.
 */
public class Raster {

	/**
	 * Row-major: pixel (x, y) sits at x + y * rasterWidth.
	 */
	static int[] pixels;

	static int rasterWidth;

	static int rasterHeight;

	// The clip is left/top inclusive, right/bottom exclusive.
	static int clipLeft;

	static int clipTop;

	static int clipRight;

	static int clipBottom;

	/**
	 * Makes the given array the drawing target and clears the clip to the whole of it.
	 */
	static void setRaster(int[] pixels, int width, int height) {
		Raster.pixels = pixels;
		rasterWidth = width;
		rasterHeight = height;
		// fillRectAlt sets the clip, not pixels; here it opens the clip to the whole new target,
		// so an earlier clip cannot cut draws on it.
		fillRectAlt(0, 0, width, height);
	}

	/**
	 * Fills the whole target with black.
	 */
	static void clear() {
		// Writes every pixel and ignores the clip.
		int count = rasterWidth * rasterHeight;
		for (int i = 0; i < count; ++i) {
			pixels[i] = 0;
		}
	}

	static void resetClip() {
		clipLeft = 0;
		clipTop = 0;
		clipRight = rasterWidth;
		clipBottom = rasterHeight;
	}

	/**
	 * Sets the clip to the given edges (left, top, right, bottom), kept inside the target.
	 */
	static void fillRectAlt(int left, int top, int right, int bottom) {
		// Only clamps to the target: a left beyond right is kept, and draws then fill nothing
		// because their widths come out negative.
		if (left < 0) {
			left = 0;
		}

		if (top < 0) {
			top = 0;
		}

		if (right > rasterWidth) {
			right = rasterWidth;
		}

		if (bottom > rasterHeight) {
			bottom = rasterHeight;
		}

		clipLeft = left;
		clipTop = top;
		clipRight = right;
		clipBottom = bottom;
	}

	static void fillRect(int x, int y, int width, int height, int colour) {
		// With clipLeft 0, x -5 and width 20 become x 0 and width 15.
		if (x < clipLeft) {
			width -= clipLeft - x;
			x = clipLeft;
		}

		if (y < clipTop) {
			height -= clipTop - y;
			y = clipTop;
		}

		if (x + width > clipRight) {
			width = clipRight - x;
		}

		if (y + height > clipBottom) {
			height = clipBottom - y;
		}

		// A width or height of 0 or less skips the loops, so a rectangle wholly outside the clip
		// draws nothing.
		for (int row = 0; row < height; ++row) {
			int pos = x + (y + row) * rasterWidth;
			for (int col = 0; col < width; ++col) {
				pixels[pos++] = colour;
			}
		}
	}

	/**
	 * Blends colour over the rectangle; alpha 256 is opaque, 0 leaves the pixels as they are.
	 */
	static void fillRectAlpha(int x, int y, int width, int height, int colour, int alpha) {
		if (x < clipLeft) {
			width -= clipLeft - x;
			x = clipLeft;
		}

		if (y < clipTop) {
			height -= clipTop - y;
			y = clipTop;
		}

		if (x + width > clipRight) {
			width = clipRight - x;
		}

		if (y + height > clipBottom) {
			height = clipBottom - y;
		}

		for (int row = 0; row < height; ++row) {
			int pos = x + (y + row) * rasterWidth;
			for (int col = 0; col < width; ++col) {
				// Each pixel is mixed in place, so overlapping calls build on each other.
				pixels[pos] = blend(pixels[pos], colour, alpha);
				++pos;
			}
		}
	}

	/**
	 * A vertical gradient from top to bottom colour.
	 */
	static void fillGradient(int x, int y, int width, int height, int top, int bottom) {
		for (int row = 0; row < height; ++row) {
			// Alpha runs from 0 on the first row to 256 on the last: height 3 gives 0, 128 and
			// 256, and a single row takes the top colour.
			int alpha = height > 1 ? row * 256 / (height - 1) : 0;
			// drawHorizontalLine does the clipping and skips rows outside the clip.
			drawHorizontalLine(x, y + row, width, blend(top, bottom, alpha));
		}
	}

	static void drawRect(int x, int y, int width, int height, int colour) {
		// Corner pixels are drawn twice, once by each line that meets there.
		drawHorizontalLine(x, y, width, colour);
		drawHorizontalLine(x, y + height - 1, width, colour);
		drawVerticalLine(x, y, height, colour);
		drawVerticalLine(x + width - 1, y, height, colour);
	}

	static void drawHorizontalLine(int x, int y, int length, int colour) {
		// A row outside the clip draws nothing; a length cut to 0 or less leaves the loop empty.
		if (y < clipTop || y >= clipBottom) {
			return;
		}

		if (x < clipLeft) {
			length -= clipLeft - x;
			x = clipLeft;
		}

		if (x + length > clipRight) {
			length = clipRight - x;
		}

		int pos = x + y * rasterWidth;
		for (int i = 0; i < length; ++i) {
			pixels[pos + i] = colour;
		}
	}

	static void drawVerticalLine(int x, int y, int length, int colour) {
		if (x < clipLeft || x >= clipRight) {
			return;
		}

		if (y < clipTop) {
			length -= clipTop - y;
			y = clipTop;
		}

		if (y + length > clipBottom) {
			length = clipBottom - y;
		}

		int pos = x + y * rasterWidth;
		for (int i = 0; i < length; ++i) {
			// Each step moves one row down.
			pixels[pos + i * rasterWidth] = colour;
		}
	}

	/**
	 * Mixes two 0xRRGGBB colours: alpha 0 gives under, 256 gives over.
	 */
	static int blend(int under, int over, int alpha) {
		// Red and blue mix in one multiply and green in another, each with 8 spare bits; >>> 8
		// divides by 256 and, unlike >>, treats red in the sign bit as unsigned. For black under
		// red at alpha 128, 0xff0000 times 128 masks to 0x7f000000 and shifts to 0x7f0000.
		int rest = 256 - alpha;
		return ((under & 0xff00ff) * rest + (over & 0xff00ff) * alpha & 0xff00ff00) + ((under & 0xff00) * rest + (over & 0xff00) * alpha & 0xff0000) >>> 8;
	}
}

/**
 * A palette sprite: one byte per pixel indexing palette, where index 0 is transparent.
 * spriteWidth and canvasWidth are the full frame size, xOffset/yOffset the place in it.
 */
public class IndexedSprite extends Raster {

	byte[] pixels;

	int[] palette;

	int width;

	int height;

	int xOffset;

	int yOffset;

	int spriteWidth;

	int canvasWidth;

	/**
	 * Draws at (x, y) plus the frame offsets, skipping index 0.
	 */
	void draw(int x, int y) {
		x += this.xOffset;
		y += this.yOffset;
		// The sprite rectangle is cut to the clip bounds. If nothing is left, the loops do not
		// run.
		int startX = Math.max(x, clipLeft);
		int endX = Math.min(x + this.width, clipRight);
		int startY = Math.max(y, clipTop);
		int endY = Math.min(y + this.height, clipBottom);
		for (int destY = startY; destY < endY; ++destY) {
			// The source index is the row in the sprite times width, plus the columns cut off on
			// the left.
			int src = startX - x + (destY - y) * this.width;
			int dest = startX + destY * rasterWidth;
			for (int destX = startX; destX < endX; ++destX) {
				// The & 255 reads the byte as unsigned, so indexes 128..255 reach the palette.
				int index = this.pixels[src++] & 255;
				if (index != 0) {
					Raster.pixels[dest] = this.palette[index];
				}

				// dest moves on for transparent pixels too, keeping it in step with src.
				++dest;
			}
		}
	}

	/**
	 * Adds the offsets to each channel of the palette, keeping the channels in 0..255.
	 */
	void shiftColors(int red, int green, int blue) {
		// Starts at 1, so entry 0, the transparent one, is never changed. Red 250 shifted by 10
		// becomes 255.
		for (int i = 1; i < this.palette.length; ++i) {
			int colour = this.palette[i];
			int r = Math.max(0, Math.min(255, (colour >> 16 & 255) + red));
			int g = Math.max(0, Math.min(255, (colour >> 8 & 255) + green));
			int b = Math.max(0, Math.min(255, (colour & 255) + blue));
			this.palette[i] = r << 16 | g << 8 | b;
		}
	}
}

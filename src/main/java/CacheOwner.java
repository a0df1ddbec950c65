/*
 * Keeps a full-colour sprite and draws it into the shared Raster pixel buffer, whose rows are
 * rasterWidth apart, inside the raster's clip rectangle. A sprite starts blank or is decoded from
 * image bytes through the AWT toolkit, and it can then be mirrored, flipped or recoloured in
 * place. The plain, transparent and tinted draws add the frame offsets and share one clipped copy
 * loop, while the masked and rotated draws clip each pixel themselves. The raster buffer and clip
 * must be set before any draw.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

/**
 * A full-colour sprite: width * height pixels of 0xRRGGBB, where 0 is transparent. spriteWidth
 * and canvasWidth are the full frame size the sprite was cut from, and xOffset/yOffset its
 * place in that frame.
 */
public class CacheOwner extends Raster {

	int[] pixels;

	int width;

	int height;

	int xOffset;

	int yOffset;

	int spriteWidth;

	/**
	 * Despite its name this holds the full frame height: it is set from height, and flip measures
	 * yOffset against it.
	 */
	int canvasWidth;

	CacheOwner() {
	}

	/**
	 * A blank sprite of the given size.
	 */
	CacheOwner(int width, int height) {
		// Offsets stay 0 and the frame equals the sprite.
		this.pixels = new int[width * height];
		this.width = this.spriteWidth = width;
		this.height = this.canvasWidth = height;
	}

	/**
	 * Decodes an image file (such as a JPEG) through the AWT toolkit. Missing data, or data that
	 * cannot be decoded, gives a blank 1 * 1 sprite.
	 */
	CacheOwner(byte[] data, Component component) {
		if (data != null) {
			try {
				Image image = Toolkit.getDefaultToolkit().createImage(data);
				MediaTracker tracker = new MediaTracker(component);
				tracker.addImage(image, 0);
				// Blocks until loading ends; an interrupt leaves the sprite blank.
				tracker.waitForAll();
				int width = image.getWidth(component);
				int height = image.getHeight(component);
				if (width > 0 && height > 0 && !tracker.isErrorAny()) {
					int[] pixels = new int[width * height];
					new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
					for (int i = 0; i < pixels.length; ++i) {
						// Clears the alpha byte, so a black pixel becomes 0 and is drawn as
						// transparent.
						pixels[i] &= 0xffffff;
					}

					this.pixels = pixels;
					this.width = width;
					this.height = height;
				}
			} catch (InterruptedException e) {
				// Left blank below.
			}
		}

		if (this.pixels == null) {
			// A single 0 pixel, so the fallback draws nothing.
			this.pixels = new int[1];
			this.width = 1;
			this.height = 1;
		}

		this.spriteWidth = this.width;
		this.canvasWidth = this.height;
	}

	/**
	 * A copy mirrored left to right.
	 */
	CacheOwner createMirror() {
		CacheOwner mirror = new CacheOwner(this.width, this.height);
		mirror.spriteWidth = this.spriteWidth;
		mirror.canvasWidth = this.canvasWidth;
		// The right margin becomes the left one: frame 32, width 20 and xOffset 4 give 8.
		mirror.xOffset = this.spriteWidth - this.width - this.xOffset;
		mirror.yOffset = this.yOffset;
		for (int y = 0; y < this.height; ++y) {
			for (int x = 0; x < this.width; ++x) {
				mirror.pixels[x + y * this.width] = this.pixels[this.width - 1 - x + y * this.width];
			}
		}

		return mirror;
	}

	/**
	 * Mirrors the sprite top to bottom in place.
	 */
	void flip() {
		// Only half the rows are visited, and they are swapped in pairs; an odd middle row stays
		// where it is.
		for (int y = 0; y < this.height / 2; ++y) {
			for (int x = 0; x < this.width; ++x) {
				int top = x + y * this.width;
				int bottom = x + (this.height - 1 - y) * this.width;
				int pixel = this.pixels[top];
				this.pixels[top] = this.pixels[bottom];
				this.pixels[bottom] = pixel;
			}
		}

		// Frame height 40, height 30 and yOffset 2 give 8.
		this.yOffset = this.canvasWidth - this.height - this.yOffset;
	}

	/**
	 * Adds the offsets to each channel of every visible pixel, keeping the channels in 1..255 so
	 * that no pixel turns transparent.
	 */
	void adjustColors(int red, int green, int blue) {
		for (int i = 0; i < this.pixels.length; ++i) {
			int pixel = this.pixels[i];
			if (pixel != 0) {
				int r = clampChannel((pixel >> 16 & 255) + red);
				int g = clampChannel((pixel >> 8 & 255) + green);
				int b = clampChannel((pixel & 255) + blue);
				this.pixels[i] = r << 16 | g << 8 | b;
			}
		}
	}

	static int clampChannel(int value) {
		// The floor of 1 keeps every channel, and so every pixel, non-zero: (0, 0, 5) shifted by
		// (0, 0, -10) becomes (1, 1, 1).
		return value < 1 ? 1 : value > 255 ? 255 : value;
	}

	/**
	 * Draws at (x, y) plus the frame offsets, skipping transparent pixels.
	 */
	void draw(int x, int y) {
		this.blit(x + this.xOffset, y + this.yOffset, true, -1, 0);
	}

	/**
	 * Draws every pixel, transparent ones as black.
	 */
	void drawPlain(int x, int y) {
		this.blit(x + this.xOffset, y + this.yOffset, false, -1, 0);
	}

	/**
	 * Draws the visible pixels mixed with colour at alpha (0..256).
	 */
	void drawHighlight(int x, int y, int alpha, int colour) {
		this.blit(x + this.xOffset, y + this.yOffset, true, colour, alpha);
	}

	/**
	 * Draws the visible pixels that fall on a transparent (0) pixel of mask, the mask lying at the
	 * raster origin; pixels outside the mask are not drawn.
	 */
	void drawMasked(IndexedSprite mask, int x, int y) {
		x += this.xOffset;
		y += this.yOffset;
		for (int row = 0; row < this.height; ++row) {
			int destY = y + row;
			// The mask is read at raster coordinates, so rows and columns past its size are
			// skipped.
			if (destY < clipTop || destY >= clipBottom || destY >= mask.height) {
				continue;
			}

			for (int col = 0; col < this.width; ++col) {
				int destX = x + col;
				if (destX < clipLeft || destX >= clipRight || destX >= mask.width) {
					continue;
				}

				int pixel = this.pixels[col + row * this.width];
				if (pixel != 0 && mask.pixels[destX + destY * mask.width] == 0) {
					Raster.pixels[destX + destY * rasterWidth] = pixel;
				}
			}
		}
	}

	/**
	 * Draws the sprite turned by theta (radians) and scaled by zoom / 256, its centre at
	 * (x + anchorX, y + anchorY), inside the box (x, y, width, height).
	 */
	void drawRotated(int x, int y, int width, int height, int anchorX, int anchorY, double theta, int zoom) {
		// These are source steps per raster pixel; zoom 256 draws at 1:1 and 512 draws at twice
		// the size.
		double sin = Math.sin(theta) * 256.0D / zoom;
		double cos = Math.cos(theta) * 256.0D / zoom;
		for (int boxY = 0; boxY < height; ++boxY) {
			int destY = y + boxY;
			if (destY < clipTop || destY >= clipBottom) {
				continue;
			}

			for (int boxX = 0; boxX < width; ++boxX) {
				int destX = x + boxX;
				if (destX < clipLeft || destX >= clipRight) {
					continue;
				}

				// Each box pixel is mapped back into the sprite, so the turned image has no gaps.
				int dx = boxX - anchorX;
				int dy = boxY - anchorY;
				int srcX = (int) Math.floor(dx * cos + dy * sin) + this.width / 2;
				int srcY = (int) Math.floor(dy * cos - dx * sin) + this.height / 2;
				if (srcX >= 0 && srcX < this.width && srcY >= 0 && srcY < this.height) {
					int pixel = this.pixels[srcX + srcY * this.width];
					if (pixel != 0) {
						Raster.pixels[destX + destY * rasterWidth] = pixel;
					}
				}
			}
		}
	}

	private void blit(int x, int y, boolean transparent, int tint, int alpha) {
		// The sprite is cut to the clip rectangle; when it lies outside, a start passes its end
		// and nothing is drawn.
		int startX = Math.max(x, clipLeft);
		int endX = Math.min(x + this.width, clipRight);
		int startY = Math.max(y, clipTop);
		int endY = Math.min(y + this.height, clipBottom);
		for (int destY = startY; destY < endY; ++destY) {
			// src starts at the first column that survives clipping.
			int src = startX - x + (destY - y) * this.width;
			int dest = startX + destY * rasterWidth;
			for (int destX = startX; destX < endX; ++destX) {
				int pixel = this.pixels[src++];
				if (!transparent || pixel != 0) {
					// A negative tint copies the pixel; otherwise Raster's blend mixes in the tint
					// at alpha.
					Raster.pixels[dest] = tint < 0 ? pixel : blend(pixel, tint, alpha);
				}

				++dest;
			}
		}
	}
}

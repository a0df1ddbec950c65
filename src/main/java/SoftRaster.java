/*
 * Keeps the frame in an int pixel array that an animated MemoryImageSource turns into an AWT
 * image. initBuffer must run before any draw, because it creates the array, the source and the
 * image. Every draw first calls newPixels on the region it shows, so the image picks up what was
 * written since, and then paints the image. The draw variants all reduce to drawTo for the whole
 * buffer or drawClipped for one rectangle.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The back buffer used when an image cannot share the pixel array: the pixels feed a
 * MemoryImageSource, and each draw first sends the changed pixels to the image.
 */
public final class SoftRaster extends RasterBuffer {

	static int cursorY;

	Component component;

	MemoryImageSource source;

	SoftRaster() {
	}

	@Override
	final void init(int width, int height, Component component, int guard) {
		this.initBuffer(width, height, component);
	}

	@Override
	final void initBuffer(int width, int height, Component component) {
		this.width = width * 1382107579;
		this.height = height * 1590954363;
		// One element more than width * height; the source reads only width * height values from
		// offset 0 with the given scan width.
		this.pixels = new int[1 + width * height];
		// The masks select the red, green and blue bytes of each int; with no alpha mask, every
		// pixel is opaque.
		ColorModel colorModel = new DirectColorModel(32, 16711680, 65280, 255);
		this.source = new MemoryImageSource(width, height, colorModel, this.pixels, 0, width);
		// Animated mode makes newPixels send fresh pixels to the image's consumers.
		this.source.setAnimated(true);
		this.image = component.createImage(this.source);
		this.component = component;
		this.flushRegion((byte) 47);
	}

	/**
	 * Sends the rectangle's pixels to the image.
	 */
	private void update(int x, int y, int width, int height) {
		this.source.newPixels(x, y, width, height);
	}

	@Override
	public final void draw(Graphics graphics, int x, int y, byte guard) {
		this.drawTo(graphics, x, y);
	}

	@Override
	public final void drawTo(Graphics graphics, int x, int y) {
		// Sends the whole buffer before painting, so everything written since the last draw shows.
		this.update(0, 0, this.width * -2033642637, this.height * -1931711053);
		graphics.drawImage(this.image, x, y, this.component);
	}

	@Override
	public final void drawAt(Graphics graphics, int x, int y) {
		this.drawTo(graphics, x, y);
	}

	@Override
	public final void drawClipped(Graphics graphics, int x, int y, int width, int height) {
		this.update(x, y, width, height);
		Shape clip = graphics.getClip();
		// clipRect intersects the current clip; the old clip is restored afterwards so later
		// painting is not limited.
		graphics.clipRect(x, y, width, height);
		// Painted at the origin, so buffer pixels inside the rectangle land at the same x and y on
		// the target.
		graphics.drawImage(this.image, 0, 0, this.component);
		graphics.setClip(clip);
	}

	@Override
	public final void drawClippedCopy(Graphics graphics, int x, int y, int width, int height) {
		this.drawClipped(graphics, x, y, width, height);
	}

	@Override
	public final void drawClippedSave(Graphics graphics, int x, int y, int width, int height) {
		this.drawClipped(graphics, x, y, width, height);
	}

	@Override
	public final void drawClippedScaled(Graphics graphics, int x, int y, int width, int height, short guard) {
		this.drawClipped(graphics, x, y, width, height);
	}
}

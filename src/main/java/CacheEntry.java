/**
 * A texture: its definition (read from the texture archive) and, once loaded, its square pixel
 * array. The definition holds the average colour (value), the opaque flag, the sprite it is made
 * from and how it scrolls (direction 1 down, 2 left, 3 up, 4 right; rate pixels a step).
 */
public class CacheEntry extends Node {

	int[] data;

	int value;

	boolean flag;

	int spriteId;

	int direction;

	int rate;

	boolean used;

	/**
	 * The side of the square, set by load and used by advance to wrap.
	 */
	int size;

	/**
	 * Definition layout: average colour (short), opaque flag (byte), sprite group (short),
	 * scroll direction (byte), scroll rate (byte).
	 */
	CacheEntry(Buffer buffer) {
		this.value = buffer.readUnsignedShort((byte) 60);
		// Any byte other than 1 gives false.
		this.flag = buffer.readUnsignedByte(-1716897381) == 1;
		this.spriteId = buffer.readUnsignedShort((byte) 60);
		this.direction = buffer.readUnsignedByte(-1716897381);
		this.rate = buffer.readUnsignedByte(-1716897381);
	}

	/**
	 * Builds the size * size pixels from the first frame of the sprite, stretched to fit, with
	 * every colour raised to the power brightness. Returns false when the sprite is not there yet.
	 */
	boolean load(double brightness, int size, Archive archive) {
		// A false return leaves data as it was, so the call can be made again later.
		if (!SpriteLoader.loadAndDecode(archive, this.spriteId, 0)) {
			return false;
		}

		int width = SpriteLoader.widths[0];
		int height = SpriteLoader.heights[0];
		byte[] indices = SpriteLoader.pixelData[0];
		int[] palette = PackedInfo.tableData;
		int[] colours = new int[palette.length];
		for (int i = 0; i < palette.length; ++i) {
			// Each channel is scaled to 0..1, raised to brightness and scaled back: 128 at
			// brightness 0.5 gives 181.
			int r = (int) (Math.pow((palette[i] >> 16 & 255) / 256.0D, brightness) * 256.0D);
			int g = (int) (Math.pow((palette[i] >> 8 & 255) / 256.0D, brightness) * 256.0D);
			int b = (int) (Math.pow((palette[i] & 255) / 256.0D, brightness) * 256.0D);
			colours[i] = r << 16 | g << 8 | b;
		}

		this.size = size;
		this.data = new int[size * size];
		// A sprite with no width or no height leaves every pixel 0.
		if (width > 0 && height > 0) {
			for (int y = 0; y < size; ++y) {
				for (int x = 0; x < size; ++x) {
					// This is a nearest-pixel stretch: with size 64 and a width of 32, column 10
					// reads sprite column 5.
					this.data[x + y * size] = colours[indices[x * width / size + y * height / size * width] & 255];
				}
			}
		}

		// Empties the loader's shared arrays, so they must be read before this line.
		SpriteLoader.clearSpriteData();
		return true;
	}

	/**
	 * Scrolls the loaded pixels by rate * step in the texture's direction.
	 */
	void advance(int step) {
		if (this.data == null || this.direction == 0) {
			return;
		}

		int size = this.size;
		// With rate 2, step 40 and size 64, the shift is 80 % 64 = 16.
		int shift = this.rate * step % size;
		// A new array is used because moving in place would read pixels that were already moved.
		int[] moved = new int[this.data.length];
		for (int y = 0; y < size; ++y) {
			for (int x = 0; x < size; ++x) {
				int fromX = x;
				int fromY = y;
				if (this.direction == 1) {
					fromY = (y - shift + size) % size;
				} else if (this.direction == 2) {
					fromX = (x + shift) % size;
				} else if (this.direction == 3) {
					fromY = (y + shift) % size;
				} else if (this.direction == 4) {
					fromX = (x - shift + size) % size;
				}

				moved[x + y * size] = this.data[fromX + fromY * size];
			}
		}

		this.data = moved;
	}

	/**
	 * After this, advance does nothing until load runs again.
	 */
	void release() {
		this.data = null;
	}
}

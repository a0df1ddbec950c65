/**
 * Decoded sprite data lives in these static arrays, shared by every loader here. A decode fills
 * them, and the build and load methods read them before calling clearSpriteData. Only one
 * decode-and-build sequence may use them at a time, because each decode overwrites them all.
 */
public class SpriteLoader {

	/**
	 * Written only by the decode methods. Every reader passes it through the same multiplier
	 * before using it as a length or loop bound.
	 */
	static int spriteCount;

	/**
	 * Read from the metadata block by the decode methods and copied into each built sprite.
	 */
	public static int canvasWidth;

	static String stringKey;

	public static int[] xOffsets;

	public static int[] widths;

	public static int[] heights;

	/**
	 * One array of palette indices per sprite, width times height long, laid out row by row once
	 * decoded.
	 */
	public static byte[][] pixelData;

	public static int[] yOffsets;

	public static final int DEFAULT_SIZE = 10;

	/**
	 * Resolves the group by name and the file by name within that group, then leaves loading and
	 * building to StartupLoader.loadModel. loadFontByName, loadNamedFont, getFont and fetchFont
	 * follow the same steps.
	 */
	public static TransparentSprite loadFont(Archive archive, Archive fontArchive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -73);
		return StartupLoader.loadModel(archive, fontArchive, groupId, archive.getFileId(groupId, fileName, (short) -25146), 1958746787);
	}

	/**
	 * Returns null when loadFileBytes reports failure. Otherwise buildFrames reads the shared
	 * arrays, which must by then hold this file's sprites, and clears them.
	 */
	static CacheOwner[] loadFrameSet(Archive archive, int groupId, int fileId) {
		if (!ClientStateManager.loadFileBytes(archive, groupId, fileId, (byte) -128)) {
			return null;
		} else {
			return buildFrames();
		}
	}

	/**
	 * Same steps as loadFrameSet; only the byte passed to loadFileBytes differs.
	 */
	static CacheOwner[] loadFrames(Archive archive, int groupId, int fileId) {
		if (!ClientStateManager.loadFileBytes(archive, groupId, fileId, (byte) -83)) {
			return null;
		} else {
			return buildFrames();
		}
	}

	/**
	 * Loading can fail at two points, each giving null: loadFileBytes on archive, or getFile on
	 * fontArchive with the same group and file ids.
	 */
	public static TransparentSprite loadFontById(Archive archive, Archive fontArchive, int groupId, int fileId) {
		if (!ClientStateManager.loadFileBytes(archive, groupId, fileId, (byte) -60)) {
			return null;
		} else {
			byte[] data = fontArchive.getFile(groupId, fileId, -2126715918);
			TransparentSprite font;
			if (null == data) {
				font = null;
			} else {
				// The font is built from the shared arrays before clearSpriteData runs, so it
				// receives them while they still hold this file's data.
				TransparentSprite created = new TransparentSprite(data, yOffsets, xOffsets, widths, heights, PackedInfo.tableData, pixelData);
				clearSpriteData();
				font = created;
			}

			return font;
		}
	}

	/**
	 * Same two null cases and the same build-before-clear order as loadFontById.
	 */
	public static TransparentSprite loadFontFromIds(Archive archive, Archive fontArchive, int groupId, int fileId) {
		if (!ClientStateManager.loadFileBytes(archive, groupId, fileId, (byte) -99)) {
			return null;
		} else {
			byte[] data = fontArchive.getFile(groupId, fileId, -2138376848);
			TransparentSprite font;
			if (null == data) {
				font = null;
			} else {
				TransparentSprite created = new TransparentSprite(data, yOffsets, xOffsets, widths, heights, PackedInfo.tableData, pixelData);
				clearSpriteData();
				font = created;
			}

			return font;
		}
	}

	/**
	 * Same two null cases and the same build-before-clear order as loadFontById.
	 */
	public static TransparentSprite getFontById(Archive archive, Archive fontArchive, int groupId, int fileId) {
		if (!ClientStateManager.loadFileBytes(archive, groupId, fileId, (byte) -70)) {
			return null;
		} else {
			byte[] data = fontArchive.getFile(groupId, fileId, -2144734593);
			TransparentSprite font;
			if (null == data) {
				font = null;
			} else {
				TransparentSprite created = new TransparentSprite(data, yOffsets, xOffsets, widths, heights, PackedInfo.tableData, pixelData);
				clearSpriteData();
				font = created;
			}

			return font;
		}
	}

	/**
	 * Builds one indexed sprite per decoded entry, keeping palette indices instead of resolving
	 * them to colours.
	 */
	public static IndexedSprite[] loadSpriteArrayByName(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -76);
		IndexedSprite[] result;
		if (!ClientStateManager.loadFileBytes(archive, groupId, archive.getFileId(groupId, fileName, (short) -7766), (byte) -41)) {
			result = null;
		} else {
			IndexedSprite[] sprites = new IndexedSprite[spriteCount * -1499992457];

			for (int index = 0; index < spriteCount * -1499992457; ++index) {
				IndexedSprite sprite = sprites[index] = new IndexedSprite();
				sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
				sprite.canvasWidth = -547803293 * canvasWidth;
				sprite.yOffset = yOffsets[index];
				sprite.xOffset = xOffsets[index];
				sprite.width = widths[index];
				sprite.height = heights[index];
				// Every sprite gets a reference to the same palette array and to its own pixel
				// array. clearSpriteData nulls only the static fields, so the sprites keep these
				// arrays.
				sprite.palette = PackedInfo.tableData;
				sprite.pixels = pixelData[index];
			}

			clearSpriteData();
			result = sprites;
		}

		return result;
	}

	/**
	 * Same steps as loadSpriteArrayByName; only the constants passed to the archive lookups
	 * differ.
	 */
	public static IndexedSprite[] loadSprites(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -5);
		IndexedSprite[] result;
		if (!ClientStateManager.loadFileBytes(archive, groupId, archive.getFileId(groupId, fileName, (short) -5524), (byte) -52)) {
			result = null;
		} else {
			IndexedSprite[] sprites = new IndexedSprite[spriteCount * -1499992457];

			for (int index = 0; index < spriteCount * -1499992457; ++index) {
				IndexedSprite sprite = sprites[index] = new IndexedSprite();
				sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
				sprite.canvasWidth = -547803293 * canvasWidth;
				sprite.yOffset = yOffsets[index];
				sprite.xOffset = xOffsets[index];
				sprite.width = widths[index];
				sprite.height = heights[index];
				sprite.palette = PackedInfo.tableData;
				sprite.pixels = pixelData[index];
			}

			clearSpriteData();
			result = sprites;
		}

		return result;
	}

	/**
	 * Keeps only the first decoded sprite, and the rest are dropped when clearSpriteData runs. A
	 * file with no sprites makes the index-0 reads throw ArrayIndexOutOfBoundsException.
	 */
	public static IndexedSprite loadSingleSprite(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -61);
		IndexedSprite result;
		if (!ClientStateManager.loadFileBytes(archive, groupId, archive.getFileId(groupId, fileName, (short) -13447), (byte) 13)) {
			result = null;
		} else {
			IndexedSprite sprite = new IndexedSprite();
			sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
			sprite.canvasWidth = canvasWidth * -547803293;
			sprite.yOffset = yOffsets[0];
			sprite.xOffset = xOffsets[0];
			sprite.width = widths[0];
			sprite.height = heights[0];
			sprite.palette = PackedInfo.tableData;
			sprite.pixels = pixelData[0];
			clearSpriteData();
			result = sprite;
		}

		return result;
	}

	/**
	 * Same steps as loadSingleSprite, keeping only sprite 0.
	 */
	public static IndexedSprite loadSingleSpriteAlt(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -109);
		IndexedSprite result;
		if (!ClientStateManager.loadFileBytes(archive, groupId, archive.getFileId(groupId, fileName, (short) -23102), (byte) 8)) {
			result = null;
		} else {
			IndexedSprite sprite = new IndexedSprite();
			sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
			sprite.canvasWidth = canvasWidth * -547803293;
			sprite.yOffset = yOffsets[0];
			sprite.xOffset = xOffsets[0];
			sprite.width = widths[0];
			sprite.height = heights[0];
			sprite.palette = PackedInfo.tableData;
			sprite.pixels = pixelData[0];
			clearSpriteData();
			result = sprite;
		}

		return result;
	}

	SpriteLoader() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cs.<init>(" + ')');
		}
	}

	/**
	 * Turns each decoded sprite into a colour sprite by looking up every palette index in
	 * PackedInfo.tableData, then clears the shared arrays. Call it only right after a decode,
	 * because it reads all of those arrays.
	 */
	static CacheOwner[] buildFrames() {
		CacheOwner[] sprites = new CacheOwner[-1499992457 * spriteCount];

		for (int index = 0; index < -1499992457 * spriteCount; ++index) {
			CacheOwner sprite = sprites[index] = new CacheOwner();
			sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
			sprite.canvasWidth = canvasWidth * -547803293;
			sprite.yOffset = yOffsets[index];
			sprite.xOffset = xOffsets[index];
			sprite.width = widths[index];
			sprite.height = heights[index];
			// For example, a 4 by 3 sprite gets 12 colour pixels, one for each stored index byte.
			int pixelCount = sprite.width * sprite.height;
			byte[] indices = pixelData[index];
			sprite.pixels = new int[pixelCount];

			// Resolve palette indices into colours
			for (int pixel = 0; pixel < pixelCount; ++pixel) {
				// Masking with 255 turns the signed byte into an index from 0 to 255, so byte -1
				// reads entry 255. Index 0 reads entry 0, which decodeSprites leaves at 0.
				sprite.pixels[pixel] = PackedInfo.tableData[indices[pixel] & 255];
			}
		}

		clearSpriteData();
		return sprites;
	}

	/**
	 * Resolves both ids by name and hands them to loadFrameSet, so it returns null in the same
	 * cases. loadFrameSetNamedAlt and loadFrameSetNamedBackup do the same.
	 */
	public static CacheOwner[] loadFrameSetNamed(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -56);
		return loadFrameSet(archive, groupId, archive.getFileId(groupId, fileName, (short) -31695));
	}

	public static CacheOwner[] loadFrameSetNamedAlt(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -27);
		return loadFrameSet(archive, groupId, archive.getFileId(groupId, fileName, (short) -28310));
	}

	/**
	 * Same steps as loadSingleSprite, keeping only sprite 0.
	 */
	public static IndexedSprite loadSingleSpriteBackup(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -99);
		IndexedSprite result;
		if (!ClientStateManager.loadFileBytes(archive, groupId, archive.getFileId(groupId, fileName, (short) -512), (byte) -102)) {
			result = null;
		} else {
			IndexedSprite sprite = new IndexedSprite();
			sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
			sprite.canvasWidth = canvasWidth * -547803293;
			sprite.yOffset = yOffsets[0];
			sprite.xOffset = xOffsets[0];
			sprite.width = widths[0];
			sprite.height = heights[0];
			sprite.palette = PackedInfo.tableData;
			sprite.pixels = pixelData[0];
			clearSpriteData();
			result = sprite;
		}

		return result;
	}

	public static TransparentSprite loadFontByName(Archive archive, Archive fontArchive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -95);
		return StartupLoader.loadModel(archive, fontArchive, groupId, archive.getFileId(groupId, fileName, (short) -304), 1958746787);
	}

	public static TransparentSprite loadNamedFont(Archive archive, Archive fontArchive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -44);
		return StartupLoader.loadModel(archive, fontArchive, groupId, archive.getFileId(groupId, fileName, (short) -15982), 1958746787);
	}

	public static TransparentSprite getFont(Archive archive, Archive fontArchive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -113);
		return StartupLoader.loadModel(archive, fontArchive, groupId, archive.getFileId(groupId, fileName, (short) -17075), 1958746787);
	}

	public static TransparentSprite fetchFont(Archive archive, Archive fontArchive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -109);
		return StartupLoader.loadModel(archive, fontArchive, groupId, archive.getFileId(groupId, fileName, (short) -21774), 1958746787);
	}

	/**
	 * Same palette lookup, build and clear as buildFrames.
	 */
	static CacheOwner[] buildFramesMasked() {
		CacheOwner[] sprites = new CacheOwner[spriteCount * -1499992457];

		for (int index = 0; index < -1499992457 * spriteCount; ++index) {
			CacheOwner sprite = sprites[index] = new CacheOwner();
			sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
			sprite.canvasWidth = canvasWidth * -547803293;
			sprite.yOffset = yOffsets[index];
			sprite.xOffset = xOffsets[index];
			sprite.width = widths[index];
			sprite.height = heights[index];
			int pixelCount = sprite.width * sprite.height;
			byte[] indices = pixelData[index];
			sprite.pixels = new int[pixelCount];

			for (int pixel = 0; pixel < pixelCount; ++pixel) {
				sprite.pixels[pixel] = PackedInfo.tableData[indices[pixel] & 255];
			}
		}

		clearSpriteData();
		return sprites;
	}

	public static CacheOwner[] loadFrameSetNamedBackup(Archive archive, String groupName, String fileName) {
		int groupId = archive.getGroupId(groupName, (byte) -27);
		return loadFrameSet(archive, groupId, archive.getFileId(groupId, fileName, (short) -6490));
	}

	/**
	 * false means getFile returned null, and nothing is decoded in that case.
	 */
	static boolean loadAndDecode(Archive archive, int groupId, int fileId) {
		byte[] data = archive.getFile(groupId, fileId, -2095672365);
		if (data == null) {
			return false;
		} else {
			// decodeSprites overwrites every shared array, so the caller must build from them
			// before the next decode.
			SpriteLoader.decodeSprites(data);
			return true;
		}
	}

	/**
	 * Same palette lookup, build and clear as buildFrames.
	 */
	static CacheOwner[] buildFrameArray() {
		CacheOwner[] sprites = new CacheOwner[spriteCount * -1499992457];

		for (int index = 0; index < -1499992457 * spriteCount; ++index) {
			CacheOwner sprite = sprites[index] = new CacheOwner();
			sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
			sprite.canvasWidth = canvasWidth * -547803293;
			sprite.yOffset = yOffsets[index];
			sprite.xOffset = xOffsets[index];
			sprite.width = widths[index];
			sprite.height = heights[index];
			int pixelCount = sprite.width * sprite.height;
			byte[] indices = pixelData[index];
			sprite.pixels = new int[pixelCount];

			for (int pixel = 0; pixel < pixelCount; ++pixel) {
				sprite.pixels[pixel] = PackedInfo.tableData[indices[pixel] & 255];
			}
		}

		clearSpriteData();
		return sprites;
	}

	/**
	 * Same as loadAndDecode: false when getFile returns null, otherwise the shared arrays are
	 * refilled.
	 */
	static boolean decodeArchiveFile(Archive archive, int groupId, int fileId) {
		byte[] data = archive.getFile(groupId, fileId, -2044265802);
		if (data == null) {
			return false;
		} else {
			SpriteLoader.decodeSprites(data);
			return true;
		}
	}

	/**
	 * Same as loadAndDecode: false when getFile returns null, otherwise the shared arrays are
	 * refilled.
	 */
	static boolean tryDecodeFile(Archive archive, int groupId, int fileId) {
		byte[] data = archive.getFile(groupId, fileId, -2113335313);
		if (data == null) {
			return false;
		} else {
			SpriteLoader.decodeSprites(data);
			return true;
		}
	}

	/**
	 * Same palette lookup, build and clear as buildFrames.
	 */
	static CacheOwner[] buildFrameArrayAlt() {
		CacheOwner[] sprites = new CacheOwner[spriteCount * -1499992457];

		for (int index = 0; index < -1499992457 * spriteCount; ++index) {
			CacheOwner sprite = sprites[index] = new CacheOwner();
			sprite.spriteWidth = -236840859 * BufferPool.spriteWidth;
			sprite.canvasWidth = canvasWidth * -547803293;
			sprite.yOffset = yOffsets[index];
			sprite.xOffset = xOffsets[index];
			sprite.width = widths[index];
			sprite.height = heights[index];
			int pixelCount = sprite.width * sprite.height;
			byte[] indices = pixelData[index];
			sprite.pixels = new int[pixelCount];

			for (int pixel = 0; pixel < pixelCount; ++pixel) {
				sprite.pixels[pixel] = PackedInfo.tableData[indices[pixel] & 255];
			}
		}

		clearSpriteData();
		return sprites;
	}

	/**
	 * Reads the file from both ends. The sprite count sits in the last two bytes, the metadata
	 * block and palette sit in front of that count, and the pixel data runs from offset 0 onward.
	 */
	public static void decodeSprites(byte[] data) {
		Buffer buffer = new Buffer(data);
		// The sprite count and metadata are stored at the end of the data
		buffer.offset = 779756201 * (data.length - 2);
		spriteCount = buffer.readUnsignedShort((byte) 60) * 1056983879;
		yOffsets = new int[spriteCount * -1499992457];
		xOffsets = new int[-1499992457 * spriteCount];
		widths = new int[spriteCount * -1499992457];
		heights = new int[-1499992457 * spriteCount];
		pixelData = new byte[-1499992457 * spriteCount][];
		// Moves back to the start of the metadata block in front of the count. The block holds two
		// shorts, a palette-size byte, and then four shorts per sprite.
		buffer.offset = 779756201 * (data.length - 7 - spriteCount * 884962232);
		BufferPool.spriteWidth = buffer.readUnsignedShort((byte) 92) * 267835757;
		canvasWidth = buffer.readUnsignedShort((byte) 64) * -1928738229;
		// The stored byte is one less than the palette size. For example, 255 gives 256 entries,
		// of which 255 are read from the file.
		int paletteSize = (buffer.readUnsignedByte(-1716897381) & 255) + 1;

		int index;
		// The four per-sprite tables are stored one after another, each with one short per sprite
		// in sprite order.
		for (index = 0; index < spriteCount * -1499992457; ++index) {
			yOffsets[index] = buffer.readUnsignedShort((byte) 11);
		}

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			xOffsets[index] = buffer.readUnsignedShort((byte) 75);
		}

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			widths[index] = buffer.readUnsignedShort((byte) 99);
		}

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			heights[index] = buffer.readUnsignedShort((byte) 101);
		}

		// The palette sits directly before the metadata block, with three bytes per colour for
		// entries 1 onward, so 255 colours take 765 bytes.
		buffer.offset = 779756201 * (data.length - 7 - spriteCount * 884962232 - (paletteSize - 1) * 3);
		PackedInfo.tableData = new int[paletteSize];

		// Colour 0 stays transparent, so black entries are stored as 1
		for (index = 1; index < paletteSize; ++index) {
			PackedInfo.tableData[index] = buffer.readMedium((byte) -55);
			if (PackedInfo.tableData[index] == 0) {
				PackedInfo.tableData[index] = 1;
			}
		}

		// Pixel data starts at the beginning of the file, and each sprite opens with one order
		// byte.
		buffer.offset = 0;

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			int width = widths[index];
			int height = heights[index];
			int size = width * height;
			byte[] pixels = new byte[size];
			pixelData[index] = pixels;
			int order = buffer.readUnsignedByte(-1716897381);
			// Order 0 stores indices row by row. An order value other than 0 or 1 reads no pixel
			// bytes for that sprite, so all its indices stay 0.
			if (order == 0) {
				for (int pos = 0; pos < size; ++pos) {
					pixels[pos] = buffer.readByte(-1503031303);
				}
			} else if (order == 1) {
				// Column-major pixel order
				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						// For example, with width 2 and height 3 the bytes fill positions 0, 2 and
						// 4, then 1, 3 and 5.
						pixels[y * width + x] = buffer.readByte(-340966882);
					}
				}
			}
		}
	}

	/**
	 * Performs the same layout decode as decodeSprites, step for step, and writes the same shared
	 * arrays and palette.
	 */
	public static void decodeSpritesLegacy(byte[] data) {
		Buffer buffer = new Buffer(data);
		buffer.offset = 779756201 * (data.length - 2);
		spriteCount = buffer.readUnsignedShort((byte) 13) * 1056983879;
		yOffsets = new int[spriteCount * -1499992457];
		xOffsets = new int[-1499992457 * spriteCount];
		widths = new int[spriteCount * -1499992457];
		heights = new int[-1499992457 * spriteCount];
		pixelData = new byte[-1499992457 * spriteCount][];
		buffer.offset = 779756201 * (data.length - 7 - spriteCount * 884962232);
		BufferPool.spriteWidth = buffer.readUnsignedShort((byte) 63) * 267835757;
		canvasWidth = buffer.readUnsignedShort((byte) 46) * -1928738229;
		int paletteSize = (buffer.readUnsignedByte(-1716897381) & 255) + 1;

		int index;
		for (index = 0; index < spriteCount * -1499992457; ++index) {
			yOffsets[index] = buffer.readUnsignedShort((byte) 10);
		}

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			xOffsets[index] = buffer.readUnsignedShort((byte) 67);
		}

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			widths[index] = buffer.readUnsignedShort((byte) 70);
		}

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			heights[index] = buffer.readUnsignedShort((byte) 90);
		}

		buffer.offset = 779756201 * (data.length - 7 - spriteCount * 884962232 - (paletteSize - 1) * 3);
		PackedInfo.tableData = new int[paletteSize];

		for (index = 1; index < paletteSize; ++index) {
			PackedInfo.tableData[index] = buffer.readMedium((byte) -84);
			if (PackedInfo.tableData[index] == 0) {
				PackedInfo.tableData[index] = 1;
			}
		}

		buffer.offset = 0;

		for (index = 0; index < spriteCount * -1499992457; ++index) {
			int width = widths[index];
			int height = heights[index];
			int size = width * height;
			byte[] pixels = new byte[size];
			pixelData[index] = pixels;
			int order = buffer.readUnsignedByte(-1716897381);
			if (order == 0) {
				for (int pos = 0; pos < size; ++pos) {
					pixels[pos] = buffer.readByte(-1473769642);
				}
			} else if (order == 1) {
				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						pixels[y * width + x] = buffer.readByte(135933993);
					}
				}
			}
		}
	}

	/**
	 * Nulls the shared arrays and the palette in PackedInfo, so a build method called afterwards
	 * without a new decode meets null arrays. spriteCount, canvasWidth and BufferPool.spriteWidth
	 * keep their values.
	 */
	public static void clearSpriteData() {
		yOffsets = null;
		xOffsets = null;
		widths = null;
		heights = null;
		PackedInfo.tableData = null;
		pixelData = (byte[][]) null;
	}

	/**
	 * Blends the four smoothNoise values at the corners of the cell holding (x, y) using
	 * cosine-shaped weights. It blends across x on the top and bottom rows first, then across y
	 * between those two rows.
	 */
	static final int bilinearInterpolate(int x, int y, int cellSize, int unusedFlag) {
		try {
			int cellX = x / cellSize;
			// The mask gives the remainder only when cellSize is a power of two. For example,
			// cellSize 8 and x 20 give cellX 2 and fracX 4.
			int fracX = x & cellSize - 1;
			int cellY = y / cellSize;
			int fracY = y & cellSize - 1;
			int topLeft = WorldTileHelper.smoothNoise(cellX, cellY, -1142843037);
			int topRight = WorldTileHelper.smoothNoise(1 + cellX, cellY, -1734313138);
			int bottomLeft = WorldTileHelper.smoothNoise(cellX, cellY + 1, 1565254589);
			int bottomRight = WorldTileHelper.smoothNoise(1 + cellX, cellY + 1, -1793826119);
			// Cosine weights in 16.16 fixed point
			int weightX = 65536 - TrigTables.cosine[1024 * fracX / cellSize] >> 1;
			// weightX is the right corner's share and 65536 minus it is the left corner's share,
			// each product shifted down by 16 bits.
			int top = (65536 - weightX) * topLeft >> 16;
			top += topRight * weightX >> 16;
			// Recomputes the same weight for the bottom row.
			int weightX2 = 65536 - TrigTables.cosine[1024 * fracX / cellSize] >> 1;
			int bottom = (65536 - weightX2) * bottomLeft >> 16;
			bottom += bottomRight * weightX2 >> 16;
			// The row blend uses a weight built the same way from fracY.
			int weightY = 65536 - TrigTables.cosine[fracY * 1024 / cellSize] >> 1;
			int result = (65536 - weightY) * top >> 16;
			result += bottom * weightY >> 16;
			return result;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cs.u(" + ')');
		}
	}
}

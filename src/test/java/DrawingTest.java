/*
 * Builds cache files in memory in the byte layouts the client's loaders read, loads them through
 * the real loaders and checks exact pixels drawn into Raster. sprites writes the sprite format,
 * archive wraps named groups through server.CacheBuilder and CacheTest.archive, and font combines
 * both into a one-glyph font. raster installs a fresh array as Raster's global target, so each
 * test sets its own before drawing. The last test also sets many client statics (game state,
 * loading percent, mouse position, world list) before calling SceneRenderer.renderFrame, so these
 * tests share global state.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Canvas;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import server.CacheBuilder;

/**
 * Drawing without the server: sprites, fonts and models decoded from files the test builds in
 * the formats the loaders read, drawn into the raster; the loading bar and the login
 * screen drawn by SceneRenderer.renderFrame.
 */
class DrawingTest {

	/** A sprite file: pixel blocks, palette, then the trailer (frame size, offsets, sizes, count). */
	static byte[] sprites(int fullWidth, int fullHeight, int[] palette, int[][] frames, byte[][] pixels) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each frame row is {field 0, field 1, width, height, order}. The first four are written
		// to the trailer field by field across all frames, and the fifth is the order byte before
		// that frame's pixels.
		for (int i = 0; i < frames.length; ++i) {
			int width = frames[i][2];
			int height = frames[i][3];
			out.writeByte(frames[i][4]);
			// For order 1, byte j is the pixel at row j % height, column j / height. For the 3 by
			// 2 frame {3, 0, 1, 2, 2, 0}, j = 1 reads index 1 * 3 + 0 = 3, so the bytes written
			// are 3, 2, 0, 2, 1, 0.
			for (int j = 0; j < width * height; ++j) {
				// order 1 stores the row-major pixels column by column
				out.writeByte(frames[i][4] == 0 ? pixels[i][j] : pixels[i][j % height * width + j / height]);
			}
		}
		// Each palette colour is written as three bytes, R, G, B, after all pixel blocks; its
		// count goes in a single byte below.
		for (int colour : palette) {
			out.write(new byte[] {(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
		}
		out.writeShort(fullWidth);
		out.writeShort(fullHeight);
		out.writeByte(palette.length);
		for (int field = 0; field < 4; ++field) {
			for (int[] frame : frames) {
				out.writeShort(frame[field]);
			}
		}
		// The frame count is the file's final short.
		out.writeShort(frames.length);
		return bytes.toByteArray();
	}

	/** An archive of named groups (name, file bytes, ...), one unnamed file each. */
	static Archive archive(int index, Object... groups) throws IOException {
		CacheBuilder cache = new CacheBuilder();
		// Arguments alternate name and bytes; pair i becomes group i with a single file 0. An
		// unpaired last argument is dropped by the integer division.
		for (int i = 0; i < groups.length / 2; ++i) {
			cache.add(index, i, 0, (String) groups[2 * i], (byte[]) groups[2 * i + 1]);
		}
		return CacheTest.archive(cache, index);
	}

	static TransparentSprite font() throws IOException {
		// 256 glyph frames, all empty except 'A', a solid 2 by 3 glyph. Every metric is 4 except
		// 'A' and entry 256, which are 3; the test later expects a fontHeight of 3 and an advance
		// of 3 for 'A'.
		int[][] frames = new int[256][5];
		byte[][] glyphs = new byte[256][0];
		byte[] metrics = new byte[257];
		Arrays.fill(metrics, (byte) 4);
		frames['A'] = new int[] {0, 0, 2, 3, 0};
		glyphs['A'] = new byte[] {1, 1, 1, 1, 1, 1};
		metrics['A'] = 3;
		metrics[256] = 3;
		// Sprites and metrics are looked up under the same group name in archive indices 8 and 13.
		return SpriteLoader.loadFont(archive(8, "p12_full", sprites(2, 3, new int[] {0xffffff}, frames, glyphs)), archive(13, "p12_full", metrics), "p12_full", "");
	}

	static int[] raster(int width, int height, int colour) {
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, colour);
		// The returned array is the live drawing target, so assertions on it see what later draws
		// wrote.
		Raster.setRaster(pixels, width, height);
		return pixels;
	}

	@Test
	void spriteFileDecodesToFullColourAndPaletteSpritesAndDrawsClipped() throws IOException {
		// frame 0: 2 x 2 row-major at (1, 2); frame 1: 3 x 2 column-major; black is kept visible
		byte[][] pixels = {{1, 2, 0, 3}, {3, 0, 1, 2, 2, 0}};
		byte[] file = sprites(8, 6, new int[] {0xff0000, 0, 0x00ff00}, new int[][] {{2, 1, 2, 2, 0}, {0, 0, 3, 2, 1}}, pixels);
		Archive archive = archive(8, "icons", file);

		CacheOwner[] frames = IntMath.loadSprites(archive, "icons", "", -2052362179);
		assertEquals(2, frames.length);
		// Palette index 0 becomes 0, drawn as transparent, and index i takes palette[i - 1]. Index
		// 2's black is stored as 1 so it stays visible: {1, 2, 0, 3} gives {0xff0000, 1, 0,
		// 0x00ff00}.
		assertArrayEquals(new int[] {0xff0000, 1, 0, 0x00ff00}, frames[0].pixels);
		// The column-major file bytes decode back to the row-major {3, 0, 1, 2, 2, 0}.
		assertArrayEquals(new int[] {0x00ff00, 0, 0xff0000, 1, 1, 0}, frames[1].pixels);
		assertEquals(2, frames[0].yOffset);
		assertEquals(1, frames[0].xOffset);
		assertEquals(8, frames[0].spriteWidth);
		assertEquals(6, frames[0].canvasWidth);

		IndexedSprite[] indexed = SpriteLoader.loadSpriteArrayByName(archive, "icons", "");
		assertEquals(2, indexed.length);
		assertEquals(8, indexed[1].spriteWidth);
		assertEquals(6, indexed[1].canvasWidth);
		assertArrayEquals(pixels[1], indexed[1].pixels);
		assertEquals(0x00ff00, indexed[1].palette[3]);
		// An unknown group name gives null rather than an empty array.
		assertNull(SpriteLoader.loadSpriteArrayByName(archive, "missing", ""));

		// drawn at the left edge: the column left of 0 is cut, index 0 keeps the background
		int[] target = raster(4, 4, 7);
		// With offsets 1 and 2, the frame's top-left lands at (-1, 0). Column -1 is cut, and row
		// 0's 1 lands at index 0 and row 1's 0x00ff00 at index 4.
		frames[0].draw(-2, -2);
		assertArrayEquals(new int[] {1, 7, 7, 7, 0x00ff00, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}, target);
		// Its top-left lands at (3, 3), the raster's last pixel, which shows its first pixel,
		// index 1, red.
		indexed[0].draw(2, 1);
		assertEquals(0xff0000, target[3 + 3 * 4]);
	}

	@Test
	void textureIsBuiltFromItsSpriteStretchedToTheTextureSize() throws IOException {
		byte[] sprite = sprites(2, 2, new int[] {0xff0000, 0x0000ff}, new int[][] {{0, 0, 2, 2, 0}}, new byte[][] {{1, 2, 2, 1}});
		// average colour, opaque, sprite group 0, no scrolling
		byte[] definition = {0x12, 0x34, 1, 0, 0, 0, 0};
		ActorChecks textures = new ActorChecks(archive(9, "", definition), archive(8, "", sprite), 20, 1.0D, 4);
		assertEquals(0x1234, textures.getValue(0, (short) 2000));
		// 16 pixels make a 4 by 4 texture from the 2 by 2 sprite, with each source pixel covering
		// a 2 by 2 block. (2, 0) maps to source (1, 0), blue, and (3, 3) maps to (1, 1), red.
		int[] pixels = textures.getModels(0, (byte) 0);
		assertEquals(16, pixels.length);
		assertEquals(0xff0000, pixels[0]);
		assertEquals(0x0000ff, pixels[2]);
		assertEquals(0xff0000, pixels[3 + 3 * 4]);
	}

	@Test
	void rasterFillsAndLinesStayInsideTheClip() {
		int[] pixels = raster(6, 6, 0);
		// Only pixels 1..4 on both axes change afterwards, even for the oversized fill. Row 0's
		// line therefore draws nothing, and the rectangle from (3, 3) shows only its top and left
		// edges.
		Raster.fillRectAlt(1, 1, 5, 5);
		Raster.fillRect(-10, -10, 100, 100, 9);
		Raster.drawHorizontalLine(-3, 0, 20, 5);
		Raster.drawRect(3, 3, 10, 10, 4);
		assertArrayEquals(new int[] {
				0, 0, 0, 0, 0, 0,
				0, 9, 9, 9, 9, 0,
				0, 9, 9, 9, 9, 0,
				0, 9, 9, 4, 4, 0,
				0, 9, 9, 4, 9, 0,
				0, 0, 0, 0, 0, 0}, pixels);
		// Clears the clip left by the calls above, which excluded pixel (0, 0).
		Raster.resetClip();
		Raster.fillRectAlpha(0, 0, 1, 1, 0xff00ff, 128);
		// Half alpha of 0xff onto 0 gives 0xff * 128 / 256 = 0x7f per channel.
		assertEquals(0x7f007f, pixels[0]);
		assertEquals(0x00ff00, Raster.blend(0xff0000, 0x00ff00, 256));
	}

	@Test
	void fontDrawsTaggedTextWithShadowAndClipsAtTheEdge() throws IOException {
		TransparentSprite font = font();
		assertEquals(3, font.fontHeight);
		// The colour tag takes no width; the escaped '<' counts the default metric 4.
		assertEquals(3 + 3 + 4, font.getTextWidth("A<col=ff0000>A" + TextWrapper.escapeTags("<")));
		// "AA AA" is 3 + 3 + 4 + 3 + 3 = 16 wide, more than 7, so it wraps into two lines.
		assertEquals(2, font.countLines("AA AA", 7));

		int[] pixels = raster(12, 6, 0x0000ff);
		// y is the baseline: 4 minus the glyph height 3 puts its top at row 1. The second 'A'
		// starts 3 to the right, in red. Shadow colour 0 is drawn one pixel down and right, so (6,
		// 4) is the shadow of (5, 3).
		font.drawLeft("A<col=ff0000>A", 1, 4, 0xffffff, 0);
		assertEquals(0xffffff, pixels[1 + 1 * 12]);
		assertEquals(0xffffff, pixels[2 + 3 * 12]);
		assertEquals(0xff0000, pixels[4 + 1 * 12]);
		assertEquals(0, pixels[6 + 4 * 12]);
		assertEquals(0x0000ff, pixels[6 + 0 * 12]);

		// Shadow -1 draws none. The glyph's top is at row -2, so only its last row shows on row 0,
		// and its second column at x 12 is cut.
		font.drawLeft("A", 11, 1, 0x00ff00, -1);
		assertEquals(0x00ff00, pixels[11]);
	}

	@Test
	void legacyModelFileLightsIntoModel() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// vertex flags, face compression, face info (smooth, flat), indices, colours, x, y, z
		out.write(new byte[] {7, 7, 7, 1, 1, 0, 1, 64, 65, 65, 62, 65, 65});
		out.writeShort(0x1234);
		out.writeShort(0x1234);
		out.write(new byte[] {64, 114, 14, 64, 64, 64, 64, 64, 114});
		out.write(new byte[] {0, 3, 0, 2, 0, 1, 0, 0, 0, 0, 0, 3, 0, 3, 0, 3, 0, 6});
		ModelData data = ModelData.loadModelFromStore(archive(7, "model", bytes.toByteArray()), 0, 0);

		Model model = data.light(64, 768, -50, -10, -50);
		assertArrayEquals(new int[] {0, 50, 0}, model.vertexX);
		assertArrayEquals(new int[] {0, 0, 50}, model.vertexZ);
		assertArrayEquals(new int[] {0, 0}, model.faceVertexA);
		assertArrayEquals(new int[] {2, 2}, model.faceVertexC);
		// light (-50, -10, -50) on the upward normal: 64 + 2560 / 213 (smooth), / 319 (flat)
		assertEquals(0x1200 + 76 * 0x34 / 128, model.faceColorA[0]);
		assertEquals(model.faceColorA[0], model.faceColorC[0]);
		assertEquals(0x1200 + 72 * 0x34 / 128, model.faceColorA[1]);
		// -1 in faceColorC marks the flat face, whose single shade is in faceColorA.
		assertEquals(-1, model.faceColorC[1]);
	}

	@Test
	void loadingBarLoginScreenAndWorldListAreDrawnIntoTheBackBuffer() throws IOException {
		HslColour.canvas = new Canvas();
		// The 765 by 503 back buffer that renderFrame draws into, bound to the canvas that
		// loadTitleScreen also receives.
		SurfaceHolder.drawSurface = RasterBuffer.create(765, 503, HslColour.canvas);
		int[] pixels = SurfaceHolder.drawSurface.pixels;
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0x336699);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		int[][] one = {{0, 0, 4, 4, 0}};
		byte[][] solid = {new byte[16]};
		Arrays.fill(solid[0], (byte) 1);
		byte[] box = sprites(4, 4, new int[] {0x123456}, one, solid);
		int[][] twelve = new int[12][];
		byte[][] runes = new byte[12][];
		for (int i = 0; i < 12; ++i) {
			twelve[i] = one[0];
			runes[i] = solid[0];
		}
		byte[] runeFile = sprites(4, 4, new int[] {1}, twelve, runes);
		byte[] muteFile = sprites(4, 4, new int[] {1}, new int[][] {one[0], one[0]}, new byte[][] {solid[0], solid[0]});
		// One solid 4 by 4 colour serves most groups. The runes and sl_arrows groups use the
		// 12-frame file, and title_mute and sl_stars use the 2-frame file.
		Archive spriteArchive = archive(8, "logo", box, "titlebox", box, "titlebutton", box, "runes", runeFile, "title_mute", muteFile, "sl_button", box,
				"sl_back", box, "sl_flags", box, "sl_arrows", runeFile, "sl_stars", muteFile);
		ArchiveIndex.archive8 = spriteArchive;
		Preferences.options.secondFlag = true;
		Script.loadTitleScreen(HslColour.canvas, archive(10, "title.jpg", png.toByteArray()), spriteArchive, (byte) -14);
		// The PNG's pixel (1, 1) in a 4-wide image is index 1 + 1 * 4 = 5.
		assertEquals(0x336699, TitleAssets.backBuffer.pixels[5]);
		TransparentSprite font = font();

		// loading bar at 50 of 300
		client.gameState = 5 * 791088647;
		ByteUtil.loadingPercent = 50 * (int) 3664187213L;
		SceneRenderer.renderFrame(font, font, -32181929);
		assertEquals(9179409, pixels[260 + 240 * 765]);
		// The bar is filled at x 260 but not at x 300, which shows a partial fill.
		assertEquals(0, pixels[300 + 240 * 765]);

		// login screen: the title box at (202, 171)
		client.gameState = 10 * 791088647;
		SceneRenderer.renderFrame(font, font, -32181929);
		SceneRenderer.renderFrame(font, font, -32181929);
		// The title box sprite is at (202, 171), so (203, 172) lies inside its solid colour.
		assertEquals(0x123456, pixels[203 + 172 * 765]);
		assertEquals(0x123456, SequenceTable.cacheEntry.palette[1]);

		// world list: one world, under the pointer, so drawn highlighted, with its flag
		ClientUtil world = new ClientUtil();
		world.pendingTicks = 5 * (int) 2784428927L;
		world.trackName = "A";
		CameraController.blockers = new ClientUtil[] {world};
		LoginScreen.blockerCount = 1053601581;
		LoginScreen.worldSelectOpen = true;
		GameConfig.mouseX = 340 * (int) 3288526177L;
		GameConfig.mouseY = 255 * 591283779;
		SceneRenderer.renderFrame(font, font, -32181929);
		// Index 0 means the one world is under the pointer at (340, 255).
		assertEquals(0, LoginScreen.hoveredIndex * -1807270991);
		// The highlighted entry is the box colour blended half with white; at x 367 the flag is
		// drawn unblended.
		assertEquals(Raster.blend(0x123456, 0xffffff, 128), pixels[339 + 254 * 765]);
		assertEquals(0x123456, pixels[367 + 254 * 765]);
	}
}

/**
 * Draws a single-colour mask into the shared raster, clipped to the current clip rectangle. All
 * seven overrides clip in the same order: top, bottom, left, right. Rows cut at the top advance
 * the source and destination offsets by whole rows. Columns cut at either side add to the per-row
 * skip on both sides, so every row stays aligned. The five methods that take an alpha hand the
 * result to plotMaskAlpha, and the other two to plotMask. Nothing is drawn when clipping leaves no
 * width or height.
 */
public final class TransparentSprite extends TextWrapper {

	@Override
	final void drawTransparentClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha) {
		// destOffset is the raster index of the mask's top-left pixel. destStep is the jump from
		// the end of one drawn row to the start of the next. srcStep is the same for the mask; it
		// starts at 0 because mask rows are packed with no gap.
		int destOffset = x + y * rasterWidth;
		int destStep = rasterWidth - width;
		int srcStep = 0;
		int srcOffset = 0;

		// This runs before any horizontal clip, so overflow * width uses the full mask row length.
		// Example: y three rows above clipTop with height 10 leaves 7 rows. srcOffset moves by 3 *
		// width and destOffset by 3 * rasterWidth.
		if (y < clipTop) {
			int overflow = clipTop - y;
			height -= overflow;
			// y is moved to clipTop so the bottom check below measures from the first visible row.
			y = clipTop;
			srcOffset += overflow * width;
			destOffset += overflow * rasterWidth;
		}

		// A bottom overflow only shortens height, since the start offsets already point at the
		// first visible row.
		if (y + height > clipBottom)
			height -= y + height - clipBottom;

		// Example: x two columns left of clipLeft with width 10 leaves width 8. Both offsets move
		// right by 2, and both steps grow by 2 so each later row also skips the hidden columns.
		if (x < clipLeft) {
			int overflow = clipLeft - x;
			width -= overflow;
			x = clipLeft;
			srcOffset += overflow;
			destOffset += overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		// A right overflow leaves the start offsets alone and only adds to the steps, which skip
		// the hidden columns at each row's end.
		if (x + width > clipRight) {
			int overflow = x + width - clipRight;
			width -= overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		// A mask lying wholly outside the clip ends with zero or negative width or height and is
		// skipped here.
		if (width > 0 && height > 0)
			plotMaskAlpha(pixels, alphaData, color, srcOffset, destOffset, width, height, destStep, srcStep, alpha);
	}

	public TransparentSprite(byte[] spriteData_) {
		super(spriteData_);
	}

	/**
	 * Clips exactly like drawTransparentClipped, but passes no alpha and draws through plotMask.
	 */
	@Override
	final void drawTransparentClippedPlain(byte[] alphaData, int x, int y, int width, int height, int color) {
		int destOffset = x + y * rasterWidth;
		int destStep = rasterWidth - width;
		int srcStep = 0;
		int srcOffset = 0;
		if (y < clipTop) {
			int overflow = clipTop - y;
			height -= overflow;
			y = clipTop;
			srcOffset += overflow * width;
			destOffset += overflow * rasterWidth;
		}
		if (y + height > clipBottom)
			height -= y + height - clipBottom;
		if (x < clipLeft) {
			int overflow = clipLeft - x;
			width -= overflow;
			x = clipLeft;
			srcOffset += overflow;
			destOffset += overflow;
			srcStep += overflow;
			destStep += overflow;
		}
		if (x + width > clipRight) {
			int overflow = x + width - clipRight;
			width -= overflow;
			srcStep += overflow;
			destStep += overflow;
		}
		if (width > 0 && height > 0)
			plotMask(pixels, alphaData, color, srcOffset, destOffset, width, height, destStep, srcStep);
	}

	public TransparentSprite(byte[] spriteData_, int[] xOffsets_, int yOffsets_[], int widths_[], int heights_[],
			int[] colorPalette_, byte alphaMasks_[][]) {
		super(spriteData_, xOffsets_, yOffsets_, widths_, heights_, colorPalette_, alphaMasks_);
	}

	/**
	 * For the same arguments, this makes the same plotMask call as drawTransparentClippedPlain.
	 */
	@Override
	final void drawTintedClipped(byte[] alphaData, int x, int y, int width, int height, int color) {
		int destOffset = x + y * rasterWidth;
		int destStep = rasterWidth - width;
		int srcStep = 0;
		int srcOffset = 0;
		if (y < clipTop) {
			int overflow = clipTop - y;
			height -= overflow;
			y = clipTop;
			srcOffset += overflow * width;
			destOffset += overflow * rasterWidth;
		}
		if (y + height > clipBottom)
			height -= y + height - clipBottom;
		if (x < clipLeft) {
			int overflow = clipLeft - x;
			width -= overflow;
			x = clipLeft;
			srcOffset += overflow;
			destOffset += overflow;
			srcStep += overflow;
			destStep += overflow;
		}
		if (x + width > clipRight) {
			int overflow = x + width - clipRight;
			width -= overflow;
			srcStep += overflow;
			destStep += overflow;
		}
		if (width > 0 && height > 0)
			plotMask(pixels, alphaData, color, srcOffset, destOffset, width, height, destStep, srcStep);
	}

	/**
	 * Same clip and plotMaskAlpha call as drawTransparentClipped; the alpha is passed through
	 * unchanged.
	 */
	@Override
	final void drawAlphaClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha) {
		int destOffset = x + y * rasterWidth;
		int destStep = rasterWidth - width;
		int srcStep = 0;
		int srcOffset = 0;

		if (y < clipTop) {
			int overflow = clipTop - y;
			height -= overflow;
			y = clipTop;
			srcOffset += overflow * width;
			destOffset += overflow * rasterWidth;
		}

		if (y + height > clipBottom)
			height -= y + height - clipBottom;

		if (x < clipLeft) {
			int overflow = clipLeft - x;
			width -= overflow;
			x = clipLeft;
			srcOffset += overflow;
			destOffset += overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		if (x + width > clipRight) {
			int overflow = x + width - clipRight;
			width -= overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		if (width > 0 && height > 0)
			plotMaskAlpha(pixels, alphaData, color, srcOffset, destOffset, width, height, destStep, srcStep, alpha);
	}

	/**
	 * Despite the name, nothing is mirrored here: mask rows are read left to right, exactly as in
	 * drawTransparentClipped.
	 */
	@Override
	final void drawFlippedClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha) {
		int destOffset = x + y * rasterWidth;
		int destStep = rasterWidth - width;
		int srcStep = 0;
		int srcOffset = 0;
		if (y < clipTop) {
			int overflow = clipTop - y;
			height -= overflow;
			y = clipTop;
			srcOffset += overflow * width;
			destOffset += overflow * rasterWidth;
		}
		if (y + height > clipBottom)
			height -= y + height - clipBottom;
		if (x < clipLeft) {
			int overflow = clipLeft - x;
			width -= overflow;
			x = clipLeft;
			srcOffset += overflow;
			destOffset += overflow;
			srcStep += overflow;
			destStep += overflow;
		}
		if (x + width > clipRight) {
			int overflow = x + width - clipRight;
			width -= overflow;
			srcStep += overflow;
			destStep += overflow;
		}
		if (width > 0 && height > 0)
			plotMaskAlpha(pixels, alphaData, color, srcOffset, destOffset, width, height, destStep, srcStep, alpha);
	}

	/**
	 * Same clip and plotMaskAlpha call as drawTransparentClipped, with the colour and alpha
	 * supplied by the caller.
	 */
	@Override
	final void drawShadowClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha) {
		int destOffset = x + y * rasterWidth;
		int destStep = rasterWidth - width;
		int srcStep = 0;
		int srcOffset = 0;

		if (y < clipTop) {
			int overflow = clipTop - y;
			height -= overflow;
			y = clipTop;
			srcOffset += overflow * width;
			destOffset += overflow * rasterWidth;
		}

		if (y + height > clipBottom)
			height -= y + height - clipBottom;

		if (x < clipLeft) {
			int overflow = clipLeft - x;
			width -= overflow;
			x = clipLeft;
			srcOffset += overflow;
			destOffset += overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		if (x + width > clipRight) {
			int overflow = x + width - clipRight;
			width -= overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		if (width > 0 && height > 0)
			plotMaskAlpha(pixels, alphaData, color, srcOffset, destOffset, width, height, destStep, srcStep, alpha);
	}

	/**
	 * Same clip and plotMaskAlpha call as drawTransparentClipped; it draws only the mask it is
	 * given.
	 */
	@Override
	final void drawOutlineClipped(byte[] alphaData, int x, int y, int width, int height, int color, int alpha) {
		int destOffset = x + y * rasterWidth;
		int destStep = rasterWidth - width;
		int srcStep = 0;
		int srcOffset = 0;

		if (y < clipTop) {
			int overflow = clipTop - y;
			height -= overflow;
			y = clipTop;
			srcOffset += overflow * width;
			destOffset += overflow * rasterWidth;
		}

		if (y + height > clipBottom)
			height -= y + height - clipBottom;

		if (x < clipLeft) {
			int overflow = clipLeft - x;
			width -= overflow;
			x = clipLeft;
			srcOffset += overflow;
			destOffset += overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		if (x + width > clipRight) {
			int overflow = x + width - clipRight;
			width -= overflow;
			srcStep += overflow;
			destStep += overflow;
		}

		if (width > 0 && height > 0)
			plotMaskAlpha(pixels, alphaData, color, srcOffset, destOffset, width, height, destStep, srcStep, alpha);
	}
}

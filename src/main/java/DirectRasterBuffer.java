/*
 * Backs an AWT image directly with the int pixel array that Raster draws into, so anything written
 * to pixels appears the next time the image is drawn, with no copying. init and initBuffer
 * allocate the array, wrap it in a DataBufferInt, a DirectColorModel and a BufferedImage, and keep
 * the component. They then hand the array and size to Raster through flushRegion. The draw methods
 * paint the whole image, either at a given point or at the origin inside a temporary clip
 * rectangle.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public final class DirectRasterBuffer extends RasterBuffer {
   /**
    * Passed as the ImageObserver to every drawImage call. It is set only by init or initBuffer.
    */
   Component component;

   @Override
   public final void draw(Graphics graphics, int x, int y, byte guard) {
      try {
         graphics.drawImage(this.image, x, y, this.component);
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cf.p(" + ')');
      }
   }

   /**
    * Leaves pixels, image and component unset, so callers must run init or initBuffer before any
    * draw.
    */
   DirectRasterBuffer() {
      try {
         ;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cf.<init>(" + ')');
      }
   }

   @Override
   final void init(int width, int height, Component component, int guard) {
      try {
         // The sizes are stored in scaled form, and every read of them in this class and in
         // RasterBuffer multiplies by a fixed factor before use, so any new read must do the same.
         this.width = width * 1382107579;
         this.height = height * 1590954363;
         // The array holds one element more than width times height. For example, a 4 by 3 buffer
         // gets 13 ints, and the DataBufferInt spans all of them.
         this.pixels = new int[1 + height * width];
         DataBufferInt dataBuffer = new DataBufferInt(this.pixels, this.pixels.length);
         // This means 32 bits per pixel with red, green and blue in the low three bytes and no
         // alpha mask, so the top byte of each pixel is ignored when drawing.
         ColorModel colorModel = new DirectColorModel(32, 16711680, '\uff00', 255);
         WritableRaster raster = Raster.createWritableRaster(colorModel.createCompatibleSampleModel(this.width * -2033642637, this.height * -1931711053), dataBuffer, null);
         // The image is not premultiplied and has an empty property table. Its raster shares the
         // pixels array, so Raster writes show through it.
         this.image = new BufferedImage(colorModel, raster, false, new Hashtable());
         this.component = component;
         // Must come after pixels and the sizes are set, because it passes them on to
         // Raster.
         this.flushRegion((byte)47);
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cf.i(" + ')');
      }
   }

   /**
    * Runs the same allocation and wrapping steps as init, but without the exception wrapping, and
    * ends by making this buffer the Raster target.
    */
   @Override
   final void initBuffer(int width, int height, Component component) {
      this.width = 1382107579 * width;
      this.height = height * 1590954363;
      this.pixels = new int[1 + height * width];
      DataBufferInt dataBuffer = new DataBufferInt(this.pixels, this.pixels.length);
      ColorModel colorModel = new DirectColorModel(339801485, 16711680, '\uff00', 255);
      WritableRaster raster = Raster.createWritableRaster(colorModel.createCompatibleSampleModel(this.width * -1851291169, this.height * -529091062), dataBuffer, null);
      this.image = new BufferedImage(colorModel, raster, false, new Hashtable());
      this.component = component;
      this.flushRegion((byte)103);
   }

   @Override
   public final void drawTo(Graphics graphics, int x, int y) {
      graphics.drawImage(this.image, x, y, this.component);
   }

   /**
    * Saves the caller's clip and intersects it with the rectangle. It draws the image at the
    * origin, not at x and y, so the rectangle selects which part of the image shows. It then puts
    * the old clip back so later drawing is unaffected.
    */
   @Override
   public final void drawClipped(Graphics graphics, int x, int y, int width, int height) {
      Shape clip = graphics.getClip();
      graphics.clipRect(x, y, width, height);
      graphics.drawImage(this.image, 0, 0, this.component);
      graphics.setClip(clip);
   }

   /**
    * Uses the same save-clip, draw-at-origin and restore sequence as drawClipped.
    */
   @Override
   public final void drawClippedCopy(Graphics graphics, int x, int y, int width, int height) {
      Shape clip = graphics.getClip();
      graphics.clipRect(x, y, width, height);
      graphics.drawImage(this.image, 0, 0, this.component);
      graphics.setClip(clip);
   }

   /**
    * Identical to drawClipped: the clip is narrowed only for this one drawImage call.
    */
   @Override
   public final void drawClippedSave(Graphics graphics, int x, int y, int width, int height) {
      Shape clip = graphics.getClip();
      graphics.clipRect(x, y, width, height);
      graphics.drawImage(this.image, 0, 0, this.component);
      graphics.setClip(clip);
   }

   /**
    * Draws the whole image at x and y with no clipping, exactly like drawTo and draw.
    */
   @Override
   public final void drawAt(Graphics graphics, int x, int y) {
      graphics.drawImage(this.image, x, y, this.component);
   }

   /**
    * Uses the same clip sequence as drawClipped, but wraps any runtime exception before rethrowing
    * it.
    */
   @Override
   public final void drawClippedScaled(Graphics graphics, int x, int y, int width, int height, short guard) {
      try {
         Shape clip = graphics.getClip();
         graphics.clipRect(x, y, width, height);
         graphics.drawImage(this.image, 0, 0, this.component);
         graphics.setClip(clip);
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cf.a(" + ')');
      }
   }
}

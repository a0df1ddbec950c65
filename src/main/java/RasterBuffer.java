/*
 * Base for the pixel buffers that Raster draws into. It holds the scaled size, the int pixel array
 * and the AWT image that shows it. Subclasses build the array and image in init. The static
 * factories try DirectRasterBuffer first and fall back to SoftRaster if construction or init
 * throws anything. The flush methods all make this buffer's array and size the current Raster
 * target.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public abstract class RasterBuffer {
   /**
    * The width and height are stored in scaled form, so every read multiplies by -2033642637 or
    * -1931711053 respectively.
    */
   int width;
   int height;
   public int[] pixels;
   Image image;
   static final int DEFAULT_SIZE = 128;

   public abstract void draw(Graphics graphics, int x, int y, byte guard);

   abstract void init(int width, int height, Component component, int guard);

   /**
    * Makes this buffer's pixels and size the Raster drawing target. It must be called after init so
    * that pixels is allocated.
    */
   public final void flush() {
      Raster.setRaster(this.pixels, this.width * -2033642637, this.height * -1931711053);
   }

   /**
    * Catches Throwable, so errors from the image classes also lead to the SoftRaster fallback. A
    * failure inside the fallback's init propagates to the caller. The four factories differ only
    * in the guard values they pass.
    */
   public static RasterBuffer create(int width, int height, Component component) {
      try {
         RasterBuffer buffer = new DirectRasterBuffer();
         buffer.init(width, height, component, 1421952092);
         return buffer;
      } catch (Throwable ex) {
         RasterBuffer buffer = new SoftRaster();
         buffer.init(width, height, component, -248199812);
         return buffer;
      }
   }

   /**
    * Does the same as flush, but wraps any runtime exception.
    */
   public final void flushRegion(byte guard) {
      try {
         Raster.setRaster(this.pixels, this.width * -2033642637, this.height * -1931711053);
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cj.aq(" + ')');
      }
   }

   abstract void initBuffer(int width, int height, Component component);

   public abstract void drawClipped(Graphics graphics, int x, int y, int width, int height);

   public abstract void drawClippedScaled(Graphics graphics, int x, int y, int width, int height, short guard);

   public abstract void drawClippedSave(Graphics graphics, int x, int y, int width, int height);

   /**
    * Built the same way as create.
    */
   public static RasterBuffer createCompatible(int width, int height, Component component) {
      try {
         RasterBuffer buffer = new DirectRasterBuffer();
         buffer.init(width, height, component, 746187711);
         return buffer;
      } catch (Throwable ex) {
         RasterBuffer buffer = new SoftRaster();
         buffer.init(width, height, component, -149991124);
         return buffer;
      }
   }

   /**
    * Built the same way as create.
    */
   public static RasterBuffer createWithComponent(int width, int height, Component component) {
      try {
         RasterBuffer buffer = new DirectRasterBuffer();
         buffer.init(width, height, component, -1453858623);
         return buffer;
      } catch (Throwable ex) {
         RasterBuffer buffer = new SoftRaster();
         buffer.init(width, height, component, 92341085);
         return buffer;
      }
   }

   public abstract void drawClippedCopy(Graphics graphics, int x, int y, int width, int height);

   /**
    * Leaves the size and pixels unset until a subclass init runs.
    */
   RasterBuffer() {
      try {
         ;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cj.<init>(" + ')');
      }
   }

   /**
    * Identical to flush: it makes this buffer the Raster target.
    */
   public final void flushAll() {
      Raster.setRaster(this.pixels, this.width * -2033642637, this.height * -1931711053);
   }

   /**
    * Identical to flush.
    */
   public final void flushScaled() {
      Raster.setRaster(this.pixels, this.width * -2033642637, this.height * -1931711053);
   }

   /**
    * Identical to flush.
    */
   public final void flushPartial() {
      Raster.setRaster(this.pixels, this.width * -2033642637, this.height * -1931711053);
   }

   /**
    * Built the same way as create, with the same fallback.
    */
   public static RasterBuffer createBuffered(int width, int height, Component component) {
      try {
         RasterBuffer buffer = new DirectRasterBuffer();
         buffer.init(width, height, component, -1628557494);
         return buffer;
      } catch (Throwable ex) {
         RasterBuffer buffer = new SoftRaster();
         buffer.init(width, height, component, 630364002);
         return buffer;
      }
   }

   public abstract void drawAt(Graphics graphics, int x, int y);

   public abstract void drawTo(Graphics graphics, int x, int y);
}

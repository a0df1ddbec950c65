/**
 * Converts between plain byte arrays and AbstractBuffer objects, and packs hue, saturation and
 * lightness into one int. wrapBytes puts large arrays into a DirectByteBuffer and leaves small
 * ones as arrays. The first time that buffer path fails, it is switched off through the shared
 * disabled flag. The three getBytes variants turn either form back into a byte array, and
 * subclasses supply the abstract storage methods.
 */
public abstract class AbstractBuffer {
   public static final int MAGIC_A = 19661280;
   public static final int SHIFT_A = 27;
   public static short[][] shortTables;
   public static final int MAGIC_B = 19661184;
   static final int SHIFT_B = 7;
   /**
    * Set the first time creating or filling a DirectByteBuffer throws; nothing here clears it, so
    * from then on wrapBytes only returns arrays.
    */
   static boolean disabled = false;
   /** Group ids of the landscape files of the regions in view, set by the region rebuild. */
   static int[] landscapeFileIds;
   public static final int FLAG_A = 247;
   static int[] scratch;

   // saturation is halved step by step as lightness rises
   static final int packIndex(int hue, int saturation, int lightness, int guard) {
      // Each guard check except the one for the last lightness step throws IllegalStateException,
      // and the catch wraps that like any other RuntimeException.
      try {
         if(lightness > 179) {
            if(guard <= -1187135004) {
               throw new IllegalStateException();
            }

            saturation /= 2;
         }

         if(lightness > 192) {
            if(guard <= -1187135004) {
               throw new IllegalStateException();
            }

            saturation /= 2;
         }

         if(lightness > 217) {
            if(guard <= -1187135004) {
               throw new IllegalStateException();
            }

            saturation /= 2;
         }

         if(lightness > 243) {
            saturation /= 2;
         }

         // Example: hue 100, saturation 200 and lightness 200 halve saturation twice to 50, giving
         // (25 << 10) + (1 << 7) + 100 = 25828. With all three inputs below 256, the parts land in
         // separate bit ranges.
         return (hue / 4 << 10) + (saturation / 32 << 7) + lightness / 2;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "do.f(" + ')');
      }
   }

   abstract byte[] readBytesChecked(short guard);

   abstract void loadBytesAt(byte[] data, int guard);

   abstract void replaceBytes(byte[] data);

   public static Object wrapBytes(byte[] data, boolean copy) {
      if(data == null) {
         return null;
      } else {
         // Only arrays longer than 136 bytes go into a buffer, and on that path the copy flag has
         // no effect.
         if(data.length > 136 && !disabled) {
            try {
               AbstractBuffer buffer = new DirectByteBuffer();
               buffer.loadBytesAt(data, -1382136180);
               return buffer;
            } catch (Throwable e) {
               disabled = true;
            }
         }

         if(copy) {
            byte[] duplicate = new byte[data.length];
            System.arraycopy(data, 0, duplicate, 0, data.length);
            return duplicate;
         } else {
            return data;
         }
      }
   }

   /**
    * Null gives null, and a byte array is returned as is or copied. For an AbstractBuffer the copy
    * flag is ignored and readBytesChecked supplies the bytes; any other type throws
    * IllegalArgumentException.
    */
   public static byte[] getBytes(Object value, boolean copy) {
      if(value == null) {
         return null;
      } else if(value instanceof byte[]) {
         byte[] data = (byte[])value;
         if(copy) {
            byte[] duplicate = new byte[data.length];
            System.arraycopy(data, 0, duplicate, 0, data.length);
            return duplicate;
         } else {
            return data;
         }
      } else if(value instanceof AbstractBuffer) {
         return ((AbstractBuffer)value).readBytesChecked((short)22245);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Behaves like getBytes; only the guard passed to readBytesChecked differs.
    */
   public static byte[] getBytesAlt(Object value, boolean copy) {
      if(value == null) {
         return null;
      } else if(value instanceof byte[]) {
         byte[] data = (byte[])value;
         if(copy) {
            byte[] duplicate = new byte[data.length];
            System.arraycopy(data, 0, duplicate, 0, data.length);
            return duplicate;
         } else {
            return data;
         }
      } else if(value instanceof AbstractBuffer) {
         return ((AbstractBuffer)value).readBytesChecked((short)12834);
      } else {
         throw new IllegalArgumentException();
      }
   }

   abstract void assignBytes(byte[] data);

   abstract void putBytes(byte[] data);

   abstract byte[] toBytes();

   abstract byte[] copyBytes();

   /**
    * Also behaves like getBytes, with another guard value for readBytesChecked.
    */
   public static byte[] getBytesCopy(Object value, boolean copy) {
      if(value == null) {
         return null;
      } else if(value instanceof byte[]) {
         byte[] data = (byte[])value;
         if(copy) {
            byte[] duplicate = new byte[data.length];
            System.arraycopy(data, 0, duplicate, 0, data.length);
            return duplicate;
         } else {
            return data;
         }
      } else if(value instanceof AbstractBuffer) {
         return ((AbstractBuffer)value).readBytesChecked((short)22093);
      } else {
         throw new IllegalArgumentException();
      }
   }

   abstract void storeBytes(byte[] data);

   abstract byte[] readBytes();

   abstract void loadBytes(byte[] data);

   AbstractBuffer() {
      try {
         ;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "do.<init>(" + ')');
      }
   }
}

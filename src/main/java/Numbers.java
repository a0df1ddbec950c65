/*
 * Static helpers: a gcd, a setter for MapRegion's archive, and a poll that moves one queued key
 * event from the SoundPlayer ring buffer into the keyboard state. Every call to the constructor
 * throws an Error.
 */
import java.util.HashMap;

public class Numbers {
   static final int SHIFT_A = 4;
   static final int SHIFT_B = 6;
   static final int PATTERN_A = 286331153;
   static final int SHIFT_C = 4;
   static final int LIMIT_A = 1048576000;
   public static final int SHIFT_D = 5;
   static int[][] cachedTable = null;

   static {
      new HashMap<>();
   }

   Numbers() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dm.<init>(" + ')');
      }
   }

   public static void setArchive(Archive archive, int guard) {
      try {
         MapRegion.archive = archive;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dm.i(" + ')');
      }
   }

   /**
    * Euclid's algorithm, after putting the larger value first; guard is unused. gcd(12, 18) swaps
    * to 18 and 12, then goes to 12 and 6, then 6 and 0, and returns 6. Two zeros give 0, and a
    * single zero gives the other value.
    */
   public static int gcd(int first, int second, int guard) {
      try {
         if(second > first) {
            int swap = first;
            first = second;
            second = swap;
         }

         while(0 != second) {
            int remainder = first % second;
            first = second;
            second = remainder;
         }

         return first;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dm.p(" + ')');
      }
   }

   // takes the next queued event from the 128-slot ring buffer, if any
   public static final boolean pollSound(byte guard) {
      try {
         synchronized(SoundPlayer.lock) {
            // Equal read and write positions mean nothing is queued; with any guard other than 5,
            // that case throws instead of returning false.
            if(2078360597 * SoundPlayer.writeIndex == 1419230613 * SoundPlayer.readIndex) {
               if(guard != 5) {
                  throw new IllegalStateException();
               } else {
                  return false;
               }
            } else {
               KeyboardEvents.keyCode = SoundPlayer.eventCodes[1419230613 * SoundPlayer.readIndex] * 1152045705;
               KeyboardState.typedChar = SoundPlayer.eventValues[1419230613 * SoundPlayer.readIndex];
               // The read position advances by one, wraps at 128 through & 127, and is stored
               // multiplied by -1045912131; SoundPlayer.lock is held throughout.
               SoundPlayer.readIndex = (SoundPlayer.readIndex * 1419230613 + 1 & 127) * -1045912131;
               return true;
            }
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dm.l(" + ')');
      }
   }
}

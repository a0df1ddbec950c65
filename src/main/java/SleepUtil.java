/**
 * Three identical sleep helpers: sleep, sleepExact and sleepSafe each block for the given
 * milliseconds, return at once for zero or negative durations, and swallow InterruptedException.
 * Every call to the constructor throws an Error.
 */
public class SleepUtil {
   public static final int DELAY_A = 57;
   static final int DELAY_B = 66;

   // durations that are a multiple of 10 are slept in two parts
   public static final void sleep(long millis) {
      if(millis > 0L) {
         if(0L == millis % 10L) {
            // For example, 20 sleeps 19 and then 1, while 25 sleeps once for 25; the total is the
            // same either way.
            long firstPart = millis - 1L;

            try {
               Thread.sleep(firstPart);
            } catch (InterruptedException e) {
               ;
            }

            try {
               Thread.sleep(1L);
            } catch (InterruptedException e) {
               ;
            }
         } else {
            try {
               Thread.sleep(millis);
            } catch (InterruptedException e) {
               ;
            }
         }

      }
   }

   /**
    * Same behaviour as sleep, including the split for multiples of 10.
    */
   public static final void sleepExact(long millis) {
      if(millis > 0L) {
         if(0L == millis % 10L) {
            long firstPart = millis - 1L;

            try {
               Thread.sleep(firstPart);
            } catch (InterruptedException e) {
               ;
            }

            try {
               Thread.sleep(1L);
            } catch (InterruptedException e) {
               ;
            }
         } else {
            try {
               Thread.sleep(millis);
            } catch (InterruptedException e) {
               ;
            }
         }

      }
   }

   SleepUtil() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw client.wrapException(e, "di.<init>(" + ')');
      }
   }

   /**
    * Same behaviour as sleep, including the split for multiples of 10.
    */
   public static final void sleepSafe(long millis) {
      if(millis > 0L) {
         if(0L == millis % 10L) {
            long firstPart = millis - 1L;

            try {
               Thread.sleep(firstPart);
            } catch (InterruptedException e) {
               ;
            }

            try {
               Thread.sleep(1L);
            } catch (InterruptedException e) {
               ;
            }
         } else {
            try {
               Thread.sleep(millis);
            } catch (InterruptedException e) {
               ;
            }
         }

      }
   }
}

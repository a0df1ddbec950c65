/**
 * Decodes a long holding a name in base 37 into a display string, capitalising the first letter
 * and any letter before an underscore. The remaining fields are plain ints and a widget reference
 * that start at their defaults, apart from two set in the constructor.
 */
public final class NameCodec {
   static final int BY_CONST = 90;
   int flagB;
   int flagO;
   int flagL;
   public DrawableNode widgetRoot;
   int flagF;
   int flagU;
   static final int BE_CONST = 89;
   int flagM;
   int flagV;
   int flagJ;
   int flagP;
   public int menuHandle;
   int flagD;
   static final int G_CONST = 21;
   int flagA;
   int flagI;
   public static final int CE_CONST = 236;

   public static String decodeBase37(long encoded) {
      try {
         // Values at or below 0, and values at or above the upper bound, return null.
         if(encoded > 0L && encoded < 6582952005840035281L) {
            // A lowest digit of 0 is rejected and returns null.
            if(encoded % 37L == 0L) {
               return null;
            } else {
               int length = 0;

               // Counts the base-37 digits, only to size the builder.
               for(long remaining = encoded; 0L != remaining; remaining /= 37L) {
                  ++length;
               }

               StringBuilder builder = new StringBuilder(length);

               // Digits come out least significant first, so the builder is reversed afterwards.
               // For example, 38 is 1 * 37 + 1, which gives two digits of 1 and so charTable[1]
               // twice.
               while(0L != encoded) {
                  long previous = encoded;
                  encoded /= 37L;
                  // previous minus 37 times the quotient is the remainder, which picks the table
                  // entry.
                  char character = Base37Codec.charTable[(int)(previous - 37L * encoded)];
                  // An underscore capitalises the preceding letter and becomes a non-breaking space
                  if('_' == character) {
                     int last = builder.length() - 1;
                     builder.setCharAt(last, Character.toUpperCase(builder.charAt(last)));
                     character = 160;
                  }

                  builder.append(character);
               }

               builder.reverse();
               // After reversing, the first character is upper-cased whatever it was.
               builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
               return builder.toString();
            }
         } else {
            return null;
         }
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "ck.i(" + ')');
      }
   }

   /**
    * Only menuHandle and flagO are set explicitly. Both start at 0, the same as their defaults.
    */
   NameCodec() {
      try {
         this.menuHandle = 0;
         this.flagO = 0;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "ck.<init>(" + ')');
      }
   }
}

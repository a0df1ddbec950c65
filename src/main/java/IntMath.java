/**
 * Static integer helpers: bit length by range halving, exponentiation by squaring, Euclid's gcd,
 * floor division and bit reversal, each repeated under several names with identical bodies. Two
 * cache helpers sit alongside them: one resolves a sprite group and file by name, the other stores
 * two archives into ObjectDefinition's static fields. All arithmetic is on 32-bit int and wraps on
 * overflow. The constructor always throws, so the class is reached only through its static
 * members.
 */
public class IntMath {
   public static final int UNIT = 1;
   public static final int LIMIT = 146;
   static final int BITS = 73;

   /**
    * Returns the bit length: 0 for 0, 1 for 1, 3 for 4 to 7, and 32 for any negative value. Each
    * step halves the remaining range, so the value left at the end is 0 or 1 and is added on.
    */
   public static int bitLength(int value) {
      // Worked example for 300: the 256 test leaves 1 with log 8, and the last step gives log 9
      // and value 0, so 9 is returned.
      int log = 0;
      if (value < 0 || value >= 65536) {
         value >>>= 16;
         log += 16;
      }
      if (value >= 256) {
         value >>>= 8;
         log += 8;
      }
      if (value >= 16) {
         value >>>= 4;
         log += 4;
      }
      if (value >= 4) {
         value >>>= 2;
         log += 2;
      }
      if (value >= 1) {
         value >>>= 1;
         log++;
      }
      return log + value;
   }

   /**
    * Square-and-multiply: each pass folds the low bit of exp into result and squares base, and the
    * last bit is applied after the loop. Worked example pow(3, 5): result 3, base 9, exp 2; then
    * base 81, exp 1; returns 3 * 81 = 243. An exp of 0 or below returns 1.
    */
   public static int pow(int base, int exp) {
      int result = 1;
      while (exp > 1) {
         if (0 != (exp & 1)) {
            result *= base;
         }
         base *= base;
         exp >>= 1;
      }
      if (1 == exp) {
         return result * base;
      } else {
         return result;
      }
   }

   /**
    * Euclid's algorithm after ordering the arguments so a is the larger. Worked example gcd(12,
    * 18): swap to 18 and 12, remainders 6 then 0, returns 6. A zero argument returns the other
    * one, and gcd(0, 0) is 0.
    */
   public static int gcd(int a, int b) {
      if (b > a) {
         int tmp = a;
         a = b;
         b = tmp;
      }
      while (0 != b) {
         int t = a % b;
         a = b;
         b = t;
      }
      return a;
   }

   public static int powFast(int base, int exp) {
      int result = 1;
      while (exp > 1) {
         if (0 != (exp & 1)) {
            result *= base;
         }
         base *= base;
         exp >>= 1;
      }
      if (1 == exp) {
         return result * base;
      } else {
         return result;
      }
   }

   public static int powAlt(int base, int exp) {
      int result = 1;
      while (exp > 1) {
         if (0 != (exp & 1)) {
            result *= base;
         }
         base *= base;
         exp >>= 1;
      }
      if (1 == exp) {
         return result * base;
      } else {
         return result;
      }
   }

   public static int gcdAlt(int a, int b) {
      if (b > a) {
         int tmp = a;
         a = b;
         b = tmp;
      }
      while (0 != b) {
         int t = a % b;
         a = b;
         b = t;
      }
      return a;
   }

   /**
    * Construction never completes: the thrown Error is not a RuntimeException, so it passes the
    * catch untouched.
    */
   IntMath() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dt.<init>(" + ')');
      }
   }

   public static int bitLengthWide(int value) {
      int log = 0;
      if (value < 0 || value >= 65536) {
         value >>>= 16;
         log += 16;
      }
      if (value >= 256) {
         value >>>= 8;
         log += 8;
      }
      if (value >= 16) {
         value >>>= 4;
         log += 4;
      }
      if (value >= 4) {
         value >>>= 2;
         log += 2;
      }
      if (value >= 1) {
         value >>>= 1;
         ++log;
      }
      return log + value;
   }

   public static int bitLengthMid(int value) {
      int log = 0;
      if (value < 0 || value >= 65536) {
         value >>>= 16;
         log += 16;
      }
      if (value >= 256) {
         value >>>= 8;
         log += 8;
      }
      if (value >= 16) {
         value >>>= 4;
         log += 4;
      }
      if (value >= 4) {
         value >>>= 2;
         log += 2;
      }
      if (value >= 1) {
         value >>>= 1;
         ++log;
      }
      return log + value;
   }

   /**
    * Rounds toward negative infinity for a positive divisor: sign is 1 for negative values, which
    * are moved up by one before the truncating divide and lowered by one after. Worked example -4
    * with divisor 2: (-3)/2 is -1, minus 1 gives -2. Non-negative values divide unchanged.
    */
   public static int floorDiv(int value, int divisor) {
      int sign = value >>> 31;
      return (sign + value) / divisor - sign;
   }

   // floor division for a positive divisor
   public static int divSigned(int value, int divisor) {
      // Worked example: -3 with divisor 2 gives (-2)/2 - 1 = -2, where plain division gives -1. A
      // zero divisor throws ArithmeticException.
      int sign = value >>> 31;
      return (sign + value) / divisor - sign;
   }

   /**
    * Returns the low count bits of value in reverse order. Worked example value 6 (binary 110),
    * count 3: result goes 0, 1, 3, so binary 011 is returned. A count of 0 or less returns 0.
    */
   public static int reverseBits(int value, int count) {
      int result = 0;
      while (count-- > 0) {
         result = result << 1 | value & 1;
         value >>>= 1;
      }
      return result;
   }

   public static int reverseBitsAlt(int value, int count) {
      int result = 0;
      while (count-- > 0) {
         result = result << 1 | value & 1;
         value >>>= 1;
      }
      return result;
   }

   public static int reverseBitsB(int value, int count) {
      int result = 0;
      while (count-- > 0) {
         result = result << 1 | value & 1;
         value >>>= 1;
      }
      return result;
   }

   public static int reverseBitsC(int value, int count) {
      int result = 0;
      while (count-- > 0) {
         result = result << 1 | value & 1;
         value >>>= 1;
      }
      return result;
   }

   public static int gcdB(int a, int b) {
      if (b > a) {
         int tmp = a;
         a = b;
         b = tmp;
      }
      while (0 != b) {
         int t = a % b;
         a = b;
         b = t;
      }
      return a;
   }

   public static int bitLengthAlt(int value) {
      int log = 0;
      if (value < 0 || value >= 65536) {
         value >>>= 16;
         log += 16;
      }
      if (value >= 256) {
         value >>>= 8;
         log += 8;
      }
      if (value >= 16) {
         value >>>= 4;
         log += 4;
      }
      if (value >= 4) {
         value >>>= 2;
         log += 2;
      }
      if (value >= 1) {
         value >>>= 1;
         ++log;
      }
      return log + value;
   }

   public static int floorDivAlt(int value, int divisor) {
      int sign = value >>> 31;
      return (sign + value) / divisor - sign;
   }

   public static int floorDivB(int value, int divisor) {
      int sign = value >>> 31;
      return (sign + value) / divisor - sign;
   }

   /**
    * The group name is resolved first because the file lookup takes the group id; both ids then go
    * to SpriteLoader.loadFrameSet.
    */
   public static CacheOwner[] loadSprites(Archive archive, String group, String file, int check) {
      try {
         int groupId = archive.getGroupId(group, (byte)-61);
         return SpriteLoader.loadFrameSet(archive, groupId, archive.getFileId(groupId, file, (short)-562));
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dt.b(" + ')');
      }
   }

   /**
    * Overwrites both of ObjectDefinition's static archive fields; each call replaces the previous
    * pair.
    */
   public static void setArchives(Archive objectArchive, Archive modelArchive, short check) {
      try {
         ObjectDefinition.objectArchive = objectArchive;
         ObjectDefinition.modelArchive = modelArchive;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dt.i(" + ')');
      }
   }
}

/**
 * Holds the working state of a block decoder: bit buffer fields, byte symbol maps, six sets of
 * code tables and two block buffers. The constructor fixes the sizes: alphaSize 258 per table,
 * maxCodeLength 16, groupSize 50, blockCapacity 18002 and windowSize 4096. It allocates every
 * array to match, so anything that fills them has to stay within those bounds.
 */
public final class BlockDecoder {
   int[][] limits;
   final int maxCodeLength;
   final int alphaSize;
   final int maxTables;
   final int groupSize;
   final int blockCapacity;
   byte[] selectors;
   int bitPos;
   final int windowSize;
   byte[] tempBlock;
   int[] cumulative;
   int inUseCount;
   int[] groupBits;
   byte randomised;
   int origPtr;
   int blockLength;
   int selectorCount;
   int mtfCount;
   boolean[] inUseGroups;
   int bitCount;
   int bitBuffer;
   int blockPos;
   int unzPos;
   byte[][] lengths;
   int tableCount;
   boolean[] inUse;
   int bsLive;
   byte[] seqToUnseq;
   byte[] window;
   int bsBuffer;
   byte[] blockValues;
   byte[] blockBytes;
   int nblockMax;
   int[][] perms;
   int selectorMax;
   int[][] bases;
   int[] minLens;
   int[] charCounts;
   static final int DIGIT_ZERO = 48;

   BlockDecoder() {
      try {
         this.windowSize = 4096;
         this.maxCodeLength = 16;
         this.alphaSize = 258;
         this.maxTables = 6;
         this.groupSize = 50;
         this.blockCapacity = 18002;
         this.bitPos = 0;
         this.blockPos = 0;
         this.charCounts = new int[256];
         this.cumulative = new int[257];
         this.inUse = new boolean[256];
         this.inUseGroups = new boolean[16];
         this.seqToUnseq = new byte[256];
         this.window = new byte[4096];
         this.groupBits = new int[16];
         this.blockValues = new byte[18002];
         this.blockBytes = new byte[18002];
         this.lengths = new byte[6][258];
         this.perms = new int[6][258];
         this.limits = new int[6][258];
         this.bases = new int[6][258];
         this.minLens = new int[6];
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dj.<init>(" + ')');
      }
   }

   /**
    * Reads bit 31, so the result is true exactly for values below zero, Integer.MIN_VALUE
    * included: -5 gives true and 0 gives false. A guard at or above 1204240813 throws, but only
    * for negative values.
    */
   public static boolean isNegative(int value, int guard) {
      try {
         boolean result;
         if(0 != (value >> 31 & 1)) {
            if(guard >= 1204240813) {
               throw new IllegalStateException();
            }

            result = true;
         } else {
            result = false;
         }

         return result;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dj.q(" + ')');
      }
   }
}

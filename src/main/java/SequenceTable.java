/**
 * Holds a table parsed from a byte array, plus two static helpers. The constructor reads a header
 * count, then that many slot values, then one list length per slot, then every list's entries in
 * slot order, into slots and slotLists. nextTimestamp offsets the system clock using state kept in
 * DefinitionLoader. matchNames compares two name pairs.
 */
public class SequenceTable extends LinkedNode {
   int[][] slotLists;
   int slotCount;
   static int counter;
   public static short[] shortData;
   static Archive archive12;
   static IndexedSprite cacheEntry;
   int[] slots;
   int tableId;

   /**
    * Synchronized on the class so the read and update of DefinitionLoader.lastTime and timeOffset
    * happen as one step across threads.
    */
   public static synchronized long nextTimestamp(byte check) {
      try {
         long now = System.currentTimeMillis();
         // the clock went backwards: grow the offset so timestamps stay monotonic
         if (now < 6722211399647839817L * DefinitionLoader.lastTime) {
            if (check <= 0) {
               throw new IllegalStateException();
            }

            DefinitionLoader.timeOffset += -7375253595954252189L * (DefinitionLoader.lastTime * 6722211399647839817L - now);
         }

         // Stores this reading so the next call can detect a backward step from it.
         DefinitionLoader.lastTime = now * -1760728847757898759L;
         return now + -4172981198750958773L * DefinitionLoader.timeOffset;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dw.i(" + ')');
      }
   }

   /**
    * Returns false if name or otherName is null. If either name starts with "#", the names
    * themselves must be equal; otherwise altName is compared with otherAltName, so a null altName
    * then fails. For example, "#a" and "#a" match whatever the alt names are.
    */
   public static final boolean matchNames(String name, String altName, String otherName, String otherAltName, int type) {
      try {
         if (null != name) {
            if (type >= 1733862100) {
               throw new IllegalStateException();
            }

            if (null != otherName) {
               if (!name.startsWith("#")) {
                  if (type >= 1733862100) {
                     throw new IllegalStateException();
                  }

                  if (!otherName.startsWith("#")) {
                     return altName.equals(otherAltName);
                  }

                  if (type >= 1733862100) {
                     throw new IllegalStateException();
                  }
               }

               return name.equals(otherName);
            }

            if (type >= 1733862100) {
               throw new IllegalStateException();
            }
         }

         return false;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dw.i(" + ')');
      }
   }

   SequenceTable(int slot, byte[] data) {
      try {
         this.tableId = -782541519 * slot;
         Buffer buffer = new Buffer(data);
         this.slotCount = 1893346435 * buffer.readInt(-1716897381);
         this.slots = new int[1614840363 * this.slotCount];
         this.slotLists = new int[this.slotCount * 1614840363][];
         int index;
         for (index = 0; index < 1614840363 * this.slotCount; ++index) {
            this.slots[index] = buffer.readInt(-1716897381);
         }

         // All list lengths come before any list entries, so the three loops must run in this
         // order. Worked example: a table with two slots reads two slot values, then lengths 1 and
         // 2, then three entries.
         for (index = 0; index < this.slotCount * 1614840363; ++index) {
            this.slotLists[index] = new int[buffer.readInt(-1716897381)];
         }

         for (index = 0; index < 1614840363 * this.slotCount; ++index) {
            for (int inner = 0; inner < this.slotLists[index].length; ++inner) {
               this.slotLists[index][inner] = buffer.readInt(-1716897381);
            }
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dw.<init>(" + ')');
      }
   }
}

/**
 * Linked-list node carrying a byte array, a SectorStore, an Archive and an int offset.
 */
public class SoundEffect extends LinkedNode {
   static final int SIZE = 19;
   public byte[] data;
   public SectorStore envelope;
   public Archive source;
   int offset;

   SoundEffect() {
      try {
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ez.<init>(" + ')');
      }
   }
}

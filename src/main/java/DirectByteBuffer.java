/*
 * Keeps a byte array in a direct NIO ByteBuffer and copies it back out. Each store method
 * allocates a new direct buffer exactly as long as its input and puts the data in. Each read
 * method copies the buffer's full capacity into a new array, so a read returns the bytes of the
 * most recent store.
 */
import java.nio.ByteBuffer;

public class DirectByteBuffer extends AbstractBuffer {
   /**
    * Replaced on every store, so its capacity always equals the length of the last stored array.
    */
   ByteBuffer buffer;

   @Override
   byte[] readBytes() {
      byte[] bytes = new byte[this.buffer.capacity()];
      // The reset is needed because put leaves the position at the end, where get would throw
      // BufferUnderflowException for any non-empty content.
      this.buffer.position(0);
      this.buffer.get(bytes);
      return bytes;
   }

   @Override
   byte[] readBytesChecked(short check) {
      try {
         byte[] bytes = new byte[this.buffer.capacity()];
         this.buffer.position(0);
         this.buffer.get(bytes);
         return bytes;
      } catch (RuntimeException e) {
         // Runtime failures from the copy are rethrown through client.wrapException with a
         // location string.
         throw client.wrapException(e, "dq.a(" + ')');
      }
   }

   DirectByteBuffer() {
      super();
   }

   @Override
   void loadBytes(byte[] data) {
      // A fresh buffer per call drops the old contents; a zero-length input gives an empty buffer,
      // and later reads then return empty arrays.
      this.buffer = ByteBuffer.allocateDirect(data.length);
      this.buffer.position(0);
      this.buffer.put(data);
   }

   @Override
   void replaceBytes(byte[] data) {
      this.buffer = ByteBuffer.allocateDirect(data.length);
      this.buffer.position(0);
      this.buffer.put(data);
   }

   @Override
   byte[] copyBytes() {
      byte[] bytes = new byte[this.buffer.capacity()];
      this.buffer.position(0);
      this.buffer.get(bytes);
      return bytes;
   }

   @Override
   void assignBytes(byte[] data) {
      this.buffer = ByteBuffer.allocateDirect(data.length);
      this.buffer.position(0);
      this.buffer.put(data);
   }

   @Override
   void storeBytes(byte[] data) {
      this.buffer = ByteBuffer.allocateDirect(data.length);
      this.buffer.position(0);
      this.buffer.put(data);
   }

   @Override
   void putBytes(byte[] data) {
      this.buffer = ByteBuffer.allocateDirect(data.length);
      this.buffer.position(0);
      this.buffer.put(data);
   }

   @Override
   void loadBytesAt(byte[] data, int index) {
      try {
         this.buffer = ByteBuffer.allocateDirect(data.length);
         this.buffer.position(0);
         this.buffer.put(data);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dq.l(" + ')');
      }
   }

   @Override
   byte[] toBytes() {
      byte[] bytes = new byte[this.buffer.capacity()];
      this.buffer.position(0);
      this.buffer.get(bytes);
      return bytes;
   }
}

/*
 * Holds shared static state for a keyed request queue and for a socket that carries four-byte flag
 * messages. The queueSprite methods build a key from an archive id and a file id, then check
 * primaryCache, pendingCache, deferredCache and lowPriorityCache in that order. A new entry goes
 * into primaryCache when urgent, or into queue plus deferredCache otherwise. getSpriteState
 * reports on currentEntry when its uid matches such a key. The setTexture methods either position
 * a component from PacketSender.outgoingBuffer or, when that buffer is null, file an urgent
 * request and keep the component in textures.
 */
import java.io.IOException;
import java.util.zip.CRC32;

public class ClientState {

   static Archive activeTable;
   public static int frameCounter = 0;
   public static int pendingCount;
   public static int cycleCount = 0;
   /**
    * Keys found here make every queueSprite call return without doing anything, even an urgent
    * one.
    */
   public static IntHashTable2 pendingCache = new IntHashTable2(32);
   public static byte stateFlag;
   /**
    * Receives each new non-urgent entry, which is also put in deferredCache under its key so a
    * later urgent request can find and promote it.
    */
   public static EntryQueue queue;
   public static IntHashTable2 deferredCache;
   public static int queuedCount;
   public static IntHashTable2 primaryCache;
   /**
    * The queue methods only read this table: a non-urgent request whose key is here creates
    * nothing, while an urgent one still gets a new entry.
    */
   public static IntHashTable2 lowPriorityCache;
   public static int retryCount;
   public static boolean ready;
   /**
    * Compared by uid against a request key in getSpriteState and getSpriteStateAlt; while it is
    * null both return 0.
    */
   public static QueuedEntry currentEntry;
   public static int stageIndex;
   public static int layerCount;
   public static Buffer scratchBuffer;
   public static Socket2 socket;
   public static CRC32 crc;
   static int sessionCount;
   public static int errorCount;
   /**
    * The setTexture methods fill these 256 slots only when PacketSender.outgoingBuffer is null; an
    * index outside 0 to 255 then throws ArrayIndexOutOfBoundsException.
    */
   public static Archive[] textures = new Archive[256];
   /** Archive 2 (configs). */
   static Archive archive2;
   static final int ENTRY_LIMIT = 39;


   /**
    * Sends four bytes: a leading 2 when enabled or 3 when disabled, then the zero value passed to
    * writeMedium. Returns at once while socket is null.
    */
   public static void sendDisplayFlag(boolean enabled) {
      if(null == socket) {
         return;
      }

      try {
         Buffer buffer = new Buffer(4);
         buffer.writeByte(enabled ? 2 : 3, -144013435);
         buffer.writeMedium(0, (byte)81);
         socket.writeChecked(buffer.bytes, 0, 4, 1710813218);
      } catch (IOException e) {
         // After a failed write the socket is closed, with any error from close swallowed, and
         // then dropped, so every send method returns early until a new socket is assigned.
         try {
            socket.close((byte)-18);
         } catch (Exception ignored) {
            ;
         }

         errorCount -= 1874281779;
         socket = null;
      }

   }


   /**
    * Same message layout and failure handling as sendDisplayFlag; only the extra arguments to the
    * buffer and socket calls differ.
    */
   public static void sendAudioFlag(boolean enabled) {
      if(null == socket) {
         return;
      }

      try {
         Buffer buffer = new Buffer(4);
         buffer.writeByte(enabled ? 2 : 3, -144013435);
         buffer.writeMedium(0, (byte)44);
         socket.writeChecked(buffer.bytes, 0, 4, -187370912);
      } catch (IOException e) {
         try {
            socket.close((byte)-14);
         } catch (Exception ignored) {
            ;
         }

         errorCount += 1339390061;
         socket = null;
      }

   }


   /**
    * Same message layout and failure handling as sendDisplayFlag.
    */
   public static void sendInputFlag(boolean enabled) {
      if(null == socket) {
         return;
      }

      try {
         Buffer buffer = new Buffer(4);
         buffer.writeByte(enabled ? 2 : 3, -144013435);
         buffer.writeMedium(0, (byte)71);
         socket.writeChecked(buffer.bytes, 0, 4, 1301512351);
      } catch (IOException e) {
         try {
            socket.close((byte)2);
         } catch (Exception ignored) {
            ;
         }

         errorCount += 1339390061;
         socket = null;
      }

   }


   /**
    * With an outgoing buffer, seeks it by index and reads two ints; Java evaluates arguments left
    * to right, so the first int read becomes the first setPosition argument. Without a buffer,
    * files an urgent request for key (255 << 16) + 255 = 16711935 and stores the component.
    */
   static void setTexture(Archive component, int index) {
      if(PacketSender.outgoingBuffer != null) {
         PacketSender.outgoingBuffer.offset = -396186291 + index * 1943082312;
         component.setPosition(PacketSender.outgoingBuffer.readInt(-2034745526), PacketSender.outgoingBuffer.readInt(-2040110976), 12646124);
      } else {
         queueSpriteA(null, 255, 255, 0, (byte) 0, true);
         textures[index] = component;
      }
   }

   public static void sendPlayFlag(boolean enabled) {
      if(null == socket) {
         return;
      }

      try {
         Buffer buffer = new Buffer(4);
         buffer.writeByte(enabled ? 2 : 3, -144013435);
         buffer.writeMedium(0, (byte)40);
         socket.writeChecked(buffer.bytes, 0, 4, 1488725457);
      } catch (IOException e) {
         try {
            socket.close((byte)11);
         } catch (Exception ignored) {
            ;
         }

         errorCount += 1339390061;
         socket = null;
      }

   }


   /**
    * The key is computed in int arithmetic before widening to long, so archiveId 2 and fileId 5
    * give 131077, while an archiveId of 32768 or more shifts into the sign bit and yields a
    * negative key.
    */
   static void queueSpriteA(Archive component, int archiveId, int fileId, int deadline, byte kind, boolean urgent) {
      long key = (archiveId << 16) + fileId;
      if((QueuedEntry)primaryCache.get(key) != null) {
         return;
      } else if((QueuedEntry)pendingCache.get(key) != null) {
         return;
      } else {
         // A deferred entry is reused rather than duplicated: an urgent request clears it and puts
         // the same object into primaryCache, and a non-urgent repeat changes nothing.
         QueuedEntry existing = (QueuedEntry)deferredCache.get(key);
         if(null != existing) {
            if(urgent) {
               existing.clear();
               primaryCache.put(existing, key);
               queuedCount -= -785237245;
               cycleCount -= 1833189365;
            }

         } else if(!urgent && null != (QueuedEntry)lowPriorityCache.get(key)) {
            ;
         } else {
            // Each new entry ends up in primaryCache alone when urgent, or in both queue and
            // deferredCache when not.
            QueuedEntry entry = new QueuedEntry();
            entry.component = component;
            entry.deadline = -502854905 * deadline;
            entry.kind = kind;
            if(urgent) {
               primaryCache.put(entry, key);
               cycleCount -= 1833189365;
            } else {
               queue.add(entry);
               deferredCache.put(entry, key);
               queuedCount -= 785237245;
            }

         }
      }
   }


   /**
    * Same two branches as setTexture; only the arguments used to seek the buffer and to build the
    * request differ.
    */
   static void setTextureWide(Archive component, int index) {
      if(PacketSender.outgoingBuffer != null) {
         PacketSender.outgoingBuffer.offset = -396186291 + index * -802349652;
         component.setPosition(PacketSender.outgoingBuffer.readInt(-2054209386), PacketSender.outgoingBuffer.readInt(-2051276970), 1551020815);
      } else {
         queueSpriteA(null, -816940659, 255, 0, (byte) 0, true);
         textures[index] = component;
      }
   }


   /**
    * Repeats queueSpriteA's lookup order and insertion rules line for line, so a change to the
    * queueing rules must be made in all four queueSprite methods to keep them in step.
    */
   static void queueSpriteB(Archive component, int archiveId, int fileId, int deadline, byte kind, boolean urgent) {
      long key = (archiveId << 16) + fileId;
      if((QueuedEntry)primaryCache.get(key) != null) {
         return;
      } else if((QueuedEntry)pendingCache.get(key) != null) {
         return;
      } else {
         QueuedEntry existing = (QueuedEntry)deferredCache.get(key);
         if(null != existing) {
            if(urgent) {
               existing.clear();
               primaryCache.put(existing, key);
               queuedCount -= -785237245;
               cycleCount -= 1833189365;
            }

         } else if(!urgent && null != (QueuedEntry)lowPriorityCache.get(key)) {
            ;
         } else {
            QueuedEntry entry = new QueuedEntry();
            entry.component = component;
            entry.deadline = -502854905 * deadline;
            entry.kind = kind;
            if(urgent) {
               primaryCache.put(entry, key);
               cycleCount -= 1833189365;
            } else {
               queue.add(entry);
               deferredCache.put(entry, key);
               queuedCount -= 785237245;
            }

         }
      }
   }


   static void queueSpriteC(Archive component, int archiveId, int fileId, int deadline, byte kind, boolean urgent) {
      long key = (archiveId << 16) + fileId;
      if((QueuedEntry)primaryCache.get(key) != null) {
         return;
      } else if((QueuedEntry)pendingCache.get(key) != null) {
         return;
      } else {
         QueuedEntry existing = (QueuedEntry)deferredCache.get(key);
         if(null != existing) {
            if(urgent) {
               existing.clear();
               primaryCache.put(existing, key);
               queuedCount -= -785237245;
               cycleCount -= 1833189365;
            }

         } else if(!urgent && null != (QueuedEntry)lowPriorityCache.get(key)) {
            ;
         } else {
            QueuedEntry entry = new QueuedEntry();
            entry.component = component;
            entry.deadline = -502854905 * deadline;
            entry.kind = kind;
            if(urgent) {
               primaryCache.put(entry, key);
               cycleCount -= 1833189365;
            } else {
               queue.add(entry);
               deferredCache.put(entry, key);
               queuedCount -= 785237245;
            }

         }
      }
   }


   /**
    * Returns 0 unless currentEntry exists and its uid equals (archiveId << 16) + fileId. On a
    * match it returns 1 plus a quotient taken from EntityDefinition.sharedBuffer's offset and its
    * length less currentEntry.kind.
    */
   static int getSpriteState(int archiveId, int fileId) {
      if(null != currentEntry && (archiveId << 16) + fileId == currentEntry.uid) {
         return 1 + -1037730261 * EntityDefinition.sharedBuffer.offset / (EntityDefinition.sharedBuffer.bytes.length - currentEntry.kind);
      } else {
         return 0;
      }
   }


   static void queueSpriteD(Archive component, int archiveId, int fileId, int deadline, byte kind, boolean urgent) {
      long key = (archiveId << 16) + fileId;
      if((QueuedEntry)primaryCache.get(key) != null) {
         return;
      } else if((QueuedEntry)pendingCache.get(key) != null) {
         return;
      } else {
         QueuedEntry existing = (QueuedEntry)deferredCache.get(key);
         if(null != existing) {
            if(urgent) {
               existing.clear();
               primaryCache.put(existing, key);
               queuedCount -= -785237245;
               cycleCount -= 1833189365;
            }

         } else if(!urgent && null != (QueuedEntry)lowPriorityCache.get(key)) {
            ;
         } else {
            QueuedEntry entry = new QueuedEntry();
            entry.component = component;
            entry.deadline = -502854905 * deadline;
            entry.kind = kind;
            if(urgent) {
               primaryCache.put(entry, key);
               cycleCount -= 1833189365;
            } else {
               queue.add(entry);
               deferredCache.put(entry, key);
               queuedCount -= 785237245;
            }

         }
      }
   }


   /**
    * Construction always ends in an Error, which the RuntimeException handler does not catch, so
    * the class is reached only through its static members.
    */
   ClientState() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ek.<init>(" + ')');
      }
   }


   static int getSpriteStateAlt(int archiveId, int fileId) {
      if(null != currentEntry && (archiveId << 16) + fileId == currentEntry.uid) {
         return 1 + -1037730261 * EntityDefinition.sharedBuffer.offset / (EntityDefinition.sharedBuffer.bytes.length - currentEntry.kind);
      } else {
         return 0;
      }
   }


   static void setTextureSmall(Archive component, int index) {
      if(PacketSender.outgoingBuffer != null) {
         PacketSender.outgoingBuffer.offset = -396186291 + index * -1622636636;
         component.setPosition(PacketSender.outgoingBuffer.readInt(-2018315157), PacketSender.outgoingBuffer.readInt(-1971615030), -427091127);
      } else {
         queueSpriteA(null, 255, -450432356, 0, (byte) 0, true);
         textures[index] = component;
      }
   }


   /**
    * Passes type, sender and message to Script.addChatMessage with a null fourth argument; a
    * RuntimeException there is rethrown after being wrapped by client.wrapException.
    */
   final static void openArchive(int type, String sender, String message, int dummy) {
      try {
         Script.addChatMessage(type, sender, message, null, 863660415);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ek.cm(" + ')');
      }
   }

   static {
      // Runs once at class initialization, creating the queue, the three 4096-slot tables, the
      // scratch buffer and the CRC32 before any static method can use them.
      layerCount = 0;
      queue = new EntryQueue();
      deferredCache = new IntHashTable2(4096);
      queuedCount = 0;
      primaryCache = new IntHashTable2(4096);
      lowPriorityCache = new IntHashTable2(4096);
      retryCount = 0;
      scratchBuffer = new Buffer(8);
      pendingCount = 0;
      crc = new CRC32();
      stateFlag = 0;
      stageIndex = 0;
      errorCount = 0;
   }
}

/**
 * Decodes a record from a Buffer as a list of opcodes ended by a 0 byte; opcode 2 reads an
 * unsigned short into type, stored multiplied by a constant, and no other opcode reads anything
 * more. It also keeps a static Archive reference set through setArchive and a static ObjectCache
 * built with 64, while resetAll closes the shared Resources and Settings handlers.
 */
public class PacketDecoder extends Node {

    public static final int CAPACITY = 28;
    static final int LOWER_BOUND = 16;
    static final int UPPER_BOUND = 17;
    static final int RANGE_END = 26;
    public int type = 0;
    static int loadCount = 0;
    public static Archive archive;
    public static ObjectCache pool = new ObjectCache(64);

    public static void setArchive(Archive archive) {
        PacketDecoder.archive = archive;
    }

    /**
     * The check value 950246012 lets the opcode 2 path in decodeOpcode run. A check of 1 or less
     * throws only after the whole record is read, wrapped by client.wrapException.
     */
    public void load(Buffer buffer, byte check) {
        try {
            int opcode = buffer.readUnsignedByte(-1716897381);

            while(opcode != 0) {
                this.decodeOpcode(buffer, opcode, 950246012);
                opcode = buffer.readUnsignedByte(-1716897381);
            }

            if(check <= 1) {
                throw new IllegalStateException();
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aw.p(" + ')');
        }
    }

    void handleOpcode(Buffer buffer, int opcode) {
        if(opcode == 2) {
            this.type = buffer.readUnsignedShort((byte) 119) * 541297080;
        }
    }

    /**
     * Same loop without the final check; -15779047 also lets the opcode 2 path run.
     */
    public void load(Buffer buffer) {
        int opcode = buffer.readUnsignedByte(-1716897381);

        while(opcode != 0) {
            this.decodeOpcode(buffer, opcode, -15779047);
            opcode = buffer.readUnsignedByte(-1716897381);
        }
    }

    /**
     * Any opcode other than 2 consumes no payload, so the caller's loop reads the next byte as
     * another opcode.
     */
    void decodeOpcode(Buffer buffer, int opcode, int check) {
        try {
            if(opcode == 2) {
                if(check == -1940751730) {
                    throw new IllegalStateException();
                }

                this.type = buffer.readUnsignedShort((byte) 124) * 374283791;
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aw.a(" + ')');
        }
    }

    void parseOpcode(Buffer buffer, int opcode) {
        if(opcode == 2) {
            this.type = buffer.readUnsignedShort((byte) 103) * 374283791;
        }
    }

   /**
    * Closes (after flushing) primary, then each handler, then secondary and tertiary. Any
    * Exception is swallowed, so one failure skips all the closes after it.
    */
   public static void resetAll(int check) {
      try {
         try {
            Resources.primary.closeChecked(-929776974);

            // The handler count is stored scaled and multiplied back here; any check of
            // -1800387049 or more throws on the first pass whenever a handler exists.
            for(int index = 0; index < 1589643425 * Resources.handlerCount; ++index) {
               if(check >= -1800387049) {
                  throw new IllegalStateException();
               }

               Settings.handlers[index].closeChecked(-1187446482);
            }

            Resources.secondary.closeChecked(-895088808);
            Resources.tertiary.closeChecked(244485886);
         } catch (Exception e) {
            ;
         }

      } catch (RuntimeException e) {
         throw client.wrapException(e, "aw.q(" + ')');
      }
   }
}

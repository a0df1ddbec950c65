public final class ActionSender {
   DrawableNode primaryWidget;
   int pendingX;
   int pendingY;
   int pendingFlags;
   int lastFlags;
   DrawableNode secondaryWidget;
   int lastCount;
   DrawableNode tertiaryWidget;
   static AudioStream menuState;
   static long lastSendTime;

   /**
    * Applies command id to the active stream, but only if musicVolume is non-zero, guard is 1 and
    * id is not -1. The first two failures do nothing; a wrong guard later throws.
    */
   static void sendCommand(int id, int value, byte guard) {
      try {
         done: {
            if(client.musicVolume * -243785885 != 0) {
               if(guard != 1) {
                  break done;
               }

               if(-1 != id) {
                  if(guard != 1) {
                     throw new IllegalStateException();
                  }

                  MusicManager.queueTrack(CacheFiles.activeStream, id, 0, -243785885 * client.musicVolume, false);
                  // Set only when a command was actually applied.
                  client.musicMuted = true;
               }
            }

         }
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cg.w(" + ')');
      }
   }

   ActionSender() {
      try {
         ;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "cg.<init>(" + ')');
      }
   }
}

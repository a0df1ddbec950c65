/**
 * Turns a scene location at a tile into a path request and then records the click in client
 * fields. placeLocation reads the object config at the tile, splits it into shape and rotation,
 * and chooses between two path requests. Shapes 10, 11 and 22 path to the object's footprint, with
 * its size and access flags turned by the rotation. Other shapes path to the tile using only shape
 * and rotation. isHighBitSet separately tests bit 20 of a flag word.
 */
public final class LocPlacer {
	
   int zoneX;
   int zoneY;
   int zoneAlt;
   public static final int MAX_PLACE_TYPE = 67;
   int levelA;
   int levelB;
   int levelC;
   int levelD;
   int levelE;
   int levelF;
   int levelG;
   int levelH;
   int levelI;
   int levelJ;
   int levelK;
   int levelL;
   int levelM;
   int levelN;
   static final int MAX_REGION_SIZE = 1024;
   int levelO;

   static final boolean placeLocation(int x, int y, int tag, byte check) {
      try {
         // The object id is the 15 bits starting at bit 14 of the tag; for example, a tag of 5 <<
         // 14 gives id 5.
         int id = tag >> 14 & 32767;
         int config = client.scene.getObjectConfig(-641568475 * client.currentPlane, x, y, tag);
         // A config of -1 ends the call with false, with no path request and no click recorded.
         if (config == -1) {
            return false;
         } else {
            // shape in the low 5 bits, rotation in bits 6-7
            int shape = config & 31;
            int rotation = config >> 6 & 3;
            placement: {
               if (shape != 10 && shape != 11) {
                  if (check != 71) {
                     throw new IllegalStateException();
                  }

                  // Shapes other than 10, 11 and 22 path to the tile with shape + 1 and the
                  // rotation, and with zero size and flags.
                  if (shape != 22) {
                     CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, true, 1 + shape, rotation, 0, 0, 0, 2, (byte)
                        -123);
                     break placement;
                  }

                  if (check != 71) {
                     throw new IllegalStateException();
                  }
               }

               FrameCache definition = RequestWorker.loadDefinition(id, (byte)47);
               int sizeX;
               int sizeY;
               // For rotations 1 and 3, sizeX is derived from the definition's sizeY and sizeY
               // from its sizeX; rotations 0 and 2 keep them unswapped.
               if (0 != rotation) {
                  if (check != 71) {
                     throw new IllegalStateException();
                  }

                  if (2 != rotation) {
                     sizeX = definition.sizeY * 2041125445;
                     sizeY = definition.sizeX * 599975757;
                  } else {
                     if (check != 71) {
                        throw new IllegalStateException();
                     }

                     sizeX = 599975757 * definition.sizeX;
                     sizeY = definition.sizeY * 2041125445;
                  }
               } else {
                  sizeX = 599975757 * definition.sizeX;
                  sizeY = definition.sizeY * 2041125445;
               }

               int flags = definition.accessFlags * 1206093143;
               // Worked example for flags 8 (binary 1000) and rotation 1: 8 >> 3 is 1 and (8 << 1)
               // & 15 is 0, giving 1, so the top bit wraps round to the bottom.
               if (0 != rotation) {
                  if (check != 71) {
                     throw new IllegalStateException();
                  }

                  // rotate the 4-bit flags by the rotation
                  flags = (flags >> 4 - rotation) + (flags << rotation & 15);
               }

               CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, true, 0, 0, sizeX, sizeY, flags, 2, (byte)
                  -4);
            }

            // Both path branches reach this point, so every config other than -1 stores the click
            // position from GameConfig and resets clickState to 0.
            client.mouseX = 1900315673 * GameConfig.clickX;
            client.mouseY = GameConfig.clickY * -1698635061;
            client.mouseButton = -752587530;
            client.clickState = 0;
            return true;
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dr.ad(" + ')');
      }
   }

   /**
    * Tests bit 20 of flags, so 1 << 20 gives true. When the bit is set and check is -1695218391 or
    * above, IllegalStateException is thrown instead.
    */
   public static boolean isHighBitSet(int flags, int check) {
      try {
         boolean set;
         if (0 != (flags >> 20 & 1)) {
            if (check >= -1695218391) {
               throw new IllegalStateException();
            }

            set = true;
         } else {
            set = false;
         }

         return set;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dr.l(" + ')');
      }
   }

   LocPlacer() {
      try {
         ;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dr.<init>(" + ')');
      }
   }
}

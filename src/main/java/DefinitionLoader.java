/**
 * Groups three unrelated static helpers: a millisecond clock offered as four identical
 * synchronized methods, a minimap drawer that shows either an arrow or a marker, and a cached
 * MapRegion lookup. The clock methods share lastTime and timeOffset, both stored and read through
 * multiplying constants. Being static synchronized, they all lock the class, so no two of them
 * update that state at once. Every call to the constructor throws an Error, which its catch does
 * not intercept.
 */
public class DefinitionLoader {
   static final int PRIORITY_A = 3;
   static long timeOffset = 0L;
   static int unusedCounter = 0;
   public static final int KEY_A = 225;
   static final int KEY_B = 87;
   static final int FLAG_A = 1;
   static final int FLAG_B = 1;
   public static final int KEY_C = 184;
   public static final int KEY_D = 80;
   static long lastTime = 0L;
   // The server camera's height above the ground at its target tile.
   static int heightOffset;

   // when the clock goes backwards, the difference is added to the offset
   public static synchronized long timeA() {
      long now = System.currentTimeMillis();
      if(now < 6722211399647839817L * lastTime) {
         timeOffset += -7375253595954252189L * (lastTime * 6722211399647839817L - now);
      }

      lastTime = now * -1760728847757898759L;
      // The result is the current time plus the accumulated offset; timeB, timeC and timeD below
      // repeat this exactly.
      return now + -4172981198750958773L * timeOffset;
   }

   DefinitionLoader() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dl.<init>(" + ')');
      }
   }

   public static synchronized long timeB() {
      long now = System.currentTimeMillis();
      if(now < 6722211399647839817L * lastTime) {
         timeOffset += -7375253595954252189L * (lastTime * 6722211399647839817L - now);
      }

      lastTime = now * -1760728847757898759L;
      return now + -4172981198750958773L * timeOffset;
   }

   public static synchronized long timeC() {
      long now = System.currentTimeMillis();
      if(now < 6722211399647839817L * lastTime) {
         timeOffset += -7375253595954252189L * (lastTime * 6722211399647839817L - now);
      }

      lastTime = now * -1760728847757898759L;
      return now + -4172981198750958773L * timeOffset;
   }

   public static synchronized long timeD() {
      long now = System.currentTimeMillis();
      if(now < 6722211399647839817L * lastTime) {
         timeOffset += -7375253595954252189L * (lastTime * 6722211399647839817L - now);
      }

      lastTime = now * -1760728847757898759L;
      return now + -4172981198750958773L * timeOffset;
   }

   // inside the ring between the two distances a rotated arrow is drawn, otherwise the marker
   static final void drawCompass(int screenX, int screenY, int offsetX, int offsetY, CacheOwner icon, int guard) {
      try {
         // 4225 is 65 squared and 90000 is 300 squared, so the arrow is drawn only for offsets
         // more than 65 and less than 300 away. Offset (100, 0) gives 10000 and draws the arrow,
         // while (20, 30) gives 1300 and falls through to the marker.
         int distanceSq = offsetY * offsetY + offsetX * offsetX;
         if(distanceSq > 4225) {
            // With guard 1132543646, any offset beyond the inner radius throws; closer offsets
            // still draw the marker.
            if(guard == 1132543646) {
               throw new IllegalStateException();
            }

            if(distanceSq < 90000) {
               if(guard == 1132543646) {
                  return;
               }

               // Camera yaw and minimap rotation are combined and masked with 2047, which keeps
               // the table index in 0..2047. Zoom then shrinks the sine and cosine before they
               // rotate the offset.
               int angle = 1389421701 * client.cameraYaw + client.minimapRotation * -496201329 & 2047;
               int sineValue = TrigTables.sine[angle];
               int cosineValue = TrigTables.cosine[angle];
               int scaledSine = 256 * sineValue / (client.minimapZoom * 765311969 + 256);
               int scaledCosine = 256 * cosineValue / (256 + client.minimapZoom * 765311969);
               // The rotated offset, shifted right by 16, gives the arrow's direction. The sin and
               // cos with radii 63 and 57 place it on an ellipse, so theta 0 gives arrowX 0 and
               // arrowY 57.
               double theta = Math.atan2(offsetY * scaledSine + offsetX * scaledCosine >> 16, offsetY * scaledCosine - offsetX * scaledSine >> 16);
               int arrowX = (int)(Math.sin(theta) * 63.0D);
               int arrowY = (int)(Math.cos(theta) * 57.0D);
               // The constant terms reduce to screenX + 88 + arrowX and screenY + 63 - arrowY for
               // the 20 by 20 sprite. The arrow comes from UiRenderer.cacheOwner, not from the
               // icon argument.
               UiRenderer.cacheOwner.drawRotated(screenX + 94 + arrowX + 4 - 10, screenY + 83 - arrowY - 20, 20, 20, 15, 15, theta, 256);
               return;
            }
         }

         WorldLoader.drawMinimapMarker(screenX, screenY, offsetX, offsetY, icon, -530278995);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dl.cg(" + ')');
      }
   }

   /**
    * A cache hit returns at once. A miss reads file id from group 14 of MapRegion.archive, and a
    * missing file still yields a default MapRegion that is cached under id just like a decoded
    * one. A guard at or above -2128206081 throws on a hit or when the file is present.
    */
   public static MapRegion getMapRegion(int id, int guard) {
      try {
         MapRegion region = (MapRegion)MapRegion.cache.get(id);
         if(null != region) {
            if(guard >= -2128206081) {
               throw new IllegalStateException();
            }

            return region;
         } else {
            byte[] data = MapRegion.archive.getFile(14, id, -2080600913);
            MapRegion created = new MapRegion();
            if(null != data) {
               if(guard >= -2128206081) {
                  throw new IllegalStateException();
               }

               created.readFields(new Buffer(data), (byte)31);
            }

            MapRegion.cache.put(created, id);
            return created;
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dl.p(" + ')');
      }
   }
}

/*
 * Keeps a static int-keyed table of entries, each pairing a slot-value array with a parallel count
 * array, and offers lookups, count sums, slot writes and table resets over it. setEntry creates an
 * entry on first use and grows both arrays together, padding new slots with -1 and 0. Every reader
 * therefore treats -1 as an empty slot and returns -1 or 0 when a key or slot is absent.
 * resetCache and clearCache replace the whole table, so nothing written before them can be found
 * through cache afterwards. removeMatchingEntries compacts the client's six parallel menu arrays,
 * placeLocation turns one location definition into scene nodes, shadow and occlusion marks and
 * collision flags by type and rotation, and checkWritable tests write access by rewriting a file's
 * first byte.
 */
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Each instance is one entry of the static cache. It is stored with cache.put(entry, key) and cast
 * back from cache.get(key) by every lookup below.
 */
public class CacheFileChecks extends LinkedNode {
   /**
    * Slot values by position. A slot holding -1 is empty: the constructor and the padding in
    * setEntry both write -1. The array is kept the same length as counts.
    */
   int[] keys;
   /**
    * Table from an int key to its entry, shared by every static method here. It is created by the
    * static initializer and replaced outright by resetCache and clearCache, so lookups never see
    * null.
    */
   static IntHashTable2 cache;
   /**
    * Amount stored for each slot, at the same index as its value in keys. Padded slots hold 0, so
    * they add nothing to any sum.
    */
   int[] counts;
   public static final int BUFFER_SIZE_A = 82;
   static final int LEVEL_OFFSET = 18;
   public static final int SPAN_LIMIT = 68;
   public static final int BLOCK_LIMIT = 124;
   static int[] scratchIndices;
   public static final int MASK_BITS = 211;
   public static final int FLAG_BIT_24 = 16777216;

   /**
    * Returns the value in slot index of the entry for key. A missing entry or an index outside the
    * array gives -1, the same as an empty slot, so a caller cannot tell the three cases apart.
    * Example: for keys {-1, 42}, index 1 gives 42 and index 2 gives -1.
    */
   static int getEntryValue(int key, int index) {
      CacheFileChecks entry = (CacheFileChecks) cache.get(key);
      if (entry == null) {
         return -1;
      } else {
         // The bounds check covers negative indexes too, so a bad index yields -1 instead of an
         // ArrayIndexOutOfBoundsException.
         return index >= 0 && index < entry.keys.length ? entry.keys[index] : -1;
      }
   }

   /**
    * Same lookup as getEntryValue, returning the slot value or -1 in the same cases. A change to
    * one of the two should be made to the other so callers see the same results.
    */
   static int readEntryValue(int key, int index) {
      CacheFileChecks entry = (CacheFileChecks) cache.get(key);
      if (entry == null) {
         return -1;
      } else {
         return index >= 0 && index < entry.keys.length ? entry.keys[index] : -1;
      }
   }

   /**
    * A new entry starts with one empty slot: value -1 and count 0. setEntry then overwrites slot 0
    * or grows both arrays past it.
    */
   CacheFileChecks() {
      try {
         this.keys = new int[]{-1};
         this.counts = new int[]{0};
      } catch (RuntimeException ex) {
         // Rethrows any runtime failure through client.wrapException with a tag naming this
         // constructor.
         throw client.wrapException(ex, "e.<init>(" + ')');
      }
   }

   /**
    * The token argument only gates the IllegalStateException checks. A value of 869291792 or more
    * throws at the first check reached, but only when the loop runs at all, so an empty menu never
    * throws.
    */
   static void removeMatchingEntries(int token) {
      try {
         // Walks the entries below the client.menuOptionCount-based count. Each entry that el.by accepts is
         // removed by shifting the six parallel arrays left one place, so they stay aligned.
         for(int index = 0; index < client.menuOptionCount * 164584831; ++index) {
            // With a token in range this check passes on every iteration and the loop only tests
            // and shifts entries.
            if (token >= 869291792) {
               throw new IllegalStateException();
            }

            // The test is applied to menuArguments2 only. The other five arrays move along with it
            // because they describe the same menu entry.
            if (el.by(client.menuArguments2[index], -243969601)) {
               if (token >= 869291792) {
                  throw new IllegalStateException();
               }

               // Moves every later entry down one place. The bound stops one short of the count so
               // that shift + 1 always reads a live entry. Example: with four entries and a match
               // at index 1, slots 1 and 2 take the values of slots 2 and 3, and slot 3 keeps a
               // stale copy beyond the new count.
               for(int shift = index; shift < 164584831 * client.menuOptionCount - 1; ++shift) {
                  if (token >= 869291792) {
                     throw new IllegalStateException();
                  }

                  // All six copies must happen together; leaving one out would pair an action with
                  // another entry's target or opcode.
                  client.menuActions[shift] = client.menuActions[1 + shift];
                  client.menuTargets[shift] = client.menuTargets[shift + 1];
                  client.menuArguments2[shift] = client.menuArguments2[shift + 1];
                  client.menuOpcodes[shift] = client.menuOpcodes[shift + 1];
                  client.menuIdentifiers[shift] = client.menuIdentifiers[1 + shift];
                  client.menuArguments1[shift] = client.menuArguments1[1 + shift];
               }

               // Updates the stored count after the removal. The loop bound reads
               // client.menuOptionCount again on every pass, so it follows the shorter list.
               client.menuOptionCount -= 1454006911;
               // The entry that slid into this index has not been tested yet. Stepping back lets
               // the loop's increment revisit it, so two adjacent matches are both removed.
               --index;
            }
         }
      } catch (RuntimeException ex) {
         // Any runtime failure, such as an index past an array's end, leaves through
         // client.wrapException tagged with this method.
         throw client.wrapException(ex, "e.be(" + ')');
      }

   }

   /**
    * Adds the counts of every slot whose value equals value. A missing entry gives 0, and so does
    * value -1, so empty slots are never summed. Example: keys {5, -1, 5} with counts {2, 0, 3} and
    * value 5 gives 2 + 3 = 5.
    */
   static int sumCountsForKey(int key, int value) {
      CacheFileChecks entry = (CacheFileChecks) cache.get(key);
      if (null == entry) {
         return 0;
      } else if (-1 == value) {
         return 0;
      } else {
         int sum = 0;

         // The loop is bounded by counts.length but also reads keys[j], which works because
         // setEntry always resizes both arrays to the same length.
         for(int j = 0; j < entry.counts.length; ++j) {
            // A value may sit in several slots, and each occurrence adds its own count.
            if (entry.keys[j] == value) {
               sum += entry.counts[j];
            }
         }

         return sum;
      }
   }

   /**
    * Same summation as sumCountsForKey. Example: keys {7, 7} with counts {1, 4} and value 7 gives
    * 5; value 8 gives 0.
    */
   static int totalCountsForKey(int key, int value) {
      CacheFileChecks entry = (CacheFileChecks) cache.get(key);
      if (null == entry) {
         return 0;
      } else if (-1 == value) {
         return 0;
      } else {
         int sum = 0;

         // Walks all slots, including padded ones, whose value -1 can never match because -1 is
         // rejected above.
         for(int j = 0; j < entry.counts.length; ++j) {
            if (entry.keys[j] == value) {
               sum += entry.counts[j];
            }
         }

         return sum;
      }
   }

   static {
      // Builds the first table when the class is initialized, before any static method here can
      // run a lookup.
      cache = new IntHashTable2(32);
   }

   /**
    * Writes value and count into slot index of the entry for key, creating the entry if needed.
    * When the slot lies past the end, both arrays are grown to exactly index + 1. Example: an
    * entry of length 1 given setEntry(k, 3, 7, 2) ends with keys {old, -1, -1, 7} and counts {old,
    * 0, 0, 2}.
    */
   static void setEntry(int key, int index, int value, int count) {
      CacheFileChecks entry = (CacheFileChecks) cache.get(key);
      if (null == entry) {
         // The new entry comes from the constructor, so it already has slot 0 empty before the
         // growth step below runs.
         entry = new CacheFileChecks();
         // The entry is put in the table before the write. A lookup that runs after this call
         // returns it even when index is 0 and no growth is needed.
         cache.put(entry, key);
      }

      // Growth happens only when index is at least the current length. A smaller index reuses the
      // existing arrays and overwrites that slot in place.
      if (entry.keys.length <= index) {
         int[] newKeys = new int[index + 1];
         int[] newCounts = new int[1 + index];

         // Copies every existing slot into the larger arrays, so earlier writes keep their
         // positions.
         for(int j = 0; j < entry.keys.length; ++j) {
            newKeys[j] = entry.keys[j];
            newCounts[j] = entry.counts[j];
         }

         // New int arrays start at 0, so this loop is what makes gap slots in keys read as empty
         // (-1). It stops before index because that slot is written just below.
         for(int length = entry.keys.length; length < index; ++length) {
            newKeys[length] = -1;
            newCounts[length] = 0;
         }

         // Both arrays are swapped in together, keeping them the same length for the summing
         // loops.
         entry.keys = newKeys;
         entry.counts = newCounts;
      }

      // Overwrites any earlier value in this slot. Nothing stops the same value being stored in
      // several slots, and the sum methods add each of them.
      entry.keys[index] = value;
      entry.counts[index] = count;
   }

   /**
    * Drops every entry at once by installing a fresh table. The old table is no longer reachable
    * through cache afterwards.
    */
   static void resetCache() {
      cache = new IntHashTable2(32);
   }

   /**
    * Same summation as sumCountsForKey and totalCountsForKey: 0 for a missing entry or value -1,
    * otherwise the total count of the matching slots.
    */
   static int countForKey(int key, int value) {
      CacheFileChecks entry = (CacheFileChecks) cache.get(key);
      if (null == entry) {
         return 0;
      } else if (-1 == value) {
         return 0;
      } else {
         int sum = 0;

         for(int j = 0; j < entry.counts.length; ++j) {
            if (entry.keys[j] == value) {
               sum += entry.counts[j];
            }
         }

         return sum;
      }
   }

   /**
    * Same effect as resetCache: every later lookup starts from an empty table.
    */
   static void clearCache() {
      cache = new IntHashTable2(32);
   }

   // Adds a location of the given type and rotation to the scene and, if it blocks, to the collision grid.
   static final void placeLocation(int plane, int x, int y, int id, int rotation, int type, SceneBuilder sceneBuilder, CollisionGrid collisionGrid, byte guard) {
      // Type decides how the location is placed: 22, 10/11, 12 and above, and 0 to 9 each take
      // their own branch. A guard of 9 ends the call at the first check it reaches, either by
      // returning or by throwing IllegalStateException. Any RuntimeException leaves through
      // client.wrapException tagged with this method.
      try {
         // With client.lowMemory set and bit 2 clear on plane 0, the location is dropped if its tile has
         // bit 0x10. It is also dropped if its render plane is not the one derived from
         // client.regionPlane.
         if (client.lowMemory) {
            if (guard == 9) {
               return;
            }

            // The filter reads plane 0's flags on this tile whatever plane is given. When bit 2 is
            // set there, the whole low-memory filter is skipped and the location is kept.
            if ((SceneBuilder2.tileFlags[0][x][y] & 2) == 0) {
               if (guard == 9) {
                  throw new IllegalStateException();
               }

               if ((SceneBuilder2.tileFlags[plane][x][y] & 0x10) != 0) {
                  return;
               }

               int renderPlane;
               // Bit 8 on the tile forces render plane 0. Otherwise, above plane 0 the render
               // plane drops one level when the plane 1 tile has bit 2. Example: plane 2 with bit
               // 8 clear and bit 2 set on plane 1 gives render plane 1.
               if (0 != (SceneBuilder2.tileFlags[plane][x][y] & 8)) {
                  renderPlane = 0;
               } else if (plane > 0) {
                  if (guard == 9) {
                     throw new IllegalStateException();
                  }

                  if ((SceneBuilder2.tileFlags[1][x][y] & 2) != 0) {
                     renderPlane = plane - 1;
                  } else {
                     renderPlane = plane;
                  }
               } else {
                  renderPlane = plane;
               }

               if (1008840119 * client.regionPlane != renderPlane) {
                  if (guard == 9) {
                     throw new IllegalStateException();
                  }

                  return;
               }
            }
         }

         // Updates SceneBuilder2.lowestChangedPlane only when this plane is below its current value.
         if (plane < SceneBuilder2.lowestChangedPlane * -1992473699) {
            if (guard == 9) {
               return;
            }

            SceneBuilder2.lowestChangedPlane = plane * -93168971;
         }

         // The definition loaded for id supplies the footprint, interactType, animation, clip and
         // shadow fields read by every branch below. Its result is not checked for null.
         FrameCache frameCache = RequestWorker.loadDefinition(id, (byte)24);
         int sizeX;
         int sizeY;
         // Rotations 1 and 3 take sizeX from the definition's sizeY and sizeY from its sizeX, so
         // the footprint follows the turn. Rotations 0 and 2, and any other value, keep the
         // definition's order.
         if (rotation != 1) {
            if (guard == 9) {
               return;
            }

            if (rotation != 3) {
               sizeX = frameCache.sizeX * 599975757;
               sizeY = frameCache.sizeY * 2041125445;
            } else {
               sizeX = 2041125445 * frameCache.sizeY;
               sizeY = 599975757 * frameCache.sizeX;
            }
         } else {
            sizeX = 2041125445 * frameCache.sizeY;
            sizeY = 599975757 * frameCache.sizeX;
         }

         int minX;
         int maxX;
         // When the footprint fits within 104 tiles, minX and maxX are the floor and ceiling of
         // the footprint's half width past x. Example: x 10 with sizeX 3 gives 11 and 12, and with
         // sizeX 2 gives 11 and 11. Otherwise the two tiles at x and x + 1 are sampled.
         if (sizeX + x <= 104) {
            if (guard == 9) {
               throw new IllegalStateException();
            }

            minX = x + (sizeX >> 1);
            maxX = x + (sizeX + 1 >> 1);
         } else {
            minX = x;
            maxX = x + 1;
         }

         int minY;
         int maxY;
         // Same choice on the y axis. Example: y 5 with sizeY 1 gives minY 5 and maxY 6.
         if (y + sizeY <= 104) {
            minY = y + (sizeY >> 1);
            maxY = (sizeY + 1 >> 1) + y;
         } else {
            minY = y;
            maxY = 1 + y;
         }

         // Heights come from the location's own plane, not from the render plane worked out above.
         int[][] heights = SceneBuilder2.tileHeights[plane];
         // The four sampled corner heights are added, then shifted right by 2 to average them.
         // Example: 100, 104, 108 and 112 sum to 424, giving 106.
         int height = heights[minX][maxY] + (heights[minX][minY] + heights[maxX][minY]) + heights[maxX][maxY] >> 2;
         // The footprint's centre at fine scale: the tile coordinate shifted left by 7, plus the
         // size shifted left by 6. Example: x 10 and sizeX 2 give 1280 + 128 = 1408.
         int baseX = (x << 7) + (sizeX << 6);
         int baseY = (y << 7) + (sizeY << 6);
         // Builds the scene key: id from bit 14 up, y shifted left by 7, x in the low bits, plus
         // bit 30. Example: id 5, x 3, y 2 gives 81920 + 256 + 3 + 1073741824 = 1073824003. Type
         // 5, 6 and 8 read an id back from a key with the same layout at bit 14.
         int packed = (id << 14) + ((y << 7) + x) + 1073741824;
         if (0 == frameCache.interactType * -659422953) {
            if (guard == 9) {
               throw new IllegalStateException();
            }

            // Subtracting Integer.MIN_VALUE wraps around in int arithmetic and toggles bit 31, so
            // the key turns negative only when interactType is zero. The lower bits are unchanged.
            packed -= Integer.MIN_VALUE;
         }

         // Rotation goes in bits 6 and 7 and the type in the low six bits, which hold every type
         // up to 22. Example: rotation 2, type 10 gives 128 + 10 = 138. Bit 8 (256) is added below
         // when contourFlag is 1.
         int flags = (rotation << 6) + type;
         if (frameCache.contourFlag * 1922980905 == 1) {
            flags += 256;
         }

         // Runs for every type before any node is built, including locations that a later check
         // drops, such as a skipped type 22 under low memory.
         if (frameCache.hasAmbientSound((byte)1)) {
            TaskScheduler.schedule(plane, x, y, frameCache, rotation, -1343811626);
         }

         DrawableNode node;
         // Floor decorations are handled first. All other types, including 10 and 11, go to the
         // else branch.
         if (22 == type) {
            if (guard == 9) {
               throw new IllegalStateException();
            }

            // Under client.lowMemory, a type 22 object with zero interactType is skipped unless
            // clipType is 1 or forceLoad is set.
            if (client.lowMemory) {
               if (guard == 9) {
                  return;
               }

               if (0 == frameCache.interactType * -659422953) {
                  if (guard == 9) {
                     throw new IllegalStateException();
                  }

                  if (frameCache.clipType * 766816053 != 1) {
                     if (guard == 9) {
                        return;
                     }

                     if (!frameCache.forceLoad) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        } else {
                           return;
                        }
                     }
                  }
               }
            }

            // Every branch picks its node the same way. An animation id other than -1, or a
            // non-null transformIds, gives an AnimatedObject. Otherwise getModel builds a static node.
            if (-1 != 731046251 * frameCache.animationId) {
               node = new AnimatedObject(id, 22, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
            } else {
               if (guard == 9) {
                  throw new IllegalStateException();
               }

               if (null == frameCache.transformIds) {
                  if (guard == 9) {
                     throw new IllegalStateException();
                  }

                  node = frameCache.getModel(22, rotation, heights, baseX, height, baseY, (byte)-71);
               } else {
                  node = new AnimatedObject(id, 22, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
               }
            }

            // The floor decoration is added before the collision check, so it is in the scene even
            // when collisionGrid is null.
            sceneBuilder.addFloorDecoration(plane, x, y, height, node, packed, flags);
            // Type 22 blocks only when clipType is exactly 1, while the other types block for any
            // non-zero clipType. It marks one tile through markFloorDecoration.
            if (766816053 * frameCache.clipType == 1 && collisionGrid != null) {
               if (guard == 9) {
                  throw new IllegalStateException();
               }

               // Marks only the single tile at x, y, regardless of sizeX and sizeY.
               collisionGrid.markFloorDecoration(x, y, 1046209315);
            }

         } else {
            // Types 10 and 11 skip this block and reach the shared placement at its end. Every
            // other type ends with a return inside it.
            if (type != 10) {
               if (guard == 9) {
                  throw new IllegalStateException();
               }

               if (11 != type) {
                  // Types 12 and above are added as 1 by 1 scene objects with no extra shift, yet
                  // collision below covers the full rotated footprint.
                  if (type >= 12) {
                     if (guard == 9) {
                        return;
                     }

                     if (-1 != frameCache.animationId * 731046251) {
                        node = new AnimatedObject(id, type, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
                     } else {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (frameCache.transformIds == null) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           node = frameCache.getModel(type, rotation, heights, baseX, height, baseY, (byte)33);
                        } else {
                           node = new AnimatedObject(id, type, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
                        }
                     }

                     sceneBuilder.addObject(plane, x, y, height, 1, 1, node, 0, packed, flags);
                     if (type >= 12) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        // Types 12 to 17 other than 13 also OR the mask 2340 into the occlusion
                        // flags of their tile, but only above plane 0.
                        if (type <= 17) {
                           if (guard == 9) {
                              return;
                           }

                           if (13 != type) {
                              if (guard == 9) {
                                 throw new IllegalStateException();
                              }

                              if (plane > 0) {
                                 if (guard == 9) {
                                    return;
                                 }

                                 OcclusionFlags.tiles[plane][x][y] |= 2340;
                              }
                           }
                        }
                     }

                     // Collision for these types uses markObject over the rotated footprint,
                     // passing the definition's blocksProjectile.
                     if (766816053 * frameCache.clipType != 0) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (collisionGrid != null) {
                           collisionGrid.markObject(x, y, sizeX, sizeY, frameCache.blocksProjectile, (byte)-17);
                        }
                     }

                     // Types 12 and above never reach the shadow-depth writes used by types 10 and
                     // 11.
                     return;
                  }

                  // Rotation indexes the mask and offset tables directly, so a value outside their
                  // range throws and leaves through client.wrapException.
                  if (0 == type) {
                     if (-1 != 731046251 * frameCache.animationId) {
                        node = new AnimatedObject(id, 0, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
                     } else {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (frameCache.transformIds == null) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           node = frameCache.getModel(0, rotation, heights, baseX, height, baseY, (byte)36);
                        } else {
                           node = new AnimatedObject(id, 0, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
                        }
                     }

                     // Wall edges: rotations 0 and 2 mark column x or x+1 with 585, and rotations
                     // 1 and 3 mark row y+1 or y with 1170. With castsShadow, the two tiles along that
                     // edge get 50.
                     sceneBuilder.addWall(plane, x, y, height, node, null, SceneBuilder2.wallDirMasks[rotation], 0, packed, flags);
                     // Rotation 0 shades tiles (x, y) and (x, y + 1), rotation 1 shades (x, y + 1)
                     // and (x + 1, y + 1), rotation 2 shades (x + 1, y) and (x + 1, y + 1), and
                     // rotation 3 shades (x, y) and (x + 1, y).
                     if (0 == rotation) {
                        if (frameCache.castsShadow) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][x][y] = 50;
                           MapRegion.tileData[plane][x][y + 1] = 50;
                        }

                        if (frameCache.occludes) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           OcclusionFlags.tiles[plane][x][y] |= 585;
                        }
                     } else if (rotation == 1) {
                        if (frameCache.castsShadow) {
                           MapRegion.tileData[plane][x][1 + y] = 50;
                           MapRegion.tileData[plane][x + 1][1 + y] = 50;
                        }

                        if (frameCache.occludes) {
                           if (guard == 9) {
                              return;
                           }

                           OcclusionFlags.tiles[plane][x][y + 1] |= 1170;
                        }
                     } else if (2 == rotation) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (frameCache.castsShadow) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][x + 1][y] = 50;
                           MapRegion.tileData[plane][1 + x][1 + y] = 50;
                        }

                        if (frameCache.occludes) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           OcclusionFlags.tiles[plane][1 + x][y] |= 585;
                        }
                     } else if (rotation == 3) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (frameCache.castsShadow) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][x][y] = 50;
                           MapRegion.tileData[plane][x + 1][y] = 50;
                        }

                        if (frameCache.occludes) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           OcclusionFlags.tiles[plane][x][y] |= 1170;
                        }
                     }

                     // Walls use markWall with the type and rotation rather than markObject, so
                     // the blocked edge follows the wall's side instead of a footprint.
                     if (0 != 766816053 * frameCache.clipType && null != collisionGrid) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        collisionGrid.markWall(x, y, type, rotation, frameCache.blocksProjectile, (byte)15);
                     }

                     // Only a decorOffset other than 16 is passed on to setWallDecorationOffset
                     // for this tile.
                     if (-1987503719 * frameCache.decorOffset != 16) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        sceneBuilder.setWallDecorationOffset(plane, x, y, -1987503719 * frameCache.decorOffset);
                     }

                     return;
                  }

                  // Type 1 gets no occlusion flags and no decoration offset, only shadow and
                  // collision.
                  if (type == 1) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     if (-1 != frameCache.animationId * 731046251) {
                        node = new AnimatedObject(id, 1, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                     } else {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (null == frameCache.transformIds) {
                           node = frameCache.getModel(1, rotation, heights, baseX, height, baseY, (byte)-45);
                        } else {
                           node = new AnimatedObject(id, 1, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                        }
                     }

                     // Types 1 and 3 take their angle from SceneBuilder2.wallCornerMasks, not
                     // wallDirMasks. With castsShadow, they mark one tile per rotation.
                     sceneBuilder.addWall(plane, x, y, height, node, null, SceneBuilder2.wallCornerMasks[rotation], 0, packed, flags);
                     // Each rotation shades one corner tile: 0 is (x, y + 1), 1 is (x + 1, y + 1),
                     // 2 is (x + 1, y) and 3 is (x, y).
                     if (frameCache.castsShadow) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (0 == rotation) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][x][1 + y] = 50;
                        } else if (rotation == 1) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][1 + x][1 + y] = 50;
                        } else if (rotation == 2) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][x + 1][y] = 50;
                        } else if (3 == rotation) {
                           MapRegion.tileData[plane][x][y] = 50;
                        }
                     }

                     if (766816053 * frameCache.clipType != 0) {
                        if (guard == 9) {
                           return;
                        }

                        if (collisionGrid != null) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           collisionGrid.markWall(x, y, type, rotation, frameCache.blocksProjectile, (byte)-87);
                        }
                     }

                     return;
                  }

                  // Type 2 is a corner made of two wall pieces: the first uses model rotation
                  // rotation + 4 with the rotation's direction mask, the second uses the next
                  // rotation.
                  if (type == 2) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     // The next rotation clockwise in 0 to 3, wrapping with & 3. Example: rotation
                     // 3 gives 0 and rotation 1 gives 2.
                     int alt = 1 + rotation & 3;
                     if (frameCache.animationId * 731046251 == -1) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        // Static models are built here only when there is no animation and no
                        // transformIds. Every other case continues to the AnimatedObject path below.
                        if (frameCache.transformIds == null) {
                           // Both pieces are built as static models here, and addWall receives
                           // them together with the two direction masks.
                           node = frameCache.getModel(2, 4 + rotation, heights, baseX, height, baseY, (byte)-56);
                           DrawableNode alt2 = frameCache.getModel(2, alt, heights, baseX, height, baseY, (byte)30);
                           sceneBuilder.addWall(plane, x, y, height, node, alt2, SceneBuilder2.wallDirMasks[rotation], SceneBuilder2.wallDirMasks[alt], packed, flags);
                           if (frameCache.occludes) {
                              if (guard == 9) {
                                 return;
                              }

                              // Each rotation ORs mask 585 into one tile and 1170 into another.
                              // For rotation 3 both masks go into the same tile at x, y.
                              if (rotation == 0) {
                                 if (guard == 9) {
                                    return;
                                 }

                                 OcclusionFlags.tiles[plane][x][y] |= 585;
                                 OcclusionFlags.tiles[plane][x][y + 1] |= 1170;
                              } else if (rotation == 1) {
                                 OcclusionFlags.tiles[plane][x][1 + y] |= 1170;
                                 OcclusionFlags.tiles[plane][x + 1][y] |= 585;
                              } else if (2 == rotation) {
                                 OcclusionFlags.tiles[plane][x + 1][y] |= 585;
                                 OcclusionFlags.tiles[plane][x][y] |= 1170;
                              } else if (rotation == 3) {
                                 if (guard == 9) {
                                    throw new IllegalStateException();
                                 }

                                 OcclusionFlags.tiles[plane][x][y] |= 1170;
                                 OcclusionFlags.tiles[plane][x][y] |= 585;
                              }
                           }

                           // Collision and decoration offset are applied exactly as for type 0,
                           // using the corner's own rotation.
                           if (0 != 766816053 * frameCache.clipType) {
                              if (guard == 9) {
                                 throw new IllegalStateException();
                              }

                              if (null != collisionGrid) {
                                 if (guard == 9) {
                                    throw new IllegalStateException();
                                 }

                                 collisionGrid.markWall(x, y, type, rotation, frameCache.blocksProjectile, (byte)-69);
                              }
                           }

                           if (-1987503719 * frameCache.decorOffset != 16) {
                              if (guard == 9) {
                                 throw new IllegalStateException();
                              }

                              sceneBuilder.setWallDecorationOffset(plane, x, y, -1987503719 * frameCache.decorOffset);
                           }

                           return;
                        }
                     }

                     // Reached when an animation is set or transformIds is non-null. This path
                     // repeats the static path's occlusion, collision and offset steps with
                     // animated pieces.
                     node = new AnimatedObject(id, 2, rotation + 4, plane, x, y, frameCache.animationId * 731046251, true, null);
                     DrawableNode alt2 = new AnimatedObject(id, 2, alt, plane, x, y, frameCache.animationId * 731046251, true, null);
                     sceneBuilder.addWall(plane, x, y, height, node, alt2, SceneBuilder2.wallDirMasks[rotation], SceneBuilder2.wallDirMasks[alt], packed, flags);
                     if (frameCache.occludes) {
                        if (guard == 9) {
                           return;
                        }

                        if (rotation == 0) {
                           if (guard == 9) {
                              return;
                           }

                           OcclusionFlags.tiles[plane][x][y] |= 585;
                           OcclusionFlags.tiles[plane][x][y + 1] |= 1170;
                        } else if (rotation == 1) {
                           OcclusionFlags.tiles[plane][x][1 + y] |= 1170;
                           OcclusionFlags.tiles[plane][x + 1][y] |= 585;
                        } else if (2 == rotation) {
                           OcclusionFlags.tiles[plane][x + 1][y] |= 585;
                           OcclusionFlags.tiles[plane][x][y] |= 1170;
                        } else if (rotation == 3) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           OcclusionFlags.tiles[plane][x][y] |= 1170;
                           OcclusionFlags.tiles[plane][x][y] |= 585;
                        }
                     }

                     if (0 != 766816053 * frameCache.clipType) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (null != collisionGrid) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           collisionGrid.markWall(x, y, type, rotation, frameCache.blocksProjectile, (byte)-69);
                        }
                     }

                     if (-1987503719 * frameCache.decorOffset != 16) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        sceneBuilder.setWallDecorationOffset(plane, x, y, -1987503719 * frameCache.decorOffset);
                     }

                     return;
                  }

                  // Type 3 mirrors type 1: corner mask, one shaded corner tile and markWall, but
                  // it sets no decoration offset.
                  if (3 == type) {
                     if (-1 != 731046251 * frameCache.animationId) {
                        node = new AnimatedObject(id, 3, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                     } else {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (null == frameCache.transformIds) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           node = frameCache.getModel(3, rotation, heights, baseX, height, baseY, (byte)88);
                        } else {
                           node = new AnimatedObject(id, 3, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                        }
                     }

                     sceneBuilder.addWall(plane, x, y, height, node, null, SceneBuilder2.wallCornerMasks[rotation], 0, packed, flags);
                     if (frameCache.castsShadow) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (rotation == 0) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][x][y + 1] = 50;
                        } else if (1 == rotation) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][1 + x][y + 1] = 50;
                        } else if (2 == rotation) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           MapRegion.tileData[plane][x + 1][y] = 50;
                        } else if (3 == rotation) {
                           if (guard == 9) {
                              return;
                           }

                           MapRegion.tileData[plane][x][y] = 50;
                        }
                     }

                     if (766816053 * frameCache.clipType != 0 && null != collisionGrid) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        collisionGrid.markWall(x, y, type, rotation, frameCache.blocksProjectile, (byte)39);
                     }

                     return;
                  }

                  // Type 9 is added as a 1 by 1 object like types 12 and above, but it also sets a
                  // decoration offset and casts no shadow.
                  if (type == 9) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     if (frameCache.animationId * 731046251 != -1) {
                        node = new AnimatedObject(id, type, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                     } else {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (null == frameCache.transformIds) {
                           if (guard == 9) {
                              return;
                           }

                           node = frameCache.getModel(type, rotation, heights, baseX, height, baseY, (byte)-89);
                        } else {
                           node = new AnimatedObject(id, type, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                        }
                     }

                     sceneBuilder.addObject(plane, x, y, height, 1, 1, node, 0, packed, flags);
                     // Collision covers the rotated footprint through markObject, not markWall.
                     if (0 != 766816053 * frameCache.clipType) {
                        if (guard == 9) {
                           return;
                        }

                        if (collisionGrid != null) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           collisionGrid.markObject(x, y, sizeX, sizeY, frameCache.blocksProjectile, (byte)-96);
                        }
                     }

                     if (frameCache.decorOffset * -1987503719 != 16) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        sceneBuilder.setWallDecorationOffset(plane, x, y, -1987503719 * frameCache.decorOffset);
                     }

                     return;
                  }

                  // Type 4 is a wall decoration on the rotation's side with zero offsets, so it
                  // sits flush on the tile edge.
                  if (type == 4) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     if (731046251 * frameCache.animationId == -1) {
                        if (guard == 9) {
                           return;
                        }

                        if (null == frameCache.transformIds) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           node = frameCache.getModel(4, rotation, heights, baseX, height, baseY, (byte)28);
                           // Types 4 to 8 go through addWallDecoration. Types 4 and 7 pass no offset.
                           sceneBuilder.addWallDecoration(plane, x, y, height, node, null, SceneBuilder2.wallDirMasks[rotation], 0, 0, 0, packed, flags);
                           return;
                        }
                     }

                     node = new AnimatedObject(id, 4, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                     sceneBuilder.addWallDecoration(plane, x, y, height, node, null, SceneBuilder2.wallDirMasks[rotation], 0, 0, 0, packed, flags);
                     return;
                  }

                  if (5 == type) {
                     if (guard == 9) {
                        return;
                     }

                     // Default offset when no wall key is found on this tile.
                     int alt = 16;
                     // getWallKey returns the packed key of the wall already on the tile, or 0. Bits 14
                     // to 28 of it give its id, and that id's decorOffset sets the offset. Example: 24
                     // moves the model 24 times the per-rotation factors in dirDx and dirDy.
                     int locInfo = sceneBuilder.getWallKey(plane, x, y);
                     if (locInfo != 0) {
                        if (guard == 9) {
                           return;
                        }

                        // Bits 14 and up of the key, masked to 15 bits, give the wall's id,
                        // matching the layout built for packed above.
                        alt = RequestWorker.loadDefinition(locInfo >> 14 & 32767, (byte)68).decorOffset * -1987503719;
                     }

                     // Type 5 reuses the type 4 model at the same rotation; only the offset makes
                     // it differ.
                     if (731046251 * frameCache.animationId == -1 && null == frameCache.transformIds) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        node = frameCache.getModel(4, rotation, heights, baseX, height, baseY, (byte)22);
                     } else {
                        node = new AnimatedObject(id, 4, rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                     }

                     sceneBuilder.addWallDecoration(plane, x, y, height, node, null, SceneBuilder2.wallDirMasks[rotation], 0, alt * SceneBuilder2.dirDx[rotation], alt * SceneBuilder2.dirDy[rotation], packed, flags);
                     return;
                  }

                  // Type 6 uses the type 4 model at rotation + 4 and passes mask 256 with the
                  // rotation in place of a direction mask.
                  if (6 == type) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     int alt = 8;
                     // Same wall-key lookup as type 5, but the id's decorOffset is halved.
                     int locInfo = sceneBuilder.getWallKey(plane, x, y);
                     if (0 != locInfo) {
                        // Types 6 and 8 use half the neighbour's decorOffset, defaulting to 8. The offset
                        // uses the cornerDx and cornerDy tables.
                        alt = RequestWorker.loadDefinition(locInfo >> 14 & 32767, (byte)14).decorOffset * -1987503719 / 2;
                     }

                     if (-1 != frameCache.animationId * 731046251) {
                        node = new AnimatedObject(id, 4, 4 + rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                     } else {
                        if (guard == 9) {
                           return;
                        }

                        if (null == frameCache.transformIds) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           node = frameCache.getModel(4, 4 + rotation, heights, baseX, height, baseY, (byte)20);
                        } else {
                           node = new AnimatedObject(id, 4, 4 + rotation, plane, x, y, frameCache.animationId * 731046251, true, null);
                        }
                     }

                     sceneBuilder.addWallDecoration(plane, x, y, height, node, null, 256, rotation, alt * SceneBuilder2.cornerDx[rotation], alt * SceneBuilder2.cornerDy[rotation], packed, flags);
                     return;
                  }

                  // Type 7 faces the opposite rotation and sets no offset from any neighbouring
                  // wall.
                  if (type == 7) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     // The rotation two steps on, wrapping with & 3. Example: rotation 1 gives 3
                     // and rotation 2 gives 0.
                     int alt = 2 + rotation & 3;
                     if (731046251 * frameCache.animationId == -1) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (null == frameCache.transformIds) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           node = frameCache.getModel(4, 4 + alt, heights, baseX, height, baseY, (byte)-29);
                           sceneBuilder.addWallDecoration(plane, x, y, height, node, null, 256, alt, 0, 0, packed, flags);
                           return;
                        }
                     }

                     node = new AnimatedObject(id, 4, 4 + alt, plane, x, y, 731046251 * frameCache.animationId, true, null);
                     sceneBuilder.addWallDecoration(plane, x, y, height, node, null, 256, alt, 0, 0, packed, flags);
                     return;
                  }

                  // Type 8 places two decoration pieces on one tile: node2 at the given rotation
                  // and node at the opposite one, sharing the halved corner offset.
                  if (8 == type) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     int alt = 8;
                     int locInfo = sceneBuilder.getWallKey(plane, x, y);
                     if (0 != locInfo) {
                        alt = RequestWorker.loadDefinition(locInfo >> 14 & 32767, (byte)75).decorOffset * -1987503719 / 2;
                     }

                     // Opposite rotation, as in type 7. Example: rotation 0 gives 2.
                     int alt2 = rotation + 2 & 3;
                     DrawableNode node2;
                     if (-1 != frameCache.animationId * 731046251) {
                        node2 = new AnimatedObject(id, 4, rotation + 4, plane, x, y, 731046251 * frameCache.animationId, true, null);
                        node = new AnimatedObject(id, 4, 4 + alt2, plane, x, y, frameCache.animationId * 731046251, true, null);
                     } else {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        if (frameCache.transformIds != null) {
                           node2 = new AnimatedObject(id, 4, rotation + 4, plane, x, y, frameCache.animationId * 731046251, true, null);
                           node = new AnimatedObject(id, 4, 4 + alt2, plane, x, y, frameCache.animationId * 731046251, true, null);
                        } else {
                           node2 = frameCache.getModel(4, rotation + 4, heights, baseX, height, baseY, (byte)25);
                           node = frameCache.getModel(4, 4 + alt2, heights, baseX, height, baseY, (byte)-56);
                        }
                     }

                     // node2, the piece at the original rotation, is passed first, and node, the
                     // opposite piece, second.
                     sceneBuilder.addWallDecoration(plane, x, y, height, node2, node, 256, rotation, alt * SceneBuilder2.cornerDx[rotation], alt * SceneBuilder2.cornerDy[rotation], packed, flags);
                  }

                  // Type 8 and types below 0 end here. A negative type is never placed but has
                  // still updated lowestChangedPlane and any ambient sound.
                  return;
               }
            }

            // Shared placement for types 10 and 11, which differ only in the shift value passed to
            // addObject below.
            if (-1 != frameCache.animationId * 731046251) {
               node = new AnimatedObject(id, 10, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
            } else {
               if (guard == 9) {
                  throw new IllegalStateException();
               }

               if (frameCache.transformIds == null) {
                  if (guard == 9) {
                     throw new IllegalStateException();
                  }

                  node = frameCache.getModel(10, rotation, heights, baseX, height, baseY, (byte)-6);
               } else {
                  node = new AnimatedObject(id, 10, rotation, plane, x, y, 731046251 * frameCache.animationId, true, null);
               }
            }

            // A null node skips scene insertion and shadow depth, but collision below still runs.
            if (node != null) {
               if (guard == 9) {
                  throw new IllegalStateException();
               }

               int spanX = sizeX;
               int spanY = sizeY;
               DrawableNode node2 = node;
               int shift;
               // Type 11 passes 256 as addObject's shift argument and type 10 passes 0.
               if (type == 11) {
                  if (guard == 9) {
                     throw new IllegalStateException();
                  }

                  shift = 256;
               } else {
                  shift = 0;
               }

               // The depth writes depend on addObject accepting the node. Collision below is applied
               // whether or not it did.
               if (sceneBuilder.addObject(plane, x, y, height, spanX, spanY, node2, shift, packed, flags)) {
                  if (guard == 9) {
                     throw new IllegalStateException();
                  }

                  // Depth is written only when the definition casts a shadow and addObject
                  // accepted the node.
                  if (frameCache.castsShadow) {
                     if (guard == 9) {
                        throw new IllegalStateException();
                     }

                     // Depth defaults to 15 for non-Model nodes. For a Model it is a quarter of
                     // getHeight(), capped at 30.
                     int maxDepth = 15;
                     if (node instanceof Model) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        // Example: a model whose getHeight is 100 gives 25, and one of 200 gives
                        // 50, capped to 30.
                        maxDepth = ((Model)node).getHeight() / 4;
                        if (maxDepth > 30) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           maxDepth = 30;
                        }
                     }

                     // Both bounds are inclusive, so the loops cover the footprint plus one more
                     // column and row. Example: sizeX 2 and sizeY 1 write 3 by 2 = 6 tiles.
                     for(int dx = 0; dx <= sizeX; ++dx) {
                        if (guard == 9) {
                           throw new IllegalStateException();
                        }

                        for(int dy = 0; dy <= sizeY; ++dy) {
                           if (guard == 9) {
                              throw new IllegalStateException();
                           }

                           // A tile is only raised, never lowered, so the deepest shadow from
                           // overlapping locations is kept.
                           if (maxDepth > MapRegion.tileData[plane][dx + x][dy + y]) {
                              if (guard == 9) {
                                 throw new IllegalStateException();
                              }

                              MapRegion.tileData[plane][dx + x][y + dy] = (byte)maxDepth;
                           }
                        }
                     }
                  }
               }
            }

            // Collision for types 10 and 11 covers the rotated footprint and runs whether or not
            // the node was added.
            if (frameCache.clipType * 766816053 != 0 && null != collisionGrid) {
               collisionGrid.markObject(x, y, sizeX, sizeY, frameCache.blocksProjectile, (byte)-63);
            }
         }
      } catch (RuntimeException ex) {
         // Any runtime failure in this method, such as a rotation outside the tables or an index
         // past the tile arrays, leaves through client.wrapException tagged with this method.
         throw client.wrapException(ex, "e.q(" + ')');
      }
   }

   // Rewrites the first byte of the file in place to test write access, optionally deleting it afterwards.
   static boolean checkWritable(File file, boolean deleteAfter, int token) {
      // The result stays true unless a step in the try block throws.
      boolean successful = true;

      try {
         // Mode "rw" creates the file when it does not exist, so a missing file in a writable
         // directory also passes.
         RandomAccessFile raf = new RandomAccessFile(file, "rw");
         // read returns -1 for an empty file. write keeps only the low eight bits, so an empty
         // file gains one byte of 255.
         int value = raf.read();
         raf.seek(0L);
         // Writing back the byte just read leaves a non-empty file's content unchanged while still
         // needing write access.
         raf.write(value);
         raf.seek(0L);
         raf.close();
         if (deleteAfter) {
            // With deleteAfter set, a token other than -1075746441 throws here. The catch below
            // turns that into false and the file is not deleted.
            if (token != -1075746441) {
               throw new IllegalStateException();
            }

            // The boolean returned by delete is not checked, so the result reflects the write test
            // only.
            file.delete();
         }
      } catch (Exception ex) {
         // Any Exception counts as failure, including FileNotFoundException when the file cannot
         // be opened and IOException from the read or write.
         successful = false;
      }

      // True only when the open, read, write and close all completed.
      return successful;
   }
}

/**
 * Caches entries read from group 0 of an index archive, serves their loaded data, and offers two
 * static checks on Actor2. A lookup returns an entry's data at once when it has some. Otherwise it
 * asks the entry to load with the current scale, flags and archive. On success it either takes one
 * step off counter or, when counter reads as zero, releases the node removeTail returns. The entry
 * is then added to queue and marked used; the release passes read that mark and clear it. The
 * reset methods release every entry, start a new queue and recompute counter from capacity.
 */
public class ActorChecks implements EntrySource {
   // The texture provider in use (TrigTables.setTextureLoader sets it).
   static ActorChecks checkTable;
   /**
    * Indexed directly by file id; slots for ids not listed in group 0 stay null.
    */
   CacheEntry[] entries;
   /**
    * Each successful lookup adds its entry with addFirst, and when counter reads as zero the
    * lookups release the node removeTail returns.
    */
   NodeList queue = new NodeList();
   int capacity;
   /**
    * Read as counter * 118103673 and lowered by 1048439753 per load; the reset methods set it to
    * 743133263 * capacity.
    */
   int counter = 0;
   double scale = 1.0D;
   Archive archive;
   /**
    * Set as flags * 599969541 in the constructor and read as flags * -1209358899, both when passed
    * to load and in the == 64 checks.
    */
   int flags = -513310080;
   public static final int BASE_INDEX = 97;
   static final int STATE_IDLE = 1;
   static final int STATE_ACTIVE = 2;
   public static final int LIMIT_A = 6;
   static final int LIMIT_B = 36;

   // comparison type 2: less than, 3: greater than, 4: not equal, anything else: equal
   static final boolean matchesAll(Actor2 actor, byte guard) {
      try {
         // A null condition array never matches: it returns false when guard is negative and
         // throws otherwise. A guard of zero or above throws at every check in this method.
         if(null == actor.comparisonTypes) {
            if(guard >= 0) {
               throw new IllegalStateException();
            } else {
               return false;
            }
         } else {
            for(int index = 0; index < actor.comparisonTypes.length; ++index) {
               if(guard >= 0) {
                  throw new IllegalStateException();
               }

               // Conditions are tested in order and the first failing one returns false;
               // comparisonValues must be at least as long as comparisonTypes. Example: type 2
               // with current 5 and expected 3 fails, because 5 is not below 3.
               int current = ConditionEvaluator.evaluate(actor, index, (byte)-88);
               int expected = actor.comparisonValues[index];
               if(actor.comparisonTypes[index] == 2) {
                  if(guard >= 0) {
                     throw new IllegalStateException();
                  }

                  if(current >= expected) {
                     if(guard >= 0) {
                        throw new IllegalStateException();
                     }

                     return false;
                  }
               } else if(3 == actor.comparisonTypes[index]) {
                  if(guard >= 0) {
                     throw new IllegalStateException();
                  }

                  if(current <= expected) {
                     if(guard >= 0) {
                        throw new IllegalStateException();
                     }

                     return false;
                  }
               } else if(actor.comparisonTypes[index] == 4) {
                  if(guard >= 0) {
                     throw new IllegalStateException();
                  }

                  if(expected == current) {
                     if(guard >= 0) {
                        throw new IllegalStateException();
                     }

                     return false;
                  }
               } else if(current != expected) {
                  if(guard >= 0) {
                     throw new IllegalStateException();
                  }

                  return false;
               }
            }

            // Reached only when every condition passed, which includes empty arrays.
            return true;
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.cy(" + ')');
      }
   }

   /**
    * Releases every entry that was loaded under the old scale and rebuilds queue and counter;
    * 1063301709 is the guard that resetEntries accepts.
    */
   public void setScale(double scale) {
      try {
         this.scale = scale;
         this.resetEntries(1063301709);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.s(" + ')');
      }
   }

   /**
    * Returns null for an empty slot or a failed load, and an out-of-range id throws and is
    * wrapped. A guard of 37 throws whenever the slot is filled.
    */
   @Override
   public int[] getModels(int id, byte guard) {
      try {
         CacheEntry entry = this.entries[id];
         if(null != entry) {
            if(guard == 37) {
               throw new IllegalStateException();
            }

            if(null != entry.data) {
               if(guard == 37) {
                  throw new IllegalStateException();
               }

               this.queue.addFirst(entry);
               entry.used = true;
               return entry.data;
            }

            if(entry.load(this.scale, this.flags * -1209358899, this.archive)) {
               if(guard == 37) {
                  throw new IllegalStateException();
               }

               // When counter reads as zero, a queued node is released before this entry is added.
               // Otherwise one step is taken off counter.
               if(0 == this.counter * 118103673) {
                  if(guard == 37) {
                     throw new IllegalStateException();
                  }

                  ((CacheEntry)this.queue.removeTail()).release();
               } else {
                  this.counter -= 1048439753;
               }

               this.queue.addFirst(entry);
               entry.used = true;
               return entry.data;
            }
         }

         return null;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.i(" + ')');
      }
   }

   /**
    * An empty slot returns 0 without looking at guard; a filled slot throws unless guard exceeds
    * 1536.
    */
   @Override
   public int getValue(int id, short guard) {
      try {
         if(null != this.entries[id]) {
            if(guard <= 1536) {
               throw new IllegalStateException();
            } else {
               return this.entries[id].value;
            }
         } else {
            return 0;
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.p(" + ')');
      }
   }

   /**
    * Reads the entry's flag and ignores guard. An empty slot throws NullPointerException, which
    * the catch wraps.
    */
   @Override
   public boolean isReady(int id, int guard) {
      try {
         return this.entries[id].flag;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.a(" + ')');
      }
   }

   /**
    * Same as isReady without the wrapping; isActive, isFlagged and isPending below read the same
    * flag.
    */
   @Override
   public boolean isComplete(int id) {
      return this.entries[id].flag;
   }

   /**
    * guard must be 1063301709, or the first pass through the loop throws. With no entries the loop
    * never runs and guard is never checked.
    */
   public void resetEntries(int guard) {
      try {
         for(int index = 0; index < this.entries.length; ++index) {
            if(guard != 1063301709) {
               throw new IllegalStateException();
            }

            if(null != this.entries[index]) {
               if(guard != 1063301709) {
                  throw new IllegalStateException();
               }

               this.entries[index].release();
            }
         }

         // A fresh queue and a counter recomputed from capacity put the cache back in the state
         // the constructor leaves it in.
         this.queue = new NodeList();
         this.counter = 743133263 * this.capacity;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.t(" + ')');
      }
   }

   /**
    * Each entry with a nonzero rate that was marked used since the last pass is advanced by step
    * and then unmarked; entries not looked up are left alone. guard 255 throws once any entry
    * exists.
    */
   public void releaseUnused(int step, short guard) {
      try {
         for(int index = 0; index < this.entries.length; ++index) {
            if(guard == 255) {
               throw new IllegalStateException();
            }

            CacheEntry entry = this.entries[index];
            if(null != entry) {
               if(guard == 255) {
                  throw new IllegalStateException();
               }

               if(entry.rate != 0) {
                  if(guard == 255) {
                     throw new IllegalStateException();
                  }

                  if(entry.used) {
                     entry.advance(step);
                     entry.used = false;
                  }
               }
            }
         }

      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.r(" + ')');
      }
   }

   /**
    * Same as resetEntries without the guard; clearEntries and resetState do the same.
    */
   public void reset() {
      for(int index = 0; index < this.entries.length; ++index) {
         if(null != this.entries[index]) {
            this.entries[index].release();
         }
      }

      this.queue = new NodeList();
      this.counter = 743133263 * this.capacity;
   }

   /**
    * Same as getModels without the guard; loadModels below matches it.
    */
   @Override
   public int[] fetchModels(int id) {
      CacheEntry entry = this.entries[id];
      if(null != entry) {
         if(null != entry.data) {
            this.queue.addFirst(entry);
            entry.used = true;
            return entry.data;
         }

         if(entry.load(this.scale, this.flags * -1209358899, this.archive)) {
            if(0 == this.counter * 118103673) {
               ((CacheEntry)this.queue.removeTail()).release();
            } else {
               this.counter -= 1048439753;
            }

            this.queue.addFirst(entry);
            entry.used = true;
            return entry.data;
         }
      }

      return null;
   }

   /**
    * Like getValue without the guard: the entry's value, or 0 for an empty slot. getPriority,
    * getWeight, getSlot and getAmount return the same value.
    */
   @Override
   public int getCount(int id) {
      return null != this.entries[id]?this.entries[id].value:0;
   }

   /**
    * The same pass as releaseUnused without the guard; releaseLoaded and releaseLoadedChecked
    * match it.
    */
   public void releaseIdle(int step) {
      for(int index = 0; index < this.entries.length; ++index) {
         CacheEntry entry = this.entries[index];
         if(null != entry && entry.rate != 0 && entry.used) {
            entry.advance(step);
            entry.used = false;
         }
      }

   }

   @Override
   public int getPriority(int id) {
      return null != this.entries[id]?this.entries[id].value:0;
   }

   @Override
   public int getWeight(int id) {
      return null != this.entries[id]?this.entries[id].value:0;
   }

   @Override
   public int getSlot(int id) {
      return null != this.entries[id]?this.entries[id].value:0;
   }

   public void clearEntries() {
      for(int index = 0; index < this.entries.length; ++index) {
         if(null != this.entries[index]) {
            this.entries[index].release();
         }
      }

      this.queue = new NodeList();
      this.counter = 743133263 * this.capacity;
   }

   @Override
   public boolean isActive(int id) {
      return this.entries[id].flag;
   }

   @Override
   public int[] loadModels(int id) {
      CacheEntry entry = this.entries[id];
      if(null != entry) {
         if(null != entry.data) {
            this.queue.addFirst(entry);
            entry.used = true;
            return entry.data;
         }

         if(entry.load(this.scale, this.flags * -1209358899, this.archive)) {
            if(0 == this.counter * 118103673) {
               ((CacheEntry)this.queue.removeTail()).release();
            } else {
               this.counter -= 1048439753;
            }

            this.queue.addFirst(entry);
            entry.used = true;
            return entry.data;
         }
      }

      return null;
   }

   @Override
   public boolean isFlagged(int id) {
      return this.entries[id].flag;
   }

   /**
    * Ignores id and depends only on flags. isQueued, isMarked, isEnabled and hasFlag give the same
    * answer.
    */
   @Override
   public boolean isPinned(int id) {
      return -1209358899 * this.flags == 64;
   }

   @Override
   public boolean isQueued(int id) {
      return -1209358899 * this.flags == 64;
   }

   @Override
   public boolean isMarked(int id) {
      return -1209358899 * this.flags == 64;
   }

   @Override
   public boolean isEnabled(int id) {
      return -1209358899 * this.flags == 64;
   }

   /**
    * Same as setScale without the wrapping; applyScale matches it.
    */
   public void setScaleAndReset(double scale) {
      this.scale = scale;
      this.resetEntries(1063301709);
   }

   @Override
   public int getAmount(int id) {
      return null != this.entries[id]?this.entries[id].value:0;
   }

   /**
    * When the flags test holds, a guard at or below -1350108801 throws; a false result never
    * checks guard.
    */
   @Override
   public boolean hasFlag(int id, int guard) {
      try {
         boolean result;
         if(-1209358899 * this.flags == 64) {
            if(guard <= -1350108801) {
               throw new IllegalStateException();
            }

            result = true;
         } else {
            result = false;
         }

         return result;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.l(" + ')');
      }
   }

   public void resetState() {
      for(int index = 0; index < this.entries.length; ++index) {
         if(null != this.entries[index]) {
            this.entries[index].release();
         }
      }

      this.queue = new NodeList();
      this.counter = 743133263 * this.capacity;
   }

   @Override
   public boolean isPending(int id) {
      return this.entries[id].flag;
   }

   /**
    * True when the component is hidden. In strict mode one with nonzero flags (FriendEntry) or
    * of type zero counts as shown. Otherwise the hidden field decides. guard must exceed 196.
    */
   static boolean isActorVisible(Actor2 actor, short guard) {
      try {
         if(client.strictMode) {
            if(guard <= 196) {
               throw new IllegalStateException();
            }

            if(FriendEntry.getFlags(actor, -154711461) != 0) {
               if(guard <= 196) {
                  throw new IllegalStateException();
               }

               return false;
            }

            if(actor.type * 1043504333 == 0) {
               if(guard <= 196) {
                  throw new IllegalStateException();
               }

               return false;
            }
         }

         return actor.hidden;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.dm(" + ')');
      }
   }

   public void releaseLoaded(int step) {
      for(int index = 0; index < this.entries.length; ++index) {
         CacheEntry entry = this.entries[index];
         if(null != entry && entry.rate != 0 && entry.used) {
            entry.advance(step);
            entry.used = false;
         }
      }

   }

   public void releaseLoadedChecked(int step) {
      for(int index = 0; index < this.entries.length; ++index) {
         CacheEntry entry = this.entries[index];
         if(null != entry && entry.rate != 0 && entry.used) {
            entry.advance(step);
            entry.used = false;
         }
      }

   }

   public void applyScale(double scale) {
      this.scale = scale;
      this.resetEntries(1063301709);
   }

   /**
    * capacity and counter are stored with the same scaling the reset methods use. entries is sized
    * by the file count of group 0 but only the listed ids are filled, so unlisted ids keep null
    * slots.
    */
   public ActorChecks(Archive indexArchive, Archive archive, int capacity, double scale, int flags) {
      try {
         this.archive = archive;
         this.capacity = -1981635481 * capacity;
         this.counter = 743133263 * this.capacity;
         this.scale = scale;
         this.flags = flags * 599969541;
         int[] ids = indexArchive.getFileIds(0, (byte)99);
         int count = ids.length;
         this.entries = new CacheEntry[indexArchive.getFileCount(0, 1497116054)];

         // one entry per file id in group 0
         for(int index = 0; index < count; ++index) {
            // Each file's bytes are wrapped in a Buffer for CacheEntry to read. An id at or beyond
            // the file count throws, and the catch wraps it.
            Buffer buffer = new Buffer(indexArchive.getFile(0, ids[index], -2115068172));
            this.entries[ids[index]] = new CacheEntry(buffer);
         }

      } catch (RuntimeException e) {
         throw client.wrapException(e, "dh.<init>(" + ')');
      }
   }
}

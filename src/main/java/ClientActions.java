/*
 * Keeps two boolean options that travel through a Buffer behind a leading scaled version value,
 * decodes a list of field and method descriptors into a TaskScheduler, runs the chosen menu entry,
 * and tears the session down. The Buffer constructor reads the same three-byte layout that
 * encodeState writes, and sendHandshake stores Preferences.options' encoded bytes in a preferences
 * file. loadMembers resolves each descriptor by reflection, records a failure code per entry
 * instead of stopping, and appends the scheduler to ReflectionLoader.pending. runOpcode reads one
 * index of the parallel client.menu* arrays, turns the opcode into outgoing packets, pathing and
 * selection state, then runs shared cleanup. shutdown closes the connection and resets scene,
 * maps, music and game state.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ClientActions {
   /**
    * Every reader multiplies this raw value by a constant before using it, and the constant
    * differs by method: 946758639 in the Buffer constructor and encodeState, other constants in
    * the packState variants. Change the stored value and the multiplier together, or the written
    * version and the constructor's accepted range will disagree.
    */
   static int scaleKey = -1268623842;
   static final int VERSION_TAG = 1;
   static final int FLAG_SET = 1;
   /**
    * Has no stored byte for version values of 0 or 1, so the Buffer constructor leaves it false
    * unless the version read is greater than 1.
    */
   boolean secondFlag;
   static IndexedSprite[] entries;
   static CacheOwner[] headIconsHint;
   /**
    * The Buffer constructor only ever sets this to true, when the byte after the version equals 1.
    * Any other byte value leaves it at its false default.
    */
   boolean firstFlag;
   static CacheOwner[] pending;

   /**
    * Writes three values with writeInt (scaled version, firstFlag as 0 or 1, secondFlag as 0 or
    * 1). encodeState writes the same three values with writeByte, and that byte form is the one
    * the Buffer constructor reads.
    */
   Buffer packState() {
      Buffer buffer = new Buffer(100);
      buffer.writeInt(scaleKey * 946758639, -144013435);
      buffer.writeInt(this.firstFlag ? 1 : 0, -144013435);
      buffer.writeInt(this.secondFlag ? 1 : 0, -144013435);
      return buffer;
   }

   /**
    * Same three values and order as packState, but with a different version multiplier and a
    * different Buffer constructor argument.
    */
   Buffer packStateAlt() {
      Buffer buffer = new Buffer(2017758055);
      buffer.writeInt(scaleKey * -62794532, -144013435);
      buffer.writeInt(this.firstFlag ? 1 : 0, -144013435);
      buffer.writeInt(this.secondFlag ? 1 : 0, -144013435);
      return buffer;
   }

   /**
    * A third variant of packState that again differs only in the capacity argument and the
    * multiplier applied to scaleKey.
    */
   Buffer packStateSecondary() {
      Buffer buffer = new Buffer(981554435);
      buffer.writeInt(scaleKey * -542955053, -144013435);
      buffer.writeInt(this.firstFlag ? 1 : 0, -144013435);
      buffer.writeInt(this.secondFlag ? 1 : 0, -144013435);
      return buffer;
   }

   /**
    * Reads a header (an unsigned byte count and an int index), then one descriptor per entry into
    * parallel arrays indexed by member. offsets holds the kind, sizes holds a field value, fields
    * or methods holds the resolved member, tiles holds method argument bytes, and lengths holds a
    * negative failure code. The loop bound and every array length use the same scaled expression,
    * so they always agree. check must stay below 1301185465, or the method throws or returns at
    * the guards without queuing anything.
    */
   public static void loadMembers(Buffer buffer, int reserved, int check) {
      try {
         TaskScheduler scheduler = new TaskScheduler();
         // Stored scaled. Everything below reads it back through scheduler.count * -582185671
         // rather than using the raw byte.
         scheduler.count = buffer.readUnsignedByte(-1716897381) * -1667215095;
         scheduler.index = buffer.readInt(-2096961407) * -617357917;
         scheduler.offsets = new int[scheduler.count * -582185671];
         scheduler.lengths = new int[scheduler.count * -582185671];
         scheduler.fields = new Field[scheduler.count * -582185671];
         scheduler.sizes = new int[scheduler.count * -582185671];
         scheduler.methods = new Method[scheduler.count * -582185671];
         scheduler.tiles = new byte[scheduler.count * -582185671][][];

         for(int member = 0; member < scheduler.count * -582185671; ++member) {
            // This guard sits outside the inner try, so its exception escapes to the outer
            // RuntimeException handler. The guards inside the inner try are caught by the catch
            // (Exception e) clause and only record -4 for that member.
            if(check >= 1301185465) {
               throw new IllegalStateException();
            }

            try {
               // Kinds 0, 1 and 2 fall through to the field decoding below, and kinds 3 and 4
               // reach the method decoding. Any other kind hits the continue, reads nothing more
               // for that entry, and leaves its slots at their defaults of 0 or null.
               int kind = buffer.readUnsignedByte(-1716897381);
               if(kind != 0) {
                  if(check >= 1301185465) {
                     throw new IllegalStateException();
                  }

                  if(1 != kind) {
                     if(check >= 1301185465) {
                        throw new IllegalStateException();
                     }

                     if(2 != kind) {
                        // Kind 3 skips the kind 4 test and jumps straight to method decoding. For
                        // kind 2 the outer test fails and control drops to the shared field path
                        // at the bottom.
                        if(kind != 3) {
                           if(check >= 1301185465) {
                              // A return here leaves the scheduler unqueued, since addLast is
                              // never reached.
                              return;
                           }

                           if(4 != kind) {
                              continue;
                           }

                           if(check >= 1301185465) {
                              throw new IllegalStateException();
                           }
                        }

                        // kinds 3 and 4 describe a method; kind 3 also carries argument bytes
                        String className = new String(buffer.readString(192204310));
                        String methodName = new String(buffer.readString(192204310));
                        // Read as an unsigned byte, so a method takes 0 to 255 parameter type
                        // names, each read as a string in order.
                        int paramCount = buffer.readUnsignedByte(-1716897381);
                        String[] paramTypes = new String[paramCount];

                        for(int param = 0; param < paramCount; ++param) {
                           if(check >= 1301185465) {
                              return;
                           }

                           paramTypes[param] = new String(buffer.readString(192204310));
                        }

                        // Sized for every parameter even for kind 4. Only kind 3 fills it, so kind
                        // 4 stores an array of null entries in tiles.
                        byte[][] arguments = new byte[paramCount][];
                        if(kind == 3) {
                           for(int param = 0; param < paramCount; ++param) {
                              if(check >= 1301185465) {
                                 return;
                              }

                              // Each argument is a length-prefixed block: an int length, then that
                              // many raw bytes. For example, length 4 consumes four more bytes
                              // into arguments[param]. A negative length makes the array
                              // allocation throw NegativeArraySizeException, which is caught below
                              // as -4.
                              int length = buffer.readInt(-1970647478);
                              arguments[param] = new byte[length];
                              buffer.readBytes(arguments[param], 0, length, 111305970);
                           }
                        }

                        // Set before any class lookup, so an entry whose resolution fails still
                        // records its kind next to the failure code in lengths.
                        scheduler.offsets[member] = kind;
                        Class[] parameterClasses = new Class[paramCount];

                        for(int param = 0; param < paramCount; ++param) {
                           // Parameter types are resolved by name one at a time. The first name
                           // that fails aborts this member through the catch clauses, and nothing
                           // is stored in methods or tiles for it.
                           parameterClasses[param] = ClassLookup.findClass(paramTypes[param], 1391301935);
                        }

                        // getDeclaredMethod matches only methods declared on that exact class,
                        // with exactly these parameter classes. A mismatch throws
                        // NoSuchMethodException, which falls into the general Exception clause as
                        // -4.
                        scheduler.methods[member] = ClassLookup.findClass(className, -1244003604).getDeclaredMethod(methodName, parameterClasses);
                        scheduler.tiles[member] = arguments;
                        // Skips the field decoding below, which method descriptors must not reach.
                        continue;
                     }

                     if(check >= 1301185465) {
                        throw new IllegalStateException();
                     }
                  }
               }

               // kinds 0, 1 and 2 describe a field; kind 1 also carries a value
               String className = new String(buffer.readString(192204310));
               String fieldName = new String(buffer.readString(192204310));
               int value = 0;
               if(kind == 1) {
                  if(check >= 1301185465) {
                     throw new IllegalStateException();
                  }

                  value = buffer.readInt(-2002692122);
               }

               // Kind and value are stored before getDeclaredField runs, so they survive a lookup
               // failure. Only fields[member] stays null in that case.
               scheduler.offsets[member] = kind;
               scheduler.sizes[member] = value;
               // getDeclaredField ignores inherited fields. A missing field throws
               // NoSuchFieldException and is recorded as -4.
               scheduler.fields[member] = ClassLookup.findClass(className, 416262067).getDeclaredField(fieldName);
            } catch (ClassNotFoundException e) {
               scheduler.lengths[member] = -1;
            } catch (SecurityException e) {
               scheduler.lengths[member] = -2;
            } catch (NullPointerException e) {
               scheduler.lengths[member] = -3;
            } catch (Exception e) {
               scheduler.lengths[member] = -4;
            } catch (Throwable e) {
               scheduler.lengths[member] = -5;
            }
         }

         // Appended even when some entries failed. Whatever reads the queue must check lengths for
         // negative codes before using fields or methods.
         ReflectionLoader.pending.addLast(scheduler);
      } catch (RuntimeException e) {
         // Only failures outside the per-member try end up here, such as errors while reading the
         // count or index header, or the guard throw before that try.
         throw client.wrapException(e, "f.a(" + ')');
      }
   }

   /**
    * Its body is empty, so the constructors' fallback calls change nothing and both flags keep
    * their false defaults.
    */
   void init(boolean flag, byte check) {
      try {
      } catch (RuntimeException e) {
         throw client.wrapException(e, "f.i(" + ')');
      }
   }

   /**
    * Leaves both flags false, the same state the Buffer constructor yields for rejected input.
    */
   ClientActions() {
      try {
         this.init(true, (byte)-4);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "f.<init>(" + ')');
      }
   }

   /**
    * Decodes the layout encodeState writes: a version byte, a firstFlag byte, and a secondFlag
    * byte only when the version is above 1. For bytes [2, 1, 0] with a scaled key of at least 2,
    * firstFlag becomes true and secondFlag false. A null buffer, a null backing array, or a
    * version outside 0..scaled key leaves both flags false.
    */
   ClientActions(Buffer buffer) {
      try {
         if(buffer != null && buffer.bytes != null) {
            int version = buffer.readUnsignedByte(-1716897381);
            // The upper bound is the same scaled key that encodeState writes as the version, so a
            // buffer produced by this class always passes this check.
            if(version >= 0 && version <= scaleKey * 946758639) {
               if(buffer.readUnsignedByte(-1716897381) == 1) {
                  this.firstFlag = true;
               }

               // A version-1 buffer holds only two bytes, so the third read must be skipped or it
               // would run past the data or consume unrelated bytes.
               if(version > 1) {
                  this.secondFlag = buffer.readUnsignedByte(-1716897381) == 1;
               }
            } else {
               this.init(true, (byte)39);
            }
         } else {
            this.init(true, (byte)-11);
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "f.<init>(" + ')');
      }
   }

   /**
    * Has no body, so calling it has no effect on the flags or any other state.
    */
   void applyResume(boolean flag) {
   }

   /**
    * Also has no body and no effect.
    */
   void applyPause(boolean flag) {
   }

   /**
    * Writes three bytes: the scaled key as the version, then 1 or 0 for firstFlag, then 1 or 0 for
    * secondFlag. The Buffer constructor reads the second flag back only if the scaled key is
    * greater than 1. When check equals 1866116097, any set flag makes this throw instead of
    * encoding. sendHandshake passes a different value, so it gets the full encoding.
    */
   Buffer encodeState(int check) {
      try {
         Buffer buffer = new Buffer(100);
         buffer.writeByte(scaleKey * 946758639, -144013435);
         int firstValue;
         if(this.firstFlag) {
            if(check == 1866116097) {
               throw new IllegalStateException();
            }

            firstValue = 1;
         } else {
            firstValue = 0;
         }

         buffer.writeByte(firstValue, -144013435);
         int secondValue;
         if(this.secondFlag) {
            if(check == 1866116097) {
               throw new IllegalStateException();
            }

            secondValue = 1;
         } else {
            secondValue = 0;
         }

         buffer.writeByte(secondValue, -144013435);
         return buffer;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "f.p(" + ')');
      }
   }

   /**
    * Saves Preferences.options to a preferences stream opened with client.gameName. Any failure in
    * opening, encoding or writing is swallowed, so the caller can't tell whether anything was
    * written.
    */
   static void sendHandshake() {
      FileStream stream = null;

      try {
         stream = Platform.openPreferences("", client.gameName, true, (byte)0);
         Buffer buffer = Preferences.options.encodeState(-1218595448);
         // Writes from the start of the backing array up to a length derived from buffer.offset,
         // the position after the three bytes written by encodeState.
         stream.write(buffer.bytes, 0, buffer.offset * 900571545, (byte)28);
      } catch (Exception e) {
         ;
      }

      // Closing sits in its own try, so it is still attempted after a failed write. It is skipped
      // only when opening returned nothing or threw before stream was assigned.
      try {
         if(null != stream) {
            stream.close(-554158205);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Runs the menu entry at index. x, y, opcode and slot come from four parallel client arrays, so
    * all four must be filled at that index. A negative index does nothing. The opcode tests are
    * separate ifs, not an else-if chain, so after the matching block control falls through to the
    * shared cleanup at the end. Only opcodes 25 and 38 return before that cleanup. stage must stay
    * below 24, or the method returns or throws at the guards.
    */
   static final void runOpcode(int index, byte stage) {
      try {
         if(index < 0) {
            if (stage >= 24) {
               return;
            }
         } else {
            int x = client.menuArguments1[index];
            int y = client.menuArguments2[index];
            int opcode = client.menuOpcodes[index];
            int slot = client.menuIdentifiers[index];
            // Adds no extra behaviour: an opcode such as 2034 is handled exactly like 34.
            if(opcode >= 2000) {
               opcode -= 2000;
            }

            if(34 == opcode) {
               if (stage >= 24) {
                  return;
               }

               // Widget opcodes (34, 40, 35, 41, 42, 31, 36, 32, 33, 37, 39, 43, 1005) all end the
               // same way. They set selectState to 0 and point FrameCache.cachedFrame at the
               // widget for y, so the cleanup at the end flags that widget visible.
               client.outBuffer.beginPacket(241, -463103069);
               client.outBuffer.writeIntA(x, -1354351992);
               client.outBuffer.writeIntB(slot, -635665472);
               client.outBuffer.writeShortA(y, (short) -1423);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, 1687490418);
               client.selectX = x * -1325780499;
            }

            if(45 == opcode) {
               if (stage >= 24) {
                  return;
               }

               // Opcodes 45, 50, 14, 15, 44, 48, 51, 46, 47 and 49 target client.cacheSlots[slot].
               // If the slot is empty, nothing is sent and the click is not recorded.
               CacheIndex target = client.cacheSlots[slot];
               if(null != target) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  // Paths from RequestWorker.cacheHandle's first path point to the target's first
                  // path point. The boolean result is ignored, so the packet is sent even when
                  // pathing fails.
                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -75);
                  // Every movement branch records the click the same way: the scaled GameConfig
                  // click position plus fixed mouseButton and clickState values. A new movement
                  // opcode should repeat these four stores.
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(254, -463103069);
                  client.outBuffer.writeByteA(slot, (byte) 16);
               }
            }

            if(9 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               // Opcodes 9, 11, 10, 8, 13, 12 and 7 follow the cacheSlots pattern with
               // client.entities[slot]. An empty slot means no path, no click record and no
               // packet.
               Entity target = client.entities[slot];
               if(target != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -87);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(73, -463103069);
                  client.outBuffer.writeIntA(slot, -323432645);
               }
            }

            if(1001 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               // Location opcodes (1001, 6, 3, 5, 4) ignore placeLocation's result and send
               // regardless. Opcodes 2 and 1 send only when it returns true.
               LocPlacer.placeLocation(x, y, slot, (byte) 71);
               client.outBuffer.beginPacket(98, -463103069);
               // World coordinates are the local x or y plus the scaled client.baseX or
               // client.baseY.
               client.outBuffer.writeIntA(x + client.baseX * 1094864529, -265618796);
               // Keeps bits 14 through 28 of slot. For slot = (5 << 14) | 3 = 81923, 81923 >> 14
               // is 5 and & 0x7fff keeps 5, so the low 14 bits are dropped from the packet.
               client.outBuffer.writeIntB(slot >> 14 & 0x7fff, -840422984);
               client.outBuffer.writeIntA(-1695938473 * client.baseY + y, 1350950184);
            }

            // Runs only while no hover target is held. It records the child component for (y, x)
            // as the new hover target and flags it visible, and opcode 26 later clears it.
            if(30 == opcode && client.hoverTarget == null) {
               client.outBuffer.beginPacket(152, -463103069);
               client.outBuffer.writeByteA(x, (byte) 19);
               client.outBuffer.writeByteB(y, (byte) -81);
               client.hoverTarget = VarbitHelper.getChildComponent(y, x, (byte) -123);
               ClientStateManager.flagEntityVisible(client.hoverTarget, -876726735);
            }

            if(11 == opcode) {
               Entity target = client.entities[slot];
               if(target != null) {
                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -51);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(52, -463103069);
                  client.outBuffer.writeIntA(slot, 873265854);
               }
            }

            if(opcode == 26) {
               // This packet carries no payload from this method. The opcode then resets local
               // state for every sub-interface entry whose scaled type is 0 or 3, and finally
               // drops the hover target.
               client.outBuffer.beginPacket(169, -463103069);

               CacheEntry2 entry;
               for(entry = (CacheEntry2)client.subInterfaces.first(); null != entry; entry = (CacheEntry2) client.subInterfaces.next()) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  // only entries of type 0 or 3 are reset
                  if(0 != -695489 * entry.type) {
                     if(-695489 * entry.type != 3) {
                        continue;
                     }

                     if (stage >= 24) {
                        // Returning here ends the loop part-way, leaving later entries not reset
                        // and the hover target not cleared.
                        return;
                     }
                  }

                  EntityDefinition.resetLocalState(entry, true, -776026704);
               }

               if(client.hoverTarget != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  // Flags the old hover target visible before the field is cleared, since no
                  // reference to it remains afterwards.
                  ClientStateManager.flagEntityVisible(client.hoverTarget, -876726735);
                  client.hoverTarget = null;
               }
            }

            if(10 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               Entity target = client.entities[slot];
               if(target != null) {
                  if (stage >= 24) {
                     return;
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) 3);
                  client.mouseX = 1900315673 * GameConfig.clickX;
                  client.mouseY = -1698635061 * GameConfig.clickY;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(249, -463103069);
                  client.outBuffer.writeByteA(slot, (byte) 45);
               }
            }

            if(28 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.outBuffer.beginPacket(80, -463103069);
               client.outBuffer.writeByteB(y, (byte) -28);
               // getWidget's result is dereferenced without a null check, so a null widget raises
               // NullPointerException, which the final handler wraps.
               Actor2 component = AnimatedObject.getWidget(y, -485710945);
               if(null != component.scripts) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  // The toggle applies only when the widget's first script starts with 5. Its
                  // second value names the BitFields index.
                  if(component.scripts[0][0] == 5) {
                     if (stage >= 24) {
                        return;
                     }

                     int bitIndex = component.scripts[0][1];
                     // 1 - v turns 0 into 1 and 1 into 0. A stored 3 would become -2, so this
                     // assumes the value is already 0 or 1.
                     BitFields.values[bitIndex] = 1 - BitFields.values[bitIndex];
                     Entity.applyBitChange(bitIndex, (byte) 24);
                  }
               }
            }

            if(8 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               Entity target = client.entities[slot];
               if(target != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -15);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(12, -463103069);
                  client.outBuffer.writeByteA(slot, (byte) -40);
                  // Opcodes 8, 2, 58, 15, 32 and 17 send client.selectionX and SoftRaster.cursorY.
                  // Opcode 25 stores both when a spell target is selected, so these packets carry
                  // whatever that selection last recorded.
                  client.outBuffer.writeByteA(-413499419 * client.selectionX, (byte) 29);
                  client.outBuffer.writeShortA(SoftRaster.cursorY * 40174385, (short) -31503);
               }
            }

            if(23 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               // Hands the tile to client.scene on the scaled current plane. No packet is sent and
               // no click is recorded here.
               client.scene.handleAction(client.currentPlane * -641568475, x, y);
            }

            if(40 == opcode) {
               client.outBuffer.beginPacket(35, -463103069);
               client.outBuffer.writeIntA(slot, 1181857655);
               client.outBuffer.writeByteC(y, (byte) -25);
               client.outBuffer.writeByteD(x, (byte) 0);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, -1264541098);
               client.selectX = x * -1325780499;
            }

            if(opcode == 2) {
               if (stage >= 24) {
                  return;
               }

               if(LocPlacer.placeLocation(x, y, slot, (byte) 71)) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  client.outBuffer.beginPacket(131, -463103069);
                  client.outBuffer.writeByteD(x + client.baseX * 1094864529, (byte) 0);
                  client.outBuffer.writeByteC(SoftRaster.cursorY * 40174385, (byte) -121);
                  client.outBuffer.writeByteD(slot >> 14 & 0x7fff, (byte) 0);
                  client.outBuffer.writeByteD(y + -1695938473 * client.baseY, (byte) 0);
                  client.outBuffer.writeIntB(client.selectionX * -413499419, -1565091751);
               }
            }

            // Both 57 and 1007 queue the same action request with the entry's menu text. 57
            // reaches it through the else branch, and 1007 through the nested test.
            if(57 != opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               if(1007 == opcode) {
                  if (stage >= 24) {
                     return;
                  }

                  ActionRequest.queueAction(slot, y, x, client.menuActions[index], (byte) -106);
               }
            } else {
               ActionRequest.queueAction(slot, y, x, client.menuActions[index], (byte) -106);
            }

            if(29 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.outBuffer.beginPacket(80, -463103069);
               client.outBuffer.writeByteB(y, (byte) -32);
               Actor2 component = AnimatedObject.getWidget(y, 830148569);
               if(component.scripts != null && component.scripts[0][0] == 5) {
                  int bitIndex = component.scripts[0][1];
                  // Unlike opcode 28, this sets the bit to the widget's first comparison value and
                  // calls applyBitChange only when the value actually changes. For example, a
                  // stored 1 with comparison 1 does nothing.
                  if(BitFields.values[bitIndex] != component.comparisonValues[0]) {
                     if (stage >= 24) {
                        throw new IllegalStateException();
                     }

                     BitFields.values[bitIndex] = component.comparisonValues[0];
                     Entity.applyBitChange(bitIndex, (byte) 52);
                  }
               }
            }

            if(35 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.outBuffer.beginPacket(4, -463103069);
               client.outBuffer.writeIntB(slot, -654584541);
               client.outBuffer.writeByteB(y, (byte) 5);
               client.outBuffer.writeIntB(x, 449070446);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, 1369959148);
               client.selectX = x * -1325780499;
            }

            if(50 == opcode) {
               if (stage >= 24) {
                  return;
               }

               CacheIndex target = client.cacheSlots[slot];
               if(null != target) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -76);
                  client.mouseX = 1900315673 * GameConfig.clickX;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(83, -463103069);
                  client.outBuffer.writeIntA(slot, 1121735844);
               }
            }

            if(opcode == 58) {
               client.outBuffer.beginPacket(64, -463103069);
               client.outBuffer.writeIntB(x, 532294962);
               client.outBuffer.writeByteA(client.selectionX * -413499419, (byte) -36);
               client.outBuffer.writeByteB(SoftRaster.cursorY * 40174385, (byte) 39);
               client.outBuffer.writeShortA(y, (short) -27861);
            }

            if(13 == opcode) {
               if (stage >= 24) {
                  return;
               }

               Entity target = client.entities[slot];
               if(target != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -124);
                  client.mouseX = 1900315673 * GameConfig.clickX;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(192, -463103069);
                  client.outBuffer.writeByteA(slot, (byte) 45);
               }
            }

            if(opcode == 6) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               LocPlacer.placeLocation(x, y, slot, (byte) 71);
               client.outBuffer.beginPacket(224, -463103069);
               client.outBuffer.writeIntA(y + client.baseY * -1695938473, -1465529840);
               client.outBuffer.writeByteD(slot >> 14 & 0x7fff, (byte) 0);
               client.outBuffer.writeByteA(x + client.baseX * 1094864529, (byte) 20);
            }

            if(opcode == 41) {
               client.outBuffer.beginPacket(245, -463103069);
               client.outBuffer.writeByteC(y, (byte) -97);
               client.outBuffer.writeIntA(x, -1210251953);
               client.outBuffer.writeIntA(slot, 1078984795);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, 596231536);
               client.selectX = -1325780499 * x;
            }

            if(14 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               CacheIndex target = client.cacheSlots[slot];
               if(target != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -74);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = -1698635061 * GameConfig.clickY;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(247, -463103069);
                  // Opcodes 14, 1, 31, 16 and 7 send Actor2Lookup.selectedId,
                  // HslColour.instanceCount and Entity.lastSlot. Opcode 38 sets all three when an
                  // item is selected.
                  client.outBuffer.writeShortB(507553431 * Actor2Lookup.selectedId, (short) -31868);
                  client.outBuffer.writeIntB(HslColour.instanceCount * 1979323895, -961651668);
                  client.outBuffer.writeByteD(Entity.lastSlot * -25303805, (byte) 0);
                  client.outBuffer.writeIntB(slot, -1972469913);
               }
            }

            if(opcode == 12) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               Entity target = client.entities[slot];
               if(null != target) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -68);
                  client.mouseX = 1900315673 * GameConfig.clickX;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(28, -463103069);
                  client.outBuffer.writeIntA(slot, 1075412494);
               }
            }

            if(opcode == 1002) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.mouseX = 1900315673 * GameConfig.clickX;
               client.mouseY = -1698635061 * GameConfig.clickY;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(95, -463103069);
               client.outBuffer.writeByteA(slot >> 14 & 0x7fff, (byte) 14);
            }

            if(opcode == 3) {
               if (stage >= 24) {
                  return;
               }

               LocPlacer.placeLocation(x, y, slot, (byte) 71);
               client.outBuffer.beginPacket(30, -463103069);
               client.outBuffer.writeByteA(y + -1695938473 * client.baseY, (byte) 19);
               client.outBuffer.writeIntA(slot >> 14 & 0x7fff, 1452568571);
               client.outBuffer.writeByteA(client.baseX * 1094864529 + x, (byte) -18);
            }

            if(opcode == 22) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               // Tries a path with the four size arguments at 0 first, and only on failure retries
               // with the 1, 1 arguments the object branches use. Opcodes 18, 16, 19, 20, 21 and
               // 17 repeat this two-step attempt.
               if(!CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 0, 0, 0, 2, (byte) -128)) {
                  if (stage >= 24) {
                     return;
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 1, 1, 0, 2, (byte) -125);
               }

               client.mouseX = GameConfig.clickX * 1900315673;
               client.mouseY = -1698635061 * GameConfig.clickY;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(121, -463103069);
               client.outBuffer.writeByteD(slot, (byte) 0);
               client.outBuffer.writeByteD(1094864529 * client.baseX + x, (byte) 0);
               client.outBuffer.writeIntA(y + -1695938473 * client.baseY, 907216612);
            }

            if(opcode == 15) {
               if (stage >= 24) {
                  return;
               }

               CacheIndex target = client.cacheSlots[slot];
               if(target != null) {
                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) 11);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = -1698635061 * GameConfig.clickY;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(97, -463103069);
                  client.outBuffer.writeIntA(client.selectionX * -413499419, 892532086);
                  client.outBuffer.writeByteA(slot, (byte) -13);
                  client.outBuffer.writeByteB(40174385 * SoftRaster.cursorY, (byte) -27);
               }
            }

            if(opcode == 24) {
               Actor2 component = AnimatedObject.getWidget(y, 399727088);
               boolean allowed = true;
               // The widget's scaled varCount decides whether conditions apply. With none, the
               // packet is sent unconditionally. Otherwise ActorChecks.matchesAll must accept the
               // component first.
               if(314852565 * component.varCount > 0) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  allowed = ActorChecks.matchesAll(component, (byte) -31);
               }

               if(allowed) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  client.outBuffer.beginPacket(80, -463103069);
                  client.outBuffer.writeByteB(y, (byte) 36);
               }
            }

            if(5 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               LocPlacer.placeLocation(x, y, slot, (byte) 71);
               client.outBuffer.beginPacket(47, -463103069);
               client.outBuffer.writeByteD(slot >> 14 & 0x7fff, (byte) 0);
               client.outBuffer.writeByteD(y + -1695938473 * client.baseY, (byte) 0);
               client.outBuffer.writeIntA(x + 1094864529 * client.baseX, 1133828371);
            }

            if(opcode == 42) {
               if (stage >= 24) {
                  return;
               }

               client.outBuffer.beginPacket(37, -463103069);
               client.outBuffer.writeByteB(y, (byte) -4);
               client.outBuffer.writeByteD(x, (byte) 0);
               client.outBuffer.writeByteA(slot, (byte) 40);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, 1036843534);
               client.selectX = x * -1325780499;
            }

            if(opcode == 44) {
               CacheIndex target = client.cacheSlots[slot];
               if(target != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -40);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(171, -463103069);
                  client.outBuffer.writeByteD(slot, (byte) 0);
               }
            }

            if(18 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               if(!CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 0, 0, 0, 2, (byte) -17)) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 1, 1, 0, 2, (byte) -98);
               }

               client.mouseX = GameConfig.clickX * 1900315673;
               client.mouseY = -1698635061 * GameConfig.clickY;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(212, -463103069);
               client.outBuffer.writeByteA(y + -1695938473 * client.baseY, (byte) 40);
               client.outBuffer.writeIntA(client.baseX * 1094864529 + x, 378870628);
               client.outBuffer.writeIntB(slot, -38079480);
            }

            if(opcode == 1) {
               if(LocPlacer.placeLocation(x, y, slot, (byte) 71)) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  client.outBuffer.beginPacket(231, -463103069);
                  client.outBuffer.writeIntA(x + client.baseX * 1094864529, -739421300);
                  client.outBuffer.writeIntA(y + client.baseY * -1695938473, 762069915);
                  client.outBuffer.writeIntB(1979323895 * HslColour.instanceCount, -1628162100);
                  client.outBuffer.writeIntA(-25303805 * Entity.lastSlot, 1413445280);
                  client.outBuffer.writeIntB(slot >> 14 & 0x7fff, -940998770);
                  client.outBuffer.writeByteC(507553431 * Actor2Lookup.selectedId, (byte) -64);
               }
            }

            if(opcode == 31) {
               client.outBuffer.beginPacket(123, -463103069);
               client.outBuffer.writeShortA(y, (short) -12271);
               client.outBuffer.writeIntB(slot, -1530610485);
               client.outBuffer.writeIntB(-25303805 * Entity.lastSlot, -1926180095);
               client.outBuffer.writeIntA(x, -197611947);
               client.outBuffer.writeByteB(507553431 * Actor2Lookup.selectedId, (byte) -15);
               client.outBuffer.writeIntA(1979323895 * HslColour.instanceCount, 1649912529);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, -897857616);
               client.selectX = x * -1325780499;
            }

            if(48 == opcode) {
               if (stage >= 24) {
                  return;
               }

               CacheIndex target = client.cacheSlots[slot];
               if(null != target) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -32);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = -1698635061 * GameConfig.clickY;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(51, -463103069);
                  client.outBuffer.writeIntA(slot, -1651395689);
               }
            }

            if(1003 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               // The click is recorded before the entity lookup, so it is stored even when the
               // slot is empty and no packet follows.
               client.mouseX = GameConfig.clickX * 1900315673;
               client.mouseY = GameConfig.clickY * -1698635061;
               client.mouseButton = -752587530;
               client.clickState = 0;
               Entity target = client.entities[slot];
               if(null != target) {
                  if (stage >= 24) {
                     return;
                  }

                  NodeUtil node = target.definition;
                  // A definition with a child is replaced by its resolved form. If resolve returns
                  // null, nothing is sent.
                  if(null != node.child) {
                     node = node.resolve(-741229430);
                  }

                  if(null != node) {
                     if (stage >= 24) {
                        throw new IllegalStateException();
                     }

                     client.outBuffer.beginPacket(115, -463103069);
                     client.outBuffer.writeIntB(node.id * -2007014387, -375836006);
                  }
               }
            }

            if(16 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               if(!CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 0, 0, 0, 2, (byte) -97)) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 1, 1, 0, 2, (byte) -91);
               }

               client.mouseX = GameConfig.clickX * 1900315673;
               client.mouseY = -1698635061 * GameConfig.clickY;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(65, -463103069);
               client.outBuffer.writeByteD(-25303805 * Entity.lastSlot, (byte) 0);
               client.outBuffer.writeByteC(507553431 * Actor2Lookup.selectedId, (byte) -30);
               client.outBuffer.writeByteD(client.baseY * -1695938473 + y, (byte) 0);
               client.outBuffer.writeIntB(1979323895 * HslColour.instanceCount, -518333559);
               client.outBuffer.writeIntA(slot, 2046882189);
               client.outBuffer.writeByteA(x + 1094864529 * client.baseX, (byte) 87);
            }

            if(opcode == 25) {
               if (stage >= 24) {
                  return;
               }

               // Selects a spell-style target from the component for (y, x). It sets
               // spellSelected, selectionX, cursorY, Script.chatMode and the display strings, then
               // returns so the shared cleanup below can't undo the new selection.
               Actor2 component = VarbitHelper.getChildComponent(y, x, (byte) -57);
               if(component != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  ColorBlender.reset((byte) -60);
                  // The target mask is computed from the component's flags, stored scaled in
                  // Script.chatMode, and computed again below to decide whether a verb is shown.
                  int chatMode = QueuedEntry.getTargetMask(FriendEntry.getFlags(component, -154711461), -2146960844);
                  Actor2 child = VarbitHelper.getChildComponent(y, x, (byte) -120);
                  if(child != null) {
                     if (stage >= 24) {
                        throw new IllegalStateException();
                     }

                     // Runs the child's onTargetEnter script immediately through a fresh
                     // ScriptEvent whose source is the child.
                     if(null != child.onTargetEnter) {
                        ScriptEvent event = new ScriptEvent();
                        event.source = child;
                        event.args = child.onTargetEnter;
                        ScriptVm.executeScript(event);
                     }
                  }

                  client.spellSelected = true;
                  SoftRaster.cursorY = 1870886353 * y;
                  client.selectionX = x * 320185837;
                  Script.chatMode = chatMode * 1285290309;
                  ClientStateManager.flagEntityVisible(child, -876726735);
                  client.itemSelectionState = 0;
                  String name;
                  // A zero mask or a missing or blank targetVerb leaves name null. For example,
                  // targetVerb "   " trims to length 0. The null is then replaced by the literal
                  // "Null".
                  if(QueuedEntry.getTargetMask(FriendEntry.getFlags(component, -154711461), -1998370691) == 0) {
                     name = null;
                  } else if(component.targetVerb != null) {
                     if (stage >= 24) {
                        throw new IllegalStateException();
                     }

                     if(component.targetVerb.trim().length() != 0) {
                        name = component.targetVerb;
                     } else {
                        if (stage >= 24) {
                           // Returning here leaves spellSelected and the selection coordinates
                           // already set, but selectedSpellAction and selectedSpellName not
                           // updated.
                           return;
                        }

                        name = null;
                     }
                  } else {
                     name = null;
                  }

                  client.selectedSpellAction = name;
                  if(null == client.selectedSpellAction) {
                     client.selectedSpellAction = "Null";
                  }

                  if(component.isScripted) {
                     if (stage >= 24) {
                        throw new IllegalStateException();
                     }

                     // Scripted components show opBase followed by a colour tag. Others show
                     // displayName wrapped between two colour tags.
                     client.selectedSpellName = component.opBase + ColorTags.colorTag(16777215, 168729446);
                  } else {
                     client.selectedSpellName = ColorTags.colorTag(65280, -2144429975) + component.displayName + ColorTags.colorTag(16777215, 1202601296);
                  }
               }

               return;
            }

            if(36 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.outBuffer.beginPacket(142, -463103069);
               client.outBuffer.writeIntB(x, 977342085);
               client.outBuffer.writeShortB(y, (short) -2277);
               client.outBuffer.writeIntB(slot, 450572667);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, -417244325);
               client.selectX = x * -1325780499;
            }

            if(51 == opcode) {
               if (stage >= 24) {
                  return;
               }

               CacheIndex target = client.cacheSlots[slot];
               if(null != target) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -34);
                  client.mouseX = 1900315673 * GameConfig.clickX;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(149, -463103069);
                  client.outBuffer.writeByteA(slot, (byte) -55);
               }
            }

            if(19 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               if(!CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 0, 0, 0, 2, (byte) -27)) {
                  if (stage >= 24) {
                     return;
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 1, 1, 0, 2, (byte) -102);
               }

               client.mouseX = GameConfig.clickX * 1900315673;
               client.mouseY = GameConfig.clickY * -1698635061;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(146, -463103069);
               client.outBuffer.writeIntB(slot, -1563727984);
               client.outBuffer.writeIntB(x + client.baseX * 1094864529, -317279674);
               client.outBuffer.writeIntA(-1695938473 * client.baseY + y, -1692849139);
            }

            if(20 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               if(!CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 0, 0, 0, 2, (byte) 5)) {
                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 1, 1, 0, 2, (byte) -96);
               }

               client.mouseX = GameConfig.clickX * 1900315673;
               client.mouseY = -1698635061 * GameConfig.clickY;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(23, -463103069);
               client.outBuffer.writeByteD(x + client.baseX * 1094864529, (byte) 0);
               client.outBuffer.writeByteD(slot, (byte) 0);
               client.outBuffer.writeIntA(client.baseY * -1695938473 + y, -243984469);
            }

            if(38 == opcode) {
               // Selects an item. x, y and slot are stored scaled in instanceCount, selectedId and
               // lastSlot for the item-use opcodes, and itemSelectionState is set non-zero. The
               // early return keeps the cleanup's itemSelectionState reset from clearing the
               // selection at once.
               ColorBlender.reset((byte) 22);
               Actor2 component = AnimatedObject.getWidget(y, 2041885739);
               client.itemSelectionState = 44969555;
               HslColour.instanceCount = x * -830522425;
               Actor2Lookup.selectedId = y * 843659559;
               Entity.lastSlot = 330804651 * slot;
               ClientStateManager.flagEntityVisible(component, -876726735);
               // The display name is the spot animation name for slot, wrapped in colour tags.
               // loadSpotAnimation's result is dereferenced directly, so a null result raises
               // NullPointerException.
               client.selectedItemName = ColorTags.colorTag(16748608, 322930587) + Script.loadSpotAnimation(slot, 1788482110).name + ColorTags.colorTag(16777215, -620615657);
               if(client.selectedItemName == null) {
                  client.selectedItemName = "null";
               }

               return;
            }

            if(opcode == 32) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.outBuffer.beginPacket(49, -463103069);
               client.outBuffer.writeIntA(-413499419 * client.selectionX, 1068311103);
               client.outBuffer.writeShortA(40174385 * SoftRaster.cursorY, (short) -7115);
               client.outBuffer.writeByteD(slot, (byte) 0);
               client.outBuffer.writeByteD(x, (byte) 0);
               client.outBuffer.writeShortB(y, (short) -25910);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, -498316534);
               client.selectX = -1325780499 * x;
            }

            if(opcode == 1004) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.mouseX = 1900315673 * GameConfig.clickX;
               client.mouseY = -1698635061 * GameConfig.clickY;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(57, -463103069);
               client.outBuffer.writeIntB(slot, 1003022186);
            }

            if(opcode == 46) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               CacheIndex target = client.cacheSlots[slot];
               if(null != target) {
                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -71);
                  client.mouseX = 1900315673 * GameConfig.clickX;
                  client.mouseY = -1698635061 * GameConfig.clickY;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(11, -463103069);
                  client.outBuffer.writeIntA(slot, -1327495130);
               }
            }

            if(1005 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               Actor2 component = AnimatedObject.getWidget(y, -560531584);
               if(component != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  // Quantities of 100000 or more are reported locally through
                  // ClientState.openArchive as text such as "250000 x name" instead of being sent.
                  // Smaller quantities, and a missing widget, send packet 57 with slot. quantities
                  // is indexed by x, so x must be within its range.
                  if(component.quantities[x] >= 100000) {
                     ClientState.openArchive(0, "", component.quantities[x] + " x " + Script.loadSpotAnimation(slot, 2055131259).name, -209232302);
                  } else {
                     client.outBuffer.beginPacket(57, -463103069);
                     client.outBuffer.writeIntB(slot, -434700917);
                  }
               } else {
                  client.outBuffer.beginPacket(57, -463103069);
                  client.outBuffer.writeIntB(slot, -434700917);
               }

               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, -558785841);
               client.selectX = -1325780499 * x;
            }

            if(opcode == 33) {
               if (stage >= 24) {
                  return;
               }

               client.outBuffer.beginPacket(91, -463103069);
               client.outBuffer.writeByteA(x, (byte) 48);
               client.outBuffer.writeShortB(y, (short) -27085);
               client.outBuffer.writeIntA(slot, -1499629586);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, -87007986);
               client.selectX = x * -1325780499;
            }

            if(opcode == 37) {
               client.outBuffer.beginPacket(154, -463103069);
               client.outBuffer.writeIntA(x, 1259757577);
               client.outBuffer.writeIntB(slot, 652941260);
               client.outBuffer.writeByteB(y, (byte) 10);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, 675546431);
               client.selectX = -1325780499 * x;
            }

            if(opcode == 39) {
               client.outBuffer.beginPacket(156, -463103069);
               client.outBuffer.writeShortA(y, (short) -22576);
               client.outBuffer.writeByteD(slot, (byte) 0);
               client.outBuffer.writeIntA(x, -427177230);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, 1409228445);
               client.selectX = x * -1325780499;
            }

            if(opcode == 47) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               CacheIndex target = client.cacheSlots[slot];
               if(target != null) {
                  if (stage >= 24) {
                     return;
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -67);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = GameConfig.clickY * -1698635061;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(118, -463103069);
                  client.outBuffer.writeByteA(slot, (byte) -9);
               }
            }

            if(opcode == 21) {
               if(!CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 0, 0, 0, 2, (byte) -6)) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 1, 1, 0, 2, (byte) -114);
               }

               client.mouseX = GameConfig.clickX * 1900315673;
               client.mouseY = GameConfig.clickY * -1698635061;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(96, -463103069);
               client.outBuffer.writeByteA(1094864529 * client.baseX + x, (byte) -108);
               client.outBuffer.writeIntB(slot, 902337563);
               client.outBuffer.writeIntB(y + -1695938473 * client.baseY, -2047196676);
            }

            if(7 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               Entity target = client.entities[slot];
               if(target != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) -48);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = -1698635061 * GameConfig.clickY;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(180, -463103069);
                  client.outBuffer.writeIntA(-25303805 * Entity.lastSlot, 614471144);
                  client.outBuffer.writeByteB(Actor2Lookup.selectedId * 507553431, (byte) 24);
                  client.outBuffer.writeByteD(slot, (byte) 0);
                  client.outBuffer.writeByteD(1979323895 * HslColour.instanceCount, (byte) 0);
               }
            }

            if(opcode == 17) {
               if(!CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 0, 0, 0, 2, (byte) -111)) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], x, y, false, 0, 0, 1, 1, 0, 2, (byte) -95);
               }

               client.mouseX = 1900315673 * GameConfig.clickX;
               client.mouseY = -1698635061 * GameConfig.clickY;
               client.mouseButton = -752587530;
               client.clickState = 0;
               client.outBuffer.beginPacket(38, -463103069);
               client.outBuffer.writeByteA(1094864529 * client.baseX + x, (byte) -20);
               client.outBuffer.writeIntA(y + -1695938473 * client.baseY, -477420364);
               client.outBuffer.writeShortB(40174385 * SoftRaster.cursorY, (short) -28730);
               client.outBuffer.writeByteD(-413499419 * client.selectionX, (byte) 0);
               client.outBuffer.writeByteD(slot, (byte) 0);
            }

            if(4 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               LocPlacer.placeLocation(x, y, slot, (byte) 71);
               client.outBuffer.beginPacket(67, -463103069);
               client.outBuffer.writeByteD(client.baseX * 1094864529 + x, (byte) 0);
               client.outBuffer.writeIntB(client.baseY * -1695938473 + y, 306235997);
               client.outBuffer.writeByteD(slot >> 14 & 0x7fff, (byte) 0);
            }

            if(43 == opcode) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.outBuffer.beginPacket(66, -463103069);
               client.outBuffer.writeByteD(slot, (byte) 0);
               client.outBuffer.writeIntA(x, 249843759);
               client.outBuffer.writeByteB(y, (byte) -22);
               client.selectState = 0;
               FrameCache.cachedFrame = AnimatedObject.getWidget(y, 1101201723);
               client.selectX = -1325780499 * x;
            }

            if(opcode == 49) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               CacheIndex target = client.cacheSlots[slot];
               if(target != null) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], target.pathX[0], target.pathY[0], false, 0, 0, 1, 1, 0, 2, (byte) 9);
                  client.mouseX = GameConfig.clickX * 1900315673;
                  client.mouseY = -1698635061 * GameConfig.clickY;
                  client.mouseButton = -752587530;
                  client.clickState = 0;
                  client.outBuffer.beginPacket(127, -463103069);
                  client.outBuffer.writeIntB(slot, 267714292);
               }
            }

            // Shared cleanup for every opcode that didn't return early. It clears any pending item
            // selection and flags the selected item's widget visible again.
            if(1865827803 * client.itemSelectionState != 0) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               client.itemSelectionState = 0;
               ClientStateManager.flagEntityVisible(AnimatedObject.getWidget(Actor2Lookup.selectedId * 507553431, 387169600), -876726735);
            }

            // spellSelected itself is not cleared here; only ColorBlender.reset runs.
            if(client.spellSelected) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               ColorBlender.reset((byte) 72);
            }

            if(FrameCache.cachedFrame != null) {
               if (stage >= 24) {
                  throw new IllegalStateException();
               }

               // The widget opcodes store a raw 0 in selectState, and 0 times any constant is 0,
               // so after any of them this test passes and their widget is flagged visible.
               if(0 == -2005955345 * client.selectState) {
                  if (stage >= 24) {
                     throw new IllegalStateException();
                  }

                  ClientStateManager.flagEntityVisible(FrameCache.cachedFrame, -876726735);
                  return;
               }
            }
         }
      } catch (RuntimeException e) {
         // Any RuntimeException from the branches, including out-of-range menu or slot indexes and
         // the stage guard throws, is rethrown wrapped with a tag.
         throw client.wrapException(e, "f.bi(" + ')');
      }
   }

   /**
    * Ends the session. It closes and drops the game connection, resets Socket2, the scene and four
    * collision maps, then clears music and file caches and switches the game state to 10. When a
    * connection exists, check must equal -958290677 or the method throws before closing it.
    */
   static final void shutdown(int check) {
      try {
         if(client.gameConnection != null) {
            if (check != -958290677) {
               throw new IllegalStateException();
            }

            // The field is nulled right after close, so a second call skips this block and only
            // repeats the resets.
            client.gameConnection.close((byte) -48);
            client.gameConnection = null;
         }

         Socket2.initAll((byte) 0);
         client.scene.clear();

         // Assumes client.collisionMaps holds at least four non-null maps. Fewer throws, and the
         // exception is wrapped below, skipping the remaining resets.
         for(int window = 0; window < 4; ++window) {
            client.collisionMaps[window].reset(785519346);
         }

         // Only requests a collection once the connection and scene references above have been
         // cleared.
         System.gc();
         PathUtil.resetSessionState(2, 1687595134);
         // Stored as a constant rather than derived, and musicMuted is reset alongside it so the
         // next session starts unmuted.
         client.currentSong = -2046324731;
         client.musicMuted = false;
         FileStream.clearCache(610951886);
         // Runs last, after every reset, so the state switch sees the cleared connection, scene
         // and caches.
         ClientStateManager.setGameState(10, (byte) 1);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "f.g(" + ')');
      }
   }
}

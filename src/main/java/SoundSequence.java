/**
 * Converts a compact encoding, in which each kind of event value is stored in its own column, into
 * a standard MIDI file held in data, and can then scan that file into a per-program note table
 * held in cache. The constructor makes two passes over the input: the first counts events to size
 * the output exactly, and the second writes the header and track chunks. loadSequence, loadEffect
 * and loadTrack fetch bytes from an Archive and return null when the file is absent, otherwise a
 * fully converted sequence. decodeDrum and decodeMelodic fill cache only while it is null, so
 * releaseCache, discardCache or dropCache must run before a later decode can rebuild it.
 */
public class SoundSequence extends LinkedNode {

   /**
    * Allocated at totalSize, which the counting pass computes to match the bytes the writing pass
    * produces.
    */
   byte[] data;
   /**
    * Maps a program key, bank bits plus program number, to a ByteNode of note flags; null means
    * not yet decoded.
    */
   IntHashTable2 cache;


   /**
    * Nulling cache is what lets the next decodeDrum or decodeMelodic call rebuild it instead of
    * returning early.
    */
   void releaseCache() {
      this.cache = null;
   }


   // Rebuilds a standard MIDI file from the packed event columns of the input.
   SoundSequence(Buffer input) {
      // the last three bytes hold the track count and the division
      input.offset = (input.bytes.length - 3) * 779756201;
      // The one-byte track count and the two-byte division come from the trailer; the division is
      // copied unchanged into the header.
      int trackCount = input.readUnsignedByte(-1716897381);
      int division = input.readUnsignedShort((byte)105);
      // 14 bytes for the header chunk plus 10 per track: 8 for the track chunk's tag and length
      // and 2 for the bytes after the end-of-track status. For 2 tracks this starts at 34.
      int size = 14 + trackCount * 10;
      // Opcodes start at offset 0, one byte per event, and opcode 7 ends each track's run.
      input.offset = 0;
      int tempoCount = 0;
      int controllerCount = 0;
      int noteOnCount = 0;
      int noteOffCount = 0;
      int pitchBendCount = 0;
      int channelPressureCount = 0;
      int keyPressureCount = 0;
      int programCount = 0;

      // first pass over the opcodes: count each kind of event
      int track = 0;
      while(track < trackCount) {
         int eventType = -1;

         while(true) {
            int opcode = input.readUnsignedByte(-1716897381);
            // Counts a status byte whenever the opcode differs from the previous event's type,
            // using the same comparison the writing pass uses for newStatus, so counted and
            // written status bytes agree.
            if(opcode != eventType) {
               ++size;
            }

            // Opcode 23 is tested before the type chain because its low nibble is 7, which would
            // otherwise fall through to the error branch.
            eventType = opcode & 15;
            if(opcode == 7) {
               ++track;
               break;
            }

            if(opcode == 23) {
               ++tempoCount;
            } else if(eventType == 0) {
               ++noteOnCount;
            } else if(eventType == 1) {
               ++noteOffCount;
            } else if(eventType == 2) {
               ++controllerCount;
            } else if(eventType == 3) {
               ++pitchBendCount;
            } else if(eventType == 4) {
               ++channelPressureCount;
            } else if(eventType == 5) {
               ++keyPressureCount;
            } else {
               // A low nibble of 7 or more, other than opcodes 7 and 23, is rejected here and
               // again in the writing pass; opcode 39, for example, throws.
               if(eventType != 6) {
                  throw new RuntimeException();
               }

               ++programCount;
            }
         }
      }

      // Adds data bytes per event: 5 for tempo (type, length and three value bytes), 2 for note,
      // controller, pitch bend and key pressure, 1 for channel pressure and program change.
      int baseSize = size + 5 * tempoCount + 2 * (noteOnCount + noteOffCount + controllerCount + pitchBendCount + keyPressureCount) + (channelPressureCount + programCount);
      // The input now sits just past the last opcode, at the start of the delta-time varints.
      int deltaOffset = input.offset * 900571545;
      int eventCount = trackCount + tempoCount + controllerCount + noteOnCount + noteOffCount + pitchBendCount + channelPressureCount + keyPressureCount + programCount;

      // Skips one delta time per event, track ends included; the length of this section is used as
      // the output size of the deltas, since the writing pass copies each one with writeVarint.
      for(int event = 0; event < eventCount; ++event) {
         input.readVarint(-885970052);
      }

      int totalSize = baseSize + (input.offset * 900571545 - deltaOffset);
      int controllerNumberOffset = input.offset * 900571545;
      int modulationMsbCount = 0;
      int modulationLsbCount = 0;
      int volumeMsbCount = 0;
      int volumeLsbCount = 0;
      int panMsbCount = 0;
      int panLsbCount = 0;
      int nrpnMsbCount = 0;
      int nrpnLsbCount = 0;
      int rpnMsbCount = 0;
      int rpnLsbCount = 0;
      int switchCount = 0;
      int otherControllerCount = 0;
      int controllerNumber = 0;

      // controller numbers are delta coded; bank selects share the program column
      for(int event = 0; event < controllerCount; ++event) {
         // Precedence makes this (previous + byte) & 127, so numbers wrap: previous 7 plus byte 3
         // gives 10, and previous 7 plus byte 125 gives 4.
         controllerNumber = controllerNumber + input.readUnsignedByte(-1716897381) & 127;
         // programCount grows here only after baseSize was computed, which widens the program
         // column without counting these bytes twice in the output size.
         if(controllerNumber != 0 && controllerNumber != 32) {
            if(controllerNumber == 1) {
               ++modulationMsbCount;
            } else if(controllerNumber == 33) {
               ++modulationLsbCount;
            } else if(controllerNumber == 7) {
               ++volumeMsbCount;
            } else if(controllerNumber == 39) {
               ++volumeLsbCount;
            } else if(controllerNumber == 10) {
               ++panMsbCount;
            } else if(controllerNumber == 42) {
               ++panLsbCount;
            } else if(controllerNumber == 99) {
               ++nrpnMsbCount;
            } else if(controllerNumber == 98) {
               ++nrpnLsbCount;
            } else if(controllerNumber == 101) {
               ++rpnMsbCount;
            } else if(controllerNumber == 100) {
               ++rpnLsbCount;
            } else if(controllerNumber != 64 && controllerNumber != 65 && controllerNumber != 120 && controllerNumber != 121 && controllerNumber != 123) {
               ++otherControllerCount;
            } else {
               ++switchCount;
            }
         } else {
            ++programCount;
         }
      }

      // Opcodes are re-read by this index from 0 while input.offset walks the deltas, so the two
      // sections are consumed in step.
      int opcodeOffset = 0;
      // Columns follow the controller numbers back to back in this order, each offset taken before
      // its length is skipped: switchCount 2 and keyPressureCount 3 put keyPressureOffset 2 bytes
      // and channelPressureOffset 5 bytes after switchOffset.
      int switchOffset = input.offset * 900571545;
      input.offset += switchCount * 779756201;
      int keyPressureOffset = input.offset * 900571545;
      input.offset += keyPressureCount * 779756201;
      int channelPressureOffset = input.offset * 900571545;
      input.offset += channelPressureCount * 779756201;
      int pitchBendMsbOffset = input.offset * 900571545;
      input.offset += pitchBendCount * 779756201;
      int modulationMsbOffset = input.offset * 900571545;
      input.offset += modulationMsbCount * 779756201;
      int volumeMsbOffset = input.offset * 900571545;
      input.offset += volumeMsbCount * 779756201;
      int panMsbOffset = input.offset * 900571545;
      input.offset += panMsbCount * 779756201;
      int keyOffset = input.offset * 900571545;
      // Note on, note off and key pressure events share one key column, matching the single
      // running key they all update below.
      input.offset += (noteOnCount + noteOffCount + keyPressureCount) * 779756201;
      int noteOnVelocityOffset = input.offset * 900571545;
      input.offset += noteOnCount * 779756201;
      int otherControllerOffset = input.offset * 900571545;
      input.offset += otherControllerCount * 779756201;
      int noteOffVelocityOffset = input.offset * 900571545;
      input.offset += noteOffCount * 779756201;
      int modulationLsbOffset = input.offset * 900571545;
      input.offset += modulationLsbCount * 779756201;
      int volumeLsbOffset = input.offset * 900571545;
      input.offset += volumeLsbCount * 779756201;
      int panLsbOffset = input.offset * 900571545;
      input.offset += panLsbCount * 779756201;
      int programOffset = input.offset * 900571545;
      input.offset += programCount * 779756201;
      int pitchBendLsbOffset = input.offset * 900571545;
      input.offset += pitchBendCount * 779756201;
      int nrpnMsbOffset = input.offset * 900571545;
      input.offset += nrpnMsbCount * 779756201;
      int nrpnLsbOffset = input.offset * 900571545;
      input.offset += nrpnLsbCount * 779756201;
      int rpnMsbOffset = input.offset * 900571545;
      input.offset += rpnMsbCount * 779756201;
      int rpnLsbOffset = input.offset * 900571545;
      input.offset += rpnLsbCount * 779756201;
      int tempoOffset = input.offset * 900571545;
      input.offset += tempoCount * -1955698693;
      this.data = new byte[totalSize];
      Buffer output = new Buffer(this.data);
      // Writes the header chunk: tag, length 6, format 1 when there are several tracks or 0 for
      // one, track count and division.
      output.writeInt(1297377380, (byte)-9);
      output.writeInt(6, (byte)-31);
      output.writeShort(trackCount > 1?1:0, (byte)66);
      output.writeShort(trackCount, (byte)21);
      output.writeShort(division, (byte)-2);
      // Rewinds to the delta section; the running values below are not reset per track, so a later
      // track's deltas build on the earlier track's last values.
      input.offset = deltaOffset * 779756201;
      int channel = 0;
      int key = 0;
      int noteOnVelocity = 0;
      int noteOffVelocity = 0;
      int pitchBend = 0;
      int channelPressure = 0;
      int keyPressure = 0;
      // Last value per controller number, because controller values are delta coded separately for
      // each controller.
      int[] controllerValues = new int[128];
      int currentController = 0;
      int outputTrack = 0;

      while(outputTrack < trackCount) {
         output.writeInt(1297379947, (byte)23);
         // leave room for the track length
         output.offset -= 1175942492;
         // Marks where this track's events begin so the length written at its end covers only
         // those bytes.
         int trackStart = output.offset * 900571545;
         int eventType = -1;

         while(true) {
            // Every MIDI event needs a delta time before it, so the next varint is copied first.
            output.writeVarint(input.readVarint(-1296448904), -1778483314);
            int opcode = input.bytes[opcodeOffset++] & 255;
            int newStatus = opcode != eventType?1:0;
            eventType = opcode & 15;
            // Closes the track with the end-of-track meta event 255, 47, 0 and then writes the
            // byte count since trackStart as the track's length.
            if(opcode == 7) {
               if(newStatus != 0) {
                  output.writeByte(255, -144013435);
               }

               output.writeByte(47, -144013435);
               output.writeByte(0, -144013435);
               output.writeLength(output.offset * 900571545 - trackStart, -981027219);
               ++outputTrack;
               break;
            }

            // Emits a set-tempo meta event: 255, 81, length 3 and the next three bytes of the
            // tempo column.
            if(opcode == 23) {
               if(newStatus != 0) {
                  output.writeByte(255, -144013435);
               }

               output.writeByte(81, -144013435);
               output.writeByte(3, -144013435);
               output.writeByte(input.bytes[tempoOffset++], -144013435);
               output.writeByte(input.bytes[tempoOffset++], -144013435);
               output.writeByte(input.bytes[tempoOffset++], -144013435);
            } else {
               // The channel is XOR coded in the high nibble: from channel 0, opcode 48 gives
               // channel 3 and, being type 0, status 147.
               channel ^= opcode >> 4;
               if(eventType == 0) {
                  if(newStatus != 0) {
                     output.writeByte(144 + channel, -144013435);
                  }

                  // Key and velocity are running sums written modulo 128; key 60 plus a column
                  // byte of -2 gives 58.
                  key += input.bytes[keyOffset++];
                  noteOnVelocity += input.bytes[noteOnVelocityOffset++];
                  output.writeByte(key & 127, -144013435);
                  output.writeByte(noteOnVelocity & 127, -144013435);
               } else if(eventType == 1) {
                  if(newStatus != 0) {
                     output.writeByte(128 + channel, -144013435);
                  }

                  key += input.bytes[keyOffset++];
                  noteOffVelocity += input.bytes[noteOffVelocityOffset++];
                  output.writeByte(key & 127, -144013435);
                  output.writeByte(noteOffVelocity & 127, -144013435);
               } else if(eventType == 2) {
                  if(newStatus != 0) {
                     output.writeByte(176 + channel, -144013435);
                  }

                  // Uses the same wrapping delta as the counting loop, so both passes pick the
                  // same column for each controller event.
                  currentController = currentController + input.bytes[controllerNumberOffset++] & 127;
                  output.writeByte(currentController, -144013435);
                  byte value;
                  if(currentController != 0 && currentController != 32) {
                     if(currentController == 1) {
                        value = input.bytes[modulationMsbOffset++];
                     } else if(currentController == 33) {
                        value = input.bytes[modulationLsbOffset++];
                     } else if(currentController == 7) {
                        value = input.bytes[volumeMsbOffset++];
                     } else if(currentController == 39) {
                        value = input.bytes[volumeLsbOffset++];
                     } else if(currentController == 10) {
                        value = input.bytes[panMsbOffset++];
                     } else if(currentController == 42) {
                        value = input.bytes[panLsbOffset++];
                     } else if(currentController == 99) {
                        value = input.bytes[nrpnMsbOffset++];
                     } else if(currentController == 98) {
                        value = input.bytes[nrpnLsbOffset++];
                     } else if(currentController == 101) {
                        value = input.bytes[rpnMsbOffset++];
                     } else if(currentController == 100) {
                        value = input.bytes[rpnLsbOffset++];
                     } else if(currentController != 64 && currentController != 65 && currentController != 120 && currentController != 121 && currentController != 123) {
                        value = input.bytes[otherControllerOffset++];
                     } else {
                        value = input.bytes[switchOffset++];
                     }
                  } else {
                     value = input.bytes[programOffset++];
                  }

                  // Only the low seven bits go out, so a previous value of 120 plus 10 is written
                  // as 2 while 130 is kept for the next delta.
                  int controllerValue = value + controllerValues[currentController];
                  controllerValues[currentController] = controllerValue;
                  output.writeByte(controllerValue & 127, -144013435);
               } else if(eventType == 3) {
                  if(newStatus != 0) {
                     output.writeByte(224 + channel, -144013435);
                  }

                  // Pitch bend is a 14-bit running value, written low seven bits first: from 0,
                  // column bytes 0 and 64 give 8192, written as 0 then 64.
                  pitchBend = pitchBend + input.bytes[pitchBendLsbOffset++] + (input.bytes[pitchBendMsbOffset++] << 7);
                  output.writeByte(pitchBend & 127, -144013435);
                  output.writeByte(pitchBend >> 7 & 127, -144013435);
               } else if(eventType == 4) {
                  if(newStatus != 0) {
                     output.writeByte(208 + channel, -144013435);
                  }

                  channelPressure += input.bytes[channelPressureOffset++];
                  output.writeByte(channelPressure & 127, -144013435);
               } else if(eventType == 5) {
                  if(newStatus != 0) {
                     output.writeByte(160 + channel, -144013435);
                  }

                  key += input.bytes[keyOffset++];
                  keyPressure += input.bytes[keyPressureOffset++];
                  output.writeByte(key & 127, -144013435);
                  output.writeByte(keyPressure & 127, -144013435);
               } else {
                  if(eventType != 6) {
                     throw new RuntimeException();
                  }

                  if(newStatus != 0) {
                     output.writeByte(192 + channel, -144013435);
                  }

                  // Program numbers are copied without delta coding from the column that also
                  // holds controller 0 and 32 values.
                  output.writeByte(input.bytes[programOffset++], -144013435);
               }
            }
         }
      }

   }


   void discardCache() {
      this.cache = null;
   }


   void dropCache() {
      this.cache = null;
   }


   /**
    * Returns null when the archive has no bytes for the group and file; otherwise the whole
    * conversion runs before returning.
    */
   static SoundSequence loadSequence(Archive archive, int group, int file) {
      byte[] bytes = archive.getFile(group, file, -2144976814);
      if(bytes == null) {
         return null;
      } else {
         SoundSequence sequence = new SoundSequence(new Buffer(bytes));
         return sequence;
      }
   }


   /**
    * Same as loadSequence.
    */
   static SoundSequence loadEffect(Archive archive, int group, int file) {
      byte[] bytes = archive.getFile(group, file, -2118415187);
      if(bytes == null) {
         return null;
      } else {
         SoundSequence sequence = new SoundSequence(new Buffer(bytes));
         return sequence;
      }
   }


   /**
    * Returns at once if cache exists; otherwise replaces it with an empty 16-slot table and walks
    * the sequence with the same SequenceReader loop as decodeDrum.
    */
   void decodeMelodic() {
      if(this.cache != null) {
         return;
      }

      this.cache = new IntHashTable2(16);
      int[] banks = new int[16];
      int[] programs = new int[16];
      int[] bankView = banks;
      programs[9] = 128;
      bankView[9] = -962960545;
      SequenceReader reader = new SequenceReader(this.data);
      int trackCount = reader.trackCount();

      for(int track = 0; track < trackCount; ++track) {
         reader.seek(track);
         reader.initTrack(track);
         reader.advance(track);
      }

      while(true) {
         int track = reader.nextTrack();
         int position = reader.positions[track];

         while(reader.positions[track] == position) {
            reader.seek(track);
            int event = reader.readEvent(track);
            if(event == 1) {
               reader.endTrack();
               reader.advance(track);
               if(!reader.hasMore()) {
                  break;
               }

               return;
            }

            int status = 240 & event;
            if(status == -1248368730) {
               int channel = event & 15;
               int controller = event >> 8 & 0xee6f1623;
               int value = event >> 16 & 127;
               if(controller == 0) {
                  banks[channel] = (banks[channel] & 0x88a18bf3) + (value << 14);
               }

               if(controller == 1080000455) {
                  banks[channel] = (banks[channel] & 0x1f56fb0e) + (value << 7);
               }
            }

            if(status == -1543709952) {
               int channel = event & 15;
               programs[channel] = banks[channel] + (event >> 8 & 0x639acfd0);
            }

            if(status == -1612123337) {
               int channel = event & 15;
               int note = event >> 8 & 0x43e9c1ea;
               if((event >> 16 & 0xb58ac778) > 0) {
                  int program = programs[channel];
                  ByteNode node = (ByteNode)this.cache.get(program);
                  if(node == null) {
                     node = new ByteNode(new byte[-1301954320]);
                     this.cache.put(node, program);
                  }

                  node.data[note] = 1;
               }
            }

            reader.initTrack(track);
            reader.advance(track);
         }
      }
   }


   /**
    * Same as loadSequence.
    */
   static SoundSequence loadTrack(Archive archive, int group, int file) {
      byte[] bytes = archive.getFile(group, file, -2107367212);
      if(bytes == null) {
         return null;
      } else {
         SoundSequence sequence = new SoundSequence(new Buffer(bytes));
         return sequence;
      }
   }


   /**
    * Builds cache once: each note-on with nonzero velocity flags its note in a 128-byte table
    * keyed by the program active on that channel.
    */
   void decodeDrum() {
      if(this.cache != null) {
         return;
      }

      this.cache = new IntHashTable2(16);
      int[] banks = new int[16];
      int[] programs = new int[16];
      int[] bankView = banks;
      // Channel 9 starts with program 128 and bank 128, so its notes are keyed above the 0 to 127
      // range that bank 0 program changes produce.
      programs[9] = 128;
      bankView[9] = 128;
      SequenceReader reader = new SequenceReader(this.data);
      int trackCount = reader.trackCount();

      // Every track is prepared with seek, initTrack and advance before the scan picks tracks
      // through nextTrack.
      for(int track = 0; track < trackCount; ++track) {
         reader.seek(track);
         reader.initTrack(track);
         reader.advance(track);
      }

      while(true) {
         int track = reader.nextTrack();
         int position = reader.positions[track];

         // Handles events of the chosen track while its position stays the same; each event ends
         // with initTrack and advance on that track.
         while(reader.positions[track] == position) {
            reader.seek(track);
            int event = reader.readEvent(track);
            if(event == 1) {
               reader.endTrack();
               reader.advance(track);
               if(!reader.hasMore()) {
                  break;
               }

               return;
            }

            // The status sits in the low byte, with 240 & event giving its type and event & 15 its
            // channel; the data bytes come from bits 8 to 14 and 16 to 22.
            int status = 240 & event;
            if(status == 176) {
               int channel = event & 15;
               int controller = event >> 8 & 127;
               int value = event >> 16 & 127;
               // Controller 0 replaces bits 14 to 20 and controller 32 bits 7 to 13 of the bank,
               // so values 1 and 2 give 16384 + 256 = 16640.
               if(controller == 0) {
                  banks[channel] = (banks[channel] & -2080769) + (value << 14);
               }

               if(controller == 32) {
                  banks[channel] = (banks[channel] & -16257) + (value << 7);
               }
            }

            if(status == 192) {
               int channel = event & 15;
               // The program key is bank plus program byte: bank 16640 and program 5 give 16645.
               programs[channel] = banks[channel] + (event >> 8 & 127);
            }

            if(status == 144) {
               int channel = event & 15;
               int note = event >> 8 & 127;
               int velocity = event >> 16 & 127;
               // A note-on with velocity 0 is skipped, as MIDI treats it as a note-off.
               if(velocity > 0) {
                  int program = programs[channel];
                  ByteNode node = (ByteNode)this.cache.get(program);
                  // Creates the 128-entry note table the first time a note is seen for that
                  // program.
                  if(node == null) {
                     node = new ByteNode(new byte[128]);
                     this.cache.put(node, program);
                  }

                  node.data[note] = 1;
               }
            }

            reader.initTrack(track);
            reader.advance(track);
         }
      }
   }
}

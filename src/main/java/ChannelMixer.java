/*
 * Mixes a queue of TileState voices into an int sample buffer, or skips them forward by a sample
 * count; each voice plays the SoundBlock held in its model field. Every mix or skip pass runs the
 * AudioMixer first, which holds old blocks that are still fading out. It then walks queue from
 * takeHeadMark through cursorNext, passes over entries that channels.isMuted reports, and handles
 * each entry in spans bounded by tileStateS, calling channels.tryAdvance between spans until it
 * returns true. applyFilter and advanceNode step a 20-bit phase and swap in a fresh SoundBlock
 * each time the phase wraps. The child accessors share the queue cursor, so firstChild must be
 * called before nextChild.
 */
import java.awt.Component;

public class ChannelMixer extends AudioSource {
   public static final int VALUE_47 = 47;
   public static final int VALUE_19661064 = 19661064;
   static final int VALUE_14 = 14;
   /**
    * Supplies the per-channel tables stateFlags, rates and modes, indexed through each entry's
    * tileStateI, plus the mute and span-advance decisions used by every mix and skip loop.
    */
   ChannelGroup channels;
   /**
    * Holds the TileState entries; takeHeadMark resets the iteration to the head and cursorNext
    * continues it, and every traversal in this class moves that one shared cursor.
    */
   NodeList queue = new NodeList();
   /**
    * Receives blocks that applyFilter replaced while they were still fading out, and is mixed or
    * skipped ahead of the queue on each pass.
    */
   AudioMixer mixer = new AudioMixer();

   @Override
   protected AudioSource firstChild() {
      TileState state = (TileState)this.queue.takeHeadMark();
      if(null == state) {
         return null;
      } else if(state.model != null) {
         return state.model;
      } else {
         AudioSource next = this.findReadyNode();
         return next;
      }
   }

   @Override
   protected AudioSource nextChild() {
      TileState state;
      do {
         // Resumes from wherever the last traversal left the cursor and passes over entries whose
         // model is null, returning null once the queue is exhausted.
         state = (TileState)this.queue.cursorNext();
         if(state == null) {
            return null;
         }
      } while(state.model == null);

      return state.model;
   }

   @Override
   protected AudioSource findReadyNode() {
      // Same scan as nextChild, but any RuntimeException is rethrown through client.wrapException
      // tagged with a method label.
      try {
         TileState state;
         do {
            state = (TileState)this.queue.cursorNext();
            if(state == null) {
               return null;
            }
         } while(state.model == null);

         return state.model;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.x(" + ')');
      }
   }

   @Override
   protected AudioSource nextNodeAlt() {
      // Runs the same cursorNext scan as nextChild, so it shares and moves the same cursor state.
      TileState state;
      do {
         state = (TileState)this.queue.cursorNext();
         if(state == null) {
            return null;
         }
      } while(state.model == null);

      return state.model;
   }

   @Override
   protected AudioSource getFirstReadyNode() {
      try {
         // Same logic as firstChild, with the exception wrapped and tagged.
         TileState state = (TileState)this.queue.takeHeadMark();
         if(null == state) {
            return null;
         } else if(state.model != null) {
            return state.model;
         } else {
            AudioSource next = this.findReadyNode();
            return next;
         }
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.w(" + ')');
      }
   }

   @Override
   protected AudioSource peekNextNode() {
      // Also advances through cursorNext rather than reading without moving, exactly like
      // nextChild.
      TileState state;
      do {
         state = (TileState)this.queue.cursorNext();
         if(state == null) {
            return null;
         }
      } while(state.model == null);

      return state.model;
   }

   @Override
   protected AudioSource advanceToReadyNode() {
      // Another copy of the nextChild scan over the shared cursor.
      TileState state;
      do {
         state = (TileState)this.queue.cursorNext();
         if(state == null) {
            return null;
         }
      } while(state.model == null);

      return state.model;
   }

   @Override
   protected int level() {
      // Reports 0 regardless of what the queue holds.
      return 0;
   }

   @Override
   protected void mixWithScaling(int[] buffer, int offset, int length) {
      // Fading blocks are mixed before the live entries; a block that applyFilter hands to mixer
      // during this call has already been mixed by applyFilter itself up to the end of the span.
      this.mixer.mixInto(buffer, offset, length);

      // Each entry is processed independently against the same offset and length, so all voices
      // add into the same region of the buffer.
      for(TileState state = (TileState)this.queue.takeHeadMark(); null != state; state = (TileState)this.queue.cursorNext()) {
         if(!this.channels.isMuted(state, -2016190271)) {
            int position = offset;
            int remaining = length;

            do {
               // If the rest of the request fits inside the entry's current span, it is rendered
               // in one go and the stored span count is reduced, so the next call resumes partway
               // through that span.
               if(remaining <= -1376410272 * state.tileStateS) {
                  this.applyFilter(state, buffer, position, remaining, position + remaining, -1842860490);
                  state.tileStateS -= remaining * -35906161;
                  break;
               }

               // Otherwise the whole span is rendered and the window advances; tryAdvance then
               // decides whether the entry is done for this call, and a false result loops to
               // render another span.
               this.applyFilter(state, buffer, position, state.tileStateS * 7821173, position + remaining, -1350656598);
               position += 641618309 * state.tileStateS;
               remaining -= 1945005993 * state.tileStateS;
            } while(!this.channels.tryAdvance(state, buffer, position, remaining, 1364631542));
         }
      }

   }

   @Override
   protected void mixWithFilter(int[] buffer, int offset, int length) {
      // Same span loop as mixInto, differing only in the constant arguments passed along.
      this.mixer.mixInto(buffer, offset, length);

      for(TileState state = (TileState)this.queue.takeHeadMark(); null != state; state = (TileState)this.queue.cursorNext()) {
         if(!this.channels.isMuted(state, -1448034523)) {
            int position = offset;
            int remaining = length;

            do {
               if(remaining <= 7821173 * state.tileStateS) {
                  this.applyFilter(state, buffer, position, remaining, position + remaining, -1323723861);
                  state.tileStateS -= remaining * 1331921117;
                  break;
               }

               this.applyFilter(state, buffer, position, state.tileStateS * 7821173, position + remaining, -1373104672);
               position += 7821173 * state.tileStateS;
               remaining -= 7821173 * state.tileStateS;
            } while(!this.channels.tryAdvance(state, buffer, position, remaining, 439990832));
         }
      }

   }

   @Override
   protected int getPosition() {
      try {
         // Reports 0 as the position in every case.
         return 0;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.n(" + ')');
      }
   }

   ChannelMixer(ChannelGroup channels) {
      try {
         // Only the group is stored; queue and mixer begin empty.
         this.channels = channels;
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.<init>(" + ')');
      }
   }

   @Override
   protected void mixWithRate(int[] buffer, int offset, int length) {
      // Same mixer-first, span-by-span loop as mixInto.
      this.mixer.mixInto(buffer, offset, length);

      for(TileState state = (TileState)this.queue.takeHeadMark(); null != state; state = (TileState)this.queue.cursorNext()) {
         if(!this.channels.isMuted(state, -1835087398)) {
            int position = offset;
            int remaining = length;

            do {
               if(remaining <= -983969194 * state.tileStateS) {
                  this.applyFilter(state, buffer, position, remaining, position + remaining, -2109715194);
                  state.tileStateS -= remaining * 1665204836;
                  break;
               }

               this.applyFilter(state, buffer, position, state.tileStateS * 7821173, position + remaining, 257910674);
               position += -1869302291 * state.tileStateS;
               remaining -= 1452368090 * state.tileStateS;
            } while(!this.channels.tryAdvance(state, buffer, position, remaining, 1807425807));
         }
      }

   }

   /**
    * Renders length samples of state.model at offset; end marks where the caller's whole request
    * stops, and it bounds how far a replaced block keeps sounding.
    */
   void applyFilter(TileState state, int[] buffer, int offset, int length, int end, int guard) {
      try {
         // Phase stepping only applies when bit 4 of the channel's flags is set and tileStateZ
         // reads negative; any other entry simply mixes its model straight through.
         if((this.channels.stateFlags[state.tileStateI * -1875253169] & 4) != 0 && state.tileStateZ * 1636835995 < 0) {
            if(guard >= 298015954) {
               throw new IllegalStateException();
            }

            // step is the channel rate divided by the output sample rate, i.e. how much phase
            // advances per output sample.
            int step = this.channels.rates[-1875253169 * state.tileStateI] / (-2052362179 * FileStream.sampleRate);

            // the phase is kept as a 20-bit fixed-point fraction
            while(true) {
               // Ceiling of the samples left before the phase passes 2^20: with step 65536 and
               // phase 0 this gives 1114111/65536 = 16; with phase 1048575 it gives 1.
               int samples = (1048575 + step - 1937157079 * state.tileStateR) / step;
               if(samples > length) {
                  if(guard >= 298015954) {
                     return;
                  }

                  state.tileStateR += step * length * 2030467047;
                  break;
               }

               state.model.mixInto(buffer, offset, samples);
               offset += samples;
               length -= samples;
               // Advances by the samples just mixed and subtracts one full 2^20 period, keeping
               // only the fractional overshoot past the wrap.
               state.tileStateR += 2030467047 * (step * samples - 1048576);
               // The fade length is one hundredth of the derived output rate, capped at
               // 262144/step; for a rate of 22050 and step 65536 that is min(220, 4) = 4 samples.
               int rate = -2052362179 * FileStream.sampleRate / 100;
               int limit = 262144 / step;
               if(limit < rate) {
                  rate = limit;
               }

               SoundBlock previous = state.model;
               // Mode 0 rebuilds the block with the previous loop offset; any other mode restarts
               // at loop offset 0, updates the channel mode and then sets the loop from the old
               // offset over the fade length.
               if(this.channels.modes[state.tileStateI * -1875253169] == 0) {
                  if(guard >= 298015954) {
                     throw new IllegalStateException();
                  }

                  state.model = SoundBlock.create(state.texture, previous.getStart(), previous.getLoopOffset(), previous.getLoopLength());
               } else {
                  state.model = SoundBlock.create(state.texture, previous.getStart(), 0, previous.getLoopLength());
                  ChannelGroup group = this.channels;
                  boolean looping;
                  if(state.terrain.overlayIds[state.tileStateB * -288055635] < 0) {
                     if(guard >= 298015954) {
                        throw new IllegalStateException();
                     }

                     looping = true;
                  } else {
                     looping = false;
                  }

                  group.updateMode(state, looping, 1230205741);
                  state.model.setLoop(rate, previous.getLoopOffset());
               }

               // A negative overlay id for this entry puts the new block into loop mode -1.
               if(state.terrain.overlayIds[-288055635 * state.tileStateB] < 0) {
                  if(guard >= 298015954) {
                     throw new IllegalStateException();
                  }

                  state.model.setLoopMode(-1);
               }

               // The old block fades over the computed length and is mixed through end rather than
               // just to the chunk boundary, so the crossfade overlaps the new block's samples.
               previous.fadeOut(rate);
               previous.mixInto(buffer, offset, end - offset);
               if(previous.isFadingOut()) {
                  if(guard >= 298015954) {
                     throw new IllegalStateException();
                  }

                  // Only a block still fading out is moved to mixer, which mixes it first on
                  // later calls.
                  this.mixer.addSource(previous);
               }
            }
         }

         // Mixes whatever remains, which is the full request when no phase stepping applies.
         state.model.mixInto(buffer, offset, length);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.i(" + ')');
      }
   }

   /**
    * Skip counterpart of applyFilter: it writes nothing to any buffer and drops the old block
    * instead of fading it.
    */
   void advanceNode(TileState state, int length, int guard) {
      try {
         if((this.channels.stateFlags[-1875253169 * state.tileStateI] & 4) != 0) {
            if(guard >= 1983904277) {
               throw new IllegalStateException();
            }

            if(state.tileStateZ * 1636835995 < 0) {
               if(guard >= 1983904277) {
                  throw new IllegalStateException();
               }

               int step = this.channels.rates[state.tileStateI * -1875253169] / (FileStream.sampleRate * -2052362179);
               int samples = (1048575 + step - state.tileStateR * 1937157079) / step;
               // Sets the phase to (phase + step*length) mod 2^20 in one step by masking with
               // 1048575, instead of looping once per wrap.
               state.tileStateR = 2030467047 * (1937157079 * state.tileStateR + step * length & 1048575);
               // If a wrap lands inside the skip, the model is rebuilt once and only the samples
               // past the final wrap are skipped on it: step 65536, phase 0, length 20 gives new
               // phase 262144 and skips 4.
               if(samples <= length) {
                  if(guard >= 1983904277) {
                     throw new IllegalStateException();
                  }

                  if(0 == this.channels.modes[-1875253169 * state.tileStateI]) {
                     if(guard >= 1983904277) {
                        return;
                     }

                     state.model = SoundBlock.create(state.texture, state.model.getStart(), state.model.getLoopOffset(), state.model.getLoopLength());
                  } else {
                     state.model = SoundBlock.create(state.texture, state.model.getStart(), 0, state.model.getLoopLength());
                     ChannelGroup group = this.channels;
                     boolean looping;
                     if(state.terrain.overlayIds[-288055635 * state.tileStateB] < 0) {
                        if(guard >= 1983904277) {
                           throw new IllegalStateException();
                        }

                        looping = true;
                     } else {
                        looping = false;
                     }

                     group.updateMode(state, looping, 1230205741);
                  }

                  if(state.terrain.overlayIds[-288055635 * state.tileStateB] < 0) {
                     if(guard >= 1983904277) {
                        throw new IllegalStateException();
                     }

                     state.model.setLoopMode(-1);
                  }

                  length = state.tileStateR * 1937157079 / step;
               }
            }
         }

         // Skips on whichever block is current after any replacement.
         state.model.skipSamples(length);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.p(" + ')');
      }
   }

   @Override
   protected void mixInto(int[] buffer, int offset, int length) {
      try {
         this.mixer.mixInto(buffer, offset, length);

         for(TileState state = (TileState)this.queue.takeHeadMark(); null != state; state = (TileState)this.queue.cursorNext()) {
            if(!this.channels.isMuted(state, -1530610336)) {
               int position = offset;
               int remaining = length;

               do {
                  if(remaining <= 7821173 * state.tileStateS) {
                     this.applyFilter(state, buffer, position, remaining, position + remaining, -1525930064);
                     // Reduces the stored span by the samples rendered, so a later call continues
                     // inside the same span.
                     state.tileStateS -= remaining * 1331921117;
                     break;
                  }

                  this.applyFilter(state, buffer, position, state.tileStateS * 7821173, position + remaining, -424280801);
                  position += 7821173 * state.tileStateS;
                  remaining -= 7821173 * state.tileStateS;
               } while(!this.channels.tryAdvance(state, buffer, position, remaining, 361389422));
            }
         }

      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.c(" + ')');
      }
   }

   @Override
   protected void skipSamples(int length) {
      try {
         this.mixer.skipSamples(length);

         for(TileState state = (TileState)this.queue.takeHeadMark(); null != state; state = (TileState)this.queue.cursorNext()) {
            if(!this.channels.isMuted(state, -2033693998)) {
               int remaining = length;

               do {
                  if(remaining <= 7821173 * state.tileStateS) {
                     // Skips the tail that fits in the current span and shrinks the span, then
                     // leaves this entry.
                     this.advanceNode(state, remaining, 1782371143);
                     state.tileStateS -= remaining * 1331921117;
                     break;
                  }

                  this.advanceNode(state, 7821173 * state.tileStateS, -908200800);
                  remaining -= 7821173 * state.tileStateS;
               } while(!this.channels.tryAdvance(state, null, 0, remaining, 1834982000));
            }
         }

      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.az(" + ')');
      }
   }

   void fastForward(TileState state, int length) {
      // Same phase skip as advanceNode, with no guard checks and no exception wrapping.
      if((this.channels.stateFlags[-1875253169 * state.tileStateI] & 4) != 0 && state.tileStateZ * 1636835995 < 0) {
         int step = this.channels.rates[state.tileStateI * -1875253169] / (FileStream.sampleRate * -2052362179);
         int samples = (1048575 + step - state.tileStateR * 1937157079) / step;
         state.tileStateR = 2030467047 * (1937157079 * state.tileStateR + step * length & 1048575);
         if(samples <= length) {
            if(0 == this.channels.modes[-1875253169 * state.tileStateI]) {
               state.model = SoundBlock.create(state.texture, state.model.getStart(), state.model.getLoopOffset(), state.model.getLoopLength());
            } else {
               state.model = SoundBlock.create(state.texture, state.model.getStart(), 0, state.model.getLoopLength());
               this.channels.updateMode(state, state.terrain.overlayIds[-288055635 * state.tileStateB] < 0, 1230205741);
            }

            if(state.terrain.overlayIds[-288055635 * state.tileStateB] < 0) {
               state.model.setLoopMode(-1);
            }

            length = state.tileStateR * 1937157079 / step;
         }
      }

      state.model.skipSamples(length);
   }

   public static void attachInputListeners(Component component, int guard) {
      try {
         // With traversal keys disabled, AWT delivers keys such as Tab to key listeners instead of
         // using them to move focus.
         component.setFocusTraversalKeysEnabled(false);
         // SoundPlayer.instance is registered as both key and focus listener on the component.
         component.addKeyListener(SoundPlayer.instance);
         component.addFocusListener(SoundPlayer.instance);
      } catch (RuntimeException e) {
         throw client.wrapException(e, "ey.p(" + ')');
      }
   }

   void fastForwardCopy(TileState state, int length) {
      // Body matches fastForward line for line.
      if((this.channels.stateFlags[-1875253169 * state.tileStateI] & 4) != 0 && state.tileStateZ * 1636835995 < 0) {
         int step = this.channels.rates[state.tileStateI * -1875253169] / (FileStream.sampleRate * -2052362179);
         int samples = (1048575 + step - state.tileStateR * 1937157079) / step;
         state.tileStateR = 2030467047 * (1937157079 * state.tileStateR + step * length & 1048575);
         if(samples <= length) {
            if(0 == this.channels.modes[-1875253169 * state.tileStateI]) {
               state.model = SoundBlock.create(state.texture, state.model.getStart(), state.model.getLoopOffset(), state.model.getLoopLength());
            } else {
               state.model = SoundBlock.create(state.texture, state.model.getStart(), 0, state.model.getLoopLength());
               this.channels.updateMode(state, state.terrain.overlayIds[-288055635 * state.tileStateB] < 0, 1230205741);
            }

            if(state.terrain.overlayIds[-288055635 * state.tileStateB] < 0) {
               state.model.setLoopMode(-1);
            }

            length = state.tileStateR * 1937157079 / step;
         }
      }

      state.model.skipSamples(length);
   }

   @Override
   protected void skipSamplesUnsafe(int length) {
      // Same as skipSamples, except that exceptions propagate unwrapped.
      this.mixer.skipSamples(length);

      for(TileState state = (TileState)this.queue.takeHeadMark(); null != state; state = (TileState)this.queue.cursorNext()) {
         if(!this.channels.isMuted(state, -1850579508)) {
            int remaining = length;

            do {
               if(remaining <= 7821173 * state.tileStateS) {
                  this.advanceNode(state, remaining, -87551505);
                  state.tileStateS -= remaining * 1331921117;
                  break;
               }

               this.advanceNode(state, 7821173 * state.tileStateS, -1050253245);
               remaining -= 7821173 * state.tileStateS;
            } while(!this.channels.tryAdvance(state, null, 0, remaining, 399975828));
         }
      }

   }

   @Override
   protected void mixIntoUnsafe(int[] buffer, int offset, int length) {
      // Same as mixInto, except that exceptions propagate unwrapped.
      this.mixer.mixInto(buffer, offset, length);

      for(TileState state = (TileState)this.queue.takeHeadMark(); null != state; state = (TileState)this.queue.cursorNext()) {
         if(!this.channels.isMuted(state, -1408360398)) {
            int position = offset;
            int remaining = length;

            do {
               if(remaining <= 7821173 * state.tileStateS) {
                  this.applyFilter(state, buffer, position, remaining, position + remaining, -597320694);
                  state.tileStateS -= remaining * 1331921117;
                  break;
               }

               this.applyFilter(state, buffer, position, state.tileStateS * 7821173, position + remaining, -259345244);
               position += 7821173 * state.tileStateS;
               remaining -= 7821173 * state.tileStateS;
            } while(!this.channels.tryAdvance(state, buffer, position, remaining, 714360897));
         }
      }

   }
}

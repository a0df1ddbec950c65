/**
 * Paces a loop by timestamps. Each rate call reads a new timestamp from SequenceTable and compares
 * it with the entry at the cursor in a ten-slot ring of earlier timestamps. From the gap it
 * derives a phase and a sleep amount, then records the timestamp, sleeps, and returns how many
 * accumulator steps the phase yields. computeRate, scaleValue, elapsedTicks and clampValue run the
 * same steps; computeRate alone adds guard checks and rewraps failures. start, reset and setState
 * zero the ring, so the next call rebuilds phase and amplitude from their values on entry.
 */
public class SampleHistory extends Platform {
    static int instanceTally;
    int phase;
    int amplitude;
    /**
     * Latest nextTimestamp value, stored multiplied by 4049550530593521869L and read back
     * multiplied by -1348364564256363515L.
     */
    long lastTick;
    /**
     * Carries the leftover of the step loop from one rate call to the next.
     */
    int accumulator;
    /**
     * The product -958290677 * cursor is the slot index used on every read and write of samples.
     */
    int cursor;

    // Constants
    public static final int WINDOW_LIMIT = 231;

    /**
     * Sliding buffer tracking previous tick timestamps.
     */
    long[] samples;
    final static int DEFAULT_SPAN = 42;

    @Override
    void start() {
        // A zeroed slot sends the next rate call down the branch that skips gap measurement.
        for (int slot = 0; slot < 10; ++slot) {
            this.samples[slot] = 0L;
        }
    }

    /**
     * Fills all ten slots with the starting timestamp, so unless that product is zero the first
     * rate calls measure gaps from construction.
     */
    SampleHistory() {
        super();
        try {
            this.samples = new long[10];
            this.phase = -181757696;
            this.amplitude = 938133247;
            this.accumulator = 0;
            this.lastTick = (long) SequenceTable.nextTimestamp((byte) 1) * 4049550530593521869L;

            for (int slot = 0; slot < 10; ++slot) {
                this.samples[slot] = -1348364564256363515L * this.lastTick;
            }
        } catch (RuntimeException e) {
            // Failures are rethrown through client.wrapException with a tag naming this
            // constructor.
            throw client.wrapException(e, "bg.<init>(" + ')');
        }

    }

    /**
     * Updates the rolling timestamp history, sleeps for the computed delay and returns the number of accumulator steps.
     */
    @Override
    int computeRate(int interval, int minDelay, int guard) {
        try {
            // Entry values are saved in locals before phase and amplitude are overwritten with
            // defaults, so the zero-slot branch can rebuild from them.
            int phase = 1913883049 * this.phase;
            int amplitude = -899401473 * this.amplitude;
            this.phase = 1397615436;
            this.amplitude = 938133247;
            this.lastTick = (long) SequenceTable.nextTimestamp((byte) 119) * 4049550530593521869L;
            // A zero slot holds no earlier timestamp, so no gap can be measured.
            if (this.samples[-958290677 * this.cursor] == 0L) {
                this.phase = phase * 1207249561;
                this.amplitude = amplitude * 938133247;
            } else if (this.lastTick * -1348364564256363515L > this.samples[this.cursor * -958290677]) {
                // The quotient is interval * 2560 over the gap: interval 20 with a gap of 200
                // gives 51200 / 200 = 256.
                this.phase = 1207249561 * (int) ((long) (interval * 2560) / (this.lastTick * -1348364564256363515L - this.samples[this.cursor * -958290677]));
            }

            // A product below 25 sets phase to a fixed value.
            if (1913883049 * this.phase < 25) {
                // Like every branch in this method, this throws IllegalStateException unless guard
                // exceeds 1937649409.
                if (guard <= 1937649409) {
                    throw new IllegalStateException();
                }

                this.phase = 116467953;
            }

            // Above 256, phase resets to the constructor's value and amplitude is rebuilt from
            // interval and the gap.
            if (1913883049 * this.phase > 256) {
                if (guard <= 1937649409) {
                    throw new IllegalStateException();
                }

                this.phase = -181757696;
                // Division binds before subtraction: interval 20 with a gap of 50 gives 20 - 50 /
                // 10 = 15.
                this.amplitude = (int) ((long) interval - (this.lastTick * -1348364564256363515L - this.samples[-958290677 * this.cursor]) / 10L) * 938133247;
            }

            // Caps the sleep amount at interval.
            if (-899401473 * this.amplitude > interval) {
                if (guard <= 1937649409) {
                    throw new IllegalStateException();
                }

                this.amplitude = 938133247 * interval;
            }

            // Writes this timestamp into the slot just compared, then advances the cursor with
            // wrap from 9 to 0, so each slot is read again ten calls after it was written.
            this.samples[-958290677 * this.cursor] = -1348364564256363515L * this.lastTick;
            this.cursor = 731512483 * ((1 + -958290677 * this.cursor) % 10);
            // Non-zero slots move forward by the amount about to be slept, shrinking later gaps
            // measured against them by that much.
            if (-899401473 * this.amplitude > 1) {
                if (guard <= 1937649409) {
                    throw new IllegalStateException();
                }

                for (int slot = 0; slot < 10; ++slot) {
                    if (guard <= 1937649409) {
                        throw new IllegalStateException();
                    }

                    if (this.samples[slot] != 0L) {
                        this.samples[slot] += (long) (-899401473 * this.amplitude);
                    }
                }
            }

            // Checked after the interval cap, so minDelay wins when it exceeds interval.
            if (-899401473 * this.amplitude < minDelay) {
                if (guard <= 1937649409) {
                    throw new IllegalStateException();
                }

                this.amplitude = minDelay * 938133247;
            }

            // Blocks for the final amplitude.
            SleepUtil.sleep(this.amplitude * -899401473);

            int count;
            // count is the number of additions needed for the tested product to reach 256.
            for (count = 0; this.accumulator * -1109621713 < 256; ++count) {
                if (guard <= 1937649409) {
                    throw new IllegalStateException();
                }

                this.accumulator += 179626407 * this.phase;
            }

            // Only the low eight bits of that product are kept, so the excess carries into the
            // next call.
            this.accumulator = -1109621713 * this.accumulator & 255;
            this.accumulator *= 1492337359;
            return count;
        } catch (RuntimeException e) {
            // Failures are rethrown with this method's tag.
            throw client.wrapException(e, "bg.p(" + ')');
        }
    }


    /**
     * Clears all slots, returning early when the argument equals the sentinel value.
     */
    @Override
    void setState(int guard) {
        // guard is the same on every pass, so the sentinel returns before slot 0 is cleared and
        // leaves the ring untouched; any other value zeroes all ten slots.
        try {
            for (int slot = 0; slot < 10; ++slot) {
                if (guard == -1379750810) {
                    return;
                }

                this.samples[slot] = 0L;
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "bg.i(" + ')');
        }

    }

    @Override
    void reset() {
        // Same clearing as start, with no guard.
        for (int slot = 0; slot < 10; ++slot) {

            this.samples[slot] = 0L;
        }

    }

    /**
     * Updates the rolling timestamp history, sleeps for the computed delay and returns the number of accumulator steps.
     */
    @Override
    int scaleValue(int interval, int minDelay) {
        // Same steps as computeRate without guard checks or rewrapping; only the byte passed to
        // nextTimestamp differs.
        int phase = 1913883049 * this.phase;
        int amplitude = -899401473 * this.amplitude;
        this.phase = 1397615436;
        this.amplitude = 938133247;
        this.lastTick = (long) SequenceTable.nextTimestamp((byte) 125) * 4049550530593521869L;
        if (this.samples[-958290677 * this.cursor] == 0L) {
            this.phase = phase * 1207249561;
            this.amplitude = amplitude * 938133247;
        } else if (this.lastTick * -1348364564256363515L > this.samples[this.cursor * -958290677]) {
            this.phase = 1207249561 * (int) ((long) (interval * 2560) / (this.lastTick * -1348364564256363515L - this.samples[this.cursor * -958290677]));
        }

        if (1913883049 * this.phase < 25) {

            this.phase = 116467953;
        }

        if (1913883049 * this.phase > 256) {

            this.phase = -181757696;
            this.amplitude = (int) ((long) interval - (this.lastTick * -1348364564256363515L - this.samples[-958290677 * this.cursor]) / 10L) * 938133247;
        }

        if (-899401473 * this.amplitude > interval) {

            this.amplitude = 938133247 * interval;
        }

        // Records the timestamp and advances the ring exactly as computeRate does.
        this.samples[-958290677 * this.cursor] = -1348364564256363515L * this.lastTick;
        this.cursor = 731512483 * ((1 + -958290677 * this.cursor) % 10);
        if (-899401473 * this.amplitude > 1) {

            for (int slot = 0; slot < 10; ++slot) {
                if (this.samples[slot] != 0L) {
                    this.samples[slot] += (long) (-899401473 * this.amplitude);
                }
            }
        }

        if (-899401473 * this.amplitude < minDelay) {

            this.amplitude = minDelay * 938133247;
        }

        SleepUtil.sleep(this.amplitude * -899401473);

        int count;
        // The leftover accumulator means consecutive calls with the same phase can return counts
        // that differ by one.
        for (count = 0; this.accumulator * -1109621713 < 256; ++count) {

            this.accumulator += 179626407 * this.phase;
        }

        this.accumulator = -1109621713 * this.accumulator & 255;
        this.accumulator *= 1492337359;
        return count;
    }

    /**
     * Updates the rolling timestamp history, sleeps for the computed delay and returns the number of accumulator steps.
     */
    @Override
    int elapsedTicks(int interval, int minDelay) {
        // Same steps as scaleValue, differing only in the byte passed to nextTimestamp.
        int phase = 1913883049 * this.phase;
        int amplitude = -899401473 * this.amplitude;
        this.phase = 1397615436;
        this.amplitude = 938133247;
        this.lastTick = (long) SequenceTable.nextTimestamp((byte) 89) * 4049550530593521869L;
        if (this.samples[-958290677 * this.cursor] == 0L) {
            this.phase = phase * 1207249561;
            this.amplitude = amplitude * 938133247;
        } else if (this.lastTick * -1348364564256363515L > this.samples[this.cursor * -958290677]) {
            this.phase = 1207249561 * (int) ((long) (interval * 2560) / (this.lastTick * -1348364564256363515L - this.samples[this.cursor * -958290677]));
        }

        if (1913883049 * this.phase < 25) {

            this.phase = 116467953;
        }

        if (1913883049 * this.phase > 256) {

            this.phase = -181757696;
            this.amplitude = (int) ((long) interval - (this.lastTick * -1348364564256363515L - this.samples[-958290677 * this.cursor]) / 10L) * 938133247;
        }

        if (-899401473 * this.amplitude > interval) {

            this.amplitude = 938133247 * interval;
        }

        // Ring update matches the other rate methods, so mixing calls among them shares one
        // history.
        this.samples[-958290677 * this.cursor] = -1348364564256363515L * this.lastTick;
        this.cursor = 731512483 * ((1 + -958290677 * this.cursor) % 10);
        if (-899401473 * this.amplitude > 1) {

            for (int slot = 0; slot < 10; ++slot) {
                if (this.samples[slot] != 0L) {
                    this.samples[slot] += (long) (-899401473 * this.amplitude);
                }
            }
        }

        if (-899401473 * this.amplitude < minDelay) {

            this.amplitude = minDelay * 938133247;
        }

        SleepUtil.sleep(this.amplitude * -899401473);

        int count;
        for (count = 0; this.accumulator * -1109621713 < 256; ++count) {

            this.accumulator += 179626407 * this.phase;
        }

        this.accumulator = -1109621713 * this.accumulator & 255;
        this.accumulator *= 1492337359;
        return count;
    }

    /**
     * Updates the rolling timestamp history, sleeps for the computed delay and returns the number of accumulator steps.
     */
    @Override
    int clampValue(int interval, int minDelay) {
        // Same steps again; its nextTimestamp byte matches the constructor's.
        int phase = 1913883049 * this.phase;
        int amplitude = -899401473 * this.amplitude;
        this.phase = 1397615436;
        this.amplitude = 938133247;
        this.lastTick = (long) SequenceTable.nextTimestamp((byte) 1) * 4049550530593521869L;
        if (this.samples[-958290677 * this.cursor] == 0L) {
            this.phase = phase * 1207249561;
            this.amplitude = amplitude * 938133247;
        } else if (this.lastTick * -1348364564256363515L > this.samples[this.cursor * -958290677]) {
            this.phase = 1207249561 * (int) ((long) (interval * 2560) / (this.lastTick * -1348364564256363515L - this.samples[this.cursor * -958290677]));
        }

        if (1913883049 * this.phase < 25) {

            this.phase = 116467953;
        }

        if (1913883049 * this.phase > 256) {

            this.phase = -181757696;
            this.amplitude = (int) ((long) interval - (this.lastTick * -1348364564256363515L - this.samples[-958290677 * this.cursor]) / 10L) * 938133247;
        }

        if (-899401473 * this.amplitude > interval) {

            this.amplitude = 938133247 * interval;
        }

        this.samples[-958290677 * this.cursor] = -1348364564256363515L * this.lastTick;
        this.cursor = 731512483 * ((1 + -958290677 * this.cursor) % 10);
        // Ring slots move forward by the coming sleep only when amplitude exceeds 1.
        if (-899401473 * this.amplitude > 1) {

            for (int slot = 0; slot < 10; ++slot) {
                if (this.samples[slot] != 0L) {
                    this.samples[slot] += (long) (-899401473 * this.amplitude);
                }
            }
        }

        if (-899401473 * this.amplitude < minDelay) {

            this.amplitude = minDelay * 938133247;
        }

        // Sleep length here is never below minDelay, because the floor is applied last.
        SleepUtil.sleep(this.amplitude * -899401473);

        int count;
        for (count = 0; this.accumulator * -1109621713 < 256; ++count) {

            this.accumulator += 179626407 * this.phase;
        }

        this.accumulator = -1109621713 * this.accumulator & 255;
        this.accumulator *= 1492337359;
        return count;
    }

    /**
     * Stores the archive and each other argument, multiplied by its own constant, into static
     * fields on other classes, and sets MusicManager.state to a fixed value.
     */
    public static void configureGlobals(int fadeStep, Archive archive, int group, int file, int volume, boolean loop, int reserved) {
        try {
            MusicManager.state = -1626051815;
            MovementHelper.stream = archive;
            MusicManager.trackGroup = 721208367 * group;
            MusicManager.trackFile = 818455425 * file;
            SceneBuilder2.trackVolume = volume * 246250835;
            TileRotation.trackLoops = loop;
            Friend.fadeStep = 1009274537 * fadeStep;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "bg.q(" + ')');
        }
    }

    /**
     * Empties the enum definition cache.
     */
    public static void releaseAll(int guard) {
        try {
            // The clear runs whatever guard holds.
            EntityDefinition.cache.clear();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "bg.b(" + ')');
        }
    }

}

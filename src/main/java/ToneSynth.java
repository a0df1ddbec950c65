/*
 * Builds a tone from a patch read out of a Buffer and renders it into one shared static int array
 * of samples. A decode method reads two envelopes, three optional envelope pairs, up to five voice
 * entries, delay settings and IIR filter parameters into instance fields. A render method then
 * resets every envelope, sums the voices with pitch and amplitude modulation, gates the result,
 * adds delayed feedback, filters and clamps. The sample buffer, lookup tables and per-voice
 * working arrays are static, so each render overwrites the previous result and renders must not
 * overlap. A decode must come before a render, because render dereferences mainEnvelope,
 * secondEnvelope and echoFilter without null checks.
 */
import java.util.Random;

public class ToneSynth {

    // ---------------------------------------------------------------------------
    // Instance fields
    // ---------------------------------------------------------------------------

    EnvelopeCurve sweepEnvB;
    /**
     * Per-sample loudness of every voice; its nextSample value is scaled by each voice's
     * amplitudeScales entry before reaching waveSample.
     */
    EnvelopeCurve secondEnvelope;
    /**
     * Per-voice loudness in percent. Zero marks a voice as silent, and render skips that voice in
     * both its setup loop and its mixing loop.
     */
    int[] amplitudes = {0, 0, 0, 0, 0};
    /**
     * Percentage of the delayed signal added back in renderSamples, where 50 adds half of the
     * sample from reverbDelay-scaled samples earlier.
     */
    int reverbFeedback;
    /**
     * Drives the rate of the amplitude modulation, and its sustainIndex picks the waveSample shape
     * used for that modulation.
     */
    EnvelopeCurve tremoloEnvA;
    /**
     * Its nextSample value is the amplitude handed to waveSample for the amplitude modulation, so
     * it sets the modulation depth.
     */
    EnvelopeCurve tremoloEnvB;
    /**
     * Shared by every instance and every render call. It has 220500 slots, so length must not
     * exceed that, and callers get this same array back each time.
     */
    static int[] outputBuffer;
    /**
     * Per-voice phase in waveSample units, where 32768 is one cycle. It is reset to 0 for each
     * active voice at the start of a render.
     */
    static int[] phaseAccumulators;
    /**
     * Filled by echoFilter.readParameters. Its per-sample value, divided by 65536, is the position
     * passed to computeCoefficients.
     */
    EnvelopeCurve echoEnvelope;
    /**
     * Pitch offset per voice, applied as Math.pow of the semitone ratio. An offset of 0 leaves the
     * step unchanged, and negative values lower the pitch.
     */
    int[] semitoneOffsets = {0, 0, 0, 0, 0};
    /**
     * Per-voice start delay in patch time units. Render multiplies it by scale to get a sample
     * offset.
     */
    int[] startDelays = {0, 0, 0, 0, 0};
    /**
     * Feedback delay in the same units as startDelays. Zero disables the feedback stage.
     */
    int reverbDelay = 0;
    /**
     * Its output drives the phase step of every voice, so it sets pitch over time. startValue and
     * releaseValue bound the step, and sustainIndex chooses the voice waveform.
     */
    EnvelopeCurve mainEnvelope;
    /**
     * Holds the per-stage tap counts and computes the coefficients read from its static tables
     * during the final filtering stage.
     */
    IirFilter echoFilter;
    /**
     * Supplies the amplitude of the pitch-modulation wave, so a larger value bends pitch further.
     */
    EnvelopeCurve filterEnvB;
    /**
     * Set to 500 by the constructor and replaced by each decode method.
     */
    int attackSamples;
    /**
     * Set to 0 by the constructor and replaced by each decode method.
     */
    int releaseSamples;
    /**
     * Controls how fast the pitch-modulation phase advances, and its sustainIndex chooses that
     * wave's shape.
     */
    EnvelopeCurve filterEnvA;
    /**
     * Per-voice phase increment at full envelope level, precomputed once per render from
     * mainEnvelope, the semitone offset and scale.
     */
    static int[] stepSizes;
    /**
     * 32768 fixed entries of +1 or -1, indexed by waveSample shape 4.
     */
    static int[] noiseTable = new int[32768];
    /**
     * The render methods repeat this same value as a literal inside Math.pow.
     */
    static final double semitoneRatio = 1.0057929410678534;
    /**
     * One sine cycle over 32768 entries with a peak of 16384, so multiplying by an amplitude and
     * shifting right by 14 returns that amplitude at the peak.
     */
    static int[] sineTable;
    /**
     * Sample offset for each voice, computed from startDelays and scale.
     */
    static int[] delayOffsets;
    /**
     * Voice amplitude converted from percent to a 1<<14 scale: 100 becomes 16384.
     */
    static int[] amplitudeScales;
    /**
     * While the gate is muting, its level sets how long each muted run lasts. Its start and
     * release values bound the gate thresholds for both phases.
     */
    EnvelopeCurve sweepEnvA;
    /**
     * Per-voice base phase increment taken from mainEnvelope.releaseValue. It is added every
     * sample even when the envelope level is zero.
     */
    static int[] stepOffsets;

    static {
        // Generate 32768-sample noise table with a fixed seed.
        // Values are either +1 or -1.
        Random random = new Random(0L);
        // A seeded Random gives the same sequence on every run, so noise tones sound identical
        // each time.
        for (int i = 0; i < 32768; i++) {
            // Masking with 2 leaves 0 or 2, and subtracting 1 maps these to -1 or +1.
            noiseTable[i] = (random.nextInt() & 2) - 1;
        }

        // Generate 32768-sample sine table.
        sineTable = new int[32768];
        // 32768 / 5215.1903 is about 2π, so the index range covers exactly one sine cycle.
        for (int i = 0; i < 32768; i++) {
            // Scaling by 16384 keeps the peak at 1<<14, which matches the >>14 shift in
            // waveSample.
            sineTable[i] = (int) (Math.sin(i / 5215.1903) * 16384.0);
        }

        // Allocate 220500-element output buffer.
        outputBuffer = new int[220500];

        // Allocate 5-element working buffers.
        phaseAccumulators = new int[5];
        // These working arrays have five slots, one per voice index used by the render loops, and
        // each render overwrites them.
        delayOffsets = new int[5];
        amplitudeScales = new int[5];
        stepSizes = new int[5];
        stepOffsets = new int[5];
    }

    // ---------------------------------------------------------------------------
    // Instance methods
    // ---------------------------------------------------------------------------

    // Decodes a complete synthesizer patch from the buffer.
    final void decodeTone(Buffer buffer) {
        // Reads must follow the exact byte order of the patch. The pitch envelope is read first,
        // then the voice-amplitude envelope.
        this.mainEnvelope = new EnvelopeCurve();
        this.mainEnvelope.readEnvelopeD(buffer);
        secondEnvelope = new EnvelopeCurve();
        secondEnvelope.readEnvelopeD(buffer);

        // A nonzero byte means an optional pitch-modulation pair follows. A zero leaves filterEnvA
        // and filterEnvB as they were, which is null on a new instance, and render then skips the
        // stage.
        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            filterEnvA = new EnvelopeCurve();
            filterEnvA.readEnvelopeD(buffer);
            filterEnvB = new EnvelopeCurve();
            filterEnvB.readEnvelopeD(buffer);
        }

        // A nonzero byte here introduces the amplitude-modulation pair, with the same handling as
        // the pitch-modulation flag above.
        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            tremoloEnvA = new EnvelopeCurve();
            tremoloEnvA.readEnvelopeD(buffer);
            tremoloEnvB = new EnvelopeCurve();
            tremoloEnvB.readEnvelopeD(buffer);
        }

        // A nonzero byte here introduces the gate pair used by the muting stage in render.
        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            sweepEnvA = new EnvelopeCurve();
            sweepEnvA.readEnvelopeD(buffer);
            sweepEnvB = new EnvelopeCurve();
            sweepEnvB.readEnvelopeD(buffer);
        }

        // Voice entries are read until an amplitude of zero ends the list. Slots after that
        // terminator keep any earlier values.
        for (int i = 0; i < 10; i++) {
            int amplitude = buffer.readUnsignedSmart(-1618635488);
            if (amplitude == 0) break;
            amplitudes[i] = amplitude;
            // Signed, so a voice can sit below the base pitch.
            semitoneOffsets[i] = buffer.readSignedSmart(1833620352);
            startDelays[i] = buffer.readUnsignedSmart(-1422405967);
        }

        // The delay and its feedback percentage, both consumed by the feedback stage in render.
        reverbDelay = buffer.readUnsignedSmart(800294699);
        reverbFeedback = buffer.readUnsignedSmart(1950753559);
        attackSamples = buffer.readUnsignedShort((byte) 39);
        releaseSamples = buffer.readUnsignedShort((byte) 35);
        // Fresh objects are created here, so a later decode replaces the filter state instead of
        // mixing with it.
        echoFilter = new IirFilter();
        echoEnvelope = new EnvelopeCurve();
        // Reads the filter parameters and fills echoEnvelope from the same buffer position, so
        // these reads must come last in the patch.
        echoFilter.readParameters(buffer, echoEnvelope);
    }

    // Synthesizes all 5 oscillators, tremolo, sweep, reverb delay, IIR echo filter,
    // and clamps to 16-bit. Returns outputBuffer.
    final int[] renderSamples(int length, int speed) {
        // Clears only the first length samples. The later stages add into the buffer, so stale
        // data from a previous render would otherwise leak in.
        ArrayCopy.clearInts2(outputBuffer, 0, length);

        // A speed below 10 returns the cleared buffer, which is silence, and touches no envelope.
        if (speed < 10) {
            return outputBuffer;
        }

        // scale converts patch time units into samples. For example, length 22050 and speed 1000
        // give 22.05, so a start delay of 100 becomes 2205 samples.
        double scale = length / (speed + 0.0);

        // Reset playback state on the main and second envelopes.
        this.mainEnvelope.clearPlayback();
        // Each envelope must be rewound before nextSample is called, or playback would continue
        // from where the last render stopped.
        secondEnvelope.clearPlayback();

        // Pre-calculate per-step integration constants for the filter envelope pair.
        int filterStepA = 0;
        int filterBaseA = 0;
        int filterPhaseA = 0;
        if (filterEnvA != null) {
            filterEnvA.clearPlayback();
            this.filterEnvB.clearPlayback();
            // Example: startValue 1000, releaseValue 200 and scale 22.05 give (800 × 32.768 /
            // 22.05) → 1188. A level of 65536 then adds the full 1188 after the >>16 shift.
            filterStepA = (int) ((filterEnvA.startValue - filterEnvA.releaseValue) * 32.768 / scale);
            // With releaseValue 200 and the same scale this is 297, so with both values the
            // per-sample phase step ranges from 297 to 297 + 1188.
            filterBaseA = (int) (filterEnvA.releaseValue * 32.768 / scale);
        }

        // Pre-calculate per-step integration constants for the tremolo envelope pair.
        int tremoloStep = 0;
        int tremoloBase = 0;
        int tremoloPhase = 0;
        if (tremoloEnvA != null) {
            tremoloEnvA.clearPlayback();
            tremoloEnvB.clearPlayback();
            // The same step derivation as the pitch-modulation pair, applied to the amplitude
            // modulation.
            tremoloStep = (int) ((tremoloEnvA.startValue - tremoloEnvA.releaseValue) * 32.768 / scale);
            tremoloBase = (int) (tremoloEnvA.releaseValue * 32.768 / scale);
        }

        // Pre-calculate per-step integration constants for each active oscillator.
        for (int voice = 0; voice < 5; voice++) {
            if (amplitudes[voice] != 0) {
                phaseAccumulators[voice] = 0;
                // Example: a start delay of 100 with scale 22.05 becomes an offset of 2205
                // samples.
                delayOffsets[voice] = (int) (startDelays[voice] * scale);
                amplitudeScales[voice] = (amplitudes[voice] << 14) / 100;
                // The pitch step scales by the ratio raised to the voice offset. Offset 0 gives a
                // factor of 1, and each +1 multiplies the step by about 1.0058.
                stepSizes[voice] = (int) ((this.mainEnvelope.startValue - this.mainEnvelope.releaseValue) * 32.768 * Math.pow(1.0057929410678534, semitoneOffsets[voice]) / scale);
                stepOffsets[voice] = (int) (this.mainEnvelope.releaseValue * 32.768 / scale);
            }
        }

        // Oscillator loop: outer = per sample, inner = per oscillator.
        for (int sample = 0; sample < length; sample++) {
            // Every envelope advances exactly once per output sample. Adding or skipping a
            // nextSample call would desynchronise its timeline from the samples.
            int envelope = this.mainEnvelope.nextSample(length);
            int secondEnv = secondEnvelope.nextSample(length);

            if (filterEnvA != null) {
                int filterLevel = filterEnvA.nextSample(length);
                // Half of a wave, shaped by filterEnvA.sustainIndex with amplitude from
                // filterEnvB, is added to the pitch envelope, which bends the pitch of every
                // voice.
                envelope += waveSample(filterPhaseA, this.filterEnvB.nextSample(length), filterEnvA.sustainIndex) >> 1;
                filterPhaseA += (filterLevel * filterStepA >> 16) + filterBaseA;
            }

            if (tremoloEnvA != null) {
                int tremoloLevel = tremoloEnvA.nextSample(length);
                // The factor is centred on 32768 and shifted right by 15, so a wave value of 0
                // leaves secondEnv unchanged. A wave of +16384 scales it by (8192 + 32768) / 32768
                // = 1.25.
                secondEnv = secondEnv * ((waveSample(tremoloPhase, tremoloEnvB.nextSample(length), tremoloEnvA.sustainIndex) >> 1) + 32768) >> 15;
                tremoloPhase += (tremoloLevel * tremoloStep >> 16) + tremoloBase;
            }

            for (int channel = 0; channel < 5; channel++) {
                if (amplitudes[channel] != 0) {
                    // A delayed voice writes each sample offset later than it was generated.
                    // Output that would land beyond length is dropped, and the phase stops
                    // advancing for that output.
                    int delayIndex = sample + delayOffsets[channel];
                    if (delayIndex < length) {
                        // An amplitudeScales value of 16384 (100%) shifted right by 15 halves
                        // secondEnv, so five full voices sum to about 2.5 times the envelope
                        // before clamping.
                        outputBuffer[delayIndex] += waveSample(phaseAccumulators[channel], secondEnv * amplitudeScales[channel] >> 15, this.mainEnvelope.sustainIndex);
                        // The phase grows by the envelope-scaled step plus the base step. Int
                        // overflow is harmless because waveSample masks the phase.
                        phaseAccumulators[channel] += (envelope * stepSizes[channel] >> 16) + stepOffsets[channel];
                    }
                }
            }
        }

        // Sweep post-processing.
        if (sweepEnvA != null) {
            // The gate starts in the muting state (state 1). It flips whenever toggleCounter,
            // which grows by 256 per sample, reaches the threshold. For example, a threshold of
            // 1024 flips it every 4 samples.
            sweepEnvA.clearPlayback();
            this.sweepEnvB.clearPlayback();
            int toggleCounter = 0;
            int unusedIndex = 0;
            int state = 1;
            for (int index = 0; index < length; index++) {
                int levelA = sweepEnvA.nextSample(length);
                int levelB = this.sweepEnvB.nextSample(length);
                int threshold;
                if (state != 0) {
                    // While muting, sweepEnvA's level sets the run length, interpolated between
                    // releaseValue and startValue by level >> 8.
                    threshold = sweepEnvA.releaseValue + ((sweepEnvA.startValue - sweepEnvA.releaseValue) * levelA >> 8);
                } else {
                    // While passing, sweepEnvB's level sets the run length instead, so the two
                    // envelopes shape the muted and open runs separately.
                    threshold = sweepEnvA.releaseValue + ((sweepEnvA.startValue - sweepEnvA.releaseValue) * levelB >> 8);
                }
                toggleCounter += 256;
                if (toggleCounter >= threshold) {
                    toggleCounter = 0;
                    state = state == 0 ? 1 : 0;
                }
                if (state != 0) {
                    // Only the muting state changes the buffer. Samples in the open state keep
                    // their mixed value.
                    outputBuffer[index] = 0;
                }
            }
        }

        // Reverb delay echo — adds delayed samples back into the output buffer.
        if (reverbDelay > 0 && reverbFeedback > 0) {
            // Processing in ascending order means echoed samples are themselves echoed later. For
            // example, feedback 50 gives repeats at 1/2, 1/4 and so on of the original.
            int shift = (int) (reverbDelay * scale);
            for (int index = shift; index < length; index++) {
                outputBuffer[index] += outputBuffer[index - shift] * reverbFeedback / 100;
            }
        }

        // IIR echo filter, coefficients re-read every 128 samples.
        if (echoFilter.stageCounts[0] > 0 || echoFilter.stageCounts[1] > 0) {
            echoEnvelope.clearPlayback();
            // Uses length + 1 steps rather than length. The value divided by 65536 gives the
            // fractional position passed to computeCoefficients.
            int limit = echoEnvelope.nextSample(length + 1);
            // Returns the feedforward tap count (lead). The coefficients are read from
            // fixedCoefficients[0], scaled by 1<<16.
            int lead = echoFilter.computeCoefficients(0, limit / 65536.0F);
            // Returns the feedback tap count (lag). These coefficients come from
            // fixedCoefficients[1].
            int lag = echoFilter.computeCoefficients(1, limit / 65536.0F);
            // Filtering is skipped entirely if the signal is shorter than both tap counts
            // together.
            if (length >= lead + lag) {
                int index = 0;
                // The warm-up covers the first lag samples, during which fewer than lag previous
                // outputs exist.
                int end = lag;
                if (end > length - lead) {
                    end = length - lead;
                }
                for (; index < end; index++) {
                    // Filtering happens in place. Slots at index and above still hold input, and
                    // slots below index hold output. Reading index + lead gives each output a
                    // look-ahead of lead input samples.
                    int acc = (int) ((long) outputBuffer[index + lead] * IirFilter.gainFixed >> 16);
                    for (int tap = 0; tap < lead; tap++) {
                        acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                    }
                    for (int tap = 0; tap < index; tap++) {
                        // Feedback taps stop at index, because output before position 0 does not
                        // exist.
                        acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                    }
                    outputBuffer[index] = acc;
                    // limit keeps tracking the envelope every sample, but coefficients are
                    // refreshed only at the 128-sample block boundaries below.
                    limit = echoEnvelope.nextSample(length + 1);
                }
                int block = 128;
                while (true) {
                    // Capped at length - lead so that the look-ahead read at index + lead never
                    // passes the end of the buffer.
                    if (block > length - lead) {
                        block = length - lead;
                    }
                    for (; index < block; index++) {
                        int acc = (int) ((long) outputBuffer[index + lead] * IirFilter.gainFixed >> 16);
                        for (int tap = 0; tap < lead; tap++) {
                            acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                        }
                        for (int tap = 0; tap < lag; tap++) {
                            // After the warm-up, all lag previous outputs exist, so the full
                            // feedback order is applied.
                            acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                        }
                        outputBuffer[index] = acc;
                        limit = echoEnvelope.nextSample(length + 1);
                    }
                    // The tail covers the last lead samples, where part of the look-ahead falls
                    // past the end.
                    if (index >= length - lead) {
                        for (; index < length; index++) {
                            int acc = 0;
                            // Starting the tap at index + lead - length skips inputs beyond the
                            // buffer, which treats them as zero. For example, with length 1000,
                            // lead 4 and index 998, taps 2 and 3 read positions 999 and 998.
                            for (int tap = index + lead - length; tap < lead; tap++) {
                                acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                            }
                            for (int tap = 0; tap < lag; tap++) {
                                acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                            }
                            outputBuffer[index] = acc;
                            // The envelope is still advanced here so that its step count matches
                            // the number of processed samples.
                            echoEnvelope.nextSample(length + 1);
                        }
                        break;
                    }
                    // Tap counts can change at each block boundary, and the next block uses the
                    // new lead and lag.
                    lead = echoFilter.computeCoefficients(0, limit / 65536.0F);
                    lag = echoFilter.computeCoefficients(1, limit / 65536.0F);
                    block += 128;
                }
            }
        }

        // Clamp output samples to 16-bit range.
        for (int sample = 0; sample < length; sample++) {
            // Clamping to the signed 16-bit range happens after every stage, so intermediate sums
            // may overflow this range freely.
            if (outputBuffer[sample] < -32768) {
                outputBuffer[sample] = -32768;
            }
            if (outputBuffer[sample] > 32767) {
                outputBuffer[sample] = 32767;
            }
        }

        return outputBuffer;
    }

    // Decodes a patch from the buffer; same layout as decodeTone.
    final void decodeToneAlt(Buffer buffer) {
        // Reads fields in the same order as decodeTone. Only the int arguments passed to
        // readUnsignedSmart and readUnsignedShort differ.
        this.mainEnvelope = new EnvelopeCurve();
        this.mainEnvelope.readEnvelopeD(buffer);
        secondEnvelope = new EnvelopeCurve();
        secondEnvelope.readEnvelopeD(buffer);

        // Optional pairs are handled as in decodeTone: a zero flag leaves the field unchanged.
        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            filterEnvA = new EnvelopeCurve();
            filterEnvA.readEnvelopeD(buffer);
            filterEnvB = new EnvelopeCurve();
            filterEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            tremoloEnvA = new EnvelopeCurve();
            tremoloEnvA.readEnvelopeD(buffer);
            tremoloEnvB = new EnvelopeCurve();
            tremoloEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            sweepEnvA = new EnvelopeCurve();
            sweepEnvA.readEnvelopeD(buffer);
            sweepEnvB = new EnvelopeCurve();
            sweepEnvB.readEnvelopeD(buffer);
        }

        // Voice entries are read until a zero amplitude ends the list, as in decodeTone.
        for (int i = 0; i < 10; i++) {
            int amplitude = buffer.readUnsignedSmart(-1498183528);
            if (amplitude == 0) break;
            amplitudes[i] = amplitude;
            semitoneOffsets[i] = buffer.readSignedSmart(1833620352);
            startDelays[i] = buffer.readUnsignedSmart(-1742535902);
        }

        reverbDelay = buffer.readUnsignedSmart(719192359);
        reverbFeedback = buffer.readUnsignedSmart(718561789);
        attackSamples = buffer.readUnsignedShort((byte) 28);
        releaseSamples = buffer.readUnsignedShort((byte) 109);
        echoFilter = new IirFilter();
        echoEnvelope = new EnvelopeCurve();
        // The filter parameters and echoEnvelope come last, as in decodeTone.
        echoFilter.readParameters(buffer, echoEnvelope);
    }

    // Oscillator waveform generator. Produces audio samples for 4 wave shapes:
    // 1=square, 2=sine (lookup sineTable[phase & 0x7fff] * amplitude >> 14),
    // 3=sawtooth, 4=noise (lookup noiseTable[phase/2607 & 0x7fff] * amplitude).
    final int waveSample(int phase, int amplitude, int shape) {
        // Phase units run 0 to 32767 per cycle after masking. Shape 1 returns +amplitude for the
        // first half of the cycle and -amplitude for the second.
        if (shape == 1) {
            if ((phase & 0x7fff) < 16384) {
                return amplitude;
            }
            return -amplitude;
        }
        if (shape == 2) {
            // The 16384 table peak cancels the >>14 shift, so the output spans -amplitude to
            // +amplitude.
            return sineTable[phase & 0x7fff] * amplitude >> 14;
        }
        if (shape == 3) {
            // Example: phase 8192 and amplitude 1000 give (8192 × 1000 >> 14) - 1000 = -500, so
            // the ramp climbs from -amplitude toward +amplitude.
            return ((phase & 0x7fff) * amplitude >> 14) - amplitude;
        }
        if (shape == 4) {
            // Each noise value holds for 2607 phase units before the index moves on. Masking keeps
            // the index inside the table even for negative phases.
            return noiseTable[phase / 2607 & 0x7fff] * amplitude;
        }
        // Shape values other than 1 to 4, including 0, produce silence, so a voice or modulator
        // with such a sustainIndex adds nothing.
        return 0;
    }

    // Variant of renderSamples with its own scaling, offset and clamp constants.
    final int[] renderSamplesAlt(int length, int speed) {
        // Uses the same stages, order and shared static buffers as renderSamples, so its result
        // overwrites any earlier render output.
        ArrayCopy.clearInts2(outputBuffer, 0, length);

        if (speed < 10) {
            return outputBuffer;
        }

        // scale converts patch time units to samples here exactly as in renderSamples.
        double scale = length / (speed + 0.0);

        // Reset playback state on the main and second envelopes.
        this.mainEnvelope.clearPlayback();
        secondEnvelope.clearPlayback();

        // Pre-calculate per-step integration constants for the filter envelope pair.
        int filterStepA = 0;
        int filterBaseA = 0;
        int filterPhaseA = 0;
        if (filterEnvA != null) {
            filterEnvA.clearPlayback();
            this.filterEnvB.clearPlayback();
            // The pitch-modulation step is derived the same way as in renderSamples.
            filterStepA = (int) ((filterEnvA.startValue - filterEnvA.releaseValue) * 32.768 / scale);
            filterBaseA = (int) (filterEnvA.releaseValue * 32.768 / scale);
        }

        // Pre-calculate per-step integration constants for the tremolo envelope pair.
        int tremoloStep = 0;
        int tremoloBase = 0;
        int tremoloPhase = 0;
        if (tremoloEnvA != null) {
            tremoloEnvA.clearPlayback();
            tremoloEnvB.clearPlayback();
            tremoloStep = (int) ((tremoloEnvA.startValue - tremoloEnvA.releaseValue) * 32.768 / scale);
            tremoloBase = (int) (tremoloEnvA.releaseValue * 32.768 / scale);
        }

        // Pre-calculate per-step integration constants for each active oscillator.
        for (int voice = 0; voice < 5; voice++) {
            if (amplitudes[voice] != 0) {
                phaseAccumulators[voice] = 0;
                // Start delays map to sample offsets through scale, as in renderSamples.
                delayOffsets[voice] = (int) (startDelays[voice] * scale);
                amplitudeScales[voice] = (amplitudes[voice] << 14) / -716990611;
                stepSizes[voice] = (int) ((this.mainEnvelope.startValue - this.mainEnvelope.releaseValue) * 32.768 * Math.pow(1.0057929410678534, semitoneOffsets[voice]) / scale);
                stepOffsets[voice] = (int) (this.mainEnvelope.releaseValue * 32.768 / scale);
            }
        }

        // Oscillator loop: outer = per sample, inner = per oscillator.
        for (int sample = 0; sample < length; sample++) {
            // Every envelope advances once per sample, as in renderSamples.
            int envelope = this.mainEnvelope.nextSample(length);
            int secondEnv = secondEnvelope.nextSample(length);

            if (filterEnvA != null) {
                int filterLevel = filterEnvA.nextSample(length);
                envelope += waveSample(filterPhaseA, this.filterEnvB.nextSample(length), filterEnvA.sustainIndex) >> 1;
                filterPhaseA += (filterLevel * filterStepA >> 16) + filterBaseA;
            }

            if (tremoloEnvA != null) {
                int tremoloLevel = tremoloEnvA.nextSample(length);
                secondEnv = secondEnv * ((waveSample(tremoloPhase, tremoloEnvB.nextSample(length), tremoloEnvA.sustainIndex) >> 1) + 1377643886) >> 15;
                tremoloPhase += (tremoloLevel * tremoloStep >> 16) + tremoloBase;
            }

            for (int channel = 0; channel < 5; channel++) {
                if (amplitudes[channel] != 0) {
                    int delayIndex = sample + delayOffsets[channel];
                    if (delayIndex < length) {
                        // Delayed voices drop output that would fall beyond length, as in
                        // renderSamples.
                        outputBuffer[delayIndex] += waveSample(phaseAccumulators[channel], secondEnv * amplitudeScales[channel] >> 15, this.mainEnvelope.sustainIndex);
                        phaseAccumulators[channel] += (envelope * stepSizes[channel] >> 16) + stepOffsets[channel];
                    }
                }
            }
        }

        // Sweep post-processing.
        if (sweepEnvA != null) {
            sweepEnvA.clearPlayback();
            this.sweepEnvB.clearPlayback();
            int toggleCounter = 0;
            int unusedIndex = 0;
            int state = 1;
            for (int index = 0; index < length; index++) {
                int levelA = sweepEnvA.nextSample(length);
                int levelB = this.sweepEnvB.nextSample(length);
                int threshold;
                if (state != 0) {
                    // The gate thresholds interpolate between release and start values, as in
                    // renderSamples.
                    threshold = sweepEnvA.releaseValue + ((sweepEnvA.startValue - sweepEnvA.releaseValue) * levelA >> 8);
                } else {
                    threshold = sweepEnvA.releaseValue + ((sweepEnvA.startValue - sweepEnvA.releaseValue) * levelB >> 8);
                }
                toggleCounter += 256;
                if (toggleCounter >= threshold) {
                    toggleCounter = 0;
                    state = state == 0 ? 1 : 0;
                }
                if (state != 0) {
                    outputBuffer[index] = 0;
                }
            }
        }

        // Reverb delay echo — adds delayed samples back into the output buffer.
        if (reverbDelay > 0 && reverbFeedback > 0) {
            int shift = (int) (reverbDelay * scale);
            for (int index = shift; index < length; index++) {
                outputBuffer[index] += outputBuffer[index - shift] * reverbFeedback / -557797781;
            }
        }

        // IIR echo filter, coefficients re-read every 128 samples.
        if (echoFilter.stageCounts[0] > 0 || echoFilter.stageCounts[1] > 0) {
            echoEnvelope.clearPlayback();
            int limit = echoEnvelope.nextSample(length + 1);
            int lead = echoFilter.computeCoefficients(0, limit / 65536.0F);
            int lag = echoFilter.computeCoefficients(1, limit / 65536.0F);
            if (length >= lead + lag) {
                int index = 0;
                int end = lag;
                if (end > length - lead) {
                    end = length - lead;
                }
                for (; index < end; index++) {
                    // Filtering is in place with a look-ahead of lead samples: slots at index and
                    // above are still input.
                    int acc = (int) ((long) outputBuffer[index + lead] * IirFilter.gainFixed >> 16);
                    for (int tap = 0; tap < lead; tap++) {
                        acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                    }
                    for (int tap = 0; tap < index; tap++) {
                        acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                    }
                    outputBuffer[index] = acc;
                    limit = echoEnvelope.nextSample(length + 1);
                }
                int block = 128;
                while (true) {
                    if (block > length - lead) {
                        block = length - lead;
                    }
                    for (; index < block; index++) {
                        int acc = (int) ((long) outputBuffer[index + lead] * IirFilter.gainFixed >> 16);
                        for (int tap = 0; tap < lead; tap++) {
                            acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                        }
                        for (int tap = 0; tap < lag; tap++) {
                            acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                        }
                        outputBuffer[index] = acc;
                        limit = echoEnvelope.nextSample(length + 1);
                    }
                    if (index >= length - lead) {
                        for (; index < length; index++) {
                            int acc = 0;
                            // Inputs past the end of the buffer are skipped in the tail, as in
                            // renderSamples.
                            for (int tap = index + lead - length; tap < lead; tap++) {
                                acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                            }
                            for (int tap = 0; tap < lag; tap++) {
                                acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                            }
                            outputBuffer[index] = acc;
                            echoEnvelope.nextSample(length + 1);
                        }
                        break;
                    }
                    lead = echoFilter.computeCoefficients(0, limit / 65536.0F);
                    lag = echoFilter.computeCoefficients(1, limit / 65536.0F);
                    block += 128;
                }
            }
        }

        // Clamp output samples.
        for (int sample = 0; sample < length; sample++) {
            if (outputBuffer[sample] < -32768) {
                outputBuffer[sample] = -1538991980;
            }
            if (outputBuffer[sample] > 32767) {
                // Values above 32767 are limited to 32767.
                outputBuffer[sample] = 32767;
            }
        }

        return outputBuffer;
    }

    // Decodes a patch from the buffer; same layout as decodeTone.
    final void decodeToneMod(Buffer buffer) {
        // Reads fields in the same order as decodeTone. Only the int arguments passed to
        // readUnsignedSmart and readUnsignedShort differ.
        this.mainEnvelope = new EnvelopeCurve();
        this.mainEnvelope.readEnvelopeD(buffer);
        secondEnvelope = new EnvelopeCurve();
        secondEnvelope.readEnvelopeD(buffer);

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            filterEnvA = new EnvelopeCurve();
            filterEnvA.readEnvelopeD(buffer);
            filterEnvB = new EnvelopeCurve();
            filterEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            tremoloEnvA = new EnvelopeCurve();
            tremoloEnvA.readEnvelopeD(buffer);
            tremoloEnvB = new EnvelopeCurve();
            tremoloEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            sweepEnvA = new EnvelopeCurve();
            sweepEnvA.readEnvelopeD(buffer);
            sweepEnvB = new EnvelopeCurve();
            sweepEnvB.readEnvelopeD(buffer);
        }

        // Voice entries are read until a zero amplitude ends the list.
        for (int i = 0; i < 10; i++) {
            int amplitude = buffer.readUnsignedSmart(909445686);
            if (amplitude == 0) break;
            amplitudes[i] = amplitude;
            semitoneOffsets[i] = buffer.readSignedSmart(1833620352);
            startDelays[i] = buffer.readUnsignedSmart(-262539490);
        }

        reverbDelay = buffer.readUnsignedSmart(227535374);
        reverbFeedback = buffer.readUnsignedSmart(1482445947);
        attackSamples = buffer.readUnsignedShort((byte) 127);
        releaseSamples = buffer.readUnsignedShort((byte) 78);
        echoFilter = new IirFilter();
        echoEnvelope = new EnvelopeCurve();
        // The filter parameters and echoEnvelope are read last.
        echoFilter.readParameters(buffer, echoEnvelope);
    }

    // Variant of waveSample with different phase masks and divisors.
    final int waveSampleAlt(int phase, int amplitude, int shape) {
        // Shapes are chosen by the same numbers as in waveSample. Any shape outside 1 to 4 returns
        // 0.
        if (shape == 1) {
            if ((phase & 0xd6278b11) < 16384) {
                return amplitude;
            }
            return -amplitude;
        }
        if (shape == 2) {
            // The sine branch matches waveSample.
            return sineTable[phase & 0x7fff] * amplitude >> 14;
        }
        if (shape == 3) {
            return ((phase & 0xa525f6c8) * amplitude >> 14) - amplitude;
        }
        if (shape == 4) {
            return noiseTable[phase / -238629257 & 0xc932b29a] * amplitude;
        }
        return 0;
    }

    // Variant of waveSample with different sine mask and noise divisor.
    final int waveSampleBasic(int phase, int amplitude, int shape) {
        // The square branch matches waveSample, with a high first half-cycle.
        if (shape == 1) {
            if ((phase & 0x7fff) < 16384) {
                return amplitude;
            }
            return -amplitude;
        }
        if (shape == 2) {
            return sineTable[phase & 0xfbfd05be] * amplitude >> 14;
        }
        if (shape == 3) {
            // The sawtooth branch matches waveSample.
            return ((phase & 0x7fff) * amplitude >> 14) - amplitude;
        }
        if (shape == 4) {
            return noiseTable[phase / -2133163885 & 0x7fff] * amplitude;
        }
        return 0;
    }

    // Sets reverbFeedback = 100, attackSamples = 500, releaseSamples = 0.
    ToneSynth() {
        // These defaults stay in place until a decode method overwrites them. reverbDelay starts
        // at 0, so the feedback stage stays off regardless of this value.
        this.reverbFeedback = 100;
        this.attackSamples = 500;
        this.releaseSamples = 0;
    }

    // Decodes a patch from the buffer; same layout as decodeTone.
    final void decodeToneShort(Buffer buffer) {
        // Reads fields in the same order as decodeTone. Only the int arguments passed to
        // readUnsignedSmart and readUnsignedShort differ.
        this.mainEnvelope = new EnvelopeCurve();
        this.mainEnvelope.readEnvelopeD(buffer);
        secondEnvelope = new EnvelopeCurve();
        secondEnvelope.readEnvelopeD(buffer);

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            filterEnvA = new EnvelopeCurve();
            filterEnvA.readEnvelopeD(buffer);
            filterEnvB = new EnvelopeCurve();
            filterEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            tremoloEnvA = new EnvelopeCurve();
            tremoloEnvA.readEnvelopeD(buffer);
            tremoloEnvB = new EnvelopeCurve();
            tremoloEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            sweepEnvA = new EnvelopeCurve();
            sweepEnvA.readEnvelopeD(buffer);
            sweepEnvB = new EnvelopeCurve();
            sweepEnvB.readEnvelopeD(buffer);
        }

        // Voice entries are read until a zero amplitude ends the list.
        for (int i = 0; i < 10; i++) {
            int amplitude = buffer.readUnsignedSmart(1502880521);
            if (amplitude == 0) break;
            amplitudes[i] = amplitude;
            semitoneOffsets[i] = buffer.readSignedSmart(1833620352);
            startDelays[i] = buffer.readUnsignedSmart(475234984);
        }

        reverbDelay = buffer.readUnsignedSmart(42008552);
        reverbFeedback = buffer.readUnsignedSmart(931048869);
        attackSamples = buffer.readUnsignedShort((byte) 20);
        releaseSamples = buffer.readUnsignedShort((byte) 28);
        echoFilter = new IirFilter();
        echoEnvelope = new EnvelopeCurve();
        // The filter parameters and echoEnvelope are read last.
        echoFilter.readParameters(buffer, echoEnvelope);
    }

    // Decodes a patch from the buffer; same layout as decodeTone.
    final void decodeToneLong(Buffer buffer) {
        // Reads fields in the same order as decodeTone. Only the int arguments passed to
        // readUnsignedSmart and readUnsignedShort differ.
        this.mainEnvelope = new EnvelopeCurve();
        this.mainEnvelope.readEnvelopeD(buffer);
        secondEnvelope = new EnvelopeCurve();
        secondEnvelope.readEnvelopeD(buffer);

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            filterEnvA = new EnvelopeCurve();
            filterEnvA.readEnvelopeD(buffer);
            filterEnvB = new EnvelopeCurve();
            filterEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            tremoloEnvA = new EnvelopeCurve();
            tremoloEnvA.readEnvelopeD(buffer);
            tremoloEnvB = new EnvelopeCurve();
            tremoloEnvB.readEnvelopeD(buffer);
        }

        if (buffer.readUnsignedByte(-1716897381) != 0) {
            buffer.offset -= 779756201;
            sweepEnvA = new EnvelopeCurve();
            sweepEnvA.readEnvelopeD(buffer);
            sweepEnvB = new EnvelopeCurve();
            sweepEnvB.readEnvelopeD(buffer);
        }

        // Voice entries are read until a zero amplitude ends the list.
        for (int i = 0; i < 10; i++) {
            int amplitude = buffer.readUnsignedSmart(-1082792487);
            if (amplitude == 0) break;
            amplitudes[i] = amplitude;
            semitoneOffsets[i] = buffer.readSignedSmart(1833620352);
            startDelays[i] = buffer.readUnsignedSmart(-1959837699);
        }

        reverbDelay = buffer.readUnsignedSmart(1654156446);
        reverbFeedback = buffer.readUnsignedSmart(397644601);
        attackSamples = buffer.readUnsignedShort((byte) 41);
        releaseSamples = buffer.readUnsignedShort((byte) 20);
        echoFilter = new IirFilter();
        echoEnvelope = new EnvelopeCurve();
        // The filter parameters and echoEnvelope are read last.
        echoFilter.readParameters(buffer, echoEnvelope);
    }

    // Variant of renderSamples with its own offset, block and clamp constants.
    final int[] renderSamplesWithEcho(int length, int speed) {
        // Shares outputBuffer and the working arrays with the other render methods, clearing only
        // the first length samples.
        ArrayCopy.clearInts2(outputBuffer, 0, length);

        // A speed below 10 returns silence, as in renderSamples.
        if (speed < 10) {
            return outputBuffer;
        }

        double scale = length / (speed + 0.0);

        // Reset playback state on the main and second envelopes.
        this.mainEnvelope.clearPlayback();
        secondEnvelope.clearPlayback();

        // Pre-calculate per-step integration constants for the filter envelope pair.
        int filterStepA = 0;
        int filterBaseA = 0;
        int filterPhaseA = 0;
        if (filterEnvA != null) {
            filterEnvA.clearPlayback();
            this.filterEnvB.clearPlayback();
            filterStepA = (int) ((filterEnvA.startValue - filterEnvA.releaseValue) * 32.768 / scale);
            filterBaseA = (int) (filterEnvA.releaseValue * 32.768 / scale);
        }

        // Pre-calculate per-step integration constants for the tremolo envelope pair.
        int tremoloStep = 0;
        int tremoloBase = 0;
        int tremoloPhase = 0;
        if (tremoloEnvA != null) {
            tremoloEnvA.clearPlayback();
            tremoloEnvB.clearPlayback();
            tremoloStep = (int) ((tremoloEnvA.startValue - tremoloEnvA.releaseValue) * 32.768 / scale);
            tremoloBase = (int) (tremoloEnvA.releaseValue * 32.768 / scale);
        }

        // Pre-calculate per-step integration constants for each active oscillator.
        for (int voice = 0; voice < 5; voice++) {
            if (amplitudes[voice] != 0) {
                phaseAccumulators[voice] = 0;
                delayOffsets[voice] = (int) (startDelays[voice] * scale);
                // Percent amplitude becomes a 1<<14 scale, so 100 gives 16384.
                amplitudeScales[voice] = (amplitudes[voice] << 14) / 100;
                // The pitch step is derived as in renderSamples, including the semitone factor.
                stepSizes[voice] = (int) ((this.mainEnvelope.startValue - this.mainEnvelope.releaseValue) * 32.768 * Math.pow(1.0057929410678534, semitoneOffsets[voice]) / scale);
                stepOffsets[voice] = (int) (this.mainEnvelope.releaseValue * 32.768 / scale);
            }
        }

        // Oscillator loop: outer = per sample, inner = per oscillator.
        for (int sample = 0; sample < length; sample++) {
            // Each envelope advances once per output sample.
            int envelope = this.mainEnvelope.nextSample(length);
            int secondEnv = secondEnvelope.nextSample(length);

            if (filterEnvA != null) {
                int filterLevel = filterEnvA.nextSample(length);
                envelope += waveSample(filterPhaseA, this.filterEnvB.nextSample(length), filterEnvA.sustainIndex) >> 1;
                filterPhaseA += (filterLevel * filterStepA >> 16) + filterBaseA;
            }

            if (tremoloEnvA != null) {
                int tremoloLevel = tremoloEnvA.nextSample(length);
                secondEnv = secondEnv * ((waveSample(tremoloPhase, tremoloEnvB.nextSample(length), tremoloEnvA.sustainIndex) >> 1) - 1350848281) >> 15;
                tremoloPhase += (tremoloLevel * tremoloStep >> 16) + tremoloBase;
            }

            for (int channel = 0; channel < 5; channel++) {
                if (amplitudes[channel] != 0) {
                    int delayIndex = sample + delayOffsets[channel];
                    if (delayIndex < length) {
                        // A delayed voice writes at sample plus its offset, and output beyond
                        // length is dropped.
                        outputBuffer[delayIndex] += waveSample(phaseAccumulators[channel], secondEnv * amplitudeScales[channel] >> 15, this.mainEnvelope.sustainIndex);
                        phaseAccumulators[channel] += (envelope * stepSizes[channel] >> 16) + stepOffsets[channel];
                    }
                }
            }
        }

        // Sweep post-processing.
        if (sweepEnvA != null) {
            sweepEnvA.clearPlayback();
            this.sweepEnvB.clearPlayback();
            int toggleCounter = 0;
            int unusedIndex = 0;
            int state = 1;
            // The gate starts in the muting state and flips whenever the counter reaches the
            // current threshold.
            for (int index = 0; index < length; index++) {
                int levelA = sweepEnvA.nextSample(length);
                int levelB = this.sweepEnvB.nextSample(length);
                int threshold;
                if (state != 0) {
                    threshold = sweepEnvA.releaseValue + ((sweepEnvA.startValue - sweepEnvA.releaseValue) * levelA >> 8);
                } else {
                    threshold = sweepEnvA.releaseValue + ((sweepEnvA.startValue - sweepEnvA.releaseValue) * levelB >> 8);
                }
                toggleCounter += 256;
                if (toggleCounter >= threshold) {
                    toggleCounter = 0;
                    state = state == 0 ? 1 : 0;
                }
                if (state != 0) {
                    outputBuffer[index] = 0;
                }
            }
        }

        // Reverb delay echo — adds delayed samples back into the output buffer.
        if (reverbDelay > 0 && reverbFeedback > 0) {
            int shift = (int) (reverbDelay * scale);
            // The feedback pass runs forward in place, so echoes repeat.
            for (int index = shift; index < length; index++) {
                outputBuffer[index] += outputBuffer[index - shift] * reverbFeedback / 985414392;
            }
        }

        // IIR echo filter.
        if (echoFilter.stageCounts[0] > 0 || echoFilter.stageCounts[1] > 0) {
            echoEnvelope.clearPlayback();
            int limit = echoEnvelope.nextSample(length + 1);
            // The feedforward tap count comes from computeCoefficients with the envelope position.
            int lead = echoFilter.computeCoefficients(0, limit / 65536.0F);
            int lag = echoFilter.computeCoefficients(1, limit / 65536.0F);
            if (length >= lead + lag) {
                int index = 0;
                int end = lag;
                if (end > length - lead) {
                    end = length - lead;
                }
                for (; index < end; index++) {
                    // Reads the still-unfiltered input lead samples ahead of the slot being
                    // written.
                    int acc = (int) ((long) outputBuffer[index + lead] * IirFilter.gainFixed >> 16);
                    for (int tap = 0; tap < lead; tap++) {
                        acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                    }
                    // During warm-up, feedback uses only the outputs already written.
                    for (int tap = 0; tap < index; tap++) {
                        acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                    }
                    outputBuffer[index] = acc;
                    limit = echoEnvelope.nextSample(length + 1);
                }
                int block = -951650942;
                while (true) {
                    if (block > length - lead) {
                        block = length - lead;
                    }
                    for (; index < block; index++) {
                        int acc = (int) ((long) outputBuffer[index + lead] * IirFilter.gainFixed >> 16);
                        for (int tap = 0; tap < lead; tap++) {
                            acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                        }
                        for (int tap = 0; tap < lag; tap++) {
                            acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                        }
                        outputBuffer[index] = acc;
                        limit = echoEnvelope.nextSample(length + 1);
                    }
                    if (index >= length - lead) {
                        for (; index < length; index++) {
                            int acc = 0;
                            // The tail skips look-ahead inputs beyond the end of the buffer.
                            for (int tap = index + lead - length; tap < lead; tap++) {
                                acc += (int) ((long) outputBuffer[index + lead - 1 - tap] * IirFilter.fixedCoefficients[0][tap] >> 16);
                            }
                            for (int tap = 0; tap < lag; tap++) {
                                acc -= (int) ((long) outputBuffer[index - 1 - tap] * IirFilter.fixedCoefficients[1][tap] >> 16);
                            }
                            outputBuffer[index] = acc;
                            echoEnvelope.nextSample(length + 1);
                        }
                        break;
                    }
                    // The tap counts are refreshed at each block boundary from the latest envelope
                    // value.
                    lead = echoFilter.computeCoefficients(0, limit / 65536.0F);
                    lag = echoFilter.computeCoefficients(1, limit / 65536.0F);
                    block += 128;
                }
            }
        }

        // Clamp output samples.
        for (int sample = 0; sample < length; sample++) {
            if (outputBuffer[sample] < -2051909918) {
                outputBuffer[sample] = -32768;
            }
            if (outputBuffer[sample] > -1635984621) {
                outputBuffer[sample] = -1050203333;
            }
        }

        return outputBuffer;
    }
}

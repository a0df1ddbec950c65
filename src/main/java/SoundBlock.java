/**
 * Plays one raw sample (a ByteRange) at a pitch, volume and pan, with its loop and with volume
 * ramps. Output values are 24-bit, the range SoundMixer's outputs expect. A block that has ended
 * unlinks itself from the mixer list that holds it.
 */
public class SoundBlock extends AudioSource {

	/**
	 * Its data holds signed 8-bit samples, and start and end bound the loop in samples.
	 */
	ByteRange sample;

	/**
	 * Read position in 1/256 sample.
	 */
	int position;

	/**
	 * Position step per output sample in 1/256 sample.
	 */
	int pitch;

	/**
	 * Volume, 256 being the sample's own level.
	 */
	int volume;

	/**
	 * Pan from 0 (left) to 16384 (right), 8192 in the middle.
	 */
	int pan;

	/**
	 * Loop passes left; -1 loops for ever, 0 plays on to the end of the data.
	 */
	int loops;

	/**
	 * Current volume in 1/65536 of volume units, and its change per sample while a ramp runs.
	 */
	int level;
	int rampStep;
	/**
	 * Samples left in the running ramp; 0 means no ramp runs.
	 */
	int rampLeft;

	/**
	 * Set by fadeOut: the block ends when its ramp reaches silence.
	 */
	boolean fadingOut;

	/**
	 * Set by end; after that, mixing and skipping do nothing.
	 */
	boolean ended;

	SoundBlock(ByteRange sample, int pitch, int volume, int pan) {
		this.sample = sample;
		this.pitch = pitch;
		this.volume = volume;
		this.pan = pan;
		// Starts at its volume, with no ramp.
		this.level = volume << 16;
	}

	/**
	 * A block for a sound effect. ratePercent is the speed in percent of the sample's own rate at
	 * the output rate.
	 */
	static SoundBlock create(ByteRange sample, int ratePercent, int volume) {
		int outputRate = FileStream.sampleRate * -2052362179;
		// Example: at 100 percent with sample.offset equal to the output rate, pitch is 256, one
		// sample per output sample.
		int pitch = (int) ((long) sample.offset * 256L * ratePercent / (100L * outputRate));
		// Volume is doubled and the block is panned to the centre.
		return new SoundBlock(sample, pitch, volume << 1, 8192);
	}

	static SoundBlock create(ByteRange sample, int pitch, int volume, int pan) {
		return new SoundBlock(sample, pitch, volume, pan);
	}

	int getStart() {
		return pitch;
	}

	int getLoopOffset() {
		return volume;
	}

	int getLoopLength() {
		return pan;
	}

	void setLoopMode(int loops) {
		this.loops = loops;
	}

	void setLoopCount(int loops) {
		this.loops = loops;
	}

	void setPitch(int pitch) {
		this.pitch = pitch;
	}

	void setPan(int pan) {
		this.pan = pan;
	}

	/**
	 * Sets the volume at once, ending a running ramp. Sound-effect volumes are 0..128 at full level.
	 */
	void setVolume(int volume) {
		// Doubled, so 128 reaches 256.
		setLevel(volume << 1);
	}

	void setLevel(int volume) {
		this.volume = volume;
		// Level jumps at once; clearing rampLeft stops any ramp and cancels a pending fade-out.
		this.level = volume << 16;
		this.rampLeft = 0;
		this.fadingOut = false;
	}

	/**
	 * Moves the volume to the given value over duration samples.
	 */
	void setLoop(int duration, int volume) {
		this.volume = volume;
		if (duration <= 0) {
			setLevel(volume);
			return;
		}

		this.rampLeft = duration;
		// From 256 to 0 over 1000 samples: level 16777216 gives a step of -16777, since division
		// truncates; ramp sets the exact target at the end.
		this.rampStep = (int) (((long) (volume << 16) - level) / duration);
		this.fadingOut = false;
	}

	/**
	 * Fades the block out over duration samples, after which it ends.
	 */
	void fadeOut(int duration) {
		// A block that is already silent, or given no duration, ends at once.
		if (duration <= 0 || level <= 0) {
			level = 0;
			end();
			return;
		}

		this.volume = 0;
		this.rampLeft = duration;
		this.rampStep = -level / duration;
		// Keeps the level falling when it is smaller than duration; level 500 over 1000 samples
		// would otherwise step by 0.
		if (rampStep == 0) {
			rampStep = -1;
		}

		this.fadingOut = true;
	}

	/**
	 * True while the block is finishing: faded out by fadeOut but not silent yet.
	 */
	boolean isFadingOut() {
		return fadingOut && !ended;
	}

	boolean isActive() {
		return !ended;
	}

	void end() {
		ended = true;
		// Leaves the mixer list that holds the block.
		unlink();
	}

	@Override
	protected AudioSource firstChild() {
		return null;
	}

	@Override
	protected AudioSource nextChild() {
		return null;
	}

	@Override
	protected int level() {
		// The reported level is capped at 255.
		return volume > 255 ? 255 : volume;
	}

	@Override
	protected synchronized void mixInto(int[] buffer, int offset, int length) {
		if (ended) {
			return;
		}

		byte[] data = sample.data;
		// In stereo, the buffer holds interleaved left and right values.
		boolean stereo = BitFields.stereo;
		for (int i = 0; i < length; ++i) {
			// Brings the position back into the loop before each read; the mix stops when the
			// block ends.
			if (!wrap()) {
				return;
			}

			int index = position >> 8;
			int s = data[index];
			// Linear interpolation toward the next sample, and the last sample pairs with itself;
			// s 10, next 20 and fraction 128 give 15.
			int following = index + 1 < data.length ? data[index + 1] : s;
			s += (following - s) * (position & 255) >> 8;
			// gain is volume * 256, so a full-scale sample at volume 256 gives about plus or minus
			// 2^23.
			int gain = level >> 8;
			if (stereo) {
				// Pan 8192 gives both sides the full gain; pan 0 gives the left side twice the
				// gain and the right side none.
				int l = gain * (16384 - pan) >> 13;
				int r = gain * pan >> 13;
				buffer[2 * (offset + i)] += s * l;
				buffer[2 * (offset + i) + 1] += s * r;
			} else {
				buffer[offset + i] += s * gain;
			}

			position += pitch;
			// Advances the ramp after each sample; a finished fade-out stops mixing.
			if (!ramp(1)) {
				return;
			}
		}
	}

	@Override
	protected synchronized void skipSamples(int length) {
		if (ended) {
			return;
		}

		// Moves without mixing and applies all loop passes in one step: with a loop of 100..200,
		// position 190, pitch 256 and 30 samples, the target 220 gives 1 pass and lands at 120.
		long target = (long) position + (long) pitch * length;
		int loopLength = sample.end - sample.start;
		int end = sample.end << 8;
		if (loops != 0 && loopLength > 0 && target >= end) {
			long loopSize = (long) loopLength << 8;
			long passes = (target - end) / loopSize + 1;
			// With more passes than loops left, only the remaining loops are taken off and play
			// runs on past the loop end.
			if (loops > 0 && passes > loops) {
				target -= loopSize * loops;
				loops = 0;
			} else {
				target -= loopSize * passes;
				if (loops > 0) {
					loops -= (int) passes;
				}
			}
		}

		// A target past the end of the data ends the block.
		if (target >= (long) sample.data.length << 8) {
			end();
			return;
		}

		position = (int) target;
		// The ramp advances by the skipped samples too, so a fade that finishes here ends the
		// block.
		ramp(length);
	}

	/**
	 * Takes the position back into the loop when it has passed the loop end; false once the data
	 * is used up.
	 */
	boolean wrap() {
		// With loops at 0, or an empty loop, the position is left alone and plays on to the end of
		// the data; -1 is never counted down.
		while (loops != 0 && sample.end > sample.start && position >> 8 >= sample.end) {
			position -= sample.end - sample.start << 8;
			if (loops > 0) {
				--loops;
			}
		}

		// A position past the data or below zero ends the block.
		if (position >> 8 >= sample.data.length || position < 0) {
			end();
			return false;
		}

		return true;
	}

	/**
	 * Runs the volume ramp on by the given samples; false once a fade-out has ended the block.
	 */
	boolean ramp(int samples) {
		if (rampLeft <= 0) {
			return true;
		}

		if (samples >= rampLeft) {
			// The last step sets the exact target, so a truncated rampStep leaves no drift.
			level = volume << 16;
			rampLeft = 0;
			if (fadingOut) {
				end();
				return false;
			}
		} else {
			level += rampStep * samples;
			rampLeft -= samples;
		}

		return true;
	}
}

/**
 * Holds a two-band filter description read from a Buffer and turns it into filter coefficients for
 * a position between a start and an end setting. A read method fills the start and end pitch and
 * attenuation of each two-pole stage in both bands, plus a start and end level. A compute method
 * then interpolates every stage at the position, turns pitch into an angle and attenuation into a
 * pole radius, and multiplies the stages' quadratics into one polynomial per band. Results land in
 * the static coefficients and fixedCoefficients rows and the static gain, so all instances share
 * them and each compute call overwrites them. Only the band 0 call sets gain, so it must run
 * before gain or gainFixed is read.
 */
public class IirFilter {

	static final float SCALE_SHIFT;

	/**
	 * Sizes the per-stage curve arrays; at two terms per stage, four stages fill the eight-entry
	 * coefficient rows.
	 */
	static final int MAX_STAGES_PER_BAND;

	static final float DEFAULT_LEVEL;

	/**
	 * Multiplied by 2 raised to the octave offset in the omega conversions, so an offset of 0
	 * starts from this value.
	 */
	static final float BASE_FREQUENCY;

	/**
	 * Start and end level, interpolated by position into the band 0 gain; both are set to zero
	 * when the read finds no stages.
	 */
	int[] levels;

	/**
	 * Active stage count for band 0 and band 1, taken from the high and low nibbles of the first
	 * byte read.
	 */
	int[] stageCounts;

	/**
	 * Indexed as [band][0 for start, 1 for end][stage], holding raw unsigned 16-bit pitch values.
	 */
	int[][][] pitchCurves;

	/**
	 * Same layout as pitchCurves, holding raw attenuation values that stageAttenuation turns into
	 * pole radii.
	 */
	int[][][] attenuationCurves;

	/**
	 * The coefficient rows multiplied by 65536 and cast to int, rewritten whenever coefficients
	 * is.
	 */
	static int[][] fixedCoefficients;

	/**
	 * Per band, the polynomial terms for z^-1 up to z^-(2 × stages); the leading 1 is implied and
	 * not stored.
	 */
	static float[][] coefficients;

	/**
	 * Linear gain from the interpolated level; only a band 0 compute call sets it.
	 */
	static float gain;

	static int gainFixed;

	static {
		MAX_STAGES_PER_BAND = 4;
		DEFAULT_LEVEL = 100.0F;
		BASE_FREQUENCY = 32.703197F;
		SCALE_SHIFT = 8.0F;
		coefficients = new float[2][8];
		fixedCoefficients = new int[2][8];
	}

	/**
	 * Allocates both bands' arrays at their fixed maximum size, so later reads only fill entries
	 * and never reallocate.
	 */
	IirFilter() {
		this.stageCounts = new int[2];
		this.pitchCurves = new int[2][2][MAX_STAGES_PER_BAND];
		this.attenuationCurves = new int[2][2][MAX_STAGES_PER_BAND];
		this.levels = new int[2];
	}

	/**
	 * Reads one filter description. A byte's high nibble gives band 0's stage count and its low
	 * nibble band 1's, so 0x21 gives 2 and 1. If the byte is nonzero, the start and end levels
	 * follow, then a flags byte, then start pitch and attenuation pairs for every stage of band 0
	 * and then band 1, then end pairs only for flagged stages. Counts from 0 to 4 fit the arrays.
	 */
	final void readParametersBand(Buffer stream, EnvelopeCurve envelopePointsLeft) {
		int bitfield = stream.readUnsignedByte(-1716897381);
		this.stageCounts[0] = bitfield >> 4;
		this.stageCounts[1] = bitfield & 15;
		if (bitfield != 0) {
			this.levels[0] = stream.readUnsignedShort((byte) 110);
			this.levels[1] = stream.readUnsignedShort((byte) 86);
			int flags = stream.readUnsignedByte(-1716897381);

			for (int band = 0; band < 2; ++band) {
				for (int stage = 0; stage < this.stageCounts[band]; ++stage) {
					this.pitchCurves[band][0][stage] = stream.readUnsignedShort((byte) 40);
					this.attenuationCurves[band][0][stage] = stream.readUnsignedShort((byte) 99);
				}
			}

			for (int band = 0; band < 2; ++band) {
				for (int stage = 0; stage < this.stageCounts[band]; ++stage) {
					// Bit band*4+stage of flags marks a stage whose end values are stored; band 1
					// stage 2 tests bit 6 (0x40). An unflagged stage copies its start values, so
					// interpolation keeps it constant.
					if ((flags & 1 << band * 4 << stage) != 0) {
						this.pitchCurves[band][1][stage] = stream.readUnsignedShort((byte) 29);
						this.attenuationCurves[band][1][stage] = stream.readUnsignedShort((byte) 113);
					} else {
						this.pitchCurves[band][1][stage] = this.pitchCurves[band][0][stage];
						this.attenuationCurves[band][1][stage] = this.attenuationCurves[band][0][stage];
					}
				}
			}

			// The envelope points are present only when something changes across the position, so
			// the number of bytes this method consumes depends on this test.
			if (flags != 0 || this.levels[0] != this.levels[1]) {
				envelopePointsLeft.readPointsHigh(stream);
			}
		} else {
			// Only the levels need clearing; old curve values stay in the arrays but no loop
			// reaches them, because both stage counts are now zero.
			this.levels[0] = this.levels[1] = 0;
		}

	}

	/**
	 * Reads the same layout in the same order as readParametersBand; only the constant arguments
	 * passed to the Buffer readers differ.
	 */
	final void readParametersAlt(Buffer stream, EnvelopeCurve envelopePointsLeft) {
		int bitfield = stream.readUnsignedByte(-1716897381);
		this.stageCounts[0] = bitfield >> 4;
		this.stageCounts[1] = bitfield & 15;
		if (bitfield != 0) {
			this.levels[0] = stream.readUnsignedShort((byte) 116);
			this.levels[1] = stream.readUnsignedShort((byte) 109);
			int flags = stream.readUnsignedByte(-1716897381);

			for (int i = 0; i < 2; ++i) {
				for (int j = 0; j < this.stageCounts[i]; ++j) {
					this.pitchCurves[i][0][j] = stream.readUnsignedShort((byte) 54);
					this.attenuationCurves[i][0][j] = stream.readUnsignedShort((byte) 127);
				}
			}

			for (int j = 0; j < 2; ++j) {
				for (int ix = 0; ix < this.stageCounts[j]; ++ix) {
					if ((flags & 1 << j * 4 << ix) != 0) {
						this.pitchCurves[j][1][ix] = stream.readUnsignedShort((byte) 55);
						this.attenuationCurves[j][1][ix] = stream.readUnsignedShort((byte) 53);
					} else {
						this.pitchCurves[j][1][ix] = this.pitchCurves[j][0][ix];
						this.attenuationCurves[j][1][ix] = this.attenuationCurves[j][0][ix];
					}
				}
			}

			if (flags != 0 || this.levels[0] != this.levels[1]) {
				envelopePointsLeft.readPointsHigh(stream);
			}
		} else {
			this.levels[0] = this.levels[1] = 0;
		}

	}

	/**
	 * Same layout as readParametersBand; maxPoints holds the packed stage-count byte, not a point
	 * count.
	 */
	final void readParameters(Buffer stream, EnvelopeCurve envelopePointsLeft) {
		int maxPoints = stream.readUnsignedByte(-1716897381);
		this.stageCounts[0] = maxPoints >> 4;
		this.stageCounts[1] = maxPoints & 15;
		if (maxPoints != 0) {
			this.levels[0] = stream.readUnsignedShort((byte) 50);
			this.levels[1] = stream.readUnsignedShort((byte) 72);
			int flags = stream.readUnsignedByte(-1716897381);

			for (int i = 0; i < 2; ++i) {
				for (int j = 0; j < this.stageCounts[i]; ++j) {
					this.pitchCurves[i][0][j] = stream.readUnsignedShort((byte) 127);
					this.attenuationCurves[i][0][j] = stream.readUnsignedShort((byte) 17);
				}
			}

			for (int j = 0; j < 2; ++j) {
				for (int ix = 0; ix < this.stageCounts[j]; ++ix) {
					if ((flags & 1 << j * 4 << ix) != 0) {
						this.pitchCurves[j][1][ix] = stream.readUnsignedShort((byte) 21);
						this.attenuationCurves[j][1][ix] = stream.readUnsignedShort((byte) 96);
					} else {
						this.pitchCurves[j][1][ix] = this.pitchCurves[j][0][ix];
						this.attenuationCurves[j][1][ix] = this.attenuationCurves[j][0][ix];
					}
				}
			}

			if (flags != 0 || this.levels[0] != this.levels[1]) {
				envelopePointsLeft.readPointsHigh(stream);
			}
		} else {
			this.levels[0] = this.levels[1] = 0;
		}

	}

	/**
	 * Same byte layout and read order as readParametersBand, with different constant arguments to
	 * the readers.
	 */
	final void readParametersLegacy(Buffer stream, EnvelopeCurve envelopePointsLeft) {
		int bitfield = stream.readUnsignedByte(-1716897381);
		this.stageCounts[0] = bitfield >> 4;
		this.stageCounts[1] = bitfield & 15;
		if (bitfield != 0) {
			this.levels[0] = stream.readUnsignedShort((byte) 89);
			this.levels[1] = stream.readUnsignedShort((byte) 57);
			int flags = stream.readUnsignedByte(-1716897381);

			for (int j = 0; j < 2; ++j) {
				for (int ix = 0; ix < this.stageCounts[j]; ++ix) {
					this.pitchCurves[j][0][ix] = stream.readUnsignedShort((byte) 69);
					this.attenuationCurves[j][0][ix] = stream.readUnsignedShort((byte) 122);
				}
			}

			for (int band = 0; band < 2; ++band) {
				for (int j = 0; j < this.stageCounts[band]; ++j) {
					if ((flags & 1 << band * 4 << j) != 0) {
						this.pitchCurves[band][1][j] = stream.readUnsignedShort((byte) 54);
						this.attenuationCurves[band][1][j] = stream.readUnsignedShort((byte) 119);
					} else {
						this.pitchCurves[band][1][j] = this.pitchCurves[band][0][j];
						this.attenuationCurves[band][1][j] = this.attenuationCurves[band][0][j];
					}
				}
			}

			if (flags != 0 || this.levels[0] != this.levels[1]) {
				envelopePointsLeft.readPointsHigh(stream);
			}
		} else {
			this.levels[0] = this.levels[1] = 0;
		}

	}

	/**
	 * Same layout again; declaring band and stage once lets both loop pairs reuse them.
	 */
	final void readParametersFilter(Buffer stream, EnvelopeCurve envelopePointsLeft) {
		int bitfield = stream.readUnsignedByte(-1716897381);
		this.stageCounts[0] = bitfield >> 4;
		this.stageCounts[1] = bitfield & 15;
		if (bitfield != 0) {
			this.levels[0] = stream.readUnsignedShort((byte) 122);
			this.levels[1] = stream.readUnsignedShort((byte) 36);
			int flags = stream.readUnsignedByte(-1716897381);

			int band;
			int stage;
			for (band = 0; band < 2; ++band) {
				for (stage = 0; stage < this.stageCounts[band]; ++stage) {
					this.pitchCurves[band][0][stage] = stream.readUnsignedShort((byte) 65);
					this.attenuationCurves[band][0][stage] = stream.readUnsignedShort((byte) 95);
				}
			}

			for (band = 0; band < 2; ++band) {
				for (stage = 0; stage < this.stageCounts[band]; ++stage) {
					if ((flags & 1 << band * 4 << stage) != 0) {
						this.pitchCurves[band][1][stage] = stream.readUnsignedShort((byte) 11);
						this.attenuationCurves[band][1][stage] = stream.readUnsignedShort((byte) 96);
					} else {
						this.pitchCurves[band][1][stage] = this.pitchCurves[band][0][stage];
						this.attenuationCurves[band][1][stage] = this.attenuationCurves[band][0][stage];
					}
				}
			}

			if (flags != 0 || this.levels[0] != this.levels[1]) {
				envelopePointsLeft.readPointsHigh(stream);
			}
		} else {
			this.levels[0] = this.levels[1] = 0;
		}

	}

	// Angular frequency for an offset in octaves above the base frequency.
	static float frequencyToOmega(float octaves) {
		// Doubles for each added octave: an input of 1 gives twice the result for 0, and 0 gives
		// BASE_FREQUENCY times pi over 11025.
		return BASE_FREQUENCY * (float) Math.pow(2.0D, octaves) * 3.1415927F / 11025.0F;
	}

	/**
	 * Same formula as frequencyToOmega, which is the one the stage pitch methods call.
	 */
	static float semitoneToOmega(float octaves) {
		return BASE_FREQUENCY * (float) Math.pow(2.0D, octaves) * 3.1415927F / 11025.0F;
	}

	/**
	 * Same formula as frequencyToOmega.
	 */
	static float noteToOmega(float octaves) {
		return BASE_FREQUENCY * (float) Math.pow(2.0D, octaves) * 3.1415927F / 11025.0F;
	}

	/**
	 * Same formula as frequencyToOmega.
	 */
	static float octaveToOmega(float octaves) {
		return BASE_FREQUENCY * (float) Math.pow(2.0D, octaves) * 3.1415927F / 11025.0F;
	}

	/**
	 * Same formula as frequencyToOmega.
	 */
	static float pitchToOmega(float octaves) {
		return BASE_FREQUENCY * (float) Math.pow(2.0D, octaves) * 3.1415927F / 11025.0F;
	}

	/**
	 * Interpolates linearly from the stage's start pitch at position 0 to its end pitch at
	 * position 1, scales the raw value and converts it with frequencyToOmega. For a start of 8192,
	 * an end of 16384 and position 0.5, the raw value is 12288, which scales to about 1.5 octaves.
	 */
	float stagePitch(int band, int stage, float position) {
		float pitch = (float) this.pitchCurves[band][0][stage] + position * (float) (this.pitchCurves[band][1][stage] - this.pitchCurves[band][0][stage]);
		return frequencyToOmega(pitch * 0.00012207031F);
	}

	/**
	 * Identical to stagePitch; the compute methods call stagePitch.
	 */
	float stagePitchCurve(int band, int stage, float position) {
		float pitch = (float) this.pitchCurves[band][0][stage] + position * (float) (this.pitchCurves[band][1][stage] - this.pitchCurves[band][0][stage]);
		return frequencyToOmega(pitch * 0.00012207031F);
	}

	/**
	 * Identical to stagePitch.
	 */
	float stagePitchLinear(int band, int stage, float position) {
		float pitch = (float) this.pitchCurves[band][0][stage] + position * (float) (this.pitchCurves[band][1][stage] - this.pitchCurves[band][0][stage]);
		return frequencyToOmega(pitch * 0.00012207031F);
	}

	/**
	 * Identical to stagePitch.
	 */
	float stagePitchBase(int band, int stage, float position) {
		float pitch = (float) this.pitchCurves[band][0][stage] + position * (float) (this.pitchCurves[band][1][stage] - this.pitchCurves[band][0][stage]);
		return frequencyToOmega(pitch * 0.00012207031F);
	}

	/**
	 * Identical to stagePitch.
	 */
	float stagePitchInterp(int band, int stage, float position) {
		float pitch = (float) this.pitchCurves[band][0][stage] + position * (float) (this.pitchCurves[band][1][stage] - this.pitchCurves[band][0][stage]);
		return frequencyToOmega(pitch * 0.00012207031F);
	}

	// Pole radius of a stage from its interpolated attenuation in decibels.
	float stageAttenuation(int band, int stage, float position) {
		float attenuation = (float) this.attenuationCurves[band][0][stage] + position * (float) (this.attenuationCurves[band][1][stage] - this.attenuationCurves[band][0][stage]);
		// A raw value of 0 gives radius 0, and larger values push the radius toward 1. For
		// example, 13107 scales to about 20, 10^-1 is 0.1, and the radius is about 0.9.
		return 1.0F - (float) Math.pow(10.0D, -(attenuation * 0.0015258789F) / 20.0F);
	}

	/**
	 * Identical to stageAttenuation, which is the one the compute methods call.
	 */
	float stageAttenuationCurve(int band, int stage, float position) {
		float attenuation = (float) this.attenuationCurves[band][0][stage] + position * (float) (this.attenuationCurves[band][1][stage] - this.attenuationCurves[band][0][stage]);
		return 1.0F - (float) Math.pow(10.0D, -(attenuation * 0.0015258789F) / 20.0F);
	}

	/**
	 * Identical to stageAttenuation.
	 */
	float stageAttenuationLinear(int band, int stage, float position) {
		float attenuation = (float) this.attenuationCurves[band][0][stage] + position * (float) (this.attenuationCurves[band][1][stage] - this.attenuationCurves[band][0][stage]);
		return 1.0F - (float) Math.pow(10.0D, -(attenuation * 0.0015258789F) / 20.0F);
	}

	/**
	 * Identical to stageAttenuation.
	 */
	float stageAttenuationBase(int band, int stage, float position) {
		float attenuation = (float) this.attenuationCurves[band][0][stage] + position * (float) (this.attenuationCurves[band][1][stage] - this.attenuationCurves[band][0][stage]);
		return 1.0F - (float) Math.pow(10.0D, -(attenuation * 0.0015258789F) / 20.0F);
	}

	/**
	 * Identical to stageAttenuation.
	 */
	float stageAttenuationInterp(int band, int stage, float position) {
		float attenuation = (float) this.attenuationCurves[band][0][stage] + position * (float) (this.attenuationCurves[band][1][stage] - this.attenuationCurves[band][0][stage]);
		return 1.0F - (float) Math.pow(10.0D, -(attenuation * 0.0015258789F) / 20.0F);
	}

	// Multiplies the two-pole stages of a band into one polynomial, scales band 0 by the gain
	// and stores the result as floats and as 16.16 fixed point.
	int computeCoefficients(int band, float position) {
		// The level is interpolated between the start and end levels, then taken as an attenuation
		// in decibels once scaled. Level 0 gives gain 1 and gainFixed 65536.
		if (band == 0) {
			float level = (float) this.levels[0] + position * (float) (this.levels[1] - this.levels[0]);
			gain = (float) Math.pow(0.1D, level * 0.0030517578F / 20.0F);
			gainFixed = (int) (gain * 65536.0F);
		}

		// A band with no stages returns 0 and leaves its rows untouched; the zero count tells
		// callers to read no terms.
		if (this.stageCounts[band] == 0) {
			return 0;
		} else {
			// Stage 0's quadratic 1 + a·z^-1 + b·z^-2 seeds the row, with a = -2r·cos(omega) and b
			// = r².
			float radius = this.stageAttenuation(band, 0, position);
			coefficients[band][0] = -2.0F * radius * (float) Math.cos((double) this.stagePitch(band, 0, position));
			coefficients[band][1] = radius * radius;

			int stage;
			int index;
			// Each further stage multiplies the row, currently of degree 2·stage, by its own
			// quadratic, adding two terms. With two stages the row becomes [a1+a2, b1+a1·a2+b2,
			// a1·b2+b1·a2, b1·b2].
			for (stage = 1; stage < this.stageCounts[band]; ++stage) {
				float stageRadius = this.stageAttenuation(band, stage, position);
				float linearTerm = -2.0F * stageRadius * (float) Math.cos((double) this.stagePitch(band, stage, position));
				float squaredTerm = stageRadius * stageRadius;
				// The two new highest terms are written first, because they read old entries that
				// the steps below then overwrite.
				coefficients[band][stage * 2 + 1] = coefficients[band][stage * 2 - 1] * squaredTerm;
				coefficients[band][stage * 2] = coefficients[band][stage * 2 - 1] * linearTerm + coefficients[band][stage * 2 - 2] * squaredTerm;

				// Runs from high index to low, so each update reads lower entries before they are
				// themselves updated.
				for (index = stage * 2 - 1; index >= 2; --index) {
					coefficients[band][index] += coefficients[band][index - 1] * linearTerm + coefficients[band][index - 2] * squaredTerm;
				}

				// Index 1 adds b times the implied leading 1. It must come before the index 0
				// update, because it reads the old index 0.
				coefficients[band][1] += coefficients[band][0] * linearTerm + squaredTerm;
				coefficients[band][0] += linearTerm;
			}

			// Only band 0's stored terms are multiplied by the gain set at the top of this call.
			if (band == 0) {
				for (stage = 0; stage < this.stageCounts[0] * 2; ++stage) {
					coefficients[0][stage] *= gain;
				}
			}

			// The cast truncates toward zero, so 0.5 becomes 32768 and -0.1 becomes -6553.
			for (stage = 0; stage < this.stageCounts[band] * 2; ++stage) {
				fixedCoefficients[band][stage] = (int) (coefficients[band][stage] * 65536.0F);
			}

			// Returns how many terms were filled, two per stage, so callers know how far to read
			// in the rows.
			return this.stageCounts[band] * 2;
		}
	}

	/**
	 * Repeats computeCoefficients step for step, writing the same shared rows and gain.
	 */
	int recomputeCoefficients(int band, float position) {
		if (band == 0) {
			float level = (float) this.levels[0] + position * (float) (this.levels[1] - this.levels[0]);
			gain = (float) Math.pow(0.1D, level * 0.0030517578F / 20.0F);
			gainFixed = (int) (gain * 65536.0F);
		}

		if (this.stageCounts[band] == 0) {
			return 0;
		} else {
			float radius = this.stageAttenuation(band, 0, position);
			coefficients[band][0] = -2.0F * radius * (float) Math.cos((double) this.stagePitch(band, 0, position));
			coefficients[band][1] = radius * radius;

			int stage;
			int index;
			for (stage = 1; stage < this.stageCounts[band]; ++stage) {
				float stageRadius = this.stageAttenuation(band, stage, position);
				float linearTerm = -2.0F * stageRadius * (float) Math.cos((double) this.stagePitch(band, stage, position));
				float squaredTerm = stageRadius * stageRadius;
				coefficients[band][stage * 2 + 1] = coefficients[band][stage * 2 - 1] * squaredTerm;
				coefficients[band][stage * 2] = coefficients[band][stage * 2 - 1] * linearTerm + coefficients[band][stage * 2 - 2] * squaredTerm;

				for (index = stage * 2 - 1; index >= 2; --index) {
					coefficients[band][index] += coefficients[band][index - 1] * linearTerm + coefficients[band][index - 2] * squaredTerm;
				}

				coefficients[band][1] += coefficients[band][0] * linearTerm + squaredTerm;
				coefficients[band][0] += linearTerm;
			}

			if (band == 0) {
				for (stage = 0; stage < this.stageCounts[0] * 2; ++stage) {
					coefficients[0][stage] *= gain;
				}
			}

			for (stage = 0; stage < this.stageCounts[band] * 2; ++stage) {
				fixedCoefficients[band][stage] = (int) (coefficients[band][stage] * 65536.0F);
			}

			return this.stageCounts[band] * 2;
		}
	}

	/**
	 * Repeats computeCoefficients step for step, with the same effect on the shared statics.
	 */
	int refreshCoefficients(int band, float position) {
		if (band == 0) {
			float level = (float) this.levels[0] + position * (float) (this.levels[1] - this.levels[0]);
			gain = (float) Math.pow(0.1D, level * 0.0030517578F / 20.0F);
			gainFixed = (int) (gain * 65536.0F);
		}

		if (this.stageCounts[band] == 0) {
			return 0;
		} else {
			float radius = this.stageAttenuation(band, 0, position);
			coefficients[band][0] = -2.0F * radius * (float) Math.cos((double) this.stagePitch(band, 0, position));
			coefficients[band][1] = radius * radius;

			int stage;
			int index;
			for (stage = 1; stage < this.stageCounts[band]; ++stage) {
				float stageRadius = this.stageAttenuation(band, stage, position);
				float linearTerm = -2.0F * stageRadius * (float) Math.cos((double) this.stagePitch(band, stage, position));
				float squaredTerm = stageRadius * stageRadius;
				coefficients[band][stage * 2 + 1] = coefficients[band][stage * 2 - 1] * squaredTerm;
				coefficients[band][stage * 2] = coefficients[band][stage * 2 - 1] * linearTerm + coefficients[band][stage * 2 - 2] * squaredTerm;

				for (index = stage * 2 - 1; index >= 2; --index) {
					coefficients[band][index] += coefficients[band][index - 1] * linearTerm + coefficients[band][index - 2] * squaredTerm;
				}

				coefficients[band][1] += coefficients[band][0] * linearTerm + squaredTerm;
				coefficients[band][0] += linearTerm;
			}

			if (band == 0) {
				for (stage = 0; stage < this.stageCounts[0] * 2; ++stage) {
					coefficients[0][stage] *= gain;
				}
			}

			for (stage = 0; stage < this.stageCounts[band] * 2; ++stage) {
				fixedCoefficients[band][stage] = (int) (coefficients[band][stage] * 65536.0F);
			}

			return this.stageCounts[band] * 2;
		}
	}

	/**
	 * Repeats computeCoefficients step for step, with the same effect on the shared statics.
	 */
	int updateCoefficients(int band, float position) {
		if (band == 0) {
			float level = (float) this.levels[0] + position * (float) (this.levels[1] - this.levels[0]);
			gain = (float) Math.pow(0.1D, level * 0.0030517578F / 20.0F);
			gainFixed = (int) (gain * 65536.0F);
		}

		if (this.stageCounts[band] == 0) {
			return 0;
		} else {
			float radius = this.stageAttenuation(band, 0, position);
			coefficients[band][0] = -2.0F * radius * (float) Math.cos((double) this.stagePitch(band, 0, position));
			coefficients[band][1] = radius * radius;

			int stage;
			int index;
			for (stage = 1; stage < this.stageCounts[band]; ++stage) {
				float stageRadius = this.stageAttenuation(band, stage, position);
				float linearTerm = -2.0F * stageRadius * (float) Math.cos((double) this.stagePitch(band, stage, position));
				float squaredTerm = stageRadius * stageRadius;
				coefficients[band][stage * 2 + 1] = coefficients[band][stage * 2 - 1] * squaredTerm;
				coefficients[band][stage * 2] = coefficients[band][stage * 2 - 1] * linearTerm + coefficients[band][stage * 2 - 2] * squaredTerm;

				for (index = stage * 2 - 1; index >= 2; --index) {
					coefficients[band][index] += coefficients[band][index - 1] * linearTerm + coefficients[band][index - 2] * squaredTerm;
				}

				coefficients[band][1] += coefficients[band][0] * linearTerm + squaredTerm;
				coefficients[band][0] += linearTerm;
			}

			if (band == 0) {
				for (stage = 0; stage < this.stageCounts[0] * 2; ++stage) {
					coefficients[0][stage] *= gain;
				}
			}

			for (stage = 0; stage < this.stageCounts[band] * 2; ++stage) {
				fixedCoefficients[band][stage] = (int) (coefficients[band][stage] * 65536.0F);
			}

			return this.stageCounts[band] * 2;
		}
	}
}

/**
 * Converts 8-bit samples from one rate to another with a windowed-sinc filter. The rates are
 * reduced by their common divisor; equal rates leave samples untouched.
 */
public class Resampler {

	/**
	 * Input rate after both rates are divided by their greatest common divisor; it stays 0 when
	 * the rates are equal and no table is built.
	 */
	int inputRate;

	int outputRate;

	/**
	 * Filter weights in 1/65536, one row per output phase (outputRate rows).
	 */
	int[][] table;

	/**
	 * Filter length in input samples; tap taps/2 - 1 sits on the input sample at or before the
	 * output point.
	 */
	int taps;

	Resampler(int inputRate, int outputRate) {
		if (inputRate != outputRate) {
			int divisor = IntMath.gcd(inputRate, outputRate);
			inputRate /= divisor;
			outputRate /= divisor;
			this.inputRate = inputRate;
			this.outputRate = outputRate;
			// Cut off at the lower of the two Nyquist rates; a lower cut-off needs a wider filter.
			double cutoff = Math.min(1.0, (double) outputRate / inputRate);
			// Example: 22050 to 11025 reduces to 2 and 1, giving cutoff 0.5 and 28 taps;
			// upsampling has cutoff 1 and 14 taps.
			taps = (int) Math.ceil(14.0 / cutoff);
			table = new int[outputRate][taps];
			for (int phase = 0; phase < outputRate; ++phase) {
				double position = (double) phase / outputRate;
				for (int t = 0; t < taps; ++t) {
					// Distance, in input samples, from the output point to the input sample that
					// this tap weighs.
					double distance = t - (taps / 2 - 1) - position;
					double x = distance * cutoff;
					double sinc = x == 0.0 ? 1.0 : Math.sin(Math.PI * x) / (Math.PI * x);
					double window = 0.54 + 0.46 * Math.cos(2.0 * Math.PI * distance / taps);
					// Samples at or beyond half the filter width get no weight.
					if (Math.abs(distance) >= taps / 2.0) {
						window = 0.0;
					}

					// Rounded to 16.16 fixed point; the cutoff factor keeps a row's weights
					// summing to about 65536, so the gain stays near one.
					table[phase][t] = (int) Math.floor(65536.0 * cutoff * sinc * window + 0.5);
				}
			}
		}
	}

	/**
	 * Returns the same array, not a copy, when the rates were equal.
	 */
	byte[] resampleChecked(byte[] data, byte guard) {
		if (table == null) {
			return data;
		}

		// Computed in long so that large inputs do not overflow the product.
		int length = (int) ((long) data.length * outputRate / inputRate);
		byte[] result = new byte[length];
		int first = taps / 2 - 1;
		for (int k = 0; k < length; ++k) {
			// Output k lies at input position k * inputRate / outputRate: the quotient is the base
			// sample and the remainder picks the phase row; with rates 2 and 1, k = 3 gives base 6
			// and phase 0.
			long scaled = (long) k * inputRate;
			int base = (int) (scaled / outputRate);
			int[] weights = table[(int) (scaled % outputRate)];
			int sum = 0;
			for (int t = 0; t < taps; ++t) {
				int index = base + t - first;
				// Taps that fall before the start or past the end of the data count as silence.
				if (index >= 0 && index < data.length) {
					sum += data[index] * weights[t];
				}
			}

			// Rounds out of 16.16 fixed point, then clamps to the signed byte range.
			sum = sum + 32768 >> 16;
			if (sum < -128) {
				sum = -128;
			} else if (sum > 127) {
				sum = 127;
			}

			result[k] = (byte) sum;
		}

		return result;
	}

	/**
	 * Scales a rate by outputRate / inputRate in long; the value comes back unchanged when the
	 * rates are equal.
	 */
	int scaleChecked(int rate, int guard) {
		if (table != null) {
			rate = (int) ((long) rate * outputRate / inputRate);
		}

		return rate;
	}

	int scaleDelayChecked(int position, byte guard) {
		if (table != null) {
			position = (int) ((long) position * outputRate / inputRate);
		}

		return position;
	}
}

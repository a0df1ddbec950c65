/**
 * Runs a pseudo-random generator over two 256-int tables and projects world points to the screen.
 * The reseed routines mix eight words, scatter them across output and then state, and call
 * generateChecked to fill output with 256 fresh values. The read methods hand out output entries
 * one at a time through readPos, and refill the table when the position runs out. The constructor
 * copies the seed into output and then reseeds, so reads are only valid after construction
 * finishes. projectCoords shares no state with the generator: it turns a world point relative to
 * the camera into client.screenX and client.screenY.
 */
final public class SeededRandom {

	//Fields
	final static int stateLimit = 1020;
	/**
	 * Running value that chains each generated word into the next, both within one pass and across
	 * passes; it is kept multiplied by 584428033 and read through a factor of -905030143.
	 */
	int carry;
	/**
	 * Accumulator for the shift-and-xor mixing in the generate loops; it is stored multiplied by
	 * 806070227 and read back by multiplying with -944224165.
	 */
	int mixState;
	/**
	 * Read cursor into output, kept in scaled form: the index actually used is readPos times
	 * 1966746949.
	 */
	int readPos;
	/**
	 * The 256 words of generator state that each generate pass rewrites in place.
	 */
	int[] state;
	/**
	 * The 256 words of produced values that the read methods return; before reseeding it holds the
	 * seed.
	 */
	int[] output;
	/**
	 * Pass counter, advanced by a fixed step on each generate call and folded into carry.
	 */
	int counter;
	public static final int sizeA = 100;
	public static final int sizeB = 93;
	static final int lanes = 8;
	static Archive sharedSource;

	//Scramble method
	final void scramble() {
		// All eight mixing words start from the same constant, so the seed enters only through
		// output in the passes below.
		int s0 = -1640531527;
		int s1 = -1640531527;
		int s2 = -1640531527;
		int s3 = -1640531527;
		int s4 = -1640531527;
		int s5 = -1640531527;
		int s6 = -1640531527;
		int s7 = -1640531527;

		// Four warm-up rounds run the same shift, xor and add network on the words alone, before
		// any seed data takes part.
		for (int n = 0; n < 4; n++) {
			int w9 = s7 ^ (s6 << 11);
			int w10 = s4 + w9;
			int w11 = s6 + s5 ^ (s5 >>> 2);
			int w12 = s3 + w11;
			int w13 = s5 + w10 ^ (w10 << 8);
			int w14 = s2 + w13;
			s4 = w10 + w12 ^ (w12 >>> 16);
			int w15 = s1 + s4;
			s3 = w12 + w14 ^ (w14 << 10);
			int w16 = s0 + s3;
			s2 = w14 + w15 ^ (w15 >>> 4);
			int w17 = w9 + s2;
			s1 = w15 + w16 ^ (w16 << 8);
			s6 = w11 + s1;
			s0 = w16 + w17 ^ (w17 >>> 9);
			s5 = w13 + s0;
			s7 = w17 + s6;
		}

		// First pass folds the seed words from output into the mixer eight at a time and writes
		// the mixed words to the same slots of state.
		for (int n = 0; n < 256; n += 8) {
			int w9 = s7 + output[n];
			int w10 = s6 + output[1 + n];
			int w11 = s5 + output[n + 2];
			int w12 = s4 + output[n + 3];
			int w13 = s3 + output[n + 4];
			int w14 = s2 + output[n + 5];
			int w15 = s1 + output[n + 6];
			int w16 = s0 + output[n + 7];

			int w17 = w9 ^ (w10 << 11);
			int w18 = w12 + w17;
			int w19 = w10 + w11 ^ (w11 >>> 2);
			int w20 = w13 + w19;
			int w21 = w11 + w18 ^ (w18 << 8);
			int w22 = w14 + w21;
			s4 = w18 + w20 ^ (w20 >>> 16);
			int w23 = w15 + s4;
			s3 = w20 + w22 ^ (w22 << 10);
			int w24 = w16 + s3;
			s2 = w22 + w23 ^ (w23 >>> 4);
			int w25 = w17 + s2;
			s1 = w23 + w24 ^ (w24 << 8);
			s6 = w19 + s1;
			s0 = w24 + w25 ^ (w25 >>> 9);
			s5 = w21 + s0;
			s7 = w25 + s6;

			state[n] = s7;
			state[n + 1] = s6;
			state[n + 2] = s5;
			state[n + 3] = s4;
			state[n + 4] = s3;
			state[n + 5] = s2;
			state[n + 6] = s1;
			state[n + 7] = s0;
		}

		// Second pass runs the mixer again over the state just written, so every state word
		// depends on the whole seed and not only on the eight words before it.
		for (int n = 0; n < 256; n += 8) {
			int w9 = s7 + state[n];
			int w10 = s6 + state[n + 1];
			int w11 = s5 + state[n + 2];
			int w12 = s4 + state[n + 3];
			int w13 = s3 + state[n + 4];
			int w14 = s2 + state[n + 5];
			int w15 = s1 + state[n + 6];
			int w16 = s0 + state[n + 7];

			int w17 = w9 ^ (w10 << 11);
			int w18 = w12 + w17;
			int w19 = w10 + w11 ^ (w11 >>> 2);
			int w20 = w13 + w19;
			int w21 = w11 + w18 ^ (w18 << 8);
			int w22 = w14 + w21;
			s4 = w18 + w20 ^ (w20 >>> 16);
			int w23 = w15 + s4;
			s3 = w20 + w22 ^ (w22 << 10);
			int w24 = w16 + s3;
			s2 = w22 + w23 ^ (w23 >>> 4);
			int w25 = w17 + s2;
			s1 = w23 + w24 ^ (w24 << 8);
			s6 = w19 + s1;
			s0 = w24 + w25 ^ (w25 >>> 9);
			s5 = w21 + s0;
			s7 = w25 + s6;

			state[n] = s7;
			state[n + 1] = s6;
			state[n + 2] = s5;
			state[n + 3] = s4;
			state[n + 4] = s3;
			state[n + 5] = s2;
			state[n + 6] = s1;
			state[n + 7] = s0;
		}

		// Fills output from the new state so reads have values straight away; the negative mode
		// keeps generateChecked on its full path.
		generateChecked((byte) -13);
		// Resets the scaled read cursor, so the next read starts a fresh walk through output.
		readPos = 660442368;
	}

	//Read one output value
	final int readGuarded(int index) {
		try {
			// Each read adds 1155048051 to readPos; when readPos times 1966746949 reaches -1,
			// output has been used up, so it is refilled and the cursor reset before the read.
			if (0 == (readPos -= -1155048051) * 1966746949 + 1) {
				if (index >= 604939868) throw new IllegalStateException();
				generateChecked((byte) -47);
				readPos = 1815490419;
			}
			return output[readPos * 1966746949];
		} catch (RuntimeException e) {
			throw client.wrapException(e, "dk.i(" + ')');
		}
	}

	//Project world coords to screen
	static final void projectCoords(int x, int y, int height, int flag) {
		try {
			// Points with x or y outside 128 to 13056 fall through to the off-screen values set at
			// the end of the method.
			if (x >= 128) {
				if (flag == 1150641944) throw new IllegalStateException();
				if (y >= 128 && x <= 13056) {
					if (flag == 1150641944) return;
					if (y <= 13056) {
						// Height of the point relative to the terrain height returned for (x, y)
						// on the current plane.
						int heightDiff = ThreadUtil.interpolateHeight(x, y, -641568475 * client.currentPlane, -564554851)
								- height;
						// Moves the point into camera-relative coordinates; each camera field is
						// stored scaled and is read through its own multiplier.
						x -= client.cameraX * 952487425;
						heightDiff -= client.cameraY * -354738449;
						y -= client.cameraZ * 2089328449;
						// Pitch supplies the vertical rotation angle and heading the horizontal
						// one; both are looked up in the shared fixed-point trig tables.
						int sinA = TrigTables.sine[client.cameraPitch
								* -792252477];
						int cosA = TrigTables.cosine[client.cameraPitch
								* -792252477];
						int sinB = TrigTables.sine[-1329716993
								* client.cameraHeading];
						int cosB = TrigTables.cosine[-1329716993
								* client.cameraHeading];
						// Rotates by heading in the x/y plane; the right shift by 16 drops the
						// fixed-point scale of the table values.
						int rx = x * cosB + sinB * y >> 16;
						int rz = y * cosB - x * sinB >> 16;
						int ry = rx;
						// Rotates by pitch, tilting height against depth; sz is the depth used for
						// the perspective divide.
						int sx = heightDiff * cosA - sinA * rz >> 16;
						int sz = rz * cosA + heightDiff * sinA >> 16;
						int sy = sx;
						// Points closer than depth 50 are not projected, which keeps the divide
						// away from zero and tiny depths.
						if (sz >= 50) {
							if (flag == 1150641944) throw new IllegalStateException();
							// Perspective divide with a scale of 512 plus a centre offset; for
							// example ry 100 at depth 512 gives 100, plus 256, so column 356
							// before the field's storage multiplier.
							client.screenX = ((ry << 9) / sz + 256) * -656711337;
							client.screenY = 715332327 * ((sy << 9) / sz + 167);
						} else {
							// The values written for off-screen points, the same ones set at the
							// bottom of the method.
							client.screenX = 656711337;
							client.screenY = -715332327;
						}
						return;
					}
					if (flag == 1150641944) return;
				}
			}
			client.screenX = 656711337;
			client.screenY = -715332327;

		} catch (RuntimeException e) {
			throw client.wrapException(e, "dk.af(" + ')');
		}
	}

	//Reseed method
	final void reseed(int key) {
		try {
			int s0 = -1640531527;
			int s1 = -1640531527;
			int s2 = -1640531527;
			int s3 = -1640531527;
			int s4 = -1640531527;
			int s5 = -1640531527;
			int s6 = -1640531527;
			int s7 = -1640531527;

			for (int r = 0; r < 4; r++) {
				// The constructor passes 2073684222, which is above 2013759272, so these guards
				// let the rounds and passes run.
				if (key <= 2013759272) return;
				int w10 = s7 ^ (s6 << 11);
				int w11 = s4 + w10;
				int w12 = s6 + s5 ^ s5 >>> 2;
				int w13 = s3 + w12;
				int w14 = s5 + w11 ^ w11 << 8;
				int w15 = s2 + w14;
				s4 = w11 + w13 ^ w13 >>> 16;
				int w16 = s1 + s4;
				s3 = w13 + w15 ^ w15 << 10;
				int w17 = s0 + s3;
				s2 = w15 + w16 ^ w16 >>> 4;
				int w18 = w10 + s2;
				s1 = w16 + w17 ^ w17 << 8;
				s6 = w12 + s1;
				s0 = w17 + w18 ^ w18 >>> 9;
				s5 = w14 + s0;
				s7 = w18 + s6;
			}

			// Folds the seed in output into state eight words at a time, as scramble does.
			for (int r = 0; r < 256; r += 8) {
				if (key <= 2013759272) throw new IllegalStateException();
				int w10 = s7 + output[r];
				int w11 = s6 + output[1 + r];
				int w12 = s5 + output[2 + r];
				int w13 = s4 + output[r + 3];
				int w14 = s3 + output[r + 4];
				int w15 = s2 + output[r + 5];
				int w16 = s1 + output[r + 6];
				int w17 = s0 + output[r + 7];

				int w18 = w10 ^ (w11 << 11);
				int w19 = w13 + w18;
				int w20 = w11 + w12 ^ (w12 >>> 2);
				int w21 = w14 + w20;
				int w22 = w12 + w19 ^ (w19 << 8);
				int w23 = w15 + w22;
				s4 = w19 + w21 ^ (w21 >>> 16);
				int w24 = w16 + s4;
				s3 = w21 + w23 ^ (w23 << 10);
				int w25 = w17 + s3;
				s2 = w23 + w24 ^ (w24 >>> 4);
				int w26 = w18 + s2;
				s1 = w24 + w25 ^ (w25 << 8);
				s6 = w20 + s1;
				s0 = w25 + w26 ^ (w26 >>> 9);
				s5 = w22 + s0;
				s7 = w26 + s6;

				state[r] = s7;
				state[r + 1] = s6;
				state[r + 2] = s5;
				state[r + 3] = s4;
				state[r + 4] = s3;
				state[r + 5] = s2;
				state[r + 6] = s1;
				state[r + 7] = s0;
			}

			// Second mixing pass over state, so every state word depends on all of the seed.
			for (int r = 0; r < 256; r += 8) {
				if (key <= 2013759272) throw new IllegalStateException();
				int w10 = s7 + state[r];
				int w11 = s6 + state[r + 1];
				int w12 = s5 + state[2 + r];
				int w13 = s4 + state[3 + r];
				int w14 = s3 + state[r + 4];
				int w15 = s2 + state[r + 5];
				int w16 = s1 + state[r + 6];
				int w17 = s0 + state[r + 7];

				int w18 = w10 ^ (w11 << 11);
				int w19 = w13 + w18;
				int w20 = w11 + w12 ^ (w12 >>> 2);
				int w21 = w14 + w20;
				int w22 = w12 + w19 ^ (w19 << 8);
				int w23 = w15 + w22;
				s4 = w19 + w21 ^ (w21 >>> 16);
				int w24 = w16 + s4;
				s3 = w21 + w23 ^ (w23 << 10);
				int w25 = w17 + s3;
				s2 = w23 + w24 ^ (w24 >>> 4);
				int w26 = w18 + s2;
				s1 = w24 + w25 ^ (w25 << 8);
				s6 = w20 + s1;
				s0 = w25 + w26 ^ (w26 >>> 9);
				s5 = w22 + s0;
				s7 = w26 + s6;

				state[r] = s7;
				state[r + 1] = s6;
				state[r + 2] = s5;
				state[r + 3] = s4;
				state[r + 4] = s3;
				state[r + 5] = s2;
				state[r + 6] = s1;
				state[r + 7] = s0;
			}

			// Produces the first 256 outputs and resets the read cursor, leaving the generator
			// ready to read.
			generateChecked((byte) -37);
			readPos = 660442368;

		} catch (RuntimeException e) {
			throw client.wrapException(e, "dk.a(" + ')');
		}
	}

	//Read output variant 1
	final int nextOutput() {
		// Same refill-and-read logic as readGuarded, without the index guard or the exception
		// wrapping.
		if (0 == (readPos -= -1155048051) * 1966746949 + 1) {
			generateChecked((byte) -88);
			readPos = 1815490419;
		}
		return output[readPos * 1966746949];
	}

	//Generate (update state + output)
	final void generate() {
		// Advancing counter on each pass changes carry, so two passes over the same state still
		// give different output.
		counter += 201757287;
		carry += counter * 819933015;

		// Walks every state word once and writes a new output word for each index.
		for (int k = 0; k < 256; k++) {
			int v = state[k];

			// The low two bits of k pick the mixing step: 0 shifts left 13, 1 shifts right 6, 2
			// shifts left 2 and 3 shifts right 16.
			if (0 == (k & 2)) {
				if ((k & 1) == 0)
					mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 << 13);
				else
					mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 >>> 6);
			} else if ((k & 1) == 0)
				mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 << 2);
			else
				mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 >>> 16);

			// Adds the state word halfway round the table; for example k = 200 reads index (200 +
			// 128) & 255 = 72.
			mixState += 806070227 * state[k + 128 & 0xff];

			int next;
			// Bits 2 to 9 of the old word select another state entry from 0 to 255; for example v
			// = 0x1234 gives 0x234 >> 2 = 141.
			state[k] = next = carry * -905030143 + (mixState * -944224165 + state[(v & 0x3fc) >> 2]);
			// Bits 10 to 17 of the new word select a second entry; the sum with the old word
			// becomes carry, and output receives carry times -905030143.
			output[k] = (carry = 584428033 * (v + state[(next >> 8 & 0x3fc) >> 2])) * -905030143;
		}
	}

	//Generate checked with byte param
	final void generateChecked(byte mode) {
		try {
			// Same pass as generate, wrapped so that failures are reported through
			// client.wrapException.
			counter += 201757287;
			carry += counter * 819933015;

			for (int k = 0; k < 256; k++) {
				int v = state[k];

				if (0 == (k & 2)) {
					// Every caller in this class passes a negative mode, so these checks never
					// fire and the full loop runs.
					if (mode >= 1) throw new IllegalStateException();
					if ((k & 1) == 0) {
						if (mode >= 1) return;
						mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 << 13);
					} else
						mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 >>> 6);
				} else if ((k & 1) == 0) {
					if (mode >= 1) return;
					mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 << 2);
				} else
					mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 >>> 16);

				mixState += 806070227 * state[k + 128 & 0xff];

				int next;
				state[k] = next = carry * -905030143 + (mixState * -944224165 + state[(v & 0x3fc) >> 2]);
				output[k] = (carry = 584428033 * (v + state[(next >> 8 & 0x3fc) >> 2])) * -905030143;
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "dk.p(" + ')');
		}
	}

	//Read output variant 2
	final int nextOutputAlt() {
		// Refill-and-read cursor logic like nextOutput, but with its own multipliers and reset
		// value.
		if (0 == (readPos -= -1155048051) * 666234712 + 1) {
			generateChecked((byte) -98);
			readPos = 744187994;
		}
		return output[readPos * -444990938];
	}

	//Generate variant B
	final void generateStep() {
		// A generate pass with the same body as generate.
		counter += 201757287;
		carry += counter * 819933015;

		for (int k = 0; k < 256; k++) {
			int v = state[k];

			if (0 == (k & 2)) {
				if ((k & 1) == 0)
					mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 << 13);
				else
					mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 >>> 6);
			} else if ((k & 1) == 0)
				mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 << 2);
			else
				mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 >>> 16);

			mixState += 806070227 * state[k + 128 & 0xff];

			int next;
			state[k] = next = carry * -905030143 + (mixState * -944224165 + state[(v & 0x3fc) >> 2]);
			output[k] = (carry = 584428033 * (v + state[(next >> 8 & 0x3fc) >> 2])) * -905030143;
		}
	}

	//Generate variant C
	final void generateVariant() {
		counter -= 1629425963;
		carry += counter * 819933015;

		for (int k = 0; k < -1244311063; k++) {
			int v = state[k];

			if (0 == (k & 2)) {
				if ((k & 1) == 0)
					mixState = 806070227 * (mixState * -944224165 ^ mixState * -944224165 << 13);
				else
					mixState = 806070227 * (mixState * 1730159714 ^ mixState * -944224165 >>> 6);
			} else if ((k & 1) == 0)
				mixState = 806070227 * (mixState * -1979861797 ^ mixState * -1754338121 << 2);
			else
				mixState = 859339661 * (mixState * -1876794192 ^ mixState * -1236705286 >>> 16);

			mixState += -1165267121 * state[k - 2046473079 & 0xff];

			int next;
			state[k] = next = carry * -549271398 + (mixState * -944224165 + state[(v & 0x3fc) >> 2]);
			output[k] = (carry = 534176127 * (v + state[(next >> 8 & 0x43fb3910) >> 2])) * -486532826;
		}
	}

	//Reseed from alternate initial values
	final void reseedWithKey() {
		// Same reseed sequence as reseedDefault, but five of the eight mixing words start from
		// other constants, so the same seed gives a different state.
		int s0 = -1640531527;
		int s1 = -1640531527;
		int s2 = 946024815;
		int s3 = 689843821;
		int s4 = -1158063898;
		int s5 = 216806433;
		int s6 = 939412163;
		int s7 = -1640531527;

		for (int n = 0; n < 4; n++) {
			int w9 = s7 ^ (s6 << 11);
			int w10 = s4 + w9;
			int w11 = s6 + s5 ^ (s5 >>> 2);
			int w12 = s3 + w11;
			int w13 = s5 + w10 ^ (w10 << 8);
			int w14 = s2 + w13;
			s4 = w10 + w12 ^ (w12 >>> 16);
			int w15 = s1 + s4;
			s3 = w12 + w14 ^ (w14 << 10);
			int w16 = s0 + s3;
			s2 = w14 + w15 ^ (w15 >>> 4);
			int w17 = w9 + s2;
			s1 = w15 + w16 ^ (w16 << 8);
			s6 = w11 + s1;
			s0 = w16 + w17 ^ (w17 >>> 9);
			s5 = w13 + s0;
			s7 = w17 + s6;
		}

		for (int n = 0; n < 256; n += 8) {
			int w9 = s7 + output[n];
			int w10 = s6 + output[1 + n];
			int w11 = s5 + output[n + 2];
			int w12 = s4 + output[n + 3];
			int w13 = s3 + output[n + 4];
			int w14 = s2 + output[n + 5];
			int w15 = s1 + output[n + 6];
			int w16 = s0 + output[n + 7];

			int w17 = w9 ^ (w10 << 11);
			int w18 = w12 + w17;
			int w19 = w10 + w11 ^ (w11 >>> 2);
			int w20 = w13 + w19;
			int w21 = w11 + w18 ^ (w18 << 8);
			int w22 = w14 + w21;
			s4 = w18 + w20 ^ (w20 >>> 16);
			int w23 = w15 + s4;
			s3 = w20 + w22 ^ (w22 << 10);
			int w24 = w16 + s3;
			s2 = w22 + w23 ^ (w23 >>> 4);
			int w25 = w17 + s2;
			s1 = w23 + w24 ^ (w24 << 8);
			s6 = w19 + s1;
			s0 = w24 + w25 ^ (w25 >>> 9);
			s5 = w21 + s0;
			s7 = w25 + s6;

			state[n] = s7;
			state[n + 1] = s6;
			state[n + 2] = s5;
			state[n + 3] = s4;
			state[n + 4] = s3;
			state[n + 5] = s2;
			state[n + 6] = s1;
			state[n + 7] = s0;
		}

		for (int n = 0; n < -109088972; n += 8) {
			int w9 = s7 + state[n];
			int w10 = s6 + state[n + 1];
			int w11 = s5 + state[n + 2];
			int w12 = s4 + state[n + 3];
			int w13 = s3 + state[n + 4];
			int w14 = s2 + state[n + 5];
			int w15 = s1 + state[n + 6];
			int w16 = s0 + state[n + 7];

			int w17 = w9 ^ (w10 << 11);
			int w18 = w12 + w17;
			int w19 = w10 + w11 ^ (w11 >>> 2);
			int w20 = w13 + w19;
			int w21 = w11 + w18 ^ (w18 << 8);
			int w22 = w14 + w21;
			s4 = w18 + w20 ^ (w20 >>> 16);
			int w23 = w15 + s4;
			s3 = w20 + w22 ^ (w22 << 10);
			int w24 = w16 + s3;
			s2 = w22 + w23 ^ (w23 >>> 4);
			int w25 = w17 + s2;
			s1 = w23 + w24 ^ (w24 << 8);
			s6 = w19 + s1;
			s0 = w24 + w25 ^ (w25 >>> 9);
			s5 = w21 + s0;
			s7 = w25 + s6;

			state[n] = s7;
			state[n + 1] = s6;
			state[n + 2] = s5;
			state[n + 3] = s4;
			state[n + 4] = s3;
			state[n + 5] = s2;
			state[n + 6] = s1;
			state[n + 7] = s0;
		}

		// Fills output and sets the read cursor to this method's own reset value.
		generateChecked((byte) -7);
		readPos = -2035350872;
	}

	//Read output variant 3
	final int nextOutputLast() {
		// Same refill-and-read logic and reset value as nextOutput.
		if (0 == (readPos -= -1155048051) * 1966746949 + 1) {
			generateChecked((byte) -75);
			readPos = 1815490419;
		}
		return output[readPos * 1966746949];
	}

	//Reseed from the default initial values
	final void reseedDefault() {
		// Reseeds from the current contents of output with all eight words set to the one start
		// constant; it matches scramble except for the mode byte passed on.
		int s0 = -1640531527;
		int s1 = -1640531527;
		int s2 = -1640531527;
		int s3 = -1640531527;
		int s4 = -1640531527;
		int s5 = -1640531527;
		int s6 = -1640531527;
		int s7 = -1640531527;

		for (int n = 0; n < 4; n++) {
			int w9 = s7 ^ (s6 << 11);
			int w10 = s4 + w9;
			int w11 = s6 + s5 ^ (s5 >>> 2);
			int w12 = s3 + w11;
			int w13 = s5 + w10 ^ (w10 << 8);
			int w14 = s2 + w13;
			s4 = w10 + w12 ^ (w12 >>> 16);
			int w15 = s1 + s4;
			s3 = w12 + w14 ^ (w14 << 10);
			int w16 = s0 + s3;
			s2 = w14 + w15 ^ (w15 >>> 4);
			int w17 = w9 + s2;
			s1 = w15 + w16 ^ (w16 << 8);
			s6 = w11 + s1;
			s0 = w16 + w17 ^ (w17 >>> 9);
			s5 = w13 + s0;
			s7 = w17 + s6;
		}

		for (int n = 0; n < 256; n += 8) {
			int w9 = s7 + output[n];
			int w10 = s6 + output[1 + n];
			int w11 = s5 + output[n + 2];
			int w12 = s4 + output[n + 3];
			int w13 = s3 + output[n + 4];
			int w14 = s2 + output[n + 5];
			int w15 = s1 + output[n + 6];
			int w16 = s0 + output[n + 7];

			int w17 = w9 ^ (w10 << 11);
			int w18 = w12 + w17;
			int w19 = w10 + w11 ^ (w11 >>> 2);
			int w20 = w13 + w19;
			int w21 = w11 + w18 ^ (w18 << 8);
			int w22 = w14 + w21;
			s4 = w18 + w20 ^ (w20 >>> 16);
			int w23 = w15 + s4;
			s3 = w20 + w22 ^ (w22 << 10);
			int w24 = w16 + s3;
			s2 = w22 + w23 ^ (w23 >>> 4);
			int w25 = w17 + s2;
			s1 = w23 + w24 ^ (w24 << 8);
			s6 = w19 + s1;
			s0 = w24 + w25 ^ (w25 >>> 9);
			s5 = w21 + s0;
			s7 = w25 + s6;

			state[n] = s7;
			state[n + 1] = s6;
			state[n + 2] = s5;
			state[n + 3] = s4;
			state[n + 4] = s3;
			state[n + 5] = s2;
			state[n + 6] = s1;
			state[n + 7] = s0;
		}

		for (int n = 0; n < 256; n += 8) {
			int w9 = s7 + state[n];
			int w10 = s6 + state[n + 1];
			int w11 = s5 + state[n + 2];
			int w12 = s4 + state[n + 3];
			int w13 = s3 + state[n + 4];
			int w14 = s2 + state[n + 5];
			int w15 = s1 + state[n + 6];
			int w16 = s0 + state[n + 7];

			int w17 = w9 ^ (w10 << 11);
			int w18 = w12 + w17;
			int w19 = w10 + w11 ^ (w11 >>> 2);
			int w20 = w13 + w19;
			int w21 = w11 + w18 ^ (w18 << 8);
			int w22 = w14 + w21;
			s4 = w18 + w20 ^ (w20 >>> 16);
			int w23 = w15 + s4;
			s3 = w20 + w22 ^ (w22 << 10);
			int w24 = w16 + s3;
			s2 = w22 + w23 ^ (w23 >>> 4);
			int w25 = w17 + s2;
			s1 = w23 + w24 ^ (w24 << 8);
			s6 = w19 + s1;
			s0 = w24 + w25 ^ (w25 >>> 9);
			s5 = w21 + s0;
			s7 = w25 + s6;

			state[n] = s7;
			state[n + 1] = s6;
			state[n + 2] = s5;
			state[n + 3] = s4;
			state[n + 4] = s3;
			state[n + 5] = s2;
			state[n + 6] = s1;
			state[n + 7] = s0;
		}

		generateChecked((byte) -69);
		readPos = 660442368;
	}

	//Constructor
	SeededRandom(int[] init) {
		try {
			// Both tables are fixed at 256 entries, and every index in the generator relies on
			// that size.
			state = new int[256];
			output = new int[256];
			// Copies the seed into the start of output and leaves any remaining slots at zero; a
			// seed longer than 256 fails here and is reported through wrapException.
			for (int k = 0; k < init.length; k++) {
				output[k] = init[k];
			}
			// Reseeds at once so output is filled and the read cursor set before any read method
			// is called.
			reseed(2073684222);

		} catch (RuntimeException e) {
			throw client.wrapException(e, "dk.<init>(" + ')');
		}
	}
}

/**
 * The bzip2 decoder of compression type 1 (MapRegionLoader.decompress). The container holds the
 * bzip2 stream without its four-byte "BZh" header; its blocks are decoded one after the other
 * into the output until the end-of-stream marker. Block CRCs are not checked (the container
 * already passed its CRC) and randomised blocks are not supported.
 */
public class ByteCopier {

	/**
	 * One decoder state is shared by every call; decompress locks on it so that only one stream is
	 * decoded at a time, which also guards the static tt.
	 */
	static final BlockDecoder state = new BlockDecoder();

	/** The block being decoded: symbols in the low byte, then the inverse BWT links. */
	static int[] tt = new int[100000];

	/**
	 * Decodes into output[0 .. outputLength) the stream found in input from offset on.
	 */
	static void decompress(byte[] output, int outputLength, byte[] input, int inputLength, int offset) {
		synchronized (state) {
			BlockDecoder s = state;
			s.tempBlock = input;
			// bitPos is a byte offset into input, and the bit buffer is emptied so that no bits
			// left from an earlier stream are read.
			s.bitPos = offset;
			s.bitBuffer = 0;
			s.bitCount = 0;
			int out = 0;

			while (out < outputLength) {
				// Each block opens with a 48-bit magic, of which only the first byte is kept; 0x17
				// is the first byte of the bzip2 end-of-stream magic.
				int marker = readBits(s, 8);
				readBits(s, 24);
				readBits(s, 16);
				if (0x17 == marker) {
					break;
				}

				// Skips the 32-bit block CRC.
				readBits(s, 16);
				readBits(s, 16);
				s.randomised = (byte) readBits(s, 1);
				if (0 != s.randomised) {
					throw new RuntimeException();
				}

				// The row of the original text among the sorted rotations, where the inverse
				// transform starts.
				s.origPtr = readBits(s, 24);

				// The symbols in use: 16 flags for ranges of 16, then one flag per symbol.
				for (int i = 0; i < 16; ++i) {
					s.inUseGroups[i] = 1 == readBits(s, 1);
				}

				for (int i = 0; i < 256; ++i) {
					s.inUse[i] = false;
				}

				for (int i = 0; i < 16; ++i) {
					if (s.inUseGroups[i]) {
						for (int j = 0; j < 16; ++j) {
							if (1 == readBits(s, 1)) {
								s.inUse[i * 16 + j] = true;
							}
						}
					}
				}

				s.inUseCount = 0;
				for (int i = 0; i < 256; ++i) {
					if (s.inUse[i]) {
						s.seqToUnseq[s.inUseCount++] = (byte) i;
					}
				}

				// The move-to-front alphabet is RUNA and RUNB, positions 1 to inUseCount - 1, and
				// the end-of-block symbol; with 3 bytes in use it has 5 symbols.
				int alphaSize = s.inUseCount + 2;
				s.tableCount = readBits(s, 3);
				s.selectorCount = readBits(s, 15);

				// Selectors, move-to-front coded in unary.
				byte[] order = new byte[6];
				for (int i = 0; i < s.tableCount; ++i) {
					order[i] = (byte) i;
				}

				for (int i = 0; i < s.selectorCount; ++i) {
					int j = 0;
					while (1 == readBits(s, 1)) {
						++j;
					}

					// The count of 1 bits is the table's place in the list, and that table moves
					// to the front; with order [0, 1, 2] and bits 110 the table is 2 and the order
					// becomes [2, 0, 1].
					byte table = order[j];
					for (; j > 0; --j) {
						order[j] = order[j - 1];
					}

					order[0] = table;
					s.blockBytes[i] = table;
				}

				// The code lengths of each table, delta coded, and the tables built from them.
				for (int t = 0; t < s.tableCount; ++t) {
					int length = readBits(s, 5);
					int min = 32;
					int max = 0;
					for (int i = 0; i < alphaSize; ++i) {
						// Each length starts from the previous one: bits 10 add 1, bits 11
						// subtract 1, and a 0 bit ends the symbol.
						while (1 == readBits(s, 1)) {
							length += 0 == readBits(s, 1) ? 1 : -1;
						}

						s.lengths[t][i] = (byte) length;
						if (length < min) {
							min = length;
						}

						if (length > max) {
							max = length;
						}
					}

					int[] limit = s.limits[t];
					int[] base = s.bases[t];
					int[] perm = s.perms[t];
					int p = 0;
					for (int len = min; len <= max; ++len) {
						for (int i = 0; i < alphaSize; ++i) {
							if (len == s.lengths[t][i]) {
								perm[p++] = i;
							}
						}
					}

					for (int i = 0; i < 23; ++i) {
						base[i] = 0;
						limit[i] = 0;
					}

					for (int i = 0; i < alphaSize; ++i) {
						++base[s.lengths[t][i] + 1];
					}

					// After this sum, base[len] is the number of symbols shorter than len.
					for (int i = 1; i < 23; ++i) {
						base[i] += base[i - 1];
					}

					// limit[len] becomes the largest code of that length; for lengths {1, 2, 2},
					// limit[1] = 0 and limit[2] = 3.
					int code = 0;
					for (int len = min; len <= max; ++len) {
						code += base[len + 1] - base[len];
						limit[len] = code - 1;
						code <<= 1;
					}

					for (int len = min + 1; len <= max; ++len) {
						// base[len] turns a code into a perm index: with the lengths above,
						// base[2] = 2 - 1 = 1, so codes 2 and 3 give perm[1] and perm[2].
						base[len] = (limit[len - 1] + 1 << 1) - base[len];
					}

					s.minLens[t] = min;
				}

				// The move-to-front values, with runs of the front symbol coded as RUNA/RUNB.
				int endOfBlock = s.inUseCount + 1;
				for (int i = 0; i < 256; ++i) {
					s.charCounts[i] = 0;
					s.window[i] = (byte) i;
				}

				int group = -1;
				int left = 0;
				int table = 0;
				int count = 0;
				int run = 0;
				int runWeight = 1;
				while (true) {
					// A new table is taken from the selectors every 50 symbols.
					if (0 == left) {
						++group;
						left = 50;
						table = s.blockBytes[group];
					}

					--left;
					int length = s.minLens[table];
					// Reads the shortest length, then one bit more while the code is above the
					// limit for its length.
					int code = readBits(s, length);
					while (code > s.limits[table][length]) {
						++length;
						code = code << 1 | readBits(s, 1);
					}

					int symbol = s.perms[table][code - s.bases[table][length]];
					if (symbol <= 1) {
						// RUNA adds the weight and RUNB adds twice the weight, and the weight
						// doubles each time: RUNB then RUNA gives 2 + 2 = 4 copies.
						run += (symbol + 1) * runWeight;
						runWeight <<= 1;
						continue;
					}

					if (run > 0) {
						// A run repeats the front symbol and leaves the window as it is.
						int value = s.seqToUnseq[s.window[0] & 255] & 255;
						s.charCounts[value] += run;
						for (; run > 0; --run) {
							if (count == tt.length) {
								tt = java.util.Arrays.copyOf(tt, count * 2);
							}

							tt[count++] = value;
						}

						runWeight = 1;
					}

					if (symbol == endOfBlock) {
						break;
					}

					// Symbol k is window position k - 1, because positions above 0 start at symbol
					// 2.
					int index = symbol - 1;
					byte front = s.window[index];
					for (; index > 0; --index) {
						s.window[index] = s.window[index - 1];
					}

					s.window[0] = front;
					int value = s.seqToUnseq[front & 255] & 255;
					++s.charCounts[value];
					if (count == tt.length) {
						tt = java.util.Arrays.copyOf(tt, count * 2);
					}

					tt[count++] = value;
				}

				// Inverse Burrows-Wheeler transform, then the run-length stage (four equal bytes
				// are followed by a count of further copies).
				s.cumulative[0] = 0;
				for (int i = 1; i <= 256; ++i) {
					s.cumulative[i] = s.cumulative[i - 1] + s.charCounts[i - 1];
				}

				for (int i = 0; i < count; ++i) {
					int value = tt[i] & 255;
					// The bits above the low byte link each sorted entry to the next position to
					// output.
					tt[s.cumulative[value]++] |= i << 8;
				}

				int position = tt[s.origPtr] >>> 8;
				int last = -1;
				int repeats = 0;
				for (int i = 0; i < count && out < outputLength; ++i) {
					int entry = tt[position];
					int value = entry & 255;
					position = entry >>> 8;
					// After four equal bytes, the next value is a count of further copies from 0
					// to 255: a a a a 3 gives seven a.
					if (4 == repeats) {
						for (; value > 0 && out < outputLength; --value) {
							output[out++] = (byte) last;
						}

						repeats = 0;
						last = -1;
						continue;
					}

					if (value == last) {
						++repeats;
					} else {
						repeats = 1;
						last = value;
					}

					output[out++] = (byte) value;
				}
			}

			s.tempBlock = null;
		}
	}

	/**
	 * Reads count bits, most significant first, topping up the buffer one byte at a time; bits
	 * pushed off the top lie outside the mask.
	 */
	private static int readBits(BlockDecoder s, int count) {
		while (s.bitCount < count) {
			s.bitBuffer = s.bitBuffer << 8 | s.tempBlock[s.bitPos++] & 255;
			s.bitCount += 8;
		}

		s.bitCount -= count;
		return s.bitBuffer >> s.bitCount & (1 << count) - 1;
	}
}

/**
 * A mono Vorbis-coded sample. The file holds, big-endian: the rate, the sample count, the loop
 * start and end (int each), a byte with the log2 of the short and long block sizes (low and high
 * nibble), the setup block (int length, bytes; see BitReader.readSetup), then the packet count
 * (int) and each audio packet (unsigned short length, bytes). The spectra are those of an MDCT
 * scaled by 4 / n, so that the windowed blocks add up to the signal (samples -1..1 map to 8-bit).
 */
public class VorbisSample {

	/**
	 * Static cosine tables, index 0 for short blocks and 1 for long, shared by every sample; they
	 * are built and read only inside decode's lock on BitReader.class.
	 */
	static float[][] cosines = new float[2][];

	int sampleRate;

	int sampleCount;

	int loopStart;

	int loopEnd;

	int shortBlock;

	int longBlock;

	byte[] setup;

	byte[][] packets;

	/**
	 * Read position in file while the constructor parses; it stays at the end afterwards.
	 */
	int offset;

	byte[] file;

	VorbisSample(byte[] data) {
		file = data;
		sampleRate = readInt();
		sampleCount = readInt();
		loopStart = readInt();
		loopEnd = readInt();
		int blocks = data[offset++] & 255;
		// The low nibble gives the short size and the high the long: a byte of 0xB8 gives 1 << 8 =
		// 256 and 1 << 11 = 2048.
		shortBlock = 1 << (blocks & 15);
		longBlock = 1 << (blocks >> 4);
		setup = readBytes(readInt());
		packets = new byte[readInt()][];
		for (int i = 0; i < packets.length; ++i) {
			// Packet lengths are unsigned big-endian shorts, so bytes 0x01 0x2C give 300.
			int length = (data[offset] & 255) << 8 | data[offset + 1] & 255;
			offset += 2;
			packets[i] = readBytes(length);
		}

		// The raw bytes are dropped once split, so readInt and readBytes cannot be used after
		// construction.
		file = null;
	}

	int readInt() {
		int value = (file[offset] & 255) << 24 | (file[offset + 1] & 255) << 16 | (file[offset + 2] & 255) << 8 | file[offset + 3] & 255;
		offset += 4;
		return value;
	}

	byte[] readBytes(int length) {
		byte[] bytes = new byte[length];
		System.arraycopy(file, offset, bytes, 0, length);
		offset += length;
		return bytes;
	}

	ByteRange toRawSound() {
		return new ByteRange(sampleRate, decode(), loopStart, loopEnd);
	}

	/**
	 * Decodes every packet: floor and residue give the spectrum, the inverse MDCT the block, and
	 * the windowed blocks overlap by the sizes of their neighbours. Output starts at the centre of
	 * the first block.
	 */
	synchronized byte[] decode() {
		float[] output;
		// BitReader keeps the setup tables and the current packet in statics, so every decode is
		// serialised on its class; the instance lock alone would not stop two samples
		// interleaving.
		synchronized (BitReader.class) {
			BitReader.readSetup(setup);
			// Room past sampleCount for the tail of the last block; only the first sampleCount
			// values are converted.
			output = new float[sampleCount + longBlock];
			int modeBits = IntMath.bitLength(BitReader.modeLongBlocks.length - 1);
			int previousSize = 0;
			int centre = 0;
			for (int p = 0; p < packets.length; ++p) {
				BitReader.setData(packets[p], 0);
				// A packet whose first bit is 1 is skipped without moving the block position.
				if (BitReader.readBit() != 0) {
					continue;
				}

				int mode = BitReader.readBits(modeBits);
				boolean isLong = BitReader.modeLongBlocks[mode];
				int n = isLong ? longBlock : shortBlock;
				int previous = n;
				int next = n;
				if (isLong) {
					// Only long blocks read neighbour sizes; a short block's window uses its own
					// size on both sides.
					previous = BitReader.readBit() != 0 ? longBlock : shortBlock;
					next = BitReader.readBit() != 0 ? longBlock : shortBlock;
				}

				BitStreamHeader mapping = BitReader.mappings[BitReader.modeMappings[mode]];
				FloorCurve floor = BitReader.floors[mapping.bookNumbers[0]];
				ResidueDecoder residue = BitReader.residues[mapping.mapNumbers[0]];
				float[] spectrum = new float[n];
				boolean used = floor.decode();
				residue.decode(spectrum, n / 2, !used);
				if (used) {
					floor.apply(spectrum, n / 2);
				}

				float[] block = inverseMdct(spectrum, n);
				window(block, n, previous, next);
				if (p > 0) {
					// Centres step by a quarter of each block: two long blocks of 2048 are 512 +
					// 512 = 1024 apart, a long of 2048 then a short of 256 are 512 + 64 = 576
					// apart.
					centre += previousSize / 4 + n / 4;
				}

				previousSize = n;
				// With centre 0 the first block's left half lands below 0 and is dropped by the
				// bounds check.
				int start = centre - n / 2;
				for (int i = 0; i < n; ++i) {
					int at = start + i;
					if (at >= 0 && at < output.length) {
						output[at] += block[i];
					}
				}
			}
		}

		byte[] samples = new byte[sampleCount];
		for (int i = 0; i < sampleCount; ++i) {
			// A sample of 1.0 gives 128, which is clamped to 127.
			int value = (int) (output[i] * 128.0F);
			if (value < -128) {
				value = -128;
			} else if (value > 127) {
				value = 127;
			}

			samples[i] = (byte) value;
		}

		return samples;
	}

	/**
	 * y[i] = sum over k of x[k] cos(2 pi / n * (i + 1/2 + n/4) * (k + 1/2)) for the n/2 values x.
	 */
	float[] inverseMdct(float[] x, int n) {
		int size = 4 * n;
		// Each table covers a full turn, as 4n steps of pi/(2n) make 2 pi; it is rebuilt when its
		// size differs.
		float[] table = cosines[n == longBlock ? 1 : 0];
		if (table == null || table.length != size) {
			table = new float[size];
			for (int m = 0; m < size; ++m) {
				table[m] = (float) Math.cos(Math.PI * m / (2.0 * n));
			}

			cosines[n == longBlock ? 1 : 0] = table;
		}

		float[] y = new float[n];
		int half = n / 2;
		for (int i = 0; i < n; ++i) {
			// The argument is pi/(2n) * (2i + 1 + n/2) * (2k + 1); a is the first factor mod 4n,
			// so k = 0 uses index a and each k adds 2a. For n = 256 and i = 0, a = 129 and the
			// step is 258.
			int a = (2 * i + 1 + half) % size;
			int step = 2 * a % size;
			int m = a;
			float sum = 0.0F;
			for (int k = 0; k < half; ++k) {
				sum += x[k] * table[m];
				m += step;
				if (m >= size) {
					m -= size;
				}
			}

			y[i] = sum;
		}

		return y;
	}

	/**
	 * The Vorbis power-sine window; each slope is as long as the smaller of the two blocks it
	 * joins, centred on the block's quarter points.
	 */
	static void window(float[] block, int n, int previous, int next) {
		// Example: a long block of 2048 after a short of 256 gets left = 128 and leftStart = 512 -
		// 64 = 448, so zeros before 448 and a rising slope over 448..575; between two long blocks
		// the slope covers 0..1023.
		int left = (previous < n ? previous : n) / 2;
		int right = (next < n ? next : n) / 2;
		int leftStart = n / 4 - left / 2;
		int rightStart = 3 * n / 4 - right / 2;
		for (int i = 0; i < n; ++i) {
			float w;
			if (i < leftStart) {
				w = 0.0F;
			} else if (i < leftStart + left) {
				w = slope(i - leftStart, left);
			} else if (i < rightStart) {
				w = 1.0F;
			} else if (i < rightStart + right) {
				w = slope(right - 1 - (i - rightStart), right);
			} else {
				w = 0.0F;
			}

			block[i] *= w;
		}
	}

	static float slope(int i, int length) {
		// slope(i)^2 + slope(length - 1 - i)^2 = 1, so overlapping rising and falling slopes of
		// equal length keep the summed power constant.
		double s = Math.sin((i + 0.5) / length * Math.PI / 2.0);
		return (float) Math.sin(Math.PI / 2.0 * s * s);
	}
}

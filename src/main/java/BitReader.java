/**
 * The bit reader of the Vorbis decoder and the setup it reads: codebooks, floors, residues,
 * mappings and modes. Bits are taken from the low end of each byte first. The state is shared,
 * so one sample is decoded at a time.
 */
public class BitReader {

	/**
	 * data, position and bit form one cursor that every read shares; setData must run before any
	 * read.
	 */
	static byte[] data;

	static int position;

	static int bit;

	static HuffmanCodebook[] codebooks;

	static FloorCurve[] floors;

	static ResidueDecoder[] residues;

	static BitStreamHeader[] mappings;

	static boolean[] modeLongBlocks;

	static int[] modeMappings;

	static void setData(byte[] bytes, int offset) {
		data = bytes;
		position = offset;
		bit = 0;
	}

	static int readBit() {
		// bit counts from the least significant end; after bit 7 the cursor moves to the next
		// byte.
		int value = data[position] >> bit & 1;
		if (++bit > 7) {
			bit = 0;
			++position;
		}

		return value;
	}

	static int readBits(int count) {
		int value = 0;
		int shift = 0;
		while (count > 0) {
			// Takes as many bits as remain in the current byte, up to count, and places them above
			// the bits already read. For example, at bit 5 with count 6, 3 bits come from this
			// byte at shift 0, then 3 from the next byte at shift 3.
			int take = 8 - bit;
			if (take > count) {
				take = count;
			}

			// The mask drops the sign bits that >> copies down from a negative byte.
			value |= (data[position] >> bit & (1 << take) - 1) << shift;
			shift += take;
			count -= take;
			bit += take;
			if (bit > 7) {
				bit = 0;
				++position;
			}
		}

		return value;
	}

	/**
	 * The packed float of a codebook: 21-bit mantissa, sign bit 31, exponent in bits 21..30.
	 */
	static float unpackFloat(int packed) {
		// For example, mantissa 3 with exponent 788 gives 3.0, and exponent 789 gives 6.0.
		int mantissa = packed & 0x1fffff;
		if (packed < 0) {
			mantissa = -mantissa;
		}

		int exponent = packed >>> 21 & 1023;
		return (float) (mantissa * Math.pow(2.0, exponent - 788));
	}

	/**
	 * Reads a setup block: the codebooks, the time-domain placeholders, floors (type 1 only),
	 * residues, mappings and modes.
	 */
	static void readSetup(byte[] setup) {
		setData(setup, 0);
		codebooks = new HuffmanCodebook[readBits(8) + 1];
		for (int i = 0; i < codebooks.length; ++i) {
			codebooks[i] = new HuffmanCodebook();
		}

		// Each time-domain entry is read as 16 bits and dropped.
		int times = readBits(6) + 1;
		for (int i = 0; i < times; ++i) {
			readBits(16);
		}

		floors = new FloorCurve[readBits(6) + 1];
		for (int i = 0; i < floors.length; ++i) {
			// Any floor type other than 1 stops the setup with a RuntimeException before the later
			// sections are read.
			if (readBits(16) != 1) {
				throw new RuntimeException();
			}

			floors[i] = new FloorCurve();
		}

		residues = new ResidueDecoder[readBits(6) + 1];
		for (int i = 0; i < residues.length; ++i) {
			residues[i] = new ResidueDecoder();
		}

		mappings = new BitStreamHeader[readBits(6) + 1];
		for (int i = 0; i < mappings.length; ++i) {
			mappings[i] = new BitStreamHeader();
		}

		int modes = readBits(6) + 1;
		modeLongBlocks = new boolean[modes];
		modeMappings = new int[modes];
		for (int i = 0; i < modes; ++i) {
			// For each mode: the block flag, two 16-bit fields that are skipped, then the mapping
			// number.
			modeLongBlocks[i] = readBit() != 0;
			readBits(16);
			readBits(16);
			modeMappings[i] = readBits(8);
		}
	}
}

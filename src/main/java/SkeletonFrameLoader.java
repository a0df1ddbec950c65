/**
 * Parses one frame of per-entry values. For each entry, a flag byte says which of three values
 * follow in the data, and the type table decides the defaults and which extra zero entries are
 * inserted. Parsing writes into static 500-entry scratch arrays shared by all instances. The used
 * prefix is then copied into per-instance arrays sized to the emitted count, so two instances must
 * not parse at the same time.
 */
public class SkeletonFrameLoader {

	SequenceTable typeTable = null;

	int[] translateXs;

	/**
	 * Scratch tables shared by every instance. A frame that emits more than 500 entries would run
	 * past them.
	 */
	static int[] xDeltas;

	static int[] yDeltas;

	static int[] zDeltas;

	static int[] frameIndexBuffer = new int[500];

	/**
	 * Entry index of each emitted value set, in strictly ascending order, including the inserted
	 * type-0 entries.
	 */
	int[] frameIndices;

	/**
	 * Third value of each emitted entry, read when flag bit 4 is set.
	 */
	int[] translateYs;

	/**
	 * Second value of each emitted entry, read when flag bit 2 is set.
	 */
	int[] scaleXs;

	/**
	 * Stays -1 until the constructor succeeds, then holds the number of emitted entries.
	 */
	int frameCount = -1;

	/**
	 * Set when any emitted entry has type 5 in the table.
	 */
	boolean hasAlphaFrame = false;

	SkeletonFrameLoader(byte[] data, SequenceTable table) {
		this.typeTable = table;
		Buffer header = new Buffer(data);
		Buffer values = new Buffer(data);
		header.offset = 1559512402;
		int count = header.readUnsignedByte(-1716897381);
		int lastIndex = -1;
		int size = 0;
		// Values follow the per-entry flag bytes
		values.offset = (header.offset * 900571545 + count) * 779756201;

		for (int index = 0; index < count; ++index) {
			int flags = header.readUnsignedByte(-1716897381);
			if (flags > 0) {
				int value;
				// Before a non-zero-type entry, the nearest type-0 entry lying between it and the
				// last emitted entry is emitted first, with all three values zero. At most one
				// such entry is inserted.
				if (this.typeTable.slots[index] != 0) {
					for (value = index - 1; value > lastIndex; --value) {
						if (this.typeTable.slots[value] == 0) {
							frameIndexBuffer[size] = value;
							zDeltas[size] = 0;
							yDeltas[size] = zDeltas[size];
							xDeltas[size] = yDeltas[size];
							++size;
							break;
						}
					}
				}

				frameIndexBuffer[size] = index;
				value = 0;
				// An omitted value defaults to 0, or to 128 for type 3. For example, flags 5 reads
				// the first and third values and gives the second value this default.
				if (this.typeTable.slots[index] == 3) {
					value = 128;
				}

				if ((flags & 1) != 0) {
					zDeltas[size] = values.readSignedSmart(1833620352);
				} else {
					zDeltas[size] = value;
				}

				if ((flags & 2) != 0) {
					xDeltas[size] = values.readSignedSmart(1833620352);
				} else {
					xDeltas[size] = value;
				}

				if ((flags & 4) != 0) {
					yDeltas[size] = values.readSignedSmart(1833620352);
				} else {
					yDeltas[size] = value;
				}

				lastIndex = index;
				++size;
				if (this.typeTable.slots[index] == 5) {
					this.hasAlphaFrame = true;
				}
			}
		}

		// The values cursor must stop exactly at the end of data, otherwise the whole frame is
		// rejected with a RuntimeException.
		if (values.offset * 900571545 != data.length) {
			throw new RuntimeException();
		} else {
			this.frameCount = size;
			this.frameIndices = new int[size];
			this.translateXs = new int[size];
			this.scaleXs = new int[size];
			this.translateYs = new int[size];

			for (int index = 0; index < size; ++index) {
				this.frameIndices[index] = frameIndexBuffer[index];
				// The first values go to translateXs, the second to scaleXs and the third to
				// translateYs.
				this.translateXs[index] = zDeltas[index];
				this.scaleXs[index] = xDeltas[index];
				this.translateYs[index] = yDeltas[index];
			}

		}
	}

	static {
		zDeltas = new int[500];
		xDeltas = new int[500];
		yDeltas = new int[500];
	}
}

/**
 * A Vorbis floor of type 1: a piecewise-linear spectral envelope in 1/256 steps of about 0.55 dB,
 * read per packet as Y values at fixed X positions.
 */
public class FloorCurve {

	/**
	 * Indexed by multiplier - 1. Y values lie in 0..range-1, and multiplying them by the
	 * multiplier brings them back to about 0..255 (86 * 3 gives 258, which apply clamps).
	 */
	static final int[] RANGES = {256, 128, 86, 64};

	/**
	 * Shared by all floors and filled by the first constructor to run. Entry 255 is 1.0 and entry
	 * 0 is the base 1.0649863e-07, with a geometric scale in between.
	 */
	static float[] inverseDb;

	int[] partitionClasses;

	int[] classDimensions;

	int[] classSubclasses;

	int[] classMasterbooks;

	int[][] subclassBooks;

	int multiplier;

	int[] xs;

	/**
	 * Y values of the last packet read, and which were stated (not only predicted).
	 */
	int[] ys;

	boolean[] used;

	FloorCurve() {
		// The header is read straight from BitReader's current position, so these reads must stay
		// in bitstream order.
		int partitions = BitReader.readBits(5);
		partitionClasses = new int[partitions];
		int classes = 0;
		for (int p = 0; p < partitions; ++p) {
			partitionClasses[p] = BitReader.readBits(4);
			// The class count is the highest class index used plus one.
			if (partitionClasses[p] + 1 > classes) {
				classes = partitionClasses[p] + 1;
			}
		}

		classDimensions = new int[classes];
		classSubclasses = new int[classes];
		classMasterbooks = new int[classes];
		subclassBooks = new int[classes][];
		for (int c = 0; c < classes; ++c) {
			classDimensions[c] = BitReader.readBits(3) + 1;
			classSubclasses[c] = BitReader.readBits(2);
			if (classSubclasses[c] != 0) {
				classMasterbooks[c] = BitReader.readBits(8);
			}

			subclassBooks[c] = new int[1 << classSubclasses[c]];
			for (int j = 0; j < subclassBooks[c].length; ++j) {
				// A stored 0 becomes -1, which decode reads as "no book": that Y is taken as 0.
				subclassBooks[c][j] = BitReader.readBits(8) - 1;
			}
		}

		multiplier = BitReader.readBits(2) + 1;
		int rangeBits = BitReader.readBits(4);
		// The count starts at 2 for the end points xs[0] (0) and xs[1] (1 << rangeBits).
		// Partitions of classes with dimensions 3 and 2 give 7 points in all.
		int count = 2;
		for (int p = 0; p < partitions; ++p) {
			count += classDimensions[partitionClasses[p]];
		}

		xs = new int[count];
		xs[1] = 1 << rangeBits;
		int k = 2;
		for (int p = 0; p < partitions; ++p) {
			for (int j = 0; j < classDimensions[partitionClasses[p]]; ++j) {
				xs[k++] = BitReader.readBits(rangeBits);
			}
		}

		ys = new int[count];
		used = new boolean[count];
		if (inverseDb == null) {
			inverseDb = new float[256];
			for (int i = 0; i < 256; ++i) {
				inverseDb[i] = (float) Math.pow(1.0649863e-07, (255 - i) / 255.0);
			}
		}
	}

	/**
	 * Reads the Y values of one packet; false when the floor is unused, which silences the
	 * channel.
	 */
	boolean decode() {
		if (BitReader.readBit() == 0) {
			return false;
		}

		int range = RANGES[multiplier - 1];
		int bits = IntMath.bitLength(range - 1);
		ys[0] = BitReader.readBits(bits);
		ys[1] = BitReader.readBits(bits);
		int k = 2;
		for (int p = 0; p < partitionClasses.length; ++p) {
			int c = partitionClasses[p];
			int subBits = classSubclasses[c];
			int subMask = (1 << subBits) - 1;
			// The master book's entry packs one subclass choice per dimension, subBits bits each,
			// with the lowest bits used first.
			int word = subBits > 0 ? BitReader.codebooks[classMasterbooks[c]].decodeEntry() : 0;
			for (int j = 0; j < classDimensions[c]; ++j) {
				int book = subclassBooks[c][word & subMask];
				word >>>= subBits;
				ys[k++] = book >= 0 ? BitReader.codebooks[book].decodeEntry() : 0;
			}
		}

		return true;
	}

	/**
	 * Turns the Y values into the curve and multiplies the first n values of the spectrum by it.
	 */
	void apply(float[] spectrum, int n) {
		int count = xs.length;
		int range = RANGES[multiplier - 1];
		int[] finalY = new int[count];
		// The two end points always take part in the curve.
		used[0] = used[1] = true;
		finalY[0] = ys[0];
		finalY[1] = ys[1];
		for (int i = 2; i < count; ++i) {
			int low = 0;
			int high = 1;
			int lowX = -1;
			int highX = Integer.MAX_VALUE;
			// Finds the nearest earlier points on each side by X. They default to the end points 0
			// and 1 when no closer point is found.
			for (int j = 0; j < i; ++j) {
				if (xs[j] < xs[i] && xs[j] > lowX) {
					lowX = xs[j];
					low = j;
				}

				if (xs[j] > xs[i] && xs[j] < highX) {
					highX = xs[j];
					high = j;
				}
			}

			// The prediction is the line between those two neighbours' final Y values at this
			// point's X.
			int predicted = point(xs[low], finalY[low], xs[high], finalY[high], xs[i]);
			int value = ys[i];
			int highRoom = range - predicted;
			int lowRoom = predicted;
			// Room is twice the distance to the nearer edge of the range. Values below it
			// alternate around the prediction: 3 gives predicted - 2, and 4 gives predicted + 2.
			int room = (highRoom < lowRoom ? highRoom : lowRoom) * 2;
			if (value != 0) {
				used[low] = used[high] = used[i] = true;
				// Past the room, the value runs into the wider side. With range 256 and predicted
				// 10, value 25 gives 25. With predicted 250, value 20 gives 235.
				if (value >= room) {
					finalY[i] = highRoom > lowRoom ? value - lowRoom + predicted : predicted - value + highRoom - 1;
				} else if ((value & 1) != 0) {
					finalY[i] = predicted - (value + 1) / 2;
				} else {
					finalY[i] = predicted + value / 2;
				}
			} else {
				// A zero value leaves the point off the curve, so no segment ends at it.
				used[i] = false;
				finalY[i] = predicted;
			}
		}

		Integer[] order = new Integer[count];
		for (int i = 0; i < count; ++i) {
			order[i] = i;
		}

		// Sorting the indices, not the values, keeps finalY and used paired with their X.
		java.util.Arrays.sort(order, (a, b) -> xs[a] - xs[b]);
		int[] curve = new int[n];
		int lx = 0;
		int ly = finalY[order[0]] * multiplier;
		for (int i = 1; i < count; ++i) {
			int j = order[i];
			if (used[j]) {
				int hx = xs[j];
				int hy = finalY[j] * multiplier;
				// Each segment is drawn up to, but not including, hx; the next segment starts by
				// writing hx.
				line(lx, ly, hx, hy, curve);
				lx = hx;
				ly = hy;
			}
		}

		// Past the last used point the curve stays at its Y.
		for (int x = lx; x < n; ++x) {
			curve[x] = ly;
		}

		for (int x = 0; x < n; ++x) {
			int v = curve[x];
			// Out-of-range curve values are clamped to the table's 0..255.
			spectrum[x] *= inverseDb[v < 0 ? 0 : v > 255 ? 255 : v];
		}
	}

	/**
	 * Integer interpolation that rounds toward y0. From (0,10) to (8,2) at x 3: off = 8 * 3 / 8 =
	 * 3, giving 7.
	 */
	static int point(int x0, int y0, int x1, int y1, int x) {
		int dy = y1 - y0;
		int adx = x1 - x0;
		int off = Math.abs(dy) * (x - x0) / adx;
		return dy < 0 ? y0 - off : y0 + off;
	}

	/**
	 * Steps by base each x and by one more whenever the remainder error reaches adx. From (0,0) to
	 * (4,6): base 1, ady 2, so y runs 0, 1, 3, 4. Writes past curve.length are skipped.
	 */
	static void line(int x0, int y0, int x1, int y1, int[] curve) {
		int dy = y1 - y0;
		int adx = x1 - x0;
		int base = dy / adx;
		int sy = dy < 0 ? base - 1 : base + 1;
		int ady = Math.abs(dy) - Math.abs(base) * adx;
		int y = y0;
		int err = 0;
		if (x0 < curve.length) {
			curve[x0] = y;
		}

		for (int x = x0 + 1; x < x1 && x < curve.length; ++x) {
			err += ady;
			if (err >= adx) {
				err -= adx;
				y += sy;
			} else {
				y += base;
			}

			curve[x] = y;
		}
	}
}

/**
 * Hand-unrolled helpers that copy ranges between arrays or zero a range of an int array.
 * When source and target are the same array and the target start lies inside the
 * source range, elements are copied back to front so the overlap is preserved.
 */
class ArrayCopy {

	/**
	 * Copies n shorts from a at index from into b at index to. The indexes are not checked up
	 * front; only the array accesses themselves check them. A range that runs past either array's
	 * end therefore writes every element before the bad index and then throws
	 * ArrayIndexOutOfBoundsException, leaving b partly written. An n of zero or below copies
	 * nothing, because no loop condition below can hold.
	 */
	static void copyShorts(short[] a, int from, short[] b, int to, int n) {
		// Overlap can only happen within one array object, since two distinct Java arrays never
		// share storage. Copies between different arrays therefore always take the forward path
		// below.
		if (a == b) {
			// A copy onto the same start in the same array would write each element onto itself,
			// so the method returns before any loop runs.
			if (from == to) {
				return;
			}
			// A back-to-front copy is needed only when the target starts strictly inside the
			// source range, because a forward copy would then overwrite source elements before
			// reading them. Example: from 0, to 2, n 10 forward would write slot 2 before reading
			// it. If to is below from, or at or past from + n, the forward path is correct even on
			// one array. This test is false for n of zero or below.
			if (to > from && to < (from + n)) {
				// After this, n is the offset of the last element, so f and t point at the last
				// source slot and the last target slot, not one past them.
				n--;
				int f = from + n;
				int t = to + n;
				// This value is always 7, the unroll width minus one, whatever n is. Even if n - 8
				// + 1 wraps around, int subtraction wraps back to 7.
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				// The loop runs while f >= from + 7, that is while at least eight uncopied
				// elements from..f remain, so the eight decrements never pass from. Trace for from
				// 0, to 2, n 10: n becomes 9, f 9, t 11, limit 7. One pass copies 9..2 into 11..4
				// and leaves f 1, t 3, and 1 < 7 ends the loop.
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				// The limit falls back to from, so the tail copies the zero to seven leftovers one
				// at a time. In the trace above it copies 1 to 3 and 0 to 2, then stops at f -1.
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		// f is the exclusive end of the source range.
		int f = n + from;
		// from < f - 7 holds exactly when at least eight elements remain (f - from >= 8), so each
		// eight-step pass stays in range. Example: from 0, n 10 gives f 10 and limit 3. One pass
		// copies 0..7, then 8 < 3 fails.
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		// The tail handles the zero to seven leftovers, 8 and 9 in the example above. to advances
		// in step with from, so the offset between source and target never changes.
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Uses the same algorithm as copyShorts, for byte arrays. Indexes are unchecked, n of zero or
	 * below does nothing, and a reverse copy happens only for a same-array target inside the
	 * source range.
	 */
	static void copyBytes(byte[] a, int from, byte[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			// The boundary case to == from + n is not an overlap. For example, from 0, n 4, to 4
			// fails 4 < 4 and copies 0..3 forward into 4..7 without reading a written slot.
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		// With n exactly 8, the limit is from + 1, so one eight-step pass runs and the tail does
		// nothing. With n 7, the limit equals from, so only the tail runs.
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n longs in the same way as copyShorts, but both loops are unrolled four wide instead
	 * of eight.
	 */
	static void copyLongs(long[] a, int from, long[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			// If to is below from within one array, the forward path stays correct: each write
			// lands on a slot whose value was already read. For example, from 5, to 2 reads slot 5
			// before slot 5 is written three steps later.
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				// Here the value is always 3, so the reverse main loop runs while at least four
				// elements from..f remain. Example: from 0, to 1, n 6 gives n 5, f 5, t 6, limit
				// 3. One pass copies 5..2 into 6..3 and leaves f 1.
				int rounds = n - (n - 4 + 1);
				int rounds4 = from + rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				// The limit returns to from, so the tail copies 1 to 2 and 0 to 1 in the example
				// above, finishing all six.
				rounds4 -= rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		// The forward pass runs while f - from >= 4. For from 0, n 6 the limit is 3, so one pass
		// copies 0..3 and the tail copies 4 and 5.
		int rounds4 = f - 4 + 1;
		while (from < rounds4) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n chars with the eight-wide scheme of copyShorts, including the unchecked indexes and
	 * the partial write before an out-of-range exception.
	 */
	static void copyChars(char[] a, int from, char[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		// Example: from 2, n 3 gives f 5 and limit -2. The main loop never runs, and the tail
		// copies slots 2, 3 and 4.
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n references, not the objects they point to, with the eight-wide scheme of
	 * copyShorts. a and b may have different runtime element types. Each store is checked against
	 * b's runtime type, so an element b cannot hold throws ArrayStoreException after the earlier
	 * elements were stored.
	 */
	static void copyObjects(Object[] a, int from, Object[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					// The reverse passes copy the references themselves, so after an overlapping
					// shift the vacated low slots of the range still hold their old references.
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			// Null elements are copied like any other reference.
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyShorts: the reverse path for a same-array target inside the range,
	 * otherwise forward in groups of eight with a one-by-one tail.
	 */
	static void copyShorts2(short[] a, int from, short[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			// Example: from 1, to 3, n 8 in one array gives n 7, f 8, t 10, limit 8. One pass
			// copies 8..1 into 10..3, and the tail finds f 0 below from 1.
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Sets a[from] through a[from + n - 1] to zero in groups of eight, then one by one. For n of
	 * zero or below, the limit falls at least seven below from and the end is at most from, so
	 * nothing is written. A range past the array's end zeroes the in-range part and then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void clearInts(int[] a, int from, int n) {
		// Example: from 3, n 11 gives limit 7. One pass zeroes 3..10 and leaves from 11, and 11 <
		// 7 ends the loop.
		int rounds8 = (from + n - 8 + 1);
		while (from < rounds8) {
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
		}
		// Adding 7 back recovers the original from + n, the exclusive end, which is needed because
		// from itself has moved. In the example it is 14, so the tail zeroes 11, 12 and 13.
		int rounds = rounds8 + 8 - 1;
		while (from < rounds) {
			a[from++] = 0;
		}
	}

	/**
	 * Copies n doubles four wide, like copyLongs, with the same overlap rule and unchecked
	 * indexes.
	 */
	static void copyDoubles(double[] a, int from, double[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				// Always 3. For n 4 in the same array with to from + 1, n becomes 3 and f equals
				// the limit from + 3, so one pass copies all four, high slot first.
				int rounds = n - (n - 4 + 1);
				int rounds4 = from + rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds4 -= rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds4 = f - 4 + 1;
		while (from < rounds4) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n booleans with the eight-wide scheme of copyShorts.
	 */
	static void copyBooleans(boolean[] a, int from, boolean[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		// Example: from 0, n 17 gives f 17 and limit 10. Passes start at 0 and 8, and from 16
		// fails the test, so the tail copies slot 16.
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same four-wide body as copyLongs.
	 */
	static void copyLongs2(long[] a, int from, long[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				// Example: from 0, to 1, n 2 in one array gives n 1, f 1, t 2, limit 3. The main
				// loop is skipped, the limit drops to 0, and the tail copies 1 to 2 and then 0 to
				// 1.
				int rounds = n - (n - 4 + 1);
				int rounds4 = from + rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds4 -= rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds4 = f - 4 + 1;
		while (from < rounds4) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Zeroes n ints from index from with the same steps and the same example as clearInts.
	 */
	public static void clearInts2(int[] a, int from, int n) {
		int rounds8 = (from + n - 8 + 1);
		while (from < rounds8) {
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
		}
		int rounds = rounds8 + 8 - 1;
		while (from < rounds) {
			a[from++] = 0;
		}
	}

	/**
	 * Has the same body as clearInts. For example, from 0, n 8 gives limit 1, so one pass zeroes
	 * 0..7 and the tail's end of 8 leaves nothing.
	 */
	public static void clearInts3(int[] a, int from, int n) {
		int rounds8 = (from + n - 8 + 1);
		while (from < rounds8) {
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
			a[from++] = 0;
		}
		int rounds = rounds8 + 8 - 1;
		while (from < rounds) {
			a[from++] = 0;
		}
	}

	/**
	 * Copies n bytes with the same body as copyBytes.
	 */
	static void copyBytes2(byte[] a, int from, byte[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyBytes. A same-array call with from == to returns before reading
	 * anything.
	 */
	static void copyBytes3(byte[] a, int from, byte[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyBytes. Any failing index leaves every earlier target slot already
	 * written.
	 */
	static void copyBytes4(byte[] a, int from, byte[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n floats eight wide with the copyShorts scheme. Values are moved by plain assignment,
	 * so NaN and negative zero arrive unchanged.
	 */
	static void copyFloats(float[] a, int from, float[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyFloats.
	 */
	static void copyFloats2(float[] a, int from, float[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n chars with the same body as copyChars.
	 */
	static void copyChars2(char[] a, int from, char[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyChars. For n 9 forward from 0, the limit is 2: one pass copies 0..7
	 * and the tail copies 8.
	 */
	static void copyChars3(char[] a, int from, char[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyChars. The reverse path is taken only when a == b and from < to <
	 * from + n.
	 */
	static void copyChars4(char[] a, int from, char[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyChars. For n 1 in one array with to above from, the test from < to
	 * < from + 1 cannot hold, so the single element is copied forward.
	 */
	static void copyChars5(char[] a, int from, char[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n longs with the four-wide body of copyLongs.
	 */
	static void copyLongs5(long[] a, int from, long[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				// Always 3. For n 9 reverse, n becomes 8, so passes start at f = from + 8 and from
				// + 4, and the tail copies the last element at from.
				int rounds = n - (n - 4 + 1);
				int rounds4 = from + rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds4 -= rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds4 = f - 4 + 1;
		while (from < rounds4) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n ints with the eight-wide scheme of copyShorts.
	 */
	static void copyInts(int[] a, int from, int[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		// The loop continues while at least eight ints remain. For n 16 from 0 the limit is 9, so
		// passes start at 0 and 8, and the tail finds nothing.
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same four-wide body as copyLongs.
	 */
	static void copyLongs3(long[] a, int from, long[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 4 + 1);
				int rounds4 = from + rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds4 -= rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds4 = f - 4 + 1;
		while (from < rounds4) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n ints with the same body as copyInts.
	 */
	static void copyInts2(int[] a, int from, int[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same four-wide body as copyLongs, with the same partial-write behaviour on a bad
	 * index.
	 */
	static void copyLongs4(long[] a, int from, long[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 4 + 1);
				int rounds4 = from + rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds4 -= rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds4 = f - 4 + 1;
		while (from < rounds4) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Always throws Error, so the class has no usable instances and its helpers are reached only
	 * through the class. The throws Throwable clause makes every caller of this constructor handle
	 * or declare Throwable.
	 */
	ArrayCopy() throws Throwable {
		throw new Error();
	}

	/**
	 * Copies n shorts with the same body as copyShorts.
	 */
	static void copyShorts3(short[] a, int from, short[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n floats with the same body as copyFloats.
	 */
	static void copyFloats3(float[] a, int from, float[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyFloats. Negative n skips both paths without touching either array.
	 */
	static void copyFloats4(float[] a, int from, float[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n doubles with the four-wide body of copyDoubles.
	 */
	static void copyDoubles2(double[] a, int from, double[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 4 + 1);
				int rounds4 = from + rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds4 -= rounds;
				while (f >= rounds4) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds4 = f - 4 + 1;
		while (from < rounds4) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n booleans with the same body as copyBooleans.
	 */
	static void copyBooleans2(boolean[] a, int from, boolean[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyBooleans. A reverse copy of n 8 runs exactly one pass and then an
	 * empty tail.
	 */
	static void copyBooleans3(boolean[] a, int from, boolean[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n references with the same body as copyObjects, including its ArrayStoreException
	 * behaviour on a narrower target.
	 */
	static void copyObjects2(Object[] a, int from, Object[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n bytes with the same body as copyBytes.
	 */
	static void copyBytes5(byte[] a, int from, byte[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Has the same body as copyObjects. Only references move; the objects themselves are shared
	 * between source and target.
	 */
	static void copyObjects3(Object[] a, int from, Object[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

	/**
	 * Copies n ints with the same body as copyInts. Out-of-range indexes surface only as
	 * ArrayIndexOutOfBoundsException partway through the copy.
	 */
	static void copyInts3(int[] a, int from, int[] b, int to, int n) {
		if (a == b) {
			if (from == to) {
				return;
			}
			if (to > from && to < (from + n)) {
				n--;
				int f = from + n;
				int t = to + n;
				int rounds = n - (n - 8 + 1);
				int rounds8 = from + rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
					b[t--] = a[f--];
				}
				rounds8 -= rounds;
				while (f >= rounds8) {
					b[t--] = a[f--];
				}
				return;
			}
		}
		int f = n + from;
		int rounds8 = f - 8 + 1;
		while (from < rounds8) {
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
			b[to++] = a[from++];
		}
		while (from < f) {
			b[to++] = a[from++];
		}
	}

}

/**
 * Builds a prefix code from a table of per-symbol bit lengths, then uses it to pack bytes into a
 * bit stream and to unpack them again. The constructor fills the shared state: each symbol's code,
 * left-aligned in an int, and a flat array tree that the decoders walk one bit at a time. The
 * encoders read codes and codeLengths, write bits most significant first, and return the number of
 * output bytes touched. The decoders read the same bit order and return the number of input bytes
 * consumed. A static scrollbar handler sits alongside; it updates a widget's scroll offset from
 * mouse position, button and wheel state held in client.
 */
public class HuffmanCodec {
	
	/**
	 * Flat decoding tree: at an internal node n the 0 branch is n+1 and tree[n] holds the index of
	 * the 1 branch, while a negative entry is a leaf. It starts at 8 slots and is doubled by the
	 * constructor as needed.
	 */
	int[] tree;
	public final static int BYTE_BITS = 8;
	/**
	 * Bit length per symbol, stored as the same array given to the constructor; 0 means the symbol
	 * has no code, and every encoder throws on such a symbol.
	 */
	byte[] codeLengths;
	/**
	 * Code per symbol with its first bit in bit 31 and zeros below its last bit, so shifting right
	 * by 24 plus the bit offset lines it up with an output byte.
	 */
	int[] codes;
	public final static int NIBBLE_BITS = 4;

	/**
	 * Packs the codes of input[offset .. offset+length-1] into out starting at byte bitPos, which
	 * is a byte index: it is multiplied by 8 to get the starting bit. Returns the number of bytes
	 * from bitPos up to and including the last byte touched; an empty range returns 0.
	 */
	public int encodeBits(byte[] input, int offset, int length, byte[] out, int bitPos) {
		int outcur = 0;
		int outpos = bitPos << 3;

		for(int i = offset; i < offset + length; i++) {
			// The byte is read as unsigned 0..255, so codes and codeLengths must have an entry for
			// every byte value the input holds.
			int symbol = 0xFF & input[i];
			int code = this.codes[symbol];
			byte codeBits = this.codeLengths[symbol];
			if (codeBits == 0) {
				throw new RuntimeException("");
			}

			// Splits the bit position into a byte index and a bit offset 0..7 within that byte.
			int oub = outpos >> 3;
			int obi = outpos & 7;
			// keep the pending bits of the current byte only when not byte-aligned
			outcur = outcur & -obi >> 31;
			// Index of the last byte this code reaches; for example obi 3 and a 7-bit code give (6
			// + 3) >> 3 = 1, so the code covers oub and oub + 1.
			int bitShift = codeBits - 1;
			bitShift = (bitShift + obi >> 3) + oub;
			
			// Shifting by 24 + obi moves the top 8 - obi code bits down so they land just after
			// the obi bits already pending in outcur.
			int sc = obi + 24;
			outcur |= code >>> sc;
			// The whole byte is overwritten, so earlier bits survive only through outcur; outcur
			// starts at 0 and the first write lands on a byte boundary, so nothing already in out
			// is merged.
			out[oub] = (byte) outcur;

			// Each level moves the shift down by 8 to emit the next 8 code bits; a 32-bit code
			// that starts mid-byte spans five bytes, which is why there are four levels.
			if (oub < bitShift) {
				oub++;
				sc -= 8;
				// outcur keeps the last byte written so the next symbol can OR into it when this
				// code ends mid-byte; bits above the low 8 are dropped by the byte cast.
				outcur = code >>> sc;
				out[oub] = (byte) outcur;
				if (oub < bitShift) {
					oub++;
					sc -= 8;
					outcur = code >>> sc;
					out[oub] = (byte) outcur;  
					if (oub < bitShift) {
						oub++;
						sc -= 8;
						outcur = code >>> sc;
						out[oub] = (byte) outcur;   
						if (oub < bitShift) {
							oub++;
							sc -= 8;
							// Here sc equals obi - 8, which is negative, so the code is shifted
							// left by 8 - obi to bring its last obi bits to the top of the byte.
							outcur = code << -sc;
							out[oub] = (byte) outcur; 
						}
					}
				}
			}
			outpos += codeBits;
		}
		// Parsed as (7 + outpos) >> 3, which rounds the end bit up to a whole byte; for example
		// bitPos 2 and 10 coded bits give outpos 26, then 33 >> 3 = 4, and 4 - 2 = 2 bytes.
		int totalBytes = 7 + outpos >> 3;
		return totalBytes -= bitPos; 
	}
	
	/**
	 * Same packing as encodeBits, but guard is compared with a fixed value at every step; when
	 * length is positive and guard differs, the first loop pass throws IllegalStateException. Any
	 * RuntimeException is passed to client.wrapException with a method tag and the result is
	 * thrown.
	 */
	public int encodeBitsChecked(byte[] input, int offset, int length, byte[] out, int bitPos, int guard) {
		try {
		int outcur = 0;
		int outpos = bitPos << 3;

		for(int i = offset; i < offset + length; i++) {
			if (guard != -428366248) {
				throw new IllegalStateException();
			}
			int symbol = 0xFF & input[i];
			int code = this.codes[symbol];
			byte codeBits = this.codeLengths[symbol];
			if (codeBits == 0) {
				if (guard != -428366248) {
					throw new IllegalStateException();
				}
				throw new RuntimeException("");
			}

			int oub = outpos >> 3;
			int obi = outpos & 7;
			outcur = outcur & -obi >> 31;
			int bitShift = codeBits - 1;
			bitShift = (bitShift + obi >> 3) + oub;
			
			int sc = obi + 24;
			outcur |= code >>> sc;
			out[oub] = (byte) outcur;

			// With the matching guard every else branch below is skipped, so the byte writes match
			// encodeBits step for step.
			if (guard == -428366248) {
				if (oub < bitShift) {
					oub++;
					sc -= 8;
					outcur = code >>> sc;
					out[oub] = (byte) outcur;
					if (guard == -428366248) {
						if (oub < bitShift) {
							oub++;
							sc -= 8;
							outcur = code >>> sc;
							out[oub] = (byte) outcur;
							if (guard == -428366248) {
								if (oub < bitShift) {
									oub++;
									sc -= 8;
									outcur = code >>> sc;
									out[oub] = (byte) outcur;
									if (guard == -428366248) {
										if (oub < bitShift) {
											oub++;
											sc -= 8;
											outcur = code << -sc;
											out[oub] = (byte) outcur;
										} else if (guard != -428366248) {
											throw new IllegalStateException();
										}
									} else {
										throw new IllegalStateException();
									}
								} else if (guard != -428366248) {
									throw new IllegalStateException();
								}
							} else {
								throw new IllegalStateException();
							}
						} else if (guard != -428366248) {
							throw new IllegalStateException();
						}
					} else {
						throw new IllegalStateException();
					}
				} else if (guard != -428366248) {
					throw new IllegalStateException();
				}
			} else {
				throw new IllegalStateException();
			}
			outpos += codeBits;
		}
		int totalBytes = 7 + outpos >> 3;
		return totalBytes -= bitPos; 
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, "dv.i(" + ')');
		}
	}

	/**
	 * Decodes outLength symbols into out starting at outPos by walking tree. When guard is below
	 * the fixed threshold it writes the same output as decodeTree. At or above the threshold, the
	 * checks on the way raise IllegalStateException. Runtime errors are wrapped through
	 * client.wrapException.
	 */
	public int decodeBytes(byte[] input, int offset, byte[] out, int outPos, int outLength
			, int guard) {
		try {
		// An empty request reads no input and returns 0, after the guard check.
		if (outLength == 0) {
			if (guard >= 1640523461) {
				throw new IllegalStateException();
			}
			return 0;
		}

		int node = 0;
		int outEnd = outPos + outLength;
		int inPos = offset;

		for(;;) {
			byte inByte = input[inPos];
			if (inByte < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				// Bit 7 is the sign bit, so a negative byte means the first bit is 1 and the walk
				// takes the stored 1 branch.
				node = this.tree[node];
			} else {
				node++;
			}

			int value;
			if ((value = this.tree[node]) < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					if (guard >= 1640523461) {
						throw new IllegalStateException();
					}
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 0x40)) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					if (guard >= 1640523461) {
						throw new IllegalStateException();
					}
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 32)) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					if (guard >= 1640523461) {
						throw new IllegalStateException();
					}
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 16)) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					if (guard >= 1640523461) {
						throw new IllegalStateException();
					}
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 8)) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 4)) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					if (guard >= 1640523461) {
						throw new IllegalStateException();
					}
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 2)) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					if (guard >= 1640523461) {
						throw new IllegalStateException();
					}
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 1)) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				if (guard >= 1640523461) {
					throw new IllegalStateException();
				}
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					if (guard >= 1640523461) {
						throw new IllegalStateException();
					}
					break;
				}

				node = 0;
			}

			++inPos;
		}

		// Counts the current byte too, because the loop breaks before moving past it.
		return 1 + inPos - offset;
		} catch (RuntimeException case1) {
			throw client.wrapException(case1, "dv.p(" + ')');	
	}
	}

	/**
	 * Runs the same statements as encodeBits, with the same byte layout, rounding and exception on
	 * a zero-length code.
	 */
	public int encodeBitsFast(byte[] input, int offset, int length, byte[] out, int bitPos) {
		int outcur = 0;
		int outpos = bitPos << 3;

		for(int i = offset; i < offset + length; i++) {
			int symbol = 0xFF & input[i];
			int code = this.codes[symbol];
			byte codeBits = this.codeLengths[symbol];
			if (codeBits == 0) {
				throw new RuntimeException("");
			}

			int oub = outpos >> 3;
			int obi = outpos & 7;
			outcur = outcur & -obi >> 31;
			int bitShift = codeBits - 1;
			bitShift = (bitShift + obi >> 3) + oub;
			
			int sc = obi + 24;
			outcur |= code >>> sc;
			out[oub] = (byte) outcur;

			if (oub < bitShift) {
				oub++;
				sc -= 8;
				outcur = code >>> sc;
				out[oub] = (byte) outcur;
				if (oub < bitShift) {
					oub++;
					sc -= 8;
					outcur = code >>> sc;
					out[oub] = (byte) outcur;  
					if (oub < bitShift) {
						oub++;
						sc -= 8;
						outcur = code >>> sc;
						out[oub] = (byte) outcur;   
						if (oub < bitShift) {
							oub++;
							sc -= 8;
							outcur = code << -sc;
							out[oub] = (byte) outcur; 
						}
					}
				}
			}
			outpos += codeBits;
		}
		int totalBytes = 7 + outpos >> 3;
		return totalBytes -= bitPos; 
	}
	
	/**
	 * Packs each symbol's code into out from byte bitPos and returns the bytes touched, using the
	 * byte-splitting steps described at encodeBits.
	 */
	public int encodeBitsMasked(byte[] input, int offset, int length, byte[] out, int bitPos) {
		int outcur = 0;
		int outpos = bitPos << 3;

		for(int i = offset; i < offset + length; i++) {
			int symbol = 0xFF & input[i];
			int code = this.codes[symbol];
			byte codeBits = this.codeLengths[symbol];
			if (codeBits == 0) {
				throw new RuntimeException("");
			}

			int oub = outpos >> 3;
			int obi = outpos & 7;
			outcur = outcur & -obi >> 1318647026;
			int bitShift = codeBits - 1;
			bitShift = (bitShift + obi >> 3) + oub;
			
			int sc = obi + 24;
			outcur |= code >>> sc;
			out[oub] = (byte) outcur;

			if (oub < bitShift) {
				oub++;
				sc -= 8;
				outcur = code >>> sc;
				out[oub] = (byte) outcur;
				if (oub < bitShift) {
					oub++;
					sc -= 8;
					outcur = code >>> sc;
					out[oub] = (byte) outcur;  
					if (oub < bitShift) {
						oub++;
						sc -= 8;
						outcur = code >>> sc;
						out[oub] = (byte) outcur;   
						if (oub < bitShift) {
							oub++;
							sc -= 8;
							outcur = code << -sc;
							out[oub] = (byte) outcur; 
						}
					}
				}
			}
			outpos += codeBits;
		}
		int totalBytes = 7 + outpos >> 3;
		return totalBytes -= bitPos; 
	}
	
	

	// Builds the codes for each symbol from its code length and the decoding tree;
	// a tree leaf holds ~symbol.
	public HuffmanCodec(byte[] cl) {
		try {
		int length = cl.length;
		// codes is sized to cl.length, so the encoders can only handle symbol values below that
		// length.
		this.codes = new int[length];
		this.codeLengths = cl;
		// Thirty-three slots, one per code length from 0 to 32: slot n holds the next free code of
		// length n, left-aligned. Slot 0 stays 0 and is what length 1 falls back to.
		int[] codeBits = new int[BYTE_BITS * NIBBLE_BITS + 1];
		this.tree = new int[8];
		// One past the highest tree index used by a leaf so far; a new 1 branch is pointed here.
		int nextAvailable = 0;

		for(int i = 0; i < length; i++) {
			byte bits = cl[i];
			if (0 != bits) {
				// The lowest bit of a code that is bits long, counted from bit 31; for example
				// bits 2 gives 1 << 30.
				int insertionBit = 1 << 32 - bits;
				int nextCode = codeBits[bits];
				// Symbols get codes in index order, each taking the next free code of its own
				// length.
				this.codes[i] = nextCode;
				int next;
				int insertionPoint;
				// If that bit is clear, setting it gives the next code of this length with no
				// carry.
				if (0 == (nextCode & insertionBit)) {
					next = nextCode | insertionBit;

					// Shorter lengths whose next free code equals the code just used are moved on,
					// either by setting their own last bit or, if it is already set, by taking the
					// next code one length shorter, which ends the walk.
					for(insertionPoint = bits - 1; insertionPoint >= 1; --insertionPoint) {
						int bb = codeBits[insertionPoint];
						if (bb != nextCode) {
							break;
						}

						int bc = 1 << 32 - insertionPoint;
						if (0 != (bb & bc)) {
							codeBits[insertionPoint] = codeBits[insertionPoint - 1];
							break;
						}

						codeBits[insertionPoint] = bb | bc;
					}
				} else {
					// The bit is already set, so adding it would carry; the next code of this
					// length is taken from the next free code one bit shorter.
					next = codeBits[bits - 1];
				}

				codeBits[bits] = next;

				// Longer lengths that still hold the code just used are moved to the new next code
				// as well.
				for(insertionPoint = bits + 1; insertionPoint <= 32; ++insertionPoint) {
					if (nextCode == codeBits[insertionPoint]) {
						codeBits[insertionPoint] = next;
					}
				}

				// Walks from the root along the code's bits, creating 1 branches as needed. For
				// lengths 1, 2, 2: symbol 0 gets code 0 and a leaf at index 1. Symbol 1 gets 10,
				// so tree[0] becomes 2 and its leaf sits at index 3. Symbol 2 gets 11, so tree[2]
				// becomes 4 and its leaf sits at index 4. The tree starts 2, -1, 4, -2, -3.
				int node = 0;
				for(insertionPoint = 0; insertionPoint < bits; ++insertionPoint) {
					int communityBit = Integer.MIN_VALUE >>> insertionPoint;
					if ((nextCode & communityBit) != 0) {
						// A zero entry means the 1 branch does not exist yet, so it is pointed at
						// the first free index.
						if (this.tree[node] == 0) {
							this.tree[node] = nextAvailable;
						}

						node = this.tree[node];
					} else {
						++node;
					}

					// The array is doubled as soon as the walk steps past its end, so the write
					// below always fits.
					if (node >= this.tree.length) {
						int[] grown = new int[this.tree.length * 2];

						for(int copyPos = 0; copyPos < this.tree.length; ++copyPos) {
							grown[copyPos] = this.tree[copyPos];
						}

						this.tree = grown;
					}

					communityBit >>>= 1;
				}

				// The leaf stores ~i, which is negative for every i from 0 up; the decoders turn
				// it back into the symbol byte with ~.
				this.tree[node] = ~i;
				if (node >= nextAvailable) {
					nextAvailable = 1 + node;
				}
			}
		}

		} catch (RuntimeException case1) {
			// Construction failures are passed to client.wrapException with a tag and the result
			// is thrown.
			throw client.wrapException(case1, "dv.<init>(" + ')');
		}
	}

	/**
	 * Runs the same statements as encodeBits and returns the same byte count.
	 */
	public int encodeBitsSimple(byte[] input, int offset, int length, byte[] out, int bitPos) {
		int outcur = 0;
		int outpos = bitPos << 3;

		for(int i = offset; i < offset + length; i++) {
			int symbol = 0xFF & input[i];
			int code = this.codes[symbol];
			byte codeBits = this.codeLengths[symbol];
			if (codeBits == 0) {
				throw new RuntimeException("");
			}

			int oub = outpos >> 3;
			int obi = outpos & 7;
			outcur = outcur & -obi >> 31;
			int bitShift = codeBits - 1;
			bitShift = (bitShift + obi >> 3) + oub;
			
			int sc = obi + 24;
			outcur |= code >>> sc;
			out[oub] = (byte) outcur;

			if (oub < bitShift) {
				oub++;
				sc -= 8;
				outcur = code >>> sc;
				out[oub] = (byte) outcur;
				if (oub < bitShift) {
					oub++;
					sc -= 8;
					outcur = code >>> sc;
					out[oub] = (byte) outcur;  
					if (oub < bitShift) {
						oub++;
						sc -= 8;
						outcur = code >>> sc;
						out[oub] = (byte) outcur;   
						if (oub < bitShift) {
							oub++;
							sc -= 8;
							outcur = code << -sc;
							out[oub] = (byte) outcur; 
						}
					}
				}
			}
			outpos += codeBits;
		}
		int totalBytes = 7 + outpos >> 3; 
		return totalBytes -= bitPos; 
	}

	/**
	 * Decodes outLength symbols into out from outPos, reading input from offset with the most
	 * significant bit of each byte first, so the bit order matches the encoders. Input must hold
	 * enough coded bits, or the read runs past the array.
	 */
	public int decodeTree(byte[] input, int offset, byte[] out, int outPos, int outLength) { // decompress
		// An empty request reads no input and returns 0.
		if (outLength == 0) {
			return 0;
		}

		int node = 0;
		int outEnd = outPos + outLength;
		int inPos = offset;

		for(;;) {
			byte inByte = input[inPos];
			// The sign of the byte is its bit 7, the first bit in stream order.
			if (inByte < 0) {
				node = this.tree[node];
			} else {
				node++;
			}

			int value;
			// A negative entry is a leaf, and ~value gives back the symbol; for example -2 gives
			// 1.
			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				// Decoding may stop in the middle of a byte; the byte's remaining bits are
				// ignored.
				if (outPos >= outEnd) {
					break;
				}

				// After a symbol the walk restarts at the root for the next code.
				node = 0;
			}

			// The masks 0x40 down to 1 read bits 6 to 0 in turn, so one pass of the loop consumes
			// exactly one input byte.
			if (0 != (inByte & 0x40)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 32)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 16)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 8)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 4)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 2)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 1)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			// The input moves on only after all eight bits are used.
			++inPos;
		}

		// Returns input bytes used, including the partly read last one; for example a stop during
		// the first byte returns 1.
		return 1 + inPos - offset;
	}

	/**
	 * Same bit walk and return value as decodeTree.
	 */
	public int decodeTreeRaw(byte[] input, int offset, byte[] out, int outPos, int outLength) {
		if (outLength == 0) {
			return 0;
		}

		int node = 0;
		int outEnd = outPos + outLength;
		int inPos = offset;

		for(;;) {
			byte inByte = input[inPos];
			if (inByte < 0) {
				node = this.tree[node];
			} else {
				node++;
			}

			int value;
			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 0x40)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 32)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 16)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 8)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 4)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 2)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 1)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			++inPos;
		}

		return 1 + inPos - offset;
	}

	/**
	 * Same bit walk and return value as decodeTree.
	 */
	public int decodeTreeFast(byte[] input, int offset, byte[] out, int outPos, int outLength) {
		if (outLength == 0) {
			return 0;
		}

		int node = 0;
		int outEnd = outPos + outLength;
		int inPos = offset;

		for(;;) {
			byte inByte = input[inPos];
			if (inByte < 0) {
				node = this.tree[node];
			} else {
				node++;
			}

			int value;
			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 0x40)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 32)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 16)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 8)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 4)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 2)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			if (0 != (inByte & 1)) {
				node = this.tree[node];
			} else {
				node++;
			}

			if ((value = this.tree[node]) < 0) {
				byte codedByte = (byte) ~value;
				out[outPos++] = codedByte;
				if (outPos >= outEnd) {
					break;
				}

				node = 0;
			}

			++inPos;
		}

		return 1 + inPos - offset;
	}

	// Handles clicks on the arrows and the thumb of a scrollbar, and mouse wheel scrolling over it.
	static final void handleScrollbar(Actor2 widget, int x, int y, int height, int scrollHeight, int mouseX, int mouseY, byte guard) {
		try {
			// The drag margin is nonzero only if the previous call ended with a thumb drag, which
			// widens the horizontal hit area while dragging.
			if (client.scrollbarDragging) {
				client.scrollbarDragMargin = -496051168;
			} else {
				client.scrollbarDragMargin = 0;
			}
			// Dragging is cleared on every call and set again only when the thumb area is hit, so
			// a drag lasts only while each call keeps landing there.
			client.scrollbarDragging = false;
			clickHandling: {
				// Clicks are handled only while the scaled pressedButton is nonzero; with guard at
				// 7 or more, the first check reached throws IllegalStateException or returns.
				if (0 != -443281081 * GameConfig.pressedButton) {
					if (mouseX >= x) {
						if (guard >= 7) {
							throw new IllegalStateException();
						}
						if (mouseX < x + 16) {
							if (guard >= 7) {
								throw new IllegalStateException();
							}
							if (mouseY >= y) {
								if (guard >= 7) {
									throw new IllegalStateException();
								}
								if (mouseY < y + 16) {
									if (guard >= 7) {
										throw new IllegalStateException();
									}
									// A press on the top 16 by 16 arrow moves the offset by a
									// fixed step, flags the widget and skips the other click
									// cases.
									widget.scrollY -= 79110172;
									ClientStateManager.flagEntityVisible(widget, -876726735);
									break clickHandling;
								}
							}
						}
					}
					if (mouseX >= x) {
						if (guard >= 7) {
							throw new IllegalStateException();
						}
						// The bottom arrow is the last 16 rows above y + height, and it moves the
						// offset the other way.
						if (mouseX < x + 16 && (mouseY >= y + height - 16 && mouseY < height + y)) {
							if (guard >= 7) {
								throw new IllegalStateException();
							}
							widget.scrollY += 79110172;
							ClientStateManager.flagEntityVisible(widget, -876726735);
							break clickHandling;
						}
					}
					// The thumb track lies between the two arrows; its horizontal bounds are
					// widened by the scaled drag margin.
					if (mouseX >= x - 1732005153 * client.scrollbarDragMargin) {
						if (guard >= 7) {
							return;
						}
						if (mouseX < x + 16 + 1732005153 * client.scrollbarDragMargin) {
							if (guard >= 7) {
								throw new IllegalStateException();
							}
							if (mouseY >= 16 + y) {
								if (guard >= 7) {
									throw new IllegalStateException();
								}
								if (mouseY < y + height - 16) {
									if (guard >= 7) {
										throw new IllegalStateException();
									}
									// Thumb length is the visible share of the 32-pixel-shorter
									// track, at least 8; for example height 100 and scrollHeight
									// 400 give 100 * 68 / 400 = 17.
									int thumbSize = height * (height - 32) / scrollHeight;
									if (thumbSize < 8) {
										if (guard >= 7) {
											return;
										}
										thumbSize = 8;
									}
									// The offset comes from the thumb centre's place on the track;
									// with the numbers above and mouseY - y = 58, (58 - 16 - 8) *
									// 300 / 51 = 200 before the fixed scaling.
									widget.scrollY = (mouseY - y - 16 - thumbSize / 2) * (scrollHeight - height) / (height - 32 - thumbSize) * -1053964281;
									ClientStateManager.flagEntityVisible(widget, -876726735);
									client.scrollbarDragging = true;
								}
							}
						}
					}
				}
			}
			// Wheel scrolling is checked even after a click was handled.
			if (0 != client.mouseWheelRotation * 1449886505) {
				if (guard >= 7) {
					throw new IllegalStateException();
				}
				// The wheel area runs from the scaled widget width left of x to x + 16, and from y
				// to y + height inclusive.
				if (mouseX >= x - widget.width * 2045727915 && mouseY >= y) {
					if (guard >= 7) {
						return;
					}
					if (mouseX < 16 + x) {
						if (guard >= 7) {
							throw new IllegalStateException();
						}
						if (mouseY <= height + y) {
							if (guard >= 7) {
								throw new IllegalStateException();
							}
							// The offset moves by the wheel rotation times a fixed factor, and the
							// widget is flagged as for clicks.
							widget.scrollY += -2051749005 * client.mouseWheelRotation;
							ClientStateManager.flagEntityVisible(widget, -876726735);
						}
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			// Any runtime failure is passed to client.wrapException with a method tag and the
			// result is thrown.
			throw client.wrapException(runtimeexception, "dv.ch(" + ')');
		}
	}

}

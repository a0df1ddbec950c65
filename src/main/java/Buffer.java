/**
 * A byte array with a read/write position: the decoder of cache files and the packet buffer of
 * the game connection. Values are big-endian unless the name says otherwise; strings are
 * Windows-1252 bytes ended by a 0.
 *
 * offset is held scaled: the real position is offset * 900571545, and one byte forward adds
 * 779756201 (two bytes 1559512402, three -1955698693, four -1175942492).
 *
 * The packet writers and readers that transform bytes (for the stand-in server's use):
 * <pre>
 * 2 bytes, lo the low byte of the value, hi the next one:
 *   writeShort [hi, lo]          writeByteA [hi, lo + 128]    writeByteD [lo, hi]
 *   writeIntA  [hi, 128 - lo]    writeIntB  [128 - lo, hi]    writeShortA [hi, -lo]
 *   writeShortLEA [lo + 128, hi] writeChild [-lo, hi]
 * 4 bytes, b0 lowest to b3 highest:
 *   writeInt [b3, b2, b1, b0]    writeByteB [b0, b1, b2, b3]  writeByteC [b1, b0, b3, b2]
 *   writeGroup [b2, b3, b0, b1]  writeShortB [b3, b2, b1, b0 + 128]
 * reads: readUnsignedByteNeg -b, readUnsignedByteSub 128 - b, readUnsignedShortAdd [hi, lo + 128],
 *   readUnsignedShortLE [lo, hi], readUnsignedShortLEAdd [lo + 128, hi], readShortInverse
 *   [lo, hi] signed, readIntLE [b0, b1, b2, b3], readIntMiddleEndian [b1, b0, b3, b2]
 * (a byte "+ 128" is sent as value + 128 and read back as byte - 128).
 * </pre>
 */
public class Buffer {

	/**
	 * The array constructor keeps the given array itself, and any read or write past its end
	 * throws.
	 */
	public byte[] bytes;
	/**
	 * Set it only in scaled form; for example, 5 * 779756201 puts the position at byte 5, as
	 * endBitAccess does.
	 */
	public int offset;
	/** Opcode cipher of a game connection buffer; set by the login handler. */
	SeededRandom cipher;
	/** Bit position while bit access is on. */
	int bitOffset;

	public Buffer(int size) {
		this.bytes = new byte[size];
		this.offset = 0;
	}

	public Buffer(byte[] bytes) {
		this.bytes = bytes;
		this.offset = 0;
	}

	public void writeByte(int value, int guard) {
		// The pre-increment moves the position first, so -1 indexes the byte just passed. Every
		// single-byte read and write here uses this pattern.
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
	}

	public void writeShort(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
	}

	public void writeMedium(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 16);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
	}

	public void writeInt(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 24);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 16);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
	}

	public void writeString(String text, int guard) {
		// The encoder's result is scaled before it moves the position past the encoded bytes; the
		// 0 terminator follows.
		this.offset += Cp1252Codec.encodeCp1252(text, 0, text.length(), this.bytes, this.offset * 900571545) * 779756201;
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = 0;
	}

	/**
	 * Writes a length (of the text that the chat encoder puts after it) as one byte below 128,
	 * else as two bytes with the top bit set; readUnsignedSmart reads it back.
	 */
	public void ensureSpace(int length, int guard) {
		// For example, 100 is written as one byte 100, and 300 as 300 + 32768 = 33068, the bytes
		// 0x81 0x2C.
		if (length >= 0 && length < 128) {
			this.writeByte(length, -144013435);
		} else {
			this.writeShort(length + 32768, -144013435);
		}
	}

	/** Writes a MIDI variable-length quantity: 7 bits a byte, high groups first, bit 7 = more. */
	public void writeVarint(int value, int guard) {
		// Each test checks for bits above the next 7-bit group, so only the needed bytes are
		// written, and writeByte's cast drops bits above each group. For example, 200 gives 200
		// >>> 7 | 128 = 129, then 200 & 127 = 72.
		if ((value & -128) != 0) {
			if ((value & -16384) != 0) {
				if ((value & -2097152) != 0) {
					if ((value & -268435456) != 0) {
						this.writeByte(value >>> 28 | 128, -144013435);
					}

					this.writeByte(value >>> 21 | 128, -144013435);
				}

				this.writeByte(value >>> 14 | 128, -144013435);
			}

			this.writeByte(value >>> 7 | 128, -144013435);
		}

		this.writeByte(value & 127, -144013435);
	}

	/** Fills in the 4-byte length left free before the last length bytes written. */
	public void writeLength(int length, int guard) {
		// The position is counted back from the current one; for example, at position 20 after a
		// 10-byte body, bytes 6..9 are filled.
		int at = this.offset * 900571545 - length - 4;
		this.bytes[at] = (byte) (length >> 24);
		this.bytes[at + 1] = (byte) (length >> 16);
		this.bytes[at + 2] = (byte) (length >> 8);
		this.bytes[at + 3] = (byte) length;
	}

	/** Fills in the 1-byte size left free before the last length bytes written. */
	public void writeSizeByte(int length, int guard) {
		// For example, at position 12 after 10 bytes, the size goes to byte 1.
		this.bytes[this.offset * 900571545 - length - 1] = (byte) length;
	}

	/** Fills in the 2-byte size left free before the last length bytes written. */
	public void writeSizeShort(int length, int guard) {
		// For example, at position 50 after 30 bytes, the size goes to bytes 18 and 19.
		int at = this.offset * 900571545 - length - 2;
		this.bytes[at] = (byte) (length >> 8);
		this.bytes[at + 1] = (byte) length;
	}

	/** Starts an outgoing packet: the opcode, shifted by the connection's cipher. */
	public void beginPacket(int opcode, int guard) {
		// cipher must be set before this is called; the cast keeps the low 8 bits of opcode plus
		// the cipher value.
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (opcode + this.cipher.nextOutput());
	}

	public void writeByteA(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value + 128);
	}

	public void writeByteB(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 16);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 24);
	}

	public void writeByteC(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 24);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 16);
	}

	public void writeByteD(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
	}

	public void writeIntA(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		// For example, value 5 writes 128 - 5 = 123 as the second byte.
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (128 - value);
	}

	public void writeIntB(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (128 - value);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
	}

	public void writeShortA(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) -value;
	}

	public void writeShortB(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 24);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 16);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value + 128);
	}

	public void writeShortLEA(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value + 128);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
	}

	public void writeChild(int value, int guard) {
		// The cast keeps the low 8 bits of the negation; for example, value 5 gives 0xFB.
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) -value;
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
	}

	public void writeGroup(int value, int guard) {
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 16);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 24);
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) value;
		this.bytes[(this.offset += 779756201) * 900571545 - 1] = (byte) (value >> 8);
	}

	public int readUnsignedByte(int guard) {
		// & 255 turns the signed byte into 0..255.
		return this.bytes[(this.offset += 779756201) * 900571545 - 1] & 255;
	}

	public byte readByte(int guard) {
		return this.bytes[(this.offset += 779756201) * 900571545 - 1];
	}

	public int readUnsignedShort(int guard) {
		// Moves past both bytes first, then reads them back at at - 2 and at - 1.
		this.offset += 1559512402;
		int at = this.offset * 900571545;
		return (this.bytes[at - 2] & 255) << 8 | this.bytes[at - 1] & 255;
	}

	public int readMedium(int guard) {
		this.offset += -1955698693;
		int at = this.offset * 900571545;
		return (this.bytes[at - 3] & 255) << 16 | (this.bytes[at - 2] & 255) << 8 | this.bytes[at - 1] & 255;
	}

	public int readInt(int guard) {
		this.offset += -1175942492;
		int at = this.offset * 900571545;
		return (this.bytes[at - 4] & 255) << 24 | (this.bytes[at - 3] & 255) << 16 | (this.bytes[at - 2] & 255) << 8 | this.bytes[at - 1] & 255;
	}

	/** One byte 0..127, or two bytes with the top bit set for 0..32767. */
	public int readUnsignedSmart(int guard) {
		// The first byte is peeked without moving the position and decides the form; for example,
		// 0x81 0x2C gives 33068 - 32768 = 300.
		int peek = this.bytes[this.offset * 900571545] & 255;
		return peek < 128 ? this.readUnsignedByte(-1716897381) : this.readUnsignedShort((byte) 0) - 32768;
	}

	/** One byte for -64..63, or two bytes with the top bit set for -16384..16383. */
	public int readSignedSmart(int guard) {
		int peek = this.bytes[this.offset * 900571545] & 255;
		// For example, the single byte 10 gives 10 - 64 = -54, and the bytes 0x80 0x00 give 32768
		// - 49152 = -16384.
		return peek < 128 ? this.readUnsignedByte(-1716897381) - 64 : this.readUnsignedShort((byte) 0) - 49152;
	}

	/** Reads a MIDI variable-length quantity (see writeVarint). */
	public int readVarint(int guard) {
		// A byte with bit 7 set is negative as a Java byte and means more bytes follow. Each such
		// byte adds its 7 bits and shifts left, and the last byte is ORed in unshifted; for
		// example, 129 then 72 gives (1 << 7) | 72 = 200.
		int b = this.bytes[(this.offset += 779756201) * 900571545 - 1];
		int value;
		for (value = 0; b < 0; b = this.bytes[(this.offset += 779756201) * 900571545 - 1]) {
			value = (value | b & 127) << 7;
		}

		return value | b;
	}

	public String readString(int guard) {
		// The scan consumes the 0 terminator, and length leaves it out; with no 0 after start the
		// scan runs off the array and throws.
		int start = this.offset * 900571545;
		while (this.bytes[(this.offset += 779756201) * 900571545 - 1] != 0) {
		}

		int length = this.offset * 900571545 - start - 1;
		return length == 0 ? "" : Cp1252Codec.decodeLatin1(this.bytes, start, length);
	}

	/** A string with a 0 byte in front of it. */
	public String readExtendedString(int guard) {
		// The leading byte is skipped without being checked.
		this.offset += 779756201;
		return this.readString(192204310);
	}

	/** A string, or null where there is only its 0 terminator. */
	public String readOptionalString(int guard) {
		// The byte is peeked: a 0 here comes back as null, not as an empty string, and only that
		// byte is consumed.
		if (this.bytes[this.offset * 900571545] == 0) {
			this.offset += 779756201;
			return null;
		}

		return this.readString(192204310);
	}

	/** Copies length bytes into dest from index start. */
	public void readBytes(byte[] dest, int start, int length, int guard) {
		// The bytes land at dest[start] through dest[start + length - 1].
		for (int i = start; i < length + start; ++i) {
			dest[i] = this.bytes[(this.offset += 779756201) * 900571545 - 1];
		}
	}

	public int readUnsignedByteNeg(int guard) {
		// The byte is negated, then its low 8 bits are kept; for example, 0xFB gives 5.
		return 0 - this.bytes[(this.offset += 779756201) * 900571545 - 1] & 255;
	}

	public int readUnsignedByteSub(int guard) {
		// For example, the stored byte 123 gives 128 - 123 = 5.
		return 128 - this.bytes[(this.offset += 779756201) * 900571545 - 1] & 255;
	}

	public int readUnsignedShortAdd(int guard) {
		this.offset += 1559512402;
		int at = this.offset * 900571545;
		// Only the low byte carries the -128, and & 255 wraps it back into 0..255.
		return (this.bytes[at - 2] & 255) << 8 | this.bytes[at - 1] - 128 & 255;
	}

	public int readUnsignedShortLE(int guard) {
		this.offset += 1559512402;
		int at = this.offset * 900571545;
		// The low byte comes first, at at - 2.
		return (this.bytes[at - 1] & 255) << 8 | this.bytes[at - 2] & 255;
	}

	public int readUnsignedShortLEAdd(int guard) {
		this.offset += 1559512402;
		int at = this.offset * 900571545;
		return (this.bytes[at - 1] & 255) << 8 | this.bytes[at - 2] - 128 & 255;
	}

	public int readShortInverse(int guard) {
		this.offset += 1559512402;
		int at = this.offset * 900571545;
		int value = (this.bytes[at - 1] & 255) << 8 | this.bytes[at - 2] & 255;
		// Values above 32767 wrap to negative; for example, 0xFF 0xFF gives -1.
		return value > 32767 ? value - 65536 : value;
	}

	public int readIntLE(int guard) {
		this.offset += -1175942492;
		int at = this.offset * 900571545;
		return (this.bytes[at - 1] & 255) << 24 | (this.bytes[at - 2] & 255) << 16 | (this.bytes[at - 3] & 255) << 8 | this.bytes[at - 4] & 255;
	}

	public int readIntMiddleEndian(int guard) {
		this.offset += -1175942492;
		int at = this.offset * 900571545;
		return (this.bytes[at - 2] & 255) << 24 | (this.bytes[at - 1] & 255) << 16 | (this.bytes[at - 4] & 255) << 8 | this.bytes[at - 3] & 255;
	}

	/** Switches to bit reads, starting at the current byte. */
	public void beginBitAccess(int guard) {
		// bitOffset counts bits from the start of the array; the byte position stays where it is
		// until endBitAccess.
		this.bitOffset = this.offset * 900571545 * 8;
	}

	/** Reads count bits (1 to 32), high bit first. */
	public int readBits(int count, int guard) {
		// index is the byte that holds the next bit and shift is the number of bits left in it;
		// bitOffset moves by count before the bits are taken.
		int index = this.bitOffset >> 3;
		int shift = 8 - (this.bitOffset & 7);
		int value = 0;
		this.bitOffset += count;
		// While more bits are wanted than the current byte has left, those bits are taken whole
		// and moved up into place; every later byte gives all 8.
		for (; count > shift; shift = 8) {
			value += (this.bytes[index++] & (1 << shift) - 1) << count - shift;
			count -= shift;
		}

		// The last byte is taken whole when exactly its bits are needed; otherwise its top count
		// unread bits are shifted down. For example, at bitOffset 5 with count 6, 3 bits come from
		// byte 0 shifted up by 3, then the top 3 bits of byte 1.
		if (count == shift) {
			value += this.bytes[index] & (1 << shift) - 1;
		} else {
			value += this.bytes[index] >> shift - count & (1 << count) - 1;
		}

		return value;
	}

	/** Back to byte reads, at the byte after the last bit read. */
	public void endBitAccess(int guard) {
		// Rounds up to a whole byte, so the unread rest of a partly used byte is skipped; for
		// example, bitOffset 45 gives byte 6.
		this.offset = (this.bitOffset + 7) / 8 * 779756201;
	}
}

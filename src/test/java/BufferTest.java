/*
 * Checks Buffer writers against their readers by writing, resetting offset to 0 and reading back
 * in the same order, so one mismatched width shifts every read after it. Other tests act on shared
 * static state: client.outBuffer and its cipher, the update request tables in ClientState, and
 * ReflectionLoader's pending list, and their assertions rely on what the calls here leave there.
 * position turns the stored offset into a byte count for comparisons.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The base classes as the protocol, cache and error-report code use them: Buffer (strings through
 * Cp1252Codec, smarts, varints, bits, packet byte orders, the opcode cipher), the request tables
 * of the update service, ObjectCache, and the error chain of the error reports.
 */
class BufferTest {

	static int position(Buffer buffer) {
		return buffer.offset * 900571545;
	}

	@Test
	void stringsRoundTripAsWindows1252() {
		StringBuilder text = new StringBuilder();
		for (char c = 1; c < 256; ++c) {
			text.append(c);
		}
		// The 27 characters that Windows-1252 maps into bytes 0x80..0x9f.
		String cp1252 = "\u20ac\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u017d\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u017e\u0178";
		text.append(cp1252);
		Buffer buffer = new Buffer(1000);
		buffer.writeString(text.toString(), 0);
		buffer.writeString("\u4e00x", 0);
		// The zero byte before "dir" is the lead byte that readExtendedString consumes.
		buffer.writeByte(0, 0);
		buffer.writeString("dir", 0);
		// The empty string reads back as null through readOptionalString.
		buffer.writeString("", 0);
		int end = position(buffer);
		// Chars 1..255 fill bytes 0..254, so byte 255 is the euro sign, 0x80, read as a signed
		// -128.
		assertEquals(-128, buffer.bytes[255]); // the euro sign is 0x80

		buffer.offset = 0;
		// chars 128..159 have no Windows-1252 byte: they go as '?', as do chars above 255
		String expected = text.toString().replaceAll("[\u0080-\u009f]", "?");
		assertEquals(expected, buffer.readString(0));
		assertEquals("?x", buffer.readString(0));
		assertEquals("dir", buffer.readExtendedString(0));
		assertNull(buffer.readOptionalString(0));
		// Every reader consumed exactly what was written.
		assertEquals(end, position(buffer));
	}

	@Test
	void smartsAndVarintsAtTheirBoundaries() {
		Buffer buffer = new Buffer(100);
		int[] lengths = {0, 127, 128, 32767};
		for (int length : lengths) {
			// Values under 128 take one byte, larger ones two, so these four take 6 bytes.
			buffer.ensureSpace(length, 0);
		}
		assertEquals(1 + 1 + 2 + 2, position(buffer));
		// Each pair sits on a 7-bit group boundary, where one more byte is needed; -1 has every
		// bit set.
		int[] varints = {0, 127, 128, 16383, 16384, 2097151, 2097152, 268435455, 268435456, -1};
		for (int value : varints) {
			buffer.writeVarint(value, 0);
		}
		// signed smarts -64 and 63 in one byte, -65, 64, -16384 and 16383 in two
		byte[] signed = {0, 127, (byte) 0xbf, (byte) 0xbf, (byte) 0xc0, 64, (byte) 0x80, 0, (byte) 0xff, (byte) 0xff};
		// As the reads below assert, a byte under 128 gives byte - 64 (0 is -64, 127 is 63);
		// otherwise two bytes give the short minus 0xc000, so 0xbfbf is -65, 0xc040 is 64, 0x8000
		// is -16384 and 0xffff is 16383.
		System.arraycopy(signed, 0, buffer.bytes, position(buffer), signed.length);

		buffer.offset = 0;
		for (int length : lengths) {
			assertEquals(length, buffer.readUnsignedSmart(0));
		}
		for (int value : varints) {
			assertEquals(value, buffer.readVarint(0));
		}
		for (int value : new int[] {-64, 63, -65, 64, -16384, 16383}) {
			assertEquals(value, buffer.readSignedSmart(0));
		}
	}

	@Test
	void bitAccessReadsAcrossBytesAndResumesAtTheNextByte() {
		// after a header byte: 1, 26 bits, 3 bits, 8 bits, 32 bits (70 bits, 9 bytes), then a byte
		int[][] fields = {{1, 1}, {26, 0x2abcdef}, {3, 5}, {8, 0xa5}, {32, 0xdeadbeef}};
		byte[] data = new byte[11];
		data[0] = 42;
		int bit = 8;
		for (int[] field : fields) {
			for (int i = field[0] - 1; i >= 0; --i, ++bit) {
				// Fields go in highest bit first from bit 7 of each byte, unlike the low-bit-first
				// Bits in AudioTest; bits 8..77 fill bytes 1..9.
				data[bit >> 3] |= (field[1] >>> i & 1) << 7 - (bit & 7);
			}
		}
		data[10] = 99;

		Buffer buffer = new Buffer(data);
		assertEquals(42, buffer.readUnsignedByte(0));
		buffer.beginBitAccess(0);
		for (int[] field : fields) {
			assertEquals(field[1], buffer.readBits(field[0], 0));
		}
		buffer.endBitAccess(0);
		// endBitAccess moves on to the next whole byte, byte 10, though only 6 bits of byte 9 were
		// used.
		assertEquals(99, buffer.readUnsignedByte(0));
	}

	@Test
	void packetByteOrdersMatchTheirReaders() {
		Buffer buffer = new Buffer(100);
		buffer.writeByteA(0xabcd, 0);
		buffer.writeShortLEA(0xabcd, 0);
		buffer.writeByteD(0xabcd, 0);
		buffer.writeByteB(0x89abcdef, 0);
		buffer.writeByteC(0x89abcdef, 0);
		buffer.writeMedium(0xabcdef, 0);
		buffer.writeShort(0xabcd, 0);
		buffer.writeInt(0x89abcdef, 0);
		// Readers follow the writers in the same order; if one consumed a different width, every
		// later assert would read shifted bytes.
		buffer.offset = 0;
		assertEquals(0xabcd, buffer.readUnsignedShortAdd(0));
		assertEquals(0xabcd, buffer.readUnsignedShortLEAdd(0));
		assertEquals(0xabcd, buffer.readUnsignedShortLE(0));
		assertEquals(0x89abcdef, buffer.readIntLE(0));
		assertEquals(0x89abcdef, buffer.readIntMiddleEndian(0));
		assertEquals(0xabcdef, buffer.readMedium(0));
		assertEquals(0xabcd, buffer.readUnsignedShort(0));
		assertEquals(0x89abcdef, buffer.readInt(0));
	}

	@Test
	void opcodesAreShiftedByTheCipherAndSizesBackFilled() {
		int[] seed = {1, 2, 3, 4};
		client.outBuffer.offset = 0;
		// The client and the generator below share one seed, so they produce the same key
		// sequence.
		client.outBuffer.cipher = new SeededRandom(seed);
		int[] opcodes = {235, 4, 254, 68};
		for (int opcode : opcodes) {
			// Each opcode goes out as one byte, shifted by the next key.
			client.outBuffer.beginPacket(opcode, 0);
		}
		// a var-size packet as script op 5008 sends it
		client.outBuffer.writeByte(0, 0);
		// The zero byte at offset 4 is a placeholder for the size, filled once the payload length
		// is known.
		int sizeStart = position(client.outBuffer);
		client.outBuffer.writeString("hi", 0);
		// The payload "hi" took 3 bytes, so 3 goes into the placeholder.
		client.outBuffer.writeSizeByte(position(client.outBuffer) - sizeStart, 0);

		SeededRandom server = new SeededRandom(seed);
		boolean shifted = false;
		for (int i = 0; i < opcodes.length; ++i) {
			int key = server.nextOutput();
			// At least one non-zero key, so the check would fail if opcodes went out unshifted.
			shifted |= (key & 255) != 0;
			// Bytes are signed, so the difference is masked: opcode 254 with key 3 is stored as 1,
			// and 1 - 3 & 255 is 254.
			assertEquals(opcodes[i], client.outBuffer.bytes[i] - key & 255);
		}
		assertTrue(shifted);
		assertEquals(3, client.outBuffer.bytes[4]);
	}

	@Test
	void updateRequestsMoveBetweenQueueAndTables() {
		// a prefetch request waits in the queue and the deferred table
		ClientState.queueSpriteA(null, 3, 5, 0, (byte) 2, false);
		ClientState.queueSpriteA(null, 3, 4101, 0, (byte) 2, false); // same bucket of 4096
		// Requests are keyed by archive << 16 plus group, so archive 3 group 5 is 196613.
		long key = (3 << 16) + 5;
		QueuedEntry entry = (QueuedEntry) ClientState.deferredCache.get(key);
		QueuedEntry other = (QueuedEntry) ClientState.deferredCache.get((3 << 16) + 4101);
		assertEquals(key, entry.uid);
		assertSame(entry, ClientState.queue.sentinel.queueNext);
		// The queue keeps requests in the order they arrived.
		assertSame(other, entry.queueNext);

		// an urgent request for it takes it out of the queue and the deferred table
		ClientState.queueSpriteA(null, 3, 5, 0, (byte) 2, true);
		// The urgent flag moves the entry to primaryCache and leaves the other request where it
		// was.
		assertSame(entry, ClientState.primaryCache.get(key));
		assertNull(ClientState.deferredCache.get(key));
		assertSame(other, ClientState.queue.sentinel.queueNext);
		assertSame(other, ClientState.deferredCache.get((3 << 16) + 4101));
		assertSame(entry, ClientState.primaryCache.first());
		// first() and next() walk primaryCache; next() being null means the entry is alone there.
		assertNull(ClientState.primaryCache.next());
	}

	@Test
	void objectCacheDropsTheLeastRecentlyUsed() {
		ObjectCache cache = new ObjectCache(2);
		Node a = new Node();
		Node b = new Node();
		cache.put(a, 1L);
		cache.put(b, 2L);
		// Reading a marks it used, so the third put evicts b instead.
		assertSame(a, cache.get(1L));
		cache.put(new Node(), 3L);
		assertNull(cache.get(2L));
		assertSame(a, cache.get(1L));
	}

	@Test
	void reflectionCheckResolvesItsMembers() throws Exception {
		Buffer packet = new Buffer(200);
		// Three members follow, under the check id 77.
		packet.writeByte(3, 0);
		packet.writeInt(77, 0);
		packet.writeByte(1, 0); // a field and the value to set
		packet.writeString("client", 0);
		packet.writeString("outBuffer", 0);
		packet.writeInt(5, 0);
		packet.writeByte(3, 0); // a method and its arguments
		packet.writeString("Buffer", 0);
		packet.writeString("writeShort", 0);
		packet.writeByte(2, 0);
		packet.writeString("I", 0);
		packet.writeString("I", 0);
		// Each argument value is a length and that many bytes: the single byte 9, then an empty
		// one.
		packet.writeInt(1, 0);
		packet.writeByte(9, 0);
		packet.writeInt(0, 0);
		packet.writeByte(0, 0); // a field of a class that is not there
		packet.writeString("NoSuchClass", 0);
		packet.writeString("x", 0);
		packet.offset = 0;
		ClientActions.loadMembers(packet, 0, 0);

		TaskScheduler check = (TaskScheduler) ReflectionLoader.pending.sentinel.next;
		assertEquals(client.class.getDeclaredField("outBuffer"), check.fields[0]);
		assertEquals(5, check.sizes[0]);
		assertEquals(Buffer.class.getDeclaredMethod("writeShort", int.class, int.class), check.methods[1]);
		assertArrayEquals(new byte[] {9}, check.tiles[1][0]);
		// The missing class marks slot 2 with -1 instead of throwing.
		assertEquals(-1, check.lengths[2]);
	}

	@Test
	void errorReportNamesTheMethodsPassed() {
		RuntimeException cause = new IllegalStateException("boom");
		RuntimeException wrapped;
		try {
			try {
				throw client.wrapException(cause, "a.b(" + ')');
			} catch (RuntimeException e) {
				// Wrapping an already wrapped exception adds its location to the same report; the
				// original cause stays in wrapped.
				throw client.wrapException(e, "c.d(" + ')');
			}
		} catch (RuntimeException e) {
			wrapped = e;
		}
		assertSame(cause, ((ErrorReporter) wrapped).wrapped);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Capture System.out to read the report; the finally block restores it even when reporting
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			ScriptVm.reportError("in script", wrapped, 0);
		} finally {
			System.setOut(out);
		}
		String line = printed.toString().trim();
		// Locations appear innermost first, then where the cause was thrown, then the cause with
		// its message, then the given text.
		assertTrue(line.startsWith("Error: a.b() c.d() | BufferTest:"), line);
		assertTrue(line.endsWith(" | java.lang.IllegalStateException: boom | in script"), line);
	}
}

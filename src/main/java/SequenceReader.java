/**
 * Reads the tracks of a standard MIDI file side by side. Each track keeps its own read pointer,
 * running status and time in ticks (positions); a caller selects a track with seek, reads its
 * events, and saves the pointer again with advance.
 */
public class SequenceReader {

	/**
	 * One buffer serves all tracks; its offset is the read position of the track chosen by seek.
	 */
	Buffer buffer;

	/**
	 * Ticks per quarter note.
	 */
	int division;

	/**
	 * Offset of each track's first event, just past its 8-byte chunk header.
	 */
	int[] starts;

	/**
	 * Saved read offset per track, written back by advance.
	 */
	int[] pointers;

	/**
	 * Time of each track's next event in ticks; -1 once the track has ended.
	 */
	int[] positions;

	/**
	 * Last status byte per track, kept for running status.
	 */
	int[] statuses;

	/**
	 * Microseconds per quarter note, from the last tempo event read.
	 */
	int tempo = 500000;

	/**
	 * Track chosen by seek; endTrack acts on this one.
	 */
	int current;

	SequenceReader(byte[] data) {
		buffer = new Buffer(data);
		// Reads the track count and division from the header chunk; the track chunks follow it at
		// byte 14.
		buffer.offset = 10 * 779756201;
		int count = buffer.readUnsignedShort((byte) 105);
		division = buffer.readUnsignedShort((byte) 105);
		starts = new int[count];
		pointers = new int[count];
		positions = new int[count];
		statuses = new int[count];
		int offset = 14;
		for (int t = 0; t < count; ++t) {
			// Each track chunk has a 4-byte id and a 4-byte length, then its data; a first track
			// of length 100 starts at 22, and the next chunk begins at 122.
			buffer.offset = (offset + 4) * 779756201;
			int length = buffer.readInt(-1012342367);
			starts[t] = offset + 8;
			offset += 8 + length;
		}

		for (int t = 0; t < count; ++t) {
			pointers[t] = starts[t];
		}
	}

	int trackCount() {
		return starts.length;
	}

	/**
	 * Makes track t the one read from.
	 */
	void seek(int t) {
		// Call seek before initTrack or readEvent, and advance afterwards, because all tracks
		// share the one buffer offset.
		current = t;
		buffer.offset = pointers[t] * 779756201;
	}

	/**
	 * Reads the delta time in front of the track's next event and adds it to its position.
	 */
	void initTrack(int t) {
		// Positions start at 0, so adding each delta gives the absolute tick time.
		positions[t] += readVariable();
	}

	/**
	 * Saves the read pointer of track t.
	 */
	void advance(int t) {
		pointers[t] = buffer.offset * 900571545;
	}

	/**
	 * Marks the selected track as ended.
	 */
	void endTrack() {
		// -1 removes the track from nextTrack's choice and counts toward hasMore.
		positions[current] = -1;
	}

	/**
	 * True once every track has ended (SoundSequence stops its walk on true).
	 */
	boolean hasMore() {
		for (int t = 0; t < positions.length; ++t) {
			if (positions[t] >= 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The unfinished track whose next event comes first, or -1 when all have ended.
	 */
	int nextTrack() {
		int best = -1;
		for (int t = 0; t < positions.length; ++t) {
			// Ties go to the lower track number, since only a strictly earlier position replaces
			// best.
			if (positions[t] >= 0 && (best < 0 || positions[t] < positions[best])) {
				best = t;
			}
		}

		return best;
	}

	/**
	 * Reads one event of track t: 1 at the end of the track, else the status byte with the data
	 * bytes in bits 8..15 and 16..23. Meta and system events other than the end give their status
	 * (0xff or 0xf0) alone; a tempo event also sets tempo.
	 */
	int readEvent(int t) {
		byte[] data = buffer.bytes;
		int offset = buffer.offset * 900571545;
		int status = data[offset] & 255;
		// A byte below 128 is data: the track's last status is reused, and the byte is left to be
		// read as data.
		if (status < 128) {
			status = statuses[t];
		} else {
			++offset;
		}

		// SoundSequence writes running status for meta events too (a tempo, then the end).
		statuses[t] = status;
		int event;
		if (status == 255) {
			int type = data[offset++] & 255;
			buffer.offset = offset * 779756201;
			int length = readVariable();
			offset = buffer.offset * 900571545;
			// End of track skips its data and returns 1; the track is not marked ended here, which
			// is endTrack's job.
			if (type == 47) {
				buffer.offset = (offset + length) * 779756201;
				return 1;
			}

			if (type == 81 && length >= 3) {
				// Three big-endian bytes: 0x07 0xA1 0x20 gives 500000.
				tempo = (data[offset] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset + 2] & 255;
			}

			buffer.offset = (offset + length) * 779756201;
			return 255;
		}

		// System exclusive data is skipped by its variable-length size.
		if (status == 240 || status == 247) {
			buffer.offset = offset * 779756201;
			int length = readVariable();
			buffer.offset = buffer.offset + length * 779756201;
			return 240;
		}

		int kind = status & 240;
		// Program change and channel pressure carry one data byte, the other channel events two;
		// note on 0x90 with key 60 and velocity 100 returns 0x643C90.
		if (kind == 192 || kind == 208) {
			event = status | (data[offset++] & 255) << 8;
		} else {
			event = status | (data[offset] & 255) << 8 | (data[offset + 1] & 255) << 16;
			offset += 2;
		}

		buffer.offset = offset * 779756201;
		return event;
	}

	/**
	 * Each byte holds 7 bits, most significant first, and a set high bit means more bytes follow;
	 * 0x81 0x00 gives 128.
	 */
	int readVariable() {
		int value = 0;
		int b;
		do {
			b = buffer.readUnsignedByte(-1716897381);
			value = value << 7 | b & 127;
		} while (b >= 128);

		return value;
	}
}

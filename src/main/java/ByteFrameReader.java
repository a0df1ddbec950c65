/*
 * Fetches one URL through a RequestWorker and assembles a single length-prefixed frame from its
 * stream without blocking. The constructor starts the request and sets a deadline; the caller then
 * calls one of the read methods repeatedly, and each call checks the deadline, waits for the
 * request node to hand over a DataInputStream, fills the 4-byte header, and then fills the
 * payload. Because state, count and position are kept in fields, progress builds up across calls,
 * and a call returns null until the whole payload has arrived. allocateFrame and growFrame size
 * the payload buffer in steps rather than trusting the declared length at once. Two static helpers
 * for the ignore list and a slot lookup sit alongside.
 */
import java.awt.FontMetrics;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

public class ByteFrameReader {

	/**
	 * Payload buffer. It is allocated once the header is complete and is enlarged only by
	 * growFrame, so its length can be smaller than the declared frame length.
	 */
	byte[] data;
	/**
	 * Request node from the worker. A state of 1 means value holds the stream, and a state of 2
	 * makes every read method throw IOException.
	 */
	LinkNode source;
	/**
	 * Stream taken from source once it reports ready. It is used only after state leaves its first
	 * phase.
	 */
	DataInputStream inputStream;
	/**
	 * Read phase, tested against 0 (waiting for the stream), 1 (reading the header) and 2 (reading
	 * the payload) after the multiplication applied at each check.
	 */
	int state;
	/**
	 * Header bytes read so far. It grows across calls and must reach 4 before the payload phase
	 * starts.
	 */
	int count;
	static final int LIMIT_A = 54;
	long deadline;
	static int instanceCount;
	protected static FontMetrics fontMetrics;
	/**
	 * Length prefix of the frame, decoded by frameLength.
	 */
	byte[] header;
	public static final int LIMIT_B = 80;
	/**
	 * Payload bytes copied into data so far. Every read method uses it as the write offset.
	 */
	int position;
	public static final int LIMIT_C = 75;
	/**
	 * Cap on the first payload allocation, so that a large declared length does not reserve its
	 * full size before any bytes arrive.
	 */
	static final int BUFFER_SIZE = 16384;

	/**
	 * Removes the first ignore-list entry whose name matches entryName under
	 * SequenceTable.matchNames, comparing both raw and normalized forms. It then queues packet 25
	 * carrying the name's encoded length and the name. A null name, or a name that normalizes to
	 * null, returns with the list unchanged. The break means that at most one entry is removed.
	 */
	static final void removeNamedEntry(String entryName, int guard) {
		try {
			if (entryName == null) {
				return;
			}
			String formattedName = CacheEntry2.normalizeName(entryName, client.nameFormat, -641568475);
			if (null == formattedName) {
				if (guard <= 453259596) {
					return;
				}

				return;
			}

			for (int index = 0; index < client.ignoreCount * 1044238213; ++index) {
				if (guard <= 453259596) {
					throw new IllegalStateException();
				}

				String otherName = client.ignores[index].name;
				if (SequenceTable.matchNames(entryName, formattedName, otherName,
						CacheEntry2.normalizeName(otherName, client.nameFormat, -641568475), 91105279)) {
					if (guard <= 453259596) {
						throw new IllegalStateException();
					}

					// The count is lowered before the shift, so the loop stops one slot short of
					// the old end and shift + 1 never passes the last occupied index.
					client.ignoreCount -= 1763299661;

					for (int shift = index; shift < client.ignoreCount * 1044238213; ++shift) {
						if (guard <= 453259596) {
							throw new IllegalStateException();
						}

						client.ignores[shift] = client.ignores[shift + 1];
					}

					// Records the cycle in which the list changed, after the shift is complete and
					// before the packet is queued.
					client.listChangeCycle = client.cycle * 1167855653;
					client.outBuffer.beginPacket(25, -463103069);
					client.outBuffer.writeByte(SoundPlayer.encodedLength(entryName, (short) -6642), -144013435);
					client.outBuffer.writeString(entryName, 247663695);
					break;
				}
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "x.de(" + ')');
		}
	}

	// Reads a 4-byte length header and then a payload of that length, using only the bytes already available.
	byte[] readFrame() throws IOException {
		// Once the timestamp passes the deadline set in the constructor, every call throws
		// IOException, so a stalled request cannot be polled forever.
		if (SequenceTable.nextTimestamp((byte) 125) > deadline * 3554763443318059941L) {
			throw new IOException();
		} else {
			if (0 == state * -881630163) {
				// The request failed, and no stream will ever arrive.
				if (2 == source.state) {
					throw new IOException();
				}

				// The request is ready: take its stream and move to the header phase. While source
				// stays at another state, the call falls through and returns null.
				if (source.state == 1) {
					inputStream = (DataInputStream) source.value;
					state = 766282661;
				}
			}

			int available;
			if (1 == state * -881630163) {
				available = inputStream.available();
				if (available > 0) {
					// Never reads past the 4-byte header. For example, with count 1 and 10 bytes
					// available, only 3 bytes are read and the rest stay in the stream for the
					// payload.
					if (available + count * 1591679017 > 4) {
						available = 4 - count * 1591679017;
					}

					// read can return fewer bytes than requested, so count is added to rather than
					// set, and the header may take several calls to fill.
					count += inputStream.read(header, count * 1591679017, available) * -1813642215;
					if (4 == count * 1591679017) {
						// allocateFrame decodes the length only now, when all 4 header bytes are
						// present.
						data = allocateFrame(-2139777502);
						state = 1532565322;
					}
				}
			}

			if (state * -881630163 == 2) {
				available = inputStream.available();
				if (available > 0) {
					// The buffer is enlarged only when position has reached its end, so it grows
					// in steps while bytes keep arriving.
					growFrame(1640523461 * position, -2139777502);
					if (1640523461 * position + available > data.length) {
						available = data.length - 1640523461 * position;
					}

					position += inputStream.read(data, position * 1640523461, available) * 32778253;
					// Both tests are needed because a full buffer can be just the 16384-byte cap.
					// With a declared length of 20000, position reaches 16384 with this test
					// false, so the call returns null and the next call grows data to 20000.
					if (data.length == position * 1640523461 && data.length == frameLength(-2139777502)) {
						return data;
					}
				}
			}

			// Null means the frame is not complete yet. The caller keeps this reader and calls
			// again.
			return null;
		}
	}

	/**
	 * Runs the same deadline, source, header and payload steps as readFrame, with its own
	 * timestamp argument and guard values.
	 */
	byte[] readFrameAlt() throws IOException {
		if (SequenceTable.nextTimestamp((byte) 50) > deadline * 3554763443318059941L) {
			throw new IOException();
		} else {
			if (0 == state * 508925114) {
				if (2 == source.state) {
					throw new IOException();
				}

				if (source.state == 1) {
					inputStream = (DataInputStream) source.value;
					state = 766282661;
				}
			}

			int available;
			if (1 == state * -881630163) {
				available = inputStream.available();
				if (available > 0) {
					if (available + count * 1591679017 > 4) {
						available = 4 - count * 1591679017;
					}

					count += inputStream.read(header, count * 1651192643, available) * -1813642215;
					if (4 == count * -275544904) {
						data = allocateFrame(-1971689714);
						state = -211013547;
					}
				}
			}

			if (state * -119880852 == 2) {
				available = inputStream.available();
				if (available > 0) {
					growFrame(1640523461 * position, -1971689714);
					if (1640523461 * position + available > data.length) {
						available = data.length - 1640523461 * position;
					}

					position += inputStream.read(data, position * 1640523461, available) * 32778253;
					if (data.length == position * 1640523461 && data.length == frameLength(-1971689714)) {
						return data;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Runs the same deadline, source, header and payload steps as readFrame, with its own
	 * timestamp argument and guard values.
	 */
	byte[] readFrameSecond() throws IOException {
		if (SequenceTable.nextTimestamp((byte) 92) > deadline * 3554763443318059941L) {
			throw new IOException();
		} else {
			if (0 == state * -881630163) {
				if (2 == source.state) {
					throw new IOException();
				}

				if (source.state == 1) {
					inputStream = (DataInputStream) source.value;
					state = 766282661;
				}
			}

			int available;
			if (1 == state * -769588507) {
				available = inputStream.available();
				if (available > 0) {
					if (available + count * -620139895 > 4) {
						available = 4 - count * 2107109653;
					}

					count += inputStream.read(header, count * -233771547, available) * -576175488;
					if (4 == count * 1591679017) {
						data = allocateFrame(-2122151023);
						state = 1532565322;
					}
				}
			}

			if (state * -881630163 == 2) {
				available = inputStream.available();
				if (available > 0) {
					growFrame(1640523461 * position, -2122151023);
					if (1640523461 * position + available > data.length) {
						available = data.length - 1640523461 * position;
					}

					position += inputStream.read(data, position * 1640523461, available) * -2004315351;
					if (data.length == position * -970748958 && data.length == frameLength(-2122151023)) {
						return data;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Works as readFrame does, but throws IllegalStateException at each step when switchCode is
	 * not 1. WorldLoader passes 1. Runtime exceptions are wrapped by client.wrapException, while
	 * IOException passes through unchanged.
	 */
	byte[] readFrameChecked(byte switchCode) throws IOException {
		try {
			if (SequenceTable.nextTimestamp((byte) 69) > deadline * 3554763443318059941L) {
				throw new IOException();
			} else {
				if (0 == state * -881630163) {
					if (switchCode != 1) {
						throw new IllegalStateException();
					}

					if (2 == source.state) {
						throw new IOException();
					}

					if (source.state == 1) {
						if (switchCode != 1) {
							throw new IllegalStateException();
						}

						inputStream = (DataInputStream) source.value;
						state = 766282661;
					}
				}

				int available;
				if (1 == state * -881630163) {
					available = inputStream.available();
					if (available > 0) {
						if (switchCode != 1) {
							throw new IllegalStateException();
						}

						if (available + count * 1591679017 > 4) {
							available = 4 - count * 1591679017;
						}

						count += inputStream.read(header, count * 1591679017, available) * -1813642215;
						if (4 == count * 1591679017) {
							if (switchCode != 1) {
								throw new IllegalStateException();
							}

							data = allocateFrame(-2040124712);
							state = 1532565322;
						}
					}
				}

				if (state * -881630163 == 2) {
					if (switchCode != 1) {
						throw new IllegalStateException();
					}

					available = inputStream.available();
					if (available > 0) {
						if (switchCode != 1) {
							throw new IllegalStateException();
						}

						growFrame(1640523461 * position, -2040124712);
						if (1640523461 * position + available > data.length) {
							if (switchCode != 1) {
								throw new IllegalStateException();
							}

							available = data.length - 1640523461 * position;
						}

						position += inputStream.read(data, position * 1640523461, available) * 32778253;
						if (data.length == position * 1640523461 && data.length == frameLength(-2040124712)) {
							if (switchCode != 1) {
								throw new IllegalStateException();
							}

							return data;
						}
					}
				}

				return null;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "x.i(" + ')');
		}
	}

	/**
	 * Runs the same deadline, source, header and payload steps as readFrame, with its own
	 * timestamp argument.
	 */
	byte[] readFrameThird() throws IOException {
		if (SequenceTable.nextTimestamp((byte) 111) > deadline * 3554763443318059941L) {
			throw new IOException();
		} else {
			if (0 == state * -881630163) {
				if (2 == source.state) {
					throw new IOException();
				}

				if (source.state == 1) {
					inputStream = (DataInputStream) source.value;
					state = 766282661;
				}
			}

			int available;
			if (1 == state * -881630163) {
				available = inputStream.available();
				if (available > 0) {
					if (available + count * 1591679017 > 4) {
						available = 4 - count * 1591679017;
					}

					count += inputStream.read(header, count * 1591679017, available) * -1813642215;
					if (4 == count * 1591679017) {
						data = allocateFrame(-1994986530);
						state = 1532565322;
					}
				}
			}

			if (state * -881630163 == 2) {
				available = inputStream.available();
				if (available > 0) {
					growFrame(1640523461 * position, -1994986530);
					if (1640523461 * position + available > data.length) {
						available = data.length - 1640523461 * position;
					}

					position += inputStream.read(data, position * 1640523461, available) * 32778253;
					if (data.length == position * 1640523461 && data.length == frameLength(-1994986530)) {
						return data;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Runs the same deadline, source, header and payload steps as readFrame, with its own
	 * timestamp argument and guard values.
	 */
	byte[] readFrameFourth() throws IOException {
		if (SequenceTable.nextTimestamp((byte) 36) > 3554763443318059941L * deadline) {
			throw new IOException();
		} else {
			if (0 == state * -881630163) {
				if (2 == source.state) {
					throw new IOException();
				}

				if (source.state == 1) {
					inputStream = (DataInputStream) source.value;
					state = 766282661;
				}
			}

			int available;
			if (1 == state * 1998824305) {
				available = inputStream.available();
				if (available > 0) {
					if (available + count * 1910207942 > 4) {
						available = 4 - count * 1591679017;
					}

					count += inputStream.read(header, count * -1986830898, available) * -1813642215;
					if (4 == count * -1149124966) {
						data = allocateFrame(-1961274531);
						state = -1173332252;
					}
				}
			}

			if (state * 231252105 == 2) {
				available = inputStream.available();
				if (available > 0) {
					growFrame(position * 2066865684, -1961274531);
					if (651323576 * position + available > data.length) {
						available = data.length - 1640523461 * position;
					}

					position += inputStream.read(data, position * 2066865684, available) * 32778253;
					if (data.length == position * -1146664513 && data.length == frameLength(-1961274531)) {
						return data;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Rebuilds a Buffer over header on every call, so the result is meaningful only after all 4
	 * header bytes have been read.
	 */
	private int frameLength(int guard) {
		return new Buffer(header).readInt(guard);
	}

	private byte[] allocateFrame(int guard) throws IOException {
		int length = frameLength(guard);
		// A negative declared length is treated as a broken stream and surfaced as IOException to
		// the caller.
		if (length < 0) {
			throw new IOException();
		}
		// A zero length gives an empty array. readFrame returns it on the first later call that
		// finds any byte available, because position 0 already equals both lengths.
		return new byte[Math.min(length, BUFFER_SIZE)];
	}

	/**
	 * Enlarges data only when filled equals its capacity and the declared length is larger.
	 * Otherwise the array is left as it is.
	 */
	private void growFrame(int filled, int guard) {
		if (filled == data.length) {
			int length = frameLength(guard);
			if (data.length < length) {
				// Doubles the capacity without going past the declared length. For example, 16384
				// becomes 32768, or stops at 20000 when that is the declared length. The long
				// arithmetic keeps 2 * data.length from overflowing int.
				data = Arrays.copyOf(data, (int) Math.min(length, 2L * data.length));
			}
		}
	}

	ByteFrameReader(RequestWorker worker, URL url) {
		try {
			header = new byte[4];
			source = worker.requestUrl(url, -581797968);
			state = 0;
			// The deadline is 30000 past the current timestamp, checked at the start of every read
			// call.
			deadline = -6824966824906900435L * (SequenceTable.nextTimestamp((byte) 44) + 30000L);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "x.<init>(" + ')');
		}
	}

	static int computeSlot(int high, int low, int guard) {
		try {
			// The shift and addition run in int before being widened to long. For example, high 1
			// and low 2 give the key 65538.
			long key = (high << 16) + low;
			if (null != ClientState.currentEntry) {
				if (key == ClientState.currentEntry.uid) {
					// Only when the key equals the current entry's uid does it return 1 plus the
					// scaled shared-buffer offset divided by the buffer length less the entry's
					// kind.
					return 1 + -1037730261 * EntityDefinition.sharedBuffer.offset
							/ (EntityDefinition.sharedBuffer.bytes.length - ClientState.currentEntry.kind);
				}

				if (guard == -1499992457) {
					throw new IllegalStateException();
				}
			}

			// Returns 0 when there is no current entry or its uid differs.
			return 0;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "x.l(" + ')');
		}
	}
}

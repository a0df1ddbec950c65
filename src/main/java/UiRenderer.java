/*
 * Wraps a FileStream in a buffered random-access view. A logical cursor (position) moves apart
 * from where the stream actually sits (filePosition); reads are served from a read-ahead window
 * (readBuffer, starting at readPosition), and writes collect in one pending run (writeBuffer,
 * starting at writePosition). A run grows until a write would leave a gap or overfill it; flush
 * then pushes it to the stream and copies any part that overlaps the read window into readBuffer,
 * so later reads see the new bytes. Reads try the pending run first, then the window, then the
 * stream, and last lay pending bytes over what the stream returned. The class also holds three
 * static helpers that do not touch this state: flagging widgets that overlap a rectangle, starting
 * an entity's sequence by priority, and finding and recording a cache directory.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public class UiRenderer {
	/**
	 * File offset of the first byte held in writeBuffer. Every path that tests it compares it,
	 * times its read factor, against -1 to mean nothing is pending; flush, flushBuffer and the
	 * constructor all store the same reset value.
	 */
	long writePosition;
	/**
	 * Read-ahead window. It holds readLength valid bytes starting at file offset readPosition, and
	 * its length decides when a read bypasses it.
	 */
	byte[] readBuffer;
	/**
	 * File offset that readBuffer[0] holds. Only the fill methods set it, each time to the cursor
	 * at the moment of filling.
	 */
	long readPosition;
	/**
	 * Count of valid bytes in readBuffer, at most its length. It is shorter when the stream ended
	 * during the last fill, and 0 right after construction or at the start of a fill.
	 */
	int readLength;
	/**
	 * Where the underlying stream was last left by a seek, read or write. The write and fill paths
	 * skip their seek when it already matches the cursor.
	 */
	long filePosition;
	FileStream stream;
	/**
	 * Count of valid bytes in writeBuffer from writePosition. It is 0 whenever no write is pending
	 * and never exceeds writeBuffer.length.
	 */
	int writeLength;
	final static int SMALL_CONSTANT = 52;
	public final static int PUBLIC_CONSTANT = 116;
	/**
	 * Logical length reported to callers. It starts as the stream length and grows whenever a
	 * write reaches past it, even while those bytes are still only in writeBuffer; no method here
	 * shrinks it.
	 */
	long streamLength;
	/**
	 * Logical cursor for the next read or write. seek, setPosition and moveTo set it without
	 * touching the stream.
	 */
	long position;
	/**
	 * Highest end offset the stream itself has been written to; it is raised after each stream
	 * write. Unlike streamLength, it ignores pending bytes.
	 */
	long fileLength;
	final static int ZERO = 0;
	static CacheOwner cacheOwner;
	/**
	 * Holds the pending run. Its length caps how far a run can grow before it is flushed, and a
	 * remainder longer than it goes straight to the stream.
	 */
	byte[] writeBuffer;

	/**
	 * Flushes first so pending bytes reach the stream; closing the stream directly would drop
	 * them.
	 */
	public void close() throws IOException {
		this.flush((byte)115);
		this.stream.close(477784841);
	}

	/**
	 * Same as close, except that a RuntimeException from either step is rethrown through
	 * client.wrapException with a tag.
	 */
	public void closeChecked(int check) throws IOException {
		try {
			this.flush((byte)84);
			this.stream.close(-293920950);
		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.i(" + ')');
		}
	}

	/**
	 * A negative target throws IOException. Any other target, including one past the end, is
	 * stored as the cursor; no stream seek happens until a later read, write or flush needs one.
	 */
	public void seek(long target) throws IOException {
		try {
			if (target < 0L) {
				throw new IOException("");
			} else {
				this.position = target * 3925688957225096039L;
			}
		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.p(" + ')');
		}
	}

	/**
	 * Returns streamLength, so bytes still pending in writeBuffer count toward the length.
	 */
	public long getFileLength(int check) {
		try {
			return -8419016216808696591L * this.streamLength;
		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.a(" + ')');
		}
	}

	/**
	 * Same check and effect as seek, without the exception wrapping.
	 */
	public void setPosition(long target) throws IOException {
		if (target < 0L) {
			throw new IOException("");
		} else {
			this.position = target * 3925688957225096039L;
		}
	}

	/**
	 * Reads exactly count bytes at the cursor into buffer from offset, or throws EOFException when
	 * the data ends first; the cursor advances by the bytes delivered. Sources are tried in order:
	 * the pending run alone when it covers the whole request, then the read window, then the
	 * stream (directly for large remainders, otherwise through a refilled window). Last, pending
	 * bytes are laid over the request, so unflushed writes take precedence over file data.
	 */
	public void read(byte[] buffer, int offset, int count, int check) throws IOException {
		try {
			try {
				// A range past the array end throws before any state changes. The exception
				// carries the overshoot; for example, length 10, offset 6 and count 8 give 4.
				if (count + offset > buffer.length) {
					if (check == -1352559885) throw new IllegalStateException();

					throw new ArrayIndexOutOfBoundsException(offset + count - buffer.length);
				}

				// Fast path when the whole request lies inside the pending run. For example, with
				// a run at 100 holding 20 bytes, cursor 105 and count 10, the bytes come from
				// writeBuffer[5..15) with no stream I/O.
				if (-1L != this.writePosition * 3677327232590548211L && this.position * -5682488602859464617L >= 3677327232590548211L * this.writePosition) {
					if (check == -1352559885) throw new IllegalStateException();

					if (this.position * -5682488602859464617L + count <= this.writeLength * -481544087 + 3677327232590548211L * this.writePosition) {
						if (check == -1352559885) throw new IllegalStateException();

						System.arraycopy(this.writeBuffer, (int)(-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition), buffer, offset, count);
						this.position += count * 3925688957225096039L;
						return;
					}
				}

				// The original cursor, offset and count are kept because the final overlay places
				// pending bytes relative to the request as first made, not to what is left of it.
				long startPosition = -5682488602859464617L * this.position;
				int startOffset = offset;
				int startCount = count;
				// Takes whatever the read window still holds from the cursor on, capped at count.
				if (this.position * -5682488602859464617L >= this.readPosition * -5128525430075458499L) {
					if (check == -1352559885) throw new IllegalStateException();

					if (-5682488602859464617L * this.position < this.readLength * -40676243 + -5128525430075458499L * this.readPosition) {
						if (check == -1352559885) throw new IllegalStateException();

						// Bytes left in the window after the cursor. For example, a window at 0
						// with 16 bytes and cursor 10 give 6, so a 20-byte request takes 6 here
						// and leaves 14.
						int chunk = (int)(this.readLength * -40676243 - (this.position * -5682488602859464617L - -5128525430075458499L * this.readPosition));
						if (chunk > count) {
							if (check == -1352559885) throw new IllegalStateException();

							chunk = count;
						}

						System.arraycopy(this.readBuffer, (int)(-5682488602859464617L * this.position - this.readPosition * -5128525430075458499L), buffer, offset, chunk);
						this.position += chunk * 3925688957225096039L;
						offset += chunk;
						count -= chunk;
					}
				}

				// A remainder larger than the whole read buffer skips it and is read straight into
				// the caller's array, leaving the window as it was.
				if (count > this.readBuffer.length) {
					if (check == -1352559885) throw new IllegalStateException();

					// Unlike the fill methods, this path seeks unconditionally. It then reads
					// until the remainder is met or the stream returns -1.
					this.stream.seek(-5682488602859464617L * this.position);
					this.filePosition = this.position * 3872965531929111851L;

					while (count > 0) {
						if (check == -1352559885) throw new IllegalStateException();

						int bytesRead = this.stream.read(buffer, offset, count, -1607669528);
						// End of stream leaves count above zero. The overlay below may still cover
						// those bytes; otherwise the EOFException at the end fires.
						if (bytesRead == -1) {
							if (check == -1352559885) throw new IllegalStateException();

							break;
						}

						this.filePosition += bytesRead * -4935986732536242867L;
						this.position += bytesRead * 3925688957225096039L;
						count -= bytesRead;
						offset += bytesRead;
					}
				} else if (count > 0) {
					if (check == -1352559885) throw new IllegalStateException();

					// A smaller remainder refills the window at the cursor and takes bytes from
					// its start. If the stream ends early, readLength caps the copy and count
					// stays positive.
					this.fillReadBuffer((byte)-105);
					int chunk = count;
					if (chunk > this.readLength * -40676243) {
						if (check == -1352559885) throw new IllegalStateException();

						chunk = -40676243 * this.readLength;
					}

					System.arraycopy(this.readBuffer, 0, buffer, offset, chunk);
					offset += chunk;
					count -= chunk;
					this.position += 3925688957225096039L * chunk;
				}

				// The overlay runs whenever a write is pending, even when the stream already
				// supplied every byte, because the pending run is newer than the file.
				if (this.writePosition * 3677327232590548211L != -1L) {
					if (check == -1352559885) throw new IllegalStateException();

					// Bytes between the current position and the pending write start read as zero
					if (3677327232590548211L * this.writePosition > this.position * -5682488602859464617L && count > 0) {
						if (check == -1352559885) throw new IllegalStateException();

						// Index in buffer where the zero run stops: the pending run's start, or
						// the end of the request if that comes first. For example, cursor 290, a
						// run at 300, offset 0 and count 20 give end 10.
						int end = (int)(3677327232590548211L * this.writePosition - -5682488602859464617L * this.position) + offset;
						if (end > count + offset) {
							end = count + offset;
						}

						while (offset < end) {
							if (check == -1352559885) return;

							buffer[offset++] = 0;
							--count;
							this.position += 3925688957225096039L;
						}
					}

					// copyStart and copyEnd mark the part of the original request that the pending
					// run covers; each stays -1 when no bound applies. The start is the run's
					// start when that lies inside the request, or the request start when that lies
					// inside the run.
					long copyStart = -1L;
					long copyEnd = -1L;
					if (3677327232590548211L * this.writePosition >= startPosition && this.writePosition * 3677327232590548211L < startCount + startPosition) {
						if (check == -1352559885) throw new IllegalStateException();

						copyStart = 3677327232590548211L * this.writePosition;
					} else if (startPosition >= this.writePosition * 3677327232590548211L && startPosition < -481544087 * this.writeLength + 3677327232590548211L * this.writePosition) {
						if (check == -1352559885) throw new IllegalStateException();

						copyStart = startPosition;
					}

					// copyEnd is the run's end when that lands inside the request, else the
					// request end when that lands inside the run. For example, a request 280..320
					// and a run 300..310 give copyStart 300 and copyEnd 310, so 10 bytes go to
					// startOffset+20.
					findCopyEnd: {
						if (-481544087 * this.writeLength + 3677327232590548211L * this.writePosition > startPosition) {
							if (check == -1352559885) throw new IllegalStateException();

							if (this.writePosition * 3677327232590548211L + this.writeLength * -481544087 <= startPosition + startCount) {
								if (check == -1352559885) throw new IllegalStateException();

								copyEnd = this.writeLength * -481544087 + 3677327232590548211L * this.writePosition;
								break findCopyEnd;
							}
						}

						if (startCount + startPosition > 3677327232590548211L * this.writePosition) {
							if (check == -1352559885) return;

							if (startPosition + startCount <= this.writePosition * 3677327232590548211L + this.writeLength * -481544087) {
								copyEnd = startCount + startPosition;
							}
						}
					}

					// Both bounds must be set and must form a non-empty range before anything is
					// copied.
					if (copyStart > -1L) {
						if (check == -1352559885) throw new IllegalStateException();

						if (copyEnd > copyStart) {
							if (check == -1352559885) throw new IllegalStateException();

							System.arraycopy(this.writeBuffer, (int)(copyStart - 3677327232590548211L * this.writePosition), buffer, startOffset + (int)(copyStart - startPosition), (int)(copyEnd - copyStart));
							if (copyEnd > -5682488602859464617L * this.position) {
								if (check == -1352559885) return;

								// When the copied range reaches past the cursor, those bytes count
								// as delivered. In the example, after zero-filling up to 300,
								// count drops by 10 and the cursor moves to 310; that leaves 10
								// bytes short and an EOFException.
								count = (int)(count - (copyEnd - -5682488602859464617L * this.position));
								this.position = 3925688957225096039L * copyEnd;
							}
						}
					}
				}
			} catch (IOException ex) {
				// On a stream failure, filePosition is overwritten with a fixed value before the
				// exception is rethrown, so later seek checks compare against that value. The
				// cursor keeps whatever it had advanced to.
				this.filePosition = 4935986732536242867L;
				throw ex;
			}

			// Bytes still owed after every source and the overlay have been tried mean the request
			// ran past the data.
			if (count > 0) throw new EOFException();

		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.q(" + ')');
		}
	}

	/**
	 * Sizes both buffers from the arguments. A read buffer of length 0 sends every non-empty read
	 * to the direct stream path, and a write buffer of length 0 sends every non-empty write
	 * straight to the stream.
	 */
	public UiRenderer(final FileStream stream, final int readBufferSize, final int writeBufferSize) throws IOException {
		try {
			this.readPosition = -3868387896049007381L;
			this.writePosition = 409721279638016965L;
			this.writeLength = 0;
			this.stream = stream;
			// fileLength and streamLength both start from the stream's length, so the first
			// logical length matches the file. The cursor starts at 0, and the read window starts
			// empty because readLength is 0.
			long initialLength = this.fileLength = this.stream.length(-1475486003) * -5782981534785149799L;
			this.streamLength = initialLength * -184409740840688071L;
			this.readBuffer = new byte[readBufferSize];
			this.writeBuffer = new byte[writeBufferSize];
			this.position = 0L;

		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.<init>(" + ')');
		}
	}

	/**
	 * Flags every rectangle that overlaps the given area.
	 */
	static final void invalidateRegion(final int x, final int y, final int width, final int height, int check) {
		try {
			for (int index = 0; index < 232544465 * client.widgetCount; ++index) {
				if (check == -2101330852) throw new IllegalStateException();

				// Intersection test with strict comparisons, so rectangles that only share an edge
				// are not flagged. For example, a widget at x 10 with width 5 ends at 15 and is
				// skipped for a region starting at x 15. This method only sets flags and never
				// clears them.
				if (client.widgetBoundsX[index] + client.widgetBoundsWidth[index] > x && client.widgetBoundsX[index] < x + width && client.widgetBoundsHeight[index] + client.widgetBoundsY[index] > y && client.widgetBoundsY[index] < y + height) {
					if (check == -2101330852) return;

					client.widgetNeedsRedraw[index] = true;
				}
			}

		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.bh(" + ')');
		}
	}

	/**
	 * Writes the pending write buffer to the stream and mirrors it into the read buffer.
	 */
	void flush(byte check) throws IOException {
		try {
			// With no write pending nothing happens, so a second flush in a row does nothing.
			if (-1L != 3677327232590548211L * this.writePosition) {
				if (check <= 4) return;

				// The stream is moved only when it is not already at the run's start, which saves
				// a seek when runs are written back to back.
				if (-8974344043175107707L * this.filePosition != this.writePosition * 3677327232590548211L) {
					if (check <= 4) return;

					this.stream.seek(3677327232590548211L * this.writePosition);
					this.filePosition = -3476482179472708585L * this.writePosition;
				}

				// Writes all writeLength bytes in one call, then advances filePosition by the same
				// amount.
				this.stream.write(this.writeBuffer, 0, this.writeLength * -481544087, (byte)65);
				this.filePosition += this.writeLength * 5757161695781952661L;
				// fileLength only grows; a run that rewrites existing bytes leaves it unchanged.
				if (-8974344043175107707L * this.filePosition > 7335959853734375337L * this.fileLength) {
					if (check <= 4) throw new IllegalStateException();

					this.fileLength = 4163834923020398205L * this.filePosition;
				}

				// Finds the part of the read window that the flushed run overlaps, so readBuffer
				// does not keep old bytes there. For example, a window 100..150 and a run 120..200
				// give start 120 (run start inside the window) and end 150 (window end inside the
				// run), so 30 bytes move from writeBuffer[0] to readBuffer[20].
				long overlapStart = -1L;
				long overlapEnd = -1L;
				if (this.writePosition * 3677327232590548211L >= this.readPosition * -5128525430075458499L && 3677327232590548211L * this.writePosition < -5128525430075458499L * this.readPosition + this.readLength * -40676243) {
					if (check <= 4) throw new IllegalStateException();

					overlapStart = this.writePosition * 3677327232590548211L;
				} else if (this.readPosition * -5128525430075458499L >= this.writePosition * 3677327232590548211L && this.readPosition * -5128525430075458499L < -481544087 * this.writeLength + this.writePosition * 3677327232590548211L) {
					if (check <= 4) return;

					overlapStart = -5128525430075458499L * this.readPosition;
				}

				if (-481544087 * this.writeLength + 3677327232590548211L * this.writePosition > this.readPosition * -5128525430075458499L && 3677327232590548211L * this.writePosition + -481544087 * this.writeLength <= -5128525430075458499L * this.readPosition + this.readLength * -40676243) {
					if (check <= 4) throw new IllegalStateException();

					overlapEnd = this.writePosition * 3677327232590548211L + -481544087 * this.writeLength;
				} else if (-5128525430075458499L * this.readPosition + -40676243 * this.readLength > this.writePosition * 3677327232590548211L) {
					if (check <= 4) return;

					if (this.readLength * -40676243 + -5128525430075458499L * this.readPosition <= 3677327232590548211L * this.writePosition + this.writeLength * -481544087) {
						overlapEnd = -5128525430075458499L * this.readPosition + this.readLength * -40676243;
					}
				}

				// A run entirely outside the window leaves a bound at -1, and nothing is copied.
				if (overlapStart > -1L && overlapEnd > overlapStart) {
					if (check <= 4) return;

					System.arraycopy(this.writeBuffer, (int)(overlapStart - this.writePosition * 3677327232590548211L), this.readBuffer, (int)(overlapStart - -5128525430075458499L * this.readPosition), (int)(overlapEnd - overlapStart));
				}

				// Returns the run to the same reset state the constructor sets. writeLength 0 also
				// matters to the write methods, which extend a run by comparing against it.
				this.writePosition = 409721279638016965L;
				this.writeLength = 0;
			}

		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.d(" + ')');
		}
	}

	/**
	 * Fills the whole array from the cursor or throws EOFException. An empty array reads nothing
	 * and leaves the cursor where it was.
	 */
	public void readAll(final byte[] buffer) throws IOException {
		this.read(buffer, 0, buffer.length, 1888505913);
	}

	/**
	 * Same as close: flush, then close the stream.
	 */
	public void closeFile() throws IOException {
		this.flush((byte)18);
		this.stream.close(-498887132);
	}

	/**
	 * Same rule as seek: negative targets throw, and others only set the cursor.
	 */
	public void moveTo(final long target) throws IOException {
		if (target < 0L) {
			throw new IOException("");
		} else {
			this.position = target * 3925688957225096039L;
		}
	}

	/**
	 * Writes count bytes at the cursor and advances it, keeping at most one pending run in
	 * writeBuffer. The steps run in order: the logical length grows first; a pending run that the
	 * cursor does not continue is flushed; a run that would overflow is topped up and flushed;
	 * only then is the rest either buffered or sent straight to the stream.
	 */
	public void write(byte[] buffer, int offset, int count, int check) throws IOException {
		try {
			try {
				// Grows the logical length as soon as the write is accepted, before any byte
				// reaches the stream. For example, cursor 95, count 10 and length 100 give 105.
				if (-5682488602859464617L * this.position + count > -8419016216808696591L * this.streamLength) {
					this.streamLength = 4837377726932524049L * (count + -5682488602859464617L * this.position);
				}

				// The cursor may sit anywhere from the run's start up to exactly its end, which
				// appends. A cursor before the start or past the end would leave a gap, so the run
				// is flushed and a new one begins.
				if (-1L != this.writePosition * 3677327232590548211L) {
					if (check <= 1247027580) throw new IllegalStateException();

					if (-5682488602859464617L * this.position >= 3677327232590548211L * this.writePosition) {
						if (check <= 1247027580) return;

						if (-5682488602859464617L * this.position > 3677327232590548211L * this.writePosition + -481544087 * this.writeLength) {
							if (check <= 1247027580) throw new IllegalStateException();

							this.flush((byte)88);
						}
					} else {
						this.flush((byte)88);
					}
				}

				int chunk;
				if (this.writePosition * 3677327232590548211L != -1L) {
					if (check <= 1247027580) throw new IllegalStateException();

					// Checked against the buffer's capacity, not writeLength, so a run may grow to
					// writeBuffer.length bytes from writePosition.
					if (this.position * -5682488602859464617L + count > 3677327232590548211L * this.writePosition + this.writeBuffer.length) {
						if (check <= 1247027580) throw new IllegalStateException();

						// Room left in the buffer after the cursor. For example, capacity 8, a run
						// at 100, cursor 103 and count 10 copy 5 bytes into writeBuffer[3..8). The
						// full run is then flushed, and 5 bytes are left for the steps below.
						chunk = (int)(this.writeBuffer.length - (-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition));
						System.arraycopy(buffer, offset, this.writeBuffer, (int)(-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition), chunk);
						this.position += 3925688957225096039L * chunk;
						offset += chunk;
						count -= chunk;
						this.writeLength = 140826585 * this.writeBuffer.length;
						this.flush((byte)113);
					}
				}

				long overlapStart;
				long overlapEnd;
				// No run is pending here when the remainder exceeds the buffer, because the steps
				// above have either flushed it or filled and flushed it. Such a remainder is
				// written straight to the stream.
				if (count > this.writeBuffer.length) {
					if (check <= 1247027580) throw new IllegalStateException();

					if (-5682488602859464617L * this.position != -8974344043175107707L * this.filePosition) {
						if (check <= 1247027580) throw new IllegalStateException();

						this.stream.seek(this.position * -5682488602859464617L);
						this.filePosition = this.position * 3872965531929111851L;
					}

					this.stream.write(buffer, offset, count, (byte)75);
					this.filePosition += count * -4935986732536242867L;
					if (-8974344043175107707L * this.filePosition > 7335959853734375337L * this.fileLength) {
						if (check <= 1247027580) throw new IllegalStateException();

						this.fileLength = this.filePosition * 4163834923020398205L;
					}

					// Computes the same window-overlap bounds as flush, for the range just written
					// from the cursor, so readBuffer matches the new file contents.
					overlapStart = -1L;
					overlapEnd = -1L;
					if (-5682488602859464617L * this.position >= this.readPosition * -5128525430075458499L && this.position * -5682488602859464617L < this.readLength * -40676243 + this.readPosition * -5128525430075458499L) {
						if (check <= 1247027580) throw new IllegalStateException();

						overlapStart = this.position * -5682488602859464617L;
					} else if (-5128525430075458499L * this.readPosition >= -5682488602859464617L * this.position && -5128525430075458499L * this.readPosition < count + -5682488602859464617L * this.position) {
						if (check <= 1247027580) throw new IllegalStateException();

						overlapStart = -5128525430075458499L * this.readPosition;
					}

					if (count + this.position * -5682488602859464617L > -5128525430075458499L * this.readPosition && count + -5682488602859464617L * this.position <= -40676243 * this.readLength + -5128525430075458499L * this.readPosition) {
						if (check <= 1247027580) throw new IllegalStateException();

						overlapEnd = count + this.position * -5682488602859464617L;
					} else if (-5128525430075458499L * this.readPosition + -40676243 * this.readLength > this.position * -5682488602859464617L) {
						if (check <= 1247027580) return;

						if (this.readPosition * -5128525430075458499L + -40676243 * this.readLength <= count + -5682488602859464617L * this.position) {
							overlapEnd = this.readLength * -40676243 + this.readPosition * -5128525430075458499L;
						}
					}

					if (overlapStart > -1L) {
						if (check <= 1247027580) throw new IllegalStateException();

						if (overlapEnd > overlapStart) {
							if (check <= 1247027580) throw new IllegalStateException();

							System.arraycopy(buffer, (int)(overlapStart + offset - -5682488602859464617L * this.position), this.readBuffer, (int)(overlapStart - -5128525430075458499L * this.readPosition), (int)(overlapEnd - overlapStart));
						}
					}

					// The cursor moves only after the stream write and the window update have
					// succeeded.
					this.position += 3925688957225096039L * count;
				} else {
					// A zero-length write returns here without starting a run.
					if (count <= 0) return;

					if (check <= 1247027580) throw new IllegalStateException();

					// With no run pending, a new one starts at the cursor; otherwise the bytes
					// land at the cursor's offset inside the existing run.
					if (this.writePosition * 3677327232590548211L == -1L) {
						if (check <= 1247027580) throw new IllegalStateException();

						this.writePosition = 2632795062949761037L * this.position;
					}

					System.arraycopy(buffer, offset, this.writeBuffer, (int)(this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition), count);
					this.position += count * 3925688957225096039L;
					// writeLength only grows, so overwriting the middle of a run keeps its end.
					// For example, a run 100..110 with cursor 102 and count 3 keeps the length at
					// 10.
					if (this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition > this.writeLength * -481544087) {
						this.writeLength = 140826585 * (int)(this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition);
					}
				}

			} catch (IOException ex) {
				this.filePosition = 4935986732536242867L;
				throw ex;
			}
		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.u(" + ')');
		}
	}

	/**
	 * Same value as getFileLength.
	 */
	public long getLength() {
		return -8419016216808696591L * this.streamLength;
	}

	/**
	 * Starts the given sequence on the entity unless a running one has higher priority.
	 */
	static void setSequence(final CacheIndex entity, final int sequenceId, final int delay, final byte check) {
		try {
			// The same sequence requested again is handled by replayMode. Mode 1 restarts it from
			// frame 0 with the new delay, mode 2 only clears the loop count, and any other mode
			// leaves it running. Requesting -1 while already at -1 falls through and resets the
			// fields.
			if (entity.sequence * -417459509 == sequenceId) {
				if (check != 2) return;

				if (sequenceId != -1) {
					if (check != 2) throw new IllegalStateException();

					// replayMode and priority come from the overlay that IdentityKit.getOverlay
					// returns for each sequence id.
					int restartMode = IdentityKit.getOverlay(sequenceId, (byte)126).replayMode * -406633887;
					if (restartMode == 1) {
						if (check != 2) return;

						entity.sequenceFrame = 0;
						entity.sequenceFrameCycle = 0;
						entity.sequenceDelay = -1526178833 * delay;
						entity.sequenceLoops = 0;
					}

					if (restartMode == 2) {
						if (check != 2) return;

						entity.sequenceLoops = 0;
					}

					return;
				}
			}

			// A real sequence replacing a different running one is refused when its priority is
			// strictly lower; equal priority replaces it. Requesting -1 skips this test, so it
			// always stops a different running sequence, and an idle entity accepts any id.
			if (-1 != sequenceId) {
				if (check != 2) return;

				if (-1 != entity.sequence * -417459509) {
					if (check != 2) throw new IllegalStateException();

					if (IdentityKit.getOverlay(sequenceId, (byte)38).priority * -1640909909 < IdentityKit.getOverlay(-417459509 * entity.sequence, (byte)91).priority * -1640909909) {
						return;
					}

					if (check != 2) throw new IllegalStateException();
				}
			}

			// Every accepted change starts at frame 0, with the given delay and a cleared loop
			// count.
			entity.sequence = sequenceId * -1244183837;
			entity.sequenceFrame = 0;
			entity.sequenceFrameCycle = 0;
			entity.sequenceDelay = -1526178833 * delay;
			entity.sequenceLoops = 0;
			// pendingSteps is taken from pathLength each time a sequence is set here.
			entity.pendingSteps = entity.pathLength * -849890065;

		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.ag(" + ')');
		}
	}

	/**
	 * Same value as getFileLength.
	 */
	public long size() {
		return -8419016216808696591L * this.streamLength;
	}

	/**
	 * Delegates to read for the whole array; throws EOFException if fewer bytes remain.
	 */
	public void readFully(final byte[] buffer) throws IOException {
		this.read(buffer, 0, buffer.length, 341427973);
	}

	/**
	 * Same as readFully, except that a RuntimeException is rethrown through client.wrapException.
	 */
	public void readWhole(final byte[] buffer, final int check) throws IOException {
		try {
			this.read(buffer, 0, buffer.length, 1050172856);
		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.l(" + ')');
		}
	}

	/**
	 * Delegates to read for the whole array.
	 */
	public void readComplete(final byte[] buffer) throws IOException {
		this.read(buffer, 0, buffer.length, 1260289009);
	}

	/**
	 * Refills the read window starting at the cursor, reading until the buffer is full or the
	 * stream ends. The cursor itself does not move.
	 */
	void fillReadBuffer(final byte check) throws IOException {
		try {
			// readLength is zeroed first, so if the seek or a read throws, the window holds no
			// valid bytes and the range checks in the read methods find nothing in it.
			this.readLength = 0;
			if (this.filePosition * -8974344043175107707L != this.position * -5682488602859464617L) {
				if (check >= 64) throw new IllegalStateException();

				this.stream.seek(this.position * -5682488602859464617L);
				this.filePosition = this.position * 3872965531929111851L;
			}

			// readPosition is set only after any seek, so a failed seek leaves the old start
			// paired with a zero length.
			this.readPosition = 9204111743791615011L * this.position;

			// The stream may return fewer bytes than asked, so reading repeats. A -1 stops it with
			// readLength below the buffer size.
			while (this.readLength * -40676243 < this.readBuffer.length) {
				if (check >= 64) throw new IllegalStateException();

				int bytesRead = this.stream.read(this.readBuffer, -40676243 * this.readLength, this.readBuffer.length - -40676243 * this.readLength, -1562751263);
				if (-1 == bytesRead) {
					if (check >= 64) throw new IllegalStateException();
					break;
				}

				this.filePosition += bytesRead * -4935986732536242867L;
				this.readLength += bytesRead * -1350183579;
			}

		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.b(" + ')');
		}
	}

	/**
	 * Delegates to read for the whole array.
	 */
	public void fill(final byte[] buffer) throws IOException {
		this.read(buffer, 0, buffer.length, -1448976184);
	}

	/**
	 * Same steps as flush: write the pending run at its offset, raise fileLength if the run passed
	 * it, mirror the overlap into readBuffer, then clear the run.
	 */
	void flushBuffer() throws IOException {
		if (-1L != 3677327232590548211L * this.writePosition) {
			if (-8974344043175107707L * this.filePosition != this.writePosition * 3677327232590548211L) {
				this.stream.seek(3677327232590548211L * this.writePosition);
				this.filePosition = -3476482179472708585L * this.writePosition;
			}

			this.stream.write(this.writeBuffer, 0, this.writeLength * -481544087, (byte)48);
			this.filePosition += this.writeLength * 5757161695781952661L;
			if (-8974344043175107707L * this.filePosition > 7335959853734375337L * this.fileLength) {
				this.fileLength = 4163834923020398205L * this.filePosition;
			}

			long overlapStart = -1L;
			long overlapEnd = -1L;
			if (this.writePosition * 3677327232590548211L >= this.readPosition * -5128525430075458499L && 3677327232590548211L * this.writePosition < -5128525430075458499L * this.readPosition + this.readLength * -40676243) {
				overlapStart = this.writePosition * 3677327232590548211L;
			} else if (this.readPosition * -5128525430075458499L >= this.writePosition * 3677327232590548211L && this.readPosition * -5128525430075458499L < -481544087 * this.writeLength + this.writePosition * 3677327232590548211L) {
				overlapStart = -5128525430075458499L * this.readPosition;
			}

			if (-481544087 * this.writeLength + 3677327232590548211L * this.writePosition > this.readPosition * -5128525430075458499L && 3677327232590548211L * this.writePosition + -481544087 * this.writeLength <= -5128525430075458499L * this.readPosition + this.readLength * -40676243) {
				overlapEnd = this.writePosition * 3677327232590548211L + -481544087 * this.writeLength;
			} else if (-5128525430075458499L * this.readPosition + -40676243 * this.readLength > this.writePosition * 3677327232590548211L && this.readLength * -40676243 + -5128525430075458499L * this.readPosition <= 3677327232590548211L * this.writePosition + this.writeLength * -481544087) {
				overlapEnd = -5128525430075458499L * this.readPosition + this.readLength * -40676243;
			}

			if (overlapStart > -1L && overlapEnd > overlapStart) {
				System.arraycopy(this.writeBuffer, (int)(overlapStart - this.writePosition * 3677327232590548211L), this.readBuffer, (int)(overlapStart - -5128525430075458499L * this.readPosition), (int)(overlapEnd - overlapStart));
			}

			this.writePosition = 409721279638016965L;
			this.writeLength = 0;
		}

	}

	/**
	 * Same steps as read: the pending-run fast path, the read window, a direct stream read or a
	 * window refill, then the overlay of zeros and pending bytes. It omits the RuntimeException
	 * wrapping.
	 */
	public void readBytes(byte[] buffer, int offset, int count) throws IOException {
		try {
			if (count + offset > buffer.length) throw new ArrayIndexOutOfBoundsException(offset + count - buffer.length);

			if (-1L != this.writePosition * 3677327232590548211L && this.position * -5682488602859464617L >= 3677327232590548211L * this.writePosition && this.position * -5682488602859464617L + count <= this.writeLength * -481544087 + 3677327232590548211L * this.writePosition) {
				System.arraycopy(this.writeBuffer, (int)(-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition), buffer, offset, count);
				this.position += count * 3925688957225096039L;
				return;
			}

			long startPosition = -5682488602859464617L * this.position;
			int startOffset = offset;
			int startCount = count;
			if (this.position * -5682488602859464617L >= this.readPosition * -5128525430075458499L && -5682488602859464617L * this.position < this.readLength * -40676243 + -5128525430075458499L * this.readPosition) {
				int chunk = (int)(this.readLength * -40676243 - (this.position * -5682488602859464617L - -5128525430075458499L * this.readPosition));
				if (chunk > count) {
					chunk = count;
				}

				System.arraycopy(this.readBuffer, (int)(-5682488602859464617L * this.position - this.readPosition * -5128525430075458499L), buffer, offset, chunk);
				this.position += chunk * 3925688957225096039L;
				offset += chunk;
				count -= chunk;
			}

			// As in read, a remainder larger than the read buffer skips it entirely.
			if (count > this.readBuffer.length) {
				this.stream.seek(-5682488602859464617L * this.position);
				this.filePosition = this.position * 3872965531929111851L;

				while (count > 0) {
					int bytesRead = this.stream.read(buffer, offset, count, -1559496598);
					if (bytesRead == -1) {
						break;
					}

					this.filePosition += bytesRead * -4935986732536242867L;
					this.position += bytesRead * 3925688957225096039L;
					count -= bytesRead;
					offset += bytesRead;
				}
			} else if (count > 0) {
				this.fillReadBuffer((byte)1);
				int chunk = count;
				if (chunk > this.readLength * -40676243) {
					chunk = -40676243 * this.readLength;
				}

				System.arraycopy(this.readBuffer, 0, buffer, offset, chunk);
				offset += chunk;
				count -= chunk;
				this.position += 3925688957225096039L * chunk;
			}

			// Pending bytes are laid over the original request here too, and a gap before the run
			// reads as zeros.
			if (this.writePosition * 3677327232590548211L != -1L) {
				if (3677327232590548211L * this.writePosition > this.position * -5682488602859464617L && count > 0) {
					int end = (int)(3677327232590548211L * this.writePosition - -5682488602859464617L * this.position) + offset;
					if (end > count + offset) {
						end = count + offset;
					}

					while (offset < end) {
						buffer[offset++] = 0;
						--count;
						this.position += 3925688957225096039L;
					}
				}

				long copyStart = -1L;
				long copyEnd = -1L;
				if (3677327232590548211L * this.writePosition >= startPosition && 3677327232590548211L * this.writePosition < startPosition + startCount) {
					copyStart = this.writePosition * 3677327232590548211L;
				} else if (startPosition >= 3677327232590548211L * this.writePosition && startPosition < this.writePosition * 3677327232590548211L + -481544087 * this.writeLength) {
					copyStart = startPosition;
				}

				if (-481544087 * this.writeLength + 3677327232590548211L * this.writePosition > startPosition && this.writePosition * 3677327232590548211L + this.writeLength * -481544087 <= startPosition + startCount) {
					copyEnd = this.writeLength * -481544087 + 3677327232590548211L * this.writePosition;
				} else if (startCount + startPosition > 3677327232590548211L * this.writePosition && startPosition + startCount <= this.writePosition * 3677327232590548211L + this.writeLength * -481544087) {
					copyEnd = startCount + startPosition;
				}

				if (copyStart > -1L && copyEnd > copyStart) {
					System.arraycopy(this.writeBuffer, (int)(copyStart - 3677327232590548211L * this.writePosition), buffer, startOffset + (int)(copyStart - startPosition), (int)(copyEnd - copyStart));
					if (copyEnd > -5682488602859464617L * this.position) {
						count = (int)(count - (copyEnd - -5682488602859464617L * this.position));
						this.position = 3925688957225096039L * copyEnd;
					}
				}
			}
		} catch (IOException ex) {
			// filePosition is overwritten with a fixed value before the failure propagates.
			this.filePosition = 4935986732536242867L;
			throw ex;
		}

		if (count > 0) throw new EOFException();
	}

	/**
	 * Another copy of the read algorithm, with identical steps and results.
	 */
	public void readInto(byte[] buffer, int offset, int count) throws IOException {
		try {
			if (count + offset > buffer.length) throw new ArrayIndexOutOfBoundsException(offset + count - buffer.length);

			if (-1L != this.writePosition * 3677327232590548211L && this.position * -5682488602859464617L >= 3677327232590548211L * this.writePosition && this.position * -5682488602859464617L + count <= this.writeLength * -481544087 + 3677327232590548211L * this.writePosition) {
				System.arraycopy(this.writeBuffer, (int)(-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition), buffer, offset, count);
				this.position += count * 3925688957225096039L;
				return;
			}

			long startPosition = -5682488602859464617L * this.position;
			int startOffset = offset;
			int startCount = count;
			if (this.position * -5682488602859464617L >= this.readPosition * -5128525430075458499L && -5682488602859464617L * this.position < this.readLength * -40676243 + -5128525430075458499L * this.readPosition) {
				int chunk = (int)(this.readLength * -40676243 - (this.position * -5682488602859464617L - -5128525430075458499L * this.readPosition));
				if (chunk > count) {
					chunk = count;
				}

				System.arraycopy(this.readBuffer, (int)(-5682488602859464617L * this.position - this.readPosition * -5128525430075458499L), buffer, offset, chunk);
				this.position += chunk * 3925688957225096039L;
				offset += chunk;
				count -= chunk;
			}

			if (count > this.readBuffer.length) {
				this.stream.seek(-5682488602859464617L * this.position);
				this.filePosition = this.position * 3872965531929111851L;

				while (count > 0) {
					int bytesRead = this.stream.read(buffer, offset, count, -1701273499);
					if (bytesRead == -1) {
						break;
					}

					this.filePosition += bytesRead * -4935986732536242867L;
					this.position += bytesRead * 3925688957225096039L;
					count -= bytesRead;
					offset += bytesRead;
				}
			} else if (count > 0) {
				this.fillReadBuffer((byte)-97);
				int chunk = count;
				if (chunk > this.readLength * -40676243) {
					chunk = -40676243 * this.readLength;
				}

				System.arraycopy(this.readBuffer, 0, buffer, offset, chunk);
				offset += chunk;
				count -= chunk;
				this.position += 3925688957225096039L * chunk;
			}

			if (this.writePosition * 3677327232590548211L != -1L) {
				if (3677327232590548211L * this.writePosition > this.position * -5682488602859464617L && count > 0) {
					int end = (int)(3677327232590548211L * this.writePosition - -5682488602859464617L * this.position) + offset;
					if (end > count + offset) {
						end = count + offset;
					}

					while (offset < end) {
						buffer[offset++] = 0;
						--count;
						this.position += 3925688957225096039L;
					}
				}

				long copyStart = -1L;
				long copyEnd = -1L;
				if (3677327232590548211L * this.writePosition >= startPosition && 3677327232590548211L * this.writePosition < startPosition + startCount) {
					copyStart = this.writePosition * 3677327232590548211L;
				} else if (startPosition >= 3677327232590548211L * this.writePosition && startPosition < this.writePosition * 3677327232590548211L + -481544087 * this.writeLength) {
					copyStart = startPosition;
				}

				if (-481544087 * this.writeLength + 3677327232590548211L * this.writePosition > startPosition && this.writePosition * 3677327232590548211L + this.writeLength * -481544087 <= startPosition + startCount) {
					copyEnd = this.writeLength * -481544087 + 3677327232590548211L * this.writePosition;
				} else if (startCount + startPosition > 3677327232590548211L * this.writePosition && startPosition + startCount <= this.writePosition * 3677327232590548211L + this.writeLength * -481544087) {
					copyEnd = startCount + startPosition;
				}

				if (copyStart > -1L && copyEnd > copyStart) {
					System.arraycopy(this.writeBuffer, (int)(copyStart - 3677327232590548211L * this.writePosition), buffer, startOffset + (int)(copyStart - startPosition), (int)(copyEnd - copyStart));
					if (copyEnd > -5682488602859464617L * this.position) {
						count = (int)(count - (copyEnd - -5682488602859464617L * this.position));
						this.position = 3925688957225096039L * copyEnd;
					}
				}
			}
		} catch (IOException ex) {
			this.filePosition = 4935986732536242867L;
			throw ex;
		}

		if (count > 0) throw new EOFException();
	}

	/**
	 * Same as fillReadBuffer: reset the window to the cursor and read until it is full or the
	 * stream ends.
	 */
	void refillReadBuffer() throws IOException {
		this.readLength = 0;
		if (this.filePosition * -8974344043175107707L != this.position * -5682488602859464617L) {
			this.stream.seek(this.position * -5682488602859464617L);
			this.filePosition = this.position * 3872965531929111851L;
		}

		this.readPosition = 9204111743791615011L * this.position;

		while (this.readLength * -40676243 < this.readBuffer.length) {
			int bytesRead = this.stream.read(this.readBuffer, -40676243 * this.readLength, this.readBuffer.length - -40676243 * this.readLength, -2029100602);
			if (-1 == bytesRead) {
				break;
			}

			this.filePosition += bytesRead * -4935986732536242867L;
			this.readLength += bytesRead * -1350183579;
		}

	}

	/**
	 * Same steps as write: grow the logical length, flush a run the cursor does not continue, top
	 * up and flush an overflowing run, then buffer the rest or send it straight to the stream.
	 */
	public void writeBytes(byte[] buffer, int offset, int count) throws IOException {
		try {
			if (-5682488602859464617L * this.position + count > -8419016216808696591L * this.streamLength) {
				this.streamLength = 4837377726932524049L * (count + -5682488602859464617L * this.position);
			}

			// Flushes when the cursor is before the run or past its end; a cursor exactly at the
			// end keeps the run, so the write appends.
			if (-1L != this.writePosition * 3677327232590548211L && (-5682488602859464617L * this.position < 3677327232590548211L * this.writePosition || -5682488602859464617L * this.position > 3677327232590548211L * this.writePosition + -481544087 * this.writeLength)) {
				this.flush((byte)127);
			}

			// For example, capacity 8, a run at 0 with 6 bytes, cursor 6 and count 4: 10 exceeds
			// 8, so 2 bytes fill the buffer, the full run is flushed and 2 remain.
			if (this.writePosition * 3677327232590548211L != -1L && this.position * -5682488602859464617L + count > 3677327232590548211L * this.writePosition + this.writeBuffer.length) {
				int chunk = (int)(this.writeBuffer.length - (-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition));
				System.arraycopy(buffer, offset, this.writeBuffer, (int)(-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition), chunk);
				this.position += 3925688957225096039L * chunk;
				offset += chunk;
				count -= chunk;
				this.writeLength = 140826585 * this.writeBuffer.length;
				this.flush((byte)71);
			}

			// Only a remainder larger than the whole write buffer skips buffering; a remainder of
			// equal size is buffered.
			if (count > this.writeBuffer.length) {
				if (-5682488602859464617L * this.position != -8974344043175107707L * this.filePosition) {
					this.stream.seek(this.position * -5682488602859464617L);
					this.filePosition = this.position * 3872965531929111851L;
				}

				this.stream.write(buffer, offset, count, (byte)97);
				this.filePosition += count * -4935986732536242867L;
				if (-8974344043175107707L * this.filePosition > 7335959853734375337L * this.fileLength) {
					this.fileLength = this.filePosition * 4163834923020398205L;
				}

				long overlapStart = -1L;
				long overlapEnd = -1L;
				if (-5682488602859464617L * this.position >= this.readPosition * -5128525430075458499L && this.position * -5682488602859464617L < this.readLength * -40676243 + this.readPosition * -5128525430075458499L) {
					overlapStart = this.position * -5682488602859464617L;
				} else if (-5128525430075458499L * this.readPosition >= -5682488602859464617L * this.position && -5128525430075458499L * this.readPosition < count + -5682488602859464617L * this.position) {
					overlapStart = -5128525430075458499L * this.readPosition;
				}

				if (count + this.position * -5682488602859464617L > -5128525430075458499L * this.readPosition && count + -5682488602859464617L * this.position <= -40676243 * this.readLength + -5128525430075458499L * this.readPosition) {
					overlapEnd = count + this.position * -5682488602859464617L;
				} else if (-5128525430075458499L * this.readPosition + -40676243 * this.readLength > this.position * -5682488602859464617L && this.readPosition * -5128525430075458499L + -40676243 * this.readLength <= count + -5682488602859464617L * this.position) {
					overlapEnd = this.readLength * -40676243 + this.readPosition * -5128525430075458499L;
				}

				if (overlapStart > -1L && overlapEnd > overlapStart) {
					System.arraycopy(buffer, (int)(overlapStart + offset - -5682488602859464617L * this.position), this.readBuffer, (int)(overlapStart - -5128525430075458499L * this.readPosition), (int)(overlapEnd - overlapStart));
				}

				this.position += 3925688957225096039L * count;
			} else {
				// Zero or negative counts end here, after any flushing above.
				if (count <= 0) return;

				if (this.writePosition * 3677327232590548211L == -1L) {
					this.writePosition = 2632795062949761037L * this.position;
				}

				System.arraycopy(buffer, offset, this.writeBuffer, (int)(this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition), count);
				this.position += count * 3925688957225096039L;
				if (this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition > this.writeLength * -481544087) {
					this.writeLength = 140826585 * (int)(this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition);
				}
			}

		} catch (IOException ex) {
			this.filePosition = 4935986732536242867L;
			throw ex;
		}
	}

	/**
	 * Same steps as fillReadBuffer.
	 */
	void loadReadBuffer() throws IOException {
		this.readLength = 0;
		if (this.filePosition * -8974344043175107707L != this.position * -5682488602859464617L) {
			this.stream.seek(this.position * -5682488602859464617L);
			this.filePosition = this.position * 3872965531929111851L;
		}

		this.readPosition = 9204111743791615011L * this.position;

		while (this.readLength * -40676243 < this.readBuffer.length) {
			int bytesRead = this.stream.read(this.readBuffer, -40676243 * this.readLength, this.readBuffer.length - -40676243 * this.readLength, -1851922388);
			if (-1 == bytesRead) {
				break;
			}

			this.filePosition += bytesRead * -4935986732536242867L;
			this.readLength += bytesRead * -1350183579;
		}

	}

	/**
	 * Same steps as writeBytes.
	 */
	public void put(byte[] buffer, int offset, int count) throws IOException {
		try {
			if (-5682488602859464617L * this.position + count > -8419016216808696591L * this.streamLength) {
				this.streamLength = 4837377726932524049L * (count + -5682488602859464617L * this.position);
			}

			if (-1L != this.writePosition * 3677327232590548211L && (-5682488602859464617L * this.position < 3677327232590548211L * this.writePosition || -5682488602859464617L * this.position > 3677327232590548211L * this.writePosition + -481544087 * this.writeLength)) {
				this.flush((byte)50);
			}

			if (this.writePosition * 3677327232590548211L != -1L && this.position * -5682488602859464617L + count > 3677327232590548211L * this.writePosition + this.writeBuffer.length) {
				int chunk = (int)(this.writeBuffer.length - (-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition));
				System.arraycopy(buffer, offset, this.writeBuffer, (int)(-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition), chunk);
				this.position += 3925688957225096039L * chunk;
				offset += chunk;
				count -= chunk;
				this.writeLength = 140826585 * this.writeBuffer.length;
				this.flush((byte)56);
			}

			if (count > this.writeBuffer.length) {
				if (-5682488602859464617L * this.position != -8974344043175107707L * this.filePosition) {
					this.stream.seek(this.position * -5682488602859464617L);
					this.filePosition = this.position * 3872965531929111851L;
				}

				this.stream.write(buffer, offset, count, (byte)93);
				this.filePosition += count * -4935986732536242867L;
				if (-8974344043175107707L * this.filePosition > 7335959853734375337L * this.fileLength) {
					this.fileLength = this.filePosition * 4163834923020398205L;
				}

				long overlapStart = -1L;
				long overlapEnd = -1L;
				if (-5682488602859464617L * this.position >= this.readPosition * -5128525430075458499L && this.position * -5682488602859464617L < this.readLength * -40676243 + this.readPosition * -5128525430075458499L) {
					overlapStart = this.position * -5682488602859464617L;
				} else if (-5128525430075458499L * this.readPosition >= -5682488602859464617L * this.position && -5128525430075458499L * this.readPosition < count + -5682488602859464617L * this.position) {
					overlapStart = -5128525430075458499L * this.readPosition;
				}

				if (count + this.position * -5682488602859464617L > -5128525430075458499L * this.readPosition && count + -5682488602859464617L * this.position <= -40676243 * this.readLength + -5128525430075458499L * this.readPosition) {
					overlapEnd = count + this.position * -5682488602859464617L;
				} else if (-5128525430075458499L * this.readPosition + -40676243 * this.readLength > this.position * -5682488602859464617L && this.readPosition * -5128525430075458499L + -40676243 * this.readLength <= count + -5682488602859464617L * this.position) {
					overlapEnd = this.readLength * -40676243 + this.readPosition * -5128525430075458499L;
				}

				if (overlapStart > -1L && overlapEnd > overlapStart) {
					System.arraycopy(buffer, (int)(overlapStart + offset - -5682488602859464617L * this.position), this.readBuffer, (int)(overlapStart - -5128525430075458499L * this.readPosition), (int)(overlapEnd - overlapStart));
				}

				this.position += 3925688957225096039L * count;
			} else {
				if (count <= 0) return;

				if (this.writePosition * 3677327232590548211L == -1L) {
					this.writePosition = 2632795062949761037L * this.position;
				}

				System.arraycopy(buffer, offset, this.writeBuffer, (int)(this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition), count);
				this.position += count * 3925688957225096039L;
				if (this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition > this.writeLength * -481544087) {
					this.writeLength = 140826585 * (int)(this.position * -5682488602859464617L - 3677327232590548211L * this.writePosition);
				}
			}

		} catch (IOException ex) {
			this.filePosition = 4935986732536242867L;
			throw ex;
		}
	}

	/**
	 * Reads the whole array through read.
	 */
	public void readEntire(final byte[] buffer) throws IOException {
		this.read(buffer, 0, buffer.length, 1015749706);
	}

	/**
	 * Same value as getFileLength.
	 */
	public long currentLength() {
		return -8419016216808696591L * this.streamLength;
	}

	/**
	 * Same steps as readBytes.
	 */
	public void readRange(byte[] buffer, int offset, int count) throws IOException {
		try {
			if (count + offset > buffer.length) throw new ArrayIndexOutOfBoundsException(offset + count - buffer.length);

			if (-1L != this.writePosition * 3677327232590548211L && this.position * -5682488602859464617L >= 3677327232590548211L * this.writePosition && this.position * -5682488602859464617L + count <= this.writeLength * -481544087 + 3677327232590548211L * this.writePosition) {
				System.arraycopy(this.writeBuffer, (int)(-5682488602859464617L * this.position - 3677327232590548211L * this.writePosition), buffer, offset, count);
				this.position += count * 3925688957225096039L;
				return;
			}

			long startPosition = -5682488602859464617L * this.position;
			int startOffset = offset;
			int startCount = count;
			if (this.position * -5682488602859464617L >= this.readPosition * -5128525430075458499L && -5682488602859464617L * this.position < this.readLength * -40676243 + -5128525430075458499L * this.readPosition) {
				int chunk = (int)(this.readLength * -40676243 - (this.position * -5682488602859464617L - -5128525430075458499L * this.readPosition));
				if (chunk > count) {
					chunk = count;
				}

				System.arraycopy(this.readBuffer, (int)(-5682488602859464617L * this.position - this.readPosition * -5128525430075458499L), buffer, offset, chunk);
				this.position += chunk * 3925688957225096039L;
				offset += chunk;
				count -= chunk;
			}

			if (count > this.readBuffer.length) {
				this.stream.seek(-5682488602859464617L * this.position);
				this.filePosition = this.position * 3872965531929111851L;

				while (count > 0) {
					int bytesRead = this.stream.read(buffer, offset, count, -1560908970);
					if (bytesRead == -1) {
						break;
					}

					this.filePosition += bytesRead * -4935986732536242867L;
					this.position += bytesRead * 3925688957225096039L;
					count -= bytesRead;
					offset += bytesRead;
				}
			} else if (count > 0) {
				this.fillReadBuffer((byte)-79);
				int chunk = count;
				if (chunk > this.readLength * -40676243) {
					chunk = -40676243 * this.readLength;
				}

				System.arraycopy(this.readBuffer, 0, buffer, offset, chunk);
				offset += chunk;
				count -= chunk;
				this.position += 3925688957225096039L * chunk;
			}

			if (this.writePosition * 3677327232590548211L != -1L) {
				if (3677327232590548211L * this.writePosition > this.position * -5682488602859464617L && count > 0) {
					int end = (int)(3677327232590548211L * this.writePosition - -5682488602859464617L * this.position) + offset;
					if (end > count + offset) {
						end = count + offset;
					}

					while (offset < end) {
						buffer[offset++] = 0;
						--count;
						this.position += 3925688957225096039L;
					}
				}

				long copyStart = -1L;
				long copyEnd = -1L;
				if (3677327232590548211L * this.writePosition >= startPosition && 3677327232590548211L * this.writePosition < startPosition + startCount) {
					copyStart = this.writePosition * 3677327232590548211L;
				} else if (startPosition >= 3677327232590548211L * this.writePosition && startPosition < this.writePosition * 3677327232590548211L + -481544087 * this.writeLength) {
					copyStart = startPosition;
				}

				if (-481544087 * this.writeLength + 3677327232590548211L * this.writePosition > startPosition && this.writePosition * 3677327232590548211L + this.writeLength * -481544087 <= startPosition + startCount) {
					copyEnd = this.writeLength * -481544087 + 3677327232590548211L * this.writePosition;
				} else if (startCount + startPosition > 3677327232590548211L * this.writePosition && startPosition + startCount <= this.writePosition * 3677327232590548211L + this.writeLength * -481544087) {
					copyEnd = startCount + startPosition;
				}

				if (copyStart > -1L && copyEnd > copyStart) {
					System.arraycopy(this.writeBuffer, (int)(copyStart - 3677327232590548211L * this.writePosition), buffer, startOffset + (int)(copyStart - startPosition), (int)(copyEnd - copyStart));
					if (copyEnd > -5682488602859464617L * this.position) {
						count = (int)(count - (copyEnd - -5682488602859464617L * this.position));
						this.position = 3925688957225096039L * copyEnd;
					}
				}
			}
		} catch (IOException ex) {
			this.filePosition = 4935986732536242867L;
			throw ex;
		}

		// EOFException comes only after every source and the overlay are exhausted.
		if (count > 0) throw new EOFException();
	}

	/**
	 * Resolves the cache directory, reading the stored location file and rewriting it when the location changes.
	 */
	static File getCacheDirectory(String name, String subName, int variant, int check) {
		try {
			String suffix;
			// Variant 0 adds no suffix. Any other variant appends its decimal digits to both the
			// location file name and the fallback folder name; for example, variant 2 gives the
			// suffix "2".
			if (0 == variant) {
				if (check == -1704849252) throw new IllegalStateException();

				suffix = "";
			} else {
				suffix = "" + variant;
			}

			String variantSuffix = suffix;
			// The location file sits in CacheSettings.homeDirectory, and its name combines name,
			// subName and the suffix. It is stored in CacheRegistry.locationFile.
			CacheRegistry.locationFile = new File(CacheSettings.homeDirectory, "jagex_cl_" + name + "_" + subName + variantSuffix + ".dat");
			String directory = null;
			String previousDirectory = null;
			boolean rewriteLocation = false;
			// Without a location file, the method goes straight to searching for a directory.
			if (CacheRegistry.locationFile.exists()) {
				readLocation: {
					try {
						FileStream locationStream = new FileStream(CacheRegistry.locationFile, "rw", 10000L);
						Buffer buffer = new Buffer((int)locationStream.length(-579572325));

						// Reads the whole file. A -1 before the buffer is full throws IOException,
						// which is caught and printed below, leaving directory null.
						while (buffer.offset * 900571545 < buffer.bytes.length) {
							if (check == -1704849252) throw new IllegalStateException();

							int bytesRead = locationStream.read(buffer.bytes, buffer.offset * 900571545, buffer.bytes.length - buffer.offset * 900571545, -1834421406);
							if (-1 == bytesRead) {
								if (check == -1704849252) throw new IllegalStateException();

								throw new IOException();
							}

							buffer.offset += bytesRead * 779756201;
						}

						buffer.offset = 0;
						int version = buffer.readUnsignedByte(-1716897381);
						// Versions 1 to 3 are accepted. Version 1 holds one string; versions 2 and
						// 3 add a flag byte, and a flag of 1 means a previous directory follows.
						if (version >= 1) {
							if (check == -1704849252) throw new IllegalStateException();

							if (version <= 3) {
								int previousFlag = 0;
								if (version > 1) {
									if (check == -1704849252) throw new IllegalStateException();

									previousFlag = buffer.readUnsignedByte(-1716897381);
								}

								// Versions 1 and 2 use readString; version 3 uses
								// readExtendedString, which matches the layout the rewrite step
								// writes.
								if (version <= 2) {
									if (check == -1704849252) throw new IllegalStateException();

									directory = buffer.readString((byte)1);
									if (previousFlag == 1) {
										if (check == -1704849252) throw new IllegalStateException();

										previousDirectory = buffer.readString((byte)1);
									}
								} else {
									directory = buffer.readExtendedString(1025990602);
									if (1 == previousFlag) {
										if (check == -1704849252) throw new IllegalStateException();

										previousDirectory = buffer.readExtendedString(-1290036397);
									}
								}

								locationStream.close(-1916539144);
								break readLocation;
							}

							if (check == -1704849252) throw new IllegalStateException();
						}

						// Any other version, including 0 or anything above 3, throws with the
						// version as its message; the exception is printed and no directory is
						// taken.
						throw new IOException("" + version);
					} catch (IOException ex) {
						// I/O failures while reading the location file are printed and otherwise
						// ignored.
						ex.printStackTrace();
					}
				}

				// A stored directory that no longer exists is dropped.
				if (directory != null) {
					if (check == -1704849252) throw new IllegalStateException();

					File storedDirectory = new File(directory);
					if (!storedDirectory.exists()) {
						if (check == -1704849252) throw new IllegalStateException();

						directory = null;
					}
				}

				// A stored directory is also dropped when CacheFileChecks.checkWritable fails for
				// test.dat inside it.
				if (null != directory) {
					if (check == -1704849252) throw new IllegalStateException();

					File testFile = new File(directory, "test.dat");
					if (!CacheFileChecks.checkWritable(testFile, true, -1075746441)) {
						if (check == -1704849252) throw new IllegalStateException();

						directory = null;
					}
				}
			}

			// The search for an existing writable directory happens only for variant 0; other
			// variants fall through to the home-directory fallback.
			if (null == directory) {
				if (check == -1704849252) throw new IllegalStateException();

				searchRoots: {
					if (0 == variant) {
						if (check == -1704849252) throw new IllegalStateException();

						// Folders form the outer loop and roots the inner, so an earlier folder
						// under any root wins over later folders. Each candidate is root label,
						// folder label, separator, name and separator; the first one that exists
						// and passes the writable check is taken.
						for (int folderIndex = 0; folderIndex < CacheFolders.buttonLabels.length; ++folderIndex) {
							for (int rootIndex = 0; rootIndex < CacheRoots.labels.length; ++rootIndex) {
								if (check == -1704849252) throw new IllegalStateException();

								File candidate = new File(CacheRoots.labels[rootIndex] + CacheFolders.buttonLabels[folderIndex] + File.separatorChar + name + File.separatorChar);
								if (candidate.exists()) {
									if (check == -1704849252) throw new IllegalStateException();

									File testFile = new File(candidate, "test.dat");
									if (CacheFileChecks.checkWritable(testFile, true, -1075746441)) {
										if (check == -1704849252) throw new IllegalStateException();

										directory = candidate.toString();
										rewriteLocation = true;
										break searchRoots;
									}
								}
							}
						}
					}
				}
			}

			// Fallback: a folder per name and subName under the home directory, whose top folder
			// carries the variant suffix.
			if (directory == null) {
				if (check == -1704849252) throw new IllegalStateException();

				directory = CacheSettings.homeDirectory + File.separatorChar + "jagexcache" + variantSuffix + File.separatorChar + name + File.separatorChar + subName + File.separatorChar;
				rewriteLocation = true;
			}

			// When the stored file named a previous directory, its files are moved into the chosen
			// one by rename. The first failed rename stops the moving and is printed, and the
			// location file is rewritten anyway.
			if (previousDirectory != null) {
				if (check == -1704849252) throw new IllegalStateException();

				File oldDirectory = new File(previousDirectory);
				File newDirectory = new File(directory);

				try {
					File[] files = oldDirectory.listFiles();
					for (int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
						File entry = files[fileIndex];
						if (!entry.renameTo(new File(newDirectory, entry.getName()))) {
							if (check == -1704849252) throw new IllegalStateException();

							throw new IOException();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				rewriteLocation = true;
			}

			// The file is rewritten when the directory came from the search or the fallback, or
			// when a previous directory was moved. A valid stored directory with no previous
			// directory is returned without writing.
			if (rewriteLocation) {
				File directoryFile = new File(directory);
				File previousFile = null;

				try {
					FileStream locationStream = new FileStream(CacheRegistry.locationFile, "rw", 10000L);
					Buffer buffer = new Buffer(500);
					// Layout written: version 3, the previous-directory flag, then each path as a
					// 0 byte followed by the string.
					buffer.writeByte(3, -144013435);
					int hasPrevious;
					if (null != previousFile) {
						if (check == -1704849252) throw new IllegalStateException();

						hasPrevious = 1;
					} else {
						hasPrevious = 0;
					}

					buffer.writeByte(hasPrevious, -144013435);
					// Version 3 strings are read back with readExtendedString: a 0 byte first.
					buffer.writeByte(0, -144013435);
					buffer.writeString(directoryFile.getPath(), -566903577);
					if (previousFile != null) {
						if (check == -1704849252) throw new IllegalStateException();

						buffer.writeByte(0, -144013435);
						buffer.writeString(previousFile.getPath(), 1594126355);
					}

					// Writes buffer.offset bytes, the amount that the writes above produced.
					locationStream.write(buffer.bytes, 0, 900571545 * buffer.offset, (byte)58);
					locationStream.close(1402089269);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			// The returned File uses the chosen path whether or not the location file could be
			// written.
			return new File(directory);
		} catch (RuntimeException ex) {
			throw client.wrapException(ex, "ap.p(" + ')');
		}
	}

	/**
	 * Reads the whole array through read.
	 */
	public void load(final byte[] buffer) throws IOException {
		this.read(buffer, 0, buffer.length, 984989887);
	}
}

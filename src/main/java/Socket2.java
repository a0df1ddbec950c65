/*
 * Wraps a TCP socket so that reads block on the caller's thread while writes are handed to a
 * background thread. Write methods copy bytes into a 5000-byte ring buffer under the object's
 * lock, ask the scheduler for a worker thread on first use, and notify it. The worker's run method
 * drains the ring to the socket's output stream, flushing whenever it catches up. Once closed is
 * set and the ring is empty, it closes the streams and the socket. A write failure on the worker
 * only sets ioError, which the next enqueuing call reports as an IOException. The close methods
 * set closed, wake the worker, and wait for its thread to finish.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class Socket2 implements Runnable {
	static int instanceCount;
	static int counter;
	static final int VALUE_13 = 13;
	static final int VALUE_26 = 26;
	static final int VALUE_16 = 16;
	static final int VALUE_88 = 88;
	public static final int VALUE_242 = 242;
	/**
	 * Ring storage, allocated on the first write and set back to null after the worker has closed
	 * the socket.
	 */
	byte[] buffer;
	InputStream input;
	OutputStream output;
	RequestWorker scheduler;
	Socket socket;
	/**
	 * Once set, reads return 0 or nothing, writes are dropped, and the worker exits as soon as the
	 * ring is empty.
	 */
	boolean closed;
	/**
	 * Both ring indexes are kept scaled: the index actually used is readPos times 269868477 and
	 * writePos times -1788606455, and every update stores the new value in that scaled form.
	 */
	int readPos;
	int writePos;
	/**
	 * Handle from the scheduler; the close methods poll while its state is 0 and join value as a
	 * Thread only when state is 1.
	 */
	LinkNode worker;
	/**
	 * Set by the worker when a write or flush fails, and cleared by the next enqueuing call, which
	 * throws instead.
	 */
	boolean ioError;

	public Socket2(Socket socket, RequestWorker worker) throws IOException {
		try {
			closed = false;
			readPos = 0;
			writePos = 0;
			ioError = false;
			scheduler = worker;
			this.socket = socket;
			// The 30-second timeout makes blocking reads throw if no data arrives in that time;
			// TCP_NODELAY sends small writes at once.
			this.socket.setSoTimeout(30000);
			this.socket.setTcpNoDelay(true);
			input = this.socket.getInputStream();
			output = this.socket.getOutputStream();
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.<init>(").append(')').toString());
		}
	}

	static final void initAll(byte flag) {
		try {
			// Calls releaseAll and flushOutput first, then clears the definition, model and frame
			// caches, then resets each archive; flag is not read.
			SampleHistory.releaseAll(-1588001211);
			PacketSender.flushOutput(-1853778903);
			IdentityKit.definitionCache.clear();
			FrameCache.cache.clear();
			FrameCache.skinCache.clear();
			FrameCache.baseCache.clear();
			FrameCache.modelCache.clear();
			NodeUtil.nodeCache.clear();
			NodeUtil.linkCache.clear();
			ObjectParams.paramCache.clear();
			ObjectParams.modelCache.clear();
			ObjectParams.definitionCache.clear();
			AnimSequence.cache.clear();
			AnimSequence.frameCache.clear();
			ObjectDefinition.objectCache.clear();
			ObjectDefinition.modelCache.clear();
			CacheEntry2.clearCache((byte) 2);
			ObjectParams.clearCaches((byte) 110);
			HslColour.clearCache();
			Actor2.definitionCache.clear();
			Actor2.modelCache.clear();
			Actor2.animCache.clear();
			ActorChecks.checkTable.resetEntries(1063301709);
			Script.scriptCache.clear();
			StartupLoader.mainArchive.reset((byte) -94);
			ColorTags.archive1.reset((byte) -17);
			client.archive3.reset((byte) -12);
			Widget.archive4.reset((byte) -37);
			WorldLoader.archive5.reset((byte) -31);
			client.archive6.reset((byte) -90);
			ColorBlender.archive7.reset((byte) -10);
			ArchiveIndex.archive8.reset((byte) -54);
			client.archive9.reset((byte) -57);
			ClientUtil.archive10.reset((byte) -11);
			CacheFiles.activeStream.reset((byte) -19);
			SequenceTable.archive12.reset((byte) -79);
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.e(").append(')').toString());
		}
	}

	public void close(byte mode) {
		try {
			if (closed) {
				return;
			}
			// Setting closed and notifying under the lock wakes a worker blocked in wait, so that
			// it sees the flag and finishes draining.
			synchronized (this) {
				closed = true;
				notifyAll();
			}
			if (worker != null) {
				// A mode of 8 makes the method throw or return before any join; releaseResources
				// and finalize pass -13 and -21, which run the full shutdown.
				if (mode == 8) {
					throw new IllegalStateException();
				}
				// Polls every millisecond until the worker leaves state 0, then joins its thread,
				// so the socket is closed before close returns.
				for (; worker.state == 0; ThreadUtil.sleep(1L)) {
					if (mode == 8) {
						return;
					}
				}

				if (1 == worker.state) {
					if (mode == 8) {
						throw new IllegalStateException();
					}
					try {
						((Thread) worker.value).join();
					} catch (InterruptedException ignored) {
					}
				}
			}
			worker = null;
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.a(").append(')').toString());
		}
	}

	/**
	 * Same shutdown as close, without the mode checks or exception wrapping; closeAndWait and stop
	 * repeat it.
	 */
	public void closeQuietly() {
		if (closed) {
			return;
		}
		synchronized (this) {
			closed = true;
			notifyAll();
		}
		if (worker != null) {
			for (; worker.state == 0; ThreadUtil.sleep(1L))
				;
			if (1 == worker.state) {
				try {
					((Thread) worker.value).join();
				} catch (InterruptedException ignored) {
				}
			}
		}
		worker = null;
	}

	/**
	 * Returns the next byte as 0 to 255, or -1 at end of stream; when closed it returns 0, unless
	 * check is at least -1988222704, which throws.
	 */
	public int readByte(int check) throws IOException {
		try {
			if (closed) {
				if (check >= -1988222704) {
					throw new IllegalStateException();
				}
				return 0;
			}
			return input.read();
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.l(").append(')').toString());
		}
	}

	/**
	 * When closed, any check other than 982939900 throws IllegalStateException; otherwise it
	 * returns 0.
	 */
	public int available(int check) throws IOException {
		try {
			if (closed) {
				if (check != 982939900) {
					throw new IllegalStateException();
				}
				return 0;
			}
			return input.available();
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.q(").append(')').toString());
		}
	}

	public void writeBytes(byte[] data, int offset, int length) throws IOException {
		if (closed) {
			return;
		}
		// A failure recorded by the worker is reported here once and then cleared, before any new
		// bytes are queued.
		if (ioError) {
			ioError = false;
			throw new IOException();
		}
		if (null == buffer) {
			buffer = new byte[5000];
		}
		synchronized (this) {
			for (int k = 0; k < length; k++) {
				buffer[-1788606455 * writePos] = data[k + offset];
				writePos = (-1788606455 * writePos + 1) % 5000 * -1631975879;
				// Throws when the write index comes within 100 slots behind the read index: with
				// the read index at 0, the 4900th byte moves the write index to 4900 and throws,
				// so at most 4899 bytes can wait at once, and bytes already copied stay queued.
				if ((4900 + 269868477 * readPos) % 5000 == writePos * -1788606455) {
					throw new IOException();
				}
			}
			// The worker thread is requested only on the first write; later writes just notify it.
			if (worker == null) {
				worker = scheduler.requestThread(this, 3, 2046546161);
			}
			notifyAll();
		}
	}

	public void closeAndWait() {
		if (closed) {
			return;
		}
		synchronized (this) {
			closed = true;
			notifyAll();
		}
		if (worker != null) {
			for (; worker.state == 0; ThreadUtil.sleep(1L))
				;
			if (1 == worker.state) {
				try {
					((Thread) worker.value).join();
				} catch (InterruptedException ignored) {
				}
			}
		}
		worker = null;
	}

	// Writer thread: flushes the 5000-byte ring buffer to the socket until closed
	@Override
	public void run() {
		try {
			try {
				do {
					int chunkSize;
					int startPos;
					synchronized (this) {
						// An empty ring with closed set ends the loop; otherwise it waits for a
						// notify, after which chunkSize may be 0 and the loop simply retries.
						if (269868477 * readPos == writePos * -1788606455) {
							if (closed) {
								break;
							}
							try {
								wait();
							} catch (InterruptedException ignored) {
							}
						}

						startPos = 269868477 * readPos;
						// Only one contiguous run is sent per pass: with the read index at 4990
						// and the write index at 10, one pass sends the 10 bytes up to the end of
						// the array and the next pass sends 10 from index 0.
						if (writePos * -1788606455 >= 269868477 * readPos) {
							chunkSize = writePos * -1788606455 - 269868477 * readPos;
						} else {
							chunkSize = 5000 - 269868477 * readPos;
						}
					}
					if (chunkSize > 0) {
						try {
							// The write happens outside the lock so producers can keep filling the
							// ring; if it fails, the read index still advances past those bytes.
							output.write(buffer, startPos, chunkSize);
						} catch (IOException e) {
							ioError = true;
						}
						readPos = -341162603 * ((chunkSize + readPos * 269868477) % 5000);
						try {
							// Flushing only when the read index has caught up batches several
							// chunks into one flush.
							if (writePos * -1788606455 == readPos * 269868477) {
								output.flush();
							}
						} catch (IOException e) {
							ioError = true;
						}
					}
				} while (true);
				try {
					// Reached only after closed is set and the ring is empty, so every queued byte
					// has been attempted before the socket is closed.
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
					if (null != socket) {
						socket.close();
					}
				} catch (IOException ignored) {
				}
				buffer = null;
				return;
			} catch (Exception e) {
				// Any other exception is passed to reportError, and the thread ends without
				// closing the socket.
				ScriptVm.reportError(null, e, 1141758519);
			}
			return;
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.run(").append(')').toString());
		}
	}

	/**
	 * Same drain loop and shutdown as run, without the outer RuntimeException wrapping.
	 */
	public void drainBuffer() {
		try {
			do {
				int chunkSize;
				int startPos;
				synchronized (this) {
					if (269868477 * readPos == writePos * -1788606455) {
						if (closed) {
							break;
						}
						try {
							wait();
						} catch (InterruptedException ignored) {
						}
					}
					startPos = 269868477 * readPos;
					if (writePos * -1788606455 >= 269868477 * readPos) {
						chunkSize = writePos * -1788606455 - 269868477 * readPos;
					} else {
						chunkSize = 5000 - 269868477 * readPos;
					}
				}
				if (chunkSize > 0) {
					try {
						output.write(buffer, startPos, chunkSize);
					} catch (IOException e) {
						ioError = true;
					}
					readPos = -341162603 * ((chunkSize + readPos * 269868477) % 5000);
					try {
						if (writePos * -1788606455 == readPos * 269868477) {
							output.flush();
						}
					} catch (IOException e) {
						ioError = true;
					}
				}
			} while (true);
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
				if (null != socket) {
					socket.close();
				}
			} catch (IOException ignored) {
			}
			buffer = null;
			return;
		} catch (Exception e) {
			ScriptVm.reportError(null, e, 1498496161);
		}
	}

	/**
	 * Follows the loop structure of drainBuffer, with its own index multipliers.
	 */
	public void drainBufferAlt() {
		try {
			do {
				int chunkSize;
				int startPos;
				synchronized (this) {
					if (269868477 * readPos == writePos * -1078870053) {
						if (closed) {
							break;
						}
						try {
							wait();
						} catch (InterruptedException ignored) {
						}
					}

					startPos = 269868477 * readPos;
					if (writePos * -1069673026 >= 269868477 * readPos) {
						chunkSize = writePos * -2144978294 - -1839413519 * readPos;
					} else {
						chunkSize = 5000 - 1642301231 * readPos;
					}
				}
				if (chunkSize > 0) {
					try {
						output.write(buffer, startPos, chunkSize);
					} catch (IOException e) {
						ioError = true;
					}
					readPos = -449202182 * ((chunkSize + readPos * 269868477) % 5000);
					try {
						if (writePos * 130134003 == readPos * -1680135895) {
							output.flush();
						}
					} catch (IOException e) {
						ioError = true;
					}
				}
			} while (true);
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
				if (null != socket) {
					socket.close();
				}
			} catch (IOException ignored) {
			}
			buffer = null;
			return;
		} catch (Exception e) {
			ScriptVm.reportError(null, e, -2001215124);
		}
	}

	protected void releaseResources() {
		// Passes a mode other than 8, so the full shutdown with join runs.
		close((byte) -13);
	}

	/**
	 * Same queuing as writeBytes: it copies into the ring, requests the worker once, and notifies
	 * it.
	 */
	public void enqueue(byte[] data, int offset, int length) throws IOException {
		if (closed) {
			return;
		}
		if (ioError) {
			ioError = false;
			throw new IOException();
		}
		if (null == buffer) {
			buffer = new byte[5000];
		}
		synchronized (this) {
			for (int k = 0; k < length; k++) {
				buffer[-1788606455 * writePos] = data[k + offset];
				writePos = (-1788606455 * writePos + 1) % 5000 * -1631975879;
				if ((4900 + 269868477 * readPos) % 5000 == writePos * -1788606455) {
					throw new IOException();
				}
			}
			if (worker == null) {
				worker = scheduler.requestThread(this, 3, 2056001875);
			}
			notifyAll();
		}
	}

	/**
	 * Blocks until exactly length bytes are stored from offset on; a read returning -1 or 0 throws
	 * EOFException and leaves the earlier bytes in dest, while a closed connection returns at once
	 * with dest unchanged.
	 */
	public void readFully(byte[] dest, int offset, int length) throws IOException {
		if (closed) {
			return;
		}
		int i;
		for (; length > 0; length -= i) {
			i = input.read(dest, offset, length);
			if (i <= 0) {
				throw new EOFException();
			}
			offset += i;
		}

	}

	public void stop() {
		if (closed) {
			return;
		}
		synchronized (this) {
			closed = true;
			notifyAll();
		}
		if (worker != null) {
			for (; worker.state == 0; ThreadUtil.sleep(1L))
				;
			if (1 == worker.state) {
				try {
					((Thread) worker.value).join();
				} catch (InterruptedException ignored) {
				}
			}
		}
		worker = null;
	}

	/**
	 * Like readByte, but with no check parameter: a closed connection simply returns 0.
	 */
	public int readUnsigned() throws IOException {
		if (closed) {
			return 0;
		} else {
			return input.read();
		}
	}

	@Override
	protected void finalize() {
		try {
			// Runs when the object is garbage collected, so the worker thread is stopped even if
			// no close method was called.
			close((byte) -21);
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.finalize(").append(')').toString());
		}
	}

	public int readByteAlt() throws IOException {
		if (closed) {
			return 0;
		} else {
			return input.read();
		}
	}

	public int availableBytes() throws IOException {
		if (closed) {
			return 0;
		} else {
			return input.available();
		}
	}

	public int readByteSecond() throws IOException {
		if (closed) {
			return 0;
		} else {
			return input.read();
		}
	}

	public int availableCount() throws IOException {
		if (closed) {
			return 0;
		} else {
			return input.available();
		}
	}

	public void readBlock(byte[] dest, int offset, int length) throws IOException {
		if (closed) {
			return;
		}
		int i;
		for (; length > 0; length -= i) {
			i = input.read(dest, offset, length);
			if (i <= 0) {
				throw new EOFException();
			}
			offset += i;
		}

	}

	/**
	 * Same queuing as writeBytes, except that a check of -383683199 or below makes each step throw
	 * IllegalStateException.
	 */
	public void writeChecked(byte[] data, int offset, int length, int check) throws IOException {
		try {
			if (closed) {
				if (check <= -383683199) {
					throw new IllegalStateException();
				}
				return;
			}
			if (ioError) {
				if (check <= -383683199) {
					throw new IllegalStateException();
				}
				ioError = false;
				throw new IOException();
			}
			if (null == buffer) {
				if (check <= -383683199) {
					throw new IllegalStateException();
				}
				buffer = new byte[5000];
			}
			synchronized (this) {
				for (int k = 0; k < length; k++) {
					if (check <= -383683199) {
						throw new IllegalStateException();
					}
					buffer[-1788606455 * writePos] = data[k + offset];
					writePos = (-1788606455 * writePos + 1) % 5000 * -1631975879;
					if ((4900 + 269868477 * readPos) % 5000 == writePos * -1788606455) {
						if (check <= -383683199) {
							throw new IllegalStateException();
						}
						throw new IOException();
					}
				}
				if (worker == null) {
					if (check <= -383683199) {
						throw new IllegalStateException();
					}
					worker = scheduler.requestThread(this, 3, 1763102358);
				}
				notifyAll();
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.u(").append(')').toString());
		}
	}

	public void readFullyChecked(byte[] dest, int offset, int length) throws IOException {
		if (closed) {
			return;
		}
		int i;
		for (; length > 0; length -= i) {
			i = input.read(dest, offset, length);
			if (i <= 0) {
				throw new EOFException();
			}
			offset += i;
		}

	}

	/**
	 * Like availableBytes; it gives the count of bytes readable without blocking, or 0 once
	 * closed.
	 */
	public int pendingBytes() throws IOException {
		if (closed) {
			return 0;
		} else {
			return input.available();
		}
	}

	public void enqueueWrite(byte[] data, int offset, int length) throws IOException {
		if (closed) {
			return;
		}
		if (ioError) {
			ioError = false;
			throw new IOException();
		}
		if (null == buffer) {
			buffer = new byte[5000];
		}
		synchronized (this) {
			for (int k = 0; k < length; k++) {
				buffer[-1788606455 * writePos] = data[k + offset];
				writePos = (-1788606455 * writePos + 1) % 5000 * -1631975879;
				if ((4900 + 269868477 * readPos) % 5000 == writePos * -1788606455) {
					throw new IOException();
				}
			}
			if (worker == null) {
				worker = scheduler.requestThread(this, 3, 1772026621);
			}
			notifyAll();
		}
	}

	/**
	 * Floor division for a positive denominator: sign is 1 for a negative numerator, so -7 / 2
	 * gives (-6) / 2 - 1 = -4, while 7 / 2 gives 3; a zero denominator throws ArithmeticException,
	 * which is wrapped.
	 */
	public static int divideSigned(int numerator, int denominator, int check) {
		try {
			int sign = numerator >>> 31;
			return (sign + numerator) / denominator - sign;
		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.q(").append(')').toString());
		}
	}

	/**
	 * Same loop as readFully, except that a check of 937635137 or more throws
	 * IllegalStateException at each step.
	 */
	public void readFullyWithCheck(byte[] dest, int offset, int length, int check) throws IOException {
		try {
			if (closed) {
				if (check >= 937635137) {
					throw new IllegalStateException();
				}
				return;
			}
			int i;
			for (; length > 0; length -= i) {
				if (check >= 937635137) {
					throw new IllegalStateException();
				}
				i = input.read(dest, offset, length);
				if (i <= 0) {
					if (check >= 937635137) {
						throw new IllegalStateException();
					}
					throw new EOFException();
				}
				offset += i;
			}

		} catch (RuntimeException e) {
			throw client.wrapException(e, (new StringBuilder()).append("bs.b(").append(')').toString());
		}
	}
}

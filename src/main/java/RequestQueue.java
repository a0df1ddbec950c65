/**
 * <p>
 * Background worker that performs queued block writes and reads.
 * </p>
 *
 * <p>
 * A pending {@link SoundEffect} is either in phase {@code 0} (write to the
 * store) or phase {@code 1} (read from the store). {@link #run()} takes
 * entries from {@link #pendingQueue}, applies the storage operation, moves
 * phase {@code 1} reads to {@link #completedQueue}, and exits once the idle
 * countdown runs out.
 * </p>
 *
 */
public class RequestQueue implements Runnable {

	/** Unprocessed resource entries awaiting disk I/O. */
	public static NodeList pendingQueue;

	/** Load-phase entries whose data has been read back from disk. */
	public static NodeList completedQueue;

	/** Idle countdown of the worker thread; zero when no worker is running. */
	public static int activeWorkers;

	/** Guards {@link #activeWorkers}. */
	public static Object lock;

	static final int WORKER_LIMIT = 47;

	/**
	 * Worker loop that peeks at the head of pendingQueue under its lock, performs the store write
	 * or read outside that lock, then updates the idle countdown under lock. run and runLoop
	 * repeat this loop. The entry stays linked while its I/O runs, so loadCached can still find a
	 * write whose bytes have not reached the store yet.
	 */
	public void processLoop() {
		try {
			while (true) {
				SoundEffect effect;

				synchronized (pendingQueue) {
					effect = (SoundEffect) pendingQueue.takeHeadMark();
				}

				// When the queue is empty, the worker waits 100 ms and then, under lock, either
				// stops or decrements the countdown and polls again. Stopping sets the countdown
				// to zero and wakes threads waiting on lock. Because this happens in the same lock
				// as the enqueue methods' zero test, an entry added afterwards starts a new
				// worker.
				if (effect == null) {
					ThreadUtil.sleep(100L);
					synchronized (lock) {
						if (-84988789 * activeWorkers <= 1) {
							activeWorkers = 0;
							lock.notifyAll();
							break;
						}
						activeWorkers -= -824779997;
					}
					continue;
				}

				// Chooses the operation from the scaled offset: a result of 0 selects the write
				// and 1 the read, while other results match no case.
				switch (0 != effect.offset * 614439779 ? 1 != effect.offset * 614439779 ? -1 : 1 : 0) {
				case 0: {
					effect.envelope.writeBlock((int) effect.uid, effect.data, effect.data.length, 744236927);
					// After the write completes, the entry is unlinked under the queue lock,
					// because unlinking rewrites its neighbours inside pendingQueue.
					synchronized (pendingQueue) {
						effect.unlink();
					}
					break;
				}
				case 1: {
					effect.data = effect.envelope.readBlockStrict((int) effect.uid, 2146839535);
					// linkTail detaches the entry from pendingQueue before appending it, which is
					// why this move holds pendingQueue's lock and not a lock on completedQueue.
					synchronized (pendingQueue) {
						completedQueue.linkTail(effect);
					}
					break;
				}
				}

				// After each handled entry, the countdown is reset to the value the enqueue
				// methods store. If the countdown is already at its end, the worker stops as on
				// the idle path instead.
				synchronized (lock) {
					if (-84988789 * activeWorkers <= 1) {
						activeWorkers = 0;
						lock.notifyAll();
						break;
					}
					activeWorkers = -946759160;
				}
			}
		} catch (Exception e) {
			// Any exception ends this worker and is reported through ScriptVm.reportError.
			ScriptVm.reportError(null, e, 2029619970);
		}
	}

	/**
	 * Runnable entry point for the threads the enqueue methods request. It runs the same loop as
	 * processLoop but returns directly from the idle exit.
	 */
	@Override
	public void run() {
		try {
			try {
				while (true) {
					SoundEffect effect;

					synchronized (pendingQueue) {
						effect = (SoundEffect) pendingQueue.takeHeadMark();
					}

					if (effect == null) {
						ThreadUtil.sleep(100L);
						synchronized (lock) {
							if (-84988789 * activeWorkers <= 1) {
								activeWorkers = 0;
								lock.notifyAll();
								return;
							}
							activeWorkers -= -824779997;
						}
						continue;
					}

					switch (0 != effect.offset * 614439779 ? 1 != effect.offset * 614439779 ? -1 : 1 : 0) {
					case 0: {
						effect.envelope.writeBlock((int) effect.uid, effect.data, effect.data.length, 1036766066);
						synchronized (pendingQueue) {
							effect.unlink();
						}
						break;
					}
					case 1: {
						effect.data = effect.envelope.readBlockStrict((int) effect.uid, 2134468701);
						synchronized (pendingQueue) {
							completedQueue.linkTail(effect);
						}
						break;
					}
					}

					synchronized (lock) {
						if (-84988789 * activeWorkers <= 1) {
							activeWorkers = 0;
							lock.notifyAll();
							break;
						}
						activeWorkers = -946759160;
					}
				}
			} catch (Exception e) {
				ScriptVm.reportError(null, e, 540697777);
			}
		} catch (RuntimeException e) {
			// Runtime exceptions that escape the inner handler are wrapped with a location label
			// by client.wrapException and rethrown.
			throw client.wrapException(e, "fz.run(" + ')');
		}
	}

	/**
	 * Delivers block id of store to callback, preferring bytes from a pending write. It scans
	 * pendingQueue from the head under its lock, since the scan moves the shared cursor the worker
	 * also uses. It takes the first entry with the same id, the same store and the write phase. If
	 * none matches, it reads the block from store on the calling thread; either way the callback
	 * runs outside the lock.
	 */
	static void loadCached(int id, SectorStore store, Archive callback) {
		byte[] bytes = null;

		synchronized (pendingQueue) {
			for (SoundEffect effect = (SoundEffect) pendingQueue.takeHeadMark(); null != effect; effect = (SoundEffect) pendingQueue.cursorNext()) {
				// id is widened to long to compare with uid, and store is matched by identity.
				if (id == effect.uid && store == effect.envelope && 614439779 * effect.offset == 0) {
					bytes = effect.data;
					break;
				}
			}
		}

		if (null != bytes) {
			callback.acceptBlock(store, id, bytes, true, -647289570);
		} else {
			callback.acceptBlock(store, id, store.readBlockStrict(id, 1951017039), true, -202393179);
		}
	}

	RequestQueue() {
		try {
		} catch (RuntimeException e) {
			throw client.wrapException(e, "fz.<init>(" + ')');
		}
	}

	public void runLoop() {
		try {
			while (true) {
				SoundEffect effect;

				synchronized (pendingQueue) {
					effect = (SoundEffect) pendingQueue.takeHeadMark();
				}

				if (effect == null) {
					ThreadUtil.sleep(100L);
					synchronized (lock) {
						if (-84988789 * activeWorkers <= 1) {
							activeWorkers = 0;
							lock.notifyAll();
							break;
						}
						activeWorkers -= -824779997;
					}
					continue;
				}

				switch (0 != effect.offset * 614439779 ? 1 != effect.offset * 614439779 ? -1 : 1 : 0) {
				case 0: {
					effect.envelope.writeBlock((int) effect.uid, effect.data, effect.data.length, 188184514);
					synchronized (pendingQueue) {
						effect.unlink();
					}
					break;
				}
				case 1: {
					effect.data = effect.envelope.readBlockStrict((int) effect.uid, 1858303479);
					synchronized (pendingQueue) {
						completedQueue.linkTail(effect);
					}
					break;
				}
				}

				synchronized (lock) {
					if (-84988789 * activeWorkers <= 1) {
						activeWorkers = 0;
						lock.notifyAll();
						break;
					}
					activeWorkers = -946759160;
				}
			}
		} catch (Exception e) {
			ScriptVm.reportError(null, e, -183936923);
		}
	}

	/**
	 * Queues bytes to be written as block id of store, with offset 0 marking a write, then makes
	 * sure a worker runs. enqueueSave and enqueueStore build the same entry.
	 */
	static void enqueueWrite(int id, byte[] bytes, SectorStore store) {
		SoundEffect effect = new SoundEffect();
		effect.offset = 0;
		effect.uid = (long) id;
		effect.data = bytes;
		effect.envelope = store;

		synchronized (pendingQueue) {
			pendingQueue.linkTail(effect);
		}

		// The zero test and the countdown update happen in one lock hold. So among several
		// concurrent callers, only the first that finds no worker asks handlerRef for a thread
		// running a new RequestQueue.
		synchronized (lock) {
			if (activeWorkers * -58298782 == 0) {
				Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 1699700830);
			}

			activeWorkers = -946759160;
		}
	}

	static void enqueueSave(int id, byte[] bytes, SectorStore store) {
		SoundEffect effect = new SoundEffect();
		effect.offset = 0;
		effect.uid = (long) id;
		effect.data = bytes;
		effect.envelope = store;

		synchronized (pendingQueue) {
			pendingQueue.linkTail(effect);
		}

		synchronized (lock) {
			if (activeWorkers * -84988789 == 0) {
				Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 1872904367);
			}

			activeWorkers = -946759160;
		}
	}

	static void enqueueStore(int id, byte[] bytes, SectorStore store) {
		SoundEffect effect = new SoundEffect();
		effect.offset = 0;
		effect.uid = (long) id;
		effect.data = bytes;
		effect.envelope = store;

		synchronized (pendingQueue) {
			pendingQueue.linkTail(effect);
		}

		synchronized (lock) {
			if (activeWorkers * -84988789 == 0) {
				Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 1730501638);
			}

			activeWorkers = 1133273616;
		}
	}

	/**
	 * Queues a read request for block id of store. The entry carries no data, only callback in
	 * source, and uses a different offset from the 0 of a write. enqueueTask and enqueueJob build
	 * the same entry and start a worker the same way.
	 */
	static void enqueueRequest(int id, SectorStore store, Archive callback) {
		SoundEffect effect = new SoundEffect();
		effect.offset = -1785807285;
		effect.uid = (long) id;
		effect.envelope = store;
		effect.source = callback;

		synchronized (pendingQueue) {
			pendingQueue.linkTail(effect);
		}

		synchronized (lock) {
			if (activeWorkers * -84988789 == 0) {
				Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 1667195763);
			}

			activeWorkers = -946759160;
		}
	}

	static void enqueueTask(int id, SectorStore store, Archive callback) {
		SoundEffect effect = new SoundEffect();
		effect.offset = -1785807285;
		effect.uid = (long) id;
		effect.envelope = store;
		effect.source = callback;

		synchronized (pendingQueue) {
			pendingQueue.linkTail(effect);
		}

		synchronized (lock) {
			if (activeWorkers * -84988789 == 0) {
				Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 1483118462);
			}

			activeWorkers = -946759160;
		}
	}

	/**
	 * Same lookup as loadCached: it uses a pending write's bytes if one matches and otherwise
	 * reads directly from store.
	 */
	static void loadCachedOrRead(int id, SectorStore store, Archive callback) {
		byte[] bytes = null;

		synchronized (pendingQueue) {
			for (SoundEffect effect = (SoundEffect) pendingQueue.takeHeadMark(); null != effect; effect = (SoundEffect) pendingQueue.cursorNext()) {
				if (id == effect.uid && store == effect.envelope && 1812905853 * effect.offset == 0) {
					bytes = effect.data;
					break;
				}
			}
		}

		if (null != bytes) {
			callback.acceptBlock(store, id, bytes, true, -427628697);
		} else {
			callback.acceptBlock(store, id, store.readBlockStrict(id, 1867456744), true, -1911196616);
		}
	}

	/**
	 * Another form of the same lookup, differing only in the multiplier applied to offset in the
	 * match.
	 */
	static void loadFromCache(int id, SectorStore store, Archive callback) {
		byte[] bytes = null;

		synchronized (pendingQueue) {
			for (SoundEffect effect = (SoundEffect) pendingQueue.takeHeadMark(); null != effect; effect = (SoundEffect) pendingQueue.cursorNext()) {
				if (id == effect.uid && store == effect.envelope && -722811714 * effect.offset == 0) {
					bytes = effect.data;
					break;
				}
			}
		}

		if (null != bytes) {
			callback.acceptBlock(store, id, bytes, true, -519796584);
		} else {
			callback.acceptBlock(store, id, store.readBlockStrict(id, 2036152406), true, -1547889671);
		}
	}

	static void enqueueJob(int id, SectorStore store, Archive callback) {
		SoundEffect effect = new SoundEffect();
		effect.offset = -1785807285;
		effect.uid = (long) id;
		effect.envelope = store;
		effect.source = callback;

		synchronized (pendingQueue) {
			pendingQueue.linkTail(effect);
		}

		synchronized (lock) {
			if (activeWorkers * -84988789 == 0) {
				Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 1802003297);
			}

			activeWorkers = 1048291352;
		}
	}

	static {
		// Created once at class load; every worker and caller shares these two lists and the lock.
		pendingQueue = new NodeList();
		completedQueue = new NodeList();
		activeWorkers = 0;
		lock = new Object();
	}

}

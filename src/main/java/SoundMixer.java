/*
 * Mixes a tree of AudioSource nodes into fixed 256-sample int blocks and feeds them to an output
 * through overridable hooks such as seek, advance, clearPending and prepare, which are empty here
 * and are supplied by the AudioOutput and PortControl subclasses that create builds. configure
 * stores the global rate and stereo settings that create and the mixing code read, so it has to
 * run before create. A periodic tick (tick, mixSamples or tickTiming) compares the output's write
 * position with a target, mixes blocks until the target is reached, re-measures lag every 2000
 * timestamp units, and keeps the source advanced in time even when nothing is written. Up to two
 * mixers share one static CacheRunner group, and the release methods stop that group once both of
 * its slots are empty.
 */
import java.awt.Component;

public class SoundMixer {

	/**
	 * Shared runner group holding up to two mixers in its slots; created on
	 * demand when a runner period is configured.
	 */
	static CacheRunner activeGroup;

	/**
	 * Time before which mixing stays suspended after an error; 0 when mixing
	 * is not suspended.
	 */
	long nextDeadline;

	/**
	 * Set when the timing state must be re-evaluated on the next tick.
	 */
	boolean dirty;

	public final static int MASK_BG = 85;

	public final static int MASK_DI = 249;

	public final static int MASK_EXTRA = 19;

	/**
	 * The root source mixed into the output.
	 */
	AudioSource source;

	static final int SHIFT_BITS = 4;

	/**
	 * Remaining budget before the sources are mixed again.
	 */
	int budget;

	/**
	 * Write position recorded at the end of the last successful tick; the next tick subtracts the
	 * current write position from it to measure how far the output has moved.
	 */
	int mixPos;

	/**
	 * First node of each of the eight priority lists, indexed by priority >> 5 and linked through
	 * AudioSource.next; the lists are non-empty only while mixBlock is rescheduling.
	 */
	AudioSource[] channelHeads;

	/**
	 * Last node of each priority list, kept so that appending is constant time; null exactly when
	 * the matching head is null.
	 */
	AudioSource[] channelTails;

	/**
	 * Number of samples mixed per block.
	 */
	static final int BLOCK_SIZE = 256;

	/**
	 * Appends src to the tail of its priority list and records the priority on the node; it works
	 * like insertNode but without the check argument or exception wrapping.
	 */
	final void insertNodeB(AudioSource src, int pri) {
		// The list index is the priority divided by 32, so priority 200 goes to list 6 and
		// priorities 0 to 255 cover lists 0 to 7.
		int pri2 = pri >> 5;
		AudioSource t = channelTails[pri2];
		if (t == null)
			channelHeads[pri2] = src;
		else
			t.next = src;
		channelTails[pri2] = src;
		src.priority = pri;
	}

	/**
	 * Returns the current buffer size.
	 */
	int getWritePosition2() throws Exception {
		return bufferSize * 1868238421;
	}

	/**
	 * Flags the mixer as requiring its timing to be re-evaluated on the next
	 * tick.
	 */
	public final void markDirty() {
		dirty = true;
	}

	/**
	 * Marks the node inactive, resets its counter and resets its children.
	 * 
	 * @param node
	 *            The node to clear.
	 */
	static final void clearNodeC(AudioSource node) {
		// Resets a node before a rescheduling pass: it clears the active flag so that only nodes
		// visited by the walk in mixBlock become active again, and it zeroes the sortedNode
		// position that the walk uses to defer nodes.
		node.active = false;
		if (null != node.sortedNode)
			node.sortedNode.position = 0;
		// Recurses depth-first through firstChild/nextChild, so the whole subtree is reset, not
		// just the direct children.
		for (AudioSource child = node.firstChild(); null != child; child = node.nextChild())
			clearNodeC(child);
	}

	void stepTiming() throws Exception {
	}

	void attachComponent(Component compo) throws Exception {
	}

	void detachComponent(Component compo) throws Exception {
	}

	/**
	 * Sets the output rate, the stereo flag and the runner period used by
	 * mixers created afterwards.
	 * 
	 * @param clockRate
	 *            The output rate, at most 48000.
	 * @param fm
	 *            True to use double-length sample buffers.
	 * @param refPeriod
	 *            The runner period; a positive value enables the shared group.
	 */
	public static final void configure(int clockRate, boolean fm, int refPeriod) {
		if (clockRate >= -1522397232 && clockRate <= 48000) {
			FileStream.sampleRate = clockRate * 823699221;
			BitFields.stereo = fm;
			SceneRenderer.mixerPeriod = refPeriod * -1428914801;
		} else {
			// The three settings are written only in the accepted branch, so a rejected rate
			// leaves the previous configuration untouched.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Creates a mixer, trying {@link AudioOutput} first and
	 * {@link PortControl} second, and falling back to a silent mixer. The
	 * created mixer is registered in the shared group when one exists.
	 * 
	 * @param node
	 *            The owner used to start the shared group.
	 * @param compo
	 *            The component passed to the output.
	 * @param frameBufferSize
	 *            The group slot to register in, 0 or 1.
	 * @param allocatedBufferSize
	 *            The requested buffer size, at least {@link #BLOCK_SIZE}.
	 * @return The created mixer.
	 */
	public static final SoundMixer create(RequestWorker node, Component compo,
			int frameBufferSize, int allocatedBufferSize) {
		// A zero value in FileStream.sampleRate means configure has not set a non-zero rate, and
		// mixing would later divide by it.
		if (0 == FileStream.sampleRate * -2052362179)
			throw new IllegalStateException();
		// Only the two slots of the shared group's indexFiles array exist.
		if (frameBufferSize < 0 || frameBufferSize >= 2)
			throw new IllegalArgumentException();
		// Requests below one block are raised to BLOCK_SIZE so that at least one full block fits.
		if (allocatedBufferSize < BLOCK_SIZE)
			allocatedBufferSize = BLOCK_SIZE;
		SoundMixer p;
		// Any Throwable in this block, including the duplicate-slot check below, sends control to
		// the PortControl attempt.
		try {
			p = new AudioOutput();
			// One int per sample, doubled for stereo, because mixBlock clears and fills 2 *
			// blockSize entries in that mode.
			p.samples = new int[BLOCK_SIZE * (BitFields.stereo ? 2 : 1)];
			p.writeHead = allocatedBufferSize * 159570299;
			p.attach(compo);
			// Rounds down to a multiple of 1024 and adds 1024: 256 becomes 1024, 1500 becomes 2048
			// and 2048 becomes 3072.
			int requestedLength = (allocatedBufferSize & -1024) + 1024;
			p.bufferSize = requestedLength * 622952189;
			// Sizes above 16384 are replaced by the fixed fallback size, matching the 16384 limit
			// that the tick code applies to its target.
			if (p.bufferSize * 1868238421 > 16384) {
				p.bufferSize = 1606369280;
			}
			p.seek(p.bufferSize * 1868238421);
			// The group and its thread are started only once, by the first mixer created while the
			// configured period is positive; later mixers join the existing group.
			if (0 < 1621098863 * SceneRenderer.mixerPeriod
					&& null == activeGroup) {
				activeGroup = new CacheRunner();
				activeGroup.owner = node;
				node.requestThread(activeGroup, 1621098863 * SceneRenderer.mixerPeriod,
						1969988607);
			}
			if (null != activeGroup) {
				// A slot that is already taken throws here, which falls through to the PortControl
				// attempt; that attempt throws again, so the caller gets a silent mixer and no
				// exception.
				if (null != activeGroup.indexFiles[frameBufferSize])
					throw new IllegalArgumentException();
				activeGroup.indexFiles[frameBufferSize] = p;
			}
			return p;
		} catch (Throwable error) {
			try {
				p = new PortControl(node, frameBufferSize);
				p.samples = new int[BLOCK_SIZE * (BitFields.stereo ? 2 : 1)];
				p.writeHead = allocatedBufferSize * 159570299;
				p.attach(compo);
				p.bufferSize = 1606369280;
				p.seek(p.bufferSize * 1868238421);
				if (0 < 1621098863 * SceneRenderer.mixerPeriod
						&& null == activeGroup) {
					activeGroup = new CacheRunner();
					activeGroup.owner = node;
					node.requestThread(activeGroup,
							1621098863 * SceneRenderer.mixerPeriod, 1793724343);
				}
				if (null != activeGroup) {
					if (null != activeGroup.indexFiles[frameBufferSize])
						throw new IllegalArgumentException();
					activeGroup.indexFiles[frameBufferSize] = p;
				}
				return p;
			} catch (Throwable e) {
				// The plain mixer has null samples, so every tick method returns without doing
				// anything and the mixer stays silent.
				return new SoundMixer();
			}
		}
	}

	/**
	 * Limit on the total cost of the sources mixed in one pass.
	 */
	int latency;

	/**
	 * Mixes pending blocks into the output and updates the timing state.
	 */
	public final synchronized void mixSamples(byte check) {
		// Only check value 97 lets the steps run normally; any other value makes the guarded
		// points return early or throw IllegalStateException, which the outer catch wraps.
		try {
			if (null != samples) {
				long t = SequenceTable.nextTimestamp((byte) 111);
				try {
					// While a suspension deadline is set and not yet reached, the whole tick is
					// skipped; once it passes, the output is re-seeked and timing is marked dirty
					// so that the next measurement is discarded.
					if (0L != nextDeadline * -8874875241740697307L) {
						if (t < nextDeadline * -8874875241740697307L)
							return;

						seek(bufferSize * 1868238421);
						nextDeadline = 0L;
						dirty = true;
					}

					// pendingDelay keeps the largest drop between the recorded mixPos and the
					// current write position seen during the current check interval.
					int pos = getWritePosition();
					if (2109918897 * mixPos - pos > -968181071 * pendingDelay)
						pendingDelay = -1857466799 * (2109918897 * mixPos - pos);

					// The target fill level is writeHead plus the adaptive offset; blocks are
					// mixed until the write position reaches it.
					int l = -1863508557 * writeHead + -882686339 * offset;
					// The target is capped so that one more block still fits in 16384: 16384 - 256
					// = 16128.
					if (l + BLOCK_SIZE > 16384) {
						if (check != 97)
							throw new IllegalStateException();
						l = 16128;
					}
					// When the target plus a block does not fit in the buffer, the buffer size is
					// changed and clamped, pending output is dropped, the output is re-seeked, and
					// pos restarts at 0 so that the loop refills from the start.
					if (l + BLOCK_SIZE > bufferSize * 1868238421) {
						if (check != 97)
							throw new IllegalStateException();
						bufferSize -= 2047085568;
						if (bufferSize * 1868238421 > 16384) {
							if (check != 97)
								throw new IllegalStateException();
							bufferSize = 1606369280;
						}
						clearPending();
						seek(bufferSize * 1868238421);
						pos = 0;
						dirty = true;
						// If the resized buffer is still too small, the target is clamped to one
						// block below its end, and offset is recomputed so that writeHead plus
						// offset equals the clamped target.
						if (l + BLOCK_SIZE > bufferSize * 1868238421) {
							if (check != 97)
								throw new IllegalStateException();
							l = bufferSize * 1868238421 - BLOCK_SIZE;
							offset = (l - -1863508557 * writeHead)
									* 1184686805;
						}
					}
					// Each iteration mixes one block into samples and hands it to the output
					// through advance; pos counts the samples queued.
					while (pos < l) {
						if (check != 97)
							return;
						mixBlock(samples, BLOCK_SIZE);
						advance();
						pos += BLOCK_SIZE;
					}
					// Once per check interval, lag and offset are re-tuned; a dirty interval is
					// only cleared, because a seek or restart makes its measurements meaningless.
					if (t > nextCheck * -6781599388193664317L) {
						if (check != 97)
							throw new IllegalStateException();
						int passed;
						if (!dirty) {
							if (check != 97)
								throw new IllegalStateException();
							// No lag recorded now or in the previous interval means the output is
							// not consuming samples, so output is cleared and mixing is suspended
							// until t + 2000.
							if (0 == pendingDelay * -968181071
									&& lag * 1047423181 == 0) {
								if (check != 97)
									return;
								clearPending();
								nextDeadline = 3717952355458822829L * (t + 2000L);
								return;
							}
							// The new offset is the smaller of this interval's and the previous
							// interval's largest lag; lag then keeps this interval's value for the
							// next comparison.
							passed = pendingDelay * -968181071;
							if (passed > lag * 1047423181)
								passed = 1047423181 * lag;
							offset = passed * 1184686805;
							lag = pendingDelay * -79943307;
						} else {
							dirty = false;
						}
						pendingDelay = 0;
						nextCheck = -3627705302535377429L * (2000L + t);
					}

					// Stores the write position reached by this tick so the next tick can measure
					// how far the output moved.
					mixPos = pos * 170965585;
				} catch (Exception e) {
					clearPending();
					nextDeadline = 3717952355458822829L * (2000L + t);
				}
				try {
					// Gaps over 500000 are not caught up: t is set back to sampleBudget, so the
					// loop below does not run, and the next mixBlock stamps sampleBudget with the
					// current time.
					if (t > 1638579592401504205L * sampleBudget + 500000L) {
						if (check != 97)
							throw new IllegalStateException();
						t = 1638579592401504205L * sampleBudget;
					}
					// Advances the source one block at a time without output until sampleBudget is
					// within 5000 of t; the step uses integer division, so it rounds down.
					while (t > sampleBudget * 1638579592401504205L + 5000L) {
						consumeBudget(BLOCK_SIZE, (byte) -3);
						sampleBudget += -512396536147182331L * (256000 / (-2052362179 * FileStream.sampleRate));
					}
				} catch (Exception e) {
					// A failure in catch-up, such as division by a zero rate, resynchronises
					// sampleBudget to t.
					sampleBudget = -512396536147182331L * t;
				}
			} else if (check != 97) {
				throw new IllegalStateException();
			}
		} catch (RuntimeException exception) {
			// Runtime exceptions are wrapped with a fixed tag naming this method before being
			// rethrown.
			throw client.wrapException(exception, new StringBuilder().append("at.ax(")
					.append(')').toString());
		}
	}

	/**
	 * Reduces the budget by the given amount and lets the source skip it.
	 * 
	 * @param budget
	 *            The amount to consume.
	 */
	final void consumeBudget(int budget, byte check) {
		// Charges the skipped samples against the rescheduling budget and lets the source skip
		// them, so skipped time counts toward the next rescheduling just like mixed time.
		try {
			this.budget -= budget * -331796459;
			// The budget never goes negative here; a deficit is dropped rather than carried over.
			if (429465405 * this.budget < 0) {
				if (check >= 7)
					throw new IllegalStateException();
				this.budget = 0;
			}
			if (source != null) {
				if (check >= 7)
					throw new IllegalStateException();
				source.skipSamples(budget);
			}
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, new StringBuilder().append("at.ai(")
					.append(')').toString());
		}
	}

	long sampleBudget;

	/**
	 * Largest lag seen between the mix position and the write position since
	 * the last timing check.
	 */
	int pendingDelay;

	/**
	 * Clears the buffer, mixes the queued sources by priority when the budget
	 * runs out and writes the source's output into the buffer.
	 * 
	 * @param out
	 *            The buffer to mix into.
	 * @param blockSize
	 *            The number of samples to mix.
	 */
	final void mixBlock(int[] out, int blockSize) {
		int requestedBlockSize;
		if (BitFields.stereo)
			requestedBlockSize = 2 * blockSize;
		else
			requestedBlockSize = blockSize;
		// Clears every entry that will be written: blockSize entries for mono and 2 * blockSize
		// entries for stereo.
		ArrayCopy.clearInts2(out, 0, requestedBlockSize);
		// Each block uses up budget; rescheduling runs only once the budget reaches zero, not on
		// every block.
		budget -= blockSize * -331796459;
		// The recharge is the scaled sample rate shifted right by four bits, which spaces
		// rescheduling passes several blocks apart.
		if (null != source && budget * 429465405 <= 0) {
			budget += (-2052362179 * FileStream.sampleRate >> 4)
					* -331796459;
			// Every node starts the pass inactive with a zero sortedNode position; the walk below
			// reactivates the ones it schedules.
			clearNodeC(source);
			// The root goes into the list selected by its own level, and everything else enters
			// through parent-child expansion.
			insertNode(source, source.level(), -1075418669);
			int channelLength = 0;
			// One bit per priority list; a set bit means the list may still hold nodes to visit.
			int flag = 255;
			int pri = 7;
			outer: while (0 != flag) {
				int pri2;
				int off;
				// After lists 7 to 0, negative pri revisits the low lists with rising thresholds:
				// pri -1 gives list 3 with off 1, pri -4 gives list 0 with off 1, and pri -5 gives
				// list 3 with off 2.
				if (pri < 0) {
					pri2 = pri & 3;
					off = -(pri >> 2);
				} else {
					pri2 = pri;
					off = 0;
				}
				// Picks the flag bits for list pri2 and list pri2 + 4 into bit 0 and bit 4, so
				// each round also scans the list four higher with a threshold one higher.
				int flag2 = flag >>> pri2 & 0x11111111;
				inner: while (true) {
					if (flag2 == 0) {
						pri--;
						continue outer;
					}
					if (0 != (flag2 & 1)) {
						// The bit is cleared before walking and set again only if some node in the
						// list is deferred.
						flag &= ~(1 << pri2);
						AudioSource prev = null;
						AudioSource node = channelHeads[pri2];
						while (node != null) {
							SortedNode sd = node.sortedNode;
							// A node whose accumulated position exceeds the current threshold
							// stays in the list for a later round with a larger off.
							if (null != sd && sd.position > off) {
								flag |= 1 << pri2;
								prev = node;
								node = node.next;
								continue;
							}
							// Scheduled nodes are marked active and their cost is added both to
							// the pass total and to their sortedNode, which raises the threshold
							// they need next time.
							node.active = true;
							int c = node.cost();
							channelLength += c;
							if (null != sd)
								sd.position += c;
							// Reaching the latency limit stops the whole pass, and the break after
							// the inner loop leaves outer as well.
							if (channelLength >= -1277531813 * latency) {
								break inner;
							}
							AudioSource child = node.firstChild();
							if (null != child) {
								int parentPriority = node.priority;
								for (; null != child; child = node.nextChild()) {
									// A child gets the parent's priority scaled by the child's
									// level divided by 256; children appended to the list being
									// walked are reached in the same traversal because they sit at
									// its tail.
									insertNode(child, parentPriority * child.level() >> 8, -30718949);
								}
							}
							// The scheduled node is unlinked, and the tail is moved back to prev
							// when the last node is removed.
							AudioSource following = node.next;
							node.next = null;
							if (null == prev) {
								channelHeads[pri2] = following;
							} else {
								prev.next = following;
							}
							if (null == following)
								channelTails[pri2] = prev;
							node = following;
						}
					}
					pri2 += 4;
					++off;
					flag2 >>>= 4;
				}
				break;
			}
			// Empties all eight lists and clears every next link so that the next pass starts from
			// fresh lists.
			for (int i = 0; i < 8; ++i) {
				AudioSource node = channelHeads[i];
				channelTails[i] = channelHeads[i] = null;
				AudioSource following;
				for (; null != node; node = following) {
					following = node.next;
					node.next = null;
				}
			}
		}
		if (budget * 429465405 < 0)
			budget = 0;
		if (null != source) {
			// The source writes into the cleared buffer on every block, whether or not
			// rescheduling ran.
			source.mixInto(out, 0, blockSize);
		}
		// Stamps the time of this mix so the catch-up loop in the tick methods counts only time
		// since the last block.
		sampleBudget = SequenceTable.nextTimestamp((byte) 76)
				* -512396536147182331L;
	}

	/**
	 * Runs the same clear, reschedule and mix steps as mixBlock, with its own scaling constants
	 * and initial flag.
	 */
	final void mixBlockB(int[] out, int blockSize) {
		int requestedBlockSize;
		if (BitFields.stereo)
			requestedBlockSize = 2 * blockSize;
		else
			requestedBlockSize = blockSize;
		ArrayCopy.clearInts2(out, 0, requestedBlockSize);
		budget -= blockSize * -1911929487;
		if (null != source && budget * 2139661126 <= 0) {
			budget += (-1638786332 * FileStream.sampleRate >> 4)
					* -789339712;
			clearNodeC(source);
			insertNode(source, source.level(), -1258828941);
			int channelLength = 0;
			int flag = -1202748778;
			int pri = 7;
			outer: while (0 != flag) {
				int pri2;
				int off;
				if (pri < 0) {
					pri2 = pri & 3;
					off = -(pri >> 2);
				} else {
					pri2 = pri;
					off = 0;
				}
				int flag2 = flag >>> pri2 & 0x11111111;
				inner: while (true) {
					if (flag2 == 0) {
						pri--;
						continue outer;
					}
					if (0 != (flag2 & 1)) {
						flag &= ~(1 << pri2);
						AudioSource prev = null;
						AudioSource node = channelHeads[pri2];
						while (node != null) {
							SortedNode sd = node.sortedNode;
							if (null != sd && sd.position > off) {
								flag |= 1 << pri2;
								prev = node;
								node = node.next;
								continue;
							}
							node.active = true;
							int c = node.cost();
							channelLength += c;
							if (null != sd)
								sd.position += c;
							if (channelLength >= -1277531813 * latency) {
								break inner;
							}
							AudioSource child = node.firstChild();
							if (null != child) {
								int parentPriority = node.priority;
								for (; null != child; child = node.nextChild()) {
									insertNode(child, parentPriority * child.level() >> 8, -389085356);
								}
							}
							AudioSource following = node.next;
							node.next = null;
							if (null == prev) {
								channelHeads[pri2] = following;
							} else {
								prev.next = following;
							}
							if (null == following)
								channelTails[pri2] = prev;
							node = following;
						}
					}
					pri2 += 4;
					++off;
					flag2 >>>= 4;
				}
				break;
			}
			for (int i = 0; i < 8; ++i) {
				AudioSource node = channelHeads[i];
				channelTails[i] = channelHeads[i] = null;
				AudioSource following;
				for (; null != node; node = following) {
					following = node.next;
					node.next = null;
				}
			}
		}
		if (budget * 429465405 < 0)
			budget = 0;
		if (null != source) {
			source.mixInto(out, 0, blockSize);
		}
		sampleBudget = SequenceTable.nextTimestamp((byte) 86)
				* -512396536147182331L;
	}

	/**
	 * Runs the same steps as mixBlock, with its own budget scaling, flag mask and latency
	 * constant.
	 */
	final void mixBlockC(int[] out, int blockSize) {
		int requestedBlockSize;
		if (BitFields.stereo)
			requestedBlockSize = 2 * blockSize;
		else
			requestedBlockSize = blockSize;
		ArrayCopy.clearInts2(out, 0, requestedBlockSize);
		budget -= blockSize * -331796459;
		if (null != source && budget * 429465405 <= 0) {
			budget += (-2052362179 * FileStream.sampleRate >> 4)
					* -498750609;
			clearNodeC(source);
			insertNode(source, source.level(), -438183584);
			int channelLength = 0;
			int flag = 255;
			int pri = 7;
			outer: while (0 != flag) {
				int pri2;
				int off;
				if (pri < 0) {
					pri2 = pri & 3;
					off = -(pri >> 2);
				} else {
					pri2 = pri;
					off = 0;
				}
				int flag2 = flag >>> pri2 & 0xe644178;
				inner: while (true) {
					if (flag2 == 0) {
						pri--;
						continue outer;
					}
					if (0 != (flag2 & 1)) {
						flag &= ~(1 << pri2);
						AudioSource prev = null;
						AudioSource node = channelHeads[pri2];
						while (node != null) {
							SortedNode sd = node.sortedNode;
							if (null != sd && sd.position > off) {
								flag |= 1 << pri2;
								prev = node;
								node = node.next;
								continue;
							}
							node.active = true;
							int c = node.cost();
							channelLength += c;
							if (null != sd)
								sd.position += c;
							if (channelLength >= -1983157147 * latency) {
								break inner;
							}
							AudioSource child = node.firstChild();
							if (null != child) {
								int parentPriority = node.priority;
								for (; null != child; child = node.nextChild()) {
									insertNode(child, parentPriority * child.level() >> 8, -138882636);
								}
							}
							AudioSource following = node.next;
							node.next = null;
							if (null == prev) {
								channelHeads[pri2] = following;
							} else {
								prev.next = following;
							}
							if (null == following)
								channelTails[pri2] = prev;
							node = following;
						}
					}
					pri2 += 4;
					++off;
					flag2 >>>= 4;
				}
				break;
			}
			for (int i = 0; i < 8; ++i) {
				AudioSource node = channelHeads[i];
				channelTails[i] = channelHeads[i] = null;
				AudioSource following;
				for (; null != node; node = following) {
					following = node.next;
					node.next = null;
				}
			}
		}
		if (budget * 429465405 < 0)
			budget = 0;
		if (null != source) {
			source.mixInto(out, 0, blockSize);
		}
		sampleBudget = SequenceTable.nextTimestamp((byte) 42)
				* -512396536147182331L;
	}

	/**
	 * Resets this node like clearNodeC and resets each child through clearNodeC.
	 */
	static final void clearNodeA(AudioSource node) {
		node.active = false;
		if (null != node.sortedNode) {
			node.sortedNode.position = 0;
		}
		for (AudioSource next = node.firstChild(); null != next; next = node.nextChild()) {
			clearNodeC(next);
		}
	}

	/**
	 * Resets this node like clearNodeC and resets each child through clearNodeC.
	 */
	static final void clearNodeB(AudioSource node) {
		node.active = false;
		if (null != node.sortedNode) {
			node.sortedNode.position = 0;
		}
		for (AudioSource next = node.firstChild(); null != next; next = node.nextChild()) {
			clearNodeC(next);
		}
	}

	/**
	 * Resets this node like clearNodeC and resets each child through clearNodeC.
	 */
	static final void clearNodeD(AudioSource node) {
		node.active = false;
		if (null != node.sortedNode) {
			node.sortedNode.position = 0;
		}
		for (AudioSource next = node.firstChild(); null != next; next = node.nextChild()) {
			clearNodeC(next);
		}
	}

	/**
	 * Appends src to the tail of list pri >> 5 and stores pri on it; it has the same effect as
	 * insertNodeB.
	 */
	final void insertNodeAt(AudioSource src, int pri) {
		int pri2 = pri >> 5;
		AudioSource tail = channelTails[pri2];
		if (tail == null)
			channelHeads[pri2] = src;
		else
			tail.next = src;
		channelTails[pri2] = src;
		src.priority = pri;
	}

	/**
	 * Removes this mixer from the shared group, stops the group when no mixer remains, then drops
	 * pending output and samples so that the tick methods stop working.
	 */
	public final synchronized void detach(int x) {
		try {
			if (null != activeGroup) {
				// The method runs only when x is above 1028071815; smaller values throw or return
				// before any slot is touched.
				if (x <= 1028071815)
					throw new IllegalStateException();
				boolean flag = true;
				// Both slots are checked so that the group is stopped only when neither slot still
				// holds a mixer.
				for (int i = 0; i < 2; i++) {
					if (x <= 1028071815)
						return;
					if (this == activeGroup.indexFiles[i]) {
						if (x <= 1028071815)
							throw new IllegalStateException();
						activeGroup.indexFiles[i] = null;
					}
					if (null != activeGroup.indexFiles[i])
						if (x <= 1028071815)
							throw new IllegalStateException();
						else
							flag = false;
				}
				if (flag) {
					activeGroup.stopRequested = true;
					// Sets the stop request, then polls every 50 ms while holding this mixer's
					// lock until the runner reports it has stopped, and only then drops the group.
					for (; activeGroup.running; ThreadUtil.sleep(50L)) {
						if (x <= 1028071815)
							throw new IllegalStateException();
					}

					activeGroup = null;
				}
			}
			// Setting samples to null makes every later tick return immediately.
			clearPending();
			samples = null;
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, (new StringBuilder()).append(
					"at.aa(").append(')').toString());
		}
	}

	/**
	 * Adaptive addition to writeHead that sets the fill target; it is re-tuned from measured lag
	 * at each timing check.
	 */
	int offset;

	/**
	 * Empty here; the tick methods call it after resizing the buffer and after a suspension ends,
	 * so any repositioning an output needs happens in an override.
	 */
	void seek(int offset) throws Exception {
	}

	/**
	 * Returns the current buffer size.
	 */
	int getWritePosition() throws Exception {
		try {
			return bufferSize * 1868238421;
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, (new StringBuilder()).append(
					"at.a(").append(')').toString());
		}
	}

	/**
	 * The mix buffer; twice the block size when {@link BitFields#stereo} is
	 * set.
	 */
	int[] samples;

	void flushPending() throws Exception {
	}

	void drain() throws Exception {
	}
	
	/**
	 * Marks the timing dirty and prepares the output again; on failure mixing
	 * is suspended for two seconds.
	 */
	public final synchronized void restart() {
		dirty = true;
		try {
			prepare();
		} catch (Exception exception) {
			clearPending();
			nextDeadline = (SequenceTable.nextTimestamp((byte) 59) + 2000L)
					* 3717952355458822829L;
		}
	}

	/**
	 * Largest lag from the previous check interval, compared with the current one to choose the
	 * new offset.
	 */
	int lag;

	static LinkNode clockSource;

	void onStart() throws Exception {
	}

	void onStop() throws Exception {
	}

	void onPause() throws Exception {
	}

	/**
	 * Starts unsuspended and dirty, so the first timing check only clears the flag, and stamps
	 * sampleBudget with the current time so that no catch-up happens on the first tick.
	 */
	SoundMixer() {
		try {
			latency = -571221408;
			sampleBudget = SequenceTable.nextTimestamp((byte) 65)
					* -512396536147182331L;
			nextDeadline = 0L;
			pendingDelay = 0;
			lag = 0;
			mixPos = 0;
			nextCheck = 0L;
			dirty = true;
			budget = 0;
			// Eight lists, one for each 32-wide priority band from 0 to 255.
			channelHeads = new AudioSource[8];
			channelTails = new AudioSource[8];
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, (new StringBuilder()).append(
					"at.<init>(").append(')').toString());
		}
	}

	void onResume() {
	}

	/**
	 * Replaces the root source under the mixer lock, so the change can't happen in the middle of a
	 * synchronized tick.
	 */
	public final synchronized void setSource(AudioSource sink) {
		source = sink;
	}

	void flushBuffer() throws Exception {
	}

	void onSkip() {
	}

	void onClose() {
	}

	public final synchronized void setSink(AudioSource s) {
		source = s;
	}

	/**
	 * Timestamp after which the next lag re-tune runs; it is set 2000 units ahead after each
	 * check.
	 */
	long nextCheck;

	int getPlayPosition() throws Exception {
		return bufferSize * 1868238421;
	}

	/**
	 * Marks the timing dirty and prepares the output again; on failure mixing
	 * is suspended for two seconds.
	 */
	public final synchronized void resetTiming(byte abyte0) {
		try {
			dirty = true;
			try {
				prepare();
			} catch (Exception exception) {
				clearPending();
				nextDeadline = (SequenceTable.nextTimestamp((byte) 37) + 2000L)
						* 3717952355458822829L;
			}
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, (new StringBuilder()).append(
					"at.ap(").append(')').toString());
		}
	}

	/**
	 * Runs the steps of tick in the same order, with its own scaling constants for seek, target
	 * and offset.
	 */
	public final synchronized void tickTiming() {
		if (null != samples) {
			long t = SequenceTable.nextTimestamp((byte) 114);
			try {
				if (0L != nextDeadline * -8874875241740697307L) {
					if (t < nextDeadline * -8874875241740697307L)
						return;

					seek(bufferSize * -883947154);
					nextDeadline = 0L;
					dirty = true;
				}

				int pos = getWritePosition();
				if (2109918897 * mixPos - pos > -968181071 * pendingDelay)
					pendingDelay = -71106662 * (2109918897 * mixPos - pos);

				int l = 1633062892 * writeHead + 292259263 * offset;
				if (l + -2017392225 > -1418005855) {
					l = -539722708;
				}
				if (l + 1509375426 > 1868238421 * bufferSize) {
					int passed = bufferSize + 1151727203;
					bufferSize = passed;
					if (bufferSize * 1868238421 > 16384) {
						bufferSize = 1354570695;
					}
					clearPending();
					seek(bufferSize * 1868238421);
					pos = 0;
					dirty = true;
					if (l + BLOCK_SIZE > bufferSize * 1868238421) {
						l = bufferSize * 1868238421 - BLOCK_SIZE;
						offset = (l - 137975421 * writeHead)
								* -531515027;
					}
				}
				// Mixes and queues blocks until the write position reaches the target.
				while (pos < l) {
					mixBlock(samples, BLOCK_SIZE);
					advance();
					pos += BLOCK_SIZE;
				}
				if (t > nextCheck * -6781599388193664317L) {
					int passed;
					if (!dirty) {
						if (0 == pendingDelay * -968181071
								&& 1047423181 * lag == 0) {
							clearPending();
							nextDeadline = 3717952355458822829L * (t + 2000L);
							return;
						}
						passed = pendingDelay * -968181071;
						if (passed > 561725854 * lag)
							passed = 561725854 * lag;
						offset = passed * 687693640;
						lag = pendingDelay * -79943307;
					} else {
						dirty = false;
					}
					pendingDelay = 0;
					nextCheck = -3627705302535377429L * (2000L + t);
				}
				mixPos = pos * 944359202;
			} catch (Exception e) {
				clearPending();
				nextDeadline = 3717952355458822829L * (2000L + t);
			}
			try {
				if (t > 1638579592401504205L * sampleBudget + 500000L) {
					t = 1638579592401504205L * sampleBudget;
				}
				while (t > sampleBudget * 1638579592401504205L + 5000L) {
					consumeBudget(BLOCK_SIZE, (byte) -128);
					sampleBudget += -512396536147182331L * (256000 / (2122450119 * FileStream.sampleRate));
				}
			} catch (Exception e) {
				sampleBudget = -512396536147182331L * t;
			}
		}
	}

	void clearPending() {
	}

	/**
	 * Leaves the shared group and stops it when no mixer remains, like detach but without the
	 * guard argument.
	 */
	public final synchronized void closeChannel() {
		if (null != activeGroup) {
			boolean flag = true;
			for (int i = 0; i < 2; i++) {
				if (this == activeGroup.indexFiles[i])
					activeGroup.indexFiles[i] = null;
				if (null != activeGroup.indexFiles[i])
					flag = false;
			}
			if (flag) {
				activeGroup.stopRequested = true;
				for (; activeGroup.running; ThreadUtil.sleep(50L)) {
				}
				activeGroup = null;
			}
		}
		clearPending();
		samples = null;
	}

	/**
	 * Performs the same group removal and shutdown as closeChannel.
	 */
	public final synchronized void closeAll() {
		if (null != activeGroup) {
			boolean flag = true;
			for (int i = 0; i < 2; i++) {
				if (this == activeGroup.indexFiles[i])
					activeGroup.indexFiles[i] = null;
				if (null != activeGroup.indexFiles[i])
					flag = false;
			}
			if (flag) {
				activeGroup.stopRequested = true;
				for (; activeGroup.running; ThreadUtil.sleep(50L)) {
				}
				activeGroup = null;
			}
		}
		clearPending();
		samples = null;
	}

	void prepare() throws Exception {
	}

	void advance() throws Exception {
	}

	/**
	 * Charges count samples to the budget, clamped at zero, and skips them in the source; it has
	 * the same effect as skipAhead.
	 */
	final void skipBehind(int count) {
		budget -= count * -331796459;
		if (429465405 * budget < 0) {
			budget = 0;
		}
		if (source != null) {
			source.skipSamples(count);
		}
	}

	/**
	 * Base fill level requested at creation; offset is added to it to form the mixing target.
	 */
	int writeHead;

	public final synchronized void setMixerSource(AudioSource sink) {
		source = sink;
	}

	/**
	 * Returns the current buffer size.
	 */
	int getPosition() throws Exception {
		return bufferSize * 1868238421;
	}

	/**
	 * Appends the node to the list of its priority group.
	 * 
	 * @param src
	 *            The audio mixer source object.
	 * @param pri
	 *            The priority of the node.
	 */
	final void insertNode(AudioSource src, int pri, int check) {
		// Appends to the tail of list pri >> 5; callers in this class pass negative check values,
		// so the guard on an empty list does not fire.
		try {
			int pri2 = pri >> 5;
			AudioSource tail = channelTails[pri2];
			if (tail == null) {
				if (check >= 138510218)
					throw new IllegalStateException();
				channelHeads[pri2] = src;
			} else
				tail.next = src;
			channelTails[pri2] = src;
			src.priority = pri;
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, (new StringBuilder()).append(
					"at.as(").append(')').toString());
		}
	}

	/**
	 * Mixes pending blocks into the output and updates the timing state.
	 */
	public final synchronized void tick() {
		// Same sequence as mixSamples without the check guard: resume after suspension, resize if
		// needed, mix up to the target, re-tune lag, then catch up the source.
		if (null != samples) {
			long t = SequenceTable.nextTimestamp((byte) 46);
			try {
				if (0L != nextDeadline * -8874875241740697307L) {
					if (t < nextDeadline * -8874875241740697307L)
						return;

					seek(bufferSize * 1868238421);
					nextDeadline = 0L;
					dirty = true;
				}

				int pos = getWritePosition();
				if (2109918897 * mixPos - pos > -968181071 * pendingDelay)
					pendingDelay = -1857466799 * (2109918897 * mixPos - pos);

				int l = -1863508557 * writeHead + -882686339 * offset;
				// Keeps target plus one block within 16384, for example target 16300 becomes
				// 16128.
				if (l + BLOCK_SIZE > 16384) {
					l = 16128;
				}
				if (l + BLOCK_SIZE > bufferSize * 1868238421) {
					bufferSize -= 2047085568;
					if (bufferSize * 1868238421 > 16384) {
						bufferSize = 1606369280;
					}
					clearPending();
					seek(bufferSize * 1868238421);
					pos = 0;
					dirty = true;
					if (l + BLOCK_SIZE > bufferSize * 1868238421) {
						l = bufferSize * 1868238421 - BLOCK_SIZE;
						offset = (l - -1863508557 * writeHead)
								* 1184686805;
					}
				}
				// pos is 0 after a resize, so the loop then fills the whole target again.
				while (pos < l) {
					mixBlock(samples, BLOCK_SIZE);
					advance();
					pos += BLOCK_SIZE;
				}
				if (t > nextCheck * -6781599388193664317L) {
					int passed;
					if (!dirty) {
						if (0 == pendingDelay * -968181071
								&& lag * 1047423181 == 0) {
							clearPending();
							nextDeadline = 3717952355458822829L * (t + 2000L);
							return;
						}
						passed = pendingDelay * -968181071;
						if (passed > lag * 1047423181)
							passed = lag * 1047423181;
						offset = passed * 1184686805;
						lag = pendingDelay * -79943307;
					} else {
						dirty = false;
					}
					pendingDelay = 0;
					nextCheck = -3627705302535377429L * (2000L + t);
				}
				mixPos = pos * 170965585;
			} catch (Exception e) {
				clearPending();
				nextDeadline = 3717952355458822829L * (2000L + t);
			}
			try {
				if (t > 1638579592401504205L * sampleBudget + 500000L) {
					t = 1638579592401504205L * sampleBudget;
				}
				while (t > sampleBudget * 1638579592401504205L + 5000L) {
					consumeBudget(BLOCK_SIZE, (byte) -9);
					sampleBudget += -512396536147182331L * (256000 / (-2052362179 * FileStream.sampleRate));
				}
			} catch (Exception e) {
				sampleBudget = -512396536147182331L * t;
			}
		}
	}

	/**
	 * Performs the same group removal and shutdown as closeChannel.
	 */
	public final synchronized void release() {
		if (null != activeGroup) {
			boolean flag = true;
			for (int i = 0; i < 2; i++) {
				if (this == activeGroup.indexFiles[i])
					activeGroup.indexFiles[i] = null;
				if (null != activeGroup.indexFiles[i])
					flag = false;
			}
			if (flag) {
				activeGroup.stopRequested = true;
				for (; activeGroup.running; ThreadUtil.sleep(50L)) {
				}
				activeGroup = null;
			}
		}
		clearPending();
		samples = null;
	}

	/**
	 * Skips count samples in the source and charges them to the rescheduling budget, clamped at
	 * zero.
	 */
	final void skipAhead(int count) {
		budget -= count * -331796459;
		if (budget * 429465405 < 0)
			budget = 0;
		if (source != null)
			source.skipSamples(count);
	}
	
	/**
	 * The size of the output buffer.
	 */
	int bufferSize;

	/**
	 * lvl is ignored; only the source is replaced.
	 */
	public final synchronized void setSourceWithLevel(AudioSource src, int lvl) {
		try {
			source = src;
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, (new StringBuilder()).append(
					"at.az(").append(')').toString());
		}
	}

	public final synchronized void setOutputSource(AudioSource s) {
		source = s;
	}

	/**
	 * Charges and skips like skipAhead, but the clamp tests the budget with a different
	 * multiplier.
	 */
	final void skipByLevel(int arg) {
		budget -= arg * -331796459;
		if (115333897 * budget < 0) {
			budget = 0;
		}
		if (source != null) {
			source.skipSamples(arg);
		}
	}

	/**
	 * Empty here; create calls it with the caller's component before sizing the buffer, and a
	 * failure there sends create to its next fallback.
	 */
	void attach(Component compo) throws Exception {
	}

	void adjustLevel(int level) throws Exception {
	}

	void setPan(int pan) throws Exception {
	}

	/**
	 * Has the same effect as markDirty; the argument is not read.
	 */
	public final void markDirtyAt(int unused) {
		try {
			dirty = true;
		} catch (RuntimeException exception) {
			throw client.wrapException(exception,
					(new StringBuilder()).append("at.aq(").append(')')
							.toString());
		}
	}

	void reset() throws Exception {
	}

	void setRate(int i) throws Exception {
	}

};

/**
 * Mixes a list of child sources while stepping through a list of scheduled scorers kept in counter
 * order. Every render or advance entry point (mixInto, mixChunk, mixBlock, mixSegment, mixSpan,
 * skipSamples, advanceMixed) runs the same loop. It passes frames to all children up to limit, the
 * counter of the earliest pending scorer, then rebases all counters, lets the head scorer
 * recompute its counter through computeCost, and either drops it or reinserts it in order. limit
 * is -1 while nothing is pending, and consumed counts frames taken since the last rebase. Public
 * methods lock the mixer, and each scorer is also locked while it is recomputed.
 */
public class AudioMixer extends AudioSource {

	/**
	 * Child sources. addFirst puts the newest at the head, so it is visited first on each pass.
	 */
	NodeList sources = new NodeList();

	/**
	 * Counter of the head of pending, relative to the last rebase, or -1 when pending is empty.
	 * The loops split a request when consumed would reach it.
	 */
	int limit;

	/**
	 * Frames passed since the last rebase. It stays below limit between calls and is zeroed by
	 * rebaseOffsets.
	 */
	int consumed;

	/**
	 * Scorers kept in ascending counter order by the insert methods, so the head is the next one
	 * due.
	 */
	NodeList pending = new NodeList();

	/**
	 * Reports a fixed level of 0 rather than one drawn from the children.
	 */
	@Override
	protected int level() {
		return 0;
	}

	public final synchronized void addSource(AudioSource audioSource) {
		sources.addFirst(audioSource);
	}

	/**
	 * Unlinks the node directly, without checking that the source is in this mixer's list.
	 */
	public final synchronized void releaseSource(AudioSource audioSource) {
		audioSource.unlink();
	}

	/**
	 * Scans forward from sortedNode past every scorer whose counter is less than or equal to
	 * scorer2's, stopping at the first larger one or at the sentinel. It links scorer2 there and
	 * reloads limit from the new head, which exists because scorer2 has just been linked.
	 */
	void insertSorted(LinkedNode sortedNode, AbstractScorer scorer2) {
		for (; sortedNode != pending.sentinel && ((AbstractScorer) sortedNode).counter <= scorer2.counter; sortedNode = sortedNode.next);
		NodeList.linkAfter(scorer2, sortedNode);
		limit = ((AbstractScorer) pending.sentinel.next).counter;
	}

	/**
	 * Same ordered insert as insertSorted.
	 */
	void insertAfter(LinkedNode sortedNode, AbstractScorer scorer2) {
		for (; sortedNode != pending.sentinel && ((AbstractScorer) sortedNode).counter <= scorer2.counter; sortedNode = sortedNode.next);
		NodeList.linkAfter(scorer2, sortedNode);
		limit = ((AbstractScorer) pending.sentinel.next).counter;
	}

	/**
	 * Removes a scorer for good: it unlinks it, calls its flushPending, then sets limit from the
	 * new head, or to -1 if pending is now empty so the loops stop splitting.
	 */
	void unlinkEvent(AbstractScorer scorer) {
		scorer.unlink();
		scorer.flushPending();
		LinkedNode next = pending.sentinel.next;
		if (next == pending.sentinel) {
			limit = -1;
		} else {
			limit = ((AbstractScorer) next).counter;
		}
	}

	/**
	 * Advances children without rendering, splitting the step at each due scorer.
	 */
	@Override
	public final synchronized void skipSamples(int frames) {
		while (true) {
			// No scorer pending: all frames go straight to the children and consumed is left
			// unchanged.
			if (limit < 0) {
				notifySources(frames);
				break;
			}

			// Example: with limit 100, consumed 90 and frames 30, 120 is not below 100, so delta
			// is 10, children advance 10, frames becomes 20 and consumed 100. The rebase then
			// drops every counter by 100, leaving limit 0, and the head scorer is handled before
			// the remaining 20 frames loop again. A request ending exactly on limit also takes
			// this path, so the due scorer runs at once.
			if (consumed + frames < limit) {
				consumed += frames;
				notifySources(frames);
				break;
			}

			int delta = limit - consumed;
			notifySources(delta);
			frames -= delta;
			consumed += delta;
			// Rebasing once consumed reaches limit leaves the head scorer at counter 0, so
			// counters stay relative to the current position.
			rebaseOffsets();

			// Recomputes the due head scorer under its own lock, with computeCost given this
			// mixer.
			AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark();
			synchronized (scorer) {
				scorer.counter = scorer.computeCost(this);
				// A negative result retires the scorer with counter 0. Otherwise it moves forward
				// past the scorers due no later than its new counter, which also refreshes limit.
				if (scorer.counter < 0) {
					scorer.counter = 0;
					unlinkEvent(scorer);
				} else {
					insertSorted(scorer.next, scorer);
				}
			}

			// Loops while frames remain, since the rest may cross further scorers.
			if (frames == 0) {
				break;
			}
		}
	}

	/**
	 * Hands the same frame count to every child in list order, walking from the head cursor.
	 */
	void notifySources(int frames) {
		for (AudioSource source = (AudioSource) sources.takeHeadMark(); source != null; source = (AudioSource) sources.cursorNext()) {
			source.advanceMixed(frames);
		}
	}

	/**
	 * Subtracts consumed from each pending counter and from limit, so all stay relative to the
	 * current position. With consumed 0 nothing changes, and order is kept because every counter
	 * shifts by the same amount.
	 */
	void rebaseOffsets() {
		if (consumed > 0) {
			// adjust all pending scorer offsets by subtracting consumed
			for (AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark(); scorer != null; scorer = (AbstractScorer) pending.cursorNext()) {
				scorer.counter -= consumed;
			}

			// adjust limit and reset consumed
			limit -= consumed;
			consumed = 0;
		}
	}

	/**
	 * Same split loop as skipSamples, but each slice renders children into out, and offset moves
	 * by delta so the slices land back to back. Example: with offset 0, length 50 and 20 frames
	 * left to limit, children render 0..19, the scorer runs, then 20..49 follows on the next pass.
	 */
	@Override
	public final synchronized void mixInto(int[] out, int offset, int length) {
		while (true) {
			if (limit < 0) {
				fillSources(out, offset, length);
				break;
			}

			if (consumed + length < limit) {
				consumed += length;
				fillSources(out, offset, length);
				break;
			}

			int delta = limit - consumed;
			fillSources(out, offset, delta);
			offset += delta;
			length -= delta;
			consumed += delta;
			rebaseOffsets();

			AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark();
			synchronized (scorer) {
				scorer.counter = scorer.computeCost(this);
				if (scorer.counter < 0) {
					scorer.counter = 0;
					unlinkEvent(scorer);
				} else {
					insertSorted(scorer.next, scorer);
				}
			}

			if (length == 0) {
				break;
			}
		}
	}

	/**
	 * Each child renders the same slice of the buffer through its own mixInto.
	 */
	void fillSources(int[] in, int offset, int length) {
		for (AudioSource source = (AudioSource) sources.takeHeadMark(); source != null; source = (AudioSource) sources.cursorNext()) {
			source.mixInto(in, offset, length);
		}
	}

	/**
	 * Starts a child walk at the head of sources, and nextChild continues from that cursor.
	 */
	@Override
	protected AudioSource firstChild() {
		return (AudioSource) sources.takeHeadMark();
	}

	@Override
	protected AudioSource nextChild() {
		return (AudioSource) sources.cursorNext();
	}

	/**
	 * A fixed 0, not derived from the children.
	 */
	@Override
	protected int getMaximumLength() {
		return 0;
	}

	/**
	 * Identical to mixInto, including the split at each due scorer.
	 */
	@Override
	public final synchronized void mixChunk(int[] out, int offset, int length) {
		while (true) {
			if (limit < 0) {
				fillSources(out, offset, length);
				break;
			}

			if (consumed + length < limit) {
				consumed += length;
				fillSources(out, offset, length);
				break;
			}

			int delta = limit - consumed;
			fillSources(out, offset, delta);
			offset += delta;
			length -= delta;
			consumed += delta;
			rebaseOffsets();

			AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark();
			synchronized (scorer) {
				scorer.counter = scorer.computeCost(this);
				if (scorer.counter < 0) {
					scorer.counter = 0;
					unlinkEvent(scorer);
				} else {
					insertSorted(scorer.next, scorer);
				}
			}

			if (length == 0) {
				break;
			}
		}
	}

	/**
	 * Moves the sources cursor forward, as nextChild does.
	 */
	@Override
	protected AudioSource peekFollowing() {
		return (AudioSource) sources.cursorNext();
	}

	/**
	 * Identical to mixInto.
	 */
	@Override
	public final synchronized void mixBlock(int[] out, int offset, int length) {
		while (true) {
			if (limit < 0) {
				fillSources(out, offset, length);
				break;
			}

			if (consumed + length < limit) {
				consumed += length;
				fillSources(out, offset, length);
				break;
			}

			int delta = limit - consumed;
			fillSources(out, offset, delta);
			offset += delta;
			length -= delta;
			consumed += delta;
			rebaseOffsets();

			AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark();
			synchronized (scorer) {
				scorer.counter = scorer.computeCost(this);
				if (scorer.counter < 0) {
					scorer.counter = 0;
					unlinkEvent(scorer);
				} else {
					insertSorted(scorer.next, scorer);
				}
			}

			if (length == 0) {
				break;
			}
		}
	}

	/**
	 * Same as notifySources: the argument reaches children as their advanceMixed frame count.
	 */
	void broadcastLevel(int channels) {
		for (AudioSource source = (AudioSource) sources.takeHeadMark(); source != null; source = (AudioSource) sources.cursorNext()) {
			source.advanceMixed(channels);
		}
	}

	/**
	 * Identical to mixInto.
	 */
	@Override
	public final synchronized void mixSegment(int[] out, int offset, int length) {
		while (true) {
			if (limit < 0) {
				fillSources(out, offset, length);
				break;
			}

			if (consumed + length < limit) {
				consumed += length;
				fillSources(out, offset, length);
				break;
			}

			int delta = limit - consumed;
			fillSources(out, offset, delta);
			offset += delta;
			length -= delta;
			consumed += delta;
			rebaseOffsets();

			AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark();
			synchronized (scorer) {
				scorer.counter = scorer.computeCost(this);
				if (scorer.counter < 0) {
					scorer.counter = 0;
					unlinkEvent(scorer);
				} else {
					insertSorted(scorer.next, scorer);
				}
			}

			if (length == 0) {
				break;
			}
		}
	}

	/**
	 * Identical to mixInto.
	 */
	@Override
	public final synchronized void mixSpan(int[] out, int offset, int length) {
		while (true) {
			if (limit < 0) {
				fillSources(out, offset, length);
				break;
			}

			if (consumed + length < limit) {
				consumed += length;
				fillSources(out, offset, length);
				break;
			}

			int delta = limit - consumed;
			fillSources(out, offset, delta);
			offset += delta;
			length -= delta;
			consumed += delta;
			rebaseOffsets();

			AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark();
			synchronized (scorer) {
				scorer.counter = scorer.computeCost(this);
				if (scorer.counter < 0) {
					scorer.counter = 0;
					unlinkEvent(scorer);
				} else {
					insertSorted(scorer.next, scorer);
				}
			}

			if (length == 0) {
				break;
			}
		}
	}

	/**
	 * Moves the sources cursor forward, as nextChild does.
	 */
	@Override
	protected AudioSource peekPrevious() {
		return (AudioSource) sources.cursorNext();
	}

	/**
	 * Same removal as unlinkEvent.
	 */
	void removeEvent(AbstractScorer scorer) {
		scorer.unlink();
		scorer.flushPending();
		LinkedNode node = pending.sentinel.next;
		if (node == pending.sentinel) {
			limit = -1;
		} else {
			limit = ((AbstractScorer) node).counter;
		}
	}

	/**
	 * Event-split advance without rendering, same as skipSamples.
	 */
	@Override
	public final synchronized void advanceMixed(int offset) {
		while (true) {
			if (limit < 0) {
				notifySources(offset);
				break;
			}

			if (consumed + offset < limit) {
				consumed += offset;
				notifySources(offset);
				break;
			}

			int delta = limit - consumed;
			notifySources(delta);
			// Here the frame count is named offset, and it shrinks by delta as frames does in
			// skipSamples.
			offset -= delta;
			consumed += delta;
			rebaseOffsets();

			AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark();
			synchronized (scorer) {
				scorer.counter = scorer.computeCost(this);
				if (scorer.counter < 0) {
					scorer.counter = 0;
					unlinkEvent(scorer);
				} else {
					insertSorted(scorer.next, scorer);
				}
			}

			if (offset == 0) {
				break;
			}
		}
	}

	/**
	 * addListener, addTarget, addOutput and addHandler all insert at the head, like addSource.
	 */
	public final synchronized void addListener(AudioSource audioSource) {
		sources.addFirst(audioSource);
	}

	public final synchronized void addTarget(AudioSource audioSource) {
		sources.addFirst(audioSource);
	}

	public final synchronized void addOutput(AudioSource audioSource) {
		sources.addFirst(audioSource);
	}

	public final synchronized void addHandler(AudioSource audioSource) {
		sources.addFirst(audioSource);
	}

	/**
	 * Unlinks without a membership check, like releaseSource and removeTarget.
	 */
	public final synchronized void removeListener(AudioSource audioSource) {
		audioSource.unlink();
	}

	public final synchronized void removeTarget(AudioSource audioSource) {
		audioSource.unlink();
	}

	/**
	 * Same rebase as rebaseOffsets. Inside this class the loops call only rebaseOffsets.
	 */
	void resetOffsets() {
		if (consumed > 0) {
			// adjust all pending scorer offsets by subtracting consumed
			for (AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark(); scorer != null; scorer = (AbstractScorer) pending.cursorNext()) {
				scorer.counter -= consumed;
			}

			// adjust limit and reset consumed
			limit -= consumed;
			consumed = 0;
		}
	}

	void normalizeOffsets() {
		if (consumed > 0) {
			// adjust all pending scorer offsets by subtracting consumed
			for (AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark(); scorer != null; scorer = (AbstractScorer) pending.cursorNext()) {
				scorer.counter -= consumed;
			}

			// adjust limit and reset consumed
			limit -= consumed;
			consumed = 0;
		}
	}

	void clampOffsets() {
		if (consumed > 0) {
			// adjust all pending scorer offsets by subtracting consumed
			for (AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark(); scorer != null; scorer = (AbstractScorer) pending.cursorNext()) {
				scorer.counter -= consumed;
			}

			// adjust limit and reset consumed
			limit -= consumed;
			consumed = 0;
		}
	}

	void trimOffsets() {
		if (consumed > 0) {
			// adjust all pending scorer offsets by subtracting consumed
			for (AbstractScorer scorer = (AbstractScorer) pending.takeHeadMark(); scorer != null; scorer = (AbstractScorer) pending.cursorNext()) {
				scorer.counter -= consumed;
			}

			// adjust limit and reset consumed
			limit -= consumed;
			consumed = 0;
		}
	}

	/**
	 * Same removal as unlinkEvent.
	 */
	void detachEvent(AbstractScorer scorer) {
		scorer.unlink();
		scorer.flushPending();
		LinkedNode node = pending.sentinel.next;
		if (node == pending.sentinel) {
			limit = -1;
		} else {
			limit = ((AbstractScorer) node).counter;
		}
	}

	/**
	 * Starts with no pending scorer (limit -1), so calls pass frames straight through until a
	 * scorer is inserted.
	 */
	public AudioMixer() {
		consumed = 0;
		limit = -1;
	}

	/**
	 * Same ordered insert as insertSorted, and insertOrdered and insertByTime repeat it.
	 */
	void insertByIndex(LinkedNode sortedNode, AbstractScorer scorer3) {
		for (; sortedNode != pending.sentinel && ((AbstractScorer) sortedNode).counter <= scorer3.counter; sortedNode = sortedNode.next);
		NodeList.linkAfter(scorer3, sortedNode);
		limit = ((AbstractScorer) pending.sentinel.next).counter;
	}

	void insertOrdered(LinkedNode sortedNode, AbstractScorer scorer) {
		for (; sortedNode != pending.sentinel && ((AbstractScorer) sortedNode).counter <= scorer.counter; sortedNode = sortedNode.next);
		NodeList.linkAfter(scorer, sortedNode);
		limit = ((AbstractScorer) pending.sentinel.next).counter;
	}

	void insertByTime(LinkedNode sortedNode, AbstractScorer scorer2) {
		for (; sortedNode != pending.sentinel && ((AbstractScorer) sortedNode).counter <= scorer2.counter; sortedNode = sortedNode.next);
		NodeList.linkAfter(scorer2, sortedNode);
		limit = ((AbstractScorer) pending.sentinel.next).counter;
	}

	/**
	 * Same as fillSources: renders the slice through each child.
	 */
	void fillOutputs(int[] buffer, int offset, int length) {
		for (AudioSource source = (AudioSource) sources.takeHeadMark(); source != null; source = (AudioSource) sources.cursorNext()) {
			source.mixInto(buffer, offset, length);
		}
	}

	/**
	 * Same as notifySources.
	 */
	void notifyTargets(int channels) {
		for (AudioSource source = (AudioSource) sources.takeHeadMark(); source != null; source = (AudioSource) sources.cursorNext()) {
			source.advanceMixed(channels);
		}
	}

	/**
	 * Same head cursor as firstChild, and nextTarget and peekNext continue it.
	 */
	@Override
	protected AudioSource firstTarget() {
		return (AudioSource) sources.takeHeadMark();
	}

	/**
	 * Same as fillSources.
	 */
	void fillTargets(int[] in, int offset, int length) {
		for (AudioSource source = (AudioSource) sources.takeHeadMark(); source != null; source = (AudioSource) sources.cursorNext()) {
			source.mixInto(in, offset, length);
		}
	}

	@Override
	protected AudioSource nextTarget() {
		return (AudioSource) sources.cursorNext();
	}

	@Override
	protected AudioSource peekNext() {
		return (AudioSource) sources.cursorNext();
	}
}

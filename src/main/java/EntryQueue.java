/**
 * The queue of update-service requests that wait their turn. It links the entries through their
 * second pair of links (queuePrevious/queueNext), so an entry stays in its hash table as well.
 */
public class EntryQueue {

	/** Both ends: an empty queue has the sentinel linked to itself. */
	final QueuedEntry sentinel = new QueuedEntry();

	public EntryQueue() {
		// A sentinel linked to itself marks the queue as empty.
		this.sentinel.queuePrevious = this.sentinel;
		this.sentinel.queueNext = this.sentinel;
	}

	/** Puts entry at the tail, taking it out of any queue it was in first. */
	public void add(QueuedEntry entry) {
		// A non-null queuePrevious means the entry is linked; it is unlinked first so its old
		// neighbours stay consistent.
		if (entry.queuePrevious != null) {
			entry.clear();
		}

		// Inserts just before the sentinel, which is the tail; the entry's own links are set
		// before its neighbours point to it.
		entry.queuePrevious = this.sentinel.queuePrevious;
		entry.queueNext = this.sentinel;
		entry.queuePrevious.queueNext = entry;
		entry.queueNext.queuePrevious = entry;
	}
}

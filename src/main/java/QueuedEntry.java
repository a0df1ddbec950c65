/**
 * A request to the update service for one group (or reference table): filed by key
 * (archive << 16 | group) in one of ClientState's tables, and while it waits its turn also in
 * ClientState.queue through the second pair of links.
 */
public class QueuedEntry extends LinkedNode {

	/** The archive that takes the answer (null for the master table). */
	Archive component;

	// Kept multiplied by -502854905.
	int deadline;

	/** Spare bytes after the answer: 2 for a group (room for its version), 0 for a table. */
	byte kind;

	/**
	 * Null while the entry is not queued; clear tests queuePrevious alone.
	 */
	QueuedEntry queuePrevious;
	QueuedEntry queueNext;

	/**
	 * Takes the entry out of ClientState.queue; an entry that is in no queue is left as it is.
	 */
	void clear() {
		if (null != this.queuePrevious) {
			this.queuePrevious.queueNext = this.queueNext;
			this.queueNext.queuePrevious = this.queuePrevious;
			// Nulling both links makes a second clear do nothing.
			this.queueNext = null;
			this.queuePrevious = null;
		}
	}

	/**
	 * The target mask of an interface component's flags (bits 11 to 16): what its spell or item
	 * can be used on.
	 */
	static int getTargetMask(int flags, int guard) {
		// >> binds tighter than &, so this is (flags >> 11) & 63; flags 0x1800 give 3.
		return flags >> 11 & 63;
	}
}

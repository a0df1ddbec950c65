/**
 * A hash table of list nodes by 64-bit key. Each bucket is a circular list with a sentinel; a
 * node keeps its key in uid and leaves the table when it is unlinked.
 */
public class IntHashTable2 {

	final int size;
	final LinkedNode[] buckets;
	int walkBucket;
	LinkedNode walkNode;

	/** size must be a power of two. */
	public IntHashTable2(int size) {
		// The bucket is key & (size - 1), so with size 16 the key 35 lands in bucket 3. A size
		// that is not a power of two leaves some buckets unused.
		this.size = size;
		this.buckets = new LinkedNode[size];
		for (int i = 0; i < size; ++i) {
			LinkedNode sentinel = new LinkedNode();
			// An empty bucket is a sentinel linked to itself.
			sentinel.next = sentinel;
			sentinel.previous = sentinel;
			this.buckets[i] = sentinel;
		}
	}

	/** Returns the first node filed under key, or null. */
	public LinkedNode get(long key) {
		LinkedNode sentinel = this.buckets[(int) (key & (long) (this.size - 1))];
		for (LinkedNode node = sentinel.next; node != sentinel; node = node.next) {
			// put appends at the tail, so with duplicate keys the earliest filed node is found.
			if (node.uid == key) {
				return node;
			}
		}

		return null;
	}

	/** Files node under key, taking it out of any list it was in first. */
	public void put(LinkedNode node, long key) {
		// A node with a null previous is in no list and is linked directly.
		if (node.previous != null) {
			node.unlink();
		}

		LinkedNode sentinel = this.buckets[(int) (key & (long) (this.size - 1))];
		// Linking in before the sentinel makes the node the bucket's tail.
		node.previous = sentinel.previous;
		node.next = sentinel;
		node.previous.next = node;
		node.next.previous = node;
		node.uid = key;
	}

	/** Starts a walk over every node in the table; next() continues it. Null when empty. */
	public LinkedNode first() {
		this.walkBucket = 0;
		this.walkNode = this.buckets[0].next;
		return this.next();
	}

	public LinkedNode next() {
		while (this.walkBucket < this.size) {
			LinkedNode sentinel = this.buckets[this.walkBucket];
			if (this.walkNode != sentinel) {
				LinkedNode node = this.walkNode;
				// The walk moves to node.next before returning node.
				this.walkNode = node.next;
				return node;
			}

			// When a bucket is exhausted, the walk moves to the next one; once all are passed, it
			// returns null.
			if (++this.walkBucket < this.size) {
				this.walkNode = this.buckets[this.walkBucket].next;
			}
		}

		return null;
	}
}

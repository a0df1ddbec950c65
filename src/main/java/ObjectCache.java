/*
 * A least-recently-used cache keyed by long ids, built on an access-ordered LinkedHashMap; put
 * also writes the key into the node's uid.
 */
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache of decoded entries by id. When it is full, putting a new entry drops the one
 * that was used longest ago.
 */
public class ObjectCache {

	final int capacity;
	final LinkedHashMap<Long, Node> entries;

	public ObjectCache(int capacity) {
		this.capacity = capacity;
		// Access order: get moves an entry to the young end, so the eldest is the least recently used.
		this.entries = new LinkedHashMap<Long, Node>(capacity, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<Long, Node> eldest) {
				// Runs after each insertion, so a cache of 64 holds 64 entries and the 65th new
				// key evicts the eldest; replacing an existing key evicts nothing.
				return size() > ObjectCache.this.capacity;
			}
		};
	}

	/** Returns the entry filed under id, or null. */
	public Node get(long id) {
		return this.entries.get(id);
	}

	/** Files node under id, replacing any entry already there. */
	public void put(Node node, long id) {
		node.uid = id;
		this.entries.put(id, node);
	}

	public void clear() {
		this.entries.clear();
	}
}

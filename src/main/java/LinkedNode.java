/**
 * Base of every list and hash table entry: links to its neighbours in one circular list (see
 * NodeList) and the key it is filed under in a hash table.
 */
public class LinkedNode {

	/** Key in a hash table (IntHashTable2), or whatever id the owner keeps here. */
	public long uid;
	/**
	 * unlink tests this link alone, so it has to be null whenever the node is in no list.
	 */
	public LinkedNode previous;
	public LinkedNode next;

	/**
	 * Takes the node out of the list it is in. A node that is in no list (previous null) is left
	 * as it is.
	 */
	public void unlink() {
		if (this.previous != null) {
			this.previous.next = this.next;
			// Relies on next being set whenever previous is, as it is in a circular list.
			this.next.previous = this.previous;
			// Clearing both links makes a second unlink do nothing.
			this.next = null;
			this.previous = null;
		}
	}
}

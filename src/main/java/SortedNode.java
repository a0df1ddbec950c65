/**
 * Abstract LinkedNode carrying an int position and no behaviour of its own.
 */
public abstract class SortedNode extends LinkedNode {

	int position;

	SortedNode() {
	}
}

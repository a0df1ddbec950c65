/**
 * A byte array that can be filed in a hash table (SoundSequence keeps one per program: the notes
 * it plays).
 */
public class ByteNode extends LinkedNode {

	/**
	 * The constructor keeps the array it is given, not a copy.
	 */
	byte[] data;

	ByteNode(byte[] data) {
		this.data = data;
	}
}

/**
 * The component selected for use (an item or a spell waiting for its target), by id.
 */
public class Actor2Lookup {

	/**
	 * Holds a component id, which is group << 16 plus file.
	 */
	static int selectedId;
}

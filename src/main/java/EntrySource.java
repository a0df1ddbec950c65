/**
 * The texture provider that the 3D rasteriser asks for texture pixels and properties by texture
 * id; ActorChecks is the client's one implementation.
 */
public interface EntrySource {

	/**
	 * Three methods return int arrays for an id and the rest return an int or a flag; which
	 * property each answers, and what the extra guard arguments do, is decided by the implementing
	 * class.
	 */
	int[] getModels(int id, byte guard);

	int[] fetchModels(int id);

	int[] loadModels(int id);

	int getValue(int id, short guard);

	int getCount(int id);

	int getPriority(int id);

	int getWeight(int id);

	int getSlot(int id);

	int getAmount(int id);

	boolean isReady(int id, int guard);

	boolean isComplete(int id);

	boolean isActive(int id);

	boolean isFlagged(int id);

	boolean isPending(int id);

	boolean isPinned(int id);

	boolean isQueued(int id);

	boolean isMarked(int id);

	boolean isEnabled(int id);

	boolean hasFlag(int id, int guard);
}

/**
 * An NPC: an actor whose looks and movement sequences come from an NPC definition. The server
 * moves it one or two steps a tick through step; the definition can be swapped by a transform.
 */
public final class Entity extends Actor {
	/** The inventory slot of the item selected for "use" (x-25303805). */
	static int lastSlot;
	NodeUtil definition;

	boolean isReady(int guard) {
		// Ready once an NPC definition has been assigned.
		return definition != null;
	}

	/** Records that varp changed, for the interfaces that update on a var change. */
	static void applyBitChange(int varp, byte guard) {
		// changedCount & 31 makes a ring of 32 slots: the 33rd change writes slot 0 again, over
		// the oldest.
		BitFields.changed[BitFields.changedCount++ & 31] = varp;
	}

	/** The number of title-screen files stage 60 of start-up waits for: title.jpg and five sprites. */
	static int titleSpriteCount(byte guard) {
		return 6;
	}

	/** The NPC definition id, decoded from config group 9 on first use and cached. */
	static NodeUtil getDefinition(int id, int guard) {
		// A cached definition is returned without reading the archive.
		NodeUtil definition = (NodeUtil) NodeUtil.nodeCache.get(id);
		if (definition != null)
			return definition;
		byte[] data = NodeUtil.configArchive.getFile(9, id, -2120448743);
		definition = new NodeUtil();
		definition.id = 1175292613 * id;
		// Missing data still yields a default definition, and it is cached as well, so the id is
		// not looked up again.
		if (data != null)
			definition.decode(new Buffer(data));
		NodeUtil.nodeCache.put(definition, id);
		return definition;
	}
}

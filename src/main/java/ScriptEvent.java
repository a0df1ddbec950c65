/**
 * One run of a client script: the handler (script id and arguments) and the event data that the
 * argument placeholders are replaced with.
 */
public class ScriptEvent {

	static int clanChatRank;

	static int currentRegionY;

	static CacheOwner[] hitmarks;

	/**
	 * The component's handler list, which the script engine reads.
	 */
	Object[] args;

	Actor2 source;

	Actor2 target;

	int mouseX;

	int mouseY;

	int opIndex;

	String opBase;

	int keyCode;

	int keyChar;

	/**
	 * Runs the onSubChange handler of every component of a group, after a sub-interface of it
	 * opened or closed. A group that is not loaded is skipped.
	 */
	static void reload(int groupId, int depth, byte guard) {
		try {
			// A group id of -1, or a group that fails to load, ends the call with no script run.
			if (groupId == -1 || !Terrain.loadGroup(groupId, 164134766)) {
				return;
			}

			Actor2[] group = Actor2.cache[groupId];
			// Null entries and components without onSubChange are skipped; each handler gets its
			// own event, run in component order.
			for (int i = 0; i < group.length; i++) {
				Actor2 component = group[i];
				if (component != null && component.onSubChange != null) {
					ScriptEvent event = new ScriptEvent();
					event.source = component;
					event.args = component.onSubChange;
					ScriptVm.executeScript(event);
				}
			}
		} catch (RuntimeException e) {
			// Runtime failures are rethrown, wrapped with the method's name.
			throw client.wrapException(e, "ScriptEvent.reload(" + ')');
		}
	}
}

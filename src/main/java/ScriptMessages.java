/**
 * Holder of statics: the click that scripts make on a component, and values of other parts (the
 * camera's base speed, the map marker sprites, the connection open during login).
 */
public class ScriptMessages {

	static int baseSpeed;

	static CacheOwner[] mapMarkers;

	static Socket2 pendingStream;

	/**
	 * A click made by a script on a component at x, y within it: its onClick handler runs as for a
	 * click of the mouse.
	 */
	static void clickWidget(Actor2 component, int x, int y, int guard) {
		try {
			// A null component, or one without an onClick handler, is ignored with no script run.
			if (component == null || component.onClick == null) {
				return;
			}

			ScriptEvent event = new ScriptEvent();
			event.source = component;
			event.args = component.onClick;
			// x and y are taken relative to the component, as the method comment gives them, and
			// stored in the event like mouse coordinates.
			event.mouseX = x * -1208391787;
			event.mouseY = y * 888114967;
			ScriptVm.executeScript(event);
		} catch (RuntimeException e) {
			// Runtime failures are rethrown, wrapped with the method's name.
			throw client.wrapException(e, "ScriptMessages.clickWidget(" + ')');
		}
	}
}

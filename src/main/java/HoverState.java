/**
 * The component under the mouse, found by the drawing pass and read by the next frame's event
 * pass.
 */
public class HoverState {

	/**
	 * May be null; prepare then runs no mouse handlers for a component.
	 */
	static Actor2 hoveredWidget;
}

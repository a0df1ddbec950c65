/**
 * The tile the server-directed camera moves to: its y (the x is ClientStateManager.nextSlot).
 */
public final class CameraTarget {

	/**
	 * One static value shared by every caller; it starts at zero.
	 */
	static int tileZ;
}

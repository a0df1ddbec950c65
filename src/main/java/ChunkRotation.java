/**
 * Turns a tile of an 8x8 map chunk by a quarter turn per rotation step.
 */
public final class ChunkRotation {

	// The x of local (x, y) after rotation: x, y, 7 - x, 7 - y for rotations 0 to 3.
	static final int rotateX(int x, int y, int rotation, int guard) {
		// Masking folds any count into 0..3, so rotation 5 acts like 1.
		rotation &= 3;
		if (rotation == 0) {
			return x;
		} else if (rotation == 1) {
			return y;
		} else {
			// Example: x 1 at rotation 2 gives 6.
			return rotation == 2 ? 7 - x : 7 - y;
		}
	}
}

/**
 * Delegates drawing to an optional child model. Each of the three draw entry points asks getChild
 * for a child, copies the child's depthOffset into this node and passes every argument unchanged
 * to the child's drawInChild. The child accessors shown here return null, so without an override
 * nothing is drawn and depthOffset keeps its constructor value.
 */
public abstract class DrawableNode extends Node {

	/**
	 * Overwritten with the child's value on each draw call that finds a child, so it holds the
	 * value of the last child drawn.
	 */
	public int depthOffset;

	protected Model getTopChild() {
		return null;
	}

	protected Model getBottomChild() {
		return null;
	}

	void drawInChild(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int offsetX, int offsetY, int offsetZ, int hash) {
		try {
			Model child = this.getChild(1510396258);
			if (null != child) {
				this.depthOffset = child.depthOffset * 1;
				child.drawInChild(orientation, pitchSin, pitchCos, yawSin, yawCos, offsetX, offsetY, offsetZ, hash);
			}

		} catch (RuntimeException e) {
			// A RuntimeException from the child goes through client.wrapException and the result
			// is thrown. renderToChild and updateChild do the same drawing work without this
			// wrapping.
			throw client.wrapException(e, "cv.w(" + ')');
		}
	}

	protected DrawableNode() {
		try {
			depthOffset = -2068698968;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cv.<init>(" + ')');
		}
	}

	protected Model getNextChild() {
		return null;
	}

	protected Model getChild(int unusedFlag) {
		try {
			return null;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cv.p(" + ')');
		}
	}

	void renderToChild(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int offsetX, int offsetY, int offsetZ, int hash) {
		Model child = this.getChild(1230257105);
		if (null != child) {
			this.depthOffset = child.depthOffset * 1;
			child.drawInChild(orientation, pitchSin, pitchCos, yawSin, yawCos, offsetX, offsetY, offsetZ, hash);
		}

	}

	void updateChild(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int offsetX, int offsetY, int offsetZ, int hash) {
		Model child = this.getChild(2001750300);
		if (null != child) {
			this.depthOffset = child.depthOffset * 1;
			child.drawInChild(orientation, pitchSin, pitchCos, yawSin, yawCos, offsetX, offsetY, offsetZ, hash);
		}

	}

	public static final int DEFAULT_OPACITY = 130;

	public static final int DEFAULT_ALPHA = 123;
}

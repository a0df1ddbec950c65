/*
 * Collects mouse wheel movement from AWT components and hands it to a polling caller in one
 * read-and-clear step. Each attach method registers this object as a wheel listener,
 * mouseWheelMoved adds every event's rotation into pendingRotation, and the take and drain methods
 * return the total and reset it. Synchronization keeps event delivery and draining from
 * interleaving.
 */
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class MouseWheelHandler extends BufferPool implements MouseWheelListener {

	/**
	 * Accumulated rotation, stored multiplied by one constant; readers multiply by a second
	 * constant to form their result.
	 */
	int pendingRotation;

	@Override
	public void detachWheel(Component component, int flags) {
		try {
			component.removeMouseWheelListener(this);

		} catch (RuntimeException exception) {
			// Runtime failures are rethrown through client.wrapException with a fixed tag string.
			throw client.wrapException(exception, "br.a(" + ')');
		}
	}

	@Override
	public void attachWheel(Component component) {
		component.addMouseWheelListener(this);
	}

	@Override
	public void attachWheelRetry(Component component) {
		component.addMouseWheelListener(this);
	}

	@Override
	public synchronized void mouseWheelMoved(MouseWheelEvent event) {
		try {
			// Adds rather than replaces, so several notches between two polls are summed.
			this.pendingRotation += event.getWheelRotation() * -1301012323;

		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "br.mouseWheelMoved(" + ')');
		}
	}

	@Override
	public synchronized int takeRotation(int flags) {
		try {
			// Reading and zeroing under the same lock means an event that arrives meanwhile waits
			// and is counted by the next read instead of being lost.
			int rotation = -420256331 * this.pendingRotation;
			this.pendingRotation = 0;
			return rotation;
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "br.l(" + ')');
		}
	}

	@Override
	public void attachWheelDeferred(Component component, int flags) {
		try {
			component.addMouseWheelListener(this);

		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "br.p(" + ')');
		}
	}

	MouseWheelHandler() {
		super();
		try {
			this.pendingRotation = 0;
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "br.<init>(" + ')');
		}
	}

	@Override
	public void attachWheelOnShow(Component component) {
		component.addMouseWheelListener(this);
	}

	@Override
	public void attachWheelOnFocus(Component component) {
		component.addMouseWheelListener(this);
	}

	@Override
	public void attachWheelOnResize(Component component) {
		component.addMouseWheelListener(this);
	}

	@Override
	public synchronized int drainRotation() {
		// Same read-and-clear as takeRotation.
		int rotation = -420256331 * this.pendingRotation;
		this.pendingRotation = 0;
		return rotation;
	}

	@Override
	public synchronized int drainRotationSynced() {
		int rotation = -420256331 * this.pendingRotation;
		this.pendingRotation = 0;
		return rotation;
	}

	@Override
	public void detachWheelDirect(Component component) {
		component.removeMouseWheelListener(this);
	}

}

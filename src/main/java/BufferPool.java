/*
 * Declares what a mouse-wheel source must offer: several ways to attach to and detach from an AWT
 * component, and calls that hand over the wheel rotation gathered since the last read. Every hook
 * is abstract, so the behaviour lives in subclasses; the two statics are shared state held here.
 */
import java.awt.Component;

/**
 * The mouse-wheel source the game loop reads (MouseWheelHandler is the one kind). It also holds
 * the sprite decoder's full frame width (spriteWidth) and the retained cachedBuffer.
 */
public abstract class BufferPool {

	static int spriteWidth;

	static Object cachedBuffer;

	public abstract void attachWheel(Component component);

	public abstract void attachWheelRetry(Component component);

	public abstract void attachWheelDeferred(Component component, int flags);

	public abstract void attachWheelOnShow(Component component);

	public abstract void attachWheelOnFocus(Component component);

	public abstract void attachWheelOnResize(Component component);

	public abstract void detachWheel(Component component, int flags);

	public abstract void detachWheelDirect(Component component);

	/**
	 * Returns the rotation gathered since the last call and starts again from 0.
	 */
	public abstract int takeRotation(int flags);

	public abstract int drainRotation();

	public abstract int drainRotationSynced();
}

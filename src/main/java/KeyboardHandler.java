/**
 * Key state reset by CacheFiles.clearInputListeners when the key listener is removed.
 */
final class KeyboardHandler {
	/**
	 * A single static value for the whole client, not one per key.
	 */
	static int keyState;
}

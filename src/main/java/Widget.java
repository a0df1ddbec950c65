/**
 * Holds a widget's layout numbers and related state, and provides two static helpers. One helper
 * queues a request and asks for a worker thread when the worker count reads zero; the other tests
 * whether a character belongs to the accepted set. The constructor stores its three arguments
 * after multiplying each by a constant and allocates two five-element arrays.
 */
public final class Widget extends LinkedNode {

	int parentId;

	int baseX;

	int minWidth;

	int maxWidth;

	ActionRequest scrollState;

	PlayerSyncManager layout;

	boolean dirty;

	NameCodec[] slots;

	ModelState modelState;

	Cursor childList;

	Widget parentWidget;

	ActionSender viewState;

	ComponentInputBinder inputState;

	int eventCount;

	int[] positions;

	int flagCount;

	int tabIndex;

	boolean hidden;

	int widgetId;

	boolean clickable;

	int scrollOffset;

	int visibleCount;

	int selectedIndex;

	public static final int NODE_TYPE = 83;

	/**
	 * The request is appended under the pendingQueue monitor before the worker count is checked
	 * under lock, so it is already queued when a thread is requested. The count is then reset
	 * whether or not a thread was started.
	 */
	static void enqueueEvent(int uid, SectorStore store, Archive component, int unusedFlag) {
		try {
			SoundEffect request = new SoundEffect();
			request.offset = -1785807285;
			request.uid = uid;
			request.envelope = store;
			request.source = component;
			synchronized (RequestQueue.pendingQueue) {
				RequestQueue.pendingQueue.addLast(request);
			}

			synchronized (RequestQueue.lock) {
				// Start the worker thread when no requests are outstanding
				if (RequestQueue.activeWorkers * -84988789 == 0) {
					Cp1252Codec.handlerRef.requestThread(new RequestQueue(), 5, 2010107619);
				}
				RequestQueue.activeWorkers = -946759160;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cw.l(" + ')');
		}
	}

	static Archive archive4;

	Widget(int parentId, int minWidth, int maxWidth) {
		try {
			this.slots = new NameCodec[5];
			this.positions = new int[5];
			this.flagCount = 0;
			// parentId is stored first, and baseX is derived from that stored value.
			this.baseX = (this.parentId = parentId * -2095552165) * -1454754167;
			this.minWidth = minWidth * 1002486209;
			this.maxWidth = maxWidth * 753101957;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cw.<init>(" + ')');
		}
	}

	/**
	 * Returns true for characters 32 to 126, for 160 to 255, and for the five code points 338,
	 * 339, 376, 8212 and 8364, and false for all others. Every path checks guard at least once, so
	 * any guard of 2102949155 or less ends in IllegalStateException, which the catch passes
	 * through client.wrapException.
	 */
	public static boolean isValidChar(char character, int guard) {
		try {
			if (character >= ' ') {
				if (guard <= 2102949155) {
					throw new IllegalStateException();
				}

				if (character <= '~') {
					if (guard <= 2102949155) {
						throw new IllegalStateException();
					}

					return true;
				}
			}

			if (character >= (char) 160) {
				if (guard <= 2102949155) {
					throw new IllegalStateException();
				}

				if (character <= 255) {
					if (guard <= 2102949155) {
						throw new IllegalStateException();
					}

					return true;
				}
			}

			if (character != (char) 8364 && (char) 338 != character) {
				if (guard <= 2102949155) {
					throw new IllegalStateException();
				}

				if ((char) 8212 != character && (char) 339 != character) {
					if ((char) 376 != character) {
						return false;
					}

					if (guard <= 2102949155) {
						throw new IllegalStateException();
					}
				}
			}

			return true;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cw.m(" + ')');
		}
	}
}

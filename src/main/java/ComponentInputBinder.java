/*
 * Static setup helpers and a holder of camera and input fields. One helper stores two archives, a
 * flag and a sprite into shared static fields, and another turns an animation frame's packed sound
 * into a queued positional sound. A third registers the shared input listener on an AWT component.
 */
import java.awt.Component;

public final class ComponentInputBinder {

	public int viewportWidth;
	public DrawableNode cameraPanel;
	int pendingClicks;
	static int flagBits;
	public DrawableNode cameraTarget;
	int lastInputX;
	int lastInputY;
	int cursorX;
	int cursorY;
	int inputState;

	static String sessionToken;
	public static final int CONST_166 = 166;

	/**
	 * The archive is assigned before getFileCount is called on it, so the call goes to the new
	 * archive; the count it returns is discarded.
	 */
	public static void initSession(Archive primaryArchive, Archive secondaryArchive, boolean enabled, TransparentSprite sprite, int check) {
		try {
			ObjectParams.archive = primaryArchive;
			CameraController.cameraState = secondaryArchive;
			ObjectParams.enabled = enabled;
			ObjectParams.archive.getFileCount(10, 1497116054);
			ObjectParams.sprite = sprite;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cx.i(" + ')');
		}
	}

	/**
	 * Queues the frame's sound only while fewer than 50 sounds are queued and ambient volume is
	 * non-zero. A null frameSounds array, a frame index past its end, or a zero entry queues
	 * nothing.
	 */
	static void queueLocSpawn(AnimSequence sequence, int frame, int x, int y, int check) {
		try {
			if (client.soundCount * -2142849223 < 50) {
				if (check == -283358212) {
					throw new IllegalStateException();
				}

				if (-923359661 * client.ambientSoundVolume != 0) {
					if (sequence.frameSounds != null) {
						if (check == -283358212) {
							throw new IllegalStateException();
						}

						if (frame < sequence.frameSounds.length) {
							int packed = sequence.frameSounds[frame];
							if (0 == packed) {
								if (check == -283358212) {
									throw new IllegalStateException();
								}

								return;
							}

							// Packed as id << 8 | loops << 4 | range
							int soundId = packed >> 8;
							int loops = packed >> 4 & 7;
							int range = packed & 15;
							client.soundIds[client.soundCount * -2142849223] = soundId;
							client.soundLoops[client.soundCount * -2142849223] = loops;
							client.soundDelays[client.soundCount * -2142849223] = 0;
							client.soundEffects[client.soundCount * -2142849223] = null;
							// Converts world units to tiles by removing 64 and dividing by 128: x
							// = 704 gives (704 - 64) / 128 = 5.
							int tileX = (x - 64) / 128;
							int tileY = (y - 64) / 128;
							// Packs tileX into bits 16 and up, tileY into bits 8 to 15 and range
							// into the low bits. For example, tile 5, 3 with range 2 gives
							// 0x050302.
							client.soundPositions[-2142849223 * client.soundCount] = range + ((tileY << 8) + (tileX << 16));
							client.soundCount -= 1987508471;
							return;
						}
					}

					return;
				}

				if (check == -283358212) {
					throw new IllegalStateException();
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cx.r(" + ')');
		}
	}

	ComponentInputBinder() {
		try {
			this.viewportWidth = 0;
			this.lastInputY = 0;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cx.<init>(" + ')');
		}
	}

	/**
	 * The same GameConfig.inputListener receives mouse, motion and focus events for this
	 * component.
	 */
	public static void attachInputListeners(Component component, int check) {
		try {
			component.addMouseListener(GameConfig.inputListener);
			component.addMouseMotionListener(GameConfig.inputListener);
			component.addFocusListener(GameConfig.inputListener);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cx.i(" + ')');
		}
	}

}

/**
 * Holds static client helpers that talk to each other only through other classes' statics. One
 * polls a pending music switch into playback, one zeroes animation frames for a loaded actor
 * group, one sends a single-byte packet, and one moves a slot to the front of the four login tab
 * arrays and re-sorts blockers. Each method catches RuntimeException and rethrows it through
 * client.wrapException with a short tag.
 */
public class ClientUtil {

	static final int MAX_RETRIES = 3;
	static final int MAX_ENTRIES = 400;

	String label;

	static int[][][] tileHeights;

	int pendingTicks;

	String trackName;

	int volume;

	boolean muted;

	static Archive archive10;

	int playState;

	int index;
	static SoundMixer connection;

	public static final int OPCODE_WEST = 97;

	public static final int OPCODE_EAST = 41;

	public static final int OPCODE_NORTH = 111;

	public static final int OPCODE_SOUTH = 99;

	/**
	 * Meant to be polled: it returns false until the scaled MusicManager.state equals 2,
	 * currentTrack has loaded and the player accepts the prepared track. Each guard throws
	 * IllegalStateException unless token equals 1764394501.
	 */
	public static boolean startAudioPlayback(int token) {
		try {
			try {
				if (MusicManager.state * 92651817 == 2) {
					if (token != 1764394501)
						throw new IllegalStateException();
					if (null == MusicManager.currentTrack) {
						if (token != 1764394501)
							throw new IllegalStateException();
						MusicManager.currentTrack = SoundSequence.loadTrack(MovementHelper.stream,
								922419919 * MusicManager.trackGroup, -1664902015 * MusicManager.trackFile);
						if (null == MusicManager.currentTrack) {
							if (token != 1764394501)
								throw new IllegalStateException();
							return false;
						}
					}
					if (null == ActionSender.menuState) {
						if (token != 1764394501)
							throw new IllegalStateException();
						ActionSender.menuState = new AudioStream(MusicManager.fallbackTrack, SeededRandom.sharedSource);
					}
					// Preparation uses a fixed 22050 sample rate. On success, state is set to 0
					// and the load fields are nulled, so the next call returns false at the first
					// check until a new switch is requested.
					if (MusicManager.player.prepare(MusicManager.currentTrack, MusicManager.pendingTrack,
							ActionSender.menuState, 22050, (byte) 1)) {
						if (token != 1764394501)
							throw new IllegalStateException();
						MusicManager.player.clear((byte) 1);
						MusicManager.player.setVolume(SceneBuilder2.trackVolume * -911225125, -552429356);
						MusicManager.player.play(MusicManager.currentTrack, TileRotation.trackLoops, -1690297504);
						MusicManager.state = 0;
						MusicManager.currentTrack = null;
						ActionSender.menuState = null;
						MovementHelper.stream = null;
						return true;
					} else
						return false;
				} else
					return false;
			} catch (Exception exception) {
				// A failure releases the player and clears the same fields as the success path, so
				// no half-loaded track is reused.
				exception.printStackTrace();
				MusicManager.player.release(-505448405);
				MusicManager.state = 0;
				MusicManager.currentTrack = null;
				ActionSender.menuState = null;
				MovementHelper.stream = null;
				return false;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("h.m(").append(')').toString());
		}
	}

	/**
	 * Returns without change when Terrain.loadGroup reports the group not ready. Otherwise it
	 * zeroes frame and frameCycle on each non-null actor in the group. A null slot throws when
	 * check is at most 1606257408.
	 */
	static final void resetFrameCounters(int group, int check) {
		try {
			if (!Terrain.loadGroup(group, 441749191))
				return;
			Actor2[] actors = Actor2.cache[group];
			for (int index = 0; index < actors.length; index++) {
				Actor2 actor = actors[index];
				if (actor == null) {
					if (check <= 1606257408)
						throw new IllegalStateException();
				} else {
					actor.frame = 0;
					actor.frameCycle = 0;
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("h.cz(").append(')').toString());
		}
	}

	/**
	 * Begins packet 68 on client.outBuffer and writes one zero byte; the argument is never read.
	 */
	static final void resetClientInterface(int ignored) {
		try {
			client.outBuffer.beginPacket(68, -463103069);
			client.outBuffer.writeByte(0, -144013435);
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("h.dh(").append(')').toString());
		}
	}

	/**
	 * Rebuilds the four slot arrays with the given slot and value first, followed by the other
	 * entries in their old order, then re-sorts blockers against them. LoginScreen.tabSelection must hold
	 * four entries, one of them equal to slot, or the copies run past the new arrays.
	 */
	static void removeSlotEntry(int slot, int value, int token) {
		try {
			int[] slots = new int[4];
			int[] values = new int[4];
			slots[0] = slot;
			values[0] = value;
			// count starts at 1 because index 0 already holds the new slot. For example,
			// tabSelection {5,2,7,9} with slot 7 gives slots {7,5,2,9}.
			int count = 1;
			for (int index = 0; index < 4; index++) {
				// A token at or below -900740163 returns on the first pass, before either array is
				// replaced.
				if (token <= -900740163)
					return;
				if (slot != LoginScreen.tabSelection[index]) {
					if (token <= -900740163)
						throw new IllegalStateException();
					slots[count] = LoginScreen.tabSelection[index];
					values[count] = LoginScreen.tabSubSelection[index];
					count++;
				}
			}
			LoginScreen.tabSelection = slots;
			LoginScreen.tabSubSelection = values;
			WorldLoader.sortLocations(CameraController.blockers, 0, CameraController.blockers.length - 1,
					LoginScreen.tabSelection, LoginScreen.tabSubSelection, 858993459);
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("h.v(").append(')').toString());
		}
	}

	ClientUtil() {
	}
}

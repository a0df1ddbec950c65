/**
 * Drives one shared music player through a numeric request state kept in the static field state.
 * Request methods such as playTrack, scheduleTrack and the clear methods only record a new state
 * plus an archive, group, file, volume, loop flag and fadeStep in static fields spread across
 * MovementHelper, SceneBuilder2, TileRotation and Friend. The fade methods act only in state 1,
 * lowering the volume each call until playback ends, then stopping and releasing the player. The
 * start methods act only in READY_STATE: they load the recorded track, hand it to the player and
 * clear the request fields. isBusy and its twins report whether a request is recorded or the
 * player is still sounding.
 */
@ObfuscatedName("ee")
public class MusicManager {

	/**
	 * Every reader multiplies this by 92651817 before comparing, so writers store already-scaled
	 * values; a stored 0 reads as idle in every check.
	 */
	@ObfuscatedName("q")
	public static int state = 0;

	@ObfuscatedName("p")
	static final int READY_STATE = 2;

	@ObfuscatedName("ar")
	static final int DEFAULT_PRIORITY = 38;

	/**
	 * The single player all methods act on: start methods prepare and play it, and fade methods
	 * lower its volume, stop it and release it.
	 */
	@ObfuscatedName("l")
	public static ChannelGroup player;

	/**
	 * Kept across calls when prepare fails, so the next attempt reuses the loaded track instead of
	 * loading again. It is cleared on success, on stop and on error.
	 */
	@ObfuscatedName("f")
	static SoundSequence currentTrack;

	@ObfuscatedName("fq")
	public static final int DEFAULT_VOLUME = 68;

	/**
	 * Request methods store group and file scaled, and start methods scale them back when loading
	 * the track.
	 */
	@ObfuscatedName("u")
	public static int trackGroup;

	@ObfuscatedName("d")
	public static int trackFile;

	/**
	 * Archive given to the AudioStream that the start methods build on demand.
	 */
	@ObfuscatedName("a")
	static Archive fallbackTrack;

	/**
	 * Archive passed to the player's prepare call alongside the loaded track.
	 */
	@ObfuscatedName("i")
	static Archive pendingTrack;

	/**
	 * Starts the requested track once state equals READY_STATE, returning true only when play was
	 * called. A false return with state unchanged means some step is not ready yet, so the caller
	 * can simply call again. On any exception the player is stopped and the whole request is
	 * dropped.
	 */
	@ObfuscatedName("c")
	public static boolean tryStartPlayback() {
		try {
			if (state * 92651817 != READY_STATE) {
				return false;
			} else {
				if (null == currentTrack) {
					// Loaded lazily; a null result means the data is not available yet, so return
					// and retry on a later call.
					currentTrack = SoundSequence.loadTrack(MovementHelper.stream, 922419919 * trackGroup, trackFile * -1664902015);
					if (null == currentTrack) {
						return false;
					}
				}

				if (null == ActionSender.menuState) {
					// Built once per request and reused by retries until success or an error
					// clears it.
					ActionSender.menuState = new AudioStream(fallbackTrack, SeededRandom.sharedSource);
				}

				// Prepared at 22050 Hz. A false result leaves the loaded track and stream in place
				// for the next attempt.
				if (!player.prepare(currentTrack, pendingTrack, ActionSender.menuState, 22050, (byte) 1)) {
					return false;
				} else {
					// Volume is set before play. State, track, stream and archive are then
					// cleared, so the same request cannot start twice.
					player.clear((byte) 1);
					player.setVolume(SceneBuilder2.trackVolume * -911225125, -1383607706);
					player.play(currentTrack, TileRotation.trackLoops, -1084262351);
					state = 0;
					currentTrack = null;
					ActionSender.menuState = null;
					MovementHelper.stream = null;
					return true;
				}
			}
		} catch (Exception e) {
			// Any failure abandons the request entirely instead of retrying it.
			e.printStackTrace();
			player.stop(-2019442818);
			state = 0;
			currentTrack = null;
			ActionSender.menuState = null;
			MovementHelper.stream = null;
			return false;
		}
	}

	/**
	 * Acts only in state 1, fading the current track out step by step. The step is the value
	 * stored in Friend.fadeStep.
	 */
	@ObfuscatedName("w")
	public static void updatePlayback() {
		try {
			if (state * 92651817 != 1) {
				return;
			}

			int volume = player.getVolume(-413671752);
			// Fading continues only while volume is above zero and the player still reports
			// playing. Reaching zero or a finished track falls through to the stop branch.
			active: {
				if (volume > 0) {
					if (player.isPlaying(1987324606)) {
						break active;
					}
				}

				player.stop(-1365473644);
				player.release(-1382324514);
				// State becomes a nonzero value when an archive is still recorded in
				// MovementHelper.stream, and 0 otherwise.
				if (null != MovementHelper.stream) {
					state = 1042863666;
				} else {
					state = 0;
				}

				currentTrack = null;
				ActionSender.menuState = null;
				return;
			}

			int target = volume - 2057319833 * Friend.fadeStep;
			// Clamped so the volume never goes negative. At volume 10 with a step of 4, successive
			// calls set 6, 2 and then 0, and the call after that sees 0 and stops the player.
			if (target < 0) {
				target = 0;
			}

			player.setVolume(target, 787012659);
		} catch (Exception e) {
			e.printStackTrace();
			player.stop(720259215);
			state = 0;
			currentTrack = null;
			ActionSender.menuState = null;
			MovementHelper.stream = null;
		}
	}

	/**
	 * True while any request is recorded (state nonzero), or, when idle, while the player still
	 * reports playing.
	 */
	@ObfuscatedName("r")
	public static boolean isBusy() {
		if (0 != state * 92651817) {
			return true;
		} else {
			return player.isPlaying(2137819697);
		}
	}

	/**
	 * Records a request without touching the player; the start and fade methods act on it later.
	 */
	@ObfuscatedName("f")
	public static void playTrack(Archive archive, int group, int file, int volume, boolean loop) {
		MusicManager.state = -1626051815;
		MovementHelper.stream = archive;
		MusicManager.trackGroup = 1949498671 * group;
		MusicManager.trackFile = file * -403710489;
		SceneBuilder2.trackVolume = -2045176568 * volume;
		TileRotation.trackLoops = loop;
		Friend.fadeStep = -508880479;
	}

	/**
	 * Writes the same fields as playTrack, but with a different state and fadeStep and its own
	 * scale factors for group, file and volume.
	 */
	@ObfuscatedName("h")
	public static void playTrackDelayed(Archive archive, int group, int file, int volume, boolean loop) {
		MusicManager.state = 1449030668;
		MovementHelper.stream = archive;
		MusicManager.trackGroup = 649272906 * group;
		MusicManager.trackFile = file * -1674832565;
		SceneBuilder2.trackVolume = 246250835 * volume;
		TileRotation.trackLoops = loop;
		Friend.fadeStep = -427775600;
	}

	@ObfuscatedName("o")
	public static void queueTrack(Archive archive, int group, int file, int volume, boolean loop) {
		MusicManager.state = -1626051815;
		MovementHelper.stream = archive;
		MusicManager.trackGroup = 721208367 * group;
		MusicManager.trackFile = file * 818455425;
		SceneBuilder2.trackVolume = 246250835 * volume;
		TileRotation.trackLoops = loop;
		Friend.fadeStep = -427775600;
	}

	/**
	 * Same steps as tryStartPlayback: lazy load, a single stream build, and a full reset on
	 * success or error.
	 */
	@ObfuscatedName("az")
	public static boolean startFadeIn() {
		try {
			if (state * 92651817 != READY_STATE) {
				return false;
			} else {
				if (null == currentTrack) {
					currentTrack = SoundSequence.loadTrack(MovementHelper.stream, 922419919 * trackGroup, trackFile * -1664902015);
					if (null == currentTrack) {
						return false;
					}
				}

				if (null == ActionSender.menuState) {
					ActionSender.menuState = new AudioStream(fallbackTrack, SeededRandom.sharedSource);
				}

				if (!player.prepare(currentTrack, pendingTrack, ActionSender.menuState, 22050, (byte) 1)) {
					return false;
				} else {
					player.clear((byte) 1);
					player.setVolume(SceneBuilder2.trackVolume * -911225125, -392029949);
					player.play(currentTrack, TileRotation.trackLoops, 1740910530);
					state = 0;
					currentTrack = null;
					ActionSender.menuState = null;
					MovementHelper.stream = null;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			player.stop(998502308);
			state = 0;
			currentTrack = null;
			ActionSender.menuState = null;
			MovementHelper.stream = null;
			return false;
		}
	}

	/**
	 * The delay is kept in Friend.fadeStep, the same field updatePlayback and updateFade subtract
	 * from volume.
	 */
	@ObfuscatedName("k")
	public static void scheduleTrack(int delay, Archive archive, int group, int file, int volume, boolean loop) {
		MusicManager.state = -593658931;
		MovementHelper.stream = archive;
		MusicManager.trackGroup = 295151992 * group;
		MusicManager.trackFile = 785485941 * file;
		SceneBuilder2.trackVolume = volume * 1592011573;
		TileRotation.trackLoops = loop;
		Friend.fadeStep = 830103627 * delay;
	}

	/**
	 * Loads, prepares and starts the requested track the same way as tryStartPlayback, returning
	 * true only when play was called. Group, file and volume are read back with different
	 * multipliers.
	 */
	@ObfuscatedName("ax")
	public static boolean hasPendingWork() {
		try {
			if (state * 92651817 != READY_STATE) {
				return false;
			} else {
				if (null == currentTrack) {
					currentTrack = SoundSequence.loadTrack(MovementHelper.stream, 951680527 * trackGroup, trackFile * 424016675);
					if (null == currentTrack) {
						return false;
					}
				}

				if (null == ActionSender.menuState) {
					ActionSender.menuState = new AudioStream(fallbackTrack, SeededRandom.sharedSource);
				}

				if (!player.prepare(currentTrack, pendingTrack, ActionSender.menuState, 22050, (byte) 1)) {
					return false;
				} else {
					player.clear((byte) 1);
					player.setVolume(SceneBuilder2.trackVolume * -380892319, -1753600033);
					player.play(currentTrack, TileRotation.trackLoops, -1904364856);
					state = 0;
					currentTrack = null;
					ActionSender.menuState = null;
					MovementHelper.stream = null;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			player.stop(1670706556);
			state = 0;
			currentTrack = null;
			ActionSender.menuState = null;
			MovementHelper.stream = null;
			return false;
		}
	}

	/**
	 * Records a request with no archive, zero volume and no looping, leaving only the delay in
	 * fadeStep. clearImmediately and resetWithVolume write the same fields with a different state
	 * and file value.
	 */
	@ObfuscatedName("g")
	public static void clearWithDelay(int delay) {
		MusicManager.state = -763870940;
		MovementHelper.stream = null;
		MusicManager.trackGroup = -721208367;
		MusicManager.trackFile = 398678914;
		SceneBuilder2.trackVolume = 0;
		TileRotation.trackLoops = false;
		Friend.fadeStep = delay * 1009274537;
	}

	@ObfuscatedName("e")
	public static void clearImmediately(int delay) {
		MusicManager.state = -1626051815;
		MovementHelper.stream = null;
		MusicManager.trackGroup = -721208367;
		MusicManager.trackFile = -818455425;
		SceneBuilder2.trackVolume = 0;
		TileRotation.trackLoops = false;
		Friend.fadeStep = delay * 1009274537;
	}

	@ObfuscatedName("s")
	public static boolean hasQueuedWork() {
		if (0 != state * 92651817) {
			return true;
		} else {
			return player.isPlaying(2107288729);
		}
	}

	@ObfuscatedName("t")
	public static boolean isBusyAlt() {
		if (0 != state * 92651817) {
			return true;
		} else {
			return player.isPlaying(1953728923);
		}
	}

	/**
	 * Resolves the group by name, then the file by name within that group. It passes both ids with
	 * fadeStep to SampleHistory.configureGlobals instead of writing the request fields itself.
	 */
	@ObfuscatedName("z")
	public static void playLocatedTrack(int fadeStep, Archive archive, String groupName, String fileName, int volume, boolean loop) {
		int groupId = archive.getGroupId(groupName, (byte) -24);
		SampleHistory.configureGlobals(fadeStep, archive, groupId, archive.getFileId(groupId, fileName, (short) -4661), volume, loop, -1723750740);
	}

	/**
	 * Name-based form of queueTrack. The group id is resolved first because the file lookup is
	 * scoped to that group.
	 */
	@ObfuscatedName("j")
	public static void queueLocatedTrack(Archive archive, String groupName, String fileName, int volume, boolean loop) {
		int groupId = archive.getGroupId(groupName, (byte) -85);
		MusicManager.queueTrack(archive, groupId, archive.getFileId(groupId, fileName, (short) -12525), volume, loop);
	}

	/**
	 * Same fade loop as updatePlayback: in state 1 it lowers the volume by the fadeStep amount
	 * each call.
	 */
	@ObfuscatedName("x")
	public static void updateFade() {
		try {
			if (state * 92651817 != 1) {
				return;
			}

			int volume = player.getVolume(263603853);
			active: {
				if (volume > 0) {
					if (player.isPlaying(2061370952)) {
						break active;
					}
				}

				player.stop(-741647190);
				player.release(-1693364648);
				if (null != MovementHelper.stream) {
					state = 1042863666;
				} else {
					state = 0;
				}

				currentTrack = null;
				ActionSender.menuState = null;
				return;
			}

			int target = volume - 2057319833 * Friend.fadeStep;
			if (target < 0) {
				target = 0;
			}

			player.setVolume(target, 40210551);
		} catch (Exception e) {
			e.printStackTrace();
			player.stop(1346964351);
			state = 0;
			currentTrack = null;
			ActionSender.menuState = null;
			MovementHelper.stream = null;
		}
	}

	/**
	 * Another copy of the start sequence, using the same multipliers as tryStartPlayback.
	 */
	@ObfuscatedName("n")
	public static boolean startFadeInAlt() {
		try {
			if (state * 92651817 != READY_STATE) {
				return false;
			} else {
				if (null == currentTrack) {
					currentTrack = SoundSequence.loadTrack(MovementHelper.stream, 922419919 * trackGroup, trackFile * -1664902015);
					if (null == currentTrack) {
						return false;
					}
				}

				if (null == ActionSender.menuState) {
					ActionSender.menuState = new AudioStream(fallbackTrack, SeededRandom.sharedSource);
				}

				if (!player.prepare(currentTrack, pendingTrack, ActionSender.menuState, 22050, (byte) 1)) {
					return false;
				} else {
					player.clear((byte) 1);
					player.setVolume(SceneBuilder2.trackVolume * -911225125, -32677835);
					player.play(currentTrack, TileRotation.trackLoops, -1456345784);
					state = 0;
					currentTrack = null;
					ActionSender.menuState = null;
					MovementHelper.stream = null;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			player.stop(-1528628150);
			state = 0;
			currentTrack = null;
			ActionSender.menuState = null;
			MovementHelper.stream = null;
			return false;
		}
	}

	@ObfuscatedName("v")
	public static void queueLocatedTrackAlt(Archive archive, String groupName, String fileName, int volume, boolean loop) {
		int groupId = archive.getGroupId(groupName, (byte) -63);
		MusicManager.queueTrack(archive, groupId, archive.getFileId(groupId, fileName, (short) -18623), volume, loop);
	}

	/**
	 * Always throws an Error, which the RuntimeException handler does not catch, so no instance
	 * can be made.
	 */
	MusicManager() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ee.<init>(" + ')');
		}
	}

	/**
	 * Writes exactly the same values as clearImmediately.
	 */
	@ObfuscatedName("y")
	public static void resetWithVolume(int delay) {
		MusicManager.state = -1626051815;
		MovementHelper.stream = null;
		MusicManager.trackGroup = -721208367;
		MusicManager.trackFile = -818455425;
		SceneBuilder2.trackVolume = 0;
		TileRotation.trackLoops = false;
		Friend.fadeStep = delay * 1009274537;
	}
}

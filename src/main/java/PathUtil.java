/**
 * Groups small static helpers: choosing a platform implementation with a fallback, comparing
 * path-like strings that may start with a # marker, and resetting the shared music request fields.
 */
@ObfuscatedName("ed")
public final class PathUtil {

	@ObfuscatedName("bz")
	public static final int MAX_RETRIES = 61;

	@ObfuscatedName("ny")
	static SoundMixer ticker = null;

	@ObfuscatedName("w")
	static int[] scratchIds;

	/**
	 * Builds a FrameTimer. If its construction throws anything at all, including an Error, a
	 * SampleHistory is returned instead.
	 */
	@ObfuscatedName("d")
	static Platform createCacheProvider(int unused) {
		try {
			Platform provider;
			try {
				provider = new FrameTimer();
			} catch (Throwable ignored) {
				provider = new SampleHistory();
			}
			return provider;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ed.d(" + ')');
		}
	}

	PathUtil() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ed.<init>(" + ')');
		}
	}

	@ObfuscatedName("i")
	static final String PATH_SEPARATOR = "#";

	/**
	 * Returns false if entry or seq is null. When neither starts with #, the result is whether
	 * path equals suffix; otherwise entry is compared with seq. So entry "#a" and seq "#a" match
	 * whatever path and suffix hold.
	 */
	@ObfuscatedName("a")
	public static final boolean matchesEndpoint(String entry, String path, String seq, String suffix) {
		if (null != entry && null != seq) {
			return !entry.startsWith(PATH_SEPARATOR) && !seq.startsWith(PATH_SEPARATOR) ? path.equals(suffix) : entry.equals(seq);
		} else {
			return false;
		}
	}

	/**
	 * Writes the same request values as MusicManager.clearImmediately.
	 */
	@ObfuscatedName("b")
	public static void resetSessionState(int delay, int unused) {
		try {
			MusicManager.state = -1626051815;
			MovementHelper.stream = null;
			MusicManager.trackGroup = -721208367;
			MusicManager.trackFile = -818455425;
			SceneBuilder2.trackVolume = 0;
			TileRotation.trackLoops = false;
			Friend.fadeStep = delay * 1009274537;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ed.b(" + ')');
		}
	}

	@ObfuscatedName("p")
	public static final boolean matchesEndpointAlt(String entry, String path, String seq, String suffix) {
		if (null != entry && null != seq) {
			return !entry.startsWith(PATH_SEPARATOR) && !seq.startsWith(PATH_SEPARATOR) ? path.equals(suffix) : entry.equals(seq);
		} else {
			return false;
		}
	}

	@ObfuscatedName("n")
	static final int BIT_WIDTH = 8;

	@ObfuscatedName("f")
	static final int BLOCK_SIZE = 2048;

	/**
	 * 1 << 8 gives 256 entries.
	 */
	@ObfuscatedName("p")
	static final int TABLE_SIZE = 1 << BIT_WIDTH;
}

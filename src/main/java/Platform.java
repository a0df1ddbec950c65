/*
 * Gathers static helpers used at startup: opening the preferences file, choosing a timer, loading
 * a named sprite, wrapping byte arrays, normalising a name through base-37 and resolving a
 * widget's parent. The abstract timing methods are implemented by the FrameTimer and SampleHistory
 * subclasses that the factories create. Most helpers take a guard argument whose only effect is to
 * decide whether an IllegalStateException is thrown, and they wrap runtime failures with
 * client.wrapException.
 */
import java.io.File;
import java.io.IOException;

public abstract class Platform {

	static final int MAX_PREFERENCE_SLOTS = 100;

	public static final int FLAG_DEFAULT = 8;

	/** The operating system's name in lower case, "" when it cannot be read. */
	static String osName = System.getProperty("os.name", "").toLowerCase();

	abstract void reset();

	abstract void setState(int state);

	abstract int computeRate(int numerator, int denominator, int expectedRate);

	/**
	 * Tries, in order, the local preferences file in the cache directory, then the shared file in
	 * the home directory when ignoreShared is false, and finally creates or opens the local file.
	 * An IOException at either of the first two steps falls through to the next. Callers pass
	 * guard 0; any other value throws once a branch is taken.
	 */
	public static FileStream openPreferences(String fileSuffix, String gameName, boolean ignoreShared, byte guard) {
		try {
			File localFile = new File(StoragePaths.cacheDirectory, "preferences" + fileSuffix + ".dat");
			FileStream preferences;
			if (localFile.exists()) {
				if (guard != 0) {
					throw new IllegalStateException();
				}

				try {
					preferences = new FileStream(localFile, "rw", 10000L);
					return preferences;
				} catch (IOException ignored) {
					;
				}
			}

			String buildSuffix = "";
			// The build suffix depends on SampleHistory.instanceTally: one value selects _rc,
			// another _wip, and any other none, so each kind of build keeps its own shared file.
			if (33 == 1958466237 * SampleHistory.instanceTally) {
				if (guard != 0) {
					throw new IllegalStateException();
				}

				buildSuffix = "_rc";
			} else if (1958466237 * SampleHistory.instanceTally == 34) {
				if (guard != 0) {
					throw new IllegalStateException();
				}

				buildSuffix = "_wip";
			}

			File sharedFile = new File(CacheSettings.homeDirectory, "jagex_" + gameName + "_preferences" + fileSuffix + buildSuffix + ".dat");
			if (!ignoreShared && sharedFile.exists()) {
				if (guard != 0) {
					throw new IllegalStateException();
				}

				try {
					preferences = new FileStream(sharedFile, "rw", 10000L);
					return preferences;
				} catch (IOException ignored) {
					;
				}
			}

			// This last attempt has no fallback: an IOException becomes a RuntimeException, which
			// is then wrapped.
			try {
				preferences = new FileStream(localFile, "rw", 10000L);
				return preferences;
			} catch (IOException failure) {
				throw new RuntimeException();
			}
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "bq.l(" + ')');
		}
	}

	abstract int elapsedTicks(int intervalGuess, int maxTicks);

	abstract int scaleValue(int value, int factor);

	/**
	 * Falls back to the widget's own drag parent when skipNodes returns null.
	 */
	static Actor2 resolveParentFrame(Actor2 widget, byte guard) {
		try {
			Actor2 resolved = MapRegionLoader.skipNodes(widget, (byte) 37);
			if (resolved == null) {
				// Callers pass guard 12; any other value throws when the fallback is needed.
				if (guard != 12) {
					throw new IllegalStateException();
				}

				resolved = widget.dragParent;
			}

			return resolved;
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "bq.cc(" + ')');
		}
	}

	abstract int clampValue(int value, int step);

	abstract void start();

	/**
	 * Catches Throwable rather than only Exception, so errors raised while constructing FrameTimer
	 * still yield a SampleHistory.
	 */
	static Platform createTimer() {
		try {
			return new FrameTimer();
		} catch (Throwable failure) {
			return new SampleHistory();
		}
	}

	public static TransparentSprite loadSprite(Archive spriteArchive, Archive indexArchive, String spriteName, String spriteFile, int guard) {
		try {
			// Looks up the group by spriteName, then the file by spriteFile inside that group, and
			// loads that entry using both archives.
			int groupId = spriteArchive.getGroupId(spriteName, (byte) -70);
			int fileId = spriteArchive.getFileId(groupId, spriteFile, (short) -24574);
			return StartupLoader.loadModel(spriteArchive, indexArchive, groupId, fileId, 1958746787);
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "bq.u(" + ')');
		}
	}

	static Platform createDefaultTimer() {
		try {
			// Same fallback choice as createTimer.
			return new FrameTimer();
		} catch (Throwable failure) {
			return new SampleHistory();
		}
	}

	public static Object wrapArchive(byte[] sourceBytes, boolean copyRequired, int guard) {
		try {
			// Returns null for null input. Arrays over 136 bytes become a DirectByteBuffer while
			// direct buffers are enabled; otherwise the method returns the array itself, or a copy
			// when copyRequired. A 200-byte array gives a buffer and a 100-byte array gives a byte
			// array.
			if (sourceBytes == null) {
				if (guard == -1665136759) {
					throw new IllegalStateException();
				}

				return null;
			} else {
				if (sourceBytes.length > 136) {
					if (guard == -1665136759) {
						throw new IllegalStateException();
					}

					if (!AbstractBuffer.disabled) {
						if (guard == -1665136759) {
							throw new IllegalStateException();
						}

						try {
							AbstractBuffer buffer = new DirectByteBuffer();
							buffer.loadBytesAt(sourceBytes, -1382136180);
							return buffer;
						} catch (Throwable failure) {
							// The first failure disables direct buffers for every later call,
							// which then falls through to the byte-array result.
							AbstractBuffer.disabled = true;
						}
					}
				}

				if (copyRequired) {
					if (guard == -1665136759) {
						throw new IllegalStateException();
					}

					int byteLength = sourceBytes.length;
					byte[] copy = new byte[byteLength];
					System.arraycopy(sourceBytes, 0, copy, 0, byteLength);
					return copy;
				} else {
					return sourceBytes;
				}
			}
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "bq.i(" + ')');
		}
	}

	// Packs the letters and digits of the text into a base-37 number and decodes it back,
	// dropping other characters and trailing zero digits.
	public static String encodeBase37(CharSequence text, short guard) {
		try {
			// Letters of either case map to digits 1 to 26 and 0-9 to 27 to 36, so "ab" gives
			// 1·37+2 = 39. Any other character still shifts the value, leaving a zero digit.
			// Callers pass guard below 1000.
			long binary = 0L;
			int length = text.length();

			for (int cpos = 0; cpos < length; ++cpos) {
				binary *= 37L;
				char ch = text.charAt(cpos);
				if (ch >= 'A' && ch <= 'Z') {
					if (guard >= 1000) {
						throw new IllegalStateException();
					}

					binary += (long) (ch + 1 - 65);
				} else if (ch >= 'a' && ch <= 'z') {
					if (guard >= 1000) {
						throw new IllegalStateException();
					}

					binary += (long) (ch + 1 - 97);
				} else if (ch >= '0') {
					if (guard >= 1000) {
						throw new IllegalStateException();
					}

					if (ch <= '9') {
						binary += (long) (ch + 27 - 48);
					}
				}

				// Once the value reaches this limit the loop stops, and the remaining characters
				// are ignored.
				if (binary >= 177917621779460413L) {
					if (guard >= 1000) {
						throw new IllegalStateException();
					}

					break;
				}
			}

			// Strips trailing zero digits, so "a" followed by a space gives 37, which reduces to
			// 1; a value of zero stops the loop.
			while (binary % 37L == 0L) {
				if (guard >= 1000) {
					throw new IllegalStateException();
				}

				if (binary == 0L) {
					break;
				}

				binary /= 37L;
			}

			String name = NameCodec.decodeBase37(binary);
			// A null decode result is returned as an empty string.
			if (name == null) {
				if (guard >= 1000) {
					throw new IllegalStateException();
				}

				name = "";
			}

			return name;
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "bq.p(" + ')');
		}
	}

	Platform() {
		try {
			;
		} catch (RuntimeException exception) {
			throw client.wrapException(exception, "bq.<init>(" + ')');
		}
	}

}

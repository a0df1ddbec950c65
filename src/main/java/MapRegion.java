/*
 * Loads map region records by id from group 14 of a static archive and keeps decoded records in a
 * 64-entry cache, caching even those with no data. The loadRegion, loadSprite and loadMapRegion
 * loaders run the same steps and differ only in the mode byte they pass to readFields, which
 * ignores it. Each record is an opcode stream ended by a zero byte, and only opcode 1 carries
 * data: an unsigned short for plane, then two unsigned bytes for offsetX and offsetY. The archive
 * must be set through one of the setters before any loader runs. The class also holds a
 * Windows-1252 encoder and a helper that detaches input listeners.
 */
import java.awt.Component;

public class MapRegion extends Node {
	
	static Archive archive;
	static int[][][] tileData;
	public int offsetX;
	/**
	 * Keyed by region id; its capacity equals the CACHE_CAPACITY literal.
	 */
	static ObjectCache cache=new ObjectCache(64);
	public int offsetY;
	static final int CACHE_CAPACITY=64;
	static Actor2 primaryStore;
	static final int MAX_SIZE=1048576;
	public int plane;
	static Actor2 secondaryStore;

	/**
	 * On a miss with no data, a region with zero plane and offsets is still cached, so the id is
	 * not fetched again.
	 */
	public static MapRegion loadRegion(int id) {
		MapRegion region=(MapRegion)MapRegion.cache.get(id);
		if(null!=region) {
			return region;
		}
		else {
			byte[] data=MapRegion.archive.getFile(14, id, -2058537353);
			region=new MapRegion();
			if(null!=data) {
				region.readFields(new Buffer(data), (byte)-9);
			}
			MapRegion.cache.put(region, id);
			return region;
		}
	}

	/**
	 * The mode byte is never read; opcodes are decoded until a zero byte.
	 */
	void readFields(Buffer buffer, byte mode) {
		try {
			while (true) {
				int opcode = buffer.readUnsignedByte(-1716897381);
				if (0 == opcode) {
					return;
				}
				readField(buffer, opcode, -1092244563);
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("am.a(").append(')').toString());
		}
	}

	// Maps a character to its Windows-1252 byte, or '?' when it has none.
	public static byte encodeCp1252(char ch, short variant) {
		try {
			// Variant 402 throws on almost every branch, so callers must pass another value. Codes
			// 1 to 127 return unchanged; char 0 fails this test and, matching no later case, comes
			// out as 63.
			if (ch > '\0') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				if (ch < '\u0080') {
					return (byte) ch;
				}

				if (variant == 402) {
					throw new IllegalStateException();
				}
			}

			// Codes 0xA0 to 0xFF keep their value through the byte cast, for example 0xE9 becomes
			// (byte)0xE9, which is -23.
			if (ch >= '\u00a0') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				if (ch <= '\u00ff') {
					return (byte) ch;
				}
			}

			// Characters outside Latin-1 that Windows-1252 places in 0x80 to 0x9F return negative
			// bytes, for example the euro sign gives -128, which is 0x80. Codes 0x80 to 0x9F
			// themselves match no case and return 63.
			if ('\u20ac' == ch) {
				return -128;
			} else if ('\u201a' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -126;
			} else if (ch == '\u0192') {
				return -125;
			} else if ('\u201e' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -124;
			} else if ('\u2026' == ch) {
				return -123;
			} else if ('\u2020' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -122;
			} else if ('\u2021' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -121;
			} else if ('\u02c6' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -120;
			} else if (ch == '\u2030') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -119;
			} else if (ch == '\u0160') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -118;
			} else if (ch == '\u2039') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -117;
			} else if ('\u0152' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -116;
			} else if (ch == '\u017d') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -114;
			} else if ('\u2018' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -111;
			} else if ('\u2019' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -110;
			} else if ('\u201c' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -109;
			} else if (ch == '\u201d') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -108;
			} else if ('\u2022' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -107;
			} else if ('\u2013' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -106;
			} else if (ch == '\u2014') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -105;
			} else if ('\u02dc' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -104;
			} else if (ch == '\u2122') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -103;
			} else if (ch == '\u0161') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -102;
			} else if (ch == '\u203a') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -101;
			} else if (ch == '\u0153') {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -100;
			} else if ('\u017e' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -98;
			} else if ('\u0178' == ch) {
				if (variant == 402) {
					throw new IllegalStateException();
				}

				return -97;
			} else {
				return 63;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("am.i(").append(')').toString());
		}
	}

	/**
	 * All three setters assign the same static field, so the last call wins for every loader.
	 */
	public static void setArchive(Archive archive) {
		MapRegion.archive=archive;
	}

	public static void setArchiveAlt(Archive archive) {
		MapRegion.archive=archive;
	}

	public static void setArchiveFallback(Archive archive) {
		MapRegion.archive=archive;
	}

	/**
	 * Same cache-or-fetch steps as loadRegion, also reading group 14 into a MapRegion.
	 */
	public static MapRegion loadSprite(int id) {
		MapRegion region=(MapRegion)MapRegion.cache.get(id);
		if(null!=region) {
			return region;
		}
		else {
			byte[] data=MapRegion.archive.getFile(14, id, -2109238354);
			region=new MapRegion();
			if(null!=data) {
				region.readFields(new Buffer(data), (byte)20);
			}
			MapRegion.cache.put(region, id);
			return region;
		}
	}

	MapRegion() {
	}

	/**
	 * Same cache-or-fetch steps as loadRegion.
	 */
	public static MapRegion loadMapRegion(int id) {
		MapRegion region=(MapRegion)MapRegion.cache.get(id);
		if(null!=region) {
			return region;
		}
		else {
			byte[] data=MapRegion.archive.getFile(14, id, -2068496557);
			region=new MapRegion();
			if(null!=data) {
				region.readFields(new Buffer(data), (byte)14);
			}
			MapRegion.cache.put(region, id);
			return region;
		}
	}

	/**
	 * Opcode loop identical to readFields, without exception wrapping.
	 */
	void readLoop(Buffer buffer) {
		while(true) {
			int opcode=buffer.readUnsignedByte(-1716897381);
			if(opcode == 0) {
				return;
			}

			this.readField(buffer, opcode, -1092244563);
		}
	}

	void readLoopAlt(Buffer buffer) {
		while(true) {
			int opcode=buffer.readUnsignedByte(-1716897381);
			if(opcode == 0) {
				return;
			}

			this.readField(buffer, opcode, -1092244563);
		}
	}

	void readLoopB(Buffer buffer) {
		while(true) {
			int opcode=buffer.readUnsignedByte(-1716897381);
			if(opcode == 0) {
				return;
			}

			this.readField(buffer, opcode, -1092244563);
		}
	}

	/**
	 * Decodes opcode 1 like readField without exception wrapping; the reads must stay in the order
	 * short, byte, byte to match the record layout.
	 */
	void readHeader(Buffer buffer, int opcode) {
		if(1 == opcode) {
			this.plane=-456618717 * buffer.readUnsignedShort((byte)30);
			this.offsetX=-1940314915 * buffer.readUnsignedByte(-1716897381);
			this.offsetY=807269445 * buffer.readUnsignedByte(-1716897381);
		}

	}

	void readHeaderAlt(Buffer buffer, int opcode) {
		if(1 == opcode) {
			this.plane=-456618717 * buffer.readUnsignedShort((byte)66);
			this.offsetX=-1940314915 * buffer.readUnsignedByte(-1716897381);
			this.offsetY=807269445 * buffer.readUnsignedByte(-1716897381);
		}

	}

	/**
	 * Detaches the mouse, motion and focus listeners held in GameConfig.inputListener and resets
	 * inputState to 0; the flag is unused.
	 */
	public static void clearListeners(Component component, int flag) {
		try {
			component.removeMouseListener(GameConfig.inputListener);
			component.removeMouseMotionListener(GameConfig.inputListener);
			component.removeFocusListener(GameConfig.inputListener);
			GameConfig.inputState = 0;
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("am.p(").append(')').toString());
		}
	}

	/**
	 * Any opcode other than 1 consumes no bytes, so the following byte is read as the next opcode.
	 */
	void readField(Buffer buffer, int opcode, int flag) {
		try {
			if (1 == opcode) {
				plane = buffer.readUnsignedShort((byte) 13) * -456618717;
				offsetX = buffer.readUnsignedByte(-1716897381) * -1940314915;
				offsetY = buffer.readUnsignedByte(-1716897381) * 807269445;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, new StringBuilder().append("am.l(").append(')').toString());
		}
	}
}

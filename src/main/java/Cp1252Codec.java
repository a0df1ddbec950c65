public class Cp1252Codec {

	static final int cyan = 43;
	static IndexedSprite[] cacheArray;
	public static final char[] cp1252Table = new char[] {'\u20ac', '\0', '\u201a', '\u0192', '\u201e', '\u2026', '\u2020', '\u2021', '\u02c6', '\u2030', '\u0160', '\u2039', '\u0152', '\0', '\u017d', '\0', '\0', '\u2018', '\u2019', '\u201c', '\u201d', '\u2022', '\u2013', '\u2014', '\u02dc', '\u2122', '\u0161', '\u203a', '\u0153', '\0', '\u017e', '\u0178'};
	static CacheOwner cacheHolder;
	public static RequestWorker handlerRef;

	// Writes one byte per char of text[start, end) into dest at offset; returns the number of bytes written.
	public static int encodeCp1252(CharSequence text, int start, int end, byte[] dest, int offset) {
		int count = end - start;

		for(int i = 0; i < count; ++i) {
			char c = text.charAt(i + start);
			if(c > 0 && c < 128 || c >= 160 && c <= 255) {
				dest[i + offset] = (byte)c;
			} else if(8364 == c) {
				dest[i + offset] = -128;
			} else if(8218 == c) {
				dest[i + offset] = -126;
			} else if(c == 402) {
				dest[offset + i] = -125;
			} else if(c == 8222) {
				dest[i + offset] = -124;
			} else if(8230 == c) {
				dest[offset + i] = -123;
			} else if(c == 8224) {
				dest[i + offset] = -122;
			} else if(c == 8225) {
				dest[i + offset] = -121;
			} else if(c == 710) {
				dest[i + offset] = -120;
			} else if(8240 == c) {
				dest[i + offset] = -119;
			} else if(352 == c) {
				dest[offset + i] = -118;
			} else if(8249 == c) {
				dest[i + offset] = -117;
			} else if(c == 338) {
				dest[i + offset] = -116;
			} else if(c == 381) {
				dest[offset + i] = -114;
			} else if(c == 8216) {
				dest[i + offset] = -111;
			} else if(8217 == c) {
				dest[offset + i] = -110;
			} else if(c == 8220) {
				dest[i + offset] = -109;
			} else if(8221 == c) {
				dest[i + offset] = (byte)-108;
			} else if(c == 8226) {
				dest[i + offset] = -107;
			} else if(8211 == c) {
				dest[i + offset] = -106;
			} else if(8212 == c) {
				dest[i + offset] = -105;
			} else if(c == 732) {
				dest[i + offset] = -104;
			} else if(8482 == c) {
				dest[i + offset] = -103;
			} else if(353 == c) {
				dest[offset + i] = -102;
			} else if(8250 == c) {
				dest[offset + i] = -101;
			} else if(c == 339) {
				dest[offset + i] = -100;
			} else if(382 == c) {
				dest[i + offset] = -98;
			} else if(c == 376) {
				dest[i + offset] = -97;
			} else {
				dest[offset + i] = 63;
			}
		}

		return count;
	}

	// Maps a single char to a byte.
	public static byte encodeCharToCp1252(char c) {
		int result;
		if(c > 0 && c < 128 || c >= 160 && c <= '\u00ff') {
			result = (byte)c;
		} else if('\u20ac' == c) {
			result = -128;
		} else if('\u201a' == c) {
			result = -126;
		} else if(c == '\u0192') {
			result = -125;
		} else if('\u201e' == c) {
			result = -124;
		} else if('\u2026' == c) {
			result = -123;
		} else if('\u2020' == c) {
			result = -122;
		} else if('\u2021' == c) {
			result = -121;
		} else if('\u02c6' == c) {
			result = -120;
		} else if(c == '\u2030') {
			result = -119;
		} else if(c == '\u0160') {
			result = -118;
		} else if(c == '\u2039') {
			result = -117;
		} else if('\u0152' == c) {
			result = -116;
		} else if(c == '\u017d') {
			result = -114;
		} else if('\u2018' == c) {
			result = -111;
		} else if('\u2019' == c) {
			result = -110;
		} else if('\u201c' == c) {
			result = -109;
		} else if(c == '\u201d') {
			result = -108;
		} else if('\u2022' == c) {
			result = -107;
		} else if('\u2013' == c) {
			result = -106;
		} else if(c == '\u2014') {
			result = -105;
		} else if('\u02dc' == c) {
			result = -104;
		} else if(c == '\u2122') {
			result = -103;
		} else if(c == '\u0161') {
			result = -102;
		} else if(c == '\u203a') {
			result = -101;
		} else if(c == '\u0153') {
			result = -100;
		} else if('\u017e' == c) {
			result = -98;
		} else if('\u0178' == c) {
			result = -97;
		} else {
			result = 63;
		}

		return (byte)result;
	}

	// Writes one byte per char of text[start, end) into dest at offset; returns the number of bytes written.
	public static int encodeLatin1Fallback(CharSequence text, int start, int end, byte[] dest, int offset) {
		int count = end - start;

		for(int i = 0; i < count; ++i) {
			char c = text.charAt(i + start);
			if(c > 0 && c < 128 || c >= 160 && c <= 255) {
				dest[i + offset] = (byte)c;
			} else if('\u20ac' == c) {
				dest[i + offset] = (byte)-128;
			} else if('\u201a' == c) {
				dest[offset + i] = (byte)-126;
			} else if(c == '\u0192') {
				dest[i + offset] = (byte)-125;
			} else if(c == '\u201e') {
				dest[offset + i] = (byte)-124;
			} else if('\u2026' == c) {
				dest[i + offset] = -123;
			} else if(c == '\u2020') {
				dest[offset + i] = (byte)-122;
			} else if(c == '\u2021') {
				dest[i + offset] = (byte)-121;
			} else if(c == '\u02c6') {
				dest[offset + i] = (byte)-120;
			} else if('\u2030' == c) {
				dest[offset + i] = -119;
			} else if('\u0160' == c) {
				dest[i + offset] = (byte)-118;
			} else if('\u2039' == c) {
				dest[i + offset] = (byte)-117;
			} else if(c == '\u0152') {
				dest[i + offset] = -116;
			} else if(c == '\u017d') {
				dest[offset + i] = -114;
			} else if(c == '\u2018') {
				dest[offset + i] = (byte)-111;
			} else if(c == '\u2019') {
				dest[i + offset] = -110;
			} else if(c == '\u201c') {
				dest[offset + i] = (byte)-109;
			} else if(c == '\u201d') {
				dest[i + offset] = (byte)-108;
			} else if(c == '\u2022') {
				dest[offset + i] = (byte)-107;
			} else if('\u2013' == c) {
				dest[offset + i] = (byte)-106;
			} else if('\u2014' == c) {
				dest[i + offset] = -105;
			} else if(c == '\u02dc') {
				dest[offset + i] = (byte)-104;
			} else if(c == '\u2122') {
				dest[i + offset] = (byte)-103;
			} else if('\u0161' == c) {
				dest[offset + i] = (byte)-102;
			} else if(c == '\u203a') {
				dest[offset + i] = (byte)-101;
			} else if(c == '\u0153') {
				dest[offset + i] = (byte)-100;
			} else if('\u017e' == c) {
				dest[offset + i] = (byte)-98;
			} else if(c == '\u0178') {
				dest[i + offset] = -97;
			} else {
				dest[i + offset] = 63;
			}
		}

		return count;
	}

	// Writes one byte per char of text[start, end) into dest at offset; returns the number of bytes written.
	public static int encodeCp1252Lenient(CharSequence text, int start, int end, byte[] dest, int offset) {
		int count = end - start;

		for(int i = 0; i < count; ++i) {
			char c = text.charAt(i + start);
			if(c > 0 && c < '\u0080' || c >= '\u00a0' && c <= '\u00ff') {
				dest[i + offset] = (byte)c;
			} else if(c == 8364) {
				dest[offset + i] = -128;
			} else if(c == 8218) {
				dest[i + offset] = -126;
			} else if(c == '\u0192') {
				dest[i + offset] = (byte)-125;
			} else if(c == '\u201e') {
				dest[offset + i] = (byte)-124;
			} else if(c == 8230) {
				dest[offset + i] = (byte)-123;
			} else if(c == '\u2020') {
				dest[offset + i] = (byte)-122;
			} else if(c == '\u2021') {
				dest[i + offset] = (byte)-121;
			} else if(c == '\u02c6') {
				dest[i + offset] = -120;
			} else if(c == '\u2030') {
				dest[offset + i] = (byte)-119;
			} else if(c == '\u0160') {
				dest[offset + i] = -118;
			} else if(c == '\u2039') {
				dest[i + offset] = -117;
			} else if(c == '\u0152') {
				dest[i + offset] = (byte)-116;
			} else if(c == 381) {
				dest[i + offset] = -114;
			} else if(c == '\u2018') {
				dest[i + offset] = (byte)-111;
			} else if(c == 8217) {
				dest[offset + i] = -110;
			} else if(c == '\u201c') {
				dest[offset + i] = (byte)-109;
			} else if(c == '\u201d') {
				dest[offset + i] = -108;
			} else if(c == 8226) {
				dest[offset + i] = -107;
			} else if(c == '\u2013') {
				dest[i + offset] = -106;
			} else if(c == '\u2014') {
				dest[offset + i] = -105;
			} else if(c == '\u02dc') {
				dest[i + offset] = -104;
			} else if(c == 8482) {
				dest[i + offset] = (byte)-103;
			} else if(c == '\u0161') {
				dest[i + offset] = (byte)-102;
			} else if(c == '\u203a') {
				dest[i + offset] = -101;
			} else if(c == '\u0153') {
				dest[i + offset] = -100;
			} else if(c == '\u017e') {
				dest[i + offset] = -98;
			} else if(c == 376) {
				dest[i + offset] = -97;
			} else {
				dest[i + offset] = 63;
			}
		}

		return count;
	}

	Cp1252Codec() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "es.<init>(" + ')');
		}
	}

	// Writes one byte per char of text[start, end) into dest at offset; returns the number of bytes written.
	public static int encodeCp1252Strict(CharSequence text, int start, int end, byte[] dest, int offset) {
		int count = end - start;

		for(int i = 0; i < count; ++i) {
			char c = text.charAt(i + start);
			if(c > 0 && c < 128 || c >= 160 && c <= 255) {
				dest[i + offset] = (byte)c;
			} else if('\u20ac' == c) {
				dest[i + offset] = -128;
			} else if('\u201a' == c) {
				dest[i + offset] = -126;
			} else if('\u0192' == c) {
				dest[offset + i] = -125;
			} else if(c == 8222) {
				dest[i + offset] = -124;
			} else if('\u2026' == c) {
				dest[offset + i] = -123;
			} else if('\u2020' == c) {
				dest[i + offset] = -122;
			} else if(c == '\u2021') {
				dest[i + offset] = -121;
			} else if('\u02c6' == c) {
				dest[i + offset] = -120;
			} else if(c == '\u2030') {
				dest[offset + i] = -119;
			} else if('\u0160' == c) {
				dest[i + offset] = -118;
			} else if(c == '\u2039') {
				dest[i + offset] = -117;
			} else if(c == '\u0152') {
				dest[offset + i] = -116;
			} else if(c == '\u017d') {
				dest[i + offset] = -114;
			} else if('\u2018' == c) {
				dest[offset + i] = -111;
			} else if('\u2019' == c) {
				dest[i + offset] = -110;
			} else if(c == '\u201c') {
				dest[offset + i] = -109;
			} else if('\u201d' == c) {
				dest[offset + i] = -108;
			} else if('\u2022' == c) {
				dest[offset + i] = -107;
			} else if('\u2013' == c) {
				dest[i + offset] = -106;
			} else if(c == '\u2014') {
				dest[offset + i] = -105;
			} else if('\u02dc' == c) {
				dest[offset + i] = -104;
			} else if(c == '\u2122') {
				dest[i + offset] = -103;
			} else if('\u0161' == c) {
				dest[i + offset] = -102;
			} else if(c == '\u203a') {
				dest[i + offset] = -101;
			} else if(c == '\u0153') {
				dest[i + offset] = -100;
			} else if(c == '\u017e') {
				dest[i + offset] = -98;
			} else if(c == '\u0178') {
				dest[i + offset] = -97;
			} else {
				dest[offset + i] = 63;
			}
		}

		return count;
	}

	// Maps a single char to a byte.
	public static byte encodeCharToCp1252Strict(char c) {
		int result;
		if(c > 0 && c < 128 || c >= 160 && c <= 255) {
			result = (byte)c;
		} else if('\u20ac' == c) {
			result = -128;
		} else if('\u201a' == c) {
			result = -126;
		} else if(c == '\u0192') {
			result = -125;
		} else if('\u201e' == c) {
			result = -124;
		} else if('\u2026' == c) {
			result = -123;
		} else if('\u2020' == c) {
			result = -122;
		} else if('\u2021' == c) {
			result = -121;
		} else if('\u02c6' == c) {
			result = -120;
		} else if(c == '\u2030') {
			result = -119;
		} else if('\u0160' == c) {
			result = -118;
		} else if(c == '\u2039') {
			result = -117;
		} else if('\u0152' == c) {
			result = -116;
		} else if(c == '\u017d') {
			result = -114;
		} else if('\u2018' == c) {
			result = -111;
		} else if('\u2019' == c) {
			result = -110;
		} else if('\u201c' == c) {
			result = -109;
		} else if(c == '\u201d') {
			result = -108;
		} else if('\u2022' == c) {
			result = -107;
		} else if('\u2013' == c) {
			result = -106;
		} else if(c == '\u2014') {
			result = -105;
		} else if('\u02dc' == c) {
			result = -104;
		} else if(c == '\u2122') {
			result = -103;
		} else if(c == '\u0161') {
			result = -102;
		} else if(c == '\u203a') {
			result = -101;
		} else if(c == '\u0153') {
			result = -100;
		} else if('\u017e' == c) {
			result = -98;
		} else if('\u0178' == c) {
			result = -97;
		} else {
			result = 63;
		}

		return (byte)result;
	}

	// Decodes length bytes starting at offset into a string, skipping zero bytes.
	public static String decodeCp1252Checked(byte[] bytes, int offset, int length) {
		char[] chars = new char[length];
		int count = 0;

		for(int i = 0; i < length; ++i) {
			int value = bytes[i + offset] & 255;
			if(0 != value) {
				if(value >= 128 && value < 160) {
					int mapped = Cp1252Codec.cp1252Table[value - 128];
					if(0 == mapped) {
						mapped = 63;
					}

					value = mapped;
				}

				chars[count++] = (char)value;
			}
		}

		return new String(chars, 0, count);
	}

	// Decodes length bytes starting at offset into a string, skipping zero bytes.
	public static String decodeLatin1(byte[] bytes, int offset, int length) {
		char[] chars = new char[length];
		int count = 0;

		for(int i = 0; i < length; ++i) {
			int value = bytes[i + offset] & 255;
			if(value != 0) {
				if(value >= 128 && value < 160) {
					char mapped = Cp1252Codec.cp1252Table[value - 128];
					if(0 == mapped) {
						mapped = 63;
					}

					value = mapped;
				}

				chars[count++] = (char)value;
			}
		}

		return new String(chars, 0, count);
	}

	// Decodes length bytes starting at offset into a string, skipping zero bytes.
	public static String decodeCp1252Fallback(byte[] bytes, int offset, int length) {
		char[] chars = new char[length];
		int count = 0;

		for(int i = 0; i < length; ++i) {
			int value = bytes[i + offset] & 255;
			if(0 != value) {
				if(value >= 128 && value < 160) {
					int mapped = Cp1252Codec.cp1252Table[value - 128];
					if(0 == mapped) {
						mapped = 63;
					}

					value = mapped;
				}

				chars[count++] = (char)value;
			}
		}

		return new String(chars, 0, count);
	}

	// Decodes length bytes starting at offset into a string, skipping zero bytes.
	public static String decodeLatin1Checked(byte[] bytes, int offset, int length) {
		char[] chars = new char[length];
		int count = 0;

		for(int i = 0; i < length; ++i) {
			int value = bytes[i + offset] & 255;
			if(0 != value) {
				if(value >= 128 && value < 160) {
					char mapped = Cp1252Codec.cp1252Table[value - 128];
					if('\u0000' == mapped) {
						mapped = 63;
					}

					value = mapped;
				}

				chars[count++] = (char)value;
			}
		}

		return new String(chars, 0, count);
	}
}

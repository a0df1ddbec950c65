/**
 * Static text helpers: formatting an int as dotted IPv4, concatenating a slice of a CharSequence
 * array, masking text with asterisks, hashing text, classifying characters, and parsing signed
 * integers in radix 2 to 36. Most methods exist as near-identical pairs or triples, so editing one
 * copy leaves its twins unchanged. Hashing passes each character through MapRegion.encodeCp1252,
 * and the decimal parsers delegate to CacheFiles.parseRadixInt. No mutable state is kept between
 * calls.
 */
public final class StringUtil {

	static final int OPAQUE_BYTE_MID = 171;
	public static final int OPAQUE_BYTE_HIGH = 215;
	public static final int OPAQUE_BYTE_LOW = 95;
	public static final int OPAQUE_INT = 19661187;

	public static String formatIpv4(int address) {
		// The >> shift keeps the sign, so each & 255 strips the sign extension; for example
		// -1062731775 (0xC0A80001) gives -64 from >> 24, masked to 192, and the whole call yields
		// 192.168.0.1.
		return (int) (address >> 24 & 255) + "." + (int) (address >> 16 & 255) + "." + (int) (address >> 8 & 255) + "."
				+ (int) (address & 255);
	}

	public static String joinRange(CharSequence[] parts, int offset, int count) {
		int end;
		// A zero count returns without touching the array; a negative count also ends with an
		// empty string because both loops are then skipped.
		if (count == 0) {
			return "";
		}
		// A single element is returned directly with no builder, rendering null as "null" just as
		// the multi-element path does.
		if (1 == count) {
			if (parts[offset] == null) {
				return "null";
			}
			return parts[offset].toString();
		}
		int length = 0;
		end = offset + count;
		// The first pass sizes the builder exactly, counting four characters per null, so
		// appending never has to grow it; indices offset to offset+count-1 must lie inside the
		// array or an ArrayIndexOutOfBoundsException is thrown.
		for (int i = offset; i < end; i++) {
			if (parts[i] == null) {
				length += "null".length();
			} else {
				length += parts[i].length();
			}
		}
		StringBuilder builder = new StringBuilder(length);
		for (int i = offset; i < end; i++) {
			if (null == parts[i]) {
				builder.append("null");
			} else {
				builder.append(parts[i]);
			}
		}
		String result = builder.toString();
		return result;
	}

	public static String maskChars(CharSequence text) {
		// One '*' per input char keeps the length unchanged, so empty input gives an empty string;
		// a null text throws NullPointerException at length().
		char[] masked = new char[text.length()];
		for (int i = 0; i < masked.length; i++) {
			masked[i] = (char) 42;
		}
		return new String(masked);
	}

	/**
	 * Same steps, results and index rules as joinRange.
	 */
	public static String concatRange(CharSequence[] parts, int offset, int count) {
		int end;
		if (count == 0) {
			return "";
		}
		if (1 == count) {
			if (parts[offset] == null) {
				return "null";
			}
			return parts[offset].toString();
		}
		int length = 0;
		end = offset + count;
		for (int i = offset; i < end; i++) {
			if (parts[i] == null) {
				length += "null".length();
			} else {
				length += parts[i].length();
			}
		}
		StringBuilder builder = new StringBuilder(length);
		for (int i = offset; i < end; i++) {
			if (null == parts[i]) {
				builder.append("null");
			} else {
				builder.append(parts[i]);
			}
		}
		String result = builder.toString();
		return result;
	}

	/**
	 * Same steps, results and index rules as joinRange.
	 */
	public static String appendRange(CharSequence[] parts, int offset, int count) {
		int end;
		if (count == 0) {
			return "";
		}
		if (1 == count) {
			if (parts[offset] == null) {
				return "null";
			}
			return parts[offset].toString();
		}
		int length = 0;
		end = offset + count;
		for (int i = offset; i < end; i++) {
			if (parts[i] == null) {
				length += "null".length();
			} else {
				length += parts[i].length();
			}
		}
		StringBuilder builder = new StringBuilder(length);
		for (int i = offset; i < end; i++) {
			if (null == parts[i]) {
				builder.append("null");
			} else {
				builder.append(parts[i]);
			}
		}
		String result = builder.toString();
		return result;
	}

	/**
	 * Any construction throws an Error, leaving only static access.
	 */
	StringUtil() throws Throwable {
		throw new Error();
	}

	/**
	 * Compares against the code points of '0' and '9', the same range isDigitChar tests.
	 */
	public static boolean isAsciiDigit(char c) {
		return c >= 48 && c <= 57;
	}

	public static String maskAll(CharSequence text) {
		char[] masked = new char[text.length()];
		for (int i = 0; i < masked.length; i++) {
			masked[i] = (char) 42;
		}
		return new String(masked);
	}

	// Multiplier-31 hash over the encoded value of each character.
	public static int computeHash(CharSequence text) {
		int hash = 0;
		for (int i = 0; i < text.length(); i++) {
			// Empty text hashes to 0, and the arithmetic wraps silently on int overflow instead of
			// failing.
			hash = (hash << 5) - hash + MapRegion.encodeCp1252(text.charAt(i), (short) -1455);
		}
		return hash;
	}

	public static int parseDecimal(CharSequence text) {
		// Radix is fixed at 10 with the flag true; the three decimal parsers differ only in their
		// final constant.
		return CacheFiles.parseRadixInt(text, 10, true, -2072274219);
	}

	public static int parseDecimalSafe(CharSequence text) {
		return CacheFiles.parseRadixInt(text, 10, true, -2031606037);
	}

	public static int computeHashB(CharSequence text) {
		int hash = 0;
		for (int i = 0; i < text.length(); i++) {
			hash = (hash << 5) - hash + MapRegion.encodeCp1252(text.charAt(i), (short) -9929);
		}
		return hash;
	}

	public static int computeHashC(CharSequence text) {
		int hash = 0;
		for (int i = 0; i < text.length(); i++) {
			hash = (hash << 5) - hash + MapRegion.encodeCp1252(text.charAt(i), (short) -9718);
		}
		return hash;
	}

	public static int parseDecimalChecked(CharSequence text) {
		return CacheFiles.parseRadixInt(text, 10, true, -2114748874);
	}

	public static boolean isDigitChar(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Accepts 32 to 126, 160 to 255 and five further code points above 255; everything else,
	 * including control codes 0 to 31 and 127 to 159, returns false.
	 */
	public static boolean isPrintableChar(char c) {
		if (c >= 32 && c <= 126) {
			return true;
		}
		if (c >= 160 && c <= 255) {
			return true;
		}
		if (c == 8364 || '\u0152' == c || '\u2014' == c || '\u0153' == c || '\u0178' == c) {
			return true;
		}
		return false;
	}

	public static boolean isExtendedPrintable(char c) {
		if (c >= 32 && c <= 126) {
			return true;
		}
		if (c >= 160 && c <= 255) {
			return true;
		}
		if (c == 8364 || '\u0152' == c || '\u2014' == c || '\u0153' == c || '\u0178' == c) {
			return true;
		}
		return false;
	}

	/**
	 * Same algorithm as parseRadix, with the plus flag named hasPlus.
	 */
	public static int parseRadixPlus(CharSequence s, int radix, boolean hasPlus) {
		if (radix < 2 || radix > 36) {
			throw new IllegalArgumentException("");
		}
		boolean negative = false;
		boolean hasDigits = false;
		int result = 0;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			int c = s.charAt(i);
			if (i == 0) {
				if (45 == c) {
					negative = true;
					continue;
				}
				if (43 == c && hasPlus) {
					continue;
				}
			}
			if (c >= 48 && c <= 57) {
				c -= 48;
			} else if (c >= 65 && c <= 90) {
				c -= 55;
			} else if (c >= 97 && c <= 122) {
				c -= 87;
			} else {
				throw new NumberFormatException();
			}
			if (c >= radix) {
				throw new NumberFormatException();
			}
			if (negative) {
				c = -c;
			}
			int prev = result;
			result = result * radix + c;
			if (result / radix != prev) {
				throw new NumberFormatException();
			}
			hasDigits = true;
		}
		if (!hasDigits) {
			throw new NumberFormatException();
		}
		return result;
	}

	// Parses a signed integer in the given radix (2..36), optionally allowing a leading '+', and rejects overflow.
	public static int parseRadix(CharSequence s, int radix, boolean allowPlus) {
		if (radix < 2 || radix > 36) {
			throw new IllegalArgumentException("");
		}
		boolean negative = false;
		boolean hasDigits = false;
		int result = 0;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			int c = s.charAt(i);
			// A sign is honoured only at index 0; a '+' is skipped only when allowPlus is true,
			// otherwise it falls through and fails as a non-digit.
			if (i == 0) {
				if (45 == c) {
					negative = true;
					continue;
				}
				if (43 == c && allowPlus) {
					continue;
				}
			}
			// Digits and letters of either case map to 0 to 35, so 'A' and 'a' both become 10 and
			// 'z' becomes 35; any value not below radix is rejected next.
			if (c >= 48 && c <= 57) {
				c -= 48;
			} else if (c >= 65 && c <= 90) {
				c -= 55;
			} else if (c >= 97 && c <= 122) {
				c -= 87;
			} else {
				throw new NumberFormatException();
			}
			if (c >= radix) {
				throw new NumberFormatException();
			}
			// Accumulating negatively lets the minimum int parse: for "-2147483648" the last step
			// takes -214748364 to -2147483648, and dividing back by 10 matches, whereas
			// "2147483648" wraps to -2147483648, divides back to -214748364, mismatches 214748364
			// and throws.
			if (negative) {
				c = -c;
			}
			int prev = result;
			result = result * radix + c;
			if (result / radix != prev) {
				throw new NumberFormatException();
			}
			hasDigits = true;
		}
		// A string that is empty or holds only a sign has no digits and is rejected.
		if (!hasDigits) {
			throw new NumberFormatException();
		}
		return result;
	}

	/**
	 * Same algorithm as parseRadix.
	 */
	public static int parseRadixMinus(CharSequence s, int radix, boolean allowPlus) {
		if (radix < 2 || radix > 36) {
			throw new IllegalArgumentException("");
		}
		boolean negative = false;
		boolean hasDigits = false;
		int result = 0;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			int c = s.charAt(i);
			if (i == 0) {
				if (45 == c) {
					negative = true;
					continue;
				}
				if (43 == c && allowPlus) {
					continue;
				}
			}
			if (c >= 48 && c <= 57) {
				c -= 48;
			} else if (c >= 65 && c <= 90) {
				c -= 55;
			} else if (c >= 97 && c <= 122) {
				c -= 87;
			} else {
				throw new NumberFormatException();
			}
			if (c >= radix) {
				throw new NumberFormatException();
			}
			if (negative) {
				c = -c;
			}
			int prev = result;
			result = result * radix + c;
			if (result / radix != prev) {
				throw new NumberFormatException();
			}
			hasDigits = true;
		}
		if (!hasDigits) {
			throw new NumberFormatException();
		}
		return result;
	}

	/**
	 * Same ranges and extra code points as isPrintableChar.
	 */
	public static boolean isPrintableCharAlt(char c) {
		if (c >= 32 && c <= 126) {
			return true;
		}
		if (c >= 160 && c <= 255) {
			return true;
		}
		if (c == 8364 || '\u0152' == c || '\u2014' == c || '\u0153' == c || '\u0178' == c) {
			return true;
		}
		return false;
	}

}

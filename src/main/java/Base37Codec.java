/**
 * Normalizes text to a canonical name: normalizeName packs letters and digits into a base-37 long
 * and hands it to NameCodec.decodeBase37 to rebuild the string, and charTable gives the character
 * for each base-37 digit.
 */
public final class Base37Codec {

    public static final char[] charTable = new char[]{'_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    static final int MAX_CHARS = 12;

    public static final int LIMIT_A = 233;
    public static final int LIMIT_B = 64;

    Base37Codec() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "ep." + "<init>(" + ')');
        }
    }

    public static String normalizeName(CharSequence sequence) {
        long value = 0L;
        int length = sequence.length();
        for (int i = 0; i < length; ++i) {
            value *= 37L;
            // Letters of either case give 1 to 26 and digits give 27 to 36, matching charTable,
            // while any other character adds 0. So "ab" gives 39 and "a b" gives 1371, but "ab "
            // collapses back to 39 once trailing zero digits are stripped.
            char c = sequence.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                value += c + 1 - 'A';
            } else if (c >= 'a' && c <= 'z') {
                value += 1 + c - 'a';
            } else if (c >= '0' && c <= '9') {
                value += 27 + c - 48;
            }
            if (value >= 177917621779460413L) break;
        }
        // Drop trailing padding characters before decoding.
        while (value % 37L == 0L && value != 0L) value /= 37L;
        String name = NameCodec.decodeBase37(value);
        if (name == null) name = "";
        return name;
    }
}

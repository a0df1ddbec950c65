/**
 * The order of characters when the scripts sort names: by letter, each capital right after its
 * small letter.
 */
public class CharOrder {

	static int getSortKey(char c, int language, int guard) {
		if (Character.isUpperCase(c)) {
			// Example: 'a' gives 194 and 'A' gives 195, so 'b' (196) comes after both.
			return (Character.toLowerCase(c) << 1) + 1;
		}

		return c << 1;
	}
}

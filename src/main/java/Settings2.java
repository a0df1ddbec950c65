/**
 * Shared text pieces of the player menu entries, and the size of the clan channel.
 */
public final class Settings2 {
	/**
	 * These surround the level shown in a player's menu entry.
	 */
	static String levelTagStart = "(";
	static String levelTagEnd = ")";
	/** Between the selected item or spell and the target of "use". */
	static String useSeparator = "->";
	static int clanMemberCount;
}

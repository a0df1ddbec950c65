/**
 * Words of the right-click menu and of the hover text above the scene.
 */
final class MenuStrings {
	static String cancelOption = "Cancel";
	static String menuTitle = "Choose an action";
	/**
	 * Starts with a space, so it stays apart from the text placed before it.
	 */
	static String moreOptionsSuffix = " more";
	static String targetSeparator = " ";
	static String walkHereOption = "Walk here";
	static String examineOption = "Examine";
}

/**
 * The words of the title screen: the world list, the loading bar and the login panels.
 */
final class LoginStrings {
	static String TEXT_TITLE = "Select a world";
	/**
	 * Label for a members world; the next field is the label for a free one.
	 */
	static String TEXT_PLAY = "Members world";
	static String TEXT_OPTIONS = "Free world";
	/**
	 * Headings of the four world-list columns.
	 */
	static String TEXT_SLOT_ONE = "World";
	static String TEXT_SLOT_TWO = "Players";
	static String TEXT_SLOT_THREE = "Location";
	static String TEXT_SLOT_FOUR = "Type";
	static String TEXT_BACK = "Back";
	/**
	 * Status words for a world that is off or full.
	 */
	static String TEXT_EMPTY = "OFF";
	static String TEXT_ERROR = "FULL";
	static String TEXT_LOADING = "Loading, please wait";
	static String TEXT_MESSAGE = "Welcome";
	/**
	 * The two choices offered under the welcome text.
	 */
	static String TEXT_OK = "New user";
	static String TEXT_CANCEL = "Existing user";
	/**
	 * Ends with a space so typed text does not touch the label; the password label ends with one
	 * too.
	 */
	static String TEXT_PROMPT = "Name: ";
	static String TEXT_CODE_PREFIX = "Password: ";
	static String TEXT_CONFIRM = "Log in";
	/**
	 * Heading and four lines of the note shown for a new account (screenState 3).
	 */
	static String TEXT_SELECT = "Making an account";
	static String TEXT_OPTION_ONE = "To play, you need an account.";
	static String TEXT_OPTION_TWO = "The operator of the server";
	static String TEXT_OPTION_THREE = "can make one for you; then";
	static String TEXT_OPTION_FOUR = "come back here and log in.";
	static String TEXT_WORLD = "World";
	static String TEXT_YES = "Loading...";
	static String TEXT_NO = "Click to switch";
}

/**
 * The three message lines the login form shows when it opens, when a field is empty and while
 * the login is sent.
 */
final class Strings {
	/**
	 * Each message is three lines drawn one above another; an empty string leaves its line blank.
	 */
	static String loginPrompt1 = "Enter your name";
	static String loginPrompt2 = "and your password.";
	static String loginPrompt3 = "";
	/**
	 * The empty first and third lines put the single warning on the middle line.
	 */
	static String usernameEmpty1 = "";
	static String usernameEmpty2 = "Please enter your name.";
	static String usernameEmpty3 = "";
	static String passwordEmpty1 = "";
	static String passwordEmpty2 = "Please enter your password.";
	static String passwordEmpty3 = "";
	static String loginAttempt1 = "";
	static String loginAttempt2 = "Connecting to the server...";
	static String loginAttempt3 = "";
}

/**
 * Holds the setter of the three message lines of the login screen.
 */
public class SoundBank {

	/**
	 * Overwrites all three LoginScreen lines together, so no line of an earlier message is left.
	 */
	static void setMessage(String line1, String line2, String line3, byte guard) {
		LoginScreen.titleLine1 = line1;
		LoginScreen.titleLine2 = line2;
		LoginScreen.titleLine3 = line3;
	}
}

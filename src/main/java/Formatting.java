/**
 * The text cursor shown after a login field while it blinks on.
 */
public class Formatting {

	/**
	 * Not final, so code may replace it at run time.
	 */
	static String cursorText = "|";
}

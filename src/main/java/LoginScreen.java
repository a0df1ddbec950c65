/**
 * State of the title screen: the world list, the login form and the fire animation.
 */
final class LoginScreen {
	static boolean worldSelectOpen;
	/** The world under the pointer (stored x628632913), -1 for none. */
	static int hoveredIndex = -628632913;
	static int blockerCount;
	/** The world list's sort: columns in order of precedence, and 1 ascending / 0 descending. */
	static int[] tabSelection = {0, 1, 2, 3};
	/**
	 * One sort direction per entry of tabSelection, in the same order; every column starts at 1.
	 */
	static int[] tabSubSelection = {1, 1, 1, 1};
	/** 0 the welcome panel, 2 the login form, 3 the new-account note (stored x1557521487). */
	static int screenState;
	/** 0 the name field, 1 the password field (stored x1237351465). */
	static int focusedField;
	/**
	 * Both fields start as empty strings, not null, so length checks and concatenation work before
	 * any input arrives.
	 */
	static String username = "";
	static String password = "";
	/**
	 * Holds letters, digits, most punctuation and a final space; the double quote and the
	 * backslash are escaped in the literal.
	 */
	static String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
	static String titleLine1 = "";
	static String titleLine2 = "";
	static String titleLine3 = "";
	/** Ticks of input handling since the title was last drawn (stored x726881785). */
	static int pendingShake;
	static int effectTimerA;
	static int effectTimerB;
	/**
	 * Fixed at 256 entries, so every index into it has to stay in 0 to 255.
	 */
	static int[] waveBuffer = new int[256];
	static int wavePhase;
	static int waveOffset;
	static int rainCounter;
	/**
	 * Null until something assigns it; no size is fixed here.
	 */
	static int[] blurBuffer;
}

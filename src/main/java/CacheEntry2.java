/**
 * A sub-interface opened inside a component, kept in client.subInterfaces under the id of that
 * component. The class also holds the name normaliser used to compare player names, and the
 * reader of the world list.
 */
public class CacheEntry2 extends Node {

	static ByteFrameReader tableReader;

	static int lookHeightOffset;

	/** The group shown inside the component. */
	int groupId;

	/** 0 and 3 are closed together with the main interface. */
	int type;

	/**
	 * The form names are compared in: spaces and underscores become single spaces, the ends are
	 * trimmed and letters are lower case. Null, or a name with no letter or digit, gives null.
	 */
	static String normalizeName(String name, Object format, int guard) {
		try {
			if (name == null) {
				return null;
			}

			StringBuilder builder = new StringBuilder(name.length());
			boolean space = false;
			boolean valid = false;
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (c == ' ' || c == '_') {
					// A separator only marks a pending space once text exists, and the space is
					// written before the next character, so separators at either end are dropped
					// and runs of them become one: "__Bob  _Smith_" gives "bob smith".
					space = builder.length() > 0;
					continue;
				}

				if (space) {
					builder.append(' ');
					space = false;
				}

				// Other characters are kept but do not make the name valid, so "-" alone gives
				// null.
				if (Character.isLetterOrDigit(c)) {
					valid = true;
				}

				builder.append(Character.toLowerCase(c));
			}

			return valid ? builder.toString() : null;
		} catch (RuntimeException e) {
			// Any runtime error is rethrown, wrapped with this method's label.
			throw client.wrapException(e, "CacheEntry2.normalizeName(" + ')');
		}
	}

	/**
	 * Runs a command typed as "::name" in the chat box on this machine; nothing is sent. The one
	 * local setting the client reads and nothing else sets is the debug view of
	 * ObjectDefinition.updateInterface (client.widgetDebugMode 3: redrawn slots outlined), which
	 * "::widgetdebug" turns on and off.
	 */
	static void runCommand(String command, int guard) {
		// Matched without regard to case; any other command does nothing.
		if (command.equalsIgnoreCase("::widgetdebug")) {
			// A mode of 3 goes to 0, and any other mode goes to the one stored value set here.
			client.widgetDebugMode = client.widgetDebugMode * 2065074631 == 3 ? 0 : 1356543973;
		}
	}

	/** Drops the enum definitions that scripts read, so they are read again from the archive. */
	static void clearCache(byte guard) {
		EntityDefinition.cache.clear();
	}
}

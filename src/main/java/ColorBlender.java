/**
 * A grab-bag holder: the handle of cache archive 7 (models), leaving spell-target mode, friend
 * name lookup and the second letter of ligatures for name comparison.
 */
public class ColorBlender {

	static Archive archive7;

	/**
	 * Leaves spell-target mode, if on, and redraws the spell's component; its onTargetLeave
	 * handler runs (its onTargetEnter ran as the mode began, ClientActions opcode 25).
	 */
	static void reset(byte guard) {
		// Nothing happens unless spell-target mode is on.
		if (client.spellSelected) {
			// The flag is cleared before the handler runs, so the handler sees the mode as ended.
			client.spellSelected = false;
			// The spell's component is found from SoftRaster.cursorY and client.selectionX.
			Actor2 spell = VarbitHelper.getChildComponent(40174385 * SoftRaster.cursorY, -413499419 * client.selectionX, (byte) -57);
			ClientStateManager.flagEntityVisible(spell, -876726735);
			// onTargetLeave runs with both extra arguments set to 0.
			InterfaceSetup.run(spell, spell.onTargetLeave, 0, 0);
		}
	}

	/**
	 * Whether name (or a previous name) is on the friend list, compared as MapRegionLoader
	 * compares the ignore list.
	 */
	static boolean containsName(String name, short guard) {
		if (name == null) {
			return false;
		}

		// The name is normalized once; each friend's current and previous names are normalized per
		// comparison and matched ignoring case.
		name = CacheEntry2.normalizeName(name, client.nameFormat, -641568475);
		for (int i = 0; i < -1596862531 * client.friendCount; ++i) {
			FriendEntry entry = client.friends[i];
			if (name.equalsIgnoreCase(CacheEntry2.normalizeName(entry.name, client.nameFormat, -641568475))
					|| name.equalsIgnoreCase(CacheEntry2.normalizeName(entry.previousName, client.nameFormat, -641568475))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The second letter of a ligature (ArrowSprites.normalizeChar gives the first), else 0.
	 */
	static char expandChar(char c, int guard) {
		// Æ and Œ give E, æ and œ give e, and ß gives s, so each of these compares as two letters.
		if (c == '\u00c6' || c == '\u0152') {
			return 'E';
		} else if (c == '\u00e6' || c == '\u0153') {
			return 'e';
		} else if (c == '\u00df') {
			return 's';
		} else {
			return '\0';
		}
	}
}

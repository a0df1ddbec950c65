/**
 * Opening the right-click menu, and the letter folding used when script strings are compared.
 */
final class ArrowSprites {

	/**
	 * Opens the menu at the last click: wide enough for the title and the longest option, 15
	 * pixels per option plus 22 for the title strip and border, kept inside the 765 x 503 canvas.
	 */
	static void openMenu(int guard) {
		// The width starts at the title's, so a menu with no options is still as wide as its
		// title; each option's text is measured with its target when it has one.
		int count = client.menuOptionCount * 164584831;
		int width = ThreadUtil.sceneLoader.getTextWidth(MenuStrings.menuTitle);
		for (int option = 0; option < count; ++option) {
			String text = client.menuActions[option];
			if (client.menuTargets[option].length() > 0) {
				text = text + MenuStrings.targetSeparator + client.menuTargets[option];
			}

			int textWidth = ThreadUtil.sceneLoader.getTextWidth(text);
			if (textWidth > width) {
				width = textWidth;
			}
		}

		// Adds 8 pixels of margin to the widest text.
		width += 8;
		int height = 15 * count + 22;
		// Centres the menu on the click. The right edge is pulled in first and the left edge
		// clamped last, so a menu wider than 765 starts at 0. For example, a click at x 750 with
		// width 100 gives 700, and 700 + 100 > 765, so x becomes 665.
		int x = GameConfig.clickX * -1059697353 - width / 2;
		if (x + width > 765) {
			x = 765 - width;
		}

		if (x < 0) {
			x = 0;
		}

		// The top sits at the click. For example, 3 options give a height of 15 * 3 + 22 = 67; a
		// click at y 480 gives 547 > 503, so y becomes 436.
		int y = GameConfig.clickY * 2031134319;
		if (y + height > 503) {
			y = 503 - height;
		}

		if (y < 0) {
			y = 0;
		}

		// The position and size are stored in these fields, each through its own multiplier.
		client.menuOpen = true;
		FriendEntry.menuX = x * -530953189;
		Script.lastPacketId = y * -1973314973;
		CacheFiles.streamCount = width * -781476833;
		MenuSize.menuHeight = height * -1602724853;
	}

	/**
	 * The letter without its accent (Latin-1, Latin Extended-A), so that names compare equal
	 * however they are written; a ligature gives its first letter, the second comes from
	 * ColorBlender.expandChar. Any other character is returned unchanged.
	 */
	static char normalizeChar(char c, int language, int guard) {
		// The ranges follow the Latin-1 code points, uppercase then lowercase; U+00D7, U+00DE,
		// U+00F7 and U+00FE fall between them and come back unchanged.
		if (c >= '\u00c0' && c <= '\u00c6') {
			return 'A';
		} else if (c == '\u00c7') {
			return 'C';
		} else if (c >= '\u00c8' && c <= '\u00cb') {
			return 'E';
		} else if (c >= '\u00cc' && c <= '\u00cf') {
			return 'I';
		} else if (c == '\u00d0') {
			return 'D';
		} else if (c == '\u00d1') {
			return 'N';
		} else if (c >= '\u00d2' && c <= '\u00d6' || c == '\u00d8' || c == '\u0152') {
			return 'O';
		} else if (c >= '\u00d9' && c <= '\u00dc') {
			return 'U';
		} else if (c == '\u00dd' || c == '\u0178') {
			return 'Y';
		} else if (c == '\u00df') {
			// U+00DF lies among the uppercase code points but folds to lowercase s.
			return 's';
		} else if (c >= '\u00e0' && c <= '\u00e6') {
			return 'a';
		} else if (c == '\u00e7') {
			return 'c';
		} else if (c >= '\u00e8' && c <= '\u00eb') {
			return 'e';
		} else if (c >= '\u00ec' && c <= '\u00ef') {
			return 'i';
		} else if (c == '\u00f0') {
			return 'd';
		} else if (c == '\u00f1') {
			return 'n';
		} else if (c >= '\u00f2' && c <= '\u00f6' || c == '\u00f8' || c == '\u0153') {
			return 'o';
		} else if (c >= '\u00f9' && c <= '\u00fc') {
			return 'u';
		} else if (c == '\u00fd' || c == '\u00ff') {
			return 'y';
		} else if (c == '\u0160') {
			return 'S';
		} else if (c == '\u0161') {
			return 's';
		} else if (c == '\u017d') {
			return 'Z';
		} else if (c == '\u017e') {
			return 'z';
		}

		return c;
	}
}

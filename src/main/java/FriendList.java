/**
 * Holder of shared statics: the region x the coordinates were last rebased to (stored
 * x-1578523695), the second game port of the picked world (x1564421113), the machine
 * information sent at login, and the colour a player's combat level is shown in.
 */
final class FriendList {
	static int currentRegionX;
	static int secondaryPort;
	static SystemInfo systemInfo;

	/**
	 * The colour tag for another player's combat level as seen by a player of ownLevel: yellow
	 * when equal, shading to red as the other is up to 10 levels higher and to green as it is up
	 * to 10 levels lower.
	 */
	static String getLevelColorTag(int level, int ownLevel, int guard) {
		// The difference is clamped to -10..10, so a player 20 levels higher shows the same pure
		// red as one 10 higher.
		int difference = ownLevel - level;
		if (difference < -10) {
			difference = -10;
		} else if (difference > 10) {
			difference = 10;
		}

		int red = 255;
		int green = 255;
		if (difference < 0) {
			// Own level 50 and other 55: difference -5, so green is 255 * 5 / 10 = 127 while red
			// stays 255, giving orange.
			green = 255 * (10 + difference) / 10;
		} else if (difference > 0) {
			red = 255 * (10 - difference) / 10;
		}

		// Blue is always 0.
		return ColorTags.colorTag(red << 16 | green << 8, 500565468);
	}
}

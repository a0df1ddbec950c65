/**
 * Height of the open right-click menu (stored x-1602724853; ArrowSprites.openMenu sets it).
 */
final class MenuSize {
	/**
	 * The raw value is encoded; multiply it back before treating it as a height.
	 */
	static int menuHeight;
}

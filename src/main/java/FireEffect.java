/**
 * The title screen's flames: a heat value (0..255) per cell of a 128 * 256 strip; the palette
 * turns heat into colour when the strips are drawn beside the logo.
 */
public class FireEffect {

	/**
	 * Shared by every user of the flames; it stays null until some code allocates it.
	 */
	static int[] heatMap;
}

/**
 * How a player looks: the identity kit (or, with 0x100 added, item) worn in each of the twelve
 * body slots, the five colours and the gender.
 */
public final class PlayerAppearance {
	int[] kits = new int[12];
	int[] colours = new int[5];
	boolean female;

	/**
	 * A key for the model of this look, hashed from the gender, the kits and the colours, so that
	 * equal looks share one cached model.
	 */
	int getModelKey(byte guard) {
		int key = female ? 1 : 0;
		for (int slot = 0; slot < 12; slot++)
			key = key * 31 + kits[slot];
		for (int i = 0; i < 5; i++)
			key = key * 31 + colours[i];
		return key;
	}
}

/**
 * Static helpers work on shared data. One writes a value into a bit range of an entry in
 * BitFields.values, taking the entry index and the bit bounds from the definition returned by
 * DefinitionLoader.getMapRegion. The other fetches a widget, or one of its children by index.
 */
public class VarbitHelper {

	static final int SLOT_LIMIT = 11;
	public static final int CONFIG_LIMIT = 32;
	int rowCount;
	int slotIndex;
	int slotOffset;

	static ClientStateManager[] definitionCache;
	static final int CONST_1005 = 1005;
	public static final int CONST_239 = 239;

	VarbitHelper() {
		try {
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cz.<init>(" + ')');
		}
	}

	/**
	 * Values below zero or above the range's mask are stored as 0 rather than truncated.
	 */
	public static void setVarbitValue(int id, int value, int check) {
		try {
			MapRegion region = DefinitionLoader.getMapRegion(id, -2143417364);
			int index = region.plane * 495454859;
			int lowBit = region.offsetX * 1533072245;
			int highBit = region.offsetY * 1725234829;
			int mask = BitFields.masks[highBit - lowBit];
			if (value >= 0) {
				if (check >= -49872850) {
					throw new IllegalStateException();
				}

				if (value > mask) {
					if (check >= -49872850) {
						throw new IllegalStateException();
					}

					value = 0;
				}
			} else {
				value = 0;
			}

			// Clear the bit range and store the value within it
			mask <<= lowBit;
			// Bits outside the shifted mask keep their old values. For example, if the mask is
			// 0b1111 and lowBit is 4, value 9 writes 0x90 into bits 4 to 7.
			BitFields.values[index] = BitFields.values[index] & ~mask | value << lowBit & mask;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cz.p(" + ')');
		}
	}

	/**
	 * A childIndex of -1 returns the widget itself, even when it is null. A null widget, a null
	 * children array or an index past its end returns null.
	 */
	public static Actor2 getChildComponent(int id, int childIndex, byte check) {
		try {
			Actor2 component = AnimatedObject.getWidget(id, -1240893355);
			if (-1 == childIndex) {
				if (check >= 1) {
					throw new IllegalStateException();
				}

				return component;
			}

			if (component != null) {
				if (check >= 1) {
					throw new IllegalStateException();
				}

				if (null != component.children) {
					if (childIndex < component.children.length) {
						return component.children[childIndex];
					}

					if (check >= 1) {
						throw new IllegalStateException();
					}
				}
			}

			return null;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cz.p(" + ')');
		}
	}

}

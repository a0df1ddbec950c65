/**
 * The test CacheFileChecks.removeMatchingEntries makes on each menu entry when an interface
 * closes (the class keeps the name its caller uses).
 */
public class el {

	/**
	 * True when the entry's component is gone: its group is not loaded any more, as after
	 * StartupLoader.releaseSlot, or the component id is outside the component archive.
	 */
	static boolean by(int componentId, int guard) {
		// The high 16 bits of a component id give its group, so id 0x00050003 is group 5.
		int group = componentId >>> 16;
		// A null table or a group past its end also counts as gone, so the lookup never indexes
		// outside the array.
		return Actor2.loaded == null || group >= Actor2.loaded.length || !Actor2.loaded[group];
	}
}

/**
 * A node of the audio mixing tree. A source mixes (mixInto) or skips (skipSamples) samples and
 * names its children (firstChild, nextChild) so that SoundMixer can schedule the tree by level and
 * cost. The other names the subclasses override forward to these five.
 */
public abstract class AudioSource extends LinkedNode {

	/**
	 * Link in SoundMixer's priority groups; kept apart from the list links, since a source stays in
	 * its mixer's list while it is scheduled.
	 */
	AudioSource next;

	/**
	 * The priority this source is scheduled with; level() sets what share of it the children get.
	 */
	int priority;

	/**
	 * Set by SoundMixer for the sources that fit the mixing budget of the current pass.
	 */
	boolean active;

	SortedNode sortedNode;

	/**
	 * nextChild takes no argument, so the walk's position is held in the source itself; firstChild
	 * must be called to start each walk.
	 */
	protected abstract AudioSource firstChild();

	protected abstract AudioSource nextChild();

	/**
	 * The share (0..255) of the parent's priority that the children are scheduled with.
	 */
	protected abstract int level();

	/**
	 * Mixes length samples into buffer from offset; skipSamples moves the source forward by the
	 * same count without writing any buffer.
	 */
	protected abstract void mixInto(int[] buffer, int offset, int length);

	protected abstract void skipSamples(int length);

	/**
	 * The share of the mixing budget this source takes when it is scheduled.
	 */
	int cost() {
		// Every source costs 1 unless a subclass overrides this.
		return 1;
	}

	/**
	 * Each alias below only forwards to firstChild, nextChild, level, mixInto or skipSamples.
	 * Overriding one of those five changes all of its aliases, while overriding an alias changes
	 * only that name.
	 */
	protected AudioSource firstTarget() {
		return firstChild();
	}

	protected AudioSource getFirstReadyNode() {
		return firstChild();
	}

	protected AudioSource nextTarget() {
		return nextChild();
	}

	protected AudioSource nextNodeAlt() {
		return nextChild();
	}

	protected AudioSource findReadyNode() {
		return nextChild();
	}

	protected AudioSource peekNextNode() {
		return nextChild();
	}

	protected AudioSource advanceToReadyNode() {
		return nextChild();
	}

	protected AudioSource peekFollowing() {
		return nextChild();
	}

	protected AudioSource peekNext() {
		return nextChild();
	}

	protected AudioSource peekPrevious() {
		return nextChild();
	}

	/**
	 * Both this and getPosition return level(), the 0..255 share.
	 */
	protected int getMaximumLength() {
		return level();
	}

	protected int getPosition() {
		return level();
	}

	protected void mixChunk(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void mixBlock(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void mixSegment(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void mixSpan(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void mixWithScaling(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void mixWithFilter(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void mixWithRate(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void mixIntoUnsafe(int[] buffer, int offset, int length) {
		mixInto(buffer, offset, length);
	}

	protected void advanceMixed(int length) {
		skipSamples(length);
	}

	protected void skipSamplesUnsafe(int length) {
		skipSamples(length);
	}
}

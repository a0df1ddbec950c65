import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TaskScheduler extends LinkedNode {

	byte[][][] tiles;

	Method[] methods;

	int[] offsets;

	int count;

	int[] lengths;

	int[] sizes;

	int index;

	Field[] fields;

	static final int CAPACITY = 20;

	/**
	 * Builds an {@link AmbientSound} for the given frame at the given position and
	 * appends it to {@link AmbientSound#activeSounds}. Modes 1 and 3 swap the frame's
	 * x and y extents.
	 */
	static void schedule(int groupId, int fileId, int archiveId, FrameCache frame, int mode, int check) {
		// Any RuntimeException is rethrown wrapped through client.wrapException.
		try {
			AmbientSound node = new AmbientSound();
			node.plane = groupId * -327421095;
			node.minX = -240231808 * fileId;
			node.minY = -1610774400 * archiveId;
			int startX = 599975757 * frame.sizeX;
			int startY = 2041125445 * frame.sizeY;

			// Mode 1 swaps the origin axes without checking check. Every other mode throws
			// IllegalStateException unless check has the expected value. Mode 3 also swaps the
			// axes.
			if (mode != 1) {
				if (check != -1343811626) {
					throw new IllegalStateException();
				}
				if (mode == 3) {
					if (check != -1343811626) {
						throw new IllegalStateException();
					}
					startX = 2041125445 * frame.sizeY;
					startY = frame.sizeX * 599975757;
				}
			} else {
				startX = 2041125445 * frame.sizeY;
				startY = frame.sizeX * 599975757;
			}

			node.maxX = 1160488064 * (startX + fileId);
			node.maxY = (startY + archiveId) * 577904000;
			node.soundId = 706635189 * frame.width;
			node.range = -790564992 * frame.height;
			node.minDelay = 321236629 * frame.minDelay;
			node.maxDelay = -934263579 * frame.maxDelay;
			node.soundIds = frame.data;
			// Only a multi-object frame (with transforms) is attached and applied to the node.
			if (frame.transformIds != null) {
				if (check != -1343811626) {
					throw new IllegalStateException();
				}
				node.frame = frame;
				node.apply(684050861);
			}
			// The node is queued before its start time is set. Only nodes with data get a start
			// time, which mixes the stored delays with Math.random.
			AmbientSound.activeSounds.linkTail(node);
			if (null != node.soundIds) {
				node.delay = (391987077 * node.minDelay + (int) (Math.random() * (node.maxDelay * 1191255773 - 391987077 * node.minDelay))) * 37189687;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "fy.l(" + ')');
		}
	}

	TaskScheduler() {
		try {
		} catch (RuntimeException e) {
			throw client.wrapException(e, "fy.<init>(" + ')');
		}
	}
}

/**
 * A sound emitter placed with a map object: a box on a plane (in 1/128 tile) with an audible range,
 * a looping sound, and one-shots picked at random between minDelay and maxDelay. ObjectDefinition
 * starts, adjusts and stops its streams by the local player's distance.
 */
public class AmbientSound extends LinkedNode {

	static NodeList activeSounds = new NodeList();

	int plane;

	int minX;

	int minY;

	int maxX;

	int maxY;

	int soundId;

	int range;

	int minDelay;

	int maxDelay;

	int[] soundIds;

	int delay;

	/**
	 * The object definition of a multi-object, whose current form gives the sounds.
	 */
	FrameCache frame;

	SoundBlock stream;

	SoundBlock randomStream;

	/**
	 * Takes the sounds from the object's current form; a form without sounds silences the
	 * emitter.
	 */
	void apply(int guard) {
		// The old id tells, after the update, whether the looping stream must stop.
		int oldId = soundId * 657293871;
		int state = -1;
		// A varbit wins over a varp; with neither, state stays -1 and no form is picked.
		if (frame.varbit != -1) {
			state = RequestWorker.lookupTableValue(frame.varbit, (byte) 0);
		} else if (frame.varp != -1) {
			state = BitFields.values[frame.varp];
		}

		// A state outside transformIds, or a form id of -1, silences the emitter.
		int id = state >= 0 && state < frame.transformIds.length ? frame.transformIds[state] : -1;
		FrameCache current = id == -1 ? null : RequestWorker.loadDefinition(id, (byte) 1);
		if (current != null) {
			soundId = current.width * 706635189;
			range = current.height * -790564992;
			minDelay = current.minDelay * 321236629;
			maxDelay = current.maxDelay * -934263579;
			soundIds = current.data;
		} else {
			soundId = -1 * -221969201;
			range = 0;
			minDelay = 0;
			maxDelay = 0;
			soundIds = null;
		}

		// Only the looping stream is released, and only when the sound id changed; randomStream is
		// not touched here.
		if (soundId * 657293871 != oldId && stream != null) {
			PacketSender.taskQueue.releaseSource(stream);
			stream = null;
		}
	}
}

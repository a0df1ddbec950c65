/**
 * A moving character in the scene, the base of players and NPCs: fine position, the queued path,
 * the movement and main sequences, the spot graphic, orientation and the overhead state. The int
 * fields are stored encoded; their users read them with the matching multipliers, and the
 * initial values below are the encoded size 1, turn speed 32 and -1 for "none".
 */
public abstract class Actor extends DrawableNode {
	/**
	 * Fine position in encoded form; setRegion sets it to the tile's corner (tile times 128) plus
	 * an offset taken from size, so one tile spans 128 fine units.
	 */
	int x;
	int y;
	int size = 1766553527;
	/**
	 * Waypoint tiles with the newest at index 0; step shifts older entries toward higher indices,
	 * and the ten-slot arrays bound the path.
	 */
	int[] pathX = new int[10];
	int[] pathY = new int[10];
	boolean[] pathRunning = new boolean[10];
	int pathLength;
	int catchUpSteps;
	int orientation;
	int targetOrientation;
	int turnSpeed = 711799584;
	int interactingIndex = -1434011855;
	int faceX;
	int faceY;
	int readySequence;
	int idleSequence = 1702664007;
	int walkSequence = 1930387825;
	int walkBackSequence = 189088697;
	int walkLeftSequence = 1122651709;
	int walkRightSequence = 1944187589;
	int runSequence = -1884215269;
	int movementSequence = 1214319383;
	int movementFrame;
	int movementFrameCycle;
	int sequence = 1244183837;
	int sequenceFrame;
	int sequenceFrameCycle;
	int sequenceDelay;
	int sequenceLoops;
	int pendingSteps;
	boolean sequenceStretches;
	int graphic = -1923039093;
	int graphicFrame;
	int graphicFrameCycle;
	int graphicStartCycle;
	int graphicHeight;
	int forceMoveStartCycle;
	int forceMoveEndCycle;
	int health;
	int maxHealth;
	int healthBarCycle;
	String overheadText;
	int overheadTextCycle;
	int lastUpdateCycle;
	boolean drawFlag;
	/**
	 * Four parallel hit splat slots: type, damage and the cycle the splat shows until; a slot
	 * whose end cycle is at or before the current cycle is free.
	 */
	int[] hitSplatTypes = new int[4];
	int[] hitSplatDamages = new int[4];
	int[] hitSplatCycles = new int[4];

	/** Whether the actor has what it needs to be drawn (a definition or an appearance). */
	abstract boolean isReady(int guard);

	/**
	 * Shows a hit splat for 70 cycles from cycle. It takes the first of the four slots that has
	 * expired, or the oldest one when all are in use.
	 */
	final void addHitSplat(int type, int damage, int cycle, int guard) {
		// Starts at slot 0 and tracks the slot with the smallest end cycle, so with all four busy
		// the splat that ends soonest is replaced. Example: end cycles 105, 90, 120, 99 at cycle
		// 80 pick slot 1.
		int slot = 0;
		for (int i = 0; i < 4; i++) {
			// A slot that has already ended is taken at once and ends the search.
			if (hitSplatCycles[i] <= cycle) {
				slot = i;
				break;
			}
			if (hitSplatCycles[i] < hitSplatCycles[slot])
				slot = i;
		}
		hitSplatTypes[slot] = type;
		hitSplatDamages[slot] = damage;
		// Example: a splat added at cycle 500 shows until cycle 570.
		hitSplatCycles[slot] = cycle + 70;
	}

	/**
	 * Adds one step from the newest waypoint in direction 0 NW, 1 N, 2 NE, 3 W, 4 E, 5 SW, 6 S or
	 * 7 SE. The path keeps its newest waypoint at index 0 and holds at most ten.
	 */
	final void step(int direction, boolean run, byte guard) {
		// The new step starts from the newest waypoint, not from the fine position.
		int stepX = pathX[0];
		int stepY = pathY[0];
		// Directions 0, 3 and 5 lower x and 2, 4 and 7 raise it; 1 and 6 leave x alone, as 3 and 4
		// leave y. Example: direction 2 from (10, 10) gives (11, 11).
		if (direction == 0 || direction == 3 || direction == 5)
			stepX--;
		if (direction == 2 || direction == 4 || direction == 7)
			stepX++;
		if (direction <= 2)
			stepY++;
		if (direction >= 5)
			stepY--;
		// The decoded length grows only while it is under 9, so the shift below writes at most
		// index 9 and a full path drops its oldest waypoint.
		if (pathLength * 808648423 < 9)
			pathLength += 1205023959;
		// Copies from the end downward so each entry is moved before it is overwritten.
		for (int i = pathLength * 808648423; i > 0; i--) {
			pathX[i] = pathX[i - 1];
			pathY[i] = pathY[i - 1];
			pathRunning[i] = pathRunning[i - 1];
		}
		pathX[0] = stepX;
		pathY[0] = stepY;
		pathRunning[0] = run;
	}

	/**
	 * Puts the actor on tile (tileX, tileY) with an empty path; running marks the tile as
	 * reached by a running step.
	 */
	final void setRegion(int tileX, int tileY, boolean running, byte guard) {
		// Clearing the length and the catch-up count drops every queued step, leaving the given
		// tile as the only waypoint.
		pathLength = 0;
		catchUpSteps = 0;
		pathX[0] = tileX;
		pathY[0] = tileY;
		pathRunning[0] = running;
		// The size-based offset centres a larger actor on its footprint; the fine position is
		// stored encoded like the other int fields.
		int half = size * -1568308800;
		x = (tileX * 128 + half) * 1504015293;
		y = (tileY * 128 + half) * -388042699;
	}

	/**
	 * Opens archive index over the disk cache when its files are open (Resources, Settings),
	 * else over the update service alone. The flags are the Archive constructor's.
	 */
	static Archive openArchive(int index, boolean releaseGroups, boolean releaseFiles, boolean copyFiles, int guard) {
		// Both stores stay null when Resources.primary is absent, and the Archive then gets all
		// its data from the update service.
		SectorStore store = null;
		SectorStore masterStore = null;
		if (null != Resources.primary) {
			// A per-archive store needs a handler at this index; an index past Settings.handlers
			// or a null entry leaves store null.
			if (null != Settings.handlers && index < Settings.handlers.length && null != Settings.handlers[index]) {
				store = new SectorStore(index, Resources.primary, Settings.handlers[index], 1000000);
			}

			if (null != Resources.secondary) {
				// The master store is opened as index 255 over the secondary file; Archive reads
				// its reference table from it under this archive's index.
				masterStore = new SectorStore(255, Resources.primary, Resources.secondary, 1000000);
			}
		}

		return new Archive(store, masterStore, index, releaseGroups, releaseFiles, copyFiles);
	}
}

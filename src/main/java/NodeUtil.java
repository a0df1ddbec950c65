/**
 * An NPC definition (config group 9): size, the movement sequences, turning and drawing flags,
 * its name and menu options, and the transforms by which one NPC takes the looks of another as a varbit or varp changes.
 * The int fields are stored encoded for the Entity fields that are copied from them (initial
 * values: size 1, turn speed 32, no sequences).
 *
 * File layout: opcode bytes until 0. 1 size (byte); 2 idle, 3 walk, 4 turn-around, 5 turn-right,
 * 6 turn-left, 7 ready and 8 run sequence (unsigned short, 65535 for none); 9 turn speed
 * (unsigned short); 10 turns fast; 11 casts no shadow; 12 drawn in the dynamic pass; 13
 * transforms: varbit and varp (unsigned shorts, 65535 for none), a count byte and that many
 * definition ids (unsigned shorts, 65535 for none); 14 name (string); 30-34 menu option
 * (opcode - 30, string).
 */
public class NodeUtil extends Node {
	/**
	 * Set by init; both stay null until it runs.
	 */
	static Archive configArchive;
	static Archive modelArchive;
	/** Archive 14, opened at start-up. */
	static Archive archive14;
	/** Decoded definitions by id. */
	static ObjectCache nodeCache = new ObjectCache(64);
	/** For NPC models; Socket2.initAll empties it with the other caches. */
	static ObjectCache linkCache = new ObjectCache(50);
	int id;
	/**
	 * Opcode 1 stores size multiplied by -1499394701, so this start value is size 1.
	 */
	int size = -1499394701;
	/**
	 * Each sequence is stored multiplied by its own constant; -1 times 1072831353 gives this
	 * value, so each sequence starts as none.
	 */
	int idleSequence = -1072831353;
	int walkSequence = 254262233;
	int turnAroundSequence = 1334524609;
	int turnRightSequence = -1234763465;
	int turnLeftSequence = -174585371;
	/**
	 * Stored plain, unlike the other sequences, since opcode 7 writes it unmultiplied.
	 */
	int readySequence = -1;
	int runSequence = -1874436295;
	/**
	 * Opcode 9 multiplies by 1633816249; 32 times that wraps to 742512416, so the start speed is
	 * 32.
	 */
	int rotationSpeed = 742512416;
	boolean slowTurning = true;
	boolean castShadow = true;
	boolean dynamic;
	int varbit = -1;
	int varp = -1;
	/** The definition ids to take, by the varbit or varp value; null when there is none. */
	int[] child;
	String name = "null";
	/** The menu options 1 to 5 on the NPC (null: none in that slot). */
	String[] actions = new String[5];

	static void init(Archive configArchive, Archive modelArchive, byte guard) {
		NodeUtil.configArchive = configArchive;
		NodeUtil.modelArchive = modelArchive;
	}

	void decode(Buffer buffer) {
		// An opcode not handled below reads nothing more, so the byte after it is taken as the
		// next opcode.
		for (int opcode = buffer.readUnsignedByte(-1716897381); opcode != 0; opcode = buffer.readUnsignedByte(-1716897381)) {
			if (opcode == 1) {
				size = buffer.readUnsignedByte(-1716897381) * -1499394701;
			} else if (opcode >= 2 && opcode <= 8) {
				// 65535 becomes -1 before the multiply, so a sequence marked as none is stored as
				// -1 times its constant.
				int sequence = buffer.readUnsignedShort((byte) 24);
				if (sequence == 65535)
					sequence = -1;
				if (opcode == 2)
					idleSequence = sequence * 1072831353;
				else if (opcode == 3)
					walkSequence = sequence * -254262233;
				else if (opcode == 4)
					turnAroundSequence = sequence * -1334524609;
				else if (opcode == 5)
					turnRightSequence = sequence * 1234763465;
				else if (opcode == 6)
					turnLeftSequence = sequence * 174585371;
				else if (opcode == 7)
					readySequence = sequence;
				else
					runSequence = sequence * 1874436295;
			} else if (opcode == 9) {
				rotationSpeed = buffer.readUnsignedShort((byte) 24) * 1633816249;
			} else if (opcode == 10) {
				slowTurning = false;
			} else if (opcode == 11) {
				castShadow = false;
			} else if (opcode == 12) {
				dynamic = true;
			} else if (opcode == 13) {
				varbit = buffer.readUnsignedShort((byte) 24);
				if (varbit == 65535)
					varbit = -1;
				varp = buffer.readUnsignedShort((byte) 24);
				if (varp == 65535)
					varp = -1;
				// The count byte allows 0 to 255 ids; a count of 0 leaves child empty, not null,
				// so resolve then always returns null and the NPC is hidden.
				child = new int[buffer.readUnsignedByte(-1716897381)];
				for (int i = 0; i < child.length; i++) {
					child[i] = buffer.readUnsignedShort((byte) 24);
					if (child[i] == 65535)
						child[i] = -1;
				}
			} else if (opcode == 14) {
				name = buffer.readString(192204310);
			} else if (opcode >= 30 && opcode <= 34) {
				// Opcodes 30 to 34 fill slots 0 to 4, so opcode 32 fills actions[2]; a repeated
				// opcode overwrites the earlier text.
				actions[opcode - 30] = buffer.readString(192204310);
			}
		}
	}

	/** The definition this NPC shows now, by its transform; null when it shows none. */
	final NodeUtil resolve(int guard) {
		int value = -1;
		if (varbit != -1)
			value = RequestWorker.lookupTableValue(varbit, (byte) 1);
		else if (varp != -1)
			value = BitFields.values[varp];
		// Needs child to be non-null, which isVisible checks first. With child {5, -1, 7}, value 2
		// gives definition 7, value 1 or 3 gives null, and with no varbit or varp the value stays
		// -1, which also gives null.
		if (value < 0 || value >= child.length || child[value] == -1)
			return null;
		return Entity.getDefinition(child[value], 0);
	}

	/** Whether the NPC is drawn: a transformed NPC only while its transform shows a definition. */
	final boolean isVisible(int guard) {
		// The null test comes first, so resolve never reads a missing child.
		return child == null || resolve(guard) != null;
	}
}

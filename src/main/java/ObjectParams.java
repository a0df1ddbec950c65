/**
 * An item (object) definition, config group 10, loaded by Script.loadSpotAnimation: its model and
 * how it is shown in interfaces, name, value, stacking, members flag, options on the ground and
 * in the inventory, and the note link. The int fields are stored encoded (initial values: zoom
 * 2000, value 1, no note template or link).
 *
 * File layout: opcode bytes until 0. 1 model (unsigned short); 2 name (string); 3 zoom; 4, 5,
 * 6 rotation x, y, z (unsigned shorts); 7, 8 offset x, y (signed shorts); 9 stackable; 10 value
 * (int); 11 members; 30-34 ground option and 35-39 inventory option (opcode - 30 or - 35, string);
 * 40 recolours: count byte, then old and new colour (unsigned shorts); 41 note link, 42 note
 * template (unsigned shorts); 43 team (byte).
 */
public class ObjectParams extends Node {
	static Archive archive;
	/** Whether this is a members world; members items lose their options elsewhere. */
	static boolean enabled;
	/** The font for stack counts. */
	static TransparentSprite sprite;
	/** Decoded definitions and lit models by item id; paramCache is emptied with them. */
	static ObjectCache definitionCache = new ObjectCache(64);
	/**
	 * Keyed by id times 1058377631, the key getModel uses both to look up and to file.
	 */
	static ObjectCache modelCache = new ObjectCache(50);
	static ObjectCache paramCache = new ObjectCache(64);

	int id;
	int modelId;
	String name = "null";
	/**
	 * Opcode 3 multiplies by 241274183; 2000 times that wraps to this value, so zoom starts at
	 * 2000.
	 */
	int zoom = 1512028848;
	int rotationX;
	int rotationY;
	int rotationZ;
	int offsetX;
	int offsetY;
	/**
	 * Stays 0 until opcode 9 or applyTemplate stores 1390518671.
	 */
	int stackMode;
	/**
	 * This is 1 times 1418460333, the multiplier opcode 10 uses, so value starts at 1.
	 */
	int value = 1418460333;
	boolean members;
	String[] groundActions;
	String[] actions;
	short[] recolorFrom;
	short[] recolorTo;
	/**
	 * This is -1 times -482160129, the multiplier opcode 41 uses, so there is no note link at the
	 * start; noteTemplate also starts at -1 by its own multiplier.
	 */
	int noteLink = 482160129;
	int noteTemplate = -2033390345;
	int teamId;

	static void clearCaches(byte guard) {
		definitionCache.clear();
		modelCache.clear();
		paramCache.clear();
	}

	void decode(Buffer buffer, short guard) {
		for (int opcode = buffer.readUnsignedByte(-1716897381); opcode != 0; opcode = buffer.readUnsignedByte(-1716897381)) {
			if (opcode == 1) {
				// Stored plain, with no multiplier.
				modelId = buffer.readUnsignedShort((byte) 24);
			} else if (opcode == 2) {
				name = buffer.readString(192204310);
			} else if (opcode == 3) {
				zoom = buffer.readUnsignedShort((byte) 24) * 241274183;
			} else if (opcode == 4) {
				rotationX = buffer.readUnsignedShort((byte) 24) * 1579187187;
			} else if (opcode == 5) {
				rotationY = buffer.readUnsignedShort((byte) 24) * 566015793;
			} else if (opcode == 6) {
				rotationZ = buffer.readUnsignedShort((byte) 24) * 1596365705;
			} else if (opcode == 7) {
				// The short cast lets offsets be negative: 65526 becomes -10 before it is encoded.
				offsetX = (short) buffer.readUnsignedShort((byte) 24) * 1489333817;
			} else if (opcode == 8) {
				offsetY = (short) buffer.readUnsignedShort((byte) 24) * -1459336985;
			} else if (opcode == 9) {
				stackMode = 1390518671;
			} else if (opcode == 10) {
				value = buffer.readInt(-2027666740) * 1418460333;
			} else if (opcode == 11) {
				members = true;
			} else if (opcode >= 30 && opcode < 35) {
				// Allocated on the first ground option; slots never named stay null, so an item
				// with only opcode 32 gets {null, null, text, null, null}.
				if (groundActions == null)
					groundActions = new String[5];
				groundActions[opcode - 30] = buffer.readString(192204310);
			} else if (opcode >= 35 && opcode < 40) {
				if (actions == null)
					actions = new String[5];
				actions[opcode - 35] = buffer.readString(192204310);
			} else if (opcode == 40) {
				// A count of 0 gives empty arrays, not null, so the recolour loop in getModel runs
				// zero times.
				int count = buffer.readUnsignedByte(-1716897381);
				recolorFrom = new short[count];
				recolorTo = new short[count];
				for (int i = 0; i < count; i++) {
					// The short cast keeps all 16 bits; colours above 32767 read as negative with
					// the bits unchanged.
					recolorFrom[i] = (short) buffer.readUnsignedShort((byte) 24);
					recolorTo[i] = (short) buffer.readUnsignedShort((byte) 24);
				}
			} else if (opcode == 41) {
				noteLink = buffer.readUnsignedShort((byte) 24) * -482160129;
			} else if (opcode == 42) {
				noteTemplate = buffer.readUnsignedShort((byte) 24) * 2033390345;
			} else if (opcode == 43) {
				teamId = buffer.readUnsignedByte(-1716897381);
			}
		}
	}

	/** Gives an item without options empty option lists, so they can be indexed. */
	void postDecode(int guard) {
		// decode leaves these lists null for an item with no option opcodes, so this has to run
		// after decode.
		if (groundActions == null)
			groundActions = new String[5];
		if (actions == null)
			actions = new String[5];
	}

	/**
	 * Makes this a note: it looks like template (the note paper) and takes its name, value and
	 * members flag from linked, the item noted; notes always stack.
	 */
	void applyTemplate(ObjectParams template, ObjectParams linked, int guard) {
		// Looks come from template, and name, value and members come from linked; this item's id,
		// options and note fields stay as decoded.
		modelId = template.modelId;
		zoom = template.zoom;
		rotationX = template.rotationX;
		rotationY = template.rotationY;
		rotationZ = template.rotationZ;
		offsetX = template.offsetX;
		offsetY = template.offsetY;
		// Shared with template, not copied.
		recolorFrom = template.recolorFrom;
		recolorTo = template.recolorTo;
		name = linked.name;
		value = linked.value;
		members = linked.members;
		stackMode = 1390518671;
	}

	/**
	 * The lit model of the item from the model archive that initSession keeps in
	 * CameraController.cameraState, the same for any quantity; null when it is not loaded.
	 */
	final Model getModel(int quantity, int guard) {
		// A hit returns at once and skips loading, recolouring and lighting.
		Model model = (Model) modelCache.get(id * 1058377631);
		if (model != null)
			return model;
		ModelData data = ModelData.loadModelFromStore(CameraController.cameraState, modelId, 0);
		if (data == null)
			return null;
		if (recolorFrom != null) {
			// Recolours go into the raw data before light builds the shading.
			for (int i = 0; i < recolorFrom.length; i++)
				data.replaceFaceColor(recolorFrom[i], recolorTo[i]);
		}
		// Every item is lit with the same arguments.
		model = data.light(64, 768, -50, -10, -50);
		// Filed under the lookup's key, so the next call hits; a null load is never cached, so a
		// missing model is tried again on each call.
		modelCache.put(model, id * 1058377631);
		return model;
	}
}

/**
 * A loc (map object) definition, config group 6: its models by shape, footprint, collision,
 * drawing flags, animation, transforms, map scene icon and area sound. RequestWorker.loadDefinition
 * decodes and caches it. The int fields are stored encoded; their users read them with the
 * matching multipliers (initial values: size 1 by 1, clip type 2, decoration offset 16, and -1
 * for no animation, no map scene and no sound).
 *
 * File layout: opcode bytes until 0. 1 models: count byte, then per model its id (unsigned
 * short) and shape (byte); 2 models of shape 10: count byte, ids; 3 size x, 4 size y (bytes);
 * 5 walkable (clip type 0); 6 lets projectiles pass; 7 interact type (byte); 8 contour (byte);
 * 9 animation (unsigned short, 65535 for none); 10 decoration offset (byte); 11 ambient, 12
 * contrast (signed bytes); 13 recolours: count byte, then old and new colour (unsigned shorts);
 * 14 casts no shadow; 15 occludes; 16 loaded in low memory too; 17 access flags (byte); 18 map
 * scene (unsigned short); 19 hollow; 20 transforms: varbit and varp (unsigned shorts, 65535 for
 * none), count byte, definition ids (unsigned shorts, 65535 for none); 21 area sound id
 * (unsigned short) and range in tiles (byte); 22 random area sounds: minimum and maximum delay
 * (unsigned shorts), count byte, sound ids (unsigned shorts); 23 name, 30-34 options 1-5
 * (strings, the menu's).
 */
public class FrameCache extends Node {
	/** The config archive and the model archive. */
	static Archive archive;
	static Archive secondaryArchive;
	/** Low memory: locs that are not flagged forceLoad are left out of the scene. */
	static boolean enabled;
	/** Decoded definitions; unlit models by shape and by model id; lit models by shape and rotation. */
	static ObjectCache cache = new ObjectCache(64);
	static ObjectCache skinCache = new ObjectCache(500);
	static ObjectCache baseCache = new ObjectCache(30);
	static ObjectCache modelCache = new ObjectCache(30);
	/** The interface component an item was used on, whose redraw the menu code requests. */
	static Actor2 cachedFrame;
	static CacheOwner[] mapFunctions;

	/**
	 * Stored encoded. The model cache keys use it decoded, as id * 2039799471.
	 */
	int id;
	int[] modelIds;
	int[] modelTypes;
	short[] recolorFrom;
	short[] recolorTo;
	int sizeX = 926722437;
	int sizeY = 1572268173;
	int clipType = -512567750;
	boolean blocksProjectile = true;
	int interactType = -1077102247;
	int contourFlag;
	int animationId = -179323715;
	int decorOffset = 1479715472;
	int ambient;
	int contrast;
	boolean castsShadow = true;
	boolean occludes;
	boolean forceLoad;
	int accessFlags;
	int entryId = -255815613;
	/** Hollow locs block nothing: their clip type and projectile flag are reset after decoding. */
	boolean needsReset;
	int varbit = -1;
	int varp = -1;
	int[] transformIds;
	/** The area sound: its id, range in tiles, and the random sounds with their delay range. */
	int width = 1274227981;
	int height;
	int minDelay;
	int maxDelay;
	int[] data;
	/** The name and the five options the menu shows for the loc (null: no option). */
	String name = "null";
	String[] actions = new String[5];

	void decode(Buffer buffer, int guard) {
		// Runs until opcode 0. An opcode not listed reads no bytes, so the byte after it is taken
		// as the next opcode.
		for (int opcode = buffer.readUnsignedByte(-1716897381); opcode != 0; opcode = buffer.readUnsignedByte(-1716897381)) {
			if (opcode == 1 || opcode == 2) {
				int count = buffer.readUnsignedByte(-1716897381);
				modelIds = new int[count];
				// Opcode 2 leaves modelTypes null. The methods below treat that as every model
				// having shape 10.
				modelTypes = opcode == 1 ? new int[count] : null;
				for (int i = 0; i < count; i++) {
					modelIds[i] = buffer.readUnsignedShort((byte) 24);
					if (opcode == 1)
						modelTypes[i] = buffer.readUnsignedByte(-1716897381);
				}
			} else if (opcode == 3) {
				sizeX = buffer.readUnsignedByte(-1716897381) * 926722437;
			} else if (opcode == 4) {
				sizeY = buffer.readUnsignedByte(-1716897381) * 1572268173;
			} else if (opcode == 5) {
				clipType = 0;
			} else if (opcode == 6) {
				blocksProjectile = false;
			} else if (opcode == 7) {
				interactType = buffer.readUnsignedByte(-1716897381) * 1077102247;
			} else if (opcode == 8) {
				contourFlag = buffer.readUnsignedByte(-1716897381) * 727777305;
			} else if (opcode == 9) {
				int animation = buffer.readUnsignedShort((byte) 24);
				// 65535 becomes -1 before it is encoded, so the decoded value matches the -1 of
				// the default.
				animationId = (animation == 65535 ? -1 : animation) * 179323715;
			} else if (opcode == 10) {
				decorOffset = buffer.readUnsignedByte(-1716897381) * -1518130519;
			} else if (opcode == 11) {
				// The cast to byte makes the value signed, -128..127, for the lighting offsets.
				ambient = (byte) buffer.readUnsignedByte(-1716897381);
			} else if (opcode == 12) {
				contrast = (byte) buffer.readUnsignedByte(-1716897381);
			} else if (opcode == 13) {
				int count = buffer.readUnsignedByte(-1716897381);
				recolorFrom = new short[count];
				recolorTo = new short[count];
				for (int i = 0; i < count; i++) {
					// The cast to short keeps all 16 bits; colours above 32767 become negative but
					// keep the same bits.
					recolorFrom[i] = (short) buffer.readUnsignedShort((byte) 24);
					recolorTo[i] = (short) buffer.readUnsignedShort((byte) 24);
				}
			} else if (opcode == 14) {
				castsShadow = false;
			} else if (opcode == 15) {
				occludes = true;
			} else if (opcode == 16) {
				forceLoad = true;
			} else if (opcode == 17) {
				accessFlags = buffer.readUnsignedByte(-1716897381) * -2093795737;
			} else if (opcode == 18) {
				entryId = buffer.readUnsignedShort((byte) 24) * 255815613;
			} else if (opcode == 19) {
				needsReset = true;
			} else if (opcode == 20) {
				varbit = buffer.readUnsignedShort((byte) 24);
				if (varbit == 65535)
					varbit = -1;
				varp = buffer.readUnsignedShort((byte) 24);
				if (varp == 65535)
					varp = -1;
				transformIds = new int[buffer.readUnsignedByte(-1716897381)];
				for (int i = 0; i < transformIds.length; i++) {
					transformIds[i] = buffer.readUnsignedShort((byte) 24);
					if (transformIds[i] == 65535)
						transformIds[i] = -1;
				}
			} else if (opcode == 21) {
				width = buffer.readUnsignedShort((byte) 24) * -1274227981;
				height = buffer.readUnsignedByte(-1716897381) * 1279238769;
			} else if (opcode == 22) {
				minDelay = buffer.readUnsignedShort((byte) 24) * -877129255;
				maxDelay = buffer.readUnsignedShort((byte) 24) * -737961647;
				data = new int[buffer.readUnsignedByte(-1716897381)];
				for (int i = 0; i < data.length; i++)
					data[i] = buffer.readUnsignedShort((byte) 24);
			} else if (opcode == 23) {
				name = buffer.readString(0);
			} else if (opcode >= 30 && opcode < 35) {
				// Opcodes 30 to 34 fill actions[0] to actions[4].
				actions[opcode - 30] = buffer.readString(0);
			}
		}
	}

	/** A loc is interactive unless its file says otherwise when it has models of shape 10. */
	void postDecode(int guard) {
		// Still -1 when decoded means opcode 7 never came. The type then becomes 1 if there are
		// models that are opcode-2 (shape 10) or whose first shape is 10, and 0 otherwise.
		if (interactType * -659422953 == -1)
			interactType = (modelIds != null && (modelTypes == null || modelTypes[0] == 10) ? 1 : 0) * 1077102247;
	}

	/** Whether the loc or one of its transforms plays an area sound. */
	final boolean hasAmbientSound(byte guard) {
		// Without transforms, only the loc's own fields count: a sound id other than -1, or a list
		// of random sounds.
		if (transformIds == null)
			return width * -1626630597 != -1 || data != null;
		for (int i = 0; i < transformIds.length; i++) {
			if (transformIds[i] != -1) {
				// Each transform's definition is loaded through RequestWorker; a -1 entry is
				// skipped.
				FrameCache transform = RequestWorker.loadDefinition(transformIds[i], (byte) 1);
				if (transform.width * -1626630597 != -1 || transform.data != null)
					return true;
			}
		}
		return false;
	}

	/** Whether the models of the given shape are in the model archive. */
	final boolean hasModelType(int type, int guard) {
		// No models means nothing to wait for.
		if (modelIds == null)
			return true;
		if (modelTypes == null) {
			// Opcode-2 models only exist as shape 10, so other shapes are ready at once. For shape
			// 10, every model file must be ready.
			if (type != 10)
				return true;
			boolean ready = true;
			for (int i = 0; i < modelIds.length; i++)
				ready &= secondaryArchive.isFileReady(modelIds[i], 0, (byte) 0);
			return ready;
		}
		for (int i = 0; i < modelIds.length; i++) {
			// Only the first model of the matching shape is checked.
			if (modelTypes[i] == type)
				return secondaryArchive.isFileReady(modelIds[i], 0, (byte) 0);
		}
		return true;
	}

	/**
	 * The lit model of shape type turned by orientation quarter turns (4 to 7 also turn it an
	 * eighth), set on the terrain when the loc is contoured; null when it has no such model.
	 */
	final DrawableNode getModel(int type, int orientation, int[][] heights, int x, int height, int y, byte guard) {
		// The key packs the decoded id, the shape from bit 3 and the orientation (0..7) in the low
		// 3 bits. Id 5, shape 10, orientation 2 gives 5120 + 80 + 2 = 5202.
		long key = ((long) (id * 2039799471) << 10) + (type << 3) + orientation;
		boolean contoured = contourFlag * 1922980905 != 0;
		// A contoured model depends on the terrain heights, so it is neither read from nor put
		// into the lit cache.
		if (!contoured) {
			Model cached = (Model) modelCache.get(key);
			if (cached != null)
				return cached;
		}
		ModelData data = getModelData(type);
		if (data == null)
			return null;
		// The work is done on a copy, so rotating and recolouring never change the cached unlit
		// model that getModelData returns.
		ModelData turned = new ModelData(data, false, recolorFrom == null, true, true);
		for (int i = 0; i < (orientation & 3); i++)
			turned.rotateQuarterY();
		if (orientation >= 4)
			turned.rotateByAngleY(256);
		if (recolorFrom != null) {
			for (int i = 0; i < recolorFrom.length; i++)
				turned.replaceFaceColor(recolorFrom[i], recolorTo[i]);
		}
		if (contoured)
			turned = turned.fitToTerrain(heights, x, height, y, false, 0);
		// The loc's signed ambient and contrast bytes shift the base lighting of 64 and 768.
		Model model = turned.light(64 + ambient, 768 + contrast, -50, -10, -50);
		if (!contoured)
			modelCache.put(model, key);
		return model;
	}

	// The unlit models of shape type merged into one, cached by id and shape.
	private ModelData getModelData(int type) {
		if (modelIds == null)
			return null;
		int[] ids;
		if (modelTypes == null) {
			if (type != 10)
				return null;
			ids = modelIds;
		} else {
			int index = -1;
			for (int i = 0; i < modelTypes.length; i++) {
				// The loop does not stop early, so the last model of the matching shape is the one
				// used.
				if (modelTypes[i] == type)
					index = i;
			}
			if (index == -1)
				return null;
			ids = new int[] { modelIds[index] };
		}
		// The unlit key puts the shape in the low 5 bits, below the decoded id.
		long key = ((long) (id * 2039799471) << 5) + type;
		ModelData merged = (ModelData) skinCache.get(key);
		if (merged != null)
			return merged;
		ModelData[] parts = new ModelData[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// baseCache is shared by model id, so definitions that use the same model load it
			// once.
			parts[i] = (ModelData) baseCache.get(ids[i]);
			if (parts[i] == null) {
				parts[i] = ModelData.loadModelFromStore(secondaryArchive, ids[i], 0);
				// While a model file is missing, nothing is cached, and the next call tries again.
				if (parts[i] == null)
					return null;
				baseCache.put(parts[i], ids[i]);
			}
		}
		// Several opcode-2 models are merged into one ModelData; a single model is used as it is.
		merged = parts.length == 1 ? parts[0] : new ModelData(parts, parts.length);
		skinCache.put(merged, key);
		return merged;
	}
}

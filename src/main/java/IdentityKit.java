/**
 * Holds one decoded body-kit definition: a body part value, a hidden flag, up to five body model
 * ids, a list of extra model ids and two parallel replacement tables, and turns them into
 * ModelData. The static kit lookups check definitionCache first, otherwise fetch the kit's file
 * from group 3 of configArchive and decode it as opcode records ended by a 0 byte, caching the
 * result even when the file is missing. The readiness checks ask modelArchive whether every
 * referenced model file is ready. The builders load those models, merge them, then apply the
 * retexture pairs followed by the recolor pairs. It also carries a cached AnimSequence lookup and
 * a routine that places an archive using position data from PacketSender.outgoingBuffer or stores
 * it in ClientState.textures.
 */
public class IdentityKit extends Node {

	/**
	 * Source of every model file checked or loaded here; the readiness checks and builders
	 * dereference it directly, so it must be set before any of them runs.
	 */
	public static Archive modelArchive;
	public static int totalCount;
	/**
	 * Read by the kit lookups, with group 3 and the kit id as file.
	 */
	public static Archive configArchive;
	/**
	 * Opcode 1 in decodeField stores the byte times -1548620127; the constructor default
	 * 1548620127 equals -1 times that constant.
	 */
	public int bodyPart;
	/**
	 * Becomes true on opcode 3; no opcode sets it back.
	 */
	public boolean hidden;
	/**
	 * Shared by all four kit lookups and keyed by kit id; constructed with 64.
	 */
	public static ObjectCache definitionCache = new ObjectCache(64);
	public static final int unusedLimit = 205;
	static final int maxBodyParts = 500;
 
	/**
	 * Pairs with recolorTo index for index; opcode 41 allocates both at the same length, and the
	 * builders pass each pair to replaceFaceSkin.
	 */
	short[] recolorFrom;
	short[] recolorTo;
	/**
	 * Stays null unless opcode 2 appears; null makes the extra-model readiness checks report true
	 * and the extra-model builders return null.
	 */
	int[] extraModelIds;
	/**
	 * Five slots filled by opcodes 60 to 64; -1 marks an empty slot, which is skipped when
	 * checking or building.
	 */
	int[] bodyModelIds;
	static final int slotLimit = 33;
	public static final int decodeTagA = 76;
	/**
	 * Opcode 40 allocates this and retextureFrom at equal length; each pair goes to
	 * replaceFaceColor before any recolor pair is applied.
	 */
	short[] retextureTo;
	short[] retextureFrom;
	
	/**
	 * Visits all five slots without stopping early, so every non-empty body model is passed to
	 * isFileReady; returns true when all are ready or every slot is -1. A dummy of -9 or less
	 * throws at the first model that is not ready.
	 */
	public boolean bodyModelsLoaded(byte dummy) {
		try {
			boolean loaded = true;
			for (int index = 0; index < 5; index++)
				if (-1 != bodyModelIds[index] && !modelArchive.isFileReady(bodyModelIds[index], 0, (byte) 0)) {
					if (dummy <= -9)
						throw new IllegalStateException();
					loaded = false;
				}
			return loaded;
		} catch (RuntimeException throwable) {
			// Runtime failures, including those raised by the archive, are rethrown through
			// client.wrapException with a tag naming this method.
			throw client.wrapException(throwable, "ak.b(" + ')');
		}
	}

	/**
	 * Compacts non-empty slots to the front before merging: ids {-1, 10, -1, 20, -1} give
	 * models[0] from 10, models[1] from 20 and count 2, which is what the ModelData constructor
	 * receives. Readiness is not checked first.
	 */
	public ModelData createModel() {
		ModelData[] models = new ModelData[5];
		int count = 0;
		for (int i = 0; i < 5; i++)
			if (bodyModelIds[i] != -1)
				models[count++] = ModelData.loadModelFromStore(modelArchive, bodyModelIds[i], 0);
		// With every slot -1, count is 0 and an array of five nulls is passed with that count.
		ModelData model = new ModelData(models, count);
		if (retextureFrom != null) {
			for (int i = 0; i < retextureFrom.length; i++)
				model.replaceFaceColor(retextureFrom[i], retextureTo[i]);
		}
		if (recolorFrom != null) {
			for (int i = 0; i < recolorFrom.length; i++)
				model.replaceFaceSkin(recolorFrom[i], recolorTo[i]);
		}
		return model;
	}

	/**
	 * Applies one record whose opcode the caller has already read; the caller then reads the next
	 * opcode. Each caller shown passes a dummy above 1608549705, so the guards here do not fire.
	 * Opcodes not matched below, such as 4 or 70, read no bytes, so the following byte is taken as
	 * the next opcode.
	 */
	void decodeField(Buffer stream, int opcode, int dummy) {
		try {
			if (opcode == 1) {
				if (dummy <= 1608549705)
					throw new IllegalStateException();
				// Stored as the unsigned byte times -1548620127 in int arithmetic, not as the raw
				// byte.
				bodyPart = stream.readUnsignedByte(-1716897381) * -1548620127;
			} else if (2 == opcode) {
				// A count byte, then that many unsigned shorts; a count of 0 leaves an empty array
				// rather than null, so readiness reports true and buildExtraModel merges zero
				// models.
				int length = stream.readUnsignedByte(-1716897381);
				extraModelIds = new int[length];
				for (int index = 0; index < length; index++) {
					if (dummy <= 1608549705)
						throw new IllegalStateException();
					extraModelIds[index] = stream.readUnsignedShort((byte) 24);
				}
			} else if (3 == opcode) {
				if (dummy <= 1608549705)
					throw new IllegalStateException();
				hidden = true;
			} else if (40 == opcode) {
				if (dummy <= 1608549705)
					throw new IllegalStateException();
				// A count byte, then per entry a from and a to value read as unsigned shorts and
				// narrowed to short, so values above 32767 become negative.
				int length = stream.readUnsignedByte(-1716897381);
				retextureFrom = new short[length];
				retextureTo = new short[length];
				for (int i = 0; i < length; i++) {
					if (dummy <= 1608549705)
						throw new IllegalStateException();
					retextureFrom[i] = (short) stream.readUnsignedShort((byte) 117);
					retextureTo[i] = (short) stream.readUnsignedShort((byte) 53);
				}
			} else if (41 == opcode) {
				if (dummy <= 1608549705)
					return;
				int length = stream.readUnsignedByte(-1716897381);
				recolorFrom = new short[length];
				recolorTo = new short[length];
				for (int index = 0; index < length; index++) {
					if (dummy <= 1608549705)
						throw new IllegalStateException();
					recolorFrom[index] = (short) stream.readUnsignedShort((byte) 86);
					recolorTo[index] = (short) stream.readUnsignedShort((byte) 60);
				}
			} else if (opcode >= 60) {
				if (dummy <= 1608549705)
					throw new IllegalStateException();
				if (opcode < 70) {
					if (dummy <= 1608549705)
						throw new IllegalStateException();
					// Opcodes 60 to 64 fill slots 0 to 4; 65 to 69 index past the five-slot array,
					// and the resulting exception is rewrapped by the catch below.
					bodyModelIds[opcode - 60] = stream.readUnsignedShort((byte) 51);
				}
			}
		} catch (RuntimeException throwable) {
			throw client.wrapException(throwable, "ak.a(" + ')');
		}
	}

	/**
	 * True when extraModelIds is null or every id is ready in modelArchive; it checks every id
	 * instead of stopping at the first miss. A dummy of 658278203 or more throws, even on the null
	 * path.
	 */
	public boolean extraModelsLoaded(int dummy) {
		try {
			if (extraModelIds == null) {
				if (dummy >= 658278203)
					throw new IllegalStateException();
				return true;
			}
			boolean bool = true;
			for (int index = 0; index < extraModelIds.length; index++) {
				if (dummy >= 658278203)
					throw new IllegalStateException();
				if (!modelArchive.isFileReady(extraModelIds[index], 0, (byte) 0)) {
					if (dummy >= 658278203)
						throw new IllegalStateException();
					bool = false;
				}
			}
			return bool;
		} catch (RuntimeException throwable) {
			throw client.wrapException(throwable, "ak.l(" + ')');
		}
	}

	/**
	 * Returns null without extra models. A single model is returned as loaded rather than wrapped
	 * in a merged ModelData; otherwise all are merged in order. Then retexture and recolor pairs
	 * are applied. Any dummy of 84 or less throws.
	 */
	public ModelData buildExtraModel(byte dummy) {
		try {
			if (extraModelIds == null) {
				if (dummy <= 84)
					throw new IllegalStateException();
				return null;
			}
			ModelData[] models = new ModelData[extraModelIds.length];
			for (int index = 0; index < extraModelIds.length; index++) {
				if (dummy <= 84)
					throw new IllegalStateException();
				models[index] = ModelData.loadModelFromStore(modelArchive, extraModelIds[index], 0);
			}
			ModelData model;
			if (1 == models.length) {
				if (dummy <= 84)
					throw new IllegalStateException();
				model = models[0];
			} else
				model = new ModelData(models, models.length);
			if (null != retextureFrom) {
				if (dummy <= 84)
					throw new IllegalStateException();
				for (int i = 0; i < retextureFrom.length; i++) {
					if (dummy <= 84)
						throw new IllegalStateException();
					model.replaceFaceColor(retextureFrom[i], retextureTo[i]);
				}
			}
			if (recolorFrom != null) {
				if (dummy <= 84)
					throw new IllegalStateException();
				for (int index = 0; index < recolorFrom.length; index++) {
					if (dummy <= 84)
						throw new IllegalStateException();
					model.replaceFaceSkin(recolorFrom[index], recolorTo[index]);
				}
			}
			return model;
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, "ak.q(" + ')');
		}
	}

	/**
	 * With outgoingBuffer present, moves its offset to a position computed from slot_id and reads
	 * two ints in order as setPosition's first two arguments; on this path dummy must be exactly
	 * 238118186 or it throws.
	 */
	static void storeComponent(Archive component, int slot_id, int dummy) {
		try {
			if (PacketSender.outgoingBuffer != null) {
				if (dummy != 238118186)
					throw new IllegalStateException();
				PacketSender.outgoingBuffer.offset = -396186291 + slot_id * 1943082312;
				component.setPosition(PacketSender.outgoingBuffer.readInt(-2060520203), PacketSender.outgoingBuffer.readInt(-2007435953), 1566078048);
			} else {
				// Without the master table, it is asked for and the archive is kept in
				// ClientState.textures at slot_id, which must be a valid index there.
				ClientState.queueSpriteA(null, 255, 255, 0, (byte) 0, true);
				ClientState.textures[slot_id] = component;
			}
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, "ak.p(" + ')');
		}
	}

	/**
	 * Same compaction and replacement order as createModel; a dummy of -1207140728 or less throws
	 * on the first slot.
	 */
	public ModelData buildBodyModel(int dummy) {
		try {
			ModelData[] models = new ModelData[5];
			int count = 0;
			for (int i = 0; i < 5; i++) {
				if (dummy <= -1207140728)
					throw new IllegalStateException();
				if (bodyModelIds[i] != -1)
                    models[count++] = ModelData.loadModelFromStore(modelArchive, bodyModelIds[i], 0);
			}
			ModelData model = new ModelData(models, count);
			if (retextureFrom != null) {
				for (int i = 0; i < retextureFrom.length; i++) {
					if (dummy <= -1207140728)
						throw new IllegalStateException();
					model.replaceFaceColor(retextureFrom[i], retextureTo[i]);
				}
			}
			if (recolorFrom != null) {
				if (dummy <= -1207140728)
					throw new IllegalStateException();
				for (int i = 0; i < recolorFrom.length; i++) {
					if (dummy <= -1207140728)
						throw new IllegalStateException();
					model.replaceFaceSkin(recolorFrom[i], recolorTo[i]);
				}
			}
			return model;
		} catch (RuntimeException throwable) {
			throw client.wrapException(throwable, "ak.u(" + ')');
		}
	}

	/**
	 * On a miss, reads the file from group 3 and decodes it. A missing file still yields a kit
	 * with constructor defaults, and it is cached, so later calls for that id skip the archive.
	 */
	public static IdentityKit getKit(int id) {
		IdentityKit kit = (IdentityKit) definitionCache.get(id);
		if (kit != null)
			return kit;
		byte[] data = configArchive.getFile(3, id, -2062460863);
		kit = new IdentityKit();
		if (null != data)
			kit.decode(new Buffer(data), -180688931);
		definitionCache.put(kit, id);
		return kit;
	}

	/**
	 * Same steps as getKit; only the third getFile argument differs, and all four lookups share
	 * definitionCache, so a kit cached by one is returned by the others.
	 */
	public static IdentityKit getKitCopy(int id) {
		IdentityKit kit = (IdentityKit) definitionCache.get(id);
		if (kit != null)
			return kit;
		byte[] data = configArchive.getFile(3, id, -2094687074);
		kit = new IdentityKit();
		if (null != data)
			kit.decode(new Buffer(data), -180688931);
		definitionCache.put(kit, id);
		return kit;
	}

	public static IdentityKit getKitCached(int id) {
		IdentityKit kit = (IdentityKit) definitionCache.get(id);
		if (kit != null)
			return kit;
		byte[] data = configArchive.getFile(3, id, -2140287384);
		kit = new IdentityKit();
		if (null != data)
			kit.decode(new Buffer(data), -180688931);
		definitionCache.put(kit, id);
		return kit;
	}

	public static IdentityKit getKitStored(int id) {
		IdentityKit kit = (IdentityKit) definitionCache.get(id);
		if (kit != null)
			return kit;
		byte[] data = configArchive.getFile(3, id, -2059460069);
		kit = new IdentityKit();
		if (null != data)
			kit.decode(new Buffer(data), -180688931);
		definitionCache.put(kit, id);
		return kit;
	}

	/**
	 * Defaults: every body slot -1, not hidden, and no extra models or replacement tables.
	 */
	IdentityKit() {
		try {
			bodyPart = 1548620127;
			bodyModelIds = new int[] { -1, -1, -1, -1, -1 };
			hidden = false;
		} catch (RuntimeException throwable) {
			throw client.wrapException(throwable, "ak.<init>(" + ')');
		}
	}

	/**
	 * Same as buildExtraModel without the dummy guards: null without extra models, a single model
	 * returned directly, otherwise merged.
	 */
	public ModelData buildDefaultModel() {
		if (extraModelIds == null)
			return null;
		ModelData[] models = new ModelData[extraModelIds.length];
		for (int i = 0; i < extraModelIds.length; i++)
            models[i] = ModelData.loadModelFromStore(modelArchive, extraModelIds[i], 0);
		ModelData model;
		if (1 == models.length)
			model = models[0];
		else
			model = new ModelData(models, models.length);
		if (null != retextureFrom)
			for (int i = 0; i < retextureFrom.length; i++) 
				model.replaceFaceColor(retextureFrom[i], retextureTo[i]);
		if (recolorFrom != null)
			for (int i = 0; i < recolorFrom.length; i++)
				model.replaceFaceSkin(recolorFrom[i], recolorTo[i]);
		return model;
	}

	/**
	 * Reads opcodes until a 0 byte and passes each to decodeField with a value that clears its
	 * guards; a buffer without a terminating 0 gives this loop no normal exit.
	 */
	void decodeLoop(Buffer packet) {
		for (;;) {
			int opcode = packet.readUnsignedByte(-1716897381);
			if (0 == opcode)
				break;
			decodeField(packet, opcode, 1650900190);
		}
	}

	/**
	 * Same record layout as decodeField for opcodes 2, 3, 40 and 41, but opcode 1 stores the byte
	 * times 215049534.
	 */
	void decodeLegacy(Buffer buffer, int configId) {
		if (configId == 1)
			bodyPart = buffer.readUnsignedByte(-1716897381) * 215049534;
		else if (2 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			extraModelIds = new int[length];
			for (int index = 0; index < length; index++)
				extraModelIds[index] = buffer.readUnsignedShort((byte) 110);
		} else if (3 == configId)
			hidden = true;
		else if (40 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			retextureFrom = new short[length];
			retextureTo = new short[length];
			for (int index = 0; index < length; index++) {
				retextureFrom[index] = (short) buffer.readUnsignedShort((byte) 63);
				retextureTo[index] = (short) buffer.readUnsignedShort((byte) 126);
			}
		} else if (41 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			recolorFrom = new short[length];
			recolorTo = new short[length];
			for (int index = 0; index < length; index++) {
				recolorFrom[index] = (short) buffer.readUnsignedShort((byte) 40);
				recolorTo[index] = (short) buffer.readUnsignedShort((byte) 59);
			}
		} else if (configId >= 588948614 && configId < -362853978)
			bodyModelIds[configId - 1968276788] = buffer.readUnsignedShort((byte) 28);
	}

	/**
	 * Unguarded form of decodeField: same opcodes, same bodyPart scaling, and opcodes 60 to 69
	 * write slot opcode minus 60.
	 */
	void decodeAlt(Buffer buffer, int configId) {
		if (configId == 1)
			bodyPart = buffer.readUnsignedByte(-1716897381) * -1548620127;
		else if (2 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			extraModelIds = new int[length];
			for (int index = 0; index < length; index++)
				extraModelIds[index] = buffer.readUnsignedShort((byte) 36);
		} else if (3 == configId)
			hidden = true;
		else if (40 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			retextureFrom = new short[length];
			retextureTo = new short[length];
			for (int index = 0; index < length; index++) {
				retextureFrom[index] = (short) buffer.readUnsignedShort((byte) 124);
				retextureTo[index] = (short) buffer.readUnsignedShort((byte) 65);
			}
		} else if (41 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			recolorFrom = new short[length];
			recolorTo = new short[length];
			for (int index = 0; index < length; index++) {
				recolorFrom[index] = (short) buffer.readUnsignedShort((byte) 70);
				recolorTo[index] = (short) buffer.readUnsignedShort((byte) 58);
			}
		} else if (configId >= 60 && configId < 70)
			bodyModelIds[configId - 60] = buffer.readUnsignedShort((byte) 111);
	}

	/**
	 * Same as decodeAlt apart from the byte arguments passed to the buffer reads.
	 */
	void decodeV2(Buffer buffer, int configId) {
		if (configId == 1)
			bodyPart = buffer.readUnsignedByte(-1716897381) * -1548620127;
		else if (2 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			extraModelIds = new int[length];
			for (int index = 0; index < length; index++)
				extraModelIds[index] = buffer.readUnsignedShort((byte) 53);
		} else if (3 == configId)
			hidden = true;
		else if (40 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			retextureFrom = new short[length];
			retextureTo = new short[length];
			for (int index = 0; index < length; index++) {
				retextureFrom[index] = (short) buffer.readUnsignedShort((byte) 120);
				retextureTo[index] = (short) buffer.readUnsignedShort((byte) 125);
			}
		} else if (41 == configId) {
			int length = buffer.readUnsignedByte(-1716897381);
			recolorFrom = new short[length];
			recolorTo = new short[length];
			for (int index = 0; index < length; index++) {
				recolorFrom[index] = (short) buffer.readUnsignedShort((byte) 118);
				recolorTo[index] = (short) buffer.readUnsignedShort((byte) 58);
			}
		} else if (configId >= 60 && configId < 70)
			bodyModelIds[configId - 60] = buffer.readUnsignedShort((byte) 33);
	}
	
	/**
	 * Checks only extraModelIds, never the body slots; allModelsReady does the same, as does
	 * extraModelsLoaded without its guard.
	 */
	public boolean allModelsLoaded() {
		if (extraModelIds == null)
			return true;
		boolean bool = true;
		for (int index = 0; index < extraModelIds.length; index++)
			if (!modelArchive.isFileReady(extraModelIds[index], 0, (byte) 0))
				bool = false;
		return bool;
	}

	public boolean allModelsReady() {
		if (extraModelIds == null)
			return true;
		boolean bool = true;
		for (int index = 0; index < extraModelIds.length; index++)
			if (!modelArchive.isFileReady(extraModelIds[index], 0, (byte) 0))
				bool = false;
		return bool;
	}

	/**
	 * On a miss, reads the file from group 12 of AnimSequence.configArchive. postDecode runs
	 * whether or not data was found, and the result is cached either way. A dummy of 1 or less
	 * throws on a cache hit and when data exists.
	 */
	public static AnimSequence getOverlay(int id, byte dummy) {
		try {
			AnimSequence anim = (AnimSequence) AnimSequence.cache.get(id);
			if (null != anim) {
				if (dummy <= 1)
					throw new IllegalStateException();
				return anim;
			}
			byte[] data = AnimSequence.configArchive.getFile(12, id, -2136881007);
			anim = new AnimSequence();
			if (null != data) {
					if (dummy <= 1)
						throw new IllegalStateException();
					anim.decode(new Buffer(data), (byte) 58);
			}
			anim.postDecode(-1106559893);
			AnimSequence.cache.put(anim, id);
			return anim;
		} catch (RuntimeException runtimeexception) {
			throw client.wrapException(runtimeexception, "ak.i(" + ')');
		}
	}

    /**
     * Same result as createModel: slots compacted, merged, then retexture before recolor.
     */
    public ModelData buildModelCopy() {
        ModelData[] models = new ModelData[5];
        int count = 0;
        for (int i = 0; i < 5; i++) {
            if (bodyModelIds[i] != -1) {
                models[count++] = ModelData.loadModelFromStore(modelArchive, bodyModelIds[i], 0);
            }
        }
        ModelData model = new ModelData(models, count);
        if (retextureFrom != null) {
            for (int i = 0; i < retextureFrom.length; i++) {
                model.replaceFaceColor(retextureFrom[i], retextureTo[i]);
            }
        }
        if (recolorFrom != null) {
            for (int i = 0; i < recolorFrom.length; i++) {
                model.replaceFaceSkin(recolorFrom[i], recolorTo[i]);
            }
        }
        return model;
    }

    /**
     * Identical to createModel and buildModelCopy.
     */
    public ModelData buildFullModel() {
        ModelData[] models = new ModelData[5];
        int count = 0;
        for (int i = 0; i < 5; i++) {
            if (bodyModelIds[i] != -1) {
                models[count++] = ModelData.loadModelFromStore(modelArchive, bodyModelIds[i], 0);
            }
        }
        ModelData model = new ModelData(models, count);
        if (retextureFrom != null) {
            for (int i = 0; i < retextureFrom.length; i++) {
                model.replaceFaceColor(retextureFrom[i], retextureTo[i]);
            }
        }
        if (recolorFrom != null) {
            for (int i = 0; i < recolorFrom.length; i++) {
                model.replaceFaceSkin(recolorFrom[i], recolorTo[i]);
            }
        }
        return model;
    }

    /**
     * Same loop as decodeLoop, passing a different value that still clears decodeField's guards.
     */
    void decodeStream(Buffer dat2) {
        for (;;) {
            int opcode = dat2.readUnsignedByte(-1716897381);
            if (0 == opcode)
                break;
            decodeField(dat2, opcode, 2144514920);
        }
    }

    /**
     * Used by the kit lookups. On a 0 opcode both branches end the loop, so dummy does not change
     * the outcome; the value passed to decodeField clears its guards.
     */
    void decode(Buffer dat2, int dummy) {
        try {
            for (;;) {
                int opcode = dat2.readUnsignedByte(-1716897381);
                if (0 == opcode) {
                    if (dummy != -180688931)
                        break;
                    break;
                }
                decodeField(dat2, opcode, 1904598855);
            }
        } catch (RuntimeException throwable) {
            throw client.wrapException(throwable, "ak.p(" + ')');
        }
    }

    /**
     * Another copy of the same opcode loop; configId is just the opcode byte.
     */
    void decodeRecords(Buffer buffer) {
        for (;;) {
            int configId = buffer.readUnsignedByte(-1716897381);
            if (0 == configId)
                break;
            decodeField(buffer, configId, 2011412025);
        }
    }
}

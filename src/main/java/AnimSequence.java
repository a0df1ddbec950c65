/**
 * An animation sequence definition, config group 12, loaded by IdentityKit.getOverlay: the frames
 * (frames archive group << 16 | file) with their lengths in cycles and sounds, how the sequence
 * loops, and how it ranks against other sequences and against walking. The int fields are stored
 * encoded (initial values: no loop step, 99 loops, priority 5, replay mode 2).
 *
 * File layout: opcode bytes until 0. 1 frames: count (unsigned short), then per frame its id
 * (int) and length (unsigned short); 2 loop step in frames (unsigned short, 65535 for none); 3
 * stretches to the walk; 4 priority; 5 precedence over the movement animation while
 * animating; 6 the same while walking; 7 maximum loops; 8 replay mode (bytes); 9 frame sounds,
 * one int per frame.
 */
public class AnimSequence extends Node {
	static Archive configArchive;
	static Archive framesArchive;
	static Archive basesArchive;
	/** Decoded sequences, and loaded frame groups. */
	static ObjectCache cache = new ObjectCache(64);
	static ObjectCache frameCache = new ObjectCache(100);

	int[] frameIds;
	int[] frameLengths;
	int[] frameSounds;
	/**
	 * Kept encoded; AnimatedObject subtracts the decoded step from the frame index once the last
	 * frame is passed.
	 */
	int frameStep = 980127401;
	boolean stretches;
	int priority = -2131072241;
	int precedenceAnimating = -1195105747;
	int precedenceWalking = -914911691;
	int maxLoops = 1352590181;
	int replayMode = 213500738;

	void decode(Buffer buffer, byte guard) {
		// Opcodes other than 1 to 9 read no payload.
		for (int opcode = buffer.readUnsignedByte(-1716897381); opcode != 0; opcode = buffer.readUnsignedByte(-1716897381)) {
			if (opcode == 1) {
				int count = buffer.readUnsignedShort((byte) 24);
				frameIds = new int[count];
				frameLengths = new int[count];
				for (int i = 0; i < count; i++) {
					frameIds[i] = buffer.readInt(-2027666740);
					frameLengths[i] = buffer.readUnsignedShort((byte) 24);
				}
			} else if (opcode == 2) {
				int step = buffer.readUnsignedShort((byte) 24);
				frameStep = (step == 65535 ? -1 : step) * -980127401;
			} else if (opcode == 3) {
				stretches = true;
			} else if (opcode == 4) {
				priority = buffer.readUnsignedByte(-1716897381) * 432779011;
			} else if (opcode == 5) {
				precedenceAnimating = buffer.readUnsignedByte(-1716897381) * 1195105747;
			} else if (opcode == 6) {
				precedenceWalking = buffer.readUnsignedByte(-1716897381) * 914911691;
			} else if (opcode == 7) {
				maxLoops = buffer.readUnsignedByte(-1716897381) * -73104489;
			} else if (opcode == 8) {
				replayMode = buffer.readUnsignedByte(-1716897381) * -2040733279;
			} else if (opcode == 9) {
				// Sized by frameIds, so opcode 9 must follow opcode 1; before it frameIds is null
				// and this throws.
				frameSounds = new int[frameIds.length];
				for (int i = 0; i < frameSounds.length; i++)
					frameSounds[i] = buffer.readInt(-2027666740);
			}
		}
	}

	/**
	 * The model posed at frame: a copy of model with the frame's transforms applied to its vertex
	 * groups, or an unposed copy while the frame is not loaded yet.
	 */
	final Model applyFrame(Model model, int frame, int guard) {
		// A frame id of -1, as postDecode gives a sequence without frames, poses nothing.
		SkeletonFrameLoader loaded = frameIds[frame] == -1 ? null : loadFrame(frameIds[frame]);
		// hasAlphaFrame picks the argument to copy; a missing frame counts as having none.
		Model posed = model.copy(loaded == null || !loaded.hasAlphaFrame);
		if (loaded == null || model.vertexGroups == null)
			return posed;
		// origin is shared across the frame's transforms: a type 0 entry sets it and later turns
		// and scalings use it, so the order of frameIndices matters.
		int[] origin = new int[3];
		for (int i = 0; i < loaded.frameCount; i++) {
			int slot = loaded.frameIndices[i];
			// By position the three values go to dx, dy and dz: translateXs, scaleXs, then
			// translateYs.
			transform(posed, loaded.typeTable.slots[slot], loaded.typeTable.slotLists[slot], loaded.translateXs[i],
					loaded.scaleXs[i], loaded.translateYs[i], origin);
		}
		return posed;
	}

	/**
	 * Frame id is the frames archive group << 16 | file. A frame file starts with the id of its
	 * skeleton (unsigned short), which is group id, file 0 of the bases archive.
	 */
	private static SkeletonFrameLoader loadFrame(int frameId) {
		// A hit returns at once; a miss is cached only when both files load, so a missing file is
		// asked for again on the next call.
		FrameNode node = (FrameNode) frameCache.get(frameId);
		if (node != null)
			return node.frame;
		// Example: frame id 0x00120003 reads file 3 of group 18.
		byte[] data = framesArchive.getFile(frameId >>> 16, frameId & 0xffff, -2120448743);
		if (data == null)
			return null;
		// The first two bytes, big-endian, name the skeleton group in the bases archive.
		byte[] base = basesArchive.getFile((data[0] & 0xff) << 8 | data[1] & 0xff, 0, -2120448743);
		if (base == null)
			return null;
		node = new FrameNode();
		node.frame = new SkeletonFrameLoader(data, new SequenceTable((data[0] & 0xff) << 8 | data[1] & 0xff, base));
		frameCache.put(node, frameId);
		return node.frame;
	}

	/**
	 * Applies one skeleton transform to the vertices of the given groups: 0 sets the origin (the
	 * groups' centre plus the offset), 1 moves, 2 turns about the origin by the three angles
	 * (256 a full turn: roll, then pitch, then yaw), 3 scales about the origin (128 = 1), 5 changes
	 * the alpha of the faces in the groups.
	 */
	private static void transform(Model model, int type, int[] groups, int dx, int dy, int dz, int[] origin) {
		// Groups past the model's vertexGroups are skipped; with no vertices the centre stays 0
		// and origin is the offset alone.
		if (type == 0) {
			int count = 0;
			origin[0] = origin[1] = origin[2] = 0;
			for (int group : groups) {
				if (group < model.vertexGroups.length) {
					for (int vertex : model.vertexGroups[group]) {
						origin[0] += model.vertexX[vertex];
						origin[1] += model.vertexY[vertex];
						origin[2] += model.vertexZ[vertex];
						count++;
					}
				}
			}
			if (count > 0) {
				// Integer division rounds toward zero. Example: x values 10 and 11 give 10.
				origin[0] /= count;
				origin[1] /= count;
				origin[2] /= count;
			}
			origin[0] += dx;
			origin[1] += dy;
			origin[2] += dz;
		} else if (type == 5) {
			if (model.faceGroups == null || model.faceAlphas == null)
				return;
			for (int group : groups) {
				if (group < model.faceGroups.length) {
					for (int face : model.faceGroups[group]) {
						// Alpha moves 8 per unit and is clamped to 0..255. Example: alpha 250 and
						// dx 2 give 266, stored as 255.
						int alpha = (model.faceAlphas[face] & 0xff) + dx * 8;
						model.faceAlphas[face] = (byte) (alpha < 0 ? 0 : alpha > 255 ? 255 : alpha);
					}
				}
			}
		} else {
			// Only types 1 to 3 act here; any other type, such as 4, leaves the vertices
			// unchanged.
			for (int group : groups) {
				if (group >= model.vertexGroups.length)
					continue;
				for (int vertex : model.vertexGroups[group]) {
					if (type == 1) {
						model.vertexX[vertex] += dx;
						model.vertexY[vertex] += dy;
						model.vertexZ[vertex] += dz;
					} else if (type == 2) {
						int x = model.vertexX[vertex] - origin[0];
						int y = model.vertexY[vertex] - origin[1];
						int z = model.vertexZ[vertex] - origin[2];
						// Each angle is taken modulo 256 and scaled by 8 to index the trig tables;
						// the products are shifted down by 16.
						int roll = (dz & 255) * 8;
						int pitch = (dx & 255) * 8;
						int yaw = (dy & 255) * 8;
						// turned holds the new x so the y line can still use the old x.
						int turned = y * TrigTables.sine[roll] + x * TrigTables.cosine[roll] >> 16;
						y = y * TrigTables.cosine[roll] - x * TrigTables.sine[roll] >> 16;
						x = turned;
						turned = y * TrigTables.cosine[pitch] - z * TrigTables.sine[pitch] >> 16;
						z = y * TrigTables.sine[pitch] + z * TrigTables.cosine[pitch] >> 16;
						y = turned;
						turned = z * TrigTables.sine[yaw] + x * TrigTables.cosine[yaw] >> 16;
						z = z * TrigTables.cosine[yaw] - x * TrigTables.sine[yaw] >> 16;
						x = turned;
						model.vertexX[vertex] = x + origin[0];
						model.vertexY[vertex] = y + origin[1];
						model.vertexZ[vertex] = z + origin[2];
					} else if (type == 3) {
						// Example: a vertex 100 units right of the origin with dx 64 ends 50 units
						// right of it.
						model.vertexX[vertex] = (model.vertexX[vertex] - origin[0]) * dx / 128 + origin[0];
						model.vertexY[vertex] = (model.vertexY[vertex] - origin[1]) * dy / 128 + origin[1];
						model.vertexZ[vertex] = (model.vertexZ[vertex] - origin[2]) * dz / 128 + origin[2];
					}
				}
			}
		}
	}

	/** A loaded frame in frameCache. */
	private static final class FrameNode extends Node {
		SkeletonFrameLoader frame;
	}

	/**
	 * Fills in what the file left open: a sequence without frames gets one empty frame, and
	 * unset precedences become 0 (the movement animation keeps running), or 2 (the sequence
	 * holds the actor) for a sequence that stretches.
	 */
	void postDecode(int guard) {
		// Must run after decode, since it reads what decode left.
		if (frameIds == null) {
			frameIds = new int[] { -1 };
			frameLengths = new int[] { 1 };
		}
		// The initial value is -1 times the multiplier decode uses, so a decoded -1 means the file
		// gave none.
		if (precedenceAnimating * -373194149 == -1)
			precedenceAnimating = (stretches ? 2 : 0) * 1195105747;
		if (precedenceWalking * 2029136867 == -1)
			precedenceWalking = (stretches ? 2 : 0) * 914911691;
	}
}

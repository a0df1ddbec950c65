/**
 * Static scene-building helpers: tile heights and flags for four planes, placing map locations
 * into a SceneBuilder and CollisionGrid, tile decoding, colour scaling, noise, and per-tick
 * entity update and animation. All state is static and shared by every caller.
 */
public final class SceneBuilder2 {

	/**
	 * Assigned once by the static initializer from a random whole number in -8..8, then multiplied
	 * by a fixed constant. No method in this class writes it afterwards.
	 */
	static int offsetX;
	/**
	 * Flag byte per tile for each of four planes on the 104 by 104 grid. readTile zeroes a tile's
	 * byte before decoding it, then stores opcode minus 49 for opcodes 50..81, giving 1..32. The
	 * addLocation family tests bits 2, 8 and 0x10 of this byte for its low memory filter.
	 */
	static byte[][][] tileFlags;
	/**
	 * Holds the lowest level touched by a placement, in scaled form. Each addLocation variant
	 * compares the incoming level against it and overwrites it when the level is lower, so
	 * placements may arrive in any level order.
	 */
	static int lowestChangedPlane;
	/**
	 * Shape byte per tile. readTile stores opcode minus 81 here, so opcodes 82..255 become 1..174.
	 * readTile does not zero this array, so a tile whose stream has no such opcode keeps the value
	 * from an earlier decode.
	 */
	static byte[][][] overlayShapes;
	/**
	 * Overlay id per tile: the byte read with buffer.readByte right after an opcode in 2..49. Like
	 * the shape array, it is not cleared when a tile is decoded again.
	 */
	static byte[][][] overlayIds;
	/**
	 * Overlay type per tile, computed as (opcode - 2) / 4, so opcodes 2..49 map to 0..11. For
	 * example, opcode 14 gives 12 / 4 = 3.
	 */
	static byte[][][] overlayTypes;
	/**
	 * Overlay rotation per tile, computed as (opcode - 2 + rotation) & 3. The low two bits of the
	 * opcode and the chunk rotation add modulo 4, so opcode 15 with rotation 1 gives (13 + 1) & 3
	 * = 2.
	 */
	static byte[][][] overlayRotations;
	static final int mapSize = 100;
	/**
	 * Corner heights per plane, one larger than the tile grid in each axis. This keeps x + 1 and y
	 * + 1 reads for tile 103 and footprint corners in range. readTile stores heights negated:
	 * noise or an explicit operand is multiplied by -8, and an upper plane without its own value
	 * becomes the plane below minus 240.
	 */
	static int[][][] tileHeights = new int[4][105][105];
	/**
	 * Y part of the diagonal step per orientation, paired with cornerDx. Decorations of types 6
	 * and 8 are shifted by offset times these values.
	 */
	static final int[] cornerDy;
	/**
	 * Wall mask bits 16, 32, 64 and 128, one per orientation, passed to SceneBuilder.addWall for
	 * wall types 1 and 3. Straight walls use the low four bits from wallDirMasks, so the two sets
	 * never share a bit.
	 */
	static final int[] wallCornerMasks;
	static IndexedSprite[] sceneLocations;
	/**
	 * Y step per orientation for type 5 decorations, paired with dirDx. Orientation 1 moves in -y
	 * and orientation 3 in +y.
	 */
	static final int[] dirDy;
	static final int mapLimit = 585;
	static int[] visibleTiles;
	/**
	 * One bit per orientation (1, 2, 4, 8), used for straight walls of types 0 and 2 and for wall
	 * decorations of types 4 and 5. Type 2 passes two of these bits, for its orientation and for
	 * the orientation after it.
	 */
	static final int[] wallDirMasks;
	static int offsetY;
	/**
	 * Same value as the literal bound readTile uses to separate overlay opcodes (2..49) from flag
	 * opcodes (50..81).
	 */
	static final int opcodeThreshold = 49;
	static int flagCount;
	static Actor2 draggedWidget;
	/**
	 * X part of the diagonal step per orientation, paired with cornerDy, for decoration types 6
	 * and 8.
	 */
	static final int[] cornerDx;
	public static final int maxTileValue = 212;
	public static int trackVolume;
	/**
	 * X step per orientation for type 5 decorations, paired with dirDy. Orientation 0 moves in +x
	 * and orientation 2 in -x.
	 */
	static final int[] dirDx;
	static final int opcodeLimit = 65;
	static final int opcodeSplit = 86;
	public static final int opcodeMax = 123;
	public static final int opcodeMaxAlt = 150;

	static {
		// Four planes of 104 by 104 entries. readTile only writes when 0 <= x, y < 104, so these
		// arrays need no extra row or column, unlike tileHeights and tileData.
		tileFlags = new byte[4][104][104];
		overlayShapes = new byte[4][104][104];
		overlayIds = new byte[4][104][104];
		overlayTypes = new byte[4][104][104];
		overlayRotations = new byte[4][104][104];
		// Shadow bytes are written one tile past a footprint, so they reach index 104.
		MapRegion.tileData = new int[4][105][105];
		lowestChangedPlane = -633793537;
		// The index is the orientation 0..3 everywhere these tables are read, so each table holds
		// exactly four entries.
		wallDirMasks = new int[] { 1, 2, 4, 8 };
		wallCornerMasks = new int[] { 16, 32, 64, 128 };
		// dirDx and dirDy give the unit step for each orientation: 0 gives (+1, 0), 1 gives (0,
		// -1), 2 gives (-1, 0) and 3 gives (0, +1).
		dirDx = new int[] { 1, 0, -1, 0 };
		dirDy = new int[] { 0, -1, 0, 1 };
		// cornerDx and cornerDy give the diagonal steps: 0 gives (+1, -1), 1 gives (-1, -1), 2
		// gives (-1, +1) and 3 gives (+1, +1).
		cornerDx = new int[] { 1, -1, -1, 1 };
		cornerDy = new int[] { -1, -1, 1, 1 };
		// (int)(Math.random() * 17.0) is 0..16, so subtracting 8 gives -8..8 before the multiply.
		// offsetY uses 33.0 and 16, which gives -16..16.
		offsetX = ((int) (Math.random() * 17.0) - 8) * -172202643;
		offsetY = ((int) (Math.random() * 33.0) - 16) * -683963519;
	}

	/**
	 * Sums three octaves of SpriteLoader.bilinearInterpolate at scales 4, 2 and 1. Each is centred
	 * by a subtraction and weighted 1, 1/2 and 1/4 by the shifts, and the sum is scaled by 0.3 and
	 * moved up by 35. The result is kept within 10..60, as TerrainNoise.heightAt does.
	 */
	static final int interpolatedNoise(int x, int y) {
		// The - 128 binds before >>, so each sample is centred first and then halved or quartered.
		// If all three samples are 128, every term is 0 and the result is 35. Samples of 255 give
		// 127 + 63 + 31 = 221, and 0.3 * 221 truncates to 66, so 66 + 35 = 101 clamps to 60.
		// Samples of 0 give -224, which truncates to -67, so -67 + 35 = -32 clamps to 10.
		int noise = (int) (0.3 * (SpriteLoader.bilinearInterpolate(45365 + x, 91923 + y, 4, -909643349) - 128
				+ (SpriteLoader.bilinearInterpolate(10294 + x, 37821 + y, 2, -1733800526) - 128 >> 1)
				+ (SpriteLoader.bilinearInterpolate(x, y, 1, 107957459) - 128 >> 2))) + 35;
		if (noise < 10)
			noise = 10;
		else if (noise > 60)
			noise = 60;
		return noise;
	}

	// The flag argument is an integrity guard: any value but 32767 aborts the update.
	static final void updatePlayers(short flag) {
		try {
			// Each slot listed in client.updatedEntityIndices gets one mask byte, followed by one
			// block per set bit. All blocks share client.packetBuffer, so they must be read in exactly
			// this order: 0x10, 0x2, 0x20, 0x40, 0x8, 0x80, 0x1, 0x4. Skipping a block, or reading
			// one out of order, shifts every later field, including the next entity's mask byte.
			for (int index = 0; index < client.updatedEntityCount * 220994307; index++) {
				// The guard is tested again inside each block, so a wrong flag stops work before
				// more bytes are read. Some of these checks throw and others return silently.
				if (flag != 32767)
					throw new IllegalStateException();
				int slot = client.updatedEntityIndices[index];
				Entity entity = client.entities[slot];
				// Mask byte for this entity. Each bit tested below, when set, means its block
				// follows in the buffer; a clear bit means no bytes are read for that block.
				int flags = client.packetBuffer.readUnsignedByte(-1716897381);
				// Interaction target, read as an unsigned short with the add transform. A raw
				// value of 65535 is not kept: a fixed constant is stored in its place, following
				// the same pattern as the sequence id below, where 65535 becomes -1.
				if ((flags & 0x10) != 0) {
					if (flag != 32767)
						return;
					entity.interactingIndex = client.packetBuffer.readUnsignedShortAdd((byte) 116) * 1434011855;
					if (entity.interactingIndex * -760299985 == 65535) {
						if (flag != 32767)
							throw new IllegalStateException();
						entity.interactingIndex = -1434011855;
					}
				}
				// The do ... while (false) runs exactly once. It lets break leave the animation
				// block early while the blocks after it are still read. A return here would skip
				// those blocks and leave the buffer misaligned for the next entity.
				do {
					if (0 != (flags & 0x2)) {
						if (flag != 32767)
							throw new IllegalStateException();
						// The sequence id is an unsigned little-endian short, followed by a delay
						// byte. An id of 65535 becomes -1, which clears the sequence through the
						// replacement path below.
						int targetId = client.packetBuffer.readUnsignedShortLE((byte) -74);
						if (65535 == targetId) {
							targetId = -1;
						}
						int delay = client.packetBuffer.readUnsignedByteNeg((byte) 103);
						// When the same sequence is sent again, its replayMode decides the effect.
						// Mode 1 restarts at frame 0 with the new delay, mode 2 only zeroes the
						// loop count, and any other mode changes nothing. In each case break skips
						// the replacement. The exception is id -1, which falls through to the
						// replacement path.
						if (targetId == entity.sequence * -417459509) {
							if (flag != 32767)
								throw new IllegalStateException();
							if (targetId != -1) {
								if (flag != 32767)
									throw new IllegalStateException();
								int kind = IdentityKit.getOverlay(targetId, (byte) 107).replayMode * -406633887;
								if (1 == kind) {
									if (flag != 32767)
										throw new IllegalStateException();
									entity.sequenceFrame = 0;
									entity.sequenceFrameCycle = 0;
									entity.sequenceDelay = delay * -1526178833;
									entity.sequenceLoops = 0;
								}
								if (2 == kind) {
									entity.sequenceLoops = 0;
								}
								break;
							}
						}
						// A different sequence replaces a running one only when its priority is at
						// least as high. With a new priority of 3 against a running 5, the test 3
						// < 5 holds and break keeps the old sequence. Equal priorities replace it.
						if (-1 != targetId) {
							if (flag != 32767)
								return;
							if (-1 != -417459509 * entity.sequence) {
								if (IdentityKit.getOverlay(targetId, (byte) 47).priority * -1640909909 < IdentityKit
										.getOverlay(entity.sequence * -417459509, (byte) 111).priority * -1640909909)
									break;
								if (flag != 32767)
									throw new IllegalStateException();
							}
						}
						// Replacement path, also reached for id -1. Frame, frame cycle and loop
						// count restart, the new delay is stored, and pendingSteps is taken from
						// the entity's current pathLength.
						entity.sequence = -1244183837 * targetId;
						entity.sequenceFrame = 0;
						entity.sequenceFrameCycle = 0;
						entity.sequenceDelay = delay * -1526178833;
						entity.sequenceLoops = 0;
						entity.pendingSteps = entity.pathLength * -849890065;
					}
				} while (false);
				// First hit block. Two bytes read with the negate transform go to addHitSplat
				// together with the current cycle. Then come health and maxHealth bytes, and
				// healthBarCycle is set from client.cycle plus a fixed amount.
				if ((flags & 0x20) != 0) {
					if (flag != 32767)
						throw new IllegalStateException();
					entity.addHitSplat(client.packetBuffer.readUnsignedByteNeg((byte) 5),
							client.packetBuffer.readUnsignedByteNeg((byte) 100), client.cycle * 1392918005, 1709830087);
					entity.healthBarCycle = 1831559684 + 2067454527 * client.cycle;
					entity.health = client.packetBuffer.readUnsignedByte(-1716897381) * -1389521065;
					entity.maxHealth = client.packetBuffer.readUnsignedByteSub((byte) 1) * 323635813;
				}
				// Spot graphic block. The id is an unsigned little-endian short. It is followed by
				// a middle-endian int whose high 16 bits become graphicHeight and whose low 16
				// bits are a delay added to the current cycle. For packed 0x00640005 at cycle
				// 1000, the height is 100 and the start cycle is 1005.
				if (0 != (flags & 0x40)) {
					if (flag != 32767)
						throw new IllegalStateException();
					entity.graphic = client.packetBuffer.readUnsignedShortLE((byte) 83) * 1923039093;
					int packed = client.packetBuffer.readIntMiddleEndian(-2070609948);
					entity.graphicHeight = (packed >> 16) * 492750871;
					entity.graphicStartCycle = ((packed & 0xffff) + client.cycle * 1392918005) * -1654627299;
					entity.graphicFrame = 0;
					entity.graphicFrameCycle = 0;
					if (entity.graphicStartCycle * -1412858315 > client.cycle * 1392918005) {
						if (flag != 32767)
							throw new IllegalStateException();
						entity.graphicFrame = -261026287;
					}
					// A graphic id of 65535 is replaced by a fixed constant. It is the same
					// constant updateAnimation stores when a graphic finishes or cannot be loaded.
					if (65535 == -2095163171 * entity.graphic) {
						entity.graphic = -1923039093;
					}
				}
				// Second hit block. It has the same shape as the first, but its first two bytes
				// use readUnsignedByteSub and readUnsignedByte instead of the negate reads, so the
				// two blocks cannot be swapped.
				if ((flags & 0x8) != 0) {
					if (flag != 32767)
						return;
					entity.addHitSplat(client.packetBuffer.readUnsignedByteSub((byte) 1),
							client.packetBuffer.readUnsignedByte(-1716897381), client.cycle * 1392918005, -721423129);
					entity.healthBarCycle = 2067454527 * client.cycle + 1831559684;
					entity.health = client.packetBuffer.readUnsignedByte(-1716897381) * -1389521065;
					entity.maxHealth = client.packetBuffer.readUnsignedByteSub((byte) 1) * 323635813;
				}
				// Overhead text block: one string from the buffer, after which overheadTextCycle
				// is set to a fixed constant.
				if ((flags & 0x80) != 0) {
					if (flag != 32767)
						throw new IllegalStateException();
					entity.overheadText = client.packetBuffer.readString(192204310);
					entity.overheadTextCycle = 1856656012;
				}
				// Transform block. A new definition id (unsigned little-endian short, add
				// transform) replaces entity.definition. Size, turn speed and the idle, walk,
				// turn, ready and run sequences are then copied from that definition, so later
				// animation code uses the new set.
				if ((flags & 0x1) != 0) {
					if (flag != 32767)
						throw new IllegalStateException();
					entity.definition = Entity.getDefinition(client.packetBuffer.readUnsignedShortLEAdd((byte) 95),
							233817146);
					entity.size = 1530715053 * entity.definition.size;
					entity.idleSequence = -1460459711 * entity.definition.idleSequence;
					entity.walkSequence = 1918552921 * entity.definition.walkSequence;
					entity.walkBackSequence = 840343289 * entity.definition.turnAroundSequence;
					entity.walkRightSequence = -1061250589 * entity.definition.turnRightSequence;
					entity.walkLeftSequence = -494334599 * entity.definition.turnLeftSequence;
					entity.turnSpeed = 132366817 * entity.definition.rotationSpeed;
					entity.readySequence = entity.definition.readySequence * 1978669993;
					entity.runSequence = -811209229 * entity.definition.runSequence;
				}
				// Face block: two unsigned shorts stored as faceX, then faceY. This is the last
				// block, so the next byte belongs to the next listed entity's mask.
				if (0 != (flags & 0x4)) {
					entity.faceX = client.packetBuffer.readUnsignedShortLEAdd((byte) 95) * 1532763273;
					entity.faceY = client.packetBuffer.readUnsignedShortLE((byte) -100) * 97656085;
				}
			}
		} catch (RuntimeException e) {
			// Any RuntimeException, including an IllegalStateException thrown by a guard check, is
			// rethrown through client.wrapException with a short tag.
			throw client.wrapException(e, "m.bz(" + ')');
		}
	}

	/**
	 * Marks an inclusive rectangle on plane 0: columns tileX..tileX + width and rows tileY..tileY
	 * + height. Width 2 therefore covers three columns. Each in-range tile gets tileData 127, and
	 * border tiles copy their height from the neighbour just outside, so the rectangle's edge
	 * matches the ground around it. At a corner the y copies run last, so the value comes from the
	 * row beyond.
	 */
	static final void setTileFlags(int tileX, int tileY, int width, int height) {
		for (int y = tileY; y <= tileY + height; y++) {
			for (int x = tileX; x <= tileX + width; x++) {
				if (x >= 0 && x < 104 && y >= 0 && y < 104) {
					MapRegion.tileData[0][x][y] = 127;
					// For tileX 10 and width 2, column 10 copies from column 9 and column 12
					// copies from column 13. The tests x > 0 and x < 103 keep those neighbour
					// reads inside 0..103.
					if (tileX == x && x > 0)
						tileHeights[0][x][y] = tileHeights[0][x - 1][y];
					if (x == width + tileX && x < 103)
						tileHeights[0][x][y] = tileHeights[0][1 + x][y];
					if (tileY == y && y > 0)
						tileHeights[0][x][y] = tileHeights[0][x][y - 1];
					if (height + tileY == y && y < 103)
						tileHeights[0][x][y] = tileHeights[0][x][y + 1];
				}
			}
		}
	}

	/**
	 * Performs the same steps, with the same inclusive bounds and neighbour copies, as
	 * setTileFlags.
	 */
	static final void setTileFlagsCopy(int tileX, int tileY, int width, int height) {
		for (int y = tileY; y <= tileY + height; y++) {
			for (int x = tileX; x <= tileX + width; x++) {
				if (x >= 0 && x < 104 && y >= 0 && y < 104) {
					MapRegion.tileData[0][x][y] = 127;
					if (tileX == x && x > 0)
						tileHeights[0][x][y] = tileHeights[0][x - 1][y];
					if (x == width + tileX && x < 103)
						tileHeights[0][x][y] = tileHeights[0][1 + x][y];
					if (tileY == y && y > 0)
						tileHeights[0][x][y] = tileHeights[0][x][y - 1];
					if (height + tileY == y && y < 103)
						tileHeights[0][x][y] = tileHeights[0][x][y + 1];
				}
			}
		}
	}

	/**
	 * Performs the same steps and produces the same result as setTileFlags.
	 */
	static final void setTileFlagsRaw(int tileX, int tileY, int width, int height) {
		for (int y = tileY; y <= tileY + height; y++) {
			for (int x = tileX; x <= tileX + width; x++) {
				if (x >= 0 && x < 104 && y >= 0 && y < 104) {
					MapRegion.tileData[0][x][y] = 127;
					if (tileX == x && x > 0)
						tileHeights[0][x][y] = tileHeights[0][x - 1][y];
					if (x == width + tileX && x < 103)
						tileHeights[0][x][y] = tileHeights[0][1 + x][y];
					if (tileY == y && y > 0)
						tileHeights[0][x][y] = tileHeights[0][x][y - 1];
					if (height + tileY == y && y < 103)
						tileHeights[0][x][y] = tileHeights[0][x][y + 1];
				}
			}
		}
	}

	/**
	 * Loads one 64 by 64 block across four planes. First it clears bit 24 (mask 0xfeffffff) in
	 * each grid plane's flags for the block's tiles, skipping any tile whose x or y is outside
	 * 1..102. Then it hands every square to StartupLoader.decodeMapSquare, reading from one shared
	 * Buffer. The grids are indexed by plane 0..3, so the array needs at least four entries.
	 */
	static final void loadRegion(byte[] data, int chunkX, int chunkY, int chunkDestX, int chunkDestY,
			CollisionGrid[] grids) {
		for (int plane = 0; plane < 4; plane++) {
			for (int xOff = 0; xOff < 64; xOff++) {
				for (int yOff = 0; yOff < 64; yOff++) {
					if (xOff + chunkX > 0 && xOff + chunkX < 103 && yOff + chunkY > 0 && yOff + chunkY < 103)
						grids[plane].flags[xOff + chunkX][chunkY + yOff] &= 0xfeffffff;
				}
			}
		}
		// One Buffer is read in sequence by all 16384 decodeMapSquare calls (4 * 64 * 64). The
		// loop order (plane, then x, then y) therefore decides which bytes belong to which square.
		// Reordering the loops would assign data to the wrong tiles.
		Buffer buffer = new Buffer(data);
		for (int plane = 0; plane < 4; plane++) {
			for (int xOff = 0; xOff < 64; xOff++) {
				for (int yOff = 0; yOff < 64; yOff++) {
					StartupLoader.decodeMapSquare(buffer, plane, xOff + chunkX, yOff + chunkY, chunkDestX, chunkDestY,
							0, 1558779730);
				}
			}
		}
	}

	/**
	 * Performs the same clearing and decoding, in the same order, as loadRegion.
	 */
	static final void loadRegionFlags(byte[] data, int chunkX, int chunkY, int chunkDestX, int chunkDestY,
			CollisionGrid[] grids) {
		for (int plane = 0; plane < 4; plane++) {
			for (int xOff = 0; xOff < 64; xOff++) {
				for (int yOff = 0; yOff < 64; yOff++) {
					if (xOff + chunkX > 0 && xOff + chunkX < 103 && yOff + chunkY > 0 && yOff + chunkY < 103)
						grids[plane].flags[xOff + chunkX][chunkY + yOff] &= 0xfeffffff;
				}
			}
		}
		Buffer buffer = new Buffer(data);
		for (int plane = 0; plane < 4; plane++) {
			for (int xOff = 0; xOff < 64; xOff++) {
				for (int yOff = 0; yOff < 64; yOff++) {
					StartupLoader.decodeMapSquare(buffer, plane, xOff + chunkX, yOff + chunkY, chunkDestX, chunkDestY,
							0, 1558779730);
				}
			}
		}
	}

	/**
	 * Performs the same clearing and decoding, in the same order, as loadRegion.
	 */
	static final void loadRegionWide(byte[] data, int chunkX, int chunkY, int chunkDestX, int chunkDestY,
			CollisionGrid[] grids) {
		for (int plane = 0; plane < 4; plane++) {
			for (int xOff = 0; xOff < 64; xOff++) {
				for (int yOff = 0; yOff < 64; yOff++) {
					if (xOff + chunkX > 0 && xOff + chunkX < 103 && yOff + chunkY > 0 && yOff + chunkY < 103)
						grids[plane].flags[xOff + chunkX][chunkY + yOff] &= 0xfeffffff;
				}
			}
		}
		Buffer buffer = new Buffer(data);
		for (int plane = 0; plane < 4; plane++) {
			for (int xOff = 0; xOff < 64; xOff++) {
				for (int yOff = 0; yOff < 64; yOff++) {
					StartupLoader.decodeMapSquare(buffer, plane, xOff + chunkX, yOff + chunkY, chunkDestX, chunkDestY,
							0, 1558779730);
				}
			}
		}
	}

	/**
	 * Scales the low seven bits of a colour by scale / 128 and keeps bits 7..15 unchanged. An
	 * input of -2 maps straight to 12345678, and -1 returns scale itself clamped to 2..126. For
	 * 0x1234 and scale 64, the low part is 52 * 64 / 128 = 26 and the high part is 0x1200, giving
	 * 4634. Bits above 15 are dropped by the 0xff80 mask.
	 */
	static final int scaleColour(int input, int scale) {
		if ((-2) == input)
			return 12345678;
		if (-1 == input) {
			if (scale < 2)
				scale = 2;
			else if (scale > 126)
				scale = 126;
			return scale;
		}
		// The scaled part is clamped to 2..126. Scale 0 still yields 2, and 127 at scale 512 gives
		// 508, which clamps to 126.
		int scaled = (input & 0x7f) * scale / 128;
		if (scaled < 2)
			scaled = 2;
		else if (scaled > 126)
			scaled = 126;
		return (input & 0xff80) + scaled;
	}

	/**
	 * Decodes one tile's opcode stream. For an in-range tile it zeroes the tile's flags, then
	 * loops, storing overlay, flag and shape values until opcode 0 or 1 ends the tile. For an
	 * out-of-range tile it reads the same bytes and stores nothing, so the buffer stays aligned
	 * for the next tile.
	 */
	static final void readTile(Buffer buffer, int plane, int x, int y, int chunkX, int chunkY, int rotation) {
		if (x >= 0 && x < 104 && y >= 0 && y < 104) {
			tileFlags[plane][x][y] = 0;
			for (;;) {
				int opcode = buffer.readUnsignedByte(-1716897381);
				// Opcode 0 ends the tile with a derived height. On plane 0 it uses
				// TerrainNoise.heightAt at the chunk offset plus the tile position plus fixed
				// shifts, times -8; otherwise it uses the plane below minus 240. Noise 35 gives
				// -280, and plane 1 above that gets -520. This depends on planes being decoded in
				// increasing order, as loadRegion does.
				if (0 == opcode) {
					if (0 == plane)
						tileHeights[0][x][y] = -TerrainNoise.heightAt(932731 + x + chunkX, 556238 + y + chunkY,
								(byte) 25) * 8;
					else
						tileHeights[plane][x][y] = tileHeights[-1 + plane][x][y] - 240;
					break;
				}
				// Opcode 1 ends the tile with an explicit height byte, where an operand of 1
				// counts as 0. On plane 1, operand 10 over a plane-0 height of -280 gives -280 -
				// 80 = -360.
				if (1 == opcode) {
					int operand = buffer.readUnsignedByte(-1716897381);
					if (1 == operand)
						operand = 0;
					if (plane == 0)
						tileHeights[0][x][y] = -(operand) * 8;
					else
						tileHeights[plane][x][y] = tileHeights[plane - 1][x][y] - operand * 8;
					break;
				}
				// Opcodes 2..49 carry one extra byte and do not end the loop, so several may
				// appear before the terminator; the last one wins. Opcodes 50..81 and 82..255
				// carry no payload.
				if (opcode <= 49) {
					overlayIds[plane][x][y] = buffer.readByte(-424375423);
					overlayTypes[plane][x][y] = (byte) ((-2 + opcode) / 4);
					overlayRotations[plane][x][y] = (byte) ((-2 + opcode + rotation) & 0x3);
				} else if (opcode <= 81)
					tileFlags[plane][x][y] = (byte) (-49 + opcode);
				else
					overlayShapes[plane][x][y] = (byte) (-81 + opcode);
			}
		} else {
			// For out-of-range tiles, only opcode 1 and opcodes 2..49 carry a payload byte, so
			// exactly those bytes are skipped. Opcode 0 ends the tile with nothing more to read.
			for (;;) {
				int opcode = buffer.readUnsignedByte(-1716897381);
				if (opcode == 0)
					break;
				if (opcode == 1) {
					buffer.readUnsignedByte(-1716897381);
					break;
				}
				if (opcode <= 49)
					buffer.readUnsignedByte(-1716897381);
			}
		}
	}

	/**
	 * Performs the same decoding and stores the same values as readTile, including the
	 * out-of-range skipping.
	 */
	static final void readTileOther(Buffer buffer, int plane, int x, int y, int chunkX, int chunkY, int rotation) {
		if (x >= 0 && x < 104 && y >= 0 && y < 104) {
			tileFlags[plane][x][y] = 0;
			for (;;) {
				int opcode = buffer.readUnsignedByte(-1716897381);
				if (0 == opcode) {
					if (0 == plane)
						tileHeights[0][x][y] = -TerrainNoise.heightAt(932731 + x + chunkX,
								556238 + y + chunkY, (byte) 25) * 8;
					else
						tileHeights[plane][x][y] = tileHeights[plane - 1][x][y] - 240;
					break;
				}
				if (1 == opcode) {
					int operand = buffer.readUnsignedByte(-1716897381);
					if (1 == operand)
						operand = 0;
					if (plane == 0)
						tileHeights[0][x][y] = -operand * 8;
					else
						tileHeights[plane][x][y] = tileHeights[plane - 1][x][y] - operand * 8;
					break;
				}
				if (opcode <= 49) {
					overlayIds[plane][x][y] = buffer.readByte(-1717403772);
					overlayTypes[plane][x][y] = (byte) ((opcode + -2) / 4);
					overlayRotations[plane][x][y] = (byte) ((opcode + -2 + rotation) & 0x3);
				} else if (opcode <= 81)
					tileFlags[plane][x][y] = (byte) (opcode - 49);
				else
					overlayShapes[plane][x][y] = (byte) (opcode - 81);
			}
		} else {
			for (;;) {
				int opcode = buffer.readUnsignedByte(-1716897381);
				if (opcode == 0)
					break;
				if (opcode == 1) {
					buffer.readUnsignedByte(-1716897381);
					break;
				}
				if (opcode <= 49)
					buffer.readUnsignedByte(-1716897381);
			}
		}
	}

	static final void addLocation(int level, int tileX, int tileY, int objectId, int orientation, int type,
			SceneBuilder builder, CollisionGrid grid) {
		// In low memory mode, unless the plane 0 tile has flag 2, locations are skipped on tiles
		// flagged 0x10 and on tiles whose draw plane is not client.regionPlane. The draw plane is 0 for
		// flag 8. It is one below the level for a level above 0 when the plane 1 tile has flag 2.
		// Otherwise it is the level itself.
		if (client.lowMemory && (tileFlags[0][tileX][tileY] & 2) == 0) {
			if ((tileFlags[level][tileX][tileY] & 0x10) != 0)
				return;
			int drawPlane;
			if (0 != (tileFlags[level][tileX][tileY] & 8))
				drawPlane = 0;
			else if (level > 0 && (tileFlags[1][tileX][tileY] & 2) != 0)
				drawPlane = level - 1;
			else
				drawPlane = level;
			if (1008840119 * client.regionPlane != drawPlane)
				return;
		}
		// Lowers the recorded minimum level when this placement is on a lower level. The check
		// runs after the low memory filter, so a skipped location does not change it.
		if (level < -1992473699 * lowestChangedPlane)
			lowestChangedPlane = level * -93168971;
		// Object definition for objectId. Every later step reads size, interaction, clip, shadow,
		// animation and model data from it.
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 94);
		int sizeX;
		int sizeY;
		// Orientations 1 and 3 turn the object a quarter turn, so its x and y sizes swap. A 2 by 3
		// object at orientation 1 therefore occupies 3 columns and 2 rows.
		if (orientation != 1 && orientation != 3) {
			sizeX = frame.sizeX * 599975757;
			sizeY = frame.sizeY * 2041125445;
		} else {
			sizeX = 2041125445 * frame.sizeY;
			sizeY = 599975757 * frame.sizeX;
		}
		int x0;
		int x1;
		// The two columns whose heights are averaged are the floor and ceiling of the footprint's
		// middle. sizeX 3 at tileX 10 gives columns 11 and 12; sizeX 2 gives 11 and 11. A
		// footprint that would pass column 104 falls back to tileX and tileX + 1.
		if (sizeX + tileX <= 104) {
			x0 = tileX + (sizeX >> 1);
			x1 = tileX + (sizeX + 1 >> 1);
		} else {
			x0 = tileX;
			x1 = tileX + 1;
		}
		int y0;
		int y1;
		// Rows work the same way, except that here y1 holds the floor and y0 the ceiling. The
		// four-corner sum below does not depend on which name holds which row.
		if (tileY + sizeY <= 104) {
			y1 = tileY + (sizeY >> 1);
			y0 = (sizeY + 1 >> 1) + tileY;
		} else {
			y1 = tileY;
			y0 = tileY + 1;
		}
		int[][] heights = tileHeights[level];
		// Mean of the four corner heights, using >> 2. Corners -280, -280, -300 and -300 sum to
		// -1160, which shifts to -290.
		int averageHeight = heights[x0][y0] + (heights[x0][y1] + heights[x1][y1]) + heights[x1][y0] >> 2;
		// Footprint centre in fine units of 128 per tile. tileX 10 with sizeX 2 gives 1280 + 128 =
		// 1408; alignY follows the same rule.
		int alignX = (tileX << 7) + (sizeX << 6);
		int alignY = (tileY << 7) + (sizeY << 6);
		// Scene key layout: tileX in bits 0..6, tileY in bits 7..13, objectId from bit 14, plus
		// bit 30. Subtracting Integer.MIN_VALUE when interactType is 0 wraps around and flips bit
		// 31. For tileX 5, tileY 3 and objectId 2 the key is 1073774981. Keys returned by
		// getWallKey are unpacked with >> 14 & 0x7fff.
		int key = (objectId << 14) + ((tileY << 7) + tileX) + 1073741824;
		if (0 == frame.interactType * -659422953)
			key -= Integer.MIN_VALUE;
		// Placement flags: the type sits in the low six bits with the orientation above it, and
		// 256 is added when contourFlag is 1. Orientation 2 with type 10 gives 128 + 10 = 138.
		int flags = (orientation << 6) + type;
		if (frame.contourFlag * 1922980905 == 1)
			flags += 256;
		// Ambient sounds are registered before the type dispatch. A location therefore still
		// reaches TaskScheduler even when the type 22 low memory check below returns, and even for
		// a type that no branch handles.
		if (frame.hasAmbientSound((byte) 1)) {
			TaskScheduler.schedule(level, tileX, tileY, frame, orientation, -1343811626);
		}
		// Type 22 is a floor decoration. In low memory mode it is dropped when it is not
		// interactive, its clipType is not 1, and forceLoad is false.
		if (22 == type) {
			if (client.lowMemory && 0 == frame.interactType * -659422953 && frame.clipType * 766816053 != 1
					&& !frame.forceLoad)
				return;
			DrawableNode node;
			// A static model is built only when the definition has neither an animation nor
			// transformIds. Otherwise an AnimatedObject is placed, given the same type,
			// orientation, level, tile and animation id.
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(22, orientation, heights, alignX, averageHeight, alignY, (byte) 17);
			else
				node = new AnimatedObject(objectId, 22, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addFloorDecoration(level, tileX, tileY, averageHeight, node, key, flags);
			// Floor decorations block collision only for clipType 1. A null grid leaves collision
			// untouched here and in every later branch of this method.
			if (766816053 * frame.clipType == 1 && grid != null)
				grid.markFloorDecoration(tileX, tileY, 872290826);
		} else if (type == 10 || 11 == type) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(10, orientation, heights, alignX, averageHeight, alignY, (byte) 33);
			else
				node = new AnimatedObject(objectId, 10, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			// The shadow is written only when node is non-null, addObject reports success, and the
			// definition casts a shadow. A rejected placement leaves tileData alone.
			if (node != null && builder.addObject(level, tileX, tileY, averageHeight, sizeX, sizeY, node,
					type == 11 ? 256 : 0, key, flags) && frame.castsShadow) {
				// Shadow strength is a Model's height / 4, capped at 30; any other node gets 15. A
				// model of height 80 gives 20, and height 200 gives 30.
				int shadow = 15;
				if (node instanceof Model) {
					shadow = ((Model) node).getHeight() / 4;
					if (shadow > 30)
						shadow = 30;
				}
				// Both loops are inclusive, covering (sizeX + 1) by (sizeY + 1) entries; a 2 by 2
				// object touches 9. Values are only ever raised, so where shadows overlap, the
				// larger one stays.
				for (int x = 0; x <= sizeX; x++) {
					for (int y = 0; y <= sizeY; y++) {
						if (shadow > MapRegion.tileData[level][x + tileX][y + tileY])
							MapRegion.tileData[level][x + tileX][tileY + y] = (byte) shadow;
					}
				}
			}
			// Collision for types 10 and 11 covers the full rotated footprint, and only when
			// clipType is non-zero.
			if (frame.clipType * 766816053 != 0 && null != grid)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -96);
		} else if (type >= 12) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) 86);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (type >= 12 && type <= 17 && 13 != type && level > 0)
				OcclusionFlags.tiles[level][tileX][tileY] |= 0x924;
			if (766816053 * frame.clipType != 0 && null != grid)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -38);
		} else if (0 == type) {
			DrawableNode node;
			if (-1 == 731046251 * frame.animationId && null == frame.transformIds)
				node = frame.getModel(0, orientation, heights, alignX, averageHeight, alignY, (byte) -50);
			else
				node = new AnimatedObject(objectId, 0, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, key, flags);
			if (0 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
			} else if (orientation == 1) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
					MapRegion.tileData[level][tileX + 1][tileY + 1] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
			} else if (2 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
					MapRegion.tileData[level][1 + tileX][1 + tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][1 + tileX][tileY] |= 0x249;
			} else if (orientation == 3) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
			}
			// Walls register with grid.markWall using the placement type and orientation, not a
			// footprint size.
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 90);
			// A decorOffset of 16 is not passed on. This is the same value type 5 decorations
			// assume when getWallKey finds no wall on the tile.
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 1) {
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(1, orientation, heights, alignX, averageHeight, alignY, (byte) -6);
			else
				node = new AnimatedObject(objectId, 1, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (0 == orientation)
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				else if (orientation == 1)
					MapRegion.tileData[level][tileX + 1][tileY + 1] = 50;
				else if (orientation == 2)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (766816053 * frame.clipType != 0 && grid != null)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -34);
		} else if (type == 2) {
			int nextOrientation = 1 + orientation & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds) {
				node = frame.getModel(2, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) 46);
				node1 = frame.getModel(2, nextOrientation, heights, alignX, averageHeight, alignY, (byte) 93);
			} else {
				node = new AnimatedObject(objectId, 2, orientation + 4, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
				node1 = new AnimatedObject(objectId, 2, nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWall(level, tileX, tileY, averageHeight, node, node1, wallDirMasks[orientation],
					wallDirMasks[nextOrientation], key, flags);
			// Occlusion for both edges: each orientation sets 0x249 on one tile and 0x492 on
			// another. For orientation 3 both sets of bits land on (x, y).
			if (frame.occludes) {
				if (orientation == 0) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
				} else if (orientation == 1) {
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
				} else if (2 == orientation) {
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
				} else if (orientation == 3) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
				}
			}
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 27);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (3 == type) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(3, orientation, heights, alignX, averageHeight, alignY, (byte) 66);
			else
				node = new AnimatedObject(objectId, 3, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (orientation == 0)
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				else if (1 == orientation)
					MapRegion.tileData[level][1 + tileX][tileY + 1] = 50;
				else if (2 == orientation)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (766816053 * frame.clipType != 0 && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 50);
		} else if (type == 9) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) -76);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (0 != 766816053 * frame.clipType && grid != null)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -62);
			if (frame.decorOffset * -1987503719 != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 4) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) 13);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, 0,
					0, key, flags);
		} else if (5 == type) {
			int offset = 16;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (packedLoc != 0)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 15).decorOffset
						* -1987503719;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) 25);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0,
					offset * dirDx[orientation], offset * dirDy[orientation], key, flags);
		} else if (6 == type) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 43).decorOffset
						* -1987503719 / 2;
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(4, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) 31);
			else
				node = new AnimatedObject(objectId, 4, 4 + orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, orientation,
					offset * cornerDx[orientation], offset * cornerDy[orientation], key, flags);
		} else if (type == 7) {
			int nextOrientation = 2 + orientation & 0x3;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) 114);
			else
				node = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, nextOrientation, 0, 0, key,
					flags);
		} else if (8 == type) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 37).decorOffset
						* -1987503719 / 2;
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (-1 == frame.animationId * 731046251 && frame.transformIds == null) {
				node = frame.getModel(4, orientation + 4, heights, alignX, averageHeight, alignY, (byte) 31);
				node1 = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) 83);
			} else {
				node = new AnimatedObject(objectId, 4, orientation + 4, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, node1, 256, orientation,
					cornerDx[orientation] * offset, offset * cornerDy[orientation], key, flags);
		}
	}

	// Integer hash noise reduced to 0..255.
	static final int hashNoise(int x, int y) {
		// Mixes x and y into one int, with y weighted by 57, then XORs in a 13-bit left shift
		// before the polynomial. Overflow wraps and is part of the mixing. For (0, 0), n stays 0
		// and the sum is 1376312589; >> 19 gives 2625, and & 0xff gives 65.
		int n = x + y * 57;
		n ^= n << 13;
		// & 0x7fffffff clears the sign bit, so the right shift brings in zeros. >> 19 leaves 12
		// bits and & 0xff keeps the low 8, so the result is 0..255.
		int hash = (n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff;
		hash >>= 19;
		return hash & 0xff;
	}

	/**
	 * Follows the same filter, key, flag, sound and placement steps as addLocation. Only the row
	 * variables are named in the opposite order, and the corner sum gives the same average.
	 */
	static final void addLocationB(int level, int tileX, int tileY, int objectId, int orientation, int type,
			SceneBuilder builder, CollisionGrid grid) {
		// The low memory filter runs before RequestWorker.loadDefinition is called, so a skipped
		// location never looks up its definition.
		if (client.lowMemory && (tileFlags[0][tileX][tileY] & 2) == 0) {
			if ((tileFlags[level][tileX][tileY] & 0x10) != 0)
				return;
			int drawPlane;
			if (0 != (tileFlags[level][tileX][tileY] & 8))
				drawPlane = 0;
			else if (level > 0 && (tileFlags[1][tileX][tileY] & 2) != 0)
				drawPlane = level - 1;
			else
				drawPlane = level;
			if (1008840119 * client.regionPlane != drawPlane)
				return;
		}
		if (level < -1992473699 * lowestChangedPlane)
			lowestChangedPlane = level * -93168971;
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 115);
		int sizeX;
		int sizeY;
		if (orientation != 1 && orientation != 3) {
			sizeX = 599975757 * frame.sizeX;
			sizeY = frame.sizeY * 2041125445;
		} else {
			sizeX = 2041125445 * frame.sizeY;
			sizeY = 599975757 * frame.sizeX;
		}
		int x0;
		int x1;
		if (sizeX + tileX <= 104) {
			x0 = tileX + (sizeX >> 1);
			x1 = tileX + (sizeX + 1 >> 1);
		} else {
			x0 = tileX;
			x1 = tileX + 1;
		}
		int y0;
		int y1;
		if (tileY + sizeY <= 104) {
			y0 = tileY + (sizeY >> 1);
			y1 = (sizeY + 1 >> 1) + tileY;
		} else {
			y0 = tileY;
			y1 = tileY + 1;
		}
		int[][] heights = tileHeights[level];
		// With sizeY 1 at tileY 20, y0 is 20 and y1 is 21, so a one-tile object averages the four
		// corners of its own tile.
		int averageHeight = heights[x0][y1] + (heights[x0][y0] + heights[x1][y0]) + heights[x1][y1] >> 2;
		int alignX = (tileX << 7) + (sizeX << 6);
		int alignY = (tileY << 7) + (sizeY << 6);
		int key = (objectId << 14) + ((tileY << 7) + tileX) + 1073741824;
		if (0 == frame.interactType * -659422953)
			key -= Integer.MIN_VALUE;
		int flags = (orientation << 6) + type;
		if (frame.contourFlag * 1922980905 == 1)
			flags += 256;
		if (frame.hasAmbientSound((byte) 1))
			TaskScheduler.schedule(level, tileX, tileY, frame, orientation, -1343811626);
		if (22 == type) {
			if (client.lowMemory && 0 == frame.interactType * -659422953 && frame.clipType * 766816053 != 1
					&& !frame.forceLoad)
				return;
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(22, orientation, heights, alignX, averageHeight, alignY, (byte) -58);
			else
				node = new AnimatedObject(objectId, 22, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addFloorDecoration(level, tileX, tileY, averageHeight, node, key, flags);
			if (766816053 * frame.clipType == 1 && grid != null)
				grid.markFloorDecoration(tileX, tileY, 1036319368);
		} else if (type == 10 || 11 == type) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(10, orientation, heights, alignX, averageHeight, alignY, (byte) -1);
			else
				node = new AnimatedObject(objectId, 10, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			// When node is null, addObject is not called and no shadow is written, but the
			// collision step below still runs.
			if (node != null && builder.addObject(level, tileX, tileY, averageHeight, sizeX, sizeY, node,
					type == 11 ? 256 : 0, key, flags) && frame.castsShadow) {
				int shadow = 15;
				if (node instanceof Model) {
					shadow = ((Model) node).getHeight() / 4;
					if (shadow > 30)
						shadow = 30;
				}
				for (int x = 0; x <= sizeX; x++) {
					for (int y = 0; y <= sizeY; y++) {
						if (shadow > MapRegion.tileData[level][x + tileX][y + tileY])
							MapRegion.tileData[level][x + tileX][tileY + y] = (byte) shadow;
					}
				}
			}
			if (frame.clipType * 766816053 != 0 && null != grid)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -72);
		} else if (type >= 12) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) 77);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			// A type 12 object of size 3 by 3 goes into the scene as 1 by 1, yet markObject still
			// receives 3 and 3.
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (type >= 12 && type <= 17 && 13 != type && level > 0)
				OcclusionFlags.tiles[level][tileX][tileY] |= 0x924;
			if (766816053 * frame.clipType != 0 && null != grid)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -105);
		} else if (0 == type) {
			DrawableNode node;
			if (-1 == 731046251 * frame.animationId && null == frame.transformIds)
				node = frame.getModel(0, orientation, heights, alignX, averageHeight, alignY, (byte) -19);
			else
				node = new AnimatedObject(objectId, 0, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, key, flags);
			if (0 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
			} else if (orientation == 1) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
					MapRegion.tileData[level][tileX + 1][tileY + 1] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
			} else if (2 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
					MapRegion.tileData[level][1 + tileX][1 + tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][1 + tileX][tileY] |= 0x249;
			} else if (orientation == 3) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
			}
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 56);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 1) {
			DrawableNode node;
			if (-1 == 731046251 * frame.animationId && null == frame.transformIds)
				node = frame.getModel(1, orientation, heights, alignX, averageHeight, alignY, (byte) -68);
			else
				node = new AnimatedObject(objectId, 1, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (0 == orientation)
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				else if (orientation == 1)
					MapRegion.tileData[level][tileX + 1][tileY + 1] = 50;
				else if (orientation == 2)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (766816053 * frame.clipType != 0 && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -14);
		} else if (type == 2) {
			int nextOrientation = 1 + orientation & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds) {
				node = frame.getModel(2, orientation + 4, heights, alignX, averageHeight, alignY, (byte) 38);
				node1 = frame.getModel(2, nextOrientation, heights, alignX, averageHeight, alignY, (byte) 37);
			} else {
				node = new AnimatedObject(objectId, 2, orientation + 4, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
				node1 = new AnimatedObject(objectId, 2, nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWall(level, tileX, tileY, averageHeight, node, node1, wallDirMasks[orientation],
					wallDirMasks[nextOrientation], key, flags);
			if (frame.occludes) {
				if (orientation == 0) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
				} else if (orientation == 1) {
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
				} else if (2 == orientation) {
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
				} else if (orientation == 3) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
				}
			}
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -77);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (3 == type) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(3, orientation, heights, alignX, averageHeight, alignY, (byte) 25);
			else
				node = new AnimatedObject(objectId, 3, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (orientation == 0)
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				else if (1 == orientation)
					MapRegion.tileData[level][tileX + 1][tileY + 1] = 50;
				else if (2 == orientation)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (frame.clipType * 766816053 != 0 && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -52);
		} else if (type == 9) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) -91);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (0 != frame.clipType * 766816053 && grid != null)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -98);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 4) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) -48);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, 0,
					0, key, flags);
		} else if (5 == type) {
			// With no wall on the tile, getWallKey gives 0, so orientation 3 keeps offset 16 and
			// moves by (0, +16).
			int offset = 16;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (packedLoc != 0)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 117).decorOffset
						* -1987503719;
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) -80);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0,
					dirDx[orientation] * offset, dirDy[orientation] * offset, key, flags);
		} else if (6 == type) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 117).decorOffset
						* -1987503719 / 2;
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(4, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) -45);
			else
				node = new AnimatedObject(objectId, 4, 4 + orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, orientation,
					offset * cornerDx[orientation], offset * cornerDy[orientation], key, flags);
		} else if (type == 7) {
			int nextOrientation = 2 + orientation & 0x3;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) -39);
			else
				node = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, nextOrientation, 0, 0, key,
					flags);
		} else if (8 == type) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 103).decorOffset
						* -1987503719 / 2;
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (-1 == frame.animationId * 731046251 && frame.transformIds == null) {
				node = frame.getModel(4, orientation + 4, heights, alignX, averageHeight, alignY, (byte) -35);
				node1 = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) 14);
			} else {
				node = new AnimatedObject(objectId, 4, orientation + 4, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, node1, 256, orientation,
					cornerDx[orientation] * offset, offset * cornerDy[orientation], key, flags);
		}
	}

	/**
	 * Follows the same steps as addLocationB, with the same row naming and the same results.
	 */
	static final void addLocationC(int level, int tileX, int tileY, int objectId, int orientation, int type,
			SceneBuilder builder, CollisionGrid grid) {
		if (client.lowMemory && (tileFlags[0][tileX][tileY] & 2) == 0) {
			if ((tileFlags[level][tileX][tileY] & 0x10) != 0)
				return;
			int drawPlane;
			if (0 != (tileFlags[level][tileX][tileY] & 8))
				drawPlane = 0;
			else if (level > 0 && (tileFlags[1][tileX][tileY] & 2) != 0)
				drawPlane = level - 1;
			else
				drawPlane = level;
			if (1008840119 * client.regionPlane != drawPlane)
				return;
		}
		if (level < -1992473699 * lowestChangedPlane)
			lowestChangedPlane = level * -93168971;
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 74);
		int sizeX;
		int sizeY;
		if (orientation != 1 && orientation != 3) {
			sizeX = frame.sizeX * 599975757;
			sizeY = frame.sizeY * 2041125445;
		} else {
			sizeX = 2041125445 * frame.sizeY;
			sizeY = 599975757 * frame.sizeX;
		}
		int x0;
		int x1;
		if (sizeX + tileX <= 104) {
			x0 = tileX + (sizeX >> 1);
			x1 = tileX + (sizeX + 1 >> 1);
		} else {
			x0 = tileX;
			x1 = tileX + 1;
		}
		int y0;
		int y1;
		if (tileY + sizeY <= 104) {
			y0 = tileY + (sizeY >> 1);
			y1 = (sizeY + 1 >> 1) + tileY;
		} else {
			y0 = tileY;
			y1 = tileY + 1;
		}
		int[][] heights = tileHeights[level];
		// Corners -100, -104, -108 and -112 sum to -424, and >> 2 gives -106. Right shift rounds
		// toward negative infinity, so a sum of -423 would also give -106.
		int averageHeight = heights[x0][y1] + (heights[x0][y0] + heights[x1][y0]) + heights[x1][y1] >> 2;
		int alignX = (tileX << 7) + (sizeX << 6);
		int alignY = (tileY << 7) + (sizeY << 6);
		// objectId 1000 at tile (0, 0) gives 16384000 + 1073741824 = 1090125824. With interactType
		// 0, bit 31 flips and the key becomes negative.
		int key = (objectId << 14) + ((tileY << 7) + tileX) + 1073741824;
		if (0 == frame.interactType * -659422953)
			key -= Integer.MIN_VALUE;
		int flags = (orientation << 6) + type;
		if (frame.contourFlag * 1922980905 == 1)
			flags += 256;
		if (frame.hasAmbientSound((byte) 1))
			TaskScheduler.schedule(level, tileX, tileY, frame, orientation, -1343811626);
		if (22 == type) {
			if (client.lowMemory && 0 == frame.interactType * -659422953 && frame.clipType * 766816053 != 1
					&& !frame.forceLoad)
				return;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(22, orientation, heights, alignX, averageHeight, alignY, (byte) 40);
			else
				node = new AnimatedObject(objectId, 22, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addFloorDecoration(level, tileX, tileY, averageHeight, node, key, flags);
			if (766816053 * frame.clipType == 1 && grid != null)
				grid.markFloorDecoration(tileX, tileY, 1551843993);
		} else if (type == 10 || 11 == type) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null)
				node = frame.getModel(10, orientation, heights, alignX, averageHeight, alignY, (byte) 103);
			else
				node = new AnimatedObject(objectId, 10, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			// A non-Model node, such as an AnimatedObject, always gets the default shadow of 15
			// instead of a height-based value.
			if (node != null && builder.addObject(level, tileX, tileY, averageHeight, sizeX, sizeY, node,
					type == 11 ? 256 : 0, key, flags) && frame.castsShadow) {
				int shadow = 15;
				if (node instanceof Model) {
					shadow = ((Model) node).getHeight() / 4;
					if (shadow > 30)
						shadow = 30;
				}
				for (int x = 0; x <= sizeX; x++) {
					for (int y = 0; y <= sizeY; y++) {
						if (shadow > MapRegion.tileData[level][x + tileX][y + tileY])
							MapRegion.tileData[level][x + tileX][tileY + y] = (byte) shadow;
					}
				}
			}
			if (frame.clipType * 766816053 != 0 && null != grid)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) 0);
		} else if (type >= 12) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) 29);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (type >= 12 && type <= 17 && 13 != type && level > 0)
				OcclusionFlags.tiles[level][tileX][tileY] |= 0x924;
			if (766816053 * frame.clipType != 0 && grid != null)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -53);
		} else if (0 == type) {
			DrawableNode node;
			if (-1 == 731046251 * frame.animationId && frame.transformIds == null)
				node = frame.getModel(0, orientation, heights, alignX, averageHeight, alignY, (byte) 39);
			else
				node = new AnimatedObject(objectId, 0, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, key, flags);
			if (0 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
			} else if (orientation == 1) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][1 + tileY] = 50;
					MapRegion.tileData[level][tileX + 1][1 + tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
			} else if (2 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
					MapRegion.tileData[level][1 + tileX][1 + tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][1 + tileX][tileY] |= 0x249;
			} else if (orientation == 3) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
			}
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 62);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 1) {
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(1, orientation, heights, alignX, averageHeight, alignY, (byte) 36);
			else
				node = new AnimatedObject(objectId, 1, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (0 == orientation)
					MapRegion.tileData[level][tileX][1 + tileY] = 50;
				else if (orientation == 1)
					MapRegion.tileData[level][1 + tileX][1 + tileY] = 50;
				else if (orientation == 2)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (766816053 * frame.clipType != 0 && grid != null)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -61);
		} else if (type == 2) {
			// Orientation 0 pairs with next orientation 1, so addWall receives masks 1 and 2 and
			// models with orientations 4 and 1.
			int nextOrientation = 1 + orientation & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null) {
				node = frame.getModel(2, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) -4);
				node1 = frame.getModel(2, nextOrientation, heights, alignX, averageHeight, alignY, (byte) -69);
			} else {
				node = new AnimatedObject(objectId, 2, orientation + 4, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
				node1 = new AnimatedObject(objectId, 2, nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWall(level, tileX, tileY, averageHeight, node, node1, wallDirMasks[orientation],
					wallDirMasks[nextOrientation], key, flags);
			if (frame.occludes) {
				if (orientation == 0) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
				} else if (orientation == 1) {
					OcclusionFlags.tiles[level][tileX][1 + tileY] |= 0x492;
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
				} else if (2 == orientation) {
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
				} else if (orientation == 3) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
				}
			}
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 82);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (3 == type) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(3, orientation, heights, alignX, averageHeight, alignY, (byte) 75);
			else
				node = new AnimatedObject(objectId, 3, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (orientation == 0)
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				else if (1 == orientation)
					MapRegion.tileData[level][1 + tileX][tileY + 1] = 50;
				else if (2 == orientation)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (766816053 * frame.clipType != 0 && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -73);
		} else if (type == 9) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) 29);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (0 != 766816053 * frame.clipType && grid != null)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -92);
			if (frame.decorOffset * -1987503719 != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 4) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) 65);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, 0,
					0, key, flags);
		} else if (5 == type) {
			int offset = 16;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (packedLoc != 0)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 41).decorOffset * -1987503719;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) 91);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0,
					offset * dirDx[orientation], offset * dirDy[orientation], key, flags);
		} else if (6 == type) {
			// A wall whose decorOffset is 30 gives 30 / 2 = 15, so orientation 3 moves the
			// decoration by (+15, +15).
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 57).decorOffset
						* -1987503719 / 2;
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(4, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) 11);
			else
				node = new AnimatedObject(objectId, 4, 4 + orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, orientation,
					offset * cornerDx[orientation], offset * cornerDy[orientation], key, flags);
		} else if (type == 7) {
			int nextOrientation = 2 + orientation & 0x3;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) 4);
			else
				node = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, nextOrientation, 0, 0, key,
					flags);
		} else if (8 == type) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 104).decorOffset
						* -1987503719 / 2;
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (-1 == frame.animationId * 731046251 && frame.transformIds == null) {
				node = frame.getModel(4, orientation + 4, heights, alignX, averageHeight, alignY, (byte) 24);
				node1 = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) 15);
			} else {
				node = new AnimatedObject(objectId, 4, orientation + 4, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, node1, 256, orientation,
					cornerDx[orientation] * offset, offset * cornerDy[orientation], key, flags);
		}
	}

	// The guard argument is an integrity check: the value 1639894341 aborts the placement.
	static final void addDecorationChecked(int level, int plane, int tileX, int tileY, int objectId, int orientation,
			int type, SceneBuilder builder, CollisionGrid grid, int guard) {
		// Places a location without the low memory filter, the lowestChangedPlane update, ambient
		// sound, shadows, occlusion or decoration offsets. Terrain heights and the AnimatedObject
		// use plane, while the SceneBuilder calls use level, so the two may differ.
		try {
			FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 72);
			int sizeY;
			int sizeX;
			if (orientation != 1) {
				if (guard == 1639894341)
					throw new IllegalStateException();
				if (3 != orientation) {
					sizeX = 599975757 * frame.sizeX;
					sizeY = frame.sizeY * 2041125445;
				} else {
					sizeX = frame.sizeY * 2041125445;
					sizeY = 599975757 * frame.sizeX;
				}
			} else {
				sizeX = frame.sizeY * 2041125445;
				sizeY = 599975757 * frame.sizeX;
			}
			int x0;
			int x1;
			// Column pick matches addLocation: sizeX 4 at tileX 50 gives 52 and 52; past column
			// 104 it falls back to tileX and tileX + 1.
			if (sizeX + tileX <= 104) {
				if (guard == 1639894341)
					throw new IllegalStateException();
				x0 = tileX + (sizeX >> 1);
				x1 = tileX + (1 + sizeX >> 1);
			} else {
				x0 = tileX;
				x1 = 1 + tileX;
			}
			int y0;
			int y1;
			if (sizeY + tileY <= 104) {
				if (guard == 1639894341)
					throw new IllegalStateException();
				y0 = (sizeY >> 1) + tileY;
				y1 = (1 + sizeY >> 1) + tileY;
			} else {
				y0 = tileY;
				y1 = 1 + tileY;
			}
			int[][] heights = tileHeights[plane];
			int averageHeight = heights[x0][y0] + heights[x1][y0] + heights[x0][y1] + heights[x1][y1] >> 2;
			int alignX = (tileX << 7) + (sizeX << 6);
			int alignY = (tileY << 7) + (sizeY << 6);
			// Same key layout as addLocation: tile in the low 14 bits, objectId from bit 14, bit
			// 30 set, and bit 31 flipped for non-interactive definitions.
			int key = 1073741824 + (tileX + (tileY << 7) + (objectId << 14));
			if (-659422953 * frame.interactType == 0)
				key -= Integer.MIN_VALUE;
			int flags = (orientation << 6) + type;
			if (1922980905 * frame.contourFlag == 1) {
				if (guard == 1639894341)
					throw new IllegalStateException();
				flags += 256;
			}
			if (22 == type) {
				if (guard == 1639894341)
					throw new IllegalStateException();
				DrawableNode node;
				// The labelled block lets the static-model case break out past the AnimatedObject
				// line. Falling out of the inner ifs builds the animated node instead.
				modelReady: {
					if (731046251 * frame.animationId == -1) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						if (frame.transformIds == null) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							node = frame.getModel(22, orientation, heights, alignX, averageHeight, alignY,
									(byte) 7);
							break modelReady;
						}
					}
					node = new AnimatedObject(objectId, 22, orientation, plane, tileX, tileY,
							731046251 * frame.animationId, true, null);
				}
				builder.addFloorDecoration(level, tileX, tileY, averageHeight, node, key, flags);
				// grid is used here without a null check, so callers must pass a grid whenever the
				// definition's clipType is 1.
				if (766816053 * frame.clipType == 1) {
					if (guard == 1639894341)
						throw new IllegalStateException();
					grid.markFloorDecoration(tileX, tileY, -1602905061);
				}
				return;
			}
			// Types 10 and 11 skip this whole chain and reach the shared placement after it. Every
			// other handled type returns inside the chain.
			if (10 != type) {
				if (guard == 1639894341)
					throw new IllegalStateException();
				if (type != 11) {
					if (type >= 12) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						DrawableNode node;
						modelReady: {
							if (-1 == frame.animationId * 731046251) {
								if (guard == 1639894341)
									return;
								if (null == frame.transformIds) {
									if (guard == 1639894341)
										throw new IllegalStateException();
									node = frame.getModel(type, orientation, heights, alignX, averageHeight,
											alignY, (byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, type, orientation, plane, tileX, tileY,
									frame.animationId * 731046251, true, null);
						}
						builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
						// As in the other branches of this method, grid must be non-null whenever
						// clipType is non-zero.
						if (frame.clipType * 766816053 != 0)
							grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -75);
						return;
					}
					if (0 == type) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						DrawableNode node;
						modelReady: {
							if (-1 == frame.animationId * 731046251) {
								if (guard == 1639894341)
									return;
								if (frame.transformIds == null) {
									if (guard == 1639894341)
										throw new IllegalStateException();
									node = frame.getModel(0, orientation, heights, alignX, averageHeight, alignY,
											(byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, 0, orientation, plane, tileX, tileY,
									frame.animationId * 731046251, true, null);
						}
						builder.addWall(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0,
								key, flags);
						if (766816053 * frame.clipType != 0)
							grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 41);
						return;
					}
					if (type == 1) {
						DrawableNode node;
						modelReady: {
							if (731046251 * frame.animationId == -1) {
								if (guard == 1639894341)
									return;
								if (null == frame.transformIds) {
									node = frame.getModel(1, orientation, heights, alignX, averageHeight, alignY,
											(byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, 1, orientation, plane, tileX, tileY,
									frame.animationId * 731046251, true, null);
						}
						builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation],
								0, key, flags);
						if (frame.clipType * 766816053 != 0)
							grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 31);
						return;
					}
					if (type == 2) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						int nextOrientation = orientation + 1 & 0x3;
						DrawableNode node;
						DrawableNode node1;
						modelReady: {
							if (-1 == 731046251 * frame.animationId) {
								if (guard == 1639894341)
									throw new IllegalStateException();
								if (frame.transformIds == null) {
									if (guard == 1639894341)
										throw new IllegalStateException();
									node = frame.getModel(2, 4 + orientation, heights, alignX, averageHeight,
											alignY, (byte) 7);
									node1 = frame.getModel(2, nextOrientation, heights, alignX, averageHeight,
											alignY, (byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, 2, 4 + orientation, plane, tileX, tileY,
									731046251 * frame.animationId, true, null);
							node1 = new AnimatedObject(objectId, 2, nextOrientation, plane, tileX, tileY,
									frame.animationId * 731046251, true, null);
						}
						builder.addWall(level, tileX, tileY, averageHeight, node, node1, wallDirMasks[orientation],
								wallDirMasks[nextOrientation], key, flags);
						if (766816053 * frame.clipType != 0) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 4);
						}
						return;
					}
					if (type == 3) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						DrawableNode node;
						modelReady: {
							if (frame.animationId * 731046251 == -1) {
								if (guard == 1639894341)
									return;
								if (null == frame.transformIds) {
									if (guard == 1639894341)
										throw new IllegalStateException();
									node = frame.getModel(3, orientation, heights, alignX, averageHeight, alignY,
											(byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, 3, orientation, plane, tileX, tileY,
									731046251 * frame.animationId, true, null);
						}
						builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation],
								0, key, flags);
						if (frame.clipType * 766816053 != 0) {
							if (guard == 1639894341)
								return;
							grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -90);
						}
						return;
					}
					if (type == 9) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						DrawableNode node;
						modelReady: {
							if (frame.animationId * 731046251 == -1) {
								if (guard == 1639894341)
									throw new IllegalStateException();
								if (frame.transformIds == null) {
									if (guard == 1639894341)
										return;
									node = frame.getModel(type, orientation, heights, alignX, averageHeight,
											alignY, (byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, type, orientation, plane, tileX, tileY,
									frame.animationId * 731046251, true, null);
						}
						builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
						if (0 != frame.clipType * 766816053)
							grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -93);
						return;
					}
					// Type 4 calls addWallDecoration separately in each branch and returns
					// directly, without a labelled block.
					if (type == 4) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						DrawableNode node;
						if (frame.animationId * 731046251 == -1) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							if (null == frame.transformIds) {
								if (guard == 1639894341)
									return;
								node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY,
										(byte) 7);
								builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null,
										wallDirMasks[orientation], 0, 0, 0, key, flags);
								return;
							}
						}
						node = new AnimatedObject(objectId, 4, orientation, plane, tileX, tileY,
								frame.animationId * 731046251, true, null);
						builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null,
								wallDirMasks[orientation], 0, 0, 0, key, flags);
						return;
					}
					// Default offset 16 when getWallKey returns 0. Otherwise the wall's own
					// decorOffset is used, looked up by the id in key bits 14..28.
					if (5 == type) {
						int offset = 16;
						int packedLoc = builder.getWallKey(level, tileX, tileY);
						if (0 != packedLoc) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 13).decorOffset
									* -1987503719;
						}
						DrawableNode node;
						modelReady: {
							if (frame.animationId * 731046251 == -1) {
								if (guard == 1639894341)
									throw new IllegalStateException();
								if (null == frame.transformIds) {
									node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY,
											(byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, 4, orientation, plane, tileX, tileY,
									731046251 * frame.animationId, true, null);
						}
						builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null,
								wallDirMasks[orientation], 0, dirDx[orientation] * offset,
								dirDy[orientation] * offset, key, flags);
						return;
					}
					// Half of the wall's decorOffset, defaulting to 8. Orientation 0 with the
					// default moves the decoration by (+8, -8).
					if (type == 6) {
						if (guard == 1639894341)
							throw new IllegalStateException();
						int offset = 8;
						int packedLoc = builder.getWallKey(level, tileX, tileY);
						if (0 != packedLoc) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 64).decorOffset
									* -1987503719 / 2;
						}
						DrawableNode node;
						modelReady: {
							if (731046251 * frame.animationId == -1) {
								if (guard == 1639894341)
									return;
								if (null == frame.transformIds) {
									node = frame.getModel(4, orientation + 4, heights, alignX, averageHeight,
											alignY, (byte) 7);
									break modelReady;
								}
							}
							node = new AnimatedObject(objectId, 4, 4 + orientation, plane, tileX, tileY,
									731046251 * frame.animationId, true, null);
						}
						builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, orientation,
								cornerDx[orientation] * offset, cornerDy[orientation] * offset, key, flags);
						return;
					}
					if (type == 7) {
						if (guard == 1639894341)
							return;
						int nextOrientation = orientation + 2 & 0x3;
						DrawableNode node;
						if (-1 == frame.animationId * 731046251 && null == frame.transformIds) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							node = frame.getModel(4, nextOrientation + 4, heights, alignX, averageHeight, alignY,
									(byte) 7);
						} else {
							node = new AnimatedObject(objectId, 4, 4 + nextOrientation, plane, tileX, tileY,
									731046251 * frame.animationId, true, null);
						}
						builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256,
								nextOrientation, 0, 0, key, flags);
						return;
					}
					if (type == 8) {
						if (guard == 1639894341)
							return;
						int offset = 8;
						int packedLoc = builder.getWallKey(level, tileX, tileY);
						if (packedLoc != 0) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 31).decorOffset
									* -1987503719 / 2;
						}
						int nextOrientation = orientation + 2 & 0x3;
						DrawableNode node;
						DrawableNode node1;
						if (frame.animationId * 731046251 == -1 && null == frame.transformIds) {
							if (guard == 1639894341)
								throw new IllegalStateException();
							node = frame.getModel(4, 4 + orientation, heights, alignX, averageHeight, alignY,
									(byte) 7);
							node1 = frame.getModel(4, nextOrientation + 4, heights, alignX, averageHeight, alignY,
									(byte) 7);
						} else {
							node = new AnimatedObject(objectId, 4, 4 + orientation, plane, tileX, tileY,
									731046251 * frame.animationId, true, null);
							node1 = new AnimatedObject(objectId, 4, 4 + nextOrientation, plane, tileX, tileY,
									frame.animationId * 731046251, true, null);
						}
						builder.addWallDecoration(level, tileX, tileY, averageHeight, node, node1, 256, orientation,
								cornerDx[orientation] * offset, cornerDy[orientation] * offset, key, flags);
						return;
					}
					// Only negative types reach this return, since 12 and above, 0..9 and 22 are
					// handled above and 10 and 11 take the tail. They place nothing.
					return;
				}
				if (guard == 1639894341)
					throw new IllegalStateException();
			}
			// Shared tail for types 10 and 11. Both request model type 10, type 11 passes 256 to
			// addObject, and collision uses the full rotated footprint. Unlike addLocation, no
			// shadow is cast.
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(10, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 10, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			if (null != node) {
				if (guard == 1639894341)
					return;
				int objectFlags;
				if (11 == type) {
					if (guard == 1639894341)
						return;
					objectFlags = 256;
				} else {
					objectFlags = 0;
				}
				builder.addObject(level, tileX, tileY, averageHeight, sizeX, sizeY, node, objectFlags, key, flags);
			}
			if (766816053 * frame.clipType != 0) {
				if (guard == 1639894341)
					throw new IllegalStateException();
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -113);
			}
		} catch (RuntimeException e) {
			// Any RuntimeException, including one thrown by a guard check, is rethrown through
			// client.wrapException with a short tag.
			throw client.wrapException(e, "m.o(" + ')');
		}
	}

	/**
	 * Despite the name, it scales colours exactly as scaleColour does. -2 gives 12345678, -1 gives
	 * the clamped scale, and any other value keeps bits 7..15 and rescales the low seven bits.
	 */
	static final int wallDirMaskAt(int colour, int scale) {
		if ((-2) == colour)
			return 12345678;
		if (-1 == colour) {
			if (scale < 2)
				scale = 2;
			else if (scale > 126)
				scale = 126;
			return scale;
		}
		// For colour 0x0440 and scale 200, the low part is 64 * 200 / 128 = 100 and the high part
		// is 0x400, giving 1124.
		int scaled = (colour & 0x7f) * scale / 128;
		if (scaled < 2)
			scaled = 2;
		else if (scaled > 126)
			scaled = 126;
		return (colour & 0xff80) + scaled;
	}

	/**
	 * Computes the same blend as interpolateSmooth. scale must be a power of two, because x &
	 * (scale - 1) equals the remainder only then. For x 37 and scale 8, the cell is 4 and the
	 * fraction 5, so the cosine table is read at 1024 * 5 / 8 = 640.
	 */
	static final int interpolate(int x, int y, int scale) {
		int cellX = x / scale;
		int fracX = x & scale - 1;
		int cellY = y / scale;
		int fracY = y & scale - 1;
		int c00 = WorldTileHelper.smoothNoise(cellX, cellY, -239093442);
		int c10 = WorldTileHelper.smoothNoise(1 + cellX, cellY, -1801004553);
		int c01 = WorldTileHelper.smoothNoise(cellX, cellY + 1, -296750623);
		int c11 = WorldTileHelper.smoothNoise(1 + cellX, cellY + 1, 1094381448);
		// Weight = (65536 - table value) / 2 in 16.16 fixed point. w00 and w01 are the same x
		// weight, applied once to the lower row and once to the upper row.
		int w00 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int north = (c10 * w00 >> 16) + ((65536 - w00) * c00 >> 16);
		int w01 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int south = ((65536 - w01) * c01 >> 16) + (w01 * c11 >> 16);
		int w = 65536 - TrigTables.cosine[fracY * 1024 / scale] >> 1;
		// Final blend along y with weight w. Each product is shifted down by 16 before the two
		// halves are added, so each term truncates separately.
		return (north * (65536 - w) >> 16) + (south * w >> 16);
	}

	/**
	 * Same computation as interpolate; only the constant last argument passed to smoothNoise
	 * differs.
	 */
	static final int interpolateAlt(int x, int y, int scale) {
		int cellX = x / scale;
		int fracX = x & scale - 1;
		int cellY = y / scale;
		int fracY = y & scale - 1;
		int c00 = WorldTileHelper.smoothNoise(cellX, cellY, 1000519380);
		int c10 = WorldTileHelper.smoothNoise(1 + cellX, cellY, -789256852);
		int c01 = WorldTileHelper.smoothNoise(cellX, cellY + 1, -465719023);
		int c11 = WorldTileHelper.smoothNoise(1 + cellX, cellY + 1, -538664391);
		int w00 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int north = (c10 * w00 >> 16) + ((65536 - w00) * c00 >> 16);
		int w01 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int south = ((65536 - w01) * c01 >> 16) + (w01 * c11 >> 16);
		int w = 65536 - TrigTables.cosine[fracY * 1024 / scale] >> 1;
		return (north * (65536 - w) >> 16) + (south * w >> 16);
	}

	/**
	 * Same computation as interpolate; only the constant last argument passed to smoothNoise
	 * differs.
	 */
	static final int interpolateWide(int x, int y, int scale) {
		int cellX = x / scale;
		int fracX = x & scale - 1;
		int cellY = y / scale;
		int fracY = y & scale - 1;
		int c00 = WorldTileHelper.smoothNoise(cellX, cellY, 1008879264);
		int c10 = WorldTileHelper.smoothNoise(1 + cellX, cellY, 1396049943);
		int c01 = WorldTileHelper.smoothNoise(cellX, cellY + 1, -1593404265);
		int c11 = WorldTileHelper.smoothNoise(1 + cellX, cellY + 1, -811711174);
		int w00 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int north = (c10 * w00 >> 16) + ((65536 - w00) * c00 >> 16);
		int w01 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int south = ((65536 - w01) * c01 >> 16) + (w01 * c11 >> 16);
		int w = 65536 - TrigTables.cosine[fracY * 1024 / scale] >> 1;
		return (north * (65536 - w) >> 16) + (south * w >> 16);
	}

	/**
	 * Follows the same placement rules as addDecorationChecked, without the guard or exception
	 * wrapping. There is no low memory filter, shadow, occlusion or decoration offset. Terrain
	 * heights come from plane, while the scene stores the location on level.
	 */
	static final void addDecoration(int level, int plane, int tileX, int tileY, int objectId, int orientation,
			int type, SceneBuilder builder, CollisionGrid grid) {
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 18);
		int sizeX;
		int sizeY;
		if (orientation != 1 && 3 != orientation) {
			sizeX = 599975757 * frame.sizeX;
			sizeY = frame.sizeY * 2041125445;
		} else {
			sizeX = frame.sizeY * 2041125445;
			sizeY = 599975757 * frame.sizeX;
		}
		int x0;
		int x1;
		// Here x1 holds the lower middle column and x0 the upper one; the four-corner average does
		// not depend on the names.
		if (sizeX + tileX <= 104) {
			x1 = tileX + (sizeX >> 1);
			x0 = tileX + (1 + sizeX >> 1);
		} else {
			x1 = tileX;
			x0 = 1 + tileX;
		}
		int y0;
		int y1;
		if (sizeY + tileY <= 104) {
			y0 = (sizeY >> 1) + tileY;
			y1 = (1 + sizeY >> 1) + tileY;
		} else {
			y0 = tileY;
			y1 = 1 + tileY;
		}
		int[][] heights = tileHeights[plane];
		int averageHeight = heights[x1][y0] + heights[x0][y0] + heights[x1][y1] + heights[x0][y1] >> 2;
		int alignX = (tileX << 7) + (sizeX << 6);
		int alignY = (tileY << 7) + (sizeY << 6);
		int key = 1073741824 + (tileX + (tileY << 7) + (objectId << 14));
		if (-659422953 * frame.interactType == 0)
			key -= Integer.MIN_VALUE;
		int flags = (orientation << 6) + type;
		if (1922980905 * frame.contourFlag == 1)
			flags += 256;
		if (22 == type) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && frame.transformIds == null)
				node = frame.getModel(22, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 22, orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addFloorDecoration(level, tileX, tileY, averageHeight, node, key, flags);
			// grid is dereferenced without a null check whenever the definition clips, so it must
			// be non-null for such locations in every branch.
			if (766816053 * frame.clipType == 1)
				grid.markFloorDecoration(tileX, tileY, -526071079);
		} else if (10 == type || type == 11) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(10, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 10, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			if (null != node)
				builder.addObject(level, tileX, tileY, averageHeight, sizeX, sizeY, node, 11 == type ? 256 : 0, key,
						flags);
			if (766816053 * frame.clipType != 0)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -84);
		} else if (type >= 12) {
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, type, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (frame.clipType * 766816053 != 0)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -85);
		} else if (0 == type) {
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && frame.transformIds == null)
				node = frame.getModel(0, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 0, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, key, flags);
			if (766816053 * frame.clipType != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 60);
		} else if (type == 1) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(1, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 1, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.clipType * 766816053 != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -103);
		} else if (type == 2) {
			// Orientation 2 gives next orientation 3, so addWall receives masks 4 and 8 and models
			// with orientations 6 and 3.
			int nextOrientation = orientation + 1 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (-1 == 731046251 * frame.animationId && frame.transformIds == null) {
				node = frame.getModel(2, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) 7);
				node1 = frame.getModel(2, nextOrientation, heights, alignX, averageHeight, alignY, (byte) 7);
			} else {
				node = new AnimatedObject(objectId, 2, 4 + orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 2, nextOrientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWall(level, tileX, tileY, averageHeight, node, node1, wallDirMasks[orientation],
					wallDirMasks[nextOrientation], key, flags);
			if (766816053 * frame.clipType != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -2);
		} else if (type == 3) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(3, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 3, orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.clipType * 766816053 != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 81);
		} else if (type == 9) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, type, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (0 != frame.clipType * 766816053)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -126);
		} else if (type == 4) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, 0,
					0, key, flags);
		} else if (5 == type) {
			// The default offset of 16 is kept when the tile has no wall. Orientation 1 then moves
			// the decoration by (0, -16).
			int offset = 16;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 66).decorOffset * -1987503719;
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0,
					dirDx[orientation] * offset, dirDy[orientation] * offset, key, flags);
		} else if (type == 6) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 55).decorOffset
						* -1987503719 / 2;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation + 4, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, 4 + orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, orientation,
					cornerDx[orientation] * offset, cornerDy[orientation] * offset, key, flags);
		} else if (type == 7) {
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(4, nextOrientation + 4, heights, alignX, averageHeight, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, 4 + nextOrientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, nextOrientation, 0,
					0, key, flags);
		} else if (type == 8) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (packedLoc != 0)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 92).decorOffset
						* -1987503719 / 2;
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds) {
				node = frame.getModel(4, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) 7);
				node1 = frame.getModel(4, nextOrientation + 4, heights, alignX, averageHeight, alignY, (byte) 7);
			} else {
				node = new AnimatedObject(objectId, 4, 4 + orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 4, 4 + nextOrientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, node1, 256, orientation,
					cornerDx[orientation] * offset, cornerDy[orientation] * offset, key, flags);
		}
	}

	/**
	 * Weighted 3x3 average of hashNoise: corners count 1/16 each, edge neighbours 1/8 each
	 * and the centre 1/4, adding up to 1. Each group is divided once before adding, so truncation
	 * happens per group; nine samples of 100 give 50 + 25 + 25 = 100.
	 */
	static final int averageNoise(int x, int y) {
		int sumA = hashNoise(x - 1, y - 1) + hashNoise(1 + x, y - 1)
				+ hashNoise(x - 1, 1 + y) + hashNoise(1 + x, 1 + y);
		int sumB = hashNoise(x - 1, y) + hashNoise(x + 1, y)
				+ hashNoise(x, y - 1) + hashNoise(x, y + 1);
		int centre = hashNoise(x, y);
		// Each group is truncated separately. All nine samples at 255 give 1020 / 8 + 1020 / 16 +
		// 255 / 4 = 127 + 63 + 63 = 253, so the result stays in 0..253.
		return sumB / 8 + sumA / 16 + centre / 4;
	}

	/**
	 * Same hash and mask as hashNoise, so equal inputs give equal outputs; (0, 0) gives 65.
	 */
	static final int hashNoiseShifted(int x, int y) {
		int n = x + y * 57;
		n ^= n << 13;
		int hash = (n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff;
		hash >>= 19;
		return hash & 0xff;
	}

	/**
	 * Like scaleColour, but only -1 is special, mapping to 12345678. -2 is scaled as an ordinary
	 * colour: its bits give 0xff80 and 126, so scale 128 returns 65534. A -1 input never returns
	 * the clamped scale here.
	 */
	static final int maskColour(int colour, int scale) {
		if ((-1) == colour)
			return 12345678;
		int scaled = (colour & 0x7f) * scale / 128;
		if (scaled < 2)
			scaled = 2;
		else if (scaled > 126)
			scaled = 126;
		return (colour & 0xff80) + scaled;
	}

	/**
	 * Same hash and mask as hashNoise; the result is 0..255.
	 */
	static final int hashNoiseSmall(int x, int y) {
		int n = x + y * 57;
		n ^= n << 13;
		int hash = (n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff;
		hash >>= 19;
		return hash & 0xff;
	}

	/**
	 * Same hash and mask as hashNoise; the result is 0..255.
	 */
	static final int hashNoiseAlt(int x, int y) {
		int n = x + y * 57;
		n ^= n << 13;
		int hash = (n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff;
		hash >>= 19;
		return hash & 0xff;
	}

	/**
	 * Same hash and mask as hashNoise; the result is 0..255.
	 */
	static final int hashNoiseMasked(int x, int y) {
		int n = x + y * 57;
		n ^= n << 13;
		int hash = (n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff;
		hash >>= 19;
		return hash & 0xff;
	}

	/**
	 * Smooth value noise. The four WorldTileHelper.smoothNoise values at the corners of the cell holding (x, y)
	 * are blended along x, then along y, with cosine weights in 16.16 fixed point; each >> 16
	 * drops the scale after a multiply.
	 */
	static final int interpolateSmooth(int x, int y, int scale) {
		int cellX = x / scale;
		int fracX = x & scale - 1;
		int cellY = y / scale;
		int fracY = y & scale - 1;
		int c00 = WorldTileHelper.smoothNoise(cellX, cellY, -903764610);
		int c10 = WorldTileHelper.smoothNoise(1 + cellX, cellY, 112911599);
		int c01 = WorldTileHelper.smoothNoise(cellX, cellY + 1, -1729331361);
		int c11 = WorldTileHelper.smoothNoise(1 + cellX, cellY + 1, -1630446);
		// The x fraction sets both row weights; only w, computed last, depends on the y fraction.
		int w00 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int north = (c10 * w00 >> 16) + ((65536 - w00) * c00 >> 16);
		int w01 = 65536 - TrigTables.cosine[1024 * fracX / scale] >> 1;
		int south = ((65536 - w01) * c01 >> 16) + (w01 * c11 >> 16);
		int w = 65536 - TrigTables.cosine[fracY * 1024 / scale] >> 1;
		return (north * (65536 - w) >> 16) + (south * w >> 16);
	}

	/**
	 * Same steps as maskColour: only -1 is special, and every other value keeps bits 7..15 with
	 * the low part clamped to 2..126.
	 */
	static final int maskShade(int colour, int scale) {
		if ((-1) == colour)
			return 12345678;
		int scaled = (colour & 0x7f) * scale / 128;
		if (scaled < 2)
			scaled = 2;
		else if (scaled > 126)
			scaled = 126;
		return (colour & 0xff80) + scaled;
	}

	/**
	 * Copies one 8 by 8 chunk out of a four-plane, 64 by 64 source into plane at (chunkX, chunkY),
	 * rotated by rotation. The destination's bit 24 is cleared first. Then every source square is
	 * decoded in stream order, and only the chosen chunk lands in the scene.
	 */
	static final void loadChunk(byte[] data, int plane, int chunkX, int chunkY, int sourcePlane, int sourceX,
			int sourceY, int rotation, CollisionGrid[] grids) {
		for (int xOff = 0; xOff < 8; xOff++) {
			for (int yOff = 0; yOff < 8; yOff++) {
				// Only the 8 by 8 destination on the given plane is cleared, and only tiles with x
				// and y in 1..102.
				if (chunkX + xOff > 0 && chunkX + xOff < 103 && yOff + chunkY > 0 && yOff + chunkY < 103)
					grids[plane].flags[xOff + chunkX][chunkY + yOff] &= 0xfeffffff;
			}
		}
		// The whole source is walked even though only one chunk is kept, because the buffer is a
		// single stream. The other squares are passed with coordinates -1, -1, so decodeMapSquare
		// still receives each of them in turn and the stream stays in step.
		Buffer buffer = new Buffer(data);
		for (int chunkPlane = 0; chunkPlane < 4; chunkPlane++) {
			for (int xOff = 0; xOff < 64; xOff++) {
				for (int yOff = 0; yOff < 64; yOff++) {
					// A square is kept when it lies on sourcePlane and inside the block
					// sourceX..sourceX + 7 by sourceY..sourceY + 7.
					if (sourcePlane == chunkPlane && xOff >= sourceX && xOff < sourceX + 8 && yOff >= sourceY
							&& yOff < sourceY + 8) {
						// Destination x comes from ChunkRotation.rotateX applied to the local 0..7
						// position; y is rotated inline below.
						int x = chunkX + ChunkRotation.rotateX(xOff & 0x7, yOff & 0x7, rotation, 411558705);
						int y = chunkY;
						int chunkLocalX = xOff & 0x7;
						int chunkLocalY = yOff & 0x7;
						int localRotation = rotation & 0x3;
						// Rotated local y: rotation 0 keeps localY, 1 gives 7 - localX, 2 gives 7
						// - localY, and 3 gives localX. Local (2, 5) lands on row 5 with rotation
						// 1 and on row 2 with rotation 2.
						StartupLoader.decodeMapSquare(buffer, plane, x,
								(0 == localRotation ? chunkLocalY
										: (1 == localRotation ? 7 - chunkLocalX
												: (localRotation == 2 ? 7 - chunkLocalY : chunkLocalX)))
										+ y,
								0, 0, rotation, 1558779730);
					} else {
						StartupLoader.decodeMapSquare(buffer, 0, -1, -1, 0, 0, 0, 1558779730);
					}
				}
			}
		}
	}

	/**
	 * Same colour scaling as scaleColour. For example, -1 with scale 200 returns 126, and -1 with
	 * scale 0 returns 2.
	 */
	static final int clampColour(int colour, int scale) {
		if ((-2) == colour)
			return 12345678;
		if (-1 == colour) {
			if (scale < 2)
				scale = 2;
			else if (scale > 126)
				scale = 126;
			return scale;
		}
		int scaled = (colour & 0x7f) * scale / 128;
		if (scaled < 2)
			scaled = 2;
		else if (scaled > 126)
			scaled = 126;
		return (colour & 0xff80) + scaled;
	}

	/**
	 * Same weighted 3 by 3 average as averageNoise, with the same per-group truncation and the
	 * same 0..253 range.
	 */
	static final int averageNoiseB(int x, int y) {
		int sumA = hashNoise(x - 1, y - 1) + hashNoise(1 + x, y - 1)
				+ hashNoise(x - 1, 1 + y) + hashNoise(1 + x, 1 + y);
		int sumB = hashNoise(x - 1, y) + hashNoise(x + 1, y)
				+ hashNoise(x, y - 1) + hashNoise(x, y + 1);
		int centre = hashNoise(x, y);
		return sumB / 8 + sumA / 16 + centre / 4;
	}

	/**
	 * Asks whether the definition has a model for a placement type. It first folds type 11 into 10
	 * and types 5..8 into 4, which are the same model types the addLocation family requests for
	 * those types.
	 */
	static final boolean isObjectSolid(int objectId, int type) {
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 95);
		if (type == 11)
			type = 10;
		if (type >= 5 && type <= 8)
			type = 4;
		return frame.hasModelType(type, -1470467801);
	}

	/**
	 * Same folding and check as isObjectSolid: type 11 becomes 10 and types 5 through 8 become 4.
	 */
	static final boolean isObjectSolidAlt(int objectId, int type) {
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 17);
		if (type == 11)
			type = 10;
		if (type >= 5 && type <= 8)
			type = 4;
		return frame.hasModelType(type, -1291086750);
	}

	/**
	 * Follows the same steps as addDecoration, under the variable name heightAverage. Heights come
	 * from plane, and grid must be non-null whenever the definition clips.
	 */
	static final void addDecorationB(int level, int plane, int tileX, int tileY, int objectId, int orientation,
			int type, SceneBuilder builder, CollisionGrid grid) {
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 54);
		int sizeX;
		int sizeY;
		if (orientation != 1 && 3 != orientation) {
			sizeX = 599975757 * frame.sizeX;
			sizeY = frame.sizeY * 2041125445;
		} else {
			sizeX = frame.sizeY * 2041125445;
			sizeY = 599975757 * frame.sizeX;
		}
		int x0;
		int x1;
		if (sizeX + tileX <= 104) {
			x1 = tileX + (sizeX >> 1);
			x0 = tileX + (1 + sizeX >> 1);
		} else {
			x1 = tileX;
			x0 = 1 + tileX;
		}
		int y0;
		int y1;
		if (sizeY + tileY <= 104) {
			y0 = (sizeY >> 1) + tileY;
			y1 = (1 + sizeY >> 1) + tileY;
		} else {
			y0 = tileY;
			y1 = 1 + tileY;
		}
		int[][] heights = tileHeights[plane];
		int heightAverage = heights[x1][y0] + heights[x0][y0] + heights[x1][y1] + heights[x0][y1] >> 2;
		int alignX = (tileX << 7) + (sizeX << 6);
		int alignY = (tileY << 7) + (sizeY << 6);
		int key = 1073741824 + (tileX + (tileY << 7) + (objectId << 14));
		if (-659422953 * frame.interactType == 0)
			key -= Integer.MIN_VALUE;
		int flags = (orientation << 6) + type;
		if (1922980905 * frame.contourFlag == 1)
			flags += 256;
		if (22 == type) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && frame.transformIds == null)
				node = frame.getModel(22, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 22, orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addFloorDecoration(level, tileX, tileY, heightAverage, node, key, flags);
			if (766816053 * frame.clipType == 1)
				grid.markFloorDecoration(tileX, tileY, -1007599517);
		} else if (10 == type || type == 11) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(10, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 10, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			if (null != node)
				builder.addObject(level, tileX, tileY, heightAverage, sizeX, sizeY, node, 11 == type ? 256 : 0, key,
						flags);
			if (766816053 * frame.clipType != 0)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -118);
		} else if (type >= 12) {
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, type, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, heightAverage, 1, 1, node, 0, key, flags);
			if (frame.clipType * 766816053 != 0)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -85);
		} else if (0 == type) {
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && frame.transformIds == null)
				node = frame.getModel(0, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 0, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, heightAverage, node, null, wallDirMasks[orientation], 0, key, flags);
			if (766816053 * frame.clipType != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -90);
		} else if (type == 1) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(1, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 1, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, heightAverage, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.clipType * 766816053 != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 102);
		} else if (type == 2) {
			int nextOrientation = orientation + 1 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (-1 == 731046251 * frame.animationId && frame.transformIds == null) {
				node = frame.getModel(2, 4 + orientation, heights, alignX, heightAverage, alignY, (byte) 7);
				node1 = frame.getModel(2, nextOrientation, heights, alignX, heightAverage, alignY, (byte) 7);
			} else {
				node = new AnimatedObject(objectId, 2, 4 + orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 2, nextOrientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWall(level, tileX, tileY, heightAverage, node, node1, wallDirMasks[orientation],
					wallDirMasks[nextOrientation], key, flags);
			if (766816053 * frame.clipType != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 84);
		} else if (type == 3) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(3, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 3, orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, heightAverage, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.clipType * 766816053 != 0)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -54);
		} else if (type == 9) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null)
				node = frame.getModel(type, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, type, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, heightAverage, 1, 1, node, 0, key, flags);
			if (0 != frame.clipType * 766816053)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -40);
		} else if (type == 4) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, orientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, heightAverage, node, null, wallDirMasks[orientation], 0, 0,
					0, key, flags);
		} else if (5 == type) {
			int offset = 16;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 34).decorOffset * -1987503719;
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, heightAverage, node, null, wallDirMasks[orientation], 0,
					dirDx[orientation] * offset, dirDy[orientation] * offset, key, flags);
		} else if (type == 6) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 112).decorOffset
						* -1987503719 / 2;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation + 4, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, 4 + orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, heightAverage, node, null, 256, orientation,
					cornerDx[orientation] * offset, cornerDy[orientation] * offset, key, flags);
		} else if (type == 7) {
			// Type 7 with orientation 0 uses next orientation 2, so its model orientation is 6 and
			// no displacement is passed.
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(4, nextOrientation + 4, heights, alignX, heightAverage, alignY, (byte) 7);
			else
				node = new AnimatedObject(objectId, 4, 4 + nextOrientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, heightAverage, node, null, 256, nextOrientation, 0, 0, key,
					flags);
		} else if (type == 8) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (packedLoc != 0)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 26).decorOffset
						* -1987503719 / 2;
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds) {
				node = frame.getModel(4, 4 + orientation, heights, alignX, heightAverage, alignY, (byte) 7);
				node1 = frame.getModel(4, nextOrientation + 4, heights, alignX, heightAverage, alignY, (byte) 7);
			} else {
				node = new AnimatedObject(objectId, 4, 4 + orientation, plane, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 4, 4 + nextOrientation, plane, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWallDecoration(level, tileX, tileY, heightAverage, node, node1, 256, orientation,
					cornerDx[orientation] * offset, cornerDy[orientation] * offset, key, flags);
		}
	}

	// The limit argument is an integrity guard: values of 731046251 or more abort the update.
	static final void updateAnimation(Actor actor, int limit) {
		try {
			// Cleared on every call; only a playing action sequence sets it again, from the
			// sequence's stretches flag near the end.
			actor.sequenceStretches = false;
			// Movement sequence. The cycle counter is updated on each call. Once it exceeds the
			// current frame's length in frameLengths, the frame index steps on and the new frame
			// goes to ComponentInputBinder.queueLocSpawn with the actor's position. Past the last
			// frame it wraps to frame 0 and reports again. A missing sequence or frame list resets
			// movementSequence.
			if (932782937 * actor.movementSequence != -1) {
				if (limit >= 731046251)
					return;
				AnimSequence sequence = IdentityKit.getOverlay(932782937 * actor.movementSequence, (byte) 50);
				if (sequence != null) {
					if (limit >= 731046251)
						throw new IllegalStateException();
					if (sequence.frameIds != null) {
						if (limit >= 731046251)
							throw new IllegalStateException();
						actor.movementFrameCycle -= 650402261;
						if (-1644675957 * actor.movementFrame < sequence.frameIds.length
								&& 19523715 * actor.movementFrameCycle > sequence.frameLengths[-1644675957
										* actor.movementFrame]) {
							if (limit >= 731046251)
								throw new IllegalStateException();
							actor.movementFrameCycle = -650402261;
							actor.movementFrame += 56183587;
							ComponentInputBinder.queueLocSpawn(sequence, -1644675957 * actor.movementFrame,
									actor.x * -74784875, -906960355 * actor.y, -1440158211);
						}
						if (-1644675957 * actor.movementFrame >= sequence.frameIds.length) {
							if (limit >= 731046251)
								throw new IllegalStateException();
							actor.movementFrameCycle = 0;
							actor.movementFrame = 0;
							ComponentInputBinder.queueLocSpawn(sequence, actor.movementFrame * -1644675957,
									-74784875 * actor.x, actor.y * -906960355, 50423772);
						}
					} else
						actor.movementSequence = 1214319383;
				} else
					actor.movementSequence = 1214319383;
			}
			// Spot graphic. Nothing happens until client.cycle reaches graphicStartCycle. A
			// negative frame is first raised to 0, and the sequence comes from
			// ObjectDefinition.getObject(graphic).modelId. Frames then step like the movement
			// sequence. The graphic is cleared once its frames run out, or when the id, the
			// sequence or its frames are missing.
			if (-1 != actor.graphic * -2095163171) {
				if (limit >= 731046251)
					throw new IllegalStateException();
				if (1392918005 * client.cycle >= actor.graphicStartCycle * -1412858315) {
					if (actor.graphicFrame * -1358668529 < 0) {
						if (limit >= 731046251)
							throw new IllegalStateException();
						actor.graphicFrame = 0;
					}
					int graphicSequence = ObjectDefinition.getObject(actor.graphic * -2095163171).modelId
							* -1260756965;
					if (-1 != graphicSequence) {
						if (limit >= 731046251)
							throw new IllegalStateException();
						AnimSequence sequence = IdentityKit.getOverlay(graphicSequence, (byte) 8);
						if (null != sequence) {
							if (limit >= 731046251)
								return;
							if (sequence.frameIds != null) {
								if (limit >= 731046251)
									throw new IllegalStateException();
								actor.graphicFrameCycle += 1409039185;
								if (-1358668529 * actor.graphicFrame < sequence.frameIds.length
										&& actor.graphicFrameCycle * 1382149553 > sequence.frameLengths[actor.graphicFrame
												* -1358668529]) {
									if (limit >= 731046251)
										throw new IllegalStateException();
									actor.graphicFrameCycle = 1409039185;
									actor.graphicFrame += 261026287;
									ComponentInputBinder.queueLocSpawn(sequence, -1358668529 * actor.graphicFrame,
											-74784875 * actor.x, actor.y * -906960355, -1555467760);
								}
								if (actor.graphicFrame * -1358668529 >= sequence.frameIds.length) {
									if (limit >= 731046251)
										throw new IllegalStateException();
									if (-1358668529 * actor.graphicFrame >= 0) {
										if (limit >= 731046251)
											return;
										if (-1358668529 * actor.graphicFrame >= sequence.frameIds.length) {
											if (limit >= 731046251)
												throw new IllegalStateException();
											actor.graphic = -1923039093;
										}
									} else
										actor.graphic = -1923039093;
								}
							} else
								actor.graphic = -1923039093;
						} else
							actor.graphic = -1923039093;
					} else
						actor.graphic = -1923039093;
				}
			}
			// When sequenceDelay is at most 1, the sequence's precedenceAnimating is 1 and
			// pendingSteps is positive, the method may stop early. This happens if
			// forceMoveStartCycle is at or before client.cycle and forceMoveEndCycle is before it.
			// sequenceDelay is then set to a fixed value and the method returns, skipping playback
			// and the countdown for this call.
			if (-417459509 * actor.sequence != -1) {
				if (limit >= 731046251)
					throw new IllegalStateException();
				if (-286379249 * actor.sequenceDelay <= 1
						&& IdentityKit.getOverlay(actor.sequence * -417459509, (byte) 17).precedenceAnimating
								* -373194149 == 1
						&& actor.pendingSteps * 1726842249 > 0) {
					if (limit >= 731046251)
						return;
					if (actor.forceMoveStartCycle * -1043714693 <= client.cycle * 1392918005
							&& actor.forceMoveEndCycle * -1112580531 < client.cycle * 1392918005) {
						if (limit >= 731046251)
							throw new IllegalStateException();
						actor.sequenceDelay = -1526178833;
						return;
					}
				}
			}
			// Playback runs only while sequenceDelay is 0. A delay stored by updatePlayers
			// therefore holds the current frame until the countdown at the end has brought it to
			// 0.
			if (-1 != actor.sequence * -417459509 && actor.sequenceDelay * -286379249 == 0) {
				if (limit >= 731046251)
					throw new IllegalStateException();
				AnimSequence sequence = IdentityKit.getOverlay(-417459509 * actor.sequence, (byte) 9);
				if (sequence != null) {
					if (limit >= 731046251)
						throw new IllegalStateException();
					if (sequence.frameIds != null) {
						actor.sequenceFrameCycle -= 1607531297;
						if (1123929769 * actor.sequenceFrame < sequence.frameIds.length) {
							if (limit >= 731046251)
								return;
							if (actor.sequenceFrameCycle * -1852983521 > sequence.frameLengths[1123929769
									* actor.sequenceFrame]) {
								if (limit >= 731046251)
									return;
								actor.sequenceFrameCycle = -1607531297;
								actor.sequenceFrame -= 1025329767;
								ComponentInputBinder.queueLocSpawn(sequence, 1123929769 * actor.sequenceFrame,
										actor.x * -74784875, -906960355 * actor.y, 961459589);
							}
						}
						// Past the last frame, the frame index is adjusted by the sequence's
						// frameStep and sequenceLoops counts one more loop. Reaching maxLoops, or
						// landing outside the frame range, clears the sequence; otherwise the new
						// frame is reported through queueLocSpawn.
						if (1123929769 * actor.sequenceFrame >= sequence.frameIds.length) {
							if (limit >= 731046251)
								throw new IllegalStateException();
							actor.sequenceFrame -= -1014625649 * sequence.frameStep;
							actor.sequenceLoops += 1820508479;
							if (631746239 * actor.sequenceLoops >= 964570151 * sequence.maxLoops) {
								if (limit >= 731046251)
									throw new IllegalStateException();
								actor.sequence = 1244183837;
							} else if (actor.sequenceFrame * 1123929769 >= 0) {
								if (limit >= 731046251)
									throw new IllegalStateException();
								if (actor.sequenceFrame * 1123929769 < sequence.frameIds.length) {
									ComponentInputBinder.queueLocSpawn(sequence, 1123929769 * actor.sequenceFrame,
											actor.x * -74784875, actor.y * -906960355, 609712042);
								} else {
									if (limit >= 731046251)
										throw new IllegalStateException();
									actor.sequence = 1244183837;
								}
							} else
								actor.sequence = 1244183837;
						}
						actor.sequenceStretches = sequence.stretches;
					} else
						actor.sequence = 1244183837;
				} else
					actor.sequence = 1244183837;
			}
			// The delay countdown runs last, after any playback, and only while the delay is
			// positive, so it never goes below 0 here.
			if (actor.sequenceDelay * -286379249 > 0) {
				if (limit >= 731046251)
					throw new IllegalStateException();
				actor.sequenceDelay -= -1526178833;
			}
		} catch (RuntimeException e) {
			// Any RuntimeException, including one thrown by a guard check, is rethrown through
			// client.wrapException with a short tag.
			throw client.wrapException(e, "m.ar(" + ')');
		}
	}

	/**
	 * Always throws Error. The catch only takes RuntimeException, so the Error propagates and no
	 * instance is ever created. Every field and method of the class is static.
	 */
	SceneBuilder2() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "m.<init>(" + ')');
		}
	}

	/**
	 * Follows the same steps as addLocation, including its row naming and the order of corners in
	 * the height sum.
	 */
	static final void addLocationE(int level, int tileX, int tileY, int objectId, int orientation, int type,
			SceneBuilder builder, CollisionGrid grid) {
		if (client.lowMemory && (tileFlags[0][tileX][tileY] & 2) == 0) {
			if ((tileFlags[level][tileX][tileY] & 0x10) != 0)
				return;
			int drawPlane;
			if (0 != (tileFlags[level][tileX][tileY] & 8))
				drawPlane = 0;
			else if (level > 0 && (tileFlags[1][tileX][tileY] & 2) != 0)
				drawPlane = level - 1;
			else
				drawPlane = level;
			if (1008840119 * client.regionPlane != drawPlane)
				return;
		}
		if (level < -1992473699 * lowestChangedPlane)
			lowestChangedPlane = level * -93168971;
		FrameCache frame = RequestWorker.loadDefinition(objectId, (byte) 20);
		int sizeX;
		int sizeY;
		if (orientation != 1 && orientation != 3) {
			sizeX = frame.sizeX * 599975757;
			sizeY = frame.sizeY * 2041125445;
		} else {
			sizeX = 2041125445 * frame.sizeY;
			sizeY = 599975757 * frame.sizeX;
		}
		int x0;
		int x1;
		// With sizeX 1, x0 is tileX and x1 is tileX + 1, because 1 >> 1 is 0 and 2 >> 1 is 1. A
		// one-tile object therefore averages its own tile's corners.
		if (sizeX + tileX <= 104) {
			x0 = tileX + (sizeX >> 1);
			x1 = tileX + (sizeX + 1 >> 1);
		} else {
			x0 = tileX;
			x1 = tileX + 1;
		}
		int y0;
		int y1;
		if (tileY + sizeY <= 104) {
			y1 = tileY + (sizeY >> 1);
			y0 = (sizeY + 1 >> 1) + tileY;
		} else {
			y1 = tileY;
			y0 = tileY + 1;
		}
		int[][] heights = tileHeights[level];
		int averageHeight = heights[x0][y0] + (heights[x0][y1] + heights[x1][y1]) + heights[x1][y0] >> 2;
		int alignX = (tileX << 7) + (sizeX << 6);
		int alignY = (tileY << 7) + (sizeY << 6);
		int key = (objectId << 14) + ((tileY << 7) + tileX) + 1073741824;
		if (0 == frame.interactType * -659422953)
			key -= Integer.MIN_VALUE;
		// Orientation 3 with type 0 and contourFlag 1 gives 192 + 0 + 256 = 448.
		int flags = (orientation << 6) + type;
		if (frame.contourFlag * 1922980905 == 1)
			flags += 256;
		if (frame.hasAmbientSound((byte) 1))
			TaskScheduler.schedule(level, tileX, tileY, frame, orientation, -1343811626);
		if (22 == type) {
			if (client.lowMemory && 0 == frame.interactType * -659422953 && frame.clipType * 766816053 != 1
					&& !frame.forceLoad)
				return;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(22, orientation, heights, alignX, averageHeight, alignY, (byte) -55);
			else
				node = new AnimatedObject(objectId, 22, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addFloorDecoration(level, tileX, tileY, averageHeight, node, key, flags);
			if (766816053 * frame.clipType == 1 && grid != null)
				grid.markFloorDecoration(tileX, tileY, -336608139);
		} else if (type == 10 || 11 == type) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null)
				node = frame.getModel(10, orientation, heights, alignX, averageHeight, alignY, (byte) 50);
			else
				node = new AnimatedObject(objectId, 10, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			if (node != null && builder.addObject(level, tileX, tileY, averageHeight, sizeX, sizeY, node,
					type == 11 ? 256 : 0, key, flags) && frame.castsShadow) {
				int shadow = 15;
				if (node instanceof Model) {
					shadow = ((Model) node).getHeight() / 4;
					if (shadow > 30)
						shadow = 30;
				}
				// A 2 by 2 object writes to nine entries, (tileX..tileX + 2) by (tileY..tileY +
				// 2), raising each only when the new shadow is larger.
				for (int x = 0; x <= sizeX; x++) {
					for (int y = 0; y <= sizeY; y++) {
						if (shadow > MapRegion.tileData[level][x + tileX][y + tileY])
							MapRegion.tileData[level][x + tileX][tileY + y] = (byte) shadow;
					}
				}
			}
			if (frame.clipType * 766816053 != 0 && null != grid)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -92);
		} else if (type >= 12) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) 76);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (type >= 12 && type <= 17 && 13 != type && level > 0)
				OcclusionFlags.tiles[level][tileX][tileY] |= 0x924;
			if (766816053 * frame.clipType != 0 && grid != null)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) -67);
		} else if (0 == type) {
			DrawableNode node;
			if (-1 == 731046251 * frame.animationId && frame.transformIds == null)
				node = frame.getModel(0, orientation, heights, alignX, averageHeight, alignY, (byte) 38);
			else
				node = new AnimatedObject(objectId, 0, orientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, key, flags);
			if (0 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
			} else if (orientation == 1) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][1 + tileY] = 50;
					MapRegion.tileData[level][tileX + 1][1 + tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
			} else if (2 == orientation) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
					MapRegion.tileData[level][1 + tileX][1 + tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][1 + tileX][tileY] |= 0x249;
			} else if (orientation == 3) {
				if (frame.castsShadow) {
					MapRegion.tileData[level][tileX][tileY] = 50;
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				}
				if (frame.occludes)
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
			}
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 52);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 1) {
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(1, orientation, heights, alignX, averageHeight, alignY, (byte) -36);
			else
				node = new AnimatedObject(objectId, 1, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (0 == orientation)
					MapRegion.tileData[level][tileX][1 + tileY] = 50;
				else if (orientation == 1)
					MapRegion.tileData[level][1 + tileX][1 + tileY] = 50;
				else if (orientation == 2)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (766816053 * frame.clipType != 0 && grid != null)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) 21);
		} else if (type == 2) {
			// Orientation 1 gives next orientation 2, so addWall receives masks 2 and 4 and models
			// with orientations 5 and 2.
			int nextOrientation = 1 + orientation & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (frame.animationId * 731046251 == -1 && frame.transformIds == null) {
				node = frame.getModel(2, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) 45);
				node1 = frame.getModel(2, nextOrientation, heights, alignX, averageHeight, alignY, (byte) -29);
			} else {
				node = new AnimatedObject(objectId, 2, orientation + 4, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
				node1 = new AnimatedObject(objectId, 2, nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWall(level, tileX, tileY, averageHeight, node, node1, wallDirMasks[orientation],
					wallDirMasks[nextOrientation], key, flags);
			if (frame.occludes) {
				if (orientation == 0) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY + 1] |= 0x492;
				} else if (orientation == 1) {
					OcclusionFlags.tiles[level][tileX][1 + tileY] |= 0x492;
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
				} else if (2 == orientation) {
					OcclusionFlags.tiles[level][tileX + 1][tileY] |= 0x249;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
				} else if (orientation == 3) {
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x492;
					OcclusionFlags.tiles[level][tileX][tileY] |= 0x249;
				}
			}
			if (0 != 766816053 * frame.clipType && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -49);
			if (-1987503719 * frame.decorOffset != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (3 == type) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(3, orientation, heights, alignX, averageHeight, alignY, (byte) -68);
			else
				node = new AnimatedObject(objectId, 3, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWall(level, tileX, tileY, averageHeight, node, null, wallCornerMasks[orientation], 0, key,
					flags);
			if (frame.castsShadow) {
				if (orientation == 0)
					MapRegion.tileData[level][tileX][tileY + 1] = 50;
				else if (1 == orientation)
					MapRegion.tileData[level][1 + tileX][tileY + 1] = 50;
				else if (2 == orientation)
					MapRegion.tileData[level][tileX + 1][tileY] = 50;
				else if (3 == orientation)
					MapRegion.tileData[level][tileX][tileY] = 50;
			}
			if (766816053 * frame.clipType != 0 && null != grid)
				grid.markWall(tileX, tileY, type, orientation, frame.blocksProjectile, (byte) -40);
		} else if (type == 9) {
			DrawableNode node;
			if (frame.animationId * 731046251 == -1 && null == frame.transformIds)
				node = frame.getModel(type, orientation, heights, alignX, averageHeight, alignY, (byte) -11);
			else
				node = new AnimatedObject(objectId, type, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addObject(level, tileX, tileY, averageHeight, 1, 1, node, 0, key, flags);
			if (0 != 766816053 * frame.clipType && grid != null)
				grid.markObject(tileX, tileY, sizeX, sizeY, frame.blocksProjectile, (byte) 11);
			if (frame.decorOffset * -1987503719 != 16)
				builder.setWallDecorationOffset(level, tileX, tileY, -1987503719 * frame.decorOffset);
		} else if (type == 4) {
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) 95);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0, 0,
					0, key, flags);
		} else if (5 == type) {
			int offset = 16;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (packedLoc != 0)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 57).decorOffset
						* -1987503719;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, orientation, heights, alignX, averageHeight, alignY, (byte) -21);
			else
				node = new AnimatedObject(objectId, 4, orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, wallDirMasks[orientation], 0,
					offset * dirDx[orientation], offset * dirDy[orientation], key, flags);
		} else if (6 == type) {
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 57).decorOffset
						* -1987503719 / 2;
			DrawableNode node;
			if (-1 == frame.animationId * 731046251 && null == frame.transformIds)
				node = frame.getModel(4, 4 + orientation, heights, alignX, averageHeight, alignY, (byte) -47);
			else
				node = new AnimatedObject(objectId, 4, 4 + orientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, orientation,
					offset * cornerDx[orientation], offset * cornerDy[orientation], key, flags);
		} else if (type == 7) {
			// Orientation 3 gives (3 + 2) & 3 = 1, so the model is requested with orientation 5
			// and addWallDecoration receives orientation 1.
			int nextOrientation = 2 + orientation & 0x3;
			DrawableNode node;
			if (731046251 * frame.animationId == -1 && null == frame.transformIds)
				node = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) 73);
			else
				node = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, null, 256, nextOrientation, 0, 0, key,
					flags);
		} else if (8 == type) {
			// Starts at 8 and is replaced by half the wall's decorOffset when getWallKey returns a
			// non-zero key. Orientation 2 with offset 8 moves both models by (-8, +8).
			int offset = 8;
			int packedLoc = builder.getWallKey(level, tileX, tileY);
			if (0 != packedLoc)
				offset = RequestWorker.loadDefinition(packedLoc >> 14 & 0x7fff, (byte) 27).decorOffset
						* -1987503719 / 2;
			int nextOrientation = orientation + 2 & 0x3;
			DrawableNode node;
			DrawableNode node1;
			if (-1 == frame.animationId * 731046251 && frame.transformIds == null) {
				node = frame.getModel(4, orientation + 4, heights, alignX, averageHeight, alignY, (byte) -36);
				node1 = frame.getModel(4, 4 + nextOrientation, heights, alignX, averageHeight, alignY, (byte) -80);
			} else {
				node = new AnimatedObject(objectId, 4, orientation + 4, level, tileX, tileY,
						731046251 * frame.animationId, true, null);
				node1 = new AnimatedObject(objectId, 4, 4 + nextOrientation, level, tileX, tileY,
						frame.animationId * 731046251, true, null);
			}
			builder.addWallDecoration(level, tileX, tileY, averageHeight, node, node1, 256, orientation,
					cornerDx[orientation] * offset, offset * cornerDy[orientation], key, flags);
		}
	}
}

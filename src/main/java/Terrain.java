/**
 * Decodes a packed block of 128 entries into per-entry tables, then resolves textures for them.
 * The constructor reads, in a fixed order, run-length tables, per-level header counts, running-sum
 * series, curve points and per-level fields. From these it fills heights, flags, overlayIds,
 * saturation, brightness and levels, sharing one BufferHolder per level. The loadTextures methods
 * then turn nonzero flags into ByteRange textures through an AudioStream loader, zeroing each flag
 * once resolved, after which a release method drops flags. loadGroup is a separate static loader
 * that fills Actor2's per-group cache from its archive.
 */
public class Terrain extends LinkedNode {

    /**
     * Texture per entry, set by the loadTextures methods; it stays null where a lookup failed or
     * the mask skipped the entry.
     */
    ByteRange[] textures;

    /**
     * Packed per entry: a running sum of one 128-byte series, plus a second running sum shifted
     * left 8, plus 0x8000 when bit 1 of the entry's flag minus 1 is set.
     */
    short[] heights;

    /**
     * One byte per entry: 1 plus a byte read at the start of each run whose first entry has a
     * positive flag, later scaled by the optional brightness curve. Entries stay 0 until such a
     * run starts.
     */
    byte[] brightness;

    byte[] saturation;

    BufferHolder[] levels;

    byte[] overlayIds;

    /**
     * Raw per-entry value from the smart-encoded runs. Nonzero means a texture is still to be
     * resolved, and each entry is zeroed once its texture is found.
     */
    int[] flags;

    int size;

    public static final int TERRAIN_KIND_A = 159;
    public static final int TERRAIN_KIND_B = 74;
    public static final int TERRAIN_KIND_C = 11;

    Terrain(byte[] data) {
        try {
            this.textures = new ByteRange[128];
            this.heights = new short[128];
            this.brightness = new byte[128];
            this.saturation = new byte[128];
            this.levels = new BufferHolder[128];
            this.overlayIds = new byte[128];
            this.flags = new int[128];
            Buffer buffer = new Buffer(data);
            // Each zero-terminated run table is followed by its raw value bytes, read later by offset.
            int lengthA;
            // Counts bytes up to the zero terminator without consuming them, then reads them as
            // run lengths and steps past the terminator.
            for (lengthA = 0; 0 != buffer.bytes[buffer.offset * 900571545 + lengthA]; ++lengthA)
                ;
            byte[] lengthsA = new byte[lengthA];
            for (int k = 0; k < lengthA; ++k) lengthsA[k] = buffer.readByte(-1414173);
            buffer.offset += 779756201;
            // offsetA marks where lengthA + 1 value bytes start: one per listed run plus one for
            // the open final run. They are skipped now and read by index in the overlayIds pass.
            int offsetA = buffer.offset * 900571545;
            buffer.offset += 779756201 * (1 + lengthA);
            int lengthB;
            for (lengthB = 0; buffer.bytes[900571545 * buffer.offset + lengthB] != 0; ++lengthB)
                ;
            byte[] lengthsB = new byte[lengthB];
            for (int k = 0; k < lengthB; ++k) lengthsB[k] = buffer.readByte(-62877537);
            buffer.offset += 779756201;
            int offsetB = buffer.offset * 900571545;
            buffer.offset += 779756201 * (lengthB + 1);
            int lengthC;
            for (lengthC = 0; buffer.bytes[900571545 * buffer.offset + lengthC] != 0; ++lengthC)
                ;
            byte[] levelRuns = new byte[lengthC];
            for (int k = 0; k < lengthC; ++k) levelRuns[k] = buffer.readByte(-983754945);
            buffer.offset += 779756201;
            // levelMap has one slot per listed level run plus one for the open final run, with
            // slot 0 at 0 and slot 1 at 1. Each later byte either opens a new level (0) or names
            // an earlier one; values at or below the previous level drop by one, so the previous
            // level cannot repeat. With prevLevel 2, byte 2 gives 1 and byte 3 gives 3.
            byte[] levelMap = new byte[lengthC + 1];
            int levelCount;
            if (1 < levelMap.length) {
                levelMap[1] = 1;
                int prevLevel = 1;
                levelCount = 2;
                for (int k = 2; k < levelMap.length; ++k) {
                    int value = buffer.readUnsignedByte(-1716897381);
                    if (value == 0) prevLevel = levelCount++;
                    else {
                        if (value <= prevLevel) --value;
                        prevLevel = value;
                    }
                    levelMap[k] = (byte) prevLevel;
                }
            } else levelCount = 1;
            BufferHolder[] levelArr = new BufferHolder[levelCount];
            for (int levelIdx = 0; levelIdx < levelArr.length; ++levelIdx) {
                BufferHolder level = levelArr[levelIdx] = new BufferHolder();
                // Two header bytes per level size its arrays: scratch gets two bytes per counted
                // pair, and data gets those pairs plus a leading pair whose second byte is preset
                // to 64.
                int value = buffer.readUnsignedByte(-1716897381);
                if (value > 0) level.scratch = new byte[value * 2];
                int valueB = buffer.readUnsignedByte(-1716897381);
                if (valueB > 0) {
                    level.data = new byte[valueB * 2 + 2];
                    level.data[1] = 64;
                }
            }
            int countA = buffer.readUnsignedByte(-1716897381);
            // Point counts for the two optional curves; a count of 0 leaves the array null and
            // skips that curve's stage below.
            byte[] heightDeltas = countA > 0 ? new byte[countA * 2] : null;
            int countB = buffer.readUnsignedByte(-1716897381);
            byte[] saturationDeltas = countB > 0 ? new byte[2 * countB] : null;
            int lengthD;
            for (lengthD = 0; 0 != buffer.bytes[lengthD + (buffer.offset * 900571545)]; ++lengthD)
                ;
            byte[] shadeRuns = new byte[lengthD];
            for (int k = 0; k < lengthD; ++k) shadeRuns[k] = buffer.readByte(254380986);
            buffer.offset += 779756201;
            int heightAcc = 0;
            // Two 128-byte series are summed as running totals, with the second landing in the
            // high byte.
            for (int h = 0; h < 128; ++h) {
                heightAcc += buffer.readUnsignedByte(-1716897381);
                this.heights[h] = (short) heightAcc;
            }
            int satAcc = 0;
            for (int h = 0; h < 128; ++h) {
                satAcc += buffer.readUnsignedByte(-1716897381);
                this.heights[h] += satAcc << 8;
            }
            int runLeft = 0;
            int runIdx = 0;
            int runValue = 0;
            // After the last listed run, runLeft becomes -1, so decrementing never reaches 0 again
            // and the final value holds to entry 127. Runs [3] with values 5 then 9 give flags 5,
            // 5, 5, then 9 to the end.
            for (int t = 0; t < 128; ++t) {
                if (0 == runLeft) {
                    if (runIdx < shadeRuns.length) runLeft = shadeRuns[runIdx++];
                    else runLeft = -1;
                    runValue = buffer.readUnsignedSmart(-971548847);
                }
                this.heights[t] += (runValue - 1 & 2) << 14;
                this.flags[t] = runValue;
                --runLeft;
            }
            int flagRun = 0;
            int flagIdx = 0;
            int flagValue = 0;
            for (int t = 0; t < 128; ++t) {
                // Only entries with a nonzero flag consume run length here, so overlay runs count
                // flagged entries only. Each run's value is the raw byte at offsetA minus 1.
                if (0 != this.flags[t]) {
                    if (flagRun == 0) {
                        if (flagIdx < lengthsA.length) flagRun = lengthsA[flagIdx++];
                        else flagRun = -1;
                        flagValue = buffer.bytes[offsetA++] - 1;
                    }
                    this.overlayIds[t] = (byte) flagValue;
                    --flagRun;
                }
            }
            int satRun = 0;
            int satIdx = 0;
            int satValue = 0;
            for (int t = 0; t < 128; ++t) {
                if (0 != this.flags[t]) {
                    if (satRun == 0) {
                        if (satIdx < lengthsB.length) satRun = lengthsB[satIdx++];
                        else satRun = -1;
                        // The shift binds after the addition, so a raw byte b gives (b + 16) * 4:
                        // 0 gives 64 and -16 gives 0.
                        satValue = buffer.bytes[offsetB++] + 16 << 2;
                    }
                    this.saturation[t] = (byte) satValue;
                    --satRun;
                }
            }
            int levelRun = 0;
            int levelIdx2 = 0;
            BufferHolder level = null;
            for (int t = 0; t < 128; ++t) {
                if (this.flags[t] != 0) {
                    if (0 == levelRun) {
                        // The level is picked before the index advances, so run i uses levelMap[i]
                        // and the open final run uses levelMap[lengthC].
                        level = levelArr[levelMap[levelIdx2]];
                        if (levelIdx2 < levelRuns.length) levelRun = levelRuns[levelIdx2++];
                        else levelRun = -1;
                    }
                    this.levels[t] = level;
                    --levelRun;
                }
            }
            int shadeRun = 0;
            int shadeIdx = 0;
            int shadeValue = 0;
            for (int t = 0; t < 128; ++t) {
                // Brightness reuses shadeRuns, so its runs line up with the flag runs. A new value
                // is read only when a run's first entry has a positive flag; otherwise the
                // previous value carries on.
                if (0 == shadeRun) {
                    if (shadeIdx < shadeRuns.length) shadeRun = shadeRuns[shadeIdx++];
                    else shadeRun = -1;
                    if (this.flags[t] > 0) shadeValue = 1 + buffer.readUnsignedByte(-1716897381);
                }
                this.brightness[t] = (byte) shadeValue;
                --shadeRun;
            }
            this.size = 1861692769 * (1 + buffer.readUnsignedByte(-1716897381));
            for (int t = 0; t < levelArr.length; ++t) {
                BufferHolder level1 = levelArr[t];
                if (null != level1.scratch) {
                    // Odd slots of each level's arrays take signed bytes. For data the loop stops
                    // before the last pair, so data[1] keeps its preset 64 and the final odd slot
                    // stays 0.
                    for (int s = 1; s < level1.scratch.length; s += 2) level1.scratch[s] = buffer.readByte(-2009359170);
                }
                if (level1.data != null) {
                    for (int s = 3; s < level1.data.length - 2; s += 2) level1.data[s] = buffer.readByte(466297130);
                }
            }
            if (heightDeltas != null) {
                for (int t = 1; t < heightDeltas.length; t += 2) heightDeltas[t] = buffer.readByte(-1463930815);
            }
            if (null != saturationDeltas) {
                for (int t = 1; t < saturationDeltas.length; t += 2) saturationDeltas[t] = buffer.readByte(312988135);
            }
            for (int t = 0; t < levelCount; ++t) {
                BufferHolder level1 = levelArr[t];
                if (level1.data != null) {
                    int acc = 0;
                    // Even slots from index 2 hold positions that grow by 1 plus each byte, so
                    // they strictly increase from the fixed 0 in slot 0: bytes 0 and 4 give 1 and
                    // 6.
                    for (int s = 2; s < level1.data.length; s += 2) {
                        acc = 1 + acc + buffer.readUnsignedByte(-1716897381);
                        level1.data[s] = (byte) acc;
                    }
                }
            }
            for (int t = 0; t < levelCount; ++t) {
                BufferHolder level1 = levelArr[t];
                if (null != level1.scratch) {
                    int acc = 0;
                    for (int s = 2; s < level1.scratch.length; s += 2) {
                        acc = acc + 1 + buffer.readUnsignedByte(-1716897381);
                        level1.scratch[s] = (byte) acc;
                    }
                }
            }
            if (null != heightDeltas) {
                int base = buffer.readUnsignedByte(-1716897381);
                heightDeltas[0] = (byte) base;
                for (int t = 2; t < heightDeltas.length; t += 2) {
                    base = base + 1 + buffer.readUnsignedByte(-1716897381);
                    heightDeltas[t] = (byte) base;
                }
                // Scale brightness by a piecewise-linear curve between the delta points.
                byte start = heightDeltas[0];
                byte startValue = heightDeltas[1];
                for (int t = 0; t < start; ++t) {
                    // Before the first point, every entry is scaled by the weight w as (32 + w *
                    // v) >> 6, so 64 keeps a value and 32 halves it: w 32 on v 10 gives 5.
                    this.brightness[t] = (byte) (32 + startValue * this.brightness[t] >> 6);
                }
                for (int t = 2; t < heightDeltas.length; t += 2) {
                    byte end = heightDeltas[t];
                    byte endValue = heightDeltas[t + 1];
                    // The accumulator starts at half the segment length plus startValue times the
                    // length, and grows by endValue - startValue per step. Divided by the length,
                    // it steps linearly from startValue toward endValue with rounding: points 0 to
                    // 4 with weights 0 and 64 give 0, 16, 32, 48.
                    int s = (end - start) / 2 + startValue * (end - start);
                    for (int r = start; r < end; ++r) {
                        int weight = Socket2.divideSigned(s, end - start, -1288832445);
                        this.brightness[r] = (byte) (32 + weight * this.brightness[r] >> 6);
                        s += endValue - startValue;
                    }
                    start = end;
                    startValue = endValue;
                }
                // After the last point, the last weight applies to every remaining entry.
                for (int t = start; t < 128; ++t) {
                    this.brightness[t] = (byte) (32 + startValue * this.brightness[t] >> 6);
                }
                Object released = null;
            }
            if (saturationDeltas != null) {
                int base = buffer.readUnsignedByte(-1716897381);
                saturationDeltas[0] = (byte) base;
                for (int t = 2; t < saturationDeltas.length; t += 2) {
                    base = 1 + base + buffer.readUnsignedByte(-1716897381);
                    saturationDeltas[t] = (byte) base;
                }
                // Offset saturation along a piecewise-linear curve, clamped to 0..128.
                byte start = saturationDeltas[0];
                // Each point's byte is doubled into an offset added to the saturation read as
                // unsigned; byte 5 on 125 gives 135, which is then held at 128.
                int slope = saturationDeltas[1] << 1;
                for (int s = 0; s < start; ++s) {
                    int v = slope + (255 & this.saturation[s]);
                    if (v < 0) v = 0;
                    if (v > 128) v = 128;
                    this.saturation[s] = (byte) v;
                }
                for (int s = 2; s < saturationDeltas.length; s += 2) {
                    byte end = saturationDeltas[s];
                    int nextSlope = saturationDeltas[s + 1] << 1;
                    // Uses the same rounded linear stepping as the brightness curve, applied to
                    // the offset instead of a weight.
                    int acc = (end - start) * slope + (end - start) / 2;
                    for (int r = start; r < end; ++r) {
                        int v = Socket2.divideSigned(acc, end - start, -1878332377) + (255 & this.saturation[r]);
                        if (v < 0) v = 0;
                        if (v > 128) v = 128;
                        this.saturation[r] = (byte) v;
                        acc += nextSlope - slope;
                    }
                    start = end;
                    slope = nextSlope;
                }
                for (int s = start; s < 128; ++s) {
                    int v = (255 & this.saturation[s]) + slope;
                    if (v < 0) v = 0;
                    if (v > 128) v = 128;
                    this.saturation[s] = (byte) v;
                }
                Object released = null;
            }
            // The trailing per-level fields are read in separate passes, each over all levels.
            // Later passes read a byte only when an earlier field is nonzero, so reordering the
            // passes would shift which bytes each field receives.
            for (int t = 0; t < levelCount; ++t) {
                levelArr[t].offset = buffer.readUnsignedByte(-1716897381) * 1255146289;
            }
            for (int t = 0; t < levelCount; ++t) {
                BufferHolder level1 = levelArr[t];
                if (level1.scratch != null) level1.capacity = buffer.readUnsignedByte(-1716897381) * 1814074607;
                if (null != level1.data) level1.position = buffer.readUnsignedByte(-1716897381) * 1162320293;
                // limit is read only for levels whose offset is positive, length only when mark is
                // positive, and count only when length is positive.
                if (-1472694831 * level1.offset > 0) level1.limit = buffer.readUnsignedByte(-1716897381) * 1665415675;
            }
            for (int t = 0; t < levelCount; ++t) {
                levelArr[t].mark = buffer.readUnsignedByte(-1716897381) * 1465330023;
            }
            for (int t = 0; t < levelCount; ++t) {
                BufferHolder level1 = levelArr[t];
                if (1645011543 * level1.mark > 0) level1.length = buffer.readUnsignedByte(-1716897381) * -1646402431;
            }
            for (int t = 0; t < levelCount; ++t) {
                BufferHolder level1 = levelArr[t];
                if (2146851713 * level1.length > 0) level1.count = buffer.readUnsignedByte(-1716897381) * 1670075175;
            }
        } catch (RuntimeException e) {
            // Any runtime failure while reading, such as indexing past the end of data, is
            // rethrown through client.wrapException.
            throw client.wrapException(e, "em." + "<init>(" + ')');
        }
    }

    /**
     * Resolves textures for entries the mask allows, or all entries when mask is null, and needs
     * flags to still be present. A flag f triggers a lookup only when it differs from the last
     * flag seen: id (f - 1) >> 2 goes to loadTexture when f - 1 is even and to loadTextureAlt when
     * it is odd. So 5 loads id 1 through loadTexture and 6 loads id 1 through loadTextureAlt.
     * Resolved entries are stored and their flag zeroed, while failed ones keep their flag for a
     * later call. The result is false if any lookup in this call failed.
     */
    boolean loadTexturesChecked(AudioStream loader, byte[] mask, int[] indices, int guard) {
        try {
            boolean ok = true;
            int prevFlag = 0;
            ByteRange texture = null;
            for (int tile = 0; tile < 128; ++tile) {
                if (mask != null) {
                    if (mask[tile] == 0) continue;
                    if (guard == 434966965) throw new IllegalStateException();
                }
                int flag = this.flags[tile];
                if (flag == 0) {
                    if (guard == 434966965) throw new IllegalStateException();
                } else {
                    // prevFlag is not reset by zero-flag or masked entries, so the same flag
                    // reappearing after a gap reuses the earlier result, including a null one,
                    // without a new lookup.
                    if (prevFlag != flag) {
                        prevFlag = flag;
                        if (0 == (--flag & 1)) {
                            if (guard == 434966965) throw new IllegalStateException();
                            texture = loader.loadTexture(flag >> 2, indices, 2072340409);
                        } else texture = loader.loadTextureAlt(flag >> 2, indices, -1082811179);
                        if (texture == null) {
                            if (guard == 434966965) throw new IllegalStateException();
                            ok = false;
                        }
                    }
                    if (null != texture) {
                        if (guard == 434966965) throw new IllegalStateException();
                        this.textures[tile] = texture;
                        this.flags[tile] = 0;
                    }
                }
            }
            return ok;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "em." + "i(" + ')');
        }
    }

    /**
     * Drops the flag table once textures are resolved; the load methods index flags and need it in
     * place.
     */
    void releaseFlags() {
        this.flags = null;
    }

    /**
     * Same resolution as loadTexturesChecked, without the exception wrapping.
     */
    boolean loadTextures(AudioStream loader, byte[] mask, int[] indices) {
        boolean ok = true;
        int prevFlag = 0;
        ByteRange texture = null;
        for (int tile = 0; tile < 128; ++tile) {
            if (mask == null || mask[tile] != 0) {
                int flag = this.flags[tile];
                if (flag != 0) {
                    if (prevFlag != flag) {
                        prevFlag = flag;
                        if (0 == (--flag & 1)) texture = loader.loadTexture(flag >> 2, indices, 1855009972);
                        else texture = loader.loadTextureAlt(flag >> 2, indices, -513888598);
                        if (texture == null) ok = false;
                    }
                    if (null != texture) {
                        this.textures[tile] = texture;
                        this.flags[tile] = 0;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Same as releaseFlags, with the clearing wrapped for exception reporting.
     */
    void releaseFlagsAt(int guard) {
        try {
            this.flags = null;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "em." + "p(" + ')');
        }
    }

    void resetFlags() {
        this.flags = null;
    }

    void discardFlags() {
        this.flags = null;
    }

    /**
     * Same as loadTextures; calling it again retries only entries whose flags are still nonzero.
     */
    boolean reloadTextures(AudioStream loader, byte[] mask, int[] indices) {
        boolean ok = true;
        int prevFlag = 0;
        ByteRange texture = null;
        for (int tile = 0; tile < 128; ++tile) {
            if (mask == null || mask[tile] != 0) {
                int flag = this.flags[tile];
                if (flag != 0) {
                    if (prevFlag != flag) {
                        prevFlag = flag;
                        if (0 == (--flag & 1)) texture = loader.loadTexture(flag >> 2, indices, 1169527987);
                        else texture = loader.loadTextureAlt(flag >> 2, indices, -1026795161);
                        if (texture == null) ok = false;
                    }
                    if (null != texture) {
                        this.textures[tile] = texture;
                        this.flags[tile] = 0;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Loads every file of an Actor2 group into Actor2.cache, returning true once the group is
     * loaded or when it has no files, and false when the archive lacks the group. Files already
     * cached are kept. A file whose data comes back null stays null while the group is still
     * marked loaded, so this method will not fetch it again.
     */
    public static boolean loadGroup(int groupId, int guard) {
        try {
            if (Actor2.loaded[groupId]) {
                if (guard <= -607610294) throw new IllegalStateException();
                return true;
            } else if (!Actor2.componentArchive.contains(groupId, 1946484663)) {
                if (guard <= -607610294) throw new IllegalStateException();
                return false;
            } else {
                int fileCount = Actor2.componentArchive.getFileCount(groupId, 1497116054);
                if (fileCount == 0) {
                    if (guard <= -607610294) throw new IllegalStateException();
                    Actor2.loaded[groupId] = true;
                    return true;
                } else {
                    if (null == Actor2.cache[groupId]) {
                        if (guard <= -607610294) throw new IllegalStateException();
                        Actor2.cache[groupId] = new Actor2[fileCount];
                    }
                    for (int fileId = 0; fileId < fileCount; ++fileId) {
                        if (guard <= -607610294) throw new IllegalStateException();
                        if (Actor2.cache[groupId][fileId] == null) {
                            byte[] fileData = Actor2.componentArchive.getFile(groupId, fileId, -2047084292);
                            if (null != fileData) {
                                if (guard <= -607610294) throw new IllegalStateException();
                                Actor2.cache[groupId][fileId] = new Actor2();
                                // The id is built from fileId + (groupId << 16) before scaling:
                                // group 3, file 5 gives 196613.
                                Actor2.cache[groupId][fileId].id = 535077457 * (fileId + (groupId << 16));
                                if (-1 == fileData[0]) {
                                    if (guard <= -607610294) throw new IllegalStateException();
                                    Actor2.cache[groupId][fileId].readMeta(new Buffer(fileData), (byte) 32);
                                } else Actor2.cache[groupId][fileId].readFull(new Buffer(fileData), 1669921264);
                            }
                        }
                    }
                    Actor2.loaded[groupId] = true;
                    return true;
                }
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "em." + "a(" + ')');
        }
    }
}

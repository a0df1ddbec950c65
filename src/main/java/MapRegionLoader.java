/**
 * Parses a region packet from client.packetBuffer into shared static tables, and adds three
 * helpers: a parent-chain walk over Actor2 nodes, an ignore-list name check and a container
 * decompressor. loadMapRegions reads either a static layout centred on a chunk position or a
 * dynamic layout of 4 by 13 by 13 packed chunk references. It fills ArchiveIndex.xteaKeys,
 * WorldTileHelper.regionIds, FriendEntry.mapFileIds and AbstractBuffer.landscapeFileIds in step,
 * and allocates ObjectDefinition.mapFiles and ByteUtil.landscapeFiles of the same length. It then
 * passes the position to EntityDefinition.shiftRegion. All methods are static, share state only
 * through client and those tables, and rethrow any RuntimeException as whatever
 * client.wrapException returns for a short tag.
 */
public class MapRegionLoader {
    static final int MAX_REGION_WIDTH = 40;
    static final int ANY_FLAG = 2;
    static final int PLANE_COUNT = 3;
    static final int MAP_TILE_SIZE = 6;
    static final int ENTRY_TYPE_A = 7;
    static final int REGION_DATA_TYPE = 44;
    static final int CHUNK_SIZE = 11;
    static final int UNKNOWN_MARKER = 1003;
    static final int OBJECT_TYPE = 21;
    static final int LEVEL_LIMIT = 22;
    static final int SCENE_FLAG = 28;
    static final int TERRAIN_TYPE = 36;
    static final int SECOND_FLAG = 2;
    static final int FIRST_INDEX = 1;
    static final int FLOOR_LEVEL = 12;
    static TransparentSprite loader;
    static final int PLAYER_LIMIT = 10;
    static final int TILE_LAYERS = 53;
    public static final int ENABLED = 1;

    /**
     * Follows the parentId chain skipCount times from node. A chain that ends early returns null. A
     * zero count throws when flags is at most 2 and returns null otherwise.
     */
    static Actor2 skipNodes(Actor2 node, byte flags) {
        try {
            // The step count comes from node's flags passed through TileState.getPlane; the zero
            // case is handled before the loop because the loop would simply return node unchanged.
            int skipCount = TileState.getPlane(FriendEntry.getFlags(node, -154711461), 1670798511);
            if(0 == skipCount) {
                if(flags <= 2) {
                    throw new IllegalStateException();
                } else {
                    return null;
                }
            } else {
                for(int i = 0; i < skipCount; ++i) {
                    // Each step replaces node with the widget looked up from its parentId, so
                    // after skipCount steps node is that many levels up the chain.
                    node = AnimatedObject.getWidget(1358493405 * node.parentId, -567958023);
                    if(null == node) {
                        return null;
                    }
                }

                return node;
            }
        } catch (RuntimeException e) {
            // The IllegalStateException above also passes through here and leaves as whatever
            // client.wrapException builds from it and the tag.
            throw client.wrapException(e, "z.dc(" + ')');
        }
    }

    MapRegionLoader() throws Throwable {
        try {
            // not meant to be instantiated
            throw new Error();
        } catch (RuntimeException e) {
            // Error is not a RuntimeException, so the thrown Error skips this catch and leaves
            // unwrapped; every construction attempt fails.
            throw client.wrapException(e, "z.<init>(" + ')');
        }
    }

    /**
     * Stores dynamicRegion in client.isDynamicRegion before reading anything. Reads must follow
     * the packet's field order exactly, since each read advances the buffer offset. flags must be
     * negative: a non-negative value returns or throws at the first check it meets, leaving the
     * tables partly built.
     */
    static final void loadMapRegions(boolean dynamicRegion, byte flags) {
        try {
            client.isDynamicRegion = dynamicRegion;
            int i;
            if(!client.isDynamicRegion) {
                if(flags >= 0) {
                    return;
                }

                int chunkY = client.packetBuffer.readUnsignedShortAdd((byte) 9);
                // The key count is derived from client.packetLength and the current buffer offset,
                // then divided by 16 with the remainder dropped, giving one entry for each group
                // of four ints read below.
                int keyCount = -1377133061 * client.packetLength - 900571545 * client.packetBuffer.offset;
                keyCount /= 16;
                ArchiveIndex.xteaKeys = new int[keyCount][4];

                for(i = 0; i < keyCount; ++i) {
                    if(flags >= 0) {
                        throw new IllegalStateException();
                    }

                    for(int part = 0; part < 4; ++part) {
                        ArchiveIndex.xteaKeys[i][part] = client.packetBuffer.readInt(-2080887034);
                    }
                }

                int localY = client.packetBuffer.readUnsignedShortAdd((byte) 106);
                int localX = client.packetBuffer.readUnsignedShortLE((byte) 95);
                int level = client.packetBuffer.readUnsignedShortLEAdd((byte) 51);
                int chunkX = client.packetBuffer.readUnsignedShortAdd((byte) 86);
                // All five tables are sized by keyCount, and the loops write one slot per region
                // kept. More regions than keys overflows the arrays, and that failure is wrapped
                // by the catch. The two byte-array tables are only allocated here, with every slot
                // left null.
                WorldTileHelper.regionIds = new int[keyCount];
                FriendEntry.mapFileIds = new int[keyCount];
                AbstractBuffer.landscapeFileIds = new int[keyCount];
                ObjectDefinition.mapFiles = new byte[keyCount][];
                ByteUtil.landscapeFiles = new byte[keyCount][];
                boolean restricted = false;
                l1: {
                    // restricted becomes true when chunkX / 8 is 48 or 49 and chunkY / 8 is 48, or
                    // when chunkX / 8 is 48 and chunkY / 8 is 148. For example, chunkX 390 and
                    // chunkY 390 give 48 and 48, so restricted is set. chunkX 400 gives 50, which
                    // breaks out of the block with restricted still false.
                    if(chunkX / 8 != 48) {
                        if(flags >= 0) {
                            return;
                        }

                        if(49 != chunkX / 8) {
                            break l1;
                        }

                        if(flags >= 0) {
                            throw new IllegalStateException();
                        }
                    }

                    if(48 == chunkY / 8) {
                        if(flags >= 0) {
                            throw new IllegalStateException();
                        }

                        restricted = true;
                    }
                }

                if(48 == chunkX / 8 && 148 == chunkY / 8) {
                    if(flags >= 0) {
                        return;
                    }

                    restricted = true;
                }

                int count = 0;

                // Columns and rows run from (pos - 6) / 8 to (pos + 6) / 8, so chunkX 400 visits
                // columns 49 and 50 while chunkX 396 visits 48 to 50.
                for(i = (chunkX - 6) / 8; i <= (chunkX + 6) / 8; ++i) {
                    if(flags >= 0) {
                        throw new IllegalStateException();
                    }

                    for(int y = (chunkY - 6) / 8; y <= (chunkY + 6) / 8; ++y) {
                        if(flags >= 0) {
                            throw new IllegalStateException();
                        }

                        // The static id puts the column in the high byte: column 50, row 53 gives
                        // 12800 + 53 = 12853.
                        int regionId = (i << 8) + y;
                        // In a restricted area, rows 49, 149 and 147, column 50, and column 49 row
                        // 47 are skipped. They get no slot, so count ends below the full span.
                        if(restricted) {
                            if(flags >= 0) {
                                throw new IllegalStateException();
                            }

                            if(49 == y) {
                                continue;
                            }

                            if(flags >= 0) {
                                throw new IllegalStateException();
                            }

                            if(y == 149) {
                                continue;
                            }

                            if(flags >= 0) {
                                throw new IllegalStateException();
                            }

                            if(y == 147) {
                                continue;
                            }

                            if(flags >= 0) {
                                throw new IllegalStateException();
                            }

                            if(i == 50) {
                                continue;
                            }

                            if(flags >= 0) {
                                throw new IllegalStateException();
                            }

                            if(49 == i) {
                                if(flags >= 0) {
                                    throw new IllegalStateException();
                                }

                                if(y == 47) {
                                    if(flags >= 0) {
                                        return;
                                    }

                                    continue;
                                }
                            }
                        }

                        WorldTileHelper.regionIds[count] = regionId;
                        // Group ids are looked up in archive5 by name, column then row; the m name
                        // feeds mapFileIds and the l name feeds landscapeFileIds, such as m50_53
                        // and l50_53.
                        FriendEntry.mapFileIds[count] = WorldLoader.archive5.getGroupId("m" + i + "_" + y, (byte) -53);
                        AbstractBuffer.landscapeFileIds[count] = WorldLoader.archive5.getGroupId("l" + i + "_" + y, (byte) -58);
                        ++count;
                    }
                }

                // The position is handed on only after every table slot for this packet is
                // written.
                EntityDefinition.shiftRegion(chunkX, chunkY, level, localX, localY, 1887703795);
            } else {
                int chunkX = client.packetBuffer.readUnsignedShortLE((byte) 95);
                int level = client.packetBuffer.readUnsignedShortLEAdd((byte) 81);
                // In the bit-packed layout, one bit per plane and chunk says whether a 26-bit
                // chunk reference follows, and absent chunks are stored as -1. Bit access must be
                // closed before the byte reads that follow.
                client.packetBuffer.beginBitAccess(-2060020604);

                for(i = 0; i < 4; ++i) {
                    if(flags >= 0) {
                        throw new IllegalStateException();
                    }

                    for(int x = 0; x < 13; ++x) {
                        if(flags >= 0) {
                            throw new IllegalStateException();
                        }

                        for(int y = 0; y < 13; ++y) {
                            if(flags >= 0) {
                                throw new IllegalStateException();
                            }

                            if(1 == client.packetBuffer.readBits(1, -1241326621)) {
                                client.dynamicChunks[i][x][y] = client.packetBuffer.readBits(26, -1850017917);
                            } else {
                                client.dynamicChunks[i][x][y] = -1;
                            }
                        }
                    }
                }

                client.packetBuffer.endBitAccess(1033826761);
                // Uses the same key count derivation as the static branch, but the key ints are
                // read with readIntLE here.
                int keyCount = client.packetLength * -1377133061 - 900571545 * client.packetBuffer.offset;
                keyCount /= 16;
                ArchiveIndex.xteaKeys = new int[keyCount][4];

                for(i = 0; i < keyCount; ++i) {
                    if(flags >= 0) {
                        throw new IllegalStateException();
                    }

                    for(int part = 0; part < 4; ++part) {
                        if(flags >= 0) {
                            throw new IllegalStateException();
                        }

                        ArchiveIndex.xteaKeys[i][part] = client.packetBuffer.readIntLE(888956652);
                    }
                }

                // In this layout the remaining position fields come after the keys, in a different
                // order and with different encodings from the static branch.
                int chunkY = client.packetBuffer.readUnsignedShortLE((byte) 95);
                int localX = client.packetBuffer.readShortInverse((byte) -9);
                int localY = client.packetBuffer.readUnsignedShortAdd((byte) 32);
                WorldTileHelper.regionIds = new int[keyCount];
                FriendEntry.mapFileIds = new int[keyCount];
                AbstractBuffer.landscapeFileIds = new int[keyCount];
                ObjectDefinition.mapFiles = new byte[keyCount][];
                ByteUtil.landscapeFiles = new byte[keyCount][];
                int count = 0;

                for(int z = 0; z < 4; ++z) {
                    if(flags >= 0) {
                        return;
                    }

                    for(int x = 0; x < 13; ++x) {
                        if(flags >= 0) {
                            return;
                        }

                        for(int y = 0; y < 13; ++y) {
                            if(flags >= 0) {
                                throw new IllegalStateException();
                            }

                            int chunk = client.dynamicChunks[z][x][y];
                            if(-1 != chunk) {
                                if(flags >= 0) {
                                    throw new IllegalStateException();
                                }

                                // packed chunk: x in bits 3-13, y in bits 14-23
                                int chunkTileX = chunk >> 3 & 2047;
                                int chunkTileY = chunk >> 14 & 1023;
                                // The region id puts tile x >> 3 in the low byte and tile y >> 3
                                // in the high byte: tile x 400 and tile y 424 give 50 + (53 << 8)
                                // = 13618.
                                int regionId = (chunkTileX >> 3) + ((chunkTileY >> 3) << 8);
                                boolean found = false;

                                // A linear search over the filled slots stores each region once
                                // even when many chunks fall inside it. count is therefore the
                                // number of distinct regions, which can be far below 4 * 13 * 13.
                                for(int k = 0; k < count; ++k) {
                                    if(regionId == WorldTileHelper.regionIds[k]) {
                                        found = true;
                                        break;
                                    }
                                }

                                if(!found) {
                                    WorldTileHelper.regionIds[count] = regionId;
                                    // File names take the high byte first and then the low byte,
                                    // so id 13618 looks up m53_50 and l53_50.
                                    int regionX = (regionId >> 8 & 255);
                                    int regionY = regionId & 255;
                                    FriendEntry.mapFileIds[count] = WorldLoader.archive5.getGroupId("m" + regionX + "_" + regionY, (byte) -125);
                                    AbstractBuffer.landscapeFileIds[count] = WorldLoader.archive5.getGroupId("l" + regionX + "_" + regionY, (byte) -31);
                                    ++count;
                                }
                            }
                        }
                    }
                }

                EntityDefinition.shiftRegion(chunkX, chunkY, level, localX, localY, 1831891838);
            }

        } catch (RuntimeException e) {
            throw client.wrapException(e, "z.aj(" + ')');
        }
    }

    /**
     * Matches name against each ignore-list entry's current and previous name after normalizing both sides
     * with the same nameFormat, ignoring case. A null name gives false, and mode -359492226 throws
     * on a match instead of returning true.
     */
    static boolean isOnFriendList(String name, int mode) {
        try {
            if(null == name) {
                return false;
            } else {
                name = CacheEntry2.normalizeName(name, client.nameFormat, -641568475);

                // The bound is re-read from client.ignoreCount on each pass, and the current name
                // is tested before the previous name, so the first matching entry ends the search.
                for(int i = 0; i < 1044238213 * client.ignoreCount; ++i) {
                    FriendEntry entry = client.ignores[i];
                    if(name.equalsIgnoreCase(CacheEntry2.normalizeName(entry.name, client.nameFormat, -641568475))) {
                        if(mode == -359492226) {
                            throw new IllegalStateException();
                        } else {
                            return true;
                        }
                    }

                    if(name.equalsIgnoreCase(CacheEntry2.normalizeName(entry.previousName, client.nameFormat, -641568475))) {
                        if(mode == -359492226) {
                            throw new IllegalStateException();
                        } else {
                            return true;
                        }
                    }
                }

                return false;
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "z.co(" + ')');
        }
    }

    /**
     * Unpacks a container laid out as a compression byte, a length int and, for compressed data, a
     * second length int before the payload. Type 0 copies the bytes as they stand, type 1 goes
     * through ByteCopier.decompress, and any other type goes through the gzip routine. Mode
     * -1260024719 throws at the first check, so it never yields data.
     */
    static final byte[] decompress(byte[] data, int mode) {
        try {
            Buffer buffer = new Buffer(data);
            int compression = buffer.readUnsignedByte(-1716897381);
            int length = buffer.readInt(-1989396882);
            l1: {
                // A negative length, or one above the limit derived from
                // Archive.maxDecompressedLength when that limit is non-zero, leaves this block and
                // reaches the plain RuntimeException at the end. A zero limit disables the cap;
                // with a limit of 4096, a length of 5000 fails.
                if(length >= 0) {
                    if(mode == -1260024719) {
                        throw new IllegalStateException();
                    }

                    if(0 != -61123741 * Archive.maxDecompressedLength) {
                        if(mode == -1260024719) {
                            throw new IllegalStateException();
                        }

                        if(length > Archive.maxDecompressedLength * -61123741) {
                            if(mode == -1260024719) {
                                throw new IllegalStateException();
                            }
                            break l1;
                        }
                    }

                    if(compression == 0) {
                        if(mode == -1260024719) {
                            throw new IllegalStateException();
                        } else {
                            byte[] raw = new byte[length];
                            buffer.readBytes(raw, 0, length, -515806101);
                            return raw;
                        }
                    }

                    // Compressed payloads carry this second int, which is checked against the same
                    // limit and sizes the output array that decompression fills.
                    int decompressedLength = buffer.readInt(-2065874728);
                    l2: {
                        if(decompressedLength >= 0) {
                            if(mode == -1260024719) {
                                throw new IllegalStateException();
                            }

                            if(-61123741 * Archive.maxDecompressedLength != 0) {
                                if(mode == -1260024719) {
                                    throw new IllegalStateException();
                                }

                                if(decompressedLength > -61123741 * Archive.maxDecompressedLength) {
                                    if(mode == -1260024719) {
                                        throw new IllegalStateException();
                                    }
                                    break l2;
                                }
                            }

                            byte[] raw = new byte[decompressedLength];
                            if(compression == 1) {
                                if(mode == -1260024719) {
                                    throw new IllegalStateException();
                                }

                                // Offset 9 skips the header of one compression byte and two ints,
                                // and length is the compressed byte count after it.
                                ByteCopier.decompress(raw, decompressedLength, data, length, 9);
                            } else {
                                // The gzip path reads from buffer, which already sits past the
                                // header.
                                Archive.decompressor.decompressGzipChecked(buffer, raw, -1820211619);
                            }

                            return raw;
                        }
                    }

                    // This is reached when the decompressed length is negative or over the limit.
                    throw new RuntimeException();
                }
            }

            // This is reached when the first length fails its check.
            throw new RuntimeException();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "z.w(" + ')');
        }
    }
}

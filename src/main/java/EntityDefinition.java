/**
 * Decodes a definition record from a stream of opcodes, each followed by its own payload, and
 * keeps decoded records in a static cache keyed by id. load checks the cache first; otherwise it
 * fetches bytes from the archive and runs readLoop, which hands each nonzero opcode to readField
 * until a zero byte ends the record. The result is cached even when the archive had no data. The
 * class also holds two static routines that act on shared client state. resetLocalState runs
 * handlers for an entry's slot and detaches what is tied to that slot, and shiftRegion moves the
 * loaded map area and re-bases every tracked position by the offset between the old and new base.
 */
public class EntityDefinition extends Node {
    /**
     * Reads opcodes until a 0 byte. The rev of 65 exceeds 2, so readField's rev guards never fire
     * from here.
     */
    void readAll(final Buffer buffer) {
        while (true) {
            final int opcode = buffer.readUnsignedByte(-1716897381);
            if (0 == opcode) {
                break;
            }
            this.readField(buffer, opcode, (byte) 65);
        }
    }

    /**
     * Same loop as readAll, passing rev 111. The check argument changes nothing, since both paths
     * simply return after the loop.
     */
    void readLoop(final Buffer buffer, final int check) {
        try {
            while (true) {
                final int opcode = buffer.readUnsignedByte(-1716897381);
                if (0 == opcode) {
                    break;
                }
                this.readField(buffer, opcode, (byte) 111);
            }
            if (check == -717601231) {
                return;
            }
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "ao.p(" + ')');
        }
    }

    public static Buffer sharedBuffer;

    /**
     * Opcode layout: 1 is a byte for index, 2 a byte for symbol, 3 a string for name, and 4 an int
     * for depth. Opcode 5 is an unsigned short count followed by that many int/string pairs, and 6
     * is a count followed by int/int pairs. Any other opcode reads nothing. When rev is 2 or less,
     * the guards throw for opcodes 1 to 3 and return without reading for 4 and 5.
     */
    void readField(final Buffer buffer, final int opcode, final byte rev) {
        try {
            if (1 == opcode) {
                if (rev <= 2) {
                    throw new IllegalStateException();
                }
                // index, depth and count are stored multiplied by constants. Readers apply another
                // constant, as the array sizing below does with count.
                this.index = buffer.readUnsignedByte(-1716897381) * 880102111;
            } else if (opcode == 2) {
                if (rev <= 2) {
                    throw new IllegalStateException();
                }
                this.symbol = (char) buffer.readUnsignedByte(-1716897381);
            } else if (3 == opcode) {
                if (rev <= 2) {
                    throw new IllegalStateException();
                }
                this.name = buffer.readString(192204310);
            } else if (4 == opcode) {
                if (rev <= 2) {
                    return;
                }
                this.depth = buffer.readInt(-2146015272) * -1194268065;
            } else if (5 == opcode) {
                if (rev <= 2) {
                    return;
                }
                this.count = buffer.readUnsignedShort((byte) 37) * -442774337;
                // Opcodes 5 and 6 both replace intValues, so whichever comes later in the stream
                // decides its contents. stringValues pairs with it after opcode 5.
                this.intValues = new int[this.count * 1215669055];
                this.stringValues = new String[1215669055 * this.count];
                for (int i = 0; i < 1215669055 * this.count; ++i) {
                    if (rev <= 2) {
                        throw new IllegalStateException();
                    }
                    // Each entry is an int immediately followed by a string, so element i of both
                    // arrays comes from the same pair.
                    this.intValues[i] = buffer.readInt(-1978502324);
                    this.stringValues[i] = buffer.readString(192204310);
                }
            } else if (6 == opcode) {
                // Opcode 6 has no rev guard. Its int pairs fill intValues and otherValues at
                // matching indices.
                this.count = buffer.readUnsignedShort((byte) 126) * -442774337;
                this.intValues = new int[this.count * 1215669055];
                this.otherValues = new int[1215669055 * this.count];
                for (int i = 0; i < 1215669055 * this.count; ++i) {
                    this.intValues[i] = buffer.readInt(-2116280214);
                    this.otherValues[i] = buffer.readInt(-2034647828);
                }
            }
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "ao.a(" + ')');
        }
    }

    /**
     * name starts as the four-letter text "null" rather than a null reference. The value arrays
     * stay null until opcode 5 or 6 arrives.
     */
    EntityDefinition() {
        try {
            this.name = "null";
            this.count = 0;
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "ao.<init>(" + ')');
        }
    }

    /**
     * Same byte reading order as readField, without rev guards or exception wrapping. It applies
     * different constants to index, depth, count and the loop bound.
     */
    void readFieldRevised(final Buffer buffer, final int opcode) {
        if (1 == opcode) {
            this.index = buffer.readUnsignedByte(-1716897381) * 2109934904;
        } else if (opcode == 2) {
            this.symbol = (char) buffer.readUnsignedByte(-1716897381);
        } else if (3 == opcode) {
            this.name = buffer.readString(192204310);
        } else if (4 == opcode) {
            this.depth = buffer.readInt(-1951525833) * -553221701;
        } else if (5 == opcode) {
            this.count = buffer.readUnsignedShort((byte) 57) * 2129007408;
            this.intValues = new int[this.count * 1215669055];
            this.stringValues = new String[1215669055 * this.count];
            for (int j = 0; j < -1787917149 * this.count; ++j) {
                this.intValues[j] = buffer.readInt(-2010065723);
                this.stringValues[j] = buffer.readString(192204310);
            }
        } else if (6 == opcode) {
            this.count = buffer.readUnsignedShort((byte) 117) * 517649781;
            this.intValues = new int[this.count * 1215669055];
            this.otherValues = new int[1215669055 * this.count];
            for (int j = 0; j < -1156086734 * this.count; ++j) {
                this.intValues[j] = buffer.readInt(-1983713691);
                this.otherValues[j] = buffer.readInt(-2036094400);
            }
        }
    }

    /**
     * Same reads and constants as readField, without the rev guards or the exception wrapping.
     */
    void readFieldLegacy(final Buffer buffer, final int opcode) {
        if (1 == opcode) {
            this.index = buffer.readUnsignedByte(-1716897381) * 880102111;
        } else if (opcode == 2) {
            this.symbol = (char) buffer.readUnsignedByte(-1716897381);
        } else if (3 == opcode) {
            this.name = buffer.readString(192204310);
        } else if (4 == opcode) {
            this.depth = buffer.readInt(-2058656428) * -1194268065;
        } else if (5 == opcode) {
            this.count = buffer.readUnsignedShort((byte) 61) * -442774337;
            this.intValues = new int[this.count * 1215669055];
            this.stringValues = new String[1215669055 * this.count];
            for (int j = 0; j < 1215669055 * this.count; ++j) {
                this.intValues[j] = buffer.readInt(-2022540938);
                this.stringValues[j] = buffer.readString(192204310);
            }
        } else if (6 == opcode) {
            this.count = buffer.readUnsignedShort((byte) 125) * -442774337;
            this.intValues = new int[this.count * 1215669055];
            this.otherValues = new int[1215669055 * this.count];
            for (int j = 0; j < 1215669055 * this.count; ++j) {
                this.intValues[j] = buffer.readInt(-1993816743);
                this.otherValues[j] = buffer.readInt(-1973440364);
            }
        }
    }

    /**
     * A missing file (null data) still produces a default record, which is cached. Later lookups
     * of that id therefore return it without touching the archive again.
     */
    public static EntityDefinition load(final int id) {
        EntityDefinition definition = (EntityDefinition) EntityDefinition.cache.get(id);
        if (null != definition) {
            return definition;
        }
        final byte[] data = EntityDefinition.archive.getFile(8, id, -2098762459);
        definition = new EntityDefinition();
        if (null != data) {
            // The record is fully decoded before it is cached, so a cache hit always returns a
            // finished record.
            definition.readLoop(new Buffer(data), 1732470474);
        }
        EntityDefinition.cache.put(definition, id);
        return definition;
    }

    /**
     * Set by opcode 2 from one unsigned byte, so its value lies in 0..255.
     */
    public char symbol;

    /**
     * Filled by opcode 5 or 6, paired by index with stringValues or otherValues.
     */
    public int[] intValues;

    public static final int bufferSize = 128;

    public String name;

    public String[] stringValues;

    /**
     * load puts every record it builds here under its id and returns cache hits directly.
     */
    static ObjectCache cache = new ObjectCache(64);

    /**
     * Must be assigned before the first load that misses the cache, because load calls getFile on
     * it.
     */
    public static Archive archive;

    public int depth;

    public int index;

    public int[] otherValues;

    static final int typeCount = 35;

    public int count;

    static final int sizeLimit = 23;

    static CacheOwner[] slots;

    /**
     * Callers must pass check below 232544465. Otherwise the method throws or returns at its
     * checkpoints, some after state has changed.
     */
    static final void resetLocalState(final CacheEntry2 entry, final boolean flag, final int check) {
        try {
            // slotId is the entry's group id after its constant, and key is the low 32 bits of
            // uid, used below for the widget lookup.
            int slotId = entry.groupId * 1832007017;
            int key = (int) entry.uid;
            // the closed sub-interface's components run their onDialogAbort handlers
            InterfaceSetup.runHandlers(slotId, InterfaceSetup.DIALOG_ABORT, 0);
            entry.unlink();
            // flag decides whether the slot is also released through StartupLoader after the entry
            // is unlinked.
            if (flag) {
                if (check >= 232544465) {
                    throw new IllegalStateException();
                }
                StartupLoader.releaseSlot(slotId, -2084314780);
            }
            for (LinkedNode node2 = (LinkedNode) client.attachedNodes.first(); null != node2; node2 = (LinkedNode) client.attachedNodes
                    .next()) {
                if (check >= 232544465) {
                    return;
                }
                // Bits 48..63 of each attached node's uid are compared with slotId, and every
                // matching node is unlinked.
                if (slotId == (node2.uid >> 48 & 0xffffL)) {
                    node2.unlink();
                }
            }
            // If a widget exists for key, it is passed to flagEntityVisible.
            Actor2 actor2 = AnimatedObject.getWidget(key, 734748717);
            if (null != actor2) {
                if (check >= 232544465) {
                    throw new IllegalStateException();
                }
                ClientStateManager.flagEntityVisible(actor2, -876726735);
            }
            CacheFileChecks.removeMatchingEntries(-357853156);
            // The root interface is reloaded only when its decoded id is not -1.
            if (-1543704729 * client.rootInterfaceId != -1) {
                if (check >= 232544465) {
                    throw new IllegalStateException();
                }
                ScriptEvent.reload(-1543704729 * client.rootInterfaceId, 1, (byte) -81);
            }
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "ao.cu(" + ')');
        }
    }

    /**
     * The call is skipped when the region matches and either the plane also matches or plane
     * tracking is off. Callers must pass check above 998119653, since lower values throw or return
     * at the checkpoints, some after globals have already changed.
     */
    static final void shiftRegion(final int regionX, final int regionY, final int plane, final int targetX,
            final int targetY, final int check) {
        try {
            if (regionX == FriendList.currentRegionX * 1035965745) {
                if (check <= 998119653) {
                    throw new IllegalStateException();
                }
                if (ScriptEvent.currentRegionY * -2009385699 == regionY) {
                    if (client.regionPlane * 1008840119 == plane) {
                        return;
                    }
                    if (check <= 998119653) {
                        return;
                    }
                    if (!client.trackPlane) {
                        if (check <= 998119653) {
                            throw new IllegalStateException();
                        }
                        return;
                    }
                }
            }
            // The new region and plane are stored scaled. With tracking off, the plane is forced
            // to 0 instead.
            FriendList.currentRegionX = regionX * -1578523695;
            ScriptEvent.currentRegionY = regionY * 260781365;
            client.regionPlane = -309477369 * plane;
            if (!client.trackPlane) {
                if (check <= 998119653) {
                    throw new IllegalStateException();
                }
                client.regionPlane = 0;
            }
            // Game state 25 is set and the current renderer is drawn before any position is
            // shifted.
            ClientStateManager.setGameState(25, (byte) 1);
            ErrorReporter.render(Renderer.current, true, 625583586);
            int oldBaseX = client.baseX * 1094864529;
            int oldBaseY = -1695938473 * client.baseY;
            // The new base comes from regionX - 6 and regionY - 6. deltaX and deltaY are the new
            // base minus the old, both read back through the same constants.
            client.baseX = -40266872 * (regionX - 6);
            client.baseY = (regionY - 6) * -514122952;
            int deltaX = 1094864529 * client.baseX - oldBaseX;
            int deltaY = -1695938473 * client.baseY - oldBaseY;
            oldBaseX = 1094864529 * client.baseX;
            oldBaseY = -1695938473 * client.baseY;
            // All 32768 entity slots, and below all 2048 cache slots, have their ten path steps
            // reduced by the delta. Their x and y are reduced by the delta times constants.
            for (int npcIndex = 0; npcIndex < 32768; npcIndex++) {
                if (check <= 998119653) {
                    throw new IllegalStateException();
                }
                Entity npc = client.entities[npcIndex];
                if (npc != null) {
                    if (check <= 998119653) {
                        throw new IllegalStateException();
                    }
                    for (int step = 0; step < 10; step++) {
                        npc.pathX[step] -= deltaX;
                        npc.pathY[step] -= deltaY;
                    }
                    npc.x -= deltaX * -759570816;
                    npc.y -= deltaY * 1870142080;
                }
            }
            for (int playerIndex = 0; playerIndex < 2048; playerIndex++) {
                CacheIndex localplayer = client.cacheSlots[playerIndex];
                if (localplayer != null) {
                    if (check <= 998119653) {
                        throw new IllegalStateException();
                    }
                    for (int step = 0; step < 10; step++) {
                        if (check <= 998119653) {
                            return;
                        }
                        localplayer.pathX[step] -= deltaX;
                        localplayer.pathY[step] -= deltaY;
                    }
                    localplayer.x -= deltaX * -759570816;
                    localplayer.y -= deltaY * 1870142080;
                }
            }
            client.currentPlane = plane * -1537850707;
            // The cache handle is pointed at the target coordinates before the ground grid is
            // moved.
            RequestWorker.cacheHandle.setRegion(targetX, targetY, false, (byte) 85);
            int startX = 0;
            int endX = 104;
            int stepX = 1;
            // The iteration order lets the grid be copied in place. For a non-negative delta the
            // walk goes upward, so each source cell x + deltaX is read before the loop reaches and
            // overwrites it. For a negative delta it runs from 103 down to 0.
            if (deltaX < 0) {
                if (check <= 998119653) {
                    return;
                }
                startX = 103;
                endX = -1;
                stepX = -1;
            }
            int startY = 0;
            int endY = 104;
            int stepY = 1;
            if (deltaY < 0) {
                if (check <= 998119653) {
                    return;
                }
                startY = 103;
                endY = -1;
                stepY = -1;
            }
            for (int x = startX; x != endX; x += stepX) {
                if (check <= 998119653) {
                    throw new IllegalStateException();
                }
                for (int y = startY; endY != y; y += stepY) {
                    if (check <= 998119653) {
                        return;
                    }
                    // With deltaX 8, cell 0 takes the items from cell 8. Cells 96 to 103 have
                    // sources at 104 to 111, outside the grid, so they become null. Each cell is
                    // done for all four levels.
                    int sourceX = deltaX + x;
                    int sourceY = y + deltaY;
                    for (int level = 0; level < 4; level++) {
                        if (check <= 998119653) {
                            return;
                        }
                        if (sourceX >= 0) {
                            if (check <= 998119653) {
                                throw new IllegalStateException();
                            }
                            if (sourceY >= 0) {
                                if (check <= 998119653) {
                                    throw new IllegalStateException();
                                }
                                if (sourceX < 104) {
                                    if (check <= 998119653) {
                                        return;
                                    }
                                    if (sourceY < 104) {
                                        if (check <= 998119653) {
                                            throw new IllegalStateException();
                                        }
                                        client.groundItems[level][x][y] = client.groundItems[level][sourceX][sourceY];
                                        continue;
                                    }
                                }
                            }
                        }
                        client.groundItems[level][x][y] = null;
                    }
                }
            }
            // Each pending object has width and height reduced by the delta times constants. It is
            // unlinked once either decoded value leaves 0..103.
            for (PendingObject style = (PendingObject) client.pendingObjects.takeHeadMark(); null != style; style = (PendingObject) client.pendingObjects
                    .cursorNext()) {
                style.width -= deltaX * -1724598487;
                style.height -= deltaY * -1114156183;
                // Keep entries that still lie inside the 104x104 area
                if (style.width * -915548903 >= 0) {
                    if (check <= 998119653) {
                        throw new IllegalStateException();
                    }
                    if (style.height * 670723289 >= 0) {
                        if (check <= 998119653) {
                            throw new IllegalStateException();
                        }
                        if (style.width * -915548903 < 104) {
                            if (check <= 998119653) {
                                throw new IllegalStateException();
                            }
                            if (style.height * 670723289 < 104) {
                                continue;
                            }
                        }
                    }
                }
                style.unlink();
            }
            // A decoded destinationX of 0 leaves both destination fields untouched. Any other
            // value is shifted by the delta.
            if (client.destinationX * 542924651 != 0) {
                if (check <= 998119653) {
                    throw new IllegalStateException();
                }
                client.destinationX -= deltaX * 2081281347;
                client.destinationY -= deltaY * 1873252673;
            }
            // The queue counters are reset and both queues cleared, so they start empty after
            // every shift that gets this far.
            client.queueSize = 0;
            client.queueActive = false;
            client.queueMarker = 501096775;
            client.primaryQueue.clear();
            client.secondaryQueue.clear();
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "ao.ac(" + ')');
        }
    }
}

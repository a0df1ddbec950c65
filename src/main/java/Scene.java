/**
 * Mixes small static helpers with one per-frame drawing pass. It holds character folding and case
 * keys for text, a pass that pushes nearby entities into client.scene, and a routine that writes
 * the options state to a preferences file. The text helpers depend only on their argument.
 * drawEntities reads and updates client.lastSeen against client.frameStamp, and loadChecksums
 * works through Platform and Preferences.
 */
public class Scene {

    public static final int SCENE_A = 150;
    static final int SCENE_B = 91;
    public static final int SCENE_C = 87;

    static Actor2[] groups;

    static int pendingCount;

    public static final int SCENE_D = 96;

    Scene() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "eq." + "<init>(" + ')');
        }
    }

    /**
     * Æ and Œ give 'E', æ and œ give 'e', and ß gives 's'. Every other character gives '\0', which
     * callers can test as "no folding".
     */
    public static char foldLatinChar(char c) {
        if ('\u00c6' == c) return 'E';
        else if (c == '\u00e6') return 'e';
        else if (c == '\u00df') return 's';
        else if ('\u0152' == c) return 'E';
        else if (c == '\u0153') return 'e';
        else return '\0';
    }

    public static char foldLatinCharAlt(char c) {
        if (-157915684 == c) return (char) -1011069170;
        else if (c == -831645065) return (char) -682246163;
        else if (c == -372391212) return 's';
        else if ('\u0152' == c) return 'E';
        else if (c == '\u0153') return (char) 1624209283;
        else return '\0';
    }

    /**
     * Sort key: the character shifted left four bits, with upper- and title-case letters replaced
     * by their lowercase form plus 1, so each capital sorts right after its lowercase letter; 'a'
     * gives 1552 and 'A' gives 1553.
     */
    public static int toCaseKeyA(char c, int mode) {
        int key = c << 4;
        if (Character.isUpperCase(c) || Character.isTitleCase(c)) key = 1 + (Character.toLowerCase(c) << 4);
        return key;
    }

    /**
     * Same key as toCaseKeyA.
     */
    public static int toCaseKeyB(char c, int mode) {
        int key = c << 4;
        if (Character.isUpperCase(c) || Character.isTitleCase(c)) key = 1 + (Character.toLowerCase(c) << 4);
        return key;
    }

    /**
     * Adds each listed local entity that is ready and visible, and whose definition's dynamic flag
     * equals dynamicPass, to client.scene. Calling it once with each value therefore splits
     * entities into two passes.
     */
    static final void drawEntities(boolean dynamicPass, int guard) {
        try {
            for (int index = 0; index < client.localEntityCount * 832734751; ++index) {
                if (guard >= 2141208143) throw new IllegalStateException();
                Entity entity = client.entities[client.localEntityIndices[index]];
                // The key is bit 29 plus the entity's index shifted up 14 bits, and the index
                // comes from client.localEntityIndices, not the loop counter.
                int key = 536870912 + (client.localEntityIndices[index] << 14);
                if (null != entity) {
                    if (guard >= 2141208143) throw new IllegalStateException();
                    if (entity.isReady(-1705582298) && dynamicPass == entity.definition.dynamic) {
                        if (guard >= 2141208143) throw new IllegalStateException();
                        if (entity.definition.isVisible(97882529)) {
                            // Positions are in 128-unit tile steps, so shifting by 7 gives the
                            // tile. Only tiles 0 to 103 on each axis are drawn, which keeps the
                            // lastSeen indices in range.
                            int tileX = entity.x * -74784875 >> 7;
                            int tileY = entity.y * -906960355 >> 7;
                            if (tileX >= 0) {
                                if (guard >= 2141208143) throw new IllegalStateException();
                                if (tileX < 104) {
                                    if (guard >= 2141208143) return;
                                    if (tileY >= 0) {
                                        if (guard >= 2141208143) return;
                                        if (tileY < 104) {
                                            if (guard >= 2141208143) return;
                                            // A centred single-tile entity is drawn at most once per tile each frame.
                                            if (-1232464377 * entity.size == 1 && 64 == (-74784875 * entity.x & 127) && (-906960355 * entity.y & 127) == 64) {
                                                if (guard >= 2141208143) throw new IllegalStateException();
                                                if (client.lastSeen[tileX][tileY] == 1592191747 * client.frameStamp) {
                                                    if (guard >= 2141208143) throw new IllegalStateException();
                                                    continue;
                                                } else client.lastSeen[tileX][tileY] = 1592191747 * client.frameStamp;
                                            }
                                            // Subtracting Integer.MIN_VALUE flips the key's sign
                                            // bit, so the key carries whether the entity casts no
                                            // shadow.
                                            if (!entity.definition.castShadow) key -= Integer.MIN_VALUE;
                                            // ThreadUtil.interpolateHeight samples the height at
                                            // the entity position, shifted on both axes by an
                                            // offset derived from size; that same offset plus 60
                                            // is passed as the following argument.
                                            client.scene.addEntity(client.currentPlane * -641568475, entity.x * -74784875, -906960355 * entity.y, ThreadUtil.interpolateHeight(-1568308800 * entity.size - 64 + -74784875 * entity.x, -906960355 * entity.y + (-1568308800 * entity.size - 64), -641568475 * client.currentPlane, -932980851), 60 + (-1568308800 * entity.size - 64), entity, entity.orientation * 2000849491, key, entity.drawFlag);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "eq." + "ao(" + ')');
        }
    }

    public static int toCaseKeyC(char c, int mode) {
        int key = c << 4;
        if (Character.isUpperCase(c) || Character.isTitleCase(c)) key = 1 + (Character.toLowerCase(c) << 4);
        return key;
    }

    /**
     * Writes Preferences.options.encodeState into the preferences file named by client.gameName.
     * Failures in opening, encoding, writing or closing are all swallowed, so the caller never
     * learns whether anything was saved.
     */
    static void loadChecksums(int guard) {
        try {
            FileStream file = null;
            try {
                file = Platform.openPreferences("", client.gameName, true, (byte) 0);
                Buffer buffer = Preferences.options.encodeState(784087257);
                file.write(buffer.bytes, 0, buffer.offset * 900571545, (byte) 19);
            } catch (Exception ignored) {
            }
            try {
                // close still runs when the open succeeded but encoding or writing threw.
                if (null != file) {
                    if (guard == -1168634963) throw new IllegalStateException();
                    file.close(-443849446);
                }
            } catch (Exception ignored) {
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "eq." + "a(" + ')');
        }
    }
}

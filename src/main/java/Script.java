/*
 * Holds a client script as parallel opcode and operand arrays, plus its local and argument counts,
 * and decodes scripts from archive files through a cache. The same class also hosts separate
 * static client routines. They push a line into the chat history, add right-click menu entries for
 * a player, build and tear down the title screen's sprites, colour ramps and work buffers, and
 * load ObjectParams definitions with template merging. loadTitleScreen and unloadTitleScreen are
 * paired through ByteUtil.titleLoaded, so each does its work only when the flag is in the opposite
 * state.
 */
import java.awt.Component;

public class Script extends Node {
    static CacheOwner cachedImage;
    /**
     * Opcode of each instruction. intOperands and stringOperands share its index, and only the
     * slot matching the opcode's operand type is filled.
     */
    int[] opcodes;
    int[] intOperands;
    String[] stringOperands;
    /**
     * This and the next three counts are read from the file trailer by loadScript.
     */
    int intLocalCount;
    int stringLocalCount;
    int intArgCount;
    int stringArgCount;
    static final int MAX_OPCODE_LIMIT = 46;
    static final int MIN_OPCODE_GAP = 19;
    static final int OPCODE_SHIFT = 8;
    /**
     * Bit flags tested by addPlayerChatMessage; a spell entry is added for a player only when bit
     * value 8 is set.
     */
    static int chatMode;
    /**
     * Scripts keyed by id; only loads that decode fully are put here.
     */
    static ObjectCache scriptCache = new ObjectCache(128);
    static int lastPacketId;
    static final int DEFAULT_TIMEOUT = 55;
    public static final int SCREEN_WIDTH = 153;
    public static final int SCREEN_HEIGHT = 159;

    /**
     * Inserts a line at slot 0 of four parallel history arrays, each of which must hold at least
     * 100 entries; whatever sat in slot 99 is overwritten and lost. It then updates the message
     * counter and records the current cycle as the chat redraw cycle.
     */
    static final void addChatMessage(int type, String name, String message, String tag, int guard) {
        try {
            // shift the history down by one entry to make room at the front
            for (int index = 99; index > 0; index--) {
                client.chatTypes[index] = client.chatTypes[index - 1];
                client.chatNames[index] = client.chatNames[index - 1];
                client.chatMessages[index] = client.chatMessages[index - 1];
                client.chatTags[index] = client.chatTags[index - 1];
            }
            client.chatTypes[0] = type;
            client.chatNames[0] = name;
            client.chatMessages[0] = message;
            client.chatTags[0] = tag;
            client.chatMessageCount -= 1673103827;
            client.chatRedrawCycle = client.cycle * 1048181603;
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "q.cw(" + ')');
        }
    }

    /**
     * Returns the cached script or decodes one from archive12, group scriptId, file 0. A missing
     * file yields null and nothing is cached, so later calls try the archive again.
     */
    static Script loadScript(int scriptId) {
        Script cachedScript = (Script) scriptCache.get(scriptId);
        if (null != cachedScript) {
            return cachedScript;
        }
        byte[] rawData = SequenceTable.archive12.getFile(scriptId, 0, -2131430386);
        if (null == rawData) {
            return null;
        }
        Script script = new Script();
        Buffer buffer = new Buffer(rawData);
        // the last 12 bytes hold the instruction count followed by the four local and argument counts
        buffer.offset = (buffer.bytes.length - 12) * 779756201;
        int instructionCount = buffer.readInt(-2071827488);
        script.intLocalCount = buffer.readUnsignedShort((byte) 62) * -1332493589;
        script.stringLocalCount = buffer.readUnsignedShort((byte) 95) * 2143896393;
        script.intArgCount = buffer.readUnsignedShort((byte) 75) * -755500563;
        script.stringArgCount = buffer.readUnsignedShort((byte) 60) * -1206481391;
        // Rewind to the start and skip the leading optional string, which is read but not kept.
        buffer.offset = 0;
        buffer.readOptionalString(1800097136);
        // The arrays are sized from the trailer's count, so the body must encode no more
        // instructions than that count or the index runs past their end.
        script.opcodes = new int[instructionCount];
        script.intOperands = new int[instructionCount];
        script.stringOperands = new String[instructionCount];
        int index = 0;
        // Decode until the reader reaches the 12-byte trailer.
        while (buffer.offset * 900571545 < buffer.bytes.length - 12) {
            int opcode = buffer.readUnsignedShort((byte) 36);
            // Operand size depends on the opcode. Opcode 3 takes a string, any other opcode under
            // 100 except 21, 38 and 39 takes a 4-byte int, and the rest take one unsigned byte.
            // For example, opcode 5 reads four bytes, while opcode 38 or 150 reads one.
            if (opcode == 3) {
                script.stringOperands[index] = buffer.readString(192204310);
            } else if (opcode < 100 && 21 != opcode && 38 != opcode && opcode != 39) {
                script.intOperands[index] = buffer.readInt(-1994238329);
            } else {
                script.intOperands[index] = buffer.readUnsignedByte(-1716897381);
            }
            script.opcodes[index++] = opcode;
        }
        scriptCache.put(script, scriptId);
        return script;
    }

    /**
     * Adds right-click menu entries for the player packetBuffer at the given position. It does
     * nothing if that player is RequestWorker.cacheHandle or the menu already holds 400 options.
     * The entries depend on client state, checked in order: item use, then a selected spell, then
     * the player's option list. At each marked check a guard of 1355473413 or less throws
     * IllegalStateException, except in the item-use branch, where it returns.
     */
    static final void addPlayerChatMessage(CacheIndex packetBuffer, int y, int x, int width, int guard) {
        try {
            if (RequestWorker.cacheHandle == packetBuffer) {
                return;
            }
            if (client.menuOptionCount * 164584831 >= 400) {
                if (guard <= 1355473413) throw new IllegalStateException();
                return;
            }
            String playerInfo;
            // With skillLevel zero, the label shows the combat level, coloured by comparing it
            // with RequestWorker.cacheHandle's level. Otherwise it shows the skill level with no
            // colour comparison.
            if (895608923 * packetBuffer.skillLevel == 0) {
                if (guard <= 1355473413) throw new IllegalStateException();
                playerInfo = packetBuffer.name + FriendList.getLevelColorTag(676971579 * packetBuffer.combatLevel, RequestWorker.cacheHandle.combatLevel * 676971579, -2146646708) + " " + Settings2.levelTagStart + Renderer.levelPrefix + packetBuffer.combatLevel * 676971579 + Settings2.levelTagEnd;
            } else {
                playerInfo = packetBuffer.name + " " + Settings2.levelTagStart + Renderer.skillPrefix + packetBuffer.skillLevel * 895608923 + Settings2.levelTagEnd;
            }
            // Item-use state 1 adds one entry with sort key 14. When a spell is selected instead,
            // an entry with key 15 is added only if bit 8 of chatMode is set, and otherwise
            // nothing is added.
            if (1 == 1865827803 * client.itemSelectionState) {
                if (guard <= 1355473413) return;
                ClientStateManager.queueMessage(Renderer.useOption, client.selectedItemName + " " + Settings2.useSeparator + " " + ColorTags.colorTag(16777215, -683379366) + playerInfo, 14, y, x, width, 285924627);
            } else if (client.spellSelected) {
                if (guard <= 1355473413) throw new IllegalStateException();
                if ((-164384371 * chatMode & 8) == 8) {
                    if (guard <= 1355473413) throw new IllegalStateException();
                    ClientStateManager.queueMessage(client.selectedSpellAction, client.selectedSpellName + " " + Settings2.useSeparator + " " + ColorTags.colorTag(16777215, 146684444) + playerInfo, 15, y, x, width, 285924627);
                }
            } else {

                // Walk the eight option slots from 7 down to 0 and add one entry per non-null
                // option. An entry's sort key is its base id, plus 2000 when the entry is lowered;
                // lowered entries are non-attack options flagged in playerOptionLowPriority and
                // attack against a higher level. For example, base id b for attack on a
                // higher-level player with no teams becomes b + 2000.
                for (int i = 7; i >= 0; i--) {
                    if (guard <= 1355473413) throw new IllegalStateException();
                    if (client.playerOptions[i] != null) {
                        if (guard <= 1355473413) throw new IllegalStateException();
                            int yOffset = 0;
                            if (client.playerOptions[i].equalsIgnoreCase(Renderer.attackOption)) {
                                if (guard <= 1355473413) throw new IllegalStateException();
                                if (676971579 * packetBuffer.combatLevel > 676971579 * RequestWorker.cacheHandle.combatLevel) {
                                    if (guard <= 1355473413) throw new IllegalStateException();
                                    yOffset = 2000;
                                }
                                // Team tags override the level rule. When both players have a
                                // nonzero team, the same team lowers the attack entry and
                                // different teams keep it at its base id, even against a higher
                                // level.
                                if (111445433 * RequestWorker.cacheHandle.team == 0 || 0 == 111445433 * packetBuffer.team) {

                                } else {
                                    if (guard <= 1355473413) throw new IllegalStateException();
                                    if (packetBuffer.team * 111445433 == 111445433 * RequestWorker.cacheHandle.team) {
                                        if (guard <= 1355473413) throw new IllegalStateException();
                                        yOffset = 2000;
                                    } else
                                        yOffset = 0;
                                }
                            } else if (client.playerOptionLowPriority[i]) {
                                if (guard <= 1355473413) throw new IllegalStateException();
                                yOffset = 2000;
                            }
                            int xOffset = 0;
                            int sortKey = yOffset + client.playerOptionBaseIds[i];
                            ClientStateManager.queueMessage(client.playerOptions[i], ColorTags.colorTag(16777215, 924808858) + playerInfo, sortKey, y, x, width, 285924627);
                    }
                }
            }
            // Afterwards, the first menu entry with opcode 23, if there is one, gets its target
            // text replaced by this player's coloured label.
            for (int i = 0; i < 164584831 * client.menuOptionCount; i++) {
                if (23 == client.menuOpcodes[i]) {
                    client.menuTargets[i] = ColorTags.colorTag(16777215, 12616290) + playerInfo;
                    break;
                }
            }
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "q.bo(" + ')');
        }
    }

    /**
     * Builds the title screen once. It loads the title image and its mirror, the logo, box,
     * button, rune and mute sprites, fills three colour ramps, allocates work buffers, resets the
     * login fields and starts or resets the title resource. Only then does it set titleLoaded and
     * draw the background and logo. When layer is 39 or more, the marked checks throw
     * IllegalStateException, and one of them returns early, leaving titleLoaded false.
     */
    static void loadTitleScreen(Component target, Archive archive, Archive spriteArchive, byte layer) {
        try {
            if (ByteUtil.titleLoaded) {
                if (layer >= 39) throw new IllegalStateException();
                return;
            }

                Raster.clear();
                byte[] data = archive.getFileByName("title.jpg", "", (byte) 7);
                TitleAssets.backBuffer = new CacheOwner(data, target);
                Cp1252Codec.cacheHolder = TitleAssets.backBuffer.createMirror();
                MovementHelper.renderer = ObjectDefinition.loadSprite(spriteArchive, "logo", "", (short) 7425);
                ByteUtil.titleBoxSprite = ObjectDefinition.loadSprite(spriteArchive, "titlebox", "", (short) 7178);
                TileRotation.titleButtonSprite = ObjectDefinition.loadSprite(spriteArchive, "titlebutton", "", (short) 1958);
                ByteUtil.runeSprites = SpriteLoader.loadSpriteArrayByName(spriteArchive, "runes", "");
                ClientActions.entries = SpriteLoader.loadSpriteArrayByName(spriteArchive, "title_mute", "");
                // three 256-entry colour ramps, each built from four 64-step segments
                ByteUtil.redPalette = new int[256];
                // Each segment adds a fixed step times i to its base. Entry 63 here is 63 × 262144
                // = 16515072, the next segment starts at 16711680, and entries 192 to 255 all hold
                // 16777215.
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    ByteUtil.redPalette[i] = 262144 * i;
                }
                for (int i = 0; i < 64; i++) {
                    ByteUtil.redPalette[i + 64] = 1024 * i + 16711680;
                }
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    ByteUtil.redPalette[128 + i] = 4 * i + 16776960;
                }
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    ByteUtil.redPalette[192 + i] = 16777215;
                }
                // sortKeys and indexBuffer are built the same way with other steps and bases, each
                // ending in a block of 16777215.
                WorldLoader.sortKeys = new int[256];
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    WorldLoader.sortKeys[i] = 1024 * i;
                }
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    WorldLoader.sortKeys[i + 64] = 4 * i + 65280;
                }
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    WorldLoader.sortKeys[128 + i] = 262144 * i + 65535;
                }
                for (int i = 0; i < 64; i++) {
                    WorldLoader.sortKeys[192 + i] = 16777215;
                }
                RequestWorker.indexBuffer = new int[256];
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    RequestWorker.indexBuffer[i] = 4 * i;
                }
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) return;
                    RequestWorker.indexBuffer[i + 64] = 255 + 262144 * i;
                }
                for (int i = 0; i < 64; i++) {
                    RequestWorker.indexBuffer[128 + i] = 1024 * i + 16711935;
                }
                for (int i = 0; i < 64; i++) {
                    if (layer >= 39) throw new IllegalStateException();
                    RequestWorker.indexBuffer[i + 192] = 16777215;
                }
                // The lookup table and the 32768-entry buffers start zero-filled; TitleAssets.play
                // runs between the allocations with a null argument.
                WorldTileHelper.lookupTable = new int[256];
                SceneRenderer.noiseTable = new int[32768];
                FireEffect.heatMap = new int[32768];
                TitleAssets.play(null, 368078693);
                PathUtil.scratchIds = new int[32768];
                LoginScreen.blurBuffer = new int[32768];
                // Return the login screen to its first state with blank credentials and the world
                // list closed.
                LoginScreen.screenState = 0;
                LoginScreen.username = "";
                LoginScreen.password = "";
                LoginScreen.worldSelectOpen = false;

                // Without Preferences.options.secondFlag, the "scape main" resource is started
                // from client.archive6; with the flag set, resetSessionState(2) runs instead.
                if (!Preferences.options.secondFlag) {
                    if (layer >= 39) throw new IllegalStateException();
                    StartupLoader.loadResource(2, client.archive6, "scape main", "", 255, false, -2071306038);
                } else
                    PathUtil.resetSessionState(2, -1686823491);
                PacketSender.sendHandshake(false, 2129156858);
                // The flag is set before drawing, so a later call returns at once;
                // unloadTitleScreen clears it.
                ByteUtil.titleLoaded = true;
                TitleAssets.backBuffer.draw(0, 0);
                Cp1252Codec.cacheHolder.draw(382, 0);
                // The logo is centred on x = 382, where the mirrored background begins: a logo 200
                // wide is drawn at 282, 18.
                MovementHelper.renderer.draw(382 - MovementHelper.renderer.width / 2, 18);

        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "q.p(" + ')');
        }
    }

    /**
     * Releases everything loadTitleScreen set up, plus several other title-related statics, but
     * only when titleLoaded is true; otherwise it returns, or throws IllegalStateException when
     * guard is -1859655002 or more. It then calls resetSessionState with 2, sends the handshake
     * with true and clears the flag, so the next loadTitleScreen rebuilds everything.
     */
    static void unloadTitleScreen(int guard) {
        try {
            if (!ByteUtil.titleLoaded) {
                if (guard >= -1859655002) throw new IllegalStateException();
                return;
            }
            ByteUtil.titleBoxSprite = null;
            TileRotation.titleButtonSprite = null;
            ByteUtil.runeSprites = null;
            TitleAssets.backBuffer = null;
            Cp1252Codec.cacheHolder = null;
            MovementHelper.renderer = null;
            ClientActions.entries = null;
            EntityDefinition.slots = null;
            RequestWorker.entries = null;
            TitleArrows.arrows = null;
            SceneBuilder2.sceneLocations = null;
            SequenceTable.cacheEntry = null;
            ByteUtil.redPalette = null;
            WorldLoader.sortKeys = null;
            RequestWorker.indexBuffer = null;
            WorldTileHelper.lookupTable = null;
            SceneRenderer.noiseTable = null;
            FireEffect.heatMap = null;
            PathUtil.scratchIds = null;
            LoginScreen.blurBuffer = null;
            PathUtil.resetSessionState(2, -645900393);
            PacketSender.sendHandshake(true, 1922312202);
            ByteUtil.titleLoaded = false;
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "q.a(" + ')');
        }
    }

    /**
     * Scripts start empty and loadScript fills them field by field.
     */
    Script() {
        try {
            /* empty */
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "q.<init>(" + ')');
        }
    }

    /**
     * Returns a cached ObjectParams or builds one from archive group 10, file spotAnimationId. A
     * missing file still yields a default instance, which runs postDecode and is cached. If
     * noteTemplate is not -1, the template and the noteLink definition are loaded recursively
     * through this same method and merged by applyTemplate. When ObjectParams.enabled is false,
     * members definitions lose their actions and team and take Renderer.membersObjectName as their
     * name.
     */
    public static ObjectParams loadSpotAnimation(int spotAnimationId, int guard) {
        try {
            ObjectParams cached = (ObjectParams) ObjectParams.definitionCache.get(spotAnimationId);
            if (null != cached) return cached;
            byte[] rawData = ObjectParams.archive.getFile(10, spotAnimationId, -2113987488);
            ObjectParams instance = new ObjectParams();
            instance.id = 676580447 * spotAnimationId;
            if (rawData != null) {
                if (guard <= -1108448782) throw new IllegalStateException();
                instance.decode(new Buffer(rawData), (short) 26220);
            }
            instance.postDecode(75662688);
            if (-1 != instance.noteTemplate * -464753863) {
                if (guard <= -1108448782) throw new IllegalStateException();
                instance.applyTemplate(loadSpotAnimation(-464753863 * instance.noteTemplate, 1292386198), loadSpotAnimation(instance.noteLink * 1618554367, -755577169), 855673698);
            }
            if (!ObjectParams.enabled) {
                if (guard <= -1108448782) throw new IllegalStateException();
                if (instance.members) {
                    if (guard <= -1108448782) throw new IllegalStateException();
                    instance.name = Renderer.membersObjectName;
                    instance.groundActions = null;
                    instance.actions = null;
                    instance.teamId = 0;
                }
            }
            // The instance is cached only after templating and member stripping, so the cache
            // holds finished definitions.
            ObjectParams.definitionCache.put(instance, spotAnimationId);
            return instance;
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "q.p(" + ')');
        }
    }
}

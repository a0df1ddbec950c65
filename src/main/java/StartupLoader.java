/*
 * Runs client startup as a sequence of stages that can be resumed, and holds helpers for decoding
 * sprites, map tiles and exception text. advanceStage is meant to be called over and over. It
 * picks a branch from the scaled value of client.loadingStage, does that stage's work or checks
 * its progress, and writes SceneRenderer.statusText and ByteUtil.loadingPercent. It stores a new
 * stage value only once the stage's work is done. Stages pass archives to each other through
 * static fields: the stage-30 branch opens sixteen archives into fields spread across many
 * classes, and later branches read them. releaseSlot works on the Actor2 arrays that the config
 * stage allocates, and decodeMapSquare fills the SceneBuilder2 tile tables that the first stage
 * hands to the scene.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Instances hold only per-object fields such as seed; all startup work runs through static methods
 * and static fields.
 */
public class StartupLoader
{

    Script         sceneLoader;
    /**
     * The constructor sets this to a fixed value.
     */
    int               seed;
    int[]         scratchBuffer;
    static final int STAGE_SLOT_41 = 41;
    String[]    fileNames;
    static final int STAGE_SLOT_59 = 59;
    static String pendingText;
    /**
     * Holds archive 0, opened by the stage-30 branch; the progress check weights it 4 of 100, and
     * the config stage passes it to AnimSequence as the frames archive.
     */
    static Archive mainArchive;
    static int counter;
    public static final int LIMIT = 5000;
    static final int BUFFER_SIZE = 1024;
    static final String RANDOM_FILE = "random.dat";
    static final int LARGE_BUFFER_SIZE = 1536;

    /**
     * Finds the group by name and then the file by type inside that group, and passes both ids to
     * SampleHistory.configureGlobals together with index, flags and flag. A RuntimeException from
     * either lookup or from the call is rethrown through client.wrapException with a fixed label.
     */
    public static void loadResource(int index, Archive archive, String name, String type, int flags, boolean flag, int extra) {
        try {
    	    int nameIndex = archive.getGroupId(name, (byte) -112);
            // getFileId needs the group id from the line above, so the two lookups must run in
            // this order.
            SampleHistory.configureGlobals(index, archive, nameIndex, archive.getFileId(nameIndex, type, (short) -13904), flags, flag, -1000582089);
        } catch (RuntimeException e) {
            throw client.wrapException(e, "g.l(" + ')');
        }
    }

    /**
     * Call this repeatedly. A stage that is still waiting on data only refreshes
     * SceneRenderer.statusText and returns, so the next call retries it. Callers must pass b below 8;
     * otherwise most branches throw IllegalStateException or return without doing anything. Every
     * branch compares the stage after multiplying it by the same factor.
     */
    static void advanceStage(byte b) {
        // Each stage stores client.loadingStage as its last step, so an exception partway through
        // leaves the stored stage unchanged, and the next call runs the same branch again from its
        // start; the exception itself is rethrown through client.wrapException.
        try {
            // The first stage builds a four-plane 104 by 104 scene over SceneBuilder2.tileHeights,
            // the same table that decodeMapSquare writes, and one 104 by 104 collision grid per
            // plane, so client.collisionMaps needs at least four slots.
            if(0 == -697077099 * client.loadingStage) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                client.scene = new SceneBuilder(4, 104, 104, SceneBuilder2.tileHeights);
                for(int i = 0; i < 4; ++i) {
                    client.collisionMaps[i] = new CollisionGrid(104, 104);
                }

                CacheIndex.cacheOwner = new CacheOwner(512, 512);
                // Each finished branch follows the same pattern: set the status text, set the
                // loading percent to a fixed value, then store the new stage.
                SceneRenderer.statusText = Renderer.allocatedMemoryText;
                ByteUtil.loadingPercent = -871766653;
                client.loadingStage = -586174780;
            } else if(client.loadingStage * -697077099 == 20) {
                if(b >= 8) {
                    return;
                }

                // Fills nine viewport distances from the sine table at angles 143, 175, and so on
                // up to 399, in steps of 32. Each entry is sine times a scale of 600 plus three
                // times the angle, shifted right by 16. For i = 0 the angle is 143 and the scale
                // is 1029; for i = 8 the angle is 399 and the scale is 1797.
                int[] distances = new int[9];

                for(int i = 0; i < 9; ++i) {
                    int degrees = i * 32 + 128 + 15;
                    int scale = 600 + 3 * degrees;
                    int sine = TrigTables.sine[degrees];
                    distances[i] = (sine * scale) >> 16;
                }

                SceneBuilder.setViewport(distances, 500, 800, 512, 334);
                SceneRenderer.statusText = Renderer.viewportReadyText;
                ByteUtil.loadingPercent = -1743533306;
                client.loadingStage = -879262170;
            } else if (30 == -697077099 * client.loadingStage) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                // Opens archives 0 to 15 in index order and stores each in a static field; later
                // stages read these fields, so none of them may run before this branch. The three
                // booleans differ between archives and are passed through as given.
                StartupLoader.mainArchive = Actor.openArchive(0, false, true, true, 1193935831);
                ColorTags.archive1 = Actor.openArchive(1, false, true, true, 886718330);
                ClientState.archive2 = Actor.openArchive(2, true, false, true, 818898010);
                client.archive3 = Actor.openArchive(3, false, true, true, 296106846);
                Widget.archive4 = Actor.openArchive(4, false, true, true, 876020376);
                WorldLoader.archive5 = Actor.openArchive(5, true, true, true, 1076314203);
                client.archive6 = Actor.openArchive(6, true, true, false, 427429356);
                ColorBlender.archive7 = Actor.openArchive(7, false, true, true, 361458593);
                ArchiveIndex.archive8 = Actor.openArchive(8, false, true, true, 1597250050);
                client.archive9 = Actor.openArchive(9, false, true, true, 1126295453);
                ClientUtil.archive10 = Actor.openArchive(10, false, true, true, 2094776222); 
                CacheFiles.activeStream = Actor.openArchive(11, false, true, true, -75430452);
                SequenceTable.archive12 = Actor.openArchive(12, false, true, true, 1631562863);
                CacheNode.archive13 = Actor.openArchive(13, true, false, true, 1331872628);
                NodeUtil.archive14 = Actor.openArchive(14, false, true, false, 477904717);
                CacheNode.archive15 = Actor.openArchive(15, false, true, true, 1471171359);
                SceneRenderer.statusText = Renderer.archivesOpenedText;
                ByteUtil.loadingPercent = 807900684;
                client.loadingStage = -1172349560;
            } else if (40 == client.loadingStage * -697077099) {
                // The sixteen weights add up to 100, with archive 7 at 60 and the rest at 2, 4 or
                // 6. Each term is truncated on its own: archive 7 at 50 percent adds 30, and any
                // archive at 99 percent adds less than its full weight. The stage therefore moves
                // on only when the total is exactly 100.
                int percent = 0;
                percent += StartupLoader.mainArchive.loadPercent(-2137554811) * 4 / 100;
                percent += ColorTags.archive1.loadPercent(-2108315741) * 4 / 100;
                percent += ClientState.archive2.loadPercent(-1251804005) * 2 / 100;
                percent += client.archive3.loadPercent(-1252730192) * 2 / 100;
                percent += Widget.archive4.loadPercent(-1632164253) * 6 / 100;
                percent += WorldLoader.archive5.loadPercent(-1594866459) * 4 / 100;
                percent += client.archive6.loadPercent(-516148795) * 2 / 100;
                percent += ColorBlender.archive7.loadPercent(-1800264729) * 60 / 100;
                percent += ArchiveIndex.archive8.loadPercent(-1993056390) * 2 / 100;
                percent += client.archive9.loadPercent(-432062758) * 2 / 100;
                percent += ClientUtil.archive10.loadPercent(-1051594581) * 2 / 100;
                percent += CacheFiles.activeStream.loadPercent(-2009211854) * 2 / 100;
                percent += SequenceTable.archive12.loadPercent(-642540423) * 2 / 100;
                percent += CacheNode.archive13.loadPercent(-1850830524) * 2 / 100;
                percent += NodeUtil.archive14.loadPercent(-1410654526) * 2 / 100;
                percent += CacheNode.archive15.loadPercent(-1745699982) * 2 / 100;
                if (100 != percent) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    // A total of 0 leaves the status text from the previous stage in place; only a
                    // nonzero partial total is shown, for example "…42%".
                    if (percent != 0) {
                        if(b >= 8) {
                            throw new IllegalStateException();
                        }

                        SceneRenderer.statusText = Renderer.checkingArchivesText + percent + "%";
                    }
                    ByteUtil.loadingPercent = -935632622;
                } else {
                    SceneRenderer.statusText = Renderer.archivesCheckedText;
                    ByteUtil.loadingPercent = -935632622;
                    client.loadingStage = -1318893255;
                }
            } else if (45 == -697077099 * client.loadingStage) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                // Low-memory clients get mono output and all others get stereo, which is passed to
                // SoundMixer.configure together with the 22050 rate.
                boolean stereo;
                if (!client.lowMemory) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    stereo = true;
                } else {
                    stereo = false;
                }

                SoundMixer.configure(22050, stereo, 2);
                // Two mixers are created from Cp1252Codec.handlerRef and HslColour.canvas with ids
                // 0 and 1. The first is fed by the ChannelGroup, which also goes to
                // PlayerSyncManager along with archives 15, 14 and 4. The second is fed by a new
                // AudioMixer stored in PacketSender.taskQueue.
                ChannelGroup channels = new ChannelGroup();
                channels.configure(9, 128, 539295255);
                PathUtil.ticker = SoundMixer.create(Cp1252Codec.handlerRef, HslColour.canvas, 0, 22050);
                PathUtil.ticker.setSource(channels);
                PlayerSyncManager.setFileSources(CacheNode.archive15, NodeUtil.archive14, Widget.archive4, channels, (byte) -79);
                ClientUtil.connection = SoundMixer.create(Cp1252Codec.handlerRef, HslColour.canvas, 1, 2048);
                PacketSender.taskQueue = new AudioMixer();
                ClientUtil.connection.setSource(PacketSender.taskQueue);
                // The resampler is built with 22050 and the scaled FileStream.sampleRate, so that
                // field must already be set when this stage runs.
                SoundSystem.resampler = new Resampler(22050, FileStream.sampleRate * -2052362179);
                SceneRenderer.statusText = Renderer.soundReadyText;
                ByteUtil.loadingPercent = -1807399275;
                client.loadingStage = -1465436950;
            } else if (client.loadingStage * -697077099 == 50) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                // A font that is still null is loaded here but counted only on a later call, when
                // its field is no longer null. Even when all three load at once, the status reads
                // 0% on this call and the stage moves on no earlier than the next one. Partial
                // counts show as 33% and 66%.
                int loadedFonts = 0;
                if (MapRegionLoader.loader == null) {
                    if(b >= 8) {
                        return;
                    }

                    MapRegionLoader.loader = SpriteLoader.loadFont(ArchiveIndex.archive8, CacheNode.archive13, "p11_full", "");
                } else {
                    ++loadedFonts;
                }

                if (null == client.p12Font) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    client.p12Font = SpriteLoader.loadFont(ArchiveIndex.archive8, CacheNode.archive13, "p12_full", "");
                } else {
                    ++loadedFonts;
                }

                if (ThreadUtil.sceneLoader == null) {
                    if(b >= 8) {
                        return;
                    }

                    ThreadUtil.sceneLoader = SpriteLoader.loadFont(ArchiveIndex.archive8, CacheNode.archive13, "b12_full", "");
                } else {
                    ++loadedFonts;
                }

                // A font whose load keeps returning null keeps this stage from finishing, so the
                // stage is retried on every call.
                if (loadedFonts < 3) {
                    SceneRenderer.statusText = Renderer.loadingFontsText + 100 * loadedFonts / 3 + "%";
                } else {
                    FriendList.systemInfo = new SystemInfo(true);
                    SceneRenderer.statusText = Renderer.fontsLoadedText;
                    client.loadingStage = -1758524340;
                }

                ByteUtil.loadingPercent = 1615801368;
            } else if (60 == -697077099 * client.loadingStage) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                // Only the six checks that increment loaded count toward progress. The five "sl_"
                // files below are requested on every call but never counted.
                Archive binaryArchive = ClientUtil.archive10;
                Archive spriteArchive = ArchiveIndex.archive8;
                int loaded = 0;
                if (binaryArchive.tryLoadFile("title.jpg", "", 1850435479)) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    ++loaded;
                }

                if (spriteArchive.tryLoadFile("logo", "", 1443869625)) {
                    if(b >= 8) {
                        return;
                    }

                    ++loaded;
                }

                if (spriteArchive.tryLoadFile("titlebox", "", 1930523514)) {
                    ++loaded;
                }

                if (spriteArchive.tryLoadFile("titlebutton", "", 1643088039)) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    ++loaded;
                }

                if (spriteArchive.tryLoadFile("runes", "", 1422892957)) {
                    if(b >= 8) {
                        return;
                    }

                    ++loaded;
                }

                if (spriteArchive.tryLoadFile("title_mute", "", 1877422711)) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    ++loaded;
                }

                spriteArchive.tryLoadFile("sl_back", "", 1540711387);
                spriteArchive.tryLoadFile("sl_flags", "", 1510519914);
                spriteArchive.tryLoadFile("sl_arrows", "", 1807127867);
                spriteArchive.tryLoadFile("sl_stars", "", 1948109683);
                spriteArchive.tryLoadFile("sl_button", "", 1572373025);
                // If total is 0 or less, loaded < total is false and the stage finishes without
                // dividing. Otherwise the status is 100 * loaded / total; for example, 3 of 6
                // gives 50%.
                int total = Entity.titleSpriteCount((byte) 1);
                if (loaded < total) {
                    if(b >= 8) {
                        return;
                    }

                    SceneRenderer.statusText = Renderer.loadingTitleText + 100 * loaded / total + "%";
                    ByteUtil.loadingPercent = -127731938;
                } else {
                    SceneRenderer.statusText = Renderer.titleLoadedText;
                    ByteUtil.loadingPercent = -127731938;
                    // Game state 5 is set once the title assets are ready, before the later stages
                    // run.
                    ClientStateManager.setGameState(5, (byte) 1);
                    client.loadingStage = -2051611730;
                }
            } else if (client.loadingStage * -697077099 == 70) {
                if(b >= 8) {
                    return;
                }

                // While archive 2 is not fully loaded, the branch shows its ready percent and
                // stays on this stage. Everything after this point needs archive 2 to be complete.
                if (!ClientState.archive2.isFullyLoaded((byte) 111)) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    SceneRenderer.statusText = Renderer.loadingConfigText + ClientState.archive2.readyPercent((byte) 29) + "%";
                    ByteUtil.loadingPercent = -1871265244;
                } else {
                    HslColour.archive = ClientState.archive2;
                    IntLog.configArchive = ClientState.archive2;
                    Archive configArchive = ClientState.archive2;
                    Archive modelArchive = ColorBlender.archive7;
                    IdentityKit.configArchive = configArchive;
                    IdentityKit.modelArchive = modelArchive;
                    // The count is stored multiplied by a fixed factor, the same scaled storage
                    // that client.loadingStage uses. Readers have to apply the matching factor.
                    IdentityKit.totalCount = -581234265 * IdentityKit.configArchive.getFileCount(3, 1497116054);
                    Animation.setResources(ClientState.archive2, ColorBlender.archive7, client.lowMemory, 737629341);
                    NodeUtil.init(ClientState.archive2, ColorBlender.archive7, (byte) -84);
                    ComponentInputBinder.initSession(ClientState.archive2, ColorBlender.archive7, client.membersWorld, MapRegionLoader.loader, -481343051);
                    Archive sequenceConfig = ClientState.archive2;
                    Archive framesArchive = StartupLoader.mainArchive;
                    Archive basesArchive = ColorTags.archive1;
                    AnimSequence.configArchive = sequenceConfig;
                    AnimSequence.framesArchive = framesArchive;
                    AnimSequence.basesArchive = basesArchive;
                    IntMath.setArchives(ClientState.archive2, ColorBlender.archive7, (short) 256);
                    Numbers.setArchive(ClientState.archive2, 1269918118);
                    MovementHelper.setStream(ClientState.archive2, (byte) 53);
                    Archive componentArchive = client.archive3;
                    Archive componentModels = ColorBlender.archive7;
                    Archive componentSprites = ArchiveIndex.archive8;
                    Archive componentFonts = CacheNode.archive13;
                    Actor2.componentArchive = componentArchive;
                    Actor2.modelArchive = componentModels;
                    UiGlobals.spriteArchive = componentSprites;
                    PacketSender.connection = componentFonts;
                    // Both arrays are sized to the group count of archive 3 and indexed by group
                    // id; releaseSlot reads them, so it must not run before this stage.
                    Actor2.cache = new Actor2[Actor2.componentArchive.groupCount(-492827942)][];
                    Actor2.loaded = new boolean[Actor2.componentArchive.groupCount(-1157907613)];
                    ClientStateManager.setCacheSource(ClientState.archive2, 282741854);
                    EntityDefinition.archive = ClientState.archive2;
                    SceneRenderer.statusText = Renderer.configLoadedText;
                    ByteUtil.loadingPercent = -1871265244;
                    client.loadingStage = 1950268176;
                }
            } else if (80 == client.loadingStage * -697077099) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                // Uses the same pattern as the font stage: each of the fourteen missing sprite
                // sets is loaded now and counted on a later call, so the stage always needs at
                // least one more call after the last load.
                int loadedSprites = 0;
                if (null == Script.cachedImage) {
                    Archive archive = ArchiveIndex.archive8;
                    int groupId = archive.getGroupId("compass", (byte) -63);
                    Script.cachedImage = ImageLoader.loadSprite(archive, groupId, archive.getFileId(groupId, "", (short) -23069), 97262457);
                } else {
                    ++loadedSprites;
                }

                if (null == UiRenderer.cacheOwner) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    Archive archive = ArchiveIndex.archive8;
                    int groupId = archive.getGroupId("mapedge", (byte) -59);
                    UiRenderer.cacheOwner = ImageLoader.loadSprite(archive, groupId, archive.getFileId(groupId, "", (short) -16306), 1981317095);
                } else {
                    ++loadedSprites;
                }

                if (null == Cp1252Codec.cacheArray) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    Cp1252Codec.cacheArray = SpriteLoader.loadSpriteArrayByName(ArchiveIndex.archive8, "mapscene", "");
                } else {
                    ++loadedSprites;
                }

                if (FrameCache.mapFunctions == null) {
                    if(b >= 8) {
                        return;
                    }

                    FrameCache.mapFunctions = IntMath.loadSprites(ArchiveIndex.archive8, "mapfunction", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (ScriptEvent.hitmarks == null) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    ScriptEvent.hitmarks = IntMath.loadSprites(ArchiveIndex.archive8, "hitmarks", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (null == LegacyTier.entries) {
                    if(b >= 8) {
                        return;
                    }

                    LegacyTier.entries = IntMath.loadSprites(ArchiveIndex.archive8, "headicons_pk", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (TileRotation.headIconsPrayer == null) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    TileRotation.headIconsPrayer = IntMath.loadSprites(ArchiveIndex.archive8, "headicons_prayer", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (ClientActions.headIconsHint == null) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    ClientActions.headIconsHint = IntMath.loadSprites(ArchiveIndex.archive8, "headicons_hint", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (ScriptMessages.mapMarkers == null) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    ScriptMessages.mapMarkers = IntMath.loadSprites(ArchiveIndex.archive8, "mapmarker", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (null == HslColour.overlays) {
                    HslColour.overlays = IntMath.loadSprites(ArchiveIndex.archive8, "cross", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (CacheFiles.sectionBuffers == null) {
                    CacheFiles.sectionBuffers = IntMath.loadSprites(ArchiveIndex.archive8, "mapdots", "", -2052362179);
                } else {
                    ++loadedSprites;
                }

                if (null == ActionRequest.scrollbars) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    ActionRequest.scrollbars = SpriteLoader.loadSpriteArrayByName(ArchiveIndex.archive8, "scrollbar", "");
                } else {
                    ++loadedSprites;
                }

                if (CacheIndex.modIcons == null) {
                    if(b >= 8) {
                        return;
                    }

                    CacheIndex.modIcons = SpriteLoader.loadSpriteArrayByName(ArchiveIndex.archive8, "mod_icons", "");
                } else {
                    ++loadedSprites;
                }

                if (MapBackground.mapBack == null) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    MapBackground.mapBack = ObjectDefinition.loadSprite(ArchiveIndex.archive8, "mapback", "", (short) 16240);
                } else {
                    ++loadedSprites;
                }

                // For example, seven of fourteen present gives 7 * 100 / 14 = 50%.
                if (loadedSprites < 14) {
                    SceneRenderer.statusText = Renderer.loadingSpritesText + loadedSprites * 100 / 14 + "%";
                    ByteUtil.loadingPercent = 680168746;
                } else {
                    // Assigning the array shares the same reference, so TextWrapper sees the same
                    // mod icon sprites as CacheIndex.
                    TextWrapper.modIcons = CacheIndex.modIcons;
                    UiRenderer.cacheOwner.flip();
                    // Each channel offset is in -10..10 and brightness is in -20..20, so every
                    // combined shift is in -30..30. The same three values go to every map function
                    // sprite and to the first map scene sprite only.
                    int redOffset = (int)(Math.random() * 21.0D) - 10;
                    int greenOffset = (int)(Math.random() * 21.0D) - 10;
                    int blueOffset = (int)(Math.random() * 21.0D) - 10;
                    int brightnessOffset = (int)(Math.random() * 41.0D) - 20;

                    for (int index = 0; index < FrameCache.mapFunctions.length; ++index) {
                        FrameCache.mapFunctions[index].adjustColors(redOffset + brightnessOffset, greenOffset + brightnessOffset, blueOffset + brightnessOffset);
                    }

                    Cp1252Codec.cacheArray[0].shiftColors(redOffset + brightnessOffset, greenOffset + brightnessOffset, blueOffset + brightnessOffset);
                    // The array sizes match the loops below: 33 compass rows, and 151 minimap
                    // rows, 5 through 155.
                    CacheFileChecks.scratchIndices = new int[33];
                    AnimatedObject.compassLineWidths = new int[33];
                    UiGlobals.minimapLineStarts = new int[151];
                    MinimapShape.minimapLineWidths = new int[151];

                    // find the first transparent pixel and the run length on each row of the compass area
                    int row;
                    for (row = 0; row < 33; ++row) {
                        // 999 marks that no transparent pixel has been found yet. A row with no
                        // zero pixel in columns 0 to 33 keeps start at 999 and end at 0.
                        int start = 999;
                        int end = 0;

                        for (int column = 0; column < 34; ++column) {
                            if(b >= 8) {
                                throw new IllegalStateException();
                            }

                            // The run ends at the first non-transparent pixel after start. For
                            // example, zero pixels in columns 5 to 28 with column 29 non-zero give
                            // start 5 and width 24.
                            if (0 == MapBackground.mapBack.pixels[column + row * MapBackground.mapBack.width]) {
                                if(b >= 8) {
                                    return;
                                }

                                if (start == 999) {
                                    if(b >= 8) {
                                        throw new IllegalStateException();
                                    }

                                    start = column;
                                }
                            } else if (999 != start) {
                                if(b >= 8) {
                                    throw new IllegalStateException();
                                }

                                end = column;
                                break;
                            }
                        }

                        CacheFileChecks.scratchIndices[row] = start;
                        AnimatedObject.compassLineWidths[row] = end - start;
                    }

                    // same for the minimap area, ignoring the corner covered by the compass
                    for (row = 5; row < 156; ++row) {
                        if(b >= 8) {
                            throw new IllegalStateException();
                        }

                        int start = 999;
                        int end = 0;

                        // Scans columns 25 to 171 of rows 5 to 155. A zero pixel starts or extends
                        // the run only outside the top-left block where both column and row are 34
                        // or less.
                        for (int column = 25; column < 172; ++column) {
                            if (MapBackground.mapBack.pixels[column + row * MapBackground.mapBack.width] == 0) {
                                if(b >= 8) {
                                    throw new IllegalStateException();
                                }

                                if (column > 34 || row > 34) {
                                    if(b >= 8) {
                                        return;
                                    }

                                    if (start == 999) {
                                        if(b >= 8) {
                                            throw new IllegalStateException();
                                        }

                                        start = column;
                                    }
                                    continue;
                                }
                            }

                            // This point is reached for a non-zero pixel and also for a zero pixel
                            // inside the compass corner; either one ends a run that has already
                            // started.
                            if (999 != start) {
                                end = column;
                                break;
                            }
                        }

                        // Stores start relative to column 25 and indexes by row minus 5. For
                        // example, row 40 with transparent columns 30 to 160 and column 161 opaque
                        // stores start 5 at index 35 and width 131.
                        UiGlobals.minimapLineStarts[row - 5] = start - 25;
                        MinimapShape.minimapLineWidths[row - 5] = end - start;
                    }

                    SceneRenderer.statusText = Renderer.spritesLoadedText;
                    ByteUtil.loadingPercent = 680168746;
                    client.loadingStage = 1657180786;
                }
            } else if (90 == -697077099 * client.loadingStage) {
                // This stage is the only one with no check on b before its work. It waits for
                // archive 9 and shows that archive's ready percent directly.
                if (!client.archive9.isFullyLoaded((byte) 116)) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    SceneRenderer.statusText = Renderer.loadingTexturesText + client.archive9.readyPercent((byte) 70) + "%";
                    ByteUtil.loadingPercent = 1488069430;
                } else {
                    Archive textureArchive = client.archive9;
                    Archive spriteArchive = ArchiveIndex.archive8;
                    int textureSize;
                    // Low-memory clients get 64-pixel textures and all others 128. The same 0.8
                    // value goes to the texture loader and to setBrightness.
                    if (client.lowMemory) {
                        if(b >= 8) {
                            throw new IllegalStateException();
                        }

                        textureSize = 64;
                    } else {
                        textureSize = 128;
                    }

                    TrigTables.setTextureLoader(new ActorChecks(textureArchive, spriteArchive, 20, 0.8D, textureSize));
                    TrigTables.setBrightness(0.8D);
                    SceneRenderer.statusText = Renderer.texturesLoadedText;
                    ByteUtil.loadingPercent = 1488069430;
                    client.loadingStage = 1071006006;
                }
            } else if (110 == client.loadingStage * -697077099) {
                // Runs the tile helper on a thread requested through Cp1252Codec.handlerRef with
                // the argument 10. The stage moves on right away without waiting for that thread.
                FriendEntry.tileHelper = new WorldTileHelper();
                Cp1252Codec.handlerRef.requestThread(FriendEntry.tileHelper, 10, 1825622112);
                SceneRenderer.statusText = Renderer.workerStartedText;
                ByteUtil.loadingPercent = -1786324270;
                client.loadingStage = 777918616;
            } else if (-697077099 * client.loadingStage == 120) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                // Until the "huffman" file can be loaded, the status always shows 0%. Once it
                // loads, its bytes are read by name and handed to a new HuffmanCodec.
                if (!ClientUtil.archive10.tryLoadFile("huffman", "", 1930025109)) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    SceneRenderer.statusText = Renderer.loadingHuffmanText + 0 + "%";
                    ByteUtil.loadingPercent = -1276037472;
                } else {
                    TextEncoder.encoder = new HuffmanCodec(ClientUtil.archive10.getFileByName("huffman", "", (byte) 17));
                    SceneRenderer.statusText = Renderer.huffmanLoadedText;
                    ByteUtil.loadingPercent = -1276037472;
                    client.loadingStage = 484831226;
                }
            } else if (client.loadingStage * -697077099 == 130) {
                if(b >= 8) {
                    throw new IllegalStateException();
                }

                // Interface progress is split into bands. Archive 3 fills 0 to 80 as 4/5 of its
                // percent, then archive 12 adds a sixth of its percent on top of 80, then archive
                // 13 adds a twentieth on top of 96. For example, archive 3 at 50 shows 40%,
                // archive 12 at 48 shows 88%, and archive 13 at 40 shows 98%.
                if (!client.archive3.isFullyLoaded((byte) 97)) {
                    SceneRenderer.statusText = Renderer.loadingInterfacesText + 4 * client.archive3.readyPercent((byte) 2) / 5 + "%";
                    ByteUtil.loadingPercent = -255463876;
                } else if (!SequenceTable.archive12.isFullyLoaded((byte) 23)) {
                    if(b >= 8) {
                        throw new IllegalStateException();
                    }

                    SceneRenderer.statusText = Renderer.loadingInterfacesText + (80 + SequenceTable.archive12.readyPercent((byte) -51) / 6) + "%";
                    ByteUtil.loadingPercent = -255463876;
                } else if (!CacheNode.archive13.isFullyLoaded((byte) 84)) {
                    if(b >= 8) {
                        return;
                    }

                    SceneRenderer.statusText = Renderer.loadingInterfacesText + (96 + CacheNode.archive13.readyPercent((byte) 36) / 20) + "%";
                    ByteUtil.loadingPercent = -255463876;
                } else {
                    SceneRenderer.statusText = Renderer.interfacesLoadedText;
                    ByteUtil.loadingPercent = -255463876;
                    client.loadingStage = 191743836;
                }
            } else if (client.loadingStage * -697077099 == 140) {
                // The last stage stores no new stage, so every later call sets game state 10
                // again.
                ClientStateManager.setGameState(10, (byte) 1);
            }

        } catch (RuntimeException e) {
            throw client.wrapException(e, "g.h(" + ')');
        }
    }

    /**
     * Returns null when ClientStateManager.loadFileBytes reports the file is not available for
     * archive. Otherwise reads the file's bytes from modelArchive, a separate archive that is
     * checked through its own lookup. Null bytes give a null sprite, but only when check equals
     * the expected value; any other value makes that path throw.
     */
    public static TransparentSprite loadModel(Archive archive, Archive modelArchive, int fileId, int variant, int check) {
        try {
            if(!ClientStateManager.loadFileBytes(archive, fileId, variant, (byte) -93)) {
                return null;
            } else {
                byte[] data = modelArchive.getFile(fileId, variant, -2056128218);
                TransparentSprite sprite;
                if (null == data) {
                    if(check != 1958746787) {
                        throw new IllegalStateException();
                    }

                    sprite = null;
                } else {
                    // The constructor reads the shared SpriteLoader tables and
                    // PackedInfo.tableData, and clearSpriteData is called only after the sprite
                    // has been constructed from them.
                    TransparentSprite decoded = new TransparentSprite(data, SpriteLoader.yOffsets, SpriteLoader.xOffsets, SpriteLoader.widths, SpriteLoader.heights, PackedInfo.tableData, SpriteLoader.pixelData);
                    SpriteLoader.clearSpriteData();
                    sprite = decoded;
                }

                return sprite;
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "g.a(" + ')');
        }
    }

    /**
     * Turns a throwable into one line. The line holds an optional context prefix, then a short
     * token for each stack frame, then "| " and the throwable's first trace line. Any check value
     * other than the expected one makes several paths throw.
     */
    static String describeThrowable(Throwable t, int check) throws IOException {
        try {
            String result;
            // An ErrorReporter contributes its context followed by " | ", and its wrapped
            // throwable's trace is used instead of its own.
            if(t instanceof ErrorReporter) {
                if(check != -350387713) {
                    throw new IllegalStateException();
                }

                ErrorReporter error = (ErrorReporter)t;
                result = error.context + " | ";
                t = error.wrapped;
            } else {
                result = "";
            }

            // The full trace is printed into a string and read back one line at a time. The first
            // line, the throwable's own description, is held back and added at the end.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            t.printStackTrace(printWriter);
            printWriter.close();
            String trace = stringWriter.toString();
            BufferedReader reader = new BufferedReader(new StringReader(trace));
            String firstLine = reader.readLine();

            while(true) {
                String line = reader.readLine();
                if(null == line) {
                    if(check != -350387713) {
                        throw new IllegalStateException();
                    }

                    result = result + "| " + firstLine;
                    return result;
                }

                // 40 and 41 are the char codes for '(' and ')', and the search for the closing one
                // starts after the opening one.
                int open = line.indexOf(40);
                int close = line.indexOf(41, open + 1);
                String part;
                if(open >= 0) {
                    if(check != -350387713) {
                        throw new IllegalStateException();
                    }

                    if(close >= 0) {
                        // For a frame such as "at Foo.bar(Foo.java:12)", part is "Foo.java:12".
                        // The ".java" is cut out while the colon is kept, so the token becomes
                        // "Foo:12".
                        part = line.substring(open + 1, close);
                        int javaIndex = part.indexOf(".java:");
                        if(javaIndex >= 0) {
                            if(check != -350387713) {
                                throw new IllegalStateException();
                            }

                            part = part.substring(0, javaIndex) + part.substring(5 + javaIndex);
                            result = result + part + ' ';
                            continue;
                        }

                        // Text in parentheses without ".java:", such as "(Native Method)", is
                        // dropped, and the frame falls through to the method-name path below.
                        line = line.substring(0, open);
                    }
                }

                // Keeps the text after the last space and then after the last tab (char codes 32
                // and 9). "at Foo.bar" becomes "Foo.bar", and a line such as "... 3 more" becomes
                // "more".
                line = line.trim();
                part = line.substring(line.lastIndexOf(32) + 1);
                part = part.substring(part.lastIndexOf(9) + 1);
                result = result + part + ' ';
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "g.a(" + ')');
        }
    }

    /**
     * Only sets seed; any RuntimeException is rethrown through client.wrapException.
     */
    StartupLoader() {
        try {
        	this.seed = 632597453;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "g.<init>(" + ')');
        }
    }

    /**
     * Reads one tile's opcode stream from the buffer. For a tile inside 0 to 103 on both axes, it
     * writes the tile's height, overlay and flag values for the given plane; for any other tile it
     * reads past the data without storing it. Any i other than the expected value makes the
     * in-range path throw.
     */
    static final void decodeMapSquare(Buffer stream, int plane, int x, int y, int seedX, int seedY, int rotation, int i) {
        try {
            if(x >= 0) {
                if(i != 1558779730) {
                    throw new IllegalStateException();
                }

                if(x < 104) {
                    if(i != 1558779730) {
                        throw new IllegalStateException();
                    }

                    if(y >= 0) {
                        if(i != 1558779730) {
                            throw new IllegalStateException();
                        }

                        if(y < 104) {
                            // Flags are cleared first, so a tile with no flag opcode ends with 0.
                            SceneBuilder2.tileFlags[plane][x][y] = 0;

                            while(true) {
                                while(true) {
                                    int opcode = stream.readUnsignedByte(-1716897381);
                                    // Opcode 0 ends the tile with a generated height. Plane 0 uses
                                    // the TerrainNoise value negated and times 8, at the tile
                                    // position plus seedX, seedY and fixed offsets. Higher planes
                                    // sit 240 below the plane beneath.
                                    if(opcode == 0) {
                                        if(i != 1558779730) {
                                            throw new IllegalStateException();
                                        }

                                        if(plane == 0) {
                                            if(i != 1558779730) {
                                                throw new IllegalStateException();
                                            }

                                            SceneBuilder2.tileHeights[0][x][y] = -TerrainNoise.heightAt(seedX + (x + 932731), y + 556238 + seedY, (byte) 25) * 8;
                                        } else {
                                            // Reads the plane below at the same x and y, so the
                                            // lower planes of a tile must be decoded before the
                                            // higher ones.
                                            SceneBuilder2.tileHeights[plane][x][y] = SceneBuilder2.tileHeights[plane - 1][x][y] - 240;
                                        }

                                        return;
                                    }

                                    int height;
                                    if(opcode == 1) {
                                        if(i != 1558779730) {
                                            throw new IllegalStateException();
                                        }

                                        // Opcode 1 ends the tile with an explicit height byte,
                                        // where a byte of 1 is treated as 0. For example, byte 20
                                        // on plane 1 sets that plane to plane 0's height minus
                                        // 160, and on plane 0 it gives -160.
                                        height = stream.readUnsignedByte(-1716897381);
                                        if(1 == height) {
                                            if(i != 1558779730) {
                                                throw new IllegalStateException();
                                            }

                                            height = 0;
                                        }

                                        if(plane == 0) {
                                            if(i != 1558779730) {
                                                throw new IllegalStateException();
                                            }

                                            SceneBuilder2.tileHeights[0][x][y] = -height * 8;
                                        } else {
                                            SceneBuilder2.tileHeights[plane][x][y] = SceneBuilder2.tileHeights[plane - 1][x][y] - height * 8;
                                        }

                                        return;
                                    }

                                    // Opcodes 2 to 49 read one overlay byte and set shape (opcode
                                    // - 2) / 4 and rotation (opcode - 2 + rotation) & 3. Opcode 10
                                    // with rotation 1 gives shape 2 and rotation 1. Decoding then
                                    // goes on to the next opcode.
                                    if(opcode <= 49) {
                                        SceneBuilder2.overlayTypes[plane][x][y] = stream.readByte(-2107992352);
                                        SceneBuilder2.overlayShapes[plane][x][y] = (byte)((opcode - 2) / 4);
                                        SceneBuilder2.overlayRotations[plane][x][y] = (byte) ((opcode - 2 + rotation) & 3);
                                    } else if(opcode <= 81) {
                                        SceneBuilder2.tileFlags[plane][x][y] = (byte)(opcode - 49);
                                    } else {
                                        SceneBuilder2.overlayIds[plane][x][y] = (byte)(opcode - 81);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // tile outside the region: consume its data without storing it
            while(true) {
                // Mirrors the layout above: 0 ends the tile, 1 ends it after one extra byte, and 2
                // to 49 each take one extra byte. Every byte has to be consumed so that the next
                // tile's data starts at the right place.
                int opcode = stream.readUnsignedByte(-1716897381);
                if(opcode == 0) {
                    if(i != 1558779730) {
                        return;
                    }
                    break;
                }

                if(opcode == 1) {
                    if(i != 1558779730) {
                        throw new IllegalStateException();
                    }

                    stream.readUnsignedByte(-1716897381);
                    break;
                }

                if(opcode <= 49) {
                    if(i != 1558779730) {
                        throw new IllegalStateException();
                    }

                    stream.readUnsignedByte(-1716897381);
                }
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "g.l(" + ')');
        }
    }

    /**
     * Frees one interface group. An index of -1, or a group not marked loaded, is ignored.
     * Otherwise the group is unloaded from archive 3 and its cached entries are dropped. Passing
     * the one check value that these branches test for makes them throw or return early.
     */
    public static void releaseSlot(int index, int check) {
        try {
            if(-1 == index) {
                return;
            }

            if(!Actor2.loaded[index]) {
                return;
            }

            // The archive group is unloaded before the cache row is looked at, so this happens
            // even when the row is null.
            Actor2.componentArchive.unloadGroup(index, (byte) -119);

            if(Actor2.cache[index] == null) {
                if(check == -906960355) {
                    throw new IllegalStateException();
                }
                return;
            }

            boolean allReleased = true;

            // Entries whose scaled type equals 2 are kept and all others are set to null. For
            // example, a row holding a type-2 entry, an entry of another type and a null keeps
            // only the first, so the row itself survives.
            for(int i = 0; i < Actor2.cache[index].length; ++i) {
                if(check == -906960355) {
                    return;
                }

                if(Actor2.cache[index][i] != null) {
                    if(check == -906960355) {
                        throw new IllegalStateException();
                    }

                    if(1043504333 * Actor2.cache[index][i].type != 2) {
                        if(check == -906960355) {
                            throw new IllegalStateException();
                        }

                        Actor2.cache[index][i] = null;
                    } else {
                        allReleased = false;
                    }
                }
            }

            // The whole row is dropped only when no entry was kept; an empty row also counts as
            // fully released.
            if(allReleased) {
                if(check == -906960355) {
                    return;
                }

                Actor2.cache[index] = null;
            }

            // Clearing the flag makes a second call for the same index return at the loaded check
            // without touching the archive again.
            Actor2.loaded[index] = false;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "g.l(" + ')');
        }
    }
}

// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Part of the game server's stand-in: the game service. It takes the connection over from the
 * login service once the login is accepted (protocol: client.java, section "game service"). A
 * message is its opcode plus the next word of the direction's opcode cipher (a byte; OpcodeCipher,
 * seeded with the ints the login service sent), its size for a sized one (a byte or a short),
 * then the payload. One method per message the stand-in sends; received() takes the client's
 * messages (the rest are stepped over by CLIENT_SIZES).
 *
 * server -> client (SIZES: n fixed, BYTE, SHORT)
 * opcode size  layout                                                         client entry point
 *   1    short chunk y (ShortAdd), 4 ints per key, local y (ShortAdd), local x   MapRegionLoader.loadMapRegions(false)
 *              (ShortLE), plane (ShortLEAdd), chunk x (ShortAdd)
 *   2    short chunk x (ShortLE), plane (ShortLEAdd), bits: per plane 13x13      MapRegionLoader.loadMapRegions(true)
 *              chunks, a flag bit and a 26-bit chunk; 4 IntLE per key, chunk
 *              y (ShortLE), local x (ShortInverse), local y (ShortAdd)
 *  40    2     interface group (u16)                                          ObjectDefinition.updateInterface (root), ScriptVm.dispatchWidgetEvents
 *  41    3     varp (u16), value (u8)                                         BitFields.values, Entity.applyBitChange
 *  42    6     varp (u16), value (i32)                                        BitFields.values, Entity.applyBitChange
 *  43    short inventory (u16), slot count (u8), per slot item (u16, 65535     CacheFileChecks.setEntry
 *              none) and count (i32)
 *  44    0     (all inventories emptied)                                      client.clearInventories (WorldLoader.initBuffer)
 *  45    7     stat: skill (u8), level (u8), base level (u8), experience (i32) client.setStat
 *  46    1     run energy (u8)                                                client.runEnergy
 *  47    2     weight (i16)                                                   client.weight
 *  10    2     the local player's index (short)                               client.setLocalPlayer
 *  11    short players' update: bits (local player, players in view, players   client.readPlayerUpdate (layout there)
 *              coming into view), then mask blocks                              UiRenderer.setSequence
 *  12    short NPC update: processPlayerSync's bits, NPCs coming into view      PlayerSyncManager.processPlayerSync,
 *              (index 15 bits, 32767 ends; x, y from the local player 5 bits    client.readNpcUpdate,
 *              each, signed; a mask bit; definition 14 bits), mask blocks       SceneBuilder2.updatePlayers
 *  13    6     ground item: local x, y (bytes), item (short), count (short)    client.addGroundItem
 *  14    9     timed loc: local x, y (bytes), id (short), type << 2 | rotation  client.addTimedLoc,
 *              (byte), ticks until placed, until taken away (shorts, 65535     PacketSender.processPendingObjects
 *              never)
 *  15    7     spot animation: local x, y (bytes), id (short), height (byte),  client.addSpotAnimation
 *              delay in ticks (short)
 * (byte orders: Buffer's class comment; ShortAdd [hi, lo + 128], ShortLE [lo, hi], ShortLEAdd
 * [lo + 128, hi].)
 *
 *  70    5     sound id (short), loops (byte), delay in ticks (short)         (sound effect)
 *  71    2     song id (short, 65535 none)                                   (song)
 *  72    short reflection check: count (byte), id (int), per member kind       ClientActions.loadMembers
 *              (byte), class, name (strings), ... (client.java's table)
 *  73    6     camera to tile x, y (bytes), height (short), speed, speed/1000  (camera move)
 *  74    6     camera looks at tile x, y (bytes), height (short), the same     (camera look)
 *  75    0     camera reset
 *  76    8     hint arrow: type, world x, y (shorts), offsets x, y, height    (hint arrow)
 *  77    0     logout                                                          ClientActions.shutdown
 *  60    byte  public chat: name (str), text (smart length, Huffman)          client.receiveChat (type 2)
 *  61    byte  private message: name (str), text (as 60)                      client.receiveChat (type 3)
 *  62    short friends: per friend name, previous name (str, 0 none), world    client.receiveFriends
 *              (u16, 0 offline), rank (u8)
 *  63    short ignore list: per entry name, previous name (str, 0 none)       client.receiveIgnores
 *  64    7     sub-interface: group (u16), into component (i32), type (u8)    client.openSubInterface
 *  30    byte  player option: slot (byte, 0-7), low priority (byte), text     client.setPlayerOption
 *              (string; "null" clears)
 *
 * client -> server: CLIENT_SIZES, as the client's writers of outBuffer write them; 200 (a size
 * byte) answers a reflection check: id (int), per member status (byte) and value. 185-187 (a
 * size byte) walk (scene, minimap, to a loc or an entity): first waypoint (world, shorts), the
 * others as signed byte offsets, 186 then 14 bytes of its own; the player walks the path
 * (players' update 11). 30 (6) loc option 1: y (ShortAdd), id (hi, 128 - lo), x (ShortAdd).
 * 73 (2) NPC option 1: index (hi, 128 - lo). 212 (6) ground item option 1: y (ShortAdd), x (hi,
 * 128 - lo), item (128 - lo, hi). 0 (0) keep-alive.
 */
public final class GameService {

	/** The service of the last accepted login (for tests). */
	public static volatile GameService current;

	static final int BYTE = -1;
	static final int SHORT = -2;
	static final int UNKNOWN = Integer.MIN_VALUE;

	static final int REGION = 1;
	static final int DYNAMIC_REGION = 2;
	static final int SOUND_EFFECT = 70;
	static final int SONG = 71;
	static final int REFLECTION_CHECK = 72;
	static final int CAMERA_MOVE = 73;
	static final int CAMERA_LOOK = 74;
	static final int CAMERA_RESET = 75;
	static final int HINT_ARROW = 76;
	static final int LOGOUT = 77;
	static final int REFLECTION_REPLY = 200;

	/** The answers to reflection checks (client message 200), as they came. */
	public final java.util.concurrent.BlockingQueue<byte[]> reflectionReplies = new java.util.concurrent.LinkedBlockingQueue<>();
	static final int LOCAL_PLAYER = 10;
	static final int PLAYER_UPDATE = 11;
	static final int PLAYER_OPTION = 30;
	static final int NPC_UPDATE = 12;
	static final int GROUND_ITEM = 13;
	static final int TIMED_LOC = 14;
	static final int SPOT_ANIMATION = 15;
	static final int OPEN_INTERFACE = 40;
	static final int VARP_SMALL = 41;
	static final int VARP_LARGE = 42;
	static final int INVENTORY = 43;
	static final int CLEAR_INVENTORIES = 44;
	static final int STAT = 45, RUN_ENERGY = 46, WEIGHT = 47;
	static final int PUBLIC_CHAT = 60, PRIVATE_CHAT = 61, FRIENDS = 62, IGNORES = 63, CHAT_BOX = 64;

	/** The size forms of the server's messages (the client's SERVER_PACKET_SIZES). */
	static final int[] SIZES = new int[256];

	/** The size forms of the client's messages, from its writers (beginPacket and what follows). */
	static final int[] CLIENT_SIZES = new int[256];

	static {
		Arrays.fill(SIZES, UNKNOWN);
		SIZES[REGION] = SHORT;
		SIZES[DYNAMIC_REGION] = SHORT;
		SIZES[SOUND_EFFECT] = 5;
		SIZES[SONG] = 2;
		SIZES[REFLECTION_CHECK] = SHORT;
		SIZES[CAMERA_MOVE] = 6;
		SIZES[CAMERA_LOOK] = 6;
		SIZES[CAMERA_RESET] = 0;
		SIZES[HINT_ARROW] = 8;
		SIZES[LOGOUT] = 0;
		SIZES[LOCAL_PLAYER] = 2;
		SIZES[PLAYER_UPDATE] = SHORT;
		SIZES[NPC_UPDATE] = SHORT;
		SIZES[GROUND_ITEM] = 6;
		SIZES[TIMED_LOC] = 9;
		SIZES[SPOT_ANIMATION] = 7;
		SIZES[OPEN_INTERFACE] = 2;
		SIZES[VARP_SMALL] = 3;
		SIZES[VARP_LARGE] = 6;
		SIZES[INVENTORY] = SHORT;
		SIZES[CLEAR_INVENTORIES] = 0;
		SIZES[STAT] = 7;
		SIZES[RUN_ENERGY] = 1;
		SIZES[WEIGHT] = 2;
		SIZES[PUBLIC_CHAT] = BYTE;
		SIZES[PRIVATE_CHAT] = BYTE;
		SIZES[FRIENDS] = SHORT;
		SIZES[IGNORES] = SHORT;
		SIZES[CHAT_BOX] = 7;
		SIZES[PLAYER_OPTION] = BYTE;

		Arrays.fill(CLIENT_SIZES, UNKNOWN);
		int[][] fixed = {
			{0, 0}, {169, 0}, {68, BYTE}, {13, BYTE}, {25, BYTE}, {29, BYTE}, {45, BYTE}, {70, BYTE}, {82, BYTE}, {86, BYTE},
			{108, BYTE}, {200, BYTE}, {185, BYTE}, {186, BYTE}, {187, BYTE}, {215, BYTE}, {235, BYTE}, {132, SHORT},
			{11, 2}, {28, 2}, {51, 2}, {52, 2}, {57, 2}, {73, 2}, {83, 2}, {95, 2}, {115, 2}, {118, 2}, {127, 2},
			{149, 2}, {171, 2}, {192, 2}, {249, 2}, {254, 2}, {150, 3}, {8, 4}, {80, 4},
			{12, 6}, {23, 6}, {27, 6}, {30, 6}, {47, 6}, {67, 6}, {78, 6}, {96, 6}, {98, 6}, {112, 6}, {121, 6},
			{134, 6}, {143, 6}, {146, 6}, {152, 6}, {156, 6}, {166, 6}, {196, 6}, {209, 6}, {211, 6}, {212, 6},
			{224, 6}, {234, 6}, {241, 6},
			{4, 8}, {35, 8}, {37, 8}, {66, 8}, {91, 8}, {97, 8}, {142, 8}, {154, 8}, {245, 8},
			{64, 10}, {180, 10}, {247, 10}, {38, 12}, {49, 12}, {131, 12}, {65, 14}, {123, 14}, {231, 14},
		};
		for (int[] row : fixed) {
			CLIENT_SIZES[row[0]] = row[1];
		}
	}

	/** The item in slot 0 of the frame's inventory, and its count. */
	static final int ITEM = 1511;
	static final int ITEM_COUNT = 3;

	final DataInputStream in;
	final DataOutputStream out;
	final OpcodeCipher inCipher;
	final OpcodeCipher outCipher;
	final String name;

	/** seeds: the 8 ints the login service sent, 4 for the client's opcodes, then 4 for the server's. */
	GameService(DataInputStream in, DataOutputStream out, int[] seeds, String name) {
		this.in = in;
		this.out = out;
		this.inCipher = new OpcodeCipher(Arrays.copyOfRange(seeds, 0, 4));
		this.outCipher = new OpcodeCipher(Arrays.copyOfRange(seeds, 4, 8));
		this.name = name;
		current = this;
	}

	/** Puts the player in the world, then takes the client's messages until it goes. */
	void serve() throws IOException {
		enterWorld();
		for (int first = in.read(); first >= 0; first = in.read()) {
			int opcode = first - inCipher.next() & 255;
			int size = CLIENT_SIZES[opcode];
			if (size == UNKNOWN) {
				System.err.println("game service: unknown client message " + opcode);
				return;
			}

			if (size == BYTE) {
				size = in.readUnsignedByte();
			} else if (size == SHORT) {
				size = in.readUnsignedShort();
			}

			byte[] payload = new byte[size];
			in.readFully(payload);
			received(opcode, payload);
		}
	}

	/** One client message; those the stand-in doesn't act on are dropped. */
	void received(int opcode, byte[] payload) throws IOException {
		switch (opcode) {
			case REFLECTION_REPLY:
				reflectionReplies.add(payload);
				break;
			case 211:
				componentOption(payload);
				break;
			case 185:
			case 186:
			case 187:
				walk(opcode - 185, payload);
				break;
			case 30:
				locOption(payload);
				break;
			case 11:
				playerOptions.add(new int[] {opcode, (payload[0] & 255) << 8 | 128 - payload[1] & 255});
				break;
			case 73:
				npcOptions.add(new int[] {opcode, (payload[0] & 255) << 8 | 128 - payload[1] & 255});
				break;
			case 212:
				itemOptions.add(new int[] {opcode, (payload[5] & 255) << 8 | 128 - payload[4] & 255, (payload[2] & 255) << 8 | 128 - payload[3] & 255,
						(payload[0] & 255) << 8 | payload[1] - 128 & 255});
				break;
			case 235:
			case 150:
			case 108:
			case 86:
			case 215:
			case 25:
				chat(opcode, payload);
				break;
			default:
				break;
		}
	}

	/** Sends one message: the ciphered opcode, the size in the opcode's form, the payload. */
	synchronized void send(int opcode, byte[] payload) throws IOException {
		out.writeByte(opcode + outCipher.next());
		if (SIZES[opcode] == BYTE) {
			out.writeByte(payload.length);
		} else if (SIZES[opcode] == SHORT) {
			out.writeShort(payload.length);
		} else if (SIZES[opcode] != payload.length) {
			throw new IllegalArgumentException("message " + opcode + " is " + SIZES[opcode] + " bytes");
		}

		out.write(payload);
		out.flush();
	}

	/** A sound effect heard everywhere: id in the sound archive, loops, delay in ticks. */
	public void sendSoundEffect(int id, int loops, int delay) throws IOException {
		send(SOUND_EFFECT, new byte[] {(byte) (id >> 8), (byte) id, (byte) loops, (byte) (delay >> 8), (byte) delay});
	}

	/** The in-game song (-1 none). */
	public void sendSong(int id) throws IOException {
		send(SONG, new byte[] {(byte) (id >> 8), (byte) id});
	}

	/** A reflection check of int fields: get (kind 0) each class's field, names in pairs. */
	public void sendFieldCheck(int id, String... classesAndFields) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(message);
		data.writeByte(classesAndFields.length / 2);
		data.writeInt(id);
		for (int i = 0; i < classesAndFields.length; i += 2) {
			data.writeByte(0);
			data.write((classesAndFields[i] + '\0' + classesAndFields[i + 1] + '\0').getBytes("ISO-8859-1"));
		}

		send(REFLECTION_CHECK, message.toByteArray());
	}

	/** The camera moves to (CAMERA_MOVE) or looks at (CAMERA_LOOK) a tile of the scene. */
	public void sendCamera(int opcode, int x, int y, int height, int speed, int factor) throws IOException {
		send(opcode, new byte[] {(byte) x, (byte) y, (byte) (height >> 8), (byte) height, (byte) speed, (byte) factor});
	}

	/** An empty message: CAMERA_RESET or LOGOUT. */
	public void sendEmpty(int opcode) throws IOException {
		send(opcode, new byte[0]);
	}

	/** The hint arrow: type 2 points at world tile x, y at an offset in it and a height. */
	public void sendHintArrow(int type, int x, int y, int offsetX, int offsetY, int height) throws IOException {
		send(HINT_ARROW, new byte[] {(byte) type, (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y, (byte) offsetX, (byte) offsetY, (byte) height});
	}

	/** Drops the connection (the client loses it). */
	public synchronized void disconnect() throws IOException {
		out.close();
	}

	/** After the login: the region around the start tile. */
	void enterWorld() throws IOException {
		sendRegion(MapContent.START_X, MapContent.START_Y, 0);
		sendInterfaceFrame();
		sendStats();
		sendEntities();
		enterChat();
		sendOtherPlayer();
	}

	/** The local player's index and the NPC's. */
	static final int PLAYER_INDEX = 1;
	static final int NPC_INDEX = 1;

	/**
	 * After the region: the local player placed on the start tile with its looks and an
	 * animation; an NPC two tiles east of it that animates and then walks a tile east and back
	 * every 600 ms; an item pile three tiles west; a table placed four tiles south-west 10 ticks
	 * later, for good; a spot animation two tiles north.
	 */
	void sendEntities() throws IOException {
		int x = MapContent.START_X - ((MapContent.START_X >> 3) - 6) * 8;
		int y = MapContent.START_Y - ((MapContent.START_Y >> 3) - 6) * 8;
		send(LOCAL_PLAYER, new byte[] {0, PLAYER_INDEX});
		ByteArrayOutputStream message = new Bits().put(1, 1).put(2, 3).put(2, 0).put(7, x).put(7, y).put(1, 1).put(8, 0).put(11, 2047).bytes();
		DataOutputStream data = new DataOutputStream(message);
		data.writeByte(0x1 | 0x2);
		data.writeByte(0);
		data.write(new byte[12 * 2 + 5]);
		data.write(name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		data.writeByte(0);
		data.writeByte(3);
		data.writeShort(0);
		data.writeByte(0);
		data.writeShort(EntityContent.DANCE);
		data.writeByte(0);
		send(PLAYER_UPDATE, message.toByteArray());

		// the animation block of SceneBuilder2.updatePlayers: id (ShortLE), delay (negated byte)
		message = new Bits().put(8, 0).put(15, NPC_INDEX).put(5, 2).put(5, 0).put(1, 1).put(14, EntityContent.NPC).put(15, 32767).bytes();
		message.writeBytes(new byte[] {0x2, (byte) EntityContent.DANCE, (byte) (EntityContent.DANCE >> 8), 0});
		send(NPC_UPDATE, message.toByteArray());

		send(GROUND_ITEM, new byte[] {(byte) (x - 3), (byte) y, (byte) (EntityContent.ITEM >> 8), (byte) EntityContent.ITEM, 0, 5});
		send(TIMED_LOC, new byte[] {(byte) (x - 4), (byte) (y - 4), 0, MapContent.TABLE, 10 << 2, 0, 10, (byte) 255, (byte) 255});
		send(SPOT_ANIMATION, new byte[] {(byte) x, (byte) (y + 2), 0, EntityContent.SPOT, 0, 0, 0});
		Thread walker = new Thread(this::walkNpc, "NPC walker");
		walker.setDaemon(true);
		walker.start();
	}

	/** The NPC steps a tile east, then back west (directions 4 and 3), every 600 ms until the client goes. */
	void walkNpc() {
		try {
			for (int step = 0; ; step++) {
				Thread.sleep(600L);
				send(NPC_UPDATE, new Bits().put(8, 1).put(1, 1).put(2, 1).put(3, step % 2 == 0 ? 4 : 3).put(1, 0).put(15, 32767).bytes().toByteArray());
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	/** Bits high first, as Buffer.readBits takes them; bytes() pads the last byte. */
	static final class Bits {
		long bits;
		int count;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Bits put(int width, int value) {
			bits = bits << width | value & (1L << width) - 1;
			count += width;
			while (count >= 8) {
				count -= 8;
				out.write((int) (bits >> count));
			}

			return this;
		}

		ByteArrayOutputStream bytes() {
			if (count > 0) {
				put(8 - count, 0);
			}

			return out;
		}
	}

	/**
	 * The region message for the world tile (x, y) on a plane: the chunk of the tile is the centre
	 * of the loaded area, its base 6 chunks below; keys of zeros (landscape files are plain) for
	 * each of the 3x3 regions around.
	 */
	void sendRegion(int x, int y, int plane) throws IOException {
		int chunkX = x >> 3;
		int chunkY = y >> 3;
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		shortAdd(message, chunkY);
		message.write(new byte[9 * 16], 0, 9 * 16);
		shortAdd(message, y - (chunkY - 6) * 8);
		shortLE(message, x - (chunkX - 6) * 8);
		shortLEAdd(message, plane);
		shortAdd(message, chunkX);
		send(REGION, message.toByteArray());
	}

	/**
	 * The dynamic region message: the area centred on chunk (chunkX, chunkY), the local player at
	 * local (x, y) on a plane; its middle chunk on plane 0 is the map's chunk (sourceX, sourceY) of
	 * plane 0 turned rotation times, the others are empty. One key of zeros (one source region).
	 */
	public void sendDynamicRegion(int chunkX, int chunkY, int plane, int x, int y, int sourceX, int sourceY, int rotation) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		shortLE(message, chunkX);
		shortLEAdd(message, plane);
		Bits chunks = new Bits();
		for (int i = 0; i < 4 * 13 * 13; i++) {
			chunks.put(1, i == 6 * 13 + 6 ? 1 : 0);
			if (i == 6 * 13 + 6) {
				chunks.put(26, sourceX << 14 | sourceY << 3 | rotation << 1);
			}
		}

		chunks.bytes().writeTo(message);
		message.write(new byte[16], 0, 16);
		shortLE(message, chunkY);
		shortLE(message, x);
		shortAdd(message, y);
		send(DYNAMIC_REGION, message.toByteArray());
	}

	/** Empty inventories, an item in slot 0 of InterfaceContent.INV, then the frame opens. */
	void sendInterfaceFrame() throws IOException {
		send(CLEAR_INVENTORIES, new byte[0]);
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(message);
		data.writeShort(InterfaceContent.INV);
		data.writeByte(1);
		data.writeShort(ITEM);
		data.writeInt(ITEM_COUNT);
		send(INVENTORY, message.toByteArray());
		send(OPEN_INTERFACE, new byte[] {(byte) (InterfaceContent.GROUP >> 8), (byte) InterfaceContent.GROUP});
	}

	/** The stat the frame shows (InterfaceContent.SKILL: level 5, base level 7, 1250 experience), run energy 80, weight 12. */
	void sendStats() throws IOException {
		send(STAT, new InterfaceContent.Out().b(InterfaceContent.SKILL).b(5).b(7).i(1250).bytes());
		send(RUN_ENERGY, new byte[] {80});
		send(WEIGHT, new byte[] {0, 12});
	}

	/**
	 * Client message 211, option 1 of a component: the component id (Buffer.writeGroup: bits
	 * 16-23, 24-31, 0-7, 8-15), the slot in it (Buffer.writeChild: the low byte negated, the high
	 * byte; -1 for the component itself). The frame's button sets the varp of the frame's text to 1
	 * and moves the item from slot 0 to slot 1 of the frame's inventory.
	 */
	void componentOption(byte[] payload) throws IOException {
		int component = (payload[1] & 255) << 24 | (payload[0] & 255) << 16 | (payload[3] & 255) << 8 | payload[2] & 255;
		if (component == InterfaceContent.id(InterfaceContent.BUTTON)) {
			sendVarp(InterfaceContent.VARP, 1);
			send(INVENTORY, new InterfaceContent.Out().s(InterfaceContent.INV).b(2).s(65535).i(0).s(ITEM).i(ITEM_COUNT).bytes());
		}
	}

	/** The walks the client asked for: kind, then the path's world tiles (x, y, ...). */
	public final java.util.concurrent.BlockingQueue<int[]> walks = new java.util.concurrent.LinkedBlockingQueue<>();

	/** The player options chosen: the message (11: slot 2), the player's index. */
	public final java.util.concurrent.BlockingQueue<int[]> playerOptions = new java.util.concurrent.LinkedBlockingQueue<>();

	/** The NPC options chosen: the message (73: option 1), the NPC's index. */
	public final java.util.concurrent.BlockingQueue<int[]> npcOptions = new java.util.concurrent.LinkedBlockingQueue<>();

	/** The ground item options chosen: the message (212: option 1), the item, its world x, y. */
	public final java.util.concurrent.BlockingQueue<int[]> itemOptions = new java.util.concurrent.LinkedBlockingQueue<>();

	/** Another player, OTHER_INDEX, stands two tiles west and two north of the start. */
	static final int OTHER_INDEX = 2;
	int otherPlayers;

	/** The option "Follow" in slot 2 (the client's opcode 46, message 11), then the other player. */
	void sendOtherPlayer() throws IOException {
		send(PLAYER_OPTION, new InterfaceContent.Out().b(2).b(0).str("Follow").bytes());

		// no move of the local player, none other known, one added with its looks (mask 0x1)
		ByteArrayOutputStream message = new Bits().put(1, 0).put(8, 0).put(11, OTHER_INDEX).put(5, -2).put(5, 2).put(1, 1).put(11, 2047).bytes();
		message.write(0x1);
		message.write(new byte[1 + 12 * 2 + 5], 0, 1 + 12 * 2 + 5);
		message.writeBytes("Bob".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		message.writeBytes(new byte[] {0, 3, 0, 0, 0});
		synchronized (steps) {
			send(PLAYER_UPDATE, message.toByteArray());
			otherPlayers = 1;
		}
	}

	/** The loc options chosen: option 1's loc id, world x, y. */
	public final java.util.concurrent.BlockingQueue<int[]> locOptions = new java.util.concurrent.LinkedBlockingQueue<>();

	/** The tiles the local player has yet to step to (world), and where it stands. */
	final java.util.Deque<int[]> steps = new java.util.ArrayDeque<>();
	int playerX = MapContent.START_X;
	int playerY = MapContent.START_Y;
	boolean walking;

	/**
	 * Client messages 185 (scene), 186 (minimap), 187 (to a loc or an entity): the first waypoint
	 * (shorts), then the others as signed byte offsets from it; the minimap's ends with 14 bytes
	 * of its own (CacheIndex.attemptPath, MovementHelper.sendWalkPacket). The player walks the
	 * path from where it stands, a tile every 600 ms (walkPlayer).
	 */
	void walk(int kind, byte[] payload) {
		int waypoints = (payload.length - (kind == 1 ? 14 : 0) - 4) / 2 + 1;
		int firstX = (payload[0] & 255) << 8 | payload[1] & 255;
		int firstY = (payload[2] & 255) << 8 | payload[3] & 255;
		int[] path = new int[1 + waypoints * 2];
		path[0] = kind;
		path[1] = firstX;
		path[2] = firstY;
		for (int i = 1; i < waypoints; i++) {
			path[1 + i * 2] = firstX + payload[2 + i * 2];
			path[2 + i * 2] = firstY + payload[3 + i * 2];
		}

		synchronized (steps) {
			steps.clear();
			int x = playerX;
			int y = playerY;
			for (int i = 1; i < path.length; i += 2) {
				while (x != path[i] || y != path[i + 1]) {
					x += Integer.signum(path[i] - x);
					y += Integer.signum(path[i + 1] - y);
					steps.add(new int[] {x, y});
				}
			}

			if (!walking && !steps.isEmpty()) {
				walking = true;
				Thread walker = new Thread(this::walkPlayer, "player walker");
				walker.setDaemon(true);
				walker.start();
			}
		}

		walks.add(path);
	}

	/**
	 * Steps the local player along the tiles of its walk, one every 600 ms: a players' update with
	 * a walking step (directions as Actor.step takes them: 0 north-west, 1 north, 2 north-east, 3
	 * west, 4 east, 5 south-west, 6 south, 7 south-east); the other players stay as they are.
	 */
	void walkPlayer() {
		try {
			while (true) {
				Thread.sleep(600L);
				synchronized (steps) {
					int[] step = steps.poll();
					if (step == null) {
						walking = false;
						return;
					}

					int dx = step[0] - playerX;
					int dy = step[1] - playerY;
					int direction = dy > 0 ? 1 + dx : dy < 0 ? 6 + dx : dx < 0 ? 3 : 4;
					playerX = step[0];
					playerY = step[1];
					Bits update = new Bits().put(1, 1).put(2, 1).put(3, direction).put(1, 0).put(8, otherPlayers);
					for (int i = 0; i < otherPlayers; i++) {
						update.put(1, 0);
					}

					send(PLAYER_UPDATE, update.put(11, 2047).bytes().toByteArray());
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	/** Client message 30, option 1 of a loc: y (ShortAdd), id ([hi, 128 - lo]), x (ShortAdd). */
	void locOption(byte[] payload) {
		int y = (payload[0] & 255) << 8 | payload[1] - 128 & 255;
		int id = (payload[2] & 255) << 8 | 128 - payload[3] & 255;
		int x = (payload[4] & 255) << 8 | payload[5] - 128 & 255;
		locOptions.add(new int[] {id, x, y});
	}

	/** The ignore list of the player (its friends: Ann, and Bob, who then comes online). */
	final java.util.List<String> ignores = new java.util.ArrayList<>(java.util.List.of("Mallory"));

	/** What the client sent: chat lines, chat modes, "+friend"/"-friend"/"+ignore"/"-ignore" names. */
	public final java.util.concurrent.BlockingQueue<String> chats = new java.util.concurrent.LinkedBlockingQueue<>();
	public final java.util.concurrent.BlockingQueue<int[]> chatModes = new java.util.concurrent.LinkedBlockingQueue<>();
	public final java.util.concurrent.BlockingQueue<String> listChanges = new java.util.concurrent.LinkedBlockingQueue<>();

	void enterChat() throws IOException {
		int frame = InterfaceContent.id(InterfaceContent.FRAME);
		send(CHAT_BOX, new byte[] {0, (byte) ChatContent.GROUP, (byte) (frame >> 24), (byte) (frame >> 16), (byte) (frame >> 8), (byte) frame, 1});
		send(FRIENDS, friend("Bob", 0, friend("Ann", 1, new InterfaceContent.Out())).bytes());
		send(FRIENDS, friend("Bob", 2, new InterfaceContent.Out()).bytes());
		sendIgnores();
	}

	/**
	 * The client's chat line (235: colour, effect, text) comes back as the player's public chat,
	 * followed by a private message from an ignored name and one from a friend; chat modes (150)
	 * are kept; an added friend (108) is sent back, offline; add/remove ignore (215/25) change
	 * the ignore list. Each list change (86 removes a friend) is kept.
	 */
	void chat(int opcode, byte[] payload) throws IOException {
		if (opcode == 235) {
			String text = chatText(payload, 2);
			chats.add(text);
			sendChat(PUBLIC_CHAT, name, text);
			if (!ignores.isEmpty()) {
				sendChat(PRIVATE_CHAT, ignores.get(0), "can you hear me?");
			}

			sendChat(PRIVATE_CHAT, "Ann", "hi " + name + ", i read you");
		} else if (opcode == 150) {
			chatModes.add(new int[] {payload[0], payload[1], payload[2]});
		} else {
			String listed = new String(payload, 0, payload.length - 1, java.nio.charset.StandardCharsets.ISO_8859_1);
			listChanges.add((opcode == 108 || opcode == 215 ? "+" : "-") + (opcode == 108 || opcode == 86 ? "friend " : "ignore ") + listed);
			if (opcode == 108) {
				send(FRIENDS, friend(listed, 0, new InterfaceContent.Out()).bytes());
			} else if (opcode == 215) {
				ignores.add(listed);
				sendIgnores();
			} else if (opcode == 25) {
				ignores.removeIf(listed::equalsIgnoreCase);
			}
		}
	}

	/** A friend entry (name, no previous name, world, rank 0) added to the end of message. */
	static InterfaceContent.Out friend(String name, int world, InterfaceContent.Out message) throws IOException {
		return message.str(name).b(0).s(world).b(0);
	}

	void sendIgnores() throws IOException {
		InterfaceContent.Out message = new InterfaceContent.Out();
		for (String ignored : ignores) {
			message.str(ignored).b(0);
		}

		send(IGNORES, message.bytes());
	}

	/**
	 * A chat line: the name, then the text's length (a smart) and its Huffman code. The stand-in's
	 * table gives every byte an 8-bit code, in byte order (BinaryContent), so the code is the
	 * Windows-1252 bytes themselves.
	 */
	void sendChat(int opcode, String from, String text) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.writeBytes(from.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		message.write(0);
		byte[] bytes = text.getBytes(java.nio.charset.Charset.forName("windows-1252"));
		MapContent.smart(message, bytes.length);
		message.writeBytes(bytes);
		send(opcode, message.toByteArray());
	}

	/** The text of a client chat line from offset: its length (a smart), then its Huffman code. */
	static String chatText(byte[] payload, int offset) {
		int length = payload[offset] & 255;
		if (length < 128) {
			offset++;
		} else {
			length = ((length << 8) + (payload[offset + 1] & 255)) - 32768;
			offset += 2;
		}

		return new String(payload, offset, length, java.nio.charset.Charset.forName("windows-1252"));
	}

	/** A varp's value: the small message for 0 to 255, else the large one. */
	void sendVarp(int varp, int value) throws IOException {
		if (value >= 0 && value < 256) {
			send(VARP_SMALL, new byte[] {(byte) (varp >> 8), (byte) varp, (byte) value});
		} else {
			send(VARP_LARGE, new byte[] {(byte) (varp >> 8), (byte) varp, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
		}
	}

	static void shortAdd(ByteArrayOutputStream message, int value) {
		message.write(value >> 8);
		message.write(value + 128);
	}

	static void shortLE(ByteArrayOutputStream message, int value) {
		message.write(value);
		message.write(value >> 8);
	}

	static void shortLEAdd(ByteArrayOutputStream message, int value) {
		message.write(value + 128);
		message.write(value >> 8);
	}
}

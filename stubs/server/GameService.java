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
 * (byte orders: Buffer's class comment; ShortAdd [hi, lo + 128], ShortLE [lo, hi], ShortLEAdd
 * [lo + 128, hi].)
 *
 * client -> server: CLIENT_SIZES, as the client's writers of outBuffer write them.
 */
final class GameService {

	static final int BYTE = -1;
	static final int SHORT = -2;
	static final int UNKNOWN = Integer.MIN_VALUE;

	static final int REGION = 1;
	static final int DYNAMIC_REGION = 2;

	/** The size forms of the server's messages (the client's SERVER_PACKET_SIZES). */
	static final int[] SIZES = new int[256];

	/** The size forms of the client's messages, from its writers (beginPacket and what follows). */
	static final int[] CLIENT_SIZES = new int[256];

	static {
		Arrays.fill(SIZES, UNKNOWN);
		SIZES[REGION] = SHORT;
		SIZES[DYNAMIC_REGION] = SHORT;

		Arrays.fill(CLIENT_SIZES, UNKNOWN);
		int[][] fixed = {
			{169, 0}, {68, BYTE}, {13, BYTE}, {25, BYTE}, {29, BYTE}, {45, BYTE}, {70, BYTE}, {82, BYTE}, {86, BYTE},
			{108, BYTE}, {185, BYTE}, {186, BYTE}, {187, BYTE}, {215, BYTE}, {235, BYTE}, {132, SHORT},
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

	/** After the login: the region around the start tile (job 7). */
	void enterWorld() throws IOException {
		sendRegion(MapContent.START_X, MapContent.START_Y, 0);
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

// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

/**
 * Part of the game server's stand-in: the opcode cipher of a game connection, the server's own
 * copy of the client's word generator (SeededRandom; package server can't call the client's
 * classes). Seeded with the 4 ints the login service sent for one direction; an opcode goes out
 * as opcode + next() and is read back as byte - next().
 */
final class OpcodeCipher {

	final int[] state = new int[256];
	final int[] output = new int[256];
	int mix;
	int carry;
	int counter;
	int readPos;

	OpcodeCipher(int[] seed) {
		System.arraycopy(seed, 0, output, 0, seed.length);
		int[] s = new int[8];
		java.util.Arrays.fill(s, -1640531527);
		for (int n = 0; n < 4; n++) {
			round(s);
		}

		for (int pass = 0; pass < 2; pass++) {
			int[] source = pass == 0 ? output : state;
			for (int n = 0; n < 256; n += 8) {
				for (int k = 0; k < 8; k++) {
					s[7 - k] += source[n + k];
				}

				round(s);
				for (int k = 0; k < 8; k++) {
					state[n + k] = s[7 - k];
				}
			}
		}

		generate();
		readPos = 256;
	}

	/** One mixing round of the eight running words (s[7] first, as SeededRandom.scramble). */
	static void round(int[] s) {
		int w9 = s[7] ^ (s[6] << 11);
		int w10 = s[4] + w9;
		int w11 = s[6] + s[5] ^ (s[5] >>> 2);
		int w12 = s[3] + w11;
		int w13 = s[5] + w10 ^ (w10 << 8);
		int w14 = s[2] + w13;
		s[4] = w10 + w12 ^ (w12 >>> 16);
		int w15 = s[1] + s[4];
		s[3] = w12 + w14 ^ (w14 << 10);
		int w16 = s[0] + s[3];
		s[2] = w14 + w15 ^ (w15 >>> 4);
		int w17 = w9 + s[2];
		s[1] = w15 + w16 ^ (w16 << 8);
		s[6] = w11 + s[1];
		s[0] = w16 + w17 ^ (w17 >>> 9);
		s[5] = w13 + s[0];
		s[7] = w17 + s[6];
	}

	void generate() {
		carry += ++counter;
		for (int k = 0; k < 256; k++) {
			int v = state[k];
			switch (k & 3) {
				case 0: mix ^= mix << 13; break;
				case 1: mix ^= mix >>> 6; break;
				case 2: mix ^= mix << 2; break;
				default: mix ^= mix >>> 16; break;
			}

			mix += state[k + 128 & 255];
			int next = state[k] = carry + mix + state[(v & 0x3fc) >> 2];
			output[k] = carry = v + state[(next >> 8 & 0x3fc) >> 2];
		}
	}

	int next() {
		if (--readPos == -1) {
			generate();
			readPos = 255;
		}

		return output[readPos];
	}
}

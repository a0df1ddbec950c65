// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the game server's stand-in: the music. Archive 6 holds the title song "scape main" (a
 * short tune of four notes on program 0: A, C sharp, E, A from 440 Hz) and an in-game song 1 (E,
 * G from 330 Hz), in SoundSequence's packed event columns; archive 15
 * the instrument patch of program 0 (every key on sample 0, looped, at the sample's own pitch on
 * key 69) and archive 14 that sample: a 440 Hz sine tone coded as Vorbis in the client's sample
 * container (VorbisSample), by the small encoder below (one block size, a flat floor, each
 * spectral value in a 64-entry codebook).
 */
public final class MusicContent {

	static final int RATE = 22050;

	/** The sample's pitch; key 69 plays it as it is. */
	static final int HZ = 440;

	/** The block size (one for all blocks) and the spectrum's step: floor value 190 of 255. */
	static final int BLOCK = 256;
	static final int FLOOR = 190;

	public static void add(CacheBuilder cache) {
		cache.add(6, 0, 0, "scape main", song(69, 73, 76, 81));
		cache.add(6, 1, 0, null, song(64, 67));
		cache.add(15, 0, 0, null, patch());
		cache.add(14, 0, 0, null, sample());
	}

	/**
	 * A song of two tracks, 96 ticks a quarter: track 0 sets a tempo of 0.5 s a quarter; track 1
	 * plays the keys on program 0 (channel 0), a quarter each, the last a half. In the packed
	 * form: the opcodes, the delta times (varints), then the columns SoundSequence reads (keys,
	 * note-on and note-off velocities as deltas, the program, the tempo), the track count and
	 * the division.
	 */
	static byte[] song(int... keys) {
		ByteArrayOutputStream opcodes = new ByteArrayOutputStream();
		ByteArrayOutputStream times = new ByteArrayOutputStream();
		ByteArrayOutputStream keyDeltas = new ByteArrayOutputStream();
		opcodes.writeBytes(bytes(23, 7, 6));
		times.writeBytes(bytes(0, 0, 0));
		int key = 0;
		for (int i = 0; i < keys.length; ++i) {
			opcodes.writeBytes(bytes(0, 1));
			times.writeBytes(i < keys.length - 1 ? bytes(0, 96) : bytes(0, 0x81, 0x40));
			keyDeltas.writeBytes(bytes(keys[i] - key, 0));
			key = keys[i];
		}

		opcodes.write(7);
		times.write(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(opcodes.toByteArray());
		out.writeBytes(times.toByteArray());
		out.writeBytes(keyDeltas.toByteArray());
		byte[] velocities = new byte[keys.length];
		velocities[0] = 100;
		out.writeBytes(velocities);
		velocities[0] = 64;
		out.writeBytes(velocities);
		out.writeBytes(bytes(0));
		out.writeBytes(bytes(0x07, 0xa1, 0x20));
		out.writeBytes(bytes(2, 0, 96));
		return out.toByteArray();
	}

	/**
	 * The patch (Terrain's format): no run tables (one value for all keys), the loop flag byte 0
	 * (looped), the pan byte 0 (centred), one envelope level without envelopes, the root pitch 69
	 * semitones for every key, sample flag (0 << 2 | 1 Vorbis) + 1, key volume and patch volume
	 * full.
	 */
	static byte[] patch() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[138]);
		out.writeBytes(bytes(69));
		out.writeBytes(new byte[127]);
		out.writeBytes(bytes(2, 127, 127, 0, 0));
		return out.toByteArray();
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; ++i) {
			b[i] = (byte) values[i];
		}

		return b;
	}

	/**
	 * One second of the tone at half the full level, looped over whole periods from 0.1 s to
	 * 0.9 s. The container: rate, sample count, loop start and end, the log2 of the short and
	 * long block size, the setup (length, bytes), the packets (count, then length and bytes each).
	 */
	static byte[] sample() {
		int count = RATE;
		float[] signal = new float[count];
		for (int i = 0; i < count; ++i) {
			signal[i] = (float) (0.5 * Math.sin(2 * Math.PI * HZ * i / RATE));
		}

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(RATE);
			out.writeInt(count);
			out.writeInt(RATE / 10);
			out.writeInt(RATE * 9 / 10);
			int log = Integer.numberOfTrailingZeros(BLOCK);
			out.writeByte(log << 4 | log);
			byte[] setup = setup();
			out.writeInt(setup.length);
			out.write(setup);
			// block p covers samples p * BLOCK / 2 - BLOCK / 2 onwards; the last one overlaps the end
			int packets = (count + BLOCK / 2 - 1) / (BLOCK / 2) + 1;
			out.writeInt(packets);
			for (int p = 0; p < packets; ++p) {
				byte[] packet = packet(signal, p * BLOCK / 2 - BLOCK / 2);
				out.writeShort(packet.length);
				out.write(packet);
			}

			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Codebook 0 (the residue's class words: two entries of one bit), codebook 1 (the spectral
	 * values -32..31, six bits each), one time placeholder, floor 1 of two points over the block's
	 * half, residue 1 over the whole half in partitions of 16 of class 0 (book 1 in pass 0), one
	 * mapping, one mode (short block).
	 */
	static byte[] setup() {
		Bits bits = new Bits();
		bits.put(1, 8);
		bits.put(0x564342, 24).put(1, 16).put(2, 24).put(0, 1).put(0, 1).put(0, 5).put(0, 5).put(0, 4);
		bits.put(0x564342, 24).put(1, 16).put(64, 24).put(0, 1).put(0, 1);
		for (int i = 0; i < 64; ++i) {
			bits.put(5, 5);
		}

		// lookup type 1: from -32 in steps of 1, 6-bit multiplicands 0..63
		bits.put(1, 4).put(1L << 31 | 793L << 21 | 1, 32).put(788L << 21 | 1, 32).put(5, 4).put(0, 1);
		for (int i = 0; i < 64; ++i) {
			bits.put(i, 6);
		}

		bits.put(0, 6).put(0, 16);
		bits.put(0, 6).put(1, 16).put(0, 5).put(0, 2).put(Integer.numberOfTrailingZeros(BLOCK / 2), 4);
		bits.put(0, 6).put(1, 16).put(0, 24).put(BLOCK / 2, 24).put(15, 24).put(0, 6).put(0, 8).put(1, 3).put(0, 1).put(1, 8);
		bits.put(0, 6).put(0, 16).put(0, 1).put(0, 1).put(0, 2).put(0, 8).put(0, 8).put(0, 8);
		bits.put(0, 6).put(0, 1).put(0, 16).put(0, 16).put(0, 8);
		return bits.toByteArray();
	}

	/**
	 * One audio packet: the block of the signal from start, windowed and transformed (an MDCT
	 * scaled by 4 / n, as the client's inverse expects), coded on the flat floor.
	 */
	static byte[] packet(float[] signal, int start) {
		int n = BLOCK;
		int half = n / 2;
		double step = Math.pow(1.0649863e-07, (255 - FLOOR) / 255.0);
		Bits bits = new Bits();
		bits.put(0, 1);
		bits.put(1, 1).put(FLOOR, 8).put(FLOOR, 8);
		for (int k = 0; k < half; ++k) {
			if (k % 16 == 0) {
				bits.put(0, 1);
			}

			double sum = 0.0;
			for (int i = 0; i < n; ++i) {
				int at = start + i;
				if (at >= 0 && at < signal.length) {
					sum += window(i, n) * signal[at] * Math.cos(2 * Math.PI / n * (i + 0.5 + n / 4.0) * (k + 0.5));
				}
			}

			int value = (int) Math.round(sum * 4 / n / step);
			int entry = Math.max(-32, Math.min(31, value)) + 32;
			for (int b = 5; b >= 0; --b) {
				bits.put(entry >> b & 1, 1);
			}
		}

		return bits.toByteArray();
	}

	/** The Vorbis power-sine window of a block between blocks of its own size. */
	static double window(int i, int n) {
		int half = n / 2;
		int j = i < half ? i : n - 1 - i;
		double s = Math.sin((j + 0.5) / half * Math.PI / 2);
		return Math.sin(Math.PI / 2 * s * s);
	}

	/** Bits written low bit first, as the client's reader takes them. */
	static final class Bits {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int current;
		int count;

		Bits put(long value, int width) {
			for (int i = 0; i < width; ++i) {
				current |= (int) (value >> i & 1) << count;
				if (++count == 8) {
					bytes.write(current);
					current = 0;
					count = 0;
				}
			}

			return this;
		}

		byte[] toByteArray() {
			if (count > 0) {
				bytes.write(current);
				current = 0;
				count = 0;
			}

			return bytes.toByteArray();
		}
	}
}

// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the game server's stand-in: the synth sounds (archive 4, group = sound id, file 0) in
 * area 5's SynthSound layout (per tone a flag byte peeked, then ToneSynth.decodeToneAlt's data;
 * then the loop start and end in ms), and the loc that plays an area sound (config archive 2,
 * group 6, FrameCache's layout: opcode 21 = sound id and range in tiles), placed by MapContent.
 */
final class SoundContent {

	/** A 1000 Hz beep of 500 ms (the sound effect of the game service's message 70). */
	static final int BEEP = 1;
	/** A 500 Hz hum, looped: the area sound of the loc LOC. */
	static final int HUM = 2;

	/** The loc with an area sound (a plain 1x1 object), and its range in tiles. */
	static final int LOC = 4;
	static final int RANGE = 10;

	static void add(CacheBuilder cache) {
		cache.add(4, BEEP, 0, null, tone(1000, 0, 0));
		cache.add(4, HUM, 0, null, tone(500, 100, 400));
		cache.add(2, 6, LOC, null, new byte[] {2, 1, MapContent.MODEL >> 8, (byte) MapContent.MODEL, 21, 0, HUM, RANGE, 0});
	}

	/**
	 * One sine tone (waveform 2) of hz, 500 ms at full level, looping over loopStart..loopEnd ms
	 * (0, 0: no loop); the other nine tones absent.
	 */
	static byte[] tone(int hz, int loopStart, int loopEnd) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// pitch envelope: sine from hz to hz, one flat segment
			out.writeByte(2);
			out.writeInt(hz);
			out.writeInt(hz);
			out.writeByte(1);
			out.writeInt(0);
			// amplitude envelope: full level throughout
			out.writeByte(1);
			out.writeInt(0);
			out.writeInt(0);
			out.writeByte(2);
			out.writeShort(0);
			out.writeShort(65535);
			out.writeShort(65535);
			out.writeShort(65535);
			// no filter; a tremolo of depth 0; no sweep
			out.writeByte(0);
			for (int i = 0; i < 2; ++i) {
				out.writeByte(2);
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(1);
				out.writeInt(0);
			}
			// one voice at 100 % (semitones 0 = smart 64), reverb 0, 500 ms from 0, echo filter off
			out.write(new byte[] {0, 100, 64, 0, 0, 0, 0});
			out.writeShort(500);
			out.writeShort(0);
			out.write(new byte[10]);
			out.writeShort(loopStart);
			out.writeShort(loopEnd);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

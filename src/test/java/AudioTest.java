import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Music and sound effects on data built here, and the rules they rest on. Output
 * is mono at 22050 Hz.
 */
class AudioTest {

	@BeforeAll
	static void output() {
		SoundMixer.configure(22050, false, 2);
	}

	/** An archive holding one file, group 0 file 0. */
	static Archive archive(byte[] file) {
		return new Archive(null, null, 0, false, false, false) {
			@Override
			byte[] getFile(int group, int fileId, int guard) {
				return group == 0 && fileId == 0 ? file : null;
			}

			@Override
			int getFileCount(int group, int guard) {
				return group == 0 ? 1 : 0;
			}
		};
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; ++i) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	/**
	 * A synth sound of one sine tone (waveform 2) of the given pitch, 500 ms at the level of the
	 * amplitude envelope from y0 to y1, looping over loopStart..loopEnd ms.
	 */
	static byte[] synthSound(int hz, int y0, int y1, int loopStart, int loopEnd) {
		Buffer b = new Buffer(new byte[100]);
		b.writeByte(2, 0);
		b.writeInt(hz, 0);
		b.writeInt(hz, 0);
		b.writeByte(1, 0);
		b.writeInt(0, 0);
		b.writeByte(1, 0);
		b.writeInt(0, 0);
		b.writeInt(0, 0);
		b.writeByte(2, 0);
		b.writeShort(0, 0);
		b.writeShort(y0, 0);
		b.writeShort(65535, 0);
		b.writeShort(y1, 0);
		// no filter; a tremolo of depth 0; no sweep; one voice at 100 % (semitones 0 = smart 64);
		// reverb 0; 500 ms from 0; echo filter off; nine absent tones; the loop
		b.writeByte(0, 0);
		for (int i = 0; i < 2; ++i) {
			b.writeByte(2, 0);
			b.writeInt(0, 0);
			b.writeInt(0, 0);
			b.writeByte(1, 0);
			b.writeInt(0, 0);
		}
		for (int v : new int[] { 0, 100, 64, 0, 0, 0, 0 }) {
			b.writeByte(v, 0);
		}
		b.writeShort(500, 0);
		b.writeShort(0, 0);
		b.offset += 10 * 779756201;
		b.writeShort(loopStart, 0);
		b.writeShort(loopEnd, 0);
		byte[] data = new byte[b.offset * 900571545];
		System.arraycopy(b.bytes, 0, data, 0, data.length);
		return data;
	}

	/** Rising zero crossings per second in samples[from, to). */
	static double pitch(int[] samples, int from, int to) {
		int rises = 0;
		for (int i = from + 1; i < to; ++i) {
			if (samples[i - 1] < 0 && samples[i] >= 0) {
				++rises;
			}
		}
		return rises * 22050.0 / (to - from);
	}

	static int[] ints(byte[] data) {
		int[] out = new int[data.length];
		for (int i = 0; i < out.length; ++i) {
			out[i] = data[i];
		}
		return out;
	}

	/** Mean of |sample| / 256 over samples[from, to). */
	static long level(int[] samples, int from, int to) {
		long sum = 0;
		for (int i = from; i < to; ++i) {
			sum += Math.abs(samples[i] >> 8);
		}
		return sum / (to - from);
	}

	@Test
	void songPlaysThroughPatchAndMixerAtTheNotesPitch() {
		// Track 0 sets a tempo of 1 s a quarter. Track 1 on channel 0: retrigger rate 44 (every
		// 8066 samples) and retrigger on, program 0, A4 (69) on at 0 and off 96 ticks later.
		ByteArrayOutputStream song = new ByteArrayOutputStream();
		song.writeBytes(bytes(23, 7, 2, 2, 6, 0, 1, 7)); // opcodes
		song.writeBytes(bytes(0, 0, 0, 0, 0, 0, 96, 0)); // delta times
		song.writeBytes(bytes(16, 65, 69, 0, 100, 44, 127, 64, 0)); // controllers 16, 81; keys;
		// note-on velocity; controller values; note-off velocity; program
		song.writeBytes(bytes(0x0f, 0x42, 0x40, 2, 0, 96)); // tempo; 2 tracks, 96 ticks a quarter
		// A patch whose keys all use synth sample 0 (flag 1), looped (overlay 0), centred, at full
		// key and patch volume, without envelopes, its root pitch at key 57.
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		patch.writeBytes(new byte[138]);
		patch.writeBytes(bytes(57));
		patch.writeBytes(new byte[127]);
		patch.writeBytes(bytes(1, 127, 127, 0, 0));

		ChannelGroup channels = new ChannelGroup();
		PlayerSyncManager.setFileSources(archive(patch.toByteArray()), archive(null),
				archive(synthSound(440, 65535, 65535, 100, 400)), channels, (byte) -79);
		MusicManager.queueTrack(archive(song.toByteArray()), 0, 0, 255, false);
		MusicManager.updateFade();
		assertTrue(MusicManager.startFadeIn());

		SoundMixer mixer = new SoundMixer();
		mixer.setSource(channels);
		int[] out = new int[26112];
		for (int at = 0; at < out.length; at += 256) {
			int[] block = new int[256];
			mixer.mixBlock(block, 256);
			System.arraycopy(block, 0, out, at, 256);
		}

		// The sample's 440 Hz an octave up. Played at twice its speed, the sample (11025) reaches
		// its loop end (8820) after 4410 samples, also after the retrigger at 8066.
		assertEquals(880.0, pitch(out, 2205, 21000), 10.0);
		for (int from : new int[] { 2205, 4500, 13700, 18000 }) {
			assertTrue(level(out, from, from + 2000) > 5000, "level at " + from);
		}
		for (int i = 23000; i < out.length; ++i) {
			assertEquals(0, out[i], "after note-off at " + i);
		}
		assertFalse(channels.isPlaying(0));
	}

	@Test
	void patchSampleFlagAbove127TakesTwoBytes() {
		// Synth sample 64: flag (64 << 2 | 0) + 1 = 257, a two-byte smart; then key volume 128
		// and patch volume 128 as in the song's patch.
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		patch.writeBytes(new byte[138]);
		patch.writeBytes(bytes(57));
		patch.writeBytes(new byte[127]);
		patch.writeBytes(bytes(0x81, 0x01, 127, 127, 0, 0));
		Terrain terrain = new Terrain(patch.toByteArray());
		assertEquals(257, terrain.flags[127]);
		assertEquals((byte) 128, terrain.brightness[0]);
		assertEquals(128, terrain.size * -1422248287);
	}

	@Test
	void queuedSoundEffectIsSynthesisedAndMixed() {
		Widget.archive4 = archive(synthSound(1000, 65535, 0, 0, 0));
		SoundSystem.resampler = new Resampler(22050, 22050);
		PacketSender.taskQueue = new AudioMixer();
		AnimSequence sequence = new AnimSequence();
		// frame 1 plays sound 0 once, range 5
		sequence.frameSounds = new int[] { 0, 5 };
		ComponentInputBinder.queueLocSpawn(sequence, 1, 64 + 128 * 10, 64 + 128 * 20, 0);
		assertEquals(1, client.soundCount * -2142849223);
		client.updateSoundEffects();
		assertEquals(0, client.soundCount * -2142849223);

		int[] out = new int[13000];
		PacketSender.taskQueue.mixInto(out, 0, out.length);
		// 500 ms of a 1000 Hz tone fading to nothing (the amplitude envelope's end), then the
		// block has left the mixer
		assertEquals(1000.0, pitch(out, 0, 11025), 10.0);
		int early = 0;
		int late = 0;
		for (int i = 0; i < 1000; ++i) {
			early = Math.max(early, Math.abs(out[i]));
			late = Math.max(late, Math.abs(out[10900 + i]));
		}
		assertTrue(early > 1 << 20 && late < early / 20, early + " " + late);
		for (int i = 11025; i < out.length; ++i) {
			assertEquals(0, out[i]);
		}
		assertNull(PacketSender.taskQueue.firstChild());
	}

	@Test
	void resamplingChangesRateAndLoopPointsButNotPitch() {
		byte[] sine = new byte[22050];
		for (int i = 0; i < sine.length; ++i) {
			sine[i] = (byte) (100 * Math.sin(2 * Math.PI * 440 * i / 22050));
		}

		assertSame(sine, new ByteRange(22050, sine, 100, 200).applyTransform(new Resampler(22050, 22050)).data);
		for (int rate : new int[] { 11025, 44100, 48000 }) {
			ByteRange sample = new ByteRange(22050, sine.clone(), 2205, 4410).applyTransform(new Resampler(22050, rate));
			assertEquals(rate, sample.offset);
			assertEquals(rate, sample.data.length);
			assertEquals(rate / 10, sample.start);
			assertEquals(rate / 5, sample.end);
			assertEquals(440.0 * 22050 / rate, pitch(ints(sample.data), 0, rate), 3.0);
		}
	}

	@Test
	void loopWrapsTheGivenTimesThenTheBlockEndsAndLeavesItsMixer() {
		byte[] data = new byte[100];
		java.util.Arrays.fill(data, (byte) 100);
		// mixed: 0..59, the loop 20..59 once more, then on to 99: 140 samples
		AudioMixer mixer = new AudioMixer();
		SoundBlock block = SoundBlock.create(new ByteRange(22050, data, 20, 60), 100, 64);
		block.setLoopCount(1);
		mixer.addSource(block);
		int[] out = new int[200];
		mixer.mixInto(out, 0, 200);
		int sounding = 0;
		for (int v : out) {
			sounding += v != 0 ? 1 : 0;
		}
		assertEquals(140, sounding);
		assertFalse(block.isActive());
		assertNull(mixer.firstChild());

		// skipping takes the same way
		SoundBlock skipped = SoundBlock.create(new ByteRange(22050, data, 20, 60), 100, 64);
		skipped.setLoopCount(1);
		skipped.skipSamples(139);
		assertTrue(skipped.isActive());
		skipped.skipSamples(1);
		assertFalse(skipped.isActive());
	}

	/** Bits written low bit first, as BitReader reads them. */
	static class Bits {
		byte[] data = new byte[64];
		int at;

		Bits put(long value, int count) {
			for (int i = 0; i < count; ++i, ++at) {
				data[at >> 3] |= (byte) ((value >> i & 1) << (at & 7));
			}
			return this;
		}
	}

	@Test
	void vorbisBitReaderAndCodebookDecodeAHandBuiltStream() {
		Bits bits = new Bits().put(0x564342, 24).put(1, 16).put(4, 24).put(0, 2);
		// code lengths 1, 2, 3, 3; lookup type 1 from -1.0 in steps of 0.5, 2-bit multiplicands
		bits.put(0, 5).put(1, 5).put(2, 5).put(2, 5).put(1, 4);
		bits.put(1L << 31 | 788 << 21 | 1, 32).put(787 << 21 | 1, 32).put(1, 4).put(0, 1);
		bits.put(0, 2).put(1, 2).put(2, 2).put(3, 2);
		// entries 2, 0, 3, 1: codes 110, 0, 111, 10 (first bit first); then 13 bits across bytes
		bits.put(1, 1).put(1, 1).put(0, 1).put(0, 1).put(1, 1).put(1, 1).put(1, 1).put(1, 1).put(0, 1);
		bits.put(0x1a5b, 13);

		BitReader.setData(bits.data, 0);
		HuffmanCodebook book = new HuffmanCodebook();
		assertEquals(2, book.decodeEntry());
		assertEquals(0, book.decodeEntry());
		assertArrayEquals(new float[] { 0.5f }, book.readVector());
		assertArrayEquals(new float[] { -0.5f }, book.readVector());
		assertEquals(0x1a5b, BitReader.readBits(13));

		// the same lengths in ordered form: from length 1, runs of 1 (3 bits), 1 (2), 2 (2 bits)
		bits = new Bits().put(0x564342, 24).put(1, 16).put(4, 24).put(1, 1).put(0, 5);
		bits.put(1, 3).put(1, 2).put(2, 2).put(0, 4).put(7, 3);
		BitReader.setData(bits.data, 0);
		assertEquals(3, new HuffmanCodebook().decodeEntry());
		assertEquals(-1.5f, BitReader.unpackFloat((int) (1L << 31 | 787 << 21 | 3)));
	}
}

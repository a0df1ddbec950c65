/**
 * A synthesised sound: up to ten tones, each with its own start and length in milliseconds, mixed
 * into one 8-bit sample at 22050 Hz. The file holds the tones (a zero byte where a tone is absent)
 * and then the loop start and end in milliseconds.
 */
public class SynthSound {

	static final int SAMPLE_RATE = 22050;

	ToneSynth[] tones = new ToneSynth[10];

	int loopStart;

	int loopEnd;

	/**
	 * Slots stay null for absent tones, and duration and mix skip them.
	 */
	SynthSound(Buffer buffer) {
		for (int i = 0; i < 10; ++i) {
			int present = buffer.readUnsignedByte(-1716897381);
			if (present != 0) {
				buffer.offset -= 779756201;
				tones[i] = new ToneSynth();
				tones[i].decodeToneAlt(buffer);
			}
		}

		loopStart = buffer.readUnsignedShort((byte) 17);
		loopEnd = buffer.readUnsignedShort((byte) 17);
	}

	static SynthSound load(Archive archive, int group, int file) {
		byte[] data = archive.getFile(group, file, -2107367212);
		// A missing file gives null rather than an empty sound, so callers must check.
		return data == null ? null : new SynthSound(new Buffer(data));
	}

	/**
	 * Renders the tones into a raw sample with the loop points converted to sample positions.
	 */
	ByteRange toRawSound() {
		byte[] data = mix();
		// Loop points go from ms to samples: a loop start of 500 ms becomes 500 * 22050 / 1000 =
		// 11025.
		return new ByteRange(SAMPLE_RATE, data, loopStart * SAMPLE_RATE / 1000, loopEnd * SAMPLE_RATE / 1000);
	}

	/**
	 * Length in milliseconds: the latest tone end.
	 */
	int duration() {
		int end = 0;
		for (int i = 0; i < 10; ++i) {
			if (tones[i] != null && tones[i].attackSamples + tones[i].releaseSamples > end) {
				end = tones[i].attackSamples + tones[i].releaseSamples;
			}
		}

		// With no tones this is 0, and mix then returns an empty array.
		return end;
	}

	byte[] mix() {
		// Every tone is cut at this length; with the latest tone ending at 300 ms the buffer holds
		// 6615 samples.
		int length = duration() * SAMPLE_RATE / 1000;
		int[] sum = new int[length];
		for (int i = 0; i < 10; ++i) {
			ToneSynth tone = tones[i];
			if (tone == null) {
				continue;
			}

			// attackSamples is the tone's length and releaseSamples its start, both in ms.
			int toneLength = tone.attackSamples * SAMPLE_RATE / 1000;
			int start = tone.releaseSamples * SAMPLE_RATE / 1000;
			int[] samples = tone.renderSamples(toneLength, tone.attackSamples);
			// Samples that would fall past the end of the sound are dropped.
			for (int k = 0; k < toneLength && start + k < length; ++k) {
				sum[start + k] += samples[k];
			}
		}

		byte[] data = new byte[length];
		for (int k = 0; k < length; ++k) {
			// The sum is shifted down 8 bits and clamped to a signed byte, so loud overlapping
			// tones clip: 40000 >> 8 = 156 becomes 127.
			int value = sum[k] >> 8;
			if (value < -128) {
				value = -128;
			} else if (value > 127) {
				value = 127;
			}

			data[k] = (byte) value;
		}

		return data;
	}
}

/*
 * Music patch samples are loaded from two archives, decoded to raw sound, resampled and cached by
 * id. loadTexture decodes a synthesised sound through SynthSound, and loadTextureAlt decodes
 * Vorbis bytes from file 0 of the group. Both pass the sound through convert and store the result
 * in their own map, so a later call with the same id skips decoding. The cache key is the id
 * alone, so the rate asked for on the first load is the one kept.
 */
import java.util.HashMap;

/**
 * Loads the samples of the music patches: synthesised sounds (loadTexture) from one archive and
 * Vorbis-coded samples (loadTextureAlt) from the other, sample id = group, file 0. A sample is
 * converted to the rate in rates[0] when that is given, and kept for later calls.
 */
public class AudioStream {

	Archive synthArchive;

	Archive vorbisArchive;

	HashMap<Integer, ByteRange> synthSamples = new HashMap<Integer, ByteRange>();

	HashMap<Integer, ByteRange> vorbisSamples = new HashMap<Integer, ByteRange>();

	Resampler resampler;

	AudioStream(Archive synthArchive, Archive vorbisArchive) {
		this.synthArchive = synthArchive;
		this.vorbisArchive = vorbisArchive;
	}

	ByteRange loadTexture(int id, int[] rates, int guard) {
		ByteRange sample = synthSamples.get(id);
		if (sample == null) {
			SynthSound sound = SynthSound.load(synthArchive, id, 0);
			// A missing sound returns null and nothing is cached, so the next call tries again.
			if (sound == null) {
				return null;
			}

			sample = convert(sound.toRawSound(), rates);
			synthSamples.put(id, sample);
		}

		return sample;
	}

	ByteRange loadTextureAlt(int id, int[] rates, int guard) {
		ByteRange sample = vorbisSamples.get(id);
		if (sample == null) {
			byte[] data = vorbisArchive.getFile(id, 0, -2107367212);
			if (data == null) {
				return null;
			}

			sample = convert(new VorbisSample(data).toRawSound(), rates);
			vorbisSamples.put(id, sample);
		}

		return sample;
	}

	ByteRange convert(ByteRange sample, int[] rates) {
		// sample.offset holds the sample's rate here; a null rates array, or a rate equal to
		// rates[0], returns the sample as it is.
		if (rates == null || rates[0] == sample.offset) {
			return sample;
		}

		// The resampler is reused while its input-to-output ratio matches, checked by
		// cross-multiplying; for example, one built for 11025 to 22050 serves 22050 to 44100.
		if (resampler == null || resampler.inputRate * rates[0] != resampler.outputRate * sample.offset) {
			resampler = new Resampler(sample.offset, rates[0]);
		}

		return sample.applyTransform(resampler);
	}

	/**
	 * The text tag that shows mod icon n.
	 */
	static String getIconTag(int n, byte guard) {
		return "<img=" + n + ">";
	}
}

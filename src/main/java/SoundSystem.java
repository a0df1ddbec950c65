/**
 * Holds the resampler that brings 22050 Hz sound effects to the output rate.
 */
public class SoundSystem {

	/**
	 * Static, so one resampler serves every sound in the client.
	 */
	static Resampler resampler;
}

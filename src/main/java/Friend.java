/**
 * Holds the step by which the music volume falls per tick while a track fades out (10000 cuts it
 * at once).
 */
public class Friend {

	// enc 1009274537, dec 2057319833
	static int fadeStep;
}

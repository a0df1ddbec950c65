/**
 * The 3D drawing's shared tables: sine and cosine of 2048 steps to the full turn, scaled by
 * 65536, and the texture loader with its brightness.
 */
public class TrigTables {

	static int[] sine = new int[2048];
	static int[] cosine = new int[2048];

	static {
		for (int i = 0; i < 2048; ++i) {
			// Index 512 is a quarter turn, so sine[512] is about 65536 and cosine[512] about 0;
			// the (int) cast truncates toward zero.
			sine[i] = (int) (65536.0D * Math.sin((double) i * 0.0030679615D));
			cosine[i] = (int) (65536.0D * Math.cos((double) i * 0.0030679615D));
		}
	}

	/** The loader that textures are taken from; it is also the one cleared on logout (Socket2). */
	static void setTextureLoader(ActorChecks loader) {
		ActorChecks.checkTable = loader;
	}

	/** Textures are built again, each colour raised to the power brightness. */
	static void setBrightness(double brightness) {
		// Calls the current loader, so setTextureLoader must have run first.
		ActorChecks.checkTable.setScale(brightness);
	}
}

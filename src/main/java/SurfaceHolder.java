/**
 * The game's back buffer: the frame is drawn into its pixels, then put on the canvas.
 */
public class SurfaceHolder {

	/**
	 * One shared buffer; it holds null until a raster is assigned.
	 */
	static RasterBuffer drawSurface;
}

/**
 * Stand-in for the 3D renderer's scene drawing: the scene (client.scene) is not projected; its view
 * (the size SceneBuilder.setViewport keeps, at the top left of the game area) is filled plainly.
 */
public final class SceneView {

	/** Draws the scene's view for one frame. */
	static void draw() {
		Raster.fillRect(0, 0, SceneBuilder.viewWidth, SceneBuilder.viewHeight, 0);
	}
}

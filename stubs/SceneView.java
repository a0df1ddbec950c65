/**
 * Stand-in for the 3D renderer's scene drawing: the scene (client.scene) is not projected; its view
 * (the size SceneBuilder.setViewport keeps, at the top left of the game area) stays as
 * client.drawGame cleared it; the actors placed for the frame are asked for their models.
 * The tile under a point of the view is found by the client's own projection (pick).
 */
public final class SceneView {

	/** Draws the scene's view for one frame. */
	static void draw() {
		// The actors of this frame are asked for their models, as a renderer would (none is projected).
		for (SceneBuilder.Entry actor : client.scene.actors) {
			actor.node.drawInChild(actor.yaw, 0, 0, 0, 0, actor.x, actor.height, actor.y, actor.tag);
		}
	}

	/** The tile pick found last (local tile coordinates). */
	static int pickedX;
	static int pickedY;

	/**
	 * The tile under a point of the view: the inverse of SeededRandom.projectCoords, taken as the
	 * tile of the current plane whose centre projects nearest to the point. False when no tile
	 * centre projects into the view.
	 */
	static boolean pick(int x, int y) {
		int best = Integer.MAX_VALUE;
		for (int tileX = 1; tileX < 103; tileX++) {
			for (int tileY = 1; tileY < 103; tileY++) {
				SeededRandom.projectCoords(tileX * 128 + 64, tileY * 128 + 64, 0, 0);
				int screenX = client.screenX * 1112480359;
				int screenY = client.screenY * 1718835415;
				if (screenX < 0 || screenY < 0 || screenX >= SceneBuilder.viewWidth || screenY >= SceneBuilder.viewHeight) {
					continue;
				}

				int distance = (screenX - x) * (screenX - x) + (screenY - y) * (screenY - y);
				if (distance < best) {
					best = distance;
					pickedX = tileX;
					pickedY = tileY;
				}
			}
		}

		return best != Integer.MAX_VALUE;
	}
}

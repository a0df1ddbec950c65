/**
 * A lit model, built by ModelData.light: vertices, faces with their shading (faceColorA/B/C, or
 * C = -1 for a flat face, -2 for a hidden one), texture mapping and the vertex and face groups that
 * animation frames move. Drawing it in the 3D scene is the renderer's work.
 */
public class Model extends DrawableNode {

	int vertexCount;

	int[] vertexX;

	int[] vertexY;

	int[] vertexZ;

	int faceCount;

	int[] faceVertexA;

	int[] faceVertexB;

	int[] faceVertexC;

	int[] faceColorA;

	int[] faceColorB;

	int[] faceColorC;

	byte[] facePriorities;

	/**
	 * May be null; copy checks for that before it clones.
	 */
	byte[] faceAlphas;

	byte[] faceTextures;

	short[] faceSkins;

	byte defaultPriority;

	int textureCount;

	int[] textureIndicesA;

	int[] textureIndicesB;

	int[] textureIndicesC;

	int[][] vertexGroups;

	int[][] faceGroups;

	Model() {
	}

	/**
	 * A copy with its own vertex arrays, so that it can be moved, scaled and turned without
	 * changing this model; the face alphas are shared when shareAlphas is true, else copied.
	 */
	Model copy(boolean shareAlphas) {
		Model copy = new Model();
		copy.vertexCount = this.vertexCount;
		copy.vertexX = this.vertexX.clone();
		copy.vertexY = this.vertexY.clone();
		copy.vertexZ = this.vertexZ.clone();
		copy.faceCount = this.faceCount;
		// Faces, colours, textures and groups are shared, not cloned, so writing into those arrays
		// changes both models.
		copy.faceVertexA = this.faceVertexA;
		copy.faceVertexB = this.faceVertexB;
		copy.faceVertexC = this.faceVertexC;
		copy.faceColorA = this.faceColorA;
		copy.faceColorB = this.faceColorB;
		copy.faceColorC = this.faceColorC;
		copy.facePriorities = this.facePriorities;
		// A null array stays null whichever way shareAlphas is set.
		copy.faceAlphas = shareAlphas || this.faceAlphas == null ? this.faceAlphas : this.faceAlphas.clone();
		copy.faceTextures = this.faceTextures;
		copy.faceSkins = this.faceSkins;
		copy.defaultPriority = this.defaultPriority;
		copy.textureCount = this.textureCount;
		copy.textureIndicesA = this.textureIndicesA;
		copy.textureIndicesB = this.textureIndicesB;
		copy.textureIndicesC = this.textureIndicesC;
		copy.vertexGroups = this.vertexGroups;
		copy.faceGroups = this.faceGroups;
		copy.depthOffset = this.depthOffset;
		return copy;
	}

	/**
	 * The height of the model above its base (y grows downward), also kept as its depthOffset.
	 */
	int getHeight() {
		int height = 0;
		for (int i = 0; i < this.vertexCount; ++i) {
			// y grows downward, so the highest point has the most negative y: vertices at y 0, -40
			// and 10 give height 40, and a model with no vertex above 0 gets 0.
			if (-this.vertexY[i] > height) {
				height = -this.vertexY[i];
			}
		}

		// Kept encoded, multiplied by 1535529593; the product may wrap in int.
		this.depthOffset = height * 1535529593;
		return height;
	}

	/**
	 * Turns the model a quarter turn about the vertical axis.
	 */
	void rotate90() {
		for (int i = 0; i < this.vertexCount; ++i) {
			int x = this.vertexX[i];
			this.vertexX[i] = this.vertexZ[i];
			// (x, z) becomes (z, -x): (10, 0) goes to (0, -10), and four turns bring a vertex back
			// to where it started.
			this.vertexZ[i] = -x;
		}
	}

	/**
	 * Scales each axis by its factor / 128.
	 */
	void scale(int x, int y, int z) {
		for (int i = 0; i < this.vertexCount; ++i) {
			// Integer division truncates toward zero: a factor of 128 keeps a value, 64 halves it,
			// and -3 at 64 gives -1, not -2.
			this.vertexX[i] = this.vertexX[i] * x / 128;
			this.vertexY[i] = this.vertexY[i] * y / 128;
			this.vertexZ[i] = this.vertexZ[i] * z / 128;
		}
	}
}

/**
 * The summed normal of the faces around a vertex; magnitude counts the faces added.
 */
public class VertexNormal {

	int x;

	int y;

	int z;

	int magnitude;

	VertexNormal() {
	}

	/**
	 * Copies all four fields, so the copy can be summed into without changing the original.
	 */
	VertexNormal(VertexNormal other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
		this.magnitude = other.magnitude;
	}
}

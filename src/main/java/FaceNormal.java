/**
 * The normal of a flat-shaded face.
 */
public class FaceNormal {

	/**
	 * The three components of the normal vector.
	 */
	int x;

	int y;

	int z;
}

/**
 * A timed loc change: when cooldown runs out the loc nextPlane (id), nextType (rotation),
 * nextOrientation (type) is placed (cooldown then -1); when delay runs out (-1: never) the loc
 * plane, type, orientation (what the tile held, -1 for nothing) is put back and the change ends.
 * PacketSender.processPendingObjects runs the list; the fields are stored encoded and, by the
 * order ObjectDefinition.placeObject takes them, x is the plane, y the kind (wall, wall
 * decoration, object, floor decoration), width and height the tile.
 */
public final class PendingObject extends Node {
	int x;
	int y;
	int width;
	int height;
	/**
	 * Holds the tile's earlier loc, so that ending the change can put it back.
	 */
	int plane;
	int type;
	int orientation;
	int nextPlane;
	int nextType;
	int nextOrientation;
	int delay;
	int cooldown;
}

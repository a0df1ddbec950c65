/**
 * A timed loc change: after delay ticks the loc of type and orientation is placed (nextType,
 * nextOrientation, nextPlane being what the tile held, restored when cooldown runs out).
 * PacketSender.processPendingObjects runs the list; the fields are stored encoded and, by the
 * order ObjectDefinition.placeObject takes them, x is the plane, y the kind (wall, wall
 * decoration, object, floor decoration), width and height the tile and plane the loc id.
 */
public final class PendingObject extends Node {
	int x;
	int y;
	int width;
	int height;
	int plane;
	int type;
	int orientation;
	int nextPlane;
	int nextType;
	int nextOrientation;
	int delay;
	int cooldown;
}

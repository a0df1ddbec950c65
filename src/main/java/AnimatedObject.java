/**
 * A placed location whose model is built each time it is drawn: the location its varbit or varp
 * makes it now, at the frame of its animation that client.cycle has reached.
 */
public class AnimatedObject extends DrawableNode {

	static int[] compassLineWidths;

	/**
	 * The interface component with the given id (group << 16 | file), loading its group first.
	 * Null when the group cannot be loaded yet or has no such file.
	 */
	static Actor2 getWidget(int id, int guard) {
		// Example: id 0x00A20004 asks for file 4 of group 162.
		int group = id >> 16;
		int file = id & 0xffff;
		if (!Terrain.loadGroup(group, 164134766)) {
			return null;
		}

		Actor2[] components = Actor2.cache[group];
		// A file past the group's array gives null instead of throwing.
		return components != null && file < components.length ? components[file] : null;
	}

	int id;
	int type;
	int rotation;
	int plane;
	int x;
	int y;
	AnimSequence sequence;
	int frame;
	// The cycle at which the current frame began.
	int frameStart;

	AnimatedObject(int id, int type, int rotation, int plane, int x, int y, int animationId, boolean randomFrame, AnimatedObject previous) {
		this.id = id;
		this.type = type;
		this.rotation = rotation;
		this.plane = plane;
		this.x = x;
		this.y = y;
		if (animationId != -1) {
			this.sequence = IdentityKit.getOverlay(animationId, (byte) 2);
			this.frame = 0;
			// Starting one cycle before now makes the first draw count one cycle elapsed.
			this.frameStart = client.cycle * 1392918005 - 1;
			if (this.sequence != null && this.sequence.frameIds != null) {
				if (previous != null && previous.sequence == this.sequence) {
					// A location put back in place goes on from where the old one was.
					this.frame = previous.frame;
					this.frameStart = previous.frameStart;
				} else if (randomFrame) {
					// Locations of one kind side by side do not move in step.
					this.frame = (int) (Math.random() * this.sequence.frameIds.length);
					// Backdating by up to the frame's length starts the object partway into that
					// frame.
					this.frameStart -= (int) (Math.random() * this.sequence.frameLengths[this.frame]);
				}
			} else {
				// A sequence that fails to load or has no frames leaves the location unanimated.
				this.sequence = null;
			}
		}
	}

	protected Model getChild(int guard) {
		if (this.sequence != null) {
			int now = client.cycle * 1392918005;
			int elapsed = now - this.frameStart;
			// Each frame lasts at least one cycle, so a 0 length cannot stall the loop. Example:
			// lengths of 4 and 9 cycles elapsed move on two frames with 1 cycle left.
			while (this.sequence != null && elapsed > Math.max(1, this.sequence.frameLengths[this.frame])) {
				elapsed -= Math.max(1, this.sequence.frameLengths[this.frame]);
				++this.frame;
				if (this.frame >= this.sequence.frameIds.length) {
					// Past the last frame the sequence steps back by frameStep, or ends.
					this.frame -= this.sequence.frameStep * 1028590183;
					if (this.frame < 0 || this.frame >= this.sequence.frameIds.length) {
						this.frame = 0;
						this.sequence = null;
					}
				}
			}

			// Keeping the leftover makes the animation keep time however irregularly it is drawn.
			this.frameStart = now - elapsed;
		}

		FrameCache definition = RequestWorker.loadDefinition(this.id, (byte) 1);
		int sizeX;
		int sizeY;
		// Rotations 1 and 3 turn the footprint a quarter, swapping width and depth.
		if ((this.rotation & 3) == 1 || (this.rotation & 3) == 3) {
			sizeX = definition.sizeY * 2041125445;
			sizeY = definition.sizeX * 599975757;
		} else {
			sizeX = definition.sizeX * 599975757;
			sizeY = definition.sizeY * 2041125445;
		}

		// The same centre and averaged height as when the location was placed.
		int minX = this.x + (sizeX >> 1);
		int maxX = this.x + (sizeX + 1 >> 1);
		int minY = this.y + (sizeY >> 1);
		int maxY = this.y + (sizeY + 1 >> 1);
		// Near the 104-tile edge the corners fall back to the tile and its neighbour, keeping the
		// indices inside the height map.
		if (sizeX + this.x > 104) {
			minX = this.x;
			maxX = this.x + 1;
		}

		if (sizeY + this.y > 104) {
			minY = this.y;
			maxY = this.y + 1;
		}

		int[][] heights = SceneBuilder2.tileHeights[this.plane];
		// The average of four corner heights. Example: 100, 104, 96 and 100 give 100.
		int height = heights[minX][minY] + heights[maxX][minY] + heights[minX][maxY] + heights[maxX][maxY] >> 2;
		// Tile times 128 plus half the footprint in fine units. Example: x 10 and width 2 give
		// 1408.
		int centreX = (this.x << 7) + (sizeX << 6);
		int centreY = (this.y << 7) + (sizeY << 6);
		if (definition.transformIds != null) {
			// The varbit or varp picks which location this one is now; -1 shows none.
			int state = -1;
			if (definition.varbit != -1) {
				state = RequestWorker.lookupTableValue(definition.varbit, (byte) 0);
			} else if (definition.varp != -1) {
				state = BitFields.values[definition.varp];
			}

			int transformId = state >= 0 && state < definition.transformIds.length ? definition.transformIds[state] : -1;
			if (transformId == -1) {
				return null;
			}

			// The chosen form keeps the base footprint, centre and height computed above.
			definition = RequestWorker.loadDefinition(transformId, (byte) 1);
		}

		DrawableNode node = definition.getModel(this.type, this.rotation, heights, centreX, height, centreY, (byte) 36);
		// Anything getModel returns that is not a Model is not drawn.
		if (!(node instanceof Model)) {
			return null;
		}

		Model model = (Model) node;
		if (this.sequence != null) {
			model = this.sequence.applyFrame(model, this.frame, 20335928);
		}

		return model;
	}
}

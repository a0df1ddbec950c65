/**
 * One interface component. A group of the component archive holds one file per component; the
 * component id is the group shifted left by 16 plus the file index. A file whose first byte is -1
 * is in the scripted format (readMeta), any other file in the legacy format (readFull).
 */
public class Actor2 {

	static Archive componentArchive;

	static Archive modelArchive;

	/** The components of each loaded group, indexed by group and then by file. */
	static Actor2[][] cache;

	static boolean[] loaded;

	/** The sprites that components draw, by sprite id. */
	static java.util.HashMap<Integer, CacheOwner> definitionCache = new java.util.HashMap<Integer, CacheOwner>();

	static ObjectCache modelCache = new ObjectCache(50);

	static ObjectCache animCache = new ObjectCache(20);

	/**
	 * Component id, group << 16 plus file; readLayout takes the group half of it to build
	 * parentId, so id must be set before either read method runs.
	 */
	int id = -535077457;

	/**
	 * Stays at its initial value when the layout gives 65535 for the parent.
	 */
	int parentId = -330600821;

	int childIndex = -2094231073;

	/**
	 * Stored encoded; the read methods decode it to choose the type's fields: 0 reads a scroll
	 * area, 2 inventory quantities, 3 a color block, 4 text, 5 a sprite, 6 a model, 9 a line.
	 */
	int type;

	boolean isScripted;

	boolean dynamic;

	boolean hidden;

	/**
	 * Scripted files give all 32 bits; legacy files give 16 bits shifted left by 11.
	 */
	int flags;

	/** Pass number of the drawing pass that last drew this component, and its redraw slot. */
	int groupId;

	int drawIndex;

	int baseX;

	int baseY;

	int width;

	int height;

	int scrollX;

	int scrollY;

	int scrollWidth;

	int scrollHeight;

	int color;

	boolean filled;

	int transparency;

	int lineWidth = 1660119557;

	int spriteId = -1229646499;

	int spriteRotation;

	boolean spriteTiling;

	int outline;

	int shadowColor;

	boolean flippedVertically;

	boolean flippedHorizontally;

	int modelType = 1832967265;

	int modelId = 858525157;

	int modelOffsetX;

	int modelOffsetY;

	int rotationX;

	int rotationY;

	int rotationZ;

	/**
	 * Starts as 100 times the multiplier readMeta uses to store the zoom.
	 */
	int modelZoom = 273853223 * 100;

	boolean modelOrthographic;

	int rotationSpeed;

	/** Animation shown normally, and the one shown while the legacy conditions hold. */
	int animationId = 1249792029;

	int activeSequenceId = 1264041395;

	int frame;

	int frameCycle;

	int fontId = 41409781;

	String text = "";

	int textXAlignment;

	int textYAlignment;

	int lineHeight;

	boolean textShadowed;

	int itemId = 1546856963;

	int itemQuantity;

	/** Item quantities of a legacy inventory, one per slot. */
	int[] quantities;

	/**
	 * Option texts; a null entry is an option not offered.
	 */
	String[] actions;

	String opBase = "";

	String targetVerb = "";

	String displayName = "";

	Actor2 dragParent;

	boolean dragRenderBehaviour;

	int dragDeadZone;

	int dragDeadTime;

	Actor2[] children;

	boolean hasListener;

	/** Legacy conditions: each compares the value of one script with comparisonValues[i]. */
	int varCount;

	int[] comparisonTypes;

	int[] comparisonValues;

	/**
	 * Each script is a list of two-byte ids, 65535 read as -1.
	 */
	int[][] scripts;

	/**
	 * What a click on a legacy component does, offered in the menu under opBase: 1 ok, 2 select a
	 * target, 3 close, 4 toggle a varp, 5 set a varp, 6 continue; 0 none.
	 */
	int buttonType;

	/**
	 * Event handlers as readHandler builds them: null when absent, else the script id followed by
	 * its arguments.
	 */
	Object[] onLoad;

	Object[] onClick;

	Object[] onClickRepeat;

	Object[] onRelease;

	Object[] onHold;

	Object[] onMouseOver;

	Object[] onMouseRepeat;

	Object[] onMouseLeave;

	Object[] onDragStart;

	Object[] onDragComplete;

	Object[] onTargetEnter;

	Object[] onTargetLeave;

	Object[] onVarTransmit;

	/**
	 * The triggers read for onVarTransmit; null when the file lists none, as for the other trigger
	 * lists.
	 */
	int[] varTransmitTriggers;

	Object[] onInvTransmit;

	int[] invTransmitTriggers;

	Object[] onStatTransmit;

	int[] statTransmitTriggers;

	Object[] onTimer;

	Object[] onOp;

	Object[] onScroll;

	Object[] onChatTransmit;

	Object[] onKey;

	Object[] onFriendTransmit;

	Object[] onClanTransmit;

	Object[] onMiscTransmit;

	Object[] onDialogAbort;

	Object[] onSubChange;

	/**
	 * The scripted format: after the -1 marker come the type, the layout, the type's own fields,
	 * the flags, the option texts, the drag settings and then the event handlers.
	 */
	void readMeta(Buffer buffer, byte guard) {
		try {
			// Skips the -1 marker byte that marks this file as scripted.
			buffer.readUnsignedByte(-1716897381);
			this.isScripted = true;
			// The type is kept encoded; the local type below is the decoded value that selects
			// which type fields follow.
			this.type = buffer.readUnsignedByte(-1716897381) * 302952453;
			this.readLayout(buffer);
			int type = this.type * 1043504333;
			// Only the branch for the decoded type reads bytes; a type with no branch here, such
			// as 2, goes straight on to the flags.
			if (type == 0) {
				this.scrollWidth = buffer.readUnsignedShort((byte) 36) * 1929819667;
				this.scrollHeight = buffer.readUnsignedShort((byte) 36) * 775982289;
			}

			if (type == 3) {
				this.color = buffer.readInt(-1994238329) * -745843713;
				this.filled = buffer.readUnsignedByte(-1716897381) == 1;
				this.transparency = buffer.readUnsignedByte(-1716897381) * 2116699059;
			}

			if (type == 4) {
				// readId turns 65535 into -1 before the value is encoded.
				this.fontId = readId(buffer) * -41409781;
				this.text = buffer.readString(192204310);
				this.lineHeight = buffer.readUnsignedByte(-1716897381) * 763253715;
				this.textXAlignment = buffer.readUnsignedByte(-1716897381) * -450973247;
				this.textYAlignment = buffer.readUnsignedByte(-1716897381) * -170941909;
				this.textShadowed = buffer.readUnsignedByte(-1716897381) == 1;
				this.color = buffer.readInt(-1994238329) * -745843713;
			}

			if (type == 5) {
				// The sprite id is a full int, unlike the two-byte ids of fonts and models.
				this.spriteId = buffer.readInt(-1994238329) * 1229646499;
				this.spriteRotation = buffer.readUnsignedShort((byte) 36) * -144068913;
				this.spriteTiling = buffer.readUnsignedByte(-1716897381) == 1;
				this.transparency = buffer.readUnsignedByte(-1716897381) * 2116699059;
				this.outline = buffer.readUnsignedByte(-1716897381) * -1668867953;
				this.shadowColor = buffer.readInt(-1994238329) * -403760369;
				this.flippedVertically = buffer.readUnsignedByte(-1716897381) == 1;
				this.flippedHorizontally = buffer.readUnsignedByte(-1716897381) == 1;
			}

			if (type == 6) {
				// Resets modelType to its initial encoded value for every scripted model
				// component.
				this.modelType = 1832967265;
				this.modelId = readId(buffer) * -858525157;
				// The casts to short make the offsets signed, so 65535 reads as -1.
				this.modelOffsetX = (short) buffer.readUnsignedShort((byte) 36) * -967682635;
				this.modelOffsetY = (short) buffer.readUnsignedShort((byte) 36) * 1322953939;
				this.rotationX = buffer.readUnsignedShort((byte) 36) * -2077289315;
				// The file order is X, then Z, then Y rotation.
				this.rotationZ = buffer.readUnsignedShort((byte) 36) * -1193658735;
				this.rotationY = buffer.readUnsignedShort((byte) 36) * 776894935;
				this.modelZoom = buffer.readUnsignedShort((byte) 36) * 273853223;
				this.animationId = readId(buffer) * -1249792029;
				this.modelOrthographic = buffer.readUnsignedByte(-1716897381) == 1;
			}

			if (type == 9) {
				this.lineWidth = buffer.readUnsignedByte(-1716897381) * 1660119557;
				this.color = buffer.readInt(-1994238329) * -745843713;
			}

			this.flags = buffer.readInt(-1994238329);
			this.opBase = buffer.readString(192204310);
			// With a count of 0 the actions array is left as it was.
			int count = buffer.readUnsignedByte(-1716897381);
			if (count > 0) {
				this.actions = new String[count];
				for (int i = 0; i < count; i++) {
					String action = buffer.readString(192204310);
					// an empty text leaves the option out
					this.actions[i] = action.length() > 0 ? action : null;
				}
			}

			this.dragDeadZone = buffer.readUnsignedByte(-1716897381) * -303362293;
			this.dragDeadTime = buffer.readUnsignedByte(-1716897381) * 171750625;
			this.dragRenderBehaviour = buffer.readUnsignedByte(-1716897381) == 1;
			this.targetVerb = buffer.readString(192204310);
			// Handlers come in this fixed order, each read whole before the next, so moving one
			// line shifts every later field.
			this.onLoad = readHandler(buffer);
			this.onMouseOver = readHandler(buffer);
			this.onMouseLeave = readHandler(buffer);
			this.onTargetLeave = readHandler(buffer);
			this.onTargetEnter = readHandler(buffer);
			this.onVarTransmit = readHandler(buffer);
			this.onInvTransmit = readHandler(buffer);
			this.onStatTransmit = readHandler(buffer);
			this.onTimer = readHandler(buffer);
			this.onOp = readHandler(buffer);
			this.onMouseRepeat = readHandler(buffer);
			this.onClick = readHandler(buffer);
			this.onClickRepeat = readHandler(buffer);
			this.onRelease = readHandler(buffer);
			this.onHold = readHandler(buffer);
			this.onDragStart = readHandler(buffer);
			this.onDragComplete = readHandler(buffer);
			this.onScroll = readHandler(buffer);
			// The trigger lists follow all handlers, in var, inventory, stat order.
			this.varTransmitTriggers = readTriggers(buffer);
			this.invTransmitTriggers = readTriggers(buffer);
			this.statTransmitTriggers = readTriggers(buffer);
		} catch (RuntimeException e) {
			// Any RuntimeException, such as a read past the end of the buffer, is rethrown through
			// client.wrapException with the method name.
			throw client.wrapException(e, "Actor2.readMeta(" + ')');
		}
	}

	/**
	 * The legacy format: the type, the layout, the button type, the conditions and their scripts,
	 * then the fields of the type.
	 */
	void readFull(Buffer buffer, int guard) {
		try {
			// There is no marker byte here; the type is the first byte of the file.
			this.isScripted = false;
			this.type = buffer.readUnsignedByte(-1716897381) * 302952453;
			this.readLayout(buffer);
			this.buttonType = buffer.readUnsignedByte(-1716897381);
			int count = buffer.readUnsignedByte(-1716897381);
			// varCount keeps the count encoded; comparisonTypes and comparisonValues stay null
			// when it is 0.
			this.varCount = count * 1971508349;
			if (count > 0) {
				this.comparisonTypes = new int[count];
				this.comparisonValues = new int[count];
				// Each condition is a one-byte comparison type and an unsigned two-byte value, 0
				// to 65535.
				for (int i = 0; i < count; i++) {
					this.comparisonTypes[i] = buffer.readUnsignedByte(-1716897381);
					this.comparisonValues[i] = buffer.readUnsignedShort((byte) 36);
				}
			}

			// The script count is read on its own and need not match the condition count.
			count = buffer.readUnsignedByte(-1716897381);
			if (count > 0) {
				this.scripts = new int[count][];
				for (int i = 0; i < count; i++) {
					// Each script is a two-byte length followed by that many ids.
					int length = buffer.readUnsignedShort((byte) 36);
					this.scripts[i] = new int[length];
					for (int j = 0; j < length; j++) {
						this.scripts[i][j] = readId(buffer);
					}
				}
			}

			int type = this.type * 1043504333;
			if (type == 0) {
				// Legacy layers store only the scroll height; the scroll width is the decoded
				// width, re-encoded.
				this.scrollHeight = buffer.readUnsignedShort((byte) 36) * 775982289;
				this.scrollWidth = this.width * 2045727915 * 1929819667;
			}

			if (type == 2) {
				// One slot per cell, decoded width times decoded height, with nothing read from
				// the file. Example: a 4 by 7 inventory gets 28 slots.
				this.quantities = new int[this.width * 2045727915 * (this.height * -1629420763)];
			}

			if (type == 3) {
				// Legacy rectangles give filled before the color and have no transparency byte.
				this.filled = buffer.readUnsignedByte(-1716897381) == 1;
				this.color = buffer.readInt(-1994238329) * -745843713;
			}

			if (type == 4) {
				this.fontId = readId(buffer) * -41409781;
				this.text = buffer.readString(192204310);
				// Legacy text has only horizontal alignment; line height and vertical alignment
				// keep their initial values.
				this.textXAlignment = buffer.readUnsignedByte(-1716897381) * -450973247;
				this.textShadowed = buffer.readUnsignedByte(-1716897381) == 1;
				this.color = buffer.readInt(-1994238329) * -745843713;
			}

			if (type == 5) {
				this.spriteId = buffer.readInt(-1994238329) * 1229646499;
			}

			if (type == 6) {
				this.modelType = 1832967265;
				this.modelId = readId(buffer) * -858525157;
				this.animationId = readId(buffer) * -1249792029;
				// Legacy models also carry a second animation and a rotation speed, but no
				// offsets, Y rotation or orthographic flag.
				this.activeSequenceId = readId(buffer) * -1264041395;
				this.modelZoom = buffer.readUnsignedShort((byte) 36) * 273853223;
				this.rotationX = buffer.readUnsignedShort((byte) 36) * -2077289315;
				this.rotationZ = buffer.readUnsignedShort((byte) 36) * -1193658735;
				this.rotationSpeed = buffer.readInt(-1994238329) * -2131832491;
			}

			// the selecting (target) options: verb, spell name and which targets it takes
			this.targetVerb = buffer.readString(192204310);
			this.displayName = buffer.readString(192204310);
			// Example: a stored 3 gives flags 0x1800.
			this.flags = buffer.readUnsignedShort((byte) 36) << 11;
			this.opBase = buffer.readString(192204310);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "Actor2.readFull(" + ')');
		}
	}

	/**
	 * Position, size, parent (a file index within the same group, 65535 for none) and hidden
	 * flag, shared by both formats.
	 */
	void readLayout(Buffer buffer) {
		// X and Y are signed shorts, so a component can sit left of or above its parent's origin;
		// width and height are unsigned.
		this.baseX = (short) buffer.readUnsignedShort((byte) 36) * -2083982701;
		this.baseY = (short) buffer.readUnsignedShort((byte) 36) * 123948423;
		this.width = buffer.readUnsignedShort((byte) 36) * 648152579;
		this.height = buffer.readUnsignedShort((byte) 36) * -473472851;
		int parent = buffer.readUnsignedShort((byte) 36);
		if (parent != 65535) {
			// Keeps the group of this component's own id and replaces the file part. Example:
			// decoded id 0x00050003 with parent 2 gives 0x00050002 before encoding.
			this.parentId = (parent + (this.id * 1927800497 & ~0xffff)) * 330600821;
		}

		this.hidden = buffer.readUnsignedByte(-1716897381) == 1;
	}

	/** A two-byte id where 65535 stands for -1. */
	static int readId(Buffer buffer) {
		// Example: 18 stays 18; 65535 gives -1.
		int value = buffer.readUnsignedShort((byte) 36);
		return value == 65535 ? -1 : value;
	}

	/** A handler is its script id and arguments; a count of 0 means none. */
	static Object[] readHandler(Buffer buffer) {
		int count = buffer.readUnsignedByte(-1716897381);
		if (count == 0) {
			// Null rather than an empty array, so callers test for null.
			return null;
		}

		Object[] handler = new Object[count];
		for (int i = 0; i < count; i++) {
			// A tag byte before each argument: 0 for an int, any other value for a string.
			if (buffer.readUnsignedByte(-1716897381) == 0) {
				handler[i] = new Integer(buffer.readInt(-1994238329));
			} else {
				handler[i] = buffer.readString(192204310);
			}
		}

		return handler;
	}

	/**
	 * A count byte and then that many ints; like readHandler, it returns null for a count of 0.
	 */
	static int[] readTriggers(Buffer buffer) {
		int count = buffer.readUnsignedByte(-1716897381);
		if (count == 0) {
			return null;
		}

		int[] triggers = new int[count];
		for (int i = 0; i < count; i++) {
			triggers[i] = buffer.readInt(-1994238329);
		}

		return triggers;
	}

	/** Sets option text index, growing the option array to fit. */
	void setAction(int index, String text, int guard) {
		try {
			// Grows to exactly index + 1 slots and copies the old options, leaving the new gap
			// slots null. Example: three options and index 5 give six slots with 3 and 4 null. A
			// negative index throws and is wrapped.
			if (this.actions == null || this.actions.length <= index) {
				String[] grown = new String[index + 1];
				if (this.actions != null) {
					for (int i = 0; i < this.actions.length; i++) {
						grown[i] = this.actions[i];
					}
				}

				this.actions = grown;
			}

			this.actions[index] = text;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "Actor2.setAction(" + ')');
		}
	}
}

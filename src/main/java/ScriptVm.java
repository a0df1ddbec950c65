/*
 * Interprets compiled client scripts on two shared static operand stacks, one of ints and one of
 * strings. The scripts drive interface widgets, chat, friend and ignore lists, sound, outgoing
 * packets, and string and math helpers. executeScript takes a script id and its arguments from a
 * ScriptEvent and fills the local slots from those arguments. It then fetches opcode and operand
 * pairs until a return happens at depth zero; calls save and restore frames through callStack.
 * Widget opcodes act on widget or altWidget, chosen by the operand, or in their 2000-range forms
 * on a component whose id is popped. Any exception in the loop, including hitting the step limit,
 * goes to reportError. processClientInput turns clicks into menu actions or drag starts, and the
 * dispatch methods run each widget's onLoad script.
 */
import java.io.DataInputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds only static state and methods. The interpreter's stacks, locals, frame stack and current
 * widgets live in static fields, so every executeScript run reuses the same storage.
 */
public class ScriptVm {
	
	/**
	 * Caps the opcodes executed in one executeScript run, counting those of called scripts.
	 * Passing it throws a RuntimeException, which the catch block reports, so a script stuck in a
	 * loop stops after 200000 steps.
	 */
	static final int MAX_STEPS = 200000;

    static final int MAX_SCRIPT_DEPTH = 104;

    static final int BUFFER_SIZE = 512;

    /**
     * Int operand stack shared by every run. Its top index is the local intstacksize, which starts
     * at 0 on each run, so old contents are simply overwritten. Pushing past 1000 entries throws
     * ArrayIndexOutOfBoundsException, which the catch block reports.
     */
    static int[] intStack = new int[1000];

    /**
     * String operand stack, indexed by the local stringsp. It has the same 1000-entry size and
     * overflow behaviour as intStack.
     */
    static String[] stringStack = new String[1000];

    /**
     * Number of saved call frames, stored in multiplied form: each read takes callDepth times
     * -1610080929 as the frame count. It is reset at the start of executeScript and read by the
     * catch block to list the chain of callers.
     */
    static int callDepth = 0;

    /**
     * Frames pushed by opcode 40 and popped by opcode 21. Each frame holds the calling script, the
     * index of the call instruction and the caller's local arrays. A 51st nested call runs past
     * the array and is reported as an error.
     */
    static StartupLoader[] callStack = new StartupLoader[50];

    /**
     * Int locals of the running frame. They are sized from the script's intLocalCount and swapped
     * for the callee's or caller's array on each call and return.
     */
    static int[] intLocals;

    /**
     * String locals of the running frame, managed exactly like intLocals.
     */
    static String[] stringLocals;

    /**
     * Shared Calendar that opcode 4104 reuses to split a day number into day, month and year, in
     * the default time zone.
     */
    static Calendar calendar = Calendar.getInstance();

    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 gives "Jan".
     */
    static final String[] MONTH_NAMES = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    static final int MAX_ARRAYS = 128;

    /**
     * Declared length of each of the five script arrays, set by opcode 44. Opcodes 45 and 46 check
     * indices against this length rather than against the 5000-slot backing row; an array id above
     * 4 throws.
     */
    static int[] arrayLengths = new int[5];

    /**
     * Backing rows for the script arrays. The 5000 slots per row match the size limit that opcode
     * 44 enforces.
     */
    static int[][] arrayValues = new int[5][5000];

    /**
     * Primary current widget. Opcodes 100 and 200 set it when the operand is not 1, and widget
     * opcodes without a popped component id act on it.
     */
    static Actor2 widget;

    /**
     * Secondary current widget, used in place of widget whenever the instruction's operand equals
     * 1.
     */
    static Actor2 altWidget;

    /**
     * Always throws, so the class is never instantiated and only its static members are used.
     */
    ScriptVm() throws Throwable {
        throw new Error();
    }
    
    /**
     * Builds an error line from the throwable's description and the message, joined by " | " when
     * both exist, and prints it. When an applet is registered, it also sends the line to the
     * server's clienterror.ws page on the code base. Any exception during reporting is swallowed,
     * so a failed report never reaches the caller. Example: throwable text "x" and message "12 40"
     * become "x | 12 40".
     */
    public static void reportError(String message, Throwable exception, int junk) {
        try {
            String error = "";

            if (null != exception) error = StartupLoader.describeThrowable(exception, -350387713);
            if (message != null) {
			    if (null != exception) error += " | ";
			    error = error + message;
		    }

            System.out.println("Error: " + error);

            // Turns ':' into '.' and '@', '&', '#' into '_'. Without this, characters such as '&'
            // and '#' in the text would break the query string built below.
            error = error.replace(':', '.').replace('@', '_').replace('&', '_').replace('#', '_');
        
            // Without an applet the report stops after printing; the console line is still
            // written.
            if (null == ErrorReporter.applet) return;
            
            // The query carries the multiplied code version, the username, the Java vendor and
            // version, and the cleaned error text as parameters c, u, v1, v2 and e.
            URL serverUrl = new URL(ErrorReporter.applet.getCodeBase(), "clienterror.ws?c=" + ErrorReporter.codeVersion * -100047099 + "&u=" + ErrorReporter.username + "&v1=" + ArchiveIndex.javaVendor + "&v2=" + RequestWorker.javaVersion + "&e=" + error);
            DataInputStream urlstream = new DataInputStream(serverUrl.openStream());
            
            // Only a single byte of the reply is read before the stream is closed; the reply's
            // content is not used.
            urlstream.read();
            urlstream.close();
        } catch (Exception e) { }

    }
    
    /**
     * Runs one script to completion for an event. args[0] must be an Integer script id; each
     * further Integer or String argument fills the next int or string local. Special int values
     * are swapped for event data, and opcodes run until the outermost script returns. Errors
     * inside the loop are reported, not thrown.
     */
    static void executeScript(ScriptEvent event) {
        Object[] args = event.args;
        // This cast and the script load happen before the try block. A non-Integer id therefore
        // throws to the caller instead of going through reportError.
        int scriptId = (Integer) args[0];

        Script script = Script.loadScript(scriptId);
        // An unknown script id quietly does nothing.
        if (null == script) return;

        // Both stack tops start at 0 on every run, so values left by an earlier run are ignored.
        int intstacksize = 0, stringsp = 0;

        // Starts at -1 because the loop pre-increments before each fetch, which makes the first
        // instruction index 0.
        int opbase = -1;

        int[] opcodes = script.opcodes;
        int[] intOperands = script.intOperands;

        // Clears any frames left over from an earlier run that ended in an error; the catch block
        // does not reset this count itself.
        callDepth = 0;

        // Declared outside the try so the catch block can report the last opcode fetched.
        int opcode = -1;
        try {
        	intLocals = new int[script.intLocalCount * -946874941];

        	// Int and string arguments are numbered separately, in order of appearance. Example:
        	// args [id, 5, "a", 7] give intLocals[0]=5, intLocals[1]=7 and stringLocals[0]="a".
        	int intLocalIndex = 0;

            stringLocals = new String[script.stringLocalCount * 696459001];

            int stringLocalIndex = 0;

            // Arguments that are neither Integer nor String are skipped and take no local slot.
            for (int i = 1; i < args.length; i++) {
            	if (args[i] instanceof Integer) {
            		int value = (Integer) args[i];
            		// The nine values from Integer.MIN_VALUE+1 up to Integer.MIN_VALUE+9 act as
            		// placeholders. They are replaced, in this order, by mouse X, mouse Y, source
            		// id, op index, source child index, target id, target child index, key code
            		// and key char.
            		if (value == -2147483647) value = event.mouseX * -25777219;

            		if (-2147483646 == value) value = -1243834201 * event.mouseY;

            		// When the source or target widget is missing, its placeholder becomes -1
            		// instead.
            		if (-2147483645 == value) value = null != event.source ? 1927800497 * event.source.id : -1;

            		if (-2147483644 == value) value = -549799019 * event.opIndex;

            		if (value == -2147483643) value = null != event.source ? -88893983 * event.source.childIndex : -1;

            		if (value == -2147483642) value = null != event.target ? 1927800497 * event.target.id : -1;

            		if (-2147483641 == value) value = null != event.target ? -88893983 * event.target.childIndex : -1;

            		if (-2147483640 == value) value = -277429911 * event.keyCode;

            		if (-2147483639 == value) value = event.keyChar * 819501655;

            		// Passing more int arguments than intLocalCount throws inside the try, so it
            		// is reported like any script error.
            		intLocals[intLocalIndex++] = value;
            	} else if (args[i] instanceof String) {
            		String s = (String) args[i];
            		// The literal string "event_opbase" is replaced by the event's opBase; other
            		// strings are stored as given.
            		if (s.equals("event_opbase")) s = event.opBase;
            		stringLocals[stringLocalIndex++] = s;
            	}
            }

            int steps = 0;
            mainloop: while (true) {
                // Steps are counted across all called scripts, because the counter is never reset
                // on call or return.
                if (++steps > MAX_STEPS) throw new RuntimeException();

                // Opcodes and operands are parallel arrays: intOperands, and stringOperands for
                // opcode 3, hold each instruction's operand at the same index.
                opcode = opcodes[++opbase];

                // Opcodes below 100 handle constants, variables, jumps, locals, calls and arrays.
                // Any value here without a branch falls through the later range tests and ends at
                // the IllegalStateException.
                if (opcode < 100) {
                    if (opcode == 0) {
                        // Opcode 0 pushes the constant operand.
                        intStack[intstacksize++] = intOperands[opbase];
                        continue;
                    }

                    if (opcode == 1) {
                        int id = intOperands[opbase];
                        // Opcode 1 pushes BitFields.values at the operand index; opcode 2 pops
                        // into the same table.
                        intStack[intstacksize++] = BitFields.values[id];
                        continue;
                    }

                    if (2 == opcode) {
                        int id = intOperands[opbase];
                        BitFields.values[id] = intStack[--intstacksize];
                        continue;
                    }

                    if (3 == opcode) {
                        // Opcode 3 pushes the instruction's string operand.
                        stringStack[stringsp++] = script.stringOperands[opbase];
                        continue;
                    }

                    if (opcode == 6) {
                        // Opcode 6 is an unconditional relative jump. The loop's pre-increment
                        // adds one more, so a jump at index 10 with offset 3 runs index 14 next.
                        opbase += intOperands[opbase];
                        continue;
                    }

                    if (opcode == 7) {
                        // Opcodes 7, 8, 9, 10, 31 and 32 pop two values, the first pushed at
                        // intStack[intstacksize] and the second at +1, and jump by the operand
                        // when the comparison holds. Opcode 7 jumps when they differ.
                        intstacksize -= 2;
                        if (intStack[1 + intstacksize] != intStack[intstacksize]) opbase += intOperands[opbase];
                        continue;
                    }

                    if (8 == opcode) {
                        intstacksize -= 2;
                        // Opcode 8 jumps when the two values are equal.
                        if (intStack[intstacksize] == intStack[1 + intstacksize]) opbase += intOperands[opbase];
                        continue;
                    }

                    if (9 == opcode) {
                        intstacksize -= 2;
                        // Opcode 9 jumps when the first value is less than the second; for
                        // example, pushing 3 then 5 takes the jump.
                        if (intStack[intstacksize] < intStack[1 + intstacksize]) opbase += intOperands[opbase];
                        continue;
                    }

                    if (opcode == 10) {
                        intstacksize -= 2;
                        // Opcode 10 jumps when the first value is greater than the second.
                        if (intStack[intstacksize] > intStack[1 + intstacksize]) opbase += intOperands[opbase];
                        continue;
                    }

					// With no saved frame, returning ends the run. Otherwise the caller's script,
					// arrays, position and locals are restored, and the pre-increment resumes
					// execution just after the call instruction.
					if (opcode == 21) { // return

						// The frame count is callDepth times -1610080929; zero means the outermost
						// script is returning.
						if (0 == -1610080929 * callDepth) break mainloop;

						// Lowers callDepth by one frame and then reads the slot at the new count.
						// That slot is where opcode 40 stored the frame, at the count minus one
						// after raising it.
						StartupLoader frame = callStack[-1610080929 * (callDepth -= -1306558817)];

						script = frame.sceneLoader;
						opcodes = script.opcodes;
						intOperands = script.intOperands;
						// Restores the index of the call instruction itself; the next
						// pre-increment then moves past it.
						opbase = frame.seed * 1508361979;

						intLocals = frame.scratchBuffer;
						stringLocals = frame.fileNames;
						continue;
					}

                    if (opcode == 25) {
                        int id = intOperands[opbase];
                        // Opcode 25 pushes RequestWorker.lookupTableValue for the operand id.
                        intStack[intstacksize++] = RequestWorker.lookupTableValue(id, (byte) 1);
                        continue;
                    }

                    if (27 == opcode) {
                        int id = intOperands[opbase];
                        // Opcode 27 pops a value and passes it to VarbitHelper.setVarbitValue for
                        // the operand id.
                        VarbitHelper.setVarbitValue(id, intStack[--intstacksize], -567107329);
                        continue;
                    }

                    if (31 == opcode) {
                        intstacksize -= 2;
                        // Opcode 31 jumps when the first value is at most the second.
                        if (intStack[intstacksize] <= intStack[1 + intstacksize]) opbase += intOperands[opbase];
                        continue;
                    }

                    if (opcode == 32) {
                        intstacksize -= 2;
                        // Opcode 32 jumps when the first value is at least the second.
                        if (intStack[intstacksize] >= intStack[1 + intstacksize]) opbase += intOperands[opbase];
                        continue;
                    }

                    if (33 == opcode) {
                        // Opcodes 33 and 34 read and write int locals at the operand index; 35 and
                        // 36 do the same for string locals.
                        intStack[intstacksize++] = intLocals[intOperands[opbase]];
                        continue;
                    }

                    if (opcode == 34) {
                    	intLocals[intOperands[opbase]] = intStack[--intstacksize];
                        continue;
                    }

                    if (opcode == 35) {
                        stringStack[stringsp++] = stringLocals[intOperands[opbase]];
                        continue;
                    }

                    if (36 == opcode) {
                        stringLocals[intOperands[opbase]] = stringStack[--stringsp];
                        continue;
                    }

                    if (37 == opcode) {
                        // Opcode 37 pops the top `amount` strings. It passes their start index and
                        // count to StringUtil.joinRange and pushes the result in their place, so
                        // two entries become one.
                        int amount = intOperands[opbase];
                        stringsp -= amount;

                        String result = StringUtil.joinRange(stringStack, stringsp, amount);
                        stringStack[stringsp++] = result;
                        continue;
                    }

                    if (38 == opcode) {
                        // Opcodes 38 and 39 discard the top int or the top string.
                        intstacksize--;
                        continue;
                    }

                    if (opcode == 39) {
                        stringsp--;
                        continue;
                    }

					// Arguments are copied from the top of the stacks in push order, so the first
					// pushed goes to local 0. Example: intArgCount 2 with stack [.., 4, 9] gives
					// newintlocals[0]=4 and newintlocals[1]=9. The arguments are then popped, and
					// the caller is saved as a frame.
					if (opcode == 40) { // call

                    	// A missing callee script makes the next line throw NullPointerException,
                    	// which is caught and reported.
                    	Script newscript = Script.loadScript(intOperands[opbase]);

                        int[] newintlocals = new int[newscript.intLocalCount * -946874941];
                        String[] newstringlocals = new String[newscript.stringLocalCount * 696459001];

                        for (int count = 0; count < newscript.intArgCount * -1490465819; count++) newintlocals[count] = intStack[count + (intstacksize - -1490465819 * newscript.intArgCount)];

                        for (int count = 0; count < -410639631 * newscript.stringArgCount; count++) newstringlocals[count] = stringStack[count + (stringsp - -410639631 * newscript.stringArgCount)];

                        intstacksize -= newscript.intArgCount * -1490465819;
                        stringsp -= newscript.stringArgCount * -410639631;

                        StartupLoader frame = new StartupLoader();

                        frame.sceneLoader = script;
                        // Stores the caller's current instruction index in the frame's seed field,
                        // in multiplied form; opcode 21 multiplies it back.
                        frame.seed = -632597453 * opbase;
                        frame.scratchBuffer = intLocals;
                        frame.fileNames = stringLocals;

                        // Raises callDepth by one frame and stores the frame at the new count
                        // minus one, so the first call fills slot 0.
                        callStack[(callDepth -= 1306558817) * -1610080929 - 1] = frame;

                        script = newscript;
                        opcodes = script.opcodes;
                        intOperands = script.intOperands;

                        // -1 again, so the callee starts at its first instruction after the
                        // pre-increment.
                        opbase = -1;

                        intLocals = newintlocals;
                        stringLocals = newstringlocals;
                        continue;
                    }

                    if (42 == opcode) {
                        // Opcodes 42 and 43 read and write client.globalInts at the operand index.
                        intStack[intstacksize++] = client.globalInts[intOperands[opbase]];
                        continue;
                    }

                    if (opcode == 43) {
                        client.globalInts[intOperands[opbase]] = intStack[--intstacksize];
                        continue;
                    }

                    // The operand packs the array id in its high 16 bits and a type code in its
                    // low 16 bits. Example: operand (2 << 16) | 105 sets up array 2 with every
                    // slot filled with 0.
                    if (opcode == 44) {
                        int id = intOperands[opbase] >> 16;
                        int type = intOperands[opbase] & 0xffff;

                        int arraySize = intStack[--intstacksize];
                        // Sizes from 0 to 5000 are accepted, matching the width of arrayValues.
                        if (arraySize < 0 || arraySize > 5000) throw new RuntimeException();

                        arrayLengths[id] = arraySize;

                        int defaultValue = -1;
                        // Type 105 fills the array with 0; any other type fills it with -1.
                        if (105 == type) defaultValue = 0;

                        for (int i = 0; i < arraySize; i++) arrayValues[id][i] = defaultValue;
                        continue;
                    }

                    if (opcode == 45) {
                        int id = intOperands[opbase];
                        int index = intStack[--intstacksize];
                        // Indices are checked against the declared length, so a slot past it
                        // throws even though the backing row has room.
                        if (index < 0 || index >= arrayLengths[id]) { throw new RuntimeException(); }
                        intStack[intstacksize++] = arrayValues[id][index];
                        continue;
                    }

                    if (opcode == 46) {
                        int id = intOperands[opbase];
                        intstacksize -= 2;
                        // The index was pushed before the value, so the index sits at intstacksize
                        // and the value at +1.
                        int index = intStack[intstacksize];
                        if (index < 0 || index >= arrayLengths[id]) { throw new RuntimeException(); }
                        arrayValues[id][index] = intStack[intstacksize + 1];
                        continue;
                    }

                    if (47 == opcode) {
                        String value = client.globalStrings[intOperands[opbase]];
                        // A missing global string is pushed as the text "null", not as a null
                        // reference.
                        if (null == value) value = "null";
                        stringStack[stringsp++] = value;
                        continue;
                    }

                    if (opcode == 48) {
                        client.globalStrings[intOperands[opbase]] = stringStack[--stringsp];
                        continue;
                    }
                }

                // For every opcode from 100 up, an operand of 1 selects altWidget as the current
                // widget; any other operand selects widget.
                boolean flag = intOperands[opbase] == 1;
                if (opcode < 1000) {
                    if (opcode == 100) {
                        // Pops the parent component id, then a value held in childIndex that
                        // becomes the new child's type, then a value held in type that is the
                        // child's slot in parent.children.
                        intstacksize -= 3;
                        int component = intStack[intstacksize];
                        int childIndex = intStack[intstacksize + 1];
                        int type = intStack[2 + intstacksize];

                        // A type value of zero, held in childIndex, is rejected.
                        if (0 == childIndex) throw new RuntimeException();

                        Actor2 parent = AnimatedObject.getWidget(component, -1630729447);
                        // The first child creates an array just large enough for the requested
                        // slot.
                        if (parent.children == null) parent.children = new Actor2[1 + type];

                        // Grows the array to slot+1, copying existing children so no earlier slot
                        // is lost.
                        if (parent.children.length <= type) {
                            Actor2[] children = new Actor2[type + 1];

                            for (int j = 0; j < parent.children.length; j++) children[j] = parent.children[j];

                            parent.children = children;
                        }

                        // Slots must fill in order: slot n needs slot n-1 to be occupied. Example:
                        // creating slot 3 while slot 2 is empty throws with the message "2".
                        if (type > 0 && null == parent.children[type - 1]) throw new RuntimeException("" + (type - 1));

                        Actor2 child = new Actor2();
                        child.type = childIndex * 302952453;
                        // The child takes the parent's id as its own id, and its parentId is
                        // derived from that same id. It is told apart from its parent by
                        // childIndex.
                        child.parentId = (child.id = parent.id * 1) * 890941413;
                        child.childIndex = type * 2094231073;
                        // Marks the child as created at run time; opcode 101 later removes such
                        // children by slot.
                        child.dynamic = true;

                        parent.children[type] = child;

                        // The new child becomes the current widget in the register chosen by the
                        // operand, so following widget opcodes configure it.
                        if (flag) altWidget = child;
                        else widget = child;

                        // The parent is flagged so its changed children are redrawn.
                        ClientStateManager.flagEntityVisible(parent, -876726735);
                        continue;
                    }

                    if (opcode == 101) {
                        // Opcode 101 clears the current widget's slot in its parent's children
                        // array. The register itself still refers to the removed widget.
                        Actor2 base = flag ? altWidget : widget;
                        Actor2 parent = AnimatedObject.getWidget(base.id * 1927800497, 393518321);

                        parent.children[base.childIndex * -88893983] = null;
                        ClientStateManager.flagEntityVisible(parent, -876726735);
                        continue;
                    }

                    if (102 == opcode) {
                        // Opcode 102 pops a component id and drops all of that component's
                        // children at once.
                        Actor2 fr = AnimatedObject.getWidget(intStack[--intstacksize], -1360702989);

                        fr.children = null;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (200 == opcode) {
                        intstacksize -= 2;
                        int parentId = intStack[intstacksize];
                        int childId = intStack[1 + intstacksize];
                        // Opcode 200 pops a parent id and a child id and looks up the matching
                        // child component.
                        Actor2 found = VarbitHelper.getChildComponent(parentId, childId, (byte) -18);

                        // Pushes 1 and makes the found child current only when it exists and the
                        // child id is not -1; otherwise it pushes 0 and leaves the registers
                        // unchanged.
                        if (null != found && -1 != childId) {
                            intStack[intstacksize++] = 1;
                            if (flag) altWidget = found;
                            else widget = found;
                            continue;
                        }

                        intStack[intstacksize++] = 0;
                        continue;
                    }
                } else if (opcode >= 1000 && opcode < 1100 || opcode >= 2000 && opcode < 2100) {

                	Actor2 fr;
                    // In the 2000-range form the component id is popped first, so it was pushed
                    // last, and the opcode is lowered by 1000 to reuse the handlers below.
                    // Example: 2001 pops an id and then runs the 1001 code on that component.
                    if (opcode >= 2000) {
                        opcode -= 1000;
                        fr = AnimatedObject.getWidget(intStack[--intstacksize], -1284880733);
                    } else { fr = flag ? altWidget : widget; }

                    if (1000 == opcode) {
                        intstacksize -= 2;
                        // Opcode 1000 pops x, then y, which were pushed in that order; opcode 1001
                        // does the same for width and height.
                        fr.baseX = intStack[intstacksize] * -2083982701;
                        fr.baseY = intStack[intstacksize + 1] * 123948423;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (1001 == opcode) {
                        intstacksize -= 2;
                        fr.width = intStack[intstacksize] * 648152579;
                        fr.height = intStack[1 + intstacksize] * -473472851;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1003) {
                        // Opcode 1003 flags a redraw only when the hidden state actually changes.
                        boolean flag4 = intStack[--intstacksize] == 1;
                        if (flag4 != fr.hidden) {
                            fr.hidden = flag4;
                            ClientStateManager.flagEntityVisible(fr, -876726735);
                        }
                        continue;
                    }
                } else if (opcode >= 1100 && opcode < 1200 || opcode >= 2100 && opcode < 2200) {

                	Actor2 fr;
                    if (opcode >= 2000) {
                        opcode -= 1000;
                        fr = AnimatedObject.getWidget(intStack[--intstacksize], 1250264359);
                    } else { fr = flag ? altWidget : widget; }

                    if (1100 == opcode) {
                        intstacksize -= 2;
                        fr.scrollX = intStack[intstacksize] * -2006671259;
                        // Scroll is clamped to the range from 0 to scrollWidth minus width.
                        // Example: scrollWidth 300, width 100 and a requested 250 give 200.
                        if (770511213 * fr.scrollX > 655590427 * fr.scrollWidth - fr.width * 2045727915) fr.scrollX = -1882194265 * fr.scrollWidth - -1692186761 * fr.width;

                        // The lower bound is applied after the upper one, so content narrower than
                        // the widget scrolls to 0.
                        if (770511213 * fr.scrollX < 0) fr.scrollX = 0;

                        fr.scrollY = -1053964281 * intStack[intstacksize + 1];
                        // Vertical scroll follows the same rule, using scrollHeight and height.
                        if (fr.scrollY * -1719982665 > fr.scrollHeight * 136793137 - fr.height * -1629420763) fr.scrollY = 1110859095 * fr.scrollHeight - -1793262077 * fr.height;

                        if (-1719982665 * fr.scrollY < 0) fr.scrollY = 0;

                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1101) {
                        // Opcodes 1101 to 1107 each pop one value into a single widget property
                        // and flag a redraw. Properties marked as flags are set only by a popped
                        // value of exactly 1.
                        fr.color = intStack[--intstacksize] * -745843713;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (1102 == opcode) {
                        fr.filled = intStack[--intstacksize] == 1;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1103) {
                        fr.transparency = intStack[--intstacksize] * 2116699059;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1104) {
                        fr.lineWidth = intStack[--intstacksize] * 1660119557;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1105) {
                        fr.spriteId = intStack[--intstacksize] * 1229646499;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1106) {
                        fr.spriteRotation = intStack[--intstacksize] * -144068913;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (1107 == opcode) {
                        fr.spriteTiling = intStack[--intstacksize] == 1;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1108) {
                        fr.modelType = 1832967265;
                        // Opcode 1108 sets a fixed model type and pops the model id; opcode 1201
                        // uses a different fixed type with the same pop.
                        fr.modelId = intStack[--intstacksize] * -858525157;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1109) {
                        // Opcode 1109 pops six values in push order: model offset X, offset Y,
                        // rotation X, rotation Z, rotation Y and zoom.
                        intstacksize -= 6;
                        fr.modelOffsetX = intStack[intstacksize] * -967682635;
                        fr.modelOffsetY = intStack[1 + intstacksize] * 1322953939;
                        fr.rotationX = intStack[intstacksize + 2] * -2077289315;
                        fr.rotationZ = intStack[intstacksize + 3] * -1193658735;
                        fr.rotationY = intStack[intstacksize + 4] * 776894935;
                        fr.modelZoom = intStack[intstacksize + 5] * 273853223;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1110) {
                        int modelid = intStack[--intstacksize];
                        // The animation restarts at frame 0 only when a different animation is
                        // set; setting the current one again keeps its progress.
                        if (modelid != -2117530165 * fr.animationId) {
                            fr.animationId = modelid * -1249792029;
                            fr.frame = 0;
                            fr.frameCycle = 0;
                            ClientStateManager.flagEntityVisible(fr, -876726735);
                        }
                        continue;
                    }

                    if (opcode == 1111) {
                        fr.modelOrthographic = intStack[--intstacksize] == 1;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1112) {
                        String string = stringStack[--stringsp];
                        // Text is replaced, and the widget redrawn, only when the new string
                        // differs from the current one.
                        if (!string.equals(fr.text)) {
                            fr.text = string;
                            ClientStateManager.flagEntityVisible(fr, -876726735);
                        }

                        continue;
                    }

                    if (1113 == opcode) {
                        fr.fontId = intStack[--intstacksize] * -41409781;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1114) {
                        // Opcode 1114 pops horizontal alignment, vertical alignment and line
                        // height in push order.
                        intstacksize -= 3;
                        fr.textXAlignment = intStack[intstacksize] * -450973247;
                        fr.textYAlignment = intStack[1 + intstacksize] * -170941909;
                        fr.lineHeight = intStack[2 + intstacksize] * 763253715;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (1115 == opcode) {
                        fr.textShadowed = intStack[--intstacksize] == 1;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (1116 == opcode) {
                        fr.outline = intStack[--intstacksize] * -1668867953;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1117) {
                        fr.shadowColor = intStack[--intstacksize] * -403760369;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1118) {
                        fr.flippedVertically = intStack[--intstacksize] == 1;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (1119 == opcode) {
                        fr.flippedHorizontally = intStack[--intstacksize] == 1;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }

                    if (opcode == 1120) {
                        intstacksize -= 2;
                        // Opcode 1120 sets the scrollable content size that opcode 1100 clamps
                        // against.
                        fr.scrollWidth = intStack[intstacksize] * 1929819667;
                        fr.scrollHeight = intStack[intstacksize + 1] * 775982289;
                        ClientStateManager.flagEntityVisible(fr, -876726735);
                        continue;
                    }
                } else if (opcode >= 1200 && opcode < 1300 || opcode >= 2200 && opcode < 2300) {

                	Actor2 fr;
                    if (opcode >= 2000) {
                        opcode -= 1000;
                        fr = AnimatedObject.getWidget(intStack[--intstacksize], -1539885552);
                    } else { fr = flag ? altWidget : widget; }

                    // In this range the widget is flagged before any handler runs, so every opcode
                    // from 1200 to 1299 causes a redraw.
                    ClientStateManager.flagEntityVisible(fr, -876726735);

                    if (1200 == opcode) {
                        intstacksize -= 2;
                        int type = intStack[intstacksize];
                        int colours = intStack[1 + intstacksize];

                        // Pops an item id and a quantity, held in type and colours, and copies the
                        // definition's rotations, offsets and zoom onto the widget.
                        fr.itemId = type * -1546856963;
                        fr.itemQuantity = colours * 754684473;

                        ObjectParams params = Script.loadSpotAnimation(type, 1915127942);
                        fr.rotationX = params.rotationX * -397795025;
                        fr.rotationZ = -642033463 * params.rotationZ;
                        fr.rotationY = -26341497 * params.rotationY;
                        fr.modelOffsetX = -1128029347 * params.offsetX;
                        fr.modelOffsetY = 218112821 * params.offsetY;
                        fr.modelZoom = params.zoom * 226190113;

                        // With a positive width, the zoom is rescaled by dividing by the widget
                        // width; a zero-width widget keeps the definition's zoom, so no division
                        // by zero happens.
                        if (2045727915 * fr.width > 0) fr.modelZoom = fr.modelZoom * 1044550368 / (fr.width * 2045727915) * 273853223;
                        continue;
                    }

                    if (1201 == opcode) {
                        fr.modelType = -629032766;
                        fr.modelId = intStack[--intstacksize] * -858525157;
                        continue;
                    }

                    if (opcode == 1202) {
                        fr.modelType = 1203934499;
                        // Opcode 1202 pops nothing: it takes the model key from the local player's
                        // appearance.
                        fr.modelId = RequestWorker.cacheHandle.appearance.getModelKey((byte) -21) * -858525157;
                        continue;
                    }
                } else if (opcode >= 1300 && opcode < 1400 || opcode >= 2300 && opcode < 2400) {
                    Actor2 fr;
                    if (opcode >= 2000) {
                        opcode -= 1000;
                        fr = AnimatedObject.getWidget(intStack[--intstacksize], -290574521);
                    } else { fr = flag ? altWidget : widget; }

                    if (1300 == opcode) {
                        // The popped slot counts from 1, so 1 to 10 map to action indices 0 to 9.
                        // Out-of-range slots still pop the string, keeping the string stack
                        // balanced.
                        int child = intStack[--intstacksize] - 1;
                        if (child >= 0 && child <= 9) fr.setAction(child, stringStack[--stringsp], -1236328939);
                        else
                            stringsp--;
                        continue;
                    }

                    if (1301 == opcode) {
                        intstacksize -= 2;
                        // Opcode 1301 pops a parent id and child id and stores the looked-up
                        // component, possibly null, as the drag parent.
                        fr.dragParent = VarbitHelper.getChildComponent(intStack[intstacksize], intStack[1 + intstacksize], (byte) -125);
                        continue;
                    }

                    if (1302 == opcode) {
                        fr.dragRenderBehaviour = intStack[--intstacksize] == 1;
                        continue;
                    }

                    if (1303 == opcode) {
                        fr.dragDeadZone = intStack[--intstacksize] * -303362293;
                        continue;
                    }

                    if (1304 == opcode) {
                        fr.dragDeadTime = intStack[--intstacksize] * 171750625;
                        continue;
                    }

                    if (opcode == 1305) {
                        // Opcodes 1305 and 1306 pop strings into opBase and targetVerb; opcode
                        // 1307 removes all actions.
                        fr.opBase = stringStack[--stringsp];
                        continue;
                    }

                    if (1306 == opcode) {
                        fr.targetVerb = stringStack[--stringsp];
                        continue;
                    }

                    if (opcode == 1307) {
                        fr.actions = null;
                        continue;
                    }
                } else {
                    if (opcode >= 1400 && opcode < 1500 || opcode >= 2400 && opcode < 2500) {
                        Actor2 fr;
                        if (opcode >= 2000) {
                            opcode -= 1000;
                            fr = AnimatedObject.getWidget(intStack[--intstacksize], -309411457);
                        } else { fr = flag ? altWidget : widget; }

                        // Listener setup pops the signature string first. On the int stack, from
                        // bottom to top, sit the listener script id, the arguments, and then, when
                        // the signature ends in 'Y', the trigger ids followed by their count.
                        String signature = stringStack[--stringsp];
                        int[] extraArgs = null;

                        // a trailing 'Y' means a list of trigger ids precedes the arguments
                        if (signature.length() > 0 && signature.charAt(signature.length() - 1) == 'Y') {
                            // Triggers are popped from the last index down, so extraArgs keeps
                            // their push order; a count of 0 or less leaves it null.
                            int argCount = intStack[--intstacksize];
                            if (argCount > 0) {
                                extraArgs = new int[argCount];
                                while (argCount-- > 0) extraArgs[argCount] = intStack[--intstacksize];
                            }

                            signature = signature.substring(0, signature.length() - 1);
                        }

                        // Slot 0 will hold the listener's script id, and slots 1 onward the
                        // arguments, one per signature character.
                        Object[] parameters = new Object[signature.length() + 1];

                        // Filled from the last slot backward because the last argument is on top.
                        // Example: signature "is" pops a string into slot 2, then an int into slot
                        // 1.
                        for (int i = parameters.length - 1; i >= 1; i--) {
                            if (signature.charAt(i - 1) == 's') {
                            	parameters[i] = stringStack[--stringsp];
                            } else {
                            	parameters[i] = new Integer(intStack[--intstacksize]);
                            }
                        }

                        // A listener id of -1 stores null, which removes the handler.
                        int listenerScriptId = intStack[--intstacksize];
                        if (-1 != listenerScriptId) {
                        	parameters[0] = new Integer(listenerScriptId);
                        } else {
                        	parameters = null;
                        }

                        // Each opcode from 1400 to 1424 picks one handler field. Opcodes 1407,
                        // 1414 and 1415 also store the trigger list read above.
                        if (opcode == 1400) fr.onClick = parameters;
                        		
                        if (1401 == opcode) fr.onHold = parameters;
                        		
                        if (opcode == 1402) fr.onRelease = parameters;
                        		
                        if (opcode == 1403) fr.onMouseOver = parameters;
                        		
                        if (1404 == opcode) fr.onMouseLeave = parameters;
                        		
                        if (opcode == 1405) fr.onDragStart = parameters;
                        		
                        if (1406 == opcode) fr.onTargetLeave = parameters;
                        		
                        if (opcode == 1407) {
                        	fr.onVarTransmit = parameters;
                        	fr.varTransmitTriggers = extraArgs;
                        }

                        if (1408 == opcode) fr.onTimer = parameters;
                        		
                        if (opcode == 1409) fr.onOp = parameters;
                        		
                        if (opcode == 1410) fr.onDragComplete = parameters;
                        		
                        if (opcode == 1411) fr.onClickRepeat = parameters;
                        		
                        if (1412 == opcode) fr.onMouseRepeat = parameters;
                        		
                        if (opcode == 1414) {
                        	fr.onInvTransmit = parameters;
                        	fr.invTransmitTriggers = extraArgs;
                        }

                        if (1415 == opcode) {
                        	fr.onStatTransmit = parameters;
                        	fr.statTransmitTriggers = extraArgs;
                        }

                        if (opcode == 1416) fr.onTargetEnter = parameters;
                        		
                        if (opcode == 1417) fr.onScroll = parameters;
                        		
                        if (opcode == 1418) fr.onChatTransmit = parameters;
                        		
                        if (1419 == opcode) fr.onKey = parameters;
                        		
                        if (1420 == opcode) fr.onFriendTransmit = parameters;
                        		
                        if (opcode == 1421) fr.onClanTransmit = parameters;
                        		
                        if (opcode == 1422) fr.onMiscTransmit = parameters;
                        		
                        if (opcode == 1423) fr.onDialogAbort = parameters;
                        		
                        if (1424 == opcode) fr.onSubChange = parameters;

                        // Every opcode in this range sets hasListener, whichever handler it
                        // changed.
                        fr.hasListener = true;
                        continue;
                    }

                    if (opcode < 1600) {
                        Actor2 fr = flag ? altWidget : widget;

                        // Opcodes 1500 to 1802 only read from the register widget chosen by the
                        // operand, pushing position, size, hidden state, parent, scroll, text,
                        // model view, item and action values. Opcodes 2500 to 2802 read the same
                        // values from a popped component id.
                        if (opcode == 1500) {
                            intStack[intstacksize++] = 1189477275 * fr.baseX;
                            continue;
                        }

                        if (1501 == opcode) {
                            intStack[intstacksize++] = 1398335543 * fr.baseY;
                            continue;
                        }

                        if (opcode == 1502) {
                            intStack[intstacksize++] = 2045727915 * fr.width;
                            continue;
                        }

                        if (1503 == opcode) {
                            intStack[intstacksize++] = fr.height * -1629420763;
                            continue;
                        }

                        if (1504 == opcode) {
                            intStack[intstacksize++] = fr.hidden ? 1 : 0;
                            continue;
                        }

                        if (1505 == opcode) {
                            intStack[intstacksize++] = 1358493405 * fr.parentId;
                            continue;
                        }
                    } else if (opcode < 1700) {
                        Actor2 fr = flag ? altWidget : widget;

                        if (1600 == opcode) {
                            intStack[intstacksize++] = 770511213 * fr.scrollX;
                            continue;
                        }

                        if (opcode == 1601) {
                            intStack[intstacksize++] = -1719982665 * fr.scrollY;
                            continue;
                        }

                        if (1602 == opcode) {
                            stringStack[stringsp++] = fr.text;
                            continue;
                        }

                        if (1603 == opcode) {
                            intStack[intstacksize++] = 655590427 * fr.scrollWidth;
                            continue;
                        }

                        if (opcode == 1604) {
                            intStack[intstacksize++] = fr.scrollHeight * 136793137;
                            continue;
                        }

                        if (1605 == opcode) {
                            intStack[intstacksize++] = 1240601751 * fr.modelZoom;
                            continue;
                        }

                        if (opcode == 1606) {
                            intStack[intstacksize++] = fr.rotationX * 137892277;
                            continue;
                        }

                        if (1607 == opcode) {
                            intStack[intstacksize++] = fr.rotationY * 1617201639;
                            continue;
                        }

                        if (opcode == 1608) {
                            intStack[intstacksize++] = fr.rotationZ * 426265201;
                            continue;
                        }
                    } else if (opcode < 1800) {
                        Actor2 fr = flag ? altWidget : widget;

                        if (1700 == opcode) {
                            intStack[intstacksize++] = fr.itemId * -988172459;
                            continue;
                        }

                        if (1701 == opcode) {
                            // Quantity is pushed only when an item is set; with item id -1 the
                            // result is 0.
                            if (-1 != fr.itemId * -988172459) intStack[intstacksize++] = fr.itemQuantity * 1911995401;
                            else
                                intStack[intstacksize++] = 0;
                            continue;
                        }

                        if (opcode == 1702) {
                            intStack[intstacksize++] = fr.childIndex * -88893983;
                            continue;
                        }
                    } else if (opcode < 1900) {
                        Actor2 fr = flag ? altWidget : widget;

                        if (opcode == 1800) {
                            // Pushes the target mask that QueuedEntry.getTargetMask derives from
                            // the widget's flags.
                            intStack[intstacksize++] = QueuedEntry.getTargetMask(FriendEntry.getFlags(fr, -154711461), -1892964549);
                            continue;
                        }

						if (opcode == 1801) {
							// The popped action number counts from 1, so 1 reads actions[0].
							int index = intStack[--intstacksize];
							--index;

							// A missing actions array, an index past its end or an empty slot all
							// give an empty string.
							if ((null == fr.actions) || (index >= fr.actions.length) || (null == fr.actions[index])) {
								stringStack[stringsp++] = "";
								continue;
							}

							stringStack[stringsp++] = fr.actions[index];
							continue;
						}

                        if (1802 == opcode) {
                            // A null opBase is pushed as an empty string.
                            if (fr.opBase == null) stringStack[stringsp++] = "";
                            else
                                stringStack[stringsp++] = fr.opBase;

                            continue;
                        }
                    } else if (opcode < 2600) {
                        // The component id is popped once, before the opcode is matched, so every
                        // opcode from 2500 to 2599 consumes one id.
                        Actor2 fr = AnimatedObject.getWidget(intStack[--intstacksize], 355707425);

                        if (opcode == 2500) {
                            intStack[intstacksize++] = 1189477275 * fr.baseX;
                            continue;
                        }

                        if (2501 == opcode) {
                            intStack[intstacksize++] = 1398335543 * fr.baseY;
                            continue;
                        }

                        if (opcode == 2502) {
                            intStack[intstacksize++] = fr.width * 2045727915;
                            continue;
                        }

                        if (opcode == 2503) {
                            intStack[intstacksize++] = -1629420763 * fr.height;
                            continue;
                        }

                        if (2504 == opcode) {
                            intStack[intstacksize++] = fr.hidden ? 1 : 0;
                            continue;
                        }

                        if (opcode == 2505) {
                            intStack[intstacksize++] = 1358493405 * fr.parentId;
                            continue;
                        }
                    } else if (opcode < 2700) {
                        Actor2 fr = AnimatedObject.getWidget(intStack[--intstacksize], -262143391);

                        if (2600 == opcode) {
                            intStack[intstacksize++] = fr.scrollX * 770511213;
                            continue;
                        }

                        if (opcode == 2601) {
                            intStack[intstacksize++] = fr.scrollY * -1719982665;
                            continue;
                        }

                        if (opcode == 2602) {
                            stringStack[stringsp++] = fr.text;
                            continue;
                        }

                        if (opcode == 2603) {
                            intStack[intstacksize++] = 655590427 * fr.scrollWidth;
                            continue;
                        }

                        if (opcode == 2604) {
                            intStack[intstacksize++] = 136793137 * fr.scrollHeight;
                            continue;
                        }

                        if (2605 == opcode) {
                            intStack[intstacksize++] = 1240601751 * fr.modelZoom;
                            continue;
                        }

                        if (2606 == opcode) {
                            intStack[intstacksize++] = fr.rotationX * 137892277;
                            continue;
                        }

                        if (2607 == opcode) {
                            intStack[intstacksize++] = fr.rotationY * 1617201639;
                            continue;
                        }

                        if (opcode == 2608) {
                            intStack[intstacksize++] = fr.rotationZ * 426265201;
                            continue;
                        }
                    } else if (opcode < 2800) {
                        // Ids are popped inside each branch here because opcode 2702 pops an
                        // inventory type instead of a component id.
                        if (opcode == 2700) {
                            Actor2 fr = AnimatedObject.getWidget(intStack[--intstacksize], 1234747086);
                            intStack[intstacksize++] = fr.itemId * -988172459;
                            continue;
                        }

                        if (2701 == opcode) {
                            Actor2 fr = AnimatedObject.getWidget(intStack[--intstacksize], -89747499);
                            if (-1 != -988172459 * fr.itemId) intStack[intstacksize++] = fr.itemQuantity * 1911995401;
                            else
                                intStack[intstacksize++] = 0;
                            continue;
                        }

                        if (2702 == opcode) {
                            int invtype = intStack[--intstacksize];
                            // Opcode 2702 pushes 1 when client.subInterfaces holds an entry under
                            // the popped key, and 0 otherwise.
                            CacheEntry2 type = (CacheEntry2) (client.subInterfaces.get(invtype));
                            if (null != type) intStack[intstacksize++] = 1;
                            else
                                intStack[intstacksize++] = 0;
                            continue;
                        }
                    } else if (opcode < 2900) {
                        Actor2 fr = AnimatedObject.getWidget(intStack[--intstacksize], 507914570);

                        if (opcode == 2800) {
                            intStack[intstacksize++] = QueuedEntry.getTargetMask(FriendEntry.getFlags(fr, -154711461), -1911963363);
                            continue;
                        }

                        if (2801 == opcode) {
                            int index = intStack[--intstacksize];
                            --index;
                            if (null == fr.actions || index >= fr.actions.length || null == fr.actions[index]) {
                                stringStack[stringsp++] = "";
                                continue;
                            }

                            stringStack[stringsp++] = fr.actions[index];
                            continue;
                        }

                        if (opcode == 2802) {
                            if (null == fr.opBase) stringStack[stringsp++] = "";
                            else
                                stringStack[stringsp++] = fr.opBase;

                            continue;
                        }
                    } else if (opcode < 3200) {
                        if (opcode == 3100) {
                            String string = stringStack[--stringsp];
                            // Opcode 3100 shows the popped text through ClientState.openArchive
                            // with type 0 and an empty name, the same call that the friend list
                            // notices below use.
                            ClientState.openArchive(0, "", string, 742660528);
                            continue;
                        }

                        if (3101 == opcode) {
                            intstacksize -= 2;
                            // Opcode 3101 pops two values and passes them, with the local player's
                            // handle, to UiRenderer.setSequence.
                            UiRenderer.setSequence(RequestWorker.cacheHandle, intStack[intstacksize], intStack[intstacksize + 1], (byte) 2);
                            continue;
                        }

                        if (3103 == opcode) {
                            // Opcode 3103 starts packet 169. It then resets the local state of
                            // each sub-interface entry whose type is 0 or 3 and clears the hover
                            // target after flagging it.
                            client.outBuffer.beginPacket(169, -463103069);

                            for (CacheEntry2 player = (CacheEntry2) (client.subInterfaces.first()); null != player; player = (CacheEntry2) client.subInterfaces.next()) {
                                if (-695489 * player.type == 0 || 3 == -695489 * player.type) EntityDefinition.resetLocalState(player, true, -1190257641);
                            }

                            if (null != client.hoverTarget) {
                                ClientStateManager.flagEntityVisible(client.hoverTarget, -876726735);
                                client.hoverTarget = null;
                            }

                            continue;
                        }

                        if (3104 == opcode) {
                            String str = stringStack[--stringsp];

                            // Opcode 3104 reads a typed number. pos marks a leading '-',
                            // multiplier accumulates the value digit by digit, and isNumber
                            // records whether the text checked out.
                            int pos = 0;
                            int result = 0;
                            int multiplier = 0;
                            boolean isNumber = false;
                            int c = str.length();
                            int index = 0;
                            // Each character is checked; any failure stops the scan with isNumber
                            // false, and the packet then carries 0.
                            negative: for (/**/; index < c; index++) {
                                int ch = str.charAt(index);
                                if (0 == index) {
                                    // Only the first character may be a sign: '-' (45) makes the
                                    // digits negative, and '+' (43) is skipped.
                                    if (ch == 45) {
                                        pos = 1;
                                        continue negative;
                                    }

                                    if (43 == ch) continue negative;
                                }

                                // Letters map to values 10 and up, as if in a higher base, but the
                                // check below rejects any value of 10 or more. So only decimal
                                // digits are accepted.
                                if (ch >= 48 && ch <= 57) ch -= 48;
                                else
								if (ch >= 65 && ch <= 90) ch -= 55;
								else
								if (ch >= 97 && ch <= 122) {
									ch -= 87;
								} else {
									isNumber = false;
									break;
								}

								if (ch >= 10) {
									isNumber = false;
									break;
								}

								// Digits are subtracted when negative, so "-12" builds 0, -1, -12,
								// and the most negative int can be reached without overflow.
								if (pos != 0) ch = -ch;
								int result1 = multiplier * 10 + ch;
								// Detects overflow: for "2147483648", 214748364*10+8 wraps
								// negative, dividing by 10 no longer gives the old value, and the
								// text is rejected.
								if (result1 / 10 != multiplier) {
									isNumber = false;
									break;
								}

								isNumber = true;
								multiplier = result1;
                            }

                            // Empty text, a lone sign or any rejected text leaves result at 0;
                            // only accepted text is parsed by ClientStateManager.parseNumber.
                            if (isNumber) result = ClientStateManager.parseNumber(str, (byte) 18);
                            // The value is sent as a single int in packet 8.
                            client.outBuffer.beginPacket(8, -463103069);
                            client.outBuffer.writeInt(result, (byte) 3);
                            continue;
                        }

                        if (3105 == opcode) {
                            String text = stringStack[--stringsp];
                            client.outBuffer.beginPacket(70, -463103069);
                            // Packets 70 and 29 carry a length byte equal to the text length plus
                            // one, followed by the string.
                            client.outBuffer.writeByte(text.length() + 1, -144013435);
                            client.outBuffer.writeString(text, -59286968);
                            continue;
                        }

                        if (opcode == 3106) {
                            String text = stringStack[--stringsp];
                            client.outBuffer.beginPacket(29, -463103069);
                            client.outBuffer.writeByte(text.length() + 1, -144013435);
                            client.outBuffer.writeString(text, -1957751635);
                            continue;
                        }

                        if (3107 == opcode) {
                            // Opcode 3107 pops a world number and a name and passes them to
                            // WorldLoader.handleFriendAction.
                            int world = intStack[--intstacksize];
                            String string = stringStack[--stringsp];
                            WorldLoader.handleFriendAction(world, string, 2142923323);
                            continue;
                        }

                        if (3108 == opcode) {
                            intstacksize -= 3;
                            int x = intStack[intstacksize];
                            int y = intStack[intstacksize + 1];
                            // Opcode 3108 pops x, y and then a component id, which was pushed
                            // last. Opcode 3109 clicks the register widget at the popped x and y
                            // instead.
                            Actor2 fr = AnimatedObject.getWidget(intStack[intstacksize + 2], -470387710);
                            ScriptMessages.clickWidget(fr, x, y, -1914547304);
                            continue;
                        }

						if (3109 == opcode) {
							intstacksize -= 2;
							int x = intStack[intstacksize];
							int y = intStack[1 + intstacksize];
							Actor2 actor = flag ? altWidget : widget;
							ScriptMessages.clickWidget(actor, x, y, -2043586992);
							continue;
						}
                    } else if (opcode < 3300) {
                        if (3200 == opcode) {
                            intstacksize -= 3;
                            int delay = intStack[intstacksize];
                            int sound = intStack[1 + intstacksize];
                            int loopTimes = intStack[intstacksize + 2];
                            // A sound is queued only when the sound volume is non-zero, the sound
                            // id is non-zero and fewer than 50 are queued. Otherwise its three
                            // values are popped and dropped.
                            if (0 != client.soundEffectVolume * -1130095941 && 0 != sound && client.soundCount * -2142849223 < 50) {
                                client.soundDelays[client.soundCount * -2142849223] = delay;
                                client.soundIds[-2142849223 * client.soundCount] = sound;
                                client.soundLoops[client.soundCount * -2142849223] = loopTimes;
                                client.soundEffects[client.soundCount * -2142849223] = null;
                                client.soundPositions[client.soundCount * -2142849223] = 0;
                                // Advances the queue length by one entry.
                                client.soundCount -= 1987508471;
                            }
                            continue;
                        }

                        if (opcode == 3201) {
                            int midi = intStack[--intstacksize];
                            // -1 stops playback unless music is muted. Any other id starts
                            // playback only when it differs from the current song, the music
                            // volume is non-zero and music is not muted.
                            if (midi == -1 && !client.musicMuted) {
                                MusicManager.player.stop(-1827836176);
                                MusicManager.state = -1626051815;
                                MovementHelper.stream = null;
                            } else if (midi != -1 && midi != client.currentSong * 220807987 && 0 != -243785885 * client.musicVolume && !client.musicMuted) SampleHistory.configureGlobals(2, client.archive6, midi, 0, client.musicVolume * -243785885, false, -868568800);
                            // The current song is recorded even when nothing was played, so a
                            // muted or silent request still counts as the current song.
                            client.currentSong = midi * 2046324731;
                            continue;
                        }

						if (opcode == 3202) {
							intstacksize -= 2;
							int song = intStack[intstacksize];
							int trigger = intStack[1 + intstacksize];
							// Opcode 3202 pops two values and passes them to
							// ActionSender.sendCommand.
							ActionSender.sendCommand(song, trigger, (byte) 1);
							continue;
						}
                    } else if (opcode < 3400) {
                        if (3300 == opcode) {
                            // Opcodes 3300 to 3323 push client and player state; reads of per-slot
                            // tables use the popped index directly, without any range check.
                            intStack[intstacksize++] = 1392918005 * client.cycle;
                            continue;
                        }

                        if (opcode == 3301) {
                            intstacksize -= 2;
                            int id = intStack[intstacksize];
                            int slot = intStack[intstacksize + 1];
                            // Pushes -1 when the group is missing or the slot is out of range.
                            intStack[intstacksize++] = lookupArrayValue(id, slot, 66030320);
                            continue;
                        }

                        if (3302 == opcode) {
                            intstacksize -= 2;
                            int id = intStack[intstacksize];
                            int slot = intStack[intstacksize + 1];
                            // Opcodes 3302 and 3314 push 0 instead when the group is missing or
                            // the slot is outside counts.
                            CacheFileChecks group = (CacheFileChecks) CacheFileChecks.cache.get(id);

                            if (group == null) intStack[intstacksize++] = 0;
                            else if (slot >= 0 && slot < group.counts.length) intStack[intstacksize++] = group.counts[slot];
                            else
                                intStack[intstacksize++] = 0;

                            continue;
                        }

                        if (3303 == opcode) {
                            intstacksize -= 2;
                            int id = intStack[intstacksize];
                            int slot = intStack[intstacksize + 1];
                            // Opcodes 3303 and 3315 push CacheFileChecks.sumCountsForKey for the
                            // id and slot.
                            intStack[intstacksize++] = CacheFileChecks.sumCountsForKey(id, slot);
                            continue;
                        }

                        if (3304 == opcode) {
                            int type = intStack[--intstacksize];

                            // Looks the type up in the pool first; on a miss it reads file 5/type
                            // from the archive, decodes it when the bytes exist, and pools the
                            // result.
                            PacketDecoder packetType = (PacketDecoder) PacketDecoder.pool.get(type);

                            if (null != packetType) intStack[intstacksize++] = -2086792977 * packetType.type;
                            else {
                                byte[] bytes = PacketDecoder.archive.getFile(5, type, -2116277785);
                                packetType = new PacketDecoder();

                                if (bytes != null) packetType.load(new Buffer(bytes), (byte) 56);

                                // The entry is pooled even when no bytes were found, so later
                                // lookups of that id reuse the undecoded default.
                                PacketDecoder.pool.put(packetType, type);
                                intStack[intstacksize++] = -2086792977 * packetType.type;
                            }

                            continue;
                        }

                        if (3305 == opcode) {
                            int varp = intStack[--intstacksize];
                            intStack[intstacksize++] = client.currentLevels[varp];
                            continue;
                        }

                        if (3306 == opcode) {
                            int varp = intStack[--intstacksize];
                            intStack[intstacksize++] = client.baseLevels[varp];
                            continue;
                        }

                        if (opcode == 3307) {
                            int id = intStack[--intstacksize];
                            intStack[intstacksize++] = client.experience[id];
                            continue;
                        }

                        if (3308 == opcode) {
                            int plane = -641568475 * client.currentPlane;
                            int baseX = (-74784875 * RequestWorker.cacheHandle.x >> 7) + 1094864529 * client.baseX;
                            int baseY = (-906960355 * RequestWorker.cacheHandle.y >> 7) + client.baseY * -1695938473;
                            // Packs the player's tile as plane << 28 plus x << 14 plus y, with x
                            // and y being the local position shifted right by 7 plus the region
                            // base. Example: plane 1, x 3200, y 3201 give 320867457.
                            intStack[intstacksize++] = (plane << 28) + (baseX << 14) + baseY;
                            continue;
                        }

                        if (3309 == opcode) {
                            int coordinate = intStack[--intstacksize];
                            // Opcode 3309 extracts x with a shift of 14 and a 14-bit mask;
                            // 320867457 gives 3200.
                            intStack[intstacksize++] = coordinate >> 14 & 0x3fff;
                            continue;
                        }

                        if (opcode == 3310) {
                            int coordinate = intStack[--intstacksize];
                            // Opcode 3310 extracts the plane with a shift of 28; 320867457 gives
                            // 1.
                            intStack[intstacksize++] = coordinate >> 28;
                            continue;
                        }

                        if (3311 == opcode) {
                            int coordinate = intStack[--intstacksize];
                            // Opcode 3311 extracts y from the low 14 bits; 320867457 gives 3201.
                            intStack[intstacksize++] = coordinate & 0x3fff;
                            continue;
                        }

                        if (3312 == opcode) {
                            intStack[intstacksize++] = client.membersWorld ? 1 : 0;
                            continue;
                        }

                        if (3313 == opcode) {
                            intstacksize -= 2;
                            // Opcodes 3313 to 3315 mirror 3301 to 3303 but add 32768 to the id,
                            // reaching a second set of groups.
                            int id = 32768 + intStack[intstacksize];
                            int slot = intStack[intstacksize + 1];
                            intStack[intstacksize++] = lookupArrayValue(id, slot, 66030320);
                            continue;
                        }

                        if (3314 == opcode) {
                            intstacksize -= 2;
                            int id = 32768 + intStack[intstacksize];
                            int slot = intStack[intstacksize + 1];
                            CacheFileChecks group = (CacheFileChecks) CacheFileChecks.cache.get(id);

                            if (group == null) intStack[intstacksize++] = 0;
                            else if (slot >= 0 && slot < group.counts.length) intStack[intstacksize++] = group.counts[slot];
                            else
                                intStack[intstacksize++] = 0;

                            continue;
                        }

                        if (opcode == 3315) {
                            intstacksize -= 2;
                            int id = 32768 + intStack[intstacksize];
                            int slot = intStack[intstacksize + 1];
                            intStack[intstacksize++] = CacheFileChecks.sumCountsForKey(id, slot);
                            continue;
                        }

                        if (3316 == opcode) {
                            // Rights below 2 are reported as 0.
                            if (client.rights * -1768816649 >= 2) intStack[intstacksize++] = -1768816649 * client.rights;
                            else
                                intStack[intstacksize++] = 0;

                            continue;
                        }

                        if (3317 == opcode) {
                            intStack[intstacksize++] = client.systemUpdateTimer * 1461023103;
                            continue;
                        }

                        if (opcode == 3318) {
                            intStack[intstacksize++] = client.worldId * -988196861;
                            continue;
                        }

                        if (3321 == opcode) {
                            intStack[intstacksize++] = client.runEnergy * -1704784073;
                            continue;
                        }

                        if (3322 == opcode) {
                            intStack[intstacksize++] = 2128463673 * client.weight;
                            continue;
                        }

                        if (3323 == opcode) {
                            if (client.moderator) intStack[intstacksize++] = 1;
                            else
                                intStack[intstacksize++] = 0;

                            continue;
                        }
                    } else if (opcode < 3500) {
                        if (opcode == 3400) {
                            intstacksize -= 2;
                            int id = intStack[intstacksize];
                            int desired = intStack[intstacksize + 1];

                            // Opcode 3400 pops a config id and a key. It pushes the string paired
                            // with the first matching key, or the config's name when no key
                            // matches.
                            EntityDefinition data = HslColour.loadConfig(id, 1380521370);
                            if ('s' != data.symbol) { }

                            // data is set to null on a match, which is how the check after the
                            // loop knows a value was already pushed.
                            for (int i = 0; i < 1215669055 * data.count; i++) {
                                if (data.intValues[i] == desired) {
                                    stringStack[stringsp++] = data.stringValues[i];
                                    data = null;
                                    break;
                                }
                            }

                            if (data != null) stringStack[stringsp++] = data.name;
                            continue;
                        }

                        if (3408 == opcode) {
                            intstacksize -= 4;
                            // Opcode 3408 pops an expected index, a symbol, a config id and a key;
                            // symbol 115 selects a string result and any other symbol an int.
                            int type = intStack[intstacksize];
                            int symbol = intStack[intstacksize + 1];
                            int id = intStack[intstacksize + 2];
                            int desired = intStack[intstacksize + 3];

                            EntityDefinition data = HslColour.loadConfig(id, 1726274544);

                            // The lookup runs only when both the config's index and its symbol
                            // match the requested ones.
                            if (data.index * 1605431583 == type && symbol == data.symbol) {
                                for (int i = 0; i < 1215669055 * data.count; i++) {
                                    if (data.intValues[i] == desired) {
                                        if (115 == symbol) stringStack[stringsp++] = data.stringValues[i];
                                        else
                                            intStack[intstacksize++] = data.otherValues[i];
                                        data = null;
                                        break;
                                    }
                                }

                                // The else belongs to the inner test, so the default name or depth
                                // is pushed only when no key matched.
                                if (null != data) if (115 == symbol) stringStack[stringsp++] = data.name;
                                else
                                	intStack[intstacksize++] = data.depth * 1648751007;
                                continue;
                            }

                            // When the index or symbol does not match, the result is "null" for
                            // symbol 115 and 0 otherwise.
                            if (115 == symbol) stringStack[stringsp++] = "null";
                            else
                            	intStack[intstacksize++] = 0;
                            continue;
                        }
                    } else if (opcode < 3700) {
                        if (3600 == opcode) {
                            // The friend list state is pushed as -2 for state 0, -1 for state 1,
                            // and otherwise as the friend count.
                            if (0 == client.friendListState * 1132131367) intStack[intstacksize++] = -2;
                            else if (client.friendListState * 1132131367 == 1) intStack[intstacksize++] = -1;
                            else
                                intStack[intstacksize++] = client.friendCount * -1596862531;
                            continue;
                        }

                        if (3601 == opcode) {
                            int id = intStack[--intstacksize];
                            // Friend name, world and rank are given only when the state is 2 and
                            // the index is below the count; otherwise the result is an empty
                            // string or 0.
                            if (2 == 1132131367 * client.friendListState && id < -1596862531 * client.friendCount) stringStack[stringsp++] = client.friends[id].name;
                            else
                                stringStack[stringsp++] = "";
                            continue;
                        }

                        if (3602 == opcode) {
                            int id = intStack[--intstacksize];
                            if (2 == 1132131367 * client.friendListState && id < -1596862531 * client.friendCount) intStack[intstacksize++] = client.friends[id].world * 1946202371;
                            else
                                intStack[intstacksize++] = 0;
                            continue;
                        }

                        if (3603 == opcode) {
                            int id = intStack[--intstacksize];
                            if (client.friendListState * 1132131367 == 2 && id < -1596862531 * client.friendCount) intStack[intstacksize++] = client.friends[id].rank * 185871375;
                            else
                                intStack[intstacksize++] = 0;
                            continue;
                        }

                        if (3604 == opcode) {
                            String message = stringStack[--stringsp];
                            int chatType = intStack[--intstacksize];
                            // Opcode 3604 pops a message, then a chat type, and passes both to
                            // ChatActions.sendRankChange.
                            ChatActions.sendRankChange(message, chatType, -259090256);
                            continue;
                        }

                        if (3605 == opcode) {
                            String name = stringStack[--stringsp];
                            // Opcode 3605 asks to add a friend and skips the request when the name
                            // is null.
                            if (null == name) continue;

                            // The list is full at 200 friends unless membership is 1, and at 400
                            // in every case.
                            if (client.friendCount * -1596862531 >= 200 && 1 != client.membership * 1631183895 || client.friendCount * -1596862531 >= 400) {
                                ClientState.openArchive(0, "", Renderer.friendListFull, -366587803);
                                continue;
                            }

                            // Names are compared in the form given by CacheEntry2.normalizeName; a
                            // name that does not normalise is dropped.
                            String rawName = CacheEntry2.normalizeName(name, client.nameFormat, -641568475);
                            if (rawName == null) continue;

                            // Checks both the current and the previous name of each friend, so an
                            // entry that has since changed name still counts as a duplicate.
                            for (int i = 0; i < client.friendCount * -1596862531; i++) {
                                FriendEntry actor = client.friends[i];

                                String actorRawName = CacheEntry2.normalizeName(actor.name, client.nameFormat, -641568475);
                                if (null != actorRawName && actorRawName.equals(rawName)) {
                                    ClientState.openArchive(0, "", name + Renderer.alreadyOnFriendList, 153821635);
                                    // continue mainloop leaves the search and resumes
                                    // interpreting, so no packet is sent.
                                    continue mainloop;
                                }

								if (null != actor.previousName) {
									String away = CacheEntry2.normalizeName(actor.previousName, client.nameFormat, -641568475);
									if ((away != null) && (away.equals(rawName))) {
										ClientState.openArchive(0, "", name + Renderer.alreadyOnFriendList, -657845548);
										continue mainloop;
									}
								}
                            }

                            // A name that is on the ignore list gets a message asking the user to
                            // remove it from that list first.
                            for (int i = 0; i < client.ignoreCount * 1044238213; i++) {
                                FriendEntry f = client.ignores[i];

                                String fraw = CacheEntry2.normalizeName(f.name, client.nameFormat, -641568475);
                                if (null != fraw && fraw.equals(rawName)) {
                                    ClientState.openArchive(0, "", Renderer.removeFromIgnorePrefix + name + Renderer.removeFromIgnoreSuffix, 124050522);
                                    continue mainloop;
                                }

								if (null != f.previousName) {
									String away = CacheEntry2.normalizeName(f.previousName, client.nameFormat, -641568475);
									if ((away != null) && (away.equals(rawName))) {
										ClientState.openArchive(0, "", Renderer.removeFromIgnorePrefix + name + Renderer.removeFromIgnoreSuffix, -2115525778);
										continue mainloop;
									}
								}
                            }

                            // Adding one's own normalised name is refused with its own message.
                            if (CacheEntry2.normalizeName(RequestWorker.cacheHandle.name, client.nameFormat, -641568475).equals(rawName)) {
                                ClientState.openArchive(0, "", Renderer.cannotAddSelfFriend, 1252407765);
                                continue;
                            }

                            // Packet 108 carries the encoded length of the name followed by the
                            // name.
                            client.outBuffer.beginPacket(108, -463103069);
                            client.outBuffer.writeByte(SoundPlayer.encodedLength(name, (short) -7462), -144013435);
                            client.outBuffer.writeString(name, -209902070);
                            continue;
                        }

                        if (3606 == opcode) {
                            String name = stringStack[--stringsp];
                            RequestWorker.removeEntryByName(name, -2099198031);
                            continue;
                        }

                        if (3607 == opcode) {
                            String name = stringStack[--stringsp];
                            if (name == null) continue;

							// Opcode 3607 asks to add a name to the ignore list. That list is full
							// at 100 entries unless membership is 1, and at 400 in every case.
							if ((client.ignoreCount * 1044238213 >= 100 && (1631183895 * client.membership != 1)) || (client.ignoreCount * 1044238213 >= 400)) {
								ClientState.openArchive(0, "", Renderer.ignoreListFull, -737200693);
								continue;
							}

                            String rawName = CacheEntry2.normalizeName(name, client.nameFormat, -641568475);
                            if (null == rawName) continue;

                            // Duplicate, friend-list and self checks mirror those of opcode 3605,
                            // with the list roles swapped.
                            for (int i = 0; i < client.ignoreCount * 1044238213; i++) {
                                FriendEntry f = client.ignores[i];

                                String fraw = CacheEntry2.normalizeName(f.name, client.nameFormat, -641568475);
                                if (fraw != null && fraw.equals(rawName)) {
                                    ClientState.openArchive(0, "", name + Renderer.alreadyOnIgnoreList, -570537530);
                                    continue mainloop;
                                }

                                if (f.previousName != null) {
                                    String away = CacheEntry2.normalizeName(f.previousName, client.nameFormat, -641568475);
                                    if (null != away && away.equals(rawName)) {
                                        ClientState.openArchive(0, "", name + Renderer.alreadyOnIgnoreList, -262142493);
                                        continue mainloop;
                                    }
                                }
                            }

                            for (int i = 0; i < -1596862531 * client.friendCount; i++) {
                                FriendEntry actor = client.friends[i];

                                String actorRawName = CacheEntry2.normalizeName(actor.name, client.nameFormat, -641568475);
                                if (null != actorRawName && actorRawName.equals(rawName)) {
                                    ClientState.openArchive(0, "", Renderer.removeFromFriendsPrefix + name + Renderer.removeFromFriendsSuffix, 2010797454);
                                    continue mainloop;
                                }

                                if (null != actor.previousName) {
                                    String away = CacheEntry2.normalizeName(actor.previousName, client.nameFormat, -641568475);
                                    if (away != null && away.equals(rawName)) {
                                        ClientState.openArchive(0, "", Renderer.removeFromFriendsPrefix + name + Renderer.removeFromFriendsSuffix, -280961762);
                                        continue mainloop;
                                    }
                                }
                            }

                            if (CacheEntry2.normalizeName(RequestWorker.cacheHandle.name, client.nameFormat, -641568475).equals(rawName)) {
                                ClientState.openArchive(0, "", Renderer.cannotAddSelfIgnore, -2065230877);
                                continue;
                            }

                            // Packet 215 has the same length-then-name layout as packet 108.
                            client.outBuffer.beginPacket(215, -463103069);
                            client.outBuffer.writeByte(SoundPlayer.encodedLength(name, (short) -15919), -144013435);
                            client.outBuffer.writeString(name, 1968465076);
                            continue;
                        }

						if (opcode == 3608) {
							String name = stringStack[--stringsp];
							ByteFrameReader.removeNamedEntry(name, 2127330666);
							continue;
						}

						if (opcode == 3609) {
							String name = stringStack[--stringsp];

							// A name that starts with icon tag 0 or 1 loses its first seven
							// characters before the lookup.
							if ((name.startsWith(AudioStream.getIconTag(0, (byte) -4)))
									|| (name.startsWith(AudioStream.getIconTag(1, (byte) -53)))) {
								name = name.substring(7);
							}

							intStack[intstacksize++] = (ColorBlender.containsName(name, (short) 16256) ? 1 : 0);
							continue;
						}

						if (opcode == 3611) {
							if (null != client.clanChannel) {
								// The clan channel is pushed as the string from
								// Platform.encodeBase37; with no channel the result is empty.
								stringStack[stringsp++] = Platform.encodeBase37(client.clanChannel, (short) -12561);
								continue;
							}

							stringStack[stringsp++] = "";
							continue;
						}

						if (opcode == 3612) {
							if (null != client.clanChannel) {
								// Member counts and per-member values are given only while a clan
								// channel exists and the index is below the member count;
								// otherwise the result is 0 or an empty string.
								intStack[intstacksize++] = (Settings2.clanMemberCount * 336965007);
								continue;
							}

							intStack[intstacksize++] = 0;
							continue;
						}

						if (opcode == 3613) {
							int index = intStack[--intstacksize];

							if ((null == client.clanChannel) || (index >= Settings2.clanMemberCount * 336965007)) {
								stringStack[stringsp++] = "";
								continue;
							}

							stringStack[stringsp++] = VarbitHelper.definitionCache[index].pendingName;
							continue;
						}

						if (opcode == 3614) {
							int member = intStack[--intstacksize];

							if ((null == client.clanChannel) || (member >= Settings2.clanMemberCount * 336965007)) {
								intStack[intstacksize++] = 0;
								continue;
							}

							intStack[intstacksize++] = VarbitHelper.definitionCache[member].pendingIndex * -1368206177;
							continue;
						}

						if (opcode == 3615) {
							int index = intStack[--intstacksize];

							if ((null == client.clanChannel) || (index >= Settings2.clanMemberCount * 336965007)) {
								intStack[intstacksize++] = 0;
								continue;
							}

							intStack[intstacksize++] = VarbitHelper.definitionCache[index].loadFlag;
							continue;
						}

						if (opcode == 3616) {
							intStack[intstacksize++] = CacheFiles.pendingByte;
							continue;
						}

						if (opcode == 3617) {
							String name = stringStack[--stringsp];
							ErrorReporter.handleClanCommand(name, (byte) 75);
							continue;
						}

						if (opcode == 3618) {
							intStack[intstacksize++] = ScriptEvent.clanChatRank;
							continue;
						}

						if (opcode == 3619) {
							String channel = stringStack[--stringsp];
							CacheRegistry.joinChannel(channel, -250807332);
							continue;
						}

						if (opcode == 3620) {
							ClientUtil.resetClientInterface(1256952322);
							continue;
						}

						if (opcode == 3621) {
							// Opcode 3621 pushes -1 when the friend list state is 0, and otherwise
							// the ignore count.
							if (0 == client.friendListState * 1132131367) {
								intStack[intstacksize++] = -1;
								continue;
							}

							intStack[intstacksize++] = 1044238213 * client.ignoreCount;
							continue;
						}

						if (opcode == 3622) {
							int index = intStack[--intstacksize];

							// Ignore names are read only when the state is not 0 and the index is
							// below the ignore count.
							if ((0 == client.friendListState * 1132131367) || (index >= client.ignoreCount * 1044238213)) {
								stringStack[stringsp++] = ("");
								continue;
							}

							stringStack[stringsp++] = client.ignores[index].name;
							continue;
						}

						if (opcode == 3623) {
							String name = stringStack[--stringsp];
							if ((name.startsWith(AudioStream.getIconTag(0, (byte) -26)))
									|| (name.startsWith(AudioStream.getIconTag(1, (byte) -57)))) {
								name = name.substring(7);
							}

							intStack[intstacksize++] = (MapRegionLoader.isOnFriendList(name, 1247176497) ? 1 : 0);
							continue;
						}

						if (opcode == 3624) {
							int index = intStack[--intstacksize];
							// Pushes 1 only when the clan member's name matches the local player's
							// name, ignoring case.
							if ((null == VarbitHelper.definitionCache) || (index >= Settings2.clanMemberCount * 336965007) || (!VarbitHelper.definitionCache[index].pendingName.equalsIgnoreCase(RequestWorker.cacheHandle.name))) {
								intStack[intstacksize++] = 0;
								continue;
							}

							intStack[intstacksize++] = 1;
							continue;
						}

						if (opcode == 3625) {
							if (client.displayName != null) {
								// encode the name in base 37, then decode it back into its display form
								CharSequence displayName = client.displayName;
								// Packs the display name in base 37: letters count 1 to 26
								// regardless of case, digits 27 to 36, and any other character
								// adds 0. Example: "Ab" gives 1*37+2 = 39.
								long encoded = 0L;
								int length = displayName.length();
								for (int i = 0; i < length; i++) {
									encoded *= 37L;
									char ch = displayName.charAt(i);
									if (ch >= 'A' && ch <= 'Z') {
										encoded += (long) (ch + 1 - 65);
									} else if (ch >= 'a' && ch <= 'z') {
										encoded += (long) (1 + ch - 97);
									} else if (ch >= '0' && ch <= '9') {
										encoded += (long) (27 + ch - 48);
									}

									// Encoding stops once the value reaches the shown limit, so
									// long names are cut short.
									if (encoded >= 177917621779460413L) {
										break;
									}
								}

								// Strips trailing zero digits. Example: "ab " encodes to 1443,
								// which is divisible by 37 and becomes 39, so trailing spaces and
								// symbols are dropped.
								for (; 0L == encoded % 37L && encoded != 0L; encoded /= 37L) {}

								// The decoded form keeps only characters that survive the
								// encoding; a null decode becomes an empty string.
								String decoded = NameCodec.decodeBase37(encoded);
								if (null == decoded) {
									decoded = "";
								}

								stringStack[stringsp++] = decoded;
								continue;
							}

							stringStack[stringsp++] = "";
							continue;
						}
					} else if (opcode < 4100) {
						if (4000 == opcode) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[1 + intstacksize];
							// Opcodes 4000 to 4003 pop left then right and push the result. A zero
							// divisor in 4003 or 4011 throws ArithmeticException, which is
							// reported.
							intStack[intstacksize++] = left + right;
							continue;
						}

						if (4001 == opcode) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							intStack[intstacksize++] = left - right;
							continue;
						}

						if (opcode == 4002) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							intStack[intstacksize++] = left * right;
							continue;
						}

						if (opcode == 4003) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							intStack[intstacksize++] = left / right;
							continue;
						}

						if (opcode == 4004) {
							int itemId = intStack[--intstacksize];
							// Opcode 4004 gives a random int from 0 to n-1, and opcode 4005 from 0
							// to n.
							intStack[intstacksize++] = (int) (Math.random() * itemId);
							continue;
						}

						if (opcode == 4005) {
							int itemId = intStack[--intstacksize];
							intStack[intstacksize++] = (int) (Math.random() * (1 + itemId));
							continue;
						}

						if (4006 == opcode) {
							intstacksize -= 5;
							int startValue = intStack[intstacksize];
							int endValue = intStack[intstacksize + 1];
							int startPos = intStack[2 + intstacksize];
							int endPos = intStack[intstacksize + 3];
							int position = intStack[4 + intstacksize];
							// Linear interpolation. Example: values 0 to 100 over positions 10 to
							// 20 at position 15 give 0 + 100*5/10 = 50. Equal start and end
							// positions divide by zero.
							intStack[intstacksize++] = startValue + (endValue - startValue) * (position - startPos) / (endPos - startPos);
							continue;
						}

						if (opcode == 4007) {
							intstacksize -= 2;
							int value = intStack[intstacksize];
							int percent = intStack[1 + intstacksize];
							// Adds a percentage with integer division. Example: 200 and 15 give
							// 200 + 3000/100 = 230.
							intStack[intstacksize++] = value + value * percent / 100;
							continue;
						}

						if (opcode == 4008) {
							intstacksize -= 2;
							int value = intStack[intstacksize];
							int bit = intStack[1 + intstacksize];
							// Opcode 4008 sets the given bit; value 4 with bit 0 gives 5.
							intStack[intstacksize++] = value | 1 << bit;
							continue;
						}

						if (opcode == 4009) {
							intstacksize -= 2;
							int value = intStack[intstacksize];
							int bit = intStack[intstacksize + 1];
							// -1 minus (1 << bit) is the mask with only that bit clear. Example:
							// value 7 with bit 1 gives 5.
							intStack[intstacksize++] = value & -1 - (1 << bit);
							continue;
						}

						if (opcode == 4010) {
							intstacksize -= 2;
							int value = intStack[intstacksize];
							int bit = intStack[1 + intstacksize];
							// Opcode 4010 pushes 1 when the bit is set and 0 otherwise.
							intStack[intstacksize++] = ((value & 1 << bit) != 0) ? 1 : 0;
							continue;
						}

						if (opcode == 4011) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							intStack[intstacksize++] = left % right;
							continue;
						}

						if (4012 == opcode) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							// A zero base gives 0 even for exponent 0. The double result is cast
							// to int, so it saturates at the int limits.
							if (left == 0) {
								intStack[intstacksize++] = 0;
								continue;
							}

							intStack[intstacksize++] = (int) Math.pow(left, right);
							continue;
						}

						if (opcode == 4013) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							if (left == 0) {
								intStack[intstacksize++] = 0;
								continue;
							}

							// For a root, a zero root index gives Integer.MAX_VALUE. Otherwise the
							// result is pow(left, 1/right) truncated, so 16 and 2 give 4.
							if (right == 0) {
								intStack[intstacksize++] = Integer.MAX_VALUE;
								continue;
							}

							intStack[intstacksize++] = (int) Math.pow(left, 1.0D / right);
							continue;
						}

						if (4014 == opcode) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							intStack[intstacksize++] = left & right;
							continue;
						}

						if (4015 == opcode) {
							intstacksize -= 2;
							int left = intStack[intstacksize];
							int right = intStack[intstacksize + 1];
							intStack[intstacksize++] = left | right;
							continue;
						}
					} else if (opcode < 4200) {
						if (opcode == 4100) {
							String str = stringStack[--stringsp];
							int i = intStack[--intstacksize];
							// Opcode 4100 appends the popped int to the popped string in decimal
							// form.
							stringStack[stringsp++] = str + i;
							continue;
						}

						if (opcode == 4101) {
							stringsp -= 2;
							String str1 = stringStack[stringsp];
							String str2 = stringStack[1 + stringsp];
							stringStack[stringsp++] = str1 + str2;
							continue;
						}

						if (opcode == 4102) {
							String str = stringStack[--stringsp];
							int i = intStack[--intstacksize];
							String s1 = str;

							String s2 = null;

							// Negative numbers use their normal decimal form; zero and positive
							// numbers get a leading '+'.
							if (i < 0) s2 = Integer.toString(i);
                            else {
								// count is the number of digits plus one for the sign. Example:
								// 305 raises count from 2 to 4 and produces "+305".
								int count = 2;
								for (int rest = i / 10; 0 != rest; rest /= 10) count++;

								int remaining = i;
								char[] cs = new char[count];
								
								cs[0] = '+';
								
								// Digits are filled from the last position back to position 1; 0
								// gives "+0".
								for (int pos = count - 1; pos > 0; pos--) {
									i = remaining;
									remaining /= 10;
									int digit = i - remaining * 10;
									if (digit >= 10) cs[pos] = (char) (digit + 87);
									else
										cs[pos] = (char) (digit + 48);
								}
								
								s2 = new String(cs);
							}
							
							stringStack[stringsp++] = s1 + s2;
							continue;
						}

						if (opcode == 4103) {
							String str = stringStack[--stringsp];
							// Opcode 4103 lowercases using the default locale.
							stringStack[stringsp++] = str.toLowerCase();
							continue;
						}

						if (opcode == 4104) {
							// The popped value counts days from an offset of 11745 days after the
							// epoch; times 86400000 gives milliseconds.
							long time = (86400000L * (11745L + intStack[--intstacksize]));
							calendar.setTime(new Date(time));
							// Calendar fields 5, 2 and 1 are day of month, month from 0, and year,
							// giving text such as "5-Mar-" followed by the year.
							int day = calendar.get(5);

							int month = calendar.get(2);
							int year = calendar.get(1);
							stringStack[stringsp++] = day + "-" + MONTH_NAMES[month] + "-" + year;
							continue;
						}

						if (4105 == opcode) {
							stringsp -= 2;
							String str1 = stringStack[stringsp];
							String str2 = stringStack[1 + stringsp];
							// The first string is chosen unless the local player's appearance
							// exists and is female.
							if (null == RequestWorker.cacheHandle.appearance || !RequestWorker.cacheHandle.appearance.female) stringStack[stringsp++] = str1;
                            else
                                stringStack[stringsp++] = str2;

                            continue;
                        }

                        if (4106 == opcode) {
                            int i = intStack[--intstacksize];
                            stringStack[stringsp++] = Integer.toString(i);
                            continue;
                        }

                        if (4107 == opcode) {
                            stringsp -= 2;
                            // Reserves the result slot before comparing; the result is written
                            // there at the end instead of being pushed.
                            int i = intstacksize++;
                            CharSequence sequence = stringStack[stringsp];
                            CharSequence sequence2 = stringStack[stringsp + 1];
                            int language = 1076739199 * client.language;
                            int len1 = sequence.length();
                            int len2 = sequence2.length();
                            int result = 0;
                            int pos1 = 0;

                            int pos2 = 0;
                            
                            char prev1 = '\0';
                            char prev2 = '\0';
                            
                            // Compares the two strings in the language's sort order. A character
                            // that expands into two is handled by carrying its second character in
                            // prev1 or prev2 to the next round.
                            compare: while (true) {
                                // Subtracting a pending character keeps the string from counting
                                // as used up while that character waits, so the test means used up
                                // with nothing pending.
                                if ((pos1 - prev1 >= len1) && (pos2 - prev2 >= len2)) {
                                    // both strings exhausted: break ties by plain characters, then by length
                                    int min = Math.min(len1, len2);
                                    for (int index = 0; index < min; index++) {
                                        char char1 = sequence.charAt(index);
                                        char char2 = sequence2.charAt(index);
                                        if (char2 != char1 && Character.toUpperCase(char1) != Character.toUpperCase(char2)) {
                                            char lower1 = Character.toLowerCase(char1);
                                            char lower2 = Character.toLowerCase(char2);
                                            if (lower2 != lower1) {
                                                result = CharOrder.getSortKey(lower1, language, -1941745720) - CharOrder.getSortKey(lower2, language, -2071045407);
                                                break compare;
                                            }
                                        }
                                    }

                                    // With no difference in sort order, the longer string sorts
                                    // later.
                                    int lengthDifference = len1 - len2;
                                    if (0 == lengthDifference) {
                                        for (int index = 0; index < min; index++) {
                                            char char1 = sequence.charAt(index);
                                            char char2 = sequence2.charAt(index);
                                            if (char1 != char2) {
                                                result = CharOrder.getSortKey(char1, language, -1905242164) - CharOrder.getSortKey(char2, language, -2050900332);
                                                break compare;
                                            }
                                        }

                                        // Equal length with no differing characters makes the
                                        // strings equal.
                                        result = 0;
                                        break;
                                    }

                                    result = lengthDifference;
                                    break;
                                }

                                // Only the first string ran out, so it sorts first.
                                if (pos1 - prev1 >= len1) {
                                    result = -1;
                                    break;
                                }
                                
                                if (pos2 - prev2 >= len2) {
                                    result = 1;
                                    break;
                                }
                                
                                char char1;
                                // A pending expansion character is used before the next character
                                // is read.
                                if (prev1 != '\0') {
                                    char1 = prev1;
                                    prev1 = '\0';
                                } else {
                                    char1 = sequence.charAt(pos1++);
                                }
                                
                                char char2;
                                if (prev2 != '\0') {
                                    char2 = prev2;
                                    prev2 = '\0';
                                } else {
                                    char2 = sequence2.charAt(pos2++);
                                }
                                
                                // Records any second character that this character expands into,
                                // for the next round.
                                prev1 = ColorBlender.expandChar(char1, -436565261);
                                prev2 = ColorBlender.expandChar(char2, -581783294);
                                
                                char1 = ArrowSprites.normalizeChar(char1, language, -1869476456);
                                char2 = ArrowSprites.normalizeChar(char2, language, -1872916247);
                                // Characters that match after normalisation, or differ only in
                                // case, are skipped.
                                if (char1 == char2 || Character.toUpperCase(char1) == Character.toUpperCase(char2)) continue;

                                char1 = Character.toLowerCase(char1);
                                char2 = Character.toLowerCase(char2);
                                // Characters that still differ decide the order through their sort
                                // keys.
                                if (char1 != char2) {
                                    result = CharOrder.getSortKey(char1, language, -2132917840) - CharOrder.getSortKey(char2, language, -2015212921);
                                    break;
                                }
                            }

                            // Only the sign of result is kept, as -1, 0 or 1.
                            int c;
                            if (result > 0) c = 1;
							else if (result < 0) c = -1;
							else {
								c = 0;
							}
                            intStack[i] = c;
                            continue;
                        }

                        if (4108 == opcode) {
                            String s = stringStack[--stringsp];
                            intstacksize -= 2;
                            int spriteId = intStack[intstacksize];
                            int fontId = intStack[intstacksize + 1];

                            // Loads and decodes the font from archive 13 on every call, then
                            // passes the string and the value held in spriteId to countLines.
                            // Opcode 4109 does the same for getMaxLineWidth.
                            byte[] data = CacheNode.archive13.getFile(fontId, 0, -2087920609);
                            TransparentSprite font = new TransparentSprite(data);
                            intStack[intstacksize++] = font.countLines(s, spriteId);
                            continue;
                        }

                        if (4109 == opcode) {
                            String s = stringStack[--stringsp];
                            intstacksize -= 2;
                            int spriteId = intStack[intstacksize];
                            int fontId = intStack[intstacksize + 1];

                            byte[] data = CacheNode.archive13.getFile(fontId, 0, -2098104900);
                            TransparentSprite font = new TransparentSprite(data);
                            intStack[intstacksize++] = font.getMaxLineWidth(s, spriteId);
                            continue;
                        }

                        if (4110 == opcode) {
                            stringsp -= 2;
                            String str1 = stringStack[stringsp];
                            String str2 = stringStack[1 + stringsp];
                            // Chooses the first string when the popped int is exactly 1, and the
                            // second otherwise.
                            if (intStack[--intstacksize] == 1) stringStack[stringsp++] = str1;
                            else
                                stringStack[stringsp++] = str2;
                            continue;
                        }

                        if (opcode == 4111) {
                            String s = stringStack[--stringsp];
                            stringStack[stringsp++] = TextWrapper.escapeTags(s);
                            continue;
                        }

                        if (4112 == opcode) {
                            String str = stringStack[--stringsp];
                            int i = intStack[--intstacksize];
                            stringStack[stringsp++] = str + (char) i;
                            continue;
                        }

                        if (4113 == opcode) {
                            int i = intStack[--intstacksize];
                            // Opcode 4113 pushes Widget.isValidChar for the popped char code.
                            intStack[intstacksize++] = Widget.isValidChar((char) i, 2119322898) ? 1 : 0;
                            continue;
                        }

                        if (opcode == 4114) {
                            int i = intStack[--intstacksize];
                            char c = (char) i;
                            // Only ASCII letters and digits count here; opcode 4115 accepts only
                            // ASCII letters.
                            intStack[intstacksize++] = ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) ? 1 : 0;
                            continue;
                        }

                        if (4115 == opcode) {
                            int i = intStack[--intstacksize];
                            char c = (char) i;
                            intStack[intstacksize++] = ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) ? 1 : 0;
                            continue;
                        }

                        if (opcode == 4116) {
                            int i = intStack[--intstacksize];
                            intStack[intstacksize++] = CacheRunner.isDigit((char) i, (byte) 78) ? 1 : 0;
                            continue;
                        }

                        if (opcode == 4117) {
                            String s = stringStack[--stringsp];

                            // A null string has length 0.
                            if (null != s) intStack[intstacksize++] = s.length();
                            else
                                intStack[intstacksize++] = 0;
                            continue;
                        }

                        if (opcode == 4118) {
                            String s = stringStack[--stringsp];
                            intstacksize -= 2;
                            int from = intStack[intstacksize];
                            int to = intStack[intstacksize + 1];
                            // Out-of-range bounds throw StringIndexOutOfBoundsException, which is
                            // reported.
                            stringStack[stringsp++] = s.substring(from, to);
                            continue;
                        }

                        if (4119 == opcode) {
                            String str = stringStack[--stringsp];
                            StringBuilder nocol = new StringBuilder(str.length());
                            
                            boolean col = false;
                            
                            // Drops every character from '<' through the next '>'. Example:
                            // "<col=ff0000>Hi</col>" becomes "Hi"; an unclosed '<' drops the rest
                            // of the string.
                            for (int i = 0; i < str.length(); i++) {
                                char c = str.charAt(i);
                                
                                if ('<' == c) col = true;
                                else if (c == '>') col = false;
                                else if (!col) nocol.append(c);
                            }
                            
                            stringStack[stringsp++] = nocol.toString();
                            continue;
                        }

                        if (4120 == opcode) {
                            String s = stringStack[--stringsp];
                            int i = intStack[--intstacksize];
                            // Pushes the index of the first matching character code, or -1 when it
                            // is absent.
                            intStack[intstacksize++] = s.indexOf(i);
                            continue;
                        }
                    } else if (opcode < 4300) {
                        if (opcode == 4200) {
                            int id = intStack[--intstacksize];
                            // Opcodes 4200 to 4207 read fields of the definition returned by
                            // Script.loadSpotAnimation.
                            stringStack[stringsp++] = Script.loadSpotAnimation(id, 1270302769).name;
                            continue;
                        }

                        if (4201 == opcode) {
                            intstacksize -= 2;
                            int npcId = intStack[intstacksize];
                            int op = intStack[intstacksize + 1];
                            ObjectParams type = Script.loadSpotAnimation(npcId, -31688600);

                            // Options count from 1 to 5; any other number or an empty slot gives
                            // an empty string.
                            if (op >= 1 && op <= 5 && type.groundActions[op - 1] != null) stringStack[stringsp++] = type.groundActions[op - 1];
                            else
                                stringStack[stringsp++] = "";
                            continue;
                        }

                        if (opcode == 4202) {
                            intstacksize -= 2;
                            int npcId = intStack[intstacksize];
                            int op = intStack[1 + intstacksize];
                            ObjectParams type = Script.loadSpotAnimation(npcId, 416555793);

                            if (op >= 1 && op <= 5 && null != type.actions[op - 1]) stringStack[stringsp++] = type.actions[op - 1];
                            else
                                stringStack[stringsp++] = "";
                            continue;
                        }

                        if (opcode == 4203) {
                            int npcId = intStack[--intstacksize];
                            // Opcode 4203 pushes the value field, and opcode 4204 pushes 1 when
                            // stackMode is 1.
                            intStack[intstacksize++] = Script.loadSpotAnimation(npcId, 1337877351).value * -1862088923;
                            continue;
                        }

                        if (4204 == opcode) {
                            int npcId = intStack[--intstacksize];
                            intStack[intstacksize++] = Script.loadSpotAnimation(npcId, 368258841).stackMode * -286892689 == 1 ? 1 : 0;
                            continue;
                        }

                        if (opcode == 4205) {
                            int npcId = intStack[--intstacksize];
                            ObjectParams type = Script.loadSpotAnimation(npcId, -825257195);
                            // With no noteTemplate and a valid noteLink, the linked id is pushed;
                            // otherwise the id itself is pushed.
                            if (-464753863 * type.noteTemplate == -1 && type.noteLink * 1618554367 >= 0) intStack[intstacksize++] = 1618554367 * type.noteLink;
                            else
                                intStack[intstacksize++] = npcId;
                            continue;
                        }

                        if (4206 == opcode) {
                            int npcId = intStack[--intstacksize];
                            ObjectParams type = Script.loadSpotAnimation(npcId, 397616318);
                            // The reverse direction: a definition with a noteTemplate and a valid
                            // noteLink yields the linked id.
                            if (type.noteTemplate * -464753863 >= 0 && 1618554367 * type.noteLink >= 0) intStack[intstacksize++] = type.noteLink * 1618554367;
                            else
                                intStack[intstacksize++] = npcId;
                            continue;
                        }

                        if (opcode == 4207) {
                            int npcId = intStack[--intstacksize];
                            // Pushes 1 for members-only definitions and 0 otherwise.
                            intStack[intstacksize++] = Script.loadSpotAnimation(npcId, 1255832232).members ? 1 : 0;
                            continue;
                        }
                    } else if (opcode < 5100) {
                        if (5000 == opcode) {
                            // Opcode 5000 pushes the public chat mode.
                            intStack[intstacksize++] = 421832617 * client.publicChatMode;
                            continue;
                        }

						if (5001 == opcode) {
							intstacksize -= 3;
							client.publicChatMode = 793308313 * intStack[intstacksize];
							// Opcode 5001 pops public mode, a tier id and trade mode. An unknown
							// tier id falls back to LegacyTier.ONE before all three are sent in
							// packet 150.
							ThreadUtil.ownerLoader = LegacyTier.forId(intStack[intstacksize + 1]);

							if (ThreadUtil.ownerLoader == null) {
								ThreadUtil.ownerLoader = LegacyTier.ONE;
							}

							client.tradeChatMode = intStack[intstacksize + 2] * -1552858145;

							client.outBuffer.beginPacket(150, -463103069);
							client.outBuffer.writeByte(421832617 * client.publicChatMode, -144013435);
							client.outBuffer.writeByte(ThreadUtil.ownerLoader.id * -72494031, -144013435);
							client.outBuffer.writeByte(client.tradeChatMode * -544196577, -144013435);
							continue;
						}

						if (5002 == opcode) {
							// Opcode 5002 pops a string and two ints and sends packet 82.
							String setting = stringStack[--stringsp];

							intstacksize -= 2;

							int estimated = intStack[intstacksize];
							int worldFlags = intStack[intstacksize + 1];

							client.outBuffer.beginPacket(82, -463103069);
							// The length byte counts the string's encoded length plus the 2 bytes
							// that follow it.
							client.outBuffer.writeByte(2 + SoundPlayer.encodedLength(setting, (short) 25387), -144013435);
							client.outBuffer.writeString(setting, 303946306);
							// The second value is sent reduced by one.
							client.outBuffer.writeByte(estimated - 1, -144013435);
							client.outBuffer.writeByte(worldFlags, -144013435);
							continue;
						}

						if (5003 == opcode) {
							// Opcode 5003 pushes the chat message at the popped slot; slot 100 or
							// more, or an empty slot, gives an empty string.
							int index = intStack[--intstacksize];
							String word = null;

							if (index < 100) {
								word = client.chatMessages[index];
							}

							if (word == null) {
								word = "";
							}

							stringStack[stringsp++] = word;
							continue;
						}

						if (5004 == opcode) {
							int index = intStack[--intstacksize];
							int cycle = -1;

							// The type is given only for a slot that holds text. Otherwise the
							// result is -1.
							if ((index < 100) && (null != client.chatMessages[index])) {
								cycle = client.chatTypes[index];
							}

							intStack[intstacksize++] = cycle;
							continue;
						}

						if (opcode == 5005) {
							// Pushes -1 when no tier is set, and otherwise the tier's id.
							if (null == ThreadUtil.ownerLoader) {
								intStack[intstacksize++] = -1;
								continue;
							}

							intStack[intstacksize++] = -72494031 * ThreadUtil.ownerLoader.id;
							continue;
						}

						if (opcode == 5008) {
							String cmd = stringStack[--stringsp];

							// Text starting with "::" is run as a client command and not sent as
							// chat.
							if (cmd.startsWith("::")) {
								CacheEntry2.runCommand(cmd, 1562034162);
								continue;
							}

							// Prefixes are matched on a lowercase copy, but removed from cmd
							// itself, so the message keeps its original case.
							String rawCmd = cmd.toLowerCase();
							int scrollableTab = 0;
							int isUpdating = 0;

							// The first matching colour prefix sets a colour code from 0 to 11.
							// Example: text starting with Renderer.colourRed sends colour 1 with
							// the prefix removed.
							if (rawCmd.startsWith(Renderer.colourYellow)) {
								scrollableTab = 0;
								cmd = cmd.substring(Renderer.colourYellow.length());
							} else if (rawCmd.startsWith(Renderer.colourRed)) {
								scrollableTab = 1;
								cmd = cmd.substring(Renderer.colourRed.length());
							} else if (rawCmd.startsWith(Renderer.colourGreen)) {
								scrollableTab = 2;
								cmd = cmd.substring(Renderer.colourGreen.length());
							} else if (rawCmd.startsWith(Renderer.colourCyan)) {
								scrollableTab = 3;
								cmd = cmd.substring(Renderer.colourCyan.length());
							} else if (rawCmd.startsWith(Renderer.colourPurple)) {
								scrollableTab = 4;
								cmd = cmd.substring(Renderer.colourPurple.length());
							} else if (rawCmd.startsWith(Renderer.colourWhite)) {
								scrollableTab = 5;
								cmd = cmd.substring(Renderer.colourWhite.length());
							} else if (rawCmd.startsWith(Renderer.colourFlash1)) {
								scrollableTab = 6;
								cmd = cmd.substring(Renderer.colourFlash1.length());
							} else if (rawCmd.startsWith(Renderer.colourFlash2)) {
								scrollableTab = 7;
								cmd = cmd.substring(Renderer.colourFlash2.length());
							} else if (rawCmd.startsWith(Renderer.colourFlash3)) {
								scrollableTab = 8;
								cmd = cmd.substring(Renderer.colourFlash3.length());
							} else if (rawCmd.startsWith(Renderer.colourGlow1)) {
								scrollableTab = 9;
								cmd = cmd.substring(Renderer.colourGlow1.length());
							} else if (rawCmd.startsWith(Renderer.colourGlow2)) {
								scrollableTab = 10;
								cmd = cmd.substring(Renderer.colourGlow2.length());
							} else if (rawCmd.startsWith(Renderer.colourGlow3)) {
								scrollableTab = 11;
								cmd = cmd.substring(Renderer.colourGlow3.length());
							} else if (0 != 1076739199 * client.language) {
								if (rawCmd.startsWith(Renderer.localColourYellow)) {
									scrollableTab = 0;
									cmd = cmd.substring(Renderer.localColourYellow.length());
								} else if (rawCmd.startsWith(Renderer.localColourRed)) {
									scrollableTab = 1;
									cmd = cmd.substring(Renderer.localColourRed.length());
								} else if (rawCmd.startsWith(Renderer.localColourGreen)) {
									scrollableTab = 2;
									cmd = cmd.substring(Renderer.localColourGreen.length());
								} else if (rawCmd.startsWith(Renderer.localColourCyan)) {
									scrollableTab = 3;
									cmd = cmd.substring(Renderer.localColourCyan.length());
								} else if (rawCmd.startsWith(Renderer.localColourPurple)) {
									scrollableTab = 4;
									cmd = cmd.substring(Renderer.localColourPurple.length());
								} else if (rawCmd.startsWith(Renderer.localColourWhite)) {
									scrollableTab = 5;
									cmd = cmd.substring(Renderer.localColourWhite.length());
								} else if (rawCmd.startsWith(Renderer.localColourFlash1)) {
									scrollableTab = 6;
									cmd = cmd.substring(Renderer.localColourFlash1.length());
								} else if (rawCmd.startsWith(Renderer.localColourFlash2)) {
									scrollableTab = 7;
									cmd = cmd.substring(Renderer.localColourFlash2.length());
								} else if (rawCmd.startsWith(Renderer.localColourFlash3)) {
									scrollableTab = 8;
									cmd = cmd.substring(Renderer.localColourFlash3.length());
								} else if (rawCmd.startsWith(Renderer.localColourGlow1)) {
									scrollableTab = 9;
									cmd = cmd.substring(Renderer.localColourGlow1.length());
								} else if (rawCmd.startsWith(Renderer.localColourGlow2)) {
									scrollableTab = 10;
									cmd = cmd.substring(Renderer.localColourGlow2.length());
								} else if (rawCmd.startsWith(Renderer.localColourGlow3)) {
									scrollableTab = 11;
									cmd = cmd.substring(Renderer.localColourGlow3.length());
								}
							}

							// Lowercases again after removing the colour prefix so the effect
							// prefix is matched at the new start.
							rawCmd = cmd.toLowerCase();

							// The effect prefixes map to codes 1 to 5; without one the code stays
							// 0.
							if (rawCmd.startsWith(Renderer.effectWave)) {
								isUpdating = 1;
								cmd = cmd.substring(Renderer.effectWave.length());
							} else if (rawCmd.startsWith(Renderer.effectWave2)) {
								isUpdating = 2;
								cmd = cmd.substring(Renderer.effectWave2.length());
							} else if (rawCmd.startsWith(Renderer.effectShake)) {
								isUpdating = 3;
								cmd = cmd.substring(Renderer.effectShake.length());
							} else if (rawCmd.startsWith(Renderer.effectScroll)) {
								isUpdating = 4;
								cmd = cmd.substring(Renderer.effectScroll.length());
							} else if (rawCmd.startsWith(Renderer.effectSlide)) {
								isUpdating = 5;
								cmd = cmd.substring(Renderer.effectSlide.length());
							} else if (1076739199 * client.language != 0) {
								if (rawCmd.startsWith(Renderer.localEffectWave)) {
									isUpdating = 1;
									cmd = cmd.substring(Renderer.localEffectWave.length());
								} else if (rawCmd.startsWith(Renderer.localEffectWave2)) {
									isUpdating = 2;
									cmd = cmd.substring(Renderer.localEffectWave2.length());
								} else if (rawCmd.startsWith(Renderer.localEffectShake)) {
									isUpdating = 3;
									cmd = cmd.substring(Renderer.localEffectShake.length());
								} else if (rawCmd.startsWith(Renderer.localEffectScroll)) {
									isUpdating = 4;
									cmd = cmd.substring(Renderer.localEffectScroll.length());
								} else if (rawCmd.startsWith(Renderer.localEffectSlide)) {
									isUpdating = 5;
									cmd = cmd.substring(Renderer.localEffectSlide.length());
								}
							}

							// Writes a zero size byte as a placeholder. writeSizeByte later fills
							// in the number of bytes written after it.
							client.outBuffer.beginPacket(235, -463103069);
							client.outBuffer.writeByte(0, -144013435);
							int sizeStart = 900571545 * client.outBuffer.offset;
							client.outBuffer.writeByte(scrollableTab, -144013435);
							client.outBuffer.writeByte(isUpdating, -144013435);
							TextEncoder.writeString(client.outBuffer, cmd);
							// The size covers the colour, the effect and the encoded text, all
							// measured from sizeStart.
							client.outBuffer.writeSizeByte(900571545 * client.outBuffer.offset - sizeStart, (byte) -1);
							continue;
						}

						if (5009 == opcode) {
							stringsp -= 2;
							// Opcode 5009 pops a recipient, held in cmd, and then the message.
							String cmd = stringStack[stringsp];
							String message = stringStack[1 + stringsp];

							// Packet 132 uses a two-byte size placeholder, filled by
							// writeSizeShort once the recipient and the encoded message are
							// written.
							client.outBuffer.beginPacket(132, -463103069);
							client.outBuffer.writeShort(0, (byte) 67);
							int sizeStart = 900571545 * client.outBuffer.offset;
							client.outBuffer.writeString(cmd, 486804423);
							TextEncoder.writeString(client.outBuffer, message);
							client.outBuffer.writeSizeShort(client.outBuffer.offset * 900571545 - sizeStart, 724126808);
							continue;
						}

						if (5010 == opcode) {
							int index = intStack[--intstacksize];

							String token = null;

							// Opcodes 5010 and 5011 read chat names and tags; slots of 100 or
							// more, or empty slots, give an empty string.
							if (index < 100) {
								token = client.chatNames[index];
							}

							if (token == null) {
								token = "";
							}

							stringStack[stringsp++] = token;
							continue;
						}

						if (5011 == opcode) {
							int cmd = intStack[--intstacksize];

							String token = null;

							if (cmd < 100) {
								token = client.chatTags[cmd];
							}

							if (token == null) {
								token = "";
							}

							stringStack[stringsp++] = token;
							continue;
						}

						if (opcode == 5015) {
							String username;
							// Pushes an empty string when the player handle or its name is
							// missing.
							if ((null != RequestWorker.cacheHandle) && (null != RequestWorker.cacheHandle.name)) {
								username = RequestWorker.cacheHandle.name;
							} else {
								username = "";
							}

							stringStack[stringsp++] = username;
							continue;
						}

						if (opcode == 5016) {
							intStack[intstacksize++] = -544196577 * client.tradeChatMode;
							continue;
						}

						if (opcode == 5017) {
							intStack[intstacksize++] = -212907611 * client.chatMessageCount;
							continue;
						}
                    }
                }

                // Reached by any opcode that no branch handled; the exception is reported like any
                // other failure.
                throw new IllegalStateException();
            }
        } catch (Exception ex) {
            // The report lists the current script's uid, then each caller's uid from innermost to
            // outermost, then the last opcode. Example: running 12 called from 7 while at opcode
            // 40 gives "12 7 40".
            StringBuilder sb = new StringBuilder(30);

            sb.append("").append(script.uid).append(" ");

            for (int stackdepth = callDepth * -1610080929 - 1; stackdepth >= 0; stackdepth--) {
                sb.append("").append(callStack[stackdepth].sceneLoader.uid).append(" ");
            }

            sb.append("").append(opcode);
            reportError(sb.toString(), ex, 1659957708);
        }

    }

    /**
     * Returns at once while a widget is dragged or focused. With the menu open it handles closing
     * or choosing an option; otherwise a click may start a drag, run the last option or open the
     * menu.
     */
    static final void processClientInput(int junk) {
        if (SceneBuilder2.draggedWidget != null) return;
		if (client.focusedWidget != null) return;

        int clickType = GameConfig.clickType * 1818245093;
        if (client.menuOpen) {
            if (clickType != 1) {
			    // Without a click, the menu closes once the mouse is more than 10 pixels outside
			    // the rectangle given by FriendEntry.menuX, Script.lastPacketId,
			    // CacheFiles.streamCount and MenuSize.menuHeight.
			    int mouseX = GameConfig.mouseX * 1803450017;
			    int mouseY = GameConfig.mouseY * 622311019;
			    // close the menu once the mouse has left its area
			    if (!((mouseX >= -1042895341 * FriendEntry.menuX - 10) && (mouseX <= -1042895341 * FriendEntry.menuX + -516104225 * CacheFiles.streamCount + 10) && (mouseY >= 1882830667 * Script.lastPacketId - 10) && (mouseY <= 1882830667 * Script.lastPacketId + MenuSize.menuHeight * 1352814499 + 10))) {
                    client.menuOpen = false;
                    UiRenderer.invalidateRegion(FriendEntry.menuX * -1042895341, Script.lastPacketId * 1882830667, -516104225 * CacheFiles.streamCount, MenuSize.menuHeight * 1352814499, 989167030);
                }
            }

            // A click while the menu is open always closes it, whether or not an option was hit.
            if (1 == clickType) {
                int x = FriendEntry.menuX * -1042895341;
                int y = Script.lastPacketId * 1882830667;
                int w = CacheFiles.streamCount * -516104225;
                int mouseX = GameConfig.clickX * -1059697353;
                int mouseY = GameConfig.clickY * 2031134319;
			    int index = -1;

			    for (int i = 0; i < client.menuOptionCount * 164584831; i++) {
				    // Options are drawn bottom-up, 15 pixels apart from y+31. Example: with 3
				    // options and y 100, option 2 is at 131 and option 0 at 161.
				    int ypos = 31 + y + 15 * (client.menuOptionCount * 164584831 - 1 - i);
				    if (mouseX > x && mouseX < x + w && mouseY > ypos - 13 && mouseY < ypos + 3) index = i;
			    }

			    if (-1 != index) {
                    ClientActions.runOpcode(index, (byte) -64);
                }

                // The menu area is invalidated so it is redrawn without the menu.
                client.menuOpen = false;
                UiRenderer.invalidateRegion(FriendEntry.menuX * -1042895341, Script.lastPacketId * 1882830667, -516104225 * CacheFiles.streamCount, MenuSize.menuHeight * 1352814499, -192560712);
            }
            return;
        }

        // With the menu closed, a click whose last option uses opcode 33 to 43 or 1005 may start a
        // drag instead of running that option.
        if (1 == clickType && client.menuOptionCount * 164584831 > 0) {
            int lastop = client.menuOpcodes[client.menuOptionCount * 164584831 - 1];
            if (39 == lastop || 40 == lastop || 41 == lastop || 42 == lastop || 43 == lastop || 33 == lastop || 34 == lastop || 35 == lastop || 36 == lastop || 37 == lastop || 38 == lastop || 1005 == lastop) {
                int identifier = client.menuIdentifiers[client.menuOptionCount * 164584831 - 1];
                int component = client.menuArguments2[client.menuOptionCount * 164584831 - 1];
                Actor2 fr = AnimatedObject.getWidget(component, 1441710415);
                // Bit 28 or bit 29 of the component's flags allows the drag.
                boolean draggable = (FriendEntry.getFlags(fr, -154711461) >> 28 & 0x1) != 0;
                if (draggable || (FriendEntry.getFlags(fr, -154711461) >> 29 & 0x1) != 0) {
                    client.dragStarted = false;
                    client.dragCycle = 0;
                    if (SceneBuilder2.draggedWidget != null) ClientStateManager.flagEntityVisible(SceneBuilder2.draggedWidget, -876726735);
                    // Records the widget, the slot and the click position; the drag state is reset
                    // so the drag begins fresh.
                    SceneBuilder2.draggedWidget = AnimatedObject.getWidget(component, -644926565);
                    client.dragSlot = -873673785 * identifier;
                    client.dragStartX = GameConfig.clickX * 1043445551;
                    client.dragStartY = GameConfig.clickY * -787906551;
                    ClientStateManager.flagEntityVisible(SceneBuilder2.draggedWidget, -876726735);
                    // Returns here, so the option does not run on this click.
                    return;
                }
            }
        }

        int mode = clickType;
		if (mode == 1) {
			// A click opens the menu instead when menu behaviour is 1 with more than 2 options, or
			// when the last option's opcode, less 2000 if it is 2000 or more, is 1007.
			if (1 == client.menuBehaviour * -1733369469 && client.menuOptionCount * 164584831 > 2) mode = 2;
			else {
				int lastIndex = client.menuOptionCount * 164584831 - 1;
				boolean flag = false;
				if (lastIndex >= 0) {
					int op = client.menuOpcodes[lastIndex];
					if (op >= 2000) op -= 2000;
					if (op == 1007) flag = true;
				}

				if (flag) mode = 2;
			}
		}

        // Mode 1 runs the last option; mode 2 opens the menu. Other click types do nothing.
        if (1 == mode && client.menuOptionCount * 164584831 > 0) {
            int size = client.menuOptionCount * 164584831 - 1;
            ClientActions.runOpcode(size, (byte) -125);
        }

        if (2 == mode && client.menuOptionCount * 164584831 > 0) ArrowSprites.openMenu(-341559758);
        
    }

    /**
     * Does nothing for -1 or when the group fails to load. Otherwise it runs each widget's onLoad
     * script with that widget as the event source, in array order.
     */
    static void dispatchWidgetEvents(int com) {
    	if (com == -1) {
			return;
		}

		if (!Terrain.loadGroup(com, 164134766)) {
			return;
		}

		Actor2[] widgets = Actor2.cache[com];
		for (int index = 0; index < widgets.length; index++) {
			Actor2 child = widgets[index];
			if ((null != child.onLoad)) {
				ScriptEvent event = new ScriptEvent();
				event.source = child;
				event.args = child.onLoad;
				ScriptVm.executeScript(event);
			}
		}
	}

    /**
     * Follows the same steps as dispatchWidgetEvents: it checks -1 and loads the group, then runs
     * each widget's onLoad script in order.
     */
    static void dispatchWidgetEventsAfterLoad(int com) {
		if (com == -1) {
			return;
		}
		if (!Terrain.loadGroup(com, -4708146)) {
			return;
		}

		Actor2[] widgets = Actor2.cache[com];
		for (int index = 0; index < widgets.length; index++) {
			Actor2 actor = widgets[index];
			if (null != actor.onLoad) {
				ScriptEvent event = new ScriptEvent();
				event.source = actor;
				event.args = actor.onLoad;
				ScriptVm.executeScript(event);
			}
		}
	}
	
	/**
	 * Reads one key from a cached group; a missing group or an index outside keys gives -1.
	 */
	static int lookupArrayValue(int id, int index, int junk) {
        CacheFileChecks group = (CacheFileChecks) CacheFileChecks.cache.get(id);

        if (group == null) return -1;
        else if (index >= 0 && index < group.keys.length) return group.keys[index];
        else
            return -1;
    }
}

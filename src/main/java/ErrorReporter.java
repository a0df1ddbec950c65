/*
 * Carries a RuntimeException together with a context string naming the methods it passed through,
 * and holds the applet, version and player name that an error report uses. Also builds the
 * clan-kick packet and draws the centred loading box over the back buffer. Nothing here keeps
 * state beyond these statics and the two fields set once in the constructor.
 */
import java.applet.Applet;
import java.awt.Graphics;

/**
 * An exception wrapped on its way out of the client's methods: context collects the names of the
 * methods it passed (client.wrapException), and the report (ScriptVm.reportError) goes to the
 * page that holds the applet. Also the loading box drawn while the map is built.
 */
public class ErrorReporter extends RuntimeException {

	/** The page the client runs in; error reports go to its code base. None in a plain window. */
	static Applet applet;
	/** Version sent with an error report, stored multiplied (read with -100047099). */
	static int codeVersion;
	/** The player the error report names. */
	static String username;

	/**
	 * The exception being carried and the text of where it went, as set at construction.
	 */
	RuntimeException wrapped;
	String context;

	ErrorReporter(RuntimeException wrapped, String context) {
		this.wrapped = wrapped;
		this.context = context;
	}

	/**
	 * Asks the server to remove the named player from the clan channel: opcode 45 with the name's
	 * length and the name.
	 */
	static void handleClanCommand(String name, byte guard) {
		// The packet is built in order: opcode, then a length byte from SoundPlayer.encodedLength,
		// then the string itself.
		client.outBuffer.beginPacket(45, -463103069);
		client.outBuffer.writeByte(SoundPlayer.encodedLength(name, (short) 12715), -144013435);
		client.outBuffer.writeString(name, -1396560566);
	}

	/**
	 * Draws text in a box at the middle of the game view; with show set it puts the back buffer
	 * on the canvas at once, since no frame is drawn until the work is done.
	 */
	static void render(String text, boolean show, int guard) {
		TextWrapper font = ThreadUtil.sceneLoader;
		int width = font.getTextWidth(text) + 8;
		// The box is centred on x 260: a text 100 pixels wide gives width 108 and x 206.
		int x = 260 - width / 2;
		int y = 160;
		Raster.fillRect(x, y, width, 22, 0);
		Raster.drawRect(x, y, width, 22, 16777215);
		font.drawCentered(text, 260, y + 16, 16777215, -1);
		if (show) {
			Graphics graphics = HslColour.canvas.getGraphics();
			// A null Graphics means the canvas cannot be drawn to yet, so the box stays in the
			// back buffer only.
			if (graphics != null) {
				SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 1);
				graphics.dispose();
			}
		}
	}
}

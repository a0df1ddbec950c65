import java.applet.Applet;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The main class: the game shell, its start and loop, and the state the other classes share.
 */
public final class client extends Applet implements Runnable {

	// == area 2: start, loop, base ==

	/** The game area's size; the back buffer and the canvas have it. */
	static final int GAME_WIDTH = 765;
	static final int GAME_HEIGHT = 503;

	/** Logic ticks are 20 ms apart (50 a second); at most one frame is drawn per tick batch. */
	static final int TICK_MILLIS = 20;

	/** The running shell, its helper thread, and the loop's state. */
	static client instance;
	static RequestWorker requestWorker;
	static BufferPool mouseWheel;
	static volatile boolean shuttingDown;
	static int tickCount;
	static int frameCount;

	/** Wheel clicks taken this tick, stored multiplied (read back with 1449886505). */
	static int mouseWheelRotation;

	/**
	 * Starts the client: opens the game window with its canvas, back buffer and input listeners,
	 * then runs the loop on its own thread until the window is closed.
	 */
	public static void main(String[] args) {
		instance = new client();
		instance.openWindow();
		Thread loop = new Thread(instance, "client loop");
		loop.start();
	}

	/**
	 * Builds the window: the frame holds the shell, the shell holds the canvas that forwards its
	 * painting back to the shell. The listeners and the back buffer are set on the canvas.
	 */
	final void openWindow() {
		requestWorker = new RequestWorker();
		setLayout(null);
		setSize(GAME_WIDTH, GAME_HEIGHT);
		CameraController.frame = new Frame("Game");
		CameraController.frame.setResizable(false);
		CameraController.frame.add(this);
		CameraController.frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				shuttingDown = true;
			}
		});
		CameraController.frame.pack();
		CameraController.frame.setSize(GAME_WIDTH + CameraController.frame.getInsets().left + CameraController.frame.getInsets().right,
				GAME_HEIGHT + CameraController.frame.getInsets().top + CameraController.frame.getInsets().bottom);
		CameraController.frame.setVisible(true);

		HslColour.canvas = new ThreadUtil(this);
		add(HslColour.canvas);
		HslColour.canvas.setSize(GAME_WIDTH, GAME_HEIGHT);
		HslColour.canvas.setVisible(true);
		CameraController.frame.validate();
		ComponentInputBinder.attachInputListeners(HslColour.canvas, 1);
		ChannelMixer.attachInputListeners(HslColour.canvas, 1);
		mouseWheel = HslColour.createRenderer((byte) 1);
		if (mouseWheel != null) {
			mouseWheel.attachWheel(HslColour.canvas);
		}

		SurfaceHolder.drawSurface = Animation.createRenderer(GAME_WIDTH, GAME_HEIGHT, HslColour.canvas, 1);
		HslColour.canvas.requestFocus();
	}

	/**
	 * The loop: the timer sleeps to the next tick and says how many ticks have passed; each runs
	 * one logic step, then one frame is drawn. It ends when the window is closed.
	 */
	@Override
	public final void run() {
		Platform timer = Platform.createTimer();
		timer.reset();
		while (!shuttingDown) {
			int ticks = timer.computeRate(TICK_MILLIS, 1, 1937649410);
			for (int tick = 0; tick < ticks; tick++) {
				doCycle();
			}

			drawFrame();
		}

		CameraController.frame.dispose();
		System.exit(0);
	}

	/** One logic step. */
	final void doCycle() {
		tickCount++;
		if (mouseWheel != null) {
			mouseWheelRotation = mouseWheel.takeRotation(1) * 385730841;
		}
	}

	/** Draws one frame into the back buffer and puts it on the canvas. */
	final void drawFrame() {
		frameCount++;
		Graphics graphics = HslColour.canvas.getGraphics();
		if (graphics != null) {
			SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 1);
			graphics.dispose();
		}
	}

	@Override
	public final void update(Graphics graphics) {
		paint(graphics);
	}

	@Override
	public final void paint(Graphics graphics) {
		if (SurfaceHolder.drawSurface != null) {
			SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 1);
		}
	}

	/**
	 * Wraps an exception thrown inside an obfuscated method with the method's name, so that an
	 * error report shows the chain of methods it passed through.
	 */
	static RuntimeException wrapException(RuntimeException cause, String method) {
		ErrorReporter reporter;
		if (cause instanceof ErrorReporter) {
			reporter = (ErrorReporter) cause;
			reporter.context = reporter.context + ' ' + method;
		} else {
			reporter = new ErrorReporter(cause, method);
		}

		return reporter;
	}

	// == end area 2 ==

	// == area 3: cache, files, archives, connections ==
	// == end area 3 ==

	// == area 4: drawing, sprites, fonts, models, title art ==
	// == end area 4 ==

	// == area 5: music, sound effects, audio output ==
	// == end area 5 ==

	// == area 6: map, scene, players, NPCs, definitions ==
	// == end area 6 ==

	// == area 7: interfaces, scripts, input, menus, login, chat, friends ==
	// == end area 7 ==
}

/*
 * Runs the game client as an applet inside its own frame: main opens the window, the disk cache
 * and the preferences, then a separate loop thread calls doCycle once for each 20 ms tick that has
 * passed and drawFrame once per batch of ticks. doCycle switches on gameState: the start-up
 * stages, the title screen, the login handshake, region loading, or, in game, the game
 * connection's messages, actor movement, camera, interfaces and walking. The update service, music
 * and sound effects run every tick whatever the state. Almost all state is static and shared with
 * other classes, and many ints are kept in a multiplied form that each use converts back with its
 * own constant. Server messages are read into packetBuffer and routed by handleMessage, while
 * outgoing ones collect in outBuffer and are flushed once per tick by gameService.
 */
import java.applet.Applet;
import java.io.EOFException;
import java.io.File;
import java.awt.Color;
import java.awt.Font;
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
	/**
	 * Made in openWindow before anything else; loginService and connectUpdateService both get
	 * their sockets from it, so it must exist before the loop thread starts.
	 */
	static RequestWorker requestWorker;
	/**
	 * Null when HslColour.createRenderer returns null, which is why openWindow and doCycle both
	 * check it before use.
	 */
	static BufferPool mouseWheel;
	/**
	 * Written by the window listener on the AWT event thread and read by run() on the loop thread;
	 * volatile makes the write visible to the loop, which checks it once per batch of ticks.
	 */
	static volatile boolean shuttingDown;
	/**
	 * Counts calls to drawFrame, one per loop pass, whatever the game state; it is never reset.
	 */
	static int frameCount;

	/** Logic ticks since the start, stored multiplied (read back with 1392918005). */
	static int cycle;

	/** The game state (0 and 5 loading, 10 title, 25 loading a region, 30 in game...), stored multiplied (read back with 1946484663). */
	static int gameState;

	/** The start-up stage of StartupLoader.advanceStage, stored multiplied (read back with -697077099). */
	static int loadingStage;

	/** Wheel clicks taken this tick, stored multiplied (read back with 1449886505). */
	static int mouseWheelRotation;

	/** The loading bar's text before the title screen and its fonts are loaded. */
	static final Font LOADING_FONT = new Font("Helvetica", Font.BOLD, 13);

	/**
	 * The packets to send to the game server. The incoming one is packetBuffer (area 6 section).
	 */
	static Buffer outBuffer = new Buffer(5000);

	/**
	 * Starts the client: opens the game window with its canvas, back buffer and input listeners,
	 * then runs the loop on its own thread until the window is closed.
	 */
	public static void main(String[] args) {
		// The instance is stored before the window opens, so it is already in place when the loop
		// thread starts running.
		instance = new client();
		// The window, canvas, back buffer and listeners are all built on the main thread before
		// the loop thread exists, so the first doCycle and drawFrame find drawSurface and the
		// canvas ready.
		instance.openWindow();
		// The loop thread is not a daemon, so the JVM stays up after main returns; run() ends it
		// with System.exit once the window closes.
		Thread loop = new Thread(instance, "client loop");
		loop.start();
	}

	/**
	 * Builds the window: the frame holds the shell, the shell holds the canvas that forwards its
	 * painting back to the shell. The listeners and the back buffer are set on the canvas.
	 */
	final void openWindow() {
		// The worker comes first because the login and update-service code ask it for sockets; the
		// cache store and Cp1252Codec.handlerRef are tied to this same instance.
		requestWorker = new RequestWorker();
		requestWorker.cacheStore = new WavRecorder();
		Cp1252Codec.handlerRef = requestWorker;
		// Opening the cache does not throw: a failure only prints a message, so the window opens
		// even without a disk cache.
		openCache();
		// With no layout manager the canvas keeps exactly the size set on it below, instead of
		// being resized by the container.
		setLayout(null);
		setSize(GAME_WIDTH, GAME_HEIGHT);
		CameraController.frame = new Frame("Game");
		CameraController.frame.setResizable(false);
		CameraController.frame.add(this);
		// Closing the window only sets the flag; run() notices it at the top of its next loop
		// pass, then disposes the frame and exits.
		CameraController.frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				shuttingDown = true;
			}
		});
		// pack makes the frame displayable so its insets are known; the size that follows adds
		// them so the inner area is exactly 765x503, e.g. insets of 8, 8, 31 and 8 give a 781x542
		// frame.
		CameraController.frame.pack();
		CameraController.frame.setSize(GAME_WIDTH + CameraController.frame.getInsets().left + CameraController.frame.getInsets().right,
				GAME_HEIGHT + CameraController.frame.getInsets().top + CameraController.frame.getInsets().bottom);
		// The frame becomes visible before drawSurface exists, so AWT may call paint early; paint
		// checks drawSurface for null because of this.
		CameraController.frame.setVisible(true);

		// The canvas is handed this shell so its painting comes back here, to paint and update.
		HslColour.canvas = new ThreadUtil(this);
		add(HslColour.canvas);
		HslColour.canvas.setSize(GAME_WIDTH, GAME_HEIGHT);
		HslColour.canvas.setVisible(true);
		CameraController.frame.validate();
		// Both sets of listeners go on the canvas, not the frame, so the mouse positions they see
		// are relative to the game area's top-left corner.
		ComponentInputBinder.attachInputListeners(HslColour.canvas, 1);
		ChannelMixer.attachInputListeners(HslColour.canvas, 1);
		mouseWheel = HslColour.createRenderer((byte) 1);
		if (mouseWheel != null) {
			mouseWheel.attachWheel(HslColour.canvas);
		}

		// The back buffer matches the game area in size and is bound to the canvas; every frame is
		// drawn into it and then copied out with draw(graphics, 0, 0).
		SurfaceHolder.drawSurface = Animation.createRenderer(GAME_WIDTH, GAME_HEIGHT, HslColour.canvas, 1);
		SurfaceHolder.drawSurface.flush();
		// Focus goes to the canvas so that key events reach the listeners attached to it.
		HslColour.canvas.requestFocus();
	}

	/**
	 * Opens the disk cache (the data file, one index file per archive and the master index) in the
	 * cache directory, and reads the preferences kept there. Without a cache the archives are
	 * fetched from the update service alone.
	 */
	static void openCache() {
		try {
			// The directory is made if missing; mkdirs returning false for an existing directory
			// is ignored, and any real failure surfaces when the first file is opened.
			File directory = UiRenderer.getCacheDirectory(gameName, "live", 0, 0);
			directory.mkdirs();
			StoragePaths.cacheDirectory = directory.getPath();
			CacheFiles.setBaseDirectory(directory);
			// The data file is opened read-write and shared by all archives; each index file below
			// records where its archive's groups sit in it.
			Resources.primary = new UiRenderer(new FileStream(CacheFiles.getCacheFile("main_file_cache.dat2"), "rw", 1L << 32), 5200, 0);
			// Sixteen index files, main_file_cache.idx0 to idx15, one per archive, each opened
			// read-write like the data file.
			Settings.handlers = new UiRenderer[16];
			for (int index = 0; index < Settings.handlers.length; index++) {
				Settings.handlers[index] = new UiRenderer(new FileStream(CacheFiles.getCacheFile("main_file_cache.idx" + index), "rw", 1048576L), 6000, 0);
			}

			// Index 255 is kept apart from the sixteen archive indexes, in Resources.secondary.
			Resources.secondary = new UiRenderer(new FileStream(CacheFiles.getCacheFile("main_file_cache.idx255"), "rw", 1048576L), 6000, 0);
			// The handler count, 16, is stored in the multiplied form the other shared ints use.
			Resources.handlerCount = Settings.handlers.length * -587474079;
		} catch (Exception exception) {
			System.err.println("no disk cache: " + exception);
		}

		// Declared outside the try so the stream can be closed after both the success and the
		// failure paths.
		FileStream stream = null;
		try {
			stream = Platform.openPreferences("", gameName, true, (byte) 0);
			byte[] bytes = new byte[(int) stream.length(0)];
			int read = 0;
			// read may return fewer bytes than asked, so the loop keeps going from the running
			// offset until the array is full; -1 means the file ended early.
			while (read < bytes.length) {
				int count = stream.read(bytes, read, bytes.length - read, -1834421406);
				if (count == -1) {
					throw new EOFException();
				}

				read += count;
			}

			// The bytes are parsed into the options; any exception on the way (no file, a short
			// file, bad contents) falls to the catch, which uses default options instead.
			Preferences.options = new ClientActions(new Buffer(bytes));
		} catch (Exception exception) {
			Preferences.options = new ClientActions();
		}

		// The stream is closed whichever way the parsing went, and a failure to close is ignored.
		try {
			if (stream != null) {
				stream.close(0);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The loop: the timer sleeps to the next tick and says how many ticks have passed; each runs
	 * one logic step, then one frame is drawn. It ends when the window is closed, or on an error,
	 * which is reported.
	 */
	@Override
	public final void run() {
		Platform timer = Platform.createTimer();
		// The timer is reset just before the loop, so the first tick count is measured from here
		// and not from when the window opened.
		timer.reset();
		try {
			while (!shuttingDown) {
				// The count covers the ticks since the last call, e.g. 3 after a stall of about 60
				// ms; the logic then catches up with three doCycle calls while only one frame is
				// drawn.
				int ticks = timer.computeRate(TICK_MILLIS, 1, 1937649410);
				for (int tick = 0; tick < ticks; tick++) {
					doCycle();
				}

				drawFrame();
			}
		} catch (RuntimeException exception) {
			// the loop stops, and the error goes the way the client reports errors
			ScriptVm.reportError(null, exception, 0);
			return;
		}

		// Reached only when shuttingDown was set: the shared state is reset, the frame disposed,
		// and the JVM ended, which also stops any other threads.
		PacketDecoder.resetAll(-1800387050);
		CameraController.frame.dispose();
		System.exit(0);
	}

	/** One logic step: input, the start-up stages while loading, the login screen or the menus, music and sound effects. */
	final void doCycle() {
		// Advances the tick counter by one in its stored form; the code that reads it back gets a
		// value one higher each tick.
		cycle += -443496867;
		// Stepped once per tick like cycle; addActorsToScene hands its read-back value to each
		// spot animation it advances.
		elapsedTicks += 192570817;
		// Input is polled first so that everything below in the tick sees the same mouse and key
		// state.
		GameConfig.poll();
		if (mouseWheel != null) {
			// The wheel clicks are taken once per tick and stored, so all readers in this tick see
			// the same count.
			mouseWheelRotation = mouseWheel.takeRotation(1) * 385730841;
		}

		// Runs in every game state, so archive files keep arriving during start-up, on the title
		// screen and in game.
		updateService();
		// The state is read once, so a state change made during this tick, e.g. a login accepted
		// and set to 30, is only acted on from the next tick.
		int state = gameState * 1946484663;
		// States 0 and 5 both run the start-up stages; state 5 also takes the title screen's input
		// below.
		if (state == 0 || state == 5) {
			StartupLoader.advanceStage((byte) 0);
		}

		if (state == 5 || state == 10) {
			SectorStore.handleUiInput(null, (byte) -1);
		} else if (state == 20 || state == 40) {
			// State 40 runs the same login steps as 20; loginService clears outBuffer once a new
			// connection's ciphers are set.
			loginService();
		} else if (state == 25) {
			loadRegion();
		} else if (state == 30) {
			gameService();
			updateActors();
			// Set by server messages 73 and 74 and cleared by 75; while it is set the player's
			// arrow-key camera is not updated.
			if (cinematicCamera) {
				CameraController.updateCamera(1000000000);
			} else {
				followPlayer();
			}

			animateInterfaces();
			dispatchKeys();
			ScriptVm.processClientInput(0);
			// Walking comes last in the tick, after the script input, so a walk-here option chosen
			// in this tick is walked in the same tick.
			walkByClick();
		}

		// Music fades, sound effects and the jingle check run in every state, including loading
		// and the title screen.
		MusicManager.startFadeIn();
		MusicManager.updateFade();
		updateSoundEffects();
		resumeSong();
	}

	/**
	 * Draws one frame into the back buffer and puts it on the canvas. Until the title screen is
	 * loaded the loading bar is drawn plainly; then the title and login screens draw and present
	 * themselves.
	 */
	final void drawFrame() {
		frameCount++;
		// Once the title art is loaded, every state up to 20 (loading, title, login) draws and
		// presents itself, and none of the plain drawing below runs.
		if (ByteUtil.titleLoaded && gameState * 1946484663 <= 20) {
			SceneRenderer.renderFrame(p12Font, ThreadUtil.sceneLoader, -32181929);
			return;
		}

		if (gameState * 1946484663 == 30) {
			// Actors go into the scene before it is drawn, and the scene's menu options are added
			// after drawGame, whose interface pass has already added the interfaces' options that
			// addSceneOptions then places its own below.
			addActorsToScene();
			drawGame();
			addSceneOptions();
			return;
		}

		// getGraphics returns null while the canvas is not displayable, and then this frame is
		// skipped.
		Graphics graphics = HslColour.canvas.getGraphics();
		if (graphics == null) {
			return;
		}

		if (!ByteUtil.titleLoaded) {
			// The fill width in pixels is the read-back percent value; the outline is 304 wide
			// with a 2-pixel inset, so a value of 300 fills the inner box from x 232 to 532.
			int fill = 261931397 * ByteUtil.loadingPercent;
			Raster.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT, 0);
			Raster.drawRect(230, 233, 304, 34, 9179409);
			Raster.fillRect(232, 235, fill, 30, 9179409);
			// The bar is drawn into the back buffer and copied out; the status text is then drawn
			// straight onto the canvas over it, so it is not kept in the back buffer.
			SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 1);
			if (SceneRenderer.statusText != null) {
				graphics.setColor(Color.white);
				graphics.setFont(LOADING_FONT);
				int width = graphics.getFontMetrics().stringWidth(SceneRenderer.statusText);
				// Centred on the game width, e.g. a 120-pixel string starts at (765 - 120) / 2 =
				// 322; baseline 255 lies inside the bar, which spans y 233 to 267.
				graphics.drawString(SceneRenderer.statusText, (GAME_WIDTH - width) / 2, 255);
			}
		} else {
			// After the title is loaded but outside states 0 to 20 and 30, e.g. while a region
			// loads in state 25, the back buffer is shown as it stands, with nothing new drawn.
			SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 1);
		}

		// The Graphics from getGraphics is released every frame so one is not left open per frame.
		graphics.dispose();
	}

	/**
	 * update is routed straight to paint, skipping the default background clear, so the screen
	 * does not flash between clears and copies.
	 */
	@Override
	public final void update(Graphics graphics) {
		paint(graphics);
	}

	@Override
	public final void paint(Graphics graphics) {
		// paint can come before openWindow has made the back buffer, since the frame is shown
		// first; in that case nothing is drawn.
		if (SurfaceHolder.drawSurface != null) {
			SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 1);
		}
	}

	/**
	 * Wraps an exception thrown inside an obfuscated method with the method's name, so that an
	 * error report shows the chain of methods it passed through.
	 */
	static RuntimeException wrapException(RuntimeException cause, String method) {
		// Repeated calls build one chain: if the cause already is an ErrorReporter, the method
		// name is appended after a space to its context, e.g. context "a" with method "b" becomes
		// "a b"; any other exception is wrapped in a new ErrorReporter.
		ErrorReporter reporter;
		if (cause instanceof ErrorReporter) {
			reporter = (ErrorReporter) cause;
			reporter.context = reporter.context + ' ' + method;
		} else {
			reporter = new ErrorReporter(cause, method);
		}

		// Returned rather than thrown, so the caller writes the throw and the compiler sees the
		// method end there.
		return reporter;
	}

	// == end area 2 ==

	// == login ==

	/*
	 * The login service protocol. The first commit fixes the answers the client shows
	 * (SceneUpdater.queueSoundEffect), the opcode ciphers (SeededRandom, Buffer.cipher) and the
	 * RSA key of the login block (SceneRenderer); the rest is the plainest choice:
	 * - the client connects to the picked world (host SpriteLoader.stringKey, port
	 *   Connection.activePort; before a world is picked client.host and client.port) and sends
	 *   the service byte LOGIN_SERVICE;
	 * - the service sends 8 ints, the cipher seeds: 4 for the opcodes the client sends, 4 for
	 *   those it receives;
	 * - the client sends the login: size (short) of what follows, build (int), the RSA block's
	 *   length (byte) and the block (byte 1, the 4 seeds of the client's opcodes, the password;
	 *   encrypted with SceneRenderer's public key), the name (string);
	 * - the service answers one byte: LOGIN_ACCEPTED, and the connection is the game's; any
	 *   other answer is shown by queueSoundEffect. The client's own answers: -3 no connection,
	 *   -1 no answer in time. A failed try is made again once, on the world's other port.
	 */
	static final int LOGIN_SERVICE = 2;
	/**
	 * Both the service byte and the accepted answer are 2; they are separate constants, so either
	 * can change without the other.
	 */
	static final int LOGIN_ACCEPTED = 2;
	/**
	 * Counted in ticks: 1500 ticks at 20 ms each is 30 seconds for the whole login, across all
	 * stages.
	 */
	static final int LOGIN_TIMEOUT = 1500;

	/** The connect job of the login (the connection itself is ScriptMessages.pendingStream). */
	static LinkNode loginConnect;

	/** The game connection, from an accepted login on. */
	static Socket2 gameConnection;

	/** One tick of the login (game state 20), in the stages client.connectionStage counts. */
	static void loginService() {
		try {
			// The timer runs across all the stages and is only reset by loginFailed, so a login
			// that stalls at any stage ends with answer -1 after 1500 ticks.
			if (++connectionTimer > LOGIN_TIMEOUT) {
				loginFailed(-1);
				return;
			}

			if (connectionStage == 0) {
				// Before a world is picked, stringKey is null and the update service's host and
				// port are used; an active port of 0 also falls back to updatePort.
				String host = SpriteLoader.stringKey != null ? SpriteLoader.stringKey : updateHost;
				int port = Connection.activePort * 705515145;
				loginConnect = requestWorker.requestSocket(host, port != 0 ? port : updatePort, 0);
				connectionStage = 1;
			}

			if (connectionStage == 1) {
				// State 0 means the worker has not finished connecting; the stage stays 1 and is
				// checked again next tick.
				if (loginConnect.state == 0) {
					return;
				}

				// Any other state, or a finished job with no socket, throws, and the catch below
				// turns that into answer -3.
				if (loginConnect.state != 1 || loginConnect.value == null) {
					throw new java.io.IOException("no connection");
				}

				// The socket is wrapped and the connect job dropped; from here loginFailed closes
				// this stream if the login fails.
				ScriptMessages.pendingStream = new Socket2((java.net.Socket) loginConnect.value, requestWorker);
				loginConnect = null;
				// The service byte goes out first, before anything else is written, so the server
				// knows which service this connection is for.
				ScriptMessages.pendingStream.writeChecked(new byte[] {LOGIN_SERVICE}, 0, 1, 0);
				connectionStage = 2;
			}

			Socket2 stream = ScriptMessages.pendingStream;
			if (connectionStage == 2) {
				// The stage waits until all 32 bytes (8 ints) can be read at once, so no seed is
				// read half-way.
				if (stream.available(982939900) < 32) {
					return;
				}

				Buffer hello = new Buffer(32);
				stream.readFullyWithCheck(hello.bytes, 0, 32, 0);
				// Seeds 0 to 3 drive the opcodes the client sends and go into the RSA block, so
				// the server can seed its own matching cipher; seeds 4 to 7 drive the opcodes the
				// client receives.
				int[] seeds = new int[8];
				Buffer block = new Buffer(64);
				// The leading byte 1 makes BigInteger read the block as a positive number and
				// keeps its first bytes from being dropped as leading zeros.
				block.writeByte(1, 0);
				for (int i = 0; i < 8; i++) {
					seeds[i] = hello.readInt(0);
					if (i < 4) {
						block.writeInt(seeds[i], 0);
					}
				}

				block.writeString(LoginScreen.password, 0);
				// copyOf trims the 64-byte buffer to the bytes written, block.offset read back;
				// toByteArray may add a sign byte, so the RSA length can be one more than the
				// modulus' byte length.
				byte[] rsa = new java.math.BigInteger(java.util.Arrays.copyOf(block.bytes, block.offset * 900571545))
						.modPow(SceneRenderer.publicExponent, SceneRenderer.rsaModulus).toByteArray();
				// 8 bytes cover the 2-byte size, the 4-byte build and the 1-byte RSA length plus
				// one spare byte; e.g. a 64-byte block and name "abc" make 75 bytes, and the size
				// field holds 73, the bytes after itself.
				Buffer login = new Buffer(8 + rsa.length + LoginScreen.username.length());
				login.writeShort(login.bytes.length - 2, 0);
				login.writeInt(ClientStateManager.getRevision(0), 0);
				login.writeByte(rsa.length, 0);
				for (byte b : rsa) {
					login.writeByte(b, 0);
				}

				login.writeString(LoginScreen.username, 0);
				stream.writeChecked(login.bytes, 0, login.bytes.length, 0);
				// the opcode ciphers of this connection, used once it is the game's; what was queued
				// for a lost one (a reconnect, state 40) is dropped
				outBuffer.offset = 0;
				// outBuffer.cipher uses the seeds the client sent in the block,
				// packetBuffer.cipher the other four, so readMessage and beginPacket agree with
				// the server's ciphers from the first game message on.
				outBuffer.cipher = new SeededRandom(java.util.Arrays.copyOf(seeds, 4));
				packetBuffer.cipher = new SeededRandom(java.util.Arrays.copyOfRange(seeds, 4, 8));
				connectionStage = 3;
			}

			if (connectionStage == 3 && stream.available(982939900) > 0) {
				// Only the answer byte is read here; any value other than LOGIN_ACCEPTED is shown
				// through queueSoundEffect and the game state does not change.
				int answer = stream.readByte(-1988222705);
				if (answer != LOGIN_ACCEPTED) {
					SceneUpdater.queueSoundEffect(answer, 1723158686);
					return;
				}

				// The stream becomes the game connection, and pendingStream is cleared so a later
				// loginFailed can't close it.
				gameConnection = stream;
				displayName = LoginScreen.username;
				ScriptMessages.pendingStream = null;
				// A fresh local player object; setLocalPlayer later files this same object under
				// its server index.
				RequestWorker.cacheHandle = new CacheIndex(); // the local player
				PacketSender.sendHandshake(true, 1802953948);
				// Sending is stamped as of now, so the first keep-alive is due KEEP_ALIVE_TICKS
				// after login.
				lastSentCycle = cycle * 1392918005;
				ClientStateManager.setGameState(30, (byte) 1);
			}
		} catch (java.io.IOException e) {
			// Any IOException in any stage, from a failed connect to a failed write, gives answer
			// -3.
			loginFailed(-3);
		}
	}

	/** Drops the try; the next goes to the world's other port, or the answer is shown. */
	static void loginFailed(int answer) {
		// The half-open stream is closed and forgotten so the next try starts from a new
		// connection.
		if (ScriptMessages.pendingStream != null) {
			ScriptMessages.pendingStream.closeQuietly();
			ScriptMessages.pendingStream = null;
		}

		loginConnect = null;
		// Stage and timer go back to 0, so the next tick starts a new connection with a full 30
		// seconds.
		connectionStage = 0;
		connectionTimer = 0;
		// The port alternates: if the active port is the world's primary, the next try uses the
		// secondary; any other value, including 0 at the start, gives the primary.
		int primary = primaryPort * -1396866105;
		int port = Connection.activePort * 705515145 == primary ? FriendList.secondaryPort * 444704329 : primary;
		Connection.activePort = port * -1707571271;
		// Attempts are counted across tries and are not reset here; the first failure only
		// switches ports, and the answer is shown from the second failure on.
		if (++connectionAttempts >= 2) {
			SceneUpdater.queueSoundEffect(answer, 1723158686);
		}
	}

	// == end of login ==

	// == entering the world ==

	/**
	 * One tick while a region loads (game state 25, set by the region message's
	 * EntityDefinition.shiftRegion): once its files and their locs' models are in, the scene and
	 * collision are built, the minimap drawn, and the game goes on (state 30).
	 */
	static void loadRegion() {
		// Waits tick after tick, with the state still 25, until all the region's files and models
		// are in.
		if (!loadRegionFiles()) {
			return;
		}

		// The scene is built before the minimap is drawn, since drawMinimap reads the walls and
		// icons the build placed.
		buildRegion();
		drawMinimap(currentPlane * -641568475);
		ClientStateManager.setGameState(30, (byte) 1);
	}

	/** The game frame: the scene (the renderer's stand-in), then the interfaces and the menu. */
	static void drawGame() {
		// The frame stamp advances by one in its stored form before drawing, so the next
		// addActorsToScene sees a new frame.
		frameStamp += -945727573;
		// the minimap and the interfaces set only their own pixels, so the whole area starts black
		Raster.fillRect(0, 0, GAME_WIDTH, GAME_HEIGHT, 0);
		// The order sets what ends on top: scene, then the camera overlay, then the minimap area,
		// then the interfaces, each drawing over the one before.
		SceneView.draw();
		ClientStateManager.drawCameraOverlay(0, 0, 779756202);
		drawMinimapArea();
		ObjectDefinition.updateInterface(0);
		// The finished back buffer is copied out only when the canvas can give a Graphics;
		// otherwise this frame is not shown.
		Graphics graphics = HslColour.canvas.getGraphics();
		if (graphics != null) {
			SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 1);
			graphics.dispose();
		}
	}

	/**
	 * The minimap area at (MINIMAP_X, MINIMAP_Y), laid out as mapback: the minimap image turned
	 * by the camera yaw and zoomed around the local player into the 146x151 box at (25, 5), the
	 * compass turned alike into the 33x33 corner (both only on the rows' open runs that stage 80
	 * measured), the frame, then the walk flag and the hint arrow.
	 */
	static void drawMinimapArea() {
		// Both angles are summed and masked into 0..2047, e.g. 2000 + 100 = 2100 becomes 52.
		int angle = cameraYaw * 1389421701 + minimapRotation * -496201329 & 2047;
		// The fine position divided by 32 gives minimap pixels: a tile is 128 fine units, so 4
		// pixels; e.g. x 6464 gives pixel 202.
		int playerX = RequestWorker.cacheHandle.x * -74784875 >> 5;
		int playerY = RequestWorker.cacheHandle.y * -906960355 >> 5;
		// The image has 4 pixels a tile from (48, 48), north up: a fine position is 32 units a pixel.
		drawMinimapRows(CacheIndex.cacheOwner, MINIMAP_X + 25, MINIMAP_Y + 5, UiGlobals.minimapLineStarts, MinimapShape.minimapLineWidths, 73, 75, 48 + playerX, 464 - playerY, angle, 256 + minimapZoom * 765311969);
		CacheOwner compass = Script.cachedImage;
		// The compass turns by the same angle around its own centre, at scale 256, which keeps its
		// size.
		drawMinimapRows(compass, MINIMAP_X, MINIMAP_Y, CacheFileChecks.scratchIndices, AnimatedObject.compassLineWidths, 16, 16, compass.width / 2, compass.height / 2, angle, 256);
		// The frame is drawn after both turned images, so it covers their edges.
		MapBackground.mapBack.draw(MINIMAP_X, MINIMAP_Y);
		if (destinationX * 542924651 != 0) {
			// The walk flag's local tile times 4, plus 2 for the middle of its 4-pixel square,
			// minus the player's pixel gives its offset from the player on the minimap.
			WorldLoader.drawMinimapMarker(MINIMAP_X, MINIMAP_Y, destinationX * 542924651 * 4 + 2 - playerX, destinationY * -531759423 * 4 + 2 - playerY, ScriptMessages.mapMarkers[0], -530278995);
		}

		if (markerType * 223444811 == 2) {
			// The arrow's world tile minus the base tile, times 128 (<< 7), plus its offset in the
			// tile gives fine units; >> 5 makes minimap pixels, e.g. 3 tiles and offset 64 give
			// (384 + 64) >> 5 = 14, minus the player's pixel.
			DefinitionLoader.drawCompass(MINIMAP_X, MINIMAP_Y, ((markerTileX * 855534967 - baseX * 1094864529 << 7) + markerOffsetX * 1131436845 >> 5) - playerX, ((markerTileY * -1247463337 - baseY * -1695938473 << 7) + markerOffsetY * -1408535713 >> 5) - playerY, ScriptMessages.mapMarkers[1], 0);
		}
	}

	/**
	 * Copies sprite turned by angle and scaled by scale / 256 into the box at (x, y), row r on
	 * columns starts[r] .. starts[r] + widths[r]; the box point (boxX, boxY) shows the sprite
	 * point (spriteX, spriteY). The same turn as MovementHelper.sendWalkPacket's click.
	 */
	static void drawMinimapRows(CacheOwner sprite, int x, int y, int[] starts, int[] widths, int boxX, int boxY, int spriteX, int spriteY, int angle, int scale) {
		// The turn table values are scaled by scale / 256 first, so one multiply per pixel turns
		// and zooms at once.
		int sin = TrigTables.sine[angle] * scale >> 8;
		int cos = TrigTables.cosine[angle] * scale >> 8;
		for (int row = 0; row < widths.length; ++row) {
			int dy = row - boxY;
			// Only the columns of each row's open run are written; the pixels outside the shape
			// keep what drawGame filled them with.
			for (int column = starts[row]; column < starts[row] + widths[row]; ++column) {
				int dx = column - boxX;
				// Each box offset is turned back into the sprite, and >> 16 drops the tables'
				// fixed-point scale, giving a whole sprite pixel.
				int sourceX = spriteX + (cos * dx + sin * dy >> 16);
				int sourceY = spriteY + (dy * cos - dx * sin >> 16);
				// Box points that land outside the sprite are skipped, so they keep the pixel
				// already there.
				if (sourceX >= 0 && sourceY >= 0 && sourceX < sprite.width && sourceY < sprite.height) {
					Raster.pixels[x + column + (y + row) * Raster.rasterWidth] = sprite.pixels[sourceX + sourceY * sprite.width];
				}
			}
		}
	}

	// == end of entering the world ==

	// == menus, clicks and walking ==

	/**
	 * Where the minimap is: MovementHelper.sendWalkPacket takes the 146x151 click area at
	 * (MINIMAP_X + 25, MINIMAP_Y + 5), right of the scene's view.
	 */
	static final int MINIMAP_X = 540;
	/**
	 * The minimap's box spans x 565 to 710 (540 + 25 plus 146 pixels), inside the 765-wide game
	 * area.
	 */
	static final int MINIMAP_Y = 0;

	/**
	 * The scene's part of the menu, built each frame after the interfaces' part
	 * (ObjectDefinition.updateInterface) and then put below it, above Cancel (the interfaces are
	 * drawn over the scene): for the tile under the mouse (SceneView.pick) walk here, then the
	 * options of the locs on it, of its ground items, of the NPCs and of the other players
	 * standing on it.
	 */
	static void addSceneOptions() {
		// Both positions are read back from GameConfig once, so the check and the options use the
		// same point.
		int mouseX = GameConfig.mouseX * 1803450017;
		int mouseY = GameConfig.mouseY * 622311019;
		// Nothing is added while the menu is open, when the mouse is right of or below the scene's
		// view, or when no tile lies under the mouse.
		if (menuOpen || mouseX >= SceneBuilder.viewWidth || mouseY >= SceneBuilder.viewHeight || !SceneView.pick(mouseX, mouseY)) {
			return;
		}

		// The options are built after the interfaces', so they sit from index first up to count -
		// 1; the loop below moves that block down.
		int first = menuOptionCount * 164584831;
		addTileOptions(mouseX, mouseY);
		int count = menuOptionCount * 164584831;
		// For each parallel array the new block moves to index 1 and the older entries from 1
		// shift up, e.g. with first 3 and count 5, [C, i1, i2, s3, s4] becomes [C, s3, s4, i1,
		// i2], and since the top option is last the interfaces' options stay on top.
		for (Object options : new Object[] {menuActions, menuTargets, menuOpcodes, menuIdentifiers, menuArguments1, menuArguments2}) {
			// Array.newInstance takes the array's own element type, so the same copy code works
			// for the String and the int arrays.
			Object added = java.lang.reflect.Array.newInstance(options.getClass().getComponentType(), count - first);
			System.arraycopy(options, first, added, 0, count - first);
			System.arraycopy(options, 1, options, 1 + count - first, first - 1);
			System.arraycopy(added, 0, options, 1, count - first);
		}
	}

	/** The options of the picked tile (SceneView.pickedX/pickedY), the mouse at (mouseX, mouseY). */
	static void addTileOptions(int mouseX, int mouseY) {
		int x = SceneView.pickedX;
		int y = SceneView.pickedY;
		int plane = currentPlane * -641568475;
		// Walk here goes in first and so ends lowest of the tile's options, since later entries
		// are shown above; opcode 23 is what leaves the click for walkByClick.
		ClientStateManager.queueMessage(MenuStrings.walkHereOption, "", 23, 0, mouseX, mouseY, 285924627);
		// One tag per kind of loc the tile can hold: wall, wall decoration, object and floor
		// decoration; 0 means none.
		int[] tags = {scene.getWallKey(plane, x, y), scene.getWallDecorationTag(plane, x, y), scene.getGameObjectTag(plane, x, y), scene.getGroundDecorationTag(plane, x, y)};
		for (int tag : tags) {
			// a negative tag is a loc one can't use (SceneBuilder2's key)
			if (tag > 0) {
				// The loc's definition id is taken from bits 14 to 28 of its tag.
				FrameCache loc = RequestWorker.loadDefinition(tag >> 14 & 0x7fff, (byte) 47);
				// Examine is added before the actions, so it appears below them.
				ClientStateManager.queueMessage(MenuStrings.examineOption, ColorTags.colorTag(65535, 0) + loc.name, 1002, tag, x, y, 285924627);
				// Action slot i maps to opcodes[i]: slot 0 to 3 through slot 3 to 6, and slot 4 to
				// 1001.
				int[] opcodes = {3, 4, 5, 6, 1001};
				// The slots are added from 4 down to 0, so action 0 is added last and ends on top.
				for (int i = 4; i >= 0; i--) {
					if (loc.actions[i] != null) {
						ClientStateManager.queueMessage(loc.actions[i], ColorTags.colorTag(65535, 0) + loc.name, opcodes[i], tag, x, y, 285924627);
					}
				}
			}
		}

		NodeList pile = groundItems[plane][x][y];
		// The pile is walked with its cursor; each node's plane field, read back, is the item id
		// passed to the definition and as the option's identifier.
		for (WorldLoader item = pile == null ? null : (WorldLoader) pile.takeHeadMark(); item != null; item = (WorldLoader) pile.cursorNext()) {
			int id = item.plane * 1958746787;
			ObjectParams definition = Script.loadSpotAnimation(id, 788636819);
			// Ground items use opcodes 17 (use), 16 (cast, spells with target bit 1), 18 to 22 for
			// the five options and 1004 for Examine.
			addTargetOptions(ColorTags.colorTag(16748608, 0) + definition.name, 17, 16, 1, definition.groundActions, 18, 1004, id, x, y);
		}

		for (int i = 0; i < localEntityCount * 832734751; i++) {
			int index = localEntityIndices[i];
			Entity entity = entities[index];
			// Only NPCs whose current tile, pathX[0] and pathY[0], is the picked tile are offered;
			// those without a definition are skipped.
			if (entity != null && entity.definition != null && entity.pathX[0] == x && entity.pathY[0] == y) {
				// a transformed NPC shows the definition its transform picks (as opcode 1003 examines it)
				NodeUtil definition = entity.definition.child == null ? entity.definition : entity.definition.resolve(0);
				if (definition != null) {
					// NPCs use opcodes 8 (use), 7 (cast, target bit 2), 9 to 13 for the options
					// and 1003 for Examine, with the NPC's index as identifier.
					addTargetOptions(ColorTags.colorTag(16776960, 0) + definition.name, 8, 7, 2, definition.actions, 9, 1003, index, x, y);
				}
			}
		}

		// All 2048 player slots are scanned, not just those in view, and each player standing on
		// the picked tile is passed with its slot index.
		for (int index = 0; index < cacheSlots.length; index++) {
			CacheIndex player = cacheSlots[index];
			if (player != null && player.pathX[0] == x && player.pathY[0] == y) {
				Script.addPlayerChatMessage(player, index, x, y, 1355473414);
			}
		}
	}

	/**
	 * The options on an NPC or a ground item, as Script.addPlayerChatMessage adds a player's: with
	 * an item selected its use entry (useOpcode), with a spell selected its cast entry (castOpcode)
	 * when the spell's targets (Script.chatMode) have targetBit, else the options (option i has
	 * firstOpcode + i; the first ends on top) and Examine.
	 */
	static void addTargetOptions(String target, int useOpcode, int castOpcode, int targetBit, String[] options, int firstOpcode, int examineOpcode, int identifier, int x, int y) {
		// The three cases exclude each other: a selected item gives only its use entry, a selected
		// spell only its cast entry, and otherwise Examine and the options.
		if (itemSelectionState * 1865827803 == 1) {
			ClientStateManager.queueMessage(Renderer.useOption, selectedItemName + " " + Settings2.useSeparator + " " + target, useOpcode, identifier, x, y, 285924627);
		} else if (spellSelected) {
			// The spell is offered only when every bit of targetBit is set in its targets, e.g.
			// targets 3 suit both bits 1 and 2, targets 1 only bit 1.
			if ((Script.chatMode * -164384371 & targetBit) == targetBit) {
				ClientStateManager.queueMessage(selectedSpellAction, selectedSpellName + " " + Settings2.useSeparator + " " + target, castOpcode, identifier, x, y, 285924627);
			}
		} else {
			// Examine is added first so it sits below the options; options 4 down to 0 follow, so
			// option 0 ends on top, e.g. a lone "Talk-to" in slot 0 with firstOpcode 9 is shown on
			// top with opcode 9.
			ClientStateManager.queueMessage(MenuStrings.examineOption, target, examineOpcode, identifier, x, y, 285924627);
			for (int i = 4; i >= 0; i--) {
				// A null options array gives Examine alone.
				if (options != null && options[i] != null) {
					ClientStateManager.queueMessage(options[i], target, firstOpcode + i, identifier, x, y, 285924627);
				}
			}
		}
	}

	/**
	 * Walking by a click, each tick after the menu's input: a click on the minimap
	 * (MovementHelper.sendWalkPacket), or a "walk here" on the scene (ClientActions opcode 23 left
	 * the click in scene.clickPending), whose tile is the one under the click, reached by the path
	 * finder (walk packet 185).
	 */
	static void walkByClick() {
		// The minimap click is handled each tick, whether or not the scene had a click.
		MovementHelper.sendWalkPacket(MINIMAP_X, MINIMAP_Y, 900571546);
		if (scene.clickPending) {
			// The flag is cleared before the pick, so a click that misses every tile is dropped
			// and not tried again.
			scene.clickPending = false;
			if (SceneView.pick(scene.clickX, scene.clickY)) {
				// The path starts from the local player's current tile, the first entry of its
				// path, and runs to the picked tile.
				CacheIndex.attemptPath(RequestWorker.cacheHandle.pathX[0], RequestWorker.cacheHandle.pathY[0], SceneView.pickedX, SceneView.pickedY, true, 0, 0, 0, 0, 0, 0, (byte) 0);
			}
		}
	}

	/**
	 * Message 30, an option on other players: slot (byte, 0-7), low priority (byte 1: pushed below
	 * the others), text (string; "null" clears it). Slot n is ClientActions' opcode 44 + n.
	 */
	static void setPlayerOption() {
		int slot = packetBuffer.readUnsignedByte(-1716897381);
		// Only the byte value 1 counts as low priority; any other value counts as normal.
		playerOptionLowPriority[slot] = packetBuffer.readUnsignedByte(-1716897381) == 1;
		String text = packetBuffer.readString(192204310);
		// The word "null", in any case, clears the slot; any other text replaces what was there.
		playerOptions[slot] = text.equalsIgnoreCase("null") ? null : text;
		// Slot n always gets opcode 44 + n, e.g. slot 2 gets 46.
		playerOptionBaseIds[slot] = 44 + slot;
	}

	// == end of menus, clicks and walking ==

	// == interfaces ==

	/** A main interface opens: the root of the interface pass; its components' onLoad handlers run. */
	static void openMainInterface(int group) {
		// Stored in the multiplied form; animateInterfaces and runKeyHandlers read it back and
		// treat -1 as no main interface.
		rootInterfaceId = group * -1693598633;
		ScriptVm.dispatchWidgetEvents(group);
	}

	/** A varp's value from the server; the var handlers watching it run on the next interface pass. */
	static void setVarp(int varp, int value) {
		// The value is stored before Entity.applyBitChange runs, so whatever that step reads
		// already sees the new value.
		BitFields.values[varp] = value;
		Entity.applyBitChange(varp, (byte) 24);
	}

	/**
	 * The items of an inventory from the server, slot by slot (65535: an empty slot); the
	 * inventory handlers watching it run on the next interface pass.
	 */
	static void setInventory() {
		int inventory = packetBuffer.readUnsignedShort(36);
		int count = packetBuffer.readUnsignedByte(-1716897381);
		for (int slot = 0; slot < count; slot++) {
			int item = packetBuffer.readUnsignedShort(36);
			int amount = packetBuffer.readInt(-1994238329);
			// The item 65535 becomes -1 for an empty slot; a slot count below the inventory's size
			// leaves the later slots unset by this message.
			CacheFileChecks.setEntry(inventory, slot, item == 65535 ? -1 : item, amount);
		}

		// The ring keeps the last 32 changes: the index is the running count & 31, so the 33rd
		// change overwrites slot 0, while the count itself keeps rising.
		changedInventories[changedInventoryCount++ & 31] = inventory;
	}

	/** Every inventory is emptied: each one held (none before the first of these) has changed. */
	static void clearInventories() {
		// Before any inventory is held the cache is null, and no changes are recorded.
		if (CacheFileChecks.cache != null) {
			for (LinkedNode inventory = CacheFileChecks.cache.first(); inventory != null; inventory = CacheFileChecks.cache.next()) {
				// Each inventory's uid is its id, recorded in the same 32-entry ring that
				// setInventory uses.
				changedInventories[changedInventoryCount++ & 31] = (int) inventory.uid;
			}
		}

		// The inventories are emptied only after every one has been recorded as changed.
		WorldLoader.initBuffer(0);
	}

	/** A stat from the server: skill, level, base level, experience; its stat handlers run on the next interface pass. */
	static void setStat() {
		int skill = packetBuffer.readUnsignedByte(-1716897381);
		currentLevels[skill] = packetBuffer.readUnsignedByte(-1716897381);
		baseLevels[skill] = packetBuffer.readUnsignedByte(-1716897381);
		experience[skill] = packetBuffer.readInt(-1994238329);
		// Stats go into their own 32-entry ring, indexed like the inventories, count & 31.
		changedStats[changedStatCount++ & 31] = skill;
	}

	/** Each tick: the animations and rotations of the main interface's model components step on. */
	static void animateInterfaces() {
		int root = rootInterfaceId * -1543704729;
		// loadGroup can be false while the interface group is still being fetched; nothing
		// animates until it is in.
		if (root != -1 && Terrain.loadGroup(root, 164134766)) {
			// The same stored step that doCycle adds to elapsedTicks, so the components advance by
			// one tick's worth.
			cycleDelta = 192570817;
			SceneUpdater.updateActors(Actor2.cache[root], -1, 0);
		}
	}

	// == end of interfaces ==

	// == players, NPCs, animations, spot animations, ground items, timed objects ==

	/** Message 10: the local player takes its index among the players. */
	static void setLocalPlayer(int index) {
		// The local player object made at login is filed under its server index, so the
		// other-player code finds it there too.
		cacheSlots[index] = RequestWorker.cacheHandle;
	}

	/**
	 * Message 11, the players' update: the local player's move, the players in view, those coming
	 * into view, then the mask blocks of the listed ones. Bits: the local player, 1 when it has
	 * news, then 2 bits: 0 masks only, 1 a walking step (3 bits, direction as Actor.step) and a
	 * mask bit, 2 two running steps and a mask bit, 3 placed: plane (2), local x, y (7 each) and a
	 * mask bit; the players in view: a count (8; those past it leave), each 1 bit for news and
	 * then 2 bits as the local player's but 3 = leaves; players coming into view: index (11, 2047
	 * ends), x and y from the local player (5 bits each, signed), a mask bit. Then bytes, for each
	 * player with its mask bit in that order: a mask byte; 0x1: female (byte), 12 kits (shorts),
	 * 5 colours (bytes), name (string), combat level (byte), skill level (short), team (byte); 0x2:
	 * animation (short, 65535 none) and its delay (byte).
	 */
	static void readPlayerUpdate() {
		Buffer buffer = packetBuffer;
		CacheIndex local = RequestWorker.cacheHandle;
		// 2049 slots hold every possible player (2048) plus the local player, so the list of those
		// with masks can't overflow.
		CacheIndex[] updated = new CacheIndex[2049];
		int updatedCount = 0;
		buffer.beginBitAccess(0);
		// Without its news bit the local player neither moves nor has masks this message.
		if (buffer.readBits(1, 0) == 1) {
			int type = buffer.readBits(2, 0);
			boolean masks;
			if (type == 3) {
				// Placement sets the plane directly; local x and y are 7 bits each, so 0 to 127.
				currentPlane = buffer.readBits(2, 0) * -1537850707;
				int x = buffer.readBits(7, 0);
				local.setRegion(x, buffer.readBits(7, 0), false, (byte) 0);
				masks = buffer.readBits(1, 0) == 1;
			} else {
				masks = readStep(buffer, local, type);
			}

			if (masks) {
				updated[updatedCount++] = local;
			}
		}

		int count = buffer.readBits(8, 0);
		int kept = 0;
		// The in-view list is compacted in place: kept never passes i, so no index is overwritten
		// before it is read.
		for (int i = 0; i < playerCount * 437924667; ++i) {
			int index = playerIndices[i];
			// Players past the count, e.g. the last 2 of 5 when the count is 3, read no bits and
			// leave; so do those with type 3, and those without news (type -1) stay and keep
			// still.
			int type = i >= count || buffer.readBits(1, 0) == 0 ? -1 : buffer.readBits(2, 0);
			if (i >= count || type == 3) {
				cacheSlots[index] = null;
				continue;
			}

			playerIndices[kept++] = index;
			if (type != -1 && readStep(buffer, cacheSlots[index], type)) {
				updated[updatedCount++] = cacheSlots[index];
			}
		}

		// New players are read until index 2047, which only marks the end; indices 0 to 2046 can
		// come into view.
		for (int index = buffer.readBits(11, 0); index != 2047; index = buffer.readBits(11, 0)) {
			CacheIndex player = cacheSlots[index] = new CacheIndex();
			playerIndices[kept++] = index;
			int dx = buffer.readBits(5, 0);
			int dy = buffer.readBits(5, 0);
			// The 5-bit offsets are signed: values above 15 wrap by 32, e.g. 17 is -15, so a new
			// player is within 16 tiles of the local player.
			player.setRegion(local.pathX[0] + (dx > 15 ? dx - 32 : dx), local.pathY[0] + (dy > 15 ? dy - 32 : dy), false, (byte) 0);
			if (buffer.readBits(1, 0) == 1) {
				updated[updatedCount++] = player;
			}
		}

		// The new count covers the kept players plus those that came into view.
		playerCount = kept * -1201656333;
		// Bit access must end before the mask blocks, which are whole bytes read in the same order
		// the bits listed their players.
		buffer.endBitAccess(0);
		for (int i = 0; i < updatedCount; ++i) {
			readPlayerMasks(buffer, updated[i]);
		}
	}

	/** A move of the players' update: 0 none, 1 a walking step, 2 two running steps; then whether masks follow. */
	static boolean readStep(Buffer buffer, Actor actor, int type) {
		if (type == 0) {
			// Type 0 means no move but always masks, so no mask bit is read for it.
			return true;
		}

		// A walk reads one 3-bit direction; a run reads two, both run steps.
		actor.step(buffer.readBits(3, 0), type == 2, (byte) 0);
		if (type == 2) {
			actor.step(buffer.readBits(3, 0), true, (byte) 0);
		}

		return buffer.readBits(1, 0) == 1;
	}

	/** One player's mask blocks: 0x1 appearance, name and levels; 0x2 an animation. */
	static void readPlayerMasks(Buffer buffer, CacheIndex player) {
		int mask = buffer.readUnsignedByte(-1716897381);
		// 0x1 replaces the whole appearance, name and levels at once; the 12 kit shorts and 5
		// colour bytes are read in that order.
		if ((mask & 0x1) != 0) {
			PlayerAppearance appearance = new PlayerAppearance();
			appearance.female = buffer.readUnsignedByte(-1716897381) == 1;
			for (int slot = 0; slot < 12; ++slot) {
				appearance.kits[slot] = buffer.readUnsignedShort((byte) 24);
			}

			for (int i = 0; i < 5; ++i) {
				appearance.colours[i] = buffer.readUnsignedByte(-1716897381);
			}

			player.appearance = appearance;
			player.name = buffer.readString(192204310);
			player.combatLevel = buffer.readUnsignedByte(-1716897381) * 329282803;
			player.skillLevel = buffer.readUnsignedShort((byte) 24) * 55117779;
			player.team = buffer.readUnsignedByte(-1716897381) * -1261440887;
		}

		if ((mask & 0x2) != 0) {
			int sequence = buffer.readUnsignedShort((byte) 24);
			// 65535 becomes -1, which stops the animation; the delay byte follows.
			UiRenderer.setSequence(player, sequence == 65535 ? -1 : sequence, buffer.readUnsignedByte(-1716897381), (byte) 2);
		}
	}

	/**
	 * Message 12, the NPC update: the moves of the NPCs in view (processPlayerSync), those coming
	 * into view, their mask blocks (updatePlayers); the NPCs that left are dropped.
	 */
	static void readNpcUpdate() {
		// Both counts start from 0 because this message's processPlayerSync and updatePlayers fill
		// the lists anew.
		updatedEntityCount = 0;
		removedEntityCount = 0;
		PlayerSyncManager.processPlayerSync((byte) 0);
		Buffer buffer = packetBuffer;
		CacheIndex local = RequestWorker.cacheHandle;
		// New NPCs are read until index 32767, which only marks the end, so the entity array has a
		// slot for every index below it.
		for (int index = buffer.readBits(15, 0); index != 32767; index = buffer.readBits(15, 0)) {
			Entity entity = entities[index];
			if (entity == null) {
				// An NPC seen before keeps its object and is only refreshed; an unseen index gets
				// a new one.
				entity = entities[index] = new Entity();
			}

			// The count is stepped in its stored form, and its read-back value minus one is the
			// new last slot, where the index goes.
			localEntityIndices[(localEntityCount += 901739999) * 832734751 - 1] = index;
			// The stamp marks NPCs seen this message; the removal loop below spares any NPC
			// stamped here.
			entity.lastUpdateCycle = cycle * 397639509;
			int dx = buffer.readBits(5, 0);
			int dy = buffer.readBits(5, 0);
			if (buffer.readBits(1, 0) == 1) {
				updatedEntityIndices[(updatedEntityCount -= 1191598165) * 220994307 - 1] = index;
			}

			// as the transform block of updatePlayers copies them
			entity.definition = Entity.getDefinition(buffer.readBits(14, 0), 0);
			entity.size = 1530715053 * entity.definition.size;
			entity.idleSequence = -1460459711 * entity.definition.idleSequence;
			entity.walkSequence = 1918552921 * entity.definition.walkSequence;
			entity.walkBackSequence = 840343289 * entity.definition.turnAroundSequence;
			entity.walkRightSequence = -1061250589 * entity.definition.turnRightSequence;
			entity.walkLeftSequence = -494334599 * entity.definition.turnLeftSequence;
			entity.turnSpeed = 132366817 * entity.definition.rotationSpeed;
			entity.readySequence = entity.definition.readySequence * 1978669993;
			entity.runSequence = -811209229 * entity.definition.runSequence;
			// The 5-bit signed offsets work as for players, e.g. 20 is -12, relative to the local
			// player's current tile.
			entity.setRegion(local.pathX[0] + (dx > 15 ? dx - 32 : dx), local.pathY[0] + (dy > 15 ? dy - 32 : dy), false, (byte) 0);
		}

		buffer.endBitAccess(0);
		// updatePlayers reads the mask blocks only after bit access ends, since they are whole
		// bytes.
		SceneBuilder2.updatePlayers((short) 32767);
		for (int i = 0; i < removedEntityCount * -922496667; ++i) {
			int index = removedEntityIndices[i];
			// An NPC listed as removed but seen again in the same message keeps its object; only
			// one not stamped this cycle is dropped.
			if (entities[index].lastUpdateCycle != cycle * 397639509) {
				entities[index] = null;
			}
		}
	}

	/** Message 13: an item pile gets an item; the tile shows its most valuable ones. */
	static void addGroundItem() {
		int x = packetBuffer.readUnsignedByte(-1716897381);
		int y = packetBuffer.readUnsignedByte(-1716897381);
		WorldLoader item = new WorldLoader();
		// The node's plane field holds the item id and its level field the count, both in stored
		// form.
		item.plane = packetBuffer.readUnsignedShort((byte) 24) * 990275851;
		item.level = packetBuffer.readUnsignedShort((byte) 24) * -2000477481;
		int plane = currentPlane * -641568475;
		// A pile list is only made for a tile when its first item arrives.
		if (groundItems[plane][x][y] == null) {
			groundItems[plane][x][y] = new NodeList();
		}

		groundItems[plane][x][y].addLast(item);
		// The tile's shown stack is rebuilt after each added item, so it reflects the new pile.
		WorldTileHelper.updateTileStack(x, y, 0);
	}

	/**
	 * Message 14: a loc placed on a tile after a delay, and taken away again (what the tile held
	 * put back) when its time is up, as processPendingObjects runs them: one change per tile and
	 * kind (wall, wall decoration, object, floor decoration).
	 */
	static void addTimedLoc() {
		int x = packetBuffer.readUnsignedByte(-1716897381);
		int y = packetBuffer.readUnsignedByte(-1716897381);
		int id = packetBuffer.readUnsignedShort((byte) 24);
		int attributes = packetBuffer.readUnsignedByte(-1716897381);
		int delay = packetBuffer.readUnsignedShort((byte) 24);
		int duration = packetBuffer.readUnsignedShort((byte) 24);
		int plane = currentPlane * -641568475;
		// The attributes byte is type << 2 | rotation; the type picks the kind, e.g. 0 to 3 a
		// wall, 4 to 8 a wall decoration, 9 to 21 an object, 22 and up a floor decoration, so type
		// 10 gives kind 2.
		int type = attributes >> 2;
		int kind = type <= 3 ? 0 : type <= 8 ? 1 : type <= 21 ? 2 : 3;
		PendingObject pending = null;
		// The node's x field holds the plane, y the kind, and width and height the tile; a change
		// already queued for the same tile and kind is reused, so each holds at most one.
		for (PendingObject node = (PendingObject) pendingObjects.takeHeadMark(); node != null; node = (PendingObject) pendingObjects.cursorNext()) {
			if (node.x * 1302900155 == plane && node.y * 1413301663 == kind && node.width * -915548903 == x && node.height * 670723289 == y) {
				pending = node;
				break;
			}
		}

		// Only the first change on a tile records what the tile holds now (definition id, type and
		// rotation), so the original loc can be put back when time is up.
		if (pending == null) {
			pending = new PendingObject();
			pending.x = plane * 979636083;
			pending.y = kind * -427256225;
			pending.width = x * -1724598487;
			pending.height = y * -1114156183;
			int tag = kind == 0 ? scene.getWallKey(plane, x, y) : kind == 1 ? scene.getWallDecorationTag(plane, x, y)
					: kind == 2 ? scene.getGameObjectTag(plane, x, y) : scene.getGroundDecorationTag(plane, x, y);
			int config = tag == 0 ? 0 : scene.getObjectConfig(plane, x, y, tag);
			// A tile with no loc of this kind records -1, and there is nothing to put back.
			pending.plane = (tag == 0 ? -1 : tag >> 14 & 32767) * -5311847;
			pending.type = (config >> 6 & 3) * -1439454499;
			pending.orientation = (config & 31) * 1636508535;
			pendingObjects.addLast(pending);
		}

		// The new loc's id, rotation and type go into the next fields, and the counts into
		// cooldown and delay; 65535 for the duration becomes -1.
		pending.nextPlane = id * 1422013559;
		pending.nextType = (attributes & 3) * -371693955;
		pending.nextOrientation = type * -1220508047;
		pending.cooldown = delay * -472976219;
		pending.delay = (duration == 65535 ? -1 : duration) * -690283573;
	}

	/** Message 15: a spot animation on a tile, height units above the ground, after delay ticks. */
	static void addSpotAnimation() {
		// Tile coordinates become fine units at the tile's middle: tile 10 gives 10 * 128 + 64 =
		// 1344.
		int x = packetBuffer.readUnsignedByte(-1716897381) * 128 + 64;
		int y = packetBuffer.readUnsignedByte(-1716897381) * 128 + 64;
		int id = packetBuffer.readUnsignedShort((byte) 24);
		int height = packetBuffer.readUnsignedByte(-1716897381);
		int delay = packetBuffer.readUnsignedShort((byte) 24);
		int plane = currentPlane * -641568475;
		// The height is subtracted from the ground height, since a smaller y is higher; the
		// current cycle is passed with the delay, and addActorsToScene shows the animation once
		// its start has come.
		primaryQueue.addLast(new Animation(id, plane, x, y, ThreadUtil.interpolateHeight(x, y, plane, 0) - height, delay, cycle * 1392918005));
	}

	/** Each tick in game: the players and NPCs move and animate; timed locs count down. */
	static void updateActors() {
		// Index -1 stands for the local player, so it moves before the other players; empty slots
		// are skipped.
		for (int i = -1; i < playerCount * 437924667; ++i) {
			Actor actor = i < 0 ? RequestWorker.cacheHandle : cacheSlots[playerIndices[i]];
			if (actor != null) {
				MovementHelper.moveActor(actor, 0);
				turnActor(actor);
				SceneBuilder2.updateAnimation(actor, 0);
			}
		}

		for (int i = 0; i < localEntityCount * 832734751; ++i) {
			Entity entity = entities[localEntityIndices[i]];
			// NPCs without a definition are skipped, as they are in the menu.
			if (entity != null && entity.definition != null) {
				MovementHelper.moveActor(entity, 0);
				turnActor(entity);
				SceneBuilder2.updateAnimation(entity, 0);
			}
		}

		// The timed loc changes count down after all actors have moved.
		PacketSender.processPendingObjects((byte) 0);
	}

	/** The actor turns toward the orientation moveActor set, by at most its turn speed a tick, the short way. */
	static void turnActor(Actor actor) {
		// The difference is masked into 0..2047, so a turn above 1024 is shorter the other way
		// round.
		int turn = actor.targetOrientation * -1431781701 - actor.orientation * 2000849491 & 2047;
		if (turn != 0) {
			int speed = actor.turnSpeed * -939795799;
			// E.g. orientation 100, target 1900: turn 1800 becomes 1800 - 2048 = -248, limited to
			// -32 by speed 32, so the new orientation is 68; a turn of exactly 1024 goes the
			// positive way.
			turn = turn > 1024 ? Math.max(turn - 2048, -speed) : Math.min(turn, speed);
			actor.orientation = (actor.orientation * 2000849491 + turn & 2047) * -1131001381;
		}
	}

	/**
	 * Each game frame, before it is drawn: the players, the NPCs and the spot animations that have
	 * begun go into the scene for this frame (a spot animation steps by the ticks since the last
	 * frame and leaves the list when it ends or is on another plane). drawGame then moves the
	 * frame stamp on, so the next pass takes these out of the scene and claims tiles anew.
	 */
	static void addActorsToScene() {
		// Each flag value first updates the entities and then adds them to the scene, once for
		// true and once for false.
		ActionRequest.updateEntityMovement(true, (byte) 0);
		Scene.drawEntities(true, 0);
		ActionRequest.updateEntityMovement(false, (byte) 0);
		Scene.drawEntities(false, 0);
		for (Animation animation = (Animation) primaryQueue.takeHeadMark(); animation != null; animation = (Animation) primaryQueue.cursorNext()) {
			// The node's speed field holds the plane; one on another plane, or finished, is
			// unlinked.
			int plane = animation.speed * -2069083911;
			if (plane != currentPlane * -641568475 || animation.finished) {
				animation.unlink();
			} else if (cycle * 1392918005 >= animation.duration * 213957721) {
				// Stepped by the ticks since the last frame; one that ends on this step is dropped
				// before it is added.
				animation.advanceTime(elapsedTicks * 685419073);
				if (animation.finished) {
					animation.unlink();
				} else {
					// The position is kept in the loopCount, priority and delay fields; 60 is
					// passed with it for each spot animation.
					scene.addEntity(plane, animation.loopCount * -1271823273, animation.priority * -1567133231, animation.delay * 579149229, 60, animation, 0, -1, false);
				}
			}
		}
	}

	// == end of players, NPCs, animations, spot animations, ground items, timed objects ==

	// == game service ==

	/*
	 * The game service: the messages on the game connection (client.gameConnection) after an
	 * accepted login. The first commit has the readers of the messages (their entry points below)
	 * and the opcode ciphers; it names no opcodes and no size table, so those are the stand-in's
	 * choice (stubs/server/GameService.java has the same table). A message is its opcode plus the
	 * next word of the connection's cipher (packetBuffer.cipher from the server, outBuffer.cipher
	 * to it; a byte), then for a sized one its size (a byte, or a short), then the payload, which
	 * the entry point reads from packetBuffer (offset 0, packetLength its size). Messages are read
	 * while the game state is 30; the next waits while a region loads (state 25). A message must
	 * fit packetBuffer (5000 bytes).
	 *
	 * server -> client (SERVER_PACKET_SIZES: n fixed, BYTE_SIZED, SHORT_SIZED)
	 * opcode size  layout                                                       entry point
	 *   1    short chunk y (ShortAdd), keys (4 ints each, as many as fit), local y   MapRegionLoader.loadMapRegions(false)
	 *              (ShortAdd), local x (ShortLE), plane (ShortLEAdd), chunk x (ShortAdd)
	 *   2    short chunk x (ShortLE), plane (ShortLEAdd), bits: per plane, 13x13    MapRegionLoader.loadMapRegions(true)
	 *              chunks a flag bit and a 26-bit chunk when set; keys (4 IntLE
	 *              each), chunk y (ShortLE), local x (ShortInverse), local y (ShortAdd)
	 *  10    2     the local player's index (short)                              client.setLocalPlayer
	 *  11    short players' update: bits for the local player, the players in     client.readPlayerUpdate
	 *              view and those coming into view, then their mask blocks          (UiRenderer.setSequence)
	 *              (layout at readPlayerUpdate)
	 *  12    short NPC update: processPlayerSync's bits, then NPCs coming into      PlayerSyncManager.processPlayerSync,
	 *              view: index (15 bits, 32767 ends), x, y from the local player    client.readNpcUpdate,
	 *              (5 bits each, signed), a mask bit, definition (14 bits); then    SceneBuilder2.updatePlayers
	 *              updatePlayers' mask blocks
	 *  13    6     ground item: x, y (bytes, local), item (short), count (short)  client.addGroundItem
	 *  14    9     timed loc: x, y (bytes), id (short), type << 2 | rotation       client.addTimedLoc
	 *              (byte), ticks until placed, ticks until taken away (shorts,     (PacketSender.processPendingObjects)
	 *              65535 never)
	 *  15    7     spot animation: x, y (bytes), id (short), height (byte),       client.addSpotAnimation
	 *              delay in ticks (short)
	 *  40    2     interface group (u16)                                     openMainInterface (ScriptVm.dispatchWidgetEvents)
	 *  41    3     varp (u16), value (u8)                                    setVarp (Entity.applyBitChange)
	 *  42    6     varp (u16), value (i32)                                   setVarp (Entity.applyBitChange)
	 *  43    short inventory (u16), slot count (u8), per slot item (u16,      setInventory (CacheFileChecks.setEntry)
	 *              65535 none) and count (i32)
	 *  44    0     (all inventories emptied)                                 clearInventories (WorldLoader.initBuffer)
	 *  45    7     stat: skill (u8), level (u8), base level (u8),           setStat
	 *              experience (i32)
	 *  46    1     run energy (u8)                                           client.runEnergy
	 *  47    2     weight (i16)                                              client.weight
	 *  60    byte  public chat: name (str), text (smart length, Huffman)       receiveChat (ClientState.openArchive type 2)
	 *  61    byte  private message: name (str), text (as 60)                   receiveChat (type 3)
	 *  62    short friends: per friend name, previous name (str, 0 none),      receiveFriends
	 *              world (u16, 0 offline), rank (u8); new names added
	 *  63    short ignore list: per entry name, previous name (str, 0 none)    receiveIgnores
	 *  64    7     sub-interface (chat box): group (u16), into component (i32),  openSubInterface
	 *              type (u8)
	 *  30    byte  player option: slot (byte), low priority (byte), text (str)   client.setPlayerOption
	 *  70    5     sound id (short), loops (byte), delay in ticks (short)         client.playSoundEffect
	 *  71    2     song id (short, 65535 none)                                   client.playSong
	 *  72    short reflection check: count (byte), id (int), per member a kind   ClientActions.loadMembers
	 *              (byte), class, name (strings); 1: value (int); 3, 4: count      (client.answerReflectionCheck
	 *              of parameter types (byte), types (strings); 3: per parameter    sends client message 200)
	 *              length (int) and bytes (serialized)
	 *  73    6     camera to tile x, y (bytes), height (short), speed, speed/1000  client.moveCamera
	 *  74    6     camera looks at tile x, y (bytes), height (short), the same     client.turnCamera
	 *  75    0     camera reset (back to the player's camera)                     client.cinematicCamera
	 *  76    8     hint arrow: type (byte), world x, y (shorts), offset x, y in the  client.setHintArrow
	 *              tile (bytes), height (byte, 2 units)
	 *  77    0     logout                                                          ClientActions.shutdown
	 *
	 * client -> server: the writers of client.outBuffer (beginPacket) fix the layouts; sized ones
	 * write their size themselves (a byte after the opcode, 132 a short). The sizes, for the
	 * server to step over a message it does not read, are GameService.CLIENT_SIZES.
	 *   0    0   keep-alive, after KEEP_ALIVE_TICKS without a message (client.gameService)
	 * 200  byte  reflection reply: check id (int), per member status (byte) and value
	 *            (client.answerReflectionCheck)
	 * 185  byte  walk (scene; 186 minimap, 187 to a loc or an entity): first waypoint x, y (world,
	 *  -187      shorts), the others as signed byte offsets from it (CacheIndex.attemptPath); 186
	 *            ends with the 14 bytes of MovementHelper.sendWalkPacket
	 *  30    6   loc option 1: y (ShortAdd), loc id (hi, 128 - lo), x (ShortAdd) (ClientActions.runOpcode 3)
	 *  73    2   NPC option 1: index (hi, 128 - lo) (runOpcode 9)
	 * 212    6   ground item option 1: y (ShortAdd), x (hi, 128 - lo), item (128 - lo, hi) (runOpcode 18)
	 */
	static final int BYTE_SIZED = -1;
	static final int SHORT_SIZED = -2;
	/**
	 * Indexed by opcode: a value of 0 or more is a fixed payload size, and -1 or -2 give the width
	 * of the size field in bytes.
	 */
	static final int[] SERVER_PACKET_SIZES = new int[256];

	static {
		// Every opcode not set below stays Integer.MIN_VALUE, and readMessage treats that as
		// unknown.
		java.util.Arrays.fill(SERVER_PACKET_SIZES, Integer.MIN_VALUE);
		SERVER_PACKET_SIZES[1] = SHORT_SIZED;
		SERVER_PACKET_SIZES[2] = SHORT_SIZED;
		SERVER_PACKET_SIZES[70] = 5;
		SERVER_PACKET_SIZES[71] = 2;
		SERVER_PACKET_SIZES[72] = SHORT_SIZED;
		SERVER_PACKET_SIZES[73] = 6;
		SERVER_PACKET_SIZES[74] = 6;
		SERVER_PACKET_SIZES[75] = 0;
		SERVER_PACKET_SIZES[76] = 8;
		SERVER_PACKET_SIZES[77] = 0;
		SERVER_PACKET_SIZES[10] = 2;
		SERVER_PACKET_SIZES[11] = SHORT_SIZED;
		SERVER_PACKET_SIZES[12] = SHORT_SIZED;
		SERVER_PACKET_SIZES[13] = 6;
		SERVER_PACKET_SIZES[14] = 9;
		SERVER_PACKET_SIZES[15] = 7;
		SERVER_PACKET_SIZES[40] = 2;
		SERVER_PACKET_SIZES[41] = 3;
		SERVER_PACKET_SIZES[42] = 6;
		SERVER_PACKET_SIZES[43] = SHORT_SIZED;
		SERVER_PACKET_SIZES[44] = 0;
		SERVER_PACKET_SIZES[45] = 7;
		SERVER_PACKET_SIZES[46] = 1;
		SERVER_PACKET_SIZES[47] = 2;
		SERVER_PACKET_SIZES[60] = BYTE_SIZED;
		SERVER_PACKET_SIZES[61] = BYTE_SIZED;
		SERVER_PACKET_SIZES[62] = SHORT_SIZED;
		SERVER_PACKET_SIZES[63] = SHORT_SIZED;
		SERVER_PACKET_SIZES[64] = 7;
		SERVER_PACKET_SIZES[30] = BYTE_SIZED;
	}

	/** The opcode of the message being read, -1 between messages. */
	static int packetOpcode = -1;

	/**
	 * Client message 0, the keep-alive (no payload): sent when nothing has been sent for
	 * KEEP_ALIVE_TICKS, so that a lost connection is found by a failing write (a closed stream
	 * only shows as nothing available) while the player stands still.
	 */
	static final int KEEP_ALIVE = 0;
	/**
	 * 150 ticks at 20 ms each is 3 seconds of silence before a keep-alive goes out.
	 */
	static final int KEEP_ALIVE_TICKS = 150;

	/** The tick of the last message sent on the game connection. */
	static int lastSentCycle;

	/**
	 * One tick of the game connection in game: what outBuffer holds is sent, then the messages
	 * that have come in whole are handled. A failing connection is lost (HslColour.resetState).
	 */
	static void gameService() {
		try {
			// A keep-alive is queued only when nothing else is waiting, since any other message
			// resets the silence just as well.
			if (outBuffer.offset == 0 && cycle * 1392918005 - lastSentCycle >= KEEP_ALIVE_TICKS) {
				outBuffer.beginPacket(KEEP_ALIVE, 0);
			}

			// Everything queued since the last tick goes out in one write, and only then are the
			// buffer reset and the time stamped.
			int length = outBuffer.offset * 900571545;
			if (length > 0) {
				gameConnection.writeChecked(outBuffer.bytes, 0, length, 0);
				outBuffer.offset = 0;
				lastSentCycle = cycle * 1392918005;
			}

			// Messages are read only while the state stays 30, so a message that starts loading a
			// region (state 25) makes the next wait until the region is built.
			while (gameState * 1946484663 == 30 && readMessage()) {
				handleMessage(packetOpcode);
				// Reset after each message so readMessage starts the next one with a new opcode.
				packetOpcode = -1;
			}
		} catch (java.io.IOException e) {
			// A failure drops the half-read message; without the reset a new connection would
			// continue a stale one.
			packetOpcode = -1;
			HslColour.resetState((byte) 9);
		}
	}

	/** Reads what has come of the next message into packetBuffer; true when it is whole. */
	static boolean readMessage() throws java.io.IOException {
		Socket2 connection = gameConnection;
		if (packetOpcode == -1) {
			if (connection.available(982939900) < 1) {
				return false;
			}

			// The opcode is the received byte minus the next cipher word, kept to 0..255, e.g.
			// byte 20 and word 270 give (20 - 270) & 255 = 6; each opcode takes exactly one word,
			// so every message must be read to keep the cipher in step.
			packetOpcode = connection.readByte(-1988222705) - packetBuffer.cipher.nextOutput() & 255;
			if (SERVER_PACKET_SIZES[packetOpcode] == Integer.MIN_VALUE) {
				// without its size the stream can't be followed
				throw new java.io.IOException("unknown message " + packetOpcode);
			}

			// The fixed size, or the negative size-field width, is stored until the payload has
			// come.
			packetLength = SERVER_PACKET_SIZES[packetOpcode] * 319022387;
		}

		int length = packetLength * -1377133061;
		// A sized message needs its 1 or 2 size bytes first, read into packetBuffer's start, which
		// the payload overwrites after.
		if (length == BYTE_SIZED || length == SHORT_SIZED) {
			int bytes = -length;
			if (connection.available(982939900) < bytes) {
				return false;
			}

			connection.readFullyWithCheck(packetBuffer.bytes, 0, bytes, 0);
			// One byte is the size as it is; two bytes are big-endian, e.g. 0x01 0x2C gives 300.
			length = bytes == 1 ? packetBuffer.bytes[0] & 255 : (packetBuffer.bytes[0] & 255) << 8 | packetBuffer.bytes[1] & 255;
			// The size is stored back, so a later call for the same message skips this step and
			// only waits for the payload.
			packetLength = length * 319022387;
		}

		// The payload is read only once all of it is available, so nothing is taken while it
		// arrives in pieces.
		if (connection.available(982939900) < length) {
			return false;
		}

		connection.readFullyWithCheck(packetBuffer.bytes, 0, length, 0);
		// The offset goes to 0 so each handler reads its payload from the start.
		packetBuffer.offset = 0;
		return true;
	}

	/** The one switch over the server's messages: each goes to its first-commit entry point. */
	static void handleMessage(int opcode) {
		switch (opcode) {
			case 1:
				MapRegionLoader.loadMapRegions(false, (byte) -1);
				break;
			case 2:
				MapRegionLoader.loadMapRegions(true, (byte) -1);
				break;
			case 70:
				playSoundEffect();
				break;
			case 71:
				playSong();
				break;
			case 72:
				answerReflectionCheck();
				break;
			case 73:
				moveCamera();
				break;
			case 74:
				turnCamera();
				break;
			case 75:
				// Message 75 only clears the flag; from the next tick doCycle runs followPlayer
				// again.
				cinematicCamera = false;
				break;
			case 76:
				setHintArrow();
				break;
			case 77:
				ClientActions.shutdown(-958290677);
				break;
			case 10:
				setLocalPlayer(packetBuffer.readUnsignedShort((byte) 24));
				break;
			case 11:
				readPlayerUpdate();
				break;
			case 12:
				readNpcUpdate();
				break;
			case 13:
				addGroundItem();
				break;
			case 14:
				addTimedLoc();
				break;
			case 15:
				addSpotAnimation();
				break;
			case 40:
				openMainInterface(packetBuffer.readUnsignedShort(36));
				break;
			case 41:
				setVarp(packetBuffer.readUnsignedShort(36), packetBuffer.readUnsignedByte(-1716897381));
				break;
			case 42:
				setVarp(packetBuffer.readUnsignedShort(36), packetBuffer.readInt(-1994238329));
				break;
			case 43:
				setInventory();
				break;
			case 44:
				clearInventories();
				break;
			case 45:
				setStat();
				break;
			case 46:
				// Run energy and weight are stored, and miscChangeCount is stepped so the
				// interfaces can tell something changed.
				runEnergy = packetBuffer.readUnsignedByte(-1716897381) * 684578439;
				miscChangeCount++;
				break;
			case 47:
				// The short is taken as signed, so 65535 is a weight of -1.
				weight = (short) packetBuffer.readUnsignedShort(36) * 719124233;
				miscChangeCount++;
				break;
			case 60:
				receiveChat(2);
				break;
			case 61:
				receiveChat(3);
				break;
			case 62:
				receiveFriends();
				break;
			case 63:
				receiveIgnores();
				break;
			case 64:
				openSubInterface();
				break;
			case 30:
				setPlayerOption();
				break;
			// Opcodes in the size table without a case have their payload read and then ignored.
			default:
				break;
		}
	}

	// == end game service ==

	// == chat, friends and ignore lists ==

	/**
	 * Each tick in game, every key typed is one event for the onKey handlers of the components
	 * of the main interface and the sub-interfaces open in it (event key code and character:
	 * the chat box's script gathers the text and sends it, script op 5008).
	 */
	static void dispatchKeys() {
		// Each key polled is one full pass over the interface handlers, so two keys typed in one
		// tick run the handlers twice.
		while (Numbers.pollSound((byte) 5)) {
			runKeyHandlers(rootInterfaceId * -1543704729);
		}
	}

	static void runKeyHandlers(int group) {
		// No main interface (-1) or a group not loaded yet means no handler runs.
		if (group == -1 || !Terrain.loadGroup(group, 164134766)) {
			return;
		}

		Actor2[] components = Actor2.cache[group];
		for (int i = 0; i < components.length; i++) {
			Actor2 component = components[i];
			if (component == null) {
				continue;
			}

			if (component.onKey != null) {
				ScriptEvent event = new ScriptEvent();
				event.source = component;
				event.args = component.onKey;
				// The key code is read back through both factors in turn, and the typed character
				// through its own.
				event.keyCode = KeyboardEvents.keyCode * 1121207225 * 1930813145;
				event.keyChar = KeyboardState.typedChar * -1876758169;
				ScriptVm.executeScript(event);
			}

			// A sub-interface in this component is handled in turn after the component's own
			// handler; one of the same group is skipped so a group does not recurse into itself.
			CacheEntry2 sub = (CacheEntry2) subInterfaces.get(component.id * 1927800497);
			if (sub != null && sub.groupId * 1832007017 != group) {
				runKeyHandlers(sub.groupId * 1832007017);
			}
		}
	}

	/** A sub-interface (the chat box) opened in a component: group, component id, type. */
	static void openSubInterface() {
		CacheEntry2 entry = new CacheEntry2();
		// Read in the message's order: group short, component int, type byte.
		int group = packetBuffer.readUnsignedShort(36);
		int component = packetBuffer.readInt(-1994238329);
		entry.groupId = group * -2062439719;
		entry.type = packetBuffer.readUnsignedByte(-1716897381) * 465308863;
		// Filed under the component id, the key runKeyHandlers looks it up by.
		subInterfaces.put(entry, component);
		// The sub-interface's components run their onLoad handlers as soon as it opens.
		ScriptVm.dispatchWidgetEvents(group);
	}

	/**
	 * A chat line from the server: the sender's name (shown as Platform.encodeBase37 formats it)
	 * and the Huffman text, sentence-cased; a name on the ignore list is dropped.
	 */
	static void receiveChat(int type) {
		String name = Platform.encodeBase37(packetBuffer.readString(192204310), (short) 0);
		// The smart gives the decoded text's length in bytes, used to size the output.
		int length = packetBuffer.readUnsignedSmart(0);
		byte[] text = new byte[length];
		// decodeBytes returns the number of encoded bytes it used, and the offset moves past them
		// in its stored form.
		packetBuffer.offset += TextEncoder.encoder.decodeBytes(packetBuffer.bytes, packetBuffer.offset * 900571545, text, 0, length, 0) * 779756201;
		// Lines whose name isOnFriendList accepts are dropped; the others go to openArchive with
		// the type 2 or 3 the opcode gave.
		if (!MapRegionLoader.isOnFriendList(name, 0)) {
			ClientState.openArchive(type, name, RequestWorker.toSentenceCase(Cp1252Codec.decodeLatin1(text, 0, length), (byte) 3), 0);
		}
	}

	/**
	 * Friends from the server (the list, or a change of a friend's world: 0 offline): each entry
	 * updates the friend of that name or is added; the list is then loaded.
	 */
	static void receiveFriends() {
		// Entries are read until the offset reaches the payload length, so a message can hold any
		// number of them.
		while (packetBuffer.offset * 900571545 < packetLength * -1377133061) {
			String name = packetBuffer.readString(192204310);
			String previous = packetBuffer.readOptionalString(1800097136);
			int world = packetBuffer.readUnsignedShort(36);
			int rank = packetBuffer.readUnsignedByte(-1716897381);
			FriendEntry friend = null;
			String normalized = CacheEntry2.normalizeName(name, nameFormat, -641568475);
			// A name that can't be normalized is skipped after its fields have been read, so the
			// next entry is still read from the right place.
			if (normalized == null) {
				continue;
			}

			// An existing friend is found by comparing normalized names case-insensitively, so a
			// name given in another form updates the same entry.
			for (int i = 0; i < friendCount * -1596862531 && friend == null; i++) {
				if (normalized.equalsIgnoreCase(CacheEntry2.normalizeName(friends[i].name, nameFormat, -641568475))) {
					friend = friends[i];
				}
			}

			if (friend == null) {
				// With all 400 slots used a new name is dropped, while updates to existing friends
				// still go in.
				if (friendCount * -1596862531 >= friends.length) {
					continue;
				}

				friend = new FriendEntry();
				friends[friendCount * -1596862531] = friend;
				friendCount += -545496171;
			}

			friend.name = name;
			friend.previousName = previous;
			friend.world = world * 1871200683;
			friend.rank = rank * 1799439087;
		}

		// 2 marks the list as loaded, and the change cycle tells the interfaces to refresh.
		friendListState = 2 * 440613783;
		listChangeCycle = cycle * 1167855653;
	}

	/** The ignore list from the server: it replaces the one held (name, previous name each). */
	static void receiveIgnores() {
		int count = 0;
		// The list is replaced from slot 0; entries past 400 are not read, and old entries past
		// the new count stay in the array but are no longer counted.
		while (packetBuffer.offset * 900571545 < packetLength * -1377133061 && count < ignores.length) {
			FriendEntry entry = new FriendEntry();
			entry.name = packetBuffer.readString(192204310);
			entry.previousName = packetBuffer.readOptionalString(1800097136);
			ignores[count++] = entry;
		}

		ignoreCount = count * 1763299661;
		listChangeCycle = cycle * 1167855653;
	}

	// == end of chat, friends and ignore lists ==

	// == sound effects and area sounds ==

	/**
	 * Message 70: a sound effect heard everywhere, queued the way script op 3200 queues one (the
	 * loop's updateSoundEffects plays it). Area sounds come with the locs whose definition names
	 * one (TaskScheduler.schedule as they are placed, played by ObjectDefinition.updateInterface).
	 */
	static void playSoundEffect() {
		int id = packetBuffer.readUnsignedShort((byte) 24);
		int loops = packetBuffer.readUnsignedByte(-1716897381);
		int delay = packetBuffer.readUnsignedShort((byte) 24);
		// The effect is dropped when sound effects are at volume 0 or 50 are already queued.
		if (soundEffectVolume * -1130095941 != 0 && soundCount * -2142849223 < 50) {
			soundIds[soundCount * -2142849223] = id;
			soundLoops[soundCount * -2142849223] = loops;
			soundDelays[soundCount * -2142849223] = delay;
			// The sound itself is loaded when updateSoundEffects first reaches this entry;
			// position 0 means heard everywhere.
			soundEffects[soundCount * -2142849223] = null;
			soundPositions[soundCount * -2142849223] = 0;
			soundCount -= 1987508471;
		}
	}

	/** Message 71: the song to play in game (65535 none), changed the way script op 3201 changes it. */
	static void playSong() {
		int id = packetBuffer.readUnsignedShort((byte) 24);
		if (id == 65535) {
			id = -1;
		}

		// -1 stops the music at once unless a jingle plays, when the stop is left to resumeSong.
		if (id == -1 && !musicMuted) {
			MusicManager.player.stop(-1827836176);
			MusicManager.state = -1626051815;
			MovementHelper.stream = null;
		} else if (id != -1 && id != currentSong * 220807987 && musicVolume * -243785885 != 0 && !musicMuted) {
			SampleHistory.configureGlobals(2, archive6, id, 0, musicVolume * -243785885, false, 0);
		}

		// The song is always recorded, even when not started, so resumeSong can start it once the
		// jingle ends.
		currentSong = id * 2046324731;
	}

	// == end of sound effects and area sounds ==

	// == reflection check, camera, hint arrow, logout ==

	/** Client message 200: the answer to a reflection check (a size byte first). */
	static final int REFLECTION_REPLY = 200;

	/** Set by the camera messages: the loop then moves the camera (CameraController.updateCamera). */
	static boolean cinematicCamera;

	/**
	 * Message 72: a reflection check (ClientActions.loadMembers reads it into
	 * ReflectionLoader.pending), answered at once: the check's id (int), then per member a status
	 * byte (0 done, else loadMembers' code or -2 security, -3 null, -4 other exception, -5 other
	 * throwable) and for a done one: kind 0 the int field's value (int), 1 nothing (the field is
	 * set), 2 and 4 the modifiers (int), 3 the method's result: a byte 0 null, 1 a number (long
	 * as two ints), 2 a string, 3 another object.
	 */
	static void answerReflectionCheck() {
		// loadMembers parses the payload, which is exactly packetLength bytes, into one check at
		// the head of ReflectionLoader.pending, removed just below.
		ClientActions.loadMembers(packetBuffer, packetLength * -1377133061, 0);
		TaskScheduler check = (TaskScheduler) ReflectionLoader.pending.removeHead();
		outBuffer.beginPacket(REFLECTION_REPLY, 0);
		// A placeholder size byte, with start set after it; writeSizeByte fills it with the bytes
		// written since, e.g. 9 for one kind-0 member (4-byte id, status, 4-byte value).
		outBuffer.writeByte(0, 0);
		int start = outBuffer.offset * 900571545;
		outBuffer.writeInt(check.index * 134757899, 0);
		for (int member = 0; member < check.count * -582185671; ++member) {
			// A member that loadMembers could not load has its nonzero code sent as its status,
			// with no value.
			if (check.lengths[member] != 0) {
				outBuffer.writeByte(check.lengths[member], 0);
				continue;
			}

			try {
				int kind = check.offsets[member];
				if (kind == 0) {
					// Fields and methods are used statically (a null target); a member that is not
					// static ends in an exception and its status byte.
					int value = check.fields[member].getInt(null);
					outBuffer.writeByte(0, 0);
					outBuffer.writeInt(value, 0);
				} else if (kind == 1) {
					check.fields[member].setInt(null, check.sizes[member]);
					outBuffer.writeByte(0, 0);
				} else if (kind == 2) {
					outBuffer.writeByte(0, 0);
					outBuffer.writeInt(check.fields[member].getModifiers(), 0);
				} else if (kind == 3) {
					// Only methods whose class comes from the client's own class loader are
					// called; any other is answered -2.
					if (check.methods[member].getDeclaringClass().getClassLoader() != client.class.getClassLoader()) {
						throw new SecurityException();
					}

					Object[] arguments = new Object[check.tiles[member].length];
					for (int i = 0; i < arguments.length; ++i) {
						java.io.ObjectInputStream input = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(check.tiles[member][i]));
						// Each argument is deserialized under filterArgument, so a stream naming
						// any other class is rejected before its object is built.
						input.setObjectInputFilter(client::filterArgument);
						arguments[i] = input.readObject();
					}

					Object result = check.methods[member].invoke(null, arguments);
					outBuffer.writeByte(0, 0);
					if (result == null) {
						outBuffer.writeByte(0, 0);
					} else if (result instanceof Number) {
						// A number of any type is sent as a long, the high 32 bits first, then the
						// low 32.
						long value = ((Number) result).longValue();
						outBuffer.writeByte(1, 0);
						outBuffer.writeInt((int) (value >> 32), 0);
						outBuffer.writeInt((int) value, 0);
					} else if (result instanceof String) {
						outBuffer.writeByte(2, 0);
						outBuffer.writeString((String) result, 0);
					} else {
						outBuffer.writeByte(3, 0);
					}
				} else {
					outBuffer.writeByte(0, 0);
					outBuffer.writeInt(check.methods[member].getModifiers(), 0);
				}
			} catch (SecurityException e) {
				outBuffer.writeByte(-2, 0);
			} catch (NullPointerException e) {
				outBuffer.writeByte(-3, 0);
			} catch (Exception e) {
				outBuffer.writeByte(-4, 0);
			} catch (Throwable e) {
				outBuffer.writeByte(-5, 0);
			}
		}

		outBuffer.writeSizeByte(outBuffer.offset * 900571545 - start, 0);
	}

	/** A reflection check's parameter may be a string, a boolean, a character or a java.lang number. */
	private static java.io.ObjectInputFilter.Status filterArgument(java.io.ObjectInputFilter.FilterInfo info) {
		// The filter is also called for checks that name no class (array lengths, depth,
		// references), where serialClass is null; those are allowed.
		Class<?> type = info.serialClass();
		// Only java.lang number types pass, e.g. Integer and Long; java.math.BigInteger is a
		// Number too but is rejected.
		if (type == null || type == String.class || type == Boolean.class || type == Character.class
				|| Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.")) {
			return java.io.ObjectInputFilter.Status.ALLOWED;
		}

		return java.io.ObjectInputFilter.Status.REJECTED;
	}

	/** The player's camera: its distance from the player, and what an arrow key turns (yaw) or tilts (pitch) it a tick. */
	static final int CAMERA_DISTANCE = 1600;
	static final int CAMERA_TURN = 24;
	static final int CAMERA_TILT = 8;

	/**
	 * Each tick in game while the server does not move the camera: the left and right arrow keys
	 * turn it (cameraYaw, which the minimap takes too), up and down tilt it within the pitch that
	 * updateCamera keeps (128..383); it looks at the local player from CAMERA_DISTANCE along that
	 * pitch, behind the player as the yaw faces.
	 */
	static void followPlayer() {
		boolean[] held = SoundPlayer.arrowsHeld;
		// Index 0 turns the yaw up and index 2 down, by 24 a tick, wrapped into 0..2047; holding
		// both cancels out.
		int yaw = cameraYaw * 1389421701 + (held[0] ? CAMERA_TURN : 0) - (held[2] ? CAMERA_TURN : 0) & 2047;
		// Indexes 1 and 3 tilt by 8 a tick, clamped to 128..383, e.g. 380 + 8 gives 383.
		int pitch = Math.max(128, Math.min(383, cameraPitch * -792252477 + (held[1] ? CAMERA_TILT : 0) - (held[3] ? CAMERA_TILT : 0)));
		// The same yaw goes to the minimap angle and to the scene camera's heading, so both turn
		// together.
		cameraYaw = yaw * -1630309299;
		cameraHeading = yaw * -301932801;
		cameraPitch = pitch * -1548633877;
		int x = RequestWorker.cacheHandle.x * -74784875;
		int y = RequestWorker.cacheHandle.y * -906960355;
		// at heading 0 the camera looks north (SeededRandom.projectCoords)
		int reach = CAMERA_DISTANCE * TrigTables.cosine[pitch] >> 16;
		cameraX = (x + (reach * TrigTables.sine[yaw] >> 16)) * -1057082879;
		cameraZ = (y - (reach * TrigTables.cosine[yaw] >> 16)) * -1644957503;
		// The vertical part is subtracted from the ground height under the player, since a smaller
		// y is higher.
		cameraY = (ThreadUtil.interpolateHeight(x, y, currentPlane * -641568475, 0) - (CAMERA_DISTANCE * TrigTables.sine[pitch] >> 16)) * -1133916145;
	}

	/**
	 * Message 73: the camera moves to a tile: tile x, y (bytes, in the scene), height above the
	 * ground (short), base speed and speed per 1000 of the distance (bytes).
	 */
	static void moveCamera() {
		ClientStateManager.nextSlot = packetBuffer.readUnsignedByte(-1716897381) * 2097965475;
		CameraTarget.tileZ = packetBuffer.readUnsignedByte(-1716897381) * 1235341075;
		DefinitionLoader.heightOffset = packetBuffer.readUnsignedShort((byte) 24) * 739674185;
		ScriptMessages.baseSpeed = packetBuffer.readUnsignedByte(-1716897381) * -2045036669;
		CacheIndex.speedFactor = packetBuffer.readUnsignedByte(-1716897381) * -1163551547;
		// From now on doCycle calls updateCamera instead of followPlayer, until message 75 clears
		// the flag.
		cinematicCamera = true;
	}

	/** Message 74: the camera looks at a tile, the same layout as message 73 (the turn's speeds). */
	static void turnCamera() {
		ThreadUtil.frameCounter = packetBuffer.readUnsignedByte(-1716897381) * -533346649;
		ClientState.sessionCount = packetBuffer.readUnsignedByte(-1716897381) * -1121230177;
		CacheEntry2.lookHeightOffset = packetBuffer.readUnsignedShort((byte) 24) * -1496173849;
		SectorStore.spareCount = packetBuffer.readUnsignedByte(-1716897381) * -1159328319;
		CameraController.speedScale = packetBuffer.readUnsignedByte(-1716897381) * 73042089;
		// Like moveCamera, the five values go to their fields in message order and the arrow keys
		// stop turning the camera.
		cinematicCamera = true;
	}

	/**
	 * Message 76: the hint arrow: type (byte, 0 none, 2 a tile), world tile x, y (shorts), the
	 * offset in the tile (bytes, 0..128) and the height (byte, in 2 units).
	 */
	static void setHintArrow() {
		// Only type 2 is drawn on the minimap; the height goes into markerHeight as a plain byte
		// in stored form.
		markerType = packetBuffer.readUnsignedByte(-1716897381) * 667521635;
		markerTileX = packetBuffer.readUnsignedShort((byte) 24) * 1197898823;
		markerTileY = packetBuffer.readUnsignedShort((byte) 24) * 1979396967;
		markerOffsetX = packetBuffer.readUnsignedByte(-1716897381) * 276802725;
		markerOffsetY = packetBuffer.readUnsignedByte(-1716897381) * -1561089889;
		markerHeight = packetBuffer.readUnsignedByte(-1716897381) * 891643543;
	}

	// == end of reflection check, camera, hint arrow, logout ==

	// == update service ==

	/*
	 * The update service protocol. The first commit fixes the 4-byte messages (a type byte and a
	 * medium, ClientState.sendDisplayFlag), the request key (archive << 16 | group) and the 8-byte
	 * answer header (ClientState.scratchBuffer); the rest is the plainest choice:
	 * - the client opens the connection with the service byte UPDATE_SERVICE and its build (int,
	 *   ClientStateManager.getRevision); the service answers one status byte, 0 = accepted (else
	 *   the connection is closed and opened again later);
	 * - a request: type byte (0 prefetch, 1 urgent; 2/3 logged in/out come from
	 *   PacketSender.sendHandshake), then archive << 16 | group as a medium;
	 * - an answer: archive byte, group short, then the container as it is stored: compression
	 *   byte, length int, unpacked length int when compressed, length bytes. Answers come whole,
	 *   one after another, in any order.
	 */
	static final int UPDATE_SERVICE = 1;

	/** The update service's address: settings client.host and client.port (43594, the game port of connection mode 0). */
	static String updateHost = System.getProperty("client.host", "localhost");
	/**
	 * Both can be set as system properties at start-up; the login uses them too until a world is
	 * picked.
	 */
	static int updatePort = Integer.getInteger("client.port", 43594);

	/** The connect job, then the socket until the service has accepted it (ClientState.socket is set once it has). */
	static LinkNode updateConnect;
	/**
	 * updateConnect is the worker's connect job; updateHandshake holds the socket from the hello
	 * until the status byte arrives.
	 */
	static Socket2 updateHandshake;

	/** Ticks to wait before connecting again after a failure. */
	static int updateWait;

	/**
	 * Ticks without a byte from the service while it owes an answer (or the handshake's status); at
	 * UPDATE_TIMEOUT (30 s, as Socket2's read timeout) the connection counts as lost, since a
	 * closed one only shows as nothing available.
	 */
	static int updateIdle;
	/**
	 * 1500 ticks at 20 ms each is 30 seconds without a byte while an answer is owed.
	 */
	static final int UPDATE_TIMEOUT = 1500;

	/** Urgent requests under way at most; a prefetch request goes out only when none is. */
	static final int UPDATE_URGENT_LIMIT = 20;

	/**
	 * One tick of the update service: connects while requests wait, sends the waiting ones and
	 * hands each answer that has come whole to its archive. A lost connection puts the requests
	 * under way back in line, to be sent again on the next connection.
	 */
	static void updateService() {
		// Requests counted as under way with no connection are put back in line before anything
		// else.
		if (ClientState.socket == null && ClientState.pendingCount > 0) {
			requeueUpdateRequests();
		}

		try {
			if (ClientState.socket == null) {
				// A connection is opened only while requests wait, either counter read back above
				// 0; otherwise the service stays closed.
				if (ClientState.cycleCount * -1291531357 > 0 || ClientState.queuedCount * -971208789 > 0) {
					connectUpdateService();
				}

				return;
			}

			sendUpdateRequests();
			readUpdateAnswers();
			// The silence counter runs only while answers are owed; reads that get bytes reset it
			// inside readUpdateAnswers.
			if (ClientState.pendingCount == 0) {
				updateIdle = 0;
			} else if (++updateIdle > UPDATE_TIMEOUT) {
				throw new java.io.IOException("update service silent");
			}
		} catch (java.io.IOException e) {
			// Any failure in sending or reading closes the connection and puts its requests back
			// in line.
			closeUpdateService();
		}
	}

	/** Opens the connection in steps (connect on the worker thread, handshake, the service's status byte). */
	static void connectUpdateService() throws java.io.IOException {
		// After a failure 250 ticks are counted down here before a new connect is tried.
		if (updateWait > 0) {
			updateWait--;
			return;
		}

		if (updateConnect == null) {
			updateConnect = requestWorker.requestSocket(updateHost, updatePort, 0);
			return;
		}

		// State 0 means the connect is still running on the worker thread; the next tick checks
		// again.
		if (updateConnect.state == 0) {
			return;
		}

		if (updateConnect.state != 1 || updateConnect.value == null) {
			throw new java.io.IOException("no connection to " + updateHost + ":" + updatePort);
		}

		// The hello goes out once per connection: the service byte and the build, 5 bytes in all.
		if (updateHandshake == null) {
			updateHandshake = new Socket2((java.net.Socket) updateConnect.value, requestWorker);
			Buffer hello = new Buffer(5);
			hello.writeByte(UPDATE_SERVICE, -144013435);
			hello.writeInt(ClientStateManager.getRevision(0), 0);
			updateHandshake.writeChecked(hello.bytes, 0, 5, 0);
			updateIdle = 0;
		}

		// The wait for the status byte counts against the same 30-second limit as a silent answer.
		if (++updateIdle > UPDATE_TIMEOUT) {
			throw new java.io.IOException("update service silent");
		}

		if (updateHandshake.available(982939900) > 0) {
			int status = updateHandshake.readUnsigned();
			if (status != 0) {
				throw new java.io.IOException("update service refused: " + status);
			}

			// Only an accepted connection becomes ClientState.socket; the connect job and
			// handshake socket are then cleared for the next connection.
			ClientState.socket = updateHandshake;
			updateHandshake = null;
			updateConnect = null;
			updateIdle = 0;
		}
	}

	/** Sends the urgent requests (up to the limit under way), else the head of the prefetch queue. */
	static void sendUpdateRequests() throws java.io.IOException {
		Buffer request = new Buffer(4);
		// Urgent requests go out in table order until 20 are under way; each is 4 bytes: type 1,
		// then the key as a medium, e.g. archive 5, group 300 gives 5 << 16 | 300 = 327980.
		for (QueuedEntry entry = (QueuedEntry) ClientState.primaryCache.first(); entry != null
				&& ClientState.pendingCount < UPDATE_URGENT_LIMIT; entry = (QueuedEntry) ClientState.primaryCache.next()) {
			request.offset = 0;
			request.writeByte(1, -144013435);
			request.writeMedium((int) entry.uid, (byte) 0);
			ClientState.socket.writeChecked(request.bytes, 0, 4, 0);
			// Each sent request is filed in pendingCache under its key, where readUpdateAnswers
			// looks for its answer.
			ClientState.pendingCache.put(entry, entry.uid);
			ClientState.cycleCount += 1833189365;
			ClientState.pendingCount++;
		}

		QueuedEntry entry = ClientState.queue.sentinel.queueNext;
		// A prefetch request goes out only when nothing at all is under way, one at a time, taken
		// from the head of the queue.
		if (ClientState.pendingCount == 0 && entry != ClientState.queue.sentinel) {
			request.offset = 0;
			request.writeByte(0, -144013435);
			request.writeMedium((int) entry.uid, (byte) 0);
			ClientState.socket.writeChecked(request.bytes, 0, 4, 0);
			// The entry leaves the prefetch queue and is filed in lowPriorityCache, the second
			// table answers are looked up in.
			entry.clear();
			ClientState.lowPriorityCache.put(entry, entry.uid);
			ClientState.queuedCount += 785237245;
			ClientState.pendingCount++;
		}
	}

	/**
	 * Reads what has come: the 8-byte header of an answer into ClientState.scratchBuffer, then its
	 * container into EntityDefinition.sharedBuffer (with the entry's spare bytes; getSpriteState
	 * reads the progress from it). A whole answer goes to its archive, the master table
	 * (255/255) to PacketSender.outgoingBuffer; one that fails its CRC is asked for again.
	 */
	static void readUpdateAnswers() throws java.io.IOException {
		Socket2 socket = ClientState.socket;
		while (true) {
			QueuedEntry entry = ClientState.currentEntry;
			if (entry == null) {
				Buffer header = ClientState.scratchBuffer;
				// The header's offset holds how many of its 8 bytes have come so far, so a header
				// split over ticks is continued, e.g. 5 bytes now and the last 3 next tick.
				int have = header.offset * 900571545;
				int count = Math.min(8 - have, socket.available(982939900));
				if (count <= 0) {
					return;
				}

				socket.readFullyWithCheck(header.bytes, have, count, 0);
				updateIdle = 0;
				header.offset = (have + count) * 779756201;
				if (have + count < 8) {
					return;
				}

				// The 8 bytes are the archive byte, group short, compression byte and length int,
				// read from the start and then cleared for the next header.
				header.offset = 0;
				int archive = header.readUnsignedByte(0);
				int group = header.readUnsignedShort(0);
				int compression = header.readUnsignedByte(0);
				int length = header.readInt(0);
				header.offset = 0;
				long key = (archive << 16) + group;
				entry = (QueuedEntry) ClientState.pendingCache.get(key);
				// An answer may be to an urgent or a prefetch request, so both tables are
				// searched.
				if (entry == null) {
					entry = (QueuedEntry) ClientState.lowPriorityCache.get(key);
				}

				// An answer nobody asked for, an unknown compression or a negative length closes
				// the connection, since the rest of the stream can't be followed.
				if (entry == null || compression > 2 || length < 0) {
					throw new java.io.IOException("unasked answer " + archive + "/" + group);
				}

				ClientState.currentEntry = entry;
				// The buffer holds the container as stored: 5 header bytes, or 9 with the unpacked
				// length when compressed, plus length bytes, plus entry.kind spare bytes at the
				// end, e.g. uncompressed length 1000 and kind 2 give 1007.
				EntityDefinition.sharedBuffer = new Buffer(length + (compression == 0 ? 5 : 9) + entry.kind);
				// The compression byte and length are written back in, since the container starts
				// with them; for a compressed one the unpacked length comes next from the socket
				// with the data.
				EntityDefinition.sharedBuffer.writeByte(compression, -144013435);
				EntityDefinition.sharedBuffer.writeInt(length, 0);
			}

			Buffer data = EntityDefinition.sharedBuffer;
			int have = data.offset * 900571545;
			// The spare bytes at the end are never read from the socket, so the data is complete
			// when only they are left.
			int want = data.bytes.length - entry.kind - have;
			if (want > 0) {
				int count = Math.min(want, socket.available(982939900));
				if (count <= 0) {
					return;
				}

				socket.readFullyWithCheck(data.bytes, have, count, 0);
				updateIdle = 0;
				data.offset = (have + count) * 779756201;
				// A part read leaves the entry current, and the next tick continues where the
				// offset stopped.
				if (count < want) {
					return;
				}
			}

			ClientState.currentEntry = null;
			// The finished entry leaves its table and the count of requests under way drops by
			// one.
			entry.unlink();
			ClientState.pendingCount--;
			int archive = (int) (entry.uid >> 16);
			int group = (int) (entry.uid & 65535L);
			// An entry with no component is the master table, which goes to
			// PacketSender.outgoingBuffer; the loop then moves on to the next answer.
			if (entry.component == null) {
				PacketSender.outgoingBuffer = new Buffer(data.bytes);
				continue;
			}

			try {
				entry.component.acceptBlock(null, group, data.bytes, false, 0);
			} catch (RuntimeException e) {
				// A block its archive rejects by throwing is queued again, so it is asked for
				// anew.
				ClientState.queueSpriteA(entry.component, archive, group, 0, entry.kind, true);
			}
		}
	}

	/** Closes the connection (or the one being opened), puts its requests back in line and waits 5 s before the next try. */
	static void closeUpdateService() {
		// The socket being closed may be an open one or one still waiting for its status byte.
		Socket2 socket = ClientState.socket != null ? ClientState.socket : updateHandshake;
		if (socket != null) {
			socket.closeQuietly();
		}

		ClientState.socket = null;
		updateHandshake = null;
		updateConnect = null;
		// 250 ticks at 20 ms each is the 5-second wait before connectUpdateService tries again.
		updateWait = 250;
		requeueUpdateRequests();
	}

	/** The requests under way go back to the urgent table and the prefetch queue; a half-read answer is dropped. */
	static void requeueUpdateRequests() {
		// Every urgent request under way goes back to the urgent table, and the urgent count moves
		// back by one each, in stored form.
		for (QueuedEntry entry = (QueuedEntry) ClientState.pendingCache.first(); entry != null; entry = (QueuedEntry) ClientState.pendingCache.next()) {
			ClientState.primaryCache.put(entry, entry.uid);
			ClientState.cycleCount -= 1833189365;
		}

		// Every prefetch request under way goes back to the prefetch queue, and its queued count
		// moves back by one each.
		for (QueuedEntry entry = (QueuedEntry) ClientState.lowPriorityCache.first(); entry != null; entry = (QueuedEntry) ClientState.lowPriorityCache.next()) {
			ClientState.queue.add(entry);
			ClientState.deferredCache.put(entry, entry.uid);
			ClientState.queuedCount -= 785237245;
		}

		ClientState.pendingCount = 0;
		ClientState.currentEntry = null;
		// Any half-read answer and header are dropped; the next connection's answers start from a
		// fresh header.
		ClientState.scratchBuffer.offset = 0;
	}

	// == end update service ==

	// == area 3: cache, files, archives, connections ==

	/** Archives 3 (interfaces), 6 (music) and 9 (textures); the others are held by other classes. */
	static Archive archive3;
	static Archive archive6;
	static Archive archive9;

	/**
	 * Screen position of the last point SeededRandom.projectCoords projected, -1 when it was off
	 * the view (kept multiplied by -656711337 and 715332327).
	 */
	static int screenX;
	static int screenY;

	/** The game's name in the names of its preferences and cache files: setting "client.name". */
	static String gameName = System.getProperty("client.name", "game");

	// == end area 3 ==

	// == area 4: drawing, sprites, fonts, models, title art ==

	/** The plain 12 point font (title and login screen text). */
	static TransparentSprite p12Font;

	/** Above 0, a lost connection logs out instead of reconnecting (HslColour.resetState); stored x919738997. */
	static int activeCount;

	// == end area 4 ==

	// == area 5: music, sound effects, audio output ==
	/** Music volume 0..255 (x-243785885), 0 turns music off. */
	static int musicVolume = 1784148149;
	/** Set while a jingle plays, so that a new song does not cut it off. */
	static boolean musicMuted;
	/** The song last asked for (x220807987), -1 for none. */
	static int currentSong = -2046324731;
	/** Sound-effect and area-sound volumes 0..127 (x-1130095941, x-923359661). */
	static int soundEffectVolume = 1097473805;
	static int ambientSoundVolume = 1673158565;
	/** Ticks since the area sounds were last updated (x685419073). */
	static int elapsedTicks;
	/**
	 * The queued sound effects (count x-2142849223, at most 50): id, loops, delay in ticks, the
	 * loaded sound, and the position (range + (x << 16) + (y << 8), 0 for one heard everywhere).
	 */
	static int soundCount;
	static int[] soundIds = new int[50];
	static int[] soundLoops = new int[50];
	static int[] soundDelays = new int[50];
	static SynthSound[] soundEffects = new SynthSound[50];
	static int[] soundPositions = new int[50];

	/**
	 * Starts the queued sound effects whose delay (in calls) has run out; the loop calls it once
	 * per tick. A positioned effect is heard at the area-sound volume, falling off to nothing at
	 * its range in tiles; one whose sound is not in the cache yet waits for a later call.
	 */
	static void updateSoundEffects() {
		// The queue is walked in order; an effect is removed only once it is started, and effects
		// still delayed stay in place.
		for (int i = 0; i < soundCount * -2142849223; ++i) {
			// The delay counts calls, one per tick, so a delay of 50 starts the effect about 1
			// second later.
			if (soundDelays[i] > 0) {
				--soundDelays[i];
				continue;
			}

			if (soundEffects[i] == null) {
				// The sound is loaded once and kept in the entry; while the cache does not have
				// it, the entry waits.
				soundEffects[i] = SynthSound.load(Widget.archive4, soundIds[i], 0);
				if (soundEffects[i] == null) {
					continue;
				}
			}

			int volume = soundEffectVolume * -1130095941;
			int position = soundPositions[i];
			if (position != 0 && RequestWorker.cacheHandle != null) {
				// The position packs the range in its low byte, the tile y in bits 8 to 15 and the
				// tile x in bits 16 to 23, compared with the local player's tile, its fine
				// position >> 7.
				int range = position & 255;
				int dx = Math.abs((position >> 16 & 255) - (RequestWorker.cacheHandle.x * -74784875 >> 7));
				int dy = Math.abs((position >> 8 & 255) - (RequestWorker.cacheHandle.y * -906960355 >> 7));
				// The distance is the larger axis gap less one, floored at 0, so the player's own
				// tile and the next one both count as 0.
				int distance = Math.max(dx, dy) - 1;
				if (distance < 0) {
					distance = 0;
				}

				// E.g. range 5 at distance 2: volume is the area-sound volume times (6 - 2) / 6;
				// beyond the range it is 0 and the effect is removed without being played.
				volume = distance > range ? 0 : ambientSoundVolume * -923359661 * (range + 1 - distance) / (range + 1);
			}

			if (volume > 0 && PacketSender.taskQueue != null) {
				SoundBlock stream = SoundBlock.create(soundEffects[i].toRawSound().applyTransform(SoundSystem.resampler), 100, volume);
				// A loop count of 1 or less plays once; 3 plays once and repeats twice.
				stream.setLoopCount(soundLoops[i] > 1 ? soundLoops[i] - 1 : 0);
				PacketSender.taskQueue.addSource(stream);
			}

			// The entry is removed by shifting the later ones down, and i steps back so the entry
			// moved into this slot is handled in the same pass.
			soundCount -= -1987508471;
			for (int j = i; j < soundCount * -2142849223; ++j) {
				soundIds[j] = soundIds[j + 1];
				soundLoops[j] = soundLoops[j + 1];
				soundDelays[j] = soundDelays[j + 1];
				soundEffects[j] = soundEffects[j + 1];
				soundPositions[j] = soundPositions[j + 1];
			}

			--i;
		}
	}

	/**
	 * Once a jingle has played out, queues the current song again; the loop calls it once per
	 * tick.
	 */
	static void resumeSong() {
		// Only after a jingle, marked by musicMuted, and once the music player is no longer busy,
		// is the current song queued again.
		if (musicMuted && !MusicManager.isBusy()) {
			if (musicVolume * -243785885 != 0 && currentSong * 220807987 != -1) {
				SampleHistory.configureGlobals(2, archive6, currentSong * 220807987, 0, musicVolume * -243785885, false, 0);
			}

			// The flag is cleared whether or not a song was restarted, so a muted volume or no
			// song still ends the jingle state.
			musicMuted = false;
		}
	}
	// == end area 5 ==

	// == area 6: map, scene, players, NPCs, definitions ==
	// -- 6a: players, NPCs, the local map base and plane --
	/** The NPCs by server index. */
	static Entity[] entities = new Entity[32768];
	/** The NPCs in view (count x832734751), those updated this tick (x220994307), removed (x-922496667). */
	static int localEntityCount;
	static int[] localEntityIndices = new int[32768];
	static int updatedEntityCount;
	static int[] updatedEntityIndices = new int[32768];
	static int removedEntityCount;
	static int[] removedEntityIndices = new int[1000];
	/** The players by server index, and those in view (count x437924667). */
	static CacheIndex[] cacheSlots = new CacheIndex[2048];
	static int playerCount;
	static int[] playerIndices = new int[2048];
	/** The plane the local player is on (x-641568475). */
	static int currentPlane;
	/** The plane of the last region change, 0 unless trackPlane (x1008840119). */
	static int regionPlane;
	static boolean trackPlane;
	/** The map coordinates of local tile (0, 0): x1094864529, x-1695938473. */
	static int baseX;
	static int baseY;
	/** The local tile of the walk flag, x542924651 and x-531759423; destinationX 0 when none. */
	static int destinationX;
	static int destinationY;
	/** The timed loc changes (PendingObject) that PacketSender.processPendingObjects runs. */
	static NodeList pendingObjects = new NodeList();
	/** The ground item piles per plane and tile (WorldLoader nodes), shifted on a region change. */
	static NodeList[][][] groundItems = new NodeList[4][104][104];
	/** Scene node lists and their state that a region change empties and resets. */
	static NodeList primaryQueue = new NodeList();
	static NodeList secondaryQueue = new NodeList();
	static int queueSize;
	static boolean queueActive;
	static int queueMarker;
	/** Minimap: camera angle (x1389421701), extra turn (x-496201329), zoom (x765311969), state
	 * (x155863377; 0 and 3 take clicks) and the click flag sent with a minimap walk (x-816764179). */
	static int cameraYaw;
	static int minimapRotation;
	static int minimapZoom;
	static int minimapState;
	static int minimapClickFlag;
	// -- 6b: the scene, collision, camera --
	/** The scene that locations, walls, decorations, item piles and actors are placed in. */
	static SceneBuilder scene;
	/** The collision flags of each plane. */
	static CollisionGrid[] collisionMaps = new CollisionGrid[4];
	/** Low detail: the scenery that only decorates is left out of the scene. */
	static boolean lowMemory;
	/**
	 * Drawn scene frames (x1592191747); lastSeen holds per tile the frame in which an actor last
	 * took it. The scene drops last frame's actors when this changes.
	 */
	static int frameStamp;
	static int[][] lastSeen = new int[104][104];
	/**
	 * The scene camera: x (x952487425), height (x-354738449), z (x2089328449), pitch
	 * (x-792252477) and heading, its yaw (x-1329716993); angles in 2048ths of a turn. (cameraYaw
	 * above is the minimap's angle; followPlayer turns both.)
	 */
	static int cameraX;
	static int cameraY;
	static int cameraZ;
	static int cameraPitch;
	static int cameraHeading;
	/** The server message being read, and its length (x-1377133061). */
	static Buffer packetBuffer = new Buffer(5000);
	static int packetLength;
	/** Whether the map is built from chunks; dynamicChunks holds the packed chunk per plane and 8x8 zone. */
	static boolean isDynamicRegion;
	static int[][][] dynamicChunks = new int[4][13][13];
	/** The loop's map-loading state while gameState is 25; setGameState resets it on leaving 25. */
	static int regionLoadStage;
	static int regionLoadTimer;
	static int regionLoadState;
	static int regionLoadCount;
	static int regionLoadTarget;

	/**
	 * Asks the maps archive for the terrain and landscape files of the regions that the last region
	 * change listed (MapRegionLoader.loadMapRegions), then for the models of their locations; true
	 * once all are in. The landscape files are taken as they are stored: the stand-in serves them
	 * with zero keys.
	 */
	static boolean loadRegionFiles() {
		boolean ready = true;
		// A file is asked for only while it is missing and has an id; getFile returns null until
		// it is in, and one missing file makes the region not ready.
		for (int i = 0; i < WorldTileHelper.regionIds.length; ++i) {
			if (ObjectDefinition.mapFiles[i] == null && FriendEntry.mapFileIds[i] != -1) {
				ObjectDefinition.mapFiles[i] = WorldLoader.archive5.getFile(FriendEntry.mapFileIds[i], 0, 0);
				ready &= ObjectDefinition.mapFiles[i] != null;
			}

			if (ByteUtil.landscapeFiles[i] == null && AbstractBuffer.landscapeFileIds[i] != -1) {
				ByteUtil.landscapeFiles[i] = WorldLoader.archive5.getFile(AbstractBuffer.landscapeFileIds[i], 0, 0);
				ready &= ByteUtil.landscapeFiles[i] != null;
			}
		}

		// Then the models of every location they place must be in (asking for them meanwhile).
		for (int i = 0; ready && i < WorldTileHelper.regionIds.length; ++i) {
			if (ByteUtil.landscapeFiles[i] != null) {
				ready = locationModelsReady(ByteUtil.landscapeFiles[i]);
			}
		}

		return ready;
	}

	// Whether every location of a landscape file (see placeLocations) has its models for its type.
	static boolean locationModelsReady(byte[] data) {
		Buffer buffer = new Buffer(data);
		boolean ready = true;
		int id = -1;
		// The file's format is the one placeLocations reads: id steps, then for each id its
		// position steps and an attributes byte; the positions are not needed here and are
		// skipped.
		for (int idStep = buffer.readUnsignedSmart(0); idStep != 0; idStep = buffer.readUnsignedSmart(0)) {
			id += idStep;
			for (int step = buffer.readUnsignedSmart(0); step != 0; step = buffer.readUnsignedSmart(0)) {
				// &= keeps asking for every loc, so all the models are asked for in one pass
				// rather than one per tick.
				ready &= SceneBuilder2.isObjectSolid(id, buffer.readUnsignedByte(-1716897381) >> 2);
			}
		}

		return ready;
	}

	/**
	 * Builds the map from the fetched files: emptied collision grids and scene, the terrain of each
	 * region (or, on a dynamic map, of each 8x8 chunk), then the locations.
	 */
	static void buildRegion() {
		scene.clear();
		for (int plane = 0; plane < 4; ++plane) {
			collisionMaps[plane].reset(0);
			// 105 x 105 clears one row and column past the 104 x 104 local area.
			for (int x = 0; x < 105; ++x) {
				for (int y = 0; y < 105; ++y) {
					OcclusionFlags.tiles[plane][x][y] = 0;
					MapRegion.tileData[plane][x][y] = 0;
				}
			}
		}

		SceneBuilder2.lowestChangedPlane = 99 * -93168971;
		// The field names are shadowed by locals holding the read-back base tiles.
		int baseX = client.baseX * 1094864529;
		int baseY = client.baseY * -1695938473;
		int[] regionIds = WorldTileHelper.regionIds;
		if (!isDynamicRegion) {
			for (int i = 0; i < regionIds.length; ++i) {
				if (ObjectDefinition.mapFiles[i] != null) {
					// A region id is region x << 8 | region y, and each region is 64 tiles wide,
					// e.g. 12850 = 50 << 8 | 50 with base 3152 starts at local 3200 - 3152 = 48.
					SceneBuilder2.loadRegion(ObjectDefinition.mapFiles[i], (regionIds[i] >> 8) * 64 - baseX, (regionIds[i] & 255) * 64 - baseY, baseX, baseY, collisionMaps);
				}
			}

			// All the terrain goes in before any locs, so the collision flags are in place before
			// the locs add their own.
			for (int i = 0; i < regionIds.length; ++i) {
				if (ByteUtil.landscapeFiles[i] != null) {
					placeLocations(ByteUtil.landscapeFiles[i], (regionIds[i] >> 8) * 64 - baseX, (regionIds[i] & 255) * 64 - baseY, 0, -1, 0, 0, 0);
				}
			}
		} else {
			// A chunk packs its source plane in bits 24-25, its chunk x in 14-23, y in 3-13 and its
			// rotation in 1-2, as MapRegionLoader reads them. The terrain of every chunk goes in
			// before any location.
			for (int pass = 0; pass < 2; ++pass) {
				for (int plane = 0; plane < 4; ++plane) {
					for (int chunkX = 0; chunkX < 13; ++chunkX) {
						for (int chunkY = 0; chunkY < 13; ++chunkY) {
							int chunk = dynamicChunks[plane][chunkX][chunkY];
							// A chunk of -1 is empty and is skipped in both passes.
							if (chunk == -1) {
								continue;
							}

							// E.g. a chunk with source x 402 gives region x 402 >> 3 = 50, and its
							// corner in the region at (402 & 7) * 8 = 16.
							int sourceX = chunk >> 14 & 1023;
							int sourceY = chunk >> 3 & 2047;
							int regionId = (sourceX >> 3 << 8) + (sourceY >> 3);
							for (int i = 0; i < regionIds.length; ++i) {
								if (regionIds[i] != regionId) {
									continue;
								}

								if (pass == 0 && ObjectDefinition.mapFiles[i] != null) {
									LegacyTier.renderRegion(ObjectDefinition.mapFiles[i], plane, chunkX * 8, chunkY * 8, chunk >> 24 & 3, (sourceX & 7) * 8, (sourceY & 7) * 8, chunk >> 1 & 3, collisionMaps, 0);
								} else if (pass == 1 && ByteUtil.landscapeFiles[i] != null) {
									placeLocations(ByteUtil.landscapeFiles[i], chunkX * 8, chunkY * 8, plane, chunk >> 24 & 3, (sourceX & 7) * 8, (sourceY & 7) * 8, chunk >> 1 & 3);
								}

								// Only the first region with this id is used, and the search ends
								// there.
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Places the locations of one landscape file. The file holds for each location id (a smart
	 * added to the last id, from -1; 0 ends) its positions (a smart added to the last position,
	 * less 1; 0 ends), packed plane << 12 | x << 6 | y, each followed by a byte type << 2 | rotation.
	 * With sourcePlane -1 the whole file goes in, its tile (0, 0) at local (x, y); otherwise only
	 * the 8x8 chunk at (sourceX, sourceY) of sourcePlane, turned by rotation, goes to plane with its
	 * corner at (x, y). Under a bridge (bit 2 on plane 1) the collision is the plane below.
	 */
	static void placeLocations(byte[] data, int x, int y, int plane, int sourcePlane, int sourceX, int sourceY, int rotation) {
		Buffer buffer = new Buffer(data);
		int id = -1;
		// Ids are deltas from -1, so the first step 1 gives id 0; a step of 0 ends the file.
		for (int idStep = buffer.readUnsignedSmart(0); idStep != 0; idStep = buffer.readUnsignedSmart(0)) {
			id += idStep;
			int position = 0;
			for (int step = buffer.readUnsignedSmart(0); step != 0; step = buffer.readUnsignedSmart(0)) {
				// Positions are deltas, each stored one higher; e.g. a packed 4756 is plane 1
				// (4096), x 10 (640 / 64), y 20.
				position += step - 1;
				int locationPlane = position >> 12 & 3;
				int localX = position >> 6 & 63;
				int localY = position & 63;
				int attributes = buffer.readUnsignedByte(-1716897381);
				int locationRotation = attributes & 3;
				if (sourcePlane != -1) {
					// A chunk takes only the locs inside its 8 x 8 source square on its source
					// plane.
					if (locationPlane != sourcePlane || localX < sourceX || localX >= sourceX + 8 || localY < sourceY || localY >= sourceY + 8) {
						continue;
					}

					// The footprint's far corner turns with the chunk, so the turned origin moves by its size.
					FrameCache definition = RequestWorker.loadDefinition(id, (byte) 1);
					int sizeX = definition.sizeX * 599975757;
					int sizeY = definition.sizeY * 2041125445;
					if ((locationRotation & 1) == 1) {
						int swap = sizeX;
						sizeX = sizeY;
						sizeY = swap;
					}

					int chunkX = localX & 7;
					int chunkY = localY & 7;
					int turn = rotation & 3;
					// For rotation 1, chunk tile (2, 5) gives x 5; for rotation 2, x 2 with a
					// footprint 2 wide gives 7 - 2 - 1 = 4.
					localX = turn == 0 ? chunkX : turn == 1 ? chunkY : turn == 2 ? 7 - chunkX - (sizeX - 1) : 7 - chunkY - (sizeY - 1);
					localY = SceneUpdater.rotateFrameCoords(chunkX, chunkY, rotation, sizeX, sizeY, 0, (byte) 2);
					locationPlane = plane;
					// The loc's own rotation and the chunk's add up, kept to 0..3.
					locationRotation = locationRotation + rotation & 3;
				}

				int tileX = x + localX;
				int tileY = y + localY;
				// Locs on the outer tiles (0 and 103) and outside the area are not placed.
				if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
					// A bridge flag on plane 1 makes the loc's collision go one plane down; a
					// plane-0 loc there gets no grid.
					int gridPlane = (SceneBuilder2.tileFlags[1][tileX][tileY] & 2) == 2 ? locationPlane - 1 : locationPlane;
					CollisionGrid grid = gridPlane >= 0 ? collisionMaps[gridPlane] : null;
					CacheFileChecks.placeLocation(locationPlane, tileX, tileY, id, locationRotation, attributes >> 2, scene, grid, (byte) 0);
				}
			}
		}
	}

	/** The minimap image of a plane: cleared, then each tile's walls and map icons. */
	static void drawMinimap(int plane) {
		int[] pixels = CacheIndex.cacheOwner.pixels;
		for (int i = 0; i < pixels.length; ++i) {
			pixels[i] = 0;
		}

		// Only tiles 1 to 102 are drawn, which matches the tiles placeLocations places locs on.
		for (int y = 1; y < 103; ++y) {
			for (int x = 1; x < 103; ++x) {
				// Doors and other locations one can use are drawn red, the rest white.
				SceneRenderer.renderTileObjects(plane, x, y, 0xeeeeee, 0xee0000, 0);
			}
		}
	}
	// == end area 6 ==

	// == area 7: interfaces, scripts, input, menus, login, chat, friends ==

	// -- 7a: interfaces and client scripts --

	/** The script globals (script opcodes 42/43 and 47/48). */
	static int[] globalInts = new int[2000];
	static String[] globalStrings = new String[1000];

	/** Open sub-interfaces (CacheEntry2), filed under the id of the component they fill. */
	static IntHashTable2 subInterfaces = new IntHashTable2(8);

	/** Component flags set by the server, filed under (component id << 32) + slot. */
	static IntHashTable2 attachedNodes = new IntHashTable2(512);

	/** The component clicked to continue, waiting for the server's answer. */
	static Actor2 hoverTarget;
	static Actor2 focusedWidget;

	/** The main interface group, stored multiplied (read back with -1543704729); -1 for none. */
	static int rootInterfaceId = 1693598633;

	/**
	 * Redraw slots of the drawing pass: one per top-level component drawn, with its bounds.
	 * activeWidgetGroup counts the passes (x1730078297), widgetCount the slots (x232544465).
	 */
	static int activeWidgetGroup;
	static int widgetCount;
	static boolean[] widgetNeedsRedraw = new boolean[100];
	static boolean[] widgetRedrawnNow = new boolean[100];
	static boolean[] widgetRedrawnBefore = new boolean[100];
	static int[] widgetBoundsX = new int[100];
	static int[] widgetBoundsY = new int[100];
	static int[] widgetBoundsWidth = new int[100];
	static int[] widgetBoundsHeight = new int[100];
	static int widgetDebugMode;
	static int lastRedrawCycle;

	/** Cycles since components were last animated (read back with 685419073). */
	static int cycleDelta;
	static boolean strictMode;
	static boolean scrollbarDragging;
	static int scrollbarDragMargin;

	/** An item being dragged between slots of a component. */
	static boolean dragStarted;
	static int dragCycle;
	static int dragSlot;
	static int dragStartX;
	static int dragStartY;

	/** The player's state that scripts read. */
	static int[] currentLevels = new int[25];
	static int[] baseLevels = new int[25];
	static int[] experience = new int[25];
	static int runEnergy;
	static int weight;
	static int membership;
	static int rights;
	static boolean moderator;
	static int systemUpdateTimer;

	/**
	 * The stats and inventories changed since the interfaces last looked (a ring of the last 32
	 * each, as BitFields.changed for the varps), and how often the run energy or weight changed.
	 */
	static int[] changedStats = new int[32];
	static int changedStatCount;
	static int[] changedInventories = new int[32];
	static int changedInventoryCount;
	static int miscChangeCount;

	/** The player's own name as shown (the name logged in with), and the clan channel joined (null for none). */
	static String displayName;
	static String clanChannel;

	// -- end 7a --

	// -- 7b: input, menus, login, chat, friends, world list --

	/**
	 * The right-click menu: up to 500 options in parallel arrays, the top option last; the count
	 * is stored multiplied (read back with 164584831). menuBehaviour 1 (x-1733369469) opens the
	 * menu on a left click with more than two options.
	 */
	static String[] menuActions = new String[500];
	static String[] menuTargets = new String[500];
	static int[] menuOpcodes = new int[500];
	static int[] menuIdentifiers = new int[500];
	static int[] menuArguments1 = new int[500];
	static int[] menuArguments2 = new int[500];
	static int menuOptionCount;
	static boolean menuOpen;
	static int menuBehaviour;

	/**
	 * The options the server gives for other players, slots 0 to 7: the word, whether it sorts
	 * below the others, and its menu opcode.
	 */
	static String[] playerOptions = new String[8];
	static boolean[] playerOptionLowPriority = new boolean[8];
	static int[] playerOptionBaseIds = new int[8];

	/** Where hover text is drawn this frame (x-1499530421, x-616562297); -1 for none. */
	static int hoverTextX = 1985399197;
	static int hoverTextY = -1822290999;

	/**
	 * The cross drawn where a menu option was clicked: position (read back with -166525489 and
	 * -1414561171), colour and age; set by the walk and interaction options.
	 */
	static int mouseX;
	static int mouseY;
	static int mouseButton;
	static int clickState;

	/**
	 * A selected item (itemSelectionState 1, x1865827803) or spell waiting for its target, with
	 * the words shown for it; selectionX (x-413499419) is its slot and selectState/selectX the
	 * interface slot last used.
	 */
	static int itemSelectionState;
	static String selectedItemName;
	static boolean spellSelected;
	static String selectedSpellAction;
	static String selectedSpellName;
	static int selectionX;
	static int selectState;
	static int selectX;

	/**
	 * The friend and ignore lists (counts x-1596862531 and x1044238213; friendListState
	 * x1132131367: 0 not loaded, 1 loading, 2 loaded) and the cycle they last changed.
	 * nameFormat is what CacheEntry2.normalizeName is given to compare names in.
	 */
	static FriendEntry[] friends = new FriendEntry[400];
	static int friendCount;
	static int friendListState;
	static FriendEntry[] ignores = new FriendEntry[400];
	static int ignoreCount;
	static int listChangeCycle;
	static Object nameFormat;

	/**
	 * The last 100 chat messages, newest first, and how many came (x-212907611); the chat modes
	 * (public x421832617, trade x-544196577; the private one is ThreadUtil.ownerLoader).
	 */
	static int[] chatTypes = new int[100];
	static String[] chatNames = new String[100];
	static String[] chatMessages = new String[100];
	static String[] chatTags = new String[100];
	static int chatMessageCount;
	static int chatRedrawCycle;
	static int publicChatMode;
	static int tradeChatMode;

	/**
	 * The world picked in the list: its number (x-988196861), members flag and game port
	 * (x-1396866105); connectionMode (x1802953947) 0 uses the fixed ports. language
	 * (x1076739199) 0 shows the world button on the title screen.
	 */
	static int worldId;
	static boolean membersWorld;
	static int primaryPort;
	static int connectionMode;
	static int language;

	/**
	 * The hint arrow the server points at (ClientStateManager.drawCameraOverlay draws type 2, a
	 * tile): type x223444811, tile x855534967 / x-1247463337, offset in the tile x1131436845 /
	 * x-1408535713, height (read back doubled with 1029763662).
	 */
	static int markerType;
	static int markerTileX;
	static int markerTileY;
	static int markerOffsetX;
	static int markerOffsetY;
	static int markerHeight;

	/** The login connection's stage, timer and attempts, reset by setGameState. */
	static int connectionStage;
	static int connectionTimer;
	static int connectionAttempts;

	// -- end 7b --
	// == end area 7 ==
}

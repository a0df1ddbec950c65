// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/**
 * The game server's stand-in: listens on this machine (setting server.port, default 43594, the
 * port the client's client.port defaults to) and hands each connection to the service its first
 * byte names (1: the update service, 2: the login service); main also starts the world list
 * (WorldListService). The cache it serves is built at start by its own code.
 */
public final class GameServer {

	final ServerSocket listener;
	final UpdateService updateService;
	final LoginService loginService = new LoginService();

	/** Listens on the port (0: a free one) and serves the containers. */
	public GameServer(int port, Map<Integer, byte[]> containers) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		updateService = new UpdateService(containers);
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.getInteger("server.port", 43594), buildCache().pack());
		System.out.println("game server stand-in on port " + server.port());
		WorldListService worldList = new WorldListService(Integer.getInteger("server.worldlist.port", 8080));
		worldList.start();
		System.out.println("world list on port " + worldList.port());
		server.run();
	}

	/** The cache's content: the archives StartupLoader opens (0 to 15), with what the jobs use. */
	public static CacheBuilder buildCache() {
		CacheBuilder cache = new CacheBuilder();
		for (int archive = 0; archive < 16; archive++) {
			cache.addArchive(archive);
		}

		MusicContent.add(cache);
		SpriteContent.add(cache);
		FontContent.add(cache);
		TextureContent.add(cache);
		BinaryContent.add(cache);
		MapContent.add(cache);
		EntityContent.add(cache);
		SoundContent.add(cache);
		InterfaceContent.add(cache);
		ChatContent.add(cache);
		return cache;
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** Starts the server on a daemon thread (for tests). */
	public void start() {
		Thread thread = new Thread(this::run, "game server");
		thread.setDaemon(true);
		thread.start();
	}

	/** Accepts connections until the listener is closed, each on its own thread. */
	void run() {
		while (!listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				Thread thread = new Thread(() -> serve(socket), "game server connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!listener.isClosed()) {
					System.err.println("game server: " + e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket connection = socket) {
			connection.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
			int service = in.read();
			if (service == 1) {
				updateService.serve(in, out);
			} else if (service == 2) {
				loginService.serve(in, out);
			} else if (service >= 0) {
				System.err.println("game server: unknown service " + service);
			}
		} catch (IOException e) {
			// the client went away
		}
	}
}

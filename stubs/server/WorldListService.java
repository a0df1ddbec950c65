// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Part of the game server's stand-in: the world list over HTTP (a plain socket server; the JDK's
 * HTTP server is not in java.se). It listens on this machine (setting server.worldlist.port,
 * default 8080, the port of the client's default client.worldlist) and answers every request
 * with the world table in the form WorldLoader.loadLocationTable reads through ByteFrameReader:
 * the length (int) of what follows, the world count (short), then per world its number (short,
 * top bit: members), its host (string), its activity (string), its location (byte) and its
 * players (byte, -1 off). The one world, number 1, is on this machine (setting server.host,
 * default localhost); the client picks the game port from its connection mode.
 */
public final class WorldListService {

	final ServerSocket listener;
	final byte[] table;

	/** Listens on the port (0: a free one). */
	public WorldListService(int port) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		table = table(System.getProperty("server.host", "localhost"));
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** The world table with its length in front. */
	static byte[] table(String host) throws IOException {
		Charset cp1252 = Charset.forName("windows-1252");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeShort(1);
		out.writeShort(1);
		out.write(host.getBytes(cp1252));
		out.writeByte(0);
		out.write("Stand-in".getBytes(cp1252));
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		byte[] table = bytes.toByteArray();
		int length = table.length - 4;
		table[0] = (byte) (length >> 24);
		table[1] = (byte) (length >> 16);
		table[2] = (byte) (length >> 8);
		table[3] = (byte) length;
		return table;
	}

	/** Serves on a daemon thread until the listener is closed. */
	public void start() {
		Thread thread = new Thread(() -> {
			while (!listener.isClosed()) {
				try (Socket socket = listener.accept()) {
					serve(socket);
				} catch (IOException e) {
					if (!listener.isClosed()) {
						System.err.println("world list: " + e);
					}
				}
			}
		}, "world list");
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads the request's head (up to the empty line) and answers with the table. */
	void serve(Socket socket) throws IOException {
		socket.setSoTimeout(10000);
		InputStream in = socket.getInputStream();
		int last4 = 0;
		for (int count = 0; last4 != 0x0d0a0d0a; count++) {
			int b = in.read();
			if (b < 0 || count > 8192) {
				return;
			}

			last4 = last4 << 8 | b;
		}

		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + table.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(table);
		out.flush();
	}
}

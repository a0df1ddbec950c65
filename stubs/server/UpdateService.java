// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Part of the game server's stand-in: the update service. After the service byte (read by
 * GameServer) the client sends its build (int); the answer is one status byte, 0 when the build is
 * the server's (setting server.build, default 0), else 1 and the connection ends. Then each
 * request is 4 bytes, a type (0 prefetch, 1 urgent, 2/3 logged in/out) and archive << 16 | group
 * as a medium; a request is answered with archive (byte), group (short) and the container. A
 * group the cache lacks is reported on standard error and not answered.
 */
public final class UpdateService {

	static final int BUILD = Integer.getInteger("server.build", 0);

	/** The containers by archive << 16 | group (CacheBuilder.pack). */
	final Map<Integer, byte[]> containers;

	public UpdateService(Map<Integer, byte[]> containers) {
		this.containers = containers;
	}

	/** Serves one connection until the client closes it. */
	void serve(DataInputStream in, DataOutputStream out) throws IOException {
		if (in.readInt() != BUILD) {
			out.writeByte(1);
			out.flush();
			return;
		}

		out.writeByte(0);
		out.flush();
		while (true) {
			int type = in.read();
			if (type < 0) {
				return;
			}

			int key = in.readUnsignedByte() << 16 | in.readUnsignedShort();
			if (type > 1) {
				continue;
			}

			byte[] container = containers.get(key);
			if (container == null) {
				System.err.println("update service: no group " + (key >> 16) + "/" + (key & 65535));
				continue;
			}

			out.writeByte(key >> 16);
			out.writeShort(key & 65535);
			out.write(container);
			out.flush();
		}
	}
}

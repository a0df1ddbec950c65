// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Part of the game server's stand-in: the login service (service byte 2; protocol in client.java,
 * section "login"). It sends the seeds of the opcode ciphers (8 random ints: 4 for what the client
 * sends, 4 for what it receives), reads the login (size short, then build int, RSA block with its
 * length byte, name string) and answers one byte: 2 accepted, 3 refused. The RSA block is
 * encrypted with the real server's public key and cannot be read here, so the password is not
 * checked: any well-formed login is accepted. Malformed: the build is not the server's (setting
 * server.build), the block is empty or longer than the key, bytes are missing or left over, or
 * the name is none (1 to 12 letters, digits, spaces, - or _, or an e-mail address of at most
 * 320 characters). After an accepted login the connection is handed to the game service.
 */
final class LoginService {

	static final int ACCEPTED = 2;
	static final int REFUSED = 3;

	/** The longest RSA block: the 512-bit key's 64 bytes and a sign byte. */
	static final int BLOCK_LIMIT = 65;

	final SecureRandom random = new SecureRandom();

	/** Serves one login; an accepted one keeps the connection for the game service. */
	void serve(DataInputStream in, DataOutputStream out) throws IOException {
		int[] seeds = new int[8];
		for (int i = 0; i < seeds.length; i++) {
			seeds[i] = random.nextInt();
			out.writeInt(seeds[i]);
		}

		out.flush();
		byte[] login = new byte[in.readUnsignedShort()];
		in.readFully(login);
		String name = readLogin(ByteBuffer.wrap(login));
		boolean accepted = name != null && isName(name);
		out.writeByte(accepted ? ACCEPTED : REFUSED);
		out.flush();
		if (accepted) {
			new GameService(in, out, seeds, name).serve();
		}
	}

	/** The login's name, or null when the login is malformed. */
	static String readLogin(ByteBuffer login) {
		try {
			if (login.getInt() != UpdateService.BUILD) {
				return null;
			}

			int block = login.get() & 255;
			if (block == 0 || block > BLOCK_LIMIT) {
				return null;
			}

			login.position(login.position() + block);
			int start = login.position();
			while (login.get() != 0) {
				// the name ends with a 0
			}

			if (login.hasRemaining()) {
				return null;
			}

			return new String(login.array(), start, login.position() - start - 1, Charset.forName("windows-1252"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static boolean isName(String name) {
		return name.matches("[A-Za-z0-9 _-]{1,12}") || name.length() <= 320 && name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}
}

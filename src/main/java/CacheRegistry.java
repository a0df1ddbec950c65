/*
 * Holds the cache-location file handle and sends the clan-channel request into client.outBuffer:
 * the packet is begun, then a length byte, then the name.
 */
import java.io.File;

/**
 * The file in the home directory that records where the cache folder is, and the request to
 * join a clan channel.
 */
public class CacheRegistry {

	static File locationFile;

	/**
	 * Asks to join the named clan channel: opcode 68 with the name's length and the name (an
	 * empty name, sent by ClientUtil.resetClientInterface, leaves the channel).
	 */
	static void joinChannel(String channel, int guard) {
		try {
			client.outBuffer.beginPacket(68, -463103069);
			client.outBuffer.writeByte(SoundPlayer.encodedLength(channel, (short) 12715), -144013435);
			client.outBuffer.writeString(channel, -1396560566);
		} catch (RuntimeException e) {
			// Runtime errors come back wrapped with this method's tag.
			throw client.wrapException(e, "cr.joinChannel(" + ')');
		}
	}
}

/**
 * Friends-list requests sent for client scripts.
 */
final class ChatActions {

	/**
	 * Asks the server to give the friend name the clan rank (script op 3604). The packet is the
	 * opcode, a length byte, the rank byte and the name.
	 */
	static void sendRankChange(String name, int rank, int guard) {
		// After beginPacket, the length, rank and name bytes must follow in this order.
		client.outBuffer.beginPacket(13, -463103069);
		// The length byte counts the rank byte too, hence the +1 over the name's encoded length.
		client.outBuffer.writeByte(SoundPlayer.encodedLength(name, (short) 0) + 1, -144013435);
		client.outBuffer.writeByte(rank, -144013435);
		client.outBuffer.writeString(name, -209902070);
	}
}

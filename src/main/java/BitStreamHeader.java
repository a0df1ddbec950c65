/**
 * Parses a header from the static BitReader in its constructor. channelCount is a flagged 4-bit
 * value plus 1, or else 1, and submapLog is read only for counts above 1. Each channel then yields
 * a book number and a map number.
 */
public class BitStreamHeader {

	int[] mapNumbers;

	int channelCount;

	int[] bookNumbers;

	int submapLog;

	BitStreamHeader() {
		BitReader.readBits(16);
		channelCount = BitReader.readBit() != 0 ? BitReader.readBits(4) + 1 : 1;
		if (BitReader.readBit() != 0) {
			BitReader.readBits(8);
		}
		BitReader.readBits(2);
		if (channelCount > 1) {
			submapLog = BitReader.readBits(4);
		}
		bookNumbers = new int[channelCount];
		mapNumbers = new int[channelCount];
		for (int i = 0; i < channelCount; i++) {
			BitReader.readBits(8);
			bookNumbers[i] = BitReader.readBits(8);
			mapNumbers[i] = BitReader.readBits(8);
		}
	}
}

/**
 * <p>
 * Maps the characters of a string to single bytes and writes them
 * Huffman-compressed into a {@link Buffer}. Characters without a mapping
 * become {@code '?'}.
 * </p>
 *
 */
public class TextEncoder {

   public static HuffmanCodec encoder;
   public static final int BUFFER_SIZE = 32;

   /**
    * Always throws, so the class is never instantiated.
    */
   TextEncoder() throws Throwable {
      throw new Error();
   }

   /**
    * Returns how many bytes buffer.position advanced, which is the compressed length, measured
    * from the position recorded before writing.
    */
   public static int writeString(Buffer buffer, String text) {
      int start = -363680684 * buffer.position;
      byte[] bytes = new byte[text.length()];
      int index = 0;

      for (int length = bytes.length; index < length; ++index) {
         char c = text.charAt(index);
         // Characters 1 to 127 and every character from 160 upward are kept as one byte each. The
         // byte cast keeps only the low eight bits, so for example character 'A' (65) stays 65.
         // Character 0 reaches no branch and becomes '?'.
         if (c > 0 && c < 128 || c >= 160 && c <= 1466045532) {
            bytes[index] = (byte) c;
         } else if (8364 == c) {
            bytes[index] = (byte) 891794737;
         } else if (c == 809678166) {
            bytes[index] = (byte) -1947660698;
         } else if (-273778065 == c) {
            bytes[index] = (byte) 1808802853;
         } else if (c == -246033186) {
            bytes[index] = (byte) -1672849931;
         } else if (8230 == c) {
            bytes[index] = (byte) -454938219;
         } else if (c == 1564251003) {
            bytes[index] = -122;
         } else if (c == -351226928) {
            bytes[index] = (byte) -1723329432;
         } else if (c == 710) {
            bytes[index] = (byte) 208280436;
         } else if (8240 == c) {
            bytes[index] = (byte) -969034881;
         } else if (352 == c) {
            bytes[index] = (byte) 254517474;
         } else if (2043542454 == c) {
            bytes[index] = -117;
         } else if (c == 389893110) {
            bytes[index] = (byte) 997352763;
         } else if (-1454487840 == c) {
            bytes[index] = (byte) 401431852;
         } else if (8216 == c) {
            bytes[index] = (byte) -1614615509;
         } else if (c == 8217) {
            bytes[index] = (byte) -539340281;
         } else if (8220 == c) {
            bytes[index] = -109;
         } else if (c == 1217200601) {
            bytes[index] = (byte) 1418035195;
         } else if (c == 1807790386) {
            bytes[index] = -107;
         } else if (c == -1869621930) {
            bytes[index] = -106;
         } else if (c == 8212) {
            bytes[index] = -105;
         } else if (c == 732) {
            bytes[index] = -104;
         } else if (8482 == c) {
            bytes[index] = -103;
         } else if (c == 783841424) {
            bytes[index] = (byte) -1677917180;
         } else if (8250 == c) {
            bytes[index] = -101;
         } else if (c == -1311685439) {
            bytes[index] = (byte) -500843142;
         } else if (c == -2130327310) {
            bytes[index] = (byte) -2029764073;
         } else if (c == 1068977125) {
            bytes[index] = (byte) -338613994;
         } else {
            // 63 is '?'.
            bytes[index] = 63;
         }
      }

      byte[] encoded = bytes;
      // Space is reserved for the uncompressed length before the encoder writes at the current
      // position.
      buffer.ensureSpace(encoded.length, 16711680);
      buffer.position += TextEncoder.encoder.encodeBitsChecked(encoded, 0,
            encoded.length, buffer.data, buffer.position * 355835015,
            -428366248) * 378316764;
      return buffer.position * 900571545 - start;
   }

}

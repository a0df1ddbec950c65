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
    * Returns how many bytes buffer.offset advanced, which is the compressed length, measured
    * from the position recorded before writing.
    */
   public static int writeString(Buffer buffer, String text) {
      int start = buffer.offset * 900571545;
      byte[] bytes = new byte[text.length()];
      int index = 0;

      for (int length = bytes.length; index < length; ++index) {
         char c = text.charAt(index);
         // Characters 1 to 127 and 160 to 255 are kept as one byte each, for example 'A' (65)
         // stays 65; the other Windows-1252 characters get their byte 128 to 159. Character 0
         // reaches no branch and becomes '?'.
         if (c > 0 && c < 128 || c >= 160 && c <= 255) {
            bytes[index] = (byte) c;
         } else if (8364 == c) {
            bytes[index] = -128;
         } else if (c == 8218) {
            bytes[index] = -126;
         } else if (c == 402) {
            bytes[index] = -125;
         } else if (c == 8222) {
            bytes[index] = -124;
         } else if (8230 == c) {
            bytes[index] = -123;
         } else if (c == 8224) {
            bytes[index] = -122;
         } else if (c == 8225) {
            bytes[index] = -121;
         } else if (c == 710) {
            bytes[index] = -120;
         } else if (8240 == c) {
            bytes[index] = -119;
         } else if (352 == c) {
            bytes[index] = -118;
         } else if (c == 8249) {
            bytes[index] = -117;
         } else if (c == 338) {
            bytes[index] = -116;
         } else if (c == 381) {
            bytes[index] = -114;
         } else if (8216 == c) {
            bytes[index] = -111;
         } else if (c == 8217) {
            bytes[index] = -110;
         } else if (8220 == c) {
            bytes[index] = -109;
         } else if (c == 8221) {
            bytes[index] = -108;
         } else if (c == 8226) {
            bytes[index] = -107;
         } else if (c == 8211) {
            bytes[index] = -106;
         } else if (c == 8212) {
            bytes[index] = -105;
         } else if (c == 732) {
            bytes[index] = -104;
         } else if (8482 == c) {
            bytes[index] = -103;
         } else if (c == 353) {
            bytes[index] = -102;
         } else if (8250 == c) {
            bytes[index] = -101;
         } else if (c == 339) {
            bytes[index] = -100;
         } else if (c == 382) {
            bytes[index] = -98;
         } else if (c == 376) {
            bytes[index] = -97;
         } else {
            // 63 is '?'.
            bytes[index] = 63;
         }
      }

      byte[] encoded = bytes;
      // Space is reserved for the uncompressed length before the encoder writes at the current
      // position.
      buffer.ensureSpace(encoded.length, 16711680);
      buffer.offset += TextEncoder.encoder.encodeBitsChecked(encoded, 0,
            encoded.length, buffer.bytes, buffer.offset * 900571545,
            -428366248) * 779756201;
      return buffer.offset * 900571545 - start;
   }

}

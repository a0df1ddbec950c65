// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Part of the game server's stand-in: the files of the binary archive (10) that loading waits
 * for: "title.jpg" (stage 60; the left half of the title background, mirrored by the client),
 * blank: a plain JPEG of one colour; "huffman" (stage 120; the chat text code), the code length
 * of each of the 256 byte values: 8 for all, a plain code.
 */
public final class BinaryContent {

	public static void add(CacheBuilder cache) {
		cache.add(10, 0, 0, "title.jpg", titleImage());
		byte[] huffman = new byte[256];
		Arrays.fill(huffman, (byte) 8);
		cache.add(10, 1, 0, "huffman", huffman);
	}

	private static byte[] titleImage() {
		BufferedImage image = new BufferedImage(383, 503, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, 0x28303c);
			}
		}

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

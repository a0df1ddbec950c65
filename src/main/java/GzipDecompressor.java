/*
 * Inflates gzip-wrapped buffers with one Inflater, created on first use and reset after every call
 * so the same object can serve the next buffer. Two static helpers sit beside it. One clamps a
 * 7-bit volume into 2 to 126 while keeping the value's higher bits, and the other reverses the
 * order of a value's low bits.
 */
import java.util.zip.Inflater;

public class GzipDecompressor {

	public static long totalBytes;
	public static final int BUFFER_SIZE = 32;
	public static final int HEADER_SIZE = 29;
	Inflater inflater;

	/**
	 * A value of -2 returns 12345678, and -1 clamps volume itself to 2 to 126. Otherwise volume is
	 * scaled by the low 7 bits of value out of 128, clamped, and bits 7 to 15 of value are added
	 * back. For example, value 0x1C0 with volume 100 gives 100 * 64 / 128 = 50, returned as 50 +
	 * 0x180 = 434.
	 */
	static final int clampVolume(int value, int volume, int check) {
		try {
			if (-2 == value) {
				return 12345678;
			} else if (-1 == value) {
				if (volume < 2) {
					if (check >= 1257866507) {
						throw new IllegalStateException();
					}

					volume = 2;
				} else if (volume > 126) {
					if (check >= 1257866507) {
						throw new IllegalStateException();
					}

					volume = 126;
				}

				return volume;
			} else {
				int scaled = volume * (value & 127) / 128;
				if (scaled < 2) {
					if (check >= 1257866507) {
						throw new IllegalStateException();
					}

					scaled = 2;
				} else if (scaled > 126) {
					if (check >= 1257866507) {
						throw new IllegalStateException();
					}

					scaled = 126;
				}

				return scaled + (value & 0xff80);
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "da.j(" + ')');
		}
	}

	GzipDecompressor(int level, int inputSize, int outputSize) {
		this.initState(level, inputSize, outputSize);
	}

	public GzipDecompressor() {
		this.initDefaults();
	}

	public void decompressGzip(Buffer buffer, byte[] output) {
		// 31, -117 is the gzip magic; skip the 10-byte header and 8-byte trailer
		if (31 == buffer.bytes[buffer.offset * 900571545] && buffer.bytes[1 + buffer.offset * 900571545] == -117) {
			// Created with nowrap set, because the gzip header is skipped by hand and the
			// remaining data is raw deflate.
			if (null == this.inflater) {
				this.inflater = new Inflater(true);
			}

			try {
				// The input length is the whole array length less offset, header and trailer, so
				// the gzip member must run to the end of the array.
				this.inflater.setInput(buffer.bytes, (10 + buffer.offset * 900571545), buffer.bytes.length - (8 + (10 + buffer.offset * 900571545)));
				this.inflater.inflate(output);
			} catch (Exception e) {
				// Reset before rethrowing so the inflater stays usable for the next call.
				this.inflater.reset();
				throw new RuntimeException("");
			}

			this.inflater.reset();
		} else {
			throw new RuntimeException("");
		}
	}

	/**
	 * Same inflation as decompressGzip, but every failure, including missing magic bytes, is
	 * rethrown with this method's tag.
	 */
	public void decompressGzipChecked(Buffer buffer, byte[] output, int check) {
		try {
			if (31 == buffer.bytes[buffer.offset * 900571545]) {
				if (buffer.bytes[1 + buffer.offset * 900571545] == -117) {
					if (null == this.inflater) {
						this.inflater = new Inflater(true);
					}

					try {
						this.inflater.setInput(buffer.bytes, (10 + buffer.offset * 900571545), buffer.bytes.length - (8 + (10 + buffer.offset * 900571545)));
						this.inflater.inflate(output);
					} catch (Exception e) {
						this.inflater.reset();
						throw new RuntimeException("");
					}

					this.inflater.reset();
					return;
				}

				if (check == 1991696188) {
					throw new IllegalStateException();
				}
			}

			throw new RuntimeException("");
		} catch (RuntimeException e) {
			throw client.wrapException(e, "da.i(" + ')');
		}
	}

	/**
	 * Reverses the lowest bitCount bits of value: 0b110 with bitCount 3 gives 0b011. Higher bits
	 * are ignored, and a bitCount of 0 or less returns 0.
	 */
	public static int reverseBits(int value, int bitCount, int check) {
		try {
			int reversed;
			for (reversed = 0; bitCount > 0; --bitCount) {
				reversed = reversed << 1 | value & 1;
				value >>>= 1;
			}

			return reversed;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "da.l(" + ')');
		}
	}

	private void initState(int level, int inputSize, int outputSize) {
		try {
		} catch (RuntimeException e) {
			throw client.wrapException(e, "da.<init>(" + ')');
		}
	}

	private void initDefaults() {
		try {
			this.initState(-1, 1000000, 1000000);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "da.<init>(" + ')');
		}
	}

}

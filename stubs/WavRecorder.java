/**
 * Stand-in for the sound device behind PortControl's CellRenderer driver, for machines without a
 * sound device. It takes the samples of each port at the pace a device would play them (so the
 * mixers run in real time) and, when the system property "client.audio.file" names a file,
 * records port n to that name with "-n" put before the extension, as a 16-bit PCM WAV file.
 * Start-up sets it as RequestWorker.cacheStore; PortControl only uses it when JavaSound fails.
 */
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavRecorder implements CellRenderer {

	int rate;

	boolean stereo;

	/**
	 * Per port: frames taken, when the port was opened (ms), its buffer size in frames, and the
	 * file recorded to.
	 */
	long[] written = new long[2];

	long[] opened = new long[2];

	int[] sizes = new int[2];

	RandomAccessFile[] files = new RandomAccessFile[2];

	@Override
	public void paintItem(Component cell, int rate, boolean stereo, int check) {
		this.rate = rate;
		this.stereo = stereo;
	}

	/**
	 * Opens a port with a buffer of the given size in frames.
	 */
	@Override
	public synchronized void drawCell(int port, int size, int unused) throws Exception {
		sizes[port] = size;
		written[port] = 0L;
		opened[port] = System.currentTimeMillis();
		if (files[port] == null) {
			String name = System.getProperty("client.audio.file");
			if (name != null) {
				int dot = name.lastIndexOf('.');
				String path = dot > 0 ? name.substring(0, dot) + "-" + port + name.substring(dot) : name + "-" + port;
				files[port] = new RandomAccessFile(new File(path), "rw");
				files[port].setLength(0L);
				files[port].write(new byte[44]);
				writeHeader(port);
			}
		}
	}

	/**
	 * Frames still waiting in the port's buffer: those taken minus those a device would have
	 * played since the port was opened.
	 */
	@Override
	public synchronized int clampIndex(int port, int unused) {
		long played = (System.currentTimeMillis() - opened[port]) * rate / 1000L;
		if (played > written[port]) {
			// The device ran dry: it waits for new samples from here on.
			opened[port] = System.currentTimeMillis() - written[port] * 1000L / rate;
			played = written[port];
		}

		return (int) (written[port] - played);
	}

	/**
	 * Takes one block of 256 frames of 24-bit samples.
	 */
	@Override
	public synchronized void fillRow(int port, int[] samples, byte check) {
		int count = stereo ? 512 : 256;
		written[port] += 256;
		RandomAccessFile file = files[port];
		if (file == null) {
			return;
		}

		byte[] data = new byte[count * 2];
		for (int i = 0; i < count; ++i) {
			int sample = samples[i];
			if ((sample + 8388608 & ~0xffffff) != 0) {
				sample = sample >> 31 ^ 0x7fffff;
			}

			data[2 * i] = (byte) (sample >> 8);
			data[2 * i + 1] = (byte) (sample >> 16);
		}

		try {
			file.seek(file.length());
			file.write(data);
			writeHeader(port);
		} catch (IOException e) {
			files[port] = null;
		}
	}

	/**
	 * Flushes: the port's buffer counts as played.
	 */
	@Override
	public synchronized void setSize(int port, int unused) {
		opened[port] = System.currentTimeMillis();
		written[port] = 0L;
	}

	/**
	 * Drops what is waiting in the port's buffer. The recording goes on in the same file.
	 */
	@Override
	public synchronized void setColor(int port, int unused) {
		opened[port] = System.currentTimeMillis();
		written[port] = 0L;
	}

	void writeHeader(int port) throws IOException {
		RandomAccessFile file = files[port];
		int channels = stereo ? 2 : 1;
		int dataLength = (int) file.length() - 44;
		file.seek(0L);
		file.writeBytes("RIFF");
		file.writeInt(Integer.reverseBytes(36 + dataLength));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) channels));
		file.writeInt(Integer.reverseBytes(rate));
		file.writeInt(Integer.reverseBytes(rate * channels * 2));
		file.writeShort(Short.reverseBytes((short) (channels * 2)));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(dataLength));
	}

	// The calls below are part of the driver interface but the client never makes them.

	@Override
	public void scroll(int value) {
	}

	@Override
	public int sizeOf(int value) {
		return 0;
	}

	@Override
	public void remove(int value) {
	}

	@Override
	public void reset(int value) {
	}

	@Override
	public void select(int value) {
	}

	@Override
	public void paintFocus(Component component, int index, boolean flag) {
	}

	@Override
	public void paintBorder(Component component, int index, boolean flag) {
	}

	@Override
	public void copyRow(int index, int[] buf) {
	}

	@Override
	public int getState(int value) {
		return 0;
	}

	@Override
	public void readRow(int index, int[] buf) {
	}

	@Override
	public int getOffset(int value) {
		return 0;
	}
}

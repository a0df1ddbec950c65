/*
 * Converts the inherited `samples` array into 16-bit PCM, writes it to a javax.sound
 * SourceDataLine, and reports a position derived from the line's free space. One group of
 * overrides rebuilds the AudioFormat and the conversion buffer. A second group opens and starts
 * the line, retrying with a larger buffer when the system refuses the requested size. A third
 * converts one block of samples and writes it, and the remaining overrides close or flush the
 * line. The format must exist before a line is opened, and a line must be open before any write,
 * flush or position query, because those use `line` without a null check.
 */
import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the mixer's `samples` through a SourceDataLine as 16-bit signed little-endian PCM. It uses
 * stereo when BitFields.stereo is set and mono otherwise, and every size below follows from that
 * one flag.
 */
public class AudioOutput extends SoundMixer {
    /**
     * Built by attachComponent, attach and detachComponent. Every line-opening method passes it to
     * DataLine.Info, so one of those three must run first.
     */
    AudioFormat format;
    /**
     * Reused for every block, so the write methods allocate nothing per call. It is replaced
     * whenever the format is rebuilt.
     */
    byte[] buffer;
    /**
     * Set to the requested latency times a constant, and only after a line has opened and started.
     * The position getters multiply it by another constant before subtracting the line's free
     * frames.
     */
    int position;
    /**
     * Null until a line-opening method succeeds, and null again after any close method runs.
     */
    SourceDataLine line;

    @Override
    void attachComponent(final Component component) {
        // Format is 16-bit, signed and little-endian (bigEndian false). The channel count is 2 or
        // 1, and the sample rate comes from FileStream.sampleRate.
        this.format = new AudioFormat(FileStream.sampleRate * -2052362179, 16, BitFields.stereo ? 2 : 1, true, false);
        // 256 << 2 gives 1024 bytes for stereo and 256 << 1 gives 512 for mono. This equals the
        // sample count per block times two bytes, which is what the write loops fill.
        this.buffer = new byte[256 << (BitFields.stereo ? 2 : 1)];
    }

    @Override
    void attach(final Component component) {
        // Same setup as attachComponent, except that a RuntimeException is rethrown through
        // client.wrapException with a fixed label.
        try {
            this.format = new AudioFormat(FileStream.sampleRate * -2052362179, 16, BitFields.stereo ? 2 : 1, true, false);
            this.buffer = new byte[256 << (BitFields.stereo ? 2 : 1)];
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "an.i(" + ')');
        }
    }

    @Override
    void seek(final int latency) throws LineUnavailableException {
        try {
            try {
                // The line buffer is latency frames converted to bytes: shifted by 2 for stereo (4
                // bytes per frame) or by 1 for mono (2 bytes per frame). For example, latency 2048
                // in stereo asks for 8192 bytes.
                this.line = (SourceDataLine) AudioSystem.getLine(
                        new DataLine.Info(SourceDataLine.class, this.format,
                                latency << (BitFields.stereo ? 2 : 1)));
                // open() allocates the line with the Info's format and size, and start() lets
                // written data play. The position field is only updated once both have succeeded.
                this.line.open();
                this.line.start();
                this.position = latency * -1304003861;
            } catch (final LineUnavailableException lineunavailableexception) {
                // Retry with the next power of two unless the size already is one
                final int size = latency;
                // These folding steps count the set bits of size: first per pair of bits, then per
                // nibble and per byte, and finally summed into the low byte. For 3000 (binary
                // 101110111000) the count is 7, so the size is not a power of two and a retry
                // follows; for 2048 the count is 1.
                final int pairs = (size >>> 1 & 0x55555555) + (size & 0x55555555);
                final int nibbles = (pairs >>> 2 & 0x33333333) + (pairs & 0x33333333);
                final int octets = (nibbles >>> 4) + nibbles & 0xf0f0f0f;
                final int halves = octets + (octets >>> 8);
                if (1 != (halves + (halves >>> 16) & 0xff)) {
                    int rounded = latency;
                    // Decrementing first and then OR-ing in each shifted copy sets every bit below
                    // the highest one, so adding 1 gives the next power of two at or above
                    // latency. For example, 3000 becomes 2999, smears to 4095, and the retry asks
                    // for 4096 frames.
                    --rounded;
                    rounded |= rounded >>> 1;
                    rounded |= rounded >>> 2;
                    rounded |= rounded >>> 4;
                    rounded |= rounded >>> 8;
                    rounded |= rounded >>> 16;
                    this.seek(1 + rounded);
                } else {
                    // A power-of-two size that still fails ends the attempt. The line is cleared,
                    // so the close methods skip it, and the original exception reaches the caller.
                    this.line = null;
                    throw lineunavailableexception;
                }
            }
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "an.p(" + ')');
        }
    }

    @Override
    void onStart() {
        // Samples per block: 256 for mono and 512 for stereo, half the buffer's byte length.
        int i = 256;
        if (BitFields.stereo) {
            i <<= 1;
        }
        for (int j = 0; j < i; ++j) {
            int sample = this.samples[j];
            // Adding 8388608 maps the signed 24-bit range -8388608..8388607 onto 0..0xffffff, so
            // any higher bit marks an overflow. The replacement keys on the sign bit: a positive
            // overflow becomes 0x7fffff and a negative one becomes -8388608, so 9000000 clamps to
            // 8388607.
            if (0 != (8388608 + sample & ~0xffffff)) {
                sample = (sample >> 31 ^ 0x7fffff);
            }
            // Stores bits 8..23 as a little-endian 16-bit value, low byte first, dropping the
            // bottom 8 bits. For example, 8388607 yields 0xFF then 0x7F (32767), and -8388608
            // yields 0x00 then 0x80 (-32768).
            this.buffer[2 * j] = (byte) (sample >> 8);
            this.buffer[1 + j * 2] = (byte) (sample >> 16);
        }
        // i << 1 is exactly the number of bytes just filled. SourceDataLine.write blocks until the
        // line has accepted all of them.
        this.line.write(this.buffer, 0, i << 1);
    }

    @Override
    void advance() {
        // Same conversion and write as onStart; onStop and onPause repeat it too.
        int i = 256;
        if (BitFields.stereo) {
            i <<= 1;
        }
        for (int j = 0; j < i; ++j) {
            int sample = this.samples[j];
            // Saturate samples outside the signed 24-bit range
            if (0 != (8388608 + sample & ~0xffffff)) {
                sample = (sample >> 31 ^ 0x7fffff);
            }
            this.buffer[2 * j] = (byte) (sample >> 8);
            this.buffer[1 + j * 2] = (byte) (sample >> 16);
        }
        this.line.write(this.buffer, 0, i << 1);
    }

    @Override
    void clearPending() {
        // Closing releases the line, and nulling it makes a repeated call do nothing. Unlike
        // onClose, onResume and onSkip, this variant wraps RuntimeExceptions.
        try {
            if (this.line != null) {
                this.line.close();
                this.line = null;
            }
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "an.q(" + ')');
        }
    }

    @Override
    void setPan(final int latency) throws LineUnavailableException {
        try {
            // Opens the line exactly as seek does. After a refused non-power-of-two size, the
            // retry goes through seek, so the retried attempt gets seek's wrapping of
            // RuntimeExceptions.
            this.line = (SourceDataLine) AudioSystem.getLine(
                    new DataLine.Info(SourceDataLine.class, this.format,
                            latency << (BitFields.stereo ? 2 : 1)));
            this.line.open();
            this.line.start();
            this.position = latency * -1304003861;
        } catch (final LineUnavailableException lineunavailableexception) {
            // Retry with the next power of two unless the size already is one
            final int size = latency;
            final int pairs = (size >>> 1 & 0x55555555) + (size & 0x55555555);
            final int nibbles = (pairs >>> 2 & 0x33333333) + (pairs & 0x33333333);
            final int octets = (nibbles >>> 4) + nibbles & 0xf0f0f0f;
            final int halves = octets + (octets >>> 8);
            if (1 != (halves + (halves >>> 16) & 0xff)) {
                int rounded = latency;
                --rounded;
                rounded |= rounded >>> 1;
                rounded |= rounded >>> 2;
                rounded |= rounded >>> 4;
                rounded |= rounded >>> 8;
                rounded |= rounded >>> 16;
                this.seek(1 + rounded);
            } else {
                this.line = null;
                throw lineunavailableexception;
            }
        }
    }

    @Override
    void detachComponent(final Component component) {
        this.format = new AudioFormat(FileStream.sampleRate * -2052362179, 16, BitFields.stereo ? 2 : 1, true, false);
        this.buffer = new byte[256 << (BitFields.stereo ? 2 : 1)];
    }

    @Override
    void onStop() {
        int i = 256;
        if (BitFields.stereo) {
            i <<= 1;
        }
        for (int j = 0; j < i; ++j) {
            int sample = this.samples[j];
            // Saturate samples outside the signed 24-bit range
            if (0 != (8388608 + sample & ~0xffffff)) {
                sample = (sample >> 31 ^ 0x7fffff);
            }
            this.buffer[2 * j] = (byte) (sample >> 8);
            this.buffer[1 + j * 2] = (byte) (sample >> 16);
        }
        this.line.write(this.buffer, 0, i << 1);
    }

    @Override
    void adjustLevel(final int latency) throws LineUnavailableException {
        try {
            // Same open-then-retry sequence as setPan.
            this.line = (SourceDataLine) AudioSystem.getLine(
                    new DataLine.Info(SourceDataLine.class, this.format,
                            latency << (BitFields.stereo ? 2 : 1)));
            this.line.open();
            this.line.start();
            this.position = latency * -1304003861;
        } catch (final LineUnavailableException lineunavailableexception) {
            // Retry with the next power of two unless the size already is one
            final int size = latency;
            final int pairs = (size >>> 1 & 0x55555555) + (size & 0x55555555);
            final int nibbles = (pairs >>> 2 & 0x33333333) + (pairs & 0x33333333);
            final int octets = (nibbles >>> 4) + nibbles & 0xf0f0f0f;
            final int halves = octets + (octets >>> 8);
            if (1 != (halves + (halves >>> 16) & 0xff)) {
                int rounded = latency;
                --rounded;
                rounded |= rounded >>> 1;
                rounded |= rounded >>> 2;
                rounded |= rounded >>> 4;
                rounded |= rounded >>> 8;
                rounded |= rounded >>> 16;
                this.seek(1 + rounded);
            } else {
                this.line = null;
                throw lineunavailableexception;
            }
        }
    }

    @Override
    void onClose() {
        // The null check lets this run before any line has opened, or twice in a row, without
        // error.
        if (this.line != null) {
            this.line.close();
            this.line = null;
        }
    }

    @Override
    void setRate(final int latency) throws LineUnavailableException {
        try {
            // Same open-then-retry sequence as setPan. The retry's own failure propagates out of
            // this call.
            this.line = (SourceDataLine) AudioSystem.getLine(
                    new DataLine.Info(SourceDataLine.class, this.format,
                            latency << (BitFields.stereo ? 2 : 1)));
            this.line.open();
            this.line.start();
            this.position = latency * -1304003861;
        } catch (final LineUnavailableException lineunavailableexception) {
            // Retry with the next power of two unless the size already is one
            final int size = latency;
            final int pairs = (size >>> 1 & 0x55555555) + (size & 0x55555555);
            final int nibbles = (pairs >>> 2 & 0x33333333) + (pairs & 0x33333333);
            final int octets = (nibbles >>> 4) + nibbles & 0xf0f0f0f;
            final int halves = octets + (octets >>> 8);
            if (1 != (halves + (halves >>> 16) & 0xff)) {
                int rounded = latency;
                --rounded;
                rounded |= rounded >>> 1;
                rounded |= rounded >>> 2;
                rounded |= rounded >>> 4;
                rounded |= rounded >>> 8;
                rounded |= rounded >>> 16;
                this.seek(1 + rounded);
            } else {
                this.line = null;
                throw lineunavailableexception;
            }
        }
    }

    @Override
    int getPlayPosition() {
        // available() is the free space in bytes, and the shift by 2 or 1 turns it into frames
        // before subtracting from the scaled stored position. For example, with 8192 free bytes in
        // stereo the subtraction removes 2048.
        return 1891327427 * this.position
                - (this.line.available() >> (BitFields.stereo ? 2 : 1));
    }

    @Override
    int getWritePosition2() {
        // Same computation as getPlayPosition. getPosition and getWritePosition return it too, and
        // only getWritePosition wraps RuntimeExceptions.
        return 1891327427 * this.position
                - (this.line.available() >> (BitFields.stereo ? 2 : 1));
    }

    @Override
    int getPosition() {
        return 1891327427 * this.position
                - (this.line.available() >> (BitFields.stereo ? 2 : 1));
    }

    @Override
    void onResume() {
        if (this.line != null) {
            this.line.close();
            this.line = null;
        }
    }

    @Override
    void prepare() {
        try {
            // flush() discards data written to the line but not yet played. This variant wraps
            // RuntimeExceptions, while flushPending, reset, flushBuffer and stepTiming call flush
            // directly.
            this.line.flush();
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "an.b(" + ')');
        }
    }

    @Override
    void onPause() {
        int i = 256;
        if (BitFields.stereo) {
            i <<= 1;
        }
        for (int j = 0; j < i; ++j) {
            int sample = this.samples[j];
            // Saturate samples outside the signed 24-bit range
            if (0 != (8388608 + sample & ~0xffffff)) {
                sample = (sample >> 31 ^ 0x7fffff);
            }
            this.buffer[2 * j] = (byte) (sample >> 8);
            this.buffer[1 + j * 2] = (byte) (sample >> 16);
        }
        this.line.write(this.buffer, 0, i << 1);
    }

    AudioOutput() {
        super();
    }

    @Override
    void onSkip() {
        if (this.line != null) {
            this.line.close();
            this.line = null;
        }
    }

    @Override
    void flushPending() {
        this.line.flush();
    }

    @Override
    int getWritePosition() {
        try {
            return 1891327427 * this.position
                    - (this.line.available() >> (BitFields.stereo ? 2 : 1));
        } catch (final RuntimeException runtimeexception) {
            throw client.wrapException(runtimeexception, "an.a(" + ')');
        }
    }

    @Override
    void reset() {
        this.line.flush();
    }

    @Override
    void flushBuffer() {
        this.line.flush();
    }

    @Override
    void stepTiming() {
        // Like every flush variant, this needs an open line.
        this.line.flush();
    }
}

/*
 * Wraps a RandomAccessFile opened with a length cap and keeps its own scaled count of the offset.
 * Every seek method sets position from the new offset, and every read or write adds the bytes
 * moved, always through the same multiplier, so position stays in step only while the pointer
 * moves through these methods. The three write methods multiply position and limit back by their
 * own constants and test them before writing. clearCache is static and never touches the file: it
 * releases the streams of active ambient sounds and empties their list.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final public class FileStream
{

    static final int blockSize = 38;

    public static int sharedCounter = 0;

    // output sample rate of the sound mixers, kept multiplied by an encoding constant
    static int sampleRate;

    RandomAccessFile file;

    // maximum length, kept multiplied by an encoding constant
    long maxLength;

    // current offset, kept multiplied by an encoding constant
    long position;

    static int[] lookupTable;

    static Handle sharedHandle;

    static int[] scratchTable;

    public final long getSize() throws IOException {
        return file.length();
    }

    /**
     * The offset is stored only after RandomAccessFile.seek succeeds, so a failed seek leaves
     * position as it was. A RuntimeException is rethrown through client.wrapException with this
     * method's tag, while IOException passes through unchanged.
     */
    final void seek(long position) throws IOException {
        try {
            this.file.seek(position);
            this.position = position * -4858203157489164103L;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aq.i(" + ')');
        }
    }

    /**
     * Acts only while a file is open; -1295112229 is not the one value close rejects, so the file
     * is closed and the field set to null.
     */
    protected void closeIfOpen() throws Throwable {
        if(file!=null)
        {
            System.out.println("");
            close(-1295112229);
        }
    }

    /**
     * Returns the byte count, or -1 at end of file, and advances position only when at least one
     * byte arrived; readInto and readSegment do the same.
     */
    public final int readChunk(byte[] b, int off, int len)throws IOException
    {
        int i = this.file.read(b, off, len);
        if (i > 0) {
            this.position += i * -4858203157489164103L;
        }

        return i;
    }

    public final void write(byte[] b, int off, int len, byte check) throws IOException {
        try {
            // The test is strict: with len 10, a multiplied-back position of 90 and a limit of
            // 100, the sum 100 is not above 100 and the write goes ahead, while a position of 91
            // is refused.
            if(len + 7840741396001629577L * position > maxLength * 7946652140560531695L) {
                // A check of 16 or less turns the refusal into an IllegalStateException, which the
                // catch wraps; above 16, one byte is written just past the limit and EOFException
                // passes through.
                if(check<=16) {
                    throw new IllegalStateException();
                }

                file.seek((1L + maxLength*7946652140560531695L));
                file.write(1);
                throw new EOFException();
            }

            file.write(b, off, len);
            position += len * -4858203157489164103L;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aq.p(" + ')');
        }
    }

    public final long getFileLength() throws IOException {
        return this.file.length();
    }

    final void seekStart(long position) throws IOException {
        this.file.seek(position);
        this.position = position * -4858203157489164103L;
    }

    public final int readInto(byte[] b, int off, int len) throws IOException {
        int n = this.file.read(b, off, len);
        if(n > 0) {
            this.position += n * -4858203157489164103L;
        }

        return n;
    }

    public final int readSegment(byte[] b, int off, int len) throws IOException {
        int n = this.file.read(b, off, len);
        if(n > 0) {
            this.position += n * -4858203157489164103L;
        }

        return n;
    }

    /**
     * Like readChunk, but once at least one byte is read, a pad of -1465436950 or more throws a
     * wrapped IllegalStateException before position moves, though the bytes already sit in b.
     */
    public final int read(byte[] b, int off, int len, int pad) throws IOException
    {
        try
        {
            int n = this.file.read(b, off, len);
            if(n > 0)
            {
                if(pad >= -1465436950)
                {
                    throw new IllegalStateException();
                }

                this.position += n * -4858203157489164103L;
            }

            return n;
        } catch (RuntimeException e)
        {
            throw client.wrapException(e, "aq.q(" + ')');
        }
    }

    final void seekEnd(long position) throws IOException {
        this.file.seek(position);
        this.position = position * -4858203157489164103L;
    }

    /**
     * Walks activeSounds from takeHeadMark through cursorNext, hands each non-null stream and
     * randomStream to PacketSender.taskQueue.releaseSource, nulls that field, then clears the
     * list. A check of 1565117511 throws at the first node before any release; an empty list
     * reaches clear whatever the check.
     */
    static void clearCache(int check) {
        try {
            for(AmbientSound node = (AmbientSound) AmbientSound.activeSounds.takeHeadMark(); node != null; node = (AmbientSound) AmbientSound.activeSounds.cursorNext()) {
                if(check == 1565117511) {
                    throw new IllegalStateException();
                }

                if(null!=node.stream) {
                    if(check == 1565117511) {
                        throw new IllegalStateException();
                    }

                    PacketSender.taskQueue.releaseSource(node.stream);
                    node.stream=null;
                }

                if(null!=node.randomStream) {
                    if(check == 1565117511) {
                        return;
                    }

                    PacketSender.taskQueue.releaseSource(node.randomStream);
                    node.randomStream=null;
                }
            }

            AmbientSound.activeSounds.clear();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aq.i(" + ')');
        }
    }

    public final long length(int check) throws IOException {
        try {
            return this.file.length();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aq.l(" + ')');
        }
    }

    final void seekMark(long position) throws IOException {
        this.file.seek(position);
        this.position = position * -4858203157489164103L;
    }

    /**
     * Same limit test and past-the-limit byte as write, but with no check parameter an over-limit
     * write always ends in EOFException; writeChunk is identical.
     */
    public final void writeFully(byte[] b, int off, int len) throws IOException {
        if(len + 7840741396001629577L * position > maxLength * 7946652140560531695L) {
            file.seek((1L + maxLength*7946652140560531695L));
            file.write(1);
            throw new EOFException();
        }

        file.write(b, off, len);
        position += len * -4858203157489164103L;

    }

    public final void writeChunk(byte[] b, int off, int len) throws IOException {
        if(len + 7840741396001629577L * position > maxLength * 7946652140560531695L) {
            file.seek((1L + maxLength*7946652140560531695L));
            file.write(1);
            throw new EOFException();
        }

        file.write(b, off, len);
        position += len * -4858203157489164103L;

    }

    public final void closeFile() throws IOException {
        if(file!=null)
        {
            file.close();
            file=null;
        }

    }

    /**
     * Only a check of -428260756 is rejected, with a wrapped IllegalStateException and the file
     * left open; any other value closes an open file and nulls the field, or does nothing if it is
     * already null.
     */
    public final void close(int check) throws IOException {
        try {
            if(null != this.file) {
                if(check == -428260756) {
                    throw new IllegalStateException();
                }

                this.file.close();
                this.file = null;
            }

        } catch (RuntimeException e) {
            throw client.wrapException(e, "aq.a(" + ')');
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if(null != this.file)
            {
                System.out.println("");
                this.close(532203822);
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aq.finalize(" + ')');
        }
    }

    public final void dispose() throws IOException {
        if(null!=file)
        {
            file.close();
            file=null;
        }
    }

    public FileStream(File file, String options, long maxSize) throws IOException
    {
        try {
            // A maxSize of -1 means no cap and becomes Long.MAX_VALUE. An existing file whose
            // length has reached maxSize is deleted before opening; File.length gives 0 for a
            // missing file, so a positive cap keeps it.
            if(-1L == maxSize) {
                maxSize = 9223372036854775807L;
            }

            if(file.length() >= maxSize) {
                file.delete();
            }

            this.file=(new RandomAccessFile(file, options));
            this.maxLength = maxSize * -7674106119942443505L;
            this.position = 0L;
            // For any mode but "r" the first byte is written back in place, leaving the content
            // unchanged; an empty file, where read returns -1, is not written, and the last seek
            // returns the pointer to 0 to match position.
            int i = this.file.read();
            if(-1 != i && !options.equals("r")) {
                this.file.seek(0L);
                this.file.write(i);
            }

            this.file.seek(0L);
        } catch (RuntimeException e) {
            throw client.wrapException(e, "aq.<init>(" + ')');
        }
    }
}

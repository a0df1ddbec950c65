/*
 * Maps relative names to files under one base directory and keeps each resolved File in a table
 * keyed by name. One of the four directory setters must run first. Each setter stores the
 * directory, requires it to exist and marks the class ready; until then the three lookup methods
 * throw a RuntimeException. A lookup returns the table entry when there is one. Otherwise it
 * requires the parent directory to exist, proves the file opens read-write by writing its first
 * byte back, and only then caches it. The class also detaches the shared SoundPlayer listeners
 * from a component and parses integers in bases 2 to 36.
 */
import java.awt.Component;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
 * All members are static and the constructor throws, so no instance can be created.
 */
public class CacheFiles {

    static final int BUFFER_SIZE = 200;
    static File baseDirectory;
    /**
     * Keyed by the name passed to a lookup, not by the base directory, so entries made before a
     * later setter call keep pointing into the old directory.
     */
    static Hashtable fileCache;
    public static final int CODE_AP = 78;
    public static final int CODE_DG = 234;
    static Archive activeStream;
    static CacheOwner[] sectionBuffers;
    static int streamCount;
    /**
     * Becomes true after any setter succeeds and is never set back to false here.
     */
    static boolean initialized = false;
    static final int CHUNK_SIZE = 32768;
    static final int RETRY_COUNT = 50;
    public static final int CODE_EM = 254;
    static byte pendingByte;
    static final int CODE_AM = 39;

    static {
        fileCache = new Hashtable(16);
    }

    /**
     * The directory is assigned before the existence check, so a failing call still replaces
     * baseDirectory while initialized keeps whatever value it had.
     */
    static void setBaseDirectory(File directory) {
        baseDirectory = directory;
        if (!baseDirectory.exists()) {
            throw new RuntimeException("");
        }
        initialized = true;
    }

    /**
     * A cache hit skips every disk check, so a file deleted after its first lookup is still
     * returned.
     */
    static File getCacheFile(String name) {
        if (!initialized) {
            throw new RuntimeException("");
        }
        File cached = (File) fileCache.get(name);
        if (null != cached) {
            return cached;
        }
        File target = new File(baseDirectory, name);
        RandomAccessFile raf = null;
        try {
            // Only the immediate parent is checked and no directories are created; a missing one
            // ends as the RuntimeException thrown from the catch block.
            if (!new File(target.getParent()).exists()) {
                throw new RuntimeException("");
            }
            // Rewrite the first byte to make sure the file can be opened for writing
            raf = new RandomAccessFile(target, "rw");
            // On an empty file read returns -1 and write stores only its low eight bits, so the
            // file gains one 0xFF byte; any other file keeps its content.
            int read = raf.read();
            raf.seek(0L);
            raf.write(read);
            raf.seek(0L);
            raf.close();
            // Reached only after open, read and write all succeeded, so a file that fails is not
            // cached and is tried again on the next call.
            fileCache.put(name, target);
            return target;
        } catch (Exception e) {
            try {
                if (null != raf) {
                    raf.close();
                    raf = null;
                }
            } catch (Exception e1) {
            }
            // The caught exception is not attached, so callers get a RuntimeException with no
            // cause.
            throw new RuntimeException();
        }
    }

    CacheFiles() throws Throwable {
        throw new Error();
    }

    /**
     * Same steps and same shared table as getCacheFile, so a name resolved through either method
     * is then returned by both.
     */
    static File openCacheFile(String name) {
        if (!initialized) {
            throw new RuntimeException("");
        }
        File cached = (File) fileCache.get(name);
        if (null != cached) {
            return cached;
        }
        File target = new File(baseDirectory, name);
        RandomAccessFile raf = null;
        try {
            if (!new File(target.getParent()).exists()) {
                throw new RuntimeException("");
            }
            raf = new RandomAccessFile(target, "rw");
            int read = raf.read();
            raf.seek(0L);
            raf.write(read);
            raf.seek(0L);
            raf.close();
            fileCache.put(name, target);
            return target;
        } catch (Exception e) {
            try {
                if (null != raf) {
                    raf.close();
                    raf = null;
                }
            } catch (Exception e1) {
            }
            throw new RuntimeException();
        }
    }

    /**
     * Shares baseDirectory and initialized with the other setters, so the last successful call
     * decides where new, uncached lookups go.
     */
    static void setCacheDirectory(File directory) {
        baseDirectory = directory;
        if (!baseDirectory.exists()) {
            throw new RuntimeException("");
        }
        initialized = true;
    }

    static void setDataDirectory(File directory) {
        baseDirectory = directory;
        if (!baseDirectory.exists()) {
            throw new RuntimeException("");
        }
        initialized = true;
    }

    static void setSaveDirectory(File directory) {
        baseDirectory = directory;
        if (!baseDirectory.exists()) {
            throw new RuntimeException("");
        }
        initialized = true;
    }

    static File resolveCacheFile(String name) {
        if (!initialized) {
            throw new RuntimeException("");
        }
        File cached = (File) fileCache.get(name);
        if (null != cached) {
            return cached;
        }
        File target = new File(baseDirectory, name);
        RandomAccessFile raf = null;
        try {
            if (!new File(target.getParent()).exists()) {
                throw new RuntimeException("");
            }
            raf = new RandomAccessFile(target, "rw");
            int read = raf.read();
            raf.seek(0L);
            raf.write(read);
            raf.seek(0L);
            raf.close();
            fileCache.put(name, target);
            return target;
        } catch (Exception e) {
            try {
                if (null != raf) {
                    raf.close();
                    raf = null;
                }
            } catch (Exception e1) {
            }
            throw new RuntimeException();
        }
    }

    /**
     * Removes SoundPlayer.instance as both key listener and focus listener, then sets
     * KeyboardHandler.keyState to a fixed value.
     */
    public static void clearInputListeners(Component component, int index) {
        try {
            component.removeKeyListener(SoundPlayer.instance);
            component.removeFocusListener(SoundPlayer.instance);
            KeyboardHandler.keyState = 383683199;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "be.a(" + ')');
        }
    }

    /**
     * Radix must lie in 2 to 36, or IllegalArgumentException is raised. With a valid lower bound,
     * guard must also be below -2007014387, or IllegalStateException is raised. Every
     * RuntimeException, including NumberFormatException, leaves through client.wrapException.
     */
    public static int parseRadixInt(CharSequence sequence, int radix, boolean allowPlus, int guard) {
        try {
            if (radix >= 2) {
                if (guard >= -2007014387) {
                    throw new IllegalStateException();
                }
                if (radix <= 36) {
                    int negative = 0;
                    int seen = 0;
                    int result = 0;
                    int length = sequence.length();
                    for (int index = 0; index < length; index++) {
                        int ch = sequence.charAt(index);
                        // A sign is accepted only at index 0: '-' always, and '+' only when
                        // allowPlus is set. Otherwise a '+' reaches the digit test below and fails
                        // it.
                        if (index == 0) {
                            if (45 == ch) {
                                negative = 1;
                                continue;
                            }
                            if (43 == ch && allowPlus) {
                                continue;
                            }
                        }
                        // Digits 0-9 map to 0-9 and letters of either case to 10-35, so 'f' and
                        // 'F' both give 15.
                        if (ch >= 48 && ch <= 57) {
                            ch -= 48;
                        } else if (ch >= 65 && ch <= 90) {
                            ch -= 55;
                        } else if (ch >= 97 && ch <= 122) {
                            ch -= 87;
                        } else {
                            throw new NumberFormatException();
                        }
                        if (ch >= radix) {
                            throw new NumberFormatException();
                        }
                        // Accumulate negatively so the minimum value can be parsed
                        if (negative != 0) {
                            ch = -ch;
                        }
                        int next = radix * result + ch;
                        // With the sign folded in, a product that wraps no longer divides back to
                        // result. Trace "-7f" in radix 16: '7' gives -7, then 16*-7 + -15 = -127,
                        // and -127/16 = -7 matches, so -127 is returned.
                        if (next / radix != result) {
                            throw new NumberFormatException();
                        }
                        result = next;
                        seen = 1;
                    }
                    // A string that is empty or holds only a sign yields no digit and is rejected.
                    if (seen == 0) {
                        throw new NumberFormatException();
                    }
                    return result;
                }
            }
            throw new IllegalArgumentException("");
        } catch (RuntimeException e) {
            throw client.wrapException(e, "be.l(" + ')');
        }
    }
}

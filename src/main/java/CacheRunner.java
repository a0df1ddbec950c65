/*
 * Runs a background service loop and resolves writable cache files. The constructor allocates two
 * empty mixer slots, and another thread installs mixers into `indexFiles` and later sets
 * `stopRequested`. `run`, `serviceEvents` and `serviceLoop` each mark `running`, then repeat three
 * steps: advance every non-null mixer, pause 10 ms, and wait briefly for the owner's AWT event
 * queue to empty. They stop when `stopRequested` is seen or an exception is reported.
 * `resolveCacheFile` maps a name to a file under the cache base directory. It probes each new file
 * for read/write access and memoises the result in `CacheFiles.fileCache`.
 */
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.RandomAccessFile;

public class CacheRunner implements Runnable {
    static final int INDEX_SECTOR_SIZE = 37;
    /**
     * Two slots, read afresh on every pass, so another thread may swap or clear a mixer at any
     * time. Null slots are skipped rather than treated as errors.
     */
    volatile SoundMixer[] indexFiles;
    RequestWorker owner;
    /**
     * True only while one of the loops is executing. The `finally` blocks reset it even when the
     * loop ends through an exception.
     */
    volatile boolean running;
    static final int DATA_SECTOR_SIZE = 41;
    static final int MAX_RETRIES = 10;
    public static final int PORT_FILE_SERVER = 110;
    static final String indexFileName = "main_file_cache.idx";
    static int pollCounter;
    /**
     * Checked once per pass, so after it is set the loop still finishes the current pass. That is
     * one 10 ms sleep plus up to 50 short waits on the event queue.
     */
    volatile boolean stopRequested;

    /**
     * Returns a cached `File` when one exists. Otherwise it builds the file under the base
     * directory, checks that it can be opened read/write, and caches it. Every failure surfaces as
     * a wrapped `RuntimeException`, and a passed `ignored` equal to the guard constant throws
     * `IllegalStateException` instead.
     */
    static File resolveCacheFile(String name, int ignored) {
        try {
            // Callers must initialise `CacheFiles` first; before that every call fails regardless
            // of name.
            if(!CacheFiles.initialized) {
                if(ignored == 1155709934) {
                    throw new IllegalStateException();
                }

                throw new RuntimeException("");
            } else {
                File cached = (File)CacheFiles.fileCache.get(name);
                if(null != cached) {
                    if(ignored == 1155709934) {
                        throw new IllegalStateException();
                    }

                    return cached;
                } else {
                    // The name is resolved relative to `CacheFiles.baseDirectory`, so a name
                    // containing separators lands in a subdirectory, whose existence is checked
                    // next.
                    File resolved = new File(CacheFiles.baseDirectory, name);
                    RandomAccessFile randomAccess = null;

                    try {
                        // Only the parent must exist. Opening in "rw" mode creates the file itself
                        // if it is absent.
                        if(!(new File(resolved.getParent())).exists()) {
                            if(ignored == 1155709934) {
                                throw new IllegalStateException();
                            }

                            throw new RuntimeException("");
                        } else {
                            // Probe that the file is writable by rewriting its first byte
                            randomAccess = new RandomAccessFile(resolved, "rw");
                            // For a non-empty file this reads byte 0 and writes the same value
                            // back. Any I/O error from opening, reading or writing jumps to the
                            // catch below, so only files that passed the probe reach the cache.
                            int b = randomAccess.read();
                            randomAccess.seek(0L);
                            randomAccess.write(b);
                            randomAccess.seek(0L);
                            randomAccess.close();
                            // Entries are added only after a successful probe, so a failing name
                            // is re-probed on every call.
                            CacheFiles.fileCache.put(name, resolved);
                            return resolved;
                        }
                    } catch (Exception e) {
                        // Closing is best effort; a close failure is ignored so that the uniform
                        // `RuntimeException` below is still thrown.
                        try {
                            if(null != randomAccess) {
                                randomAccess.close();
                                Object cleared = null;
                            }
                        } catch (Exception ex) {
                            ;
                        }

                        throw new RuntimeException();
                    }
                }
            }
        } catch (RuntimeException runtimeException1) {
            // Adds the "bm.p()" tag through `client.wrapException` so the failure site can be
            // identified.
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bm.p(").append(')').toString());
        }
    }

    /**
     * One of three identical service loops; they differ only in the code passed to
     * `ScriptVm.reportError`. The loop holds the calling thread until `stopRequested` is set or an
     * exception occurs.
     */
    public void serviceEvents() {
        this.running = true;

        try {
            while(!this.stopRequested) {
                // The bound 2 matches the array size allocated in the constructor.
                for(int i = 0; i < 2; ++i) {
                    SoundMixer mixer = this.indexFiles[i];
                    if(mixer != null) {
                        mixer.mixSamples((byte)97);
                    }
                }

                // Paces the loop to roughly one pass per 10 ms plus the mixing time.
                ThreadUtil.sleep(10L);
                RequestWorker worker = this.owner;
                Object source = null;
                // The queue stays null when the owner could not obtain the system event queue; the
                // rest of the pass is then skipped.
                if(worker.eventQueue == null) {
                    continue;
                }

                // Polls the AWT queue at most 50 times, 1 ms apart, leaving early once `peekEvent`
                // reports it empty. The wait is therefore bounded to about 50 ms.
                for(int attempts = 0; attempts < 50; ++attempts) {
                    if(worker.eventQueue.peekEvent() == null) {
                        break;
                    }

                    ThreadUtil.sleep(1L);
                }

                if(null != source) {
                    worker.eventQueue.postEvent(new ActionEvent(source, 1001, "dummy"));
                }
            }
        } catch (Exception e) {
            // An exception ends the loop for good after being reported; `running` is still cleared
            // by the `finally` block.
            ScriptVm.reportError(null, e, -1492853958);
            return;
        } finally {
            this.running = false;
        }
    }

    @Override
    public void run() {
        // Same loop as `serviceEvents`, with an outer wrapper that tags escaping runtime
        // exceptions as "bm.run()".
        try {
            this.running = true;

            try {
                while(!this.stopRequested) {
                    for(int i = 0; i < 2; ++i) {
                        SoundMixer mixer = this.indexFiles[i];
                        if(mixer != null) {
                            mixer.mixSamples((byte)97);
                        }
                    }

                    ThreadUtil.sleep(10L);
                    RequestWorker worker = this.owner;
                    Object source = null;

                    if(worker.eventQueue == null) {
                        continue;
                    }

                    for(int attempts = 0; attempts < 50; ++attempts) {
                        if(worker.eventQueue.peekEvent() == null) {
                            break;
                        }

                        ThreadUtil.sleep(1L);
                    }

                    if(null != source) {
                        worker.eventQueue.postEvent(new ActionEvent(source, 1001, "dummy"));
                    }
                }
            } catch (Exception e) {
                ScriptVm.reportError(null, e, 720801229);
                return;
            } finally {
                this.running = false;
            }

        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bm.run(").append(')').toString());
        }
    }

    /**
     * Same loop as `serviceEvents`, with its own error-report code.
     */
    public void serviceLoop() {
        this.running = true;

        try {
            while(!this.stopRequested) {
                for(int i = 0; i < 2; ++i) {
                    SoundMixer mixer = this.indexFiles[i];
                    if(mixer != null) {
                        mixer.mixSamples((byte)97);
                    }
                }

                ThreadUtil.sleep(10L);
                RequestWorker worker = this.owner;
                Object source = null;
                if(worker.eventQueue == null) {
                    continue;
                }

                for(int attempts = 0; attempts < 50; ++attempts) {
                    if(worker.eventQueue.peekEvent() == null) {
                        break;
                    }

                    ThreadUtil.sleep(1L);
                }

                if(null != source) {
                    worker.eventQueue.postEvent(new ActionEvent(source, 1001, "dummy"));
                }
            }
        } catch (Exception e) {
            ScriptVm.reportError(null, e, -81985454);
            return;
        } finally {
            this.running = false;
        }
    }

    CacheRunner() {
        try {
            // Both mixer slots start null, so a loop started straight away only sleeps and waits
            // on the queue until mixers are installed.
            this.indexFiles = new SoundMixer[2];
            this.stopRequested = false;
            this.running = false;
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(3)).append("bm.<init>(").append(')').toString());
        }
    }

    /**
     * True for the characters '0' through '9' and false otherwise. For a digit, `ignored` must be
     * greater than 1 or `IllegalStateException` is thrown; non-digits never check it.
     */
    public static boolean isDigit(char c, byte ignored) {
        try {
            boolean result;
            if(c >= '0' && c <= '9') {
                if(ignored <= 1) {
                    throw new IllegalStateException();
                }

                result = true;
            } else {
                result = false;
            }

            return result;
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bm.b(").append(')').toString());
        }
    }
}

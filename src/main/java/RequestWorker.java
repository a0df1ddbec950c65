/*
 * Runs blocking jobs — socket connects, thread starts, URL opens and reverse host-name lookups —
 * on a dedicated daemon worker thread. The request methods all append a `LinkNode` to a FIFO list
 * guarded by this object's monitor and call `notify`. They return the node at once, and the
 * consumer later fills in `value` and `state` (1 for success, 2 for any failure). `run`,
 * `drainQueue` and `pumpQueue` are identical consumers that wait on the monitor and dispatch by
 * job type. They return only once `shutdown` is set. The four stop methods set that flag, wake
 * every waiter and join the worker thread. The file also holds static helpers for sentence casing,
 * removing a name from the client's friend list, loading cached definitions and reading bit
 * fields.
 */
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class RequestWorker implements Runnable {
    static final int TYPE_THREAD = 2;
    /**
     * Returned unchanged by the four store getters; nothing in this class assigns it.
     */
    CellRenderer cacheStore;
    /**
     * Head of the pending-job list. `pendingHead` and `pendingTail` are both null when the list is
     * empty, and both are read or changed only while holding this object's monitor.
     */
    LinkNode pendingHead;
    LinkNode pendingTail;
    static String javaVersion;
    static final int BUFFER_MASK = 31;
    /**
     * Null when the AWT toolkit could not supply the system event queue; `CacheRunner` checks for
     * that before using it.
     */
    public EventQueue eventQueue;
    public static final int CAPACITY_LIMIT = 132;
    Thread worker;
    static final int PRIORITY_DEFAULT = 101;
    static CacheIndex cacheHandle;
    static IndexedSprite[] entries;
    static final int TIMEOUT_MS = 400;
    /**
     * Once true it is never cleared, and each consumer returns at its next check even if jobs are
     * still queued.
     */
    boolean shutdown;
    public static final int PORT_HTTP = 180;
    public static final int RETRY_LIMIT = 30;
    public static final int SOCKET_BACKLOG = 154;
    static int[] indexBuffer;

    /**
     * Queues a type-4 job; on success its `value` becomes a `DataInputStream` over the URL's
     * stream.
     */
    public final LinkNode requestUrl(URL url, int ignored) {
        try {
            return this.enqueueRequest(4, 0, 0, url, 835432576);
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(3)).append("bl.d(").append(')').toString());
        }
    }

    /**
     * Builds the node outside the lock, then appends it under the lock. The node is returned
     * before the job has run, so its `state` stays unset until a consumer finishes it.
     */
    final LinkNode enqueueJob(int type, int port, int ignored, Object payload) {
        LinkNode job = new LinkNode();
        // The type is stored through a multiplication. The consumers multiply `ident` by another
        // constant and compare the result with the job types 1 to 4.
        job.ident = type * -1851966363;
        job.count = port;
        job.payload = payload;
        synchronized(this) {
            // Appending at the tail keeps jobs in arrival order, and the first job into an empty
            // list becomes both head and tail.
            if(this.pendingTail != null) {
                this.pendingTail.next = job;
                this.pendingTail = job;
            } else {
                this.pendingHead = job;
                this.pendingTail = job;
            }

            // A single `notify` is enough because exactly one job was added, so at most one
            // waiting consumer needs to wake.
            this.notify();
            return job;
        }
    }

    @Override
    public final void run() {
        try {
            while(true) {
                LinkNode job;
                synchronized(this) {
                    while(true) {
                        // `shutdown` is tested before the head is taken, so stopping abandons
                        // queued jobs instead of finishing them.
                        if(this.shutdown) {
                            return;
                        }

                        if(null != this.pendingHead) {
                            job = this.pendingHead;
                            this.pendingHead = this.pendingHead.next;
                            // Clearing the tail when the last node is removed keeps the empty-list
                            // rule, so the next append resets the head.
                            if(null == this.pendingHead) {
                                this.pendingTail = null;
                            }
                            break;
                        }

                        // `wait` releases the monitor so producers can append. An interrupt is
                        // ignored and the loop simply re-checks `shutdown` and the list.
                        try {
                            this.wait();
                        } catch (InterruptedException ex) {
                            ;
                        }
                    }
                }

                // Job types: 1 socket, 2 thread, 4 URL stream, 3 host name lookup
                try {
                    // A type outside 1 to 4 matches no branch and is still marked state 1 with a
                    // null `value`.
                    int type = 698684781 * job.ident;
                    if(1 == type) {
                        job.value = new Socket(InetAddress.getByName((String)job.payload), job.count);
                    } else {
                        if(type == TYPE_THREAD) {
                            // The new thread is started before its priority is set from `count`,
                            // so it may briefly run at the creator's priority.
                            Thread thread = new Thread((Runnable)job.payload);
                            thread.setDaemon(true);
                            thread.start();
                            thread.setPriority(job.count);
                            job.value = thread;
                        } else if(type == 4) {
                            job.value = new DataInputStream(((URL)job.payload).openStream());
                        } else if(type == 3) {
                            // Convert packed IP to string
                            job.value = InetAddress.getByName((job.count >> 24 & 255) + "." + (job.count >> 16 & 255) + "."
                                    + (job.count >> 8 & 255) + "." + (job.count & 255)).getHostName();
                        }
                    }

                    // `state` is written only after `value` is assigned, so a reader that sees 1
                    // also has the result available.
                    job.state = 1;
                } catch (ThreadDeath throwable) {
                    // `ThreadDeath` is rethrown so a stopped worker really terminates. Every other
                    // `Throwable` only marks the job as failed.
                    throw throwable;
                } catch (Throwable throwable) {
                    job.state = 2;
                }
            }
        } catch (RuntimeException runtimeException) {
            throw client.wrapException(runtimeException, (new StringBuilder(3)).append("bl.run(").append(')').toString());
        }
    }

    public final CellRenderer getCacheStore(int ignored) {
        try {
            return this.cacheStore;
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bl.m(").append(')').toString());
        }
    }

    /**
     * Queues a type-1 job; `port` travels in `count` and the host name in `payload`.
     */
    public final LinkNode requestSocket(String host, int port, int ignored) {
        try {
            return this.enqueueRequest(1, port, 0, host, -1483411558);
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bl.q(").append(')').toString());
        }
    }

    /**
     * Sets `shutdown` under the lock and uses `notifyAll` so every waiting consumer wakes and sees
     * it. It then blocks until the worker thread exits.
     */
    final void shutdownAndJoin() {
        synchronized(this) {
            this.shutdown = true;
            this.notifyAll();
        }

        try {
            // If the caller is interrupted, `join` ends early and the method returns without the
            // worker having finished.
            this.worker.join();
        } catch (InterruptedException et) {
            ;
        }
    }

    /**
     * Expects the address packed into an int with its first octet in the top byte.
     */
    public final LinkNode requestHostNameFromIp(int ip, int ignored) {
        try {
            return this.enqueueRequest(3, ip, 0, null, -91056159);
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(5)).append("bl.u(").append(')').toString());
        }
    }

    /**
     * Title-cases the first letter of the text and of each sentence and lowercases letters inside
     * words. For example, "hello. WORLD" becomes "Hello. World", and "hi Bob" keeps "Bob" while
     * "hi bob" keeps "bob". `ignored` must be greater than 2, or any non-empty text throws
     * `IllegalStateException` on its first character.
     */
    public static String toSentenceCase(String text, byte ignored) {
        try {
            int len = text.length();
            char[] chars = new char[len];
            // State 0 means inside a word, so letters are lowercased. State 1 means after a space
            // or symbol: uppercase letters are title-cased and the rest pass through. State 2
            // means a sentence start.
            int state = 2; // 2 = capitalize first letter

            for(int i = 0; i < len; ++i) {
                if(ignored <= 2) {
                    throw new IllegalStateException();
                }

                char ch = text.charAt(i);
                char capitalized;
                if(0 == state) {
                    capitalized = Character.toLowerCase(ch);
                } else if(2 == state || Character.isUpperCase(ch)) {
                    if(ignored <= 2) {
                        throw new IllegalStateException();
                    }

                    // These two characters are kept exactly as they are rather than passed to
                    // `Character.toTitleCase`.
                    if('\u00b5' == ch) {
                        capitalized = ch;
                    } else if(ignored <= 2) {
                        throw new IllegalStateException();
                    } else if('\u0192' == ch) {
                        capitalized = ch;
                    } else {
                        capitalized = Character.toTitleCase(ch);
                    }
                } else {
                    capitalized = ch;
                }

                // Determine next state based on current character
                if(Character.isLetter(capitalized)) {
                    state = 0;
                } else if('.' == capitalized) {
                    state = 2;
                } else if(ignored <= 2) {
                    throw new IllegalStateException();
                } else if('?' == capitalized) {
                    state = 2;
                } else if(ignored <= 2) {
                    throw new IllegalStateException();
                } else if(capitalized == '!') {
                    if(ignored <= 2) {
                        throw new IllegalStateException();
                    }

                    state = 2;
                } else if(Character.isSpaceChar(capitalized)) {
                    if(2 != state) {
                        if(ignored <= 2) {
                            throw new IllegalStateException();
                        }
                        state = 1;
                    }
                } else {
                    // Digits and other symbols move to state 1, so a lowercase letter after them
                    // is left lowercase.
                    state = 1;
                }

                chars[i] = capitalized;
            }

            // Empty text yields an empty string; the loop never runs, so `ignored` is not checked.
            return new String(chars);
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(5)).append("bl.u(").append(')').toString());
        }
    }

    /**
     * Clears the list and `shutdown` before starting the worker, so the thread always sees a
     * consistent empty queue.
     */
    RequestWorker() {
        try {
            this.pendingHead = null;
            this.pendingTail = null;
            this.shutdown = false;
            // Defaults are set first, so they remain when reading the system properties throws,
            // for example under a security manager.
            ArchiveIndex.javaVendor = "Unknown";
            javaVersion = "1.1";

            try {
                ArchiveIndex.javaVendor = System.getProperty("java.vendor");
                javaVersion = System.getProperty("java.version");
            } catch (Exception ex) {
                ;
            }

            try {
                // Any failure, including headless or restricted environments, leaves `eventQueue`
                // null instead of failing construction.
                this.eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            } catch (Throwable et) {
                ;
            }

            this.shutdown = false;
            // The worker is started last, after all fields it reads are set. It runs at priority
            // 10 as a daemon, so it never keeps the JVM alive.
            this.worker = new Thread(this);
            this.worker.setPriority(10);
            this.worker.setDaemon(true);
            this.worker.start();
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(5)).append("bl.<init>(").append(')').toString());
        }
    }

    /**
     * Consumes jobs on the calling thread with the same logic as `run`, and returns only after
     * `shutdown` is set. If the worker is also running, both take jobs from the shared list under
     * the monitor, so each job is handled by exactly one of them.
     */
    public final void drainQueue() {
        while(true) {
            LinkNode job;
            synchronized(this) {
                while(true) {
                    if(this.shutdown) {
                        return;
                    }

                    if(null != this.pendingHead) {
                        job = this.pendingHead;
                        this.pendingHead = this.pendingHead.next;
                        if(null == this.pendingHead) {
                            this.pendingTail = null;
                        }
                        break;
                    }

                    try {
                        this.wait();
                    } catch (InterruptedException ex) {
                        ;
                    }
                }
            }

            try {
                int type = 698684781 * job.ident;
                if(1 == type) {
                    job.value = new Socket(InetAddress.getByName((String)job.payload), job.count);
                } else {
                    if(type == TYPE_THREAD) {
                        Thread thread = new Thread((Runnable)job.payload);
                        thread.setDaemon(true);
                        thread.start();
                        thread.setPriority(job.count);
                        job.value = thread;
                    } else if(type == 4) {
                        job.value = new DataInputStream(((URL)job.payload).openStream());
                    } else if(type == 3) {
                        job.value = InetAddress.getByName((job.count >> 24 & 255) + "." + (job.count >> 16 & 255) + "."
                                + (job.count >> 8 & 255) + "." + (job.count & 255)).getHostName();
                    }
                }

                job.state = 1;
            } catch (ThreadDeath throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                job.state = 2;
            }
        }
    }

    /**
     * Same consumer loop as `drainQueue`, usable on another thread in the same way.
     */
    public final void pumpQueue() {
        while(true) {
            LinkNode job;
            synchronized(this) {
                while(true) {
                    if(this.shutdown) {
                        return;
                    }

                    if(null != this.pendingHead) {
                        job = this.pendingHead;
                        this.pendingHead = this.pendingHead.next;
                        if(null == this.pendingHead) {
                            this.pendingTail = null;
                        }
                        break;
                    }

                    try {
                        this.wait();
                    } catch (InterruptedException ex) {
                        ;
                    }
                }
            }

            try {
                int type = 698684781 * job.ident;
                if(1 == type) {
                    job.value = new Socket(InetAddress.getByName((String)job.payload), job.count);
                } else {
                    if(type == TYPE_THREAD) {
                        Thread thread = new Thread((Runnable)job.payload);
                        thread.setDaemon(true);
                        thread.start();
                        thread.setPriority(job.count);
                        job.value = thread;
                    } else if(type == 4) {
                        job.value = new DataInputStream(((URL)job.payload).openStream());
                    } else if(type == 3) {
                        job.value = InetAddress.getByName((job.count >> 24 & 255) + "." + (job.count >> 16 & 255) + "."
                                + (job.count >> 8 & 255) + "." + (job.count & 255)).getHostName();
                    }
                }

                job.state = 1;
            } catch (ThreadDeath throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                job.state = 2;
            }
        }
    }

    /**
     * Same shutdown sequence as `shutdownAndJoin`; a consumer thread that calls it would wait on
     * itself in `join`.
     */
    final void stopWorker() {
        synchronized(this) {
            this.shutdown = true;
            this.notifyAll();
        }

        try {
            this.worker.join();
        } catch (InterruptedException et) {
            ;
        }
    }

    /**
     * Same shutdown sequence, with escaping runtime exceptions tagged "bl.a()".
     */
    final void terminate(byte ignored) {
        try {
            synchronized(this) {
                this.shutdown = true;
                this.notifyAll();
            }

            try {
                this.worker.join();
            } catch (InterruptedException et) {
                ;
            }
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bl.a(").append(')').toString());
        }
    }

    /**
     * Same shutdown sequence as `stopWorker`.
     */
    final void halt() {
        synchronized(this) {
            this.shutdown = true;
            this.notifyAll();
        }

        try {
            this.worker.join();
        } catch (InterruptedException et) {
            ;
        }
    }

    /**
     * Same append as `enqueueJob`; `ignored` is not read.
     */
    final LinkNode addJob(int type, int port, int ignored, Object payload) {
        LinkNode job = new LinkNode();
        job.ident = type * -1851966363;
        job.count = port;
        job.payload = payload;
        synchronized(this) {
            if(this.pendingTail != null) {
                this.pendingTail.next = job;
                this.pendingTail = job;
            } else {
                this.pendingHead = job;
                this.pendingTail = job;
            }

            this.notify();
            return job;
        }
    }

    /**
     * Queues a type-4 URL job without the exception wrapper used by `requestUrl`.
     */
    public final LinkNode openUrlStream(URL url) {
        return this.enqueueRequest(4, 0, 0, url, 1679982316);
    }

    /**
     * Queues a type-2 job; `priority` becomes the started thread's priority.
     */
    public final LinkNode scheduleThread(Runnable runnable, int priority) {
        return this.enqueueRequest(2, priority, 0, runnable, 173832349);
    }

    /**
     * Queues a type-1 socket job for `host` and `port`.
     */
    public final LinkNode requestConnection(String host, int port) {
        return this.enqueueRequest(1, port, 0, host, -1911947575);
    }

    public final LinkNode requestConnectionTo(String host, int port) {
        return this.enqueueRequest(1, port, 0, host, -379518809);
    }

    /**
     * Queues a type-3 reverse lookup; `ip` uses the same high-byte-first packing as
     * `requestHostNameFromIp`.
     */
    public final LinkNode requestHostName(int ip) {
        return this.enqueueRequest(3, ip, 0, null, 1004453635);
    }

    /**
     * Common enqueue path for the public request methods. It follows the same steps as
     * `enqueueJob` and adds a "bl.l()" tag to runtime exceptions. `flag` is only compared against
     * one guard constant.
     */
    final LinkNode enqueueRequest(int type, int port, int ignored, Object payload, int flag) {
        try {
            LinkNode job = new LinkNode();
            job.ident = type * -1851966363;
            job.count = port;
            job.payload = payload;
            synchronized(this) {
                if(this.pendingTail != null) {
                    // With that guard value, a non-empty queue throws `IllegalStateException`
                    // before the node is linked, so the list is left unchanged.
                    if(flag == -1149976426) {
                        throw new IllegalStateException();
                    }
                    this.pendingTail.next = job;
                    this.pendingTail = job;
                } else {
                    this.pendingHead = job;
                    this.pendingTail = job;
                }
                this.notify();
                return job;
            }
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(3)).append("bl.l(").append(')').toString());
        }
    }

    /**
     * Queues a type-2 job; `port` here carries the thread priority, not a port number.
     */
    public final LinkNode requestThread(Runnable runnable, int port, int ignored) {
        try {
            return this.enqueueRequest(TYPE_THREAD, port, 0, runnable, 952018975);
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bl.b(").append(')').toString());
        }
    }

    public final CellRenderer getPrimaryStore() {
        return this.cacheStore;
    }

    public final CellRenderer getBackupStore() {
        return this.cacheStore;
    }

    /**
     * Removes the first friend whose name matches `name` after normalisation. It shifts later
     * entries down and then queues packet 86 carrying the name. A null name or a name that fails
     * normalisation returns without change. `flag` must be below -1628102453, or the method throws
     * `IllegalStateException` at its first check.
     */
    static final void removeEntryByName(String name, int flag) {
        try {
            if(null == name) {
                if(flag >= -1628102453) {
                    throw new IllegalStateException();
                }

                return;
            }

            // Normalising both sides with `client.nameFormat` lets differently formatted spellings
            // of one name match.
            String normalized = CacheEntry2.normalizeName(name, client.nameFormat, -641568475);
            if(null == normalized) {
                if(flag >= -1628102453) {
                    throw new IllegalStateException();
                }

                return;
            }

            for(int i = 0; i < -1596862531 * client.friendCount; ++i) {
                if(flag >= -1628102453) {
                    throw new IllegalStateException();
                }

                String entryNormalized = client.friends[i].name;
                String normalizedEntry = CacheEntry2.normalizeName(entryNormalized, client.nameFormat, -641568475);
                // Compares both the raw and the normalised forms of each name through
                // `SequenceTable.matchNames`.
                if(SequenceTable.matchNames(name, normalized, entryNormalized, normalizedEntry, 772110784)) {
                    if(flag >= -1628102453) {
                        throw new IllegalStateException();
                    }

                    // The stored count is adjusted before the shift, so the shift loop below runs
                    // up to the new count.
                    client.friendCount -= -545496171;

                    // Each later entry moves down one slot, overwriting the matched entry. The
                    // slot past the new count keeps a copy of the former last entry.
                    for(int j = i; j < -1596862531 * client.friendCount; ++j) {
                        client.friends[j] = client.friends[j + 1];
                    }

                    // Records the current `cycle` in `listChangeCycle`, marking when the list last
                    // changed.
                    client.listChangeCycle = 1167855653 * client.cycle;
                    // The packet body is a length byte from `SoundPlayer.encodedLength` followed
                    // by the name string.
                    client.outBuffer.beginPacket(86, -463103069);
                    client.outBuffer.writeByte(SoundPlayer.encodedLength(name, (short)12715), -144013435);
                    client.outBuffer.writeString(name, -1396560566);
                    // Stops after the first match, so duplicate entries need repeated calls.
                    break;
                }
            }
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(4)).append("bl.dw(").append(')').toString());
        }
    }

    public final CellRenderer getActiveStore() {
        return this.cacheStore;
    }

    /**
     * Returns the cached definition for `id`, or decodes one from file `id` in archive group 6 and
     * caches it. A missing file still yields a default definition, which is post-processed and
     * cached like a decoded one. `ignored` must be greater than 0 on every path that checks it.
     */
    public static FrameCache loadDefinition(int id, byte ignored) {
        try {
            FrameCache cached = (FrameCache)FrameCache.cache.get(id);
            if(cached != null) {
                if(ignored <= 0) {
                    throw new IllegalStateException();
                }

                return cached;
            } else {
                byte[] data = FrameCache.archive.getFile(6, id, -2120448743);
                FrameCache def = new FrameCache();
                def.id = -914933681 * id;
                // Decoding is skipped for missing data, so the fields keep their constructor
                // defaults.
                if(null != data) {
                    if(ignored <= 0) {
                        throw new IllegalStateException();
                    }

                    def.decode(new Buffer(data), -999149025);
                }

                def.postDecode(1862815387);
                // `postDecode` runs first, so its result can set `needsReset`; clip type 0 and no
                // projectile blocking are then forced.
                if(def.needsReset) {
                    if(ignored <= 0) {
                        throw new IllegalStateException();
                    }

                    def.clipType = 0;
                    def.blocksProjectile = false;
                }

                // Caching after `postDecode` means later lookups return the finished definition
                // without decoding again.
                FrameCache.cache.put(def, id);
                return def;
            }
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(3)).append("bl.p(").append(')').toString());
        }
    }

    /**
     * Looks up the map region for `id` and extracts a bit field from `BitFields.values`. The
     * region's plane selects the value, and its offsets give the field's start and end bits.
     */
    public static int lookupTableValue(int id, byte ignored) {
        try {
            MapRegion region = DefinitionLoader.getMapRegion(id, -2140261777);
            int setId = 495454859 * region.plane;
            int startPos = 1533072245 * region.offsetX;
            int bitWidth = region.offsetY * 1725234829;
            // The mask is chosen by the gap between end and start bit, so the end must not be
            // below the start, or the index is negative.
            int mask = BitFields.masks[bitWidth - startPos];
            // Shifts the selected value right by the start bit and keeps only the masked low bits.
            return BitFields.values[setId] >> startPos & mask;
        } catch (RuntimeException runtimeException1) {
            throw client.wrapException(runtimeException1, (new StringBuilder(3)).append("bl.i(").append(')').toString());
        }
    }
}

/*
 * Sends a fixed four-byte message over the shared ClientState.socket, advances timers on the
 * client's pending-object list to place scene objects, and clears the shared OutputManager. The
 * methods share only static client state, and each rethrows runtime exceptions through
 * client.wrapException with a label. A failed socket write closes the socket and nulls it, so
 * later sendHandshake calls take the null branch and write nothing.
 */
import java.io.IOException;

public class PacketSender {


    public static Buffer outgoingBuffer;
    static AudioMixer taskQueue;
    static final int FLAG_57 = 57;
    public static final int OPCODE_32 = 32;
    public static final int OPCODE_38 = 38;
    static int counter;
    public static final int OPCODE_55 = 55;
    public static int index;
    public static final int OPCODE_31 = 31;
    public static final int OPCODE_210 = 210;
    public static Archive connection;


    /**
     * Builds a four-byte buffer whose first byte is 2 or 3 depending on flag, followed by a zero
     * written with writeMedium, and sends all four bytes; a check at or below 1802953947 throws
     * instead of sending.
     */
    public static void sendHandshake(boolean flag, int check) {
        try {
            // With no socket there is nothing to send; for a check above 1802953947 the call
            // returns quietly.
            if(ClientState.socket == null) {
                if (check <= 1802953947) {
                    throw new IllegalStateException();
                }
            } else {
                try {
                    Buffer scratch = new Buffer(4);

                    if(flag) {

                        if (check <= 1802953947) {
                            throw new IllegalStateException();
                        }

                        scratch.writeByte(2, -144013435);
                    } else {
                        scratch.writeByte(3, -144013435);
                    }

                    scratch.writeMedium(0, (byte) 124);
                    // The length passed is the buffer size of 4, so the leading byte plus what
                    // writeMedium adds must fill exactly those four bytes.
                    ClientState.socket.writeChecked(scratch.bytes, 0, 4, 1542771322);
                } catch (IOException e) {
                    try {
                        // Any error while closing is ignored so that the cleanup below always
                        // runs.
                        ClientState.socket.close((byte) 88);
                    } catch (Exception closeError) {
                    }

                    // Records the failure and drops the socket, so the next call sees null and
                    // skips sending.
                    ClientState.errorCount += 1339390061;
                    ClientState.socket = null;
                }
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "" + ')');
        }

    }

    // Counts down each pending object and places or replaces it in the scene once its timer expires.
    static final void processPendingObjects(byte check) {
        try {
            // Walks the client's pending-object list from its head with the list cursor; an empty
            // list does nothing. Callers must pass a check other than 7, since 7 throws on the
            // first entry.
            for(PendingObject pending = (PendingObject)client.pendingObjects.takeHeadMark(); pending != null; pending = (PendingObject)client.pendingObjects.cursorNext()) {
                if (check == 7) {
                    throw new IllegalStateException();
                }

                // Field values are read by multiplying the stored field by a fixed constant and
                // updated by adding matching constants; the delay counts down only while its read
                // value is positive.
                if(pending.delay * -1768050205 > 0) {
                    if (check == 7) {
                        throw new IllegalStateException();
                    }
                    pending.delay -= -690283573;
                }

                if(0 == pending.delay * -1768050205) {
                    if (check == 7) {
                        return;
                    }
                    // A negative plane skips the solidity check. Otherwise an object for which
                    // isObjectSolid returns false keeps the entry in the list, and it is retried
                    // on every later call.
                    if(pending.plane * 1943093673 >= 0) {
                        if (check == 7) {
                            throw new IllegalStateException();
                        }
                        if(!SceneBuilder2.isObjectSolid(pending.plane * 1943093673, pending.orientation * 677815879)) {
                            continue;
                        }
                    }

                    // Places the entry's current plane, type and orientation at its x, y and size,
                    // then removes the entry from the list.
                    ObjectDefinition.placeObject(pending.x * 1302900155, pending.y * 1413301663, pending.width * -915548903, pending.height * 670723289, pending.plane * 1943093673, -939950731 * pending.type, 677815879 * pending.orientation, -1646955617);
                    pending.unlink();
                } else {
                    // While the delay is nonzero, a separate cooldown counts down. Only when it
                    // reaches zero is the next object placed.
                    if(-316681427 * pending.cooldown > 0) {
                        pending.cooldown -= -472976219;
                    }

                    if(-316681427 * pending.cooldown == 0) {
                        if (check == 7) {
                            throw new IllegalStateException();
                        }
                        // Width and height must each be between 1 and 102 inclusive. Outside that
                        // range nothing is placed, and the entry stays with a zero cooldown.
                        if(pending.width * -915548903 >= 1 && 670723289 * pending.height >= 1) {
                            if (check == 7) {
                                throw new IllegalStateException();
                            }
                            if(-915548903 * pending.width <= 102) {
                                if (check == 7) {
                                    throw new IllegalStateException();
                                }
                                if(670723289 * pending.height <= 102) {
                                    if (check == 7) {
                                        throw new IllegalStateException();
                                    }
                                    if(pending.nextPlane * 447997255 >= 0) {
                                        if (check == 7) {
                                            throw new IllegalStateException();
                                        }
                                        if(!SceneBuilder2.isObjectSolid(pending.nextPlane * 447997255, -1618838895 * pending.nextOrientation)) {
                                            continue;
                                        }
                                    }

                                    ObjectDefinition.placeObject(1302900155 * pending.x, pending.y * 1413301663, pending.width * -915548903, 670723289 * pending.height, pending.nextPlane * 447997255, -790052139 * pending.nextType, -1618838895 * pending.nextOrientation, -1646955617);
                                    // Restarts the cooldown, so the next object is placed again
                                    // only after another countdown.
                                    pending.cooldown = 472976219;
                                    // When both the next plane and the current plane are -1, the
                                    // entry is dropped without the comparison below.
                                    if(447997255 * pending.nextPlane == pending.plane * 1943093673) {
                                        if (check == 7) {
                                            throw new IllegalStateException();
                                        }
                                        if(1943093673 * pending.plane == -1) {
                                            if (check == 7) {
                                                throw new IllegalStateException();
                                            }
                                            pending.unlink();
                                            continue;
                                        }
                                    }

                                    // The entry is dropped once the next plane, type and
                                    // orientation all equal the current ones; otherwise it stays
                                    // for later calls.
                                    if(1943093673 * pending.plane == 447997255 * pending.nextPlane) {
                                        if (check == 7) {
                                            throw new IllegalStateException();
                                        }
                                        if(-939950731 * pending.type == pending.nextType * -790052139) {
                                            if (check == 7) {
                                                throw new IllegalStateException();
                                            }
                                            if(-1618838895 * pending.nextOrientation == 677815879 * pending.orientation) {
                                                if (check == 7) {
                                                    throw new IllegalStateException();
                                                }
                                                pending.unlink();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "" + ')');
        }

    }
    /**
     * Always throws an Error, which the RuntimeException handler does not catch, so no instance
     * can be constructed.
     */
    PacketSender() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "ew.<init>(" + ')');
        }
    }

    /**
     * Clears the shared OutputManager instance.
     */
    public static void flushOutput(int check) {
        try {
            OutputManager.instance.clear();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "" + ')');
        }
    }
}

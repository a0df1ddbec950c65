/*
 * Moves the camera a step each call toward a target built from shared client state, then turns it
 * toward a second point. The target is 64 plus a scaled value of ClientStateManager.nextSlot and
 * of CameraTarget.tileZ. Its height comes from ThreadUtil.interpolateHeight on the current plane,
 * less an offset. The look-at point is built the same way from ThreadUtil.frameCounter and
 * ClientState.sessionCount. Each position axis and each angle moves by a constant plus a per-mille
 * share of what remains, and snaps to its goal when a step passes it. Results are written back
 * into the client camera fields, so repeated calls converge.
 */
import java.awt.Frame;

public class CameraController {

    protected static Frame frame;
    static Archive cameraState;
    public static final int MODE_NONE = 0;
    static final int FLAG_SMOOTH = 524288;
    static ClientUtil[] blockers;
    static final int MAX_ANGLE_STEP = 256;
    static final int LIMIT_FIVE = 5;
    public static final int RANGE_EIGHTEEN = 18;
    /**
     * Per-mille factor on the remaining pitch or heading difference, used by the angular easing
     * steps.
     */
    static int speedScale;

    // Eases the camera position toward its target, then turns it toward the look-at point.
    static final void updateCamera(int guard) {
        // Every guarded branch needs guard above 103728145; with a lower value the method returns
        // or throws IllegalStateException at the first such branch it enters.
        try {
            int baseX = 64 + ClientStateManager.nextSlot * -1224145536;
            int baseZ = 64 + 1110019456 * CameraTarget.tileZ;
            int targetY = ThreadUtil.interpolateHeight(baseX, baseZ, -641568475 * client.currentPlane, -142720511) - -910956039 * DefinitionLoader.heightOffset;
            if (client.cameraX * 952487425 < baseX) {
                if (guard <= 103728145) {
                    return;
                }
                // The step is a constant term plus speedFactor thousandths of the distance. Where
                // those scaled fields read 2 and 100 and 500 units remain, the camera moves 2 +
                // 100*500/1000 = 52 units.
                client.cameraX += (ScriptMessages.baseSpeed * 1972309803 + -239107571 * CacheIndex.speedFactor * (baseX - 952487425 * client.cameraX) / 1000) * -1057082879;
                // Clamping stops an oversized step from passing the target, which would otherwise
                // flip the direction on the next call.
                if (client.cameraX * 952487425 > baseX) {
                    if (guard <= 103728145) {
                        throw new IllegalStateException();
                    }
                    client.cameraX = -1057082879 * baseX;
                }
            }
            // Tested after the increase, so each call moves an axis in at most one direction; at
            // the target both tests fail and X stays put.
            if (952487425 * client.cameraX > baseX) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                client.cameraX -= (1972309803 * ScriptMessages.baseSpeed + (952487425 * client.cameraX - baseX) * (CacheIndex.speedFactor * -239107571) / 1000) * -1057082879;
                if (952487425 * client.cameraX < baseX) {
                    if (guard <= 103728145) {
                        throw new IllegalStateException();
                    }
                    client.cameraX = baseX * -1057082879;
                }
            }
            // Height follows the same rule against targetY, which is already the interpolated
            // ground height minus the offset.
            if (-354738449 * client.cameraY < targetY) {
                client.cameraY += -1133916145 * (ScriptMessages.baseSpeed * 1972309803 + CacheIndex.speedFactor * -239107571 * (targetY - client.cameraY * -354738449) / 1000);
                if (client.cameraY * -354738449 > targetY) {
                    if (guard <= 103728145) {
                        throw new IllegalStateException();
                    }
                    client.cameraY = -1133916145 * targetY;
                }
            }
            if (-354738449 * client.cameraY > targetY) {
                client.cameraY -= (1972309803 * ScriptMessages.baseSpeed + (-354738449 * client.cameraY - targetY) * (-239107571 * CacheIndex.speedFactor) / 1000) * -1133916145;
                if (-354738449 * client.cameraY < targetY) {
                    if (guard <= 103728145) {
                        throw new IllegalStateException();
                    }
                    client.cameraY = targetY * -1133916145;
                }
            }
            if (client.cameraZ * 2089328449 < baseZ) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                client.cameraZ += ((baseZ - 2089328449 * client.cameraZ) * (CacheIndex.speedFactor * -239107571) / 1000 + 1972309803 * ScriptMessages.baseSpeed) * -1644957503;
                if (client.cameraZ * 2089328449 > baseZ) {
                    client.cameraZ = baseZ * -1644957503;
                }
            }
            if (2089328449 * client.cameraZ > baseZ) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                client.cameraZ -= (1972309803 * ScriptMessages.baseSpeed + (client.cameraZ * 2089328449 - baseZ) * (CacheIndex.speedFactor * -239107571) / 1000) * -1644957503;
                if (client.cameraZ * 2089328449 < baseZ) {
                    if (guard <= 103728145) {
                        return;
                    }
                    client.cameraZ = -1644957503 * baseZ;
                }
            }
            // The look-at point uses the same 64-plus-scaled-value form as the target, with its
            // own height offset subtracted.
            int viewX = ThreadUtil.frameCounter * 1136692096 + 64;
            int viewZ = 64 + -1214468224 * ClientState.sessionCount;
            int viewY = ThreadUtil.interpolateHeight(viewX, viewZ, -641568475 * client.currentPlane, 631899471) - -1490632489 * CacheEntry2.lookHeightOffset;
            // Deltas start from the position this call has just produced, so the angles aim from
            // where the camera now is.
            int dxCam = viewX - client.cameraX * 952487425;
            int dyCam = viewY - -354738449 * client.cameraY;
            int dzCam = viewZ - client.cameraZ * 2089328449;
            // Angles are in 2048 units per full turn
            int pitch = (int) (Math.atan2(dyCam, (int) Math.sqrt(dzCam * dzCam + dxCam * dxCam)) * 325.949) & 0x7ff;
            // 325.949 is 2048/(2π), turning radians into those units. The 0x7ff mask wraps
            // negatives into 0-2047, e.g. -100 becomes 1948. Yaw's factor is negated, so its sign
            // runs opposite to atan2(dx, dz).
            int yaw = (int) (Math.atan2(dxCam, dzCam) * -325.949) & 0x7ff;
            // Pitch is held between 128 and 383, about 22.5 to 67.3 degrees. A negative raw pitch
            // has already wrapped above 383, so it lands on 383, not 128.
            if (pitch < 128) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                pitch = 128;
            }
            if (pitch > 383) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                pitch = 383;
            }
            // Pitch eases like the position axes, but its factor is speedScale and its constant is
            // SectorStore.spareCount.
            if (-792252477 * client.cameraPitch < pitch) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                client.cameraPitch += (SectorStore.spareCount * -1808072127 + (pitch - -792252477 * client.cameraPitch) * (632724377 * speedScale) / 1000) * -1548633877;
                if (client.cameraPitch * -792252477 > pitch) {
                    if (guard <= 103728145) {
                        throw new IllegalStateException();
                    }
                    client.cameraPitch = pitch * -1548633877;
                }
            }
            if (client.cameraPitch * -792252477 > pitch) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                client.cameraPitch -= (632724377 * speedScale * (-792252477 * client.cameraPitch - pitch) / 1000 + -1808072127 * SectorStore.spareCount) * -1548633877;
                if (-792252477 * client.cameraPitch < pitch) {
                    if (guard <= 103728145) {
                        throw new IllegalStateException();
                    }
                    client.cameraPitch = pitch * -1548633877;
                }
            }
            // Picks the shorter turn. Heading 2000 and yaw 100 give -1900, which becomes 148, so
            // the camera turns forward through 0 instead of back.
            int yawDelta = yaw - -1329716993 * client.cameraHeading;
            if (yawDelta > 1024) {
                yawDelta -= 2048;
            }
            if (yawDelta < -1024) {
                if (guard <= 103728145) {
                    return;
                }
                yawDelta += 2048;
            }
            if (yawDelta > 0) {
                if (guard <= 103728145) {
                    return;
                }
                client.cameraHeading += -301932801 * (yawDelta * (speedScale * 632724377) / 1000 + -1808072127 * SectorStore.spareCount);
                // Masking keeps the stored heading in 0-2047 after a step crosses 0 or 2048.
                client.cameraHeading = -301932801 * (client.cameraHeading * -1329716993 & 0x7ff);
            }
            if (yawDelta < 0) {
                if (guard <= 103728145) {
                    return;
                }
                client.cameraHeading -= (632724377 * speedScale * -yawDelta / 1000 + -1808072127 * SectorStore.spareCount) * -301932801;
                client.cameraHeading = -301932801 * (client.cameraHeading * -1329716993 & 0x7ff);
            }
            // Recomputed after the step so its sign can be compared with yawDelta below.
            int yawDeltaB = yaw - -1329716993 * client.cameraHeading;
            if (yawDeltaB > 1024) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                yawDeltaB -= 2048;
            }
            if (yawDeltaB < -1024) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                yawDeltaB += 2048;
            }
            // Snap to the target yaw when the turn overshot it
            if (yawDeltaB < 0) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                if (yawDelta > 0) {
                    client.cameraHeading = yaw * -301932801;
                }
            }
            if (yawDeltaB > 0) {
                if (guard <= 103728145) {
                    throw new IllegalStateException();
                }
                if (yawDelta < 0) {
                    client.cameraHeading = yaw * -301932801;
                }
            }
        } catch (RuntimeException e) {
            throw client.wrapException(e, "bc.az(" + ')');
        }
    }

    /**
     * Throwing here leaves the class usable only through its static members.
     */
    CameraController() throws Throwable {
        throw new Error();
    }
}

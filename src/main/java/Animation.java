/*
 * Plays a timed frame sequence for a scene object. A sequence id picks an ObjectDefinition, and
 * that definition's modelId selects the AnimSequence of per-frame lengths and frame ids. The four
 * time-advancing methods share one loop: it adds elapsed time, steps frameIndex past whole frame
 * lengths, and sets finished once it runs past the last frame id. The model getters ask the
 * definition for the model of the current frame, or for frame -1 once finished. The class also
 * holds static setup helpers that choose a raster buffer, set a game mode and set the archives
 * FrameCache reads from.
 */
import java.awt.Component;

public final class Animation extends DrawableNode {
    int speed;
    int priority;
    int loopCount;
    /**
     * Frame lengths and ids for this object's sequence. It is set only when the definition has a
     * model id, and the advance loops read it only while finished is false.
     */
    AnimSequence frameData;
    int delay;
    int duration;
    /**
     * Index into frameData.frameIds of the frame being shown; it only moves forward.
     */
    int frameIndex;
    /**
     * Time spent in the current frame; after each advance it is no more than that frame's length
     * unless the animation has finished.
     */
    int elapsedTime;
    /**
     * Once true, time is no longer added and the getters request frame -1. The constructor also
     * sets it when there is no frame data, which keeps the advance loops from reading a null
     * frameData.
     */
    boolean finished;
    /**
     * Key passed to ObjectDefinition.getObject by the constructor and by every model getter.
     */
    int sequenceId;
    public static final int FLAG_LOOP = 512;
    public static final int FLAG_REVERSE = 1024;
    static final int MAX_FRAME_COUNT = 58;

    /**
     * Adds i units to the elapsed time and then, while that time is greater than the current
     * frame's length, subtracts the length and moves to the next frame. With lengths {3, 5}, frame
     * 0 and time 0, advancing by 7 ends on frame 1 with 4 left. Advancing by 10 instead reaches
     * frame 2, past both ids, and sets finished. Time exactly equal to a frame's length stays on
     * that frame because the test is strict.
     */
    final void advanceTime(int i) {
        if (finished) return;
        elapsedTime += -112586073 * i;
        // consume whole frame lengths until the remaining time fits in the current frame
        while (elapsedTime * 903771415 > frameData.frameLengths[frameIndex * -1597318959]) {
            elapsedTime -= -112586073 * frameData.frameLengths[frameIndex * -1597318959];
            frameIndex += 830767153;
            // Stop as soon as the index leaves frameIds, before the next loop test would read
            // frameLengths at that index.
            if (frameIndex * -1597318959 >= frameData.frameIds.length) {
                finished = true;
                break;
            }
        }
    }

    /**
     * Same stepping as advanceTime, with the first parameter used as the time delta. At each
     * marked point it throws IllegalStateException when count is 16 or less, and any
     * RuntimeException is wrapped by client.wrapException.
     */
    final void advanceTimeChecked(int frameIndex, byte count) {
        try {
            if (finished) {
                if (count <= 16) throw new IllegalStateException();
                return;
            }
            elapsedTime += -112586073 * frameIndex;
            while (elapsedTime * 903771415 > frameData.frameLengths[-1597318959 * this.frameIndex]) {
                if (count <= 16) throw new IllegalStateException();
                elapsedTime -= -112586073 * frameData.frameLengths[this.frameIndex * -1597318959];
                this.frameIndex += 830767153;
                if (this.frameIndex * -1597318959 >= frameData.frameIds.length) {
                    if (count <= 16) throw new IllegalStateException();
                    finished = true;
                    break;
                }
            }
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "s.i(" + ')');
        }
    }

    /**
     * Same stepping as advanceTime; the parameter is a time delta, not a frame index.
     */
    final void advanceFrames(int frameIndex) {
        if (finished) {
            return;
        }
        elapsedTime += -112586073 * frameIndex;
        while (elapsedTime * 903771415 > frameData.frameLengths[this.frameIndex * -1597318959]) {
            elapsedTime -= -112586073 * frameData.frameLengths[this.frameIndex * -1597318959];
            this.frameIndex += 830767153;
            if (this.frameIndex * -1597318959 >= frameData.frameIds.length) {
                finished = true;
                break;
            }
        }
    }

    @Override
    protected final Model getBottomChild() {
        ObjectDefinition objectDefinition = ObjectDefinition.getObject(1373952879 * sequenceId);
        Model model;
        if (!finished) {
            model = objectDefinition.getModel(-1597318959 * frameIndex, (short) -2326);
        } else {
            model = objectDefinition.getModel(-1, (short) -18524);
        }
        if (model == null) {
            return null;
        }
        return model;
    }

    @Override
    protected final Model getNextChild() {
        ObjectDefinition objectDefinition = ObjectDefinition.getObject(1373952879 * sequenceId);
        Model model;
        if (!finished) {
            model = objectDefinition.getModel(-1597318959 * frameIndex, (short) 14713);
        } else {
            model = objectDefinition.getModel(-1, (short) 2667);
        }
        if (model == null) {
            return null;
        }
        return model;
    }

    /**
     * Builds a DirectRasterBuffer for the component. If its construction or init throws anything,
     * Errors included, it builds a SoftRaster instead. Only RuntimeExceptions from the fallback
     * reach client.wrapException.
     */
    public static RasterBuffer createRenderer(int width, int height, Component target, int guard) {
        try {
            RasterBuffer raster;
            try {
                raster = new DirectRasterBuffer();
                raster.init(width, height, target, -2105847895);
            } catch (Throwable throwable) {
                // fall back to the software raster when the direct one cannot be set up
                raster = new SoftRaster();
                raster.init(width, height, target, 196620283);
            }
            return raster;
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "s.ax(" + ')');
        }
    }

    /**
     * Same stepping as advanceTime: delta is added as time, and frames advance only when whole
     * frame lengths are used up.
     */
    final void skipFrames(int delta) {
        if (finished) return;
        elapsedTime += -112586073 * delta;
        while (elapsedTime * 903771415 > frameData.frameLengths[frameIndex * -1597318959]) {
            elapsedTime -= -112586073 * frameData.frameLengths[frameIndex * -1597318959];
            frameIndex += 830767153;
            if (frameIndex * -1597318959 >= frameData.frameIds.length) {
                finished = true;
                break;
            }
        }
    }

    @Override
    protected final Model getChild(int guard) {
        try {
            ObjectDefinition objectDefinition = ObjectDefinition.getObject(1373952879 * sequenceId);
            Model model;
            if (!finished) {
                if (guard <= 1195494635) throw new IllegalStateException();
                model = objectDefinition.getModel(-1597318959 * frameIndex, (short) 7675);
            } else {
                model = objectDefinition.getModel(-1, (short) -2315);
            }
            if (model == null) {
                return null;
            }
            return model;
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "s.p(" + ')');
        }
    }

    /**
     * Sets the shared GameConfig.mode from modeId for every later reader; a RuntimeException is
     * wrapped by client.wrapException.
     */
    public static void setMode(int modeId, int guard) {
        try {
            GameConfig.mode = 2086569549 * modeId;
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "s.a(" + ')');
        }
    }

    /**
     * Installs both archives and the enabled flag as static FrameCache state, so they apply to all
     * later FrameCache use rather than to one Animation.
     */
    public static void setResources(Archive archive, Archive secondaryArchive, boolean enabled, int guard) {
        try {
            FrameCache.archive = archive;
            FrameCache.secondaryArchive = secondaryArchive;
            FrameCache.enabled = enabled;
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "s.i(" + ')');
        }
    }

    /**
     * Resets playback to frame 0 with no elapsed time and stores the timing parameters, with
     * duration taken from startTime plus length. The frame data is then resolved through the
     * definition's model id: -1 means there is nothing to play, so the animation starts finished;
     * any other id gets its sequence from IdentityKit.getOverlay.
     */
    Animation(int sequenceId, int initialSpeed, int initialLoopCount, int initialPriority, int initialDelay, int startTime, int length) {
        try {
            frameIndex = 0;
            elapsedTime = 0;
            finished = false;
            this.sequenceId = 600499087 * sequenceId;
            speed = initialSpeed * 223213897;
            loopCount = initialLoopCount * 64595815;
            priority = -1247901903 * initialPriority;
            delay = -912765403 * initialDelay;
            duration = (startTime + length) * 1506462697;
            int bodyPart = ObjectDefinition.getObject(this.sequenceId * 1373952879).modelId * -1260756965;
            if (-1 != bodyPart) {
                finished = false;
                frameData = IdentityKit.getOverlay(bodyPart, (byte) 121);
            } else {
                finished = true;
            }
        } catch (RuntimeException exception) {
            throw client.wrapException(exception, "s.<init>(" + ')');
        }
    }

    @Override
    protected final Model getTopChild() {
        ObjectDefinition objectDefinition = ObjectDefinition.getObject(1373952879 * sequenceId);
        Model model;
        if (!finished) {
            model = objectDefinition.getModel(-1597318959 * frameIndex, (short) 2005);
        } else {
            model = objectDefinition.getModel(-1, (short) -7923);
        }
        if (model == null) {
            return null;
        }
        return model;
    }
}

/**
 * Holds a byte array with an offset and a start/end pair, and rewrites all of them in place
 * through a Resampler. The two transform methods differ only in the constants they pass, and each
 * returns this for chaining.
 */
public class ByteRange extends Node {
    public byte[] data;
    public int start;
    public int offset;
    int end;
    public boolean flagged;

    /**
     * Leaves flagged at its default of false.
     */
    ByteRange(int offset, byte[] data, int start, int end) {
        this.offset = offset;
        this.data = data;
        this.start = start;
        this.end = end;
    }

    ByteRange(int offset, byte[] data, int start, int end, boolean flagged) {
        this.offset = offset;
        this.data = data;
        this.start = start;
        this.end = end;
        this.flagged = flagged;
    }

    /**
     * Replaces data, offset, start and end with the Resampler's results.
     */
    public ByteRange applyTransform(Resampler resampler) {
        this.data = resampler.resampleChecked(this.data, (byte) 85);
        this.offset = resampler.scaleChecked(this.offset, 1690104855);
        // An empty range (start == end) stays empty: both bounds take the scaled start.
        if (this.start == this.end) {
            this.end = resampler.scaleDelayChecked(this.start, (byte) 0);
            this.start = this.end;
        } else {
            this.start = resampler.scaleDelayChecked(this.start, (byte) 0);
            this.end = resampler.scaleDelayChecked(this.end, (byte) 0);
            // If scaling collapses a non-empty range, start drops by one, so start 4 and end 5
            // mapping to 8 and 8 become 7 and 8.
            if (this.start == this.end) {
                --this.start;
            }
        }

        return this;
    }

    /**
     * Same steps as applyTransform, with its own constants.
     */
    public ByteRange applyTransformKeyed(Resampler resampler) {
        this.data = resampler.resampleChecked(this.data, (byte) 39);
        this.offset = resampler.scaleChecked(this.offset, -973689266);
        if (this.start == this.end) {
            this.end = resampler.scaleDelayChecked(this.start, (byte) 0);
            this.start = this.end;
        } else {
            this.start = resampler.scaleDelayChecked(this.start, (byte) 0);
            this.end = resampler.scaleDelayChecked(this.end, (byte) 0);
            if (this.start == this.end) {
                --this.start;
            }
        }

        return this;
    }
}

/**
 * Holds a piecewise-linear envelope and plays it back one sample at a time. The point readers load
 * a count byte followed by that many pairs of unsigned shorts, x then y. The readEnvelope methods
 * first read one unsigned byte and two ints into sustainIndex, releaseValue and startValue. Point
 * x positions run 0 to 65535 and are scaled to a sample count by the rate passed to nextSample. A
 * reset method must zero the cursor fields before each replay. Until a read replaces them, the
 * points form a straight ramp from (0,0) to (65535,65535).
 */
public class EnvelopeCurve {
    int pointCount;
    int[] xPoints;
    int[] yPoints;
    int segmentEnd;
    int startValue;
    int slope;
    int sustainIndex;
    int segmentIndex;
    int releaseValue;
    int currentValue;
    int sampleIndex;

    /**
     * Allocates fresh arrays sized by the count. A count of 0 leaves empty arrays, and nextSample
     * then throws ArrayIndexOutOfBoundsException on its first call.
     */
    final void readPointsLow(Buffer buffer) {
        this.pointCount = buffer.readUnsignedByte(-1716897381);
        xPoints = new int[this.pointCount];
        yPoints = new int[this.pointCount];
        for (int point = 0; point < this.pointCount; point++) {
            xPoints[point] = buffer.readUnsignedShort((byte) 9);
            yPoints[point] = buffer.readUnsignedShort((byte) 72);
        }
    }

    /**
     * Zeroes only the playback cursor; the points and the values read with them are kept.
     */
    final void resetPlayback() {
        segmentEnd = 0;
        segmentIndex = 0;
        slope = 0;
        currentValue = 0;
        sampleIndex = 0;
    }

    final void readPointsHigh(Buffer buffer) {
        this.pointCount = buffer.readUnsignedByte(-1716897381);
        xPoints = new int[this.pointCount];
        yPoints = new int[this.pointCount];
        for (int point = 0; point < this.pointCount; point++) {
            xPoints[point] = buffer.readUnsignedShort((byte) 30);
            yPoints[point] = buffer.readUnsignedShort((byte) 66);
        }
    }

    final void clearPlayback() {
        segmentEnd = 0;
        segmentIndex = 0;
        slope = 0;
        currentValue = 0;
        sampleIndex = 0;
    }

    // Steps linearly between envelope points; values are kept shifted left by 15 bits
    final int nextSample(int rate) {
        // Entered on the first call after a reset and whenever the cursor reaches segmentEnd. It
        // jumps to the next point's y and aims at the point after it.
        if (sampleIndex >= segmentEnd) {
            // A 16-bit y shifted by 15 still fits in an int: 65535 << 15 is 2147450880.
            currentValue = yPoints[segmentIndex++] << 15;
            if (segmentIndex >= this.pointCount) {
                segmentIndex = this.pointCount - 1;
            }
            segmentEnd = (int) (xPoints[segmentIndex] / 65536.0 * rate);
            // The slope is recomputed only when the new end lies ahead of the cursor; otherwise
            // the previous slope keeps being added.
            if (segmentEnd > sampleIndex) {
                slope = ((yPoints[segmentIndex] << 15) - currentValue) / (segmentEnd - sampleIndex);
            }
        }
        currentValue += slope;
        sampleIndex++;
        // Subtraction binds tighter than the shift, so this returns the value before this call's
        // step. With the default ramp and rate 100, segmentEnd is 99 and the first call returns 0.
        return currentValue - slope >> 15;
    }

    final void readEnvelopeA(Buffer buffer) {
        sustainIndex = buffer.readUnsignedByte(-1716897381);
        releaseValue = buffer.readInt(-2032333649);
        startValue = buffer.readInt(-2022051373);
        readPointsHigh(buffer);
    }

    final void readEnvelopeB(Buffer buffer) {
        sustainIndex = buffer.readUnsignedByte(-1716897381);
        releaseValue = buffer.readInt(-1971130591);
        startValue = buffer.readInt(-2071909783);
        readPointsHigh(buffer);
    }

    final void readEnvelopeC(Buffer buffer) {
        sustainIndex = buffer.readUnsignedByte(-1716897381);
        releaseValue = buffer.readInt(-1968554831);
        startValue = buffer.readInt(-2087803102);
        readPointsHigh(buffer);
    }

    final void readEnvelopeD(Buffer buffer) {
        sustainIndex = buffer.readUnsignedByte(-1716897381);
        releaseValue = buffer.readInt(-2046945605);
        startValue = buffer.readInt(-2123076922);
        readPointsHigh(buffer);
    }

    final void rewind() {
        segmentEnd = 0;
        segmentIndex = 0;
        slope = 0;
        currentValue = 0;
        sampleIndex = 0;
    }

    final void readPointsMid(Buffer buffer) {
        this.pointCount = buffer.readUnsignedByte(-1716897381);
        xPoints = new int[this.pointCount];
        yPoints = new int[this.pointCount];
        for (int point = 0; point < this.pointCount; point++) {
            xPoints[point] = buffer.readUnsignedShort((byte) 11);
            yPoints[point] = buffer.readUnsignedShort((byte) 102);
        }
    }

    EnvelopeCurve() {
        pointCount = 2;
        xPoints = new int[2];
        yPoints = new int[2];
        xPoints[0] = 0;
        xPoints[1] = 65535;
        yPoints[0] = 0;
        yPoints[1] = 65535;
    }

    /**
     * Runs the same steps as nextSample on the same cursor fields, so mixing calls to the two
     * continues one playback.
     */
    final int nextSampleAlt(int rate) {
        if (sampleIndex >= segmentEnd) {
            currentValue = yPoints[segmentIndex++] << 15;
            if (segmentIndex >= this.pointCount) {
                segmentIndex = this.pointCount - 1;
            }
            segmentEnd = (int) (xPoints[segmentIndex] / 65536.0 * rate);
            if (segmentEnd > sampleIndex) {
                slope = ((yPoints[segmentIndex] << 15) - currentValue) / (segmentEnd - sampleIndex);
            }
        }
        currentValue += slope;
        sampleIndex++;
        return currentValue - slope >> 15;
    }

    final void readEnvelopeE(Buffer buffer) {
        sustainIndex = buffer.readUnsignedByte(-1716897381);
        releaseValue = buffer.readInt(-2114656502);
        startValue = buffer.readInt(-1986180273);
        readPointsHigh(buffer);
    }
}

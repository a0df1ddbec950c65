/**
 * Holds state as a LinkedNode, carrying references to a Terrain, a BufferHolder level, a ByteRange
 * texture and a SoundBlock model alongside many int fields. Every clear method drops those four
 * references and leaves each int field untouched. getPlane extracts a three-bit plane from a
 * packed int.
 */
public class TileState extends LinkedNode {

    int packedPosition;

    int rotation;

    ByteRange texture;

    SoundBlock model;

    int height;

    int underlay;

    int overlay;

    int shape;

    int lightness;

    int hue;

    int colorSaturation;

    int colorBrightness;

    int plane;

    int stateFlags;

    int originX;

    Terrain terrain;

    int originY;

    int tickCount;

    BufferHolder level;

    int state;

    int timer;

    // MIDI channel (enc 1569992367, dec -1875253169)
    int tileStateI;

    // key (enc 566261029, dec -288055635)
    int tileStateB;

    // retrigger phase, 20-bit fraction (enc 2030467047, dec 1937157079)
    int tileStateR;

    // samples left before the next voice update (enc 1331921117, dec 7821173)
    int tileStateS;

    // samples since key release, -1 while the key is held (enc -1126567021, dec 1636835995)
    int tileStateZ;

    static final int SLOT_A = 4;
    public static final int SLOT_B = 33;
    static final int SLOT_C = 105;

    /**
     * Releases only the object references, so the node can stay in a list or be reused without
     * keeping its terrain, texture, level or model reachable.
     */
    void clearTile() {
        this.terrain = null;
        this.texture = null;
        this.level = null;
        this.model = null;
    }

    void clearTileChecked(byte guard) {
        try {
            this.terrain = null;
            this.texture = null;
            this.level = null;
            this.model = null;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "eo." + "i(" + ')');
        }
    }

    void clearTileFast() {
        this.terrain = null;
        this.texture = null;
        this.level = null;
        this.model = null;
    }

    void clearTileQuick() {
        this.terrain = null;
        this.texture = null;
        this.level = null;
        this.model = null;
    }

    void clearTileFull() {
        this.terrain = null;
        this.texture = null;
        this.level = null;
        this.model = null;
    }

    TileState() {
        try {
        } catch (RuntimeException e) {
            throw client.wrapException(e, "eo." + "<init>(" + ')');
        }
    }

    /**
     * Returns bits 17 to 19 of packed, a value from 0 to 7: (2 << 17) | 1000 gives 2.
     */
    public static int getPlane(int packed, int unused) {
        try {
            return packed >> 17 & 7;
        } catch (RuntimeException e) {
            throw client.wrapException(e, "eo." + "a(" + ')');
        }
    }
}

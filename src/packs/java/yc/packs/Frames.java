package yc.packs;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames (nFramePos: each frame a list of part words, drawn in order by MainDisp.drawFrame), the
 * UI-replacement table nUIRplcmt and the hit/defence rectangles nArea that part words point into.
 */
final class Frames {
    final List<int[]> frames = new ArrayList<>();
    final List<Integer> replacements = new ArrayList<>();
    final List<Integer> areas = new ArrayList<>();

    /**
     * nArea starts with one entry so that area index 0 always stays free and real areas number
     * from 1.
     */
    Frames() {
        areas.add(0); // nArea[0] = 0 means "no area"
    }

    /** Adds a frame of parts (each from part/replace/key below); returns its frame index. */
    int frame(int... parts) {
        if (parts.length == 0)
            throw new IllegalArgumentException("a frame needs a part: loadData turns 0 into null");
        // The stored frame is a copy, so the caller may reuse its array.
        frames.add(parts.clone());
        return frames.size() - 1;
    }

    /** A normal part: image region id drawn centred at (x, y) from the frame's point. */
    static int part(int region, int x, int y) {
        Bin.check(region, 0, 2047, "region id");
        // Layout: region in bits 20..30, x + 512 in bits 10..19, y + 512 in bits 0..9. Bit 31
        // stays clear, so a normal part is never negative. Example: part(3, 0, 0) = 3 << 20 | 512
        // << 10 | 512.
        return region << 20 | off(x) << 10 | off(y);
    }

    /** A part that draws frame `frame` of the replaceable set `set` (9, 39 or 63) at (x, y). */
    int replace(int set, int frame, int x, int y) {
        if (set != 9 && set != 39 && set != 63)
            throw new IllegalArgumentException("drawFrame knows only sets 9, 39, 63: " + set);
        int word = set << 8 | Bin.check(frame, 0, 255, "frame");
        // An equal set and frame pair reuses its existing replacement entry, so the table holds
        // each pair once.
        int idx = replacements.indexOf(word);
        if (idx < 0) {
            replacements.add(word);
            idx = replacements.size() - 1;
        }
        // The top two bits mark a replacement. The index gets the 10 bits 20..29, hence the limit
        // of 1023.
        return 0xC0000000 | Bin.check(idx, 0, 1023, "replacement index") << 20 | off(x) << 10 | off(y);
    }

    /** A key-frame word (must be a frame's last part): speed factor, attack and defence areas. */
    static int key(int speed, int attackArea, int defenceArea) {
        // Bit 31 set and bit 30 clear: speed in bits 26..29, attack area in 13..25, defence area
        // in 0..12.
        return 0x80000000 | Bin.check(speed, 0, 15, "key speed") << 26
                | Bin.check(attackArea, 0, 8191, "attack area") << 13
                | Bin.check(defenceArea, 0, 8191, "defence area");
    }

    /** An nArea rectangle around the object's point: left, top, right, bottom in pixels. */
    int area(int l, int t, int r, int b) {
        // Each side is biased by 128 into one byte. Example: area(-8, -16, 8, 0) gives bytes 120,
        // 112, 136, 128.
        int word = px(l) << 24 | px(t) << 16 | px(r) << 8 | px(b);
        int idx = areas.indexOf(word);
        if (idx < 0) {
            areas.add(word);
            idx = areas.size() - 1;
        }
        return idx;
    }

    private static int px(int v) {
        return Bin.check(v, -128, 127, "area offset") + 128;
    }

    private static int off(int v) {
        return Bin.check(v, -512, 511, "part offset") + 512;
    }
}

package yc.packs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The UI sets of /assets/resUI.bin (MainDisp.resLoadUI): set id -> (ni: the sheets it needs,
 * data: its frame table, indexes into nFramePos). Ids 0..87 must all exist. A set's sheets are
 * worked out from its frames' regions unless given (a skin variant gives the one sheet it swaps
 * in). Sets with the same bytes share one offset; ids nobody defined get the fallback set.
 */
final class UiSets {
    /**
     * Ids run 0..87, and write fills every one of them.
     */
    static final int COUNT = 88;

    static final class UiSet {
        final int id;
        final List<Integer> frames = new ArrayList<>();
        final List<Art.Sheet> sheets = new ArrayList<>();

        UiSet(int id) {
            this.id = id;
        }

        /** Appends frames (frame indexes from Frames.frame) to the set's frame table. */
        UiSet frames(int... f) {
            for (int i : f)
                frames.add(i);
            return this;
        }

        /** Puts frame f at slot n of the frame table, padding earlier slots with pad. */
        UiSet frameAt(int n, int f, int pad) {
            // Slots between the old end and n get pad.
            while (frames.size() <= n)
                frames.add(pad);
            frames.set(n, f);
            return this;
        }

        /** Gives the sheet list (ni) outright instead of deriving it from the frames. */
        UiSet sheets(Art.Sheet... s) {
            sheets.addAll(Arrays.asList(s));
            return this;
        }
    }

    private final UiSet[] sets = new UiSet[COUNT];
    private int fallbackFrame = -1;

    UiSet define(int id) {
        // Each id can be defined only once.
        if (sets[id] != null)
            throw new IllegalStateException("UI set " + id + " defined twice");
        return sets[id] = new UiSet(id);
    }

    UiSet get(int id) {
        return sets[id];
    }

    /** The frame that ids nobody defined show (they must still load, some with a sheet). */
    void fallback(int frame) {
        fallbackFrame = frame;
    }

    /** Writes resUI.bin; offsets[id] gets each set's byte offset (the header's nResPos[4]). */
    byte[] write(Art art, Frames frames, int[] offsets) throws IOException {
        Bin.Buf out = new Bin.Buf();
        List<byte[]> written = new ArrayList<>();
        List<Integer> at = new ArrayList<>();
        for (int id = 0; id < COUNT; id++) {
            UiSet s = sets[id];
            if (s == null) {
                if (fallbackFrame < 0)
                    throw new IllegalStateException("UI set " + id + " undefined and no fallback");
                // Each undefined id gets a fresh one-frame set. Their bytes are equal, so they all
                // share one offset.
                s = new UiSet(id).frames(fallbackFrame);
            }
            byte[] b = bytes(s, art, frames);
            // A linear search for identical bytes. A match reuses the earlier offset instead of
            // writing the set again.
            int found = -1;
            for (int i = 0; i < written.size() && found < 0; i++)
                if (Arrays.equals(written.get(i), b))
                    found = at.get(i);
            if (found < 0) {
                found = out.size();
                written.add(b);
                at.add(found);
                out.write(b);
            }
            // offsets must have at least 88 entries.
            offsets[id] = found;
        }
        return out.bytes();
    }

    private static byte[] bytes(UiSet s, Art art, Frames frames) throws IOException {
        if (s.frames.isEmpty())
            throw new IllegalStateException("UI set " + s.id + " has no frames");
        Set<Integer> ni = new LinkedHashSet<>();
        // Given sheets replace the derived list entirely.
        for (Art.Sheet sh : s.sheets)
            ni.add(sh.id());
        // A part's region is in bits 20..30, and negative parts carry none, so they are skipped.
        // The LinkedHashSet keeps first-seen order without repeats.
        if (ni.isEmpty())
            for (int f : s.frames)
                for (int part : frames.frames.get(f))
                    if (part >= 0)
                        ni.add(art.region(part >> 20 & 0x7ff).sheet.id());
        if (ni.isEmpty())
            throw new IllegalStateException("UI set " + s.id + " needs a sheet");
        Bin.Buf out = new Bin.Buf();
        // Layout: the sheet list first, then the frame table, both written as shorts.
        Bin.shorts(out, ni.stream().mapToInt(Integer::intValue).toArray());
        Bin.shorts(out, s.frames.stream().mapToInt(Integer::intValue).toArray());
        return out.bytes();
    }
}

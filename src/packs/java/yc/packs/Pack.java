package yc.packs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the packs hold, gathered by the content parts and written in the order the game
 * reads it: /assets/res.png (the header, read by the MainDisp constructor), /assets/resUI.bin,
 * /assets/resDataSets.bin, the sheets /N.png and the loose pictures (/push/...).
 */
final class Pack {
    /** The map count (the header's nResPos[5] length): the code is written for 64 maps. */
    static final int MAPS = 64;

    final Art art = new Art();
    final Frames frames = new Frames();
    final UiSets ui = new UiSets();
    final DataSets data = new DataSets();
    final Texts texts = new Texts();
    final ObjTable objects = new ObjTable();
    /** nGameData, the global script run at each new game (its code-0 GOMAP picks the start map). */
    final List<Integer> gameScript = new ArrayList<>();

    /** Something written after the sheets are numbered (a map file, a loose picture). */
    interface Output {
        void write(File outDir) throws IOException;
    }

    /** What a binary file holds, written once sheet numbers are known. */
    interface Body {
        void write(Bin.Buf out) throws IOException;
    }

    private final List<Output> outputs = new ArrayList<>();

    /** A binary file at path (e.g. "assets/resmap0.bin") under the output folder. */
    void binary(String path, Body body) {
        // The body runs only when the pack is written, not when it is registered.
        outputs.add(dir -> {
            Bin.Buf b = new Bin.Buf();
            body.write(b);
            write(new File(dir, path), b.bytes());
        });
    }

    /** A loose placeholder picture at path (e.g. "push/push1.png") under the output folder. */
    void picture(String path, int w, int h, int fill, String zh, String latin) {
        outputs.add(dir -> Art.writePicture(new File(dir, path), w, h, fill, zh, latin));
    }

    void write(File outDir) throws IOException {
        File assets = new File(outDir, "assets");
        // Sheets are numbered before anything is written, because the UI sets, the sheet count,
        // the draw regions and the outputs use those numbers.
        art.number();

        // These two files are written before the header, since write fills their offset tables,
        // which go into it.
        int[] uiAt = new int[UiSets.COUNT];
        write(new File(assets, "resUI.bin"), ui.write(art, frames, uiAt));
        int[] dataAt = new int[DataSets.COUNT];
        write(new File(assets, "resDataSets.bin"), data.write(dataAt));

        Bin.Buf h = new Bin.Buf();
        h.writeInt(6 << 24); // six offset tables, no device block (bit 23 clear)
        Bin.ints(h, new int[0]); // [0] unused
        Bin.ints(h, dataAt); // [1] data set offsets
        Bin.ints(h, new int[0]); // [2] resFiles.bin offsets: never read
        Bin.ints(h, new int[art.sheetCount()]); // [3] one entry per sheet (only the count is read)
        Bin.ints(h, uiAt); // [4] UI set offsets
        Bin.ints(h, new int[MAPS]); // [5] one entry per map (only the count is read)
        h.writeUTF(""); // read and dropped
        Bin.utfs(h, texts.all());
        Bin.ints(h, gameScript);
        Bin.ints(h, frames.areas);
        Bin.shorts(h, frames.replacements.stream().mapToInt(Integer::intValue).toArray());
        int[] drawPos = art.drawPos();
        h.writeShort(drawPos.length / 2); // region count, then two ints per region, no count
        for (int v : drawPos)
            h.writeInt(v);
        h.writeShort(frames.frames.size());
        for (int[] f : frames.frames)
            Bin.ints(h, f);
        // The object table closes the header, after the frames its states index.
        objects.write(h);
        write(new File(assets, "res.png"), h.bytes());

        // Outputs run last, in the order they were added, once sheets carry their numbers.
        art.writePngs(outDir);
        for (Output o : outputs)
            o.write(outDir);
    }

    private static void write(File f, byte[] b) throws IOException {
        // Parent folders are created as needed, and an existing file is overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b);
        }
    }
}

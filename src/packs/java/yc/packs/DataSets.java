package yc.packs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The seven data sets of /assets/resDataSets.bin (MainDisp.resLoadData, read through
 * vecGetSetData): 0 skills, 1 characters, 2 attacks, 3 furnishings, 4 recipes, 5 items, 6 tasks.
 * A set is a list of columns (string or whole int) and rows; each row keeps its strings and its
 * ints apart, as the file does. Sets nobody defined are written with one string column and no
 * rows, which parses and reads as "nothing there".
 */
final class DataSets {
    static final int COUNT = 7;

    static final class DataSet {
        final String name;
        final List<String> labels = new ArrayList<>();
        final List<Boolean> isInt = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();

        DataSet(String name) {
            this.name = name;
        }

        /** Adds a string column; returns its column number. */
        int str(String label) {
            labels.add(label);
            isInt.add(false);
            return labels.size() - 1;
        }

        /** Adds a whole-int column; returns its column number. */
        int num(String label) {
            labels.add(label);
            isInt.add(true);
            return labels.size() - 1;
        }

        /** Adds a row, one value per column in column order (String or Integer); returns its row number. */
        int row(Object... values) {
            if (values.length != labels.size())
                throw new IllegalArgumentException(name + ": row of " + values.length
                        + " values for " + labels.size() + " columns");
            for (int c = 0; c < values.length; c++)
                if (isInt.get(c) ? !(values[c] instanceof Integer) : !(values[c] instanceof String))
                    throw new IllegalArgumentException(name + " column " + labels.get(c)
                            + ": wrong type " + values[c]);
            // Cloned, so later changes to the caller's array don't alter the stored row.
            rows.add(values.clone());
            return rows.size() - 1;
        }

        byte[] bytes() throws IOException {
            if (labels.isEmpty())
                throw new IllegalStateException(name + ": nCols must be > 0");
            Bin.Buf out = new Bin.Buf();
            out.writeShort(labels.size());
            out.writeShort(rows.size());
            for (String l : labels)
                out.writeUTF(l);
            // Format words (vecGetSetData): string column = slot << 8; whole int = 32 << 24 | slot << 8 | 1.
            int nStr = 0, nInt = 0;
            for (boolean i : isInt)
                out.writeInt(i ? 32 << 24 | nInt++ << 8 | 1 : nStr++ << 8);
            out.writeShort(nStr);
            out.writeShort(nInt);
            // Each row writes all its strings in column order, then all its ints, matching the
            // slots numbered above.
            for (Object[] r : rows) {
                for (int c = 0; c < r.length; c++)
                    if (!isInt.get(c))
                        out.writeUTF((String) r[c]);
                for (int c = 0; c < r.length; c++)
                    if (isInt.get(c))
                        out.writeInt((Integer) r[c]);
            }
            return out.bytes();
        }
    }

    static final String[] NAMES = {"skills", "characters", "attacks", "furnishings", "recipes",
        "items", "tasks"};
    private final DataSet[] sets = new DataSet[COUNT];

    DataSet define(int id) {
        if (sets[id] != null)
            throw new IllegalStateException("data set " + id + " defined twice");
        // An id outside 0..6 throws ArrayIndexOutOfBoundsException.
        return sets[id] = new DataSet(NAMES[id]);
    }

    DataSet get(int id) {
        return sets[id];
    }

    /** Writes resDataSets.bin; offsets[id] gets each set's byte offset (the header's nResPos[1]). */
    byte[] write(int[] offsets) throws IOException {
        Bin.Buf out = new Bin.Buf();
        List<byte[]> written = new ArrayList<>();
        for (int id = 0; id < COUNT; id++) {
            DataSet s = sets[id];
            if (s == null) {
                s = new DataSet(NAMES[id]);
                s.str("-");
            }
            byte[] b = s.bytes();
            // offsets must hold at least COUNT entries.
            offsets[id] = -1;
            // A set whose bytes match an earlier set reuses that set's offset and is not written
            // again, so all undefined sets share one block.
            for (int i = 0; i < id; i++)
                if (Arrays.equals(written.get(i), b))
                    offsets[id] = offsets[i];
            if (offsets[id] < 0) {
                offsets[id] = out.size();
                out.write(b);
            }
            written.add(b);
        }
        return out.bytes();
    }
}

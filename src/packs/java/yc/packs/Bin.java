package yc.packs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stream helpers written the way MainDisp.writeData writes, the reverse of MainDisp.loadData:
 * big-endian, a short count first, and a count of 0 where the game expects null.
 */
final class Bin {
    private Bin() {
    }

    /** A DataOutputStream over a growing byte buffer; bytes() gives what was written. */
    static final class Buf extends DataOutputStream {
        Buf() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    /** loadData(in, 0, 0): short count, then modified-UTF strings. */
    static void utfs(DataOutputStream out, List<String> v) throws IOException {
        // writeShort keeps the low 16 bits, so a count past 65535 wraps without error. Only
        // shorts() range-checks its values.
        out.writeShort(v.size());
        for (String s : v)
            out.writeUTF(s);
    }

    /** loadData(in, 0, 1): short count, then ints. */
    static void ints(DataOutputStream out, List<Integer> v) throws IOException {
        out.writeShort(v.size());
        for (int i : v)
            out.writeInt(i);
    }

    static void ints(DataOutputStream out, int[] v) throws IOException {
        out.writeShort(v.length);
        for (int i : v)
            out.writeInt(i);
    }

    /** loadData(in, 0, 2): short count, then shorts. */
    static void shorts(DataOutputStream out, int[] v) throws IOException {
        out.writeShort(v.length);
        for (int i : v)
            out.writeShort(check(i, Short.MIN_VALUE, Short.MAX_VALUE, "short"));
    }

    /**
     * Returns v so the check can sit inline in an expression.
     */
    static int check(int v, int lo, int hi, String what) {
        if (v < lo || v > hi)
            throw new IllegalArgumentException(what + " out of range " + lo + ".." + hi + ": " + v);
        return v;
    }
}

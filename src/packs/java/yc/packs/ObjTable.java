package yc.packs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects (actors, map items, effects): nObjSpeed[o] and nObjPos[o][state] = the frames of
 * each state's animation. Maps name objects by their index here.
 */
final class ObjTable {
    private final List<Integer> speeds = new ArrayList<>();
    private final List<int[][]> states = new ArrayList<>();

    /** The speed word: animation speed in bits 0..3, kind in bits 4..9. */
    static int speed(int anim, int kind) {
        // speed(3, 2) is 3 | 2 << 4 = 35. Out-of-range values fail the checks.
        return Bin.check(anim, 0, 15, "anim speed") | Bin.check(kind, 0, 63, "kind") << 4;
    }

    /** Adds an object; each state is a list of frame indexes. Returns the object id. */
    int add(int speed, int[]... stateFrames) {
        Bin.check(stateFrames.length, 0, 127, "state count");
        speeds.add(speed);
        // clone copies only the outer array, so changing a state's frame list afterwards still
        // changes what is written.
        states.add(stateFrames.clone());
        // Ids must fit the one-byte count and the indexes maps use: 0..255.
        return Bin.check(speeds.size() - 1, 0, 255, "object id");
    }

    void write(DataOutputStream out) throws IOException {
        // The count is one byte where 0 means 256, so an empty table would read as 256 objects:
        // then one object with no states stands in until some part adds a real one.
        if (speeds.isEmpty())
            add(0);
        out.writeByte(speeds.size());
        for (int o = 0; o < speeds.size(); o++) {
            out.writeInt(speeds.get(o));
            out.writeByte(states.get(o).length);
            for (int[] s : states.get(o))
                Bin.shorts(out, s);
        }
    }
}

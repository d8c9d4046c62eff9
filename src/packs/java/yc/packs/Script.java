package yc.packs;

/**
 * Trigger words (GameShare.trigger): code in bits 28..31, group in 24..27, command in 20..23,
 * arguments in 0..19. Used by the global script nGameData and by the maps' item scripts.
 */
final class Script {
    private Script() {
    }

    /** Trigger codes. */
    static final int LOAD = 0, CREATE = 1, DEATH = 2, ON = 4, ASKYES = 9, ASKNO = 10, ENTER = 12;
    /** Commands. */
    static final int INFO = 0, GOMAP = 1, TIMER = 2, SET_GROUP = 3, SET_MARKET = 4, SET_LEVEL = 5,
            SET_OBJS = 6, SET_ATTR = 7, DESTORY = 8, SAVE = 9, SET_TASK = 10, ASK = 11,
            SELECT = 12, SET_POS = 13, SET_DATA = 14;

    /**
     * Bin.check bounds each field to its width before the shift, so one field cannot spill into
     * the next.
     */
    static int word(int code, int group, int cmd, int args) {
        return Bin.check(code, 0, 15, "trigger code") << 28 | Bin.check(group, 0, 15, "group") << 24
                | Bin.check(cmd, 0, 15, "command") << 20 | Bin.check(args, 0, 0xfffff, "arguments");
    }

    /** GOMAP: load map `map` with the hero at cell (x, y) facing dir (0 down, 1 right, 2 up, 3 left). */
    static int goMap(int code, int group, int map, int x, int y, int dir) {
        // The bits are map 14..19, x 8..13, y 2..7 and dir 0..1. All four fit inside the 20-bit
        // arguments.
        return word(code, group, GOMAP, Bin.check(map, 0, 63, "map") << 14 | Bin.check(x, 0, 63, "x") << 8
                | Bin.check(y, 0, 63, "y") << 2 | Bin.check(dir, 0, 3, "dir"));
    }
}

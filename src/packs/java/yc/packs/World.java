package yc.packs;

/**
 * The world: the start of a new game. The global script nGameData runs (code 0, group 0) at each
 * new game and on the first tick of the first map load; its GOMAP takes the hero to the start map.
 * Commands before the GOMAP would run twice and commands after it never, so it is the only word.
 */
final class World {
    private World() {
    }

    static final int START_MAP = 0, START_X = 10, START_Y = 6, START_DIR = 0;

    static void add(Pack p) {
        // The game script holds only this GOMAP: map 0 at (10, 6), direction 0, with LOAD and 0
        // passed as they stand.
        p.gameScript.add(Script.goMap(Script.LOAD, 0, START_MAP, START_X, START_Y, START_DIR));
    }
}

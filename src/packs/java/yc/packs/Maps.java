package yc.packs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The 64 maps /assets/resmapN.bin (MainDisp.resLoadMap). Every map is a grid of 16-pixel cells,
 * one int each: tile kind in bits 0..7, map item (nObjItem[0], 1-based) in 8..15, sprite object
 * (nObjItem[1], 1-based) in 16..23 and item id (the scripts' index) in 24..30. Item 0 is the map's
 * own script (code 1 on each entry starts its music), item 1 the entry script (code 12), items
 * from 2 the people, monsters and exits. Exits are frameless cells in a gap of the border whose
 * code-4 script is a GOMAP; the neighbours follow the world map's table (NpcMap.nMapMoveID).
 * People, monsters and tasks are added with npc(), monster() and Item.add().
 */
final class Maps {
    private Maps() {
    }

    // ---------------------------------------------------------------- script words

    static int w(int code, int group, int cmd, int args) {
        return Script.word(code, group, cmd, args);
    }

    static int info(int code, int group, int text, int type) {
        // Text index 0..63 in bits 14..19, type from bit 10.
        return w(code, group, Script.INFO, Bin.check(text, 0, 63, "text") << 14 | type << 10);
    }

    static int setGroup(int code, int group, int map, int item, int status) {
        return w(code, group, Script.SET_GROUP, map << 12 | Bin.check(item, 0, 255, "item") << 4 | status);
    }

    static int market(int code, int group, int sub, int l, int x, int y) {
        return w(code, group, Script.SET_MARKET, sub << 17 | l << 12 | x << 6 | y);
    }

    /** CMD_SET_LEVEL: shows an NPC (class = its speaker id, row of nCharacterData, facing). */
    static int show(int cls, int row, int dir) {
        // Speaker classes start at 2.
        return w(Script.CREATE, 0, Script.SET_LEVEL, Bin.check(cls, 2, 63, "class") << 14 | row << 2 | dir);
    }

    static int actor(int code, int group, int id, int type, int x, int y) {
        return w(code, group, Script.SAVE, id << 15 | type << 12 | x << 6 | y);
    }

    static int task(int code, int group, int type, int t, int value) {
        return w(code, group, Script.SET_TASK, type << 16 | t << 10 | value << 2);
    }

    /** CMD_SAVE type 7: playSound(id, loop forever). */
    static int music(int id) {
        // Type 7 carries the sound id plus one in the x field.
        return actor(Script.CREATE, 0, 0, 7, id + 1, 0);
    }

    // ---------------------------------------------------------------- tiles and decorations

    /** Tile kinds (1-based, as cells store them); solid ones block (collision word 0xF). */
    static final int GRASS = 1, PATH = 2, WALL = 3, WATER = 4, FLOOR = 5, SNOW = 6, SAND = 7, CAVE = 8,
            ROCK = 9, ICE = 10, HOUSE = 11, FOREST = 12;
    static final int[] TILE_FILL = {0x78b85a, 0xcdb07a, 0x6c6c74, 0x3a78c8, 0xd6c29a, 0xeef2f8, 0xe2cc86,
        0x5a5048, 0x3c3430, 0x9cc0e0, 0x9a5a3a, 0x3e7a34};
    static final boolean[] SOLID = {false, false, true, true, false, false, false, false, true, true, true, true};
    static int[] tileItems;
    /** Map items (nObjItem[0]): the two hit effects first, then the decorations (1-based in cells). */
    static final List<Integer> MARKS = new ArrayList<>();
    static int TREE, ROCKS, SNOWTREE, CACTUS, FIRE, WELL;
    static final String[] HOUSE_WORDS = {"村长家", "杂货铺", "民居", "客栈", "往青石村"};
    static final int[] HOUSE_MARK = new int[HOUSE_WORDS.length];

    static int deco(Art.Sheet s, int w, int h, int fill, String word, int y) {
        int r = word == null ? s.round(w, h, fill) : s.label(w, h, fill, word, word);
        // The return value is MARKS.size() after the add: the new mark's 1-based number, as cells
        // store it. The two sparks come first, so the first decoration is 3.
        int id = Actors.obj(0, 0, Actors.row(Actors.f.frame(Frames.part(r, 0, y))));
        MARKS.add(id);
        return MARKS.size();
    }

    static void tiles(Pack p) {
        Art.Sheet s = p.art.sheet("tiles", -1, 128);
        // Pairs of (region, collision word): solid kinds get 0xF, the others 0.
        tileItems = new int[TILE_FILL.length * 2];
        for (int i = 0; i < TILE_FILL.length; i++) {
            tileItems[2 * i] = SOLID[i] ? s.round(16, 16, TILE_FILL[i]) : s.rect(16, 16, TILE_FILL[i]);
            tileItems[2 * i + 1] = SOLID[i] ? 0xF : 0;
        }
        // The sparks must be listed before any decoration, so that they keep marks 1 and 2.
        MARKS.add(Actors.hitSpark);
        MARKS.add(Actors.critSpark);
        Art.Sheet d = p.art.sheet("decor");
        TREE = deco(d, 16, 20, 0x2a6a22, "树", -4);
        ROCKS = deco(d, 14, 12, 0x8a8478, null, 0);
        SNOWTREE = deco(d, 16, 20, 0xa8c8b8, "树", -4);
        CACTUS = deco(d, 10, 18, 0x4a9a3a, null, -3);
        FIRE = deco(d, 12, 12, 0xff7020, "火", 0);
        WELL = deco(d, 14, 14, 0x5070a0, "井", 0);
        for (int i = 0; i < HOUSE_WORDS.length; i++)
            HOUSE_MARK[i] = deco(d, i == 4 ? 44 : 40, 14, i == 4 ? 0xb08850 : 0xe8d8b0, HOUSE_WORDS[i], 0);
    }

    // ---------------------------------------------------------------- maps

    static final class Item {
        final List<String> texts = new ArrayList<>();
        final List<Integer> words = new ArrayList<>();

        /** Adds script words; returns the item for chaining. */
        Item add(int... ws) {
            for (int x : ws)
                words.add(x);
            return this;
        }

        /** Adds a dialogue text (lines joined by '\n'); returns its index for INFO. */
        int text(String... lines) {
            for (String l : lines)
                if (l.isEmpty() || l.indexOf('\n') >= 0)
                    throw new IllegalArgumentException("bad dialogue line '" + l + "'");
            texts.add(String.join("\n", lines));
            return texts.size() - 1;
        }
    }

    static final class MapDef {
        final int id, w, h;
        final int[][] cells;
        final List<Integer> objs = new ArrayList<>();
        final List<Item> items = new ArrayList<>();

        MapDef(int id, int w, int h) {
            this.id = id;
            this.w = w;
            this.h = h;
            cells = new int[h][w];
            // Every map lists these four objects first, so they keep the numbers 1..4 in cells on
            // every map. put appends others after them.
            objs.addAll(Arrays.asList(Actors.hero, Actors.faces, Actors.emotes, Actors.markers));
            item(0).add(music(SOUND[id]));
            // Item 1 always exists, even empty, so newItem hands out ids from 2.
            item(1);
        }

        /** Item k, made (empty) as needed. */
        Item item(int k) {
            while (items.size() <= k)
                items.add(new Item());
            return items.get(k);
        }

        /** The next free item id. */
        int newItem() {
            // Since item(k) fills up to k, this appends exactly one item.
            item(items.size());
            return items.size() - 1;
        }

        void fill(int x0, int y0, int x1, int y1, int tile) {
            for (int y = y0; y <= y1; y++)
                for (int x = x0; x <= x1; x++)
                    cells[y][x] = tile; // a new ground clears what stood there
        }

        int tile(int x, int y) {
            return cells[y][x] & 0xff;
        }

        void mark(int x, int y, int mark) {
            cells[y][x] = cells[y][x] & ~0xff00 | mark << 8;
        }

        /** Places object obj (an ObjTable id, listed in nObjItem[1] as needed) with item id data. */
        void put(int x, int y, int obj, int data) {
            int k = 0;
            if (obj >= 0) {
                // Kinds are 1-based, hence the -1. The cell must already have a ground.
                if (SOLID[tile(x, y) - 1])
                    throw new IllegalStateException("map " + id + ": object on a solid cell " + x + "," + y);
                k = objs.indexOf(obj);
                if (k < 0) {
                    objs.add(obj);
                    k = objs.size() - 1;
                }
                // Stored 1-based. obj < 0 leaves 0, a cell with no sprite object (the exit gaps).
                k++;
            }
            // Keeps the tile and the mark, and replaces the object and the item id. The item id
            // has 7 bits, so bit 31 stays clear.
            cells[y][x] = cells[y][x] & 0xff | cells[y][x] & 0xff00 | k << 16 | Bin.check(data, 0, 127, "item id") << 24;
        }

        /** A person: an item whose create script shows it with speaker id cls; its touch lines follow. */
        int npc(int x, int y, int obj, int cls, int dir, String... talk) {
            int k = newItem();
            Item it = item(k).add(show(cls, 0, dir));
            if (talk.length > 0)
                it.add(info(Script.ON, 0, it.text(talk), 1));
            put(x, y, obj, k);
            return k;
        }

        /** Monsters of one kind (one item): shown near the hero's level, back 10 s after a death. */
        int monster(int obj, int cls, int row, int... xy) {
            int k = newItem();
            item(k).add(w(Script.CREATE, 0, Script.SET_LEVEL, cls << 14 | row << 2),
                    w(Script.DEATH, 0, Script.TIMER, 250));
            // xy holds x, y pairs, one monster per pair, all sharing item k.
            for (int i = 0; i < xy.length; i += 2)
                put(xy[i], xy[i + 1], obj, k);
            return k;
        }
    }

    /** Music by map (MainDisp.sound, which the in-game options replay). */
    static final int[] SOUND = {7, 7, 5, 5, 2, 2, 2, 2, 1, 2, 7, 6, 4, 4, 4, 4, 1, 4, 8, 8, 1, 8, 6, 8, 1,
        8, 3, 3, 3, 3, 3, 3, 3, 3, 1, 3, 8, 9, 9, 9, 9, 11, 11, 2, 2, 2, 2, 2, 2, 2, 1, 7, 5, 5, 2, 2, 2, 10,
        1, 1, 1, 1, 10, 10};
    /** Neighbours (down, right, up, left) of each map, from NpcMap.nMapMoveID; -1 none. */
    static final String MOVES = "-1-1-1-1 10 18 31 2 6 1 35 3 4 2 3 3 5 10 3 4 5 6 4 5 7 9 2 5 8 23 6 7 8 24 7 8 "
            + "9 22 10 6 9 21 1 4 18 12 26 11 19 13 14 11 15 52 17 12 12 17 36 26 16 53 13 19 20 54 15 21 "
            + "13 17 41 14 21 19 11 1 25 15 12 18 20 56 16 22 22 16 18 10 23 20 21 9 24 25 22 7 24 24 23 8 "
            + "25 57 19 23 11 14 28 35 11 14 28 35 26 36 39 30 26 36 39 30 30 28 30 31 1 30 31 32 35 31 34 32 "
            + "35 31 34 32 32 37 34 34 2 26 32 35 14 51 37 28 36 41 38 34 37 40 38 39 28 38 39 39 41 43 40 38 "
            + "17 42 40 37 51 50 43 41 42 47 43 40 42 47 43 40 42 47 43 40 42 47 43 40 50 47 47 43 50 47 47 43 "
            + "50 47 47 43 51 50 47 42 52 52 50 36 53 52 51 13 54 53 52 15 56 54 53 16 56 54 53 16 57 56 54 20 "
            + "57 56 56 25 28 38 39 39 28 38 39 39 28 38 39 39";

    static int[][] moves() {
        // Negative numbers are written glued, so the "-1" are spaced out before splitting.
        // Example: "-1-1-1-1 10" becomes -1, -1, -1, -1, 10.
        String[] v = MOVES.replace("-1", " -1 ").trim().split("\\s+");
        int[][] m = new int[Pack.MAPS][4];
        for (int i = 0; i < Pack.MAPS; i++)
            for (int d = 0; d < 4; d++)
                m[i][d] = 4 * i + d < v.length ? Integer.parseInt(v[4 * i + d]) : -1;
        return m;
    }

    static final int[][] DIR = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
    static MapDef[] maps;

    /** The cell a hero arrives on when entering map m walking in direction d (from the far side). */
    static int[] arrival(int m, int d) {
        MapDef t = maps[m];
        // DIR order is down, right, up, left. Walking right lands at x 2, left at x w-3, otherwise
        // on the centre column; rows likewise. Example: d = 1 into a 32x20 map gives (2, 10).
        return new int[] {d == 1 ? 2 : d == 3 ? t.w - 3 : t.w / 2, d == 0 ? 2 : d == 2 ? t.h - 3 : t.h / 2};
    }

    /** An exit on side d to map target: a new item whose touch script is the GOMAP. */
    static void exit(MapDef m, int d, int target) {
        int k = m.newItem();
        int[] a = arrival(target, d);
        m.item(k).add(Script.goMap(Script.ON, 0, target, a[0], a[1], d));
        gap(m, d, k);
    }

    /** The gap in the border on side d: four path cells holding item k (frameless: touched, not seen). */
    static void gap(MapDef m, int d, int k) {
        for (int i = -2; i <= 1; i++) {
            // Four cells from centre-2 to centre+1, the same span as plain's path cross, so the
            // gap meets the path. On a 32-wide map that is x 14..17.
            int x = d == 1 ? m.w - 1 : d == 3 ? 0 : m.w / 2 + i;
            int y = d == 0 ? m.h - 1 : d == 2 ? 0 : m.h / 2 + i;
            m.fill(x, y, x, y, PATH);
            m.put(x, y, -1, k);
        }
    }

    /** Ground, border, a cross of paths to the four sides, scattered decorations off the paths. */
    static MapDef plain(int id, int w, int h, int ground, int border, int deco, int seed) {
        MapDef m = new MapDef(id, w, h);
        m.fill(0, 0, w - 1, h - 1, border);
        m.fill(1, 1, w - 2, h - 2, ground);
        m.fill(w / 2 - 2, 1, w / 2 + 1, h - 2, PATH);
        m.fill(1, h / 2 - 2, w - 2, h / 2 + 1, PATH);
        Random r = new Random(seed);
        // w*h/14 tries: 45 on a 32x20 map. Cells within 3 of either centre line are skipped, so
        // the paths stay clear. x and y start at 2, so the border ring stays free.
        for (int i = 0; i < w * h / 14; i++) {
            int x = 2 + r.nextInt(w - 4), y = 2 + r.nextInt(h - 4);
            if (Math.abs(x - w / 2) > 3 && Math.abs(y - h / 2) > 3) {
                // Decorations stand on a solid kind (FOREST or ROCK), so they block.
                m.fill(x, y, x, y, deco == TREE || deco == SNOWTREE || deco == CACTUS ? FOREST : ROCK);
                m.mark(x, y, deco);
            }
        }
        return m;
    }

    static MapDef plainFor(int id) {
        if (id >= 21 && id <= 25 || id == 36)
            return plain(id, 32, 20, SNOW, ICE, SNOWTREE, id);
        if (id >= 43 && id <= 50)
            return plain(id, 32, 20, SAND, WALL, CACTUS, id);
        if (id >= 14 && id <= 20 || id >= 32 && id <= 34 || id >= 56)
            return plain(id, 32, 20, CAVE, ROCK, ROCKS, id);
        return plain(id, 32, 20, GRASS, FOREST, TREE, id);
    }

    static void add(Pack p) {
        tiles(p);
        int elder = Actors.villager(0x4a7a30, "老"), chief = Actors.villager(0x2a7a60, "长"),
                folk = Actors.villager(Actors.NPC_GREEN, "民"), guard = Actors.villager(0x4a6a50, "卫");
        int frog = Actors.monster(0xb04040, "蛙"), wolf = Actors.monster(0x902828, "狼");
        maps = new MapDef[Pack.MAPS];
        for (int id = 0; id < Pack.MAPS; id++)
            maps[id] = id == 0 ? prologue(elder) : id == 1 ? village1(chief, folk, guard)
                    : id == 12 ? village12(folk, guard) : id == 2 ? rainForest(frog, wolf) : plainFor(id);
        int[][] mv = moves();
        // Map 0 is skipped here; its exit is built below.
        for (int id = 1; id < Pack.MAPS; id++) {
            boolean any = false;
            for (int d = 0; d < 4; d++)
                if (mv[id][d] > 0 && mv[id][d] != id) {
                    exit(maps[id], d, mv[id][d]);
                    any = true;
                }
            if (!any)
                exit(maps[id], 3, 1); // maps the world map does not show lead back to the village
        }
        // The prologue's way out: the first time the hero leaves (group 1), the opening's strength
        // goes (reset to level 1 at the next map load) and the gate moves to group 2, a plain exit.
        MapDef m = maps[0];
        int k = m.newItem();
        Item gate = m.item(k);
        int fade = gate.text("^走出山谷的一刻，一阵眩晕袭来，身上那股惊人的力量如潮水般退去……");
        int[] a = arrival(1, 1);
        // Group 1 runs once: text, market sub 3, the gate moves to group 2, then the GOMAP. Group
        // 2 holds only the GOMAP.
        gate.add(info(Script.ON, 1, fade, 2), market(Script.ON, 1, 3, 0, 0, 0), setGroup(Script.ON, 1, 0, k, 2),
                Script.goMap(Script.ON, 1, 1, a[0], a[1], 1), Script.goMap(Script.ON, 2, 1, a[0], a[1], 1));
        gap(m, 1, k);
        // ... and the valley road back, from the village's west edge below the exit to the forest.
        MapDef v = maps[1];
        int back = v.newItem();
        // On the 30x18 prologue this is (27, 9), on the path east of the river.
        a = arrival(0, 3);
        v.item(back).add(Script.goMap(Script.ON, 0, 0, a[0], a[1], 3));
        // Rows 15..16 from x 1 to 6 join the west gap (x 0) to the village ground.
        v.fill(1, 15, 6, 16, PATH);
        for (int y = 15; y <= 16; y++) {
            v.fill(0, y, 0, y, PATH);
            v.put(0, y, -1, back);
        }
        for (MapDef each : maps)
            p.binary("assets/resmap" + each.id + ".bin", out -> write(p, each, out));
    }

    // ---------------------------------------------------------------- the opening: map 0

    static final int ELDER = 5;

    static MapDef prologue(int elder) {
        MapDef m = new MapDef(0, 30, 18);
        m.fill(0, 0, 29, 17, FOREST);
        m.fill(1, 1, 28, 16, GRASS);
        m.fill(16, 1, 17, 16, WATER); // the river, crossed by a bridge
        m.fill(10, 7, 28, 10, PATH);
        m.fill(4, 3, 7, 4, WALL); // old ruins near where the hero wakes
        int[][] trees = {{3, 12}, {5, 14}, {8, 13}, {21, 3}, {24, 5}, {22, 13}, {26, 14}, {13, 2}, {2, 6}};
        for (int[] t : trees) {
            m.fill(t[0], t[1], t[0], t[1], FOREST);
            m.mark(t[0], t[1], TREE);
        }
        m.fill(11, 5, 11, 5, ROCK);
        m.mark(11, 5, FIRE);
        m.fill(26, 5, 26, 5, ROCK);
        m.mark(26, 5, HOUSE_MARK[4]);
        Item map = m.item(0);
        // Load script (code 0, once per new game, before the start map loads again): the old man's
        // purse, 200 gold (SET_OBJS type 4: money = 10 x count).
        map.add(w(Script.LOAD, 0, Script.SET_OBJS, 20 + 200 << 3 | 4));
        int e = m.npc(13, 6, elder, ELDER, 3, "@022$05白发老人:青石村就在东边，过了桥沿着小路一直走就到了。",
                "@022$05白发老人:记住，离开山谷之后，你就只是一个普通的剑士了。");
        Item open = m.item(1);
        int title = open.text("序章$晨曦谷");
        int wake = open.text("@011$01勇者:……这是哪里？头好痛。",
                "@022$05白发老人:你醒了。这里是晨曦谷，我在河边发现了昏迷不醒的你。",
                "@211$01勇者:我只记得一场大战，还有一道刺眼的白光……",
                "@022$05白发老人:你身上还留着惊人的力量，可它正在一点点消散。");
        int road = open.text("@022$05白发老人:看见那座桥了吗？过了桥沿着小路走，就是&1青石村*。",
                "@022$05白发老人:村长见多识广，去找他吧，他会告诉你该怎么做。",
                "@011$01勇者:多谢老人家，我这就动身。");
        int g = 1, c = Script.ENTER;
        open.add(info(c, g, title, 5), market(c, g, 6, 1, 0, 0), info(c, g, wake, 1),
                market(c, g, 5, 0, 26, 8), // the camera looks at the way out
                info(c, g, road, 1), task(c, g, 1, 0, 1), // the task offer: task 0
                market(c, g, 6, 0, 0, 0), // bars off, HUD on
                setGroup(c, g, 0, 1, 2));
        return m;
    }

    // ---------------------------------------------------------------- villages and the field

    /** A village: plaza, houses (solid, with a sign), a well, trees round the edge. */
    static MapDef town(int id, int seed) {
        MapDef m = plain(id, 32, 20, GRASS, FOREST, TREE, seed);
        m.fill(6, 4, 25, 15, FLOOR);
        m.fill(14, 1, 17, 18, PATH);
        m.fill(1, 8, 30, 11, PATH);
        int[][] houses = {{7, 4, 0}, {20, 4, 1}, {7, 12, 2}, {20, 12, 3}};
        for (int[] hs : houses) {
            m.fill(hs[0], hs[1], hs[0] + 4, hs[1] + 2, HOUSE);
            m.mark(hs[0] + 2, hs[1] + 1, HOUSE_MARK[hs[2]]);
        }
        m.fill(12, 6, 12, 6, WALL);
        m.mark(12, 6, WELL);
        return m;
    }

    static MapDef village1(int chief, int folk, int guard) {
        MapDef m = town(1, 101);
        Item enter = m.item(1);
        int hello = enter.text("@044$07卫兵:站住！你是什么人？",
                "@011$01勇者:我从晨曦谷来，一位老人让我来找村长。",
                "@044$07卫兵:原来如此。村长家就在前面，门口挂着牌子。",
                "@144$07卫兵:最近西边落雨林的怪物越来越多，出村千万小心！");
        // Likewise, the guard's greeting moves to group 2 after its first showing.
        enter.add(info(Script.ENTER, 1, hello, 1), setGroup(Script.ENTER, 1, 1, 1, 2));
        m.npc(9, 7, chief, 5, 0, "@055$05村长:我是青石村的村长。你说你是从晨曦谷来的？",
                "@055$05村长:晨曦谷的老人……难道是传说中的守谷人？",
                "@011$01勇者:我什么都想不起来了，只记得一场大战。",
                "@055$05村长:别急，先在村里住下。等恢复了实力，再去西边的落雨林历练吧。");
        m.npc(13, 11, folk, 6, 1, "@033$06村民:欢迎来到青石村！",
                "@033$06村民:西边的落雨林常常下雨，林子里有青皮蛙和野狼出没。");
        m.npc(4, 8, guard, 7, 0, "@044$07卫兵:往西是落雨林，往东出村一直走，再往北就能到白桦镇。",
                "@044$07卫兵:路上小心。");
        return m;
    }

    static MapDef village12(int folk, int guard) {
        MapDef m = town(12, 1212);
        m.npc(18, 8, folk, 5, 0, "@033$05镇民:这里是白桦镇，北方来的商旅都在这里歇脚。",
                "@033$05镇民:听说东边的古道驿站最近不太平。");
        m.npc(4, 11, guard, 6, 1, "@044$06卫兵:白桦镇欢迎你，旅人。");
        return m;
    }

    static MapDef rainForest(int frog, int wolf) {
        MapDef m = plain(2, 32, 20, GRASS, FOREST, TREE, 22);
        m.fill(3, 3, 6, 5, WATER);
        m.monster(frog, 20, 1, 8, 5, 10, 13, 22, 6);
        m.monster(wolf, 21, 2, 24, 14, 6, 15);
        return m;
    }

    // ---------------------------------------------------------------- writing

    /** One map file, resmapN.bin, in MainDisp.resLoadMap's read order (written once sheets are numbered). */
    static void write(Pack p, MapDef m, Bin.Buf out) throws IOException {
        out.writeUTF(GameTexts.MAP_NAME[m.id]);
        Bin.shorts(out, sheets(p, m));
        // Item 0 is written apart from the others, before the tile table.
        items(out, m.items.subList(0, 1));
        out.write(new byte[] {0, 0, 8, 16, 24, 0, 16, 0, 16, 0, 16, 16});
        // The first four masks match the cell fields of the class comment: tile, map item, object
        // (8 bits each), item id (7 bits).
        for (int mask : new int[] {0xff, 0xff, 0xff, 0x7f, 0})
            out.writeInt(mask);
        out.writeShort(tileItems.length / 2);
        for (int v : tileItems)
            out.writeShort(v);
        bytes(out, MARKS);
        bytes(out, m.objs);
        // The count excludes item 0, which was written earlier.
        out.writeShort(Bin.check(m.items.size() - 1, 1, 126, "item count"));
        items(out, m.items.subList(1, m.items.size()));
        out.writeByte(m.w);
        out.writeByte(m.h);
        // Row by row, h rows of w ints.
        for (int[] row : m.cells)
            for (int c : row)
                out.writeInt(c);
    }

    static void bytes(DataOutputStream out, List<Integer> ids) throws IOException {
        out.writeShort(ids.size());
        for (int id : ids)
            out.writeByte(Bin.check(id, 0, 255, "object id"));
    }

    static void items(DataOutputStream out, List<Item> items) throws IOException {
        for (Item it : items) {
            Bin.utfs(out, it.texts);
            Bin.ints(out, it.words);
        }
    }

    /** dibInfo: every sheet the map's tiles, map items and objects draw from (skins load with their sets). */
    static int[] sheets(Pack p, MapDef m) {
        // Keeps the first-seen order and drops sheets listed twice.
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = 0; i < tileItems.length; i += 2)
            ids.add(p.art.region(tileItems[i]).sheet.id());
        List<Integer> objs = new ArrayList<>(MARKS);
        objs.addAll(m.objs);
        for (int o : objs)
            for (int[] state : Actors.STATES.get(o))
                for (int fr : state)
                    for (int part : p.frames.frames.get(fr))
                        if (part >= 0)
                            ids.add(p.art.region(part >> 20 & 0x7ff).sheet.id());
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }
}

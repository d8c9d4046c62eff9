package yc.packs;

import java.util.Arrays;

/**
 * The in-play UI sets: uiSTRole (3: the HUD skeleton, name plates, glyph fonts, skill and item
 * icons, map markers), uiNumValue (7) and uiBigNumValue (8): the places of the characters of
 * rising damage numbers. The menus' slots of uiSTRole and their set uiSTStatus (5) are Menus'.
 */
final class Hud {
    private Hud() {
    }

    /** uiSTRole frame slots. */
    static final int R_HUD = 0, R_PLATE_R = 2, R_PLATE_L = 3, R_BUTTONS = 5, R_SMALL_DIGITS = 6,
            R_BIG_DIGITS = 7, R_SKILLS = 8, R_ITEMS = 9, R_DIGITS = 14, R_MARKS = 15, R_CRIT = 19,
            R_WORLD = 20, R_COUNT = 47;
    /** Words of the skill icons (uiSTRole frame 8, part = skill id) and the item icons (frame 9, part = type - 1). */
    static final String SKILL_WORDS = "旋冲致舞锋强韧迅战火裁光圣灵想护准怒冰痛影蔷暗闪察法气";
    static final String[] ITEM_WORDS = {"剑", "刀", "盔", "甲", "靴", "肩", "饰", "红", "蓝", "宝", "卷",
        "石", "材", "草", "矿", "信", "物", "物", "物", "物", "金"};

    static void add(Pack p) {
        Frames f = p.frames;
        Art.Sheet s = p.art.sheet("hud");
        // A 2x2 region: parts that only mark a position still need a region id.
        int off = s.rect(2, 2, 0x000000); // a part the code only reads the place of
        int[] r = new int[R_COUNT];

        // Frame 0, drawn whole from the four screen corners: a part shows from the corner whose
        // origin puts it on screen. Parts 0..2 are the top-left points of the HP, MP and EXP bars;
        // 3..8 the skill slots, 11 fly and 12 attack (from the bottom-right corner, touch keys);
        // 9, 10 the potion counters; 29 the stick's centre (bottom-left); 32 quick save (top).
        int[] hud = new int[33];
        // Only 0..13, 17, 18, 29 and 32 are set below. Every other slot keeps this off-screen
        // part, so no index of the frame is missing.
        Arrays.fill(hud, Frames.part(off, 500, 500)); // never on screen from any corner
        int tick = s.rect(2, 4, 0x202020);
        for (int i = 0; i < 3; i++)
            hud[i] = Frames.part(tick, 40, 4 + 7 * i);
        int slot = s.round(20, 20, 0x303848);
        // Offsets from the bottom-right corner, so all are negative.
        int[][] slots = {{-66, -16}, {-62, -50}, {-28, -66}, {-100, -16}, {-96, -50}, {-62, -84}};
        for (int i = 0; i < 6; i++)
            hud[3 + i] = Frames.part(slot, slots[i][0], slots[i][1]);
        hud[9] = Frames.part(s.round(22, 14, 0x503030), 104, 10);
        hud[10] = Frames.part(s.round(22, 14, 0x303050), 128, 10);
        hud[11] = Frames.part(s.label(22, 22, 0x3070a0, "飞", "Fly"), -28, -100);
        hud[12] = Frames.part(s.label(28, 28, 0xb03020, "攻", "Atk"), -28, -28);
        hud[13] = Frames.part(s.label(28, 28, Actors.HERO_BLUE, "勇者", "Hero"), 17, 17);
        hud[17] = Frames.part(s.label(28, 14, 0x6a4a20, "菜单", "Menu"), -15, 40);
        hud[18] = Frames.part(s.label(28, 14, 0x6a4a20, "商城", "Shop"), -95, 40);
        hud[29] = Frames.part(s.label(36, 36, 0x505860, "摇杆", "Stick"), 40, -40);
        hud[32] = Frames.part(s.label(30, 16, 0x406040, "快存", "Save"), -140, 22);
        r[R_HUD] = f.frame(hud);

        // Name plates of the bottom dialog: frame 2 from the right edge (name at x 270), frame 3
        // from the left edge (name at x 50), both 4 pixels above the box.
        int plate = s.round(84, 16, 0x5a3a1a);
        // The same plate is used on both sides: x -50 from the right edge, 50 from the left.
        r[R_PLATE_R] = f.frame(Frames.part(plate, -50, -12));
        r[R_PLATE_L] = f.frame(Frames.part(plate, 50, -12));
        r[R_BUTTONS] = f.frame(Frames.part(s.label(30, 16, 0x3a7a3a, "确定", "OK"), 15, 8),
                Frames.part(s.label(30, 16, 0x7a3a3a, "返回", "Back"), 15, 8),
                Frames.part(s.label(12, 12, 0xffe000, 0x000000, "☞", ">"), 0, 0));

        // Glyph fonts for MainDisp.drawString: part = glyph ('0'..'9', then '%@:', '-/', '+*',
        // '=' or the shop's times sign, and the slot labels '*' and '#').
        r[R_SMALL_DIGITS] = glyphs(f, s, 5, 7, 0x202020, 0xffffff, null);
        // The big font puts "连" in glyph 10, in place of '%'.
        r[R_BIG_DIGITS] = glyphs(f, s, 11, 13, 0xffe060, 0x602000, "连");
        // Slot 11 is the font that characters on sheet 4 draw with (see numbers).
        r[11] = glyphs(f, s, 11, 13, 0xff4020, 0xffffff, null);
        r[12] = glyphs(f, s, 9, 11, 0x40c040, 0xffffff, null);
        r[13] = glyphs(f, s, 9, 11, 0x4080ff, 0xffffff, null);
        r[R_DIGITS] = glyphs(f, s, 7, 9, 0xf0f0f0, 0x202020, null);
        r[17] = glyphs(f, s, 7, 9, 0x40a040, 0xffffff, null);
        r[18] = glyphs(f, s, 7, 9, 0xc04040, 0xffffff, null);

        int[] icons = new int[30];
        for (int i = 0; i < 27; i++)
            icons[i] = Frames.part(s.label(14, 14, 0x3050a0 + i * 0x000403, SKILL_WORDS.substring(i, i + 1), "" + i), 0, 0);
        // Part 27 has no word of its own and repeats icon 0.
        icons[27] = icons[0];
        icons[28] = Frames.part(s.rect(14, 14, 0x600000), 0, 0); // not enough MP
        icons[29] = Frames.part(s.round(18, 18, 0xc0a060), 0, 0); // a skill tree node
        r[R_SKILLS] = f.frame(icons);
        int[] items = new int[ITEM_WORDS.length];
        // One fill per ITEM_WORDS entry (21). A shorter list would end the loop below with an
        // index error.
        int[] itemFill = {0x909090, 0x909090, 0x8a6a40, 0x8a6a40, 0x8a6a40, 0x8a6a40, 0xd0a000, 0xd03030,
            0x3050d0, 0xc040c0, 0xe0d0a0, 0x60a0a0, 0x80a060, 0x40a040, 0x707070, 0xf0f0f0, 0xa0a0a0,
            0xa0a0a0, 0xa0a0a0, 0xa0a0a0, 0xffc000};
        // The menus, the HUD and the drops draw an icon 7 pixels up-left of its cell's centre.
        for (int i = 0; i < items.length; i++)
            items[i] = Frames.part(s.label(12, 12, itemFill[i], ITEM_WORDS[i], ITEM_WORDS[i]), 7, 7);
        r[R_ITEMS] = f.frame(items);
        r[R_MARKS] = f.frame(Frames.part(s.label(10, 10, 0xff3030, "我", "@"), 0, 0),
                Frames.part(s.label(10, 10, 0xffd000, 0x000000, "！", "!"), 0, 0));
        r[R_CRIT] = f.frame(Frames.part(s.label(60, 24, 0xff6020, "暴击！", "Critical!"), 0, 0));
        Art.Sheet world = p.art.sheet("worldmap", -1, 200);
        r[R_WORLD] = f.frame(Frames.part(world.label(190, 170, 0x6a8a5a, "世界地图", "World map"), 0, 0));
        // Slots the menus read (labels, captions, the discount card's animation): one labelled
        // placeholder each, until the menus' own art replaces it.
        int spare = f.frame(Frames.part(s.label(24, 12, 0x707070, "图", "UI"), 0, 0));
        // 0 marks a slot left unset. R_HUD is always set above and may itself be frame 0, so it is
        // excluded.
        for (int i = 0; i < R_COUNT; i++)
            if (r[i] == 0 && i != R_HUD)
                r[i] = spare;
        p.ui.define(3).frames(r);

        numbers(p, f, s, off);
    }

    /** A glyph font: 18 parts at the pen point; `ten` replaces glyph 10 (the combo counter's '@'). */
    static int glyphs(Frames f, Art.Sheet s, int w, int h, int fill, int ink, String ten) {
        // 18 glyphs, in the order given at the glyph-font comment above.
        String[] g = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "%", "-", "+", "×", "*", "#", "?", "A"};
        if (ten != null)
            g[10] = ten;
        int[] parts = new int[g.length];
        for (int i = 0; i < g.length; i++)
            parts[i] = Frames.part(s.label(w, h, fill, ink, g[i], g[i]), 0, 0);
        return f.frame(parts);
    }

    /**
     * uiNumValue (7, 12 frames, shown from frame 0 on as the counter runs down) and uiBigNumValue
     * (8, 8 frames): part i is the place of character i; its region's width is the advance, and its
     * sheet picks the glyph font (sheet 4 draws uiSTRole frame 11, others frame 7).
     */
    static void numbers(Pack p, Frames f, Art.Sheet s, int off) {
        // Width 10, which matches the advance of 10 passed to rising below.
        int step = s.rect(10, 2, 0x000000);
        // Made on the "critmarks" sheet, asked for as 4, so uiBigNumValue's characters take the
        // frame 11 font. Width 11 matches its advance.
        int bigStep = p.art.sheet("critmarks", 4, 64).rect(11, 2, 0x000000);
        p.ui.define(7).frames(rising(f, step, 10, 12));
        p.ui.define(8).frames(rising(f, bigStep, 11, 8));
    }

    static int[] rising(Frames f, int region, int advance, int n) {
        int[] frames = new int[n];
        for (int k = 0; k < n; k++) {
            int[] parts = new int[6];
            for (int i = 0; i < parts.length; i++)
                parts[i] = Frames.part(region, advance * i, -14 - 2 * k);
            frames[k] = f.frame(parts);
        }
        return frames;
    }
}

package yc.packs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * The art of the in-game menus (left soft key: status, goods, skills, combining, world map,
 * tasks, system; right soft key: the shop of paid goods; the NPC shop's frame). It defines
 * uiSTStatus (UI set 5) and fills the uiSTRole (set 3) slots the menus read, which the HUD left as
 * placeholders: 5 buttons and pointer, 14/17/18 value fonts, 16 labels, 20 world
 * map, 21 money, 22 popup captions, 23..27 system rows, 28..31 shop rows; and uiMenu frame 16.
 * Frames 0..8 of uiSTStatus are never drawn: the menus read only the places of their parts
 * (MainDisp.Fin_getFrame from the screen centre), so each part is an anchor at a screen point.
 */
final class Menus {
    private Menus() {
    }

    static final int INK = StartMenus.INK, PAPER = StartMenus.PAPER, GOLD = StartMenus.GOLD,
            EDGE = StartMenus.EDGE, DARK = StartMenus.DARK, PLATE = 0xd9bf8c;
    static final String[] TABS = {"状态", "物品", "技能", "合成", "地图", "任务", "系统"};

    static Frames f;
    static Art.Sheet s;
    static int dot;

    static void add(Pack p) {
        f = p.frames;
        s = p.art.sheet("menus");
        // A one-pixel rect: layout parts only need a place, not a picture.
        dot = s.rect(1, 1, 0);
        status(p);
        List<Integer> role = p.ui.get(3).frames;
        // Soft keys at the panel's bottom corners (GameUI.drawButton mirrors the back key's place
        // as decWidth - x - 13), and the pointer: an arrow whose tip is at its point.
        role.set(5, f.frame(Frames.part(word(24, 16, 0x3a7a3a, "确定", "OK", 0xffffff, 11), 12, 8),
                Frames.part(word(24, 16, 0x7a3a3a, "返回", "Back", 0xffffff, 11), 1, 8),
                Frames.part(s.painted(9, 12, g -> {
                    int[] x = {0, 8, 5, 7, 5, 3, 0}, y = {0, 7, 7, 11, 12, 8, 10};
                    g.setColor(new Color(GOLD));
                    g.fillPolygon(x, y, 7);
                    g.setColor(new Color(INK));
                    g.drawPolygon(x, y, 7);
                }), 5, 6)));
        // The three value fonts differ in ink and in glyph 10: '%', a green '▲' and a red '▼'.
        role.set(14, font(0x4a2a10, "%"));
        role.set(17, font(0x107a10, "▲"));
        role.set(18, font(0xb01818, "▼"));
        role.set(16, labels());
        role.set(20, f.frame(Frames.part(worldMap(p), 0, 0)));
        role.set(21, f.frame(Frames.part(s.painted(11, 11, g -> {
            g.setColor(new Color(0x8a6a00));
            g.fillOval(0, 0, 11, 11);
            g.setColor(new Color(0xffd040));
            g.fillOval(1, 1, 9, 9);
        }), 4, 5), Frames.part(s.round(40, 12, PAPER), 36, 5)));
        // Captions 0..12 are buttons on plates, anchored 8 below their point. Captions 13 and 14
        // are bare prefixes, 6 left and 6 below. Without a CJK font each shows its index.
        String[] caps = {"装备", "加点", "使用", "快捷", "精炼", "镶嵌", "附魔", "合成", "说明", "丢弃", "购买", "出售",
            "离开", "价格：", "现金："};
        int[] c = new int[caps.length];
        for (int i = 0; i < caps.length; i++)
            c[i] = Frames.part(i < 13 ? word(48, 18, PLATE, caps[i], "" + i, INK, 12) : word(40, 14, -1, caps[i], "" + i, INK, 11),
                    i < 13 ? 0 : -6, i < 13 ? 8 : 6);
        role.set(22, f.frame(c));
        // Nine rows fill frames 23..31: the first five form the system list, the last four the
        // paid shop's.
        String[] rows = {"保存游戏", "读取进度", "游戏设置", "游戏帮助", "退出游戏", "三万金币", "连升五级", "开启飞行",
            "打折卡"};
        for (int i = 0; i < rows.length; i++)
            role.set(23 + i, f.frame(Frames.part(word(96, 16, -1, rows[i], "row " + i, INK, 12), 0, 2)));
        // uiMenu: the menus' panel border (3) in thin lines and the rule between a popup's list and the selected entry's description (16).
        List<Integer> menu = p.ui.get(2).frames;
        menu.set(StartMenus.M_BORDER_PANEL, panelBorder());
        menu.set(StartMenus.M_POPUP_DECOR, f.frame(Frames.part(s.rect(120, 1, EDGE), 0, 0)));
    }

    // ---------------------------------------------------------------- uiSTStatus

    /**
     * Anchor places, as screen points (x, y pairs; index = part), of layout frames 0..8. The
     * touch code fixes the frame of it all: a column of 7 tabs at x 27..72 from y 20, 22 apart
     * (GameUI.PointBar), the panel at x 73..249 (a tap there confirms on layer 0) with the soft
     * keys at its bottom corners; the right column (x 248..316) holds the stat lists.
     */
    static final int[][] LAYOUT = {
        // 0 status: box, panels, level, HP, MP, exp, 4 attributes, points, 4 plus buttons, 11 stat
        // places (the 12th plate under the 11th), the attribute help box.
        {74, 2, 237, 168, 78, 6, 242, 50, 78, 52, 242, 166, 96, 14, 146, 14, 146, 28, 96, 28, 100, 60, 100, 80,
            100, 100, 100, 120, 175, 42, 150, 60, 150, 80, 150, 100, 150, 120, 264, 14, 264, 28, 264, 42, 264, 56,
            264, 70, 264, 84, 264, 98, 264, 112, 264, 126, 264, 140, 264, 154, 264, 154, 90, 130, 230, 162},
        // 1 goods: box, panel (figure, slots, money), panel (info, grid), figure, 7 slots, money,
        // info box, grid box (6 x 3), 11 stat places.
        {74, 2, 237, 168, 78, 6, 242, 58, 78, 60, 242, 166, 84, 57, 104, 57, 128, 18, 150, 18, 172, 18, 194, 18,
            128, 40, 150, 40, 172, 40, 186, 35, 84, 62, 236, 96, 92, 98, 228, 158, 264, 14, 264, 28, 264, 42,
            264, 56, 264, 70, 264, 84, 264, 98, 264, 112, 264, 126, 264, 140, 264, 154, 264, 154},
        // 2 skills: box, tree panel, 27 nodes (3 branches of 9, see status()), description box.
        null,
        // 3 combining: box, the recipe panel twice, unused 6 and 7, 7 tabs, unused 15, recipe box,
        // grid box (10 x 2, reaching over the right column), 11 stat places.
        {74, 2, 237, 168, 78, 72, 242, 168, 78, 72, 242, 168, 160, 90, 160, 90, 88, 60, 112, 60, 136, 60, 160, 60,
            184, 60, 208, 60, 232, 60, 160, 90, 80, 74, 240, 166, 76, 8, 306, 48, 264, 58, 264, 68, 264, 78,
            264, 88, 264, 98, 264, 108, 264, 118, 264, 128, 264, 138, 264, 148, 264, 158, 264, 158},
        // 4 world map: the picture's nodes span the panel.
        {74, 2, 237, 168, 76, 4, 244, 166},
        // 5 tasks: list panel (2 rows), text panel.
        {74, 2, 237, 168, 78, 6, 242, 42, 78, 44, 242, 166},
        // 6 system: 5 rows of 30 pixels.
        {74, 2, 237, 168, 84, 8, 236, 166},
        // 7 shop of paid goods: 4 rows of 36 pixels.
        {74, 2, 237, 168, 84, 8, 236, 166},
        // 8 NPC shop: grid box (7 x 2, money and discount card under it), details box, name, text.
        {4, 2, 309, 168, 10, 10, 310, 106, 10, 108, 310, 164, 160, 112, 160, 128},
    };

    static void status(Pack p) {
        // Frames 0..8 are the layouts, 9 a bare anchor, 10 a dot, 11 a 40-pixel bar with a
        // 12-pixel piece, 12..18 a backdrop per tab, 19 the shop's backdrop and 20 the row plate.
        int[] r = new int[21];
        for (int fr = 0; fr < 9; fr++) {
            int[] xy = LAYOUT[fr];
            // The skill layout is built here: 2 head parts, then 27 nodes in 3 rows of 9 (18
            // pixels across, 24 down), then the description box, 33 parts in all. Node 10 sits at
            // (109, 44).
            if (fr == 2) {
                xy = new int[66];
                int[] head = {74, 2, 237, 168, 78, 6, 250, 106};
                System.arraycopy(head, 0, xy, 0, 8);
                for (int i = 0; i < 27; i++) {
                    xy[8 + 2 * i] = 91 + 18 * (i % 9);
                    xy[9 + 2 * i] = 20 + 24 * (i / 9);
                }
                int[] tail = {78, 108, 242, 166};
                System.arraycopy(tail, 0, xy, 62, 4);
            }
            int[] parts = new int[xy.length / 2];
            for (int i = 0; i < parts.length; i++)
                parts[i] = Frames.part(dot, xy[2 * i] - 160, xy[2 * i + 1] - 90);
            r[fr] = f.frame(parts);
        }
        r[9] = f.frame(Frames.part(dot, 0, 0));
        r[10] = f.frame(Frames.part(s.round(6, 6, 0xa06020), 0, 0));
        r[11] = f.frame(Frames.part(s.rect(4, 40, 0xb09060), 0, 0), Frames.part(s.rect(4, 12, EDGE), 0, 0));
        // Backdrops: the dark screen with the tab column, tab ns lit; the stat lists' tabs (status,
        // goods, combining) have the right column's sheet, the map's its legend.
        Art.Sheet back = p.art.sheet("menuback", -1, 320);
        int bg = back.rect(320, 180, DARK), column = back.round(70, 168, StartMenus.PARCHMENT);
        int legend = back.painted(70, 168, g -> {
            g.setColor(new Color(StartMenus.PARCHMENT));
            g.fillRoundRect(0, 0, 70, 168, 10, 10);
            String[][] w = {{"世界地图", "World"}, {"红点：村庄", "red: town"}, {"我：所在地", "@: you"},
                {"！：任务", "!: task"}, {"方向键：", "arrows:"}, {"查看各地", "browse"}};
            for (int i = 0; i < w.length; i++) {
                // Each legend line is clipped to its own 64 x 16 box, 24 pixels apart. The copy is
                // disposed, so each line starts from the untouched g.
                Graphics2D t = (Graphics2D) g.create(3, 10 + 24 * i, 64, 16);
                text(t, 64, 16, w[i][0], w[i][1], i == 0 ? 0x8a3a10 : INK, -1, 11);
                t.dispose();
            }
        });
        int title = back.label(44, 16, EDGE, 0xf0e0c0, "菜单", "Menu");
        int[] tab = new int[7], lit = new int[7];
        for (int i = 0; i < 7; i++) {
            tab[i] = back.label(42, 20, EDGE, 0xf0e0c0, TABS[i], TABS[i]);
            lit[i] = back.label(46, 20, GOLD, INK, TABS[i], TABS[i]);
        }
        for (int ns = 0; ns < 7; ns++) {
            int[] parts = new int[ns == 1 || ns == 3 || ns == 4 || ns == 0 ? 10 : 9];
            parts[0] = Frames.part(bg, 0, 0);
            parts[1] = Frames.part(title, 50 - 160, 10 - 90);
            for (int i = 0; i < 7; i++)
                parts[2 + i] = Frames.part(i == ns ? lit[i] : tab[i], (i == ns ? 52 : 49) - 160, 31 + 22 * i - 90);
            if (parts.length > 9)
                parts[9] = Frames.part(ns == 4 ? legend : column, 283 - 160, 86 - 90);
            r[12 + ns] = f.frame(parts);
        }
        // The shop's backdrop has only its title, with no tab column.
        r[19] = f.frame(Frames.part(bg, 0, 0), Frames.part(back.label(44, 16, EDGE, 0xf0e0c0, "商城", "Shop"), 50 - 160, 10 - 90));
        // The row plate of the system and paid-shop lists: the caption sits 6 below its point.
        r[20] = f.frame(Frames.part(s.round(124, 20, PLATE), 0, 8));
        p.ui.define(5).frames(r);
    }

    // ---------------------------------------------------------------- uiSTRole parts

    /**
     * The menus' labels (uiSTRole frame 16): a value is drawn 25 pixels right of its label (37 and
     * 55 on the level and bar rows), part 12 is the plate under a label and its value.
     */
    static int labels() {
        // Null slots are filled below: 12 the plate, 13 and 14 the plus button (gold and grey), 19
        // and 22 wider plates. 生命 and 法力 get 22 pixels, 打折卡 40, and the rest 30.
        String[] w = {"等级", "经验", "生命", "法力", "力量", "敏捷", "体质", "灵气", "攻击", "防御", "暴击", "闪避", null,
            null, null, "破甲", "命中", "眩晕", "冰冻", null, "属性点", "天赋", null, "重置", "持续", "合成", "打折卡"};
        int[] parts = new int[w.length];
        for (int i = 0; i < w.length; i++)
            if (w[i] != null)
                parts[i] = Frames.part(word(i == 2 || i == 3 ? 22 : i == 26 ? 40 : 30, 11, -1, w[i], "L" + i, INK, 10),
                        0, i == 20 ? 0 : 1);
        parts[12] = Frames.part(s.round(64, 12, PLATE), 14, 1);
        parts[13] = Frames.part(s.label(11, 11, GOLD, INK, "+", "+"), 0, 0);
        parts[14] = Frames.part(s.label(11, 11, 0xa09080, 0xe0d8c8, "+", "+"), 0, 0);
        parts[19] = Frames.part(s.round(80, 12, 0xe8c070), 19, 1);
        parts[22] = Frames.part(s.round(40, 14, GOLD), 0, 1);
        return f.frame(parts);
    }

    /** An item cell (uiMenu frame 4, part 4): cells sit 20 pixels apart, so each keeps a margin. */
    static int cell(Art.Sheet sheet) {
        // The square spans 1..18, leaving one pixel between neighbouring 20-pixel cells.
        return sheet.painted(20, 20, g -> {
            g.setColor(new Color(0xa88a5a));
            g.fillRect(1, 1, 18, 18);
            g.setColor(new Color(0xd8c49a));
            g.fillRect(2, 2, 16, 16);
        });
    }

    /**
     * A border for MainDisp's box painter at 16-pixel steps: corners 0..3 (top-left, top-right,
     * bottom-right, bottom-left) are 16-pixel L shapes inside the box, edges 4..7 (top, left,
     * bottom, right) 2-pixel lines.
     */
    static int panelBorder() {
        int[] parts = new int[8];
        // Each corner piece is offset 8 inward along its signs, so it lies inside the box at that
        // corner.
        int[][] sign = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        for (int c = 0; c < 4; c++) {
            boolean right = sign[c][0] < 0, bottom = sign[c][1] < 0;
            parts[c] = Frames.part(s.painted(16, 16, g -> {
                g.setColor(new Color(EDGE));
                // The L's arms run along the outer edges (row and column 14 for bottom and right
                // corners). A 4-pixel square sits just inside where they meet.
                g.fillRect(0, bottom ? 14 : 0, 16, 2);
                g.fillRect(right ? 14 : 0, 0, 2, 16);
                g.setColor(new Color(StartMenus.CORNER));
                g.fillRect(right ? 11 : 1, bottom ? 11 : 1, 4, 4);
            }), 8 * sign[c][0], 8 * sign[c][1]);
        }
        int h = s.rect(16, 2, EDGE), v = s.rect(2, 16, EDGE);
        // Edge lines are offset 1 pixel inward, matching the corners' 2-pixel arms.
        parts[4] = Frames.part(h, 8, 1);
        parts[5] = Frames.part(v, 1, 8);
        parts[6] = Frames.part(h, 8, -1);
        parts[7] = Frames.part(v, -1, 8);
        return f.frame(parts);
    }

    /** A value font for MainDisp.drawString: digits, then glyph 10 (given), '/', '+'. */
    static int font(int ink, String ten) {
        // Glyph order is the drawing index: '0'..'9' are 0..9, ten is 10, '/' is 11 and '+' is 12.
        // ten must be one character, or '/' and '+' would slip.
        String g = "0123456789" + ten + "/+";
        int[] parts = new int[13];
        for (int i = 0; i < 13; i++) {
            String c = g.substring(i, i + 1);
            // Each glyph is 7 x 10 and ringed in PAPER.
            parts[i] = Frames.part(s.painted(7, 10, gr -> text(gr, 7, 10, c, c, ink, PAPER, 9)), 0, 0);
        }
        return f.frame(parts);
    }

    /** A word on a plate (fill < 0: no plate), drawn with its own painter. */
    static int word(int w, int h, int fill, String zh, String latin, int ink, float size) {
        return s.painted(w, h, g -> {
            // fill -1 leaves the canvas clear. The outline is drawn to w - 1, h - 1, so its right
            // and bottom lines stay on the canvas.
            if (fill >= 0) {
                g.setColor(new Color(fill));
                g.fillRoundRect(0, 0, w, h, 8, 8);
                g.setColor(new Color(EDGE));
                g.drawRoundRect(0, 0, w - 1, h - 1, 8, 8);
            }
            text(g, w, h, zh, latin, ink, -1, size);
        });
    }

    /** Text centred on a w x h canvas at the largest size up to `size` that fits; halo >= 0 rings it. */
    static void text(Graphics2D g, int w, int h, String zh, String latin, int ink, int halo, float size) {
        // Without a CJK font, the latin text is drawn in bold sans-serif.
        String t = Art.CJK != null ? zh : latin;
        Font base = Art.CJK != null ? Art.CJK : new Font(Font.SANS_SERIF, Font.BOLD, 12);
        Font font = base;
        Rectangle2D b = null;
        // Shrinks a point at a time until the visual bounds fit with a pixel to spare. If even
        // size 5 is too large, size 5 is used and overflows. size must be 5 or more: below it the
        // loop never runs and b stays null.
        for (float z = size; z >= 5; z--) {
            font = base.deriveFont(Font.BOLD, z);
            b = font.createGlyphVector(g.getFontRenderContext(), t).getVisualBounds();
            if (b.getWidth() <= w - 1 && b.getHeight() <= h - 1)
                break;
        }
        g.setFont(font);
        // Subtracting the bounds' own x and y centres the drawn glyphs rather than the baseline. A
        // word 20 wide, with bounds at x 1 on a 30-wide canvas, starts at 4.
        float x = (float) ((w - b.getWidth()) / 2 - b.getX()), y = (float) ((h - b.getHeight()) / 2 - b.getY());
        if (halo >= 0) {
            g.setColor(new Color(halo));
            // The halo is the text redrawn at the surrounding offsets before the ink goes on top.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    g.drawString(t, x + dx, y + dy);
        }
        g.setColor(new Color(ink));
        g.drawString(t, x, y);
    }

    // ---------------------------------------------------------------- the world map

    /**
     * Places of the map nodes in the world map picture (NpcMap.nMapAddress: map n is drawn at
     * screen (79 + x, 6 + y)); -1 for the maps it does not show.
     */
    static final String ADDRESS = "-1 -1 44 90 27 90 12 90 12 106 12 122 27 122 27 138 27 154 44 122 44 106 73 73 88 73 "
            + "104 73 88 57 104 90 104 106 104 57 73 90 88 90 104 122 73 106 73 122 73 138 73 154 88 138 73 57 73 57 "
            + "73 42 73 42 58 42 43 42 27 42 27 42 27 25 27 57 88 42 88 25 88 8 73 8 104 8 104 25 119 25 119 9 119 9 "
            + "119 9 119 9 134 9 134 9 134 9 134 25 134 42 149 73 149 90 149 106 149 106 149 122 134 138 73 8 73 8 73 8 "
            + "-1 -1 -1 -1 -1 -1";

    /**
     * The world map (uiSTRole frame 20, part 0, drawn centred at screen (160, 93)): the lands,
     * roads between neighbouring maps (Maps.moves), a node per map, the villages marked red.
     */
    static int worldMap(Pack p) {
        // There is one x y pair per map, 128 numbers for 64 maps. The split is on single spaces,
        // so the pieces must keep exactly one space between numbers.
        String[] v = ADDRESS.trim().split(" ");
        int[][] at = new int[Pack.MAPS][];
        for (int m = 0; m < Pack.MAPS; m++) {
            int x = Integer.parseInt(v[2 * m]), y = Integer.parseInt(v[2 * m + 1]);
            // Screen (79 + x, 6 + y) in a 168 x 164 picture whose top-left is at screen (76, 11).
            at[m] = x < 0 ? null : new int[] {x + 3, y - 5};
        }
        int[][] moves = Maps.moves();
        return p.art.sheet("worldmap2", -1, 168).painted(168, 164, g -> {
            g.setColor(new Color(0x8fb070));
            g.fillRect(0, 0, 168, 164);
            // Each map's land round its node, as Maps gives it ground: snow, sand, rock, sea coast.
            for (int m = 0; m < Pack.MAPS; m++)
                if (at[m] != null) {
                    // The first matching range sets the ground; -1 leaves the picture's green.
                    int land = m >= 21 && m <= 25 || m == 36 ? 0xeef2f8 : m >= 43 && m <= 50 ? 0xe2cc86
                            : m >= 51 && m <= 55 ? 0x6a9ad0 : m >= 14 && m <= 20 || m >= 32 && m <= 34 || m >= 56
                            ? 0x9a8a78 : -1;
                    if (land >= 0) {
                        g.setColor(new Color(land));
                        g.fillOval(at[m][0] - 13, at[m][1] - 13, 26, 26);
                    }
                }
            g.setColor(new Color(0x5a4a3a));
            for (int m = 0; m < Pack.MAPS; m++)
                for (int d = 0; d < 4; d++) {
                    int n = moves[m][d];
                    // Exit 0, out-of-range exits and exits to unshown maps draw nothing. A two-way
                    // exit draws its road twice, over the same line.
                    if (at[m] != null && n > 0 && n < Pack.MAPS && at[n] != null)
                        g.drawLine(at[m][0], at[m][1], at[n][0], at[n][1]);
                }
            // Nodes go last, so they cover the roads' ends. Villages are red and larger, radius 5
            // against 3.
            for (int m = 0; m < Pack.MAPS; m++)
                if (at[m] != null) {
                    boolean village = GameTexts.VILLAGES.contains(m);
                    g.setColor(new Color(village ? 0xc83020 : 0x3a2a1a));
                    int r = village ? 5 : 3;
                    g.fillOval(at[m][0] - r, at[m][1] - r, 2 * r, 2 * r);
                }
        });
    }
}

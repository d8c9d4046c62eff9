package yc.packs;

/**
 * The art and UI sets of the start and the main menu: the menu set uiMenu (2: borders, tiles,
 * arrows, volume bar, cursors, dialog marks), the menu background (1, and 0 at boot), the main
 * menu's entry art and the sound screen's title (4, and 6 which loads but is never drawn), the
 * loading spinner (87), and the promotion screen's two pictures.
 */
final class StartMenus {
    private StartMenus() {
    }

    // Colours: light parchment panels carry the code's brown text (0x5a362c), the dark dialog
    // tile carries its white text; gold marks what can be pressed or is highlighted.
    static final int PARCHMENT = 0xe8d5a8, PAPER = 0xf3e6c4, DARK = 0x2b1d14, EDGE = 0x8a5a2c,
            CORNER = 0xc8962e, GOLD = 0xf0c040, INK = 0x3a1a00, NIGHT = 0x1e2a44;

    /** uiMenu frame numbers, as the code draws them. */
    static final int M_BORDER = 0, M_BORDER_POPUP = 1, M_BORDER_PANEL = 3, M_ARROWS = 4,
            M_TILE = 5, M_TILE_INNER = 7, M_TILE_DIALOG = 8, M_NAME_TAG = 9, M_MORE = 10,
            M_CURSOR_A = 11, M_CURSOR_B = 12, M_VOLUME = 15, M_POPUP_DECOR = 16;

    static void add(Pack p) {
        Frames f = p.frames;
        Art.Sheet menu = p.art.sheet("menu");

        // A frame for slots the code never draws (uiMenu 2, 6, 13, 14) and for UI set ids no part
        // has defined yet: they must exist and load. The menus' panel border (3) is Menus'.
        int spare = f.frame(Frames.part(menu.rect(8, 8, 0x808080), 0, 0));
        p.ui.fallback(spare);

        // Seventeen slots, 0..16. Any slot not set below keeps spare, including 3 and 16.
        int[] m = new int[17];
        java.util.Arrays.fill(m, spare);
        m[M_BORDER] = border(f, menu, 12, EDGE, CORNER);
        // The popup uses the same frame as the main border.
        m[M_BORDER_POPUP] = m[M_BORDER];
        m[M_ARROWS] = f.frame(
                Frames.part(menu.label(10, 12, GOLD, INK, "◀", "<"), 0, 0),
                Frames.part(menu.label(10, 12, GOLD, INK, "▶", ">"), 0, 0),
                Frames.part(menu.label(12, 10, GOLD, INK, "▲", "^"), 0, 0),
                Frames.part(menu.label(12, 10, GOLD, INK, "▼", "v"), 0, 0),
                Frames.part(Menus.cell(menu), 0, 0)); // item cell of the in-game menus
        // Tiles: the box painter steps by the region's size and drawUI centres each image on the
        // step point, so the part sits half a tile right and down.
        m[M_TILE] = f.frame(Frames.part(menu.rect(16, 16, PARCHMENT), 8, 8));
        // The 8, 8 offset is half the 16-pixel tile, so resize both together.
        m[M_TILE_INNER] = f.frame(Frames.part(menu.rect(16, 16, PAPER), 8, 8));
        m[M_TILE_DIALOG] = f.frame(Frames.part(menu.rect(16, 16, DARK), 8, 8));
        m[M_NAME_TAG] = f.frame(Frames.part(menu.round(6, 12, GOLD), 0, 4));
        m[M_MORE] = f.frame(Frames.part(menu.round(10, 10, GOLD), 0, 0),
                Frames.part(menu.rect(4, 4, DARK), 0, 0));
        m[M_CURSOR_A] = cursor(f, menu, 0xffe000);
        m[M_CURSOR_B] = cursor(f, menu, 0xffffff);
        // Volume bar: the code clips the fill from x-9, 5 pixels a level, and draws the arrows
        // 7 pixels below the bar's point, so the bar sits 7 pixels down.
        m[M_VOLUME] = f.frame(Frames.part(menu.rect(24, 12, 0x3a3a3a), 0, 7),
                Frames.part(menu.rect(20, 8, 0x50d050), 0, 7),
                Frames.part(menu.label(34, 14, 0x904030, "静音", "Mute"), 0, 7));
        // Set 2 holds all seventeen slots. The volume fill is 20 pixels at 5 a level, so it covers
        // four levels.
        p.ui.define(2).frames(m);

        // The menu background (set 1, drawn whole at the screen centre; set 0 is the same and only
        // loaded at boot).
        Art.Sheet title = p.art.sheet("title", -1, 320);
        // The title label sits 40 pixels above the centre of the background.
        int bg = f.frame(Frames.part(title.rect(320, 180, NIGHT), 0, 0),
                Frames.part(title.label(140, 34, 0x34507a, "主菜单", "Main menu"), 0, -40));
        p.ui.define(1).frames(bg);
        // Sets 0 and 1 share one frame, and UiSets writes their equal bytes only once.
        p.ui.define(0).frames(bg);

        // Main-menu entries (set 4): only the highlighted entry is drawn, at (160, 155) between
        // arrows at y 164, so it sits 6 pixels lower. Entry 5 (exit) shows frame 6, frame 5 is the
        // "more games" entry of the other menu variant, and frame 7 is the sound screen's title.
        Art.Sheet start = p.art.sheet("start");
        String[][] entries = {{"新游戏", "New game"}, {"读取进度", "Load"}, {"游戏设置", "Options"},
            {"游戏帮助", "Help"}, {"关于游戏", "About"}, {"更多游戏", "More games"},
            {"退出游戏", "Exit"}};
        // Eight frames: the seven entries, then the sound screen's title at index 7.
        int[] a = new int[entries.length + 1];
        for (int i = 0; i < entries.length; i++)
            a[i] = f.frame(Frames.part(start.label(84, 24, GOLD, INK, entries[i][0], entries[i][1]), 0, 6));
        a[entries.length] = f.frame(Frames.part(start.label(100, 22, EDGE, "音乐音量", "Music volume"), 0, 0));
        p.ui.define(4).frames(a);
        // Set 6 gets the same table as set 4, so its bytes match and UiSets stores it at set 4's
        // offset.
        p.ui.define(6).frames(a);

        // Loading spinner (set 87): four frames, a lit square stepping along four dim ones.
        int dim = menu.rect(8, 8, 0x6b4e2e), lit = menu.rect(8, 8, 0xffd040);
        int[] spin = new int[4];
        for (int i = 0; i < 4; i++) {
            int[] parts = new int[4];
            for (int k = 0; k < 4; k++)
                parts[k] = Frames.part(k == i ? lit : dim, -18 + 12 * k, 0);
            spin[i] = f.frame(parts);
        }
        p.ui.define(87).frames(spin);

        // Promotion screen (state 108): two pictures drawn top-left at (64, 0); the text starts
        // right of them and the scrolling notice just below them.
        p.picture("push/push1.png", 80, 110, 0x2e6bb0, "推荐游戏一", "Game 1");
        p.picture("push/push2.png", 80, 110, 0xb04a2e, "推荐游戏二", "Game 2");
    }

    /**
     * A box border for the box painter (MainDisp.drawFrame): corners 0..3 (top-left, top-right,
     * bottom-right, bottom-left) at the box corners, edges 4 (top), 5 (left), 6 (bottom), 7 (right)
     * repeated every `step` pixels. Parts are shifted so they lie inside the box.
     */
    static int border(Frames f, Art.Sheet s, int step, int edge, int corner) {
        int c = s.round(step, step, corner);
        int h = s.rect(step, 3, edge), v = s.rect(3, step, edge);
        // k is half the step (6 for 12), so a corner centred k in from each box corner lies
        // inside, and an odd step rounds down. The 3-pixel edges sit 1 in at the top and left and
        // 2 in at the bottom and right.
        int k = step / 2;
        return f.frame(Frames.part(c, k, k), Frames.part(c, -k, k), Frames.part(c, -k, -k),
                Frames.part(c, k, -k), Frames.part(h, k, 1), Frames.part(v, 1, k),
                Frames.part(h, k, -2), Frames.part(v, -2, k));
    }

    /** A cell cursor: four corner marks round a 20-pixel cell. */
    static int cursor(Frames f, Art.Sheet s, int colour) {
        int r = s.rect(4, 4, colour);
        // A 4-pixel mark centred 9 from the middle spans 7..11, across the 20-pixel cell's edge at
        // 10.
        return f.frame(Frames.part(r, -9, -9), Frames.part(r, 9, -9), Frames.part(r, 9, 9),
                Frames.part(r, -9, 9));
    }
}

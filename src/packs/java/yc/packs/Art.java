package yc.packs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;
import javax.imageio.ImageIO;

/**
 * The image sheets /N.png and their regions (the game's nDrawPos table: two words per region,
 * MainDisp.drawImg). Placeholder art: every region is one solid rectangle or rounded rectangle,
 * optionally with a word on it. Regions are packed onto their sheet as they are added; sheet
 * numbers are given out when the packs are written (pinned numbers first, then the rest in the
 * order the sheets were made), so a later part may pin a sheet to a number the code special-cases
 * (Fin_GetXY looks at sheets 4, 5 and 6).
 */
final class Art {
    static final int RECT = 0, ROUND = 1;
    /** Region transforms as drawImg reads them (0 none, 1 rot 270, 2 rot 180, 3 rot 90, 4 mirror). */
    static final int MIRROR = 4;

    final class Sheet {
        final String name;
        final int pinned;
        final Sheet base;
        final IntUnaryOperator recolour;
        int id = -1;
        final int maxW;
        int w, h, cx, cy, rowH;
        final List<Region> regions = new ArrayList<>();

        Sheet(String name, int pinned, int maxW, Sheet base, IntUnaryOperator recolour) {
            this.name = name;
            this.pinned = pinned;
            this.maxW = maxW;
            this.base = base;
            this.recolour = recolour;
        }

        /** The sheet number; valid once the packs are being written. */
        int id() {
            if (id < 0)
                throw new IllegalStateException("sheet " + name + " has no number yet");
            return id;
        }

        /** A plain rectangle region; returns its region id. */
        int rect(int w, int h, int fill) {
            return add(RECT, w, h, fill, null, null, -1);
        }

        /** A rounded rectangle with a word (zh, or latin when no CJK font is found). */
        int label(int w, int h, int fill, String zh, String latin) {
            return add(ROUND, w, h, fill, zh, latin, -1);
        }

        int label(int w, int h, int fill, int ink, String zh, String latin) {
            return add(ROUND, w, h, fill, zh, latin, ink);
        }

        int round(int w, int h, int fill) {
            return add(ROUND, w, h, fill, null, null, -1);
        }

        /** A region drawn by its own painter (given a w x h canvas), for art plain shapes can't make. */
        int painted(int w, int h, java.util.function.Consumer<Graphics2D> painter) {
            // Shape and fill are ignored here, because paint hands the whole region to the painter
            // and returns.
            int id = add(RECT, w, h, 0, null, null, -1);
            regionList.get(id).painter = painter;
            return id;
        }

        int add(int shape, int w, int h, int fill, String zh, String latin, int ink) {
            // A variant has no regions of its own; writePngs paints the base's regions with the
            // variant's recolour.
            if (base != null)
                throw new IllegalStateException("variant sheet " + name + " takes its base's layout");
            // A row wraps only if it already holds a region (cx > 0), so a region wider than maxW
            // still gets placed, alone on its row. Regions and rows are one pixel apart. With maxW
            // 256 and 100-wide regions, x is 0, then 101, and the third (202 + 100 > 256) starts a
            // new row at rowH + 1.
            if (cx > 0 && cx + w > maxW) {
                cx = 0;
                cy += rowH + 1;
                rowH = 0;
            }
            // Region ids count across all sheets, and each id is that region's pair of words in
            // nDrawPos.
            Region r = new Region(regionList.size(), this, cx, cy, w, h, 0);
            r.shape = shape;
            r.fill = fill;
            r.zh = zh;
            r.latin = latin;
            r.ink = ink;
            cx += w + 1;
            rowH = Math.max(rowH, h);
            this.w = Math.max(this.w, r.x + w);
            this.h = Math.max(this.h, r.y + h);
            regions.add(r);
            regionList.add(r);
            return r.index;
        }
    }

    static final class Region {
        final int index;
        final Sheet sheet;
        final int x, y, w, h, transform;
        int shape, fill, ink = -1;
        String zh, latin;
        java.util.function.Consumer<Graphics2D> painter;

        Region(int index, Sheet sheet, int x, int y, int w, int h, int transform) {
            this.index = index;
            this.sheet = sheet;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.transform = transform;
        }
    }

    final List<Sheet> sheets = new ArrayList<>();
    final List<Region> regionList = new ArrayList<>();

    /** A new sheet, numbered when written; regions wrap to a new row past maxW pixels. */
    Sheet sheet(String name) {
        return sheet(name, -1, 256);
    }

    Sheet sheet(String name, int pinnedId, int maxW) {
        Sheet s = new Sheet(name, pinnedId, maxW, null, null);
        sheets.add(s);
        return s;
    }

    /**
     * A sheet with exactly the base sheet's layout, its fills passed through recolour: what a UI
     * variant set (the equipment skins, replaceUI) needs, since it borrows the base set's regions.
     */
    Sheet variant(Sheet base, String name, IntUnaryOperator recolour) {
        Sheet s = new Sheet(name, -1, base.maxW, base, recolour);
        sheets.add(s);
        return s;
    }

    /** Another region over the same pixels drawn with a transform (e.g. MIRROR). */
    int turned(int region, int transform) {
        Region r = regionList.get(region);
        // The new region shares the original's sheet, place and size and adds no pixels to the
        // sheet.
        Region t = new Region(regionList.size(), r.sheet, r.x, r.y, r.w, r.h, transform);
        regionList.add(t);
        return t.index;
    }

    Region region(int id) {
        return regionList.get(id);
    }

    /** Numbers the sheets: pinned ones keep theirs, the others fill the free numbers in order. */
    void number() {
        // There are 256 numbers because drawPos puts the sheet number in the top byte.
        boolean[] used = new boolean[256];
        for (Sheet s : sheets)
            if (s.pinned >= 0) {
                if (used[s.pinned])
                    throw new IllegalStateException("sheet number " + s.pinned + " pinned twice");
                used[s.pinned] = true;
                s.id = s.pinned;
            }
        int next = 0;
        for (Sheet s : sheets)
            if (s.pinned < 0) {
                while (used[next])
                    next++;
                used[next] = true;
                s.id = Bin.check(next, 0, 255, "sheet number");
            }
        // Numbers must run 0..count-1 with no gaps, so a pinned number above the count of unpinned
        // sheets fails here.
        for (int i = 0; i < sheetCount(); i++)
            if (!used[i])
                throw new IllegalStateException("no sheet numbered " + i + ": a gap stops resetDib");
    }

    /**
     * This is one past the highest number. Before number() every id is -1, which gives 0.
     */
    int sheetCount() {
        int n = 0;
        for (Sheet s : sheets)
            n = Math.max(n, s.id + 1);
        return n;
    }

    /** nDrawPos: per region, sheet | srcX+2048 | srcY+2048, then transform | width | height. */
    int[] drawPos() {
        Bin.check(regionList.size(), 1, 2047, "region count");
        int[] v = new int[regionList.size() * 2];
        for (Region r : regionList) {
            Bin.check(r.x, 0, 2047, "region x");
            Bin.check(r.y, 0, 2047, "region y");
            // The +2048 puts x and y (0..2047) in 2048..4095, 12 bits each. Sheet 3, x 10, y 20
            // gives 3 << 24 | 2058 << 12 | 2068 = 58763284.
            v[r.index * 2] = r.sheet.id() << 24 | (r.x + 2048) << 12 | (r.y + 2048);
            v[r.index * 2 + 1] = r.transform << 24 | Bin.check(r.w, 1, 4095, "region w") << 12
                    | Bin.check(r.h, 1, 4095, "region h");
        }
        return v;
    }

    void writePngs(File outDir) throws IOException {
        for (Sheet s : sheets) {
            // A variant draws its base's regions at the same places and is saved under its own
            // number.
            Sheet layout = s.base != null ? s.base : s;
            // An empty sheet has w and h of 0, which BufferedImage rejects, so it gets 1 x 1.
            BufferedImage img = new BufferedImage(Math.max(1, layout.w), Math.max(1, layout.h),
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            for (Region r : layout.regions)
                paint(g, r, s.recolour == null ? r.fill : s.recolour.applyAsInt(r.fill));
            g.dispose();
            // number() must have run, or id() throws.
            ImageIO.write(img, "png", new File(outDir, s.id() + ".png"));
        }
    }

    /** One placeholder picture of w x h: a rounded rectangle with a word, as a PNG file. */
    static void writePicture(File f, int w, int h, int fill, String zh, String latin)
            throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Region r = new Region(0, null, 0, 0, w, h, 0);
        r.shape = ROUND;
        r.zh = zh;
        r.latin = latin;
        paint(g, r, fill);
        g.dispose();
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    private static void paint(Graphics2D g, Region r, int fill) {
        if (r.painter != null) {
            // The painter gets a graphics moved to the region's corner and clipped to it, so it
            // draws in 0..w, 0..h. Recolour never reaches it.
            Graphics2D c = (Graphics2D) g.create(r.x, r.y, r.w, r.h);
            c.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            c.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            r.painter.accept(c);
            c.dispose();
            return;
        }
        // The clip keeps antialiased edges and an oversized word inside the region. It is cleared
        // at the end.
        g.setClip(r.x, r.y, r.w, r.h);
        g.setColor(new Color(fill));
        // Sides under 6 px are drawn square. The arc is at most 10 and at most half the shorter
        // side, so 14 x 10 gives 5.
        if (r.shape == ROUND && r.w >= 6 && r.h >= 6) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int arc = Math.min(10, Math.min(r.w, r.h) / 2);
            g.fillRoundRect(r.x, r.y, r.w, r.h, arc, arc);
        } else {
            g.fillRect(r.x, r.y, r.w, r.h);
        }
        String word = CJK != null ? r.zh : r.latin;
        if (word != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(r.ink >= 0 ? r.ink : inkOn(fill)));
            // The largest size whose drawn letters (not the font's line box) fit the region.
            Font base = CJK != null ? CJK : new Font(Font.SANS_SERIF, Font.BOLD, 12);
            Font font = base;
            Rectangle2D b = null;
            // If even size 6 doesn't fit, the loop ends at 6 and the clip cuts the word.
            for (int size = 22; size >= 6; size--) {
                font = base.deriveFont((float) size);
                b = font.createGlyphVector(g.getFontRenderContext(), word).getVisualBounds();
                if (b.getWidth() <= r.w - 4 && b.getHeight() <= r.h - 4)
                    break;
            }
            g.setFont(font);
            // This centres the glyphs' visual box. getX and getY are offsets from the pen and
            // baseline, and getY is negative above the baseline.
            float tx = (float) (r.x + (r.w - b.getWidth()) / 2 - b.getX());
            float ty = (float) (r.y + (r.h - b.getHeight()) / 2 - b.getY());
            g.drawString(word, tx, ty);
        }
        g.setClip(null);
    }

    /** Black words on light fills, white words on dark ones. */
    static int inkOn(int fill) {
        // Weights are per thousand. 0xffe040 gives (255*299 + 224*587 + 64*114) / 1000 = 215, so
        // black ink.
        int lum = ((fill >> 16 & 0xff) * 299 + (fill >> 8 & 0xff) * 587 + (fill & 0xff) * 114) / 1000;
        return lum > 140 ? 0x000000 : 0xffffff;
    }

    /** A font that draws Chinese, or null (then the Latin words are drawn). */
    static final Font CJK = findCjkFont();

    private static Font findCjkFont() {
        for (String name : new String[] {"WenQuanYi Micro Hei", "Dialog"}) {
            Font f = new Font(name, Font.PLAIN, 12);
            // canDisplayUpTo returns -1 only when every character can be drawn.
            if (f.canDisplayUpTo("新游戏退出免费下载") == -1)
                return f;
        }
        System.err.println("PackBuilder: no CJK font found, drawing Latin words on the art");
        return null;
    }
}

/*
 * Draws with the J2ME-style Graphics onto a 64 x 48 bitmap and checks the result through ink, the
 * bounding box of the non-white pixels. The tests cover anchor placement for text, images and
 * regions, the eight region transforms, clip replacement, added-up translation, one-pixel-larger
 * outlines, arc direction and alpha in drawRGB. clear() erases the bitmap to white before each
 * drawing that is measured.
 */
package sevn.android.api.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest
{
    private static final int RED = 0xffff0000;
    private static final int WHITE = 0xffffffff;
    private static final int BLACK = 0xff000000;

    private final Bitmap screen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    private final Graphics g = new Graphics(new Canvas(screen));

    /** Left, top, right and bottom (exclusive) of the pixels that are not white. */
    private String ink()
    {
        // Left and top start beyond the 64 x 48 bitmap and right and bottom start at -1, so a
        // blank screen gives 99,99,-1,-1 and every ink pixel pulls the box in.
        int l = 99, t = 99, r = -1, b = -1;
        for(int y = 0; y < screen.getHeight(); y++)
            for(int x = 0; x < screen.getWidth(); x++)
                if(screen.getPixel(x, y) != WHITE)
                {
                    l = Math.min(l, x);
                    t = Math.min(t, y);
                    // Right and bottom are one past the last ink pixel, so a 4 x 2 image at (10,
                    // 10) gives 10,10,14,12.
                    r = Math.max(r, x + 1);
                    b = Math.max(b, y + 1);
                }
        return l + "," + t + "," + r + "," + b;
    }

    private void clear()
    {
        screen.eraseColor(WHITE);
    }

    @Test
    public void drawStringAnchorsPlaceTheLineBox()
    {
        // A CJK glyph fills the 12 x 12 line box, so every anchor point of one box gives one spot.
        clear();
        // Anchor 0 is drawn first, and its ink becomes the reference box.
        g.drawString("\u4e2d", 20, 10, 0);
        String box = ink();
        // Each row names a different point of the same 12 x 12 box. HCENTER at x 26 is 20 + 12 /
        // 2, (32, 22) is the far corner for BOTTOM|RIGHT, and BASELINE uses y 10 plus the font's
        // baseline offset.
        int[][] anchored = {
            {20, 10, Graphics.TOP | Graphics.LEFT},
            {26, 10, Graphics.TOP | Graphics.HCENTER},
            {32, 22, Graphics.BOTTOM | Graphics.RIGHT},
            {20, 10 + Font.getFont(0, 0, Font.SIZE_SMALL).baseline, Graphics.BASELINE | Graphics.LEFT},
        };
        for(int[] a : anchored)
        {
            clear();
            g.drawString("\u4e2d", a[0], a[1], a[2]);
            assertEquals("anchor " + a[2], box, ink());
        }
        String[] e = box.split(",");
        // The glyph's ink may sit inside the box from 20..32 by 10..22 but must not spill past it.
        assertTrue(box, Integer.parseInt(e[0]) >= 20 && Integer.parseInt(e[2]) <= 32);
        assertTrue(box, Integer.parseInt(e[1]) >= 10 && Integer.parseInt(e[3]) <= 22);
    }

    @Test
    public void drawImageAndDrawgifAnchors()
    {
        // A solid 4 x 2 red image. With anchor 0 it covers 10..14 by 10..12. HCENTER|VCENTER
        // subtracts half of each side (2 and 1), giving 8,9. RIGHT|BOTTOM on drawgif subtracts the
        // whole size, giving 6,8.
        Image img = Image.createRGBImage(new int[] {RED, RED, RED, RED, RED, RED, RED, RED}, 4, 2, true);
        clear();
        g.drawImage(img, 10, 10, 0);
        assertEquals("10,10,14,12", ink());
        clear();
        g.drawImage(img, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals("8,9,12,11", ink());
        clear();
        g.drawgif(img.bitmap, 10, 10, Graphics.RIGHT | Graphics.BOTTOM);
        assertEquals("6,8,10,10", ink());
    }

    @Test
    public void drawRegionTransformsAndAnchorsTheTurnedRegion()
    {
        // Source region 3 x 2 at (1, 1) of a 5 x 4 image: a b c / d e f, each a colour.
        int[] colours = {0xff000011, 0xff000022, 0xff000033, 0xff000044, 0xff000055, 0xff000066};
        int[] rgb = new int[20];
        // Region pixel i goes to row 1 + i / 3 and column 1 + i % 3 of the 5-wide image. For
        // example, i = 4 (e) lands at index 2 * 5 + 2 = 12.
        for(int i = 0; i < 6; i++)
            rgb[(1 + i / 3) * 5 + 1 + i % 3] = colours[i];
        Image img = Image.createRGBImage(rgb, 5, 4, true);
        // Expected pixels are listed row by row, with / between rows and one entry per transform
        // 0..7. The last four entries swap width and height to 2 x 3.
        String[] expected = {"abc/def", "def/abc", "cba/fed", "fed/cba", "ad/be/cf", "da/eb/fc", "cf/be/ad", "fc/eb/da"};
        for(int t = 0; t < 8; t++)
        {
            clear();
            // Anchored BOTTOM|RIGHT at (30, 20), the turned region must end exactly there. Its
            // top-left is therefore 30 - w by 20 - h, whichever way it faces.
            g.drawRegion(img, 1, 1, 3, 2, t, 30, 20, Graphics.BOTTOM | Graphics.RIGHT);
            String[] rows = expected[t].split("/");
            int w = rows[0].length();
            StringBuilder got = new StringBuilder();
            for(int y = 0; y < rows.length; y++)
            {
                for(int x = 0; x < w; x++)
                {
                    // binarySearch works because colours is sorted ascending. A pixel that is none
                    // of the colours shows as ?.
                    int i = java.util.Arrays.binarySearch(colours, screen.getPixel(30 - w + x, 20 - rows.length + y));
                    got.append(i < 0 ? '?' : (char)('a' + i));
                }
                got.append(y < rows.length - 1 ? "/" : "");
            }
            assertEquals("transform " + t, expected[t], got.toString());
            assertEquals("transform " + t, (30 - w) + "," + (20 - rows.length) + ",30,20", ink());
        }
    }

    @Test
    public void setClipReplacesTheClip()
    {
        clear();
        g.setClip(10, 10, 5, 5);
        g.setColor(0);
        g.fillRect(0, 0, 64, 48);
        assertEquals("10,10,15,15", ink());
        // A wider clip is not cut by the first one.
        g.setClip(0, 0, 64, 2);
        // Pixel (63, 1) turning black shows the new 64 x 2 strip is drawn beyond the old 10..15
        // clip. Pixel (12, 5) lies outside the strip, so it stays white.
        g.fillRect(0, 0, 64, 48);
        assertEquals(BLACK, screen.getPixel(63, 1));
        assertEquals(WHITE, screen.getPixel(12, 5));
    }

    @Test
    public void translateAddsUpAndMovesClipAndDrawing()
    {
        clear();
        g.translate(10, 5);
        g.translate(2, 3);
        // The translations add up to (12, 8), so the 4 x 4 clip covers 12..16 by 8..12 and the
        // oversized fill is cut to it.
        g.setClip(0, 0, 4, 4);
        // The top byte of a colour is ignored: colours are opaque.
        g.setColor(0x12345678);
        g.fillRect(-5, -5, 20, 20);
        assertEquals("12,8,16,12", ink());
        assertEquals(0xff345678, screen.getPixel(12, 8));
    }

    @Test
    public void outlinesAreOnePixelLongerLikeJ2me()
    {
        clear();
        g.setColor(0xff0000);
        // A 3 x 2 drawRect covers 4 x 3 pixels, 2..6 by 2..5, and leaves its inside pixel (3, 3)
        // white.
        g.drawRect(2, 2, 3, 2);
        assertEquals("2,2,6,5", ink());
        assertEquals(WHITE, screen.getPixel(3, 3));
        clear();
        // The line includes both endpoints, so 9,7 to 3,1 inks x 3..9 and y 1..7, which gives the
        // box 3,1,10,8.
        g.drawLine(9, 7, 3, 1);
        assertEquals("3,1,10,8", ink());
        assertEquals(RED, screen.getPixel(9, 7));
        assertEquals(RED, screen.getPixel(3, 1));
    }

    @Test
    public void fillArcTurnsCounterClockwise()
    {
        clear();
        // Angle 0 is at three o'clock and a positive 90 turns toward twelve, so only the
        // upper-right quarter, at (15, 4), is filled. The lower-right (15, 15) and the upper-left
        // (4, 4) stay white.
        g.fillArc(0, 0, 20, 20, 0, 90);
        assertEquals(BLACK, screen.getPixel(15, 4));
        assertEquals(WHITE, screen.getPixel(15, 15));
        assertEquals(WHITE, screen.getPixel(4, 4));
    }

    @Test
    public void drawRgbBlendsAlphaOnlyWhenAsked()
    {
        // The pixels are fully transparent, opaque green and half-alpha blue. With a width of 3,
        // the fourth value is never read.
        int[] rgb = {0x00000000, 0xff00ff00, 0x800000ff, 0};
        clear();
        g.drawRGB(rgb, 0, 4, 1, 1, 3, 1, true);
        // With alpha on, the transparent pixel leaves white. Blue at 0x80 over white leaves green
        // near 255 * (1 - 128 / 255) = 0x7f, within 2.
        assertEquals(WHITE, screen.getPixel(1, 1));
        assertEquals(0xff00ff00, screen.getPixel(2, 1));
        assertEquals(0x7f, screen.getPixel(3, 1) >> 8 & 0xff, 2);
        // With alpha off, the top byte is ignored: 0x00000000 draws opaque black and 0x800000ff
        // draws opaque blue.
        g.drawRGB(rgb, 0, 4, 1, 2, 3, 1, false);
        assertEquals(BLACK, screen.getPixel(1, 2));
        assertEquals(0xff0000ff, screen.getPixel(3, 2));
    }
}

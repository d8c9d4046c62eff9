/*
 * Pins the small system font at 12 pixels high, with each CJK character exactly as wide as the
 * font is high, so three characters measure 3 x 12 = 36 pixels.
 */
package sevn.android.api.lcdui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontTest
{
    @Test
    public void smallFontIsTwelvePixelsAndCjkGlyphsAreSquare()
    {
        // MainDisp.splitString counts a CJK character as one font height wide.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        assertEquals(12, font.getHeight());
        assertEquals(12, font.charWidth('\u4e2d'));
        assertEquals(36, font.stringWidth("\u4e2d\u6587\u5b57"));
    }
}

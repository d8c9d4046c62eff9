package sevn.android.api.lcdui;

import android.graphics.Paint;

/**
 * The J2ME font over a Paint. The logical screen is 320x180, so the small font is 12 px: a CJK
 * glyph is 12 px wide and the game's layouts count one font height per CJK character.
 */
public class Font
{
    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int SIZE_SMALL = 8;

    /**
     * The one shared instance. Its Paint is never drawn with directly; Graphics copies it.
     */
    private static final Font SMALL = new Font(12);

    /** Holds the text size; Graphics copies it for drawing. */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels from the top of a line to its baseline. */
    final int baseline;
    private final int height;

    private Font(int size)
    {
        paint.setTextSize(size);
        height = size;
        // A CJK glyph fills about 0.88 of the em above the baseline and 0.12 below, so the em box
        // is the line: its top is the TOP anchor and its bottom the BOTTOM anchor.
        baseline = Math.round(size * 0.88f);
    }

    /**
     * The game asks only for the small plain system font, so every face, style and size gives
     * that one font.
     */
    public static Font getFont(int face, int style, int size)
    {
        return SMALL;
    }

    public int stringWidth(String str)
    {
        // Rounded to whole pixels, so a string's width can differ from the sum of its charWidths.
        return Math.round(paint.measureText(str));
    }

    public int charWidth(char ch)
    {
        return Math.round(paint.measureText(String.valueOf(ch)));
    }

    public int getHeight()
    {
        return height;
    }
}

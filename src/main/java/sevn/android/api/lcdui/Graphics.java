package sevn.android.api.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The J2ME drawing calls over an android.graphics.Canvas. Colours are opaque RGB, the translation
 * is kept here and added to every coordinate, and setClip replaces the clip. Shapes and images are
 * drawn without smoothing, so they land on whole pixels as on the phone.
 */
public class Graphics
{
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    /** Sprite transforms of drawRegion; the code passes their values. */
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    private final Canvas canvas;
    /** The canvas's save count with no clip of ours. */
    private final int unclipped;
    /**
     * Flags 0: no anti-aliasing, which is what keeps shapes on whole pixels.
     */
    private final Paint paint = new Paint(0);
    private final Paint textPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private int color = 0xff000000;
    private Font font;
    private int tx;
    private int ty;

    public Graphics(Canvas canvas)
    {
        this.canvas = canvas;
        // setClip restores to this count before it clips, so clips replace one another instead of
        // intersecting.
        unclipped = canvas.getSaveCount();
        paint.setColor(color);
        setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The bottom row stays 0 0 1, so the matrix drawRegion builds is always affine.
        values[8] = 1;
    }

    /**
     * Takes the low 24 bits as RGB; the top byte is ignored, so -1 is white.
     */
    public void setColor(int rgb)
    {
        // For example, 0x123456 and 0x00123456 both become 0xff123456.
        color = rgb | 0xff000000;
        paint.setColor(color);
        textPaint.setColor(color);
    }

    public void setColor(int red, int green, int blue)
    {
        setColor((red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff);
    }

    public void setFont(Font font)
    {
        this.font = font;
        // set copies the colour as well, so the current colour is applied again after it.
        textPaint.set(font.paint);
        textPaint.setColor(color);
    }

    /**
     * Moves the origin by (x, y) on top of any earlier translation.
     */
    public void translate(int x, int y)
    {
        tx += x;
        ty += y;
    }

    /**
     * Replaces the clip with the rectangle, given in translated coordinates.
     */
    public void setClip(int x, int y, int width, int height)
    {
        // Drops the previous clip. The save puts back a level that the next setClip will restore
        // away.
        canvas.restoreToCount(unclipped);
        canvas.save();
        // The translation is applied now; a later translate does not move this clip.
        canvas.clipRect(x + tx, y + ty, x + tx + width, y + ty + height);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        // Nothing is drawn for a zero or negative size. drawRect still accepts zero and draws 1 px
        // lines.
        if(width <= 0 || height <= 0)
            return;
        canvas.drawRect(x + tx, y + ty, x + tx + width, y + ty + height, paint);
    }

    /**
     * Outlines width + 1 by height + 1 pixels, as J2ME does.
     */
    public void drawRect(int x, int y, int width, int height)
    {
        if(width < 0 || height < 0)
            return;
        // drawRect(0, 0, 3, 2) covers x 0..3 and y 0..2, which is 4 x 3 pixels.
        fillRect(x, y, width + 1, 1);
        fillRect(x, y + height, width + 1, 1);
        fillRect(x, y, 1, height + 1);
        fillRect(x + width, y, 1, height + 1);
    }

    /**
     * Draws the line with both end pixels: a hairline leaves out one end pixel, so both ends are
     * also drawn as points at their centres.
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        canvas.drawLine(x1 + tx, y1 + ty, x2 + tx, y2 + ty, paint);
        // The +0.5 puts each point at the centre of its pixel, so exactly that pixel is set.
        canvas.drawPoint(x1 + tx + 0.5f, y1 + ty + 0.5f, paint);
        canvas.drawPoint(x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
    }

    /**
     * Fills the pie of the ellipse in the rectangle; angles in degrees, 0 at three o'clock and
     * counter-clockwise as in J2ME (Android turns clockwise).
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        dst.set(x + tx, y + ty, x + tx + width, y + ty + height);
        // Both angles are negated: J2ME (0, 90) sweeps from three o'clock up to twelve, which is
        // Android's (0, -90).
        canvas.drawArc(dst, -startAngle, -arcAngle, true, paint);
    }

    /**
     * Anchor 0 means TOP|LEFT. TOP and BOTTOM are the font's line box, BASELINE the baseline.
     */
    public void drawString(String str, int x, int y, int anchor)
    {
        int left = left(x, font.stringWidth(str), anchor);
        int base;
        // BASELINE is tested first, so it wins over BOTTOM. With the 12 px font, TOP draws at y +
        // 11 and BOTTOM at y - 1.
        if((anchor & BASELINE) != 0)
            base = y;
        else if((anchor & BOTTOM) != 0)
            base = y - font.getHeight() + font.baseline;
        else
            base = y + font.baseline;
        canvas.drawText(str, left + tx, base + ty, textPaint);
    }

    public void drawImage(Image img, int x, int y, int anchor)
    {
        drawBitmap(img.bitmap, x, y, anchor);
    }

    /**
     * Draws an Android bitmap, the logo, with a J2ME anchor.
     */
    public void drawgif(Bitmap bitmap, int x, int y, int anchor)
    {
        drawBitmap(bitmap, x, y, anchor);
    }

    private void drawBitmap(Bitmap bitmap, int x, int y, int anchor)
    {
        // The Paint has no filtering, so unscaled bitmaps are copied pixel for pixel.
        canvas.drawBitmap(bitmap, left(x, bitmap.getWidth(), anchor) + tx,
                top(y, bitmap.getHeight(), anchor) + ty, paint);
    }

    /**
     * Draws the width x height region at (xSrc, ySrc) of img turned by transform; the anchor
     * applies to the turned region, which is height x width for transforms 4 to 7.
     */
    public void drawRegion(Image img, int xSrc, int ySrc, int width, int height, int transform,
            int x, int y, int anchor)
    {
        if(width <= 0 || height <= 0)
            return;
        // Relies on the constant numbering: only transforms 4..7 turn the region by a quarter,
        // which swaps its width and height.
        boolean swap = transform >= TRANS_MIRROR_ROT270;
        float dx = left(x, swap ? height : width, anchor) + tx;
        float dy = top(y, swap ? width : height, anchor) + ty;
        // Row 0 gives the destination x, row 1 the destination y, of a point (u, v) of the region.
        float a = 1, b = 0, c = 0, d = 0, e = 1, f = 0;
        switch(transform)
        {
        case TRANS_MIRROR_ROT180: e = -1; f = height; break;
        case TRANS_MIRROR: a = -1; c = width; break;
        case TRANS_ROT180: a = -1; c = width; e = -1; f = height; break;
        case TRANS_MIRROR_ROT270: a = 0; b = 1; d = 1; e = 0; break;
        case TRANS_ROT90: a = 0; b = -1; c = height; d = 1; e = 0; break;
        case TRANS_ROT270: a = 0; b = 1; d = -1; e = 0; f = width; break;
        case TRANS_MIRROR_ROT90: a = 0; b = -1; c = height; d = -1; e = 0; f = width; break;
        }
        values[0] = a;
        values[1] = b;
        // The anchored position goes into the translation column after the transform's own offset.
        values[2] = c + dx;
        values[3] = d;
        values[4] = e;
        values[5] = f + dy;
        matrix.setValues(values);
        src.set(xSrc, ySrc, xSrc + width, ySrc + height);
        // The destination is given in region coordinates from 0; the matrix alone places and turns
        // it.
        dst.set(0, 0, width, height);
        // save and restore keep the matrix from reaching later draws, while the clip from setClip
        // stays in force.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(img.bitmap, src, dst, paint);
        canvas.restore();
    }

    /**
     * Draws width x height pixels of rgbData from offset, rows scanlength apart; without
     * processAlpha every pixel is opaque.
     */
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
            int height, boolean processAlpha)
    {
        if(width <= 0 || height <= 0)
            return;
        // A new bitmap for each call, freed once drawn.
        Bitmap bitmap = Image.bitmapOf(rgbData, offset, scanlength, width, height, processAlpha);
        canvas.drawBitmap(bitmap, x + tx, y + ty, paint);
        bitmap.recycle();
    }

    private static int left(int x, int width, int anchor)
    {
        // HCENTER wins over RIGHT. Odd widths round toward the anchor: width 5 centred on x starts
        // at x - 2.
        if((anchor & HCENTER) != 0)
            return x - width / 2;
        if((anchor & RIGHT) != 0)
            return x - width;
        return x;
    }

    private static int top(int y, int height, int anchor)
    {
        if((anchor & VCENTER) != 0)
            return y - height / 2;
        if((anchor & BOTTOM) != 0)
            return y - height;
        return y;
    }
}

package sevn.android.api.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * The J2ME image over a Bitmap. Pixels go in and out as non-premultiplied 0xAARRGGBB ints.
 */
public class Image
{
    final Bitmap bitmap;

    private Image(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * Decodes the picture at path on the class path; throws IOException when it is missing or is
     * not a picture, as J2ME does.
     */
    public static Image createImage(String path) throws IOException
    {
        // A path without a leading "/" is looked up relative to this class's package, not from the
        // root.
        try (InputStream in = Image.class.getResourceAsStream(path))
        {
            if(in == null)
                throw new IOException(path + " not found");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it can't decode instead of throwing.
            if(bitmap == null)
                throw new IOException(path + " is not a picture");
            return new Image(bitmap);
        }
    }

    /**
     * A mutable image filled with white, as J2ME makes it.
     */
    public static Image createImage(int width, int height)
    {
        // A new ARGB_8888 bitmap starts transparent; the erase makes it white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        return new Image(bitmap);
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
    {
        // Offset 0 and scan length width, so rgb must hold at least width * height ints.
        return new Image(bitmapOf(rgb, 0, width, width, height, processAlpha));
    }

    /**
     * A bitmap of the w x h pixels of rgb from offset, rows scanlength apart; without processAlpha
     * every pixel is taken as opaque.
     */
    static Bitmap bitmapOf(int[] rgb, int offset, int scanlength, int w, int h, boolean processAlpha)
    {
        if(!processAlpha)
        {
            // The pixels are copied into a new array, so the caller's array keeps its alpha bytes.
            int[] opaque = new int[w * h];
            for(int j = 0; j < h; j++)
                for(int i = 0; i < w; i++)
                    opaque[j * w + i] = rgb[offset + j * scanlength + i] | 0xff000000;
            rgb = opaque;
            offset = 0;
            scanlength = w;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(rgb, offset, scanlength, 0, 0, w, h);
        return bitmap;
    }

    /**
     * A new Graphics drawing into this image, with no translation, the whole image as clip and
     * black as colour.
     */
    public Graphics getGraphics()
    {
        // A fresh Graphics each call, so translation and clip never carry over from an earlier
        // one.
        return new Graphics(new Canvas(bitmap));
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
    {
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }

    public int getWidth()
    {
        return bitmap.getWidth();
    }

    public int getHeight()
    {
        return bitmap.getHeight();
    }
}

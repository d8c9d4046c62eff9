/*
 * Checks Image in three ways: reading a region of an RGB image back with getRGB, drawing into a
 * fresh mutable image, and loading a picture that does not exist.
 */
package sevn.android.api.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest
{
    @Test
    public void getRgbGivesBackTheRgbImageRegion()
    {
        int[] rgb = {0xff102030, 0x00000000, 0xffabcdef, 0xff000000, 0xffffffff, 0xff0000ff};
        Image img = Image.createRGBImage(rgb, 3, 2, true);
        int[] out = new int[8];
        // Column 1..2 of both rows, into rows 3 ints apart from offset 1.
        img.getRGB(out, 1, 3, 1, 0, 2, 2);
        // Row 0 lands at out[1..2] and row 1 three ints later at out[4..5]; the fully transparent
        // pixel comes back as 0, and the slots left untouched stay 0.
        assertArrayEquals(new int[] {0, 0x00000000, 0xffabcdef, 0, 0xffffffff, 0xff0000ff, 0, 0}, out);
    }

    @Test
    public void mutableImageStartsWhiteAndTakesDrawing()
    {
        Image img = Image.createImage(4, 3);
        img.getGraphics().fillRect(1, 1, 2, 1);
        int[] out = new int[12];
        img.getRGB(out, 0, 4, 0, 0, 4, 3);
        assertEquals(0xffffffff, out[0]);
        // The index is y * 4 + x: 5 and 6 are (1,1) and (2,1) inside the filled rectangle, now
        // black; 7 is (3,1), just past it.
        assertEquals(0xff000000, out[5]);
        assertEquals(0xff000000, out[6]);
        assertEquals(0xffffffff, out[7]);
    }

    @Test(expected = IOException.class)
    public void missingPictureThrowsIOException() throws IOException
    {
        Image.createImage("/no/such.png");
    }
}

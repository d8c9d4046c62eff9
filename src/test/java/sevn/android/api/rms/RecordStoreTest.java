/*
 * Opens, fills, closes and reopens record stores while a GameActivity runs. It checks record
 * numbering, what reads back after reopening, the backing file in the app's files directory, and
 * that a deleted store is gone.
 */
package sevn.android.api.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ycgame.thorex.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest
{
    @Before
    public void startActivity()
    {
        Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void recordsAreNumberedFromOneAndOutliveClosing() throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("game", true);
        assertEquals(1, rs.getNextRecordID());
        // Offset 1 and length 3 store only {1, 2, 3} of the five bytes, as record 1.
        assertEquals(1, rs.addRecord(new byte[] {9, 1, 2, 3, 9}, 1, 3));
        assertEquals(2, rs.addRecord(new byte[0], 0, 0));
        assertEquals(3, rs.getNextRecordID());
        rs.closeRecordStore();

        rs = RecordStore.openRecordStore("game", false);
        assertEquals(3, rs.getNextRecordID());
        assertArrayEquals(new byte[] {1, 2, 3}, rs.getRecord(1));
        // The empty record 2 reads back as null.
        assertNull(rs.getRecord(2));
        rs.closeRecordStore();
        // A store named game is kept in the file rms-game.
        assertTrue(new File(GameActivity.getInstance().getFilesDir(), "rms-game").isFile());
    }

    @Test
    public void deletedStoreIsGoneAndStartsAgainFromOne() throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("game1", true);
        rs.addRecord(new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        RecordStore.deleteRecordStore("game1");
        try
        {
            RecordStore.openRecordStore("game1", false);
            // Reached only if opening the deleted store without create succeeds.
            throw new AssertionError("opened a deleted store");
        }
        catch(FileNotFoundException expected)
        {
        }
        // Created again after deletion, the store numbers its records from 1.
        assertEquals(1, RecordStore.openRecordStore("game1", true).getNextRecordID());
    }
}

package sevn.android.api.rms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import com.ycgame.thorex.GameActivity;

/**
 * The J2ME record store, kept as one file in the app's private storage so it outlives the
 * process. Records are numbered from 1, and every addRecord writes the file through. Failures
 * are IOExceptions; a missing store is a FileNotFoundException.
 */
public class RecordStore
{
    private final File file;
    private ArrayList<byte[]> records;

    private RecordStore(File file, ArrayList<byte[]> records)
    {
        this.file = file;
        this.records = records;
    }

    private static File fileOf(String name)
    {
        // getInstance has to be non-null, so no store can be opened before the activity's
        // onCreate.
        return new File(GameActivity.getInstance().getFilesDir(), "rms-" + name);
    }

    /**
     * Opens the store; a missing one is made empty when create is set, else it is an error.
     */
    public static RecordStore openRecordStore(String name, boolean create) throws IOException
    {
        File file = fileOf(name);
        ArrayList<byte[]> records = new ArrayList<byte[]>();
        RecordStore rs = new RecordStore(file, records);
        if(!file.exists())
        {
            if(!create)
                throw new FileNotFoundException("no record store " + name);
            // A new store is written at once, so the next open of this name finds it.
            rs.write();
            return rs;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
        {
            // File layout: record count, then each record's length and bytes, as big-endian ints.
            // A truncated file ends in an EOFException.
            for(int n = in.readInt(); n > 0; n--)
            {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                records.add(record);
            }
        }
        return rs;
    }

    public static void deleteRecordStore(String name) throws IOException
    {
        if(!fileOf(name).delete())
            throw new FileNotFoundException("no record store " + name);
    }

    /**
     * Adds numBytes of data from offset as a new record and returns its id.
     */
    public int addRecord(byte[] data, int offset, int numBytes) throws IOException
    {
        // Copied, so later changes to data don't reach the stored record.
        open().add(Arrays.copyOfRange(data, offset, offset + numBytes));
        write();
        // Records are only ever appended, so the new record's id is the new size: the third record
        // added gets 3.
        return records.size();
    }

    /**
     * A copy of the record, or null when it is empty, as J2ME gives.
     */
    public byte[] getRecord(int recordId) throws IOException
    {
        // Checks that the store is open before checking the id range.
        if(recordId < 1 || recordId > open().size())
            throw new IOException("no record " + recordId);
        byte[] record = records.get(recordId - 1);
        // A copy, so the caller can't change the stored record.
        return record.length == 0 ? null : record.clone();
    }

    /**
     * One past the highest id given; records are never deleted one by one, so ids have no gaps.
     */
    public int getNextRecordID() throws IOException
    {
        return open().size() + 1;
    }

    public void closeRecordStore() throws IOException
    {
        open();
        // null marks the store closed. There is nothing to flush, since every add already wrote
        // the file.
        records = null;
    }

    private ArrayList<byte[]> open() throws IOException
    {
        if(records == null)
            throw new IOException("record store closed");
        return records;
    }

    /**
     * Writes a new file beside the old one and puts it in its place, so a failed write keeps the
     * old records.
     */
    private void write() throws IOException
    {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp))))
        {
            // Writes the same layout that openRecordStore reads.
            out.writeInt(records.size());
            for(byte[] record : records)
            {
                out.writeInt(record.length);
                out.write(record);
            }
        }
        // The rename replaces the existing file, so a reader finds either the whole old file or
        // the whole new one.
        if(!tmp.renameTo(file))
            throw new IOException("cannot write " + file);
    }
}

package sevn.android.api.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The J2ME player over a MediaPlayer. MediaPlayer.create hands over a prepared player; it still
 * starts UNREALIZED here, and prefetch prepares it again after a deallocate.
 */
public class Player implements MediaPlayer.OnCompletionListener
{
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;
    public static final int CLOSED = 0;

    private final MediaPlayer mediaPlayer;
    /**
     * Written both by the game's calls and by onCompletion, which MediaPlayer calls back on its
     * own schedule.
     */
    private volatile int state = UNREALIZED;
    /**
     * True at the start, so the player passed in must already be prepared, as MediaPlayer.create
     * returns it.
     */
    private boolean prepared = true;
    private int loopCount = 1;
    private int playsLeft;
    private VolumeControl volumeControl;

    public Player(MediaPlayer mediaPlayer)
    {
        this.mediaPlayer = mediaPlayer;
    }

    public int getState()
    {
        return state;
    }

    /**
     * The one control the game asks for, "VolumeControl"; null for any other.
     */
    public Object getControl(String controlType)
    {
        if(!"VolumeControl".equals(controlType))
            return null;
        if(volumeControl == null)
            volumeControl = new VolumeControl();
        return volumeControl;
    }

    /**
     * Plays count times per start; -1 loops until stopped.
     */
    public void setLoopCount(int count)
    {
        loopCount = count;
        // -1 uses MediaPlayer's own looping, which never calls onCompletion. Counts above 1 are
        // replayed in onCompletion instead.
        mediaPlayer.setLooping(count == -1);
    }

    public void realize()
    {
        if(state == UNREALIZED)
            state = REALIZED;
    }

    public void prefetch() throws IOException
    {
        realize();
        if(!prepared)
        {
            // After MediaPlayer.stop the player has to be prepared again before it can start.
            mediaPlayer.prepare();
            prepared = true;
        }
        if(state == REALIZED)
            state = PREFETCHED;
    }

    /**
     * Plays from where stop left off, or from the start once the media has ended.
     */
    public void start() throws IOException
    {
        if(state == STARTED)
            return;
        prefetch();
        // The count restarts on every start, resume included. With 3, completions leave 2, then 1,
        // then 0, so it plays three times.
        playsLeft = loopCount;
        mediaPlayer.setOnCompletionListener(this);
        // Once the media has completed, start begins again from the beginning; after pause it
        // continues.
        mediaPlayer.start();
        state = STARTED;
    }

    /**
     * Pauses: a later start resumes.
     */
    public void stop()
    {
        if(state != STARTED)
            return;
        mediaPlayer.pause();
        state = PREFETCHED;
    }

    /**
     * Stops and gives up the prepared media; prefetch or start prepares it again.
     */
    public void deallocate()
    {
        if(state != STARTED && state != PREFETCHED)
            return;
        mediaPlayer.stop();
        // Makes the next prefetch prepare again, which MediaPlayer needs after stop.
        prepared = false;
        state = REALIZED;
    }

    public void close()
    {
        if(state == CLOSED)
            return;
        mediaPlayer.release();
        state = CLOSED;
    }

    /**
     * The end of the media: plays again while loops are left, else the player is PREFETCHED.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if(state != STARTED)
            return;
        // A count of 0 or 1 ends after one play.
        if(loopCount > 1 && --playsLeft > 0)
            mp.start();
        else
            state = PREFETCHED;
    }
}

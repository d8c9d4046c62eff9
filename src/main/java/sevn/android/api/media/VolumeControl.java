package sevn.android.api.media;

import android.media.AudioManager;

import com.ycgame.thorex.GameActivity;

public class VolumeControl
{
    AudioManager audioManager;

    /**
     * Needs GameActivity.getInstance() to be available when this is constructed.
     */
    public VolumeControl() {
        audioManager = (AudioManager)GameActivity.getInstance().getSystemService(android.content.Context.AUDIO_SERVICE);

    }

    public void setLevel(int i)
    {
    }
}

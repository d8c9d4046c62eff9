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

    /**
     * Sets the music stream to level percent (0..100) of its range, the J2ME volume scale.
     */
    public void setLevel(int level)
    {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int percent = Math.max(0, Math.min(100, level));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (percent * max + 50) / 100, 0);
    }
}

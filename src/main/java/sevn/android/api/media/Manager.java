/*
 * Wraps Android MediaPlayer instances in Player objects, created either from a caller-given
 * Context or from the GameActivity instance. The second form also selects the music stream and
 * prints, rather than rethrows, IllegalArgument or IllegalState exceptions.
 */
package sevn.android.api.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ycgame.thorex.GameActivity;

public class Manager
{
    public static Player createPlayer(Context context, int id)
    {
        MediaPlayer mp = MediaPlayer.create(context, id);
        return new Player(mp);
    }

    public static Player createPlayer(int id) {
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(GameActivity.getInstance(),id);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return new Player(mp);
    }
}

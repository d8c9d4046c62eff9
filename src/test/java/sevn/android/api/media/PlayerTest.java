/*
 * Plays a raw sound through the J2ME-style Player under Robolectric, where every sound lasts 100
 * ms. The tests check the player's states from creation to close, how many times a loop count
 * replays the sound, and that VolumeControl moves the music stream's volume.
 */
package sevn.android.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ycgame.thorex.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
    /** The first raw sound, as MainDisp.Fin_LoadMusic names it. */
    private static final int SOUND = 2130968576;

    @Before
    public void startActivity()
    {
        // The sounds last 100 ms here.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each test needs a running GameActivity; the volume test reaches the audio service
        // through GameActivity.getInstance().
        Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void play(int ms)
    {
        // Advances the main looper's clock by ms, so the shadow player can reach the end of a 100
        // ms sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void statesFollowJ2meThroughStopDeallocateAndClose() throws Exception
    {
        Player p = Manager.createPlayer(SOUND);
        assertEquals(Player.UNREALIZED, p.getState());
        p.realize();
        assertEquals(Player.REALIZED, p.getState());
        p.prefetch();
        assertEquals(Player.PREFETCHED, p.getState());
        p.start();
        // 400 is the started state, compared as a bare number.
        assertEquals(400, p.getState());
        p.stop();
        assertEquals(Player.PREFETCHED, p.getState());
        p.deallocate();
        assertEquals(Player.REALIZED, p.getState());
        // start prepares the media again after deallocate.
        p.start();
        assertEquals(400, p.getState());
        p.close();
        assertEquals(Player.CLOSED, p.getState());
    }

    @Test
    public void loopCountPlaysThatManyTimesAndMinusOneForever() throws Exception
    {
        Player p = Manager.createPlayer(SOUND);
        p.setLoopCount(2);
        p.start();
        // With a loop count of 2 and a 100 ms sound, the second play is still running at 150 ms;
        // by 250 ms both plays have ended and the player is back to PREFETCHED.
        play(150);
        assertEquals(400, p.getState());
        play(100);
        assertEquals(Player.PREFETCHED, p.getState());

        Player loop = Manager.createPlayer(SOUND);
        loop.setLoopCount(-1);
        loop.start();
        // Ten sound lengths later, a loop count of -1 is still playing.
        play(1000);
        assertEquals(400, loop.getState());
    }

    @Test
    public void volumeControlSetsTheMusicStreamVolume()
    {
        Player p = Manager.createPlayer(SOUND);
        assertNull(p.getControl("ToneControl"));
        VolumeControl vc = (VolumeControl)p.getControl("VolumeControl");
        AudioManager am = (AudioManager)GameActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        vc.setLevel(20);
        // The level is a percentage of the stream maximum: with a maximum of 15, level 20 gives
        // round(3.0) = 3 and level 80 gives 12.
        assertEquals(Math.round(max * 0.2f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        vc.setLevel(80);
        assertEquals(Math.round(max * 0.8f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}

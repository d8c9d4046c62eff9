/*
 * Checks the start screens and the main menu by keys, on the same Robolectric-hosted Device as the
 * in-game tests. Each test begins at the main menu after RIGHT and CENTER on the sound-level
 * screen. From there the tests cover the menu music, options, help and about, exit, the promotion
 * screen, and pausing on leaving the app. Results are read from MainDisp's fields, from the game's
 * music player and from the activity.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ycgame.thorex.Device;
import com.ycgame.thorex.ShadowGameSurface;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start, the main menu and its screens, played through keys as a player does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowGameSurface.class)
public class MenuTest
{
    Device device;
    MainDisp mc;

    @Before
    public void startToTheMenu() throws Exception
    {
        device = new Device().start(new File("target/shots"));
        mc = device.mc();
        assertTrue("sound-level screen", device.waitStatus(107, 400));
        keys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue("main menu", device.waitStatus(MainDisp.STMenu, 50));
    }

    @After
    public void stop()
    {
        device.stop();
    }

    void keys(String... names) throws Exception
    {
        // No frames run between keys here; a test that needs the game to catch up calls waitStatus
        // or frames itself.
        for(String k : names)
            device.step("key " + k);
    }

    boolean musicPlays()
    {
        // Music counts as playing only when player slot 0 exists and reports state 400.
        return mc.nplayer[0] != null && mc.nplayer[0].getState() == 400;
    }

    @Test
    public void theSoundLevelChosenAtTheStartPlaysTheMenuMusic()
    {
        // The setup's choice on the sound-level screen leaves soundLevel at 3, with music on and
        // the menu offset at 0.
        assertEquals(3, mc.soundLevel);
        assertTrue(musicPlays());
        assertEquals(0, mc.nOffset);
    }

    @Test
    public void aNewGameSwitchesToTheStartMapsTuneThroughItsScript() throws Exception
    {
        assertEquals(0, mc.nSoundIndex);
        device.step("key DPAD_CENTER");
        assertTrue(device.waitStatus(101, 150));
        // The new game's script changes the tune a little after play starts, so this waits up to
        // 50 frames for index 7.
        for(int i = 0; i < 50 && mc.nSoundIndex != 7; i++)
            device.frames(1);
        assertEquals("the valley's tune", 7, mc.nSoundIndex);
        assertTrue(musicPlays());
    }

    @Test
    public void optionsSetTheMusicLevelAndTheAutoDrinkThresholds() throws Exception
    {
        keys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        // Two RIGHTs then CENTER open options (status 2). Three LEFTs bring the music level down
        // to 0 and stop the music, and one RIGHT makes it 1 and plays again.
        assertTrue(device.waitStatus(2, 20));
        keys("DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
        assertEquals(0, mc.soundLevel);
        assertTrue(!musicPlays());
        keys("DPAD_RIGHT");
        assertEquals(1, mc.soundLevel);
        assertTrue(musicPlays());
        int hp = mc.game.AutoDrink[0], mp = mc.game.AutoDrink[1];
        // DOWN then RIGHT raises the first threshold by 10, and DOWN then LEFT lowers the second
        // by 10.
        keys("DPAD_DOWN", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_LEFT");
        assertEquals(hp + 10, mc.game.AutoDrink[0]);
        assertEquals(mp - 10, mc.game.AutoDrink[1]);
        keys("BACK");
        assertTrue(device.waitStatus(MainDisp.STMenu, 20));
        // On the way back the menu keeps the options entry selected at offset 2.
        assertEquals(2, mc.nOffset);
    }

    @Test
    public void helpAndAboutScrollAndGoBack() throws Exception
    {
        keys("DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(device.waitStatus(3, 20));
        keys("DPAD_DOWN");
        assertEquals(1, mc.nOffset);
        keys("BACK");
        assertTrue(device.waitStatus(MainDisp.STMenu, 20));
        keys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(device.waitStatus(4, 20));
        keys("DPAD_DOWN");
        assertEquals(1, mc.nOffset);
        keys("BACK");
        assertTrue(device.waitStatus(MainDisp.STMenu, 20));
        // After help, then RIGHT to about, the main menu comes back at offset 4.
        assertEquals(4, mc.nOffset);
    }

    @Test
    public void exitSavesTheSettingsAndFinishes() throws Exception
    {
        keys("DPAD_LEFT", "DPAD_CENTER");
        device.frames(5);
        assertTrue(device.activity.isFinishing());
        RMSMg rms = new RMSMg(mc.game);
        // soundLevel is cleared before loadSetting, so reading 3 afterwards proves the setting
        // came from storage written at exit.
        mc.soundLevel = 0;
        rms.loadSetting();
        assertEquals(3, mc.soundLevel);
    }

    @Test
    public void thePromotionScreenSwitchesOpensTheAddressAndExits() throws Exception
    {
        keys("BACK");
        // BACK at the main menu opens the promotion screen (status 108). RIGHT moves mIndex to 1,
        // MENU starts an ACTION_VIEW intent for an http address, and BACK finishes the activity.
        assertTrue(device.waitStatus(108, 20));
        keys("DPAD_RIGHT");
        assertEquals(1, MainDisp.mIndex);
        keys("MENU");
        Intent intent = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("http://"));
        keys("BACK");
        device.frames(5);
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void leavingTheAppPausesAndAKeyOrATouchResumes() throws Exception
    {
        device.step("pause");
        // Pausing forces status 102, and resuming alone does not leave it. Only a key or a touch
        // returns to the menu.
        assertEquals(102, MainDisp.nStatus);
        device.step("resume");
        device.frames(5);
        assertEquals(102, MainDisp.nStatus);
        keys("5");
        assertTrue(device.waitStatus(MainDisp.STMenu, 10));
        device.step("pause");
        device.step("resume");
        device.step("touch 160 90");
        assertTrue(device.waitStatus(MainDisp.STMenu, 10));
    }
}

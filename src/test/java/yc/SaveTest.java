/*
 * Drives the game under Robolectric through Device, pressing keys and touching the screen as a
 * player would, then checks what MainDisp, Games, Dialog and RMSMg hold afterwards. Before each
 * test the app is started and brought to the menu: it waits for status 107, then presses CENTER.
 * The settings test also exits, restarts the device and returns to the menu, so that values
 * written on exit are read back.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ycgame.thorex.Device;
import com.ycgame.thorex.ShadowGameSurface;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saving, loading and the settings, played through keys and touches as a player does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowGameSurface.class)
public class SaveTest
{
    Device device;
    MainDisp mc;

    @Before
    public void startToTheMenu() throws Exception
    {
        device = new Device().start(new File("target/shots"));
        toTheMenu();
    }

    void toTheMenu() throws Exception
    {
        // Fetched here rather than once, so that after a restart mc refers to what device.mc() now
        // returns.
        mc = device.mc();
        // Fails unless status 107 is reached within 400, before the first key press.
        assertTrue(device.waitStatus(107, 400));
        device.step("key DPAD_CENTER");
        assertTrue(device.waitStatus(MainDisp.STMenu, 50));
    }

    @After
    public void stop()
    {
        device.stop();
    }

    /** Starts a new game and answers its opening until the hero is free to walk. */
    void newGameToPlay() throws Exception
    {
        device.step("key DPAD_CENTER");
        // At most 200 rounds of three frames and a CENTER press, stopping once status is 101 and
        // the game reports GS_RUN.
        for(int i = 0; i < 200 && !(MainDisp.nStatus == 101 && mc.game.getSetStatus(0, 0, false) == Games.GS_RUN); i++)
        {
            device.frames(3);
            device.step("key DPAD_CENTER");
        }
        assertEquals(Games.GS_RUN, mc.game.getSetStatus(0, 0, false));
    }

    String alert()
    {
        // An absent alert reads as "", and a multi-line alert is joined into one string for
        // comparison.
        return Dialog.strInfo == null ? "" : String.join("", Dialog.strInfo);
    }

    @Test
    public void loadingAnEmptySlotIsRefusedWithTheCodesMessage() throws Exception
    {
        device.step("key DPAD_RIGHT");
        device.step("key DPAD_CENTER");
        assertTrue(device.waitStatus(103, 20));
        device.step("key DPAD_CENTER");
        device.frames(3);
        // The expected text comes from the game's own string table, via getSubString on
        // strGameData[4] with 10.
        assertEquals(mc.getSubString(mc.strGameData[4], 10), alert());
        // At most five BACK presses, five frames apart, to get back to the menu.
        for(int i = 0; i < 5 && MainDisp.nStatus != MainDisp.STMenu; i++)
        {
            device.step("key BACK");
            device.frames(5);
        }
        assertEquals(MainDisp.STMenu, MainDisp.nStatus);
    }

    @Test
    public void quickSaveIsRefusedBeforeASlotExists() throws Exception
    {
        newGameToPlay();
        // Touch at (180, 22) asks for a quick save; no slot has been chosen yet.
        device.step("touch 180 22");
        device.frames(3);
        assertTrue(alert(), alert().startsWith("\u5feb\u901f\u50a8\u5b58\u5931\u8d25"));
        device.step("key DPAD_CENTER");
        // With a slot chosen, map 8 is still one of the maps that refuse saving.
        MainDisp.lastSaveID = 1;
        mc.game.TollGate = 8;
        device.step("touch 180 22");
        device.frames(3);
        assertEquals("\u8be5\u5730\u56fe\u4e0d\u80fd\u4fdd\u5b58", alert());
    }

    @Test
    public void settingsAreReadBackAtTheNextStart() throws Exception
    {
        device.step("key DPAD_RIGHT");
        device.step("key DPAD_RIGHT");
        device.step("key DPAD_CENTER");
        device.step("key DPAD_LEFT");
        device.step("key DPAD_DOWN");
        device.step("key DPAD_RIGHT");
        device.step("key BACK");
        // Read after the settings keys above, so the value checked after the restart is the
        // changed one.
        int hp = mc.game.AutoDrink[0];
        // A purchase made and a slot's label, as a paid prompt and a save leave them.
        mc.nSMSEver[3] = 1;
        RMSMg.nStrSave[1] = mc.game.StrWords[83];
        device.step("key DPAD_LEFT");
        device.step("key DPAD_LEFT");
        device.step("key DPAD_LEFT");
        device.step("key DPAD_CENTER");
        device.frames(3);
        // Exiting must finish the activity, which is the point at which the settings and the
        // fields set above get stored.
        assertTrue(device.activity.isFinishing());
        device.stop();
        device.start(new File("target/shots"));
        toTheMenu();
        assertEquals(hp, mc.game.AutoDrink[0]);
        // Sound level 1 is what the DPAD_LEFT step on the settings screen leaves behind.
        assertEquals(1, mc.soundLevel);
        assertEquals(1, mc.nSMSEver[3]);
        assertEquals(mc.game.StrWords[83], RMSMg.nStrSave[1]);
    }
}

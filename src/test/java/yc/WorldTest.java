package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ycgame.thorex.Device;
import com.ycgame.thorex.ShadowGameSurface;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * New game and the world, played through keys as a player does: the opening on map 0, walking
 * and walls, the gate to the village and back through the forest, the first-visit greeting,
 * weather. Music is muted on the sound screen (the media stand-in floods the idled looper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowGameSurface.class)
public class WorldTest
{
    Device device;
    MainDisp mc;
    Games game;

    @Before
    public void start() throws Exception
    {
        device = new Device().start(new File("target/shots"));
        mc = device.mc();
    }

    /** The step file's opening, as world.steps plays it. */
    void newGame() throws Exception
    {
        assertTrue(device.waitStatus(107, 400));
        // The two LEFT presses must leave nOffset at 0 before the CENTER presses.
        step("key DPAD_LEFT", "wait 5", "key DPAD_LEFT", "wait 5");
        assertEquals(0, mc.nOffset);
        // The loading screen: its dark ground, the map's name in white above the middle.
        boolean[] loading = {false};
        // Runs on every posted frame; |= keeps the flag true once any frame had load progress, the
        // exact dark pixel at (1, 1) and light near a height/8 row (45 at 360 rows).
        ShadowGameSurface.onPost = f -> loading[0] |= mc.nLoadPecent > 0 && f.getPixel(1, 1) == 0xff230a04 && white(f, f.getHeight() / 8);
        step("key DPAD_CENTER", "wait 20", "key DPAD_CENTER", "wait 110");
        game = mc.game;
        assertEquals(0, game.TollGate);
        assertTrue("the loading screen", loading[0]);
        // The opening: title, dialogue, camera pan, the task offer and its map; a key a line.
        step("key DPAD_CENTER", "wait 20", "key DPAD_CENTER", "wait 20", "key DPAD_CENTER", "wait 20",
                "key DPAD_CENTER", "wait 60", "key DPAD_CENTER", "wait 20", "key DPAD_CENTER", "wait 20",
                "key DPAD_CENTER", "wait 20", "key DPAD_CENTER", "wait 20", "key DPAD_CENTER", "wait 10",
                "key DPAD_CENTER", "wait 30");
        talkThrough();
    }

    /** Whether a light pixel lies within 20 rows of y. */
    static boolean white(android.graphics.Bitmap f, int y)
    {
        // Only the low byte (blue) is tested, above 0xc0. Rows y-20 to y+19 are read unchecked, so
        // y must lie at least 20 rows inside the bitmap or getPixel throws.
        for(int x = 0; x < f.getWidth(); x++)
            for(int dy = -20; dy < 20; dy++)
                if((f.getPixel(x, y + dy) & 0xff) > 0xc0)
                    return true;
        return false;
    }

    @After
    public void stop()
    {
        device.stop();
    }

    int state()
    {
        return game.getSetStatus(0, 0, false);
    }

    void step(String... steps) throws Exception
    {
        for(String s : steps)
            device.step(s);
    }

    /** Presses CENTER through any dialogue until play runs again. */
    void talkThrough() throws Exception
    {
        // At most 20 presses, 25 frames apart; the assert fails if play never runs again.
        for(int i = 0; i < 20 && state() != Games.GS_RUN; i++)
            step("key DPAD_CENTER", "wait 25");
        assertEquals(Games.GS_RUN, state());
    }

    boolean until(BooleanSupplier done, int frames) throws Exception
    {
        for(int i = 0; i < frames && !done.getAsBoolean(); i++)
            step("wait 1");
        // Asked once more, so a condition met on the last wait still counts.
        return done.getAsBoolean();
    }

    /** Walks on with a key, answering whoever speaks on the way, until done. */
    boolean walkUntil(String key, BooleanSupplier done) throws Exception
    {
        for(int i = 0; i < 60 && !done.getAsBoolean(); i++)
            step(state() == Games.GS_RUN ? "hold " + key + " 5" : "key DPAD_CENTER", "wait 5");
        return done.getAsBoolean();
    }

    @Test
    public void newGameWalkMapsAndWeather() throws Exception
    {
        newGame();
        assertEquals(1, game.nGameTask[0][0]);
        assertFalse(game.player.nDrawUI);
        assertEquals(99, game.player.nShortData[25]);
        assertEquals(2, game.nNPCStatus[0][1]);
        int x = game.player.nShortData[0], y = game.player.nShortData[1];
        step("hold DPAD_LEFT 60");
        int wall = game.player.nShortData[0];
        assertTrue(wall < x);
        // Holding on at the wall must not change x.
        step("hold DPAD_LEFT 20");
        assertEquals(wall, game.player.nShortData[0]);
        step("hold 8 8");
        assertTrue(game.player.nShortData[1] > y);
        for(int i = 0; i < 4; i++)
            step("touch 72 140");
        // Four touches must carry the hero right of the wall's x.
        assertTrue(game.player.nShortData[0] > wall);
        // A route fixed in frames; a change in map or speed breaks it.
        step("hold DPAD_LEFT 40", "hold DPAD_UP 60", "hold DPAD_DOWN 29", "hold DPAD_RIGHT 130");
        talkThrough();
        assertEquals(1, game.TollGate);
        assertEquals(1, game.player.nShortData[25]); // the opening's strength is gone
        assertEquals(2, game.nNPCStatus[1][1]); // the greeting ran, once
        assertEquals(2, game.nNPCStatus[0][3]); // the gate is a plain exit now
        assertTrue(game.npcs.size() > 3);
        assertTrue(walkUntil("DPAD_LEFT", () -> game.TollGate == 2 && state() == Games.GS_RUN));
        assertTrue(walkUntil("DPAD_RIGHT", () -> game.TollGate == 1 && state() == Games.GS_RUN));
        // At most 100 one-frame holds, until x / 16 reaches 9 (x of 144 or more).
        for(int i = 0; i < 100 && game.player.nShortData[0] / 16 < 9; i++)
            step("hold DPAD_RIGHT 1");
        step("hold DPAD_UP 20", "wait 40");
        assertEquals(Games.GS_TRIGGER, state()); // the chief talks
        talkThrough();
        step("hold DPAD_DOWN 9", "hold DPAD_RIGHT 100");
        assertTrue(until(() -> game.TollGate == 18 && state() == Games.GS_RUN, 100));
        step("hold DPAD_RIGHT 57", "hold DPAD_DOWN 45");
        assertTrue(until(() -> game.TollGate == 21 && state() == Games.GS_RUN, 100));
        // The field is private, hence reflection; non-null on map 21.
        java.lang.reflect.Field snow = Games.class.getDeclaredField("snow");
        snow.setAccessible(true);
        assertNotNull(snow.get(game));
    }
}

package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ycgame.thorex.Device;
import com.ycgame.thorex.GameActivity;
import com.ycgame.thorex.ShadowGameSurface;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.Billing;

/**
 * Fighting, played through keys as a player does: a new game from the main menu, the opening, the
 * way out of the valley to the forest, where frogs wait to be hit and wolves attack on sight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowGameSurface.class)
public class FightTest
{
    /**
     * Map numbers (compared with game.TollGate and used as WAY's index), unit ids (nByteData[13])
     * and HUNT, a row of game.nGameTask. DEEP is the map after FOREST.
     */
    static final int FOREST = 2, DEEP = 3, FROG = 20, WOLF = 21, DEMON = 22, HUNT = 20;
    /** The hunter's wolves, which the forest shows beside its own (People.wolves). */
    static final int PACK = 22;
    /** Android arrow codes by facing: 0 down, 1 right, 2 up, 3 left. */
    static final int[] ARROW = {20, 22, 19, 21};
    /**
     * Cell steps per facing, in ARROW's order; y grows downwards.
     */
    static final int[][] STEP = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
    Device device;
    MainDisp mc;
    Games game;
    XPlayer hero;
    /**
     * Run after every frame by frames(), so states that last only a few frames are still caught;
     * it does nothing by default.
     */
    Runnable watch = () -> { };

    @Before
    public void newGameToTheForest() throws Exception
    {
        // A phone starts each game in a fresh process; the shared death flag is cleared here.
        XObj.death = false;
        device = new Device().start(new File("target/shots"));
        mc = device.mc();
        // Each confirm is sent only once the status it is meant for has been reached.
        assertTrue(device.waitStatus(107, 400));
        device.step("key DPAD_CENTER");
        assertTrue(device.waitStatus(MainDisp.STMenu, 50));
        device.step("key DPAD_CENTER");
        game = mc.game;
        playScripts();
        travelTo(FOREST);
        // Cached for the tests; hero() reads game.player afresh on each call.
        hero = game.player;
    }

    @After
    public void stop()
    {
        device.stop();
    }

    // ---------------------------------------------------------------- the tests

    @Test
    public void theAttackKeyHurtsAndKillsAFrogAndTheKillCounts() throws Exception
    {
        walkTo(15, 10, 0); // west along the forest's road, clear of the wolves' dens
        XObj frog = quietFrog();
        boolean[] seen = new boolean[3];
        // The flags are latched with |=, as the hurt and death states pass before the fight ends.
        watch = () -> {
            seen[0] |= frog.nHurtNum.size() > 0;
            seen[1] |= frog.nByteData[10] == XObj.NPC_HURT;
            seen[2] |= frog.nByteData[10] == XObj.NPC_DEATH;
        };
        int exp = hero.nLevelExp[0];
        fight(frog);
        // nByteData[7] below zero is taken as removed from the map; up to 40 frames are given for
        // it.
        for(int i = 0; i < 40 && frog.nByteData[7] >= 0; i++)
            frames(1);
        frames(3);
        assertTrue("damage numbers", seen[0]);
        assertTrue("hurt", seen[1]);
        assertTrue("death", seen[2]);
        assertTrue("gone", frog.nByteData[7] < 0);
        // Field 4 of the hunt's row counts the kills: one after the first frog.
        assertEquals("task " + Arrays.toString(game.nGameTask[HUNT]), 1, game.nGameTask[HUNT][4]);
        assertTrue(hero.nLevelExp[0] > exp);
    }

    @Test
    public void aSkillOnAShortcutCostsMpFliesHitsAndCoolsDown() throws Exception
    {
        learnFireBolt();
        travelTo(DEEP);
        XObj demon = nearest(DEMON);
        lineUp(demon);
        int mp = hero.nShortData[4], hp = demon.nIntData[0];
        int[] flew = {0, 0};
        watch = () -> {
            // Walks a copy of the list. A move is a new position coded as x + 1000 * y, e.g. (30,
            // 40) gives 40030, which stays unique while x is under 1000.
            for(Object o : game.gamesData.magics.toArray())
                if(((Magic) o).nPos[4] == 14 && ((Magic) o).nPos[3] >= 0 && ((Magic) o).nPelsPos[0] + 1000 * ((Magic) o).nPelsPos[1] != flew[1])
                {
                    flew[0]++;
                    flew[1] = ((Magic) o).nPelsPos[0] + 1000 * ((Magic) o).nPelsPos[1];
                }
        };
        press(MainDisp.KEY_NUM3);
        frames(20);
        // The bolt costs 5 MP.
        assertEquals(mp - 5, hero.nShortData[4]);
        assertTrue("flew", flew[0] > 1);
        assertTrue("hit", demon.nIntData[0] < hp);
        assertTrue(hero.SkillTimer[1] > 0);
        press(MainDisp.KEY_NUM3);
        // A second press during the cooldown must leave MP where it was.
        assertEquals("refused while cooling down", mp - 5, hero.nShortData[4]);
        for(int i = 0; i < 300 && hero.SkillTimer[1] > 0; i++)
            frames(1);
        frames(2);
        // learnFireBolt set [2] and [4] equal; once the cooldown ends they are equal again.
        assertEquals(hero.nSkill[9][2], hero.nSkill[9][4]);
        // Turned to the longest free way, the bolt meets nothing and ends at its range of 72 pixels.
        int way = -1, room = 0;
        // For each facing but the current one, counts the free cells in a straight line from the
        // hero and keeps the longest run.
        for(int d = 0; d < 4; d++)
        {
            int n = 0;
            while(free(hero.nByteData[0] + STEP[d][0] * (n + 1), hero.nByteData[1] + STEP[d][1] * (n + 1)))
                n++;
            if(d != hero.nByteData[9] && n > room)
            {
                way = d;
                room = n;
            }
        }
        assertTrue("room " + room, room >= 7);
        press(ARROW[way]);
        int[] shot = {0, 0, 0, 0};
        watch = () -> {
            // Reset each frame, so shot[3] is 1 only while a bolt exists. shot[0..1] hold the
            // first position seen, and shot[2] is 1 plus the farthest distance from it (0 before
            // any bolt): a bolt gone 60 pixels leaves 61.
            shot[3] = 0;
            for(Object o : game.gamesData.magics.toArray())
                if(((Magic) o).nPos[4] == 14 && ((Magic) o).nPos[3] >= 0)
                {
                    Magic m = (Magic) o;
                    if(shot[2] == 0)
                    {
                        shot[0] = m.nPelsPos[0];
                        shot[1] = m.nPelsPos[1];
                    }
                    shot[2] = Math.max(shot[2], 1 + Math.abs(m.nPelsPos[0] - shot[0]) + Math.abs(m.nPelsPos[1] - shot[1]));
                    shot[3] = 1;
                }
        };
        press(MainDisp.KEY_NUM3);
        frames(40);
        // Take away the 1 added above to get the pixels flown.
        assertTrue("flew " + (shot[2] - 1), shot[2] > 1 && shot[2] - 1 <= 72);
        assertEquals("ended", 0, shot[3]);
    }

    @Test
    public void wolvesChaseAndHitTheHeroAndAutoDrinkTakesAPotion() throws Exception
    {
        XObj wolf = nearest(WOLF);
        int potions = hero.nArrayGoods[0][2], full = hero.nIntData[1];
        // Closest approach in cells, lowest HP, and whether the wolf ever attacked; each starts at
        // a value that any frame replaces.
        int[] seen = {99, full, 0};
        watch = () -> {
            seen[0] = Math.min(seen[0], cells(wolf));
            seen[1] = Math.min(seen[1], hero.nIntData[0]);
            seen[2] |= wolf.nByteData[10] == XObj.NPC_ATTACK ? 1 : 0;
        };
        // The wolf roams about its den and turns on the hero within four cells; its strike reaches
        // three. The hero keeps four cells from it, wherever it has gone, so the wolf must close
        // in to strike, until the auto-drink takes a potion.
        for(int i = 0; i < 100 && hero.nArrayGoods[0][2] == potions; i++)
        {
            if(cells(wolf) > 4)
                walkTo(wolf.nByteData[0], wolf.nByteData[1], 4);
            frames(5);
        }
        assertTrue("came at the hero", seen[0] <= 3);
        assertTrue("struck", seen[2] == 1);
        // AutoDrink[0] is a percentage of full HP: with 200 HP and 30, HP had to fall below 60.
        assertTrue("HP fell below the auto-drink level", seen[1] < full * game.AutoDrink[0] / 100);
        assertEquals("drank one potion", potions - 1, hero.nArrayGoods[0][2]);
        // The potion raised HP above the lowest value seen.
        assertTrue(hero.nIntData[0] > seen[1]);
    }

    @Test
    public void dropsArePickedUpAndTheHuntLevelsTheHeroUp() throws Exception
    {
        int money = hero.nMoney;
        boolean[] shown = new boolean[2];
        walkTo(15, 10, 0); // west along the forest's road, clear of the wolves' dens
        watch = () -> {
            // Latched, as the level-up effect and message last only a while.
            shown[0] |= hero.nByteData[47] > 0;
            shown[1] |= hero.nGoodsWord.contains("恭喜升到2级！");
        };
        for(int kill = 0; kill < 3; kill++)
        {
            XObj frog = quietFrog();
            // Drops are appended, so the frog's drop is the first entry past this count.
            int exp = experience(), ground = game.gamesData.downGoods.size();
            fight(frog);
            // The experience comes and the coins fall on the frog's cell when its death ends; its
            // death script counts the kill, and the last one pays the hunt out with a word from the hero.
            for(int i = 0; i < 100 && experience() <= exp; i++)
                frames(1);
            playScripts();
            assertTrue("experience", experience() > exp);
            assertTrue("a drop", game.gamesData.downGoods.size() > ground);
            // Entries 1 and 2 are the drop's pixel position, turned into a cell below.
            short[] coins = (short[]) game.gamesData.downGoods.elementAt(ground);
            int before = hero.nMoney;
            short[] cell = game.posToGrid(coins[1], coins[2], new short[2], true);
            // Goods are picked up by walking onto them: from each neighbouring cell in turn, as
            // the step onto them can be blocked from one side, until whoever blocked it moved on.
            for(int t = 0; t < 12 && game.gamesData.downGoods.contains(coins); t++)
            {
                // t % 4 cycles through the four neighbours; twelve tries go round them three
                // times.
                walkTo(cell[0] + STEP[t % 4][0], cell[1] + STEP[t % 4][1], 0);
                // No path yet: wait for whatever blocks it to move.
                if(!walkTo(cell[0], cell[1], 0))
                    frames(10);
            }
            assertFalse("picked up", game.gamesData.downGoods.contains(coins));
            assertTrue("coins", hero.nMoney > before);
        }
        assertEquals("the hunt is done", 3, game.nGameTask[HUNT][0]);
        assertTrue("coins and the hunt's 200", hero.nMoney >= money + 200);
        assertEquals(2, hero.nShortData[25]);
        assertEquals("the next level's threshold", 201, hero.nLevelExp[1]);
        assertTrue("level-up effect", shown[0]);
        assertTrue("level-up message", shown[1]);
    }

    @Test
    public void deathUnpaidEndsTheGame() throws Exception
    {
        die();
        frames(10);
        assertEquals("one prompt however long it waits", 1, ShadowAlertDialog.getShownDialogs().size());
        device.step("yes");
        assertTrue(device.waitStatus(MainDisp.STMenu, 100));
        assertFalse(GameActivity.isDialogShow);
    }

    @Test
    public void deathPaidRevivesInPlace() throws Exception
    {
        // Set before dying, so the revive prompt is answered as paid.
        Billing.setPaid(true);
        die();
        int x = hero.nShortData[0], y = hero.nShortData[1];
        device.step("yes");
        frames(5);
        // The same status playScripts waits for before handing play back.
        assertEquals(101, MainDisp.nStatus);
        assertEquals(hero.nIntData[1], hero.nIntData[0]);
        assertEquals(x, hero.nShortData[0]);
        assertEquals(y, hero.nShortData[1]);
        assertTrue(hero.unHitTime > 0);
        assertFalse(mc.GrayScreen);
        // FOREST + 1 is DEEP, the map die() went to.
        assertEquals(FOREST + 1, game.TollGate);
    }

    /** Goes among the deep forest's tree demons and waits there until the revive prompt opens. */
    void die() throws Exception
    {
        travelTo(DEEP);
        walkTo(20, 10, 0);
        // Up to 2500 frames for the demons to kill the hero.
        for(int i = 0; i < 2500 && !GameActivity.isDialogShow; i++)
            frames(1);
        frames(5);
        assertTrue("dead: HP " + hero.nIntData[0] + " potions " + hero.nArrayGoods[0][2] + " at " + hero.nByteData[0] + "," + hero.nByteData[1], GameActivity.isDialogShow);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // ---------------------------------------------------------------- playing

    /** Presses the confirm key until the scripts (dialogue, task offers) hand the play back. */
    void playScripts() throws Exception
    {
        for(int i = 0; i < 120; i++)
        {
            frames(3);
            // Returns once the main status is 101 and the game state is GS_RUN, the state hold()
            // walks in.
            if(MainDisp.nStatus == 101 && game.getSetStatus(0, 0, false) == Games.GS_RUN)
                return;
            // When the last trigger is in state 8, the back key is sent instead of confirm.
            boolean talk = game.triggerVector.size() > 0 && ((GameShare) game.triggerVector.lastElement()).runTriggerStatus == 8;
            press(talk ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_DPAD_CENTER);
        }
        // Before failing, saves the screen and dumps the state, the triggers and the game thread's
        // stack.
        device.shot(new File("target/shots/hang.png"));
        throw new AssertionError("keys " + mc.nStop + " scripts never handed back: status " + MainDisp.nStatus + " game "
                + game.getSetStatus(0, 0, false) + " map " + game.TollGate + " triggers " + game.triggerVector.size()
                + (game.triggerVector.size() > 0 ? " state " + ((GameShare) game.triggerVector.lastElement()).runTriggerStatus : "")
                + " word " + game.wordId + "/" + game.wordCount + " type " + game.wordType + " item " + ((GameShare) game.triggerVector.lastElement()).triggerId + " npcs " + units() + " at " + Arrays.toString(device.activity.gameSurfaceView.gameThread.getStackTrace()).replace(", ", "\n"));
    }

    String units()
    {
        String s = "";
        // One entry per unit: unit id@cell/nByteData[7].
        for(Object e : game.npcs)
            s += " " + ((XObj) e).nByteData[13] + "@" + ((XObj) e).nByteData[0] + "," + ((XObj) e).nByteData[1] + "/" + ((XObj) e).nByteData[7];
        return s + " hero " + game.player.nShortData[0] + "," + game.player.nShortData[1] + " turn " + game.nTurn + "," + game.nTurnY;
    }

    /** The way out of each map towards the forest: an exit cell (a script's GOMAP). */
    static final int[][] WAY = {{29, 9}, {0, 10}, {0, 10}};

    void travelTo(int map) throws Exception
    {
        for(int n = 0; n < 4 && game.TollGate != map; n++)
        {
            // WAY is indexed by the current map, so travelTo only reaches maps further along this
            // chain, at most four steps on.
            int[] exit = WAY[game.TollGate];
            assertTrue(walkTo(exit[0], exit[1], 0));
            playScripts();
        }
        assertEquals(map, game.TollGate);
    }

    boolean free(int x, int y)
    {
        if(y < 0 || x < 0 || y >= game.nMapData.length || x >= game.nMapData[0].length)
            return false;
        // The tile number is a bit field of the map cell, doubled to index mapItem; e.g. tile 3
        // reads mapItem[5]. Tile 0 is never free, and neither is a tile with any of mapItem's low
        // four bits set.
        int nm = ((game.nMapData[y][x] >> game.mapInfo[1]) & game.nMask[0]) * 2;
        return nm >= 2 && (game.mapItem[nm - 1] & 15) == 0;
    }

    /** Walks a shortest way of free cells to within `near` cells of (tx, ty), one arrow held per cell. */
    boolean walkTo(int tx, int ty, int near) throws Exception
    {
        XPlayer p = game.player;
        int w = game.nMapData[0].length, h = game.nMapData.length;
        // Breadth-first search over cells numbered y * w + x; -1 marks an unvisited cell, and the
        // start points to itself.
        int[] from = new int[w * h];
        Arrays.fill(from, -1);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        int start = p.nByteData[1] * w + p.nByteData[0], end = -1;
        from[start] = start;
        q.add(start);
        for(Object e : game.npcs)
            if(((XObj) e).nDrawPos != null && ((XObj) e).nByteData[7] >= 0)
                from[((XObj) e).nByteData[1] * w + ((XObj) e).nByteData[0]] = -2;
        while(!q.isEmpty() && end < 0)
        {
            int c = q.poll();
            // The first cell dequeued within near steps is the closest by path length.
            if(Math.abs(c % w - tx) + Math.abs(c / w - ty) <= near)
                end = c;
            for(int[] d : STEP)
            {
                int nx = c % w + d[0], ny = c / w + d[1];
                if(free(nx, ny) && from[ny * w + nx] < 0)
                {
                    from[ny * w + nx] = c;
                    q.add(ny * w + nx);
                }
            }
        }
        // With no free path, the hero does not move.
        if(end < 0)
            return false;
        LinkedList<Integer> path = new LinkedList<>();
        // Traced back from end to start; start itself is left out, so an end at the start gives an
        // empty path and no move.
        for(int c = end; c != start; c = from[c])
            path.addFirst(c);
        short[] at = new short[2];
        for(int c : path)
        {
            // The cell's pixel point, compared with the hero's pixel position in nShortData.
            game.gridToPos(c % w, c / w, at);
            int dx = at[0] - p.nShortData[0], dy = at[1] - p.nShortData[1];
            boolean across = Math.abs(dx) > Math.abs(dy);
            // A blow or a slide round a corner leaves the hero off the line of cells: back onto it first.
            if(across ? Math.abs(dy) > 2 : Math.abs(dx) > 2)
                hold(across ? (dy > 0 ? 0 : 2) : (dx > 0 ? 1 : 3), at);
            // Stopped short (a monster in the way, a blow, a script): the caller plans again.
            if(!hold(across ? (dx > 0 ? 1 : 3) : (dy > 0 ? 0 : 2), at))
                break;
        }
        // True whenever a path was found, even if the walk stopped short; callers that need the
        // exact cell check the hero's position.
        return true;
    }

    /** Holds the arrow of facing dir until the hero is within 2 pixels of the point at along it; false when it stopped short. */
    boolean hold(int dir, short[] at) throws Exception
    {
        XPlayer p = game.player;
        int map = game.TollGate, left = 99;
        device.activity.onKeyDown(ARROW[dir], new KeyEvent(KeyEvent.ACTION_DOWN, ARROW[dir]));
        // Stops after 40 frames, on a change of map, when the game leaves GS_RUN, or within 2
        // pixels.
        for(int i = 0; i < 40 && game.TollGate == map && left > 2 && game.getSetStatus(0, 0, false) == Games.GS_RUN; i++)
        {
            frames(1);
            // Pixels still to go along the facing's axis, negative once past the point: facing
            // left (3) with the point at x 100 and the hero at 110 gives (100 - 110) * -1 = 10.
            left = dir % 2 == 1 ? (at[0] - p.nShortData[0]) * STEP[dir][0] : (at[1] - p.nShortData[1]) * STEP[dir][1];
        }
        device.activity.onKeyUp(ARROW[dir], new KeyEvent(KeyEvent.ACTION_UP, ARROW[dir]));
        frames(1);
        return left <= 2 && game.TollGate == map && game.getSetStatus(0, 0, false) == Games.GS_RUN;
    }

    /** The nearest live monster shown with unit id `unit`. */
    XObj nearest(int unit)
    {
        XObj best = null;
        int bd = 999;
        for(Object e : game.npcs)
        {
            XObj o = (XObj) e;
            // Skips units that are not shown, that have nByteData too short for a unit id, that
            // belong to another unit, or that are dead.
            if(o.nDrawPos == null || o.nByteData.length <= 14 || o.nByteData[13] != unit || o.isDead(true))
                continue;
            int d = Math.abs(o.nByteData[0] - hero().nByteData[0]) + Math.abs(o.nByteData[1] - hero().nByteData[1]);
            if(d < bd)
            {
                bd = d;
                best = o;
            }
        }
        assertNotNull("a monster " + unit, best);
        return best;
    }

    /** The hero's experience counted across level-ups: the level in thousands plus its points. */
    int experience()
    {
        // Level 1 with 950 points gives 1950 and level 2 with 10 gives 2010, so a level-up still
        // counts as a rise while points stay under 1000.
        return hero.nLevelExp[0] + 1000 * hero.nShortData[25];
    }

    /** Cells between o and the hero, across plus down. */
    int cells(XObj o)
    {
        return Math.abs(o.nByteData[0] - hero.nByteData[0]) + Math.abs(o.nByteData[1] - hero.nByteData[1]);
    }

    /**
     * A frog away from the wolves. The last frog lives between the hunter's wolves' dens: wait for
     * it to stray from them, and go a little nearer them after a while.
     */
    XObj quietFrog() throws Exception
    {
        XObj frog = null;
        // 150 tries, five frames apart: the first 75 ask for more than 7 cells from any wolf, the
        // rest for more than 5.
        for(int i = 0; i < 150 && (frog = quietFrog(i < 75 ? 7 : 5)) == null; i++)
            frames(5);
        assertNotNull("a frog away from the wolves", frog);
        return frog;
    }

    /**
     * The live frog farthest from the wolves (the forest's and the hunter's),
     * if none stands within far cells of it: a level-1 hero hunting among the wolves is killed.
     */
    XObj quietFrog(int far)
    {
        XObj best = null;
        for(XObj f : shown(FROG))
        {
            // Stays 99 when no wolf is shown.
            int near = 99;
            for(XObj w : shown(WOLF, PACK))
                near = Math.min(near, Math.abs(f.nByteData[0] - w.nByteData[0]) + Math.abs(f.nByteData[1] - w.nByteData[1]));
            if(!f.isDead(true) && near > far)
            {
                // Raising far to this frog's distance means only a frog farther still can replace
                // it.
                far = near;
                best = f;
            }
        }
        return best;
    }

    /** The monsters shown with these unit ids, live or dead. */
    List<XObj> shown(int... units)
    {
        List<XObj> all = new ArrayList<>();
        for(Object e : game.npcs)
            for(int unit : units)
                if(((XObj) e).nDrawPos != null && ((XObj) e).nByteData.length > 14 && ((XObj) e).nByteData[13] == unit)
                    all.add((XObj) e);
        return all;
    }

    XPlayer hero()
    {
        return game.player;
    }

    /** Turns to face the neighbouring monster o. */
    void face(XObj o) throws Exception
    {
        int dx = o.nShortData[0] - hero.nShortData[0], dy = o.nShortData[1] - hero.nShortData[1];
        // Faces along the axis with the larger pixel gap; a tie goes vertical.
        int dir = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 0 : 2);
        if(hero.nByteData[9] != dir)
            press(ARROW[dir]);
    }

    /** Walks up to o and strikes it with the attack key until it dies. */
    void fight(XObj o) throws Exception
    {
        // At most 150 rounds; a dead hero ends them early.
        for(int n = 0; n < 150 && !o.isDead(false) && !XObj.death; n++)
        {
            if(cells(o) > 1)
                walkTo(o.nByteData[0], o.nByteData[1], 1);
            else
            {
                face(o);
                press(MainDisp.KEY_NUM5);
            }
        }
        assertTrue("killed", o.isDead(false));
    }

    /** Stands two to four cells from o in a clear line, facing it. */
    void lineUp(XObj o) throws Exception
    {
        // Tries the farthest spot first, from 4 cells down to 2.
        for(int d = 4; d >= 2; d--)
            for(int dir = 0; dir < 4; dir++)
            {
                int x = o.nByteData[0] - STEP[dir][0] * d, y = o.nByteData[1] - STEP[dir][1] * d;
                boolean clear = true;
                // Checks the standing cell and every cell up to o, but not o's own.
                for(int k = 0; k < d; k++)
                    clear &= free(x + STEP[dir][0] * k, y + STEP[dir][1] * k);
                // walkTo can return true short of the cell, so the hero's cell is checked.
                if(clear && walkTo(x, y, 0) && hero.nByteData[0] == x && hero.nByteData[1] == y)
                {
                    if(hero.nByteData[9] != dir)
                        press(ARROW[dir]);
                    return;
                }
            }
        throw new AssertionError("no line to " + o.nByteData[0] + "," + o.nByteData[1]);
    }

    /** What the skills menu does when the player learns the fire bolt and puts it on slot 1 (key 3). */
    void learnFireBolt()
    {
        hero.nSkill[9][1] = 1;
        // Fields 1 and 4 of skill 9's row in nSkillData.
        hero.nSkill[9][3] = (byte) mc.vecGetSetData(mc.nSkillData, 9, 1, 0, null, false);
        hero.nSkill[9][2] = hero.nSkill[9][4] = (byte) mc.vecGetSetData(mc.nSkillData, 9, 4, 0, null, false);
        hero.nShortcut[1] = 9;
    }

    /** A key press and release as the activity hands it on (an Android key code, or a game code below 0 or a digit). */
    void press(int code) throws Exception
    {
        // Game digit codes become Android digit keys, so KEY_NUM3 gives KEYCODE_3; other codes
        // pass unchanged.
        int android = code >= MainDisp.KEY_NUM0 && code <= MainDisp.KEY_NUM9 ? KeyEvent.KEYCODE_0 + code - MainDisp.KEY_NUM0 : code;
        device.activity.onKeyDown(android, new KeyEvent(KeyEvent.ACTION_DOWN, android));
        // Two frames held down and two after release, so the game sees each.
        frames(2);
        device.activity.onKeyUp(android, new KeyEvent(KeyEvent.ACTION_UP, android));
        frames(2);
    }

    void frames(int n)
    {
        for(int i = 0; i < n; i++)
        {
            device.frames(1);
            watch.run();
        }
    }
}

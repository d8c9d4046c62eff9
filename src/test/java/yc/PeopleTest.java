/*
 * Plays talk, shops, tasks, tutorials and purchase gates from a new game on the valley start map,
 * mostly after walking into the village. The hero walks on real key-down and key-up events held
 * across frames; positions are pixels in nShortData and 16-pixel cells in nByteData. settle()
 * drives every script to its end and only returns once play runs with no trigger pending. answer()
 * and waitDialog() close and read single boxes, and gate() handles the platform purchase prompt
 * that GameActivity shows.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import billing.Billing;

import com.ycgame.thorex.Device;
import com.ycgame.thorex.GameActivity;
import com.ycgame.thorex.ShadowGameSurface;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Talk and trade, played from a new game through the opening: people's pages, asks and choices,
 * shops, tasks, tutorials and purchase gates; then the rules the tasks and gates rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowGameSurface.class)
public class PeopleTest
{
    Device device;
    MainDisp mc;
    Games game;

    @Before
    public void newGame() throws Exception
    {
        device = new Device().start(new File("target/shots"));
        mc = device.mc();
        assertTrue("sound-level screen", device.waitStatus(107, 400));
        // Here CENTER twice takes the default sound level and then the main menu's first entry,
        // which goes straight into the game.
        keys("DPAD_CENTER", "DPAD_CENTER");
        assertTrue("in game", device.waitStatus(101, 100));
        game = mc.game;
        settle();
    }

    @After
    public void stop()
    {
        device.stop();
    }

    void keys(String... names) throws Exception
    {
        for(String k : names)
            device.step("key " + k);
    }

    void shot(String name) throws Exception
    {
        device.frames(3);
        device.step("shot people-" + name);
    }

    int state()
    {
        return game.getSetStatus(0, 0, false);
    }

    int[] cell()
    {
        // The cell is kept in nByteData 0 and 1. The walk helpers compare it with the pixel
        // position in nShortData 0 and 1, where a cell's centre is cell * 16 + 8.
        return new int[] {game.player.nByteData[0], game.player.nByteData[1]};
    }

    boolean has(int row)
    {
        return count(row) > 0;
    }

    int count(int row)
    {
        int n = 0;
        for(int i = 0; i < game.player.nGoods.size(); i++)
            if(((short[]) game.player.nGoods.elementAt(i))[0] == row)
                n++;
        return n;
    }

    /** Plays the scripts out: BACK skips talk, confirm closes other boxes and takes offered tasks. */
    void settle() throws Exception
    {
        // The loop is capped at 400 rounds, and the checks run in order. Open boxes of char type
        // below 4 are answered first, BACK for talk and CENTER for the rest. A trigger screen that
        // has put something in game.nother gets CENTER. Only GS_RUN with an empty triggerVector
        // returns; anything else lets a frame pass.
        for(int i = 0; i < 400; i++)
            if(Dialog.strInfo != null && Dialog.nCharType < 4)
                answer(Dialog.nCharType == 1 ? "BACK" : "DPAD_CENTER");
            else if(state() == Games.GS_TRIGGER && game.nother.size() > 0)
                keys("DPAD_CENTER");
            else if(state() == Games.GS_RUN && game.triggerVector.size() == 0)
                return;
            else
                device.frames(1);
        throw new AssertionError("the scripts did not settle, state " + state());
    }

    /** Waits for page `page` of a conversation (or any box: -1) and returns its text. */
    String waitDialog(int page) throws Exception
    {
        for(int i = 0; i < 150; i++)
        {
            // strInfo is read once, so the check and the join see the same array even if the game
            // swaps it in between.
            String[] lines = Dialog.strInfo;
            // game.wordCount is the page the conversation is on, and -1 accepts any box.
            if(lines != null && (page < 0 || game.wordCount == page))
                return String.join("", lines);
            device.frames(1);
        }
        throw new AssertionError("no box (page " + page + "), state " + state());
    }

    /** Closes the showing box with a key, pressing again if the game missed it. */
    void answer(String key) throws Exception
    {
        String[] box = Dialog.strInfo;
        // The comparison is by reference, so a new box is seen as a new array even when its text
        // is the same. Up to three presses are tried, each with 25 frames to take effect.
        for(int tries = 0; tries < 3 && box != null && Dialog.strInfo == box; tries++)
        {
            keys(key);
            for(int i = 0; i < 25 && Dialog.strInfo == box; i++)
                device.frames(1);
        }
        assertTrue("the box closed", box == null || Dialog.strInfo != box);
    }

    void press(int code, boolean down)
    {
        // Separate down and up events let the walk helpers hold an arrow while frames run.
        KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
        if(down)
            device.activity.onKeyDown(code, e);
        else
            device.activity.onKeyUp(code, e);
    }

    /** Walks to cell (x, y), across then down or up, holding the arrows as a player does. */
    void walkTo(int x, int y) throws Exception
    {
        // The target is the cell's centre pixel; for example, cell (13, 10) becomes (216, 168).
        walkPx(x * 16 + 8, y * 16 + 8);
        // Packing x * 100 + y lets one assertion report both coordinates; cell (20, 11) is 2011,
        // as the inn test expects.
        assertEquals("at " + x + "," + y, x * 100 + y, cell()[0] * 100 + cell()[1]);
    }

    /** Walks to about pixel (x, y): the arrow is let go a little early, as the hero runs on a step. */
    void walkPx(int x, int y) throws Exception
    {
        for(int axis = 0; axis < 2; axis++)
        {
            // Axis 0 walks x against nShortData[0] and axis 1 walks y against nShortData[1]; d is
            // the direction to press.
            int to = axis == 0 ? x : y, d = Integer.signum(to - game.player.nShortData[axis]);
            if(Math.abs(to - game.player.nShortData[axis]) <= 6)
                continue;
            int code = axis == 0 ? (d > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT)
                    : (d > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
            press(code, true);
            // The arrow is let go 12 pixels short because the hero runs on after release. The loop
            // also stops if a script takes over (state leaves GS_RUN) or after 300 frames.
            for(int i = 0; i < 300 && d * (to - game.player.nShortData[axis]) > 12 && state() == Games.GS_RUN; i++)
                device.frames(1);
            press(code, false);
            // Three frames let the run-on finish before the end point is checked to within 7
            // pixels.
            device.frames(3);
            assertTrue("walked to " + x + "," + y + " in state " + state() + ", at " + game.player.nShortData[0] + ","
                    + game.player.nShortData[1], Math.abs(to - game.player.nShortData[axis]) <= 7);
        }
    }

    /** Steps toward `arrow` (UP, DOWN, LEFT, RIGHT) into a person or a gate until its script starts. */
    void touch(String arrow) throws Exception
    {
        // The arrow name builds the key code's name, so "UP" becomes KEYCODE_DPAD_UP.
        int code = KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + arrow);
        press(code, true);
        for(int i = 0; i < 50 && state() != Games.GS_TRIGGER; i++)
            device.frames(1);
        press(code, false);
        assertEquals("a script runs", Games.GS_TRIGGER, state());
    }

    /** Leaves the valley by its east gate, on the middle of the two-cell road, into the village (map 1). */
    void toVillage() throws Exception
    {
        // x = 168 is cell 10's centre. y = 144 = 9 * 16 is the line between rows 8 and 9, the
        // middle of the two-cell road, and x = 456 reaches the gate at its east end.
        walkPx(168, 144);
        walkPx(456, 144);
        touch("RIGHT");
        settle();
        assertEquals(1, game.TollGate);
    }

    /** Walks out of the side gate ahead (LEFT or RIGHT) onto the next map. */
    void leave(String arrow, int map) throws Exception
    {
        int code = KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + arrow);
        press(code, true);
        // The arrow is held until the map changes or 100 frames pass; a failed change leaves a
        // screenshot before the assertion.
        for(int i = 0; i < 100 && game.TollGate != map; i++)
            device.frames(1);
        press(code, false);
        if(game.TollGate != map)
            shot("left");
        settle();
        assertEquals("left for map " + map + " from " + cell()[0] + "," + cell()[1], map, game.TollGate);
    }

    /** After a gate's script opened the purchase prompt: answers it and returns the "no" branch's words. */
    String gate(String answer) throws Exception
    {
        // Any game box the gate's script shows first is closed until the platform prompt appears.
        // Then the game must wait in status 102, the prompt gets the answer, and the next box's
        // text is what comes back.
        for(int i = 0; i < 100 && !GameActivity.isDialogShow; i++)
        {
            if(Dialog.strInfo != null)
                answer("DPAD_CENTER");
            device.frames(1);
        }
        assertTrue("the purchase prompt", GameActivity.isDialogShow);
        assertEquals("the game waits", 102, MainDisp.nStatus);
        device.step(answer);
        String no = waitDialog(-1);
        settle();
        return no;
    }

    @Test
    public void talkShowsPagesWithNameAndFaceAndBackSkipsTheRest() throws Exception
    {
        toVillage();
        walkTo(13, 10);
        walkTo(13, 8);
        touch("UP");
        waitDialog(0);
        shot("talk");
        assertEquals("阿婆", Dialog.nName);
        assertTrue("a face", Dialog.idInfo != null);
        answer("DPAD_CENTER");
        waitDialog(1);
        assertEquals("勇者", Dialog.nName);
        answer("BACK");
        saysNoMore("the last two pages are skipped");
    }

    @Test
    public void anAskBranchesOnYesOrNoAndTheCoachmanOffersThreeWays() throws Exception
    {
        toVillage();
        int full = game.player.nIntData[1];
        // With automatic drinking set to 0, life stays at 1 until the rest, so the heal to full is
        // the rest's doing.
        game.AutoDrink[0] = 0;
        game.player.nIntData[0] = 1;
        walkTo(22, 10);
        touch("DOWN");
        waitDialog(0);
        answer("DPAD_CENTER");
        assertTrue(waitDialog(-1).contains("休息"));
        shot("ask");
        answer("DPAD_CENTER");
        assertTrue(waitDialog(0).contains("好嘞"));
        answer("DPAD_CENTER");
        assertTrue("the rest heals, then asks to save", waitDialog(-1).contains("保存"));
        assertEquals(full, game.player.nIntData[0]);
        answer("DPAD_CENTER");
        assertTrue("the inn's save point opens the slots", device.waitStatus(103, 20));
        keys("DPAD_CENTER");
        assertTrue(waitDialog(-1).contains("保存成功"));
        answer("DPAD_CENTER");
        assertEquals(1, MainDisp.lastSaveID);
        settle();
        // 2011 is cell (20, 11), the inn's door, where the save-and-rest branch leaves the hero.
        assertEquals("woke at the inn's door", 2011, cell()[0] * 100 + cell()[1]);
        game.player.nIntData[0] = 1;
        walkTo(20, 10);
        walkTo(22, 10);
        touch("DOWN");
        waitDialog(0);
        answer("DPAD_CENTER");
        waitDialog(-1);
        answer("BACK");
        assertTrue(waitDialog(0).contains("随时再来"));
        settle();
        assertEquals(1, game.player.nIntData[0]);
        assertEquals("not moved to the door", 10, cell()[1]);

        // The coachman: too poor to ride (not even asked), walk (no), ride (yes).
        walkTo(25, 10);
        // With 50 the ride is refused before any question. With 500 a BACK walks and keeps the
        // money, and a yes costs 100 (500 → 400) and moves the hero to map 12.
        game.player.nMoney = 50;
        touch("DOWN");
        waitDialog(0);
        answer("DPAD_CENTER");
        assertTrue(waitDialog(0).contains("盘缠不够"));
        settle();
        game.player.nMoney = 500;
        touch("DOWN");
        waitDialog(0);
        answer("DPAD_CENTER");
        waitDialog(-1);
        answer("BACK");
        assertTrue(waitDialog(0).contains("走路"));
        settle();
        assertEquals(500, game.player.nMoney);
        touch("DOWN");
        waitDialog(0);
        answer("DPAD_CENTER");
        waitDialog(-1);
        answer("DPAD_CENTER");
        settle();
        assertEquals(400, game.player.nMoney);
        assertEquals(12, game.TollGate);
    }

    @Test
    public void aChoiceRunsOnlyTheChosenOptionsWordsAndBackChoosesNone() throws Exception
    {
        toVillage();
        walkTo(13, 10);
        villagersChoice();
        keys("DPAD_DOWN");
        shot("choice");
        answer("DPAD_CENTER");
        assertTrue("option 2's words", waitDialog(0).contains("车夫"));
        answer("DPAD_CENTER");
        saysNoMore("no other option's words");
        villagersChoice();
        keys("BACK");
        for(int i = 0; i < 25 && Dialog.strOption != null; i++)
            device.frames(1);
        saysNoMore("nothing said");
    }

    /** Touches the villager below, skips his talk and waits for his choice's three options. */
    void villagersChoice() throws Exception
    {
        touch("DOWN");
        waitDialog(0);
        answer("BACK");
        for(int i = 0; i < 100 && Dialog.strOption == null; i++)
            device.frames(1);
        assertEquals("村长|白桦镇|没什么了", String.join("|", Dialog.strOption));
    }

    /** After a script's last box: no box comes, and play goes on with no trigger left. */
    void saysNoMore(String why) throws Exception
    {
        device.frames(10);
        assertTrue(why, Dialog.strInfo == null);
        assertEquals(Games.GS_RUN, state());
        assertEquals(0, game.triggerVector.size());
    }

    @Test
    public void theShopSellsAndBuysAndTheDiscountCardStaysUnpaid() throws Exception
    {
        toVillage();
        walkTo(2, 12);
        walkTo(1, 12);
        touch("DOWN");
        waitDialog(0);
        answer("BACK");
        // The shop's screen object comes a few frames after the talk closes, so the loop waits for
        // it before casting.
        for(int i = 0; i < 50 && !(game.nother.size() > 0 && game.nother.elementAt(0) instanceof NpcShopping); i++)
            device.frames(1);
        assertEquals(Games.GS_NPCSHOPPING, state());
        NpcShopping shop = (NpcShopping) game.nother.elementAt(0);
        keys("DPAD_CENTER");
        assertEquals("the buy grid", 2, GameUI.nUIStatus);
        assertTrue(shop.nGoodsTotal > 10);
        keys("DPAD_RIGHT");
        assertEquals(1, shop.nGoodsSel);
        shot("shop");
        int swords = count(0);
        keys("DPAD_LEFT", "DPAD_CENTER");
        assertTrue(waitDialog(-1).contains("成功购买"));
        answer("DPAD_CENTER");
        // The hero's money exactly covered the sword, so it falls to 0.
        assertEquals("the sword's price is paid", 0, game.player.nMoney);
        assertEquals("the sword arrives", swords + 1, count(0));

        assertEquals("still the buy grid", 2, GameUI.nUIStatus);
        // Key 0 in the buy grid asks for the discount card. It is pressed up to three times,
        // because a press can be missed before the prompt shows.
        for(int tries = 0; tries < 3 && !GameActivity.isDialogShow; tries++)
        {
            keys("0");
            for(int i = 0; i < 25 && !GameActivity.isDialogShow; i++)
                device.frames(1);
        }
        assertTrue("the discount card prompt", GameActivity.isDialogShow);
        device.step("yes");
        device.frames(5);
        assertEquals("unpaid", 0, mc.nSMSEver[0]);
        assertEquals(Games.GS_NPCSHOPPING, state());

        keys("BACK", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("the sell grid", 3, GameUI.nUIStatus);
        int at = 0;
        // The first sell-grid entry with goods row 0 and a column 3 of at most 7 is the bought
        // sword, and RIGHT is pressed once for each entry before it.
        while(GameUI.nTempGoods[at][3] > 7 || GameUI.nTempGoods[at][0] != 0)
            at++;
        for(int i = 0; i < at; i++)
            keys("DPAD_RIGHT");
        keys("DPAD_CENTER");
        waitDialog(-1);
        answer("DPAD_CENTER");
        // A price of 200 (the money just spent) gives 20 back at a tenth.
        assertEquals("a tenth of the price back", 20, game.player.nMoney);
        assertEquals("one sword sold", swords, count(0));
        // Up to four BACKs leave the shop's layers before settle() checks that play runs again.
        for(int i = 0; i < 4 && state() == Games.GS_NPCSHOPPING; i++)
            keys("BACK");
        settle();
    }

    @Test
    public void aTaskIsTakenCollectedAndHandedIn() throws Exception
    {
        toVillage();
        walkTo(11, 10);
        touch("DOWN");
        waitDialog(0);
        answer("BACK");
        for(int i = 0; i < 50 && !(game.nother.size() > 0 && game.nother.elementAt(0) instanceof NpcTask); i++)
            device.frames(1);
        assertEquals("the task screen offers the herbs", 11, GameUI.nUIStatus);
        shot("task");
        settle();
        assertEquals(1, game.nGameTask[11][0]);

        // The three herbs lie below cells x = 14, 13 and 12 on row 14. Each is walked to, then
        // DOWN is held until the count at row 52 + 10 rises or the hero moves off the cell, with
        // up to three tries each.
        for(int x = 14; x >= 12; x--)
        {
            int had = game.player.nArrayGoods[52 + 10][2];
            for(int tries = 0; tries < 3 && game.player.nArrayGoods[52 + 10][2] == had; tries++)
            {
                walkTo(x, 14);
                press(KeyEvent.KEYCODE_DPAD_DOWN, true);
                for(int i = 0; i < 100 && game.player.nArrayGoods[52 + 10][2] == had && cell()[0] == x; i++)
                    device.frames(1);
                press(KeyEvent.KEYCODE_DPAD_DOWN, false);
                settle();
            }
            assertEquals("gathered", had + 1, game.player.nArrayGoods[52 + 10][2]);
        }
        assertEquals(3, game.nGameTask[11][4]);
        assertEquals("ready to hand in", 2, game.nGameTask[11][0]);

        // Handing in must pay 100 gold and 3 potions (row 0) and take all the herbs.
        int money = game.player.nMoney, potions = game.player.nArrayGoods[0][2];
        walkTo(12, 10);
        walkTo(11, 10);
        touch("DOWN");
        settle();
        assertEquals(3, game.nGameTask[11][0]);
        assertEquals(money + 100, game.player.nMoney);
        assertEquals(potions + 3, game.player.nArrayGoods[0][2]);
        assertEquals(0, game.player.nArrayGoods[52 + 10][2]);
    }

    @Test
    public void theTabletRunsTheAttributeGuideOnce() throws Exception
    {
        walkTo(9, 4);
        touch("UP");
        waitDialog(-1);
        answer("DPAD_CENTER");
        int hints = 0;
        boolean menu = false;
        // The guide runs while StatusGuide is set or play is paused. The loop answers each box,
        // counts them and records whether the attribute menu (GS_NPCSTATUS) opened.
        for(int i = 0; i < 400 && (game.player.StatusGuide || state() != Games.GS_RUN); i++)
        {
            menu |= state() == Games.GS_NPCSTATUS;
            if(Dialog.strInfo != null)
            {
                if(hints++ == 1)
                    shot("guide");
                answer("DPAD_CENTER");
            }
            else
                device.frames(1);
        }
        assertTrue("the attribute menu opened", menu);
        assertEquals("two hints", 2, hints);
        assertTrue("all steps ran", game.player.StatusGuideTime > 140);
        touch("UP");
        assertTrue(waitDialog(-1).contains("记在心里"));
        settle();
        assertTrue("not twice", !game.player.StatusGuide);
    }

    @Test
    public void gatesOpenThePurchasePromptAndUnpaidTakeTheirNoBranch() throws Exception
    {
        // Three gates stand in the valley. Types 5 and 6 are answered no and type 0 an unpaid yes,
        // and each takes its no branch.
        walkTo(5, 6);
        touch("UP");
        assertTrue("type 5", gate("no").contains("拔不出来"));
        walkTo(7, 6);
        touch("UP");
        assertTrue("type 6", gate("no").contains("打不开"));
        walkTo(8, 10);
        touch("DOWN");
        shot("gate");
        assertTrue("type 0", gate("yes").contains("没有回应"));
        assertTrue("nothing given", !has(24) && !has(29) && game.player.nArrayGoods[147 - 139][2] == 0);
        assertEquals(0, mc.nSMSEver[3] + mc.nSMSEver[4] + mc.nSMSEver[6]);
        walkTo(10, 6);
    }

    @Test
    public void aPaidGateTakesItsYesBranchOnTheNextTouchAndOnlyOnce() throws Exception
    {
        Billing.setPaid(true);
        walkTo(8, 10);
        touch("DOWN");
        // A paid yes is not seen by the script already running, which still says no, but it sets
        // nSMSEver[6]. The next touch takes the yes branch and gives row 29. After the bag is
        // emptied, a third touch gives nothing.
        assertTrue("this run still says no", gate("yes").contains("没有回应"));
        assertEquals(1, mc.nSMSEver[6]);
        touch("DOWN");
        waitDialog(-1);
        answer("DPAD_CENTER");
        assertTrue(waitDialog(-1).contains("巨剑"));
        settle();
        assertTrue(has(29));
        game.player.nGoods.removeAllElements();
        touch("DOWN");
        assertTrue(waitDialog(-1).contains("沉寂"));
        settle();
        assertTrue("given once", !has(29));
    }

    @Test
    public void meetingTheChiefCountsTheTalkTaskWhichPaysOnceThenHeGivesTheLetter() throws Exception
    {
        assertEquals("the opening gave task 0", 1, game.nGameTask[0][0]);
        toVillage();
        int money = game.player.nMoney;
        walkTo(9, 10);
        walkTo(9, 8);
        touch("UP");
        settle();
        // Talking to the chief moves task 0 from 1 to 3 and pays 200. A second touch gives task 3
        // and the letter at row 52 + 15, and a third must pay nothing more.
        assertEquals(3, game.nGameTask[0][0]);
        assertEquals(money + 200, game.player.nMoney);
        touch("UP");
        settle();
        assertEquals("the letter task", 1, game.nGameTask[3][0]);
        assertEquals("the letter", 1, game.player.nArrayGoods[52 + 15][2]);
        touch("UP");
        settle();
        assertEquals("paid once", money + 200, game.player.nMoney);
    }

    /** Walks out of the forest by its east edge, into the village and up to the hunter, who speaks. */
    void backToTheHunter() throws Exception
    {
        // x = 29 * 16 + 8 = 472 is the centre of column 29 at the forest's east edge, from which
        // RIGHT leaves for map 1.
        walkPx(29 * 16 + 8, 144);
        leave("RIGHT", 1);
        walkTo(4, 10);
        touch("DOWN");
        settle();
    }

    @Test
    public void killsCountOnlyForATakenTaskAndTheHunterPaysOnceAndLeaves() throws Exception
    {
        toVillage();
        leave("LEFT", 2);
        // A wolf killed before the hunter's task is taken must leave its counter at 0.
        kill(1);
        assertEquals("not taken: not counted", 0, game.nGameTask[1][4]);
        backToTheHunter();
        assertEquals(1, game.nGameTask[1][0]);
        int money = game.player.nMoney;
        touch("DOWN");
        assertTrue("too early", waitDialog(0).contains("还没清理干净"));
        settle();
        // Pixel (40, 168) is cell (2, 10), west of the hunter at (4, 10), from which LEFT leaves
        // for the forest.
        walkPx(40, 168);
        leave("LEFT", 2);
        kill(3);
        assertEquals(3, game.nGameTask[1][4]);
        assertEquals("ready", 2, game.nGameTask[1][0]);
        backToTheHunter();
        assertEquals(3, game.nGameTask[1][0]);
        assertEquals(money + 300, game.player.nMoney);
        for(int i = 0; i < game.npcs.size(); i++)
        {
            XObj o = (XObj) game.npcs.elementAt(i);
            // Type 10 is the hunter, and nByteData[7] of -1 marks him gone; kill() uses the same
            // field (>= 0) to find live wolves.
            if(o.nByteData[13] == 10)
                assertEquals("the hunter left", -1, o.nByteData[7]);
        }
    }

    /** Wolves of the rain forest die (as a fight would end them: XObj.destory runs their death script). */
    void kill(int n) throws Exception
    {
        for(int k = 0; k < n; k++)
        {
            XObj wolf = null;
            for(int i = 0; i < game.npcs.size() && wolf == null; i++)
            {
                XObj o = (XObj) game.npcs.elementAt(i);
                // Only live objects of type 22 are taken. If none is left, wolf stays null and the
                // call below throws.
                if(o.nByteData[13] == 22 && o.nByteData[7] >= 0)
                    wolf = o;
            }
            // destory is called directly, and settle() then plays out the death script that counts
            // toward the task.
            wolf.destory();
            settle();
        }
    }
}

/*
 * Plays the game's in-game menus as a player would, on a Robolectric-hosted Device. Steps are sent
 * as script lines for keys, holds and touches, and the results are checked by reading the game's
 * own fields. Each test starts in newGame, which resets GameUI's static menu state, passes the
 * start screens and lets play() answer the opening's boxes until the hero stands in free play.
 * Most tests then call toTheVillage and open a tab with menu(). Every wait loops frame by frame
 * with a bound, so a state that never comes fails an assertion instead of hanging the run.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import billing.Billing;

import com.ycgame.thorex.Device;
import com.ycgame.thorex.ShadowGameSurface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The in-game menus, played as a player does: new game, the opening, mostly the walk to the
 * village, where the guard hands over the traveller's pack; then the left soft key opens the menus
 * and a touch on the tab column switches them, the right soft key opens the shop of paid goods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowGameSurface.class)
public class GameMenuTest
{
    /**
     * Tab positions in the menu's tab column, top to bottom. menu() touches y = 31 + 22 * tab and
     * expects game state 6 + tab, so STATUS expects 6 and SYSTEM expects 12.
     */
    static final int STATUS = 0, GOODS = 1, SKILL = 2, COMBINING = 3, MAP = 4, TASK = 5, SYSTEM = 6;
    Device device;
    MainDisp mc;
    Games game;
    XPlayer hero;

    @Before
    public void newGame() throws Exception
    {
        // A fresh app: the menus' shared state as the class loader leaves it.
        GameUI.nDrawClass = -1;
        GameUI.nUILayer = 0;
        GameUI.nTempGoods = null;
        device = new Device().start(new File("target/shots"));
        mc = device.mc();
        // The wait for status 107 is the sound-level screen, as MenuTest labels it. RIGHT then
        // CENTER picks a level and reaches the main menu, where CENTER starts a new game.
        assertTrue(device.waitStatus(107, 400));
        keys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(device.waitStatus(MainDisp.STMenu, 50));
        keys("DPAD_CENTER");
        game = mc.game;
        // The opening's scripts are answered here, so every test begins with the hero running on
        // the start map (TollGate 0, as the start-map test asserts).
        play();
    }

    /** The walk from the start map to the village, where the guard hands over the traveller's pack. */
    void toTheVillage() throws Exception
    {
        // The hold counts fit the start map's layout and the hero's speed, so a change to either
        // moves the hero somewhere else and breaks every test that calls this.
        device.step("hold DPAD_DOWN 8");
        device.step("hold DPAD_RIGHT 90");
        play();
        // hero is set only here, so the start-map test, which never walks, leaves it null and
        // reads nothing through it.
        hero = game.player;
        assertEquals("the village", 1, game.TollGate);
    }

    @After
    public void stop()
    {
        device.stop();
    }

    /** Presses keys, giving the game thread time to take each one. */
    void keys(String... names) throws Exception
    {
        for(String k : names)
        {
            device.step("key " + k);
            // Two frames after each key give the game thread time to take it before the next key
            // is sent.
            device.frames(2);
        }
    }

    int state()
    {
        // Every state check in this class goes through this read, and the result is compared with
        // the Games.GS_* constants.
        return game.getSetStatus(0, 0, false);
    }

    /** The game thread waits in a Dialog box (alert, ask or talk). */
    boolean inDialog()
    {
        // The box blocks the game thread, so there is no flag to poll; a setInfo frame on that
        // thread's current stack is the sign. This is a snapshot, so a box that opens just after
        // the check is only seen on the next poll.
        for(StackTraceElement e : device.activity.gameSurfaceView.gameThread.getStackTrace())
            if(e.getMethodName().equals("setInfo"))
                return true;
        return false;
    }

    String dialog()
    {
        // Text is joined only while the thread sits in setInfo, so the strings of a box already
        // closed read as empty.
        return inDialog() ? String.join("", Dialog.strInfo) : "";
    }

    /** Answers talk, task offers and the task map until the hero stands in play for a while. */
    void play() throws Exception
    {
        // quiet counts frames of undisturbed play in a row, and 15 of them end the loop. Any box,
        // any main status other than 101 or any game state other than run resets it to 0, and a
        // two-minute wall clock caps the whole wait.
        long end = System.currentTimeMillis() + 120000;
        for(int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; )
            if(inDialog() || MainDisp.nStatus != 101 || state() != Games.GS_RUN)
            {
                // A Dialog of char type 1 gets BACK, which skips talk; every other box gets
                // CENTER, which closes alerts and accepts task offers and the task map.
                keys(inDialog() && Dialog.nCharType == 1 ? "BACK" : "DPAD_CENTER");
                quiet = 0;
            }
            else
            {
                device.frames(1);
                quiet++;
            }
        // If the cap runs out before the game settles, this fails here rather than letting the
        // test go on in a wrong state.
        assertEquals(Games.GS_RUN, state());
    }

    /** Opens the menus with the left soft key and touches the tab column's tab. */
    void menu(int tab) throws Exception
    {
        // The soft-key hold is sent only from outside the menus. Inside them (GS_NPCSTATUS to
        // GS_NPCSYSTEM) the tab touch comes at once, so a test can switch tabs by calling menu
        // again.
        if(state() < Games.GS_NPCSTATUS || state() > Games.GS_NPCSYSTEM)
            device.step("hold MENU 2");
        if(GameUI.nUILayer == 0)
            keys("DPAD_DOWN");
        // x = 49 is the tab column. Tabs run 22 pixels apart from y = 31, so STATUS is at 31 and
        // SYSTEM at 31 + 6 * 22 = 163.
        device.step("touch 49 " + (31 + 22 * tab));
        // The loop waits up to 25 frames for both the state and the menu's object in game.nother,
        // because tests cast game.nother.elementAt(0) straight after this returns.
        for(int i = 0; i < 25 && (state() != 6 + tab || game.nother.size() == 0); i++)
            device.frames(1);
        assertEquals(6 + tab, state());
    }

    /** Waits for a Dialog box with these words. */
    void waitDialog(String words) throws Exception
    {
        for(int i = 0; i < 25 && !dialog().contains(words); i++)
            device.frames(1);
        // The assertion message is the current box text, so a failure shows what the box said
        // instead.
        assertTrue(dialog(), dialog().contains(words));
    }

    /** Closes the alert the last step opened, checking its words. */
    void alert(String words) throws Exception
    {
        waitDialog(words);
        keys("DPAD_CENTER");
        // The close is taken on the game thread; waiting until the box is gone keeps the next keys
        // from landing in it.
        for(int i = 0; i < 10 && inDialog(); i++)
            device.frames(1);
        assertFalse(inDialog());
    }

    int stack(int furnishingRow)
    {
        // Callers pass furnishing rows such as 139, 147, 174 and 189, which are shifted by
        // nGoodsOffset2 to index nArrayGoods; column 2 is the stack count. For example, stack(139)
        // reads nArrayGoods[139 - nGoodsOffset2][2].
        return hero.nArrayGoods[furnishingRow - hero.nGoodsOffset2][2];
    }

    int bagged(int row)
    {
        int n = 0;
        // Each nGoods entry is a short[] with the goods row at index 0. This counts single items,
        // not stacks, so two swords of row 10 give 2.
        for(Object g : hero.nGoods)
            n += ((short[])g)[0] == row ? 1 : 0;
        return n;
    }

    short weaponSheet() throws Exception
    {
        // vctUI is private to MainDisp and is read by reflection. The first short of the first
        // element of the first vector is taken as the weapon's sheet, so an equip can be seen as a
        // change of look.
        Field f = MainDisp.class.getDeclaredField("vctUI");
        f.setAccessible(true);
        return ((short[])((Vector[])f.get(mc))[0].elementAt(0))[0];
    }

    @Test
    public void statusSpendsPointsOnAttributes() throws Exception
    {
        toTheVillage();
        menu(STATUS);
        // Values are read before spending. Two CENTER presses spend one point each, one on the row
        // first selected and one two rows lower, so 5 points become 3 while nShortData[7] rises by
        // 1 and nIntData[1] by 5.
        int points = hero.nStatusPoint, str = hero.nShortData[7], life = hero.nIntData[1];
        assertEquals(5, points);
        keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(points - 2, hero.nStatusPoint);
        assertEquals(str + 1, hero.nShortData[7]);
        assertEquals("vitality adds 5 life", life + 5, hero.nIntData[1]);
        device.step("shot menus-status");
    }

    @Test
    public void goodsUsesAPotionEquipsAndDrops() throws Exception
    {
        toTheVillage();
        menu(GOODS);
        // The bare weapon's sheet is taken before anything is worn, so the assertion below can see
        // the look change.
        short bare = weaponSheet();
        keys("DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
        alert("精钢剑");
        assertEquals("the socketed sword is worn", 11, hero.nFurnishment[0][0]);
        assertNotEquals("the blade's look changes", bare, weaponSheet());
        keys("DPAD_CENTER", "DPAD_CENTER");
        alert("铁剑");
        assertEquals("the first sword back in the bag", 1, bagged(10));
        keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        waitDialog("丢弃");
        keys("DPAD_CENTER");
        assertEquals("dropped", 0, bagged(10));
        // Life is lowered to 20 first, so the potion's +50 shows in full (70). Its stack at row
        // 139 then falls to 9.
        hero.nIntData[0] = 20;
        keys("1", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals(9, stack(139));
        assertEquals(20 + 50, hero.nIntData[0]);
    }

    @Test
    public void goodsComparesArmourForAnEmptySlotWithNothingWorn() throws Exception
    {
        toTheVillage();
        menu(GOODS);
        assertEquals("no chest piece worn", 0, hero.nShortData[17]);
        keys("3", "3", "DPAD_DOWN");
        device.frames(2);
        GameUI goods = (GameUI)game.nother.elementAt(0);
        // With no chest piece worn, the comparison panel's gains are the piece's own stats:
        // nFurnishmentData row 47, column 7 for defence and column 3 for life.
        assertEquals("the chest piece's defence", mc.vecGetSetData(mc.nFurnishmentData, 47, 7, 0, null, false), goods.AddDef);
        assertEquals("the chest piece's life", mc.vecGetSetData(mc.nFurnishmentData, 47, 3, 0, null, false), goods.AddHp);
    }

    @Test
    public void goodsSetsAGemEnchantsAndRefines() throws Exception
    {
        toTheVillage();
        menu(GOODS);
        keys("DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
        alert("精钢剑");
        // Attack is read after the sword is worn, so the gem's +2 is measured on top of the
        // sword's own bonus.
        int attack = hero.nShortData[7];
        keys("DPAD_UP", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        // nFurnishment[0] is the worn weapon's record. The assertions here read index 5 as its
        // gem, index 4 as its enchantment and index 8 as its refine level.
        assertEquals("gem 1 in the hole", 1, hero.nFurnishment[0][5]);
        assertEquals("its strength", attack + 2, hero.nShortData[7]);
        assertEquals(1, stack(147));
        keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals("enchanted: armour break", 1, hero.nFurnishment[0][4]);
        assertEquals(0, stack(174));
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        alert("精炼成功");
        assertEquals(1, hero.nFurnishment[0][8]);
        assertEquals(2, stack(189));
        device.step("shot menus-goods");
    }

    @Test
    public void skillsLearnWithPointsAndGoOnAShortcut() throws Exception
    {
        toTheVillage();
        menu(SKILL);
        // The touch at (80, 108) lands on the description panel. nGoodsSel staying 0 shows that
        // the touch picked no skill.
        device.step("touch 80 108");
        device.frames(2);
        assertEquals("the description panel is no skill", 0, ((GameUI)game.nother.elementAt(0)).nGoodsSel);
        int points = hero.nSkillValue, level = hero.nSkill[0][1];
        assertTrue("the level's skill point", points > 0);
        keys("DPAD_CENTER", "DPAD_CENTER");
        assertEquals(level + 1, hero.nSkill[0][1]);
        assertEquals(points - 1, hero.nSkillValue);
        // The skill is set on key slot 1 after it already sat on slot 0. The two checks below show
        // that it moves rather than copies.
        keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(0, hero.nShortcut[1]);
        assertEquals("a skill sits on one key only", -1, hero.nShortcut[0]);
    }

    @Test
    public void combiningCraftsAndAFailedCraftOffersAnUnpaidPurchase() throws Exception
    {
        toTheVillage();
        menu(COMBINING);
        // The first recipe turns the sword from bag row 0 into the sabre of row 1 and uses up the
        // goods at nGoodsOffset, while row 189 stays at 2.
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        alert("铁刀");
        assertEquals("the sword went in", 0, bagged(0));
        assertEquals(2, stack(189));
        assertEquals(0, hero.nArrayGoods[hero.nGoodsOffset][2]);
        assertEquals("the sabre came out", 1, bagged(1));
        // RIGHT moves to a recipe the bag cannot cover. After its shortage alert the game waits in
        // status 102 on the purchase prompt, and an unpaid yes must leave the bag as the first
        // craft left it.
        keys("DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER");
        alert("材料不足");
        assertTrue("the purchase prompt pauses the game", device.waitStatus(102, 10));
        device.step("yes");
        assertEquals("unpaid: nothing granted", 0, bagged(2));
        assertEquals(1, bagged(1));
        assertEquals(2, stack(189));
    }

    @Test
    public void theWorldMapBrowsesAndFlightStaysUnpaid() throws Exception
    {
        toTheVillage();
        menu(MAP);
        // game.nother's first element is the screen now open, here the world map.
        NpcMap map = (NpcMap)game.nother.elementAt(0);
        assertEquals(1, map.nMapID);
        assertEquals("the opening's task is marked", 1, game.nGameTask[0][0]);
        // DOWN and RIGHT only browse the map IDs 1 → 10 → 21; the hero stays where it is.
        keys("DPAD_DOWN");
        assertEquals(10, map.nMapID);
        keys("DPAD_RIGHT");
        assertEquals(21, map.nMapID);
        // BACK leaves browsing and key 0 asks for flight. An unpaid yes must leave nSMSEver[7] at
        // 0 and the flight flag off.
        keys("BACK", "0");
        assertTrue("the flight prompt", device.waitStatus(102, 10));
        device.step("yes");
        assertEquals(0, mc.nSMSEver[7]);
        assertFalse(GamesData.FlyCrossMap);
    }

    @Test
    public void theWorldMapOnTheStartMapStaysThereAtAnArrow() throws Exception
    {
        // No walk happens first, so the hero is still on the start map and hero stays unset.
        assertEquals("the start map", 0, game.TollGate);
        menu(MAP);
        NpcMap map = (NpcMap)game.nother.elementAt(0);
        // On this map the arrows leave nMapID at 0 and the map stays open.
        keys("DPAD_RIGHT", "DPAD_DOWN");
        assertEquals("the map is open", Games.GS_NPCMAP, state());
        assertEquals(0, map.nMapID);
        keys("BACK");
        play();
        // nTimer rising across five frames shows the game loop running again after the map closed.
        int frames = mc.nTimer;
        device.frames(5);
        assertTrue("play goes on", mc.nTimer > frames);
        assertEquals(0, game.TollGate);
    }

    @Test
    public void tasksListTheTakenTaskWithItsTexts() throws Exception
    {
        toTheVillage();
        menu(TASK);
        NpcTask tasks = (NpcTask)game.nother.elementAt(0);
        // HadTask holds the names of the tasks taken so far; only the opening's task is expected
        // here.
        assertEquals(1, tasks.HadTask.length);
        assertEquals("初入江湖", tasks.HadTask[0]);
        // ItemStr is joined with "|", so the objective line is found in whichever item holds it.
        assertTrue(String.join("|", tasks.ItemStr).contains("与村长对话   0/1"));
    }

    @Test
    public void systemSavesLoadsSetsOptionsAndQuitsAfterAsking() throws Exception
    {
        toTheVillage();
        menu(SYSTEM);
        keys("DPAD_CENTER");
        // CENTER on the first system row opens the slot screen (status 103), and a second CENTER
        // saves into the first slot.
        assertTrue(device.waitStatus(103, 10));
        keys("DPAD_CENTER");
        alert("保存成功");
        int money = hero.nMoney;
        // Money is raised after the save, so a good load shows as money falling back to the saved
        // sum.
        hero.nMoney += 500;
        keys("DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
        waitDialog("读取");
        keys("DPAD_CENTER");
        // Twenty frames let the load run before play() answers whatever scripts follow it.
        device.frames(20);
        play();
        assertEquals("the save is back", money, game.player.nMoney);
        menu(SYSTEM);
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        // Options open as status 2, and BACK from there returns straight to play (101) rather than
        // to the menus.
        assertTrue("options", device.waitStatus(2, 10));
        keys("BACK");
        assertTrue(device.waitStatus(101, 10));
        menu(SYSTEM);
        // The fifth system row asks before quitting, and CENTER confirms the return to the main
        // menu.
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        waitDialog("主菜单");
        keys("DPAD_CENTER");
        assertTrue(device.waitStatus(MainDisp.STMenu, 20));
    }

    @Test
    public void aSlotIsOverwrittenAfterAskingQuickSavedAndLoadedFromTheMainMenu() throws Exception
    {
        toTheVillage();
        menu(SYSTEM);
        keys("DPAD_CENTER");
        assertTrue(device.waitStatus(103, 10));
        keys("DPAD_CENTER");
        alert("保存成功");
        keys("DPAD_CENTER");
        // Saving again into the same slot must ask to overwrite before it reports success.
        assertTrue(device.waitStatus(103, 10));
        keys("DPAD_CENTER");
        waitDialog("是否覆盖");
        keys("DPAD_CENTER");
        alert("保存成功");
        // RmsMap and RmsLevel hold each slot's summary, which records the village (map 1) and the
        // hero's level.
        assertEquals("the slot's map", 1, game.RmsMap[0]);
        assertEquals("the slot's level", hero.nShortData[25], game.RmsLevel[0]);
        keys("BACK");
        play();
        // The touch at (180, 22) is a quick save from play, and its alert words differ from the
        // slot save's.
        device.step("touch 180 22");
        alert("储存成功");
        // Position, money, level, bag, worn goods and tasks are snapshot before money changes and
        // the game is left, so the load from the main menu must restore each one.
        int x = hero.nShortData[0], y = hero.nShortData[1], money = hero.nMoney, level = hero.nShortData[25];
        String bag = Arrays.deepToString(hero.nArrayGoods), look = Arrays.deepToString(hero.nFurnishment);
        String tasks = Arrays.deepToString(game.nGameTask);
        hero.nMoney += 500;
        menu(SYSTEM);
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        waitDialog("主菜单");
        keys("DPAD_CENTER");
        assertTrue(device.waitStatus(MainDisp.STMenu, 20));
        keys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(device.waitStatus(103, 10));
        keys("DPAD_CENTER");
        waitDialog("读取");
        keys("DPAD_CENTER");
        assertTrue(device.waitStatus(101, 100));
        // game is read again from mc, so the checks below see whatever game the load left there.
        game = mc.game;
        play();
        XPlayer back = game.player;
        assertEquals(1, game.TollGate);
        assertEquals(x, back.nShortData[0]);
        assertEquals(y, back.nShortData[1]);
        assertEquals(money, back.nMoney);
        assertEquals(level, back.nShortData[25]);
        assertEquals(bag, Arrays.deepToString(back.nArrayGoods));
        assertEquals(look, Arrays.deepToString(back.nFurnishment));
        assertEquals(tasks, Arrays.deepToString(game.nGameTask));
    }

    /** Takes the shop's four entries in turn, answering each purchase prompt with yes. */
    void askAllFourEntries() throws Exception
    {
        // Each entry is taken with CENTER, must pause the game in status 102, is answered yes, and
        // then DOWN moves to the next entry.
        for(int row = 0; row < 4; row++)
        {
            keys("DPAD_CENTER");
            assertTrue("prompt " + row, device.waitStatus(102, 10));
            device.step("yes");
            keys("DPAD_DOWN");
        }
    }

    @Test
    public void theShopsEntriesAskAndUnpaidChangeNothing() throws Exception
    {
        toTheVillage();
        // Holding BACK in play opens the shop of paid goods (GS_NPCSMS).
        device.step("hold BACK 2");
        assertEquals(Games.GS_NPCSMS, state());
        int money = hero.nMoney, level = hero.nShortData[25];
        askAllFourEntries();
        assertEquals(money, hero.nMoney);
        assertEquals(level, hero.nShortData[25]);
        assertEquals(0, mc.nSMSEver[7]);
        assertEquals(0, mc.nSMSEver[0]);
    }

    @Test
    public void paidTheShopGrantsGoldLevelsFlightAndTheDiscount() throws Exception
    {
        toTheVillage();
        // With Billing paid, the same four yeses must add 30000 gold and 5 levels in all and set
        // nSMSEver[7] and nSMSEver[0].
        Billing.setPaid(true);
        device.step("hold BACK 2");
        int money = hero.nMoney, level = hero.nShortData[25];
        askAllFourEntries();
        assertEquals(money + 30000, hero.nMoney);
        assertEquals(level + 5, hero.nShortData[25]);
        assertEquals(1, mc.nSMSEver[7]);
        assertEquals(1, mc.nSMSEver[0]);
        // Reaching the flight entry again now only brings an alert, because the flight is already
        // bought.
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        alert("已经购买飞行");
    }
}

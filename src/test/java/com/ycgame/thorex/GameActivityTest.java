/*
 * Checks that GameActivity turns Android key and touch events into the display's game codes and
 * pixel positions. It also checks that the purchase dialog grants entries in nSMSEver only when
 * billing reports paid. Each test gets a fresh MainDisp and activity. After each test, billing is
 * set back to unpaid so a paid test cannot carry over into the next. The display's private fields
 * are read by reflection.
 */
package com.ycgame.thorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.Billing;
import yc.MainDisp;
import yc.MainMIDlet;

/** The activity's hand-over of keys and touches, and the purchase prompt's answers. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    GameActivity activity;
    MainDisp mc;

    @Before
    public void start()
    {
        MainMIDlet.disp = new MainDisp();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        mc = activity.gameSurfaceView.gameThread.mc;
    }

    @After
    public void unpaid()
    {
        Billing.setPaid(false);
    }

    /**
     * Reads a private numeric field of MainDisp by reflection. Any Number type is accepted and
     * narrowed to int.
     */
    static int field(Object o, String name) throws Exception
    {
        Field f = MainDisp.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number)f.get(o)).intValue();
    }

    /**
     * Sends only the key-down event; each assertion reads nKey right after it.
     */
    void press(int keyCode)
    {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void keysReachTheDisplayInTheGameCodes() throws Exception
    {
        press(KeyEvent.KEYCODE_5);
        assertEquals(MainDisp.KEY_NUM5, field(mc, "nKey"));
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(MainDisp.KEY_SOFTKEY1, field(mc, "nKey"));
        press(KeyEvent.KEYCODE_STAR);
        assertEquals(MainDisp.KEY_STAR, field(mc, "nKey"));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(MainDisp.KEY_LEFT_ARROW, field(mc, "nKey"));
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(MainDisp.KEY_SOFTKEY2, field(mc, "nKey"));
    }

    @Test
    public void touchesReachTheDisplayInScreenPixels() throws Exception
    {
        // Coordinates are not scaled: the display must receive the same pixel values the event
        // carries.
        activity.gameSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 150, 0));
        assertEquals(300, field(mc, "nPointX"));
        activity.gameSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 310, 160, 0));
        assertEquals(160, field(mc, "nPointY"));
        activity.gameSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 310, 160, 0));
        assertEquals(0, field(mc, "nPoint"));
    }

    /**
     * Shows the purchase dialog of the given type and clicks one of its buttons. It then drains
     * the main looper so the work posted by the click runs before the assertions.
     */
    void answer(int type, int button)
    {
        mc.hideNotify();
        activity.MessageDialog(type, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidPurchaseGrantsNothingAndResumes()
    {
        // Billing is unpaid here because of the After hook. A yes and a no must both leave
        // nSMSEver at 0, clear the dialog flag and keep the menu status.
        MainDisp.nStatus = MainDisp.STMenu;
        answer(7, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, mc.nSMSEver[0]);
        assertFalse(GameActivity.isDialogShow);
        assertEquals(MainDisp.STMenu, MainDisp.nStatus);
        answer(5, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, mc.nSMSEver[3]);
        assertEquals(MainDisp.STMenu, MainDisp.nStatus);
    }

    @Test
    public void aPaidPurchaseGrantsWhatItsTypeSells()
    {
        // After three paid yeses, for types 0, 2 and 6, slots 6, 7 and 4 of nSMSEver each hold 1.
        Billing.setPaid(true);
        answer(0, AlertDialog.BUTTON_POSITIVE);
        answer(2, AlertDialog.BUTTON_POSITIVE);
        answer(6, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, mc.nSMSEver[6]);
        assertEquals(1, mc.nSMSEver[7]);
        assertEquals(1, mc.nSMSEver[4]);
        // Declining grants nothing even while paid, so slot 0 stays 0.
        answer(7, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, mc.nSMSEver[0]);
    }
}

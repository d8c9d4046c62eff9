package com.ycgame.thorex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import billing.Billing;
import yc.MainDisp;
import yc.MainMIDlet;
import yc.NpcCombining;
import yc.NpcSMS;

/**
 * The Android start: creates the MIDlet, shows the game's surface, hands keys to the display and
 * asks the player about purchases.
 */
public class GameActivity extends Activity
{
    /** What each purchase prompt type sells, as its callers use it. */
    static final String[] GOODS = {
        "\u5f00\u542f\u540e\u7eed\u5267\u60c5", "\u539f\u5730\u590d\u6d3b", "\u5f00\u542f\u98de\u884c",
        "\u83b7\u5f9730000\u91d1\u5e01", "\u8fde\u5347\u4e94\u6b21\u7ecf\u9a8c", "\u89e3\u9664\u7269\u54c1\u5c01\u5370",
        "\u89e3\u9664\u5b9d\u7269\u5c01\u5370", "\u8d2d\u4e70\u6253\u6298\u5361", "\u76f4\u63a5\u83b7\u5f97\u5408\u6210\u7269\u54c1"
    };
    public static boolean isDialogShow = false;
    private static GameActivity instance;
    public GameSurfaceView gameSurfaceView;
    MainMIDlet midlet;

    public static GameActivity getInstance()
    {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before anything else runs, because getInstance is how RecordStore reaches the
        // activity, and it returns null until this line.
        instance = this;
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        midlet = new MainMIDlet();
        // The MIDlet constructor leaves the display asleep; the activity wakes it.
        MainMIDlet.disp.showNotify();
        gameSurfaceView = new GameSurfaceView(this, MainMIDlet.disp);
        setContentView(gameSurfaceView);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        midlet.pauseApp();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        midlet.startApp();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The game thread is not stopped here. Its next repaint sees the flag and throws, which
        // ends the main loop.
        gameSurfaceView.gameThread.finished = true;
    }

    /** Android key codes already match the game's arrows, centre and back; the rest are J2ME codes. */
    static int gameKey(int keyCode)
    {
        // Android's digit codes are consecutive, so the offset carries over: KEYCODE_5 becomes
        // KEY_NUM0 + 5.
        if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return MainDisp.KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_STAR:
            return MainDisp.KEY_STAR;
        case KeyEvent.KEYCODE_POUND:
            return MainDisp.KEY_POUND;
        case KeyEvent.KEYCODE_MENU:
            return MainDisp.KEY_SOFTKEY1;
        }
        // Every other code, including the arrows, centre and back, is passed through unchanged.
        return keyCode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        gameSurfaceView.gameThread.mc.keyPressed(gameKey(keyCode));
        // Every key is consumed, back included, so Android never finishes the activity by itself;
        // only exit does.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        gameSurfaceView.gameThread.mc.keyReleased(gameKey(keyCode));
        return true;
    }

    /**
     * The purchase prompt. Confirming asks the billing service; only a paid answer grants what the
     * type sells. Either answer resumes the game that the caller paused.
     */
    public void MessageDialog(final int type, boolean cancelable)
    {
        // Raised before the dialog shows and lowered in answer, whichever button is pressed.
        isDialogShow = true;
        new AlertDialog.Builder(this)
            .setTitle("\u8d2d\u4e70")
            .setMessage(GOODS[type] + "\uff1f")
            .setCancelable(cancelable)
            .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which)
                {
                    // The grant depends only on the value pay returns.
                    answer(type, Billing.pay(type));
                }
            })
            .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which)
                {
                    answer(type, false);
                }
            })
            .show();
    }

    void answer(int type, boolean paid)
    {
        MainDisp mc = gameSurfaceView.gameThread.mc;
        if(paid)
        {
            // The case numbers follow GOODS order. Types 3, 4 and 8 need element 0 of
            // mc.game.nother to be an NpcSMS, NpcSMS or NpcCombining, or the cast throws.
            switch(type)
            {
            case 0: mc.nSMSEver[6] = 1; break;
            case 1: mc.game.player.restart(); break;
            case 2: mc.nSMSEver[7] = 1; break;
            case 3: ((NpcSMS)mc.game.nother.elementAt(0)).payForGold(); break;
            case 4: ((NpcSMS)mc.game.nother.elementAt(0)).payForLevel(); break;
            case 5: mc.nSMSEver[3] = 1; break;
            case 6: mc.nSMSEver[4] = 1; break;
            case 7: mc.nSMSEver[0] = 1; break;
            case 8: ((NpcCombining)mc.game.nother.elementAt(0)).payForCombine(); break;
            }
        } else if(type == 1)
        {
            // Declining a revive is the only refusal with a consequence: the player dies.
            mc.game.player.dead();
        }
        // Lowered before the pause key is sent, so the resumed game no longer sees a dialog.
        isDialogShow = false;
        // The caller paused the display; waking it and pressing the pause key resumes the game.
        mc.showNotify();
        mc.keyPressed(MainDisp.KEY_PAUSE);
        mc.keyReleased(MainDisp.KEY_PAUSE);
    }

    public void exit()
    {
        finish();
    }
}

package com.ycgame.thorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import billing.Billing;

import yc.Dialog;
import yc.MainDisp;
import yc.MainMIDlet;

/**
 * Plays the phone's part for the game under Robolectric: gives media info, starts the activity
 * (the surface comes from ShadowGameSurface), keeps the main looper moving, and runs steps.
 */
public class Device
{
    public ActivityController<GameActivity> controller;
    public GameActivity activity;
    File out;

    /** Starts the game as a player does, with a fresh display and the game's singletons cleared. */
    public Device start(File out) throws ReflectiveOperationException
    {
        this.out = out;
        // The dialog singleton is cleared so each start builds its own.
        Field dialog = Dialog.class.getDeclaredField("DiaInstance");
        dialog.setAccessible(true);
        dialog.set(null, null);
        GameActivity.isDialogShow = false;
        // Every media source reports a 100 ms length and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Statics are reset before setup(), which builds the surface and the game thread that read
        // them.
        MainDisp.nStatus = 0;
        MainDisp.lastSaveID = -1;
        MainMIDlet.disp = new MainDisp();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        return this;
    }

    public MainDisp mc()
    {
        // Valid only after start().
        return activity.gameSurfaceView.gameThread.mc;
    }

    /**
     * Lets the game and the UI thread run for n of the game's frames. A busy machine's frames can be
     * slow: each is waited for up to a second, and while the game counts no frames (the logo, a
     * finished activity) this gives up after a second or twice their time. The time is counted in
     * this thread's own turns of 5 ms, not by the clock, so a pause of the whole process (the game's
     * System.gc() takes most of a second on a busy machine) is not taken for the game's silence.
     */
    public void frames(int n)
    {
        int end = mc().nTimer + n, seen = mc().nTimer;
        // 200 turns of 5 ms make a second. n = 100 allows 1600 turns.
        int turns = Math.max(n * 16, 200);
        do
        {
            if(mc().nTimer > seen)
            {
                seen = mc().nTimer;
                // Each new frame grants at least another second but never shortens what is left.
                turns = Math.max(turns, 200);
            }
            // Runs the UI work the game has posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(5);
            }
            catch(InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }
        while(mc().nTimer < end && --turns > 0);
    }

    /** Waits up to n frames for the display to reach a status; true when it did. */
    public boolean waitStatus(int status, int n)
    {
        // Returns at once if the status already holds. n = 0 only checks.
        for(int i = 0; i < n && MainDisp.nStatus != status; i++)
            frames(1);
        return MainDisp.nStatus == status;
    }

    void keyEvent(int action, int code)
    {
        KeyEvent e = new KeyEvent(action, code);
        if(action == KeyEvent.ACTION_DOWN)
            activity.onKeyDown(code, e);
        else
            activity.onKeyUp(code, e);
    }

    void touchEvent(int action, float x, float y)
    {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.gameSurfaceView.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Runs one step: wait N, key K, hold K N, touch X Y, yes, no, pause, resume, shot NAME. */
    public void step(String line) throws IOException
    {
        String[] w = line.trim().split("\\s+");
        switch(w[0])
        {
        case "wait":
            frames(Integer.parseInt(w[1]));
            break;
        case "key":
        case "hold":
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
            keyEvent(KeyEvent.ACTION_DOWN, code);
            if(w[0].equals("hold"))
                frames(Integer.parseInt(w[2]));
            keyEvent(KeyEvent.ACTION_UP, code);
            // Two frames let the game see the release before the next step.
            frames(2);
            break;
        case "touch":
            // Step coordinates are on a 320-wide screen. At a width of 640, "touch 100 50" lands
            // at (200, 100).
            float scale = MainDisp.screenWidth / 320f;
            float x = Integer.parseInt(w[1]) * scale, y = Integer.parseInt(w[2]) * scale;
            touchEvent(MotionEvent.ACTION_DOWN, x, y);
            frames(2);
            touchEvent(MotionEvent.ACTION_UP, x, y);
            frames(2);
            break;
        case "yes":
        case "no":
            // A dialog must be showing.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            d.getButton(w[0].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            frames(2);
            break;
        case "pause":
            controller.pause();
            frames(2);
            break;
        case "resume":
            controller.resume();
            frames(2);
            break;
        case "shot":
            shot(new File(out, w[1] + ".png"));
            break;
        default:
            throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Saves the last frame the game posted as a PNG picture. */
    public void shot(File file) throws IOException
    {
        file.getParentFile().mkdirs();
        // Needs at least one posted frame.
        Bitmap frame = ShadowGameSurface.frame();
        try(FileOutputStream fos = new FileOutputStream(file))
        {
            frame.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    /** Ends the activity and the game thread, as the end of the process does; billing answers unpaid again. */
    public void stop()
    {
        // Billing is static; the next run starts unpaid.
        Billing.setPaid(false);
        try
        {
            // A process ends with its activity: the game loop is told to stop and is waited for.
            Field stop = MainDisp.class.getDeclaredField("bStopThread");
            stop.setAccessible(true);
            // The flag is set before destroy so the loop ends; the join waits at most three
            // seconds.
            stop.set(mc(), true);
            controller.pause().stop().destroy();
            activity.gameSurfaceView.gameThread.join(3000);
        }
        catch(ReflectiveOperationException | InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

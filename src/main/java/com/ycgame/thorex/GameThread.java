package com.ycgame.thorex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import sevn.android.api.lcdui.Graphics;
import yc.MainDisp;

/** Runs the display's main loop and draws its 320x180 screen scaled to the surface. */
public class GameThread extends Thread
{
    public MainDisp mc;
    /**
     * Volatile because onDestroy writes it on the UI thread while repaint reads it on the game
     * thread.
     */
    volatile boolean finished;
    private final SurfaceHolder holder;
    private final Bitmap screen = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);

    GameThread(SurfaceHolder holder, MainDisp mc)
    {
        this.holder = holder;
        this.mc = mc;
    }

    @Override
    public void run()
    {
        mc.run();
    }

    /** Draws one frame of the display now; the display calls it from the game thread. */
    public void repaint()
    {
        // Once the activity is gone the main loop's catch ends the thread.
        if(finished)
            throw new IllegalStateException("activity finished");
        // The frame is painted off-screen first, so the display's paint runs even when the surface
        // can't be locked.
        mc.paint(new Graphics(new Canvas(screen)));
        Canvas canvas = holder.lockCanvas();
        // lockCanvas gives null while there is no surface, for example after surfaceDestroyed;
        // that frame is dropped.
        if(canvas == null)
            return;
        // Stretched to the whole canvas; the 16:9 shape is not kept.
        canvas.drawBitmap(screen, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        holder.unlockCanvasAndPost(canvas);
    }
}

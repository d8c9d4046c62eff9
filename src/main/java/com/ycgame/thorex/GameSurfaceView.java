/*
 * Hosts the game's drawing surface. The constructor wraps the surface holder and display in a game
 * thread and registers itself for surface callbacks; the thread starts when the surface first
 * exists, each size change is written into the display's static screen size, and touch down, move
 * and up go to the display's pointer methods.
 */
package com.ycgame.thorex;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import yc.MainDisp;

/** The game's surface: starts the game thread when it exists and hands touches to the display. */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    public GameThread gameThread;

    public GameSurfaceView(Context context, MainDisp mc)
    {
        super(context);
        gameThread = new GameThread(getHolder(), mc);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // The surface can be created again after it is destroyed, but a Thread starts only once,
        // so a second start would throw IllegalThreadStateException.
        if(gameThread.getState() == Thread.State.NEW)
            gameThread.start();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        MainDisp.screenWidth = width;
        MainDisp.screenHeight = height;
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            gameThread.mc.pointerPressed(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            gameThread.mc.pointerDragged(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_UP:
            gameThread.mc.pointerReleased(event.getX(), event.getY());
            break;
        }
        // Every touch is consumed, so actions other than down, move and up, such as cancel, are
        // dropped.
        return true;
    }
}

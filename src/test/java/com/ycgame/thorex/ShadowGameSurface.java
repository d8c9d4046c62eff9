package com.ycgame.thorex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the device's surface: its holder hands out a canvas over a bitmap of the screen's
 * size and fires the surface callbacks when the view is attached. The last posted frame is kept.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView
{
    /**
     * Static and read under the class lock in frame(), so another thread sees whole frames.
     */
    static Bitmap posted;
    /** Sees each frame as the game posts it, on the game thread. */
    public static Consumer<Bitmap> onPost = frame -> { };
    @RealObject SurfaceView view;
    private final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
    private Bitmap drawing;
    private long lastPost;

    private final SurfaceHolder holder = new SurfaceHolder() {
        public void addCallback(Callback callback) { callbacks.add(callback); }
        public void removeCallback(Callback callback) { callbacks.remove(callback); }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Canvas lockCanvas()
        {
            // Like a device's 60 Hz display, a frame is handed out at most every 16 ms.
            long wait = lastPost + 16 - System.currentTimeMillis();
            try
            {
                Thread.sleep(Math.max(wait, 0));
            }
            catch(InterruptedException e)
            {
                // Interrupted, or before attach, the game gets no canvas, as when there is no
                // surface.
                return null;
            }
            return drawing == null ? null : new Canvas(drawing);
        }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas)
        {
            synchronized(ShadowGameSurface.class) {
                // Copied so drawing into the next frame leaves the posted one unchanged.
                posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
            }
            onPost.accept(posted);
            // Timed from after the consumer, so the 16 ms gap follows its work.
            lastPost = System.currentTimeMillis();
        }
        public Rect getSurfaceFrame() { return new Rect(0, 0, drawing.getWidth(), drawing.getHeight()); }
        public Surface getSurface() { return null; }
    };

    @Implementation
    protected SurfaceHolder getHolder()
    {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow()
    {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // The screen-sized bitmap exists only from attach on. Callbacks added later are never told
        // of the surface.
        drawing = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        for(SurfaceHolder.Callback c : callbacks)
        {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, dm.widthPixels, dm.heightPixels);
        }
    }

    /** The last frame the game posted, or null before the first. */
    static synchronized Bitmap frame()
    {
        return posted;
    }
}

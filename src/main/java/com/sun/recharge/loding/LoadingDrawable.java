/*
 * The base of the progress drawables. start() schedules run() one 16 ms frame ahead, and run()
 * invalidates the drawable and schedules itself again. stop() clears the flag and removes the
 * pending callback, so frames repeat only between start() and stop(). setAlpha and setColorFilter
 * change the shared paint, so they affect every later frame.
 */
package com.sun.recharge.loding;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * What the progress drawables share: a paint, and a redraw every frame while running.
 */
abstract class LoadingDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_DELAY = 16;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    @Override
    public void start() {
        // The flag stops a second start() from queuing a second, parallel frame loop.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        // scheduleSelf goes through the drawable's Callback, so with no callback attached nothing
        // is queued and the loop ends.
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

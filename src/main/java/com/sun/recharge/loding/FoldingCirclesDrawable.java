package com.sun.recharge.loding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class FoldingCirclesDrawable extends Drawable implements Animatable, Runnable {

    private static final long PERIOD = 1200;
    private static final long FRAME_DELAY = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private boolean running;

    private FoldingCirclesDrawable(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
        float size = Math.min(r.width(), r.height()) / 2f;
        RectF oval = new RectF(r.exactCenterX() - size, r.exactCenterY() - size, r.exactCenterX() + size, r.exactCenterY() + size);
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i % colors.length]);
            float sweep = 90f * (float) Math.abs(Math.sin(Math.PI * (phase + i / 4f)));
            canvas.drawArc(oval, i * 90f, sweep, true, paint);
        }
    }

    @Override
    public void start() {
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

    public static class Builder {
        private int[] colors;

        public Builder(Context context) {
        }

        public Builder colors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public FoldingCirclesDrawable build() {
            return new FoldingCirclesDrawable(colors);
        }
    }
}

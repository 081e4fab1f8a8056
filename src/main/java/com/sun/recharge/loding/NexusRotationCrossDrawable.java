package com.sun.recharge.loding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class NexusRotationCrossDrawable extends Drawable implements Animatable, Runnable {

    private static final long PERIOD = 1000;
    private static final long FRAME_DELAY = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private boolean running;

    private NexusRotationCrossDrawable(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
        float size = Math.min(r.width(), r.height()) / 2f;
        for (int i = 0; i < 4; i++) {
            double angle = 2 * Math.PI * (phase + i / 4f);
            paint.setColor(colors[i % colors.length]);
            canvas.drawCircle(r.exactCenterX() + (float) Math.cos(angle) * size * 0.6f,
                    r.exactCenterY() + (float) Math.sin(angle) * size * 0.6f, size * 0.25f, paint);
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

        public NexusRotationCrossDrawable build() {
            return new NexusRotationCrossDrawable(colors);
        }
    }
}

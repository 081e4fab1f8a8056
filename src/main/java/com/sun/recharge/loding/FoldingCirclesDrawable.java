/*
 * A loading animation that divides a centered circle into four quarter sectors, coloured in turn
 * from the builder's array. Each sector opens and closes as a pie wedge on a 1200 ms cycle, offset
 * by a quarter cycle from its neighbour.
 */
package com.sun.recharge.loding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

public class FoldingCirclesDrawable extends LoadingDrawable {

    private static final long PERIOD = 1200;
    private final int[] colors;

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
            // The sweep reaches the full 90 degrees when phase + i/4 ends in .5; for example,
            // sector 0 peaks at phase 0.5 and sector 1 at phase 0.25.
            float sweep = 90f * (float) Math.abs(Math.sin(Math.PI * (phase + i / 4f)));
            // Sector i starts at i×90 degrees, clockwise from three o'clock. useCenter true closes
            // it into a wedge.
            canvas.drawArc(oval, i * 90f, sweep, true, paint);
        }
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

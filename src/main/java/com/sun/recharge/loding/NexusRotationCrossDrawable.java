/*
 * A loading animation of four circles a quarter turn apart, coloured in turn from the builder's
 * array. They orbit the center of the bounds at a fixed distance, one full turn every 1000 ms.
 */
package com.sun.recharge.loding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

public class NexusRotationCrossDrawable extends LoadingDrawable {

    private static final long PERIOD = 1000;
    private final int[] colors;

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
            // Centers sit at 0.6 of half the shorter side and each radius is 0.25 of it; for
            // example, 60 px out with a 25 px radius in a 200 px square.
            canvas.drawCircle(r.exactCenterX() + (float) Math.cos(angle) * size * 0.6f,
                    r.exactCenterY() + (float) Math.sin(angle) * size * 0.6f, size * 0.25f, paint);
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

        public NexusRotationCrossDrawable build() {
            return new NexusRotationCrossDrawable(colors);
        }
    }
}

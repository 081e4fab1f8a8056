/*
 * A loading animation of four circles a quarter turn apart, coloured in turn from the builder's
 * array. They orbit the center of the bounds once every 1500 ms while their distance from it
 * swells and shrinks. LoadingDrawable's frame loop drives the redraws.
 */
package com.sun.recharge.loding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

public class ChromeFloatingCirclesDrawable extends LoadingDrawable {

    private static final long PERIOD = 1500;
    private final int[] colors;

    private ChromeFloatingCirclesDrawable(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // phase runs from 0 to just under 1 over each period; for example, 750 ms into a period
        // gives 0.5.
        float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
        float size = Math.min(r.width(), r.height()) / 2f;
        // distance goes from 0.2 of half the shorter side at phase 0 to 0.7 at phase 0.5; for
        // example, 20 px up to 70 px in a 200 px square.
        float distance = size * (0.2f + 0.5f * (float) Math.abs(Math.sin(Math.PI * phase)));
        for (int i = 0; i < 4; i++) {
            double angle = 2 * Math.PI * (phase + i / 4f);
            paint.setColor(colors[i % colors.length]);
            canvas.drawCircle(r.exactCenterX() + (float) Math.cos(angle) * distance,
                    r.exactCenterY() + (float) Math.sin(angle) * distance, size * 0.2f, paint);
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

        public ChromeFloatingCirclesDrawable build() {
            return new ChromeFloatingCirclesDrawable(colors);
        }
    }
}

/*
 * Draws a loading dice: a square turns through 90 degrees in each 400 ms period and shows the next
 * of six faces, with one to six white dots, every period.
 */
package com.sun.recharge.loding;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;

public class GoogleMusicDicesDrawable extends LoadingDrawable {

    private static final long PERIOD = 400;
    private static final int DICE_COLOR = 0xFFFF8F00;
    private static final int[][] FACES = {{4}, {0, 8}, {0, 4, 8}, {0, 2, 6, 8}, {0, 2, 4, 6, 8}, {0, 2, 3, 5, 6, 8}};

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        long now = SystemClock.uptimeMillis();
        float phase = (now % PERIOD) / (float) PERIOD;
        float size = Math.min(r.width(), r.height()) / 2f;
        // At now = 1000 the face index is 1000 / 400 % 6 = 2, which gives three dots, and the
        // phase is 200 / 400 = 0.5, a 45 degree turn.
        int[] face = FACES[(int) (now / PERIOD % FACES.length)];
        canvas.save();
        canvas.rotate(90f * phase, r.exactCenterX(), r.exactCenterY());
        paint.setColor(DICE_COLOR);
        canvas.drawRect(r.exactCenterX() - size, r.exactCenterY() - size, r.exactCenterX() + size, r.exactCenterY() + size, paint);
        paint.setColor(Color.WHITE);
        for (int dot : face) {
            // Dot k sits on a 3 by 3 grid at column k % 3 and row k / 3, with dots 0.6 half-sides
            // apart; dot 8 lands at (+0.6, +0.6) from the centre.
            canvas.drawCircle(r.exactCenterX() + (dot % 3 - 1) * size * 0.6f,
                    r.exactCenterY() + (dot / 3 - 1) * size * 0.6f, size * 0.15f, paint);
        }
        canvas.restore();
    }

    public static class Builder {
        public GoogleMusicDicesDrawable build() {
            return new GoogleMusicDicesDrawable();
        }
    }
}

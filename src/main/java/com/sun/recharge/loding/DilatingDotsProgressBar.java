/*
 * A view that draws three dots across its width. Each dot grows and shrinks on a 900 ms cycle that
 * starts a third of a cycle after the previous dot's, so the dots pulse one after another. It
 * redraws every 16 ms while visible.
 */
package com.sun.recharge.loding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.sun.recharge.R;

public class DilatingDotsProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long PERIOD = 900;
    private static final long FRAME_DELAY = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DilatingDotsProgressBar(Context context) {
        this(context, null);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) DOT_COUNT;
        float maxRadius = Math.min(step, getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < DOT_COUNT; i++) {
            // Dot i is shifted by i times 300 ms; for example, at now = 0 dot 1 has phase 1/3 and
            // dot 2 has phase 2/3.
            float phase = ((now + i * PERIOD / DOT_COUNT) % PERIOD) / (float) PERIOD;
            // scale runs from 0.4 at phase 0 to 1 at phase 0.5, so a dot never drops below 40% of
            // maxRadius.
            float scale = 0.4f + 0.6f * (float) Math.sin(Math.PI * phase);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, maxRadius * scale, paint);
        }
        // The self-scheduling stops while the view is invisible or gone, and resumes only when
        // something else makes onDraw run again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}

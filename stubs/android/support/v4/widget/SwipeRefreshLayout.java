// Stand-in for support-v4's SwipeRefreshLayout: pulling down on it while its first child is scrolled to the top
// calls OnRefreshListener.onRefresh() once per gesture.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE = 100;

    private OnRefreshListener listener;
    private float startY;
    private boolean pulled;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The empty body here shows no indicator, unlike support-v4, which shows or hides its refresh
     * spinner.
     */
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pull(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pull(event);
        return true;
    }

    private boolean pull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulled = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulled
                && event.getY() - startY > PULL_DISTANCE && !getChildAt(0).canScrollVertically(-1)) {
            pulled = true;
            // With no listener set this stub throws, unlike support-v4, which skips a null
            // listener.
            listener.onRefresh();
        }
        return pulled;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

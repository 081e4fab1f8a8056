/*
 * Turns close-system-dialogs broadcasts into home-key callbacks. After startWatch registers the
 * receiver, the "reason" extra of each broadcast picks the callback: "homekey" calls onHomePressed
 * and "recentapps" calls onHomeLongPressed. Any other reason, a missing extra or no listener does
 * nothing.
 */
package com.sun.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {

    private Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (mListener != null && reason != null) {
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    /**
     * The listener can be set or replaced before or after startWatch, because onReceive reads the
     * field on each broadcast.
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Call only after startWatch: unregistering a receiver that the context does not hold throws
     * IllegalArgumentException.
     */
    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}

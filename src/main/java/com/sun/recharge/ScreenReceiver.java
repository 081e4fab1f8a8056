/*
 * Tracks screen-off and screen-on broadcasts in the static wasScreenOn flag and sets
 * Utils.isClickable to match. Any other action changes neither value.
 */
package com.sun.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            wasScreenOn = false;

            Utils.isClickable = false;
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            wasScreenOn = true;

            Utils.isClickable = true;
        }
    }
}

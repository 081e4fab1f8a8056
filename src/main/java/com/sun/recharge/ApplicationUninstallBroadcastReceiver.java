/*
 * Records the package name from a package broadcast into EarnMoreFragment.downloadPackageName and
 * reloads the shared Utils state (user details, font, screen metrics, device id). It sends no
 * request.
 */
package com.sun.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sun.recharge.earnmore.EarnMoreFragment;

public class ApplicationUninstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String packageName = "";

        try {
            Uri data = intent.getData();
            // Turns "package:com.foo" into "com.foo"; a null data URI throws and is caught below.
            packageName = data.toString().replace("package:", "");
            EarnMoreFragment.downloadPackageName = packageName;

            Init(context);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the same Utils fields as the install receiver's Init.
     */
    private void Init(Context context) {

        Utils.getUserDetail(context);

        Utils.font = Typeface.createFromAsset(context.getAssets(), Utils.fontName);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        Utils.textBoxSize = metrics.heightPixels / 12;

        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone-state permission this throws SecurityException, which onReceive catches.
        Utils.imeiNo = telephonyMgr.getDeviceId();

    }
}

/*
 * Tests the earn-more grid on the main screen. Tapping Install opens the store page for that
 * package, and the package-added broadcast then credits the user once, which shows in the toast,
 * the toolbar balance and the wallet. A package already on the phone is shown as installed and
 * opens a dialog instead of the store. packageBroadcast feeds package broadcasts to the manifest
 * receiver by hand.
 */
package com.sun.recharge.earnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EarnMoreFragmentTest extends AppCase {

    private static final String WHATSAPP = "com.whatsapp";

    @Before
    public void noAppsFetchedYet() {
        // The fetched app list is held in a static field, so it is reset before each test to make
        // the grid load again.
        EarnMoreFragment.earnMoreItem = new EarnMoreItem();
    }

    @Test
    public void installingTheTappedAppCreditsItOnce() throws Exception {
        MainActivity main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        assertEquals(6, grid.getAdapter().getCount());
        View whatsapp = grid.getChildAt(0);
        assertEquals("WhatsApp Messenger", text(whatsapp, R.id.txtTitle));
        // The amount label shows the credit as a rupee sign and a whole number.
        assertEquals("₹5", text(whatsapp, R.id.txtAmount));
        assertEquals("Install", text(whatsapp, R.id.txtInstall));

        click(whatsapp.findViewById(R.id.txtInstall));
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", store.getDataString());

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, WHATSAPP);
        // The credit of 5 on the starting balance of 50 gives the 55.00 shown in the toolbar and
        // the wallet total.
        assertEquals("Your Account Credited With 5 Rupees. Thank You.", toast());
        assertEquals("₹ 55.00", text(main.findViewById(R.id.toolbar), R.id.txtTotalUser));
        assertEquals("5.00", wallet().getString("install_credit"));
        assertEquals("55.00", wallet().getString("total_credit"));

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, WHATSAPP);
        // Removing the app keeps the tapped package name in the static field.
        assertEquals(WHATSAPP, EarnMoreFragment.downloadPackageName);

        int toasts = ShadowToast.shownToastCount();
        // Tapping again and reinstalling the same package credits nothing more: no new toast, and
        // the install credit and balance stay at 5.00 and 55.00.
        click(grid.getChildAt(0).findViewById(R.id.txtInstall));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, WHATSAPP);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("5.00", wallet().getString("install_credit"));
        assertEquals("₹ 55.00", text(main.findViewById(R.id.toolbar), R.id.txtTotalUser));
    }

    @Test
    public void anAppAlreadyOnThePhoneIsShownInstalled() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.truecaller";
        // The second grid item's package is installed before the screen starts, so its button
        // reads Installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        MainActivity main = startMain();
        View truecaller = ((GridView) main.findViewById(R.id.gridView)).getChildAt(1);
        assertEquals("Installed", text(truecaller, R.id.txtInstall));

        click(truecaller.findViewById(R.id.txtInstall));
        assertEquals("Already Installed", dialogText(R.id.txtTitle));
        assertNull(nextStarted(main));
    }

    /** Robolectric registers manifest receivers by action only, so the package's data would match none. */
    private void packageBroadcast(String action, String packageName) throws Exception {
        // The intent carries the package in its data with the package scheme, as a real package
        // broadcast does.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Resolving this intent must find exactly one receiver; its class is then created by name
        // and called with the app context.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        // Lets work posted by the receiver run before the test checks the result.
        idle();
    }

    /**
     * Reads the user's wallet content from the server by user id.
     */
    private JSONObject wallet() throws Exception {
        return ask("wallet", "user_id", USER_ID).getJSONObject("content");
    }
}

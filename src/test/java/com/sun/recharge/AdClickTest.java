/*
 * Drives the Team Status banner through SplashScreen and MainActivity and checks how the server
 * judges each ad visit. A return after more than adTime milliseconds is credited, earlier returns
 * count as out clicks until the fifth blocks the user, and leaving through the home key or a
 * screen-off makes no request. Leaving and returning are played as a pause and resume of the kept
 * controller.
 */
package com.sun.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdClickTest extends AppCase {

    private static final int TEAM_STATUS = 9;

    private ActivityController<MainActivity> controller;

    @Test
    public void adKeptOpenLongerThanAdTimeIsCredited() throws Exception {
        View ad = teamStatusBanner();
        click(ad);
        // Waits 200 ms past adTime, so 1200 ms when the server sends 1000, so that the visit
        // outlasts it.
        Thread.sleep(Integer.parseInt(Utils.adTime) + 200);
        controller.pause().resume();
        idle();

        assertEquals("Sending Credit", dialogText(R.id.txtTitle));
        assertEquals("Your account is credited with Rs. 0.50.", dialogText(R.id.txtMessage));
        // 50.00 plus the 0.50 credit: the header and the server agree on 50.50.
        assertEquals("₹ 50.50", text(controller.get(), R.id.txtTotalUser));
        assertEquals("50.50", serverBalance());
    }

    @Test
    public void adsClosedTooSoonAreOutClicksUntilTheUserIsBlocked() throws Exception {
        View ad = teamStatusBanner();
        // Out clicks one to four each warn with their count; the fifth, below, blocks the user.
        for (int n = 1; n < 5; n++) {
            openAndComeBack(ad);
            assertEquals("Out Click(" + n + ")", dialogText(R.id.txtTitle));
            assertEquals("The ad was closed too soon, so it is not credited. Keep the ad open longer next time.",
                    dialogText(R.id.txtMessage));
        }
        openAndComeBack(ad);
        assertEquals("Blocked", dialogText(R.id.txtTitle));
        assertEquals("Your account is blocked. Reason: Too many ads closed too soon.", dialogText(R.id.txtMessage));
        assertEquals("block", initial().getString("user_status"));
        assertEquals("50.00", serverBalance());

        click(dialog().findViewById(R.id.txtOkay));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void homeOrScreenOffWhileTheAdIsOpenMakesNoRequest() throws Exception {
        View ad = teamStatusBanner();
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(ad);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        controller.pause().resume();
        idle();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));

        click(ad);
        // The same broadcast and reason that HomeWatcher maps to onHomePressed.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        controller.pause().resume();
        idle();
        // Neither the screen-off return nor the home-key return added a dialog, and the out click
        // that follows is number 1, so neither visit was reported.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        openAndComeBack(ad);
        assertEquals("Out Click(1)", dialogText(R.id.txtTitle));
        assertEquals("50.00", serverBalance());
    }

    private View teamStatusBanner() {
        controller = mainAfterSplash();
        return ((ViewGroup) openDrawerItem(controller.get(), TEAM_STATUS).getView().findViewById(R.id.adView)).getChildAt(0);
    }

    private void openAndComeBack(View ad) {
        click(ad);
        controller.pause().resume();
        idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private org.json.JSONObject initial() throws Exception {
        return ask("initial", "user_id", USER_ID, "version_code", "1");
    }

    private String serverBalance() throws Exception {
        return initial().getString("balance");
    }
}

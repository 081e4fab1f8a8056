package com.sun.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.recharge.earnmore.EarnMoreFragment;
import com.sun.recharge.https.DataLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.RechargeServer;

/**
 * What every job's test shares: the stand-in server on 127.0.0.1 with Utils.API_PATH pointed at it, the phone's
 * user having granted READ_PHONE_STATE, and AsyncTasks run in line so a click's request has its reply when idle.
 */
@RunWith(AppRunner.class)
public abstract class AppCase {

    /** The first user of stubs/server/data.json. */
    protected static final String USER_ID = "1", USER_MOBILE = "9000000001", USER_PASSWORD = "sun123";

    protected RechargeServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port. Both the API and image paths then point at that server.
        server = RechargeServer.start(0);
        Utils.API_PATH = Utils.IMAGE_PATH = server.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // AsyncTasks run on the calling thread, so the reply is handled by the time the main
        // looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Utils keeps these in static fields. They are reset so each test starts with no user, no
        // GCM id, no ad ids and no clickable ad.
        Utils.userId = "";
        Utils.GCM_ID = "";
        Utils.bannerIds = Utils.fullScreenIds = null;
        Utils.isClickable = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The Play Store installed the app: the test's own call, the only way past SplashScreen's check. */
    protected void installedFromStore() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /** The first user is kept as signed in, as LoginActivity leaves it. */
    protected void signedIn() {
        Utils.setUserDetail(app, USER_ID, "Sun Admin", USER_MOBILE, "", "");
        Utils.setLoginDetail(app, true);
        Utils.getUserDetail(app);
    }

    protected MainActivity startMain() {
        signedIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Through SplashScreen, as the kept first user of a Play Store install, to the MainActivity it starts. */
    protected ActivityController<MainActivity> mainAfterSplash() {
        installedFromStore();
        signedIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Moves the looper clock 6 s ahead, so work the splash posted with a delay has run and its
        // next activity is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Builds MainActivity from the very intent the splash started, extras included.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every click is followed by idle, so the click's request and reply are handled before it
     * returns.
     */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void type(View editText, String text) {
        ((TextView) editText).setText(text);
    }

    /** A Back press as the user makes it: down and up through the activity to the focused view. */
    protected static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's pull-down on a SwipeRefreshLayout. */
    protected static void pull(View swipe) {
        swipe(swipe);
        idle();
    }

    /** The pull-down gesture alone: the reply to the request it makes is not handled yet. */
    protected static void swipe(View swipe) {
        // Drags from y = 10 to y = 400 over 100 ms. That is a 390 px pull-down, far enough to
        // start a refresh.
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The gesture does not idle, so the refresh reply stays queued.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** The toolbar's button that opens the drawer. */
    protected static View navigationButton(MainActivity main) {
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.toolbar);
        // The first ImageButton child of the toolbar is taken as the drawer button.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    /** Opens the drawer and taps its row at position; gives the fragment then shown. */
    protected static Fragment openDrawerItem(MainActivity main, int position) {
        click(navigationButton(main));
        // The row below can only be tapped once the drawer is open.
        assertTrue(FragmentDrawer.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        // position counts the list's child views, so only rows that are laid out can be reached.
        click(((ViewGroup) main.findViewById(R.id.drawerList)).getChildAt(position));
        return shown(main);
    }

    /** Receivers the app holds registered now. */
    protected int receivers() {
        return shadowOf(app).getRegisteredReceivers().size();
    }

    /** Opens the drawer's screen at position, then Earn More: what the screen registered is released with it. */
    protected void assertLeavingReleasesItsReceivers(int position) {
        MainActivity main = startMain();
        // The count taken on Earn More is the baseline. The screen must add receivers, and
        // returning to Earn More (position 0) must bring the count back to exactly the baseline.
        int before = receivers();
        openDrawerItem(main, position);
        assertTrue(receivers() > before);
        openDrawerItem(main, 0);
        assertEquals(before, receivers());
    }

    /** Opens the drawer's screen at position and leaves it for Earn More before its reply is handled. */
    protected static void leaveBeforeTheReply(MainActivity main, int position) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.drawerList);
        // Clicks without idling, so the screen's request is made but its reply waits.
        rows.getChildAt(position).performClick();
        // Commits the fragment switch now, so the second click replaces a fragment that is already
        // shown.
        main.getSupportFragmentManager().executePendingTransactions();
        rows.getChildAt(0).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The pending reply is handled only here, after Earn More has taken the screen.
        idle();
        assertEquals(EarnMoreFragment.class, shown(main).getClass());
    }

    /** The fragment in MainActivity's container_body. */
    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Asks the server what it holds now, as the app asks it. */
    protected JSONObject ask(String endpoint, String... fieldsAndValues) throws Exception {
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        // Arguments come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            fields.add(new BasicNameValuePair(fieldsAndValues[i], fieldsAndValues[i + 1]));
        // Goes through the same DataLoader as the app, so the server sees an ordinary app request.
        return new JSONObject(EntityUtils.toString(new DataLoader().secureLoadData(server.url() + endpoint, fields).getEntity()));
    }

    /** A member signed up under the referral number and verified by OTP on the server; gives its id. */
    protected String signUpVerified(String referral, String name, String mobile) throws Exception {
        // The OTP is taken from what the server last issued for this mobile.
        String id = ask("signup", "referral_code", referral, "username", name, "password", "pw", "mobile_no", mobile)
                .getJSONObject("content").getString("id");
        ask("otp_verified", "user_id", id, "otp", server.lastOtp(mobile));
        return id;
    }

    /** Ads closed too soon, reported for the user until the server blocks it (at most 10). */
    protected void blockThroughOutClicks(String userId) throws Exception {
        // The loop has an empty body. It stops as soon as the server answers is_block true, or
        // after 10 requests.
        for (int i = 0; i < 10 && !ask("click", "user_id", userId, "click_status", "0", "wifi_status", "0")
                .getJSONObject("content").getBoolean("is_block"); i++) ;
    }
}

/*
 * Checks each route the splash screen takes once its delay runs out. It refuses an app not
 * installed from the store, sends a first run to sign-in and a valid kept user to the main screen,
 * and shows dialogs for a blocked user, an old app version and a user the server does not know.
 * Every test builds the splash through start, which idles the main looper to a fixed time after
 * creation. The test then inspects the dialog or the next started intent.
 */
package com.sun.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.recharge.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppCase {

    private static final String BLOCKED = "Your account is blocked. Reason: Too many ads closed too soon.";

    /**
     * Idles the main looper until millis have passed since just before the activity was built, so
     * time already spent in setup counts toward the wait; for example, with millis 6000 and a
     * setup that moved the clock by 200 ms, it idles the remaining 5800 ms.
     */
    private SplashScreen start(long millis) {
        long created = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + millis - SystemClock.uptimeMillis()));
        return splash;
    }

    @Test
    public void appNotInstalledByThePlayStoreIsRefused() {
        // Without installedFromStore the splash refuses to go on and starts nothing until the
        // dialog's okay is clicked.
        SplashScreen splash = start(6000);
        assertEquals("Unauthorised", dialogText(R.id.txtTitle));
        assertNull(nextStarted(splash));

        // Okay opens the app's store page in a view intent and finishes the splash.
        click(dialog().findViewById(R.id.txtOkay));
        Intent store = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sun.recharge", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunGoesToSignInAfterTheSplash() {
        installedFromStore();
        // Together with the one-second idle below, this places the splash delay after 4.5 s and no
        // later than 5.5 s from creation.
        SplashScreen splash = start(4500);
        assertNull(nextStarted(splash));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void keptUserIsValidatedAndReachesTheMainScreen() {
        installedFromStore();
        signedIn();
        SplashScreen splash = start(6000);

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The kept user is validated on start, which fills the static balance, banner ids and ad
        // flag read below.
        assertEquals("50.00", Utils.balance);
        assertEquals(6, Utils.bannerIds.length());
        assertTrue(Utils.isAdsClickable);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void blockedUserSeesTheBlockedDialogAndLeaves() throws Exception {
        // The block is set up before the splash starts, so the validation reply already carries
        // it.
        blockThroughOutClicks(USER_ID);
        installedFromStore();
        signedIn();
        SplashScreen splash = start(6000);

        assertEquals("You Are Blocked", dialogText(R.id.txtTitle));
        assertEquals(BLOCKED, dialogText(R.id.txtMessage));
        assertNull(nextStarted(splash));
        // The blocked reply also clears the static ad flag.
        assertFalse(Utils.isAdsClickable);
        click(dialog().findViewById(R.id.txtOkay));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void olderVersionIsSentToTheStoreToUpdate() {
        // Lowering the installed version code to 0 is the only change from the kept-user test, and
        // it alone turns that route into the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        installedFromStore();
        signedIn();
        SplashScreen splash = start(6000);

        assertEquals("Update the App", dialogText(R.id.txtTitle));
        assertEquals("A new version of Sun Recharge is available. Please update the app to go on.", dialogText(R.id.txtMessage));
        assertNull(nextStarted(splash));
        click(dialog().findViewById(R.id.txtOkay));
        assertEquals("https://play.google.com/store/apps/details?id=com.sun.recharge", nextStarted(splash).getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void keptUserUnknownToTheServerSeesItsMessage() {
        installedFromStore();
        // The kept user id "99" is one the server has no record of, and its error message names
        // that id.
        Utils.setUserDetail(app, "99", "Gone", "9000000099", USER_MOBILE, "");
        Utils.setLoginDetail(app, true);
        SplashScreen splash = start(6000);

        assertEquals("Error", dialogText(R.id.txtTitle));
        assertEquals("There is no user 99.", dialogText(R.id.txtMessage));
        assertNull(nextStarted(splash));
    }
}

/*
 * Drives the push path end to end. A delivered push message must produce a notification whose tap
 * opens the chat screen. The registration service started by the splash must broadcast a token
 * that the app also keeps. The first test starts the push service with the message extras, reads
 * the notification back from the shadowed manager, then builds the main screen from the
 * notification's saved content intent. The second registers a local receiver, runs the
 * registration service by hand and idles the main looper so the broadcast and the splash timer can
 * fire.
 */
package com.sun.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.recharge.chat.ChatFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppCase {

    @Test
    public void aPushMessageIsNotifiedAndOpensChat() {
        Intent push = new Intent(app, GCMPushReceiverService.class)
                .putExtra("from", "104729310562").putExtra("message", "Your bank transfer is done.");
        // startCommand hands the push intent to the created service; the notification it posts
        // with id 0 is the one read below.
        Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Only the ending is checked, so any prefix before ">> " in the text can change without
        // breaking this test.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith(">> Your bank transfer is done."));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromNotification", false));

        // A kept user is set up before the main screen is built from the notification's intent.
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(shown(main) instanceof ChatFragment);
        assertEquals(app.getString(R.string.nav_item_chat), MainActivity.txtTitle.getText().toString());
        // Once the chat has been shown from the notification, the static message is expected to be
        // emptied.
        assertEquals("", GCMPushReceiverService.message);
    }

    @Test
    public void theRegistrationTokenIsKeptAndSentWithInitial() {
        final List<String> tokens = new ArrayList<>();
        // The receiver is registered before the splash is built, so no broadcast sent during the
        // run is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("RegistrationSuccess"));
        installedFromStore();
        signedIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // The service is created from the exact intent the splash started, and onHandleIntent is
        // called directly so its work runs synchronously; idle() afterwards delivers the local
        // broadcast.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, started).create().get().onHandleIntent(started);
        idle();
        assertEquals(1, tokens.size());
        assertFalse(tokens.get(0).isEmpty());
        assertEquals(tokens.get(0), Utils.GCM_ID);

        // Idling five more seconds lets the splash's delayed start of the main screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}

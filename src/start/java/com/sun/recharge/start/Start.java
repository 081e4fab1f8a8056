/*
 * Runs the one Host test through JUnitCore from main so that AppRunner hosts the app, prints each
 * failure's trace and exits with 0 on success and 1 otherwise. The test points Utils at the server
 * before SplashScreen is built, so every request the app makes reaches it.
 */
package com.sun.recharge.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.recharge.AppRunner;
import com.sun.recharge.SplashScreen;
import com.sun.recharge.Utils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.RechargeServer;

/**
 * The start: Robolectric is the app's host here. It starts the stand-in server, points the app at it, grants
 * what a phone's user grants before the app opens, launches SplashScreen, lets its splash time pass and prints
 * the screen it leads to. It is not a test and does not run with the tests.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            RechargeServer server = RechargeServer.start(0);
            // Both are set because IMAGE_PATH copied API_PATH only once, when Utils loaded.
            Utils.API_PATH = Utils.IMAGE_PATH = server.url();
            // Granted before SplashScreen is built, so any check it makes for this permission
            // finds it held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // Runs the main-looper tasks due within the next 6 seconds of simulated time, so
            // delayed posts from SplashScreen run without real waiting.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

            Dialog dialog = ShadowDialog.getLatestDialog();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // A showing dialog is printed ahead of a started activity, and SplashScreen itself is
            // printed only when neither happened.
            if (dialog != null && dialog.isShowing()) {
                print("Dialog", dialog.getWindow().getDecorView());
            } else if (next != null) {
                // Robolectric only records the started intent, so the activity is built here from
                // the intent's class name and given that same intent, extras included.
                Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                print(activity.getClass().getName(), activity.getWindow().getDecorView());
            } else {
                print(splash.getClass().getName(), splash.getWindow().getDecorView());
            }
            server.stop();
        }

        private static void print(String screen, View root) {
            System.out.println("Screen: " + screen);
            printTexts(root);
        }

        private static void printTexts(View view) {
            // Prints only TextViews that are shown and non-empty, Buttons included since they
            // extend TextView, one per line in depth-first child order.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
                System.out.println("  " + ((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Shows a splash screen that prepares shared app state and then sends the user to the right
 * screen. Init fills static Utils fields first: the user detail, the font, the version code, the
 * screen metrics and the device id. onCreate then starts token registration when no token is
 * stored, plays the entrance animations and, after SPLASH_TIME_OUT, either opens the login screen
 * or runs validateUser. validateUser posts to the "initial" endpoint, and parseJSONResponse copies
 * the reply into Utils and routes to MainActivity, LoginActivity or a non-cancelable dialog. The
 * token receiver is registered in onResume and removed in onPause, and onDestroy clears the
 * pending delayed callback.
 */
package com.sun.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sun.recharge.https.DataLoader;
import com.sun.recharge.loding.ChromeFloatingCirclesDrawable;
import com.sun.recharge.loding.DilatingDotsProgressBar;
import com.sun.recharge.loding.FoldingCirclesDrawable;
import com.sun.recharge.loding.GoogleMusicDicesDrawable;
import com.sun.recharge.loding.NexusRotationCrossDrawable;
import com.sun.recharge.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialogs and text views style themselves with Utils.font, so Init must run before any of them
 * is built.
 */
public class SplashScreen extends Activity {
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Delay in milliseconds before the routing runnable fires; 5000 keeps the splash on screen for
     * about five seconds before any network call starts.
     */
    private static int SPLASH_TIME_OUT = 5000;
    private TextView txtPleaseWait;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable runs
     * on the UI thread and may start activities and show dialogs.
     */
    private Handler handler = new Handler();

    /**
     * Keys for the switch in getProgressDrawable; a value outside these four makes that method
     * return null.
     */
    private static final int FOLDING_CIRCLES = 0;
    private static final int MUSIC_DICES = 1;
    private static final int NEXUS_CROSS_ROTATION = 2;
    private static final int CHROME_FLOATING_CIRCLES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runs first because it loads Utils.font and Utils.userId, which the text styling and the
        // delayed routing below both read.
        Init();

        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            }
        }

        // An empty Utils.GCM_ID means no token has been received yet, so the registration service
        // is started; the receiver below starts it again if registration reports an error.
        if (Utils.GCM_ID.equals("")) {
            Intent i = new Intent(this, GCMRegistrationIntentService.class);
            startService(i);
        }

        // Because of the filters registered in onResume, only the exact actions
        // "RegistrationSuccess" and "RegistrationError" reach this receiver. On success the
        // "token" extra becomes Utils.GCM_ID, which validateUser later posts as gcm_id. Any other
        // action restarts the service, but only while no token is stored.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().endsWith(
                        "RegistrationSuccess")) {
                    Utils.GCM_ID = intent.getStringExtra("token");
                } else if (intent.getAction().endsWith(
                        "RegistrationError")) {
                    if (Utils.GCM_ID.equals("")) {
                        Intent i = new Intent(SplashScreen.this,
                                GCMRegistrationIntentService.class);
                        startService(i);
                    }
                } else {
                    if (Utils.GCM_ID.equals("")) {
                        Intent i = new Intent(SplashScreen.this,
                                GCMRegistrationIntentService.class);
                        startService(i);
                    }
                }
            }
        };

        final DilatingDotsProgressBar mDilatingDotsProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);

        imageView = (ImageView) findViewById(R.id.imageView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bounds of the layout's original indeterminate drawable are saved and then applied to
        // the replacement, so the new drawable draws in the same rectangle instead of using its
        // own default bounds.
        Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
        progressBar.setIndeterminateDrawable(getProgressDrawable(MUSIC_DICES));
        progressBar.getIndeterminateDrawable().setBounds(bounds);
        progressBar.setVisibility(View.GONE);

        imageView.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(30.0f, 360.0f,
                imageView.getWidth() / 2, imageView.getHeight() / 2);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setDuration(5000);

        // The fade-in from the alpha resource runs on the whole relative layout, so every child
        // fades in together.
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha);
        fadeIn.reset();
        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relLayout.clearAnimation();
        relLayout.startAnimation(fadeIn);

        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        bounce.reset();
        imageView.clearAnimation();

        TranslateAnimation tAnimation = new TranslateAnimation(0, 50, 0, 100);
        tAnimation.setDuration(1000);
        tAnimation.setFillAfter(false);
        tAnimation.setAnimationListener(new MyAnimationListener());

        // fillAfter keeps the image at the last frame of the rotate resource after it ends,
        // instead of snapping back to its start pose.
        Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // Start the animation
        animRotate.setFillAfter(true);
        imageView.startAnimation(animRotate);

        txtPleaseWait = (TextView) findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        txtPleaseWait.setText(getString(R.string.app_name));

        // Routing is scheduled only when Utils.isDownloadFromStore passes. Otherwise the exit
        // dialog is shown and no runnable is posted, so the user cannot get past this screen.
        if (Utils.isDownloadFromStore(this)) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // A user id is present only if Utils.getUserDetail in Init restored one. If it
                    // is empty the app goes straight to login without a server call; otherwise
                    // validateUser posts to API_PATH + "initial", and parseJSONResponse decides
                    // where to go.
                    if (TextUtils.isEmpty(Utils.userId)) {
                        Intent intent = new Intent(SplashScreen.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        new validateUser()
                                .execute(Utils.API_PATH + "initial");
                    }
                }
            }, SPLASH_TIME_OUT);
        } else {
            ExitDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out. The button opens this
     * package's store page and then finishes the activity.
     */
    private void ExitDialog() {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        // set the custom dialog components - text, image and button
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage
                .setText("Application is not Download from the Playstore.\nPlease Uninstall the Application and Download from the Playstore again.");

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Unauthorised");

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setText("Download Now");

        txtOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If no activity can handle the view intent, the exception is caught, so dismiss
                // and finish still run.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Colour list given to the folding, Nexus cross and Chrome circle builders, in the order red,
     * primary, green, ripple.
     */
    private int[] getProgressDrawableColors() {

        return new int[]{getResources().getColor(R.color.colorRed),
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorGreen),
                getResources().getColor(R.color.colorRipple)};
    }

    /**
     * Maps a selector constant to a newly built indeterminate drawable. For example, MUSIC_DICES
     * (1) builds a GoogleMusicDicesDrawable with no colour list, while the other three cases pass
     * getProgressDrawableColors() to their builders.
     */
    private Drawable getProgressDrawable(int drawableNum) {
        Drawable drawable = null;
        switch (drawableNum) {
            case FOLDING_CIRCLES:
                drawable = new FoldingCirclesDrawable.Builder(this)
                        .colors(getProgressDrawableColors()).build();
                break;
            case MUSIC_DICES:
                drawable = new GoogleMusicDicesDrawable.Builder().build();
                break;
            case NEXUS_CROSS_ROTATION:
                drawable = new NexusRotationCrossDrawable.Builder(this)
                        .colors(getProgressDrawableColors()).build();
                break;
            case CHROME_FLOATING_CIRCLES:
                drawable = new ChromeFloatingCirclesDrawable.Builder(this)
                        .colors(getProgressDrawableColors()).build();
                break;
        }

        return drawable;
    }

    /**
     * Fills the static Utils state that the rest of this class reads. getUserDetail supplies
     * Utils.userId, which the delayed runnable checks; the font is used by every text view and
     * dialog; the version code is posted by validateUser.
     */
    private void Init() {

        Utils.getUserDetail(this);

        Utils.font = Typeface.createFromAsset(getAssets(), Utils.fontName);

        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version code is turned into a string so it can go in the form body as
            // version_code. If the package lookup throws, Utils.version_code keeps whatever value
            // it held before.
            Utils.version_code = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        // Text box height is one twelfth of the screen height in pixels; for example, a screen
        // 1920 pixels tall gives 160.
        Utils.textBoxSize = metrics.heightPixels / 12;
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Stored only in Utils.imeiNo; this class does not send it anywhere.
        Utils.imeiNo = mTelephonyMgr.getDeviceId();

    }

    /**
     * Parse the initial server response and route the user accordingly
     */
    private void parseJSONResponse(String responseString) {

        // The top-level "status" picks the branch: "success", "fail", "update", or anything else,
        // which is shown as an error. If a key read without has() is missing (status, user_status,
        // message or package_name), a JSONException is thrown and handled by the catch below.
        try {
            JSONObject responseObj = new JSONObject(responseString);

            // In the success branch, every optional field is read behind has() with a default, so
            // a missing key gives a fallback value instead of throwing.
            if (responseObj.getString("status").equals("success")) {
                // success

                // banner ids
                Utils.bannerIds = responseObj.has("banner") ? responseObj
                        .getJSONArray("banner") : null;

                // full ids
                Utils.fullScreenIds = responseObj.has("full") ? responseObj
                        .getJSONArray("full") : null;

                // getting message
                Utils.mainMessage = responseObj.has("notification") ? responseObj
                        .getString("notification") : "";

                // getting sender id
                Utils.SENDER_ID = responseObj.has("sender_id") ? responseObj
                        .getString("sender_id") : "";

                // adTime
                Utils.adTime = responseObj.has("adTime") ? responseObj
                        .getString("adTime") : "1000";
                // Square brackets are removed so the value is a bare number string; for example,
                // "[3000]" becomes "3000". The default "1000" passes through unchanged.
                Utils.adTime = Utils.adTime.replace("[", "").replace("]", "");

                // Internet Error Message
                Utils.internetErrorMessage = responseObj
                        .has("internetMessage") ? responseObj
                        .getString("internetMessage")
                        : "Connection is too slow or May be off. \nTry Again Later";

                // Exception Error Message
                Utils.exceptionErrorMessage = responseObj
                        .has("exceptionMessage") ? responseObj
                        .getString("exceptionMessage")
                        : "Failed to get Response from the Server.\nMay be server is busy or your Internet is slow.";

                // save ads ids
                Utils.saveAdsId(this, Utils.bannerIds, Utils.fullScreenIds);

                // Ads are clickable only when click_status is exactly "1"; a missing key gives
                // "0", which disables clicks.
                String click_status = responseObj.has("click_status") ? responseObj
                        .getString("click_status") : "0";
                Utils.isAdsClickable = click_status.equals("1");

                // AdsPath
                Utils.AdsPath = responseObj.has("ad_photo") ? responseObj
                        .getString("ad_photo") : "";

                // AdsLink
                Utils.AdsLink = responseObj.has("ad_link") ? responseObj
                        .getString("ad_link") : "";

                Utils.balance = responseObj.has("balance") ? responseObj
                        .getString("balance") : "0";
                Utils.total_join = responseObj.has("all_total_user") ? responseObj
                        .getString("all_total_user") : "0";
                Utils.status = responseObj.has("current_status") ? responseObj
                        .getString("current_status") : "active";
                Utils.block_reason = responseObj.has("block_reason") ? responseObj
                        .getString("block_reason") : "";

                // Unlike the fields above, user_status has no default, so a success reply without
                // it throws and ends in the error dialog.
                String user_status = responseObj.getString("user_status");

                // Both comparisons lowercase the value first, so "BLOCK" or "Pending" also match.
                // Any other value, such as "active", goes to the saved-login check.
                if (user_status.toLowerCase().equals("block")) {// show blocked dialog

                    String message = responseObj.getString("message");
                    showBlockedDialog(message);

                } else if (user_status.toLowerCase().equals("pending")) {// show login

                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    // When getLoginDetail reports a saved login, the user detail is reloaded
                    // before MainActivity opens; otherwise login opens. finish runs in both cases,
                    // so Back does not return to the splash.
                    if (Utils.getLoginDetail(this)) {

                        Utils.getUserDetail(this);

                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }

                    finish();

                }
            } else if (responseObj.getString("status").equals("fail")) { // show dialog
                String message = responseObj.getString("message");
                showErrorDialog(message);

            } else if (responseObj.getString("status").equals("update")) { // show dialog
                // package_name is handed to showUpdateDialog as the link, which parses it as a URI
                // for ACTION_VIEW, so its value is used exactly as sent.
                String package_name = responseObj.getString("package_name");
                String message = responseObj.getString("message");
                showUpdateDialog(message, package_name);

            } else { // show dialog

                String message = responseObj.getString("message");
                showErrorDialog(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // If parsing failed after exceptionErrorMessage was assigned above, the server's text
            // is shown; if it failed earlier, the dialog uses whatever Utils already held.
            showErrorDialog(Utils.exceptionErrorMessage);
        }
    }

    /**
     * Clears the image's animation when the animation it listens to ends, so the view returns to
     * its unanimated state.
     */
    private class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            imageView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Background request that checks the stored user with the server. It returns true only when a
     * response body was read into responseString, and onPostExecute then parses that body on the
     * UI thread.
     */
    private class validateUser extends AsyncTask<String, Void, Boolean> {

        private String user_id;
        private String responseString;

        public validateUser() {
            super();
            // The user id is captured when the task is built on the UI thread, so a later change
            // to Utils.userId does not affect this request.
            user_id = Utils.userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... urlString) {
            // Any exception, including a null response from DataLoader, leaves this false, which
            // onPostExecute shows as the internet error.
            Boolean isSuccess = false;
            try {

                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(urlString[0]);

                // Add your data
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // The server receives user_id, version_code and gcm_id; gcm_id may still be empty
                // if registration has not finished within the splash delay.
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));

                nameValuePair.add(new BasicNameValuePair("version_code",
                        Utils.version_code));

                nameValuePair.add(new BasicNameValuePair("gcm_id",
                        Utils.GCM_ID));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(entity);

                // Execute HTTP Post Request

                DataLoader dataLoader = new DataLoader();

                // The request is sent through DataLoader.secureLoadData with the URL and the form
                // fields built above, and its response body is read here.
                HttpResponse response = dataLoader.secureLoadData(urlString[0],
                        nameValuePair);

                HttpEntity responseEntity = response.getEntity();
                // A response without an entity keeps isSuccess false, even if no exception was
                // thrown.
                if (responseEntity != null) {
                    responseString = EntityUtils
                            .toString(response.getEntity());
                    isSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The request can finish after the user has left or a dialog has finished the
            // activity; showing a dialog on a finishing or destroyed activity would fail, so
            // nothing is done.
            if (isFinishing() || isDestroyed()) return;

            if (result) {

                parseJSONResponse(responseString);
            } else {

                // A false result means the network call or the body read failed, so the
                // configurable internet error text is shown instead of parsing.
                showErrorDialog(Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Shows the server's block message in red, centred, under a red title. The only button
     * dismisses the dialog and finishes the activity.
     */
    private void showBlockedDialog(String message) {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        // set the custom dialog components - text, image and button
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setTextColor(getResources().getColor(R.color.colorRed));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("You Are Blocked");
        txtTitle.setBackgroundColor(getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");

        dialog.show();
    }

    /**
     * Shared by the fail status, unknown statuses, JSON errors and network errors. The title comes
     * from Utils.exceptionErrorTitle and the single button exits.
     */
    private void showErrorDialog(String error) {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        // set the custom dialog components - text, image and button
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(error);
        txtMessage.setGravity(Gravity.CENTER);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(Utils.exceptionErrorTitle);

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setText("Exit App");

        txtOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Shows the server's update message; the button opens the given link and then closes the
     * activity.
     */
    private void showUpdateDialog(String message, final String link) {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        // set the custom dialog components - text, image and button
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Update the App");

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setText("Update Now");

        txtOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the link cannot be parsed into a viewable intent or no app handles it, the
                // exception is caught, so the dialog still closes and the activity finishes.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered twice with different single-action filters so it gets
        // both registration outcomes. Broadcasts sent while the activity is paused are not
        // delivered to it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationSuccess"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationError"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A single unregister call removes both registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, which cancels the delayed
        // routing if the activity is destroyed within the five-second delay.
        handler.removeCallbacksAndMessages(null);
    }
}

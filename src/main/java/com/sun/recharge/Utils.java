/*
 * Holds process-wide app state and helpers. Static fields keep the signed-in user, server paths,
 * ad settings and UI sizes. The methods keep part of that state in the private "recharge"
 * SharedPreferences file, query connectivity, show the shared error dialog and load an
 * interstitial ad. Preferences and static fields are linked only by getUserDetail, which copies
 * id, username and mobile number into userId, userName and mobileNo, and by removeUserDetail,
 * which clears both. Every write uses apply(), so the disk write is queued asynchronously while
 * later reads in the process already see the new value.
 */
package com.sun.recharge;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class Utils {

    public static String API_PATH = "http://127.0.0.1:8080/";
    /**
     * Copied from API_PATH once, when the class loads; a later change to API_PATH does not carry
     * over, so code that moves the server has to set both.
     */
    public static String IMAGE_PATH = API_PATH;

    public static String GCM_ID = "";
    public static String SENDER_ID = "";
    public static String userId = "";
    public static String userName = "";
    public static String mobileNo = "";
    public static String imeiNo = "";
    public static String version_code = "";
    public static String balance = "0";
    public static String total_join = "0";
    public static String status = "active";
    public static String block_reason = "";
    public static String mainMessage = "";
    public static String AdsPath = "";
    public static String AdsLink = "";
    public static String adTime = "1000";

    public static String internetErrorTitle = "No Internet Connection";
    public static String internetErrorMessage = "Connection is too slow or May be off. \nTry Again Later";
    public static String exceptionErrorTitle = "Error";
    public static String exceptionErrorMessage = "Failed to get Response from the Server.\nMay be server is busy or your Internet is slow.";

    public static String fontName = "fonts/segoeui.ttf";
    /**
     * Null until assigned; TextView.setTypeface with a null typeface and a bold style falls back
     * to the default bold typeface, so showErrorDialog still works before the font is loaded.
     */
    public static Typeface font;

    public static int screenWidth, screenHeight, textBoxSize;
    public static boolean isAdsClickable, isClickable, isDialogCancelable;
    public static JSONArray bannerIds, fullScreenIds;

    private static final String PREFS_NAME = "recharge";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All five values are written, but getUserDetail reads back only id, username and mobile_no.
     */
    public static void setUserDetail(Context context, String id, String username, String mobileNo, String referralCode, String imeiNo) {
        getPreferences(context).edit()
                .putString("id", id)
                .putString("username", username)
                .putString("mobile_no", mobileNo)
                .putString("referral_code", referralCode)
                .putString("imei_no", imeiNo)
                .apply();
    }

    /**
     * Keys that were never stored, or were removed by removeUserDetail, load as empty strings.
     */
    public static void getUserDetail(Context context) {
        SharedPreferences preferences = getPreferences(context);
        userId = preferences.getString("id", "");
        userName = preferences.getString("username", "");
        mobileNo = preferences.getString("mobile_no", "");
    }

    /**
     * Also removes is_login, so getLoginDetail returns false afterwards; the static fields are
     * reset at once instead of waiting for the queued disk write.
     */
    public static void removeUserDetail(Context context) {
        getPreferences(context).edit()
                .remove("id")
                .remove("username")
                .remove("mobile_no")
                .remove("referral_code")
                .remove("imei_no")
                .remove("is_login")
                .apply();
        userId = "";
        userName = "";
        mobileNo = "";
    }

    /**
     * Returns false when the flag was never saved.
     */
    public static boolean getLoginDetail(Context context) {
        return getPreferences(context).getBoolean("is_login", false);
    }

    public static void setLoginDetail(Context context, boolean isLogin) {
        getPreferences(context).edit().putBoolean("is_login", isLogin).apply();
    }

    /**
     * String.valueOf stores each array's JSON text, or the text "null" for a null array; the
     * static bannerIds and fullScreenIds fields are left unchanged.
     */
    public static void saveAdsId(Context context, JSONArray bannerIds, JSONArray fullScreenIds) {
        getPreferences(context).edit()
                .putString("banner", String.valueOf(bannerIds))
                .putString("full", String.valueOf(fullScreenIds))
                .apply();
    }

    public static void setTimer(Context context, long time) {
        getPreferences(context).edit().putLong("timer", time).apply();
    }

    /**
     * Returns 0 when no timer has been saved.
     */
    public static long getTimer(Context context) {
        return getPreferences(context).getLong("timer", 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getWiFiStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns "1" only for an active Wi-Fi network, and "0" for mobile data, any other type or
        // no network.
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "1" : "0";
    }

    public static String getCurrentDateTime(Context context) {
        // Formats the current time in the device's default time zone as year-month-day with
        // 24-hour hours.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static boolean isDownloadFromStore(Context context) {
        // getInstallerPackageName gives null when the installer is unknown, and equals on the
        // constant then returns false.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }

    public static void showErrorDialog(Context context, String title, String message) {
        // The short form centers the message.
        showErrorDialog(context, title, message, false);
    }

    public static void showErrorDialog(Context context, String title, String message, boolean leftAlign) {
        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        // Not cancelable, so Back and taps outside do not dismiss it; only the Okay text closes
        // it.
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(leftAlign ? Gravity.LEFT : Gravity.CENTER);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText(title);

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Does nothing until fullScreenIds is set, and shows the ad from the listener as soon as it
     * loads. An index outside the array makes getString throw a JSONException, which is caught and
     * printed, so no ad appears.
     */
    public static void ShowFullScreenAds(Context context, int index) {
        if (fullScreenIds != null) {
            try {
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(fullScreenIds.getString(index));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        interstitialAd.show();
                    }
                });
                interstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Handles a package broadcast by taking the package name from the intent data and reloading shared
 * Utils state: user details, font, screen metrics and device id. If the package matches
 * EarnMoreFragment.clickedPackageName while EarnMoreFragment.NewAppInstall is set, it posts an
 * install credit request through sendCreditRequest. On a success status, parseJSONResponse clears
 * the tracking fields so the same install is not credited again.
 */
package com.sun.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.sun.recharge.earnmore.EarnMoreFragment;
import com.sun.recharge.https.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApplicationInstallBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            mContext = context;
            Uri data = intent.getData();
            // Strips the scheme from the data URI, so "package:com.foo" becomes "com.foo". A null
            // URI throws here, and the catch below absorbs it.
            EarnMoreFragment.downloadPackageName = data.toString().replace("package:", "");

            Init(context);

            // Credit is requested only when the package name is non-empty, a new install is being
            // tracked, and the package equals the one the user clicked in EarnMoreFragment.
            if (!EarnMoreFragment.downloadPackageName.equals("") && EarnMoreFragment.NewAppInstall && EarnMoreFragment.downloadPackageName.equals(EarnMoreFragment.clickedPackageName)) {
                new sendCreditRequest().execute(Utils.API_PATH + "install_app");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void Init(Context context) {

        Utils.getUserDetail(context);

        Utils.font = Typeface.createFromAsset(context.getAssets(), Utils.fontName);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        // The text box size is an eighth of... one twelfth of the screen height; for example, 1920
        // pixels gives 160.
        Utils.textBoxSize = metrics.heightPixels / 12;

        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs phone-state permission; without it, it throws SecurityException, which
        // onReceive catches, leaving the request unsent.
        Utils.imeiNo = telephonyMgr.getDeviceId();

    }

    private class sendCreditRequest extends AsyncTask<String, Void, Boolean> {

        private String responseString;
        /**
         * All request fields are copied on the main thread when the task is created, before
         * doInBackground runs on a worker thread.
         */
        private String user_id = Utils.userId;
        private String imei_no = Utils.imeiNo;
        private String package_name = EarnMoreFragment.downloadPackageName;
        private String mobile_no = Utils.mobileNo;
        private String amount = EarnMoreFragment.earnMoreAmount;
        private String app_id = EarnMoreFragment.earnMoreId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(6);
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("imei_no", imei_no));
                nameValuePair.add(new BasicNameValuePair("package_name", package_name));
                nameValuePair.add(new BasicNameValuePair("mobile_no", mobile_no));
                nameValuePair.add(new BasicNameValuePair("amount", amount));
                nameValuePair.add(new BasicNameValuePair("app_id", app_id));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader loader = new DataLoader();
                HttpResponse httpResponse = loader.secureLoadData(params[0],
                        nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // The amount captured at task creation is passed along for the success toast.
                parseJSONResponse(responseString, amount);
            }else {
                // Any failure in doInBackground, network or otherwise, ends in this toast.
                Toast.makeText(mContext, "Internet Connection Problem", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void parseJSONResponse(String response,String amount) {
        try {
            JSONObject jsonobject = new JSONObject(response);

            Utils.balance = jsonobject.has("balance")?jsonobject.getString("balance"):Utils.balance;
            MainActivity.setActionbarBalance(mContext);

            // The status comparison is case-insensitive here, so "SUCCESS" also counts as success.
            if (jsonobject.getString("status").toLowerCase().equals("success")) {

                if (jsonobject.has("message")) {
                    // The toast shows the locally known amount, not the server's message text,
                    // though it appears only when a message is present.
                    Toast.makeText(mContext,"Your Account Credited With "+amount+" Rupees. Thank You.", Toast.LENGTH_SHORT).show();
                }
                // Clearing these fields makes the match in onReceive fail for later broadcasts, so
                // one install is credited at most once per success.
                EarnMoreFragment.NewAppInstall = false;
                EarnMoreFragment.clickedPackageName = "";
                EarnMoreFragment.downloadPackageName = "";

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

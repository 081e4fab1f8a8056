/*
 * Signs a user in. onCreate sizes and wires the form, and a click that passes the local checks
 * runs loginTask, which posts the form fields through DataLoader off the main thread.
 * parseLoginResponse then copies the server's JSON reply into the static fields of Utils and
 * either opens MainActivity or shows a blocking dialog. Init must run first, because the typeface
 * and box height it stores in Utils are read while the views are set up. The sign-up and
 * forgot-password links replace this screen with their own activities.
 */
package com.sun.recharge.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;
import com.sun.recharge.https.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import static com.sun.recharge.Utils.exceptionErrorMessage;
import static com.sun.recharge.Utils.exceptionErrorTitle;
import static com.sun.recharge.Utils.font;
import static com.sun.recharge.Utils.internetErrorMessage;
import static com.sun.recharge.Utils.internetErrorTitle;
import static com.sun.recharge.Utils.isDialogCancelable;
import static com.sun.recharge.Utils.textBoxSize;

public class LoginActivity extends Activity {

    private EditText etMobile, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must stay before the views below: font and textBoxSize, read through the static imports,
        // hold whatever Init has just stored.
        Init();

        etMobile = (EditText) findViewById(R.id.etMobile);
        etMobile.setTypeface(font);
        etMobile.getLayoutParams().height = textBoxSize;

        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setTypeface(font);
        etPassword.getLayoutParams().height = textBoxSize;

        TextView txtLogin = (TextView) findViewById(R.id.txtLogin);
        txtLogin.setTypeface(font);
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so only one toast shows
                // at a time: an empty number first, then a number whose length is not exactly 10
                // (9 characters shows the second toast), then an empty password.
                if (etMobile.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().length() != 10) {
                    Toast.makeText(LoginActivity.this, "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please Enter the Password", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(LoginActivity.this)) {
                        // A new task is created on each click, since an AsyncTask runs only once;
                        // its fields copy the two boxes now, on the main thread.
                        new loginTask().execute(Utils.API_PATH + "login");
                    } else {
                        Utils.showErrorDialog(LoginActivity.this, internetErrorTitle, internetErrorMessage);
                    }
                }
            }
        });

        TextView txtSignUp = (TextView) findViewById(R.id.txtSignUp);
        txtSignUp.setTypeface(font);
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
                // Finishing removes this screen, so Back from the opened screen does not come back
                // to it.
                finish();
            }
        });

        TextView txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtForgotPassword.setTypeface(font);
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, OTPActivity.class));
                finish();
            }
        });
    }

    /**
     * Stores the typeface and screen size in Utils; the box height is a twelfth of the screen
     * height, so 1920 px gives 160 px.
     */
    private void Init() {
        Utils.font = Typeface.createFromAsset(getAssets(), Utils.fontName);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        Utils.textBoxSize = metrics.heightPixels / 12;
    }

    /**
     * Shows a progress dialog and posts the login form in the background. It then hands the body
     * to parseLoginResponse or shows the internet error dialog, and onPostExecute dismisses the
     * progress dialog in both cases.
     */
    private class loginTask extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;
        /**
         * Read when the task is constructed on the main thread, so doInBackground never touches
         * the EditTexts.
         */
        private String mobileNo = etMobile.getText().toString();
        private String password = etPassword.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Five form fields; imei_no, version_code and gcm_id come from Utils as they stand
                // when the request is made.
                List<NameValuePair> nameValuePair = new ArrayList<>(5);
                nameValuePair.add(new BasicNameValuePair("mobile_no", mobileNo));
                nameValuePair.add(new BasicNameValuePair("password", password));
                nameValuePair.add(new BasicNameValuePair("imei_no", Utils.imeiNo));
                nameValuePair.add(new BasicNameValuePair("version_code", Utils.version_code));
                nameValuePair.add(new BasicNameValuePair("gcm_id", Utils.GCM_ID));

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                // Any reply with a body counts as success here, whatever its HTTP status;
                // parseLoginResponse then decides from the JSON.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpEntity);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed before either branch, so it never stays up over the result or the error
            // dialog.
            progressDialog.dismiss();

            if (result) {
                parseLoginResponse(responseString);
            } else {
                Utils.showErrorDialog(LoginActivity.this, internetErrorTitle, internetErrorMessage);
            }
        }
    }

    /**
     * Only the exact status string success continues; any other status shows the server's message.
     * A missing required key (status, content, user_status or message) or a body that is not JSON
     * throws JSONException and ends in the generic exception dialog.
     */
    private void parseLoginResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                JSONObject dataObject = responseObj.getJSONObject("content");
                // Each user field missing from content is stored as an empty string rather than
                // failing the login.
                Utils.setUserDetail(LoginActivity.this, (dataObject.has("id")) ? dataObject.getString("id") : "",
                        (dataObject.has("username")) ? dataObject.getString("username") : "",
                        (dataObject.has("mobile_no")) ? dataObject.getString("mobile_no") : "",
                        (dataObject.has("referral_code")) ? dataObject.getString("referral_code") : "",
                        (dataObject.has("imei_no")) ? dataObject.getString("imei_no") : "");
                Utils.getUserDetail(LoginActivity.this);
                // Optional keys fall back to defaults: no banner or full list gives null ids, no
                // adTime gives 1000, no balance or all_total_user gives 0, and no current_status
                // gives active.
                Utils.bannerIds = (responseObj.has("banner")) ? responseObj.getJSONArray("banner") : null;
                Utils.fullScreenIds = (responseObj.has("full")) ? responseObj.getJSONArray("full") : null;
                Utils.mainMessage = (responseObj.has("notification")) ? responseObj.getString("notification") : "";
                Utils.SENDER_ID = (responseObj.has("sender_id")) ? responseObj.getString("sender_id") : "";
                Utils.adTime = (responseObj.has("adTime")) ? responseObj.getString("adTime") : "1000";
                Utils.saveAdsId(LoginActivity.this, Utils.bannerIds, Utils.fullScreenIds);

                String click_status = (responseObj.has("click_status")) ? responseObj.getString("click_status") : "0";
                // Only the exact string 1 enables ad clicks; a missing key, 0 or any other value
                // disables them.
                Utils.isAdsClickable = click_status.equals("1");
                Utils.AdsPath = (responseObj.has("ad_photo")) ? responseObj.getString("ad_photo") : "";
                Utils.AdsLink = (responseObj.has("ad_link")) ? responseObj.getString("ad_link") : "";
                Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : "0";
                Utils.total_join = (responseObj.has("all_total_user")) ? responseObj.getString("all_total_user") : "0";
                Utils.status = (responseObj.has("current_status")) ? responseObj.getString("current_status") : "active";
                Utils.block_reason = (responseObj.has("block_reason")) ? responseObj.getString("block_reason") : "";

                // Compared in lower case, so BLOCK and Block also block. This key is read after
                // all the Utils fields above are set, so a reply without it throws only after the
                // user details and ad ids have been saved.
                if (responseObj.getString("user_status").toLowerCase().equals("block")) {
                    // A blocked user never reaches setLoginDetail or MainActivity.
                    showBlockedDialog(responseObj.getString("message"));
                } else {
                    // The login flag is saved before MainActivity opens, and this screen is
                    // finished so that Back does not return to the form.
                    Utils.setLoginDetail(LoginActivity.this, true);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
            } else {
                // For any status other than success the server's message is shown as is, and the
                // user stays on the form to try again.
                Utils.showErrorDialog(LoginActivity.this, "Response from Server", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(LoginActivity.this, exceptionErrorTitle, exceptionErrorMessage);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so Back and taps outside it do not close it; its
     * only button closes the dialog and finishes this activity.
     */
    private void showBlockedDialog(String message) {
        final Dialog dialog = new Dialog(LoginActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setTextColor(getResources().getColor(R.color.colorRed));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText("You Are Blocked");
        txtTitle.setBackgroundColor(getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(font, Typeface.BOLD);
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
}

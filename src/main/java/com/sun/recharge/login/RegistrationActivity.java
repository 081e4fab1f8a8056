/*
 * Runs sign-up in up to three server round trips. Each is an AsyncTask that shows a translucent
 * progress dialog, posts form fields through DataLoader.secureLoadData, and hands the reply body
 * to a parse method on the UI thread. A successful sign-up reply stores user and ad settings in
 * Utils, then shows either a blocked notice or an OTP dialog. Typing or submitting the code posts
 * it with Utils.userId and, on success, opens LoginActivity or MainActivity. A fail reply flagged
 * as pending instead offers to resend the code, whose reply sets Utils.userId and reopens the OTP
 * dialog. A fourth task fetches the terms and shows them as a numbered HTML list.
 */
package com.sun.recharge.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;
import com.sun.recharge.https.DataLoader;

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

import static com.sun.recharge.Utils.exceptionErrorMessage;
import static com.sun.recharge.Utils.exceptionErrorTitle;
import static com.sun.recharge.Utils.font;
import static com.sun.recharge.Utils.internetErrorMessage;
import static com.sun.recharge.Utils.internetErrorTitle;
import static com.sun.recharge.Utils.isDialogCancelable;
import static com.sun.recharge.Utils.textBoxSize;

/**
 * Holds the input views and the latest terms text between dialogs. etOTP and etVerifyMobile are
 * assigned only when their dialogs are built, so the tasks that read them must be created after
 * those dialogs exist.
 */
public class RegistrationActivity extends Activity {

    /**
     * onCreate binds all of these except etVerifyMobile. etVerifyMobile points into the
     * pending-verification dialog and is replaced each time that dialog is built.
     */
    private EditText etUserName, etMobile, etPassword, etConfirmPassword, etVerifyMobile, etReferralNo ;
    /**
     * Points at the field of the most recently opened OTP dialog. It is null until OpenOTPDialog
     * first runs, and finalRegistrationTask reads it when constructed.
     */
    private EditText etOTP;
    private TextView txtRegistration, txtTerms;
    /**
     * Holds the HTML shown in the terms dialog and is rebuilt from scratch on each successful
     * terms fetch.
     */
    private String termsAndCondition = "";
    /**
     * Last Gson-decoded terms reply; every fetch overwrites it.
     */
    private TermAndConditionItem termAndConditionItem;
    private CheckBox chkTermsAndCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, since those lookups search
        // this content view.
        setContentView(R.layout.activity_registration);

        chkTermsAndCondition = (CheckBox)findViewById(R.id.chkTermsAndCondition);
        // The shared Utils font is applied in bold, as on the other labels of this screen.
        chkTermsAndCondition.setTypeface(font, Typeface.BOLD);

        txtTerms = (TextView)findViewById(R.id.txtTerms);
        // OR-ing keeps the view's existing paint flags and only adds underlining, so the label
        // reads like a link.
        txtTerms.setPaintFlags(txtTerms.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        txtTerms.setTypeface(font, Typeface.BOLD);
        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a fresh task. A failed request surfaces as the connection error
                // dialog from that task's onPostExecute.
                new getTermsAndCondition().execute(Utils.API_PATH + "terms_and_condition");
            }
        });

        etReferralNo = (EditText)findViewById(R.id.etReferralNo);
        etReferralNo.setTypeface(font);
        // The height comes from the shared Utils.textBoxSize so the input boxes match in size. The
        // same three-line setup repeats for each field below.
        etReferralNo.getLayoutParams().height = textBoxSize;

        etUserName = (EditText)findViewById(R.id.etUserName);
        etUserName.setTypeface(font);
        etUserName.getLayoutParams().height = textBoxSize;

        etConfirmPassword = (EditText)findViewById(R.id.etConfirmPassword);
        etConfirmPassword.setTypeface(font);
        etConfirmPassword.getLayoutParams().height = textBoxSize;

        etPassword = (EditText)findViewById(R.id.etPassword);
        etPassword.setTypeface(font);
        etPassword.getLayoutParams().height = textBoxSize;

        etMobile = (EditText)findViewById(R.id.etMobile);
        etMobile.setTypeface(font);
        etMobile.getLayoutParams().height = textBoxSize;

        txtRegistration = (TextView)findViewById(R.id.txtRegistration);
        txtRegistration.setTypeface(font);
        txtRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported. For example,
                // a referral of 98765 passes the empty check but fails the length-10 check, so the
                // user sees the valid-referral toast and nothing after it is checked.
                if (etReferralNo.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the Referral Number", Toast.LENGTH_SHORT).show();
                } else if (etReferralNo.getText().toString().length() != 10) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the Valid Referral Number", Toast.LENGTH_SHORT).show();
                } else if (etUserName.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the User Name", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().length() != 10) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().equals(etReferralNo.getText().toString())) {
                    Toast.makeText(RegistrationActivity.this, "Mobile Number and Referral Code Can not be Same.", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the Password", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().length() < 6) {
                    Toast.makeText(RegistrationActivity.this, "Password Should be minimum 6 Character", Toast.LENGTH_SHORT).show();
                } else if (etConfirmPassword.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the Confirm Password", Toast.LENGTH_SHORT).show();
                } else if (!etConfirmPassword.getText().toString().equals(etPassword.getText().toString())) {
                    Toast.makeText(RegistrationActivity.this, "Password Do Not Match", Toast.LENGTH_SHORT).show();
                } else if (!chkTermsAndCondition.isChecked()) {
                    Toast.makeText(RegistrationActivity.this, "Please Read the Terms and Condition and Accept the Term and Condition", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when every check passes. The task copies the field values when
                    // it is constructed here, before its background step starts.
                    if (Utils.isNetworkAvailable(RegistrationActivity.this)) {
                        new registrationTask().execute(Utils.API_PATH + "signup");
                    } else {
                        // With no network, no task is created and the typed fields stay as they
                        // are.
                        Utils.showErrorDialog(RegistrationActivity.this, internetErrorTitle, internetErrorMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always reopens LoginActivity rather than returning to whatever launched this
        // screen. finish removes this activity so it is not left beneath the login screen.
        Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Posts the sign-up form and passes the reply body to parseRegistrationResponse.
     */
    private class registrationTask extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;
        /**
         * These field initializers run on the UI thread, inside the click handler, when the task
         * is created. The background step therefore never touches views, and edits made while the
         * request runs do not change what is sent.
         */
        private String referralCode = etReferralNo.getText().toString();
        private String mobileNo = etMobile.getText().toString();
        private String userName = etUserName.getText().toString();
        private String password = etPassword.getText().toString();
        /**
         * Whatever Utils.imeiNo holds when the task is created is what gets posted.
         */
        private String imeiNo = Utils.imeiNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A full-screen translucent dialog with a transparent window background shows only the
            // custom spinner layout. Whether Back can cancel it comes from the shared Utils flag.
            progressDialog = new Dialog(RegistrationActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Back-cancelling this dialog only hides it; the task keeps running and onPostExecute
            // still fires.
            progressDialog.setCancelable(isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            // The label can only be found after setContentView has been called on the dialog.
            TextView txtPleaseWait = (TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Only the URL is logged, not the form values.
                System.out.println("Send Url   " + params[0]);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                // Seven pairs form the sign-up body.
                List<NameValuePair> nameValuePair = new ArrayList<>(6);
                nameValuePair.add(new BasicNameValuePair("referral_code", referralCode));
                nameValuePair.add(new BasicNameValuePair("username", userName));
                nameValuePair.add(new BasicNameValuePair("password", password));
                nameValuePair.add(new BasicNameValuePair("imei_no", imeiNo));
                nameValuePair.add(new BasicNameValuePair("mobile_no", mobileNo));
                // join_date is read from Utils when the background step runs, not when the button
                // was tapped.
                nameValuePair.add(new BasicNameValuePair("join_date", Utils.getCurrentDateTime(RegistrationActivity.this)));
                nameValuePair.add(new BasicNameValuePair("version_code", Utils.version_code));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                // The response used below is the one DataLoader.secureLoadData returns for this
                // URL and these pairs.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                // A null entity or any exception, such as an I/O error, yields false.
                // onPostExecute reports false as a connection error whatever the cause.
                if (httpEntity != null) {
                    // EntityUtils.toString reads the whole body using the entity's declared
                    // charset, falling back to ISO-8859-1 when none is declared.
                    responseString = EntityUtils.toString(httpResponse.getEntity());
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
            // This runs on the UI thread, so the spinner is gone before any result dialog or toast
            // appears.
            progressDialog.dismiss();

            if (result) {
                // responseString is non-null here, because true is returned only after it has been
                // assigned.
                parseRegistrationResponse(responseString);
            } else {
                Utils.showErrorDialog(RegistrationActivity.this, internetErrorTitle, internetErrorMessage);
            }
        }
    }

    /**
     * Handles the sign-up reply. A missing status key throws. On success, content and user_status
     * are also required, and so is message when the user is blocked. Any of these gaps ends in the
     * generic exception dialog.
     */
    private void parseRegistrationResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                JSONObject dataObject = responseObj.getJSONObject("content");
                // Absent user keys become empty strings rather than failures. The values are
                // stored, then read back through Utils.getUserDetail before the ad settings below
                // are applied.
                Utils.setUserDetail(RegistrationActivity.this, (dataObject.has("id")) ? dataObject.getString("id") : "",
                        (dataObject.has("username")) ? dataObject.getString("username") : "",
                        (dataObject.has("mobile_no")) ? dataObject.getString("mobile_no") : "",
                        (dataObject.has("referral_code")) ? dataObject.getString("referral_code") : "",
                        (dataObject.has("imei_no")) ? dataObject.getString("imei_no") : "");
                Utils.getUserDetail(RegistrationActivity.this);
                // Ad settings fall back to defaults when their keys are absent: null id arrays, an
                // empty sender id and notification, and an adTime of 1000.
                Utils.bannerIds = (responseObj.has("banner")) ? responseObj.getJSONArray("banner") : null;
                Utils.fullScreenIds = (responseObj.has("full")) ? responseObj.getJSONArray("full") : null;
                Utils.SENDER_ID = (responseObj.has("sender_id")) ? responseObj.getString("sender_id") : "";
                Utils.mainMessage = (responseObj.has("notification")) ? responseObj.getString("notification") : "";
                Utils.adTime = (responseObj.has("adTime")) ? responseObj.getString("adTime") : "1000";
                Utils.saveAdsId(RegistrationActivity.this, Utils.bannerIds, Utils.fullScreenIds);

                // Only the exact string 1 makes ads clickable. Values such as 0 or true, or an
                // absent key, leave it false.
                String click_status = (responseObj.has("click_status")) ? responseObj.getString("click_status") : "0";
                Utils.isAdsClickable = click_status.equals("1");
                Utils.AdsPath = (responseObj.has("ad_photo")) ? responseObj.getString("ad_photo") : "";
                Utils.AdsLink = (responseObj.has("ad_link")) ? responseObj.getString("ad_link") : "";
                Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : "0";
                Utils.total_join = (responseObj.has("all_total_user")) ? responseObj.getString("all_total_user") : "0";
                Utils.status = (responseObj.has("current_status")) ? responseObj.getString("current_status") : "active";
                Utils.block_reason = (responseObj.has("block_reason")) ? responseObj.getString("block_reason") : "";

                // The Utils settings above are already written when user_status is read, so a
                // reply lacking that key still changes them before the exception dialog shows.
                // Lower-casing first means BLOCK and Block also match.
                if (responseObj.getString("user_status").toLowerCase().equals("block")) {
                    showBlockedDialog(responseObj.getString("message"));
                } else {
                    // Any user_status other than block, including pending, goes on to OTP entry.
                    OpenOTPDialog();
                }

                // The toast appears over whichever dialog was just opened.
                if (responseObj.has("message")) {
                    Toast.makeText(RegistrationActivity.this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (responseObj.getString("status").equals("fail")) {
                // A fail reply must still carry a content object, or the exception dialog is
                // shown.
                JSONObject dataObject = responseObj.getJSONObject("content");
                // is_pending defaults to false. getBoolean also accepts the strings true and
                // false.
                boolean is_pending = (dataObject.has("is_pending")) ? dataObject.getBoolean("is_pending") : false;
                if (is_pending) {
                    // etMobile is read now, not the value that was posted. If the field was edited
                    // while the request ran, the edited number is what the resend dialog shows.
                    showVerifyOTPDialog(etMobile.getText().toString());
                } else {
                    if (responseObj.has("message")) {
                        // The extra true argument is passed only for fail replies; other statuses
                        // use the three-argument form below. If the reply has no message key,
                        // nothing is shown at all.
                        Utils.showErrorDialog(RegistrationActivity.this, "Error in Registration", responseObj.getString("message"), true);
                    }
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(RegistrationActivity.this, "Error in Registration", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON and missing required keys both end here.
            Utils.showErrorDialog(RegistrationActivity.this, exceptionErrorTitle, exceptionErrorMessage);
        }
    }

    /**
     * Handles the OTP check reply. Success stores the same user and ad settings as
     * parseRegistrationResponse, then routes by user_status instead of opening another dialog.
     */
    private void parseFinalRegistrationResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                // On success, content is required just as on the sign-up path.
                JSONObject dataObject = responseObj.getJSONObject("content");
                Utils.setUserDetail(RegistrationActivity.this, (dataObject.has("id")) ? dataObject.getString("id") : "",
                        (dataObject.has("username")) ? dataObject.getString("username") : "",
                        (dataObject.has("mobile_no")) ? dataObject.getString("mobile_no") : "",
                        (dataObject.has("referral_code")) ? dataObject.getString("referral_code") : "",
                        (dataObject.has("imei_no")) ? dataObject.getString("imei_no") : "");
                Utils.getUserDetail(RegistrationActivity.this);
                Utils.bannerIds = (responseObj.has("banner")) ? responseObj.getJSONArray("banner") : null;
                Utils.fullScreenIds = (responseObj.has("full")) ? responseObj.getJSONArray("full") : null;
                Utils.mainMessage = (responseObj.has("notification")) ? responseObj.getString("notification") : "";
                Utils.SENDER_ID = (responseObj.has("sender_id")) ? responseObj.getString("sender_id") : "";
                Utils.adTime = (responseObj.has("adTime")) ? responseObj.getString("adTime") : "1000";
                Utils.saveAdsId(RegistrationActivity.this, Utils.bannerIds, Utils.fullScreenIds);

                String click_status = (responseObj.has("click_status")) ? responseObj.getString("click_status") : "0";
                Utils.isAdsClickable = click_status.equals("1");
                Utils.AdsPath = (responseObj.has("ad_photo")) ? responseObj.getString("ad_photo") : "";
                Utils.AdsLink = (responseObj.has("ad_link")) ? responseObj.getString("ad_link") : "";
                Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : "0";
                Utils.total_join = (responseObj.has("all_total_user")) ? responseObj.getString("all_total_user") : "0";
                Utils.status = (responseObj.has("current_status")) ? responseObj.getString("current_status") : "active";
                Utils.block_reason = (responseObj.has("block_reason")) ? responseObj.getString("block_reason") : "";
                // The match ignores case. block shows the blocked notice; pending records the
                // login and returns to LoginActivity; anything else, such as active, records the
                // login and opens MainActivity.
                if (responseObj.getString("user_status").toLowerCase().equals("block")) {
                    showBlockedDialog(responseObj.getString("message"));
                } else if (responseObj.getString("user_status").toLowerCase().equals("pending")) {
                    // Both non-blocked branches record the login before switching screens.
                    Utils.setLoginDetail(RegistrationActivity.this, true);
                    Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // finish closes this activity, so Back from the next screen does not come back
                    // to the OTP dialog.
                    finish();
                } else {
                    Utils.setLoginDetail(RegistrationActivity.this, true);
                    Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                // The toast is still shown after finish has been requested.
                if (responseObj.has("message")) {
                    Toast.makeText(RegistrationActivity.this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (responseObj.getString("status").equals("fail")) {
                // Unlike the sign-up reply, a fail reply here has no pending check; it only
                // reports the server message.
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(RegistrationActivity.this, "Error in Registration", responseObj.getString("message"), true);
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(RegistrationActivity.this, "Error in Registration", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(RegistrationActivity.this, exceptionErrorTitle, exceptionErrorMessage);
        }
    }

    /**
     * Sends the user id and typed code. It is created either by the six-character text watcher or
     * by the Submit button.
     */
    private class finalRegistrationTask extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;
        /**
         * Copied at creation from Utils.userId, which parseOTPResponse sets on the resend path.
         */
        private String userId = Utils.userId;
        /**
         * Requires OpenOTPDialog to have run first, since etOTP is null before that.
         */
        private String otp = etOTP.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(RegistrationActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                System.out.println("Send Url   " + params[0]);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<>(1);
                // user_id and otp are the two fields posted.
                nameValuePair.add(new BasicNameValuePair("user_id", userId));
                nameValuePair.add(new BasicNameValuePair("otp", otp));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    // Unlike the other tasks, this one also logs the full reply body.
                    System.out.println("Response String   " + responseString);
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
            // The spinner is dismissed before routing, so it never stays over the next screen.
            progressDialog.dismiss();

            if (result) {
                parseFinalRegistrationResponse(responseString);
            } else {
                Utils.showErrorDialog(RegistrationActivity.this, internetErrorTitle, internetErrorMessage);
            }
        }
    }

    /**
     * Asks the server to send a fresh code to the number shown in the pending-verification dialog.
     */
    private class otpTask extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;
        /**
         * etVerifyMobile exists only after showVerifyOTPDialog has built its dialog, and this task
         * is created only from that dialog's button.
         */
        private String mobileNo = etVerifyMobile.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(RegistrationActivity.this, android.R.style.Theme_Translucent);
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
                System.out.println("Send Url   " + params[0]);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<>(1);
                // The mobile number is the only field posted.
                nameValuePair.add(new BasicNameValuePair("mobile_no", mobileNo));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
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
            // The spinner closes before parseOTPResponse opens its next dialog.
            progressDialog.dismiss();

            if (result) {
                // parseOTPResponse chooses between the blocked notice and a new OTP dialog.
                parseOTPResponse(responseString);
            } else {
                Utils.showErrorDialog(RegistrationActivity.this, internetErrorTitle, internetErrorMessage);
            }
        }
    }

    /**
     * Fetches the terms list. Its reply is decoded with Gson rather than JSONObject.
     */
    private class getTermsAndCondition extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;
        private String mobileNo = etMobile.getText().toString();
        private String password = etPassword.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(RegistrationActivity.this, android.R.style.Theme_Translucent);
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
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                httpPost.setHeader("Accept", "application/json");
                DataLoader dataLoader = new DataLoader();
                // An empty pair list is passed, so no form fields go with this request.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], new ArrayList<NameValuePair>());
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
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
            progressDialog.dismiss();

            if (result) {
                parseTermsAndConditionResponse(responseString);
            } else {
                Utils.showErrorDialog(RegistrationActivity.this, internetErrorTitle, internetErrorMessage);
            }
        }
    }

    private void OpenOTPDialog() {
        // A new dialog is built on every call, and etOTP is rebound to its field, so any task
        // created afterwards reads the newest dialog.
        final Dialog dialog = new Dialog(RegistrationActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_otp);
        // Back cannot close the dialog; only Cancel or leaving the activity removes it.
        dialog.setCancelable(false);

        etOTP = (EditText)dialog.findViewById(R.id.etOTP);
        etOTP.setTypeface(font);
        etOTP.getLayoutParams().height = textBoxSize;
        // Verifies automatically once six digits have been entered
        etOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etOTP != null) {
                    // This fires on every edit that leaves exactly six characters, so replacing
                    // one digit of a full code sends another request. Seven or more characters
                    // never trigger it.
                    if (s.toString().length() == 6) {
                        new finalRegistrationTask().execute(Utils.API_PATH + "otp_verified");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView txtMessage = (TextView)dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(font, Typeface.BOLD);
        // Html.fromHtml renders the number bold, underlined and colored on its own line. The
        // number is read from etMobile at the moment the dialog is built.
        String message = "The Verification Code has been sent to your Register Mobile Number: "
                + "<b><u><font color='#2a98ff'><br>" + etMobile.getText().toString() + "</br></b></u></font> "
                + "<br><br>Please Verify the OTP to Complete your Registration.</br></br>";
        txtMessage.setText(Html.fromHtml(message));

        TextView txtCancel = (TextView)dialog.findViewById(R.id.txtCancel);
        txtCancel.setTypeface(font);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. Data from the sign-up reply stays stored in
                // Utils, and no other screen opens.
                dialog.dismiss();
            }
        });

        TextView txtSubmit = (TextView)dialog.findViewById(R.id.txtSubmit);
        txtSubmit.setTypeface(font);
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit accepts any non-empty code, so codes shorter or longer than six
                // characters can be sent this way.
                if (TextUtils.isEmpty(etOTP.getText().toString())) {
                    Toast.makeText(RegistrationActivity.this, "Please Enter the OTP", Toast.LENGTH_SHORT).show();
                } else {
                    // Neither this path nor the watcher closes the dialog. It stays open until
                    // Cancel or until the activity finishes.
                    new finalRegistrationTask().execute(Utils.API_PATH + "otp_verified");
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the server's block message in red. The dialog cannot be dismissed except through its
     * button, which also finishes this activity.
     */
    private void showBlockedDialog(String message) {
        final Dialog dialog = new Dialog(RegistrationActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView)dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setTextColor(getResources().getColor(R.color.colorRed));

        TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText("You Are Blocked");
        // Title and button are recolored red here because the dialog_block layout is styled in
        // code rather than per use.
        txtTitle.setBackgroundColor(getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = (TextView)dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing before finish keeps the dialog window from outliving the activity it
                // belongs to.
                finish();
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");

        dialog.show();
    }

    /**
     * Offered when sign-up fails with is_pending. It lets the user ask for a new code for the
     * number already entered.
     */
    private void showVerifyOTPDialog(String mobile) {
        final Dialog dialog = new Dialog(RegistrationActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_varify_otp);
        dialog.setCancelable(false);

        // This dialog's own etMobile id is looked up on the dialog, not the activity, so the
        // screen's etMobile field is left untouched.
        etVerifyMobile = (EditText)dialog.findViewById(R.id.etMobile);
        etVerifyMobile.setTypeface(font, Typeface.BOLD);
        etVerifyMobile.setText(mobile);
        // The field is filled and disabled, so the number cannot be changed here. The cursor is
        // placed at the end of the text.
        etVerifyMobile.setEnabled(false);
        etVerifyMobile.setSelection(etVerifyMobile.getText().toString().length());

        TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText("You Have Register your detail but not Verify the Mobile Number. Please Verify the Mobile Number.");

        TextView txtOkay = (TextView)dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check still runs on the prefilled value. A number that is not 10
                // characters long keeps the dialog open and shows a toast.
                if (etVerifyMobile.getText().toString().length() == 10) {
                    if (Utils.isNetworkAvailable(RegistrationActivity.this)) {
                        new otpTask().execute(Utils.API_PATH + "reset_otp");
                    } else {
                        Utils.showErrorDialog(RegistrationActivity.this, internetErrorTitle, internetErrorMessage);
                    }
                    // After a valid number, the dialog closes whether or not the request was
                    // started.
                    dialog.dismiss();
                } else {
                    Toast.makeText(RegistrationActivity.this, "Enter Mobile Number is Not Valid", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView txtCancel = (TextView)dialog.findViewById(R.id.txtCancel);
        txtCancel.setTypeface(font, Typeface.BOLD);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just closes the dialog; the user stays on the registration form.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * On success, a non-blocked user's id is stored in Utils.userId before the OTP dialog opens,
     * because finalRegistrationTask copies that value when it is created.
     */
    private void parseOTPResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                // user_status is required on success; a missing key ends in the exception dialog.
                if (responseObj.getString("user_status").toLowerCase().equals("block")) {
                    showBlockedDialog(responseObj.getString("message"));
                } else {
                    // An absent user_id is stored as an empty string, and that empty value is what
                    // the OTP check would post.
                    Utils.userId = (responseObj.has("user_id")) ? responseObj.getString("user_id") : "";
                    OpenOTPDialog();
                }
            } else if (responseObj.getString("status").equals("fail")) {
                if (responseObj.has("message")) {
                    // As in the other parsers, only fail replies pass the extra true argument.
                    Utils.showErrorDialog(RegistrationActivity.this, "Response from Server", responseObj.getString("message"), true);
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(RegistrationActivity.this, "Response from Server", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(RegistrationActivity.this, exceptionErrorTitle, exceptionErrorMessage);
        }
    }

    /**
     * Gson maps the reply onto TermAndConditionItem. Any exception, including a null status field,
     * is caught by the broad catch and shown as the generic exception dialog.
     */
    private void parseTermsAndConditionResponse(String responseString) {
        try {
            Gson gson = new Gson();
            termAndConditionItem = gson.fromJson(responseString, TermAndConditionItem.class);
            // The checks run left to right, so the item and its content are tested before status
            // is read.
            if ((termAndConditionItem != null) && (termAndConditionItem.content != null) && (termAndConditionItem.status.equals("success"))) {
                // Reset so that repeated fetches do not append to earlier text.
                termsAndCondition = "";
                for (int i = 0; i < termAndConditionItem.content.size(); i++) {
                    // Each entry is numbered from 1 with a bold colored prefix and followed by a
                    // blank line. For two conditions A and B, the text reads 1. A, a blank line,
                    // 2. B, a blank line.
                    termsAndCondition += "<font color='#0400AB'><b>" + (i + 1) + ".</font></b> " + termAndConditionItem.content.get(i).condition + "<br><br>";
                }
                // this refers to the activity itself, because this method is not inside a task.
                showTermsAndConditionDialog(this, "Terms And Condition", termsAndCondition, true);
            } else {
                // A non-success status or missing content shows a retry message instead of the
                // terms.
                Utils.showErrorDialog(RegistrationActivity.this, "Error in Server", "Error to get Response from Server. Please try again");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(RegistrationActivity.this, exceptionErrorTitle, exceptionErrorMessage);
        }
    }

    /**
     * Reuses the error-dialog layout to show HTML text under a custom title. leftAlign switches
     * the message gravity to left; otherwise the layout's own gravity stays.
     */
    private void showTermsAndConditionDialog(RegistrationActivity registrationActivity, String title, String termsAndCondition, boolean leftAlign) {
        final Dialog dialog = new Dialog(registrationActivity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        // The dialog cannot be cancelled with Back; OK is the only way out.
        dialog.setCancelable(false);

        TextView txtMessage = (TextView)dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(font, Typeface.BOLD);
        // Html.fromHtml turns the numbered markup into styled text, with each br becoming a line
        // break.
        txtMessage.setText(Html.fromHtml(termsAndCondition));
        if (leftAlign) {
            txtMessage.setGravity(Gravity.LEFT);
        }

        TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText(title);

        TextView txtOkay = (TextView)dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the dialog; agreeing still requires ticking the checkbox.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

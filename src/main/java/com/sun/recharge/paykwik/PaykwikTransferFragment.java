/*
 * Shows a form where the user enters a mobile number and an amount, accepts terms fetched from the
 * server, and posts a transfer request; the same screen hosts a banner ad whose open-to-close time
 * is reported to the server as a click credit. Each of the three AsyncTask inner classes posts to
 * a path under Utils.API_PATH through DataLoader and passes the response body to a matching parse
 * method on the UI thread. State shared with the rest of the app includes Utils.isClickable, the
 * timer kept through Utils.setTimer/getTimer, and Utils.balance. The screen receiver and home
 * watcher started in onCreateView must be released in onDestroyView.
 */
package com.sun.recharge.paykwik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.sun.recharge.HomeWatcher;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.ScreenReceiver;
import com.sun.recharge.Utils;
import com.sun.recharge.https.DataLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaykwikTransferFragment extends Fragment {

    private TextView txtAppName, txtInstall, chkTerms, txtRequest;
    private ImageView imageView, imageViewIcon;
    private AdView adView;
    private CheckBox chkTermsAndCondition;
    private EditText etMobile, etAmount;
    /**
     * Receives screen on/off broadcasts; it is registered in onCreateView and unregistered in
     * onDestroyView, so the two calls must stay paired for each created view.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Holds "1" or "0": the ad listener writes it in onAdClosed just before starting sendCredit,
     * whose doInBackground reads it on the worker thread.
     */
    private String click_status = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paykwik_transfer, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // The image is shown only while ads are not clickable; setting a listener, even an empty
        // one, makes the view clickable, so taps on it are handled here and do nothing.
        if (Utils.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        txtAppName = (TextView) rootView.findViewById(R.id.txtAppName);
        txtAppName.setTypeface(Utils.font);
        txtAppName.setSingleLine(true);
        // MARQUEE ellipsizing scrolls only on a single-line TextView that is selected, so all
        // three calls are needed for the app name to scroll.
        txtAppName.setSelected(true);
        txtAppName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        txtInstall = (TextView) rootView.findViewById(R.id.txtInstall);
        txtInstall.setTypeface(Utils.font);
        txtInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store listing with ACTION_VIEW; the catch keeps the screen alive
                    // when no installed app can handle the URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.paykwik")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imageViewIcon = (ImageView) rootView.findViewById(R.id.imageViewIcon);
        // The icon is kept square at a quarter of the screen width, so a 1080 px wide screen gives
        // a 270 by 270 px icon; the layout params are changed before the first layout pass, so no
        // extra layout request is needed.
        imageViewIcon.getLayoutParams().height = Utils.screenWidth / 4;
        imageViewIcon.getLayoutParams().width = Utils.screenWidth / 4;


        chkTerms = (TextView) rootView.findViewById(R.id.chkTerms);
        chkTerms.setTypeface(Utils.font);
        // OR-ing in the underline flag keeps the paint flags already set on the view.
        chkTerms.setPaintFlags(chkTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        chkTerms.setText("the Terms and Conditions");
        chkTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new fetch of the terms list; the progress dialog from
                // onPreExecute covers the screen until the response arrives.
                new getTermsAndCondition().execute(Utils.API_PATH + "paykwik_notification");
            }
        });

        chkTermsAndCondition = (CheckBox) rootView.findViewById(R.id.chkTermsAndCondition);
        chkTermsAndCondition.setTypeface(Utils.font);
        chkTermsAndCondition.setText("I Accept ");

        // The banner is built only when banner ids exist, and the first id is the one used; any
        // exception while building it, such as an empty id list, is caught and logged so the rest
        // of the view is still set up.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(0));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    // Start loading the ad in the background.
                    adView.loadAd(adRequest);
                }
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
                linearLayout.addView(adView);
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Stores the moment the ad opened; onAdClosed subtracts this from the
                        // current time to find how long the user stayed in the ad.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        long timer = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // A credit call is made only when a start time is stored and isClickable
                        // is still true, and the home watcher below clears isClickable. Times are
                        // in milliseconds: with adTime "5000", closing 7000 ms after opening sends
                        // "1" and closing after 3000 ms sends "0", and the server is called in
                        // both cases.
                        if (timer != 0 && Utils.isClickable) {
                            // the click only counts when the ad stayed open longer than adTime
                            if (currentTime - timer > Integer.valueOf(Utils.adTime))
                                click_status = "1";
                            else
                                click_status = "0";
                            new sendCredit().execute(Utils.API_PATH + "click");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // SCREEN_ON and SCREEN_OFF broadcasts reach only receivers registered at run time, so this
        // registration is the only way mReceiver gets them.
        getActivity().registerReceiver(mReceiver, filter);

        // Resets the stored time and sets isClickable each time the view is created, so a later
        // onAdClosed finds a nonzero timer even before any ad has opened.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(getActivity());
        // A home press or long press clears isClickable, so leaving the app while an ad is open
        // makes onAdClosed skip the credit request.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Utils.isClickable = false;
            }

            @Override
            public void onHomeLongPressed() {
                Utils.isClickable = false;
            }
        });
        mHomeWatcher.startWatch();


        etMobile = (EditText) rootView.findViewById(R.id.etMobile);
        etMobile.setTypeface(Utils.font);
        etMobile.getLayoutParams().height = Utils.textBoxSize;
        // Only the mobile field gets the Done action; the amount field keeps its default IME
        // action.
        etMobile.setImeOptions(EditorInfo.IME_ACTION_DONE);

        etAmount = (EditText) rootView.findViewById(R.id.etAmount);
        etAmount.setTypeface(Utils.font);
        etAmount.getLayoutParams().height = Utils.textBoxSize;

        txtRequest = (TextView) rootView.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Utils.font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, and the first failure shows a toast and stops:
                // empty mobile, mobile not exactly 10 characters, empty amount, amount not an
                // integer, terms not accepted, then no network. For example, "98765" fails the
                // length check, which counts characters only.
                if (etMobile.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter the Mobile Number.", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().length() != 10) {
                    Toast.makeText(getActivity(), "Please Enter the Valid Mobile Number.", Toast.LENGTH_SHORT).show();
                } else if (etAmount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter the Amount.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The parse only validates the amount: "12.5" or a value beyond int range
                        // throws, shows the toast and returns, while a valid amount is still sent
                        // as the typed text rather than as amt.
                        int amt = Integer.valueOf(etAmount.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Please Enter Valid Amount.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!chkTermsAndCondition.isChecked()) {
                        Toast.makeText(getActivity(), "Please Accept the Terms and Conditions.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utils.isNetworkAvailable(getActivity())) {
                            new transferCoin().execute(Utils.API_PATH + "paykwik_request");
                        } else {
                            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                        }
                    }
                }
            }
        });


        // Keeps the soft keyboard hidden when the screen first opens, until the user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   //by default hide the keypad

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so each recreated view holds only one
        // registration of mReceiver and one running home watcher.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }


    /**
     * On a "success" status both fields are cleared and any server message is shown; on any other
     * status the message is shown as an error. A missing "status" key or a body that is not JSON
     * throws JSONException and shows the generic error dialog.
     */
    private void parseJSONResponse(String responseString) {
        try {
            JSONObject object = new JSONObject(responseString);
            if (object.getString("status").equals("success")) {
                etMobile.setText("");
                etAmount.setText("");
                if (object.has("message") && object.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Response From Server", object.getString("message"));
                }
            } else {
                if (object.has("message"))
                    Utils.showErrorDialog(getActivity(), "Error in Request", object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void parseCreditResponse(String responseString) {
        try {
            JSONObject object = new JSONObject(responseString);
            // The balance is updated before the status is checked, keeps its old value when the
            // key is absent, and the action bar is refreshed in every case that parses.
            Utils.balance = object.has("balance") ? object.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            if (object.getString("status").equals("success")) {
                if (object.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", object.getString("message"));
            } else if (object.getString("status").equals("fail")) {
                // On "fail" the optional content object supplies the out-click count and the block
                // flag, defaulting to "0" and false. For example, content {"out_click":"3"} with
                // no is_block shows a dialog titled "Out Click(3)".
                String out_click = "0";
                boolean isBlocked = false;
                if (object.has("content")) {
                    JSONObject contentObject = object.getJSONObject("content");
                    out_click = contentObject.has("out_click") ? contentObject.getString("out_click") : "0";
                    isBlocked = contentObject.has("is_block") ? contentObject.getBoolean("is_block") : false;
                }

                if (isBlocked) {
                    // getString throws when "message" is missing, so a blocked response without a
                    // message falls to the generic error dialog instead.
                    showBlockedDialog(object.getString("message"));
                } else {
                    if (object.has("message"))
                        Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", object.getString("message"));
                }
            } else {
                if (object.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", object.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so its only button, which closes the app, is the
     * sole way to leave it.
     */
    private void showBlockedDialog(String message) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.LEFT);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Blocked");

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
                // Ends the app's own process right after finishing the activity, so the user
                // cannot return to this screen without restarting the app.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setText("Exit");
        dialog.show();
    }

    private void parseTermsAndConditionResponse(String responseString) {
        try {
            Gson gson = new Gson();
            PaykwikTCItem paykwikTCItem = gson.fromJson(responseString, PaykwikTCItem.class);
            // Gson fills PaykwikTCItem from the body; a null result or null content goes to the
            // server error dialog, and a null status throws inside the try and shows the generic
            // error.
            if (paykwikTCItem != null && paykwikTCItem.content != null && paykwikTCItem.status.equals("success")) {
                String termsAndCondition = "";
                for (int i = 0; i < paykwikTCItem.content.size(); i++) {
                    // Builds an HTML numbered list with the number in bold, separating items with
                    // two line breaks; two conditions give "1. first", blank line, "2. second".
                    termsAndCondition += "<font color='" + getResources().getColor(R.color.colorPrimary) + "'><b>" + (i + 1) + ".</font></b> " + paykwikTCItem.content.get(i).condition + "<br><br>";
                }
                showTermsAndConditionDialog("Terms And Condition", termsAndCondition, true);
            } else {
                Utils.showErrorDialog(getActivity(), "Error in Server", "Error to get Response from Server. Please try again");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void showTermsAndConditionDialog(String title, String termsAndCondition, boolean leftAlign) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the error dialog layout but renders the text as HTML, which the numbered terms
        // list needs; leftAlign only switches the message gravity to left.
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(Html.fromHtml(termsAndCondition));
        if (leftAlign)
            txtMessage.setGravity(Gravity.LEFT);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(title);

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The field initializers read both inputs when the task object is created on the UI thread, so
     * edits made while the request runs do not change what is sent.
     */
    private class transferCoin extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString = "";
        private String mobile_no = etMobile.getText().toString();
        private String amount = etAmount.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether the user can dismiss the progress dialog with back is set app-wide through
            // Utils.isDialogCancelable.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                // The request carries three form fields, the user id, the typed mobile number and
                // the typed amount, which are passed to DataLoader.secureLoadData together with
                // the URL.
                List<NameValuePair> parameters = new ArrayList<NameValuePair>(3);
                parameters.add(new BasicNameValuePair("user_id", Utils.userId));
                parameters.add(new BasicNameValuePair("mobile_no", mobile_no));
                parameters.add(new BasicNameValuePair("amount", amount));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse response = dataLoader.secureLoadData(params[0], parameters);

                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    // responseString is written on the worker thread and read in onPostExecute,
                    // which AsyncTask runs on the UI thread after doInBackground returns. Any
                    // exception, such as a network or I/O failure, returns false and leads to the
                    // internet error dialog.
                    responseString = EntityUtils.toString(response.getEntity());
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
            // The progress dialog is dismissed before the isAdded check so it does not stay on
            // screen when the fragment has been detached; the parse methods use getActivity, so
            // they run only while the fragment is still added.
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (result)
                parseJSONResponse(responseString);
            else
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString = "";
        /**
         * The user id is captured when the task is created, while click_status is read from the
         * outer field only when doInBackground runs.
         */
        private String user_id = Utils.userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("user_id", user_id));
                parameters.add(new BasicNameValuePair("click_status", click_status));
                // The Wi-Fi status is looked up on the worker thread through the fragment's
                // activity at the moment the request is built.
                parameters.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse response = dataLoader.secureLoadData(params[0], parameters);

                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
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
            if (!isAdded()) return;
            if (result)
                parseCreditResponse(responseString);
            else
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    private class getTermsAndCondition extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                // The terms request sends an empty parameter list, so the server receives no form
                // fields for it.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                httpPost.setHeader("Accept", "application/json");

                DataLoader loader = new DataLoader();
                HttpResponse response = loader.secureLoadData(params[0], nameValuePairList);

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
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
            // As in the other tasks, a detached fragment skips the response entirely, so the terms
            // dialog never opens after the user has left the screen.
            if (!isAdded()) return;
            if (result)
                parseTermsAndConditionResponse(responseString);
            else
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }
}

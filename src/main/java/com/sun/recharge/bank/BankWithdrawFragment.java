/*
 * Shows a bank withdrawal form and sends it to the server, and also times how long a banner ad
 * stays open so it can report a credit click. Creating the view registers a screen on/off
 * receiver, stamps the shared timer and starts a home-button watcher that clears
 * Utils.isClickable; onDestroyView undoes the receiver and watcher, so the two must stay paired.
 * When the banner closes, the time since it opened picks click_status, and sendCredit sends it
 * through DataLoader; parseCreditResponse then updates the shared balance and may show a blocking
 * dialog. Tapping the request text checks the form and runs withdrawRequest, whose reply
 * parseJSONResponse uses to clear the form or show the server's message.
 */
package com.sun.recharge.bank;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BankWithdrawFragment extends Fragment {

    /**
     * One receiver instance per fragment; it is registered in onCreateView and unregistered in
     * onDestroyView, and must not be registered twice without an unregister in between.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Created anew on each onCreateView and stopped in onDestroyView.
     */
    private HomeWatcher mHomeWatcher;
    private EditText etBankName,etIFSCCode,etName,etAccountNumber,etPaymentDetail,etAmount;
    private TextView txtRequest;
    /**
     * Holds "1" or "0", set in onAdClosed just before sendCredit runs; the task reads this field
     * inside doInBackground rather than copying it when constructed, so it sends whatever value
     * the field holds when the request is built.
     */
    private String click_status = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bank_withdraw, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // The image is hidden when Utils.isAdsClickable is true and shown otherwise.
        if(Utils.isAdsClickable){
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        // Setting a listener makes the image clickable, so taps on it are consumed and do not
        // reach views underneath, even though the body does nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Ad setup is skipped when there are no banner ids; any exception thrown while building it
        // is caught below, leaving the layout without an ad while the rest of the view still
        // loads.
        if (Utils.bannerIds != null){
            try {
                AdRequest adRequest;
                AdView adView;

                adRequest = new AdRequest.Builder().build();

                adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // Only the entry at index 0 of Utils.bannerIds is used as the unit id.
                adView.setAdUnitId(Utils.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                ((LinearLayout) view.findViewById(R.id.adView)).addView(adView);

                // The listener is attached after loadAd, and both callbacks work through the timer
                // that Utils stores for the activity.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("AD1 onPause==>",""+ Calendar.getInstance().getTimeInMillis());
                        // Records the moment the ad opened; onAdClosed reads this same stored
                        // value back.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>","Resume");

                        // Elapsed time is the difference in milliseconds. For example, opened at
                        // 1,000,000 and closed at 1,040,000 gives 40,000; with Utils.adTime
                        // "30000" that exceeds the limit and sends click_status "1", while a
                        // 20,000 gap would send "0".
                        long time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>"+time,currentTime+"==========>"+(currentTime-time));
                        // No request is sent when the stored time is 0 or when isClickable was
                        // cleared by a home press; otherwise both branches send the same request
                        // and differ only in click_status.
                        if (time != 0 && Utils.isClickable ) {
                            // Utils.adTime is a string parsed on every close and compared directly
                            // with the millisecond gap.
                            if ((currentTime - time) > Integer.valueOf(Utils.adTime)) {
                                click_status = "1";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            } else {
                                click_status = "0";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            }
                        }

                    }
                });



            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Screen ON / OFF
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registration happens every time the view is created, and onDestroyView removes it;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mReceiver, filter);
        // A new view starts with a fresh timestamp and isClickable set back to true, even if home
        // was pressed earlier.
        Utils.setTimer(getActivity(),Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        // Home / Background
        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // After a home press or long press, ad closes send no credit request until the
                // view is created again.
                Utils.isClickable = false;
            }
            @Override
            public void onHomeLongPressed() {
                Utils.isClickable = false;
            }
        });
        mHomeWatcher.startWatch();

        etBankName = (EditText) view.findViewById(R.id.etBankName);
        etBankName.setTypeface(Utils.font);
        // Field heights come from Utils.textBoxSize; the payment detail box gets twice that
        // height.
        etBankName.getLayoutParams().height = Utils.textBoxSize;
        // Only the bank name field gets the Done action on the soft keyboard.
        etBankName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        etIFSCCode = (EditText) view.findViewById(R.id.etIFSCCode);
        etIFSCCode.setTypeface(Utils.font);
        etIFSCCode.getLayoutParams().height = Utils.textBoxSize;

        etName = (EditText) view.findViewById(R.id.etName);
        etName.setTypeface(Utils.font);
        etName.getLayoutParams().height = Utils.textBoxSize;

        etAccountNumber = (EditText) view.findViewById(R.id.etAccountNumber);
        etAccountNumber.setTypeface(Utils.font);
        etAccountNumber.getLayoutParams().height = Utils.textBoxSize;

        etPaymentDetail = (EditText) view.findViewById(R.id.etPaymentDetail);
        etPaymentDetail.setTypeface(Utils.font);
        etPaymentDetail.getLayoutParams().height = Utils.textBoxSize * 2;

        etAmount = (EditText) view.findViewById(R.id.etAmount);
        etAmount.setTypeface(Utils.font);
        etAmount.getLayoutParams().height = Utils.textBoxSize;

        txtRequest = (TextView) view.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Utils.font, Typeface.BOLD);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order and only the first empty one is reported; payment
                // detail may be left empty, and text made only of spaces counts as filled.
                if (etBankName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),"Please Enter the Bank Name.",Toast.LENGTH_SHORT).show();
                } else if (etIFSCCode.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),"Please Enter IFSC Code.",Toast.LENGTH_SHORT).show();
                } else if (etName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),"Please Enter Beneficiary Name.",Toast.LENGTH_SHORT).show();
                } else if (etAccountNumber.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),"Please Enter the Account Number.",Toast.LENGTH_SHORT).show();
                } else if (etAmount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),"Please Enter the Amount.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The parsed value is used only to validate: text such as "12a" or a
                        // number beyond int range such as 3000000000 fails, shows a toast and
                        // stops, while the original text is what gets sent.
                        int amount = Integer.parseInt(etAmount.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"Please Enter Valid Amount.",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Connectivity is checked before starting the task; with no network the error
                    // dialog is shown and nothing is sent.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new withdrawRequest().execute(Utils.API_PATH + "bank_withdrawal");
                    } else {
                        Utils.showErrorDialog(getActivity(),Utils.internetErrorTitle,Utils.internetErrorMessage);
                    }
                }
            }
        });

        // Keeps the soft keyboard hidden when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration and the watcher started in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * A missing or non-string "status", or a body that is not JSON, raises JSONException and ends
     * in the generic error dialog. On success all six fields are cleared, the optional one
     * included; a non-success reply without a message shows nothing at all.
     */
    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                etBankName.setText("");
                etIFSCCode.setText("");
                etName.setText("");
                etAccountNumber.setText("");
                etPaymentDetail.setText("");
                etAmount.setText("");
                if (responseObj.has("message")) {
                    Toast.makeText(getActivity(),responseObj.getString("message"),Toast.LENGTH_SHORT).show();
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(),"Error in Request",responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void parseCreditResponse(String response) {

        try {

            JSONObject responseObj = new JSONObject(response);

            // The balance is updated before the status is checked, keeping the old value when the
            // reply has none, and the action bar is refreshed whatever the status turns out to be.
            Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;

            MainActivity.setActionbarBalance(getActivity());

            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            } else if (responseObj.getString("status").equals("fail")) {
                // Defaults hold when "content" or its keys are absent, so a fail reply without
                // content shows the normal error with "Out Click(0)" as its title.
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    if (jsonObject.has("out_click")) {
                        out_click = jsonObject.getString("out_click");
                    } else {
                        out_click = "0";
                    }
                    if (jsonObject.has("is_block")) {
                        // org.json getBoolean accepts a JSON boolean or the strings
                        // "true"/"false"; any other value throws and falls through to the generic
                        // error dialog.
                        isBlocked = jsonObject.getBoolean("is_block");
                    } else {
                        isBlocked = false;
                    }
                }
                if (isBlocked) {
                    // Here "message" is read without a has check, so a blocked reply missing it
                    // throws JSONException and shows the generic error dialog instead.
                    showBlockedDialog(responseObj.getString("message"));
                } else {
                    if (responseObj.has("message")) {
                        // The title carries the server's count, e.g. out_click "3" gives "Out
                        // Click(3)".
                        Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
                    }
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }

    }

    /**
     * The dialog cannot be cancelled, so its only way out is the Exit App button, which dismisses
     * it, finishes the activity and ends the process.
     */
    private void showBlockedDialog(String serverMessages) {

        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(serverMessages);
        txtMessage.setGravity(Gravity.LEFT);
        txtMessage.setTextColor(getActivity().getResources().getColor(R.color.colorRed));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Blocked");
        txtTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");

        dialog.show();

    }

    /**
     * Sends one credit-click report per execution and passes the reply to parseCreditResponse on
     * the main thread.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String user_id;
        private String responseString;

        public sendCredit() {
            // The user id is captured when the task is built on the main thread, unlike
            // click_status, which is read later.
            user_id = Utils.userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether back can dismiss the progress dialog is decided by Utils.isDialogCancelable.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... uri) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uri[0]);

                // Add your data
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                // Utils computes the Wi-Fi status from the activity at send time, on the
                // background thread.
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                // The request goes out through DataLoader.secureLoadData with the URL and these
                // pairs; its entity, if any, becomes responseString.
                HttpResponse response = dataLoader.secureLoadData(uri[0], nameValuePair);

                HttpEntity responseEntity = response.getEntity();
                // A null entity and any exception both return false, so server-side failures and
                // lost connectivity show the same internet error dialog.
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
            // The dialog is dismissed before the isAdded check so it is never left on screen; if
            // the fragment has been detached the result is dropped.
            progressDialog.dismiss();
            if (!isAdded()) return;

            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(),Utils.internetErrorTitle,Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Sends one withdrawal request built from the form and passes the reply to parseJSONResponse.
     */
    private class withdrawRequest extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String bank_name, ifsc_code, beneficiary_name, account_number, remark, amount;
        private String responseString;

        public withdrawRequest() {
            // Field text is copied on the main thread when the task is built, so doInBackground
            // never touches the views.
            bank_name = etBankName.getText().toString();
            ifsc_code = etIFSCCode.getText().toString();
            beneficiary_name = etName.getText().toString();
            account_number = etAccountNumber.getText().toString();
            remark = etPaymentDetail.getText().toString();
            amount = etAmount.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            // No text is set here, so the progress dialog keeps the layout's own wording.
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... uri) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uri[0]);

                // Add your data
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(7);
                // Seven pairs are sent; user_id is read from Utils on the background thread, not
                // captured in the constructor.
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                nameValuePair.add(new BasicNameValuePair("bank_name", bank_name));
                nameValuePair.add(new BasicNameValuePair("ifsc_code", ifsc_code));
                nameValuePair.add(new BasicNameValuePair("beneficiary_name", beneficiary_name));
                nameValuePair.add(new BasicNameValuePair("account_number", account_number));
                nameValuePair.add(new BasicNameValuePair("remark", remark));
                nameValuePair.add(new BasicNameValuePair("amount", amount));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                // As in sendCredit, DataLoader receives the URL and the pairs, and a non-null
                // entity becomes responseString.
                HttpResponse response = dataLoader.secureLoadData(uri[0], nameValuePair);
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
            // A detached fragment ignores the reply, so a response arriving after the view is gone
            // changes nothing.
            if (!isAdded()) return;

            if (result) {
                parseJSONResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(),Utils.internetErrorTitle,Utils.internetErrorMessage);
            }
        }
    }

}

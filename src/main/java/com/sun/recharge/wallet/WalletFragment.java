/*
 * Shows the user's wallet figures and reports banner-ad clicks for credit. On creation it posts
 * the user id to the "wallet" endpoint through getWallet, and parseJSONResponse writes each
 * returned amount into its TextView. A banner's open and close times, stored through
 * Utils.setTimer and Utils.getTimer, decide click_status, which sendCredit posts to the "click"
 * endpoint; parseCreditResponse then updates the shared Utils.balance and may lock the user out
 * with a dialog that finishes the activity. The screen receiver and home watcher are started in
 * onCreateView and released in onDestroyView, so those two methods must stay paired.
 */
package com.sun.recharge.wallet;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.sun.recharge.chat.ChatFragment;
import com.sun.recharge.earnmore.EarnMoreFragment;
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

public class WalletFragment extends Fragment {

    /**
     * Screen on/off receiver. The same instance is registered in onCreateView and unregistered in
     * onDestroyView, so it must not be replaced between the two calls.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Holds "1" or "0", set on the UI thread in onAdClosed just before a sendCredit starts. The
     * task reads the field when its background work runs rather than copying it at execute time.
     */
    private String click_status = "1";

    private ImageView imgRefresh;
    /**
     * The txt views are filled by the two parse methods; the lbl views only receive the app font.
     */
    private TextView txtBankPoints, txtAppPoints, txtTotalPoints, txtYourPoints,
            txtTotalRecharge, txtFriendsPoints, lblYourPoints, lblFriendsPoints,
            lblTotalRecharge, lblBankPoints, lblAppPoints;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_earn_history, container, false);

        // Overlay image, shown only when Utils.isAdsClickable is false. Its empty click listener
        // makes it clickable, so a tap on it is consumed there and not passed to views beneath.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Swaps the container's content for ChatFragment with no back stack, which destroys this
        // view and triggers onDestroyView.
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ChatFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle(getString(R.string.nav_item_chat));
            }
        });

        // The banner is built only once banner ids are loaded. Any exception while building it is
        // printed and the banner skipped, but the full-screen ad call after the try still runs.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // Uses the entry at index 4 of Utils.bannerIds; the full-screen call below passes
                // the same 4.
                adView.setAdUnitId(Utils.bannerIds.getString(4));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
                layout.addView(adView);

                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                        // Remember when the ad was opened.
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", Calendar.getInstance().getTimeInMillis() + "");
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        // Elapsed time is the close time minus the stored open time. Example:
                        // opened at 1000000 and closed at 1012000 gives 12000; with Utils.adTime
                        // "10000" the status is "1", and with "15000" it is "0".
                        long time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        Log.i("time==>" + time, currentTime + "==========>" + (currentTime - time));
                        // A stored time of 0 skips the report. Utils.isClickable is cleared by a
                        // Home press, so leaving the app through Home while the ad is open also
                        // sends nothing.
                        if (time != 0) {
                            if (Utils.isClickable) {
                                // The click counts only if the ad stayed open longer than Utils.adTime.
                                if ((currentTime - time) > (Integer.valueOf(Utils.adTime))) {
                                    // Both branches start sendCredit, so every qualifying close is
                                    // reported and only the status value differs.
                                    click_status = "1";
                                    new sendCredit().execute(Utils.API_PATH + "click");
                                } else {
                                    click_status = "0";
                                    new sendCredit().execute(Utils.API_PATH + "click");
                                }
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.ShowFullScreenAds(getActivity(), 4);
        }

        // Registers for screen on and off broadcasts. Each view creation registers once, matching
        // the single unregister in onDestroyView.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Seeds the timer with the current time and re-enables click reporting, which a Home press
        // during an earlier visit may have switched off.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        // Any Home press or long press sets the shared static Utils.isClickable to false until
        // this view is created again.
        mHomeWatcher = new HomeWatcher(getActivity());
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

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is stopped at once because getWallet shows its own progress dialog
        // while loading.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getWallet().execute(Utils.API_PATH + "wallet");
                } else {
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        txtBankPoints = (TextView) rootView.findViewById(R.id.txtBankPoints);
        txtBankPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtAppPoints = (TextView) rootView.findViewById(R.id.txtAppPoints);
        txtAppPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtTotalPoints = (TextView) rootView.findViewById(R.id.txtTotalPoints);
        txtTotalPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtYourPoints = (TextView) rootView.findViewById(R.id.txtYourPoints);
        txtYourPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtTotalRecharge = (TextView) rootView.findViewById(R.id.txtTotalRecharge);
        txtTotalRecharge.setTypeface(Utils.font, Typeface.BOLD);
        txtFriendsPoints = (TextView) rootView.findViewById(R.id.txtFriendsPoints);
        txtFriendsPoints.setTypeface(Utils.font, Typeface.BOLD);
        lblYourPoints = (TextView) rootView.findViewById(R.id.lblYourPoints);
        lblYourPoints.setTypeface(Utils.font);
        lblFriendsPoints = (TextView) rootView.findViewById(R.id.lblFriendsPoints);
        lblFriendsPoints.setTypeface(Utils.font);
        lblTotalRecharge = (TextView) rootView.findViewById(R.id.lblTotalRecharge);
        lblTotalRecharge.setTypeface(Utils.font);
        lblBankPoints = (TextView) rootView.findViewById(R.id.lblBankPoints);
        lblBankPoints.setTypeface(Utils.font);
        lblAppPoints = (TextView) rootView.findViewById(R.id.lblAppPoints);
        lblAppPoints.setTypeface(Utils.font);

        // The root view must be focusable and focused to receive key events. Returning false lets
        // the back key continue to any other handlers after the replacement.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });

        // Initial load. Without a network only the error dialog appears, and the amounts keep
        // their layout defaults.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getWallet().execute(Utils.API_PATH + "wallet");
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        return rootView;
    }

    /**
     * Releases what onCreateView started. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, so each unregister must follow exactly one registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Back navigation replaces this fragment with EarnMoreFragment. selectedItem is set to -1 on
     * MainActivity, whose meaning is defined there.
     */
    private void onBackPressed() {
        Fragment fragment = new EarnMoreFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_earn_more));
        MainActivity.selectedItem = -1;
    }

    /**
     * Parses the wallet response. A missing "status" key, or a "success" response without a
     * "content" object, throws JSONException, which is caught and shown as the generic exception
     * dialog. Any status other than "success" only shows the server's message, and only when one
     * is present.
     */
    private void parseJSONResponse(String result) {
        try {
            JSONObject responseObj = new JSONObject(result);
            if (responseObj.getString("status").equals("success")) {
                JSONObject dataObject = responseObj.getJSONObject("content");
                // Each amount is updated only if its key is present, so a missing key leaves the
                // earlier text. Example: content {"my_credit":"25"} sets only txtYourPoints, to
                // the rupee symbol string followed by 25.
                if (dataObject.has("my_credit")) {
                    txtYourPoints.setText(getResources().getString(R.string.rupee_symbol) + dataObject.getString("my_credit"));
                }
                if (dataObject.has("friend_credit")) {
                    txtFriendsPoints.setText(getResources().getString(R.string.rupee_symbol) + dataObject.getString("friend_credit"));
                }
                if (dataObject.has("total_credit")) {
                    txtTotalPoints.setText(getResources().getString(R.string.rupee_symbol) + dataObject.getString("total_credit"));
                    // total_credit also becomes the shared Utils.balance, and the action bar is
                    // refreshed so it shows the same figure.
                    Utils.balance = dataObject.getString("total_credit");
                    MainActivity.setActionbarBalance(getActivity());
                }
                if (dataObject.has("install_credit")) {
                    txtAppPoints.setText(getResources().getString(R.string.rupee_symbol) + dataObject.getString("install_credit"));
                }
                if (dataObject.has("total_recharge")) {
                    txtTotalRecharge.setText(getResources().getString(R.string.rupee_symbol) + dataObject.getString("total_recharge"));
                }
                if (dataObject.has("total_withdrawal")) {
                    txtBankPoints.setText(getResources().getString(R.string.rupee_symbol) + dataObject.getString("total_withdrawal"));
                }
                if (responseObj.has("message")) {
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (responseObj.getString("status").equals("fail")) {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Response From Server", responseObj.getString("message"));
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Response From Server", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Fetches wallet data. user_id is copied from Utils.userId when the task is constructed on the
     * UI thread, not when the request runs.
     */
    private class getWallet extends AsyncTask<String, Void, Boolean> {

        private String user_id = Utils.userId;
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A full-screen translucent dialog with no title shows a "please wait" layout during
            // the request. Whether the user can dismiss it depends on Utils.isDialogCancelable.
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        /**
         * The request goes through DataLoader.secureLoadData with the user_id pair. The task
         * reports true only when the response has an entity, and any exception during the call
         * yields false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        /**
         * The dialog is dismissed before the isAdded check so it is never left open. A detached
         * fragment has no activity, so parsing is skipped.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (result) {
                parseJSONResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Parses the click-credit response. Balance handling comes before the status check, so a
     * "balance" key updates Utils.balance, the action bar and txtTotalPoints even on failure;
     * without the key the previous balance is shown again.
     */
    private void parseCreditResponse(String result) {
        try {
            JSONObject responseObj = new JSONObject(result);
            Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());

            txtTotalPoints.setText(getString(R.string.rupee_symbol) + Utils.balance);
            // Branches on "status". A missing "status" key throws JSONException, which leads to
            // the generic exception dialog.
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            } else if (responseObj.getString("status").equals("fail")) {
                // For "fail", the optional content object supplies the out_click count and the
                // block flag, defaulting to "0" and false. Example:
                // {"out_click":"3","is_block":false} with a message gives a dialog titled "Out
                // Click(3)".
                boolean isBlocked = false;
                String out_click = "0";
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    out_click = (jsonObject.has("out_click")) ? jsonObject.getString("out_click") : "0";
                    isBlocked = (jsonObject.has("is_block")) ? jsonObject.getBoolean("is_block") : false;
                }

                if (isBlocked) {
                    // A blocked user gets the non-cancelable dialog. Here "message" is read
                    // without a presence check, so a missing message throws and is shown as the
                    // exception dialog instead.
                    showBlockedDialog(responseObj.getString("message"));
                } else {
                    if (responseObj.has("message")) {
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
     * Builds a dialog that cannot be cancelled. Its only button dismisses it and finishes the
     * hosting activity, so the user cannot go back to the app from it.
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
        // Both colors come from getActivity(), so the dialog needs the fragment to still be
        // attached when this runs.
        txtMessage.setTextColor(getActivity().getResources().getColor(R.color.colorRed));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Blocked");
        txtTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");
        dialog.show();
    }

    /**
     * Reports one ad click. It posts user_id, the current click_status and the Wi-Fi status from
     * Utils.getWiFiStatus, and changes the progress text to "Sending Credit".
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private String user_id = Utils.userId;
        private Dialog progressDialog;
        private String responseString;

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
            boolean success = false;
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                // The three pairs go to DataLoader.secureLoadData. click_status is read here on
                // the background thread, so the value sent is whatever the field holds at this
                // moment.
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                // Success means only that the response carried an entity; the server's verdict is
                // decided later in parseCreditResponse.
                HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        /**
         * As in getWallet, the dialog is dismissed first and then the result is dropped if the
         * fragment is no longer added.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }
}

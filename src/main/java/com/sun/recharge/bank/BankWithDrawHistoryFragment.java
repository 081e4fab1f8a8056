/*
 * Shows the user's bank withdrawal history and hosts a banner ad whose closing can send a credit
 * request. onCreateView starts getBankHistory, which posts user_id on a background thread and
 * hands the JSON body to parseJSONResponse. Gson fills a BankWithDrawItem and BankWithdrawAdapter
 * binds its rows; a swipe refresh repeats the same fetch. When the ad closes, the time since it
 * opened decides click_status, and sendCredit posts it before parseCreditResponse updates the
 * balance and may show a dialog that ends the app. The screen receiver and HomeWatcher are started
 * in onCreateView and stopped in onDestroyView, so those two places must stay paired.
 */
package com.sun.recharge.bank;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.sun.recharge.HomeWatcher;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.ScreenReceiver;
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

import static com.sun.recharge.Utils.*;

public class BankWithDrawHistoryFragment extends Fragment {
    /**
     * Holds the last parsed history response; each successful fetch replaces it wholesale.
     */
    private BankWithDrawItem bankWithDrawItem;
    private TextView txtNoItemFound;
    private ListView bankWithDrawListView;

    /**
     * The same instance must be passed to registerReceiver in onCreateView and to
     * unregisterReceiver in onDestroyView, so it should not be reassigned between the two.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Holds "1" or "0". onAdClosed sets it just before starting sendCredit, and sendCredit reads
     * it when its background step runs, not when the task is created.
     */
    private String click_status = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_withdraw_history, container, false);

        ImageView imgAds = (ImageView) view.findViewById(R.id.imageView);
        // The ad image is hidden while isAdsClickable is true and shown otherwise.
        if (isAdsClickable)
            imgAds.setVisibility(View.INVISIBLE);
        else
            imgAds.setVisibility(View.VISIBLE);

        imgAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // With no banner ids no ad is built. Any exception from reading the id at index 1 or
        // building the ad view is printed and skipped, so the history list still loads.
        if (bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                final AdView mAdView = new AdView(getActivity());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(bannerIds.getString(1));

                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.adView);
                layout.addView(mAdView);

                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                        // Opening the ad stores the current time, which onAdClosed later reads as
                        // the start of the viewing interval.
                        setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        long previousTimestamp = getTimer(getActivity());
                        long currentTimestamp = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>" + previousTimestamp, currentTimestamp + "==========>" + (currentTimestamp - previousTimestamp));

                        // A credit request goes out only if a start time was stored and no Home
                        // press cleared isClickable. The gap in milliseconds is compared with
                        // adTime: an ad opened at 10000 and closed at 25000 with adTime "10000"
                        // gives 15000 > 10000, so click_status is "1", while a gap of 8000 gives
                        // "0". Both outcomes send the same request and differ only in
                        // click_status.
                        if (previousTimestamp != 0 && isClickable) {
                            if ((currentTimestamp - previousTimestamp) > Integer.valueOf(adTime)) {
                                click_status = "1";
                                new sendCredit().execute(API_PATH + "click");
                            } else {
                                click_status = "0";
                                new sendCredit().execute(API_PATH + "click");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Screen on and off events go to ScreenReceiver; onDestroyView undoes this registration.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        getActivity().registerReceiver(mReceiver, filter);
        // Each new view resets the stored start time to now and re-enables crediting, so
        // onAdClosed has a start time even before the ad is first opened.
        setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        isClickable = true;

        mHomeWatcher = new HomeWatcher(getActivity());
        // Any Home press or long press clears isClickable, which blocks credit requests from
        // onAdClosed until it is set true again, as onCreateView does.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                isClickable = false;
            }

            @Override
            public void onHomeLongPressed() {
                isClickable = false;
            }
        });
        mHomeWatcher.startWatch();

        txtNoItemFound = (TextView) view.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false); //for stop refreshing animation forcefully
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; getBankHistory shows its own progress
                // dialog while the request runs.
                swipeRefreshLayout.setRefreshing(false);

                if (isNetworkAvailable(getActivity()))
                    new getBankHistory().execute(API_PATH + "bank_withdrawal_history");
                else
                    showErrorDialog(getActivity(), internetErrorTitle, internetErrorMessage);
            }
        });

        bankWithDrawListView = (ListView) view.findViewById(R.id.bankWithDrawListView);

        // The initial load uses the same network check as the swipe refresh. Without a connection
        // only the error dialog appears and the list stays empty.
        if (isNetworkAvailable(getActivity()))
            new getBankHistory().execute(API_PATH + "bank_withdrawal_history");
        else
            showErrorDialog(getActivity(), internetErrorTitle, internetErrorMessage);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the receiver registered in onCreateView and stops the watcher started there.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * The list is shown only when the response parses, has non-null content and has status
     * "success"; any other outcome shows the "no item" label instead. A success with an empty
     * content array sets an adapter with zero rows and hides the label. A null status throws
     * inside the try, and the catch shows both the label and an error dialog.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            bankWithDrawItem = gson.fromJson(jsonResp, BankWithDrawItem.class);

            if (bankWithDrawItem != null) {
                if (bankWithDrawItem.content != null) {
                    if (bankWithDrawItem.status.equals("success")) {
                        BankWithdrawAdapter bankWithdrawAdapter = new BankWithdrawAdapter(bankWithDrawItem.content);
                        bankWithDrawListView.setAdapter(bankWithdrawAdapter);
                        txtNoItemFound.setVisibility(View.GONE);
                    } else {
                        txtNoItemFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    txtNoItemFound.setVisibility(View.VISIBLE);
                }
            } else {
                txtNoItemFound.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            showErrorDialog(getActivity(), exceptionErrorTitle, exceptionErrorMessage);
        }
    }

    /**
     * Loads the history in three steps. onPreExecute shows a progress dialog on the main thread,
     * doInBackground posts the request, and onPostExecute dismisses the dialog and passes the body
     * to parseJSONResponse.
     */
    private class getBankHistory extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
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
            boolean result = false;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);

                nameValuePair.add(new BasicNameValuePair("user_id", userId));

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePair);
                formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                request.setHeader("Accept", "application/json");
                request.setEntity(formEntity);

                DataLoader loader = new DataLoader();
                // The request goes out through DataLoader.secureLoadData with the URL and the
                // single user_id pair. The result is true as soon as a response body exists,
                // whatever the HTTP status. Any exception, including one from a null response,
                // yields false.
                HttpResponse response = loader.secureLoadData(params[0], nameValuePair);

                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The dialog is dismissed before this check so it never outlives the task. If the
            // fragment was detached in the meantime, the result is dropped, because getActivity
            // would no longer give a usable context.
            if (!isAdded()) return;

            if (result)
                parseJSONResponse(responseString);
            else
                showErrorDialog(getActivity(), internetErrorTitle, internetErrorMessage);
        }
    }

    /**
     * Adapter over the Content list it is given; it keeps that reference rather than copying it.
     * getItemId uses the row position as the id.
     */
    private class BankWithdrawAdapter extends BaseAdapter {
        private ArrayList<BankWithDrawItem.Content> dataArrayList;

        public BankWithdrawAdapter(ArrayList<BankWithDrawItem.Content> arrayList) {
            this.dataArrayList = arrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            // A newly inflated row gets a ViewHolder: its TextViews are looked up and their fonts
            // set once, and the holder is stored in the view tag. Recycled rows reuse that holder,
            // and only their text is rebound below.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_item_bank_withdraw_history, viewGroup, false);

                holder = new ViewHolder();
                holder.txtBeneficiaryName = (TextView) view.findViewById(R.id.txtBeneficiaryName);
                holder.txtBeneficiaryName.setTypeface(font, Typeface.BOLD);
                holder.txtBank = (TextView) view.findViewById(R.id.txtBank);
                holder.txtBank.setTypeface(font, Typeface.BOLD);
                holder.lblBank = (TextView) view.findViewById(R.id.lblBank);
                holder.lblBank.setTypeface(font, Typeface.BOLD);

                holder.txtIFSCCode = (TextView) view.findViewById(R.id.txtIFSCCode);
                holder.txtIFSCCode.setTypeface(font, Typeface.BOLD);
                holder.lblIFSCCode = (TextView) view.findViewById(R.id.lblIFSCCode);
                holder.lblIFSCCode.setTypeface(font, Typeface.BOLD);

                holder.txtRemark = (TextView) view.findViewById(R.id.txtRemark);
                holder.txtRemark.setTypeface(font, Typeface.BOLD);
                holder.lblRemark = (TextView) view.findViewById(R.id.lblRemark);
                holder.lblRemark.setTypeface(font, Typeface.BOLD);

                holder.txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                holder.txtAmount.setTypeface(font, Typeface.BOLD);

                holder.txtAccountNo = (TextView) view.findViewById(R.id.txtAccountNo);
                holder.txtAccountNo.setTypeface(font, Typeface.BOLD);
                holder.lblAccountNo = (TextView) view.findViewById(R.id.lblAccountNo);
                holder.lblAccountNo.setTypeface(font, Typeface.BOLD);

                holder.txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                holder.txtStatus.setTypeface(font, Typeface.BOLD);

                holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
                holder.txtDate.setTypeface(font, Typeface.BOLD);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            // Status is lower-cased and matched by exact word or three-letter prefix, checked in
            // the order rejected, pending, success, approved; for example "REJ_BANK" becomes
            // "rej_bank" and shows as Rejected. Matched statuses use an HTML font tag that
            // Html.fromHtml renders in colour, and any other value is shown as received in plain
            // text.
            if (dataArrayList.get(i).status.toLowerCase().equals("rejected") ||
                    dataArrayList.get(i).status.toLowerCase().startsWith("rej")) {
                String status = "Your Transaction is <font color='#ce090c'> Rejected </font>";
                holder.txtStatus.setText(Html.fromHtml(status));
            } else if (dataArrayList.get(i).status.toLowerCase().equals("pending") ||
                    dataArrayList.get(i).status.toLowerCase().startsWith("pen")) {
                String status = "Your Transaction is <font color='#ce9309'> Pending</font>";
                holder.txtStatus.setText(Html.fromHtml(status));
            } else if (dataArrayList.get(i).status.toLowerCase().equals("success") ||
                    dataArrayList.get(i).status.toLowerCase().startsWith("suc")) {
                String status = "Your Transaction is <font color='#0b6b2b'> Successful</font>";
                holder.txtStatus.setText(Html.fromHtml(status));
            } else if (dataArrayList.get(i).status.toLowerCase().equals("approved") ||
                    dataArrayList.get(i).status.toLowerCase().startsWith("app")) {
                String status = "Your Transaction is <font color='#0b6b2b'> Approved</font>";
                holder.txtStatus.setText(Html.fromHtml(status));
            } else {
                holder.txtStatus.setText("Your Transaction is " + dataArrayList.get(i).status);
            }


            holder.txtBeneficiaryName.setText(dataArrayList.get(i).beneficiary_name);
            holder.txtBank.setText(dataArrayList.get(i).bank_name);
            holder.txtIFSCCode.setText(dataArrayList.get(i).ifsc_code);
            holder.txtRemark.setText(dataArrayList.get(i).remark);
            holder.txtAccountNo.setText(dataArrayList.get(i).account_number);
            holder.txtDate.setText(dataArrayList.get(i).date);
            // The amount string is shown as received after a "Rs. " prefix, with no number
            // formatting.
            holder.txtAmount.setText("Rs. " + dataArrayList.get(i).amount);

            return view;
        }
    }

    /**
     * Caches one row's TextViews. The lbl fields only receive the font; their text comes from the
     * layout.
     */
    private class ViewHolder {
        private TextView lblAccountNo, txtAccountNo,
                lblIFSCCode, txtIFSCCode,
                lblBank, txtBank, txtBeneficiaryName,
                txtRemark, lblRemark, txtAmount, txtDate,
                txtStatus;
    }

    /**
     * Reports an ad-viewing result to the click endpoint. user_id is captured when the task is
     * created, while click_status and the WiFi status are read when doInBackground runs. The
     * response goes to parseCreditResponse.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        private String user_id = userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(font, Typeface.BOLD);
            // Replaces the dialog text so this wait reads differently from the history load.
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                // getWiFiStatus is called from the background thread with the fragment's activity.
                nameValuePair.add(new BasicNameValuePair("wifi_status", getWiFiStatus(getActivity())));

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePair);
                formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                request.setHeader("Accept", "application/json");
                request.setEntity(formEntity);

                DataLoader loader = new DataLoader();
                HttpResponse response = loader.secureLoadData(params[0], nameValuePair);

                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // As in getBankHistory, the dialog is closed first, and the result is dropped if the
            // fragment is no longer attached.
            if (!isAdded()) return;

            if (result)
                parseCreditResponse(responseString);
            else
                showErrorDialog(getActivity(), internetErrorTitle, internetErrorMessage);
        }
    }

    /**
     * Updates the balance whenever the response carries one, before the status is checked, then
     * refreshes the action bar. Status "fail" reads content.out_click and content.is_block, which
     * default to "0" and false: {"status":"fail","message":"m","content":{"out_click":"3"}} shows
     * a dialog titled "Out Click(3)", and is_block true shows the blocking dialog. Any other
     * status shows its message only if one is present. A missing "status", or a blocked response
     * without "message", throws JSONException and shows the generic error dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject respObj = new JSONObject(responseString);

            balance = respObj.has("balance") ? respObj.getString("balance") : balance;
            MainActivity.setActionbarBalance(getActivity());

            if (respObj.getString("status").equals("success")) {
                if (respObj.has("message"))
                    showErrorDialog(getActivity(), "Sending Credit", respObj.getString("message"));
            } else if (respObj.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;

                if (respObj.has("content")) {
                    JSONObject jsonObj = respObj.getJSONObject("content");
                    if (jsonObj.has("out_click"))
                        out_click = jsonObj.getString("out_click");
                    else
                        out_click = "0";

                    if (jsonObj.has("is_block"))
                        isBlocked = jsonObj.getBoolean("is_block");
                    else
                        isBlocked = false;
                }

                if (isBlocked)
                    showBlockedDialog(respObj.getString("message"));
                else {
                    if (respObj.has("message"))
                        showErrorDialog(getActivity(), "Out Click(" + out_click + ")", respObj.getString("message"));
                }
            } else {
                if (respObj.has("message"))
                    showErrorDialog(getActivity(), "Sending Credit", respObj.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(getActivity(), exceptionErrorTitle, exceptionErrorMessage);
        }
    }

    /**
     * Builds a non-cancelable dialog whose only button ends the app, so a blocked user cannot
     * dismiss it and go on using the screen.
     */
    private void showBlockedDialog(String errorMessage) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txt = (TextView) dialog.findViewById(R.id.txtMessage);
        txt.setTypeface(font, Typeface.BOLD);
        txt.setText(errorMessage);
        txt.setGravity(Gravity.LEFT);
        txt.setTextColor(getActivity().getResources().getColor(R.color.colorRed));

        txt = (TextView) dialog.findViewById(R.id.txtTitle);
        txt.setTypeface(font, Typeface.BOLD);
        txt.setText("Blocked");
        txt.setBackgroundColor(getActivity().getResources().getColor(R.color.colorRedAA));

        txt = (TextView) dialog.findViewById(R.id.txtOkay);
        txt.setTypeface(font, Typeface.BOLD);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().finish();
                // After the activity is finished, the whole app process is killed, not just this
                // screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txt.setBackgroundResource(R.drawable.round_btn_selector_red);
        txt.setText("Exit App");

        dialog.show();
    }
}

/*
 * Shows the current user's Paykwik transfer requests in a list, fetched by POSTing user_id to the
 * paykwik_history endpoint when the view is created and on every swipe-to-refresh. The Gson-parsed
 * PaykwikItem feeds PaykwikAdapter, or the "no item" text is shown instead. It also hosts a banner
 * ad: opening the ad stores a timestamp, and closing it posts to the click endpoint with
 * click_status set from how long the ad stayed open. The returned balance then updates the action
 * bar, and the server's status picks a message dialog or an exit-only blocked dialog. The screen
 * receiver and home watcher started in onCreateView are released in onDestroyView, and both tasks
 * touch views only after checking isAdded.
 */
package com.sun.recharge.paykwik;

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

public class PaykwikHistoryFragment extends Fragment {

    /**
     * Created in code only when Utils.bannerIds is non-null, so it stays null when there are no
     * banner ids.
     */
    private AdView adView;
    private ImageView imageView;

    private TextView txtNoItemFound;
    private ListView listView;

    /**
     * Last parsed history response; setAdapter reads its content list, so it must hold a non-null
     * item with non-null content before that call.
     */
    private PaykwikItem paykwikItem;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view must be
     * destroyed exactly once; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    /**
     * Shared with sendCredit: onAdClosed writes it on the main thread just before execute, and
     * doInBackground reads it as the click_status form field ("1" or "0").
     */
    private String click_status = "1";

    public PaykwikHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paykwik_history, container, false);


        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // The image is hidden when Utils.isAdsClickable is true and shown otherwise; its empty
        // click listener makes it consume taps that land on it without doing anything.
        if (Utils.isAdsClickable){
            imageView.setVisibility(View.INVISIBLE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Banner Ad
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // Index 1 of the banner ids is used; any exception during this setup is caught
                // below, leaving the fragment without a banner but otherwise working.
                adView.setAdUnitId(Utils.bannerIds.getString(1));


                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                ((LinearLayout) rootView.findViewById(R.id.adView)).addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Stores when the ad was opened so onAdClosed can measure how long the
                        // user stayed away.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        long timer = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // A stored timer of 0 counts as no timestamp, and isClickable is false
                        // after a home press, so in either case no credit request is sent.
                        if (timer != 0 && Utils.isClickable) {
                            // Example: with adTime "10000", an ad opened at t and closed at
                            // t+12000 gives 12000 > 10000, so click_status "1"; closed at t+8000
                            // gives "0". Both branches still send the click request.
                            if (currentTime - timer > Integer.valueOf(Utils.adTime)) {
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
        // Registration is tied to the activity, so the matching unregisterReceiver in
        // onDestroyView is needed to avoid leaking the receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);
        // Each new view resets the stored timestamp and re-enables clicking, so credit state does
        // not carry over from a previous view.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(getActivity());
        // A home press or long press clears isClickable, so later ad closes send no credit until
        // the view is created again.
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

        txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        // Hidden until a response is parsed; parseJSONResponse decides whether to show it.
        txtNoItemFound.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.listView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because the task's own progress dialog
                // shows the loading state.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getPaykwikHistory().execute(Utils.API_PATH + "paykwik_history");
                } else {
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // Initial load runs each time the view is created, including when the fragment returns
        // from the back stack.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getPaykwikHistory().execute(Utils.API_PATH + "paykwik_history");
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        // Stops the watcher started in onCreateView so the home listener no longer changes
        // Utils.isClickable.
        mHomeWatcher.stopWatch();
    }

    /* Set ListView Adapter */
    private void setAdapter() {
        // Relies on parseJSONResponse having checked that paykwikItem and its content are
        // non-null.
        PaykwikAdapter paykwikAdapter = new PaykwikAdapter(paykwikItem.content);
        listView.setAdapter(paykwikAdapter);
    }

    /* Parse JSON Response */
    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            paykwikItem = gson.fromJson(jsonResp, PaykwikItem.class);
            // An empty content list passes this check, giving an adapter with zero rows and the
            // no-item text hidden. A missing status makes equals throw a NullPointerException,
            // handled below by showing the no-item text and an error dialog.
            if (paykwikItem != null && paykwikItem.content != null && paykwikItem.status.equals("success")) {
                setAdapter();
                txtNoItemFound.setVisibility(View.GONE);
            } else {
                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /* Parse JSON Response Send Credit */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);

            // The previous balance is kept when the response has no balance key; the action bar is
            // refreshed either way.
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());

            // Show success and failure message
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            } else if (responseObj.getString("status").equals("fail")) {
                // Defaults used when content or its keys are missing: zero out-clicks and not
                // blocked.
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;
                }
                // A blocked user gets the exit-only dialog; getString throws JSONException if
                // message is absent, which the catch below turns into the generic error dialog.
                if (isBlocked)
                    showBlockedDialog(responseObj.getString("message"));
                else if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
            } else {
                if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /* Get Paykwik History */
    private class getPaykwikHistory extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Full-screen translucent dialog with a transparent background, so only the custom
            // progress layout is visible while the request runs.
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Utils.isDialogCancelable decides whether back can dismiss the dialog while loading.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                // The request is sent through DataLoader.secureLoadData with the URL and the
                // single user_id pair.
                HttpResponse httpResponse = dataLoader.secureLoadData(strings[0], nameValuePair);

                HttpEntity httpEntity = httpResponse.getEntity();
                // A null entity returns false and leads to the internet error dialog; a null
                // response throws, is caught and also returns false.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check so it does not stay on screen when
            // the fragment has already been detached.
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (result)
                parseJSONResponse(responseString);
            else
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle,
                        Utils.internetErrorMessage);
        }
    }

    /* Send Credit */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        /**
         * user_id is read from Utils when the task object is constructed, not when it runs in the
         * background.
         */
        private String responseString, user_id = Utils.userId;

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
        protected Boolean doInBackground(String... strings) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                // The form sends three fields: user id, whether the ad stayed open long enough,
                // and the Wi-Fi status from Utils.
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(strings[0], nameValuePair);

                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Skips parsing and dialogs when the fragment is no longer attached, since
            // getActivity() would then return null.
            if (!isAdded()) return;
            if (result)
                parseCreditResponse(responseString);
            else
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle,
                        Utils.internetErrorMessage);
        }
    }

    /* Show Blocked Dialog */
    private void showBlockedDialog(String message) {
        // Not cancelable, so the Exit button is the only way out of this dialog.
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
            public void onClick(View view) {
                dialog.dismiss();
                // Finishing the activity and then killing the process ends the whole app, not just
                // this screen.
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setText("Exit");

        dialog.show();
    }

    /* Paykwik History Adapter */
    private class PaykwikAdapter extends BaseAdapter {

        /**
         * Holds the parsed list itself; rows reflect it as received.
         */
        private ArrayList<PaykwikItem.Content> dataArrayList;

        public PaykwikAdapter(ArrayList<PaykwikItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A new row inflates the layout once and caches its three TextViews in a ViewHolder
            // tag; recycled rows reuse that tag instead of calling findViewById again.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_paykwik_history, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
                viewHolder.txtHeader.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Utils.font, Typeface.BOLD);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Colors are inserted as the decimal int returned by getColor, and the mobile number
            // and status are wrapped in font tags so Html.fromHtml can style them.
            String message = "Your Request for transfer to paykwik with mobile number <font color='" + getResources().getColor(R.color.colorPrimary) + "'> "
                    + dataArrayList.get(position).mobile_no + "</font> is  <font color='" + getResources().getColor(R.color.colorText) + "'> "
                    + dataArrayList.get(position).status + "</font>";
            viewHolder.txtHeader.setText(Html.fromHtml(message));
            viewHolder.txtDate.setText(dataArrayList.get(position).request_date);
            // The amount string is shown as received after the "Rs. " prefix; a missing amount
            // shows as "null".
            viewHolder.txtAmount.setText("Rs. "+dataArrayList.get(position).amount);

            return convertView;
        }
    }

    /**
     * Stored as each row's tag so getView can reuse the looked-up TextViews.
     */
    private class ViewHolder {
        private TextView txtHeader, txtAmount, txtDate;
    }
}

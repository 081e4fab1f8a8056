/*
 * Shows the user's recharge history in a list and asks the server to credit the user for time
 * spent in an opened banner ad. On view creation it sets up a banner and a full-screen ad and
 * starts screen and home-key watchers. It then posts user_id to the refresh_recharge endpoint
 * through initStatus, and the JSON reply flows through parseJSONResponse into RechargeHistoryItem
 * and then RechargeHistoryAdapter. When a banner ad closes, the time since Utils.setTimer last ran
 * decides click_status, and sendCredit posts it to the click endpoint; parseCreditResponse then
 * updates the balance and shows a message or the blocking dialog. Much of the state is static and
 * shared with other screens: Utils.isClickable, the Utils timer and RechargeFragment.txtNote.
 */
package com.sun.recharge.recharge;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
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

public class RechargeHistoryFragment extends Fragment {
    private ListView rechargeHistoryListView;
    private TextView txtNoItemFound, txtRefresh;
    /**
     * Last reply parsed by parseJSONResponse; replaced on every refresh, and its content list is
     * handed to a new adapter each time.
     */
    private RechargeHistoryItem rechargeHistoryItem;
    /**
     * Registered for screen on and off in onCreateView and unregistered in onDestroyView; the two
     * calls must stay paired, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Sent by sendCredit as click_status; onAdClosed sets it to "1" or "0" just before starting
     * each request, and the background thread reads it when it builds the form.
     */
    private String click_status = "1";

    public RechargeHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recharge_history, container, false);
        // The image is hidden while Utils.isAdsClickable is true and shown otherwise; its click
        // listener does nothing, but setting one makes the view clickable, so while visible it
        // takes taps on its own area.
        ImageView imageView=(ImageView)rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Ads are set up only when Utils.bannerIds is loaded; the banner uses the ad unit id at
        // index 3, and if that lookup or any other setup step throws, the catch below logs it and
        // the rest of the view still builds.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(3));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
                layout.addView(adView);
                // Measures how long the user stayed in the opened ad: onAdOpened stamps the
                // current time with Utils.setTimer, and onAdClosed reads the stamp back and
                // compares it with the time of closing.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        long recentTime = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>" + recentTime, currentTime + "==========>" + (currentTime - recentTime));
                        // No credit is requested when the stored time is 0 or when
                        // Utils.isClickable has been cleared, which the home-key listener below
                        // does.
                        if (recentTime != 0 && Utils.isClickable) {
                            // Elapsed milliseconds are compared with Utils.adTime parsed as an
                            // integer: opened at 1000 and closed at 16000 gives 15000, which with
                            // adTime "10000" sends click_status "1", while closing at 8000 gives
                            // 7000 and sends "0". Both outcomes post to the click endpoint.
                            // Integer.valueOf throws here if adTime is not a decimal number, and
                            // this callback runs outside the setup try block.
                            if ((currentTime - recentTime) > Integer.valueOf(Utils.adTime)) {
                                click_status = "1";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            } else {
                                click_status = "0";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            }
                        }
                    }
                });
            }catch (Exception e){e.printStackTrace();}
            // Runs whenever bannerIds is set, even when the banner setup above threw.
            Utils.ShowFullScreenAds(getActivity(),3);
        }

        // Screen on and off broadcasts reach only receivers registered in code like this, not ones
        // declared in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);
        // Stamps the timer with the view's creation time and re-enables credit requests;
        // onAdOpened overwrites the stamp when an ad actually opens.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;
        // Clears Utils.isClickable on a home press or long press, so an ad closed after leaving
        // through the home key sends no credit request; in this file only onCreateView sets the
        // flag back to true.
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

       txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is always stopped at once, because initStatus shows its own progress
        // dialog instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new initStatus().execute(Utils.API_PATH + "refresh_recharge");
                } else {
                    Utils.showErrorDialog(getActivity(),
                            Utils.internetErrorTitle,
                            Utils.internetErrorMessage);
                }
            }
        });
        rechargeHistoryListView = (ListView) rootView.findViewById(R.id.rechargeHistoryListView);
        // Initial load; with no network only the error dialog shows, and the list stays empty
        // until a swipe refresh succeeds.
        if (Utils.isNetworkAvailable(getActivity())) {
            new initStatus().execute(Utils.API_PATH + "refresh_recharge");
        } else {
            Utils.showErrorDialog(getActivity(),
                    Utils.internetErrorTitle,
                    Utils.internetErrorMessage);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration and watcher started in onCreateView; both run once per view, so
        // a recreated view registers again and must be undone again.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Turns the refresh_recharge reply into the list. Gson maps JSON keys to RechargeHistoryItem
     * fields by name. A null result, a null content list or any status other than "success" shows
     * the empty-list text and clears the note. An empty content list with status "success" still
     * gets an adapter, and then neither the empty text nor any row is shown.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            rechargeHistoryItem = gson.fromJson(jsonResp, RechargeHistoryItem.class);
            // The checks short-circuit in order, so a reply without a status field but with
            // content reaches status.equals, which throws NullPointerException, and the catch
            // below handles it; with null content the empty branch is taken first.
            if (rechargeHistoryItem == null || rechargeHistoryItem.content == null||!rechargeHistoryItem.status.equals("success")) {
                // txtNote is a static view on RechargeFragment; clearing it keeps a note from an
                // earlier reply off the screen.
                RechargeFragment.txtNote.setText("");
                txtNoItemFound.setVisibility(View.VISIBLE);
            } else {
                RechargeHistoryAdapter rechargeHistoryAdapter = new RechargeHistoryAdapter(rechargeHistoryItem.content);
                rechargeHistoryListView.setAdapter(rechargeHistoryAdapter);
                txtNoItemFound.setVisibility(View.GONE);
                RechargeFragment.txtNote.setText("Note: " + rechargeHistoryItem.note);
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON that Gson rejects, shows the empty state
            // together with the generic exception dialog.
            RechargeFragment.txtNote.setText("");
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Caches a row's views in the row's tag, so getView calls findViewById only when it inflates a
     * new row.
     */
    private class ViewHolder {
        private ImageView imgOperator;
        private TextView txtHeader, txtMessage, txtAmount, txtDate;
    }

    /**
     * Backs the history ListView with the list from the parsed reply; the adapter keeps the list
     * reference it is given, and item ids are simply positions.
     */
    private class RechargeHistoryAdapter extends BaseAdapter {
        private ArrayList<RechargeHistoryItem.Content> dataArrayList;

        public RechargeHistoryAdapter(ArrayList<RechargeHistoryItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            // The list must not be null; parseJSONResponse builds this adapter only after checking
            // content.
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means there is no row to recycle, so one is inflated, its fonts are set
            // once and the holder is stored in the tag; recycled rows reuse that holder.
            if (view == null) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                view = layoutInflater.inflate(R.layout.list_item_recharge_history, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.imgOperator = (ImageView) view.findViewById(R.id.imgOperator);
                viewHolder.txtHeader = (TextView) view.findViewById(R.id.txtHeader);
                viewHolder.txtHeader.setTypeface(Utils.font);
                viewHolder.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                viewHolder.txtMessage.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtDate = (TextView) view.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Utils.font, Typeface.BOLD);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Statuses are lowercased and tested in order, and each test also accepts a prefix, so
            // the first match wins: "FAILED" becomes "failed", starts with "fa" and gets the red
            // Fail text, while anything starting with "in" lands in the progress branch. A status
            // that matches no branch leaves the message empty.
            String message = "";
            if (dataArrayList.get(position).status.toLowerCase().equals("fail")
                    || dataArrayList.get(position).status.toLowerCase().startsWith("fa")) {
                message = "Recharge is <font color='#ce090c'> Fail</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().equals("pending")
                    || dataArrayList.get(position).status.toLowerCase().startsWith("pen")) {
                message = "Recharge is <font color='#ce9309'> Pending</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().equals("success")
                    || dataArrayList.get(position).status.toLowerCase().startsWith("suc")) {
                message = "Recharge is <font color='#0b6b2b'> Successful</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().equals("inprogress")
                    || dataArrayList.get(position).status.toLowerCase().startsWith("in")) {
                message = "Recharge is in<font color='#2e6eff'> Progress</font>";
            }
            viewHolder.txtHeader.setText("Recharge Of " + dataArrayList.get(position).operator + " mobile\n" + dataArrayList.get(position).mobile_no);
            // Html.fromHtml turns the font tags above into colored text; an empty message gives an
            // empty line.
            viewHolder.txtMessage.setText(Html.fromHtml(message));
            viewHolder.txtDate.setText(dataArrayList.get(position).recharge_date);
            viewHolder.txtAmount.setText("Rs. " + dataArrayList.get(position).amount);
            // The logo URL is IMAGE_PATH + "operator/logo/" + operator_id + "/" + logo;
            // operator_id "5" with logo "x.png" gives IMAGE_PATH + "operator/logo/5/x.png".
            // Picasso shows the loading drawable until the image arrives and the not-found
            // drawable if loading fails.
            Picasso.with(getActivity())
                    .load(Utils.IMAGE_PATH + "operator/logo/" + dataArrayList.get(position).operator_id + "/" + dataArrayList.get(position).logo)
                    .error(R.drawable.img_no_found)
                    .placeholder(R.drawable.img_loading)
                    .into(viewHolder.imgOperator);
            return view;
        }
    }

    /**
     * Fetches the history: the progress dialog goes up on the UI thread, the POST of user_id runs
     * on a background thread, and the body is passed to parseJSONResponse back on the UI thread.
     */
    private class initStatus extends AsyncTask<String, Void, Boolean> {
        private String responseString;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Theme_Translucent plus a transparent background lets the custom layout float over
            // the screen; Utils.isDialogCancelable decides whether back dismisses it.
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            boolean flag = false;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                // Execute HTTP Post Request
                DataLoader dataLoader = new DataLoader();
                // DataLoader.secureLoadData makes the request from the URL and the name-value
                // pairs.
                HttpResponse httpResponse = dataLoader.secureLoadData(strings[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                // flag becomes true as soon as a body is read, whatever the HTTP status; any
                // exception, including one from a null response, leaves it false.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed before the isAdded check so it closes even after the
            // fragment is detached; once detached, getActivity returns null, so nothing else runs.
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (aBoolean) {
                parseJSONResponse(responseString);
            } else {
                Toast.makeText(getActivity(),
                        "Server Error. Please check network connection.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same dialog, request and result handling as initStatus: posts user_id to the URL it is given
     * and passes the body to parseJSONResponse.
     */
    private class getRechargeHistory extends AsyncTask<String, Void, Boolean> {
        private String responseString;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            boolean flag = false;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("user_id", Utils.userId));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                // Execute HTTP Post Request
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(strings[0], nameValuePairs);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (aBoolean) {
                parseJSONResponse(responseString);
            } else {
                Toast.makeText(getActivity(),
                        "Server Error. Please check network connection.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the click endpoint's reply. balance is copied into Utils only when present, and the
     * action bar is refreshed either way. For "success" and any unknown status, the message is
     * shown under "Sending Credit". For "fail", the method reads content.out_click (default "0")
     * and content.is_block (default false). A missing status, or a content value that is not an
     * object, throws JSONException and shows the generic exception dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            if (jsonObject.getString("status").equals("success")) {
                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", jsonObject.getString("message"));
                }
            } else if (jsonObject.getString("status").equals("fail")) {
                // Example: {"status":"fail","message":"m","content":{"out_click":"3"}} shows a
                // dialog titled "Out Click(3)" with text m; adding "is_block":true to content
                // shows the blocking dialog instead.
                String out_click = "0";
                boolean isBlocked = false;
                if (jsonObject.has("content")) {
                    JSONObject contentObject = jsonObject.getJSONObject("content");
                    if (contentObject.has("out_click")) {
                        out_click = contentObject.getString("out_click");
                    } else {
                        out_click = "0";
                    }
                    if (contentObject.has("is_block")) {
                        isBlocked = contentObject.getBoolean("is_block");
                    } else {
                        isBlocked = false;
                    }
                }
                if (isBlocked) {
                    // This path needs a message field; without one getString throws and the
                    // generic exception dialog appears.
                    showBlockedDialog(jsonObject.getString("message"));
                } else {
                    if (jsonObject.has("message")) {
                        Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", jsonObject.getString("message"));
                    }
                }

            } else {
                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", jsonObject.getString("message"));
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Reports an ad close to the click endpoint and shows the credit outcome. user_id is captured
     * when the task object is created, while click_status and the WiFi status are read on the
     * background thread as the form is built.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private String responseString, user_id = Utils.userId;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            boolean flag = false;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(strings[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (!isAdded()) return;
            // A failed request here shows the internet error dialog, where the history tasks show
            // a toast.
            if (aBoolean) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle,
                        Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Shows a dialog that back cannot dismiss; its Exit App button closes the activity and then
     * kills the app's process, so the user must restart the app to continue.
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
                // Killing the app's own process ends all of its components, not just this
                // activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");
        dialog.show();
    }
}

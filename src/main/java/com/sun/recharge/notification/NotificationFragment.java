/*
 * Shows a list of notification texts fetched from the server, together with a banner ad whose open
 * and close are timed and reported to the server as a click. onCreateView wires the chat button,
 * builds the banner, registers a screen on/off receiver and a home-button watcher, and starts the
 * first fetch. getNotificationData posts the user id, and parseJSONResponse maps the JSON with
 * Gson into NotificationItem and binds NotificationAdapter. After an ad is closed, sendCredit
 * posts the click, and parseCreditResponse updates the balance and shows the server's message or a
 * blocking dialog. onDestroyView releases the receiver and the watcher that onCreateView
 * registered.
 */
package com.sun.recharge.notification;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

/**
 * Lives in MainActivity's container_body; both the floating button and the back key swap another
 * fragment into that same container.
 */
public class NotificationFragment extends Fragment {

    private ListView notificationListView;
    /**
     * Last response parsed by Gson; it is replaced each time parseJSONResponse runs.
     */
    private NotificationItem notificationItem;
    private TextView txtNoItemFound;
    /**
     * Registered on the activity rather than the fragment, so it stays registered until
     * onDestroyView unregisters it.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Value sent as click_status with each click report; onAdClosed sets it just before starting
     * sendCredit, whose doInBackground reads it from this field.
     */
    private String click_status="1";

    public NotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // Shown only when ads are not clickable; the empty click listener makes the image
        // clickable, so taps on it are consumed instead of passing through.
        if (Utils.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chat screen in the same container and updates the action bar title to
                // match.
                Fragment fragment = new ChatFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle(getString(R.string.nav_item_chat));
            }
        });

        // The banner and the full-screen ad are set up only once banner ids have been loaded.
        if (Utils.bannerIds != null) {
            //load ads
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // Uses the id at index 3 of Utils.bannerIds; any exception while building the
                // banner is caught below, so the rest of the screen still loads.
                adView.setAdUnitId(Utils.bannerIds.getString(3));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
                linearLayout.addView(adView);

                // The listener is attached after loadAd; its callbacks only fire when the user
                // opens or closes the ad.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                        // Stores the moment the ad was opened, so that onAdClosed can measure how
                        // long the user was away.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        Log.i("AD1 Resume==>", "Resume");
                        long  time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>"+time, currentTime +"==========>"+(currentTime-time));
                        // A report is sent only if a start time was stored and no home press
                        // cleared Utils.isClickable. Utils.adTime must be a decimal integer string
                        // in milliseconds. For example, with adTime "10000", opened at 1000 and
                        // closed at 12500, the gap is 11500, so the status is "1". If it closes at
                        // 8000, the gap is 7000, so the status is "0". A report is posted in both
                        // cases.
                        if (time != 0 && Utils.isClickable) {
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

            // Runs even if building the banner threw, because it sits outside the try.
            Utils.ShowFullScreenAds(getActivity(), 3);
        }

        //for ads clicks to capture
        // Register for broadcasts on ScreenOn
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Each view creation resets the start time to now and re-enables clicks, so a timestamp
        // left from an earlier visit is not used.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(getActivity());
        // A home press, short or long, clears Utils.isClickable, so leaving through the home
        // button is never reported as an ad click.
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
        txtNoItemFound.setTypeface(Utils.font);
        txtNoItemFound.setVisibility(View.GONE);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is hidden at once; the progress dialog from getNotificationData shows
        // the loading instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity()))
                    new getNotificationData().execute(Utils.API_PATH + "notification");
                else
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        });

        notificationListView = (ListView) rootView.findViewById(R.id.faqListView);

        // The first fetch starts only with a network connection; without one an error dialog
        // appears and the list stays empty.
        if (Utils.isNetworkAvailable(getActivity()))
            new getNotificationData().execute(Utils.API_PATH + "notification");
        else
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP runs the handler once per press; returning false lets
                // the event keep propagating.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registrations in onCreateView; each new view registers again, so both
        // releases are needed here.
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Back goes to EarnMoreFragment rather than popping the back stack, and resets
     * MainActivity.selectedItem to -1.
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
     * Fetches the notification list; a progress dialog is shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private class getNotificationData extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether the user can dismiss the dialog comes from Utils.isDialogCancelable.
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
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                // create dataloader
                DataLoader dataLoader = new DataLoader();
                // The request is sent through DataLoader.secureLoadData with the URL and form
                // pairs.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);

                HttpEntity httpEntity = httpResponse.getEntity();
                // Succeeds only when the response has a body; the text is kept on the task so
                // onPostExecute can read it on the UI thread.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any network or read failure yields false, which onPostExecute turns into the
                // internet error dialog.
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it never lingers; if the
            // fragment has been detached, no views are touched.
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
     * Shows the list only when the parse is non-null, content is non-null and status is "success".
     * Otherwise it shows the "no item" label. For example, {"status":"fail"} leaves content null,
     * so only the label appears. An empty content array binds zero rows and hides the label. A
     * null status with content present throws, and the catch shows both the label and the error
     * dialog.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            notificationItem = gson.fromJson(jsonResp, NotificationItem.class);
            if (notificationItem != null && notificationItem.content != null && notificationItem.status.equals("success")) {
                NotificationAdapter notificationAdapter = new NotificationAdapter(notificationItem.content);
                notificationListView.setAdapter(notificationAdapter);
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
    /**
     * selectedIndex is the single expanded row, or -1 when every row is collapsed.
     */
    private class NotificationAdapter extends BaseAdapter {

        private ArrayList<NotificationItem.Content> dataArrayList;
        private int selectedIndex = -1;

        public NotificationAdapter(ArrayList<NotificationItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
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
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder stored in the view's tag. A reused row
            // keeps its previous line mode and label, so both branches below set them explicitly.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_item_notification, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
                viewHolder.txtNotification = (TextView) view.findViewById(R.id.txtNotification);
                viewHolder.txtNotification.setTypeface(Utils.font, Typeface.NORMAL);
                viewHolder.txtReadMore = (TextView) view.findViewById(R.id.txtReadMore);
                viewHolder.txtReadMore.setTypeface(Utils.font, Typeface.NORMAL);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The expanded row wraps over several lines and offers "Hide..."; every other row is
            // cut to one line ending in an ellipsis.
            if (selectedIndex == position) {
                viewHolder.txtNotification.setSingleLine(false);
                viewHolder.txtReadMore.setText("Hide...");
            } else {
                viewHolder.txtNotification.setSingleLine(true);
                viewHolder.txtNotification.setSelected(true);
                viewHolder.txtNotification.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.txtReadMore.setText("Read More...");
            }
            viewHolder.txtNotification.setText(dataArrayList.get(position).notification);
            // The listener is attached on every bind because a recycled view can move to a
            // different position.
            viewHolder.txtReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles one row. Tapping row 2 while selectedIndex is -1 sets it to 2, and
                    // tapping row 2 again sets -1. Tapping row 4 while 2 is open sets 4, which
                    // collapses row 2. notifyDataSetChanged then redraws the visible rows.
                    if (selectedIndex == position)
                        selectedIndex = -1;
                    else
                        selectedIndex = position;
                    notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * Child views of one notification row, cached as that row's tag.
     */
    private class ViewHolder {
        private TextView txtNotification, txtReadMore;
        private LinearLayout linearLayout;
    }


    /**
     * Posts one ad-click report; the user id is captured when the task is constructed, and the
     * click status is read later in doInBackground.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString, user_id;

        public  sendCredit() {
            this.user_id = Utils.userId;
        }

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
            // Replaces the default wait text so the user sees that a credit is being sent.
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                // Three form fields are sent: the user id, the click status set by onAdClosed, and
                // the Wi-Fi status from Utils.
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                // create dataloader
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);

                HttpEntity httpEntity = httpResponse.getEntity();
                // As with the notification fetch, a response without a body counts as a failure.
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
            // Dismissing happens first; a detached fragment then skips the parsing and dialogs.
            if (!isAdded()) return;
            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * A "balance" field, when present, updates Utils.balance and the action bar before the status
     * is checked. "success" and any other unknown status show the message under "Sending Credit".
     * "fail" reads out_click and is_block from content. A missing "status", or a missing message
     * when blocked, throws JSONException, which shows the generic error dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            } else if(responseObj.getString("status").equals("fail")) {
                // Defaults apply when content or its fields are absent. For example, content
                // {"out_click":"2","is_block":false} titles the dialog "Out Click(2)".
                String out_click = "0";
                boolean isBlocked = false;
                if(responseObj.has("content")){
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;
                }

                // A block takes precedence over the ordinary out-click message.
                if(isBlocked){
                    showBlockedDialog(responseObj.getString("message"));
                }
                else if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Out Click("+out_click+")", responseObj.getString("message"));
            } else {
                if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * The dialog cannot be cancelled; its only button closes the activity.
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
            public void onClick(View view) {
                dialog.dismiss();
                // finish is called on the hosting activity, so the whole screen stack closes, not
                // just this fragment.
                getActivity().finish();
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");
        dialog.show();
    }
}

/*
 * Shows a numbered list of questions loaded from the server, with each answer opening in a dialog,
 * plus a banner ad, a full-screen ad and a button that switches to chat. When a banner ad that was
 * opened is closed, the time it stayed open decides a click status. A background POST reports that
 * status to the server, and the reply updates the shared balance and may show a blocking dialog.
 * Both network tasks follow the same path: onPreExecute shows a progress dialog, doInBackground
 * posts a form and keeps the body, and onPostExecute passes the body to a parser only while the
 * fragment is attached. Static state in Utils (the stored timer, isClickable, balance) links the
 * ad listener, the home-key watcher and the credit reply.
 */
package com.sun.recharge.faq;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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

public class FAQFragment extends Fragment {
    private ListView faqListView;
    private FAQItem faqItem;
    private TextView txtNoItemFound, txtRefresh;

    /**
     * Registered in onCreateView and unregistered in onDestroyView; the two calls must stay
     * paired, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Created and started in onCreateView and stopped in onDestroyView; its callbacks clear
     * Utils.isClickable, so a home press stops the next ad close from being reported.
     */
    private HomeWatcher mHomeWatcher;
    /**
     * Read by sendCredit on its background thread when it builds the form; "1" means the ad stayed
     * open long enough, "0" means it did not, and it is set just before each task is started.
     */
    private String click_status = "1";

    /**
     * Static so the adapter can call it with any context; the dialog is not cancelable, so the
     * back key does not close it and the Okay button is the only way out.
     */
    public static void showAnswer(Context mContext, String title, String message) {
        final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

        // The image is shown only when Utils.isAdsClickable is false; the empty click listener
        // below makes it clickable, so it consumes taps on it without doing anything.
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

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is in container_body with a new ChatFragment without adding to
                // the back stack, then updates the action bar title to match.
                Fragment fragment;
                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;
                fragment = new ChatFragment();
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle(getString(R.string.nav_item_chat));
            }
        });


        // The banner is built only when Utils.bannerIds is set, using its first id; any exception
        // while building it is caught and logged, which leaves the page without a banner but still
        // shows the full-screen ad below.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
                linearLayout.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        // Stores the moment the ad opened through Utils.setTimer so onAdClosed can
                        // measure how long it stayed open.
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        long time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>" + time, currentTime + "==========>" + (currentTime - time));
                        // A stored time of 0 or a cleared isClickable (after a home press) skips
                        // reporting altogether. Example with adTime "5000": opened at 1000 ms and
                        // closed at 7000 ms gives 6000 > 5000, so status "1"; closed at 5500 ms
                        // gives 4500, so status "0", which is still sent.
                        if (time != 0 && Utils.isClickable) {
                            // the click counts only if the ad stayed open longer than the required time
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

            // Runs whenever bannerIds is set, whether or not the banner above was built.
            Utils.ShowFullScreenAds(getActivity(), 0);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Each new view resets the stored timer to now and re-enables clicks, so a timer or a
        // home-press flag left over from an earlier page does not carry over.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;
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
        txtNoItemFound.setTypeface(Utils.font);
        txtNoItemFound.setVisibility(View.GONE);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is turned off at once because getFAQData shows its own
                // progress dialog; each pull starts a fresh request when the network is available.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getFAQData().execute(Utils.API_PATH + "faq");
                } else {
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        faqListView = (ListView) rootView.findViewById(R.id.faqListView);
        // Initial load of the list; without a network only the error dialog is shown and the list
        // stays empty.
        if (Utils.isNetworkAvailable(getActivity())) {
            new getFAQData().execute(Utils.API_PATH + "faq");
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // The root view must be focusable and hold focus for its key listener to receive the BACK
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                    }
                }
                // Returning false leaves the key event unconsumed, so the activity can still
                // handle BACK as well.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the receiver registration and home watcher set up in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Replaces the container with EarnMoreFragment instead of popping the back stack, sets the
     * matching title and sets MainActivity.selectedItem to -1.
     */
    private void onBackPressed() {
        Fragment fragment;
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        fragment = new EarnMoreFragment();
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_earn_more));
        MainActivity.selectedItem = -1;
    }

    /**
     * Gson maps a reply such as {"status":"success","content":[{"title":"Q","answer":"A"}]} onto
     * FAQItem. The list is filled only when content is non-null and status is "success"; an empty
     * content array gives an adapter with zero rows and the no-item text hidden. A missing status
     * with non-null content throws NullPointerException, which lands in the catch and shows the
     * no-item text and an error dialog.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            faqItem = gson.fromJson(jsonResp, FAQItem.class);

            if (faqItem != null) {
                if (faqItem.content != null) {
                    if (faqItem.status.equals("success")) {
                        FAQAdapter faqAdapter = new FAQAdapter(faqItem.content);
                        faqListView.setAdapter(faqAdapter);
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
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Parses the reply to a click report. The balance is taken from the reply when present and the
     * action bar is refreshed before the status is checked, so it updates whatever the status. A
     * missing status key throws JSONException and ends in the generic error dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);

            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            } else if (responseObj.getString("status").equals("fail")) {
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
                        isBlocked = jsonObject.getBoolean("is_block");
                    } else {
                        isBlocked = false;
                    }
                }
                if (isBlocked) {
                    // Here message is read with getString without a has check, so a blocked reply
                    // with no message throws JSONException and shows the generic error dialog
                    // instead.
                    showBlockedDialog(responseObj.getString("message"));
                } else if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
                }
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
     * The blocked dialog cannot be cancelled, and its only button finishes the hosting activity,
     * so the user must leave the app to close it.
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
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");
        dialog.show();
    }

    /**
     * Adapter over the list parsed from the server; item ids are just positions, so they change if
     * the list is reordered.
     */
    private class FAQAdapter extends BaseAdapter {
        private ArrayList<FAQItem.Content> dataArrayList;

        public FAQAdapter(ArrayList<FAQItem.Content> dataArrayList) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_faq, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                viewHolder.txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
                viewHolder.txtQuestion.setTypeface(Utils.font, Typeface.NORMAL);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Numbers are 1-based: position 0 titled "How?" shows as "1. How?" with the number
            // bold in the primary colour.
            int index = position + 1;
            String startTag = "<b><font color='" + getResources().getColor(R.color.colorPrimary) + "'>";
            String endTag = "</b></font>";
            viewHolder.txtQuestion.setText(Html.fromHtml(startTag + index + endTag + ". " + dataArrayList.get(position).title));
            // The listener is set again on every bind, so a recycled row opens the answer for its
            // current position rather than the one it was first built for.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswer(getActivity(), dataArrayList.get(position).title, dataArrayList.get(position).answer);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's views in the row's tag so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        private LinearLayout linearLayout;
        private TextView txtQuestion;
    }

    /**
     * Reports one ad close to the server. user_id is read from Utils.userId when the task object
     * is created, while click_status and the Wi-Fi status are read when the background work runs.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        private String user_id = Utils.userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A translucent, untitled dialog with a transparent window background serves as the
            // progress indicator; whether it can be cancelled comes from Utils.isDialogCancelable.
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
        protected Boolean doInBackground(String... params) {
            Boolean status = false;
            try {
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);
                DataLoader dataLoader = new DataLoader();
                // The request is sent through DataLoader.secureLoadData with the URL and the form
                // pairs. The task reports success only when the response has an entity; any
                // exception leaves status false, which shows the internet error dialog.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    status = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check so it does not stay on screen after
            // the fragment has been detached; once detached, the reply is dropped.
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Loads the FAQ list. It works like sendCredit, but sends only user_id, read at run time, and
     * leaves the wait label with its layout text.
     */
    private class getFAQData extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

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
        protected Boolean doInBackground(String... params) {
            Boolean status = false;
            try {
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);
                DataLoader dataLoader = new DataLoader();
                // Success needs only a non-null entity, whatever the HTTP status code; the body is
                // then handed to parseJSONResponse, which decides between the list and the no-item
                // text.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    status = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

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
}

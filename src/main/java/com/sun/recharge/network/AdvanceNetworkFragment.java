/*
 * Shows a list of network items with a banner ad, and reports ad clicks to a server so the user's
 * balance can be updated. onCreateView builds the list, attaches the banner and a listener,
 * registers the screen receiver and starts a HomeWatcher, and onDestroyView releases the last two.
 * When the ad opens, a timestamp goes to Utils.setTimer. When it closes, onAdClosed reads that
 * timestamp back, sets click_status from the elapsed time, and runs sendCredit. sendCredit posts
 * through DataLoader, and its response goes to parseCreditResponse, which updates Utils.balance
 * and shows a result dialog or a blocking dialog. The static Utils flags isClickable and the
 * stored timer are shared state that the HomeWatcher callbacks and this fragment both change.
 */
package com.sun.recharge.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class AdvanceNetworkFragment extends Fragment {

    private MainActivity mainActivity;
    private RecyclerView networkListView;
    private RecyclerView.LayoutManager myLayoutManager;
    private NetworkListAdapter adapter;

    /**
     * Stays null unless setNetworkList is called before onCreateView, because it is passed to the
     * adapter only once, when the view is built.
     */
    private NetworkItem networkList;
    BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    /**
     * Written on the main thread in onAdClosed and read by sendCredit.doInBackground, so it holds
     * the value set just before each task is started.
     */
    private String click_status = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_network, container, false);

        ImageView imageView = rootView.findViewById(R.id.imageView);
        // The image is shown only when Utils.isAdsClickable is false; its click listener does
        // nothing.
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


        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatFragment fragment = new ChatFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The replace is not added to the back stack, so the back-key handler below finds
                // no entry that returns to this fragment.
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();

                MainActivity.setActionbarBalance(getActivity());
                MainActivity.setActionbarTitle(getString(R.string.nav_item_chat));
            }
        });


        // The banner unit id and the full-screen ad call both use index 2 of Utils.bannerIds. Any
        // exception while setting up the banner is printed and ignored, and the screen still
        // loads.
        if (Utils.bannerIds != null) {

            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(2));
                // Because the size and unit id were set just above, this condition passes whenever
                // those setters left a non-null value.
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout layout = rootView.findViewById(R.id.adView);
                layout.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                        // Records when the ad was opened, so that onAdClosed can measure how long
                        // it stayed open.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());

                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        long time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>" + time, currentTime + "==========>" + (currentTime - time));
                        // A stored time of 0 means no start time was recorded, and isClickable is
                        // false after a Home press, so no request is sent in either case. Both
                        // branches send the same request and differ only in click_status. For
                        // example, with adTime "10000", opened at 1000 and closed at 12500, the
                        // elapsed 11500 is greater, so "1" is sent. Utils.adTime must parse as a
                        // decimal integer in milliseconds.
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

            Utils.ShowFullScreenAds(getActivity(), 2);
        }


        // Registered on every onCreateView and unregistered in onDestroyView; the two calls must
        // stay paired, or unregisterReceiver fails or the receiver leaks.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Resets the stored timer to the moment the view is created and re-enables clicks, which
        // clears any earlier Home press.
        Utils.setTimer(mainActivity, Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        // Relies on mainActivity, which is set in onAttach, so the fragment must be attached
        // before its view is created.
        mHomeWatcher = new HomeWatcher(mainActivity);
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

        networkListView = rootView.findViewById(R.id.networkListView);
        networkListView.setHasFixedSize(true);
        myLayoutManager = new LinearLayoutManager(mainActivity);
        networkListView.setLayoutManager(myLayoutManager);

        // true and this are passed to the adapter as they stand; the list shows whatever
        // networkList held at this point.
        adapter = new NetworkListAdapter(mainActivity, networkList, true, this);
        networkListView.setAdapter(adapter);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Focus is requested so that the root view receives key events. Only the Back key on
        // release is consumed, and only when the fragment manager has an entry to pop; otherwise
        // the event passes on to the activity.
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean isProcessed = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStack();
                        isProcessed = true;
                    }
                }
                return isProcessed;
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the receiver registration and the HomeWatcher start from onCreateView; both must
        // exist, so this relies on onCreateView having completed.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }


    /**
     * The dialog cannot be cancelled, so the only way out is its button, which dismisses it and
     * finishes the host activity.
     */
    private void showBlockedDialog(String errorMessage) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(errorMessage);
        txtMessage.setGravity(Gravity.LEFT);
        txtMessage.setTextColor(getActivity().getResources().getColor(R.color.colorRed));

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Blocked");
        txtTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = dialog.findViewById(R.id.txtOkay);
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
     * Shows a progress dialog, posts the click report in the background, then parses the reply on
     * the main thread.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * Captured when the task is constructed, so a later change to Utils.userId does not affect
         * a task already created.
         */
        private String user_id = Utils.userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether the user can cancel the progress dialog depends on the global
            // Utils.isDialogCancelable.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;
            try {
                DefaultHttpClient objHttp = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(strings[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                // The request is sent through DataLoader.secureLoadData using the same URL and
                // form pairs.
                DataLoader loader = new DataLoader();
                HttpResponse response = loader.secureLoadData(strings[0], nameValuePair);
                HttpEntity resEntity = response.getEntity();

                // The task succeeds only when the response has an entity. Any exception, including
                // one from the network or a null response, leaves result false, which leads to the
                // internet error dialog.
                if (resEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed before the isAdded check so the dialog does not stay on screen if the
            // fragment was detached while the request ran.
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
     * Must be called before the view is created; a later call does not reach the adapter built in
     * onCreateView.
     */
    public void setNetworkList(NetworkItem networkList) {
        this.networkList = networkList;
    }

    /**
     * For example, {"status":"fail","message":"m","content":{"out_click":"3","is_block":false}}
     * shows a dialog titled "Out Click(3)" with text "m". A missing "status" throws JSONException
     * and leads to the generic exception dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // If the reply has no "balance", the previous balance is kept; the action bar is
            // refreshed either way.
            Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());

            // For "success" and for any unrecognised status, a dialog appears only when a
            // "message" is present.
            if (jsonObject.getString("status").equals("success")) {
                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", jsonObject.getString("message"));
                }
            } else if (jsonObject.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;
                // out_click defaults to "0" and is_block defaults to false when "content" or
                // either key is missing.
                if (jsonObject.has("content")) {
                    JSONObject contentObj = jsonObject.getJSONObject("content");
                    out_click = contentObj.has("out_click") ? contentObj.getString("out_click") : "0";
                    isBlocked = contentObj.has("is_block") ? contentObj.getBoolean("is_block") : false;
                }
                if (isBlocked) {
                    // A blocked reply must include "message", or getString throws and the
                    // exception dialog is shown in its place.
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
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


}

/*
 * Shows the about screen (app name, version, banner ad) and turns the time a banner ad's overlay
 * stays open into a credit request. When the ad opens, the current time is stored through
 * Utils.setTimer. When it closes, the elapsed time is compared with Utils.adTime to choose
 * click_status, which sendCredit posts to the server. parseCreditResponse then updates the balance
 * and shows a result dialog. Utils.isClickable gates that request: it is set true when the view is
 * built and cleared when home is pressed. The screen receiver and HomeWatcher started in
 * onCreateView are stopped again in onDestroyView.
 */
package com.sun.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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

public class AboutFragment extends Fragment {

    private ImageView imageView1;
    private TextView txtName,txtWebsite,txtVersion,txtCompanyName,txtRights;
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, because the fragment manager
        // adds the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_about,container, false);

        final ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            // INVISIBLE rather than GONE keeps the image's space in the layout, so the rest of the
            // screen does not shift.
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
            public void onClick(View view) {

                // Replaces whatever fragment currently fills container_body and updates the action
                // bar title to match the chat screen.
                ChatFragment fragment = new ChatFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle(getString(R.string.nav_item_chat));
            }
        });
        // The ad block runs only once the banner id list exists. Index 5 is used both for the
        // banner unit id and for ShowFullScreenAds. If any setup step throws, the catch logs it
        // and the full-screen ad call still runs.
        if(Utils.bannerIds!=null) {
            try {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(5));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
                // The banner is added to the adView LinearLayout in code, so the layout file only
                // needs an empty container.
                layout.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", Calendar.getInstance().getTimeInMillis()+"");
                        // Stores the moment the overlay opened; onAdClosed reads it back to
                        // measure how long the user stayed in the ad.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }


                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        long time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>"+time, (currentTime)+"==========>"+(currentTime-time));
                        // A stored time of 0 means no start was recorded, and isClickable is false
                        // after a home press, so in either case no request is sent. Example:
                        // adTime "10000", opened at 1,000,000 ms and closed at 1,012,000 ms gives
                        // 12000 > 10000, so click_status is "1". Closing at 1,005,000 gives 5000,
                        // so it is "0". adTime must parse as an integer here.
                        if(time!=0 && Utils.isClickable) {
                            if((currentTime-time)>Integer.valueOf(Utils.adTime)) {
                                // click_status is a fragment field that sendCredit reads in
                                // doInBackground, so it has to be set before execute is called.
                                click_status = "1";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            }
                            else {
                                click_status = "0";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            }
                        }
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();

            }
            Utils.ShowFullScreenAds(getActivity(), 5);
        }

        // The screen on/off receiver is registered on the activity, not the fragment, so
        // onDestroyView must unregister it or the activity keeps a leaked receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Seeds the stored timer with the current time, so the stored value is non-zero from the
        // moment this view exists.
        Utils.setTimer(getActivity(),Calendar.getInstance().getTimeInMillis());
        // Re-enables credit requests each time the view is built; the HomeWatcher callbacks below
        // turn it off again when the user leaves with the home key.
        Utils.isClickable=true;

        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Utils.isClickable=false;

            }

            @Override
            public void onHomeLongPressed() {
                Utils.isClickable=false;

            }
        });
        mHomeWatcher.startWatch();

        txtName=(TextView)rootView.findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.BOLD);
        txtName.setText(getString(R.string.app_name));

        txtWebsite = (TextView)rootView.findViewById(R.id.txtWebsite);
        txtWebsite.setTypeface(Utils.font, Typeface.NORMAL);
        //here the website visible is disabled...............
        txtWebsite.setText("www.appmaker.example");
        // The text is set but the view is hidden, so the website line takes no space.
        txtWebsite.setVisibility(View.GONE);

        txtVersion = (TextView)rootView.findViewById(R.id.txtVersion);
        txtVersion.setTypeface(Utils.font, Typeface.NORMAL);

        // The version label comes from the installed package info, with a fixed fallback text if
        // the package cannot be found.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);

            txtVersion.setText("Version "+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            txtVersion.setText("Version 1.0.0");
        }

        txtCompanyName = (TextView)rootView.findViewById(R.id.txtCompanyName);
        txtCompanyName.setTypeface(Utils.font, Typeface.NORMAL);
        txtCompanyName.setText("©2015-2016 "+getString(R.string.app_name));

        txtRights = (TextView)rootView.findViewById(R.id.txtRights);
        txtRights.setTypeface(Utils.font, Typeface.NORMAL);
        txtRights.setText("All rights reserved.");

        imageView1 = (ImageView)rootView.findViewById(R.id.imageView1);
        // Makes the image square, each side a quarter of the screen height; for example, a screen
        // height of 1920 gives 480 by 480 pixels.
        imageView1.getLayoutParams().height= Utils.screenHeight/4;
        imageView1.getLayoutParams().width= Utils.screenHeight/4;

        // The root view must be focusable and focused, or the key listener never receives the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one press triggers one navigation. Returning false
                // leaves the event unconsumed for other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onBackPressed();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        // Stops the home key watch started in onCreateView, matching the receiver unregistration
        // above.
        mHomeWatcher.stopWatch();
    }

    private void onBackPressed() {
        // Back from this screen always goes to EarnMoreFragment and sets the title to match,
        // instead of popping the back stack.
        Fragment fragment = new EarnMoreFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_earn_more));
        MainActivity.selectedItem = -1;
    }

    private String click_status="1";
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        /**
         * The user id is captured when the task object is created, so later changes to
         * Utils.userId do not affect a request already queued.
         */
        private String user_id = Utils.userId;
        private String responseString;
        private Dialog progressDialog;

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A translucent, title-less dialog with a transparent background shows "Sending
            // Credit" while the request runs; whether it can be cancelled follows
            // Utils.isDialogCancelable.
            progressDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            txtPleaseWait.setText("Sending Credit");

          }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);


                // The form carries the user id, the click_status chosen in onAdClosed, and the
                // current Wi-Fi status.
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));


                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader loader = new DataLoader();
                // The request is sent by DataLoader.secureLoadData using the same URL and form
                // pairs.
                HttpResponse httpResponse = loader.secureLoadData(params[0],
                        nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                // Returns true only when a response body exists. Any exception, including a null
                // response, falls through to false, which shows the internet error dialog.
                if(httpEntity!=null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return false;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            // The dialog is dismissed before the isAdded check so it never stays on screen after
            // the fragment is detached; the rest needs an attached activity.
            progressDialog.dismiss();
            if (!isAdded()) return;

            if(result) {
                parseCreditResponse(responseString);
            }
            else {
                Utils.showErrorDialog(getActivity() ,Utils.internetErrorTitle,Utils.internetErrorMessage);
            }

        }
    }



    private void parseCreditResponse(String response) {

        try {
            JSONObject responseObj = new JSONObject(response);
            // The balance is taken from the reply whenever present, whatever the status, and the
            // action bar is refreshed with it.
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            // Branches on status: "success", "fail", or anything else. A reply without status
            // throws JSONException and shows the generic exception dialog.
            if(responseObj.getString("status").equals("success")) {
                if(responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            }
            else if(responseObj.getString("status").equals("fail")) {

                String out_click = "0";
                boolean isBlocked = false;

                if(responseObj.has("content")) {

                    JSONObject jsonObject = responseObj.getJSONObject("content");

                    // Missing content fields default to out_click "0" and not blocked.
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;

                }

                // A blocked account gets the exit-only dialog; otherwise the server message is
                // shown with the out_click count in the title, e.g. "Out Click(3)".
                if(isBlocked) {
                    showBlockedDialog(responseObj.getString("message"));
                }
                else if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
                }
            }
            else {
                if(responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }

    }

    private void showBlockedDialog(String message) {

        final Dialog dialog;

        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        // The dialog cannot be cancelled, so the only way out is the Exit App button, which
        // finishes the activity.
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
                getActivity().finish();
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");

        dialog.show();
    }
}

/*
 * Shows a list of videos fetched from the server, plus a banner ad whose open time decides whether
 * a click credit is reported. onCreateView wires everything together: it stores a start time,
 * registers screen on/off and home-key watchers, builds the banner, and loads the list. The list
 * comes either from the static videoItem cache or through getVideoData, whose JSON passes to
 * parseVideoResponse and then setAdapter. When the banner closes, the elapsed time sets
 * click_status and sendCredit posts it; parseCreditResponse then turns the reply into a dialog.
 * Utils.isClickable is shared state: it is set true when the view is created, cleared by a home
 * press, and checked before any credit is sent.
 */
package com.sun.recharge.video;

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
import com.squareup.picasso.Picasso;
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

public class VideoFragment extends Fragment {
    /**
     * Static, so the fetched list outlives this fragment's views; onCreateView reuses it instead
     * of fetching again whenever it still holds items.
     */
    public static VideoItem videoItem = new VideoItem();

    private ImageView imageView;
    private ListView videoListView;
    /**
     * Registered for screen on/off in onCreateView and unregistered in onDestroyView; the two
     * calls must stay paired, one per view lifetime.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    /**
     * Posted as click_status by sendCredit: "1" when the ad stayed open longer than Utils.adTime,
     * "0" otherwise. sendCredit reads this field when its background step runs, not when it is
     * created, so the request carries the value set by the latest onAdClosed.
     */
    private String click_status = "1";
    private AdView adView;

    public VideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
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

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the chat screen into the shared container; the action bar title is set
                // separately, so both steps are needed to keep title and content in step.
                ChatFragment fragment = new ChatFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
                MainActivity.setActionbarTitle(getString(R.string.nav_item_chat));
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Records the start time for the credit check; onAdClosed reads it back through
        // Utils.getTimer, and a stored value of 0 means no credit is sent.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        // Re-arms crediting for this view; a home press below clears the flag, so an ad closed
        // after leaving with the home key sends no credit.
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
        // Stopped again in onDestroyView together with the receiver.
        mHomeWatcher.startWatch();

        // Without banner ids no AdView is built, so no ad callbacks fire and this screen never
        // sends a credit.
        if (Utils.bannerIds != null) {
            try {
                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Create an ad.
                adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // Uses the first entry of Utils.bannerIds; any exception while building the ad is
                // caught below, leaving the screen without a banner.
                adView.setAdUnitId(Utils.bannerIds.getString(0));

                // Add the AdView to the view hierarchy.
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);


                // Start loading the ad in the background.
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                layout.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Restarts the timer when the ad opens, so the measured span runs from ad
                        // opening to ad closing rather than from view creation.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        long startTime = Utils.getTimer(getActivity());
                        long endTime = Calendar.getInstance().getTimeInMillis();
                        // A zero start time, or a home press since the view was created, skips the
                        // report entirely.
                        if (startTime != 0 && Utils.isClickable) {
                            // Example: with Utils.adTime "10000", an ad opened at time 1000 and
                            // closed at 12000 gives 11000 > 10000, so click_status becomes "1";
                            // closing at 8000 gives 7000 and "0". Both outcomes are posted to the
                            // same click endpoint.
                            if ((endTime - startTime) > Integer.valueOf(Utils.adTime)) {
                                click_status = "1";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            } else {
                                click_status = "0";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        videoListView = (ListView) rootView.findViewById(R.id.videoListView);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared immediately; getVideoData shows its own progress
                // dialog while the fetch runs.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity()))
                    new getVideoData().execute(Utils.API_PATH + "video");
                else
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        });

        if (Utils.isNetworkAvailable(getActivity())) {
            // Fetches only when the cached list is missing or empty; otherwise the static copy is
            // shown without a network call.
            if (videoItem.content == null || videoItem.content.size() == 0)
                new getVideoData().execute(Utils.API_PATH + "video");
            else
                setAdapter();
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // The root view must be focusable and hold focus for its key listener to receive the Back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so one Back press runs onBackPressed once rather than
                // on both down and up; returning false lets the event continue to other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return false;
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
        // Undoes the registrations made in onCreateView; since the receiver is registered on each
        // view creation, each view destruction must unregister it.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /* Allow Activity Back */
    private void onBackPressed() {
        // Back on this screen swaps EarnMoreFragment into the same container instead of finishing
        // the activity, and resets the navigation selection index.
        Fragment fragment = new EarnMoreFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_earn_more));
        MainActivity.selectedItem = -1;
    }


    /* Set Adapter Data */
    private void setAdapter() {
        // The adapter wraps the list held by videoItem at this moment, so after videoItem is
        // replaced another setAdapter call is needed to show the new data.
        VideoAdapter videoAdapter = new VideoAdapter(videoItem.content);
        videoListView.setAdapter(videoAdapter);
    }

    /* Video List Parse Response */
    private void parseVideoResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            VideoItem reply = gson.fromJson(jsonResp, VideoItem.class);
            // Gson returns null for empty input; an empty item takes its place so the checks below
            // work on a non-null object.
            videoItem = reply != null ? reply : new VideoItem();
            // The list is shown only for status "success". VideoActivity.TIME is parsed from
            // adtime first, so a non-numeric adtime throws into the catch and the list is not
            // shown.
            if (videoItem != null && videoItem.content != null && videoItem.status.equals("success")) {
                VideoActivity.TIME = Integer.parseInt(videoItem.adtime);
                setAdapter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void showBlockedDialog(String message) {
        // Non-cancelable: the only way out is the Exit button, which dismisses the dialog and
        // finishes the hosting activity.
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
                getActivity().finish();
            }
        });
        txtOkay.setText("Exit");

        dialog.show();
    }

    /* Parse Send Credit Response */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            // Three outcomes: success shows the server message if there is one; fail reads the
            // optional content object for an out-click count and a block flag; any other status
            // shows its message if present.
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            } else if (responseObj.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    // Example: {"status":"fail","message":"m","content":{"out_click":"3"}} yields
                    // a dialog titled "Out Click(3)" with text m; without content the title is
                    // "Out Click(0)".
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;
                }
                // A blocked account gets the exit-only dialog in place of the normal message.
                if (isBlocked)
                    showBlockedDialog(responseObj.getString("message"));
                else if (responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
            } else if (responseObj.has("message")) {
                Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            }
        } catch (JSONException ex) {
            // Malformed JSON, or a reply with no status field, lands here and shows the generic
            // error dialog.
            ex.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Fetches the video list for Utils.userId behind a modal progress dialog; the raw body is kept
     * in responseString for onPostExecute to parse on the main thread.
     */
    private class getVideoData extends AsyncTask<String, Void, Boolean> {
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
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                // add parameters
                List<NameValuePair> nameValuePair = new ArrayList<>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);

                // setup Post
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                // Send request to the server
                DataLoader dataLoader = new DataLoader();
                // DataLoader.secureLoadData sends the request with the same parameter list. The
                // result is true only when the response has a body, and any exception yields
                // false.
                HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);

                // Extract the response content
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    return true;
                } else
                    return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed before the isAdded check, so it does not stay on screen
            // after the fragment is detached; results for a detached fragment are dropped.
            progressDialog.dismiss();
            if (!isAdded()) return;
            if (aBoolean)
                parseVideoResponse(responseString);
            else
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Reports one ad close to the click endpoint with the user id, click_status and the Wi-Fi
     * status, behind a "Sending Credit" progress dialog.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * Captured when the task is created, unlike click_status, which is read from the fragment
         * when doInBackground runs.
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

                // add parameters
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);

                // setup Post
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                // Send request to the server
                DataLoader dataLoader = new DataLoader();
                HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);

                // Extract the response content
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    return true;
                } else
                    return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (!isAdded()) return;
            // A body goes to parseCreditResponse; a failed request or a missing body shows the
            // internet error dialog instead.
            if (aBoolean)
                parseCreditResponse(responseString);
            else
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView txtName;
        private ImageView imageView;
        private LinearLayout linearLayout;
    }

    /**
     * Reads straight from the list it was given without copying it; the item id is simply the
     * position.
     */
    private class VideoAdapter extends BaseAdapter {
        private ArrayList<VideoItem.Content> dataArrayList;

        public VideoAdapter(ArrayList<VideoItem.Content> list) {
            dataArrayList = list;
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
            // A row is inflated only when no recycled view is offered; the font is set once here
            // because it is the same for every item.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_video, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.txtName.setTypeface(Utils.font, Typeface.NORMAL);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtName.setText(dataArrayList.get(position).name);
            // The listener is rebound on every call because a recycled row may now show a
            // different position; it opens VideoActivity with that item's code and link.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("videoCode", dataArrayList.get(position).code);
                    intent.putExtra("videoLink", dataArrayList.get(position).link);
                    startActivity(intent);
                }
            });
            // The thumbnail URL is built from the item's code and scaled to a square one fifth of
            // the screen width; a loading image shows until it arrives and a not-found image on
            // failure.
            Picasso.with(getActivity())
                    .load("http://img.youtube.com/vi/" + dataArrayList.get(position).code + "/0.jpg")
                    .resize(Utils.screenWidth / 5, Utils.screenWidth / 5)
                    .error(R.drawable.img_no_found)
                    .placeholder(R.drawable.img_loading)
                    .into(viewHolder.imageView);
            return convertView;
        }
    }
}

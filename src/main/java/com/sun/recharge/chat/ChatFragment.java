/*
 * Shows a chat conversation with the server, lets the user post messages, and hosts a banner ad
 * whose closing can trigger a credit request. onCreateView wires the views, registers a screen
 * on/off receiver and a home-key watcher, starts a first fetch and schedules a poll that refetches
 * every REFRESH_TIME ms while isChatOpen is true. onDestroyView undoes the receiver, the watcher
 * and the poll. Each fetch runs getChatDetail, which posts the pending message field and hands the
 * JSON reply to parseResponse; that stores it in the static chatItem, which ChatAdapter renders.
 * Closing the ad runs sendCredit, and parseCreditResponse turns its reply into a balance update
 * and dialogs.
 */
package com.sun.recharge.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.sun.recharge.GCMPushReceiverService;
import com.sun.recharge.HomeWatcher;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.ScreenReceiver;
import com.sun.recharge.Utils;
import com.sun.recharge.earnmore.EarnMoreFragment;
import com.sun.recharge.https.DataLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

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
 * This is Fragment class to show chat information.
 */

public class ChatFragment extends Fragment {
    /**
     * Static, so it outlives the instance; it is set true once the view is built and false in
     * onDestroyView, and the poll only fetches while it is true.
     */
    public static boolean isChatOpen = false;
    /**
     * CHAT_PADDING is applied as pixel padding to all four sides of each message bubble;
     * REFRESH_TIME is the poll delay in milliseconds, so 9000 gives one refresh about every nine
     * seconds.
     */
    public static int CHAT_PADDING = 30, REFRESH_TIME = 9000;
    private ImageView btnSend;
    private EditText etMessage;
    private ListView lstView;
    /**
     * Static last successful chat reply; ChatAdapter reads its content list directly, so it must
     * be non-null before the adapter is attached.
     */
    public static ChatItem chatItem;
    private AdView adView;
    private ImageView imageView1, imageView2;
    /**
     * Pending text to post. getChatDetail copies it when the task object is constructed, and both
     * its onPreExecute and setAdapter reset it to empty, so later polls send an empty query.
     */
    private String message = "";
    private Handler handler = new Handler();
    private ChatAdapter chatAdapter;
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Sent as click_status by sendCredit; onAdClosed sets it to "1" or "0" just before each
     * request.
     */
    private String click_status = "1";
    /**
     * False until the first successful reply; it decides between attaching the adapter and only
     * notifying it of new data.
     */
    private boolean isAdapterSet = false;
    /**
     * Position of the previously rendered row, compared in getView to tell the scroll direction.
     */
    private int lastPosition = 0;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        GCMPushReceiverService.message = "";

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // When ads are not clickable the overlay image is shown. Its empty click listener makes
        // the view clickable, so it takes the taps on its area instead of passing them to the
        // views beneath it.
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

        // Registers the screen on/off receiver for this view's lifetime; onDestroyView unregisters
        // it, and the two calls must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);
        // Stores the current time as the reference for the elapsed-time check in onAdClosed, and
        // marks clicks as counting until a home press clears the flag.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        // A home press or long press clears Utils.isClickable, after which onAdClosed sends no
        // credit request.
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

        // Builds the banner only when ad unit ids are known, using the first one. Any failure here
        // is logged, and the chat still loads without an ad.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(0));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                ((LinearLayout) rootView.findViewById(R.id.adView)).addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Resets the reference time when the ad opens, so onAdClosed measures how
                        // long the ad stayed open.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        long time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // A stored time of zero means no reference was recorded, so nothing is
                        // sent; otherwise the elapsed milliseconds are compared with Utils.adTime.
                        // Example: opened at 1000 and closed at 13000 with adTime "10000" gives
                        // 12000 > 10000 and click_status "1"; closing at 6000 gives 5000 and "0".
                        // Both cases post to the same click endpoint.
                        if (time != 0) {
                            if (Utils.isClickable) {
                                if ((currentTime - time) > Integer.valueOf(Utils.adTime)) {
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
        }

        // Created here but attached to the list only by setAdapter after the first successful
        // reply, because getCount dereferences chatItem.
        chatAdapter = new ChatAdapter();

        btnSend = (ImageView) rootView.findViewById(R.id.btnSend);
        // Blank input is ignored. The text is copied into message before the task is constructed,
        // because getChatDetail reads message in its field initializer. The box is cleared only
        // when the network is available, so text that could not be sent stays in it.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etMessage.getText().toString())) {
                    message = etMessage.getText().toString();
                    if (Utils.isNetworkAvailable(getActivity())) {
                        new getChatDetail().execute(Utils.API_PATH + "chat");
                        etMessage.setText("");
                    } else {
                        Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                    }
                }
            }
        });

        etMessage = (EditText) rootView.findViewById(R.id.etMessage);

        etMessage.setFocusable(true);
        etMessage.requestFocus();

        // Shows send1 as the button background while the box is empty, and send_button once it
        // holds text.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    btnSend.setBackgroundResource(R.drawable.send1);
                } else {
                    btnSend.setBackgroundResource(R.drawable.send_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lstView = (ListView) rootView.findViewById(R.id.lstView);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once. The refresh itself is a fetch with whatever
                // message holds, normally empty, so it only reloads the conversation.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getChatDetail().execute(Utils.API_PATH + "chat");
                } else {
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });
        // Releasing the back key leaves the chat for the earn-more screen; returning false lets
        // the event continue to other handlers.
        etMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        // Initial load: message is still empty, so this asks for the conversation without posting
        // anything.
        new getChatDetail().execute(Utils.API_PATH + "chat");
        isChatOpen = true;
        // This Handler is the one that refreshChat reposts to and that onDestroyView clears.
        handler = new Handler();
        handler.postDelayed(refreshChat(), REFRESH_TIME);
        imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
        imageView1.setVisibility(View.GONE);
        imageView1.bringToFront();
        // The jump buttons are square, one twelfth of the screen height on each side; for example,
        // 160 px on a 1920 px screen.
        imageView1.getLayoutParams().height = Utils.screenHeight / 12;
        imageView1.getLayoutParams().width = Utils.screenHeight / 12;
        // Scrolls to the index equal to the item count, which is past the last row, so the list
        // ends at the newest message; then the button hides itself. An exception, such as chatItem
        // still being null, is only logged.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lstView.smoothScrollToPosition(chatItem.content.size());
                    imageView1.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        imageView2 = (ImageView) rootView.findViewById(R.id.imageView2);
        imageView2.setVisibility(View.GONE);
        imageView2.bringToFront();
        imageView2.getLayoutParams().height = Utils.screenHeight / 12;
        imageView2.getLayoutParams().width = Utils.screenHeight / 12;
        // Scrolls back to the first message and hides the button; exceptions are only logged.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lstView.smoothScrollToPosition(0);
                    imageView2.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // The root view takes focus so it also receives the back key when the text box does not
        // have it; the handling matches the text box.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
        super.onDestroyView();
        // Undoes what onCreateView started: the receiver, the home watcher, the poll flag and
        // every pending poll callback on handler.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
        isChatOpen = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the chat with EarnMoreFragment in container_body, sets the action bar title to the
     * earn-more string and resets MainActivity.selectedItem to -1.
     */
    private void onBackPressed() {
        Fragment fragment = new EarnMoreFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(this.getString(R.string.nav_item_earn_more));
        MainActivity.selectedItem = -1;
    }

    /**
     * Returns a Runnable that first schedules the next copy REFRESH_TIME ms later and then fetches
     * if the chat is open. The chain continues until onDestroyView removes the pending callback.
     */
    private Runnable refreshChat() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.postDelayed(refreshChat(), REFRESH_TIME);
                if (isChatOpen) {
                    new getChatDetail().execute(Utils.API_PATH + "chat");
                }
            }
        };
        return timerTask;
    }

    /**
     * The first call attaches the adapter; later calls only notify it, because the adapter always
     * reads the static chatItem, which parseResponse has already replaced. Both paths clear
     * message.
     */
    private void setAdapter() {
        if (isAdapterSet) {
            chatAdapter.notifyDataSetChanged();
        } else {
            lstView.setAdapter(chatAdapter);
        }
        message = "";
        isAdapterSet = true;
    }

    /**
     * Parses the reply with Gson into ChatItem. A null reply, null content or a status other than
     * "success" leaves the previous chatItem and the list unchanged. A null status throws and is
     * caught and logged like any parse error.
     */
    private void parseResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            ChatItem reply = gson.fromJson(jsonResp, ChatItem.class);
            if (reply != null) {
                if (reply.content != null && reply.status.equals("success")) {
                    chatItem = reply;
                    // Any is_active value other than "1" disables input and shows the server's
                    // message as a toast; the list is refreshed either way.
                    if (chatItem.is_active.equals("1")) {
                        etMessage.setEnabled(true);
                    } else {
                        etMessage.setEnabled(false);
                        Toast.makeText(getActivity(), chatItem.message, Toast.LENGTH_SHORT).show();
                    }
                    setAdapter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog with the server's message. Its Exit button dismisses it and finishes
     * the hosting activity, so the user cannot return to the chat from it.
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
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Blocked");
        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        txtOkay.setText("Exit");
        dialog.show();
    }

    /**
     * Handles the click reply. The balance is updated only when present, and the action bar is
     * refreshed. "success" and any unknown status show the message, if given, under "Sending
     * Credit". "fail" reads out_click and is_block from content, defaulting to "0" and false, then
     * shows either the blocked dialog or a dialog titled with the count, e.g. "Out Click(3)". A
     * missing status or malformed JSON lands in the catch and shows the generic error dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            } else if (responseObj.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;
                }
                if (isBlocked) {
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
     * Posts user_id, the query text and type "user" to the chat endpoint and hands the reply to
     * parseResponse. query is captured from message when the task is constructed, before
     * onPreExecute clears message.
     */
    private class getChatDetail extends AsyncTask<String, Void, Boolean> {
        private String responseString = "";
        private String query = message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            message = "";
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The request is sent through DataLoader.secureLoadData with the URL and the form
            // pairs. The result is true only when the response has an entity, and any exception
            // yields false.
            Boolean val = false;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                nameValuePair.add(new BasicNameValuePair("query", query));
                nameValuePair.add(new BasicNameValuePair("type", "user"));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    val = true;
                    responseString = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
                val = false;
            }
            return val;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Returns early when the fragment is no longer attached, because parsing touches views
            // and getActivity. A failed poll with an empty query fails silently; only a failed
            // send shows the network dialog.
            if (!isAdded()) return;
            if (result) {
                parseResponse(responseString);
            } else if (!query.equals("")) {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Renders chatItem.content in order. It reads the static field on every call, so it must not
     * be attached before chatItem is set.
     */
    private class ChatAdapter extends BaseAdapter {
        public ChatAdapter() {
        }

        @Override
        public int getCount() {
            return chatItem.content.size();
        }

        @Override
        public Object getItem(int position) {
            return chatItem.content.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_chat, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                viewHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
                viewHolder.txtMessage.setTypeface(Utils.font, Typeface.NORMAL);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row is HTML: the message, a line break, then the created value in small
            // underlined text in colorBlack's RGB. The mask drops alpha, so an opaque black
            // 0xFF000000 becomes "#000000".
            String message = chatItem.content.get(position).query
                    + "<br><font size=\"2\" color=\'" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.colorBlack)) + "\'><u><small>"
                    + chatItem.content.get(position).created + "</small></u></font>";
            viewHolder.txtMessage.setText(Html.fromHtml(message));
            // Entries whose type is "user", in any letter case, are right-aligned with chat_bg1;
            // all others are left-aligned with chat_bg2.
            if (chatItem.content.get(position).type.toLowerCase().equals("user")) {
                viewHolder.txtMessage.setBackgroundResource(R.drawable.chat_bg1);
                viewHolder.linearLayout.setGravity(Gravity.RIGHT);
            } else {
                viewHolder.txtMessage.setBackgroundResource(R.drawable.chat_bg2);
                viewHolder.linearLayout.setGravity(Gravity.LEFT);
            }
            viewHolder.txtMessage.setPadding(CHAT_PADDING, CHAT_PADDING, CHAT_PADDING, CHAT_PADDING);
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // A row at or after the last rendered position is taken as downward scrolling and
            // shows the jump-to-end button; a lower position shows the jump-to-top button.
            // Example: after position 7, rendering 8 shows imageView1, and rendering 3 shows
            // imageView2.
            if (position >= lastPosition) {
                imageView1.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.GONE);
            } else {
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.VISIBLE);
            }
            lastPosition = position;
            return convertView;
        }
    }

    /**
     * Cache of a row's views, stored in the recycled row's tag so getView does not repeat the
     * findViewById calls.
     */
    private class ViewHolder {
        private LinearLayout linearLayout;
        private TextView txtMessage;
    }

    /**
     * Posts user_id, click_status and the Wi-Fi status to the click endpoint behind a progress
     * dialog, then passes the reply to parseCreditResponse. user_id is taken when the task is
     * constructed; click_status is read when the request runs.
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
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean val = false;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    val = true;
                    responseString = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
                val = false;
            }
            return val;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the attachment check, so it does not stay on screen
            // after the fragment has gone.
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

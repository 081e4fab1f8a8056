/*
 * Runs a mobile recharge form (number, amount, operator, circle, prepaid or postpaid) and sends it
 * to the server, while also tracking ad clicks to report credit. onCreateView wires the ads,
 * screen and home-button watchers, fetches the operator list only when the static cache is empty,
 * and posts a refresh call. Picking a row in the operator or circle dialog fills operator_id,
 * operator_code and operator_circle, which rechargeRequest later posts; a successful reply resets
 * the form and the fields to their placeholders. The time between an ad opening and closing
 * decides the click_status that sendCredit posts, and a "fail" reply marked as blocked shows a
 * dialog that ends the process.
 */
package com.sun.recharge.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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

/**
 * Each network call is a private AsyncTask that shows a translucent progress dialog, posts through
 * DataLoader.secureLoadData off the UI thread, and hands the body text to a parse method back on
 * the UI thread.
 */
public class RechargeFragment extends Fragment {

    /**
     * Request code used both when starting the contact picker from the mobile field and when
     * matching the result in onActivityResult.
     */
    static final int PICK_CONTACT = 1;

    /**
     * Set to "1" or "0" in onAdClosed just before a sendCredit task starts; sendCredit reads this
     * field inside doInBackground rather than copying it at construction, so it sends whatever
     * value the field holds at that moment.
     */
    private String click_status = "1";

    /**
     * Registered for screen on/off in every onCreateView and unregistered in onDestroyView, so
     * these two calls must stay paired for each view that is created.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    private TextView txtRequest;
    /**
     * Static, so it points at the note view of whichever instance of this fragment most recently
     * created its view.
     */
    public static TextView txtNote;
    public TextView txtOperator;
    public TextView txtCircle;
    private EditText etMobile;
    private EditText etAmount;
    public Dialog dialog;
    /**
     * Static caches shared by every instance of this fragment; onCreateView skips the operator
     * download while operatorItem already has content, so a recreated view reuses the earlier
     * list.
     */
    public static OperatorItem operatorItem = new OperatorItem();
    public static OperatorCircleItem operatorCircleItem = new OperatorCircleItem();

    private RadioButton radioButtonPostpaid, radioButtonPrepaid;

    /**
     * Filled by row clicks in the operator and circle dialogs, posted by rechargeRequest, and
     * reset to "" after a successful recharge; the circle is not checked before sending, so it can
     * go out as "".
     */
    private String operator_id = "", operator_code = "", operator_circle = "";

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public RechargeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // The overlay image is hidden while Utils.isAdsClickable is true and shown otherwise.
        if (Utils.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Ads are set up only once Utils.bannerIds has been loaded; this screen uses index 2 of
        // that array for both the banner and the full-screen ad.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(2));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                    adView.loadAd(adRequest);
                LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.adView);
                adLayout.addView(adView);

                // The open and close callbacks together time how long the user stayed in the ad,
                // using the timer kept by Utils.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                        // Stores the moment the ad opened; onAdClosed subtracts this from the
                        // closing time.
                        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        long time = Utils.getTimer(getActivity());
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        Log.i("time==>" + time, currentTime + "==========>" + (currentTime - time));
                        // Skips reporting when no start time was stored or after the home button
                        // cleared isClickable. Utils.adTime must parse as an int and is compared
                        // against milliseconds. Example: opened at 1,000,000 and closed at
                        // 1,012,000 with adTime "10000" gives 12000 > 10000, so click_status
                        // becomes "1"; closing at 1,005,000 gives 5000, so it becomes "0". A
                        // request is sent in both cases.
                        if (time != 0 && Utils.isClickable) {
                            if ((currentTime - time) > Integer.valueOf(Utils.adTime))
                            {
                                click_status = "1";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            }
                            else
                            {
                                click_status = "0";
                                new sendCredit().execute(Utils.API_PATH + "click");
                            }
                        }
                    }

                });
            } catch (Exception e) {
                // Any failure while building the banner is only printed, so the rest of the layout
                // setup still runs.
                e.printStackTrace();
            }

            // Requests the full-screen ad for this screen with the same index 2 used for the
            // banner.
            Utils.ShowFullScreenAds(getActivity(), 2);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Each new view restarts the timer at the current time and makes clicks countable again; a
        // later home press sets isClickable to false, which makes onAdClosed skip the credit
        // request.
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
        // Started here and stopped in onDestroyView, matching the lifetime of the receiver above.
        mHomeWatcher.startWatch();

        etMobile = (EditText) rootView.findViewById(R.id.etMobile);
        etMobile.setTypeface(Utils.font);
        // Layout params height is in pixels, so every text box on this form takes its height from
        // the single Utils.textBoxSize value.
        etMobile.getLayoutParams().height = Utils.textBoxSize;

        etMobile.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand icon. A press that lands within that icon's width from the field's
                // right edge opens the contact picker and consumes the event. When there is no
                // right icon, the NullPointerException is logged and the method returns false, so
                // normal text editing goes on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        if (event.getRawX() >= (etMobile.getRight() - etMobile
                                .getCompoundDrawables()[2].getBounds().width())) {

                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, PICK_CONTACT);

                            return true;
                        }
                    } catch (NullPointerException e) {
                        Log.e("On Touch", e.toString());
                    }
                }
                return false;
            }
        });

        // Rebinds the static note view to this fragment's layout each time the view is created.
        txtNote = (TextView) rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Utils.font, Typeface.BOLD);

        txtOperator = (TextView) rootView.findViewById(R.id.txtOperator);
        txtOperator.setTypeface(Utils.font);
        txtOperator.getLayoutParams().height = Utils.textBoxSize;
        txtOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOperatorDialog(getActivity(), "Select the Operator");
            }
        });

        txtCircle = (TextView) rootView.findViewById(R.id.txtCircle);
        txtCircle.setTypeface(Utils.font);
        // The circle field starts hidden; its dialog can be opened only once the view is made
        // visible.
        txtCircle.setVisibility(View.GONE);
        txtCircle.getLayoutParams().height = Utils.textBoxSize;
        txtCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOperatorCircleDialog(getActivity(), "Select the Circle");
            }
        });

        txtRequest = (TextView) rootView.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Utils.font, Typeface.BOLD);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and the first failure shows a toast and stops. The
                // operator text is compared with the exact placeholder, then the number must be
                // non-empty and exactly 10 characters, then the amount must be non-empty and parse
                // as an int. Example: mobile "98765" has length 5, so the valid-number toast is
                // shown; amount "12.5" throws while parsing, so the valid-amount toast is shown.
                if(txtOperator.getText().toString().equals("Select the Operator"))
                {
                    Toast.makeText(getActivity(), "Please Select the Operator", Toast.LENGTH_SHORT).show();
                }
                else if(etMobile.getText().toString().equals(""))
                {
                    Toast.makeText(getActivity(), "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                }
                else if(etMobile.getText().toString().length() != 10)
                {
                    Toast.makeText(getActivity(), "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();
                }
                else if(etAmount.getText().toString().equals(""))
                {
                    Toast.makeText(getActivity(), "Please Enter the Amount", Toast.LENGTH_SHORT).show();
                }
                else {
                    try
                    {
                        // The parsed value is not kept; parsing only proves the text is a whole
                        // number, and the request reads the text again itself.
                        int amt = Integer.valueOf(etAmount.getText().toString());
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getActivity(), "Please Enter the Valid Amount.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // Constructing the task on the UI thread snapshots the number, amount and
                        // plan type from the views before any background work starts.
                        new rechargeRequest().execute(Utils.API_PATH + "recharge");
                    } else {
                        Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                    }
                }
            }
        });


        etAmount = (EditText) rootView.findViewById(R.id.etAmount);
        etAmount.setTypeface(Utils.font);
        etAmount.getLayoutParams().height = Utils.textBoxSize;

        radioButtonPostpaid = (RadioButton) rootView.findViewById(R.id.radioButtonPostpaid);
        radioButtonPostpaid.setTypeface(Utils.font);

        radioButtonPrepaid = (RadioButton) rootView.findViewById(R.id.radioButtonPrepaid);
        radioButtonPrepaid.setTypeface(Utils.font);

        // The operator list is downloaded only when the network is up and the static cache is
        // empty; otherwise the cached list is reused.
        if (Utils.isNetworkAvailable(getActivity())) {
            if(operatorItem.content == null || operatorItem.content.size() == 0) {
                new getOperator().execute(Utils.API_PATH + "operator_list");
            }
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // Runs whether or not the network check above passed; its reply is not parsed, since
        // initStatus only closes its progress dialog.
        new initStatus().execute(Utils.API_PATH + "refresh_recharge");

        // Keeps the soft keyboard hidden when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the receiver registration and the home watch started in onCreateView for this
        // view.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Downloads the operator list with an empty parameter list and stores the parsed result in the
     * static operatorItem.
     */
    private class getOperator extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Progress Dialog
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether the user can back out of the progress dialog comes from the shared Utils
            // flag.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(params[0]);

                httpPost.setHeader("Accept", "application/json");

                DataLoader dataLoader = new DataLoader();
                // The request that actually goes out is made by DataLoader.secureLoadData from the
                // URL and the parameter list.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], new ArrayList<NameValuePair>());
                HttpEntity httpEntity = httpResponse.getEntity();
                // A missing entity or any exception, such as a network or I/O error, returns
                // false, which onPostExecute turns into a toast.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Close progress dialog
            progressDialog.dismiss();
            // The dialog is dismissed before this check so it always closes; the check then stops
            // parsing and toasts from touching getActivity() after the fragment has been detached.
            if (!isAdded()) return;

            if (result) {
                parseOperatorResponse(responseString);
            } else {
                Toast.makeText(getActivity(), "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class rechargeRequest extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        /**
         * These initializers run when the task is constructed in the click handler, so later edits
         * to the form do not change this request. The type is "Prepaid" only when the prepaid
         * button is checked and "Postpaid" in every other case, including when neither is checked.
         */
        private String mobileNo = etMobile.getText().toString(),
                amount = etAmount.getText().toString(),
                type = radioButtonPrepaid.isChecked() ? "Prepaid" : "Postpaid";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Progress Dialog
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
            try {
                System.out.println("Send Url   " + params[0]);
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(params[0]);

                // parameters
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(7);

                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                nameValuePair.add(new BasicNameValuePair("mobile_no", mobileNo));
                nameValuePair.add(new BasicNameValuePair("amount", amount));
                nameValuePair.add(new BasicNameValuePair("operator_id", operator_id));
                nameValuePair.add(new BasicNameValuePair("operator_code", operator_code));
                nameValuePair.add(new BasicNameValuePair("operator_circle", operator_circle));
                nameValuePair.add(new BasicNameValuePair("type", type));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    System.out.println("Response String   " +responseString);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Close progress dialog
            progressDialog.dismiss();
            // As in getOperator, the dialog closes first and parsing only happens while the
            // fragment is still attached.
            if (!isAdded()) return;

            if (result) {
                parseRechargeResponse(responseString);
            } else {
                // A failed recharge call shows the internet error dialog instead of a toast.
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Posts only user_id to the refresh endpoint. onPostExecute just closes the dialog and touches
     * no views, so it needs no isAdded check.
     */
    private class initStatus extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Progress Dialog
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
            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(params[0]);

                // parameters
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);

                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Close progress dialog
            progressDialog.dismiss();
        }
    }

    /**
     * Works like getOperator, but the parsed reply goes to the static operatorCircleItem and a
     * failure shows an error dialog.
     */
    private class getOperatorCircle extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Progress Dialog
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
            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(params[0]);

                httpPost.setHeader("Accept", "application/json");

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], new ArrayList<NameValuePair>());
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Close progress dialog
            progressDialog.dismiss();
            if (!isAdded()) return;

            if (result) {
                parseOperatorCircleResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * The balance is replaced only when the reply has one and the action bar is refreshed before
     * the status is read, so a new balance shows for success and failure alike. A reply without
     * "status" throws JSONException, which shows the exception dialog after the balance has
     * already been updated.
     */
    private void parseRechargeResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            if (responseObj.getString("status").equals("success")) {

                // These texts must match the placeholders checked in the request click handler;
                // otherwise a reset form would pass the operator check.
                txtOperator.setText("Select the Operator");
                txtCircle.setText("Select the Circle");

                operator_circle = "";
                operator_code = "";
                operator_id = "";
                etAmount.setText("");
                etMobile.setText("");

                // On success the server message is a short toast; on failure it is shown in a
                // dialog that must be dismissed.
                if(responseObj.has("message"))
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                if(responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Response From the Server", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Gson maps the body onto OperatorItem; a null result is swapped for an empty item, so
     * showOperatorDialog shows its "fail to load" text instead of a list. A status other than
     * "success" shows an error, but the item is still kept as the cache. Malformed JSON throws and
     * is caught the same way.
     */
    private void parseOperatorResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            OperatorItem reply = gson.fromJson(jsonResp, OperatorItem.class);
            operatorItem = reply != null ? reply : new OperatorItem();

            if (operatorItem == null || !"success".equals(operatorItem.status)) {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Backs the operator dialog's list: the position doubles as the item id, and rows are reused
     * through a ViewHolder kept in the view tag.
     */
    public class OperatorAdapter extends BaseAdapter {
        private ArrayList<OperatorItem.Content> dataArrayList;

        private LayoutInflater inflater = null;

        public OperatorAdapter(ArrayList<OperatorItem.Content> dataArrayList) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates and looks up child views only when there is no recycled row; later binds
            // read the holder from the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_operator, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.imgOperator = (ImageView) convertView.findViewById(R.id.imgOperator);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtName.setTypeface(Utils.font, Typeface.NORMAL);
            viewHolder.txtName.setText(dataArrayList.get(position).name);

            // Alternates row colours by parity: positions 0, 2, 4 get the tinted colour and 1, 3,
            // 5 get white.
            if (position % 2 == 0) {
                viewHolder.linearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary33));
            } else {
                viewHolder.linearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
            }

            // The logo URL is IMAGE_PATH + "operator/logo/" + id + "/" + logo, so id "5" with logo
            // "a.png" loads IMAGE_PATH + "operator/logo/5/a.png"; a loading image shows while it
            // fetches and a fallback image shows on error.
            Picasso.with(getActivity()).load(Utils.IMAGE_PATH + "operator/logo/" + dataArrayList.get(position).id + "/" + dataArrayList.get(position).logo)
                    .error(R.drawable.img_no_found).placeholder(R.drawable.img_loading)
                    .into(viewHolder.imgOperator);

            // A new listener is attached on every bind because a recycled row may now stand for a
            // different position.
            convertView.setOnClickListener(new OnItemClickListener(position));

            return convertView;
        }

        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View view) {
                // Shows the chosen name and stores the id and code that rechargeRequest posts,
                // then closes the dialog held in the fragment's dialog field, which is the one the
                // last showOperatorDialog call created.
                txtOperator.setText(dataArrayList.get(mPosition).name);
                operator_id = dataArrayList.get(mPosition).id;
                operator_code = dataArrayList.get(mPosition).code;
                dialog.dismiss();
            }
        }

        private class ViewHolder {
            private TextView txtName;
            private ImageView imgOperator;
            private LinearLayout linearLayout;
        }
    }

    /**
     * Unlike the operator parse, a null Gson result is stored as is; showOperatorCircleDialog's
     * null check then shows the "fail to load" text.
     */
    private void parseOperatorCircleResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            operatorCircleItem = gson.fromJson(jsonResp, OperatorCircleItem.class);

            if (operatorCircleItem == null || !"success".equals(operatorCircleItem.status)) {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Same row recycling and alternating colours as OperatorAdapter, but for circles and with a
     * different tint.
     */
    public class OperatorCircleAdapter extends BaseAdapter {
        private ArrayList<OperatorCircleItem.Content> dataArrayList;

        private LayoutInflater inflater = null;

        public OperatorCircleAdapter(ArrayList<OperatorCircleItem.Content> dataArrayList) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_operator, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.imgOperator = (ImageView) convertView.findViewById(R.id.imgOperator);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtName.setTypeface(Utils.font, Typeface.NORMAL);
            viewHolder.txtName.setText(dataArrayList.get(position).name);

            if (position % 2 == 0) {
                viewHolder.linearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorListViewBG));
            } else {
                viewHolder.linearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
            }

            // Circles have no logo, so the image view shared with the operator row layout is
            // removed from the row.
            viewHolder.imgOperator.setVisibility(View.GONE);

            convertView.setOnClickListener(new OnItemClickListener(position));

            return convertView;
        }

        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View view) {
                // Stores the circle id for the next recharge; the operator id and code set earlier
                // are left untouched.
                txtCircle.setText(dataArrayList.get(mPosition).name);
                operator_circle = dataArrayList.get(mPosition).id;

                dialog.dismiss();
            }
        }

        private class ViewHolder {
            private TextView txtName;
            private ImageView imgOperator;
            private LinearLayout linearLayout;
        }
    }

    /**
     * Builds a new dialog on every call and keeps it in the dialog field so an adapter row click
     * can close it. When the cache is null or empty, the title and list give way to the "fail to
     * load" message.
     */
    private void showOperatorDialog(Context mContext, String title) {
        dialog = new Dialog(mContext, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_operator);
        dialog.setCancelable(true);

        TextView txtNoItemFound = (TextView) dialog.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("Fail to Load Operator Data from the Server");

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(title);

        final ListView listView = (ListView) dialog.findViewById(R.id.listView);

        if (operatorItem == null || operatorItem.content == null || operatorItem.content.size() == 0) {
            txtTitle.setText("Response from the Server");
            listView.setVisibility(View.INVISIBLE);
            txtNoItemFound.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            txtNoItemFound.setVisibility(View.GONE);
            OperatorAdapter operatorAdapter = new OperatorAdapter(operatorItem.content);
            listView.setAdapter(operatorAdapter);
        }

        dialog.show();
    }

    /**
     * Same flow as showOperatorDialog, using the circle cache and OperatorCircleAdapter.
     */
    private void showOperatorCircleDialog(Context mContext, String title) {
        dialog = new Dialog(mContext, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_operator);
        dialog.setCancelable(true);

        TextView txtNoItemFound = (TextView) dialog.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("Fail to Load Circle Data from the Server");

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(title);

        final ListView listView = (ListView) dialog.findViewById(R.id.listView);

        if (operatorCircleItem == null || operatorCircleItem.content == null || operatorCircleItem.content.size() == 0) {
            txtTitle.setText("Response from the Circle");
            listView.setVisibility(View.INVISIBLE);
            txtNoItemFound.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            txtNoItemFound.setVisibility(View.GONE);
            OperatorCircleAdapter circleAdapter = new OperatorCircleAdapter(operatorCircleItem.content);
            listView.setAdapter(circleAdapter);
        }

        dialog.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the contact-picker request code is handled; any other result is ignored.
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
                    // The picked contact's row gives its id and whether it has a number; only
                    // HAS_PHONE_NUMBER "1" goes on to query the phone table for that contact id,
                    // and only that contact's first number is read.
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();
                            // Strips spaces, parentheses and hyphens but not other characters.
                            // Example: "+1 (555) 123-4567" becomes "+15551234567", which has 12
                            // characters, so the last 10, "5551234567", are kept.
                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
                            phones.close();
                            System.out.println("number is:" + cNumber);

                            if ((cNumber.length()) > 10) {
                                String strMobileNo = cNumber.substring((cNumber.length() - 10), cNumber.length());
                                etMobile.setText(strMobileNo);
                                // Moves the cursor to the end of the amount field, ready for the
                                // next entry.
                                etAmount.setSelection(etAmount.getText().length());
                            } else {
                                // A number of 10 characters or fewer is used as is; if it is
                                // shorter than 10, the request handler's length check rejects it
                                // later.
                                etMobile.setText(cNumber);
                                etAmount.setSelection(etAmount.getText().length());
                            }
                        } else {
                            Toast.makeText(getActivity(), "Phone number not found.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reports an ad click: user_id is copied when the task is built, while click_status and the
     * Wi-Fi status are read during the background call.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;

        private String user_id = Utils.userId;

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
            // Changes the shared progress layout's text so this dialog reads differently from the
            // other network calls.
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(params[0]);

                // parameters
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                // Utils.getWiFiStatus is called here from the background thread with the
                // fragment's activity.
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // As in the other tasks, the dialog always closes and the reply is parsed only while
            // attached.
            if (!isAdded()) return;

            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Updates the balance first, then branches on status. "success" shows the message, and any
     * other status except "fail" also shows it under the same title. "fail" reads out_click
     * (default "0") and is_block (default false) from an optional content object. Example: content
     * {"out_click":"3","is_block":false} gives a dialog titled "Out Click(3)", while is_block true
     * shows the blocking dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionbarBalance(getActivity());
            if (responseObj.getString("status").equals("success")) {
                if(responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            } else if(responseObj.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;
                }
                // A blocked reply with no "message" throws JSONException here, which falls to the
                // exception dialog.
                if (isBlocked)
                    showBlockedDialog(responseObj.getString("message"));
                else {
                    if (responseObj.has("message"))
                        Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
                }
            } else {
                if(responseObj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Shows a dialog the user cannot cancel whose only button exits the app; it uses a local
     * dialog so the fragment's dialog field, which the list adapters close, is not replaced.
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
                // Finishing the activity and then killing this process ends the whole app, not
                // only this screen.
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");

        dialog.show();
    }
}

/*
 * Shows a user's network as a list of rows and lets the user drill down into a member's own
 * network. The adapter binds NetworkItem.Content entries into rows that show a round count badge,
 * name, status and mobile number. Tapping a row whose count is not "0" starts networkRequest with
 * that member's id. The task posts the id to the "network" endpoint, parses the JSON with Gson and
 * stacks a new AdvanceNetworkFragment over the fragment that owns this adapter. One adapter class
 * serves both levels, and the constructor used decides which fragment gets hidden.
 */
package com.sun.recharge.network;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;
import com.sun.recharge.https.DataLoader;
import com.sun.recharge.utils.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetworkListAdapter extends RecyclerView.Adapter<NetworkListAdapter.RecyclerViewHolder> {
    /**
     * Backing data for the rows: getItemCount and onBindViewHolder both read networkList.content,
     * so it and its content list must be non-null before the RecyclerView lays out.
     */
    private NetworkItem networkList;
    private MainActivity mainActivity;
    /**
     * Shared by onBindViewHolder and onClick, so it only holds whichever row was bound or clicked
     * last and is not a per-row value.
     */
    private NetworkItem.Content item;
    private NetworkFragment networkFragment;
    private boolean isAdvanceNetwork;
    private AdvanceNetworkFragment advanceNetworkFragment;
    /**
     * Top-level constructor: isAdvanceNetwork stays false and advanceNetworkFragment stays null,
     * so rows show the mobile number and a drill-down hides networkFragment.
     */
    public NetworkListAdapter(MainActivity mainActivity, NetworkItem networkList, NetworkFragment networkFragment) {
        this.mainActivity = mainActivity;
        this.networkList = networkList;
        this.networkFragment = networkFragment;
    }

    /**
     * Nested-level constructor: networkFragment stays null, which makes networkRequest hide
     * advanceNetworkFragment instead.
     */
    public NetworkListAdapter(MainActivity mainActivity, NetworkItem networkList, boolean isAdvanceNetwork, AdvanceNetworkFragment advanceNetworkFragment) {
        this.mainActivity = mainActivity;
        this.networkList = networkList;
        this.isAdvanceNetwork = isAdvanceNetwork;
        this.advanceNetworkFragment = advanceNetworkFragment;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_network, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int position) {
        TextDrawable drawable;
        this.item = networkList.content.get(position);
        // The badge is a square a sixth of the screen width, e.g. 1080 px wide gives 180 x 180.
        recyclerViewHolder.imgTotal.getLayoutParams().height = Utils.screenWidth / 6;
        recyclerViewHolder.imgTotal.getLayoutParams().width = Utils.screenWidth / 6;
        if (this.item != null) {
            try {
                // The count arrives as a string: "0" gives the muted colorPrimary66 badge, "5"
                // gives colorPrimary, and a non-numeric value such as "abc" throws
                // NumberFormatException and lands in the catch below, which also uses the muted
                // color.
                if (Integer.valueOf(this.item.total_user_count) == 0) {
                    drawable = TextDrawable.builder().buildRound(this.item.total_user_count, this.mainActivity.getResources().getColor(R.color.colorPrimary66));
                    // Both branches and the catch hide shareLayout, so its click handler is only
                    // reachable if the layout is shown elsewhere.
                    recyclerViewHolder.shareLayout.setVisibility(View.GONE);
                }else {
                    drawable = TextDrawable.builder().buildRound(this.item.total_user_count, this.mainActivity.getResources().getColor(R.color.colorPrimary));
                    recyclerViewHolder.shareLayout.setVisibility(View.GONE);
                }
                recyclerViewHolder.imgTotal.setImageDrawable(drawable);
            } catch (Exception ex) {
                ex.printStackTrace();
                drawable = TextDrawable.builder().buildRound(this.item.total_user_count, this.mainActivity.getResources().getColor(R.color.colorPrimary66));
                recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                recyclerViewHolder.shareLayout.setVisibility(View.GONE);
            }
            // The two branches bind the same fields and differ only in whether txtMobile is shown
            // afterwards.
            if (isAdvanceNetwork) {
                try {
                    recyclerViewHolder.txtName.setText(this.item.username);
                    recyclerViewHolder.txtStatus.setText(this.item.block_status);
                    recyclerViewHolder.txtMobile.setText(this.item.mobile_no);
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    recyclerViewHolder.txtName.setText("");
                    recyclerViewHolder.txtStatus.setText("");
                    recyclerViewHolder.txtMobile.setText("");
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                }
                recyclerViewHolder.txtMobile.setVisibility(View.GONE);
            } else {
                try {
                    recyclerViewHolder.txtName.setText(this.item.username);
                    recyclerViewHolder.txtStatus.setText(this.item.block_status);
                    recyclerViewHolder.txtMobile.setText(this.item.mobile_no);
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    recyclerViewHolder.txtName.setText("");
                    recyclerViewHolder.txtStatus.setText("");
                    recyclerViewHolder.txtMobile.setText("");
                    recyclerViewHolder.imgTotal.setImageDrawable(drawable);
                }
                recyclerViewHolder.txtMobile.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return this.networkList.content.size();
    }

    /**
     * Runs in order on the AsyncTask threads: onPreExecute shows a progress dialog on the UI
     * thread, doInBackground does the network call off it, and onPostExecute dismisses the dialog
     * and acts on the result.
     */
    private class networkRequest extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * The Utils.userId default is always replaced by the constructor argument, which onClick
         * passes as the tapped member's id.
         */
        private String user_id = Utils.userId;
        /**
         * Shadows the adapter's networkList, so the parsed response goes only to the new fragment
         * and the current list is left unchanged.
         */
        private NetworkItem networkList = new NetworkItem();

        networkRequest(String user_id) {
            this.user_id = user_id;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new Dialog(mainActivity, android.R.style.Theme_Translucent);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether back can cancel the dialog follows the app-wide Utils.isDialogCancelable
            // flag.
            this.progressDialog.setCancelable(Utils.isDialogCancelable);
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.progressDialog.show();
            ((TextView) this.progressDialog.findViewById(R.id.txtPleaseWait)).setTypeface(Utils.font, Typeface.BOLD);
        }

        /**
         * Returns true only when a response with an entity was read into responseString; any
         * exception, including one from reading the body, yields false.
         */
        protected Boolean doInBackground(String... param) {
            Boolean success = false;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Utils.API_PATH + "network");

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", this.user_id));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                // The request actually sent is this DataLoader call with the same user_id pair;
                // the HttpPost built above is not executed.
                HttpResponse response = dataLoader.secureLoadData(Utils.API_PATH+"network",nameValuePair);

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        success = true;
                        this.responseString = EntityUtils.toString(response.getEntity());
                        System.out.println("Response Stroing   " + this.responseString);
                    }

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            if (result) {
                try {
                    Gson gson = new Gson();
                    // A null status in the parsed object makes the equals call throw, which goes
                    // to the catch and shows the generic exception dialog.
                    this.networkList = gson.fromJson(this.responseString, NetworkItem.class);
                    if (this.networkList != null && this.networkList.content != null && this.networkList.status.equals("success")) {
                        AdvanceNetworkFragment advanceNetworkFragment = new AdvanceNetworkFragment();
                        advanceNetworkFragment.setNetworkList(this.networkList);
                        // The new fragment is added over container_body while the owning fragment
                        // is hidden rather than removed, and the transaction is put on the back
                        // stack under the member's id, so back returns to the previous level.
                        mainActivity.getSupportFragmentManager().beginTransaction().add(R.id.container_body, advanceNetworkFragment).addToBackStack(user_id).hide(networkFragment == null?NetworkListAdapter.this.advanceNetworkFragment:networkFragment).commit();
                        Toast.makeText(mainActivity, this.networkList.message, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Reached when parsing gave a list without content or a status other than
                        // "success"; if Gson returned null, reading message throws and the catch
                        // shows the exception dialog instead.
                        Utils.showErrorDialog(mainActivity, "Error in Request", this.networkList.message);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.showErrorDialog(mainActivity, Utils.exceptionErrorTitle,  Utils.exceptionErrorMessage);
                    return;
                }
            }
            // Only reached when doInBackground returned false, so every request or read failure is
            // reported as a connectivity error.
            Utils.showErrorDialog(mainActivity, Utils.internetErrorTitle,Utils.internetErrorMessage);
        }
    }
    /**
     * Looks up the row views once per holder and sets their fonts, and routes taps on the whole
     * row and on the share area to onClick.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout rowNetworkList;
        private TextView txtName;
        private TextView txtStatus;
        private TextView txtMobile;
        private ImageView imgTotal;
        private LinearLayout shareLayout;

        public RecyclerViewHolder(View v) {
            super(v);
            rowNetworkList = (LinearLayout) v.findViewById(R.id.rowNetworkList);
            shareLayout = (LinearLayout)v.findViewById(R.id.shareLayout);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtName.setTypeface(Utils.font,Typeface.BOLD);
            txtStatus = (TextView) v.findViewById(R.id.txtStatus);
            txtStatus.setTypeface(Utils.font,Typeface.BOLD);
            imgTotal = (ImageView) v.findViewById(R.id.imgTotal);
            txtMobile = (TextView) v.findViewById(R.id.txtMobile);
            txtMobile.setTypeface(Utils.font,Typeface.NORMAL);
            rowNetworkList.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
        }

        public void onClick(View view) {
            if (view.getId() == R.id.rowNetworkList) {
                // getLayoutPosition gives the row's current position, so the id used matches what
                // the user tapped.
                item = networkList.content.get(getLayoutPosition());
                if (item != null) {
                    try {
                        // Members with a count of "0" have nothing to drill into, so the tap is
                        // ignored; any other value, including a non-numeric one, starts a request.
                        if (!item.total_user_count.equals("0")){
                            // Checks connectivity first so no progress dialog or request starts
                            // while offline.
                            if (Utils.isNetworkAvailable(mainActivity)){
                                new networkRequest(item.id).execute();
                            }else{
                                Utils.showErrorDialog(mainActivity, Utils.internetErrorTitle,Utils.internetErrorMessage);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }else if(view.getId() == R.id.shareLayout){
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                // The row's mobile_no is used as the referral code in the shared text.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Please Share more and more to Earn mote Points with the Referral code: "+networkList.content.get(getLayoutPosition()).mobile_no);
                mainActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        }
    }
}

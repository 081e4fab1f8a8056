/*
 * Runs the forgot-password step. A tap on the send button checks that the mobile field is filled
 * and exactly ten characters long, then a background task posts the number to the forgot_password
 * endpoint while a progress dialog covers the screen. The JSON reply is parsed back on the UI
 * thread. A blocked user gets an exit dialog. Otherwise the returned user_id is stored in the
 * shared Utils.userId and an OTP entry dialog opens. Typing six characters or tapping submit in
 * that dialog passes the code as the "otp" extra to ResetPasswordActivity, which also reads
 * Utils.userId, and then closes this screen.
 */
package com.sun.recharge.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.recharge.R;
import com.sun.recharge.Utils;
import com.sun.recharge.https.DataLoader;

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
import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends Activity {
    /**
     * Read when the send tap is validated, captured by each new task, and read again when the OTP
     * dialog text is built.
     */
    private EditText etMobile;
    private TextView txtSendOTP;
    /**
     * Assigned only when the OTP dialog is built, so it stays null until the first successful
     * reply; the text watcher and submit handler both read it.
     */
    private EditText etOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        etMobile=(EditText)findViewById(R.id.etMobile);
        etMobile.setTypeface(Utils.font);
        etMobile.getLayoutParams().height=Utils.textBoxSize;

        txtSendOTP=(TextView)findViewById(R.id.txtSendOTP);
        txtSendOTP.setTypeface(Utils.font);

        txtSendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The empty check runs first so a blank field gets its own message; the next
                // branch counts characters only, so any ten-character text passes to the request.
                if(etMobile.getText().toString().equals("")){
                    Toast.makeText(OTPActivity.this, "Please Enter the Mobile Number", Toast.LENGTH_SHORT).show();
                }else if(etMobile.getText().toString().length()!=10){
                    Toast.makeText(OTPActivity.this, "Please Enter the Valid Mobile Number", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Connectivity is checked before any task is created, so an offline tap shows
                    // the internet error without sending anything; each valid tap starts a fresh
                    // task.
                    if(Utils.isNetworkAvailable(OTPActivity.this)){
                        // The endpoint URL is Utils.API_PATH with "forgot_password" appended,
                        // passed to the task as params[0].
                        new otpTask().execute(Utils.API_PATH+"forgot_password");
                    }else{
                        Utils.showErrorDialog(OTPActivity.this,Utils.internetErrorTitle,Utils.internetErrorMessage);
                    }
                }
            }
        });
    }

    /**
     * Called only from parseOTPResponse after a success reply for a user who is not blocked, so
     * Utils.userId has already been set when the code is forwarded.
     */
    private void OpenOTPDialog() {
        final Dialog dialog = new Dialog(OTPActivity.this,R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_otp);
        // Back cannot dismiss the dialog, so the only ways out are Cancel, Submit, or typing a
        // sixth character.
        dialog.setCancelable(false);

        etOTP=(EditText)dialog.findViewById(R.id.etOTP);
        etOTP.setTypeface(Utils.font);
        etOTP.setHint("Verify OTP");
        etOTP.getLayoutParams().height=Utils.textBoxSize;
        etOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etOTP!=null ){
                    // Reaching exactly six characters moves on without a submit tap. For example,
                    // typing the last digit of 123456 starts ResetPasswordActivity with otp
                    // "123456". The code is not compared on the device; it is only carried forward
                    // as an extra.
                    if (s.toString().length()==6){

                            //  the server checks the OTP with the new password
                            Intent intent=new Intent(OTPActivity.this,ResetPasswordActivity.class);
                            intent.putExtra("otp", etOTP.getText().toString());
                            startActivity(intent);
                            // Finishing removes this screen from the back stack; back on the reset
                            // screen opens LoginActivity through its own handler.
                            finish();

                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView txtMessage=(TextView)dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font,Typeface.BOLD );

        // Built as HTML and rendered by Html.fromHtml so the number shows bold, underlined and
        // colored on its own line; it uses the field's current text, not the value the task sent.
        String message="The Verification Code has been sent to your Register Mobile Number: <b><u><font color='#2a98ff'>" +
                "<br>"+etMobile.getText().toString()+"</br>" +
                "</b></u></font> <br><br>Please Verify the OTP.</br></br>";

        txtMessage.setText(Html.fromHtml(message));

        TextView txtCancel=(TextView)dialog.findViewById(R.id.txtCancel);
        txtCancel.setTypeface(Utils.font);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog closes; the activity stays open, so the user can tap send again
                // and get a new dialog.
                dialog.dismiss();
            }
        });

        TextView txtSubmit=(TextView)dialog.findViewById(R.id.txtSubmit);
        txtSubmit.setTypeface(Utils.font);
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submit checks only for non-empty input, so unlike the six-character watcher it
                // forwards a code of any length, for example four characters.
                if(TextUtils.isEmpty(etOTP.getText().toString())){
                    Toast.makeText(OTPActivity.this, "Please Enter the OTP", Toast.LENGTH_SHORT).show();
                }else{
                    //  the server checks the OTP with the new password

                    Intent intent=new Intent(OTPActivity.this,ResetPasswordActivity.class);
                    intent.putExtra("otp", etOTP.getText().toString());
                    startActivity(intent);
                    finish();
                }

            }
        });

        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Back always leads to LoginActivity and finishes this screen instead of returning to
        // whatever launched it.
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Sends the mobile number off the UI thread. The progress dialog lives from onPreExecute until
     * onPostExecute, and the reply text is handed between them through responseString.
     */
    private class otpTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute only when the result is true.
         */
        private String responseString;

        /**
         * Captured while the task object is constructed on the UI thread, so the background step
         * never touches the EditText.
         */
        private String mobileNo=etMobile.getText().toString();
        private Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(OTPActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether a back press can close the spinner depends on the shared
            // Utils.isDialogCancelable flag.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait=(TextView)progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean success=false;

            try {
                System.out.println("Send Url   "+params[0]);

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost=new HttpPost(params[0]);

                List<NameValuePair> nameValuePair= new ArrayList<NameValuePair>(1);
                // The form body has a single pair, mobile_no.
                nameValuePair.add(new BasicNameValuePair("mobile_no", mobileNo));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader=new DataLoader();

                // The request that counts goes through DataLoader.secureLoadData with the same URL
                // and pairs; only its response is read below.
                HttpResponse response=  dataLoader.secureLoadData(params[0],nameValuePair);
                HttpEntity httpEntity = response.getEntity();

                // A response with no entity counts as failure. Any exception also returns false,
                // so onPostExecute shows the same internet error in both cases.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    success=true;
                }else
                    success=false;

            }catch (Exception ex){
                ex.printStackTrace();
                success=false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The spinner is dismissed before branching, so it closes on both success and failure.
            progressDialog.dismiss();
            if(result){
                // Parsing runs here on the UI thread because every outcome opens a dialog.
                parseOTPResponse(responseString);
            }else{
                Utils.showErrorDialog(OTPActivity.this,Utils.internetErrorTitle,Utils.internetErrorMessage);
            }

        }
    }

    /**
     * Expects a JSON object with a "status" key; a missing key or unparseable text throws
     * JSONException and ends in the generic exception dialog.
     */
    private void parseOTPResponse(String responseString) {
        try {
            JSONObject responseObj=new JSONObject(responseString);

            if(responseObj.getString("status").equals("success")){

                // Lowercasing makes the match case-insensitive, so "BLOCK" and "Block" both count.
                // On a success reply without user_status, getString throws and the exception
                // dialog shows instead.
                if(responseObj.getString("user_status").toLowerCase().equals("block")){

                    showBlockedDialog();

                }else{
                    // user_id is optional; if it is absent the shared value becomes an empty
                    // string, and ResetPasswordActivity later sends that value.
                    Utils.userId=responseObj.has("user_id")?responseObj.getString("user_id"):"";
                    //            Open OTP Dialog

                    OpenOTPDialog();
                }

            }else if(responseObj.getString("status").equals("fail")){
                // A "fail" reply passes an extra true flag to the error dialog. If the reply has
                // no message key, nothing is shown and the screen stays as it is.
                if(responseObj.has("message"))
                    Utils.showErrorDialog(OTPActivity.this,"Response from Server",responseObj.getString("message"),true);
            }else{
                // Any status other than success or fail shows the message without the extra flag;
                // again nothing appears if message is missing.
                if(responseObj.has("message"))
                    Utils.showErrorDialog(OTPActivity.this,"Response from Server",responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Reached for malformed JSON and for missing required keys alike.
            Utils.showErrorDialog(OTPActivity.this,Utils.exceptionErrorTitle,Utils.exceptionErrorMessage);
        }
    }

    /* shown when the server reports "user_status":"block" */

    private void showBlockedDialog() {
        // Not cancelable, so the only way out is the Okay button.
        final Dialog dialog=new Dialog(OTPActivity.this,R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);
        TextView txtMessage=(TextView)dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font,Typeface.BOLD);
        txtMessage.setText("Your Behaviour Seems like a Spam or You Clicked more Ads than our Policy");
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setTextColor(getResources().getColor(R.color.colorRed));
        
        TextView txtTitle=(TextView)dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font,Typeface.BOLD);
        txtTitle.setText("You Are Blocked");
        txtTitle.setBackgroundColor(getResources().getColor(R.color.colorRedAA));

        TextView txtOkay=(TextView)dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font,Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // After the dialog is dismissed, this activity finishes.
                finish();
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");
        
        dialog.show();
    }


}

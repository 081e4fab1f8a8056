/*
 * Collects a new password and checks it on the device. Then a background task posts it to the
 * reset_password endpoint, together with the "otp" intent extra and the shared Utils.userId. It
 * depends on OTPActivity having set both before launching it. A success reply opens LoginActivity
 * and closes this screen. Fail and other replies show the server's message, and request or parse
 * failures show the shared error dialogs.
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
import android.text.TextUtils;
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

public class ResetPasswordActivity extends Activity {
    private EditText etPassword,etVerifyPassword;
    private TextView txtResetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        etPassword=(EditText)findViewById(R.id.etPassword);
        etPassword.setTypeface(Utils.font);
        etPassword.getLayoutParams().height=Utils.textBoxSize;

        etVerifyPassword=(EditText)findViewById(R.id.etVerifyPassword);
        etVerifyPassword.setTypeface(Utils.font);
        etVerifyPassword.getLayoutParams().height=Utils.textBoxSize;

        txtResetPassword=(TextView)findViewById(R.id.txtResetPassword);
        txtResetPassword.setTypeface(Utils.font);
        txtResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order: empty, shorter than six, verify empty, mismatch. For
                // example, "abc12" stops at the length check, while "abc123" paired with "abc124"
                // reaches the mismatch toast.
                if(TextUtils.isEmpty(etPassword.getText().toString())){
                    Toast.makeText(ResetPasswordActivity.this, "Please Enter the New Password", Toast.LENGTH_SHORT).show();
                }else if(etPassword.getText().toString().length()<6){
                    Toast.makeText(ResetPasswordActivity.this, "Password should be minimum at least 6 Character", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(etVerifyPassword.getText().toString())){
                    Toast.makeText(ResetPasswordActivity.this, "Please Enter the Verify Password", Toast.LENGTH_SHORT).show();
                }else if (!etPassword.getText().toString().equals(etVerifyPassword.getText().toString())){
                    Toast.makeText(ResetPasswordActivity.this, "Password Do Not Match", Toast.LENGTH_SHORT).show();
                }else{
//            send password to the server

                    if(Utils.isNetworkAvailable(ResetPasswordActivity.this)){
                        // A network check guards the request; the URL is Utils.API_PATH with
                        // "reset_password" appended.
                        new resetPasswordTask().execute(Utils.API_PATH+"reset_password");
                    }else{
                        Utils.showErrorDialog(ResetPasswordActivity.this,Utils.internetErrorTitle,Utils.internetErrorMessage);
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back always goes to LoginActivity rather than returning to OTPActivity, which has
        // already finished.
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same shape as the forgot-password task: a spinner from onPreExecute to onPostExecute, with
     * the reply text passed through responseString.
     */
    private class resetPasswordTask extends AsyncTask<String, Void, Boolean> {

        private String responseString;

        /**
         * Both values are captured during construction on the UI thread; otp is null if the
         * activity was started without the extra.
         */
        private String password=etPassword.getText().toString();
        /**
         * getIntent is called on the enclosing activity, so it returns the intent that launched
         * this screen.
         */
        private String otp=getIntent().getStringExtra("otp");
        private Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(ResetPasswordActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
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

                List<NameValuePair> nameValuePair= new ArrayList<NameValuePair>(2);
                // Three pairs are sent: the new password, the user id set during the OTP step, and
                // the code typed there.
                nameValuePair.add(new BasicNameValuePair("password", password));
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                nameValuePair.add(new BasicNameValuePair("otp", otp));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);
                DataLoader dataLoader=new DataLoader();

                // DataLoader.secureLoadData performs the request with this URL and these pairs;
                // its response alone decides the outcome.
                HttpResponse response=  dataLoader.secureLoadData(params[0],nameValuePair);
                HttpEntity httpEntity = response.getEntity();

                // A missing entity or any exception yields false, which shows the internet error
                // dialog.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    System.out.println("Response String   "+responseString);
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

            // The spinner is closed before either branch so it never outlives the request.
            progressDialog.dismiss();
            if(result){
                parseResponse(responseString);
            }else{
                Utils.showErrorDialog(ResetPasswordActivity.this,Utils.internetErrorTitle,Utils.internetErrorMessage);
            }

        }
    }

    private void parseResponse(String responseString) {

        try {
            JSONObject jsonObject=new JSONObject(responseString);
            // On success the user goes to LoginActivity and this screen finishes; a missing status
            // key throws and ends in the exception dialog.
            if(jsonObject.getString("status").equals("success")){

                Intent intent=new Intent(ResetPasswordActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();

            }else if(jsonObject.getString("status").equals("fail")){
                // For fail or other statuses, a reply without a message key shows nothing and
                // leaves the form as it is.
                if(jsonObject.has("message"))
                    Utils.showErrorDialog(ResetPasswordActivity.this,"Response from Server",jsonObject.getString("message"),true);
            }else{
                if(jsonObject.has("message"))
                    Utils.showErrorDialog(ResetPasswordActivity.this,"Response from Server",jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(ResetPasswordActivity.this,Utils.exceptionErrorTitle,Utils.exceptionErrorMessage);
        }

    }
}

/*
 * Runs on the IntentService worker thread and asks Instance ID for a GCM token for
 * Utils.SENDER_ID. It reports the outcome only within the app through LocalBroadcastManager, as
 * action "RegistrationSuccess" with the token in the "token" extra, or as "RegistrationError".
 */
package com.sun.recharge;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete;
        try {
            String token = InstanceID.getInstance(this).getToken(Utils.SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            registrationComplete = new Intent("RegistrationSuccess");
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            e.printStackTrace();
            registrationComplete = new Intent("RegistrationError");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}

/*
 * Turns each push message into a single notification that opens MainActivity. The static message
 * field accumulates text across pushes for as long as the process lives. Pushes with a "message"
 * key append a new "\n>> " line. Pushes without one replace the whole text with a generic notice.
 */
package com.sun.recharge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMPushReceiverService extends GcmListenerService {

    public static String message="";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The first message starts the text with ">> ", and later ones are appended on new lines.
        // The field is never cleared in this class, so the text grows with each push.
        if(data.containsKey("message")) {
            if(message.equals(""))
                message=">> "+data.getString("message");
            else
                message+="\n>> "+data.getString("message");
        } else {
            // A push without a "message" key discards any accumulated lines.
            message="New Chat Message From " + getString(R.string.app_name);
        }


        sendNotification(message);
    }

    private void sendNotification(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // The extra lets MainActivity tell it was opened from the notification. CLEAR_TOP reuses
        // an existing MainActivity instead of stacking a new one on top.
        intent.putExtra("isFromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(getString(R.string.app_name));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // BigTextStyle lets the expanded notification show every accumulated line rather than one
        // truncated line.
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSound(defaultSoundUri, Notification.STREAM_DEFAULT);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_notification));
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_notification);
        notificationBuilder.setContentText(message);

        NotificationManager notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each push replace the previous notification, which already holds
        // all the accumulated text.
        notificationManager.notify(0, notificationBuilder.build());

    }
}

/*
 * Turns each incoming Firebase message into a system notification titled "SPACE UP" whose tap
 * opens Splash_Screen. The message body becomes the text when a notification payload is present;
 * otherwise only the title shows. Everything is built and posted inside onMessageReceived, with no
 * state kept between messages.
 */
package com.velleto.notifications.global;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velleto.R;
import com.velleto.Splash_Screen;

public class MessageForeground extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Intent intent = new Intent(this,Splash_Screen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("SPACE UP");
        // Guards against a null message and a null notification before reading from it; without both, the
        // builder call is skipped.
        if(remoteMessage !=null && remoteMessage.getNotification()!=null) {
            mBuilder.setContentText(remoteMessage.getNotification().getBody());
        }
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, mBuilder.build());
    }
}

/*
 * Builds and posts the app's custom-layout notifications: an ongoing one while a stashed app is
 * being uncompressed, a completion one that opens the restored app, and three prompts that first
 * log an analytics event. One lazily created instance holds a NotificationManager taken from the
 * application context. The two uncompress methods post through that manager under id 69, so the
 * completion notification replaces the ongoing one in place. The three prompts look up their own
 * manager and share id 0, so each replaces whichever prompt is showing. Each method fills a
 * RemoteViews layout and attaches a PendingIntent for the tap target.
 */
package com.velleto.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.velleto.Activities.Scanning;
import com.velleto.OuterUninstallerLayout;
import com.velleto.R;
import com.velleto.TakeAccessibilityfromNoti;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;


import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Set by the constructor from the application context, which outlives any Activity passed to
     * getInstance, so keeping it in a static field holds no Activity.
     */
    private static NotificationManager notificationManager;
    private final int notificationId = 1001;
    private static NotificationHelper instance;
    /**
     * Rebuilt by each prompt method, so it only ever holds the payload of the most recent call.
     */
    JSONObject analyticsData;
    private Bundle extras;

    private NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);

    }

    /**
     * Double-checked locking: only the first caller's context is used; later calls return the same
     * instance and ignore their context.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null)
                    instance = new NotificationHelper(context);
            }
        }
        return instance;
    }
    /**
     * Tapping this notification starts ShowToastService rather than an activity. The notification
     * stays up until another notify(69, ...) replaces it or NotificationService cancels id 69.
     */
    public void showUncompressingNotification(final Context context, String packageName) {
        Log.d("Notification", "createProgressNotification");

        RemoteViews uncompressViews = new RemoteViews(context.getPackageName(),R.layout.notification_uncompressing);
        try{
            // For packageName "com.example.app" this is the external storage path followed by
            // "/.Stash/db/com.example.app.stash".
            String appPath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/"+packageName+".stash";
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(appPath, 0);
            // The archive is not installed, so the returned info has no source paths; pointing
            // both at the stash file lets loadIcon read the icon resources from that file.
            packageInfo.applicationInfo.sourceDir = appPath ;
            packageInfo.applicationInfo.publicSourceDir = appPath ;
            uncompressViews.setImageViewBitmap(R.id.uncompress_img, ((BitmapDrawable) packageInfo.applicationInfo.loadIcon(pm)).getBitmap());
        }catch (Exception e){
            uncompressViews.setImageViewResource(R.id.uncompress_img, R.drawable.logo);
            e.printStackTrace();
        }
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Log.d("Notification", "createProgressNotification: "+packageName);
        // The display name is looked up by the stash file name, not the package name.
        String firstString ="Uncompressing"+" "+ AppDBHelper.getInstance(context).getAppName(packageName+".stash");
        Log.d("Notification","first string is "+firstString);
        // "Uncompressing " is 14 characters, so an 8-character name gives exactly 22 and still
        // gets "..." appended uncut. A 30-character string becomes its first 22 characters plus
        // "...".
        if(firstString.length() >= 22)
            firstString = firstString.substring(0,22)+"...";
        Intent openIntent = new Intent(context, ShowToastService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                openIntent, 0);

        // The builder to help initialize the notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                // Set Icon
                .setSmallIcon(R.drawable.logo_noti)
                // Set Ticker message
                .setTicker("Uncompressing")
                .setSound(alarmSound)
                // Set content intent
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                        // Put it in the expanded layout
                .setContent(uncompressViews);
        // The title is set after setContent but before build(). The builder holds this same
        // RemoteViews object, so the text still reaches the posted notification.
        uncompressViews.setTextViewText(R.id.title, firstString);

        Notification notification = mBuilder.build();

        // Ongoing and no-clear keep it from being swiped away, and setAutoCancel(false) keeps it
        // after a tap.
        notification.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;

        notificationManager.notify(69, notification);

    }


    /**
     * Logs the event through two analytics paths, then posts a prompt whose tap opens Scanning.
     */
    public void showTwoAppsInstalledNotification(final Context context) {
        extras = new Bundle();
        extras.putString("category","notification");
        extras.putString("action", AnalyticsConstants.AnalyticsEvents.twoAppInstalled);
        extras.putString("label", AnalyticsConstants.AnalyticsLabels.clicked);
        extras.putLong("value", 0);
        new MultiSdkAnalytics().logGaEvent(extras);
        Log.d(AnalyticsConstants.defaultSource,extras.toString());
        analyticsData = new JSONObject();
        try {
            // A failed put only leaves this key out of the payload; the notification is still
            // posted.
            analyticsData.put(AnalyticsConstants.AnalyticsEvents.twoAppInstalled, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Apsalar","NOTIFICATION: "+analyticsData.toString());
        new MultiSdkAnalytics().logApsalarJsonEvent("notification", analyticsData);
        RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.my_custom_notification);
        Intent notifyIntent = new Intent(context, Scanning.class);
        notifyIntent.putExtra("title", "TWO_APPS_INSTALLED");
        notifyIntent.putExtra("text", "set Notification Text");
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for Scanning is
        // reused and its extras are replaced by these.
        PendingIntent intent = PendingIntent.getActivity(context, 0,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                // Set Icon
                .setSmallIcon(R.drawable.logo_noti)
                // Set Ticker message
                .setTicker("Apps wasting storage")
                // Dismiss Notification
                .setAutoCancel(true)
                .setSound(alarmSound)
                        // Set PendingIntent into Notification
                .setContentIntent(intent).setContent(rv);
        // Set after setContent but before build(), so it is included in the built notification.
        rv.setImageViewResource(R.id.uncompress_img, R.drawable.logo_noti);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared with showUpperNotification and showAppLostNotification, so the newest
        // prompt replaces the one showing.
        manager.notify(0, mBuilder.build());
    }

    /**
     * Tapping launches the uncompressed app itself. Precondition: the package must be installed
     * with a launchable activity, because the launch intent is used without a null check.
     */
    public void showAppUncompressedNotification(final Context context,String packageName)
    {
        RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.notification_do_in_bkg);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,0);
        try{
            // Only a missing package falls back to the logo here.
            rv.setImageViewBitmap(R.id.uncompress_img, ((BitmapDrawable) (context.getPackageManager()
                    .getApplicationIcon(packageName))).getBitmap());
        }catch (PackageManager.NameNotFoundException e){
            rv.setImageViewResource(R.id.uncompress_img, R.drawable.logo);
            e.printStackTrace();
        }
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // " Uncompressed" adds 13 characters. A 9-character label gives exactly 22 characters plus
        // "...". A 15-character label is cut to its first 22 characters plus "...".
        String firstString = UtilityMethods.getInstance().getAppLabel(context,packageName)+" Uncompressed";

        if(firstString.length() >= 22)
            firstString = firstString.substring(0,22)+"...";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        // Set Icon
                .setSmallIcon(R.drawable.logo_noti)
                        // Set Ticker message
                .setTicker("App Uncompressed")
                        // Dismiss Notification
                .setAutoCancel(true)
                .setSound(alarmSound)
                        // Set PendingIntent into Notification
                .setContentIntent(pIntent).setContent(rv);
        rv.setTextViewText(R.id.title,firstString);
        // Sets the second line and the "Open" label in the imagenotiright view of the
        // do-in-background layout.
        rv.setTextViewText(R.id.text,"TIP: Compress again after use" );
        rv.setTextViewText(R.id.imagenotiright,"Open" );
        Notification notification = mBuilder.build();
        // Reuses id 69, so this replaces the ongoing uncompressing notification. Because it has no
        // ongoing flags and auto-cancels, the user can dismiss it.
        notificationManager.notify(69, notification);
    }

    /**
     * Same flow as showTwoAppsInstalledNotification, with action "top_notification", opening
     * OuterUninstallerLayout.
     */
    public void showUpperNotification(final Context context) {
        extras = new Bundle();
        extras.putString("category","notification");
        extras.putString("action", "top_notification");
        extras.putString("label", AnalyticsConstants.AnalyticsLabels.clicked);
        extras.putLong("value", 0);
        new MultiSdkAnalytics().logGaEvent(extras);
        Log.d(AnalyticsConstants.defaultSource,extras.toString());
        analyticsData = new JSONObject();
        try {
            analyticsData.put("top_notification", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Apsalar","NOTIFICATION: "+analyticsData.toString());
        new MultiSdkAnalytics().logApsalarJsonEvent("notification", analyticsData);
        RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.my_custom_notification);
        Intent notifyIntent = new Intent(context, OuterUninstallerLayout.class);
        notifyIntent.putExtra("title", "UPPER_NOTIFICATION");
        notifyIntent.putExtra("text", "set Notification Text");
        // A different component from Scanning, so this PendingIntent does not overwrite the
        // Scanning one's extras.
        PendingIntent intent = PendingIntent.getActivity(context, 0,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                // Set Icon
                .setSmallIcon(R.drawable.logo_noti)
                // Set Ticker message
                .setTicker("Apps wasting storage")
                // Dismiss Notification
                .setAutoCancel(true).setSound(alarmSound)
                        // Set PendingIntent into Notification
                .setContentIntent(intent).setContent(rv);
        rv.setImageViewResource(R.id.uncompress_img, R.drawable.logo_noti);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, mBuilder.build());
    }

    /**
     * Unlike the other prompts, the analytics bundle has no label or value, and no sound is set.
     * The tap opens TakeAccessibilityfromNoti with no extras.
     */
    public void showAppLostNotification(final Context context) {
        extras = new Bundle();
        extras.putString("category","notification");
        extras.putString("action", "app_lost_notification");
        new MultiSdkAnalytics().logGaEvent(extras);
        Log.d(AnalyticsConstants.defaultSource,extras.toString());
        analyticsData = new JSONObject();
        try {
            analyticsData.put("app_lost_notification", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Apsalar","NOTIFICATION: "+analyticsData.toString());
        new MultiSdkAnalytics().logApsalarJsonEvent("notification", analyticsData);
        RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.my_custom_notification_sad);
        Intent notifyIntent = new Intent(context, TakeAccessibilityfromNoti.class);
        PendingIntent intent = PendingIntent.getActivity(context, 0,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                // Set Icon
                .setSmallIcon(R.drawable.logo_noti)
                        // Set Ticker message
                .setTicker("You just lost an app")
                        // Dismiss Notification
                .setAutoCancel(true)
                        // Set PendingIntent into Notification
                .setContentIntent(intent).setContent(rv);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 replaces any other prompt currently shown.
        manager.notify(0, mBuilder.build());
    }
}

/*
 * Handles intents on a worker thread, either starting RecommendationService or asking through a
 * local broadcast for the ongoing uncompress notification to go away. Every onHandleIntent call
 * registers statusReceiver for the local "com.times.DbUpdated" action. The receiver unregisters
 * itself in its finally block after one such broadcast. A "true" status runs the daily check that
 * may post the top prompt through NotificationHelper. A "remove_uncompress" status cancels
 * notification id 69 when an installed-app tracker is stored.
 */
package com.velleto.notifications;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.R;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.compression2.StashPrefs;
import com.velleto.database.AppDBHelper;
import com.velleto.services.RecommendationService;
import com.velleto.uninstall.activities.AppInfo;

import java.util.Calendar;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationService extends IntentService {
    public NotificationService() {
        super(NotificationService.class.getName());
    }

    /**
     * LocalBroadcastManager.sendBroadcast delivers on the main thread after a post, so this may
     * run after onHandleIntent has returned.
     */
    BroadcastReceiver statusReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.times.DbUpdated")) {
                try {
                    // A broadcast without extras throws here. The outer catch logs it and the
                    // finally block still unregisters.
                    if (intent.getExtras().containsKey("status") && intent.getExtras().getString("status").equals("true")) {
                        // Unregistering again in finally is harmless: LocalBroadcastManager
                        // ignores a receiver it no longer holds.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
                        Log.d("ALARM_RECEIVER","RecommendationService Broadcast RECEIVED");
                        StashPrefs stashPrefs = StashPrefs.getInstance(getApplicationContext());
                        AppDBHelper dbHelper = AppDBHelper.getInstance(getApplicationContext());
                        List<AppInfo> appInfoList = dbHelper.getShortcuts();
                        // A one-shot skip flag. When it is set, this broadcast only clears it and
                        // skips the checks, so the next broadcast runs them.
                        if (!stashPrefs.getBooleanPref("NotificationService")) {
                            long lastDay = StashPrefs.getInstance(getApplicationContext()).getLastDay();
                            AppDBHelper appDBHelper = AppDBHelper.getInstance(getApplicationContext());
                            // Any of these disables the repeating alarm. The daily prompt path is
                            // reached only when reading is not allowed, no app is compressed and
                            // there are no shortcuts.
                            if (AccessibilityAutomation.isReadingAllowed() || !appDBHelper.hasNoCompressedApps() || appInfoList.size() != 0) {
                                // Schedule the repeating alarm and cancel it right away
                                Calendar localTime = Calendar.getInstance();
                                localTime.setTimeInMillis(System.currentTimeMillis());
                                Intent alarmIntent = new Intent(getApplicationContext(), NotificationService.class);
                                // Request code 0 with flags 0 and no extras. cancel() removes any
                                // alarm registered with an equal PendingIntent for this service.
                                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);


                                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                                // The interval is 5 * 60,000 = 300,000 ms, five minutes.
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, localTime.getTimeInMillis(), 5 * (1000 * 60), pendingIntent);
                                alarmManager.cancel(pendingIntent);
                                Log.d("ALARM_RECEIVER", "ALARM_CANCELLED");


                            } else {
                                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits
                                // in an int. The last-day mark is reset before the checks, so this
                                // runs at most once per day. Away from the app, the top apps are
                                // offered in a notification.
                                if ((System.currentTimeMillis() - lastDay) > 24 * 60 * 60 * 1000) {
                                    StashPrefs.getInstance(getApplicationContext()).setLastDay();
                                    Log.d("ALARM_RECEIVER", "DIFFERENCE IS MORE");
                                    Log.d("ALARM_RECEIVER", "set_is_FIRSTNOTIFICATION false");
                                    // Prompts only when the foreground app is not this one and the
                                    // first-compression state is not set.
                                    if (!isTopActivityOurApp() && !StashPrefs.getInstance(getApplicationContext()).isCompressingFirstTime()) {
                                        Log.d("ALARM_RECEIVER", "NO COMPRESSED ALARM_NOT RUNNING IN BG");
                                        NotificationHelper.getInstance(getApplicationContext()).showUpperNotification(getApplicationContext());


                                    } else {
                                        Log.d("ALARM_RECEIVER", "NO COMPRESSED RUNNING IN BG");
                                    }
                                }
                            }
                        } else {
                            // Clearing the flag lets the next "true" broadcast run the checks.
                            stashPrefs.setBooleanPrefByKey(false, "NotificationService");
                            Log.d("ALARM_RECEIVER", "set_is_FIRSTNOTIFICATION true");


                        }


                    }else{
                        if(intent.getExtras().containsKey("status") && intent.getExtras().getString("status").equals("remove_uncompress")){
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
                            Log.d("canceluncompress","received broadcast REMOVE_UNCOMPRESS_NOTIFICATION");
                            // Cancels only while a tracker is stored, and clears it first, so a
                            // repeated request does nothing.
                            if(StashPrefs.getInstance(getApplicationContext()).getInstalledAppTracker()!=null) {
                                StashPrefs.getInstance(getApplicationContext()).setInstalledAppTracker(null);
                                try {
                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Id 69 matches the uncompress notifications posted by
                                    // NotificationHelper.
                                    notificationManager.cancel(69);
                                }catch(Exception e){
                                    Log.d("canceluncompress", Log.getStackTraceString(e));
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.d(NotificationService.class.getName(),Log.getStackTraceString(e));
                } finally {
                    // Runs for every status, including unknown ones and failures, so each
                    // registration handles exactly one broadcast.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
                }
            }
        }
    };
    public void startRecommendationService(){
        Log.d("ALARM_RECEIVER","Starting RecommendationService");
        this.startService(new Intent(this.getApplicationContext(), RecommendationService.class));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy's font handling applies to this service.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Compares the top task's application label with app_name rather than comparing package names.
     * Only NameNotFoundException is caught, and it yields false.
     */
    protected boolean isTopActivityOurApp()
    {
        try {
            ActivityManager.RunningTaskInfo topActivity = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);

            String topPackage = topActivity.topActivity.getPackageName();
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(topPackage, 0).applicationInfo;
            String topActivityName = applicationInfo.loadLabel(packageManager).toString();
            String appName = this.getResources().getString(R.string.app_name);
            if (topActivityName.equals(appName))
            {
                return true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ALARM_RECEIVER","STARTED_ALARM_ONCREATE");

    }


    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.d("ALARM_RECEIVER","STARTED_ALARM_RECEIVER");
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.times.DbUpdated");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(statusReceiver,filter);
        // With no extras the call only registers the receiver.
        if(intent.getExtras() != null) {
            String type = intent.getExtras().getString("type");
            Log.d(getClass().getName(), "Service" + type);
            try {
                // Type names match case-insensitively.
                if (type != null && type.equalsIgnoreCase("not_compress_within_five")) {
                    startRecommendationService();
                } else if(type != null && type.equalsIgnoreCase("remove_uncompress")) {
                    Log.d("canceluncompress", "inside service sending broadcast");
                    // Sends to the receiver just registered. The receiver then cancels
                    // notification 69 on the main thread.
                    Intent broadintent = new Intent("com.times.DbUpdated");
                    broadintent.putExtra("status", "remove_uncompress");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadintent);
                }
            } catch (NullPointerException e) {
                // Caught NullPointerExceptions are only printed; the service finishes the intent
                // normally.
                e.printStackTrace();
            }
        }

    }

}

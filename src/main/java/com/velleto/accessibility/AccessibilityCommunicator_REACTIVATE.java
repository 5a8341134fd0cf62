package com.velleto.accessibility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;

import java.io.File;

/**
 * Drives one reactivation per start. For type "dummy" it opens the uninstall dialog for the source
 * package; for "shortcut" it installs the APK at path. It then handles a single
 * "com.times.eventDummyAppRemoved" local broadcast.
 */
public class AccessibilityCommunicator_REACTIVATE extends Service {
    private String logTag = "Accessibility_REACTIVATE";
    private String path;

    /**
     * Scans every installed application (flags 0) for an exact package-name match.
     */
    public boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();

        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {

            if (app.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "Communicator_REACTIVATE onStartCalled");
        Log.d(logTag, "is ON");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Accessibility", "Accessibility Reactivate on destroy");


        // Always clears the extractor flag when the service stops, whether or not a start ever
        // registered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removalReceiver);
        if (AccessibilityAutomation.getInstance() != null)
            AccessibilityAutomation.getInstance().setExtractorEnabled(false);
    }

    BroadcastReceiver removalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself after the first matching broadcast, on every branch,
            // so each registration handles exactly one removal event.
            if (intent.getAction().equals("com.times.eventDummyAppRemoved")) {

                if (intent.getExtras().getBoolean("get_packagename")) {
                    String packageName_uninstalled = intent.getExtras().getString("package_removed");
                    // If the package is still installed, the event is forwarded as
                    // "com.times.accessibilityREACTIVATE1". A null package name also falls through
                    // to installing the APK at path.
                    if (packageName_uninstalled != null && isPackageInstalled(packageName_uninstalled)) {

                        Intent lIntent = new Intent("com.times.accessibilityREACTIVATE1");
                        lIntent.putExtra("packageName_of_apps_uninstalled", packageName_uninstalled);

                        LocalBroadcastManager
                                .getInstance(context)
                                .sendBroadcast(lIntent);

                    }
                    else
                    {
                        File file = new File(path);
                        if (file.exists()) {
                            Log.d("Location", "path " + path);
                            UtilityMethods.installApk(Uri.fromFile(file), getApplicationContext());
                        }
                        LocalBroadcastManager.getInstance(AccessibilityCommunicator_REACTIVATE.this)
                                .unregisterReceiver(removalReceiver);

                    }

                }
                LocalBroadcastManager.getInstance(AccessibilityCommunicator_REACTIVATE.this)
                        .unregisterReceiver(removalReceiver);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StashPrefs.getInstance(getApplicationContext()).setLongPref("uncompress_time_start", System.currentTimeMillis());
        Log.d(logTag, "Overlay started");
        // getInstance() is not null-checked here; the catch stops a missing instance from aborting
        // the rest of onStartCommand.
        try {
            AccessibilityAutomation.getInstance().setExtractorEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A "non_sticky_intent" start only logs. It registers nothing and schedules nothing.
        if (intent != null && intent.getBooleanExtra("non_sticky_intent", false)) {
            Log.d(logTag, "START_NOT_STICKY called");
        } else {

            if (intent != null && intent.getBooleanExtra("decompresser_initialate", false)) {


                Log.d("REACTIVATE", "WE ARE IN REACTIVATOR APP");

                Bundle uncompressBundle = intent.getExtras();
                // Kept in a field because the receiver and the delayed runnable read it after this
                // method returns.
                path = uncompressBundle.getString("path");

                final String source = uncompressBundle.getString("source");
                final String type = uncompressBundle.getString("type");

                if (AccessibilityAutomation.getInstance() != null) {
                    AccessibilityAutomation.getInstance().startScanTask(source);
                    AccessibilityAutomation.getInstance().setReadingAllowed(true);

                }
                // Registered before the delayed uninstall below, so a removal broadcast sent after
                // the dialog is not missed.
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.times.eventDummyAppRemoved");
                LocalBroadcastManager
                        .getInstance(this)
                        .registerReceiver(removalReceiver, intentFilter);

                // Waits 1500 ms after the scan task starts and reading is allowed, then acts.
                // Types other than "dummy" and "shortcut" do nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        if (type.equals("dummy")) {
                            try {
                                // The retry timer is armed before the dialog opens, so an
                                // uncompleted uninstall is re-requested. resetRetryCount() then
                                // gives it a fresh budget of 2 retries.
                                AccessibilityAutomation.getInstance().getScanSession().startRetryTimer(true, source, false, getApplicationContext());
                                AccessibilityAutomation.getInstance().getScanSession().resetRetryCount();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            Log.d("TAGGING", "CALL THIS WHEN DUMMY" + source);

                            Uri packageURI = Uri.parse("package:" + source);
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                            // NEW_TASK is needed because the activity is started from a Service
                            // context.
                            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(uninstallIntent);
                        }
                        else if(type.equals("shortcut"))
                        {
                            File file = new File(path);
                            if (file.exists()) {
                                Log.d("Location", "path " + path);
                                UtilityMethods.installApk(Uri.fromFile(file), getApplicationContext());
                            }
                        }
                    }
                }, 1500);

            }


        }

        // Always NOT_STICKY: a killed service is not recreated, and path and the receiver
        // registration are lost.
        return START_NOT_STICKY;
    }




}

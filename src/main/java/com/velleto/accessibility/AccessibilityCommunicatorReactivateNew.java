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

import com.velleto.compression2.UtilityMethods;

import java.io.File;
import java.util.List;

public class AccessibilityCommunicatorReactivateNew extends Service {
    /**
     * Handles the first eventDummyAppRemovedNew broadcast only. The receiver unregisters after any
     * broadcast with this action, whether or not get_packagename is set.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.times.eventDummyAppRemovedNew")) {
                if (intent.getExtras().getBoolean("get_packagename")) {
                Log.d(logTag,"eventDummyAppRemovedNew 3");
                    String removedPackage = intent.getExtras().getString("package_removed");

                        // If the package is still installed after the removal event, the name is
                        // forwarded on accessibilityREACTIVATE1. Otherwise the APK at apkPath is
                        // installed if that file exists.
                        if (removedPackage != null && isPackageInstalled(removedPackage)) {

                            Intent service_runner = new Intent("com.times.accessibilityREACTIVATE1");
                            service_runner.putExtra("packageName_of_apps_uninstalled", removedPackage);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(service_runner);

                        } else {
                            Log.d(logTag,"eventDummyAppRemovedNew 4");
                            File file = new File(apkPath);
                            if (file.exists()) {
                                Log.d("Location", "path " + apkPath);
                                UtilityMethods.installApk(Uri.fromFile(file), getApplicationContext());

                            } else {
                                Log.d(logTag, " APK NOT FOUND");
                                Log.d(logTag,"eventDummyAppRemovedNew 6");
                            }
                            LocalBroadcastManager.getInstance(AccessibilityCommunicatorReactivateNew.this).unregisterReceiver(receiver);
                        }
                }
                    LocalBroadcastManager.getInstance(AccessibilityCommunicatorReactivateNew.this).unregisterReceiver(receiver);
            }
        }
    };
    private String apkPath;
    private String logTag = "Accessibility_REACTIVATE_NEW";

    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.getPackageManager();
        // Flags 0 lists every installed application. Each check is a linear scan by exact package
        // name.
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : list) {
            if (ai.packageName.equals(packagename)) {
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
    public void onCreate() {
        super.onCreate();

        Log.d(logTag, "Communicator_REACTIVATE onStartCalled");
        Log.d(logTag, "is ON");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Accessibility", "Accessibility Reactivate on destroy");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (AccessibilityAutomation.getInstance() != null) {
            AccessibilityAutomation.getInstance().setExtractorEnabled(false);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(logTag,"Overlay started");
        try
        {
            // getInstance() may return null, as the null checks elsewhere show. The try keeps that
            // from stopping the start.
            AccessibilityAutomation.getInstance().setExtractorEnabled(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (intent != null && intent.getBooleanExtra("non_sticky_intent", false)) {
            Log.d(logTag, "START_NOT_STICKY called");
        }
        else if (intent != null && intent.getBooleanExtra("decompresser_initialate", false))
        {
            Log.d("REACTIVATE","WE ARE IN REACTIVATOR APP");
            Bundle data = intent.getExtras();
            apkPath= data.getString("path");
            final String source= data.getString("source");
            final String type= data.getString("type");
            if (AccessibilityAutomation.getInstance() != null)
            {

                AccessibilityAutomation.getInstance().startScanTask(source);
                AccessibilityAutomation.getInstance().setReadingAllowed(true);

            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.times.eventDummyAppRemovedNew");
            // The receiver is registered before the delayed uninstall runs, so the removal event
            // cannot arrive unheard.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            Handler handler = new Handler();
            // After 1500 ms, a dummy type requests uninstalling the source package, and a shortcut
            // type installs the APK at apkPath if the file exists.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type.equals("dummy"))
                    {
                        Log.d("TAG","CALL THIS WHEN DUMMY" + source);
                        Uri packageURI = Uri.parse("package:" + source);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(uninstallIntent);

                    }
                    else if(type.equals("shortcut"))
                    {
                        File file = new File(apkPath);

                        if (file.exists())
                        {
                            Log.d("Location", "path " + apkPath);
                            UtilityMethods.installApk(Uri.fromFile(file), getApplicationContext());
                        }

                    }
                }
            },1500);

        }

        // Every start returns START_NOT_STICKY, so the system does not recreate this service after
        // a kill.
        return START_NOT_STICKY;
    }
}

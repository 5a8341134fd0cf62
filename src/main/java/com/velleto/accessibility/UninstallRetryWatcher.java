/*
 * Keeps asking the system to uninstall a package until a local broadcast reports it removed or
 * three attempts have been made. Each retryUninstall call opens the uninstall screen if the
 * package is still installed and arms a 7-second countdown whose finish calls retryUninstall
 * again. The receiver registered in the constructor cancels that countdown and unregisters itself
 * when a removal broadcast carries true.
 */
package com.velleto.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

public class UninstallRetryWatcher {

    Context context;
    int retryCount = 0;

    CountDownTimer timer;


    public UninstallRetryWatcher(Context context) {
        this.context = context;
        retryCount = 0;
        // Registering here means the receiver exists before the first timer; it is unregistered
        // only when a removal broadcast with true arrives.
        LocalBroadcastManager.getInstance(context).registerReceiver(removalReceiver, new IntentFilter("com.times.eventAppRemovedShortcut"));

    }

    private void startTimer(final String packageName) {
        timer = new CountDownTimer(7000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                retryUninstall(packageName);
            }
        }.start();
    }

    BroadcastReceiver removalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.times.eventAppRemovedShortcut")) {
                boolean packageRemoved = intent.getExtras().getBoolean("get_packagename");
                if (packageRemoved) {
                    // The timer is only created by retryUninstall, so a removal broadcast should
                    // come after the first retryUninstall call.
                    timer.cancel();
                    Log.d("timer","Restarting Timeout Cancel as apk installed");
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(removalReceiver);
                }
            }
        }
    };

    /**
     * Scans every installed application and compares names exactly, so the cost grows with the
     * number of installed apps.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packList = pm.getInstalledApplications(0);
        for (ApplicationInfo i : packList) {
            if (i.packageName.equals(packagename)) {
                return true;
            }
        }
        return false;
    }

    public void retryUninstall(String packageName) {
        // Counts 0, 1 and 2 each make an attempt; the fourth call, at count 3, stops.
        if (retryCount > 2) {
            Log.d("timer","Restarting Timeout Skipping");

            try {
                timer.cancel();
            }catch(Exception e){
                e.printStackTrace();
            }

            // Giving up sends the same removal broadcast with true, so this object's own receiver,
            // if still registered, cancels and unregisters as if the package were gone.
            Intent uninstalled = new Intent("com.times.eventAppRemovedShortcut");
            uninstalled.putExtra("get_packagename", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(uninstalled);

        } else {
            Log.d("timer","Retrying for "+retryCount);
            retryCount++;

            if (isPackageInstalled(packageName, context)) {
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageUri);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(uninstallIntent);
            }

            // On the first call no timer exists yet; the resulting exception is caught so a fresh
            // countdown still starts.
            try {
                timer.cancel();
            }catch(Exception e){
                e.printStackTrace();
            }

            startTimer(packageName);

        }
    }

}

/*
 * Repeats the system uninstall screen for a package on a fixed five-second countdown. Each
 * onFinish re-arms a timer through the automation's uninstall timer and opens the uninstall screen
 * again while the package is still installed. After two retries it clears the automation's
 * uninstalling flag and broadcasts a cleaning request for the package.
 */
package com.velleto.accessibility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velleto.App;

import java.util.List;

public class UninstallTimer {

    private CountDownTimer timer;
    private Context context;
    private String packageName;
    private boolean running;

    private long timeoutMs = 5000;
    private long currentTimeoutMs = 0;
    private long maxRetries = 2;
    /**
     * Starting a timer never zeroes this; only resetRetryCount does, so it carries over between
     * packages unless reset.
     */
    private int retryCount;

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

    public void resetRetryCount() {
        retryCount = 0;
    }

    public void startUninstallTimer(boolean run, final String packageName, final boolean longTimeout, final Context context) {
        running = run;
        this.packageName = packageName;
        this.context = context;

        // A stop with no timer running starts none.
        if (!run) {
            if (timer != null)
                timer.cancel();
            return;
        }

        if (timer != null)
            timer.cancel();
        timer = null;

        // The duration is always 5000 ms; longTimeout is only passed on to later restarts.
        currentTimeoutMs = timeoutMs;
        maxRetries = 2;


        timer = new CountDownTimer(currentTimeoutMs, 1000) {
            @Override
            public void onTick(long l) {
                Log.d("AccessibilityY", "uninstall " + l);
            }

            @Override
            public void onFinish() {
                // Example: retryCount 0 and 1 each lead to an attempt and a re-arm; at 2 the else
                // branch ends the cycle.
                if (retryCount < maxRetries) {
                    retryCount++;

                    // The re-arm happens even when the package is already gone, so the countdown
                    // keeps cycling until the retry budget is spent.
                    if (AccessibilityAutomation.getInstance() != null)
                        AccessibilityAutomation.getInstance().getUninstallTimer().startUninstallTimer(true, packageName, longTimeout, context);

                    if (packageName !=null && isPackageInstalled(packageName, context)) {
                        Log.d("TAGGING","CALL THIS WHEN DUMMY RETRY");
                        Uri packageUri = Uri.parse("package:" + packageName);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageUri);
                        // CLEAR_TOP is combined with NEW_TASK because the start comes from the
                        // application object.
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        App.getInstance().startActivity(uninstallIntent);

                    }

                } else {

                    Log.d("TAGGING","CALL THIS WHEN RETRY CANCEL");
                    if (AccessibilityAutomation.getInstance() != null)
                        AccessibilityAutomation.getInstance().clearUninstallingFlag();
                    // A null package name still clears the uninstalling flag but sends no cleaning
                    // broadcast.
                    if(packageName!=null) {
                        Intent intent1 = new Intent("com.times.accessibilityReceiver");
                        intent1.putExtra("cleaning", true);
                        intent1.putExtra("clean_package",packageName);
                        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent1);
                    }
                }
            }
        }.start();
    }

}

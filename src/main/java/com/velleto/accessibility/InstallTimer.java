/*
 * Drives retries of an APK install or a package uninstall with one countdown timer: each start
 * cancels any running countdown and arms a new one whose onFinish either relaunches the system
 * install or uninstall screen or gives up. Before relaunching, onFinish re-arms a timer through
 * the automation's compression task, so attempts repeat until the retry budget is spent. The
 * install and uninstall paths share the timer, the current timeout and maxRetries but keep
 * separate retry counters. When the budget runs out, both paths clear an automation flag and send
 * the same two local broadcasts.
 */
package com.velleto.accessibility;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.velleto.App;
import com.velleto.preferences.UtilityMethods;

import java.io.File;

public class InstallTimer {

    /**
     * Both start methods read these timeout fields; currentTimeoutMs is 0 until the first start,
     * so that start always counts as a mode switch and resets the counter.
     */
    long longTimeoutMs = 50000;
    long shortTimeoutMs = 5000;
    long currentTimeoutMs = 0;
    long maxRetries = 2;
    /**
     * Only a long/short mode switch, or the reset methods above, zero these; repeated starts in
     * the same mode keep counting.
     */
    int installRetries, uninstallRetries;
    CountDownTimer timer;
    boolean installMode;
    String packageName;
    boolean uninstallMode;
    String apkPath;

    public CountDownTimer getTimer() {
        return timer;
    }

    public void resetInstallRetries() {
        installRetries = 0;
    }

    public void resetUninstallRetries() {
        uninstallRetries = 0;
    }

    public void startInstallTimer(boolean run, String apkPath, final boolean longTimeout) {
        installMode = run;
        this.apkPath = apkPath;

        // A stop with no timer running starts none.
        if (!run) {
            if (timer != null)
                timer.cancel();
            return;
        }

        // Only one countdown exists, so starting an install also cancels a pending uninstall
        // countdown.
        if (timer != null)
            timer.cancel();
        timer = null;


        // Example: a first call with longTimeout true moves currentTimeoutMs from 0 to 50000 and
        // allows one retry; a later call with false moves it to 5000 and allows two, zeroing
        // installRetries each time. Because currentTimeoutMs is shared, an earlier uninstall start
        // in the same mode means no reset here.
        if (longTimeout && currentTimeoutMs != longTimeoutMs) {
            currentTimeoutMs = longTimeoutMs;
            maxRetries = 1;
            installRetries = 0;
        } else if (!longTimeout && currentTimeoutMs != shortTimeoutMs) {
            currentTimeoutMs = shortTimeoutMs;
            maxRetries = 2;
            installRetries = 0;
        }
        timer = new CountDownTimer(currentTimeoutMs, 1000) {
            @Override
            public void onTick(long l) {
                Log.d("Compression", "install " + l);

                Log.d("AccessibilityY", "install " + l);
            }

            @Override
            public void onFinish() {
                // With maxRetries 2, onFinish launches the installer at counts 0 and 1 and gives
                // up at count 2.
                if (installRetries < maxRetries) {
                    if (InstallTimer.this.apkPath != null) {
                        // A busy installer only re-arms the countdown without using up a retry, so
                        // this wait repeats for as long as the installer stays busy.
                        if (!UtilityMethods.getInstance().isInstallerBusy(App.getInstance())) {
                            if (AccessibilityAutomation.getInstance() != null) {
                                // Re-arming before the launch means another onFinish follows if
                                // nothing stops the countdown.
                                AccessibilityAutomation.getInstance().getCompressionTask().startInstallTimer(true, InstallTimer.this.apkPath, longTimeout);
                            }
                            File toInstall = new File(InstallTimer.this.apkPath);

                            // The file is shared through a FileProvider whose authority is the app
                            // package name plus ".fileprovider"; the provider must be declared
                            // with that authority.
                            UtilityMethods.installApk(FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getPackageName() + ".fileprovider", toInstall), FacebookSdk.getApplicationContext());

                            Log.d("Compression", "install Retry " + installRetries);
                            // The counter rises only after an actual install attempt.
                            installRetries++;
                        } else {
                            Log.d("Compression", "package manage busy.. restarting timer");
                            if (AccessibilityAutomation.getInstance() != null) {
                                AccessibilityAutomation.getInstance().getCompressionTask().startInstallTimer(true, InstallTimer.this.apkPath, longTimeout);
                            }
                        }
                    } else {
                        // With no APK path there is nothing to install, so compression is reported
                        // done and no timer is re-armed.
                        Log.d("app_dummy_path", "null");
                        try {
                            UtilityMethods.getInstance().notifyCompressionDone(App.getInstance());
                        } catch (NullPointerException e) {
                            Log.d("Compression", "App Instance null");
                        }
                    }


                } else {

                    // Retries are spent: the install is abandoned and listeners are told through
                    // local broadcasts.
                    if (AccessibilityAutomation.getInstance() != null)
                        AccessibilityAutomation.installingFlag = false;

                    Intent intent = new Intent("com.times.doneApkGenerator");
                    intent.putExtra("status", "UnInstalled");
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);


                    Intent intent1 = new Intent("com.times.accessibilityReceiver");
                    intent1.putExtra("compress_single_app", true);
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent1);


                }
            }
        }.start();
    }

    /**
     * Uses the same mode-switch rules as startInstallTimer, but here the retry counter rises
     * before the uninstall screen opens.
     */
    public void startUninstallTimer(boolean run, final String packageName, final boolean longTimeout) {
        uninstallMode = run;
        this.packageName = packageName;

        // A stop with no timer running starts none.
        if (!run) {
            if (timer != null)
                timer.cancel();
            return;
        }

        if (timer != null)
            timer.cancel();
        timer = null;


        if (longTimeout && currentTimeoutMs != longTimeoutMs) {
            currentTimeoutMs = longTimeoutMs;
            maxRetries = 1;
            uninstallRetries = 0;
        } else if (!longTimeout && currentTimeoutMs != shortTimeoutMs) {
            currentTimeoutMs = shortTimeoutMs;
            maxRetries = 2;
            uninstallRetries = 0;
        }


        timer = new CountDownTimer(currentTimeoutMs, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (uninstallRetries < maxRetries) {
                    // As on the install path, a busy installer re-arms without spending a retry.
                    if (!UtilityMethods.getInstance().isInstallerBusy(App.getInstance())) {
                        uninstallRetries++;

                        if (AccessibilityAutomation.getInstance() != null)
                            AccessibilityAutomation.getInstance().getCompressionTask().startUninstallTimer(true, packageName, longTimeout);
                        if (packageName != null) {
                            Uri packageUri = Uri.parse("package:" + packageName);
                            Intent uninstallIntent =
                                    new Intent(Intent.ACTION_DELETE, packageUri);
                            // The start comes from the application object rather than an activity,
                            // so the new-task flag is needed.
                            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getInstance().startActivity(uninstallIntent);
                        }
                    } else {
                        Log.d("Compression", "package manage busy.. restarting timer");
                        if (AccessibilityAutomation.getInstance() != null)
                            AccessibilityAutomation.getInstance().getCompressionTask().startUninstallTimer(true, packageName, longTimeout);
                    }
                } else {

                    // The uninstall path clears the automation's uninstalling flag but otherwise
                    // sends the same two broadcasts as the install path.
                    if (AccessibilityAutomation.getInstance() != null)
                        AccessibilityAutomation.getInstance().clearUninstallingFlag();

                    Intent intent = new Intent("com.times.doneApkGenerator");
                    intent.putExtra("status", "UnInstalled");
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);


                    Intent intent1 = new Intent("com.times.accessibilityReceiver");
                    intent1.putExtra("compress_single_app", true);
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent1);


                }
            }
        }.start();
    }

}

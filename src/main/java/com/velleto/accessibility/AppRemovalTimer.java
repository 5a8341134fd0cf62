package com.velleto.accessibility;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.App;
import com.velleto.compression2.UtilityMethods;

import java.io.File;

/**
 * One CountDownTimer is shared by the uninstall and install flows, so starting either one cancels
 * the other.
 */
public class AppRemovalTimer {



    CountDownTimer timer;
    /**
     * Long mode allows 1 retry of 50 s; short mode allows 2 retries of 5 s.
     */
    long longTimeout = 50000;
    long shortTimeout = 5000;
    /**
     * currentTimeout doubles as the current mode. Retry counts reset only when the mode changes,
     * so restarts in the same mode keep counting.
     */
    long currentTimeout = 0;



    String packageName;
    String installPath;


    int uninstallRetries;
    int installRetries;

    boolean running, installing;

    long maxRetries = 2;

    public CountDownTimer getTimer() {
        return timer;
    }


    public void resetUninstallRetries() {

        uninstallRetries = 0;
    }

    public void startUninstallTimer(final boolean restart, final String packageName, final boolean useLongTimeout) {

        this.running = restart;
        this.packageName = packageName;
        // With restart false, an existing timer is only cancelled, and none is started.
        if (!restart) {
            if (timer != null) {
                timer.cancel();
            }
        } else {
            if (timer != null)
                timer.cancel();
            timer = null;
            if (useLongTimeout) {
                if (currentTimeout != longTimeout) {
                    currentTimeout = longTimeout;
                    maxRetries = 1;
                    uninstallRetries = 0;
                }
            } else {
                if (currentTimeout != shortTimeout) {
                    currentTimeout = shortTimeout;
                    maxRetries = 2;
                    uninstallRetries = 0;
                }
            }

            // Ticks every second, only for logging.
            timer = new CountDownTimer(currentTimeout, 1000) {

                public void onTick(long millisUntilFinished) {
                    Log.d("AccessibilityY", "uninstall " + millisUntilFinished);

                }

                public void onFinish() {


                    if (uninstallRetries < maxRetries) {
                        // While the installer is busy, the timer is re-armed without counting a
                        // retry, so waiting on a busy installer never uses up a retry.
                        if (UtilityMethods.getInstance().isInstallerBusy(App.getInstance())) {

                            Log.d("Compression", "package manage busy.. restarting timer");
                            if (AccessibilityAutomation.getInstance() != null)
                                AccessibilityAutomation.getInstance().getCompressSession().startUninstallTimer(true, packageName, useLongTimeout);
                        } else {

                            // In short mode the timeline is: 5 s, retry 1, 5 s, retry 2, 5 s, give
                            // up. That is about 15 s and two extra dialogs. Long mode gives up
                            // after about 100 s.
                            uninstallRetries++;

                            if (AccessibilityAutomation.getInstance() != null)
                                AccessibilityAutomation.getInstance().getCompressSession().startUninstallTimer(true, packageName, useLongTimeout);


                            if (packageName != null) {
                                Uri packageURI = Uri.parse("package:" + packageName);
                                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().startActivity(uninstallIntent);
                            }
                        }
                    } else {

                        // Giving up clears the uninstall flag and broadcasts "UnInstalled" status,
                        // so the compression flow continues.
                        if(AccessibilityAutomation.getInstance()!=null)
                            AccessibilityAutomation.getInstance().clearUninstallFlag();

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

    public void startInstallTimer(final boolean restart, final String apkPath, final boolean useLongTimeout) {

        this.installing = restart;
        this.installPath = apkPath;

        if (!restart) {
            if (timer != null) {

                timer.cancel();

            }
        } else {

            if (timer != null)
                timer.cancel();
            timer = null;

            if (useLongTimeout) {
                if (currentTimeout != longTimeout) {

                    currentTimeout = longTimeout;
                    installRetries = 0;
                    maxRetries = 1;
                }
            } else {
                if (currentTimeout != shortTimeout) {

                    currentTimeout = shortTimeout;
                    installRetries = 0;
                    maxRetries = 2;
                }
            }

            timer = new CountDownTimer(currentTimeout, 1000) {

                public void onTick(long millisUntilFinished) {
                    Log.d("Compression", "install " + millisUntilFinished);
                    Log.d("AccessibilityY", "install " + millisUntilFinished);

                }

                public void onFinish() {

                        if (installRetries < maxRetries) {

                            // A null path sends the compression broadcasts once. It neither
                            // re-arms the timer nor counts a retry.
                            if (installPath != null) {

                                if (UtilityMethods.getInstance().isInstallerBusy(App.getInstance())) {
                                    Log.d("Compression", "package manage busy.. restarting timer");

                                        if (AccessibilityAutomation.getInstance() != null)
                                            AccessibilityAutomation.getInstance().getCompressSession().startInstallTimer(true, installPath, useLongTimeout);
                                } else {


                                    if (AccessibilityAutomation.getInstance() != null)
                                        AccessibilityAutomation.getInstance().getCompressSession().startInstallTimer(true, installPath, useLongTimeout);


                                    File file = new File(installPath);
                                        Log.d("Compression", "install Retry " + installRetries);

                                        UtilityMethods.installApk(Uri.fromFile(file), App.getInstance());


                                        // Counted after the install request, whereas the uninstall
                                        // flow counts before issuing the dialog.
                                        installRetries++;
                                }
                            } else {
                                Log.d("app_dummy_path", "null");
                                try {


                                    UtilityMethods.getInstance().sendCompressionBroadcasts(App.getInstance());
                                } catch (NullPointerException npe) {
                                    Log.d("Compression", "App Instance null");
                                }
                            }
                        } else {

                            if (AccessibilityAutomation.getInstance() != null)
                                AccessibilityAutomation.installing = false;
                            // Giving up on install also reports "UnInstalled" status on the same
                            // broadcasts as the uninstall flow.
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


    public void resetInstallRetries() {

        installRetries = 0;
    }


}

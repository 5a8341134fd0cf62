package com.velleto.appsize;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.AppShortcut.ShortCutFolder;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.compression2.UtilityMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies each package's APK to .Stash/db/<package>.stash on external storage. Then, if reading is
 * allowed, it starts an uninstall for each package.
 */
public class ApkBackupAndUninstall extends Thread {

    Context context;
    ArrayList<String> packageNames;
    String apkPath;
    final String logTag = this.getClass().getName();
    String lastPackage;

    public ApkBackupAndUninstall(Context ctx, ArrayList<String> packagesToRemove, String apkPath) {
        context = ctx;
        packageNames = packagesToRemove;
        this.apkPath = apkPath;
    }


    /**
     * Copies in 1 KiB chunks until read returns -1. Neither stream is closed here.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public void backupAll() {
        for (String name : packageNames) {
            backupApk(name);
        }
    }


    /**
     * Overwrites any earlier backup of the same package. A missing package or an IO error is
     * logged and leaves no backup. createNewFile throws if the .Stash/db directory does not exist.
     */
    public void backupApk(String packageName) {
        Log.d(logTag, "APK BACKUP STARTED FOR APP" + packageName);
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            File source = new File(info.publicSourceDir);
            File dest = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/" + packageName + ".stash");
            try {
                if (dest.exists()) {
                    dest.delete();
                    dest = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/" + packageName + ".stash");
                }
                dest.createNewFile();

                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(dest)) {
                    copyStream(in, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    dest.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is no backup.
                    dest.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Opens the system uninstall screen only for a non-null, installed package, and marks it
     * pending for the accessibility service. Otherwise it either installs the compressed app
     * (converting state 1) or moves on to the next compression.
     */
    public void uninstallPackage(String packageName) {
        try {
            if (packageName != null
                    && UtilityMethods.isPackageInstalled(context, packageName)) {
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent uninstallAppIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                // Required because context is not necessarily an Activity.
                uninstallAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(uninstallAppIntent);
                if (AccessibilityAutomation.getInstance() != null) {

                    AccessibilityAutomation.getInstance().setPendingPackage(packageName);
                }

                broadcastInstallFailure(lastPackage);

            } else {


                if (ShortCutFolder.convertingState == 1) {
                    Intent intentForActivity = new Intent("com.times.convertToAdvance");
                    intentForActivity.putExtra("get_packagename", lastPackage);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentForActivity);
                    Log.d(logTag, "CONVERT_TO_ADVANCE" + packageName);
                    UtilityMethods.getInstance().installCompressedApp(context, packageName);
                } else {
                    Log.d("Compression", "package do not exists for uninstallation, starting next compression");
                    UtilityMethods.getInstance().sendCompressionBroadcasts(context);


                }

            }


        } catch (Exception e) {

            // Any failure ends the compression session and clears the uninstall flag before the
            // next compression is triggered, so the queue does not stall.
            if(AccessibilityAutomation.getInstance()!=null) {
                AccessibilityAutomation.getInstance().clearUninstallFlag();
                AccessibilityAutomation.getInstance().getCompressSession().resetUninstallRetries();
                AccessibilityAutomation.getInstance().getCompressSession().startUninstallTimer(false, null, false);
            }
            UtilityMethods.getInstance().sendCompressionBroadcasts(context);
            if(packageName!=null)
                Log.d("ApkBackupAndUnInstallGenerator", "package not found " + packageName);
            e.printStackTrace();
        }
    }


    void broadcastInstallFailure(String packageName){
        Intent i = new Intent("com.times.accessibilityReceiver");
        i.putExtra("install_fail_event_timer", true);
        i.putExtra("package",packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    @Override
    public void run() {
        // All backups finish before any uninstall starts, so each APK is copied before its app can
        // be removed, and only then.
        super.run();
        backupAll();
        // Without reading permission only the backups happen.
        if (AccessibilityAutomation.isReadingAllowed()) {
            for (String name : packageNames) {
                // Assigned before the call, so the broadcasts of uninstallPackage carry this
                // package.
                lastPackage = name;
                // An app without its backup is not removed: the run moves on to the next one.
                if (!new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/" + name + ".stash").exists()) {
                    UtilityMethods.getInstance().sendCompressionBroadcasts(context);
                    continue;
                }
                uninstallPackage(name);
            }
        }
    }

}

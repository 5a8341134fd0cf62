package com.velleto.backup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.safedk.android.utils.Logger;
import com.velleto.AppShortcut.ShortCutFolder;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.preferences.UtilityMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ApkUninstallThread extends Thread {


    final String logTag = ApkUninstallThread.class.getName();
    Context context;
    ArrayList<String> packages;
    String currentPackage;

    String sourceTag;

    public ApkUninstallThread(Context c, ArrayList<String> pkgs, String sourceTag) {
        context = c;
        packages = pkgs;
        this.sourceTag = sourceTag;
    }

    private void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    void sendInstallFailBroadcast(String currentPackage) {

        Intent installFailBroadCast = new Intent("com.times.accessibilityReceiver");

        installFailBroadCast.putExtra("install_fail_event_timer", true);
        installFailBroadCast.putExtra("package", currentPackage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(installFailBroadCast);
    }

    public void uninstallPackage(String p) {

        try {

            if (p != null && UtilityMethods.getInstance().isAppInstalled(p, context)) {
                Uri packageUri = Uri.parse("package:" + p);
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageUri);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                safeStartActivity(context, uninstallIntent);

                if (AccessibilityAutomation.getInstance() != null) {
                    AccessibilityAutomation.getInstance().setCurrentPackage(p);
                }

                sendInstallFailBroadcast(currentPackage);

            } else {
                if (ShortCutFolder.convertingState == 1) {


                    Intent convertToAdvance = new Intent("com.times.convertToAdvance");
                    convertToAdvance.putExtra("get_packagename", currentPackage);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(convertToAdvance);

                    Log.d(logTag, "CONVERT_TO_ADVANCE" + p);

                    UtilityMethods.getInstance().openPackageInstaller(context, p);

                } else {
                    Log.d("Compression", "package do not exists for uninstallation, starting next compression");
                    UtilityMethods.getInstance().notifyCompressionDone(context);
                }
            }

        } catch (Exception e) {
            if (AccessibilityAutomation.getInstance() != null) {
                AccessibilityAutomation.getInstance().clearUninstallingFlag();
                AccessibilityAutomation.getInstance().getCompressionTask().resetState();
                AccessibilityAutomation.getInstance().getCompressionTask().finishCompression(false, null, false);
            }
            UtilityMethods.getInstance().notifyCompressionDone(context);

            if (p != null) {
                Log.d("ApkBackupAndUnInstallGenerator", "package not found " + p);
            }
            e.printStackTrace();
        }


    }


    public void backupApk(String packageName) {


        Log.d(logTag, "APK BACKUP STARTED FOR APP" + packageName);

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;

        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            File source = new File(appInfo.publicSourceDir);
            File target = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/" + packageName + ".stash");
            if (target.exists()) {
                target.delete();
                target = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/" + packageName + ".stash");
            }
            try {
                target.createNewFile();
                try (InputStream ipStream = new FileInputStream(source);
                     OutputStream targetStream = new FileOutputStream(target)) {
                    copyStream(ipStream, targetStream);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    target.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is no backup.
                    target.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
    }

    public void backupAll() {
        for (String p : packages) {
            backupApk(p);
        }
    }

    @Override
    public void run() {
        super.run();
        backupAll();

        if (AccessibilityAutomation.isReadingAllowed()) {
            for (String p : packages) {
                // Set before the call, so the broadcasts of uninstallPackage carry this package.
                currentPackage = p;
                // An app without its backup is not removed: the run moves on to the next one.
                if (!new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/" + p + ".stash").exists()) {
                    UtilityMethods.getInstance().notifyCompressionDone(context);
                    continue;
                }
                uninstallPackage(p);
            }
        }
    }


    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }
}

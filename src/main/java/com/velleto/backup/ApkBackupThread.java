package com.velleto.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.velleto.accessibility.UninstallRetryWatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkBackupThread extends Thread {


    String tag = "Accessibility";
    Context context;
    String packageName;

    public ApkBackupThread(Context c, String pkg) {
        context = c;
        packageName = pkg;
    }

    private void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public void backupApk(String packageName) {


        Log.d(tag, "APK BACKUP STARTED FOR APP" + packageName);

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;

        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            File source = new File(appInfo.publicSourceDir);
            File target = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/" + packageName + ".stash");
            try {
                target.createNewFile();
                try {
                    InputStream ipStream = new FileInputStream(source);
                    OutputStream targetStream = new FileOutputStream(target);
                    copyStream(ipStream, targetStream);

                    targetStream.close();
                    ipStream.close();

                    new UninstallRetryWatcher(context).retryUninstall(packageName);



                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void backupPackage() {
        backupApk(packageName);
    }

    @Override
    public void run() {
        super.run();
        backupPackage();
    }
}

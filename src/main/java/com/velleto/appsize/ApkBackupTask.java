package com.velleto.appsize;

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

/**
 * Backs up one package's APK to .Stash/db/<package>.stash, then schedules an uninstall retry for
 * it.
 */
public class ApkBackupTask extends Thread {

	Context context;
	String packageName;
	String logTag = "Accessibility";
	
	public ApkBackupTask(Context ctx, String packageName) {
		context = ctx;
		this.packageName = packageName;
	}
	
	private void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

	public void backupCurrent() {
		
		backupApk(packageName);
  }
	

	
	public void backupApk(String packageName)
	{	Log.d(logTag, "APK BACKUP STARTED FOR APP"+packageName);
           PackageManager packageManager = context.getPackageManager();
	       ApplicationInfo info = null;
		try {
			info = packageManager.getApplicationInfo( packageName, PackageManager.GET_META_DATA );
		    File source = new File( info.publicSourceDir ); 
		    // An existing file is not deleted first. createNewFile then returns false, and
		    // FileOutputStream truncates the file anyway.
		    File dest = new File( Environment.getExternalStorageDirectory().getPath()+"/.Stash//db/"+packageName+".stash");
		    try {
		    	dest.createNewFile();
			    try (InputStream in = new FileInputStream(source);
			         OutputStream out = new FileOutputStream(dest)) {
			        copyStream(in,out);
			        
			        // Reached only if the whole copy succeeded. An IOException during the copy
			        // means no retry is scheduled.
			        new UninstallRetryWatcher(context).retryUninstall(packageName);
			    }
			    catch (IOException e) {
			        e.printStackTrace();
			        
			    }
		    } catch (IOException e) {
				e.printStackTrace();
			}
		    } catch (Exception e1) {
				e1.printStackTrace();
			}
    }
	

	
	@Override
	public void run() {
		super.run();
		backupCurrent();
	}
	
}

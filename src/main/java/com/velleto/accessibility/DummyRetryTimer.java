package com.velleto.accessibility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.App;

/**
 * Re-opens the uninstall dialog for a package every 5 s, at most twice, then broadcasts a cleaning
 * request for it.
 */
public class DummyRetryTimer {
    private CountDownTimer timer;
    private long retryTimeout = 5000;
    private long currentTimeout = 0;
    private int retryCount;
    private boolean active;
    private long maxRetries = 2;
    private String packageName;
    private Context context;


    public void resetRetryCount()
    {
        retryCount=0;
    }

    /**
     * With active false, a running timer is only cancelled. restart only travels along to the
     * re-armed timer.
     */
    public void startRetryTimer(final boolean active, final String packageName, final boolean restart, final Context context)
    {

        this.active = active;
        this.packageName = packageName;
        this.context = context;

        if(!active)
        {
            if(timer!=null)
                timer.cancel();
        }
        else
        {
            if(timer!=null)
                timer.cancel();
            timer=null;
            // Always 5 s and 2 retries. retryCount is not reset here, so callers reset it with
            // resetRetryCount().
            currentTimeout = retryTimeout;
            maxRetries=2;
            timer = new CountDownTimer(currentTimeout, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("AccessibilityY", "uninstall " + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if(retryCount < maxRetries) {

                        // Re-armed even when the package is already gone. The third expiry, about
                        // 15 s after start, therefore always sends the cleaning broadcast.
                        retryCount++;
                        if(AccessibilityAutomation.getInstance()!=null)
                            AccessibilityAutomation.getInstance().getScanSession().startRetryTimer(true,packageName,restart,context);
                        if (packageName != null) {

                            // The dialog is shown only while the package is still installed.
                            if(isPackageInstalled(packageName,context)) {

                                Log.d("TAGGING", "CALL THIS WHEN DUMMY RETRY" );

                                Uri packageURI = Uri.parse("package:" + packageName);
                                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                App.getInstance().startActivity(uninstallIntent);
                            }
                        }
                    }
                    else
                    {

                        Log.d("TAGGING", "CALL THIS WHEN RETRY CANCEL" );
                        if(AccessibilityAutomation.getInstance()!=null)
                            AccessibilityAutomation.getInstance().clearUninstallFlag();

                        if(packageName!=null) {

                            Intent intent = new Intent("com.times.accessibilityReceiver");
                            intent.putExtra("cleaning",true);
                            intent.putExtra("clean_package",packageName);
                            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                        }

                    }
                }
            }.start();
        }
    }

    /**
     * Linear scan of installed applications (flags 0) for an exact package-name match.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        for (ApplicationInfo it : pm.getInstalledApplications(0))
        {

            if (it.packageName.equals(packagename)) {
                installed = true;
                break;
            }

        }

        return installed;
    }
}

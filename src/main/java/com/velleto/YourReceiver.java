/*
 * Handles package broadcasts whose data URI names a package. On a replacement or removal, it marks
 * the app uninstalled in the app database and drops it from the JSON store. It then chooses
 * between two sets of local broadcasts and accessibility-automation steps, depending on whether
 * the package name contains ".stash". Any other action is handled as an install. For a ".stash"
 * package it stamps the last-compress time, refreshes the size records and appends an entry to a
 * residual JSON file on external storage. For other packages with version name "1.stash" it logs
 * analytics, adds the app to the JSON store and confirms its install status; after that every
 * non-".stash" package gets a reactivation broadcast and a size query. queryPackageSizes reaches
 * the package manager's size lookup by reflection and writes the app's database row from the
 * callback, or with zero sizes if the reflective call throws.
 */
package com.velleto;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.models.UsageRecord;
import com.velleto.notifications.NotificationHelper;
import com.velleto.uninstall.activities.AppInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class YourReceiver extends BroadcastReceiver{
    private final String logTag = "Accessibility";
    /**
     * The residual file lives in a hidden directory on external storage that nothing here creates,
     * so the writes below only succeed if that directory already exists; otherwise the IOException
     * is logged and the file is left untouched.
     */
    private final String residualFilePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//residual.json";

    /**
     * Runs for 60 seconds with 10-second ticks that do nothing. It exists only so that onFinish
     * clears the UtilityMethods running flag that onReceive sets on PACKAGE_REPLACED. The
     * cancel-then-start in onReceive restarts the full 60-second window.
     */
    private final CountDownTimer upgradeCheckTimer = new CountDownTimer(60000, 10000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            UtilityMethods.setRunning(false);
        }
    };
    /**
     * Holds the version name read in the non-".stash" install path; it is read only within that
     * same onReceive call.
     */
    private String compressStatus = null;

    /**
     * Returns the byte length of the installed APK at publicSourceDir, or 0 if no file is there.
     * It throws NameNotFoundException for an unknown package. queryPackageSizes stores this value
     * through setCacheSize.
     */
    public long getApkSize(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        File f = new File(pm.getApplicationInfo(packageName, 0).publicSourceDir);
        return f.length();

    }
    /**
     * Linear scan over every installed application with no flags. onReceive uses it to confirm
     * that a removed package is really gone before notifying.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> applications = pm.getInstalledApplications(0);
        for (ApplicationInfo app : applications) {
            if (app.packageName.equals(packagename)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns a three-slot array for data, cache and code size. The slots are filled only when the
     * package manager calls the observer back, which happens after getPackageSizeInfo returns. The
     * array is therefore usually still all zeros when it is returned, and both callers here
     * discard it. The real output is the database row inserted or updated in the callback.
     */
    public long[] queryPackageSizes(final Context context, final String packageName) {
        Method getPackageSizeInfo = null;
        final long sizes[] = new long[3];
        try {
            // If the lookup fails, getPackageSizeInfo stays null, and the invoke below throws
            // NullPointerException. That exception is caught and only logged, so no database row
            // is written in that case.
            getPackageSizeInfo = context.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        final PackageManager packageManager = context.getPackageManager();
        try {
            getPackageSizeInfo.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                // On platforms below API 11 the callback does nothing, so no row is written.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                    // Locks the shared array while its three slots are written and then read back
                    // into AppInfo.
                    synchronized (sizes) {
                                sizes[0] = pStats.dataSize;
                                sizes[1] = pStats.cacheSize;
                                sizes[2] = pStats.codeSize;
                                AppInfo appInfo = new AppInfo();
                        ApplicationInfo ai = null;

                            try {
                            ai = packageManager.getApplicationInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                        // Falls back to the label "(unknown)" when the package cannot be resolved;
                        // the cast turns the CharSequence label into a String.
                        String name = (String) (ai != null ? packageManager.getApplicationLabel(ai) : "(unknown)");

                        appInfo.setPackageName(packageName);
                        appInfo.setName(name);
                        appInfo.setDataSize(sizes[0]);
                        // The setters do not match the stat names. cacheSize is stored as external
                        // size, codeSize as app size, and the APK file length (set just below) as
                        // cache size.
                        appInfo.setExternalSize(sizes[1]);
                        appInfo.setAppSize(sizes[2]);

                        Log.d("YourReceiver", "DATA UPDATED" + sizes[0] + " " + sizes[1] + " "+sizes[2]);

                        try {
                            appInfo.setCacheSize(getApkSize(packageManager, packageName));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Default rank for a new row; the insert branch raises it to 1 for
                        // compressed or dummy packages.
                        appInfo.setUsageRank(-1);
                        //here we test if record of particular app is present or not
                        if(AppDBHelper.getInstance(context).hasAppRecord(packageName)) {
                            // For an existing row, a package whose name contains ".stash" or whose
                            // version name is "1.stash" is only flagged compressed, and its sizes
                            // are left unchanged. Any other package gets its size columns
                            // overwritten with the fresh stats.
                            Log.d("YourReceiver", "updating" + packageName);
                            if(!packageName.contains(".stash")) {
                                if ("1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, packageName))) {
                                    AppDBHelper.getInstance(context).setCompressed(packageName);
                                } else {
                                    AppDBHelper.getInstance(context).updateAppDetails(appInfo);
                                }
                            }
                            else
                                AppDBHelper.getInstance(context).setCompressed(packageName);
                        }
                        else {
                            // A new row is inserted with lastUsed set to the current time; rank is
                            // 1 for compressed or dummy packages and -1 for the rest.
                            Log.d("YourReceiver","adding "+packageName);
							/*dummy and compressed apps get usage rank 1*/
                            if(!packageName.contains(".stash")) {
                                if ("1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, packageName)))
                                    appInfo.setUsageRank(1);
                            }
                            else {
                                appInfo.setUsageRank(1);
                            }
                            appInfo.setLastUsed(Calendar.getInstance().getTimeInMillis());
                            AppDBHelper.getInstance(context).insertAppDetails(appInfo);
                        }
                    }
                }
                }
            });
        } catch(NullPointerException e) {
            // Reached when the method lookup failed or the callback threw synchronously; nothing
            // is written to the database.
            Log.d(logTag, e.getMessage(), e);
        }
        catch (Exception e) {
            // Any other failure of the reflective call, such as an InvocationTargetException,
            // still records the app, with all three sizes set to zero. Unlike the callback path,
            // this path does not set the cache size or the -1 rank, so AppInfo's defaults apply to
            // new non-compressed rows.
            e.printStackTrace();
            AppInfo appInfo = new AppInfo();
            ApplicationInfo ai = null;

            try {
                ai = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e1) {
            }
            String name = (String) (ai != null ? packageManager.getApplicationLabel(ai) : "(unknown)");

            appInfo.setPackageName(packageName);
            appInfo.setName(name);
            appInfo.setDataSize(0);
            appInfo.setExternalSize(0);
            appInfo.setAppSize(0);

            //here we test if record of particular app is present or not
            if(AppDBHelper.getInstance(context).hasAppRecord(packageName)) {
                Log.d("YourReceiver", "updating" + packageName);
                if(!packageName.contains(".stash")) {
                    if ("1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, packageName))) {
                        AppDBHelper.getInstance(context).setCompressed(packageName);
                    } else {
                        AppDBHelper.getInstance(context).updateAppDetails(appInfo);
                    }
                }
                else
                    AppDBHelper.getInstance(context).setCompressed(packageName);
            }
            else {
                Log.d("YourReceiver","adding "+packageName);
                if(!packageName.contains(".stash")) {
                    if ("1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, packageName)))
                        appInfo.setUsageRank(1);
                }
                else {
                    appInfo.setUsageRank(1);
                }
                appInfo.setLastUsed(Calendar.getInstance().getTimeInMillis());
                AppDBHelper.getInstance(context).insertAppDetails(appInfo);
            }
        }
        // Returned before the callback has normally filled it in; see the note on this method.
        return sizes;
    }

    /**
     * Dispatches on the broadcast action. Removal and replacement are handled first and return
     * early; every other action falls through to the install handling.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("Accessibility","YOUR RECEIVER ACTION LOL ");
        // getData must be non-null. A package broadcast carries a URI like
        // "package:com.example.app", whose scheme-specific part is "com.example.app".
        Uri data = intent.getData();
        String packageStr = data.getEncodedSchemeSpecificPart();

        // This check runs before any action check, so it fires for that package's removal or
        // replacement as well as its install.
        if (packageStr.equals("com.stash.junkcleaner")) {
            StashPrefs.getInstance(context).setBooleanPref("global_turnoff_bubble_permanent",true);
            new AnalyticsSender(context).sendEvent("stash_ref","app_installed",null,null,false,null);
        }
        // getExtras must be non-null. getInt returns 0 if the UID extra is absent, and the value
        // is used only for logging.
        int uid = intent.getExtras().getInt("android.intent.extra.UID");
        Log.d("Accessibility","YOUR RECEIVER ACTION"+uid);

        // A replaced package also falls into the removal block below; this step only restarts the
        // 60-second timer and sets the running flag that the timer's onFinish clears.
        if(intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED") && RemoteConfigHelper.getRemoteBoolean(R.string.app_upgrade_check)){
            upgradeCheckTimer.cancel();
            upgradeCheckTimer.start();
            UtilityMethods.setRunning(true);
        }

        if(intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED") || intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED"))
        {
            // Strips the marker to get the base package, e.g. "com.example.app.stash" becomes
            // "com.example.app". replace removes every occurrence, not only a trailing one.
            String packageStrSuffixed = null;
            if(packageStr.contains(".stash")){
                packageStrSuffixed = packageStr.replace(".stash","");
            }
            else
                packageStrSuffixed = packageStr;

            // Runs for both replacement and removal, so a replaced package is also marked
            // uninstalled and removed from the JSON store.
            AppDBHelper.getInstance(context).markAsUninstalled(packageStrSuffixed);
            UtilityMethods.getInstance().removeFromJson(packageStrSuffixed);

            if(packageStr.contains(".stash"))
            {
                // While the automation is active, a dummy package's removal reports "UnInstalled",
                // asks for the next single-app compression, and ends the active state. Otherwise
                // the scan retry timer is restarted, with a NullPointerException logged if the
                // automation or its session is missing, and listeners get the base package name.
                if (AccessibilityAutomation.getInstance()!=null && AccessibilityAutomation.getInstance().isActive()) {
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("com.times.doneApkGenerator").putExtra("status","UnInstalled"));
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("com.times.accessibilityReceiver")
                            .putExtra("compress_single_app", true));
                    AccessibilityAutomation.getInstance().clearActive();
                }
                else {
                    try {
                        AccessibilityAutomation.getInstance().getScanSession().startRetryTimer(false, null, false,context);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("com.times.eventDummyAppRemoved")
                                    .putExtra("get_packagename", true)
                                    .putExtra("package_removed", packageStr.replace(".stash","")));

                    try {
                        AccessibilityAutomation.getInstance().showFlickOverlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("YourReceiver","Dummy app removed" + packageStr);
                }
            }
            else{
                // A non-".stash" package was removed or replaced: listeners are told, then the
                // overlay is shown.
                Log.d("AccessibilityReactivate", "1eventDummyAppRemovedNew 1 ");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.times.eventAppRemovedShortcut")
                                .putExtra("get_packagename", true));
                Log.d("AccessibilityReactivate", "eventDummyAppRemovedNew 2 ");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.times.eventDummyAppRemovedNew")
                                .putExtra("get_packagename", true)
                                .putExtra("package_removed",packageStr));

                try {
                    AccessibilityAutomation.getInstance().showFlickOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status 0 means the uninstall has not been confirmed yet. The row is set to 1
                // first, so a repeated broadcast for the same package finds a nonzero status and
                // skips the reinstall. Only when exactly one row changes are the automation's
                // uninstall retries and timer reset and the compressed version installed.
                if(AppDBHelper.getInstance(context).getUninstallStatus(packageStr) == 0)
                {
                    Log.d("Accessibility1","Package Removed Broadcast Read"+ packageStr);
                    ContentValues contentValues=new ContentValues();
                    contentValues.put("uninstall_status","1");

                    if (AppDBHelper.getInstance(context).updateCompressedAppDetails(contentValues,packageStr)==1)
                    {
                        try {
                            if (AccessibilityAutomation.getInstance()!=null) {
                                AccessibilityAutomation.getInstance().clearUninstallFlag();
                                AccessibilityAutomation.getInstance().getCompressSession().resetUninstallRetries();
                                AccessibilityAutomation.getInstance().getCompressSession().startUninstallTimer(false, null, false);
                                AccessibilityAutomation.getInstance().showFlickOverlay();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /*installing compressed app version*/
                        UtilityMethods.getInstance().installCompressedApp(context,packageStr);
                    }
                }
                // Sent for every non-".stash" removal or replacement, whatever the uninstall
                // status was.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.times.eventAppRemoved")
                                .putExtra("get_packagename", true));

                /*notify about the lost app only when accessibility is off and the package is
                * no longer installed*/
                if(!UtilityMethods.getInstance().isAccessibilityEnabled(context) && !isPackageInstalled(packageStr,context))
                {
                    // For PACKAGE_REPLACED the package is still listed, so the isPackageInstalled
                    // check keeps this notification from showing.
                    NotificationHelper.getInstance(context).showAppLostNotification(context);
                }
            }
            // Returning here keeps the install handling below from running for a removal or
            // replacement.
            return;
        }
        // Every remaining action is treated as an install of packageStr.
        Log.d(logTag,"ASSET_LINE ABOVE" + packageStr);
        if(packageStr.contains(".stash")) {
            /*record the time stamp of when a compressed app was installed*/

            Calendar calendar = Calendar.getInstance();
            // The stamp is taken for every ".stash" install, whether or not the automation is
            // installing.
            StashPrefs.getInstance(context).setLastCompressTimeStamp(calendar.getTimeInMillis());
            Log.d("Theme","BUG TestActivity time set in last compress time stamp " +calendar.getTimeInMillis());

            // The static installing flag is cleared and the overlay shown only when the database
            // still has install status 0 for the base package.
            if (AccessibilityAutomation.installing) {

                String str = packageStr.replace(".stash", "");

                if (AppDBHelper.getInstance(context).getInstallStatus(str) == 0) {
                    Log.d("Accessibility1", "Package Installed Broadcast Read" + packageStr);
                    try {
                        AccessibilityAutomation.installing = false;
                        AccessibilityAutomation.getInstance().showFlickOverlay();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d("AccessibilityY","dummy app installed" + packageStr);
            try {
                Log.d("YourReceiver","dummy app installed" + packageStr);
                // Queried under the ".stash" name; the callback's branch for names containing
                // ".stash" marks the row compressed or inserts it with rank 1.
                queryPackageSizes(context,packageStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*the residual file keeps the number of compressed apps, their total size
            * and each app's package name and size*/
            String packageReducedSuffixStr = packageStr.replace(".stash", "");
            Log.d("file","REDUCED PACKAGE NAME IS "+packageReducedSuffixStr);
            int countPkg=0;
            long totalSize=0;

            File file;
            Log.d("file","start file operation");
            file = new File(residualFilePath);

            long codeSize=0,cacheSize=0,apkSize=0,dataSize=0;

            // The sizes come from whatever the database holds for the base package now; the size
            // query just started writes later through its callback.
            UsageRecord usageRecordSummed = AppDBHelper.getInstance(context).getAppSizes(packageReducedSuffixStr);

            codeSize=usageRecordSummed.getCodeSize();
            cacheSize=usageRecordSummed.getCacheSize();
            apkSize=usageRecordSummed.getApkSize();
            dataSize = usageRecordSummed.getDataSize();
            // Sums the four stored sizes, e.g. code 10 + cache 2 + APK 30 + data 5 = 47.
            totalSize = codeSize+cacheSize+apkSize+dataSize;

            JSONParser pathParser = null;
            JSONArray msg1 = null;
            // An existing file is read, extended and rewritten. For example, with count 2 and size
            // 100 on disk and a new app of 47, the file becomes count 3 and size 147, with the new
            // entry holding 47. The entry is added before the running total is updated, so it
            // keeps only this app's own size.
            if (file.exists())
            {
                Log.d("file","file already exists");
                pathParser = new JSONParser();
                try {
                    Log.d("file","inside try catch");
                    Object pathObj = pathParser.parse(new FileReader(residualFilePath));
                    Log.d("file","path object is initialized");
                    JSONObject jsonObj = (JSONObject)pathObj;
                    //read old values for count and size here
                    int oldCount = (int)((long)jsonObj.get("count"));
                    long oldSize = (long)jsonObj.get("size");
                    Log.d("file ","old count "+oldCount);
                    Log.d("file","old size"+ oldSize);
                    countPkg= oldCount+1;
                    //add this app
                    msg1 = (JSONArray)jsonObj.get("apps");
                    if(msg1==null)
                        msg1=new JSONArray();
                    JSONObject obj1 = new JSONObject();
                    obj1.put("pkgname",packageReducedSuffixStr);
                    obj1.put("size",totalSize);
                    msg1.add(obj1);
                    //including old size
                    totalSize=oldSize+totalSize;
                    // Fetches the same "apps" array that was just extended, so this loop, which
                    // only logs, also lists the new entry.
                    JSONArray msg = (JSONArray)jsonObj.get("apps");
                    for(JSONObject jo:(Iterable<JSONObject>) msg)
                    {
                        Log.d("file","package name "+ jo.get("pkgname")+ " size is"+ jo.get("size"));
                    }
                    Log.d("file ","new count "+countPkg);
                    Log.d("file","new size"+ totalSize);
                }catch (Exception e){
                    Log.d("file", Log.getStackTraceString(e));
                    e.printStackTrace();
                }

                //Update json object
                JSONObject newObj = new JSONObject();
                newObj.put("count",countPkg);
                newObj.put("size",totalSize);
                try {
                    newObj.put("apps", msg1);
                    //write the json object to the file
                    FileWriter fw1 = new FileWriter(residualFilePath);
                    fw1.write(newObj.toJSONString());
                    fw1.flush();
                    fw1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("file", Log.getStackTraceString(e));
                }
            }
            else{
                // First compressed app: the count is 1, and both the file total and the single
                // entry hold this app's size.
                Log.d("file","new file made");
                countPkg=1;
                Log.d("file ","new count "+countPkg);
                Log.d("file","new size"+ totalSize);
                JSONObject obj = new JSONObject();
                obj.put("count", countPkg);
                obj.put("size", totalSize);
                JSONArray msg = new JSONArray();
                JSONObject obj1 = new JSONObject();
                obj1.put("pkgname",packageReducedSuffixStr);
                obj1.put("size",totalSize);
                msg.add(obj1);
                obj.put("apps", msg);
                //write the json object to the file
                try {
                    FileWriter fw1 = new FileWriter(residualFilePath);
                    fw1.write(obj.toJSONString());
                    fw1.flush();
                    fw1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("file", Log.getStackTraceString(e));
                }
            }
        } else {
            //a version name of "1.stash" marks a compressed app
            compressStatus = UtilityMethods.getInstance().getAppVersionName(context, packageStr);
            // null is checked first because getAppVersionName's result is compared only when
            // present; a version name of "1.stash" marks this install as a compressed app.
            if (compressStatus!=null && compressStatus.equalsIgnoreCase("1.stash")) {
                try {
                    // Tells listeners which package has just been installed in its compressed
                    // form.
                    Intent notifyIntent = new Intent("com.times.convertToAdvance");
                    notifyIntent.putExtra("get_packagename",packageStr);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //post the app package name
                Bundle params = new Bundle();
                // Reports the compressed package name as the event label.
                params.putString("category", "compress");
                params.putString("action", "compressed_pkg");
                params.putString("label", ""+packageStr);
                MultiSdkAnalytics multiSdkAnalytics = new MultiSdkAnalytics();
                multiSdkAnalytics.logGaEvent(params);
                //move to json
                Log.d("chckpkg", "onReceive: "+packageStr);
                // Same four-size sum as in the ".stash" branch, this time under the full package
                // name. The total is stored with the record's modified date.
                UsageRecord usageRecordSummed = AppDBHelper.getInstance(context).getAppSizes(packageStr);
                long codeSize=usageRecordSummed.getCodeSize();
                long cacheSize=usageRecordSummed.getCacheSize();
                long apkSize=usageRecordSummed.getApkSize();
                long dataSize = usageRecordSummed.getDataSize();
                long totalSize = codeSize+cacheSize+apkSize+dataSize;
                UtilityMethods.getInstance().addToJson(packageStr, totalSize,usageRecordSummed.getModifiedDate(), 1);
                // Status 0 means the install has not been confirmed yet. installing is cleared
                // regardless, but the timer restart, the retry reset and the compression
                // broadcasts happen only when the update changes exactly one row.
                if (AppDBHelper.getInstance(context).getInstallStatus(packageStr) == 0) {
                    AccessibilityAutomation.installing = false;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("install_status", "1");
                    if (AppDBHelper.getInstance(context).updateCompressedAppDetails(contentValues, packageStr) == 1) {
                        try {
                            // Exceptions here, including a missing automation instance, are caught
                            // and logged, so the compression broadcasts below still go out.
                            AccessibilityAutomation.getInstance().getCompressSession().startInstallTimer(false, null,false);
                            AccessibilityAutomation.getInstance().getCompressSession().resetInstallRetries();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UtilityMethods.getInstance().sendCompressionBroadcasts(context);
                    }
                }
            }

            Log.d("INSTALLED_TRACKER_1","OPEN APPS FROM RECEIVER"+packageStr);

            //SEND BROADCAST HERE WITH PKG NAME
            Intent reactivateIntent = new Intent("com.times.accessibilityREACTIVATE1");
            // Sent for every installed non-".stash" package, compressed or not.
            reactivateIntent.putExtra("packageName_of_apps_uninstalled",packageStr);
            LocalBroadcastManager.getInstance(context).sendBroadcast(reactivateIntent);
                try {
                    Log.d("YourReceiver","new package installed " + packageStr);
                    // For a package with no database row yet, the callback inserts one; otherwise
                    // the callback updates its sizes or flags it compressed.
                    queryPackageSizes(context,packageStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
}

/*
 * Finds installed apps that are not yet in the app database and records their name, sizes,
 * last-modified time and stash status there. It then marks database apps that are no longer
 * present as uninstalled. The work runs on a background thread: doInBackground calls loadAppList,
 * which may first rewrite the residual JSON file (convertOldJson) and rebuild rows from it
 * (restoreFromJson). loadAppList then hands each new app to addAppInfo. Below Android O, sizes
 * arrive on binder callbacks, so appCount, completedCount, allCounted and allDone are shared
 * between those callbacks and the loop that waits for them. onPostExecute then sets a preference
 * flag, sends a local broadcast and stops DBService.
 */
package com.velleto.backup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velleto.apps.DatabaseHelper;
import com.velleto.preferences.StashPreferences;
import com.velleto.preferences.UtilityMethods;
import com.velleto.services.DBService;
import com.velleto.storage.StoragePaths;
import com.velleto.uninstall.activities.AppInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The task result is the list of newly found apps, or null on failure; onPostExecute does not read
 * it.
 */
public class TotalAppSizeTask extends AsyncTask<Void, Void, List<AppInfo>> {
    private String logTag = "TotalAppSizeAsync";
    private Context context;
    private DatabaseHelper appDatabase;
    private PackageManager packageManager;
    // Counts are changed and compared under this task's lock; allDone is read by the waiting
    // loop without it. allCounted is set once loadAppList has counted every new app.
    private volatile boolean allDone;
    private boolean allCounted;
    /**
     * appCount is the number of new apps handed to addAppInfo; completedCount is how many of them
     * have reported back, including reflective failures.
     */
    private int appCount;
    private int completedCount;
    /**
     * Set in onPreExecute and read in onPostExecute to log the elapsed seconds.
     */
    private long startTime;

    /**
     * Action of the local broadcast sent from onPostExecute; receivers registered with
     * LocalBroadcastManager for this string learn that the scan has finished.
     */
    public static String UPDATE_COMPLETE_ACTION = "update.complete";

    public TotalAppSizeTask(Context context) {
        // Holding the application context keeps the task from referencing the caller's Activity
        // while it runs in the background.
        this.context = context.getApplicationContext();
        appDatabase = DatabaseHelper.getInstance(this.context);
        packageManager = context.getPackageManager();
    }

    /**
     * One more new app is sized: the wait ends once loadAppList has counted them all and each is.
     */
    private synchronized void countCompleted() {
        completedCount++;
        // Until allCounted is set, this never ends the wait; loadAppList's own synchronized check
        // covers callbacks that finished before counting ended. Example: appCount 3 and allCounted
        // true, so the third call brings completedCount to 3 and sets allDone.
        if (allCounted && completedCount == appCount) {
            allDone = true;
        }
    }

    /**
     * Builds one AppInfo for appInfo and adds it to appList. Below O this happens later on a
     * callback; from O on it happens at once on the calling thread. Either way, countCompleted is
     * called after the add, so the entry is in the list before the wait can end.
     */
    private void addAppInfo(PackageManager pm, ApplicationInfo appInfo, List<AppInfo> appList) {
        String packageName = appInfo.packageName;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Sizes come back asynchronously through the hidden getPackageSizeInfo API
            Method getPackageSizeInfo = null;
            try {
                getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (getPackageSizeInfo != null) {
                try {
                    // The framework calls the observer's onGetStatsCompleted later on a binder
                    // thread, which is why appList is a synchronized list and counting goes
                    // through countCompleted.
                    getPackageSizeInfo.invoke(pm, packageName, new IPackageStatsObserver.Stub() {

                        @Override
                        public synchronized void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                            long dataSize = pStats.dataSize;
                            long codeSize = pStats.codeSize;
                            long cacheSize = pStats.cacheSize;
                            AppInfo entry = new AppInfo();
                            entry.setPackageName(packageName);
                            entry.setAppName(appInfo.loadLabel(pm).toString());
                            entry.setDataSize(dataSize);
                            entry.setCacheSize(cacheSize);
                            entry.setCodeSize(codeSize);
                            try {
                                // getAppSize reads the APK file length; if the package can no
                                // longer be found, the APK size is left unset and the entry is
                                // still added.
                                entry.setApkSize(getAppSize(packageName));
                            } catch (PackageManager.NameNotFoundException exe) {
                                exe.printStackTrace();
                            }
                            entry.setLastModified(getLastModified(packageName));
                            // Stash status: 1 for a non-system app whose version name equals
                            // "1.stash" ignoring case, -1 for other non-system apps, -2 for system
                            // apps. restoreFromJson uses 0 for apps that exist only as archives.
                            if (isNotSystemApp(appInfo)) {
                                if ("1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(context, entry.getPackageName())))
                                    entry.setStashStatus(1);
                                else
                                    entry.setStashStatus(-1);
                            } else {
                                entry.setStashStatus(-2);
                            }
                            appList.add(entry);
                            Log.d(logTag, packageName + " App Name: " + appInfo.loadLabel(pm).toString());
                            // Called after appList.add so that, once allDone is seen, loadAppList
                            // reads a list that already holds this entry.
                            countCompleted();
                            Log.d("TotalSize", "" + packageName);
                        }
                    });
                } catch (InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                    // A failed reflective call still counts the app as completed, so the wait can
                    // end, but it adds no entry for it.
                    countCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // From O on, data, cache and code sizes are stored as the fixed value 100; only the
            // APK size, last-modified time and stash status are measured here.
            AppInfo entry = new AppInfo();
            entry.setPackageName(packageName);
            entry.setAppName(appInfo.loadLabel(pm).toString());
            entry.setDataSize(100);
            entry.setCacheSize(100);
            entry.setCodeSize(100);
            try {
                entry.setApkSize(getAppSize(packageName));
            } catch (PackageManager.NameNotFoundException exe) {
                exe.printStackTrace();
            }
            entry.setLastModified(getLastModified(packageName));
            if (isNotSystemApp(appInfo)) {
                if ("1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(context, entry.getPackageName())))
                    entry.setStashStatus(1);
                else
                    entry.setStashStatus(-1);
            } else {
                entry.setStashStatus(-2);
            }
            appList.add(entry);
            Log.d(logTag, packageName + " App Name: " + appInfo.loadLabel(pm).toString());
            // This runs before loadAppList sets allCounted, so it never sets allDone itself; the
            // final check in loadAppList does.
            countCompleted();
            Log.d("TotalSize", "" + packageName);
        }
    }

    /**
     * Rebuilds database rows from the residual JSON "apps" array. loadAppList calls it only when
     * the app and shortcut tables are both empty. Each entry is either dropped from the file,
     * turned into a status 0 row plus a shortcut, turned into a status 1 row, or left as it is.
     */
    private void restoreFromJson() {
        Log.d("widgetUpdater", "start from total async status");
        JSONParser jsonParser = new JSONParser();
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.parse(new FileReader(StoragePaths.residualJsonPath));
            JSONArray jsonArray = (JSONArray) jsonObject.get("apps");
            for (Object anApp : jsonArray) {
                JSONObject app = (JSONObject) anApp;
                String pkgName = (String) app.get("pkgname");
                // A real installed app, meaning any version name other than "1.stash", is removed
                // from the JSON and gets no row.
                if (isInstalled(pkgName, packageManager) && !"1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, pkgName))) {
                    Log.d("widgetUpdater", "App is installed on device and it is not dummy app, so removing from JSON");
                    UtilityMethods.getInstance().removeFromJsonFile(pkgName);
                    continue;
                }
                // Neither the dummy app nor its stash package is installed
                if (!(isInstalled(pkgName, packageManager) && "1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, pkgName)))
                        && !isInstalled(pkgName + ".stash", packageManager)) {
                    // The archive for a package is expected at .Stash/db/<pkg>.stash under
                    // external storage.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + pkgName + ".stash";
                    // json-simple parses whole numbers as Long, so the cast unboxes. A non-numeric
                    // status throws ClassCastException, which the outer catch handles, and that
                    // ends the loop for all remaining entries.
                    if ((long) app.get("status") == 0 && new File(path).exists()) {
                        long size = (long) app.get("size");
                        String appName = "";
                        try {
                            Log.d("widgetUpdater", "run: " + path);
                            PackageManager packageManager = context.getPackageManager();
                            // Pointing sourceDir and publicSourceDir at the archive lets loadLabel
                            // read the label from it. If getPackageArchiveInfo returns null, the
                            // exception is caught and appName stays empty.
                            ApplicationInfo appInfo = packageManager.getPackageArchiveInfo(path, 0).applicationInfo;
                            final String appPath = path;
                            appInfo.sourceDir = appPath;
                            appInfo.publicSourceDir = appPath;
                            appName = (String) appInfo.loadLabel(packageManager);
                        } catch (Exception e) {
                            Log.d("widgetUpdater", Log.getStackTraceString(e));
                            e.printStackTrace();
                        }
                        Log.d("widgetUpdater", "package name " + pkgName + " size is" + size + " app name " + appName);
                        AppInfo entry = new AppInfo();
                        entry.setPackageName(pkgName);
                        entry.setAppName(appName);
                        entry.setDataSize(size);
                        entry.setCacheSize(0);
                        entry.setCodeSize(0);
                        entry.setApkSize(0);
                        entry.setLastModified(getLastModified(pkgName));
                        entry.setStashStatus(0);
                        DatabaseHelper.getInstance(context).insertShortcut(appName, pkgName, size);
                        appDatabase.insertApp(entry);
                        Log.d("widgetUpdater", "adding in Constants.QUICK_COMPRESSED");
                    } else {
                        UtilityMethods.getInstance().removeFromJsonFile(pkgName);
                        Log.d("widgetUpdater", "we are removing from JSON File");
                    }
                    // Skips the status 1 branch below, because an archive-only entry has already
                    // been handled or dropped.
                    continue;
                }
                // Only the dummy app or its stash package is installed here. Entries with status 1
                // get a row with stash status 1, and any other status is left in the file
                // unchanged.
                if ((long) app.get("status") == 1) {
                    long size = (long) app.get("size");
                    String appName = UtilityMethods.getInstance().getAppLabel(context, pkgName);
                    // A null label, or the label "App" in any case, falls back to reading the
                    // label from the archive file.
                    if (appName == null || "App".equalsIgnoreCase(appName)) {
                        try {
                            String path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + pkgName + ".stash";
                            Log.d("widgetUpdater", "run: " + path);
                            PackageManager packageManager = context.getPackageManager();
                            ApplicationInfo appInfo = packageManager.getPackageArchiveInfo(path, 0).applicationInfo;
                            final String appPath = path;
                            appInfo.sourceDir = appPath;
                            appInfo.publicSourceDir = appPath;
                            appName = (String) appInfo.loadLabel(packageManager);
                        } catch (Exception e) {
                            Log.d("widgetUpdater", Log.getStackTraceString(e));
                            e.printStackTrace();

                        }

                    }
                    Log.d("widgetUpdater", "package name " + pkgName + " size is" + size + " app name " + appName);
                    AppInfo entry = new AppInfo();
                    entry.setPackageName(pkgName);
                    entry.setAppName(appName);
                    entry.setDataSize(size);
                    entry.setCacheSize(0);
                    entry.setCodeSize(0);
                    entry.setApkSize(0);
                    entry.setLastModified(getLastModified(pkgName));
                    entry.setStashStatus(1);
                    Log.d("widgetUpdater", "add App to COMPRESSED");
                    appDatabase.insertApp(entry);
                }
            }
        } catch (Exception e) {
            Log.d("widgetUpdater", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Order matters: convert and restore the JSON, size the new apps and wait, store them, then
     * sweep the database for apps that are gone. The checked exceptions reach doInBackground,
     * which returns null for them.
     */
    private List<AppInfo> loadAppList() throws InterruptedException, TransactionTooLargeException, PackageManager.NameNotFoundException {
        Log.d("Seq", "I am here getTotalAppsList function");

        List<AppInfo> appListFromDb = appDatabase.getAllApps();
        String jsonPath = StoragePaths.residualJsonPath;
        // Conversion runs only on the first stash run, and only when the file lacks
        // "version_code", which marks the old format.
        if (new File(jsonPath).exists() && StashPreferences.getInstance(context).isStashFirstRun()) {
            Log.d("jsonfile", "first run is encountered");
            JSONParser jsonParser = new JSONParser();
            try {
                Object obj = jsonParser.parse(new FileReader(jsonPath));
                Log.d("jsonfile", "old JSON reading ");
                Object versionCode = ((JSONObject) obj).get("version_code");
                if (versionCode == null) {
                    convertOldJson();
                }
            } catch (IOException e) {
                Log.d("jsonfile", Log.getStackTraceString(e));
                e.printStackTrace();

            } catch (Exception e) {
                Log.d("jsonfile", Log.getStackTraceString(e));
            }
        }
        // Restoring only into empty tables means existing rows are never duplicated from the file.
        if ((new File(StoragePaths.residualJsonPath).exists()) && DatabaseHelper.getInstance(context).
                getShortcuts().size() == 0 && appListFromDb.size() == 0) {
            restoreFromJson();
        }
        final List<AppInfo> appList = Collections.synchronizedList(new ArrayList<AppInfo>());
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);
        final HashSet<String> allDbApps = appDatabase.getAllPackageNames();
        for (ApplicationInfo appInfo : applicationInfoList) {
            // Skips packages already stored and any name containing ".stash", which covers the
            // archive packages.
            if (allDbApps.contains(appInfo.packageName) || appInfo.packageName.contains(".stash")) {
                continue;
            }
            // appCount is raised before addAppInfo; a size that completes before all apps are
            // counted does not end the wait.
            appCount++;
            String packageName = appInfo.packageName;
            // If the app was removed since the list was read, NameNotFoundException aborts the
            // whole scan.
            ApplicationInfo appInfo1 = packageManager.getApplicationInfo(packageName, 0);
            addAppInfo(packageManager, appInfo1, appList);
        }
        // With no new apps, no callback will ever arrive, so the wait is skipped.
        if (appCount == 0) {
            allDone = true;
        }
        // Locking on the task, as countCompleted does, stops a callback from completing between
        // setting allCounted and the check. Example: appCount 5 with all 5 already reported sets
        // allDone here.
        synchronized (this) {
            allCounted = true;
            if (completedCount == appCount) {
                allDone = true;
            }
        }
        // Wait until every app has reported its size
        while (!allDone) {
            // Polls every 100 ms; allDone is volatile so a write from a callback thread is seen by
            // this loop.
            Thread.sleep(100);
        }

        if (UtilityMethods.hasItems(appList)) {
            // Iterating a Collections.synchronizedList requires holding its lock by hand.
            synchronized (appList) {
                for (AppInfo app : appList) {
                    if (!"com.velleto".equals(app.getPackageName()))
                        appDatabase.insertApp(app);
                }
            }
        }
        List<AppInfo> appDbList = appDatabase.getAllApps();
        // Each stored app that is not installed is kept as it is when it has status 0 with its
        // archive file present, or status 1 with its stash package installed. Any other such app
        // is marked uninstalled.
        for (AppInfo app : appDbList) {
            if (!isInstalled(app.getPackageName(), packageManager)) {
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + app.getPackageName() + ".stash");
                if ((app.getStashStatus() == 0 && file.exists()) || (app.getStashStatus() == 1 && isInstalled(app.getPackageName() + ".stash", packageManager))) {
                    continue;
                }
                appDatabase.markUninstalled(app.getPackageName());
            }
        }
        // Returns only the apps found in this run, not the whole database.
        return appList;
    }

    /**
     * Presence is tested by whether getPackageInfo throws NameNotFoundException; any other outcome
     * counts as installed.
     */
    private boolean isInstalled(String uri, PackageManager pm) {
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(logTag, Log.getStackTraceString(e));
            app_installed = false;

        }
        return app_installed;

    }

    private boolean isNotSystemApp(ApplicationInfo info) {
        // FLAG_SYSTEM is the lowest bit, so the masked value is 0 or 1, and the method returns
        // true when that bit is clear.
        return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 1);
    }

    /**
     * Rewrites the residual JSON into the versioned format: count and size are copied and
     * version_code becomes 1. Each app gets status 0 if its name contained ".stash", with that
     * text removed, else 1, plus the current time as last_modified_date. Example: "com.x.stash"
     * becomes pkgname "com.x" with status 0.
     */
    private void convertOldJson() {
        String jsonPath = StoragePaths.residualJsonPath;
        if (new File(jsonPath).exists()) {
            Log.d("jsonfile", "file already exists");
            JSONParser jsonParser = new JSONParser();
            JSONObject root = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            int oldCount = 0;
            long oldSize = 0;
            try {
                Log.d("jsonfile", "opening residual json file");
                Object obj = jsonParser.parse(new FileReader(jsonPath));
                Log.d("jsonfile", "old JSON initialized");
                JSONObject jsonObject = (JSONObject) obj;
                oldCount = (int) (long) jsonObject.get("count");
                oldSize = (long) jsonObject.get("size");
                Log.d("jsonfile", "old count " + oldCount);
                Log.d("jsonfile", "old size" + oldSize);
                JSONArray appsArray = (JSONArray) jsonObject.get("apps");
                if (appsArray == null)
                    appsArray = new JSONArray();
                Iterator<JSONObject> iterator = appsArray.iterator();
                while (iterator.hasNext()) {
                    JSONObject app = iterator.next();
                    String pkgName = (String) app.get("pkgname");
                    long size = (long) app.get("size");
                    Log.d("jsonfile", "old app package name " + pkgName + " size is" + size);
                    JSONObject json = new JSONObject();
                    if (pkgName.contains(".stash")) {
                        pkgName = pkgName.replace(".stash", "");
                        json.put("status", 0);
                    } else
                        json.put("status", 1);
                    json.put("size", size);
                    json.put("pkgname", pkgName);
                    json.put("last_modified_date", System.currentTimeMillis());
                    jsonArray.add(json);
                    Log.d("jsonfile", "adding to new json " + jsonArray.size());
                }
            } catch (Exception e) {
                Log.d("jsonfile", Log.getStackTraceString(e));
            }

            root.put("count", oldCount);
            root.put("size", oldSize);
            root.put("version_code", 1);
            try {
                root.put("apps", jsonArray);
                FileWriter fileWriter = new FileWriter(StoragePaths.
                        residualJsonPath);
                fileWriter.write(root.toJSONString());
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
                Log.d("file", Log.getStackTraceString(ioException));
            } catch (Exception e) {
                Log.d(logTag, Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }

    }

    /**
     * Compares the app's /data/data directory with its external Android/data directory and returns
     * the later timestamp. File.lastModified gives 0 for a missing or unreadable path, so the
     * result is 0 when neither can be read.
     */
    private long getLastModified(String pkgName) {
        String modifyPath = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/";
        File externalFile = null;
        File file = new File("/data/data/" + pkgName);
        try {

            externalFile = new File(modifyPath + pkgName);
            if (externalFile.lastModified() > file.lastModified()) {
                file = externalFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.lastModified();
    }


    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        Log.d("Seq", "I am here getTotalAppsList doInBackground()");
        try {
            return loadAppList();
        } catch (InterruptedException | TransactionTooLargeException | PackageManager.NameNotFoundException exp1) {
            exp1.printStackTrace();
            Log.d("Thread Halted", "");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * The size is the length of the file at publicSourceDir; File.length gives 0 if that file is
     * missing.
     */
    public long getAppSize(String pkg) throws PackageManager.NameNotFoundException {

        ApplicationInfo appInfo;

        appInfo = packageManager.getApplicationInfo(pkg, 0);

        String pubDir = appInfo.publicSourceDir;

        return new File(pubDir).length();

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        Log.d("ThreadErr", "in total async");

    }

    @Override
    protected void onPostExecute(List<AppInfo> appList) {
        StashPreferences.getInstance(context).setTotalAsyncStatus(1);
        Log.d("Timetaken", "" + (System.currentTimeMillis() - startTime) / 1000);
        Intent intent = new Intent(UPDATE_COMPLETE_ACTION);
        Log.d("ThreadErr", "broadcast send");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        try {
            context.stopService(new Intent(context, DBService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

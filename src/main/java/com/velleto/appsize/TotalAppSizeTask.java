/*
 * Builds and syncs the stored app table in the background. collectApps first handles the residual
 * JSON file: on a first run it rewrites an unversioned file into the versioned shape, and it
 * restores rows from the file when the table and shortcuts are both empty. It then sizes each
 * installed package not yet stored. On Android O and up this happens inline; below O it goes
 * through a reflected getPackageSizeInfo callback. The worker thread polls until the counters
 * shared with those callbacks show every size has arrived. It then inserts the new rows and marks
 * missing packages uninstalled, and onPostExecute records completion, broadcasts
 * updateCompleteAction and stops DBService.
 */
package com.velleto.appsize;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.services.DBService;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.storage.StoragePaths;
import com.velleto.uninstall.activities.AppInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The result is the list of apps sized in this run, or null when the polling wait is interrupted.
 */
public class TotalAppSizeTask extends AsyncTask<Void,Void,List<AppInfo>>{

    private String logTag = "TotalAppSizeAsync";

    private PackageManager packageManager;
    /**
     * Number of packages handed to addAppInfo in this run; compared against completedCount to
     * decide when the wait ends.
     */
    private int pendingCount;
    /**
     * Number of size results delivered, by either branch of addAppInfo or by the reflective-call
     * failure branch.
     */
    private int completedCount;
    // Counts are changed and compared under this task's lock; finished is read by the polling
    // loop without it. allCounted is set once the loop below has counted every new package.
    private volatile boolean finished;
    private boolean allCounted;
    private Context context;
    private AppDBHelper database;
    /**
     * Action of the local broadcast sent from notifyCompletion; receivers register for this value.
     */
    public static String updateCompleteAction = "update.complete";

    /**
     * Set in onPreExecute and used to log elapsed seconds once the task completes.
     */
    private long startTime;

    /**
     * Keeps the application context rather than the one passed in, since the task holds it for the
     * whole background run.
     */
    public TotalAppSizeTask(Context context){
        this.context = context.getApplicationContext();
        this.database = AppDBHelper.getInstance(this.context);
        this.packageManager = context.getPackageManager();
    }

    /**
     * Does the whole sync on the worker thread and returns only the apps sized in this run, not
     * the full table; an interrupted sleep throws before any database insert or uninstall marking
     * happens.
     */
    private List<AppInfo> collectApps() throws InterruptedException
    {
        Log.d("Seq","I am here getTotalAppsList function");

        // Read before any restore, so appList.size() below reflects the table as it was on entry.
        List<AppInfo> appList = database.getAllAppDetails();
        File file = new File(StoragePaths.residualJsonPath);
        if(file.exists()){
            // The format check runs only when the file exists and the prefs report a first run.
            if(StashPrefs.getInstance(context).isStashFirstRun()){
                Log.d("jsonfile", "first run is encountered");
                JSONParser parser = new JSONParser();


                try {
                    Object obj = parser.parse(new FileReader(StoragePaths.residualJsonPath));
                    Log.d("jsonfile", "old JSON reading ");

                    JSONObject jsonObject = (JSONObject)obj;
                    // A file with no version_code key is taken as the old format and rewritten in
                    // place; files that already carry the key are left alone.
                    if(jsonObject.get("version_code")==null ){
                        migrateOldJson();
                    }

                } catch (IOException e) {
                    Log.d("jsonfile", Log.getStackTraceString(e));
                    e.printStackTrace();
                }catch (Exception e) {
                    Log.d("jsonfile", Log.getStackTraceString(e));
                }

            }
        }

        File jsonfile = new File(StoragePaths.residualJsonPath);
        // Restores only into an empty state, with zero shortcuts and zero app rows; with 3 stored
        // rows, for example, the file is not read even if it exists.
        if(jsonfile.exists() && AppDBHelper.getInstance(context).getShortcuts().size() == 0 && appList.size() == 0){
            restoreFromJson();
        }


        // Synchronized because below O the size callbacks add to it from threads other than this
        // one.
        final List<AppInfo> sizeInfo = Collections.synchronizedList(new ArrayList<AppInfo>());
        final List<PackageInfo> packInfos = packageManager.getInstalledPackages(0);
        // A set, so the filter below costs one hash lookup per installed package.
        final HashSet<String> dbPackageSet = database.getAllPackageNames();

        // Packages already in the table and any whose name contains .stash are skipped; only the
        // rest are counted and sized.
        for (final PackageInfo packInfo : packInfos)
        {
            // check the packages present in db or not, subtracting the db packages from total install packages list
            // it means here we are parsing only that app details which is not stored in db
            if(!dbPackageSet.contains(packInfo.packageName) && !packInfo.packageName.contains(".stash")){
                // Incremented before the call; a size that completes before all are counted does
                // not end the wait.
                pendingCount++;
                // On O and up the result is added and counted before this returns; below O it may
                // arrive later through the observer.
                addAppInfo(packageManager, packInfo, sizeInfo);
            }

        }

        // With no new packages nothing would call countCompleted, so the wait is ended here
        // directly.
        if(pendingCount == 0){
            finished = true;
        }
        // Uses the same lock as countCompleted, so a callback finishing between the loop and this
        // check is not missed: either the callback sees allCounted true or this check sees its
        // count.
        synchronized (this) {
            allCounted = true;
            if (completedCount == pendingCount) {
                finished = true;
            }
        }
        // Sleeps in 100 ms steps until finished is set; the field is volatile, so a write from a
        // callback thread becomes visible here.
        while( !finished){
            Thread.sleep(100);
        }

        //add all newly installed apps into DB
        boolean result = UtilityMethods.hasElements(sizeInfo);
        // Iterates under the list's own lock, as iterating a synchronizedList requires.
        if(result)
            synchronized (sizeInfo) {
                for(AppInfo appinfo : sizeInfo){
                    // The package with exactly this name is never inserted.
                    if(!"com.velleto".equals(appinfo.getPackageName()))
                        database.insertAppDetails(appinfo);
                }
            }

        // if app in DB is not installed remove that row from db
        List<AppInfo> storedApps = database.getAllAppDetails();
        // Checks every stored row, including ones just inserted and ones restored from JSON.
        for(AppInfo appinfo : storedApps){

            // A missing package keeps its row in two cases: status 0 with its .stash file present
            // in the db folder, or status 1 with a companion package named with a .stash suffix
            // installed; any other row is marked uninstalled.
            if(!isInstalled(appinfo.getPackageName(), packageManager)){
                File apkfile = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" +  appinfo.getPackageName() + ".stash");
                if(appinfo.getStatus()==0 && apkfile.exists()){
                    continue;
                }else if(appinfo.getStatus()==1 && isInstalled(appinfo.getPackageName() + ".stash", packageManager)){
                    continue;
                }else {
                    database.markAsUninstalled(appinfo.getPackageName());
                }

            }
        }


        // Contains only the apps newly sized in this run.
        return sizeInfo;
    }

    /**
     * One more new app is sized: the wait ends once the loop has counted them all and each is.
     */
    private synchronized void countCompleted() {
        completedCount++;
        // Both conditions are needed: after 2 of 5 packages are counted and both are already
        // sized, the counts match mid-loop, and allCounted stops that from ending the wait early.
        if (allCounted && completedCount == pendingCount) {
            finished = true;
        }
    }

    /**
     * Builds one AppInfo and adds it to the shared list; the O branch and the size callback each
     * end with countCompleted so the waiting loop can count the package.
     */
    private void addAppInfo(final PackageManager packageManager, final PackageInfo packageInfo,final List<AppInfo> sizeInfo)
    {
        final String packageName = packageInfo.packageName;

        // From Android O the reflective size query is not used: data, cache and code sizes are set
        // to 100 and only the APK size is measured.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

            AppInfo info = new AppInfo();
            info.setPackageName(packageName);
            info.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
            info.setDataSize(100);
            info.setCacheSize(100);
            info.setCodeSize(100);
            try {
                // A package removed since it was listed is logged here and its APK size is left
                // unset.
                info.setApkSize(getApkSize(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            info.setLastModified(getDataLastModified(packageName));
            // Status is -2 for system apps; for other apps it is 1 when the version name equals
            // 1.stash ignoring case, otherwise -1.
            if(isUserApp(packageInfo)){
                if("1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(context, info.getPackageName()))){
                    info.setStatus(1);
                }else{
                    info.setStatus(-1);
                }

            }else{
                info.setStatus(-2);
            }


            sizeInfo.add(info);

            Log.d(logTag, packageName + " App Name: " + packageInfo.applicationInfo.loadLabel(packageManager).toString());
            countCompleted();
            Log.d("TotalSize",""+packageName);




        }else{
            // getPackageSizeInfo is not in the public SDK, so it is looked up by reflection; its
            // result comes back asynchronously through the observer below.
            Method getPackageSizeInfoMethod = null;
            try {
                getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if(getPackageSizeInfoMethod !=null){

                try
                {
                    getPackageSizeInfoMethod.invoke(packageManager, packageName, new IPackageStatsObserver.Stub()
                    {
                        // Called by the system when the stats are ready, possibly after addAppInfo
                        // has returned; builds the same AppInfo as the O branch but with the
                        // reported data, code and cache sizes.
                        @Override
                        public synchronized void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

                            long dataSize = pStats.dataSize;
                            long codeSize = pStats.codeSize;
                            long cacheSize = pStats.cacheSize;

                            AppInfo info = new AppInfo();
                            info.setPackageName(packageName);
                            info.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                            info.setDataSize(dataSize);
                            info.setCacheSize(cacheSize);
                            info.setCodeSize(codeSize);
                            try {
                                info.setApkSize(getApkSize(packageName));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            info.setLastModified(getDataLastModified(packageName));
                            if(isUserApp(packageInfo)){
                                if("1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(context, info.getPackageName()))){
                                    info.setStatus(1);
                                }else{
                                    info.setStatus(-1);
                                }

                            }else{
                                info.setStatus(-2);
                            }


                            sizeInfo.add(info);

                            Log.d(logTag, packageName + " App Name: " + packageInfo.applicationInfo.loadLabel(packageManager).toString());
                            countCompleted();
                            Log.d("TotalSize",""+packageName);
                        }
                    });
                }
                catch (ReflectiveOperationException  e)
                {
                    e.printStackTrace();
                    // Counted even though no AppInfo is added, so one failed invocation does not
                    // hold the wait open.
                    countCompleted();
                }catch (Exception e){
                    e.printStackTrace();
                }



            }
        }


    }

    /**
     * FLAG_SYSTEM is 1, so the masked value is either 0, giving true for a user app, or 1, giving
     * false for a system app.
     */
    private boolean isUserApp(PackageInfo packageInfo){

        if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=1)
            return true;


        return false;
    }

    /**
     * Returns false only when the package manager reports no such package; any other exception
     * propagates to the caller.
     */
    private boolean isInstalled(String packageName, PackageManager packageManager ){
        boolean found = true;
        try {
            // Only whether NameNotFoundException is thrown matters here.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(logTag, Log.getStackTraceString(e));
            found = false;
        }
        return found;
    }

    // Returns the later modification time of the app's external and internal data folders
    private long getDataLastModified(String packageName){
        File dataFile;
        String externalDataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/";
        String internalDataPath = "/data/data/";
        File internalDataFile = new File(internalDataPath + packageName);
        try {
            dataFile = new File(externalDataPath + packageName);
            // Ties go to the internal folder. A folder that does not exist reports 0 from
            // lastModified, so a missing external folder yields the internal time, and if both are
            // missing the result is 0.
            if (dataFile.lastModified() <= internalDataFile.lastModified()) {
                dataFile = internalDataFile;
            }
        }catch (Exception e){
            e.printStackTrace();
            dataFile = internalDataFile;

        }


        return dataFile.lastModified();
    }

    /**
     * Rewrites an unversioned residual file as version_code 1. Each entry whose pkgname contains
     * .stash loses that part and gets status 0; other entries get status 1; all entries get
     * last_modified_date set to now. Example: pkgname a.b.stash becomes a.b with status 0.
     */
    private void migrateOldJson(){
        File jsonfile = new File(StoragePaths.residualJsonPath);
        if(jsonfile.exists()){
            Log.d("jsonfile", "file already exists");
            int oldcount = 0;
            long oldsize = 0;
            JSONParser parser = new JSONParser();
            JSONObject obj = new JSONObject();
            JSONArray appArray = new JSONArray();
            try {
                Log.d("jsonfile", "opening residual json file");
                Object objParser = parser.parse(new FileReader(StoragePaths.residualJsonPath));
                Log.d("jsonfile", "old JSON initialized");
                JSONObject jsonObject = (JSONObject)objParser;
                // json-simple parses numbers as Long, hence the casts; a missing count or size
                // throws into the catch below, leaving the totals at 0.
                oldcount = (int)(long)(Long) jsonObject.get("count");
                oldsize = (Long) jsonObject.get("size");
                Log.d("jsonfile","old count "+oldcount);
                Log.d("jsonfile", "old size" + oldsize);
                JSONArray appJArray = (JSONArray)jsonObject.get("apps");
                // An absent apps array is treated as empty.
                if(appJArray == null){
                    appJArray = new JSONArray();
                }
                String appPackagename;
                long size;
                for(Object object: appJArray){
                    JSONObject appJson = (JSONObject)object;
                    appPackagename = (String)appJson.get("pkgname");
                    size = (Long) appJson.get("size");
                    Log.d("jsonfile","old app package name "+appPackagename+" size is"+size);

                    JSONObject appObj = new JSONObject();

                    if(appPackagename.contains(".stash")){
                        // replace drops every occurrence of .stash in the name, not only a
                        // trailing one.
                        appPackagename = appPackagename.replace(".stash","");
                        appObj.put("status", 0);
                    }else{
                        appObj.put("status", 1);
                    }
                    appObj.put("size", size);
                    appObj.put("pkgname", appPackagename);
                    appObj.put("last_modified_date",System.currentTimeMillis());
                    appArray.add(appObj);

                    Log.d("jsonfile","adding to new json "+appArray.size());
                }

            } catch (Exception e) {
                Log.d("jsonfile", Log.getStackTraceString(e));
            }
            // Written even when parsing failed partway, with whatever count, size and entries were
            // gathered before the failure.
            obj.put("count", oldcount);
            obj.put("size", oldsize);
            obj.put("version_code",1);
            try {
                obj.put("apps",appArray);
                // FileWriter truncates the file, so the whole file is replaced by the new object.
                FileWriter fileWriter = new FileWriter(StoragePaths.residualJsonPath);

                fileWriter.write(obj.toJSONString());
                fileWriter.flush();
                fileWriter.close();


            } catch (IOException e) {
                e.printStackTrace();
                Log.d("file", Log.getStackTraceString(e));
            }catch (Exception e) {
                Log.d(logTag, Log.getStackTraceString(e));
                e.printStackTrace();
            }

        }
    }

    /**
     * Turns residual JSON entries into table rows. Installed apps whose version name is not
     * 1.stash are dropped from the file. Entries not installed with status 0 and an existing
     * .stash file become status 0 rows plus a shortcut; other uninstalled entries without an
     * installed companion are dropped. Entries with status 1 become status 1 rows.
     */
    private void restoreFromJson(){
        Log.d("widgetUpdater","start from total async status");

        long longSize = 0;
        JSONParser parser = new JSONParser();
        try {
            JSONObject jsonObject = (JSONObject) parser.parse(new FileReader(StoragePaths.residualJsonPath));
            JSONArray appJsonArray = (JSONArray) jsonObject.get("apps");
            // The catch wraps the whole loop, so one entry with a missing key or wrong type stops
            // the remaining entries from being processed.
            for (Object object : appJsonArray) {
                JSONObject appObject = (JSONObject) object;
                String pkgName = (String) appObject.get("pkgname");

                // an installed package whose version is "1.stash" is the dummy placeholder app
                if (isInstalled(pkgName, packageManager)) {
                    if (!"1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, pkgName))) {
                        Log.d("widgetUpdater", "App is installed on device and it is not dummy app, so removing from JSON");
                        UtilityMethods.getInstance().removeFromJson(pkgName);
                        continue;
                    }

                }



                // The empty branch sends an installed app with version name 1.stash straight to
                // the status check below; the else branch runs only for a package that is not
                // installed, whose companion package is also absent.
                if (isInstalled(pkgName, packageManager) && "1.stash".equalsIgnoreCase(UtilityMethods.getInstance().getAppVersionName(context, pkgName))) {

                } else if (!isInstalled(pkgName + ".stash", packageManager)) {

                    // The archived APK is read from .Stash/db under external storage, named after
                    // the package with a .stash suffix.
                    String apkFile = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + pkgName + ".stash";
                    long status = (Long) appObject.get("status");
                    if (status == 0 && new File(apkFile).exists()) {
                        longSize = (Long) appObject.get("size");


                        String appLabel="";
                        try {
                            Log.d("widgetUpdater", "run: " + apkFile);
                            PackageManager pm = context.getPackageManager();
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile, 0);
                            // getPackageArchiveInfo leaves the source paths unset, and loadLabel
                            // needs them to read resources from the archive.
                            packageInfo.applicationInfo.sourceDir = apkFile;
                            packageInfo.applicationInfo.publicSourceDir = apkFile;
                            // If the archive cannot be parsed, the exception is caught and the
                            // label stays empty.
                            appLabel = (String)packageInfo.applicationInfo.loadLabel(pm);
                        }catch (Exception e){
                            Log.d("widgetUpdater",Log.getStackTraceString(e));
                            e.printStackTrace();
                        }
                        Log.d("widgetUpdater","package name "+pkgName+" size is"+longSize+" app name "+appLabel);

                        AppInfo info = new AppInfo();
                        info.setPackageName(pkgName);
                        info.setAppName(appLabel);
                        info.setDataSize(longSize);
                        info.setCacheSize(0);
                        info.setCodeSize(0);
                        info.setApkSize(0);
                        info.setLastModified(getDataLastModified(pkgName));
                        info.setStatus(0);

                        // A status 0 entry gets both a shortcut and an app row; status 1 entries
                        // below get only an app row.
                        AppDBHelper.getInstance(context).insertShortcut(appLabel,pkgName,longSize);

                        database.insertAppDetails(info);
                        Log.d("widgetUpdater", "adding in Constants.QUICK_COMPRESSED");
                    } else {
                        UtilityMethods.getInstance().removeFromJson(pkgName);
                        Log.d("widgetUpdater", "we are removing from JSON File");
                        continue;

                    }

                }



                // Read again for every entry that reaches here, so a status 0 entry handled above
                // simply does not match this branch.
                long status = (Long) appObject.get("status");

                if (status == 1) {
                    longSize = (Long) appObject.get("size");
                    String label = UtilityMethods.getInstance().getAppLabel(context,pkgName);
                    // Falls back to the archived APK's label when the lookup gives null or the
                    // text App.
                    if(label==null || "App".equalsIgnoreCase(label) ){


                        try {
                            String apkFile = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + pkgName + ".stash";
                            Log.d("widgetUpdater", "run: " + apkFile);
                            PackageManager pm = context.getPackageManager();
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile, 0);
                            packageInfo.applicationInfo.sourceDir = apkFile;
                            packageInfo.applicationInfo.publicSourceDir = apkFile;
                            label = (String)packageInfo.applicationInfo.loadLabel(pm);
                        }catch (Exception e){
                            Log.d("widgetUpdater",Log.getStackTraceString(e));
                            e.printStackTrace();
                        }
                    }
                    Log.d("widgetUpdater","package name "+pkgName+" size is"+longSize+" app name "+label);

                    AppInfo info = new AppInfo();
                    info.setPackageName(pkgName);
                    info.setAppName(label);
                    info.setDataSize(longSize);
                    info.setCacheSize(0);
                    info.setCodeSize(0);
                    info.setApkSize(0);
                    info.setLastModified(getDataLastModified(pkgName));
                    info.setStatus(1);

                    Log.d("widgetUpdater", "add App to COMPRESSED");

                    database.insertAppDetails(info);
                }

            }
        }catch (Exception e){
            Log.d("widgetUpdater",Log.getStackTraceString(e));
            e.printStackTrace();
        }


    }

    /**
     * Size in bytes of the file at publicSourceDir; File.length returns 0 when the file cannot be
     * found.
     */
    public long getApkSize(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
        File file = new File(ai.publicSourceDir);
        return file.length();
    }

    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        // Each AsyncTask callback only delegates to a protected method, which a subclass can
        // override.
        return runInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        handleProgress(values);
    }

    @Override
    protected void onPostExecute(List<AppInfo> result) {
        notifyCompletion(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the logged elapsed time covers the
        // whole background run.
        startTime = System.currentTimeMillis();
        Log.d("ThreadErr", "in total async");
    }

    protected void handleProgress(Void... values) {

    }

    /**
     * Returns null when the wait is interrupted; onPostExecute still runs with that value.
     */
    protected List<AppInfo> runInBackground(Void... params) {
        Log.d("Seq","I am here getTotalAppsList doInBackground()");

        List<AppInfo> sizeInfos = null;
        try {
            sizeInfos = collectApps();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d("Thread Halted","");
        }
        return sizeInfos;
    }

    protected void notifyCompletion(List<AppInfo> result) {
        // Records completion in the prefs before broadcasting, so receivers that read the status
        // see 1.
        StashPrefs.getInstance(context).setTotalAsyncStatus(1);

        Log.d("Timetaken",""+(System.currentTimeMillis() - startTime)/1000);

        // Notify the app that app data has changed
        Intent intent = new Intent(updateCompleteAction);
        Log.d("ThreadErr", "broadcast send");
        // A local broadcast reaches only receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        try {
            // Stops DBService; any exception from the call is only logged.
            context.stopService(new Intent(context, DBService.class));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}

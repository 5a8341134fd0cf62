/*
 * Ranks the apps recorded by AppDBHelper as candidates for removal and saves the result. Each
 * start runs a RecommendationTask. Its doInBackground builds an ordered list, from usage
 * statistics on Lollipop or later when usage access is granted, and otherwise from size and
 * last-used time. Its onPostExecute, on the main thread, rewrites the top-five table, sends the
 * local "com.times.DbUpdated" broadcast and stops the service. Whitelisted packages, read from a
 * file on external storage or a bundled asset, are placed at the end on both paths. The task
 * shares the whitelist and apps fields with the service.
 */
package com.velleto.services;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.App;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.models.UsageRecord;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.Activities.AnalysisScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RecommendationService extends Service{

    /**
     * Reassigned by every loadWhitelist call; the set returned there is this same object.
     */
    private Set<String> whitelist;
    /**
     * Holds the last task result; written only in onPostExecute.
     */
    private List<AppInfo> apps = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Every start, including a sticky restart with a null intent, creates and runs a new task.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("recommend","onStartCommand");
        Log.d("ALARM_RECEIVER","RecommendationService Onstart");
        startRecommendation(getApplicationContext());
        return START_STICKY;
    }

    /**
     * The context goes both to the task constructor, which opens the database helper, and to
     * execute, where doInBackground reads it as context[0] for the permission check.
     */
    public void startRecommendation(Context context) {
        new RecommendationTask(context).execute(context);
    }

    private class RecommendationTask extends AsyncTask<Context, Void, List<AppInfo>> {

        /**
         * Collects every UsageStats entry of one package in the order returned; launchCount counts
         * those entries, not actual launches.
         */
        class UsageSummary {
            int launchCount;
            List<Long> lastUsedTimes;
            List<Long> foregroundTimes;
        }

        /**
         * foregroundTime orders apps that had usage; score holds the summed stored sizes used to
         * order apps with none.
         */
        class RankedApp{
            String packageName;
            long foregroundTime;
            long score;
        }

        AppDBHelper appDb;

        private String tag = "recommend";

        RecommendationTask(Context context) {
            appDb = AppDBHelper.getInstance(context);
        }

        /**
         * Needs the usage-access permission that doInBackground checks before this path is taken;
         * the range runs from before to now in milliseconds.
         */
        private List<UsageStats> queryUsage(int intervalType, Calendar before, Calendar now){
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
            return mUsageStatsManager.queryUsageStats(intervalType, before.getTimeInMillis(), now.getTimeInMillis());
        }

        /**
         * Reads one package name per line from the whitelist file on external storage when it
         * exists, otherwise from the bundled financeApps.txt asset. The LinkedHashSet drops
         * duplicate lines. On an IOException the stack trace is printed and the lines read so far,
         * possibly none, are returned.
         */
        private Set<String> loadWhitelist(){

            whitelist = new LinkedHashSet<>();

            try {
                File whitelistFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/" + "/db/whitelist.stash");
                InputStream financeApps;
                if(whitelistFile.exists())
                    financeApps = new FileInputStream(whitelistFile);
                else
                    financeApps = App.getInstance().getAssets().open("financeApps.txt");

                // try-with-resources closes the reader, and with it the stream opened above, also
                // when reading fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(financeApps))) {
                    String currentLine = reader.readLine();
                    while (currentLine != null) {
                        whitelist.add(currentLine);
                        currentLine = reader.readLine();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return whitelist;
        }

            /**
             * Ranks apps without usage statistics. Apps are split into whitelisted, large (data
             * size above 10485760 bytes, that is 10 MiB) and small. Each size group is sorted so
             * that the app unused for longest comes first, and the result is small apps, then
             * large apps, then whitelisted apps.
             */
            private List<AppInfo> buildAppList(){

                List<AppInfo> consolidatedList = new ArrayList<>();
                Set<String> whitelist = loadWhitelist();
                List<AppInfo> appDetails = appDb.getAllAppDetails();
                List<AppInfo> financeSavedApps = new ArrayList<>();
                List<AppInfo> sizeLargeApps = new ArrayList<>();
                List<AppInfo> sizeSmallApps = new ArrayList<>();
                for (int index = 0; index < appDetails.size(); index++){
                    // The whitelist test comes first, so a large whitelisted app stays in the
                    // whitelisted group; a size of exactly 10485760 counts as small.
                    if(whitelist.contains(appDetails.get(index).getPackageName())){
                        financeSavedApps.add(appDetails.get(index));
                        Log.d("financeApp", appDetails.get(index).getName()+" "+appDetails.get(index).getPackageName());
                    } else if(appDetails.get(index).getDataSize() > 10485760L){
                        sizeLargeApps.add(appDetails.get(index));
                    } else {
                        sizeSmallApps.add(appDetails.get(index));
                    }
                }

                Collections.sort(sizeLargeApps, new Comparator<AppInfo>() {
                    // startTime is taken once when the comparator is built, so every comparison in
                    // this sort measures gaps against the same moment.
                    long startTime = System.currentTimeMillis();
                    public int compareByLastUsed(AppInfo info1, AppInfo info2){
                        long lastUsed1 = (startTime - info1.getLastUsed());
                        long lastUsed2 = (startTime - info2.getLastUsed());
                        // Gaps above 889032704 are capped at 889032704. For example, gaps
                        // 900000000, 500000000 and 1000 sort as the capped one, then 500000000,
                        // then 1000.
                        if(lastUsed1 > 889032704L){
                            lastUsed1 = 889032704L;
                        }
                        if(lastUsed2 > 889032704L){
                            lastUsed2 = 889032704L;
                        }
                        long info1Size = info1.getDataSize();
                        // The log shows the uncapped gap.
                        Log.d("mychck ",(startTime - info1.getLastUsed())+"---"+info1Size+"---"+info1.getName());
                        // A larger gap returns -1, giving descending order; Collections.sort is
                        // stable, so apps whose gaps are equal or both capped keep their database
                        // order.
                        if(lastUsed1 > lastUsed2){
                            return -1;
                        } else if(lastUsed1 < lastUsed2) {
                            return 1;
                        }
                        return 0;
                    }

                    @Override
                    public int compare(AppInfo o1, AppInfo o2) {
                        return compareByLastUsed(o1, o2);
                    }
                });

                // Same ordering as for large apps, with its own startTime.
                Collections.sort(sizeSmallApps, new Comparator<AppInfo>() {
                    long startTime = System.currentTimeMillis();
                    public int compareByLastUsed(AppInfo info1, AppInfo info2){
                        long lastUsed1 = (startTime - info1.getLastUsed());
                        long lastUsed2 = (startTime - info2.getLastUsed());
                        if(lastUsed1 > 889032704L){
                            lastUsed1 = 889032704L;
                        }
                        if(lastUsed2 > 889032704L){
                            lastUsed2 = 889032704L;
                        }
                        long info1Size = info1.getDataSize();
                        Log.d("mychck ",(startTime - info1.getLastUsed())+"---"+info1Size+"---"+info1.getName());
                        if(lastUsed1 > lastUsed2){
                            return -1;
                        } else if(lastUsed1 < lastUsed2) {
                            return 1;
                        }
                        return 0;
                    }

                    @Override
                    public int compare(AppInfo o1, AppInfo o2) {
                        return compareByLastUsed(o1, o2);
                    }
                });
                // The order of these addAll calls fixes the final ranking: small apps first,
                // whitelisted apps last.
                consolidatedList.addAll(sizeSmallApps);
                consolidatedList.addAll(sizeLargeApps);
                consolidatedList.addAll(financeSavedApps);
                return consolidatedList;
            }

        /**
         * Sorts apps into three tiers: apps with weekly-interval usage in the past month, apps
         * seen only in the six-month query, and apps with no six-month usage. The result lists
         * non-whitelisted unused apps from smallest total size, then six-month apps, then weekly
         * apps, each by ascending foreground time. The whitelisted apps follow in the same tier
         * order. Foreground time and last-used time are also written back through updateAppTime.
         */
        private List<AppInfo> buildRecommendations(){
            Log.d("Scanning", "I am here2");
            List<AppInfo> recommendedApps = new ArrayList<>();
            List<AppInfo> appDetails = appDb.getAllAppDetails();
            Calendar before = Calendar.getInstance();
            before.add(Calendar.MONTH, -1);
            Calendar now = Calendar.getInstance();
            Log.d(tag, "Making list of apps on weekly basis for a month");

            List<UsageStats> usages = queryUsage(UsageStatsManager.INTERVAL_WEEKLY, before, now);
            List<AppInfo> appList = new ArrayList<>();
            for (AppInfo currentApp : appDetails){
                // Packages whose name contains ".stash" and apps with usage rank -2 are left out
                // of every tier.
                if (!(currentApp.getPackageName().contains(".stash")) && currentApp.getUsageRank() != -2) {
                    appList.add(currentApp);
                }
            }

            List<RankedApp> weeklyAppList = new ArrayList<>();
            List<AppInfo> unusedApps = new ArrayList<>();
            List<RankedApp> sixMonthApps = new ArrayList<>();

            HashMap<String, UsageSummary> appUsageInfo = new HashMap<>();

            // One package can have several weekly buckets; they are merged into one UsageSummary
            // keyed by package name.
            for (UsageStats usage : usages){
                if(appUsageInfo.containsKey(usage.getPackageName())){
                    UsageSummary summary = appUsageInfo.get(usage.getPackageName());
                    summary.launchCount ++;
                    summary.lastUsedTimes.add(usage.getLastTimeStamp());
                    summary.foregroundTimes.add(usage.getTotalTimeInForeground());
                    appUsageInfo.put(usage.getPackageName(), summary);
                } else {
                    UsageSummary summary = new UsageSummary();
                    summary.launchCount = 1;
                    summary.lastUsedTimes = new ArrayList<>();
                    summary.lastUsedTimes.add(usage.getLastTimeStamp());
                    summary.foregroundTimes = new ArrayList<>();
                    summary.foregroundTimes.add(usage.getTotalTimeInForeground());
                    appUsageInfo.put(usage.getPackageName(), summary);
                }
            }

            // Foreground time is summed over all of the package's buckets. For example, buckets of
            // 60000, 120000 and 0 ms give 180000 ms, which is stored as cache time and used as the
            // ranking value.
            for (AppInfo currentApp : appList){
                if(appUsageInfo.containsKey(currentApp.getPackageName())) {
                    RankedApp appForEvaluation = new RankedApp();
                    UsageSummary summary = appUsageInfo.get(currentApp.getPackageName());
                    long timeInForeground = 0;
                    for (long time : summary.foregroundTimes){
                        timeInForeground += time;
                    }
                    currentApp.setCacheTime(timeInForeground);

                    appForEvaluation.packageName = currentApp.getPackageName();
                    appForEvaluation.foregroundTime = currentApp.getCacheTime();
                    weeklyAppList.add(appForEvaluation);
                    // The last-used time saved is the timestamp of the last entry in query order,
                    // which is not necessarily the latest one.
                    appDb.updateAppTime(currentApp.getPackageName(), currentApp.getCacheTime(), summary.lastUsedTimes.get(summary.lastUsedTimes.size()-1));
                }
            }

            // The six-month query runs only when at least one filtered app had no weekly entry;
            // otherwise the six-month and unused tiers stay empty.
            if(appList.size() - weeklyAppList.size() > 0) {

                Log.d(tag, "6 months data on monthly basis");

                Calendar sixMonthUsage = Calendar.getInstance();
                sixMonthUsage.add(Calendar.MONTH, -6);
                Calendar now1 = Calendar.getInstance();
                // Uses yearly-interval statistics between six months ago and now.
                List<UsageStats> monthlyUsages = queryUsage(UsageStatsManager.INTERVAL_YEARLY, sixMonthUsage, now1);

                HashMap<String, UsageSummary> monthlyUsageInfo = new HashMap<>();

                for (UsageStats usage : monthlyUsages) {
                    if (monthlyUsageInfo.containsKey(usage.getPackageName())) {
                        UsageSummary summary = monthlyUsageInfo.get(usage.getPackageName());
                        summary.launchCount++;
                        summary.lastUsedTimes.add(usage.getLastTimeStamp());
                        summary.foregroundTimes.add(usage.getTotalTimeInForeground());
                        monthlyUsageInfo.put(usage.getPackageName(), summary);
                    } else {
                        UsageSummary summary = new UsageSummary();
                        summary.launchCount = 1;
                        summary.lastUsedTimes = new ArrayList<>();
                        summary.lastUsedTimes.add(usage.getLastTimeStamp());
                        summary.foregroundTimes = new ArrayList<>();
                        summary.foregroundTimes.add(usage.getTotalTimeInForeground());
                        monthlyUsageInfo.put(usage.getPackageName(), summary);
                    }
                }

                for (AppInfo currentApp : appList) {
                    // Skipping packages already found weekly keeps each app in at most one of the
                    // two usage tiers.
                    if (monthlyUsageInfo.containsKey(currentApp.getPackageName()) && !appUsageInfo.containsKey(currentApp.getPackageName())) {
                        RankedApp appForEvaluation = new RankedApp();
                        UsageSummary summary = monthlyUsageInfo.get(currentApp.getPackageName());
                        long timeInForeground = 0;
                        for (long time : summary.foregroundTimes) {
                            timeInForeground += time;
                        }
                        currentApp.setCacheTime(timeInForeground);

                        appForEvaluation.packageName = currentApp.getPackageName();
                        appForEvaluation.foregroundTime = currentApp.getCacheTime();
                        sixMonthApps.add(appForEvaluation);
                        appDb.updateAppTime(currentApp.getPackageName(), currentApp.getCacheTime(),
                                summary.lastUsedTimes.get(summary.lastUsedTimes.size() - 1));
                    }
                }

                if (appList.size() - sixMonthApps.size() > 0) {
                    for (AppInfo currentApp : appList) {
                        // Unused apps are those with no entry in the six-month results.
                        if(!monthlyUsageInfo.containsKey(currentApp.getPackageName())){
                            unusedApps.add(currentApp);
                        }
                    }
                }
            }

            List<RankedApp> sizeRankedApps = new ArrayList<>();
            // Unused apps are scored by total stored size: data 50, APK 30, cache 10 and code 10
            // bytes give a score of 100.
            for (AppInfo app : unusedApps) {

                RankedApp appForEvaluation = new RankedApp();
                appForEvaluation.packageName = app.getPackageName();
                UsageRecord appProps = appDb.getAppSizes(app.getPackageName());
                long storedSize = appProps.getDataSize() + appProps.getApkSize() + appProps.getCacheSize() + appProps.getCodeSize();
                appForEvaluation.score = storedSize;
                sizeRankedApps.add(appForEvaluation);
            }

            List<AppInfo> appMetaData = appDb.getAllAppDetails();
            // Maps each package to its AppInfo from a fresh database read. The first row wins on
            // duplicates, and packages missing here are dropped from the output.
            HashMap<String, AppInfo> appInfoWrtPackageName = new HashMap<>();

            for (AppInfo appInfo : appMetaData){
                if(!appInfoWrtPackageName.containsKey(appInfo.getPackageName())) {
                    appInfoWrtPackageName.put(appInfo.getPackageName(), appInfo);
                }
            }
            Log.d("Scanning", "I am here jadoo"+appInfoWrtPackageName.size());
            // Sorts ascending by score, so the smallest unused app comes first; Long.compare
            // avoids the overflow a subtraction could cause.
            Collections.sort(sizeRankedApps, new Comparator<RankedApp>() {
                public int compareByAppSize(RankedApp app1, RankedApp app2){
                    return Long.compare(app1.score, app2.score);
                }

                @Override
                public int compare(RankedApp ranked1, RankedApp ranked2) {
                    return compareByAppSize(ranked1, ranked2);
                }
            });

            Log.d(tag, "first");

            // Each tier is split: non-whitelisted apps go straight into the result, and
            // whitelisted ones wait in importantApps until the end.
            Set<String> whitelist = loadWhitelist();
            List<AppInfo> importantApps = new ArrayList<>();
            UtilityMethods utilityMethods = UtilityMethods.getInstance();
            for (RankedApp app : sizeRankedApps){
                if (!whitelist.contains(app.packageName)) {
                    Log.d(tag, "Package name " + app.packageName);
                    Log.d(tag, "size " + AnalysisScreen.formatSize(app.score, false));
                    if (appInfoWrtPackageName.containsKey(app.packageName)) {
                        recommendedApps.add(appInfoWrtPackageName.get(app.packageName));
                    }
                } else {
                    if (appInfoWrtPackageName.containsKey(app.packageName)) {
                        importantApps.add(appInfoWrtPackageName.get(app.packageName));
                    }
                }
            }

            // Least foreground time comes first within the six-month tier.
            Collections.sort(sixMonthApps, new Comparator<RankedApp>() {
                public int compareByTimeInForeground(RankedApp app1, RankedApp app2){
                    return Long.compare(app1.foregroundTime, app2.foregroundTime);
                }

                @Override
                public int compare(RankedApp o1, RankedApp o2) {
                    return compareByTimeInForeground(o1, o2);
                }
            });

            Log.d(tag, "second");
            for (RankedApp app : sixMonthApps){
                if (!whitelist.contains(app.packageName)) {
                    Log.d(tag, "Package name " + app.packageName);
                    // Minutes and leftover seconds, used only for the log; for example, 125000 ms
                    // gives 2 min and 125 - 120 = 5 sec.
                    String time = String.format("%d min, %d sec",
                            TimeUnit.MILLISECONDS.toMinutes(app.foregroundTime),
                            TimeUnit.MILLISECONDS.toSeconds(app.foregroundTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(app.foregroundTime))
                    );
                    if (appInfoWrtPackageName.containsKey(app.packageName)) {
                        recommendedApps.add(appInfoWrtPackageName.get(app.packageName));
                    }
                    Log.d(tag, "time in foreground " + time);
                } else {
                    if (appInfoWrtPackageName.containsKey(app.packageName)) {
                        importantApps.add(appInfoWrtPackageName.get(app.packageName));
                    }
                }
            }

            // Same ascending foreground ordering for apps used within the past month.
            Collections.sort(weeklyAppList, new Comparator<RankedApp>() {
                public int compareByTimeInForeground(RankedApp app1, RankedApp app2){
                    return Long.compare(app1.foregroundTime, app2.foregroundTime);
                }

                @Override
                public int compare(RankedApp o1, RankedApp o2) {
                    return compareByTimeInForeground(o1, o2);
                }
            });

            Log.d(tag, "third");
            for (RankedApp app : weeklyAppList){
                if (!whitelist.contains(app.packageName)) {
                    Log.d(tag, "Package name " + app.packageName);
                    String time = String.format("%d min, %d sec",
                            TimeUnit.MILLISECONDS.toMinutes(app.foregroundTime),
                            TimeUnit.MILLISECONDS.toSeconds(app.foregroundTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(app.foregroundTime))
                    );
                    if (appInfoWrtPackageName.containsKey(app.packageName)) {
                        recommendedApps.add(appInfoWrtPackageName.get(app.packageName));
                    }
                    Log.d(tag, "time in foreground " + time);
                } else {
                    if (appInfoWrtPackageName.containsKey(app.packageName)) {
                        importantApps.add(appInfoWrtPackageName.get(app.packageName));
                    }
                }
            }

            Log.d(tag, "Total number of apps "+appList.size());
            Log.d(tag, "weekly apps list "+weeklyAppList.size());
            Log.d(tag, "monthly apps list "+sixMonthApps.size());
            Log.d(tag, "remaining apps list "+unusedApps.size());
            // Whitelisted apps from all tiers follow every other recommendation.
            recommendedApps.addAll(importantApps);

            return recommendedApps;
        }

        /**
         * UsageStatsManager exists only from Lollipop on, and its queries need usage access;
         * without either, buildAppList is used. context must hold at least one element.
         */
        @Override
        protected List<AppInfo> doInBackground(Context... context) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && UtilityMethods.getInstance().hasUsageStatsPermission(context[0])) {
                return buildRecommendations();
            } else {
                return buildAppList();
            }

        }

        @Override
        protected void onPostExecute(final List<AppInfo> result) {
            // Runs on the main thread after doInBackground returns.
            apps = result;
            try {
                // The table is emptied before inserting; if clearing throws, the stack trace is
                // printed and the inserts still go ahead.
                AppDBHelper.getInstance(getApplicationContext()).clearTopFiveApps();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Inserts, in result order, every app with usage rank -1 whose package name contains
            // none of the three listed substrings; this loop sets no limit of five. A failed
            // insert is printed and the loop continues.
            for(int i=0; i<apps.size(); i++){
                if(apps.get(i).getUsageRank() == -1 && !apps.get(i).getPackageName().contains(".stash")
                        &&  !apps.get(i).getPackageName().contains("sample.example.tester.sample_apk")
                        &&  !apps.get(i).getPackageName().contains(".velleto")) {
                    try {
                        Log.d("TOP_5_APPS", apps.get(i).getPackageName());
                        AppDBHelper.getInstance(getApplicationContext()).insertTopFiveApp(apps.get(i));
                        Log.d(tag,"LISTING TOP 5 APPS "+apps.get(i).getPackageName());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    Log.d(tag,"LISTING TOP 5 OTHER "+apps.get(i).getPackageName());
                }

            }

            // The local broadcast is sent after the table has been rewritten, and stopSelf then
            // ends the service.
            Intent intent = new Intent("com.times.DbUpdated");
            intent.putExtra("status","true");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            Log.d("ALARM_RECEIVER","RecommendationService Broadcast sent");
            stopSelf();
        }
    }
}

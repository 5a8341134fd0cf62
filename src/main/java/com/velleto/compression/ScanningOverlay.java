/*
 * Shows a full-screen scanning overlay from an accessibility service, plays a looping background
 * video in it, and then builds an ordered list of installed apps to recommend for removal before
 * opening the uninstaller screen. The caller runs show() first, which starts a 15-second
 * countdown, inflates the view and adds it as a window; stopAndFetch() later cancels that
 * countdown and starts a background task. That task ranks apps from usage statistics when it can,
 * or else from stored size and last-use data, and writes candidates to the database. It then
 * publishes the list in the static recommendedApps field and, three seconds after launching the
 * uninstaller, removes the overlay and releases the player. Static fields share the screen size,
 * the whitelist and a skip counter with other classes.
 */
package com.velleto.compression;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.App;
import com.velleto.R;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.uninstall.activities.UninstallerActivity;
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ScanningOverlay {

    int scanStep = 0;
    int scanCount = 0;
    private final int requestCodePrimary = 101;
    private final int requestCodeSecondary = 102;
    private final int requestCodeBase = 100;
    private final int requestCodeExtra = 108;
    private AccessibilityAutomation accessibilityService;
    private View overlayView;
    private WindowManager windowManager;
    private int scanState = 0;
    private boolean isActive = true;
    private boolean isDismissed = false;
    private RelativeLayout.LayoutParams overlayLayoutParams;
    private CountDownTimer scanTimer;
    Context context;
    /**
     * Filled from the default display each time show() adds the overlay; lastScreenHeight receives
     * the same height at the same moment.
     */
    public static int screenWidth;
    public static int screenHeight;
    private RelativeLayout upperLayout;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder previewHolder;
    private Uri videoUri;
    private String videoUriString;
    private int theme;
    Intent intent;
    private MediaPlayer mediaPlayer;
    private ImageView scanningIndicator;
    private TextView scanningText;
    private Bundle eventBundle;
    /**
     * Counts candidates moved to the end of the usage-based list because their package is
     * whitelisted; buildUsageList only increments it and nothing in this class resets it, so it
     * keeps growing across scans.
     */
    public static int skippedCount = 0;
    /**
     * Emptied when the overlay is inflated and replaced with the finished ranking in showResults,
     * so readers see an empty list while a scan is running.
     */
    public static List<AppInfo> recommendedApps;
    public static int lastScreenHeight;


    /**
     * Rebuilt from scratch on every loadWhitelist call; holds one package name per line of the
     * whitelist source, in file order, with duplicate lines collapsed.
     */
    public static Set<String> whitelistedPackages;

    /**
     * Only stores its arguments; nothing is inflated or shown until show() is called. The intent
     * supplies the optional theme extra, and the accessibility service supplies the system
     * services used to inflate and add the window.
     */
    public ScanningOverlay(Context context, Intent intent, AccessibilityAutomation accessibilityService) {
        this.context = context;
        this.intent = intent;
        this.accessibilityService = accessibilityService;
    }

    /**
     * Start a timer that stops node handling when it runs out
     */
    private void startTimer() {
        Log.d("ScanningOverlay", "Timer START");
        // Runs for 15 s with a 1 s tick that does nothing, so only onFinish matters. If
        // stopAndFetch cancels it first, onFinish never runs, so the failure event is logged only
        // when the scan did not end in time.
        scanTimer = new CountDownTimer(15 * 1000, 1 * 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Reaches the service through its static instance rather than the field, ending
                // node handling once the time budget is spent.
                AccessibilityAutomation.getInstance().stopNodeHandling();
                eventBundle = new Bundle();
                eventBundle.putString("category", "appusage_fail");
                // The event carries the device manufacturer as its action, so timeouts can be
                // grouped by device maker.
                eventBundle.putString("action", android.os.Build.MANUFACTURER);
                MultiSdkAnalytics multiSdkAnalytics = new MultiSdkAnalytics();
                multiSdkAnalytics.logGaEvent(eventBundle);

                Log.d(AnalyticsConstants.defaultSource, eventBundle.toString());

                Log.d("AppUsageFail", "Timer FINISH");
            }
        };
        scanTimer.start();
    }

    private void inflateOverlay() {
        // Inflated with the accessibility service's inflater and a null parent; the view gets its
        // window parameters later, in show().
        LayoutInflater li = (LayoutInflater) accessibilityService.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView = li.inflate(R.layout.scanning, null);
        // An explicit theme extra wins; otherwise the saved theme is used, and the result is saved
        // back so later screens use the same one.
        theme = intent.getIntExtra("theme", StashPrefs.getInstance(context).getTheme());
        StashPrefs.getInstance(context).setTheme(theme);

        // Reset here so a new scan does not expose the previous scan's recommendations while it
        // runs.
        recommendedApps = new ArrayList<>();
        upperLayout = (RelativeLayout) overlayView.findViewById(R.id.upper_layout);
        scanningIndicator = (ImageView) overlayView.findViewById(R.id.scanning_indicator);
        scanningText = (TextView) overlayView.findViewById(R.id.scanning_text);

        overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Theme 0 selects one background video and drawable; any other value selects the
        // alternative pair. The video is addressed as an android.resource URI built from the
        // package name and the raw resource id.
        if (theme == 0) {
            videoUriString = "android.resource://" + context.getPackageName() + "/" + R.raw.bg_cleaning;
            Drawable drawable = context.getResources().getDrawable(R.drawable.blue_background);
            upperLayout.setBackground(drawable);

        } else {
            videoUriString = "android.resource://" + context.getPackageName() + "/" + R.raw.whiteback_back;
            Drawable drawable = context.getResources().getDrawable(R.drawable.red_background);
            upperLayout.setBackground(drawable);
        }


        // Both text changes run on the looper of the thread that calls show(), one second and
        // three seconds after inflation, regardless of how far the scan has actually progressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanningText.setText("Scanning Background Processes");
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanningText.setText("Scanning Apps");
            }
        }, 3000);


        final SurfaceView videoView = (SurfaceView) overlayView.findViewById(R.id.firstSurface);
        SurfaceHolder holder = videoView.getHolder();
        // Playback can only start once the surface exists, so the player is created in
        // surfaceCreated rather than during inflation; until then the video area stays blank and
        // mediaPlayer stays null.
        SurfaceHolder.Callback callBack = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                // Prepare your MediaPlayer

                videoUri = Uri.parse(videoUriString);
                if (videoUri != null) {
                    // Initialize MediaPlayer
                    mediaPlayer = MediaPlayer.create(context, videoUri, surfaceHolder);
                    // Looping keeps the video running for as long as the overlay stays attached,
                    // however long the scan takes.
                    mediaPlayer.setLooping(true);
                    previewHolder = surfaceHolder;
                    mediaPlayer.start();

                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        };
        holder.addCallback(callBack);
        // Records the scanning screen view once per inflation, which happens only when show()
        // actually builds a new overlay.
        MultiSdkAnalytics multiSdkAnalytics = new MultiSdkAnalytics();
        multiSdkAnalytics.logGaScreen("scanning");

    }

    public void show() {

        // Resolved before the guard, so the saved theme is refreshed even when the overlay is
        // already showing and nothing else happens.
        theme = intent.getIntExtra("theme", StashPrefs.getInstance(context).getTheme());
        StashPrefs.getInstance(context).setTheme(theme);
        // A non-null windowManager means the overlay is already attached, so repeated calls do
        // nothing more; showResults clears it after removing the view, which lets a later call
        // build a fresh overlay. The timer starts before inflation so the 15 s budget covers the
        // whole scan.
        if (windowManager == null) {
            startTimer();
            inflateOverlay();
            WindowManager.LayoutParams params1;
            try {
                // The first attempt uses the accessibility overlay window type, which an
                // accessibility service may add without the separate draw-over-apps permission.
                // FLAG_NOT_FOCUSABLE keeps key input going to the windows below, and
                // FLAG_LAYOUT_IN_SCREEN lets the view cover the full screen.
                params1 = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );


                params1.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                windowManager = (WindowManager) accessibilityService.getSystemService(Context.WINDOW_SERVICE);

                try {
                    windowManager.addView(overlayView, params1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Thrown on, so the outer catch adds the fallback window.
                    throw e;
                }
            } catch (Exception e) {

                e.printStackTrace();

                // Used when the accessibility overlay type is rejected: the same full-screen,
                // non-focusable window is retried with TYPE_PHONE. A failure here is only printed,
                // leaving the overlay unshown while the timer keeps running.
                params1 = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );


                params1.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                windowManager = (WindowManager) accessibilityService.getSystemService(Context.WINDOW_SERVICE);

                try {
                    windowManager.addView(overlayView, params1);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
            // windowManager is assigned in both branches before any add attempt, so the display
            // query is reached even when neither add succeeded.
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Published statically so other classes can size their content to the screen
            // dimensions measured at the moment the overlay was added.
            screenWidth = size.x;
            screenHeight = size.y;
            lastScreenHeight = screenHeight;
        }

    }

    public void fetchRecommendations(Context context) {

        // Runs the ranking off the main thread: doInBackground builds and stores the list, and
        // onPostExecute hands it to showResults on the main thread. It uses the outer context for
        // the database and system services; the context passed to execute is only used for the
        // permission check.
        class RecommendTask extends AsyncTask<Context, Integer, List<AppInfo>> {
            AppDBHelper database = AppDBHelper.getInstance(ScanningOverlay.this.context);
            String logTag = "RecommendAsync";

            /**
             * Prefers a whitelist file on external storage and falls back to the bundled asset
             * when that file does not exist. Any IOException, including failure to open either
             * source, is printed and the set built so far is returned, which may be empty, so an
             * empty whitelist simply means no app is held back.
             */
            private Set<String> loadWhitelist() {
                whitelistedPackages = new LinkedHashSet<String>();

                try {
                    File whitelistFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/whitelist.stash");

                    InputStream is = whitelistFile.exists() ? new FileInputStream(whitelistFile) : App.getInstance().getAssets().open("financeApps.txt");
                    // Try-with-resources closes the reader and with it the underlying stream,
                    // whichever source was opened.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        String line = reader.readLine();

                        while (line != null) {
                            whitelistedPackages.add(line);
                            line = reader.readLine();
                        }
                    }
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }

                return whitelistedPackages;
            }

            /**
             * This method is used to compare apps based upon the
             * recency and the size of the app
             *
             * @return a list of applications to be recommended
             */
            private List<AppInfo> buildAppList() {
                // Prepare a list to return
                List<AppInfo> allData = new ArrayList<>();
                // Fallback ranking that needs no usage-stats access, built only from the stored
                // app details and their recorded last-use times.
                Set<String> whitelist = loadWhitelist();

                // Prepare lists to perform the sorting
                List<AppInfo> dbData = database.getAllAppDetails();
                List<AppInfo> whiteListed = new ArrayList<>();
                List<AppInfo> data = new ArrayList<>();
                List<AppInfo> topApps = new ArrayList<>();
                // Each stored app goes to exactly one bucket: whitelisted, more than 10 MiB of
                // data (10 * 1024 * 1024 = 10,485,760 bytes), or the rest. An app with exactly
                // 10,485,760 bytes lands in the smaller bucket.
                for (int i = 0; i < dbData.size(); i++) {
                    if (whitelist.contains(dbData.get(i).getPackageName())) {
                        whiteListed.add(dbData.get(i));
                        Log.d("financeApp", dbData.get(i).getName() + " " + dbData.get(i).getPackageName());
                    } else {
                        if (dbData.get(i).getDataSize() > (10 * 1024 * 1024)) {
                            data.add(dbData.get(i));
                        } else {
                            topApps.add(dbData.get(i));

                        }
                    }
                }
                // Sort the apps based upon how long they haven't been used
                Collections.sort(data, new Comparator<AppInfo>() {
                    // currTime is taken once when the comparator is built, so every comparison in
                    // one sort measures idle time against the same moment. Apps sort longest idle
                    // first, because the comparator returns -1 when the first app's idle time is
                    // larger.
                    long currTime = System.currentTimeMillis();
                    private int comparator(AppInfo o1, AppInfo o2) {
                        long weight1 = currTime - o1.getLastUsed();
                        long weight2 = currTime - o2.getLastUsed();
                        // Idle times beyond this constant are clamped to it, so all apps idle at
                        // least that long compare equal and keep their database order, as
                        // Collections.sort is stable. For example, idle times of cap+5 and cap+900
                        // both become cap and tie, while cap-1 sorts after both.
                        long cap = 889032704;
                        if (weight1 > cap)
                            weight1 = cap;
                        if (weight2 > cap)
                            weight2 = cap;
                        // The size is read only for the log line below; it plays no part in the
                        // ordering.
                        long size = o1.getDataSize();

                        Log.d("mychck ", (currTime - o1.getLastUsed()) + "---" + size + "---" + o1.getName());
                        if (weight1 > weight2)
                            return -1;
                        else if (weight1 < weight2)
                            return 1;
                        return 0;
                    }

                    @Override
                    public int compare(AppInfo o1, AppInfo o2) {
                        return comparator(o1, o2);
                    }
                });
                // Same clamped, longest-idle-first rule as above, applied to the apps of 10 MiB or
                // less.
                Collections.sort(topApps, new Comparator<AppInfo>() {
                    long currTime = System.currentTimeMillis();
                    private int comparator(AppInfo o1, AppInfo o2) {
                        long weight1 = currTime - o1.getLastUsed();
                        long weight2 = currTime - o2.getLastUsed();
                        long cap = 889032704;

                        if (weight1 > cap)
                            weight1 = cap;
                        if (weight2 > cap)
                            weight2 = cap;
                        long size = o1.getDataSize();

                        Log.d("mychck ", (currTime - o1.getLastUsed()) + "---" + size + "---" + o1.getName());
                        if (weight1 > weight2)
                            return -1;
                        else if (weight1 < weight2)
                            return 1;
                        else
                            return 0;
                    }

                    @Override
                    public int compare(AppInfo o1, AppInfo o2) {
                        return comparator(o1, o2);
                    }
                });
                // Add whitelisted packages to the end of the array
                allData.addAll(topApps);
                // Smaller apps were added just above, so apps over 10 MiB follow them and
                // whitelisted apps come last, in database order.
                allData.addAll(data);
                allData.addAll(whiteListed);

                // Return the list of apps installed on the user's phone
                return allData;
            }


            /**
             * Queries the usage-stats service for buckets of the given interval type overlapping
             * the range. An empty result is logged as a likely missing grant but still returned,
             * so callers treat it as no usage at all.
             */
            private List<UsageStats> queryUsageStats(int intervalType, Calendar beginTime, Calendar endTime) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) ScanningOverlay.this.context.getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> stats = usageStatsManager.queryUsageStats(
                        intervalType,
                        beginTime.getTimeInMillis(),
                        endTime.getTimeInMillis()
                );

                if (stats.size() == 0) {
                    Log.d(logTag, "The user may not allow the access to apps usage.");
                }

                return stats;
            }

            /**
             * Usage-based ranking. Candidates are stored apps minus packages whose name contains
             * ".stash", apps ranked -2, games and packages no longer installed. Apps with usage in
             * the last month become weekly entries, apps with usage only in the last six months
             * become monthly entries, and apps with neither are unused; the result is unused, then
             * monthly, then weekly, then whitelisted apps.
             */
            private List<AppInfo> buildUsageList() {
                Log.d("Scanning", "I am here2");
                List<AppInfo> list = new ArrayList<>();
                List<AppInfo> dataSizes = database.getAllAppDetails();

                Calendar beginCal = Calendar.getInstance();
                beginCal.add(Calendar.MONTH, -1);
                Log.d(logTag, "Making list of apps on weekly basis for a month");
                Calendar now = Calendar.getInstance();
                // Weekly buckets over the past month; one package can appear in several buckets,
                // which the map below merges.
                List<UsageStats> relevantUsages = queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, beginCal, now);
                List<AppInfo> appRecord = new ArrayList<>();
                int gameFlag = ApplicationInfo.FLAG_IS_GAME;
                // getApplicationInfo throws NameNotFoundException for packages that are stored but
                // no longer installed, so those are skipped along with games.
                for (AppInfo a : dataSizes) {
                    if (a.getPackageName().contains(".stash"))
                        continue;
                    if (a.getUsageRank() == -2)
                        continue;
                    try {
                        int appFlags = ScanningOverlay.this.context.getPackageManager()
                                .getApplicationInfo(a.getPackageName(), 0).flags;
                        // An app is kept only when the game bit is clear in its ApplicationInfo
                        // flags.
                        if ((appFlags & gameFlag) != gameFlag) {
                            appRecord.add(a);
                            Log.d("GAMES NOT", gameFlag + " package Name " + a.getPackageName());
                        } else {
                            Log.d("GAMES ", gameFlag + " package Name " + a.getPackageName());
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                }

                List<AppEntry> appEntryList = new ArrayList<>();
                List<AppEntry> weekly = new ArrayList<>();
                List<AppEntry> monthly = new ArrayList<>();
                Map<String, UsageRecord> appMap = new HashMap<>();

                // Merges buckets per package: launchCount counts buckets, and timestamps and
                // foregroundTimes keep one value per bucket in the order returned. For example,
                // three weekly buckets with 60,000, 0 and 30,000 ms in the foreground give
                // launchCount 3 and a summed total of 90,000 ms below.
                for (UsageStats current : relevantUsages) {
                    if (appMap.containsKey(current.getPackageName())) {
                        UsageRecord record = appMap.get(current.getPackageName());
                        record.launchCount++;
                        record.timestamps.add(current.getLastTimeStamp());
                        record.foregroundTimes.add(current.getTotalTimeInForeground());
                        appMap.put(current.getPackageName(), record);
                    } else {
                        UsageRecord record = new UsageRecord();
                        record.launchCount = 1;
                        record.timestamps = new ArrayList<>();
                        record.timestamps.add(current.getLastTimeStamp());
                        record.foregroundTimes = new ArrayList<>();
                        record.foregroundTimes.add(current.getTotalTimeInForeground());
                        appMap.put(current.getPackageName(), record);
                    }
                }


                // Apps with any bucket in the last month become weekly entries; the summed
                // foreground time is stored in the AppInfo cache-time field and written to the
                // database with the timestamp of the last bucket added.
                for (AppInfo installedApp : appRecord) {
                    // Storing foreground time in data members
                    if (appMap.containsKey(installedApp.getPackageName())) {
                        AppEntry entry = new AppEntry();
                        UsageRecord record = appMap.get(installedApp.getPackageName());
                        long sum = 0;
                        for (long duration : record.foregroundTimes) {
                            sum += duration;
                        }
                        installedApp.setCacheTime(sum);
                        entry.packageName = installedApp.getPackageName();
                        entry.foregroundMillis = installedApp.getCacheTime();
                        weekly.add(entry);
                        database.updateAppTime(
                                installedApp.getPackageName(),
                                installedApp.getCacheTime(),
                                record.timestamps.get(record.timestamps.size() - 1)
                        );
                    }
                }

                List<AppInfo> unusedApps = new ArrayList<>();
                // The six-month query runs only when some candidate had no usage in the last
                // month; otherwise monthly and unusedApps both stay empty.
                if (appRecord.size() - weekly.size() > 0) {
                    // Use a different calendar instance
                    Log.d(logTag, "6 months data on monthly basis");
                    Calendar yearCal = Calendar.getInstance();
                    yearCal.add(Calendar.MONTH, -6);
                    // Asks for yearly buckets but bounds the range to the last six months, so only
                    // buckets overlapping that window are returned.
                    List<UsageStats> yearlyUsages = queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, yearCal, Calendar.getInstance());
                    // Used to store data of apps with launches
                    Map<String, UsageRecord> longAppMap = new HashMap<>();
                    for (UsageStats current : yearlyUsages) {
                        if (longAppMap.containsKey(current.getPackageName())) {
                            UsageRecord record = longAppMap.get(current.getPackageName());
                            record.launchCount++;
                            record.timestamps.add(current.getLastTimeStamp());
                            record.foregroundTimes.add(current.getTotalTimeInForeground());
                            longAppMap.put(current.getPackageName(), record);
                        } else {
                            UsageRecord record = new UsageRecord();
                            record.launchCount = 1;
                            record.timestamps = new ArrayList<>();
                            record.timestamps.add(current.getLastTimeStamp());
                            record.foregroundTimes = new ArrayList<>();
                            record.foregroundTimes.add(current.getTotalTimeInForeground());
                            longAppMap.put(current.getPackageName(), record);
                        }
                    }
                    // Build data for apps used in the longer range but not in the last month
                    for (AppInfo installedApp : appRecord) {
                        // Storing foreground time in data members
                        if (longAppMap.containsKey(installedApp.getPackageName()) && !appMap.containsKey(installedApp.getPackageName())) {
                            AppEntry entry = new AppEntry();
                            UsageRecord record = longAppMap.get(installedApp.getPackageName());
                            long sum = 0;
                            for (long duration : record.foregroundTimes) {
                                sum += duration;
                            }
                            installedApp.setCacheTime(sum);
                            entry.packageName = installedApp.getPackageName();
                            entry.foregroundMillis = installedApp.getCacheTime();
                            monthly.add(entry);
                            database.updateAppTime(
                                    installedApp.getPackageName(),
                                    installedApp.getCacheTime(),
                                    record.timestamps.get(record.timestamps.size() - 1)
                            );

                        }
                    }
                    // Apps missing from the six-month map have no recorded usage in that window
                    // and become unused candidates, ranked by storage size instead of time.
                    if (appRecord.size() - monthly.size() > 0) {
                        for (AppInfo app : appRecord) {
                            if (!longAppMap.containsKey(app.getPackageName())) {
                                unusedApps.add(app);
                            }
                        }
                    }
                }


                AppDBHelper dbHelper = AppDBHelper.getInstance(ScanningOverlay.this.context);
                for (AppInfo currPack : unusedApps) {
                    AppEntry entry = new AppEntry();
                    entry.packageName = currPack.getPackageName();
                    com.velleto.models.UsageRecord usageData = dbHelper.getAppSizes(currPack.getPackageName());

                    // Storage size sums the data, APK, cache and code sizes stored for the
                    // package, e.g. 40 MB + 20 MB + 5 MB + 15 MB gives 80 MB. getAppSizes must
                    // return a record for every unused package, since the result is dereferenced
                    // directly.
                    entry.storageSize = usageData.getDataSize() + usageData.getApkSize() + usageData.getCacheSize() + usageData.getCodeSize();

                    appEntryList.add(entry);

                }
                // Lookup from package name to stored details; if the table holds the same package
                // twice, the first row wins.
                List<AppInfo> allApps = dbHelper.getAllAppDetails();
                Map<String, AppInfo> appsByPackage = new HashMap<>();
                for (AppInfo appInfo : allApps) {
                    if (!appsByPackage.containsKey(appInfo.getPackageName()))
                        appsByPackage.put(appInfo.getPackageName(), appInfo);
                }
                Log.d("Scanning", "I am here jadoo" + appsByPackage.size());


                // Unused apps are ordered by ascending total storage size, so the smallest comes
                // first in the result.
                Collections.sort(appEntryList, new Comparator<AppEntry>() {
                    private int compareSize(AppEntry a1, AppEntry a2) {
                        return Long.compare(a1.storageSize, a2.storageSize);
                    }

                    @Override
                    public int compare(AppEntry a1, AppEntry a2) {
                        return compareSize(a1, a2);
                    }
                });
                Log.d(logTag, "first");

                // Read again for this ranking, replacing the static set, so the latest whitelist
                // file contents decide which apps are held back.
                Set<String> whiteList = loadWhitelist();
                List<AppInfo> whiteListed = new ArrayList<>();
                UtilityMethods utilityMethods = UtilityMethods.getInstance();
                // Non-whitelisted unused apps go straight into the result; whitelisted ones are
                // held back for the end and counted in skippedCount. Entries whose package has no
                // stored details are dropped either way.
                for (AppEntry entry : appEntryList) {
                    // Check if the package is whitelisted
                    if (!whiteList.contains(entry.packageName)) {
                        Log.d(logTag, "Package name " + entry.packageName);
                        Log.d(logTag, "size " + AnalysisScreen.formatSize(entry.storageSize, false));
                        if (appsByPackage.containsKey(entry.packageName)) {
                            list.add(appsByPackage.get(entry.packageName));
                        }
                    } else {
                        skippedCount++;
                        if (appsByPackage.containsKey(entry.packageName)) {
                            whiteListed.add(appsByPackage.get(entry.packageName));
                        }
                    }
                }


                // Apps used only in the six-month window are ordered by ascending summed
                // foreground time, least used first.
                Collections.sort(monthly, new Comparator<AppEntry>() {
                    private int compareTime(AppEntry a1, AppEntry a2) {
                        return Long.compare(a1.foregroundMillis, a2.foregroundMillis);
                    }

                    @Override
                    public int compare(AppEntry a1, AppEntry a2) {
                        return compareTime(a1, a2);
                    }
                });

                Log.d(logTag, "second");
                for (AppEntry entry : monthly) {
                    if (!whiteList.contains(entry.packageName)) {
                        Log.d(logTag, "Package name " + entry.packageName);
                        // Formats the total as minutes and leftover seconds for the log only;
                        // 125,000 ms gives 2 minutes and 125 - 120 = 5 seconds, printed as 2 min,
                        // 5 sec.
                        String out = String.format("%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(entry.foregroundMillis),
                                TimeUnit.MILLISECONDS.toSeconds(entry.foregroundMillis) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(entry.foregroundMillis)));

                        if (appsByPackage.containsKey(entry.packageName)) {
                            list.add(appsByPackage.get(entry.packageName));
                        }
                        Log.d(logTag, "time in foreground " + out);
                    } else {
                        skippedCount++;
                        if (appsByPackage.containsKey(entry.packageName)) {
                            whiteListed.add(appsByPackage.get(entry.packageName));
                        }
                    }
                }


                // Apps used in the last month are ordered the same way and appended after the
                // monthly ones, so the most used apps end up just before the whitelisted block.
                Collections.sort(weekly, new Comparator<AppEntry>() {
                    private int compareTime(AppEntry a1, AppEntry a2) {
                        return Long.compare(a1.foregroundMillis, a2.foregroundMillis);
                    }

                    @Override
                    public int compare(AppEntry a1, AppEntry a2) {
                        return compareTime(a1, a2);
                    }
                });
                Log.d(logTag, "third");
                for (AppEntry entry : weekly) {
                    if (!whiteList.contains(entry.packageName)) {
                        Log.d(logTag, "Package name " + entry.packageName);
                        String out = String.format("%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(entry.foregroundMillis),
                                TimeUnit.MILLISECONDS.toSeconds(entry.foregroundMillis) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(entry.foregroundMillis)));
                        if (appsByPackage.containsKey(entry.packageName)) {
                            list.add(appsByPackage.get(entry.packageName));
                        }
                        Log.d(logTag, "time in foreground " + out);
                    } else {
                        skippedCount++;
                        if (appsByPackage.containsKey(entry.packageName)) {
                            whiteListed.add(appsByPackage.get(entry.packageName));
                        }
                    }
                }

                Log.d(logTag, "Total number of apps " + appRecord.size());
                Log.d(logTag, "weekly apps list " + weekly.size());
                Log.d(logTag, "monthly apps list " + monthly.size());
                Log.d(logTag, "remaining apps list " + unusedApps.size());
                // Whitelisted apps close the list in the order they were met: unused, then
                // monthly, then weekly.
                list.addAll(whiteListed);
                return list;
            }


            /**
             * This function creates a list of apps to be recommended after checking
             * build version and the permissions granted. It contains the logic for apps to
             * be recommended to the user
             *
             * @return list of apps to be recommended
             */
            protected List<AppInfo> runInBackground(Context... params) {
                // Usage statistics exist only from API 21, so older devices and devices without
                // the usage-access grant both fall back to the size and last-use ranking.
                List<AppInfo> infoList;
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    if (UtilityMethods.getInstance().hasUsageStatsPermission(params[0])) {
                        // Build the list if necessary permissions is granted
                        infoList = buildUsageList();
                    } else {
                        // Build an inaccurate list
                        infoList = buildAppList();
                    }
                } else {
                    infoList = buildAppList();
                }
                try {
                    // The stored candidate table is cleared before refilling so entries from an
                    // earlier scan do not linger; a failure is only printed and the inserts still
                    // run.
                    AppDBHelper.getInstance(ScanningOverlay.this.context).clearTopFiveApps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < infoList.size(); i++) {
                    // Only apps with usage rank -1 are stored, skipping packages whose name
                    // contains ".stash" and one other named package. Each insert failure is
                    // printed and the loop continues, so the table can end up partly filled.
                    if (infoList.get(i).getUsageRank() == -1 && !infoList.get(i).getPackageName().contains(".stash")
                            && !infoList.get(i).getPackageName().contains("sample.example.dhruv.sample_apk")) {
                        try {
                            AppDBHelper.getInstance(ScanningOverlay.this.context).insertTopFiveApp(infoList.get(i));
                            Log.d(logTag, "LISTING TOP 5 APPS " + infoList.get(i).getPackageName());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(logTag, "LISTING TOP 5 OTHER " + infoList.get(i).getPackageName());
                    }
                }
                // The whole ranked list is returned, including apps that were not stored in the
                // table.
                return infoList;
            }

            /**
             * Runs on the main thread after the background work. The list is published before the
             * uninstaller starts so that screen can read recommendedApps; stopping playback is
             * wrapped because mediaPlayer stays null if the surface never appeared.
             */
            protected void showResults(List<AppInfo> resultList) {
                recommendedApps = resultList;
                try {
                    mediaPlayer.stop();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starting an activity from outside an activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(ScanningOverlay.this.context, UninstallerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ScanningOverlay.this.context.startActivity(intent);
                // The overlay stays up three more seconds while the uninstaller opens, then the
                // view is removed and both fields cleared so a later show() builds everything
                // again. The player call and the removal sit in separate try blocks, so a player
                // error does not keep the overlay on screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaPlayer.setLooping(true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (windowManager != null)
                                windowManager.removeView(overlayView);
                            overlayView = null;
                            windowManager = null;
                            // Its surface is gone with the overlay.
                            mediaPlayer.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 3000);

            }

            /**
             * AsyncTask calls this on a worker thread; it delegates to runInBackground with the
             * context passed to execute.
             */
            @Override
            protected List<AppInfo> doInBackground(Context... params) {
                return runInBackground(params);
            }

            /**
             * Called on the main thread with the list returned from doInBackground.
             */
            @Override
            protected void onPostExecute(List<AppInfo> appInfos) {
                showResults(appInfos);
            }

            /**
             * Inner class for storing details of applications
             */
            class AppEntry {
                /**
                 * storageSize is filled only for unused apps and foregroundMillis only for weekly
                 * and monthly ones, so each sort reads the field its own list fills.
                 */
                String packageName;
                long storageSize;
                long foregroundMillis;
            }

            /**
             * Inner class to store information related to usage stats
             */
            class UsageRecord {
                /**
                 * timestamps and foregroundTimes hold one element per merged bucket, and
                 * launchCount always equals their length.
                 */
                int launchCount;
                List<Long> timestamps;
                List<Long> foregroundTimes;
            }
        }

        // execute runs the task on AsyncTask's default executor; the passed context reaches
        // doInBackground as params[0].
        RecommendTask task = new RecommendTask();
        task.execute(context);
    }

    /**
     * scanTimer is created only by startTimer, which show() calls when it adds the overlay, so
     * show() must have run first. Cancelling it here keeps the timeout event from firing once
     * scanning ends normally.
     */
    public void stopAndFetch() {
        scanTimer.cancel();
        fetchRecommendations(context);
    }

}

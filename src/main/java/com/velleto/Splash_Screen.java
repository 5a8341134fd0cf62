/*
 * Launch screen that runs setup and then routes the user onward. onCreate records the first-launch
 * time, starts DBService and schedules alarms, and sends analytics events. It also saves a
 * campaign source taken from any deep link, increments the run count and sets up the status bar.
 * Before it returns it deletes leftover files and copies the installed APK and a bundled asset
 * list into a hidden db folder on external storage. First-run users go to OnBoarding after 4 s;
 * other users go to AnalysisScreen either when the TotalAppSizeTask completion broadcast arrives
 * (receiver registered in onResume) or after a 4 s fallback check in onResume, with the navigated
 * flag keeping it to one start.
 */
package com.velleto;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.apsalar.sdk.Apsalar;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crash.FirebaseCrash;
import com.velleto.Activities.AnalysisScreen;
import com.velleto.Activities.OnBoarding;
import com.velleto.alarms.AlarmScheduler;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.appsize.TotalAppSizeTask;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.services.DBService;
import com.velleto.storage.StoragePaths;

import applinks.DeepLinkResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.regex.PatternSyntaxException;

/**
 * Splash_Screen class is used for launching splashscreen when user start the app.
 *
 * @see AppCompatActivity
 * @see StashPrefs
 */

public class Splash_Screen extends AppCompatActivity implements Handler.Callback {
    private static final String TAG = Splash_Screen.class.getSimpleName();
    /**
     * Used as a switch case label in handleMessage, so it has to stay a compile-time constant.
     */
    private final int launchMode = 1;
    UtilityMethods permissions;
    StashPrefs preferences;
    private Context context;
    /**
     * Set by whichever path, broadcast or onResume timer, starts AnalysisScreen first, so the
     * other path does not start it a second time.
     */
    private boolean navigated = false;
    /**
     * Holds the account event first and is then replaced by the day-count event on first use.
     */
    private Bundle analyticsBundle;

    /**
     * Returns the name of the first account of type "com.google", or null when there is none;
     * account stays null only when the array is empty.
     */
    public static String getAccountEmail(Context context) {
        String possibleEmail = null;

        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

        Account account = null;
        if (accounts.length > 0) {
            account = accounts[0];
        } // if

        if (account != null) {
            return account.name;
        } // if

        return possibleEmail;
    } // method: getAccountEmail

    /**
     * The SHA-256 digest of the text in hex, or null for no text.
     */
    private static String digest(String text) {
        // Hex-encodes each of the 32 digest bytes as two lowercase chars, giving 64 chars; %02x
        // prints a byte as unsigned, so -1 becomes "ff". Any exception yields null, the same
        // result as null input.
        if (text == null) return null;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; it neither flushes nor closes the streams,
     * which the callers' try-with-resources blocks close.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte buf[] = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
    }

    /**
     * On the first launch, stores the current time in shared preferences
     * and marks the first launch as recorded.
     */
    private void recordFirstLaunch() {
        // The "first_time_controller" flag makes the timestamp a one-time write; later launches
        // skip both writes.
        if (!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("first_time_controller")) {
            StashPrefs.getInstance(getApplicationContext()).setLongPref("system_millies_when_app_launched_first_time", System.currentTimeMillis());
            StashPrefs.getInstance(getApplicationContext()).setBooleanPref("first_time_controller",true);
        }
    }

    private void runStartupTasks() {
        // Runs on every creation of this screen, as the last setup step before the layout is set.
        new AlarmScheduler(getApplicationContext()).startUncompressReminder();
        new AlarmScheduler(getApplicationContext()).scheduleFourDayNotification();
    }

    private void deleteOldApks() {

        // File.delete returns false for an absent file and the result is ignored, so missing files
        // are not an error.
        new File(StoragePaths.unzippedPath + "/hcjb1.apk").delete();
        new File(StoragePaths.unzippedPath + "/hcjb2.apk").delete();
        new File(StoragePaths.unzippedPath + "/hcjb3.apk").delete();
        new File(StoragePaths.unzippedPath + "/hcjb4.apk").delete();

        new File(StoragePaths.unzippedPath + "/hcjb1.zip").delete();
        new File(StoragePaths.unzippedPath + "/hcjb2.zip").delete();
        new File(StoragePaths.unzippedPath + "/hcjb3.zip").delete();
        new File(StoragePaths.unzippedPath + "/hcjb4.zip").delete();
    }

    /**
     *  Copies the bundled finance app list into the whitelist file.
     */
    private void copyFinanceAppsList() {

        AssetManager assetManager = App.getInstance().getAssets();
        // Java's File collapses the doubled slash. createNewFile throws if the db folder is
        // missing, so this relies on copyApkToStash, which runs just before it in onCreate and
        // creates that folder.
        File f2 = new File(Environment
                .getExternalStorageDirectory().getPath()
                + "/.Stash//db/whitelist.stash");

        try {
            f2.createNewFile();
            // FileOutputStream truncates the file, so each launch overwrites the list with the
            // asset's contents.
            try (InputStream in = assetManager.open("financeApps.txt");
                 OutputStream out = new FileOutputStream(f2)) {
                copyStream(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void logAppVersion() {
        // Only logs the two codes; nothing is compared or saved here.
        int currentAppVersionCode = getVersionCode();
        int oldAppVersion = StashPrefs.getInstance(this).getVersionCode();
        Log.d("version", "checkAppVersion: currentAppVersionCode " + currentAppVersionCode);
        Log.d("version", "checkAppVersion: oldAppVersion " + oldAppVersion);
    }

    private int getVersionCode() {
        // Stays -1 if the package lookup fails.
        int v = -1;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    protected void setTranslucentStatus(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case launchMode:

                Bundle data = msg.getData();

                break;

        }

        // Returning false for every message means the Handler's own handleMessage still runs after
        // this callback.
        return false;
    }

    void copyApkToStash() {
        PackageManager p = getPackageManager();
        String publicSourceDir;
        try {
            // publicSourceDir is the path of the installed APK, which is the file copied below.
            publicSourceDir = p.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).publicSourceDir;
            File f1 = new File(publicSourceDir);
            File f2 = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/.Stash//db/velleto.stash");
            try {
                // mkdirs creates the db folder that copyFinanceAppsList also writes into.
                f2.getParentFile().mkdirs();
                f2.createNewFile();
                // Any failure is printed and swallowed, which can leave the target file empty or
                // partly written.
                try (InputStream in = new FileInputStream(f1);
                     OutputStream out = new FileOutputStream(f2)) {
                    copyStream(in, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void startBackgroundServices() {
        // Runs on every creation of this screen: starts DBService and schedules three alarms.
        startService(new Intent(this, DBService.class));
        new AlarmScheduler(getApplicationContext()).scheduleEveningNotification();
        new AlarmScheduler(getApplicationContext()).scheduleDailyAnalytics();

        new AlarmScheduler(getApplicationContext()).scheduleStashCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //checks the time when app launched first time.
        recordFirstLaunch();

        startBackgroundServices();

        // May be null. It is still sent as the analytics action and dimension value below, as its
        // SHA-256 digest: the address itself does not leave the device.
        String email = digest(getAccountEmail(this));

        // Logs the account name from a second lookup, separate from the digest used in the events.
        Log.d("email", "onCreate: " + getAccountEmail(this));

        // Both action and dimension 9 carry the digest, so both are null when there is no Google
        // account or hashing failed.
        analyticsBundle = new Bundle();
        analyticsBundle.putString("category", "email");
        analyticsBundle.putString("action", email);
        analyticsBundle.putInt("cd", 9);
        analyticsBundle.putString("cd_value", email);
        MultiSdkAnalytics multiSdkAnalytics = new MultiSdkAnalytics();
        multiSdkAnalytics.logGaEvent(analyticsBundle);

        Log.d(AnalyticsConstants.tag, analyticsBundle.toString());

        // The "day_count_first" flag makes this block run once: it sends a day_count event with
        // value "0" on dimension 7 and then schedules the day-count alarm.
        if (!StashPrefs.getInstance(context).getBooleanPrefOrFalse("day_count_first")) {
            StashPrefs.getInstance(context).setBooleanPref("day_count_first", true);
            analyticsBundle = new Bundle();
            analyticsBundle.putString("category", "day_count");
            analyticsBundle.putString("action", "0");
            analyticsBundle.putInt("cd", 7);
            analyticsBundle.putString("cd_value", "0");
            multiSdkAnalytics = new MultiSdkAnalytics();
            multiSdkAnalytics.logGaEvent(analyticsBundle);

            Log.d(AnalyticsConstants.tag, analyticsBundle.toString());

            new AlarmScheduler(this).scheduleDayCount();
        }

        if (email != null) {
            // Only the digest, never the address, is written to the crash log.
            FirebaseCrash.log(email);
        }

        MultiSdkAnalytics analytics = new MultiSdkAnalytics();
        analytics.logApsalarEvent("test_splash");

        // Example: a link containing "START-fb123-END" splits on "START-" into a second part
        // "fb123-END", then on "-END" into "fb123", which is stored. With no "START-", or "START-"
        // at the very end, the whole URI string is stored. "START--END" leaves an empty split
        // result, so the whole URI is stored too.
        Uri data = DeepLinkResolver.getTargetUri(this, getIntent());
        if (data != null) {
            String fb_campaign_source = data.toString();
            String[] fb_campaign_source_values;
            String str_campaign_source = null;
            try {
                fb_campaign_source_values = fb_campaign_source.split("START-");
                if (fb_campaign_source_values.length >= 2) {
                    fb_campaign_source_values = fb_campaign_source_values[1].split("-END");
                    if (fb_campaign_source_values.length >= 1) {
                        str_campaign_source = fb_campaign_source_values[0];
                    }
                }
            } catch (PatternSyntaxException ex) {
                Log.d(TAG, ex.getMessage(), ex);
            }
            if (str_campaign_source != null) {
                StashPrefs.getInstance(this).setStringPref("fb_campaign_source", str_campaign_source);
            } else {
                StashPrefs.getInstance(this).setStringPref("fb_campaign_source", fb_campaign_source);
            }
        }

        runStartupTasks();

        setContentView(R.layout.activity_splash__screen);
        ImageView imageView = (ImageView) findViewById(R.id.best_of_2017_illustration);
        // INVISIBLE hides the illustration but keeps its layout space.
        if (RemoteConfigHelper.getRemoteBoolean(R.string.show_best_of_2017_illustration)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }

        permissions = UtilityMethods.getInstance();
        preferences = StashPrefs.getInstance(App.getInstance());
        // Incremented on every creation; for example a stored 2 becomes 3, and "3" is then sent as
        // dimension 4 with the splash screen hit at the end of onCreate.
        int app_run_count = preferences.getAppRunCount();
        preferences.setAppRunCount(app_run_count + 1);
        preferences.setTooManyAppsReminder(true);
        // On Lollipop and later, content is laid out behind the status bar with system UI flags;
        // on KitKat the translucent status window flag is used; older versions get neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        logAppVersion();

        // These file operations run synchronously, so they finish before onCreate returns and
        // before the 4 s timer is posted.
        deleteOldApks();
        copyApkToStash();
        copyFinanceAppsList();

        // Only first-run users are routed here after 4000 ms; returning users wait for the
        // broadcast or the onResume fallback instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                android.util.Log.d("ThreadErr", "3 sec wait over");
                if (preferences.isStashFirstRun()) {
                    android.util.Log.d("ThreadErr", "was a first run starting OnBoarding");
                    Intent intent = new Intent(Splash_Screen.this, OnBoarding.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 4000);

        new MultiSdkAnalytics().logGaScreenWithDimension("splash", 4, "" + StashPrefs.getInstance(getApplicationContext()).getAppRunCount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("ThreadErr", "pause");
        super.onPause();
        Log.d("ThreadErr", "UNregistered broadcast on splash screen");
        // LocalBroadcastManager ignores a receiver that was never registered, so this is harmless
        // on first runs, when onResume skips registering. A broadcast sent while paused is missed,
        // which the onResume timer covers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(analysisReceiver);
        Apsalar.unregisterApsalarReceiver();
    }

    BroadcastReceiver analysisReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Waits 2300 ms and then finishes and starts AnalysisScreen, but only for
            // non-first-run users and only if no path has navigated yet.
            if (intent.getAction().equalsIgnoreCase(TotalAppSizeTask.updateCompleteAction)) {

                android.util.Log.d("ThreadErr", "broadcast received on Splash_Screen");

                if (!preferences.isStashFirstRun() && !navigated) {
                    navigated = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent i = new Intent(Splash_Screen.this, AnalysisScreen.class);
                            Splash_Screen.this.finish();
                            startActivity(i);
                            android.util.Log.d("ThreadErr", "Analysis started from Splash_Screen");
                        }
                    }, 2300);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        android.util.Log.d("ThreadErr", "Resume");
        // preferences is assigned in onCreate, which runs before onResume, so it is set by the
        // time it is read here.
        if (!preferences.isStashFirstRun()) {
            android.util.Log.d("ThreadErr", "registered broadcast on splash screen");
            IntentFilter filter = new IntentFilter();
            filter.addAction(TotalAppSizeTask.updateCompleteAction);
            LocalBroadcastManager.getInstance(this).registerReceiver(analysisReceiver, filter);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fallback if the broadcast came before registration: after 4000 ms, a stored
                    // total async status of 1 leads straight to AnalysisScreen.
                    if (StashPrefs.getInstance(Splash_Screen.this).getTotalAsyncStatus() == 1 && !navigated) {
                        navigated = true;
                        android.util.Log.d("ThreadErr", "2 second wait, starting AnalysisScreen from resume method of Splash_Screen, as missed the broadcast intent");
                        Intent i = new Intent(Splash_Screen.this, AnalysisScreen.class);
                        Splash_Screen.this.finish();
                        startActivity(i);
                    }
                }
            }, 4000);
        }
        // Each resume starts an Apsalar session and activates Facebook app events; onStop
        // deactivates the latter.
        new MultiSdkAnalytics().startApsalarSession(this);
        AppEventsLogger.activateApp(this);
        super.onResume();


    }

    @Override
    protected void onStop() {
        AppEventsLogger.deactivateApp(this);
        super.onStop();
    }
}

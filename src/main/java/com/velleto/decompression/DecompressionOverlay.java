/*
 * Shows a full-screen overlay while a stashed app is reinstalled, and tracks that run from start
 * to finish. showOverlay registers two local broadcast receivers and builds and animates the view
 * through showDecompressionOverlay. It then adds the view as an accessibility overlay window, or
 * as a phone-type window if that fails. Once the three-minute timeout ends, or once the public
 * onUncompressFinished is called, timers and animations stop and open and cancel buttons appear.
 * The reinstall broadcast cleans up the stash and either launches the app or, if the user pressed
 * do-in-background, posts a notification. The view, timer and flag fields are shared by all these
 * steps, so showDecompressionOverlay must run before anything that reads them.
 */
package com.velleto.decompression;

import android.accessibilityservice.AccessibilityService;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skyfishjy.library.RippleBackground;
import com.velleto.Activities.ManageApps;
import com.velleto.App;
import com.velleto.R;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator_REACTIVATE;
import com.velleto.alarm.AlarmScheduler;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsLogger;
import com.velleto.analytics.AnalyticsTracker;
import com.velleto.apps.DatabaseHelper;
import com.velleto.model.StorageSizes;
import com.velleto.notifications.NotificationHelper;
import com.velleto.notifications.NotificationService;
import com.velleto.preferences.StashPreferences;
import com.velleto.preferences.UtilityMethods;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the do-in-background button. The open and cancel buttons get
 * their own anonymous listeners in onUncompressFinished.
 */
public class DecompressionOverlay implements View.OnClickListener {
    private String tag = DecompressionOverlay.class.getName();
    /**
     * Stash file name as passed in, with or without the ".stash" suffix. Package names are taken
     * from it by removing that suffix, so "com.example.app.stash" gives "com.example.app".
     */
    private String stashFileName;
    private View overlayView;
    private AccessibilityAutomation accessibilityService;
    private Context context;
    private WindowManager windowManager;
    /**
     * Milliseconds before the display switches to "Optimising". It is set in
     * showDecompressionOverlay from the stash file size and also drives the length of the progress
     * bar animation.
     */
    private long miniTimerDuration = 0;
    private ImageView starsInner;
    private ImageView starsOuter;
    private ProgressBar progressBar;
    private ObjectAnimator progressAnimator;
    private TextView compressedNumber;
    private TextView compressedText;
    private TextView compressedUnit;
    private TextView appNameView;
    private String appLabel;
    /**
     * Sum of the stored APK, code, cache and data sizes. If that sum is zero, it is three times
     * the stash file length. It is shown as the starting number on the overlay.
     */
    private long totalSize = 0;
    private RippleBackground contentRipple;
    private RippleBackground contentStrokeRipple;
    private Button optimizeButton;
    private CountDownTimer timeoutTimer;
    private CountDownTimer miniTimer;
    private CountDownTimer percentTimer;
    private TextView doInBkgButton;
    /**
     * Set once the user sends the overlay to the background. The reinstall receiver then posts a
     * notification and does not launch the app.
     */
    private boolean doInBkgPressed = false;
    private Bundle bundle;
    private NotificationHelper notificationHelper;
    /**
     * Stays true until onUncompressFinished shows the finished state. The delayed home step in
     * animationReceiver reads it to decide whether to hide the do-in-background button.
     */
    private boolean isUncompressing = true;

    /**
     * Only stores its arguments; nothing is shown or registered until showOverlay runs. The
     * accessibility service supplies the inflater, the window manager and the back action. The
     * context is used for receivers, preferences and package lookups.
     */
    public DecompressionOverlay(String stashFileName, AccessibilityAutomation accessibilityService, Context context) {
        this.stashFileName = stashFileName;
        this.accessibilityService = accessibilityService;
        this.context = context;
    }

    /**
     * Registered in showOverlay and removed in its finally block, so it handles only one reinstall
     * broadcast per overlay. Any other action reaching it is ignored.
     */
    private BroadcastReceiver uncompressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.times.accessibilityREACTIVATE1")) {
                Log.d("SHORTCUT_TB", " DELETED PACKAGE BROADCAST");
                AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                alarmScheduler.scheduleCompressReminder();
                Bundle bn = intent.getExtras();
                // The package name comes from the broadcast extra. It is the key for the shortcut
                // database row, the JSON entry and the stash file deleted below.
                String pkg = bn.getString("packageName_of_apps_uninstalled");

                try {
                    DatabaseHelper.getInstance(context).removeFromShortcut(pkg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Log.d("shortcutfile", "Decompress: Remove to file");
                UtilityMethods.getInstance().removeFromJsonFile(pkg);
                Log.d(tag, "Checker_Package Installed in Broadcast Receiver " + pkg);

                Log.d("REACTIVATE", "Updating DBs in reactivate APPS");
                try {

                    Log.d("canceluncompress", "Alarm Service unregistered for removing notification");
                    Intent alarmIntent = new Intent(DecompressionOverlay.this.context, NotificationService.class);
                    intent.putExtra("type", "remove_uncompress");

                    // AlarmManager.cancel removes only an alarm whose PendingIntent matches this
                    // service component and request code 69.
                    PendingIntent pendingIntent = PendingIntent.getService(DecompressionOverlay.this.context, 69, alarmIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) DecompressionOverlay.this.context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);

                    Log.d("Accessibility2", "Package decompressed " + pkg);
                    Log.d("Accessibility2", "Package decompressed " + pkg);
                    Log.d("doinbkg", "onReceive: updating ");

                    // Taken from the stored stash file name rather than the broadcast, so the
                    // notification, analytics and launch all refer to the app this overlay was
                    // opened for.
                    final String pkgName = stashFileName.replace(".stash", "");
                    // In the background case the overlay window is already gone, so the user
                    // learns of the result from a notification; an analytics event records the
                    // path taken.
                    if (doInBkgPressed) {
                        notificationHelper = NotificationHelper.getInstance(context);
                        notificationHelper.showUncompressFinished(context, pkgName);
                        bundle = new Bundle();
                        bundle.putString("category", "uncompress");
                        bundle.putString("action", "uncompressing");
                        bundle.putString("label", "do_in_bkg");
                        new AnalyticsTracker().logGAEvent(bundle);
                        Log.d(AnalyticsConstants.tryTag, bundle.toString());
                    }

                    deleteStashFile(pkg);
                    // Measured from the session start marked in showDecompressionOverlay and
                    // converted from milliseconds to seconds, so 42,500 ms is logged as "42".
                    long sessionLength = new AnalyticsTracker().getTimeSinceLastSession() / 1000; //in seconds

                    Bundle params = new Bundle();
                    params.putString("pkg_name", pkgName);
                    params.putString("do_in_bkg", doInBkgPressed + "");
                    params.putString("time", sessionLength + "");
                    Log.d(AnalyticsConstants.analyticsTag, "UNCOMPRESS_FINISHED: " + params);
                    new AnalyticsTracker().logFirebaseEvent("uncompress_finished", params);

                    // The app is brought to the front only while the accessibility service is
                    // running and the user stayed on the overlay. If the package has no launch
                    // entry, launchIntent is null and the catch logs the failure.
                    if (AccessibilityAutomation.getInstance() != null) {
                        if (!doInBkgPressed) {
                            try {
                                PackageManager pm = context.getPackageManager();
                                Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            } catch (Exception e1) {
                                Log.d(tag, e1.getMessage(), e1);
                            }
                        }
                    }

                    JSONObject props = new JSONObject();
                    // The key is the new value of the stored uncompression count. If that call
                    // returns 3, the event sent is {"3":1}.
                    String countKey = "" + StashPreferences.getInstance(context).incrementUncompressionCount();
                    try {
                        props.put(countKey, 1);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    Log.d("Apsalar", "UNCOMPRESS_FINISHED: " + props.toString());
                    new AnalyticsTracker().logApsalarEventJson("uncompress_finished", props);
                    StashPreferences preferences = StashPreferences.getInstance(App.getInstance());
                    // A second counter kept under its own preference key. A stored 4 becomes 5 and
                    // is sent as the custom dimension value.
                    int numberOfUncompressions = preferences.getInt("uncompression_number_count") + 1;
                    preferences.setInt("uncompression_number_count", numberOfUncompressions);

                    // Reuses the bundle field, which was last filled by trackUncompressStart or by
                    // the background branch above. This event therefore repeats that category,
                    // action and label with the count added.
                    bundle.putInt("cd", 1);
                    bundle.putString("cd_value", numberOfUncompressions + "");
                    new AnalyticsTracker().logGAEvent(bundle);
                    Log.d(AnalyticsConstants.tryTag, bundle.toString());


                } catch (Exception e) {
                    // Any failure above skips the remaining analytics and only logs, but the
                    // finally block below still runs.
                    e.printStackTrace();
                    Log.d("INSTALLED_TRACKER", "Checker_Package NOT FOUND " + pkg);
                } finally {
                    // Runs even when the steps above throw. The installer is stopped, the service
                    // ended and the receiver removed after a single broadcast. The service may
                    // have been turned off meanwhile.
                    if (AccessibilityAutomation.getInstance() != null)
                        AccessibilityAutomation.getInstance().stopInstaller();
                    App.getInstance().stopService(new Intent(App.getInstance().getApplicationContext(), AccessibilityCommunicator_REACTIVATE.class));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(uncompressReceiver);
                }
            }
        }
    };

    /**
     * Removes itself first, so one button broadcast triggers this sequence once per showOverlay
     * call.
     */
    private BroadcastReceiver animationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(animationReceiver);

            if (intent.getAction().equals(AccessibilityAutomation.buttonAction)) {
                Log.d("doinbkg", "boardcast received in decompression anim");
                // After 5 s it presses back and opens the home screen. It opens home again 3 s
                // later, so the user ends on the launcher about 8 s after the broadcast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            accessibilityService.performGlobalAction(
                                    AccessibilityService.GLOBAL_ACTION_BACK);
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(startMain);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(startMain);

                                    try {
                                        // The do-in-background button is hidden only once it no
                                        // longer applies: the open button is showing or
                                        // uncompressing has ended.
                                        if (optimizeButton.getVisibility() == View.VISIBLE || !isUncompressing) {
                                            doInBkgButton.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 5000);
            }
            Log.d("doinbkg", "boardcast is unregistered");
        }
    };

    /**
     * The file size is read only for the log line; the timeout is a fixed 180,000 ms whatever the
     * stash size.
     */
    private void startTimeoutTimer(final String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//" + fileName);
        long fileSize = file.length();
        // 3 × 60 × 1000 = 180,000 ms, which is three minutes.
        long timeoutTime = 3 * 60 * 1000;

        Log.d(tag, "TIMER_DECOMPRESS APK Size " + fileSize + "Timer Time " + timeoutTime);

        timeoutTimer = null;
        // The 1,000 ms tick only logs; the timer's only effect is the forced finish in onFinish.
        timeoutTimer = new CountDownTimer(timeoutTime, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.d("timeout", "I am ticking");
            }

            // Forces the finished state when no reactivation broadcast arrived in time, and clears
            // notification 69. A later broadcast belongs to another uncompression.
            public void onFinish() {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(uncompressReceiver);
                onUncompressFinished();
                FirebaseCrashlytics.getInstance().log("UNCOMPRESS GLOBAL TIMEOUT: " + fileName);
                Log.d(tag, "TIMER_DECOMPRESS REACHED");
                try {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(69);
                } catch (Exception e) {
                    Log.d("timeout", Log.getStackTraceString(e));
                }
            }
        }.start();

    }

    /**
     * No work is done per tick. When miniTimerDuration has passed, showOptimising replaces the
     * byte count with a rising percentage; a duration of 0 finishes almost at once.
     */
    private void startMiniTimer() {
        Log.d(tag, "DECOMPRESSION_OVERLAY STARTED MINI TIMER STARTED");
        miniTimer = null;
        miniTimer = new CountDownTimer(miniTimerDuration, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.d(tag, "DECOMPRESSION_OVERLAY STARTED MINI TIMER FINISHED");
                showOptimising();
            }
        }.start();

    }

    /**
     * Runs for 100,000 ms with ticks every 100 ms. Each tick adds 1 to the shown number and stops
     * at 100, so the count reaches 100 about 10 s after it starts.
     */
    private void startPercentTicker() {

        Log.d(tag, "Boosted Percentage Ticker Timer");

        percentTimer = null;
        percentTimer = new CountDownTimer(100000, 100) {

            public void onTick(long millisUntilFinished) {
                // The label must hold plain digits, which is why showOptimising sets it to "0"
                // before starting this ticker.
                int num = Integer.parseInt(String.valueOf(compressedNumber.getText()));
                if (num < 100) {
                    compressedNumber.setText((num + 1) + "");
                }
            }

            public void onFinish() {
            }
        }.start();

    }

    /**
     * Swaps the byte-count display for a percentage: it stops the filled ripple and starts the
     * stroke ripple. Any failure, such as views not yet inflated, is caught so the timer callback
     * does not crash.
     */
    private void showOptimising() {
        try {
            compressedNumber.setText("0");
            startPercentTicker();
            contentRipple.stopRippleAnimation();
            contentStrokeRipple.setVisibility(View.VISIBLE);
            contentStrokeRipple.startRippleAnimation();
            appNameView.setText("Optimising " + appLabel);
            compressedText.setText("Optimising");
            compressedUnit.setText("%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared bundle field. The reinstall receiver later adds the count to this same
     * bundle when the user did not go to the background.
     */
    private void trackUncompressStart(String pkg) {
        bundle = new Bundle();
        bundle.putString("category", "uncompress");
        bundle.putString("action", AnalyticsConstants.ScanEvents.uncompressedPkg);
        bundle.putString("label", pkg);
        new AnalyticsTracker().logGAEvent(bundle);
        Log.d(AnalyticsConstants.tryTag, bundle.toString());
    }

    /**
     * Used by the open and cancel buttons. Besides removing the window, it clears the service
     * reference. The catch branch repeats the removal, and an exception raised there leaves the
     * method.
     */
    private void removeOverlay() {
        try {
            if (windowManager != null) {
                windowManager.removeView(overlayView);
            }
            overlayView = null;
            windowManager = null;
            accessibilityService = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (windowManager != null) {
                windowManager.removeView(overlayView);
            }
            overlayView = null;
            windowManager = null;
        }
    }

    /**
     * The path uses a single slash before the package name plus ".stash". The boolean returned by
     * delete is ignored, so a missing file goes unreported.
     */
    private void deleteStashFile(String pkg) {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + pkg + ".stash");
        file.delete();
        Log.d("Cleaning project", "Deleting "+"/.Stash/db/" + pkg + ".stash");
    }

    /**
     * Delegates to NotificationHelper.updateNotification for the given package name.
     */
    private void cancelNotification(String currentPackage) {
        notificationHelper = NotificationHelper.getInstance(context);
        notificationHelper.updateNotification(context, currentPackage);
    }

    /**
     * Unmutes audio, clears the service's reading and manual-uninstall flags, and removes the
     * window. The notification update runs in a finally block and again after removal. Unlike
     * removeOverlay, it keeps the accessibility service reference, so a later back action through
     * animationReceiver still works.
     */
    private void moveToBackground(String currentPackage) {
        UtilityMethods.getInstance().setAudioMuted(false, context);
        try {
            AccessibilityAutomation.getInstance().setReadingAllowed(false);
            AccessibilityAutomation.getInstance().setManualUninstall(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            cancelNotification(currentPackage);
        }
        try {
            if (windowManager != null) {
                windowManager.removeView(overlayView);
            }
            overlayView = null;
            windowManager = null;

            cancelNotification(currentPackage);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Order matters: the session start is marked first for the finish analytics, the timeout
     * starts before any view work, and the mini timer starts last, once miniTimerDuration is
     * known.
     */
    private void showDecompressionOverlay(String packageName) {
        new AnalyticsTracker().markSessionStart();
        Bundle bundle = new Bundle();
        // Analytics always get the bare package name: "com.example.app.stash" is cut at ".stash"
        // to "com.example.app", and a name without the suffix is sent as is.
        if (packageName.contains(".stash")) {
            bundle.putString("pkg_name", packageName.substring(0, packageName.indexOf(".stash")));
            new AnalyticsTracker().logFirebaseEvent("uncompress", bundle);
            Log.d(AnalyticsConstants.analyticsTag, "overlayDecompressionUI: " + packageName.substring(0, packageName.indexOf(".stash")));
        } else {
            bundle.putString("pkg_name", packageName);
            new AnalyticsTracker().logFirebaseEvent("uncompress", bundle);
            Log.d(AnalyticsConstants.analyticsTag, "overlayDecompressionUI: " + packageName);
        }
        // From here on the name always ends in ".stash", which the timeout and archive lookup
        // need.
        if (!packageName.contains(".stash"))
            packageName = packageName + ".stash";
        startTimeoutTimer(packageName);
        // Inflated through the accessibility service's inflater; the window manager used later
        // comes from that same service.
        overlayView = ((LayoutInflater) accessibilityService.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_compression_overlay_after, null);

        progressBar = (ProgressBar) overlayView.findViewById(R.id.final_tick_background);
        compressedNumber = (TextView) overlayView.findViewById(R.id.compressed_number);
        compressedUnit = (TextView) overlayView.findViewById(R.id.compressed_unit);
        compressedText = (TextView) overlayView.findViewById(R.id.compressed_text);
        compressedText.setText("Uncompressing");
        contentRipple = (RippleBackground) overlayView.findViewById(R.id.content);
        contentStrokeRipple = (RippleBackground) overlayView.findViewById(R.id.content_stroke);
        contentRipple.startRippleAnimation();
        appNameView = (TextView) overlayView.findViewById(R.id.app_name);

        doInBkgButton = (TextView) overlayView.findViewById(R.id.doinbkg_btn);
        doInBkgButton.setOnClickListener(this);

        try {
            PackageManager pm = context.getPackageManager();

            String path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + packageName;
            // Reads the stashed APK as an archive. Setting both source directories to the file
            // lets loadIcon read the icon from it. If no archive info is found, the catch skips
            // the icon and the star animations.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);

            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;

            final Drawable appIcon = appInfo.loadIcon(pm);
            final ImageView appImage = (ImageView) overlayView.findViewById(R.id.single_app_image);
            appImage.setImageDrawable(appIcon);

            final ColorMatrix colorMatrix = new ColorMatrix();
            // After a 500 ms delay, saturation rises from 0 to 1 over 7,000 ms, so the icon fades
            // from grey to full colour while uncompressing.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setStartDelay(500);
            animator.setDuration(7000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    colorMatrix.setSaturation(animation.getAnimatedFraction());
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                    appImage.setColorFilter(colorFilter);
                }
            });
            animator.start();

            starsInner = (ImageView) overlayView.findViewById(R.id.stars_inner);
            starsOuter = (ImageView) overlayView.findViewById(R.id.stars_outer);

            Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.rotate_image_clockwise);
            starsInner.startAnimation(anim1);

            Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.rotate_image_anticlockwise);
            starsOuter.startAnimation(anim2);

            starsInner.setAlpha(0.5f);
            starsOuter.setAlpha(0.5f);

        } catch (Exception e) {
            e.printStackTrace();
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        try {
            // Removes the suffix again for the database lookups. The catch leaves the name
            // unchanged if ".stash" is absent.
            packageName = packageName.substring(0, packageName.indexOf(".stash"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        StorageSizes storageSizes = dbHelper.getAppDetails(packageName);

        Log.d("AppDBHelper", "getApkSize -->" + storageSizes.getApkSize());
        Log.d("AppDBHelper", "getCodeSize -->" + storageSizes.getCodeSize());
        Log.d("AppDBHelper", "getCacheSize -->" + storageSizes.getCacheSize());
        Log.d("AppDBHelper", "getDataSize -->" + storageSizes.getDataSize());

        // All four stored sizes are added. For example, 40,000,000 + 5,000,000 + 2,000,000 +
        // 3,000,000 gives 50,000,000 bytes before formatting.
        totalSize = (0 + (storageSizes.getApkSize() + storageSizes.getCodeSize() + storageSizes.getCacheSize() + storageSizes.getDataSize()));

        File stashFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//" + packageName + ".stash");
        long stashFileSize = stashFile.length();

        // If the database has no sizes, the value is estimated from the stash file: a
        // 10,000,000-byte file shows as 30,000,000 bytes.
        if (totalSize == 0) {
            stashFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//" + packageName + ".stash");
            totalSize = stashFile.length() * 3;
        }
        // The number and the unit go to separate labels, so they are formatted separately from the
        // same byte total.
        compressedNumber.setText(UtilityMethods.getInstance().formatSizeRoundedNoDecimal(totalSize, false));
        compressedUnit.setText("" + UtilityMethods.getInstance().getSizeUnit(totalSize));
        appLabel = dbHelper.getAppName(packageName);
        if (appLabel == null) {
            // A missing name becomes empty so the "Uncompressing " and "optimised" texts never
            // show the word null.
            appLabel = "";
        }
        try {
            appNameView.setText("Uncompressing " + appLabel);
        } catch (Exception e) {
            appNameView.setText("Uncompressing");
            e.printStackTrace();
        }
        miniTimerDuration = 0;
        //calculating miniTimerDuration
        if (UtilityMethods.getInstance().getSizeUnit(stashFileSize).equals("KB")) {
            // A stash measured in KB always gets a flat 15 s.
            miniTimerDuration = 15 * 1000;
        } else {
            // Otherwise the time is 3 s per rounded unit: a formatted size of "25" gives 75,000
            // ms. Long.parseLong needs the formatted text to be digits only.
            miniTimerDuration = 3 * 1000 * Long.parseLong(UtilityMethods.getInstance().formatSizeRoundedNoDecimal(stashFileSize, false));
        }
        // The bar runs from 0 to 1000 over the same duration as the mini timer, slowing near the
        // end, so the bar nears full as the display switches to "Optimising".
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
        progressAnimator.setDuration(miniTimerDuration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        startMiniTimer();
    }

    /**
     * Any failure, such as the overlay view not existing yet, is caught and only logged.
     */
    public void hideProgressSpinner() {
        try {
            final ProgressBar progress = (ProgressBar) overlayView.findViewById(R.id.progressBarOnBoard);
            progress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The indeterminate spinner is tinted white with a MULTIPLY filter. onUncompressFinished calls
     * this first and hides the spinner at its end.
     */
    public void showPreparing() {
        try {
            final TextView textHint = (TextView) overlayView.findViewById(R.id.text_hint);
            textHint.setVisibility(View.VISIBLE);
            textHint.setText("Preparing");

            final ProgressBar progress = (ProgressBar) overlayView.findViewById(R.id.progressBarOnBoard);
            progress.setVisibility(View.VISIBLE);
            progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back action has its own try, so a failure there does not stop the move to the
        // background.
        if (v.getId() == R.id.doinbkg_btn) {
            try {
                try {
                    accessibilityService.performGlobalAction(
                            AccessibilityService.GLOBAL_ACTION_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String packageName = stashFileName.replace(".stash", "");

                Bundle params = new Bundle();
                params.putString("pkg_name", packageName);
                new AnalyticsTracker().logFirebaseEvent("do_in_bkg", params);
                Log.d(AnalyticsConstants.analyticsTag, "do in bkg pressed");
                moveToBackground(packageName);
                Log.d("doinbkg", "Package name" + packageName);
                // The flag is set after the window is removed. Clearing the listener makes later
                // taps do nothing.
                doInBkgPressed = true;
                doInBkgButton.setOnClickListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The start time is stored in preferences before anything else, so onUncompressFinished can
     * work out the elapsed seconds.
     */
    public void showOverlay() {
        StashPreferences.getInstance(FacebookSdk.getApplicationContext()).setLong("uncompress_time_start", System.currentTimeMillis());
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.scheduleRemoveUncompress();

        Log.d(tag, "DECOMPRESSION_OVERLAY STARTED");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.times.accessibilityREACTIVATE1");
        IntentFilter animIntentFilter = new IntentFilter();
        animIntentFilter.addAction(AccessibilityAutomation.buttonAction);
        // Both receivers are registered on every call, but only a call with no window manager yet
        // builds and adds a new overlay.
        LocalBroadcastManager.getInstance(context).registerReceiver(uncompressReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).registerReceiver(animationReceiver, animIntentFilter);
        Log.d("doinbkg", "boardcast is registered");
        // After moveToBackground or removeOverlay has cleared the window manager, a later call
        // builds a new overlay.
        if (windowManager == null) {
            showDecompressionOverlay(stashFileName);

            trackUncompressStart(stashFileName);

            // Audio is muted while the overlay is shown; moveToBackground and onUncompressFinished
            // unmute it.
            UtilityMethods.getInstance().setAudioMuted(true, context);

            try {
                // An accessibility overlay window needs the accessibility service's window
                // manager. FLAG_NOT_FOCUSABLE leaves key input to the windows underneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                windowManager = (WindowManager) accessibilityService.getSystemService(Context.WINDOW_SERVICE);
                try {
                    // An addView failure is thrown on, so the fallback below adds its window.
                    windowManager.addView(overlayView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to a phone-type overlay window
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                // Same flags and portrait lock as the first attempt; a failure here is only logged
                // and no window is shown.
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                windowManager = (WindowManager) accessibilityService.getSystemService(Context.WINDOW_SERVICE);
                try {
                    windowManager.addView(overlayView, params);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches the overlay to its finished state. Besides being public, it is called by the
     * timeout timer.
     */
    public void onUncompressFinished() {

        long uncompressStartTime = StashPreferences.getInstance(context).getLong("uncompress_time_start");
        // The elapsed time is in seconds: a start of 1,000,000 ms and a current time of 1,045,000
        // ms gives 45.
        long uncompressTime = (System.currentTimeMillis() - uncompressStartTime) / 1000;
        new AnalyticsLogger(FacebookSdk.getApplicationContext()).sendEvent("uncompress", "time", null, String.valueOf(uncompressTime), false, null);

        showPreparing();
        UtilityMethods.getInstance().setAudioMuted(false, context);
        UtilityMethods.getInstance();
        UtilityMethods.playProcessCompleteSound();

        try {
            AccessibilityAutomation.getInstance().setReadingAllowed(false);
            AccessibilityAutomation.getInstance().setManualUninstall(false);

            // The running bar animation is cancelled, and a 1 s animation takes the bar from its
            // current progress to 1000.
            progressAnimator.cancel();
            contentStrokeRipple.stopRippleAnimation();
            contentRipple.stopRippleAnimation();
            starsInner.setAlpha(0.5f);
            starsOuter.setAlpha(1.0f);
            ObjectAnimator progressAnimator2 = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 1000);
            progressAnimator2.setDuration(1000);
            progressAnimator2.setInterpolator(new DecelerateInterpolator());
            progressAnimator2.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // All three cancels share one try, so a failure on one skips the cancels after it.
            // Cancelling the timeout from its own onFinish has no further effect.
            timeoutTimer.cancel();
            miniTimer.cancel();
            percentTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            final TextView cancelBtn = (TextView) overlayView.findViewById(R.id.textView43);
            cancelBtn.setVisibility(View.VISIBLE);

            final TextView textHint = (TextView) overlayView.findViewById(R.id.text_hint);
            textHint.setVisibility(View.VISIBLE);

            final TextView textOptimised = (TextView) overlayView.findViewById(R.id.textView8);
            textOptimised.setVisibility(View.VISIBLE);

            final TextView textSubHint = (TextView) overlayView.findViewById(R.id.textView9);
            textSubHint.setText(appLabel + " optimised for optimal use");
            textSubHint.setVisibility(View.VISIBLE);

            appNameView.setVisibility(View.INVISIBLE);
            compressedText.setVisibility(View.INVISIBLE);
            doInBkgButton.setVisibility(View.GONE);
            compressedUnit.setVisibility(View.INVISIBLE);
            compressedNumber.setVisibility(View.INVISIBLE);

            optimizeButton = (Button) overlayView.findViewById(R.id.optimize_btn);
            optimizeButton.setVisibility(View.GONE);
            if (doInBkgButton.getVisibility() == View.VISIBLE) {
                doInBkgButton.setVisibility(View.GONE);
            }

            // From here on, the delayed home step in animationReceiver hides the do-in-background
            // button.
            isUncompressing = false;
            final String packageName = stashFileName.replace(".stash", "");

            // The error text and "Try Again" label are used when the version name read for the
            // stash file equals "1.stash", or when the package is not installed; the event value
            // is 0 on this path and 1 otherwise.
            if ("1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(context, stashFileName)) || !UtilityMethods.getInstance().isAppInstalled(packageName, context)) {
                textHint.setTextColor(0xFFFF0000);
                textHint.setText("Something Went Wrong! Please retry");
                new AnalyticsLogger(FacebookSdk.getApplicationContext()).sendEvent("error", "uncompression_error", stashFileName, String.valueOf(0), false, null);
                optimizeButton.setText("Try Again");
            } else {
                textHint.setTextColor(Color.BLACK);
                textHint.setText("TIP: Compress again after use.");
                new AnalyticsLogger(FacebookSdk.getApplicationContext()).sendEvent("error", "uncompression_error", stashFileName, String.valueOf(1), false, null);
            }

            // Opens the app through its launch intent, or ManageApps if it has none, then logs the
            // event and removes the overlay.
            optimizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("DECOMPRESSION ANIM ", packageName);

                    PackageManager pm = FacebookSdk.getApplicationContext().getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent == null) {
                        launchIntent = new Intent(FacebookSdk.getApplicationContext(), ManageApps.class);
                    }
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FacebookSdk.getApplicationContext().startActivity(launchIntent);

                    bundle = new Bundle();
                    bundle.putString("category", "uncompress");
                    bundle.putString("action", "uncompressing");
                    bundle.putString("label", "open");
                    new AnalyticsTracker().logGAEvent(bundle);
                    Log.d(AnalyticsConstants.tryTag, bundle.toString());

                    removeOverlay();
                }
            });

            // Kept hidden while its listener is attached and shown again at the end, once the open
            // button is ready.
            cancelBtn.setVisibility(View.GONE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bundle = new Bundle();
                    bundle.putString("category", "uncompress");
                    bundle.putString("action", "uncompressing");
                    bundle.putString("label", "cancel");
                    new AnalyticsTracker().logGAEvent(bundle);
                    Log.d(AnalyticsConstants.tryTag, bundle.toString());

                    removeOverlay();
                    // Goes to the home screen only while the accessibility service is running; the
                    // overlay is removed either way.
                    if (AccessibilityAutomation.getInstance() != null) {
                        AccessibilityAutomation.getInstance().performGlobalAction(
                                AccessibilityService.GLOBAL_ACTION_HOME);
                    }
                }
            });

            optimizeButton.setVisibility(View.VISIBLE);

            // The spinner from showPreparing is hidden only after both buttons are set up.
            hideProgressSpinner();
            cancelBtn.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

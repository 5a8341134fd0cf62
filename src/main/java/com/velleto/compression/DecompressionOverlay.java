/*
 * Shows a full-screen overlay while a stored app package is restored from its ".stash" archive,
 * animates progress and size, and reacts to local broadcasts that report the result. start()
 * registers two local receivers and adds the overlay window, using the accessibility overlay
 * window type first and a phone-type window if that fails. It also starts a timeout timer, a
 * progress animation and a mini timer. When the mini timer ends, the screen switches to an
 * "Optimising" percent counter. When the timeout ends, finishDecompression shows the completion
 * screen. Separately, decompressReceiver cleans up the shortcut, the archive file, alarms and
 * counters, and may relaunch the app. Tapping the background button hides the window and makes
 * decompressReceiver post a notification instead of launching the app.
 */
package com.velleto.compression;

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
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.skyfishjy.library.RippleBackground;
import com.velleto.App;
import com.velleto.R;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator_REACTIVATE;
import com.velleto.alarms.AlarmScheduler;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.models.UsageRecord;
import com.velleto.notifications.NotificationHelper;
import com.velleto.notifications.NotificationService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click listener for the "do in background" button. Other buttons get their own anonymous
 * listeners in finishDecompression.
 */
public class DecompressionOverlay implements View.OnClickListener{
    private RippleBackground contentRipple;
    private RippleBackground strokeRipple;
    private ImageView starsOuter;
    private ImageView starsInner;
    private Context context;
    private WindowManager windowManager;
    private Button optimizeButton;
    private View overlayView;
    private String logTag = this.getClass().getName();
    private TextView compressedNumber;
    private TextView compressedUnit;
    private TextView compressedText;
    private TextView appNameView;
    /**
     * Runs for a size-dependent time and then forces the completion screen, whether or not a
     * result broadcast arrived.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Lasts as long as the progress animation and then switches the overlay to the optimising
     * state.
     */
    private CountDownTimer miniTimer;
    /**
     * Created only when the optimising state begins, so it stays null until the mini timer has
     * finished.
     */
    private CountDownTimer percentTimer;
    /**
     * Milliseconds for both the progress bar animation and the mini timer, derived from the
     * archive size in showOverlay.
     */
    private long progressDuration = 0;
    private ProgressBar progressBar;
    private ObjectAnimator progressAnimator;
    private NotificationHelper notificationHelper;
    private String appLabel;
    /**
     * Bytes shown as the app's size, taken from the stored size record or estimated from the
     * archive file.
     */
    private long totalSize = 0;
    /**
     * Reused by several event paths. decompressReceiver adds its count fields to whichever bundle
     * was set last.
     */
    private Bundle analyticsBundle;
    private TextView doInBkgButton;
    /**
     * Set when the user taps the background button. decompressReceiver then posts a notification
     * instead of launching the app.
     */
    private boolean runInBackground = false;
    /**
     * Cleared by finishDecompression. accessibilityReceiver uses it to decide whether to hide the
     * background button.
     */
    private boolean isUncompressing = true;

    /**
     * Stores the package name as given, with or without the ".stash" suffix; showOverlay and the
     * receivers strip or add the suffix themselves. Nothing is shown until start() is called, and
     * the accessibility service supplies the inflater and window manager.
     */
    public DecompressionOverlay(String pkgName, AccessibilityAutomation accessibilityService, Context context){
        this.packageName = pkgName;
        this.accessibilityService = accessibilityService;
        this.context = context;
    }

    /**
     * Handles the local result broadcast for a finished restore. The package name comes from the
     * intent extras; the launch and notification use this object's own packageName field instead.
     * All steps inside the try run in order, so a failure in any of them skips the rest, but the
     * finally always stops the scan, stops the reactivation service and unregisters this receiver.
     */
    private BroadcastReceiver decompressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.times.accessibilityREACTIVATE1")) {

                Log.d("SHORTCUT_TB", " DELETED PACKAGE BROADCAST");
                AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                // Scheduled before anything else, so it runs even if the extras or the database
                // calls below fail.
                alarmScheduler.startUncompressReminder();
                Bundle extras = intent.getExtras();
                String packageUninstalled = extras.getString("packageName_of_apps_uninstalled");
                try {
                    AppDBHelper appDBHelper = AppDBHelper.getInstance(context);
                    // Kept in its own try so a database failure does not stop the JSON and file
                    // cleanup that follows.
                    appDBHelper.removeShortcut(packageUninstalled);
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.d("shortcutfile", "Decompress: Remove to file");
                UtilityMethods.getInstance().removeFromJson(packageUninstalled);
                Log.d(logTag, "Checker_Package Installed in Broadcast Receiver " + packageUninstalled);
                Log.d("REACTIVATE", "Updating DBs in reactivate APPS");
                try {
                    Log.d("canceluncompress", "Alarm Service unregistered for removing notification");
                    Intent myIntent = new Intent(DecompressionOverlay.this.context, NotificationService.class);
                    myIntent.putExtra("type", "remove_uncompress");
                    // Builds an intent equal to the one the removal alarm was scheduled with, so
                    // AlarmManager.cancel matches and drops that pending alarm.
                    PendingIntent pendingIntent = PendingIntent.getService(DecompressionOverlay.this.context, 69, myIntent, 0);
                    AlarmManager alarmManager = (AlarmManager)DecompressionOverlay.this.context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);

                    Log.d("Accessibility2", "Package decompressed "+packageUninstalled);

                    Log.d("Accessibility2", "Package decompressed "+packageUninstalled);
                    Log.d("doinbkg","onReceive: updating ");
                    // For example, "com.example.app.stash" becomes "com.example.app", which is the
                    // form the package manager and the notification expect.
                    String packageName = DecompressionOverlay.this.packageName.replace(".stash", "");

                    if (runInBackground) {
                        notificationHelper = NotificationHelper.getInstance(context);
                        notificationHelper.showAppUncompressedNotification(context,packageName);
                        analyticsBundle = new Bundle();
                        analyticsBundle.putString("category", "uncompress");
                        analyticsBundle.putString("action", "uncompressing");
                        analyticsBundle.putString("label","do_in_bkg");
                        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                        Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

                    }
                    // Deletes the archive named by the broadcast's package, not by this overlay's
                    // field.
                    deleteStashFile(packageUninstalled);

                    // Converts the milliseconds since the session start recorded in showOverlay
                    // into whole seconds.
                    long uncompressTime = new MultiSdkAnalytics().getTimeSinceLastSession() / 1000;
                    Bundle params = new Bundle();
                    params.putString("pkg_name", packageName);
                    params.putString("do_in_bkg", "" + runInBackground);
                    params.putString("time", uncompressTime + "");
                    Log.d(AnalyticsConstants.defaultCategory, "UNCOMPRESS_FINISHED: " + params);
                    new MultiSdkAnalytics().logFirebaseEvent("uncompress_finished", params);
                    // The restored app is launched only while the accessibility automation still
                    // exists and the user stayed in the foreground. A missing launch intent makes
                    // addFlags throw, which is caught and logged.
                    if (AccessibilityAutomation.getInstance() != null && !runInBackground) {
                        try {

                            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startIntent);

                        } catch (Exception e1) {
                            Log.d(logTag, e1.getMessage(), e1);
                        }
                    }


                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The number returned by the counter increment becomes the JSON key, each
                        // with the value 1.
                        jsonObject.put(StashPrefs.getInstance(context).incrementUncompressionCount() + "", 1);
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }

                    Log.d("Apsalar", "UNCOMPRESS_FINISHED: " + jsonObject.toString());
                    new MultiSdkAnalytics().logApsalarJsonEvent("uncompress_finished", jsonObject);

                    StashPrefs stashPrefs = StashPrefs.getInstance(App.getInstance());
                    // Persistent counter. A stored 4 becomes 5, and the value is both saved and
                    // sent as a custom dimension.
                    int uncompressCount = stashPrefs.getIntPref("uncompression_number_count") + 1;
                    stashPrefs.setIntPref("uncompression_number_count", uncompressCount);
                    // Adds to the bundle set last: the do_in_bkg bundle in background mode,
                    // otherwise the one from trackUncompressEvent or a button handler. The same GA
                    // event is then logged again with the count attached.
                    analyticsBundle.putInt("cd", 1);
                    analyticsBundle.putString("cd_value", uncompressCount + "");
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("INSTALLED_TRACKER", "Checker_Package NOT FOUND " + packageUninstalled);
                }finally {
                    // The service may have been turned off meanwhile.
                    if (AccessibilityAutomation.getInstance() != null)
                        AccessibilityAutomation.getInstance().stopScanTask();
                    // Stops the reactivation service through the application context, since this
                    // receiver's own context may belong to another component.
                    App.getInstance().stopService(new Intent(App.getInstance().getApplicationContext(), AccessibilityCommunicator_REACTIVATE.class));
                    // Unregistering here makes this receiver act on at most one result broadcast.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(decompressReceiver);
                }
            }
        }
    };
    private String packageName;
    private AccessibilityAutomation accessibilityService;

    /**
     * Reacts to the automation's broadcast by returning the user to the home screen after the
     * restore steps have had time to run.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered before the action check, so the first broadcast of any action ends this
            // receiver.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(accessibilityReceiver);
            if(intent.getAction().equals(AccessibilityAutomation.broadcastAction)){
                Log.d("doinbkg","boardcast received in decompression anim");
                Handler handler = new Handler();
                // Waits 5 s, presses Back through the accessibility service, then opens the home
                // screen. After 3 more seconds it opens the home screen again, about 8 s after the
                // broadcast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                    try {
                                        // optimizeButton is assigned only in finishDecompression,
                                        // and that is also where isUncompressing becomes false. So
                                        // the background button is hidden here only once the
                                        // completion screen has been set up.
                                        if (optimizeButton.getVisibility() == View.VISIBLE || !isUncompressing) {
                                            doInBkgButton.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 3000);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 5000);
            }
            Log.d("doinbkg","boardcast is unregistered");
        }
    };

    /**
     * Starts a fresh analytics bundle for the restore, labelled with the package name, and logs
     * it.
     */
    private void trackUncompressEvent(String label){
        analyticsBundle = new Bundle();
        analyticsBundle.putString("category", "uncompress");
        analyticsBundle.putString("action", AnalyticsConstants.AnalyticsEvents.uncompressedPkg);
        analyticsBundle.putString("label",label);
        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
        Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

    }
    
    /**
     * The parameter shadows the field and is rewritten locally: the suffix is added for the
     * archive path, then stripped again for the database lookups. Size, label and animation timing
     * all come from the archive file and the app database.
     */
    private void showOverlay(String packageName) {
        // Marks the start point that decompressReceiver later measures the elapsed restore time
        // from.
        new MultiSdkAnalytics().recordSessionStart();
        Bundle params = new Bundle();
        if (packageName.contains(".stash")) {
            // Logs only the part before ".stash"; for example "com.example.app.stash" is logged as
            // "com.example.app".
            params.putString("pkg_name", packageName.substring(0, packageName.indexOf(".stash")));
            new MultiSdkAnalytics().logFirebaseEvent("uncompress", params);
            Log.d(AnalyticsConstants.defaultCategory, "overlayDecompressionUI: " + packageName.substring(0, packageName.indexOf(".stash")));
        } else {
            params.putString("pkg_name", packageName);
            new MultiSdkAnalytics().logFirebaseEvent("uncompress", params);
            Log.d(AnalyticsConstants.defaultCategory, "overlayDecompressionUI: " + packageName);
        }
        // Ensures the suffix so the timer and the icon loader below find the archive file.
        if (!packageName.contains(".stash")) {
            packageName += ".stash";
        }

        // Started before any view work, so the timeout still runs if inflating or animating fails.
        startTimeoutTimer(packageName);

        LayoutInflater layoutInflater = (LayoutInflater) accessibilityService.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView = layoutInflater.inflate(R.layout.single_compression_overlay_after, null);

        progressBar = (ProgressBar) overlayView.findViewById(R.id.final_tick_background);
        compressedNumber = (TextView) overlayView.findViewById(R.id.compressed_number);
        compressedUnit = (TextView) overlayView.findViewById(R.id.compressed_unit);
        compressedText = (TextView) overlayView.findViewById(R.id.compressed_text);
        compressedText.setText("Uncompressing");
        contentRipple = (RippleBackground) overlayView.findViewById(R.id.content);
        strokeRipple = (RippleBackground) overlayView.findViewById(R.id.content_stroke);

        contentRipple.startRippleAnimation();

        appNameView = (TextView) overlayView.findViewById(R.id.app_name);
        doInBkgButton = (TextView) overlayView.findViewById(R.id.doinbkg_btn);
        doInBkgButton.setOnClickListener(this);

        try {
            // The archive lives under the external storage root in .Stash/db. If it can't be
            // parsed, getPackageArchiveInfo returns null and the catch skips the icon and every
            // animation in this block.
            final String filePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + packageName;
            final PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
            // Pointing both source paths at the archive lets loadIcon read the icon from the
            // uninstalled package file.
            packageInfo.applicationInfo.sourceDir = filePath;
            packageInfo.applicationInfo.publicSourceDir = filePath;
            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
            final ImageView iconView = (ImageView) overlayView.findViewById(R.id.single_app_image);

            iconView.setImageDrawable(icon);

            final ColorMatrix matrix = new ColorMatrix();
            // Saturation runs from 0 to 1 over 7 s after a 0.5 s delay, so the icon fades from
            // grey to full colour.
            final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setStartDelay(500);
            animator.setDuration(7000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    matrix.setSaturation(valueAnimator.getAnimatedFraction());
                    iconView.setColorFilter(new ColorMatrixColorFilter(matrix));
                }
            });

            animator.start();

            final LinearLayout disc = (LinearLayout) overlayView.findViewById(R.id.disc);
            final Animation scaleUpDown = AnimationUtils.loadAnimation(App.getInstance(), R.anim.scale_big_small_decompress);
            // The disc scale animation starts 2.1 s after the overlay appears.
            scaleUpDown.setStartOffset(2100);
            AnimationSet s = new AnimationSet(true);
            s.addAnimation(scaleUpDown);
            // fillAfter keeps the disc at the animation's final scale instead of snapping back.
            s.setFillAfter(true);
            disc.startAnimation(s);

            starsInner = (ImageView) overlayView.findViewById(R.id.stars_inner);
            starsOuter = (ImageView) overlayView.findViewById(R.id.stars_outer);
            Animation rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_image_clockwise);
            starsInner.startAnimation(rotateAnimation);
            Animation rotateAnimation1 = AnimationUtils.loadAnimation(this.context, R.anim.rotate_image_anticlockwise);
            starsOuter.startAnimation(rotateAnimation1);

            starsInner.setAlpha(0.5F);
            starsOuter.setAlpha(0.5F);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppDBHelper appDb = AppDBHelper.getInstance(this.context);

        try {
            // Strips the suffix again for the database lookups; a name without it makes indexOf
            // return -1, which throws and is caught, leaving the name unchanged.
            packageName = packageName.substring(0, packageName.indexOf(".stash"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        UsageRecord usageRecord = appDb.getAppSizes(packageName);

        Log.d("AppDBHelper", "getApkSize -->" + usageRecord.getApkSize());
        Log.d("AppDBHelper", "getCodeSize -->" + usageRecord.getCodeSize());
        Log.d("AppDBHelper", "getCacheSize -->" + usageRecord.getCacheSize());
        Log.d("AppDBHelper", "getDataSize -->" + usageRecord.getDataSize());

        // Sum of the four stored sizes. For example, 20 MB of apk plus 5 MB of data shows as 25
        // MB.
        totalSize = usageRecord.getApkSize() + usageRecord.getCodeSize() + usageRecord.getCacheSize() + usageRecord.getDataSize();

        // Archive length in bytes; it drives the progress duration below, while totalSize drives
        // the displayed number.
        long size = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//" + packageName + ".stash").length();

        // With no stored sizes, the displayed size is estimated as three times the archive. A
        // 10,000,000-byte archive shows as 30,000,000 bytes.
        if (totalSize == 0) {
            totalSize = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//" + packageName + ".stash").length() * 3;
        }

        compressedNumber.setText("" + UtilityMethods.getInstance().getSizeValue(totalSize));
        compressedUnit.setText("" + UtilityMethods.getInstance().getSizeUnit(totalSize));


        appLabel = appDb.getAppName(packageName);
        // A missing label becomes empty, so the title reads "Uncompressing " with nothing after
        // it.
        if (appLabel == null) {
            appLabel = "";
        }

        try {
            appNameView.setText("Uncompressing " + appLabel);
        } catch (Exception e) {
            appNameView.setText("Uncompressing");
            e.printStackTrace();
        }

        progressDuration = 0;
        // Archives measured in KB get a flat 15 s. Otherwise each unit of the displayed size value
        // adds 3 s, so a value of 12 gives 36,000 ms.
        if (UtilityMethods.getInstance().getSizeUnit(size).equals("KB")){
            progressDuration = 15000;
        }else {
            progressDuration = UtilityMethods.getInstance().getSizeValue(size)*3000L;
        }

        // Animates the bar's progress from 0 to 1000, fast at first and slowing toward the end.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
        progressAnimator.setDuration(progressDuration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();

        // The mini timer uses the same duration, so the optimising state appears as the bar
        // animation ends.
        startMiniTimer();
    }

    /**
     * Sets the overall deadline: 20 s base, plus 15 s for archives measured in KB, or 4 s per unit
     * of the size value otherwise. For example, a value of 12 gives 20,000 + 48,000 = 68,000 ms.
     */
    private void startTimeoutTimer(String packageName) {
        File fileToBeCompressed = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//" + packageName);
        long timerTime = 20000;

        if (UtilityMethods.getInstance().getSizeUnit(fileToBeCompressed.length()).equals("KB")) {
            timerTime += 15000;
        } else {
            timerTime += UtilityMethods.getInstance().getSizeValue(fileToBeCompressed.length()) * 4000L;
        }

        Log.d(logTag, "TIMER_DECOMPRESS APK Size " + fileToBeCompressed.length() + "Timer Time " + timerTime);


        timeoutTimer = new CountDownTimer(timerTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The one-second ticks only log; all work happens when the timer finishes.
                Log.d("timeout","I am ticking");
            }

            @Override
            public void onFinish() {
                // A later broadcast belongs to another uncompression.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(decompressReceiver);
                // The completion screen is shown even though no success broadcast has arrived by
                // this point.
                DecompressionOverlay.this.finishDecompression();
                try {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes the notification posted under id 69, if any.
                    notificationManager.cancel(69);

                }catch (Exception e){
                    Log.d("timeout", Log.getStackTraceString(e));
                }
            }
        }.start();
    }

    /**
     * Appends ".stash" to the given name; the result of the delete is not checked.
     */
    private void deleteStashFile(String packageUninstalled) {
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + packageUninstalled + ".stash";
        new File(filePath).delete();
        Log.d("Cleaning project", "Deleting /.Stash/db/" + packageUninstalled + ".stash");
    }

    /**
     * Switches the overlay from the size readout to a 0–100 percent counter with the stroke
     * ripple.
     */
    private void showOptimisingState() {
        try {
            // The percent ticker parses this text as an integer, so it must be reset to "0" before
            // the ticker starts.
            compressedNumber.setText("0");
            startPercentTicker();
            contentRipple.stopRippleAnimation();
            strokeRipple.setVisibility(View.VISIBLE);
            strokeRipple.startRippleAnimation();
            appNameView.setText("Optimising " + appLabel);
            compressedText.setText("Optimising");
            compressedUnit.setText("%");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the ongoing "uncompressing" notification for the given package.
     */
    private void showNotification(String pkgName){
        this.notificationHelper = NotificationHelper.getInstance(this.context);
        this.notificationHelper.showUncompressingNotification(context,pkgName);
    }

    /**
     * Removes the window and drops the view, window manager and service references. After this,
     * start() would show a fresh overlay, and onClick's Back action throws and is caught.
     */
    private void removeOverlay() {
        try {
            if (windowManager != null)
                windowManager.removeView(overlayView);
            overlayView = null;
            windowManager = null;
            accessibilityService = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (windowManager != null)
                windowManager.removeView(overlayView);
            overlayView = null;
            windowManager = null;
        }
    }

    /**
     * Moves the restore out of sight. It clears the running flag and disables the automation's
     * reading and extractor, then removes the overlay window and leaves a notification in its
     * place.
     */
    private void dismissToBackground(String pkgName) {

        UtilityMethods.getInstance().setUncompressRunning(false, context );
        try {
            AccessibilityAutomation.getInstance().setReadingAllowed(false);
            AccessibilityAutomation.getInstance().setExtractorEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Posted in finally so the notification appears even if the automation instance is
            // null.
            showNotification(pkgName);
        }

        try {
            if (windowManager != null)
                windowManager.removeView(overlayView);
            overlayView = null;
            windowManager = null;
            showNotification(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No per-tick work; on finish it moves the overlay into the optimising state.
     */
    private void startMiniTimer() {
        Log.d(logTag, "DECOMPRESSION_OVERLAY STARTED MINI TIMER STARTED");

        miniTimer = new CountDownTimer(progressDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Log.d(logTag, "DECOMPRESSION_OVERLAY STARTED MINI TIMER FINISHED");
                showOptimisingState();
            }
        }.start();
    }


    private void startPercentTicker() {
        Log.d(logTag, "Boosted Percentage Ticker Timer");

        // Ticks every 100 ms for up to 100 s and adds 1 each tick until it reaches 100. The
        // counter therefore reaches 100% after about 10 s.
        percentTimer = new CountDownTimer(100000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                int i = Integer.parseInt(String.valueOf(compressedNumber.getText()));

                if (i < 100)
                    compressedNumber.setText("" + ++i);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Entry point. It schedules removal of the uncompress notification, registers both local
     * receivers and, when no window exists yet, builds the overlay and marks a restore as running.
     * Receivers are registered on every call, even when the window already exists.
     */
    public void start(){

        new AlarmScheduler(context).scheduleRemoveUncompressNotification();

        Log.d(logTag, "DECOMPRESSION_OVERLAY STARTED");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.times.accessibilityREACTIVATE1");
        IntentFilter actions = new IntentFilter();
        actions.addAction(AccessibilityAutomation.broadcastAction);

        LocalBroadcastManager.getInstance(context).registerReceiver(decompressReceiver, intentFilter);
        LocalBroadcastManager.getInstance(context).registerReceiver(accessibilityReceiver, actions);
        Log.d("doinbkg","boardcast is registered");
        if (windowManager == null) {
            showOverlay(packageName);
            trackUncompressEvent(packageName);
            UtilityMethods.getInstance().setUncompressRunning(true, context);
            try {
                LayoutParams params = new
                        LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT,
                        LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                        LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // The accessibility overlay type needs the window manager from the accessibility
                // service, not from the plain context.
                windowManager = (WindowManager) accessibilityService.getSystemService(Context.WINDOW_SERVICE);

                try {
                    windowManager.addView(overlayView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Thrown on, so the outer catch adds the fallback window.
                    throw e;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Fallback window using the phone type, with the same size, flags and portrait
                // lock as the first attempt.
                LayoutParams params = new
                        LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                windowManager = (WindowManager) accessibilityService.getSystemService(Context.WINDOW_SERVICE);
                try {
                    // If this add also fails, the overlay stays hidden, but the timers and
                    // receivers started above keep running.
                    windowManager.addView(overlayView, params);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

        /**
         * Shows the hint text "Preparing" with the onboarding spinner, tinted white by multiplying
         * its drawable.
         */
        public void showPreparing(){
            try {
                TextView shortcutsToolbarHintText = (TextView) overlayView.findViewById(R.id.text_hint);
                shortcutsToolbarHintText.setVisibility(View.VISIBLE);
                shortcutsToolbarHintText.setText("Preparing");
                ProgressBar progressBar = (ProgressBar) overlayView.findViewById(R.id.progressBarOnBoard);
                progressBar.setVisibility(View.VISIBLE);
                Drawable drawable = progressBar.getIndeterminateDrawable();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);}
                catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the hint with the tip text and hides the spinner that showPreparing made
         * visible.
         */
        public void showTip(){
            try {
                TextView shortcutsToolbarHintText = (TextView) overlayView.findViewById(R.id.text_hint);
                shortcutsToolbarHintText.setVisibility(View.VISIBLE);
                shortcutsToolbarHintText.setText("TIP: Compress again after use.");
                ProgressBar progressBar = (ProgressBar) overlayView.findViewById(R.id.progressBarOnBoard);
                progressBar.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Ends the restore on screen. It reports the elapsed time, clears the running flags,
         * pushes the bar to full, stops every timer and swaps the progress readout for messages
         * and open/cancel actions. Within this class it is reached from the timeout timer.
         */
        public void finishDecompression() {
            long decompressStartTime = StashPrefs.getInstance(context).getLongPref("uncompress_time_start");
            long time_decompressed = System.currentTimeMillis();
            // Integer division truncates: a start of 1,000,000 ms and an end of 1,045,500 ms give
            // 45 s.
            long uncompressTimeTaken = time_decompressed - decompressStartTime;
            uncompressTimeTaken = uncompressTimeTaken/1000;
            AnalyticsSender analyticsSender = new AnalyticsSender(FacebookSdk.getApplicationContext());
            analyticsSender.sendEvent("uncompress","time",null,String.valueOf(uncompressTimeTaken),false,null);

            showPreparing();
            UtilityMethods.getInstance().setUncompressRunning(false, context);
            UtilityMethods.getInstance().resetUncompressState();
            try {

                AccessibilityAutomation.getInstance().setReadingAllowed(false);
                AccessibilityAutomation.getInstance().setExtractorEnabled(false);
                // Cancels the running bar animation so the short animation below takes over from
                // the current progress.
                progressAnimator.cancel();
                strokeRipple.stopRippleAnimation();
                contentRipple.stopRippleAnimation();
                starsInner.setAlpha(0.5f);
                starsOuter.setAlpha(1f);

                // This local animator shadows the field and fills the bar to 1000 in one second.
                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 1000);
                progressAnimator.setDuration(1000);

                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Cancelled in order: percentTimer exists only if the optimising state began, and
                // if it doesn't, its cancel throws last and is caught.
                timeoutTimer.cancel();
                miniTimer.cancel();
                percentTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // textView43 is the same view later used as the cancel action.
                TextView waitText = (TextView) overlayView.findViewById(R.id.textView43);
                waitText.setVisibility(View.VISIBLE);

                TextView hintText = (TextView) overlayView.findViewById(R.id.text_hint);
                hintText.setVisibility(View.VISIBLE);

                TextView messageOne = (TextView) overlayView.findViewById(R.id.textView8);
                messageOne.setVisibility(View.VISIBLE);

                TextView messageTwo = (TextView) overlayView.findViewById(R.id.textView9);
                messageTwo.setText(appLabel + " optimised for optimal use");
                messageTwo.setVisibility(View.VISIBLE);

                appNameView.setVisibility(View.INVISIBLE);
                compressedText.setVisibility(View.INVISIBLE);
                doInBkgButton.setVisibility(View.GONE);
                compressedUnit.setVisibility(View.INVISIBLE);
                compressedNumber.setVisibility(View.INVISIBLE);

                // Kept hidden while its listener is attached, then shown near the end of this
                // block.
                optimizeButton = (Button) overlayView.findViewById(R.id.optimize_btn);
                optimizeButton.setVisibility(View.GONE);

                if (doInBkgButton.getVisibility() == View.VISIBLE) {
                    doInBkgButton.setVisibility(View.GONE);
                }
                // Read by accessibilityReceiver to hide the background button after this point.
                isUncompressing = false;


                // The open action logs its event and removes the overlay, revealing whatever app
                // is in front.
                optimizeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        analyticsBundle = new Bundle();
                        analyticsBundle.putString("category", "uncompress");
                        analyticsBundle.putString("action", "uncompressing");
                        analyticsBundle.putString("label","open");
                        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                        Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                        removeOverlay();
                    }
                });

                TextView cancelTextView = (TextView) overlayView.findViewById(R.id.textView43);
                cancelTextView.setVisibility(View.GONE);
                // The cancel action removes the overlay and sends the user home if the automation
                // is still available.
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        analyticsBundle = new Bundle();
                        analyticsBundle.putString("category", "uncompress");
                        analyticsBundle.putString("action", "uncompressing");
                        analyticsBundle.putString("label","cancel");
                        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                        Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                        removeOverlay();
                        if(AccessibilityAutomation.getInstance()!= null) {
                            AccessibilityAutomation.getInstance().performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                        }
                    }
                });

                optimizeButton.setVisibility(View.VISIBLE);
                showTip();

                // Shown again only after its listener is set.
                cancelTextView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    @Override
    public void onClick(View v) {
        // Only the background button is routed here; its id is the one case handled.
        switch (v.getId()){
            case R.id.doinbkg_btn:{
                try{
                    // Presses Back through the service; this throws and is caught if removeOverlay
                    // already cleared the service.
                    accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);

                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    String pkgName = packageName.replace(".stash","");

                    Bundle params = new Bundle();
                    params.putString("pkg_name",pkgName);
                    new MultiSdkAnalytics().logFirebaseEvent("do_in_bkg",params);

                    Log.d(AnalyticsConstants.defaultCategory,"do in bkg pressed");
                    dismissToBackground(pkgName);
                    Log.d("doinbkg","Package name"+pkgName);
                    // Set after dismissToBackground, so decompressReceiver then posts the finished
                    // notification and skips launching the app.
                    runInBackground = true;
                    // Removing the listener means only the first tap is handled.
                    doInBkgButton.setOnClickListener(null);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}

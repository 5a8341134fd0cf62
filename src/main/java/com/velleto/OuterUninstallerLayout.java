/*
 * Shows the first three apps returned by AppDBHelper.getTopFiveApps, lets the user tick which ones
 * to compress, and hands the ticked apps to an accessibility-driven service. onCreate logs which
 * notification opened the screen, starts app_Service, fills three rows and links each checkbox to
 * a running size total shown on the compress button. A tap on the button rebuilds the selection.
 * If the accessibility service is off, it opens accessibility settings with a bottom overlay hint
 * and a watcher thread, and onActivityResult picks the flow up again when the user comes back.
 * Both paths end in startFullCleanup or startQuickCleanup, chosen by whether installs from unknown
 * sources are allowed, and both finish this activity.
 */
package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.accessibility.AccessibilityCommunicator_ShortCut;
import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.alarms.AlarmScheduler;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.app_services.app_Service;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.Activities.AnalysisScreen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class OuterUninstallerLayout extends Activity {
    private static final String logTag = OuterUninstallerLayout.class.getSimpleName();
    /**
     * Public and static, so it is shared by every instance. This class only ever sets it to true,
     * just before opening accessibility settings.
     */
    public static boolean waitingForAccessibility = false;
    JSONObject notificationJson;
    private Bundle analyticsBundle;
    /**
     * Apps read from the database in onCreate. Fewer than three of them makes the activity finish
     * at once.
     */
    public List<AppInfo> junkApps;
    /**
     * packageNames and appSizes are parallel lists in junkApps order. Each size is kept as a
     * decimal string and parsed back with Long.parseLong wherever it is used.
     */
    ArrayList<String> packageNames;
    ArrayList<String> appSizes;

    /**
     * Parallel lists of the ticked packages and their display names. They are rebuilt on every
     * compress tap and passed to the cleanup services as the "compressList" and "compressName"
     * extras.
     */
    ArrayList<String> selectedPackages;
    ArrayList<String> selectedNames;

    CheckBox firstCheckBox, secondCheckBox, thirdCheckBox;
    TextView firstAppName, secondAppName, thirdAppName;
    TextView firstSize, secondSize, thirdSize;
    TextView compressButton;
    View firstBar, secondBar, thirdBar;
    UtilityMethods storageHelper;

    /**
     * windowManager is only assigned inside showAccessibilityPermission, so every removeView call
     * on it is wrapped in a catch.
     */
    View overlayView;
    WindowManager windowManager;

    /**
     * Watcher runnable and its thread, started with the permission overlay and stopped in
     * onActivityResult.
     */
    AccessibilityFlickTask accessibilityWatcher;
    Thread accessibilityThread;

    /**
     * Sum of the sizes of the checked rows. onCreate seeds it with all three sizes to match the
     * three boxes it checks.
     */
    long selectedTotalSize = 0;
    String className = getClass().getName();
    /**
     * Sum over every app in junkApps, not only the three that are shown.
     */
    long allAppsSize = 0;

    /**
     * The label always shows selectedTotalSize, while the parameter only chooses the colour. For
     * example, unticking all three rows brings the total to 0 and switches the button to the
     * deactivated colour.
     */
    private void updateCompressButton(long totalSize) {
        compressButton.setText("Compress to Save " + AnalysisScreen.formatSize(selectedTotalSize, true));
        if (totalSize == 0) {
            ((GradientDrawable) compressButton.getBackground()).setColor(getResources().getColor(R.color.deactivate_btn));
        } else {
            ((GradientDrawable) compressButton.getBackground()).setColor(getResources().getColor(R.color.activate_btn));
        }
    }

    /**
     * Calls finish() before building the intent. finish only schedules destruction, so this
     * context can still start AccessibilityCommunicator with the selection and state
     * "multi_outer".
     */
    private void startFullCleanup() {
        Log.d("TAG", "Performing FULL");
        finish();
        Intent serviceIntent = new Intent(this, AccessibilityCommunicator.class);
        serviceIntent.putStringArrayListExtra("compressList", selectedPackages);
        serviceIntent.putStringArrayListExtra("compressName", selectedNames);
        serviceIntent.putExtra("state", "multi_outer");

        startService(serviceIntent);
    }

    /**
     * Same hand-off as startFullCleanup, but to AccessibilityCommunicator_ShortCut with state
     * "outer_shortcut".
     */
    private void startQuickCleanup() {
        Log.d("TAG", "Performing QUICK");
        finish();
        Intent serviceIntent = new Intent(this, AccessibilityCommunicator_ShortCut.class);
        serviceIntent.putStringArrayListExtra("compressList", selectedPackages);
        serviceIntent.putStringArrayListExtra("compressName", selectedNames);
        serviceIntent.putExtra("state", "outer_shortcut");
        startService(serviceIntent);
    }

    /**
     * Removes any earlier overlay and opens accessibility settings for a result. It then places a
     * styled hint overlay at the bottom of the screen and starts a watcher thread on it.
     * onActivityResult undoes the overlay and the thread.
     */
    public void showAccessibilityPermission() {
        try {
            windowManager.removeView(overlayView);
        } catch (Exception ext) {
            ext.printStackTrace();
        }

        // Request code 55 must match the case in onActivityResult, or the return from settings is
        // ignored.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        waitingForAccessibility = true;
        startActivityForResult(intent, 55);

        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = layoutInflater.inflate(R.layout.accessibility_permission, null);

        TextView spanTextView = (TextView) overlayView.
                findViewById(R.id.span_text_view);
        TextView permissionTextView = (TextView) overlayView.
                findViewById(R.id.permission_helper_text);

        Spannable spanRichTextTitle;
        CalligraphyTypefaceSpan spanBrandon;

        String normalTextTitle = "";
        String richTextTitle = "VelleTo";
        // Both spans below start at normalTextTitle.length() and run for the length of the rest of
        // the string, so together they cover everything after the plain prefix.
        String totalText = normalTextTitle + "\uD83C\uDF1F " + richTextTitle + " \uD83C\uDF1F";

        spanRichTextTitle = new SpannableString(totalText);
        spanRichTextTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.velleto_black)), normalTextTitle.length(),
                normalTextTitle.length() + ("\uD83C\uDF1F " + richTextTitle + " \uD83C\uDF1F").length(), 0);
        // The same typeface span object is set on both the title text and the permission text.
        spanBrandon = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        spanRichTextTitle.setSpan(spanBrandon, normalTextTitle.length(),
                normalTextTitle.length() + ("\uD83C\uDF1F " + richTextTitle + " \uD83C\uDF1F").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTextView.setText(spanRichTextTitle, TextView.BufferType.SPANNABLE);

        String normalText = "Give permission to ";
        String richText = "save upto 1.2 GB";
        String totalTextPermission = normalText + richText;
        // Colour and font apply only to richText. "Give permission to " is 19 characters and
        // richText is 16, so the spans cover the range from 19 to 35.
        Spannable spanRichTextPermission = new SpannableString(totalTextPermission);
        spanRichTextPermission.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)), normalText.length(),
                normalText.length() + richText.length(), 0);
        spanRichTextPermission.setSpan(spanBrandon, normalText.length(),
                normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        permissionTextView.setText(spanRichTextPermission, TextView.BufferType.SPANNABLE);

        // Cancel only removes the hint. The settings screen stays open and the watcher thread
        // keeps running until onActivityResult stops it.
        overlayView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        });

        // Hint overlay shown at the bottom above the accessibility settings screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT
        );
        // Pins the hint to the bottom edge. Because of FLAG_NOT_FOCUSABLE the overlay does not
        // take key focus from the settings screen beneath it.
        params.gravity = Gravity.BOTTOM;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Fetched from the application context on each call and reused by the cancel button, the
        // watcher and onActivityResult.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            // A failed addView is only printed, and the watcher below is still started.
            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The watcher gets the window manager, the overlay and this activity. It runs on its own
        // thread named "acc".
        accessibilityWatcher = new AccessibilityFlickTask(windowManager, overlayView, this);
        accessibilityThread = new Thread(accessibilityWatcher, "acc");
        accessibilityThread.start();

        MultiSdkAnalytics analytics = new MultiSdkAnalytics();
        analytics.logGaScreen("permission_accessibility");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 55:
                if (accessibilityWatcher != null) {
                    Log.d("backdebug", "stopping acc runnable");
                    accessibilityWatcher.stop();
                }
                Log.d("backdebug", "inside finish 55 ");
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
                if (UtilityMethods.getInstance().isAccessibilityEnabled(getApplicationContext())) {
                    if (UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplication())) {
                        startFullCleanup();
                    } else {
                        startQuickCleanup();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stash_outside_layout);
        // Starts app_Service with the "no_of_folders" extra as the string "6".
        Intent reqIntent = new Intent(this, app_Service.class);
        reqIntent.putExtra("no_of_folders", "6");
        reqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(reqIntent);
        // Expects the launching intent to carry extras. A "title" of "UPPER_NOTIFICATION" logs the
        // top-notification events, and any other or missing title logs the bottom ones.
        if (getIntent().getExtras().getString("title") != null && getIntent().getExtras().getString("title").equals("UPPER_NOTIFICATION")) {
            Log.d("LOG", "NOTIFICATION_TOP");
            analyticsBundle = new Bundle();
            analyticsBundle.putString("category", "notification");
            analyticsBundle.putString("action", "top_notification");
            analyticsBundle.putString("label", AnalyticsConstants.AnalyticsLabels.clicked);
            analyticsBundle.putLong("value", 1);
            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
            Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
            notificationJson = new JSONObject();
            try {
                notificationJson.put("top_notification", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("Apsalar", "NOTIFICATION: " + notificationJson.toString());
            new MultiSdkAnalytics().logApsalarJsonEvent("notification", notificationJson);
        } else {
            Log.d("LOG", "NOTIFICATION_BOTTOM");
            analyticsBundle = new Bundle();
            analyticsBundle.putString("category", "notification");
            analyticsBundle.putString("action", "bottom_notification");
            analyticsBundle.putString("label", AnalyticsConstants.AnalyticsLabels.clicked);
            analyticsBundle.putLong("value", 1);
            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
            Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
            notificationJson = new JSONObject();
            try {
                notificationJson.put("bottom_notification", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("Apsalar", "NOTIFICATION: " + notificationJson.toString());
            new MultiSdkAnalytics().logApsalarJsonEvent("notification", notificationJson);
        }
        storageHelper = UtilityMethods.getInstance();
        ImageView cross = (ImageView) findViewById(R.id.cross);
        compressButton = (TextView) findViewById(R.id.do_not_uninstall);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        packageNames = new ArrayList<>();
        appSizes = new ArrayList<>();
        junkApps = AppDBHelper.getInstance(getApplicationContext()).getTopFiveApps();
        // At least three apps are needed because the rows below index 0, 1 and 2 directly.
        // Otherwise the else branch finishes the activity.
        if (UtilityMethods.hasElements(junkApps) && junkApps.size() >= 3) {
            for (int i = 0; i < junkApps.size(); i++) {
                Log.d("POP_WASTING", junkApps.get(i).getName());
                packageNames.add(junkApps.get(i).getPackageName());
                // Each entry is the sum of the four sizes. For example, cache 10, app 200, data 40
                // and external 0 give "250".
                appSizes.add("" + (junkApps.get(i).getCacheSize() +
                        junkApps.get(i).getAppSize() +
                        junkApps.get(i).getDataSize() +
                        junkApps.get(i).getExternalSize()));
                allAppsSize += (junkApps.get(i).getCacheSize() +
                        junkApps.get(i).getAppSize() +
                        junkApps.get(i).getDataSize() +
                        junkApps.get(i).getExternalSize());
            }

            selectedPackages = new ArrayList<>();
            selectedNames = new ArrayList<>();
            firstBar = findViewById(R.id.bar1);
            secondBar = findViewById(R.id.bar2);
            thirdBar = findViewById(R.id.bar3);

            ImageView firstIcon = (ImageView) firstBar.findViewById(R.id.icon);
            firstCheckBox = (CheckBox) firstBar.findViewById(R.id.check_box);
            firstAppName = (TextView) firstBar.findViewById(R.id.app_name);
            firstSize = (TextView) firstBar.findViewById(R.id.size);

            // Each row sits in its own try, so a failure leaves that row partly filled while the
            // other rows still load. The size is added to the total only if every earlier step in
            // the try succeeded.
            try {
                firstIcon.setImageDrawable(getPackageManager().getApplicationIcon(packageNames.get(0)));
                firstAppName.setText(AppDBHelper.getInstance(getApplicationContext()).getAppName(packageNames.get(0)));
                firstSize.setText(AnalysisScreen.formatSize(Long.parseLong(appSizes.get(0)), true));
                selectedTotalSize += Long.parseLong(appSizes.get(0));
            } catch
                    (PackageManager.NameNotFoundException |
                             IndexOutOfBoundsException |
                             NumberFormatException e) {
                Log.d(logTag, e.getMessage(), e);
            }

            secondCheckBox = (CheckBox) secondBar.findViewById(R.id.check_box);
            secondAppName = (TextView) secondBar.findViewById(R.id.app_name);
            secondSize = (TextView) secondBar.findViewById(R.id.size);

            ImageView secondIcon = (ImageView) secondBar.findViewById(R.id.icon);
            try {
                secondIcon.setImageDrawable(getPackageManager().getApplicationIcon(packageNames.get(1)));
                secondAppName.setText(AppDBHelper.getInstance(getApplicationContext()).getAppName(packageNames.get(1)));
                secondSize.setText(AnalysisScreen.formatSize(Long.parseLong(appSizes.get(1)), true));
                selectedTotalSize += Long.parseLong(appSizes.get(1));
            } catch (PackageManager.NameNotFoundException | IndexOutOfBoundsException | NumberFormatException e) {
                Log.d(logTag, e.getMessage(), e);
            }

            ImageView thirdIcon = (ImageView) thirdBar.findViewById(R.id.icon);
            thirdCheckBox = (CheckBox) thirdBar.findViewById(R.id.check_box);
            thirdAppName = (TextView) thirdBar.findViewById(R.id.app_name);
            thirdSize = (TextView) thirdBar.findViewById(R.id.size);

            try {
                thirdIcon.setImageDrawable(getPackageManager().getApplicationIcon(packageNames.get(2)));
                thirdAppName.setText(AppDBHelper.getInstance(getApplicationContext()).getAppName(packageNames.get(2)));
                thirdSize.setText(AnalysisScreen.formatSize(Long.parseLong(appSizes.get(2)), true));
                selectedTotalSize += Long.parseLong(appSizes.get(2));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Sets only the label here, so the button keeps the background colour from the layout
            // until a checkbox changes.
            compressButton.setText("Compress to Save " + AnalysisScreen.formatSize(selectedTotalSize, true));

            compressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While UtilityMethods.getRunning() is true, the tap shows a message and
                    // closes the screen without selecting anything.
                    if (UtilityMethods.getRunning()) {
                        Toast.makeText(OuterUninstallerLayout.this, getString(R.string.app_updating_msg), Toast.LENGTH_SHORT).show();
                        OuterUninstallerLayout.this.finish();
                    } else {
                        // The constructor is called only for its effect, and the instance is not
                        // kept.
                        new AlarmScheduler(getApplicationContext());
                        Log.d("recommend", "register alarm");
                        // Each tap selects afresh, so a tap after the permission screen does not
                        // add the same apps twice.
                        selectedPackages.clear();
                        selectedNames.clear();
                        // Rows are checked in order, first to third, which keeps selectedPackages
                        // and selectedNames aligned index by index.
                        if (firstCheckBox.isChecked()) {
                            selectedPackages.add(packageNames.get(0));
                            selectedNames.add(AppDBHelper.getInstance(getApplicationContext()).getAppName(packageNames.get(0)));
                        }
                        if (secondCheckBox.isChecked()) {
                            selectedPackages.add(packageNames.get(1));
                            selectedNames.add(AppDBHelper.getInstance(getApplicationContext()).getAppName(packageNames.get(1)));
                        }
                        if (thirdCheckBox.isChecked()) {
                            selectedPackages.add(packageNames.get(2));
                            selectedNames.add(AppDBHelper.getInstance(getApplicationContext()).getAppName(packageNames.get(2)));
                        }
                        // With no box ticked the tap does nothing more. Otherwise it goes to the
                        // permission screen or straight to one of the two cleanup services.
                        if (selectedPackages.size() > 0) {
                            if (!UtilityMethods.getInstance().isAccessibilityEnabled(getApplicationContext())) {
                                showAccessibilityPermission();
                            } else {
                                if (UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplication())) {
                                    startFullCleanup();
                                } else {
                                    startQuickCleanup();
                                }
                            }
                        }
                    }
                }
            });

            // The boxes are checked before any listener is attached, so these calls do not add the
            // sizes a second time to the total seeded above.
            firstCheckBox.setChecked(true);
            secondCheckBox.setChecked(true);
            thirdCheckBox.setChecked(true);

            // Adjusts the total by this row's size. For example, with sizes 250, 100 and 50 the
            // total starts at 400. Unticking the second row makes it 300, and ticking it again
            // brings it back to 400.
            firstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        selectedTotalSize += Long.parseLong(appSizes.get(0));
                    else
                        selectedTotalSize -= Long.parseLong(appSizes.get(0));
                    updateCompressButton(selectedTotalSize);
                }
            });

            secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        selectedTotalSize += Long.parseLong(appSizes.get(1));
                    else
                        selectedTotalSize -= Long.parseLong(appSizes.get(1));
                    updateCompressButton(selectedTotalSize);
                }
            });

            thirdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        selectedTotalSize += Long.parseLong(appSizes.get(2));
                    else
                        selectedTotalSize -= Long.parseLong(appSizes.get(2));
                    updateCompressButton(selectedTotalSize);
                }
            });

            // A tap anywhere on a row toggles its checkbox, which fires that checkbox's listener
            // and updates the total.
            firstBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstCheckBox.toggle();
                }
            });

            secondBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondCheckBox.toggle();
                }
            });

            thirdBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thirdCheckBox.toggle();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!UtilityMethods.getInstance().isAccessibilityEnabled(getApplicationContext())) {
            analyticsBundle = new Bundle();
            analyticsBundle.putString("category", "permission");
            analyticsBundle.putString("action", "accessibility");
            analyticsBundle.putString("label", AnalyticsConstants.AnalyticsLabels.bottomNotification);
            analyticsBundle.putLong("value", 0);
            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
            Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

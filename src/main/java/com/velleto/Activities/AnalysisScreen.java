/*
 * Activity that shows the device storage summary and a score ring, and that starts the app scan.
 * onCreate checks the remote version gate, sets up a banner ad and storage permission, then starts
 * app_Service; each onResume calls loadStatistics, which totals the app records from AppDBHelper
 * by status. After the first layout pass it picks a storage size tier, computes the score and
 * animates the ring while a polling thread copies the ring value into the percentage text. A click
 * on the card goes through the accessibility terms dialog to startScan, which opens Scanning or
 * the accessibility overlay, and onResume checks the service again through returnedFromScan. The
 * feedback dialog opens from onCreate on even run counts and from finishReceiver on odd ones, and
 * onClick swaps its layouts.
 */
package com.velleto.Activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.SupportActivity;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.devadvance.circularseekbar.CircularSeekBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.safedk.android.utils.Logger;
import com.velleto.App;
import com.velleto.R;
import com.velleto.RemoteConfigHelper;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.database.AppDBHelper;
import com.velleto.app_services.app_Service;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.uninstall.activities.AppInfo;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the handler callback for messages whose what equals mode, as the pager listener
 * that moves the dots, and as the click listener for the scan card, the more-options button and
 * every button and chip of the feedback dialog.
 */
public class AnalysisScreen extends BaseAppCompatActivity implements Handler.Callback, ViewPager.OnPageChangeListener, View.OnClickListener{

    private CircularSeekBar circularProgress;
    private TextView scoreText;
    private TextView usagePercentageText;
    private TextView totalMemoryText;
    private TextView memoryInDeviceText;
    private View menuView;
    private PopupWindow optionsPopup;
    private TextView scanButton;
    /**
     * Serves as the message code that handleMessage accepts, and as the value sent with the
     * accessibility event when the settings screen returns with request 55.
     */
    private final int mode = 1;
    private UtilityMethods appHelper;
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Made anew on every showAccessibilityPermission call and run on its own thread named "acc",
     * with the overlay window manager and view it was given.
     */
    private AccessibilityFlickTask accessibilityChecker;
    private Thread accessibilityThread;
    private PendingTask pendingTask;

    private WindowManager accessibilityWindowManager;
    private View accessibilityView;

    private CardView cardView;
    private RelativeLayout textContainer;

    private LinearLayout manageAppsLayout;
    private LinearLayout trashLayout;
    private View trashSeparator;

    private RelativeLayout upperLayout;
    private ImageView moreOptionsButton;
    private View v19Card;
    private CardView v20Card;

    private SummaryPagerAdapter pagerAdapter;
    private ViewPager pager;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    /**
     * Free bytes on the data partition as a double, refreshed at each loadStatistics and added
     * into the "(Apps)" total.
     */
    private double availableMemory;
    /**
     * Storage tier in bytes that the layout callback in loadStatistics picks. It stays 0 until
     * that callback has run, so a scan started before then falls to the default case of the GB
     * switch in startScan.
     */
    long totalStorage;
    private int memoryGb;
    private AdView adView;
    private MaxAdView maxAdView;
    private Bundle analyticsBundle;
    private boolean progressRunning;
    /**
     * Start value of the next ring animation, in tenths of a score point, because the ring holds
     * score times 10. finishReceiver raises it by 5 per broadcast, so the next animation starts
     * slightly higher.
     */
    private int lastProgress;
    private String logTag="Analysis";
    private final String residualPath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//residual.json";
    private String folderCount;
    private Dialog feedbackDialog;
    private long totalCompressed;
    private long compressedSize;
    private long appsSize;
    private int appCount;
    private long systemAppSize;
    private boolean analyticsSent=false;
    /**
     * Set in showRateDialog and read by the chip toggles and the feedback text focus stroke, so
     * they are 0 until the rate dialog has opened once.
     */
    int selectedColor,unselectedColor,focusColor;
    boolean scanStarted=false;
    private long lastScore=-1;
    /**
     * The chip flags are fields, so a selection stays set across later openings of the feedback
     * dialog for the life of this activity. sent flips on every press of send.
     */
    boolean difficultSelected=false,appCrashedSelected=false,dataLostSelected=false,slowProcessSelected=false,sent=false;
    public TextView difficultText;
    public TextView appCrashedText;
    public TextView dataLostText;
    public TextView slowProcessText;
    EditText feedbackEditText;
    /**
     * Request code 23, the only code onRequestPermissionsResult acts on.
     */
    private int permissionRequestCode=23;
    private StashPrefs prefs;

    /**
     * Rebuilds both page dots from scratch on each call, so it can be called for any page without
     * tracking the old views.
     */
    private void updateDots(int position) {
        dotViews = new TextView[2];

        // Both colour arrays are indexed by page position, so each needs at least as many entries
        // as there are pages (two here).
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(28);
            // Every dot first takes the inactive colour for the current page, then the selected
            // dot is recoloured with that page's active colour.
            dotViews[i].setTextColor(inactiveColors[position]);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0)
            dotViews[position].setTextColor(activeColors[position]);
    }

    /**
     * On API 30 and above only the all-files access grant counts. Below that, both the write and
     * the read runtime permissions must be granted.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30)
        {
            return  Environment.isExternalStorageManager();
        }
        else
        {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void setScanButtonText(TextView scan_btn) {
        // The button label comes from remote config, so the layout text is always replaced.
        String btnText = RemoteConfigHelper.getRemoteString(R.string.scan_btn_text);
        scan_btn.setText(btnText);
    }

    /**
     * Returns a score from 20 to 95 that drives the ring and the BAD, GOOD and EXCELLENT label.
     * Fewer uncompressed apps and a smaller uncompressed size give a higher score, because both
     * values are divisors.
     */
    private int computeProgressScore(int numberOfApps, int sizeOfCompressedApps){
        // Zero inputs are raised to 1 so that neither division below can divide by zero.
        if(sizeOfCompressedApps == 0)
            sizeOfCompressedApps = 1;
        if(numberOfApps == 0)
            numberOfApps = 1;
        // remote value has the form "constant,variable,size multiplier"
        String paramValue = RemoteConfigHelper.getRemoteString(R.string.value_param);
        // The remote string needs at least two commas and three integer parts. With fewer commas a
        // substring bound goes out of range, and a non-number makes parseInt throw
        // NumberFormatException.
        int constant_value = Integer.parseInt(paramValue.substring(0,paramValue.indexOf(",")));
        int variable_value = Integer.parseInt(paramValue.substring(paramValue.indexOf(",")+1,paramValue.lastIndexOf(",")));
        int mult_value_size = Integer.parseInt(paramValue.substring(paramValue.lastIndexOf(",")+1,paramValue.length()));

        // The division is integer and runs left to right. Example with remote "30,2,100", 4 apps
        // and 200 MB: 70*2/4 = 35, plus 30*100/200 = 15, gives a score of 50.
        int score = (100-constant_value)*variable_value/numberOfApps +constant_value*mult_value_size/sizeOfCompressedApps;


        // A raw score below 25 is replaced by a random value from 20 to 25, and one above 90 by a
        // value from 90 to 95, so the shown score stays between 20 and 95.
        if (score < 25) {
            score = randomInRange(20,25);
        }
        if (score > 90) {
            score = randomInRange(90,95);
        }
        // Within 30 minutes (1800000 ms) of the last compression, and only when the remote test
        // flag is on, the score is raised above the band of the previous score. A previous score
        // of 50 or less gives 51 to 55, and 75 or less gives 76 to 80. Higher previous scores keep
        // the computed value.
        if (RemoteConfigHelper.getRemoteBoolean(R.string.allow_progress_bar_test) &&
                (System.currentTimeMillis() - StashPrefs.getInstance(getApplicationContext()).getLastCompressTimeStamp() < 1800000)
                ) {
            int prevScore = StashPrefs.getInstance(getApplicationContext()).getIntPref("previous_progress_val_final");
            if(prevScore <= 50){
                score = randomInRange(51,55);
            } else if(prevScore <= 75){
                score = randomInRange(76,80);
            }
        }
        return score;
    }
    /**
     * Scales a byte count to one decimal place with a unit prefix, using 1000 steps when si is set
     * and 1024 steps otherwise. Example: 1536 with si false gives exp 1, prefix K, and "1.5 KB".
     * Values below one unit, negatives included, are returned as plain bytes.
     */
    public static String formatSize(long v, boolean si) {
        long unit = 1024;
        if (si){
            unit  = 1000;
        }

        if (v < unit) {
            return v+" B";
        }

        int exp;
        // exp is the floor of the base-unit logarithm, so it picks the largest prefix not above
        // the value. A long can reach at most exa, so the prefix string is never indexed past its
        // end.
        exp = (int) (Math.log(v) / Math.log(unit));
        // The SI prefix uses a lowercase k for kilo, and the binary prefix an uppercase K.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        return String.format("%.1f %sB", v / Math.pow(unit, exp), pre);
    }
    /**
     * Same scaling as formatSize but with no decimals. Java rounds half up here, so 1536 bytes
     * shows as "2 KB".
     */
    public static String formatSizeRounded(long v, boolean si) {
        long unit = 1024;
        if (si){
            unit  = 1000;
        }

        if (v < unit) {
            return v+" B";
        }

        int exp;
        exp = (int) (Math.log(v) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        String s = String.format("%.0f %sB", v / Math.pow(unit, exp), pre);
        return s;
    }

    /**
     * Checks only the read permission, unlike hasStoragePermission. The callers use it to decide
     * whether to request permissions or to start app_Service.
     */
    private boolean hasReadPermission() {
        Log.d("ServiceStatus","I am here3");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("ServiceStatus","I am here4");
            return true;
        } else {
            Log.d("ServiceStatus","I am here5");

            return false;
        }
    }

    /**
     * Opens the store listing for this package through the market scheme. If no app handles it,
     * the ActivityNotFoundException is caught and only logged.
     */
    private void openPlayStore(){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
        try {
            safeStartActivity(AnalysisScreen.this,googlePlay);
        }
        catch (ActivityNotFoundException e){
            Log.d("FinalResultScreen","play store redirection failed ");
        }
    }
    /**
     * Opens the manage apps screen and logs it as a screen view. The more-options button calls
     * this directly, so the options popup built in init is not shown from here.
     */
    private void openManageApps() {
        Intent intent = new Intent(this, ManageApps.class);
        safeStartActivity(AnalysisScreen.this,intent);
        new MultiSdkAnalytics().logGaScreen("manage_apps");
    }

    /**
     * Without storage access it only opens the access request and returns, so the user has to tap
     * again after granting. With access it logs the scan, then opens Scanning when the
     * accessibility service is on, or else shows the accessibility overlay and settings.
     */
    private void startScan() {
        if(!hasStoragePermission()) {
            requestAllFilesAccess();
        } else {
            Log.d("scan", "SCANBUTTON CLICKED");

            Bundle bundle = new Bundle();

            // Sends the percentage text as currently displayed, which the polling thread may still
            // be moving while the ring animates.
            bundle.putString("storage_percentage", usagePercentageText.getText().toString());
            new MultiSdkAnalytics().logFirebaseEvent("scan", bundle);

            if (appHelper.isAccessibilityEnabled(AnalysisScreen.this)) {
                Intent intent = new Intent(this, Scanning.class);
                safeStartActivity(AnalysisScreen.this,intent);
            } else {
                // onResume reads this flag to re-check the accessibility service after returning
                // from the settings screen.
                returnedFromScan = true;
                showAccessibilityPermission();
            }

            // The total_comp event is sent only when at least one app record has a compressed
            // status (0 or 1).
            analyticsBundle = new Bundle();
            analyticsBundle.putString("category", "scan");
            analyticsBundle.putString("action", "total_comp");
            analyticsBundle.putLong("value", totalCompressed);
            if (totalCompressed > 0) {
                new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
            }

            // This block runs once per install, because the scanned-once pref is set before the
            // events are sent.
            if (!StashPrefs.getInstance(getApplicationContext()).hasScannedOnce()) {
                StashPrefs.getInstance(getApplicationContext()).setScannedOnce(true);
                // The same bundle is reused, so each putString overwrites the previous action and
                // value. The total_apps value counts both uncompressed and compressed apps.
                analyticsBundle.putString("action", "total_apps");
                analyticsBundle.putLong("value", appCount + totalCompressed);
                new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());

                analyticsBundle.putString("category", "scan");
                analyticsBundle.putString("action", "total_comp_1st");
                analyticsBundle.putLong("value", totalCompressed);
                if (totalCompressed > 0) {
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                }

                // Converts the tier to whole GiB by dividing by 2^30. Tiers of 4 to 64 get a
                // cd_value. The 128 tier, or 0 before layout, hits the default case, which adds no
                // cd_value.
                int storageGb = (int) (totalStorage / 1073741824L);
                analyticsBundle.putInt("cd", 2);
                switch (storageGb) {
                    case 4:
                        analyticsBundle.putString("cd_value", "4_GB");
                        break;
                    case 8:
                        analyticsBundle.putString("cd_value", "8_GB");
                        break;
                    case 16:
                        analyticsBundle.putString("cd_value", "16_GB");
                        break;
                    case 32:
                        analyticsBundle.putString("cd_value", "32_GB");
                        break;
                    case 64:
                        analyticsBundle.putString("cd_value", "64_GB");
                        break;
                    default: break;
                }
                // This event still carries action total_comp_1st and the compressed count left
                // from the block above, now with custom dimension 2 added.
                new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
            }
            // A fresh bundle so that the scan start event carries none of the keys added above. It
            // is sent on every call that passes the permission check.
            analyticsBundle = new Bundle();
            analyticsBundle.putString("category", "scan");
            analyticsBundle.putString("action", AnalyticsConstants.ScanEvents.scanStart);
            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
        }
    }
    /**
     * The rationale branch only logs. The request for both read and write is always made, with
     * permissionRequestCode so that onRequestPermissionsResult handles the answer.
     */
    private void requestStoragePermission() {
        Log.d("ServiceStatus","I am here7");

        if (Build.VERSION.SDK_INT > 23 && ActivityCompat.shouldShowRequestPermissionRationale(AnalysisScreen.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.d("ServiceStatus","I am here8");
        }
        ActivityCompat.requestPermissions(AnalysisScreen.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
    }
    /**
     * Shown from the card click when the accessibility service is off and the terms have not been
     * accepted. Accepting stores the acceptance, so later clicks go straight to startScan.
     */
    private void showAccessibilityTerms(){
        final Dialog dialog = new Dialog(this,R.style.Dialog1);
        dialog.setContentView(R.layout.accessibility_terms);
        TextView cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The has_sent_analytics_accessibility pref is shared by both buttons, so only the
                // first choice ever made is logged: 0 for cancel and 1 for select.
                if(!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("has_sent_analytics_accessibility")) {
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "notification");
                    analyticsBundle.putString("action", "acc_greenify_popup");
                    analyticsBundle.putLong("value", 0);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    StashPrefs.getInstance(getApplicationContext()).setBooleanPref("has_sent_analytics_accessibility", true);
                }
                dialog.dismiss();
            }
        });
        TextView selectButton = dialog.findViewById(R.id.select_button);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed and the acceptance saved before startScan, so a later
                // click does not reach this dialog again even if the scan stops at the permission
                // step.
                dialog.dismiss();
                StashPrefs.getInstance(getApplicationContext()).setBooleanPref("accepted_acccessibility_terms", true);
                startScan();
                if(!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("has_sent_analytics_accessibility")) {
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "notification");
                    analyticsBundle.putString("action", "acc_greenify_popup");
                    analyticsBundle.putLong("value", 1);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    StashPrefs.getInstance(getApplicationContext()).setBooleanPref("has_sent_analytics_accessibility", true);
                }
            }
        });
        // A tap outside does not close the dialog, so it closes only through one of its two
        // buttons. The window is widened to full width after setContentView and before show.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        mParams.copyFrom(window.getAttributes());
        mParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mParams);
        dialog.show();
    }
    /**
     * Shown after the negative feedback is sent. Its only handler is the cancel button, which
     * dismisses it. It uses the same full-width window setup as the other dialogs.
     */
    private void showNegativeReviewDialog(){
        final Dialog dialog = new Dialog(this,R.style.Dialog1);
        dialog.setContentView(R.layout.negative_review_feedback_message);
        TextView cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        mParams.copyFrom(window.getAttributes());
        mParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mParams);
        dialog.show();
    }

    private void requestAllFilesAccess() {
        // On API 30 and above it opens the all-files access settings for this package. If that
        // start throws, it falls back to the general all-files access screen.
        if(Build.VERSION.SDK_INT >= 30) {
            try  {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                safeStartActivity(AnalysisScreen.this,intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                safeStartActivity(AnalysisScreen.this,intent);
            }
        }
         else {
            // Below API 30 both runtime permissions are requested with code 333.
            // onRequestPermissionsResult acts only on permissionRequestCode, so this answer brings
            // no follow-up there.
            ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    333);
        }
    }

    /**
     * Must run after setContentView, because every lookup here reads the stashed background
     * layout. Also builds the options popup from the menu layout.
     */
    private void init() {
        circularProgress = findViewById(R.id.circularSeekBar);
        circularProgress.setIsTouchEnabled(false);
        scoreText = findViewById(R.id.score_text);
        textContainer = findViewById(R.id.text_container);
        upperLayout = findViewById(R.id.upper_layout);
        cardView = findViewById(R.id.card_view);
        cardView.setOnClickListener(this);
        moreOptionsButton = findViewById(R.id.more_options);
        moreOptionsButton.setOnClickListener(this);
        usagePercentageText = findViewById(R.id.app_usage_percentage);
        totalMemoryText = findViewById(R.id.total_memory_in_device);
        memoryInDeviceText = findViewById(R.id.memory_in_device);
        prefs = StashPrefs.getInstance(App.getInstance());
        pager = findViewById(R.id.pager);
        dotsLayout = findViewById(R.id.layoutDots);
        scanButton = findViewById(R.id.scan_btn);
        v19Card = findViewById(R.id.card_view_v19);
        v20Card = findViewById(R.id.card_view_v20);
        // Clears the compressing-first-time flag every time this screen is created.
        StashPrefs.getInstance(getApplicationContext()).setCompressingFirstTime(false);
        Log.d("UNINSTALLER","setisCompresssingFirstfalse");
        final LayoutInflater inflater = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.menu, null, false);
        // The popup is 170 dp wide and as tall as its content. It is created focusable and can be
        // closed by touching outside it.
        int width = (int)UtilityMethods.dpToPixels(170, this);
        optionsPopup = new PopupWindow(menuView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsPopup.setContentView(menuView);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(Color.CYAN));
        optionsPopup.setOutsideTouchable(true);
        manageAppsLayout = menuView.findViewById(R.id.manage_apps);
        trashLayout = menuView.findViewById(R.id.trash);
        trashSeparator = menuView.findViewById(R.id.trash_manage_seprator);
    }

    /**
     * Starts the activity unless the intent is null, in which case it does nothing. The activity
     * start itself can still throw ActivityNotFoundException, which callers catch where needed.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same null check as safeStartActivity, but with a request code so the result comes back to
     * onActivityResult.
     */
    public static void safeStartActivityForResult(SupportActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Safe to call before the popup is built or while it is hidden, because both cases are checked
     * first.
     */
    public void dismissOptionsPopup(){
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }
    /**
     * Free space on the data partition. Both factors are converted to double before multiplying,
     * so large partitions cannot overflow int.
     */
    public double getAvailableInternalMemory() {

        StatFs stat_fs = new StatFs(Environment
                .getDataDirectory().getPath());
            double avail_sd_space = (double)stat_fs.getAvailableBlocks()
                    *(double)stat_fs.getBlockSize();
            return avail_sd_space;
    }
    /**
     * Total size of the data partition. The block size is cast to long before the multiply so the
     * product is computed in long. Example: 2,000,000 blocks of 4096 bytes is about 8.2e9, which
     * is beyond the int range.
     */
    public long getTotalInternalMemory() {

        StatFs stat_fs = new StatFs(Environment
                .getDataDirectory().getPath());
        long mem = stat_fs.getBlockCount()*(long)stat_fs.getBlockSize();
        return mem;
    }
    /**
     * Replaces any earlier overlay, adds a new bottom overlay window, starts the flick checker
     * thread with it, opens the system accessibility settings with request 55, and arms the
     * automated back press.
     */
    public void showAccessibilityPermission(){
        try {
            // On the first call the window manager field is still null. The exception this raises
            // is caught, so the method carries on.
            accessibilityWindowManager.removeView(accessibilityView);
        }
        catch (Exception e){e.printStackTrace();}


        String subParam;
        // The sub-parameter depends on sent_first_time_accessibility_event, which onDestroy sets
        // to true.
        if (StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("sent_first_time_accessibility_event")) {
            subParam = "scanning_screen_1st";
        } else {
            subParam = "scanning_screen";
        }

        // Value 0 marks the prompt being shown. onActivityResult sends the same event with value 1
        // (mode) when settings returns.
        new AnalyticsSender(getApplicationContext()).sendEvent("permission","accessibility",subParam,String.valueOf(0),false,null);


        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accessibilityView = li.inflate(R.layout.accessibility_permission, null);
        TextView tv = accessibilityView.findViewById(R.id.span_text_view);
        TextView helper = accessibilityView.findViewById(R.id.permission_helper_text);
        String st = "\uD83C\uDF1F SpaceUp \uD83C\uDF1F";

        Spannable sb = new SpannableString(st);
        // The spans cover the whole text.
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.velleto_black)), 0, st.length(), 0);
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        sb.setSpan(typefaceSpan,0,st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sb, TextView.BufferType.SPANNABLE);

        // Only the part after "Give permission to " gets the colour and typeface spans, from index
        // 19 to 35. The typeface span object is the same one used on the title above.
        String normalText = "Give permission to ";
        String richText = "save upto 1.2 GB";
        Spannable helperSpan = new SpannableString(normalText + richText);
        helperSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.text_color) ),normalText.length(),normalText.length() + richText.length(),0);
        helperSpan.setSpan(typefaceSpan,normalText.length(),normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(helperSpan, TextView.BufferType.SPANNABLE);
        ImageView cancelButton = accessibilityView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    accessibilityWindowManager.removeView(accessibilityView);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // A full-width, content-height overlay at the bottom that never takes focus, so key input
        // still reaches the settings screen opened below it. Its type needs the
        // draw-over-other-apps permission.
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        windowManagerParams.gravity = Gravity.BOTTOM;
        // The application context window manager is used so the overlay can stay shown after this
        // activity leaves the foreground for settings.
        accessibilityWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            accessibilityWindowManager.addView(accessibilityView, windowManagerParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        accessibilityChecker = new AccessibilityFlickTask(accessibilityWindowManager, accessibilityView, this);
        accessibilityThread = new Thread(accessibilityChecker,"acc");
        accessibilityThread.start();
        // Request 55 is handled in onActivityResult. If no settings activity exists, a toast is
        // shown and the flow goes on to armBackPress.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        try {
            safeStartActivityForResult(AnalysisScreen.this, intent, 55);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "This phone does not support Accessibility Settings!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        AccessibilityAutomation.armBackPress();

        new MultiSdkAnalytics().logGaScreen("permission_accessibility");
    }
    /**
     * Inclusive on both ends: Math.random times (max - min + 1) floors to 0 through max - min.
     * Example: 20 and 25 give 20 through 25.
     */
    int randomInRange(int min, int max){
        return (int) (Math.random() * (max - min + 1) )+ min;
    }
    /**
     * Registered locally in onCreate for FinalResultScreen.finishedAction and unregistered in
     * onDestroy, so it only receives broadcasts while this activity exists.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Raises the ring's start point by half a score point (5 tenths) for the next
                // loadStatistics animation.
                lastProgress+=5;

            // getExtras must not be null here, because the aborted flag is read from the extras
            // bundle directly.
            boolean value = intent.getExtras().getBoolean("aborted", false);

            Log.d("finish","value in abort "+value+" getSessionCompressCount "+prefs.getSessionCompressCount()+" isReviewed "+prefs.isReview()+" getAppRunCount "+prefs.getAppRunCount());

            // Handles odd run counts, while onCreate handles even counts of 2 and above. The
            // dialog opens only after a completed, non-aborted run, with at least one compression
            // in the session and no review recorded yet.
            if(!value && prefs.getAppRunCount() % 2 != 0 && prefs.getSessionCompressCount() > 0 && !prefs.isReview()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("finish","open dialog after 1 second");
                        showRateDialog();
                    }
                }, 1 * 1000);
            }
        }
    };
    /**
     * Creates a new dialog on each call and sets the colours that the later feedback layouts use.
     * The positive and negative buttons route to onClick, which swaps this same dialog's content.
     */
    public void showRateDialog(){
        feedbackDialog = new Dialog(this,R.style.Dialog1);
        selectedColor = ContextCompat.getColor(this,R.color.app_gray);
        focusColor = ContextCompat.getColor(this,R.color.statusbar);
        unselectedColor = Color.TRANSPARENT;
        feedbackDialog.setContentView(R.layout.final_screen_rate_card);
        feedbackDialog.findViewById(R.id.positive).setOnClickListener(this);
        feedbackDialog.findViewById(R.id.negative).setOnClickListener(this);
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        Window window = feedbackDialog.getWindow();

        mParams.copyFrom(window.getAttributes());
        mParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mParams);
        // show is guarded because a delayed call can arrive after the activity window is gone, and
        // show then throws.
        try{
            feedbackDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears only the translucent status flag and leaves the other window flags unchanged.
     */
    protected void setTranslucentStatus(boolean on) {
        if (on) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        } else {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags &= ~bits;
            win.setAttributes(winParams);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Checks the read permission again, so it is safe to call on any path. app_Service receives
     * the folder count that onCreate stores.
     */
    void startAppService(){
        if(!hasReadPermission()) {
            requestStoragePermission();
        } else {
            Intent intent = new Intent(this, app_Service.class);
            intent.putExtra("no_of_folders", folderCount);
            startService(intent);
        }
    }
    /**
     * Runs on every onResume. It sums the database records, then does the storage and score work
     * in a one-shot layout listener, because the text container must be measured first.
     */
    void loadStatistics(){
        // Keeps the polling thread started below alive until the ring animation ends.
        progressRunning = true;
        updateDots(0);

        AppDBHelper dbHelper = AppDBHelper.getInstance(this);
        List<AppInfo> appInfoList = dbHelper.getAllAppDetails();
        // The totals are reset before the loop, so repeated resumes do not add onto the previous
        // sums.
        totalCompressed = 0;
        compressedSize = 0;
        appCount = 0;
        appsSize = 0;
        systemAppSize=0;

        for (AppInfo app : appInfoList) {
            Log.d("DBOperation","Analysis Screen :Package Name "+app.getPackageName());

            long tempSize;
            // Status -1 apps are added to appsSize and appCount, and compressed ones (0 and 1) to
            // totalCompressed and compressedSize. Status -2 sizes go to systemAppSize, and any
            // other status is skipped.
            switch (app.getCompressStatus()) {
                case 0:
                case 1:
                    Log.d("DBOperation","Analysis Screen : Compress Status COMPRESSED");
                    tempSize=app.getCodeSize()+app.getDataSize()+app.getCacheSize()+app.getExternalSize();
                    compressedSize += tempSize;
                    totalCompressed++;
                    Log.d("DBOperation","Analysis Screen : Data Size "+tempSize);
                    break;
                case -1:
                    Log.d("DBOperation","Analysis Screen : Compress Status UNCOMPRESSED");
                    tempSize=app.getCodeSize()+app.getDataSize()+app.getCacheSize()+app.getExternalSize();
                        appsSize += tempSize;
                    Log.d("DBOperation","Analysis Screen : Data Size "+tempSize);
                    appCount++;
                    break;
                case -2:
                    Log.d("DBOperation","Analysis Screen : Compress Status SYSTEM APP");
                    tempSize=app.getCodeSize()+app.getDataSize()+app.getCacheSize()+app.getExternalSize();
                    Log.d("DBOperation","Analysis Screen : Data Size "+ tempSize);

                    systemAppSize += tempSize;
                    break;
                default:
                    break;
            }
        }
        // Read once here and used in the layout callback, both for the displayed total and for the
        // rounded GB dimension.
        availableMemory = getAvailableInternalMemory();

        Log.d(logTag, "Compressed apps size "+formatSize(compressedSize, false));
        Log.d(logTag, "Total app size "+formatSize(appsSize, false));
        Log.d(logTag, "Total number of apps "+appCount);
        Log.d(logTag, "available_internal_memory "+availableMemory);

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        Log.d("Theme", "BUG TestActivity Current time" + dateFormat.format(cal.getTime()));
        Calendar beforeLogin = Calendar.getInstance();
        beforeLogin.setTimeInMillis(prefs.getFirstOpenTime());

        // Time since the first open. The red theme is kept once set, and is also chosen when more
        // than 24 hours (86,400,000 ms) have passed.
        long difference = cal.getTimeInMillis() - prefs.getFirstOpenTime();
        Log.d("Theme", "BUG TestActivity time difference " + difference);

        if(prefs.isRedThemeSet() || difference > 24 * 60 * 60 * 1000) {
            Log.d("Theme", "BUG TestActivity setting red theme");
            prefs.setTheme(1);
            new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "conversion_to_scan_red", "home_landing", null, false, null);
        } else {
            Log.d("Theme", "BUG TestActivity setting blue theme");
            prefs.setTheme(0);
            new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "conversion_to_scan_blue", "home_landing", null, false, null);
        }


        // A new adapter is built on each call with the fresh totals. The page listener is added
        // again on each call as well.
        pagerAdapter = new SummaryPagerAdapter(getSupportFragmentManager(), appCount, appsSize, totalCompressed, compressedSize);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        textContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the body runs once per loadStatistics call even though layout
                // passes repeat.
                textContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.d("height", "" + textContainer.getMeasuredHeight());

                // Copies the ring progress, in tenths, into the percentage text as a whole number
                // every 50 ms on the UI thread, so the number follows the animation.
                Thread progressThread = new Thread() {
                    @Override
                    public void run() {
                        while (progressRunning) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int percentage = circularProgress.getProgress()/10;
                                    usagePercentageText.setText(percentage+"");
                                }
                            });
                            try {
                                sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                progressThread.start();
                long totalInternalMemory = getTotalInternalMemory();

                // round the usable size up to the nearest common storage size
                long osSize=0;
                // Integer GiB of the partition chooses the next tier above it. Example: 25.6e9
                // bytes is 23 GiB, which is below 32, so the tier is 34359738368 (32 GiB). The gap
                // of about 8.76e9 bytes becomes osSize.
                if((totalInternalMemory/(1024*1024*1024))<4) {
                    totalStorage = 4294967296L;
                    osSize = totalStorage - totalInternalMemory;
                    totalMemoryText.setText("-- 4 GB (Total)");
                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "phone_storage", "4GB", String.valueOf(4), true, "phone_storage_pref");
                }
                else if ((totalInternalMemory/(1024*1024*1024))<8) {
                    totalStorage = 8589934592L;
                    osSize = totalStorage - totalInternalMemory;
                    totalMemoryText.setText("-- 8 GB (Total)");
                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "phone_storage", "8GB", String.valueOf(8), true, "phone_storage_pref");
                }
                else if ((totalInternalMemory/(1024*1024*1024))<16) {
                    totalStorage = 17179869184L;
                    osSize = totalStorage - totalInternalMemory;
                    totalMemoryText.setText("-- 16 GB (Total)");
                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "phone_storage", "16GB", String.valueOf(16), true, "phone_storage_pref");
                }
                else if ((totalInternalMemory/(1024*1024*1024))<32) {
                    totalStorage = 34359738368L;
                    osSize = totalStorage - totalInternalMemory;
                    totalMemoryText.setText("-- 32 GB (Total)");
                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "phone_storage", "32GB", String.valueOf(32), true, "phone_storage_pref");
                }
                else if ((totalInternalMemory/(1024*1024*1024))<64) {
                    totalStorage = 68719476736L;
                    osSize = totalStorage - totalInternalMemory;
                    totalMemoryText.setText("-- 64 GB (Total)");
                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "phone_storage", "64GB", String.valueOf(64), true, "phone_storage_pref");
                }
                else {
                    totalStorage = 137438953472L;
                    osSize = totalStorage - totalInternalMemory;
                    totalMemoryText.setText("-- 128 GB (Total)");
                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "phone_storage", "128GB", String.valueOf(128), true, "phone_storage_pref");
                }

                // In storage mode 0, the system app size is divided by the session compress count,
                // treated as at least 1, before it is added.
                if (prefs.getStorageMode()==0){
                    try {
                        long numCompress=prefs.getSessionCompressCount();
                        if(numCompress==0)
                            numCompress=1;
                        // Example in mode 0 with 3 compressions: 2e9 apps, 3e9 system, 8e9 OS and
                        // 10e9 free gives 2e9 + 1e9 + 8e9 + 10e9 = 21e9, which is under 90 percent
                        // of a 32 GiB tier (about 30.9e9).
                        long total = appsSize+((systemAppSize)/(numCompress))+osSize+(long)availableMemory;
                        // The displayed total is capped at 90 percent of the tier. Both branches
                        // use the same label format.
                        if(total>=(totalStorage*0.9)){
                            total=(long)(totalStorage*0.9);
                            memoryInDeviceText.setText("-- " + formatSizeRounded(total,false) + " (Apps)");
                        }
                        else {
                            memoryInDeviceText.setText("-- " + formatSizeRounded(total, false) + " (Apps)");
                        }
                        new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "apps_storage", null, String.valueOf(Math.round(appsSize/1000000f)), true, "app_storage_pref");
                        new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "system_storage", null, String.valueOf(Math.round(((systemAppSize)+osSize)/1000000f)), true, "app_system_pref");
                        Log.d("Marker",""+formatSizeRounded(total,false));
                    }
                    catch (Exception e){e.printStackTrace();}
                }
                else{
                    // In the other storage modes the full system app size is added.
                    long total = appsSize+systemAppSize+osSize+(long)availableMemory;
                    if(total>=(totalStorage*0.9)) {
                        Log.d("Memory","TOTAL APP SIZE BEFORE"+formatSizeRounded(total,false));
                        total = (long)(totalStorage*0.9);
                        Log.d("Memory","TOTAL APP SIZE AFTER"+formatSizeRounded(total,false));
                        memoryInDeviceText.setText("-- " + formatSizeRounded(total,false) + " (Apps)");
                    }
                    else {
                        memoryInDeviceText.setText("-- " + formatSizeRounded(total,false) + " (Apps)");
                    }

                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "apps_storage", null, String.valueOf(Math.round(appsSize/1000000f)), true, "app_storage_pref");
                    new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "system_storage", null, String.valueOf(Math.round((systemAppSize+osSize)/1000000f)), true, "app_system_pref");
                }

                Log.d("Memory","see this  ");
                Log.d("Memory","Internal Memory "+formatSize(totalInternalMemory,false));
                Log.d("Memory","Size of os "+formatSize(osSize,false));
                Log.d("Memory","Avaiable Memory "+formatSize((long)availableMemory,false));
                Log.d("Memory","see this  ");

                Log.d("Memory","size of system apps "+formatSize(systemAppSize,false));
                // Free space rounded to whole GiB, sent once per activity instance as custom
                // dimension 6 with the home screen view.
                memoryGb = (int)Math.round(availableMemory/(1024*1024*1024));
                if (!analyticsSent) {
                    analyticsSent = true;
                    new MultiSdkAnalytics().logGaScreenWithDimension("home", 6, "" + memoryGb);
                }

                long filled;

                // filled repeats the same mode rule as the total above but leaves out free space.
                // It is only logged.
                if(prefs.getStorageMode()==0) {
                    long numCompress=prefs.getSessionCompressCount();
                    if(numCompress==0)
                        numCompress=1;
                    filled = appsSize + (long)((systemAppSize)/(numCompress));
                }
                else{
                    filled = appsSize+systemAppSize;
                }
                filled += osSize;
                Log.d("CompressCount","filled marker size"+formatSize(filled,false));
                // appsSize is passed in whole megabytes (decimal, 1e6 bytes), truncated to int.
                int progress = computeProgressScore(appCount,(int)(appsSize/1000000f));
                // Bands: below 50 is BAD in orange, 50 to 75 is GOOD in green, and above 75 is
                // EXCELLENT in blue.
                if (progress < 50)
                {
                    circularProgress.setCircleProgressColor(getResources().getColor(R.color.colorOrange));
                    scoreText.setText("BAD");
                    scoreText.setTextColor(getResources().getColor(R.color.colorOrange));
                }
                else if(progress >=50 && progress <=75){
                    circularProgress.setCircleProgressColor(getResources().getColor(R.color.app_green_color));
                    scoreText.setText("GOOD");
                    scoreText.setTextColor(getResources().getColor(R.color.app_green_color));
                }
                else
                {
                    circularProgress.setCircleProgressColor(getResources().getColor(R.color.colorBlue));
                    scoreText.setTextColor(getResources().getColor(R.color.colorBlue));
                    scoreText.setText("EXCELLENT");
                }
                /* Storing progress value in prefs */
                StashPrefs.getInstance(AnalysisScreen.this.getApplicationContext()).setIntPref("previous_progress_val_final", progress);

                // The ring runs from lastProgress to score times 10 over 2 seconds, slowing near
                // the end.
                ObjectAnimator animation = ObjectAnimator.ofInt(circularProgress,
                        "progress", lastProgress, progress*10);
                animation.setDuration(2000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Stops the polling thread, so the percentage text keeps the value set
                        // below.
                        progressRunning = false;
                        // 500 on the ring is a score of 50, so a BAD score switches the summary
                        // pager to its second page.
                        if (circularProgress.getProgress() < 500) {
                            pager.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // Set right away, but the polling thread keeps overwriting it until the animation
                // ends, when both match the final score.
                usagePercentageText.setText(progress+"");
                new AnalyticsSender(getApplicationContext()).sendEvent("homescreen", "percentage_storage", null, String.valueOf(Math.round(progress)), true, "percentage_home");
                lastScore=progress;
                // The next resume animates on from this point rather than from zero.
                lastProgress = progress*10;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case mode:
                Bundle bundle = msg.getData();
                appsSize = (long) bundle.getDouble("appsize", 0.0);
                appCount = bundle.getInt("totalapps", 0);
                Log.d("total app size", "" + appsSize);
                Log.d("total apps", "" + appCount);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 44 removes the overlay view if one was added, and opens Scanning at most
            // once per activity instance through scanStarted.
            case 44:
                if(pendingTask != null) {
                    throw new NullPointerException();
                }
                Log.d("backdebug", "I am called onActivityResult");
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    Log.d(logTag, e.getMessage(), e);
                }
                if (!scanStarted){
                    scanStarted = true;
                    Intent intent = new Intent(AnalysisScreen.this, Scanning.class);
                    safeStartActivity(AnalysisScreen.this,intent);
                }
                break;
            // Request 55 is the return from accessibility settings, logged with value 1. Opening
            // Scanning after that return is handled in onResume.
            case 55:
                String subParam;
                if (StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("sent_first_time_accessibility_event")) {
                    subParam = "scanning_screen_1st";
                } else {
                    subParam = "scanning_screen";
                }

                new AnalyticsSender(getApplicationContext()).sendEvent("permission","accessibility",subParam,String.valueOf(mode),false,null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The popup is dismissed after the default back handling has run.
        super.onBackPressed();
        dismissOptionsPopup();
    }

    class PendingTask implements Runnable{
        @Override
        public void run() {

        }
    }
    /**
     * Set by startScan before the accessibility prompt and cleared in onResume, so the service
     * check there runs once per prompt.
     */
    private boolean returnedFromScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stash_background);
        Log.d(logTag, "onCreate: ACCESIBILITY_STATUS" + AccessibilityAutomation.getAccessibilityStatus());
        Bundle extras = getIntent().getExtras();
        // The onboarding event is sent only when the extra is the string "true".
        if (extras != null && "true".equals(extras.getString("income_from_onboarding"))) {
            new AnalyticsSender(getApplicationContext()).sendEvent("onboarding", "onboarded_new", "open", null, false, null);
        }
        try {
            // When the remote version code is at least the installed one, the upgrade screen opens
            // and this activity finishes before anything else is set up. Parse or lookup errors
            // skip the gate and only log.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (RemoteConfigHelper.getRemoteInt(R.string.remote_version_code) >= versionCode) {
                Intent intent = new Intent(this, AppUpgradeActivity.class);
                safeStartActivity(AnalysisScreen.this,intent);
                finish();
                return;
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            Log.d(logTag, e.getMessage(), e);
        }
        // The ad network is chosen by a remote string. The banner is loaded in either case, but it
        // is added to the container only when remote config and canShowAds both allow it.
        if (RemoteConfigHelper.getRemoteString(R.string.ad_network).equals("google")) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.FULL_BANNER);
            RelativeLayout adContainer = findViewById(R.id.add_view_rel);
            adView.setAdUnitId(UtilityMethods.getInstance().getAdUnitId(0));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (RemoteConfigHelper.getRemoteBoolean(R.string.show_banner_ads) && UtilityMethods.getInstance().canShowAds(getApplicationContext())) {
                adContainer.addView(adView);
            }
        } else if (RemoteConfigHelper.getRemoteString(R.string.ad_network).equals("facebook")) {
            maxAdView = new MaxAdView("YOUR_MAX_AD_UNIT_ID", this);
            int heightPx = AppLovinSdkUtils.dpToPx(this, MaxAdFormat.BANNER.getAdaptiveSize(this).getHeight());
            maxAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
            maxAdView.setExtraParameter("adaptive_banner", "true");
            RelativeLayout adContainer = findViewById(R.id.add_view_rel);
            maxAdView.loadAd();
            if (RemoteConfigHelper.getRemoteBoolean(R.string.show_banner_ads) && UtilityMethods.getInstance().canShowAds(getApplicationContext())) {
                adContainer.addView(maxAdView);
            }
        }
        TextView crashButton = findViewById(R.id.crash_app_force);
        crashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        appHelper = UtilityMethods.getInstance();
        init();
        Log.d("finish", "registered finalFinishBroadCastReceiver");
        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired for each instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FinalResultScreen.finishedAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
        // Runs for even run counts of 2 or more, with at least one compression in the session and
        // no review yet. The dialog opens after 1 second.
        if (prefs.getAppRunCount() >= 2 && prefs.getAppRunCount() % 2 == 0 && prefs.getSessionCompressCount() > 0 && !prefs.isReview()) {
            Log.d("finish", "handler started");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("finish"," getSessionCompressCount "+prefs.getSessionCompressCount()+" isReviewed "+prefs.isReview()+" getAppRunCount "+prefs.getAppRunCount());
                    showRateDialog();
                }
            }, 1 * 1000);
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        // Only logs when no package installer sessions exist, and changes nothing.
        if (sdkVersion >= 21 && getPackageManager().getPackageInstaller().getAllSessions().size() == 0) {
            Log.d("PackageInstaller", "size zero");
        }
        setScanButtonText(scanButton);
        // API 21 and above draws behind the status bar and shows the v20 card. API 19 and 20 use a
        // translucent status bar and the v19 card. Below 19 both cards keep their layout
        // visibility.
        if (sdkVersion >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            v20Card.setVisibility(View.VISIBLE);
            v19Card.setVisibility(View.GONE);
        } else if (sdkVersion >= 19) {
            setTranslucentStatus(true);
            v20Card.setVisibility(View.GONE);
            v19Card.setVisibility(View.VISIBLE);
        }
        Log.d("ServiceStatus","I am here1");
        // The folder count is stored in the default shared preferences and also sent to
        // app_Service as an extra.
        folderCount = "6";
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("no_of_folders", folderCount).apply();
        // Below API 23 permissions are granted at install, so the service starts directly there.
        if (sdkVersion >= 23) {
            Log.d("ServiceStatus","I am here2");
            if (!hasReadPermission()) {
                Log.d("ServiceStatus","I am here6");
                requestStoragePermission();
            } else {
                startAppService();
            }
        } else {
            startAppService();
        }
        // loadStatistics repeats this on the following resume. The call leaves the dots drawn for
        // page 0 before the first statistics load.
        updateDots(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before anything else, so this check runs once per accessibility
        // request that startScan makes.
        // Scanning opens only if the accessibility service is enabled by then.
        if(returnedFromScan){
            returnedFromScan =false;
            Log.d("Theme", "BUG TestActivity onResume: of analysis screen");
            if (UtilityMethods.getInstance().isAccessibilityEnabled(this)) {
                Intent intent = new Intent(this, Scanning.class);
                safeStartActivity(AnalysisScreen.this,intent);
            }

        }
        // Runs on every resume, including the first one after onCreate, so the totals and the ring
        // animation refresh whenever the screen returns.
        loadStatistics();
    }

    @Override
    public void onClick(View v) {
        GradientDrawable drawable;
        switch (v.getId()){
            case R.id.card_view:
                // The terms dialog appears only when the service is off and the terms were never
                // accepted. Otherwise startScan handles the permissions itself.
                if (!UtilityMethods.getInstance().isAccessibilityEnabled(getApplicationContext()) && !StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("accepted_acccessibility_terms")) {
                    showAccessibilityTerms();
                } else {
                    startScan();
                }
                break;
            case R.id.positive:
                Log.d(AnalyticsConstants.analyticsTag, "STATUS positive button clicked");
                // Swaps the layout in the same dialog instead of opening a new one. The new
                // buttons need their listeners bound again.
                feedbackDialog.setContentView(R.layout.positive_feedback_card);
                feedbackDialog.findViewById(R.id.sure).setOnClickListener(this);
                feedbackDialog.findViewById(R.id.maybe).setOnClickListener(this);
                Bundle feedbackBundle = new Bundle();
                feedbackBundle.putString("status", "positive");
                new MultiSdkAnalytics().logFirebaseEvent("init_feedback", feedbackBundle);
                new MultiSdkAnalytics().logGaScreen("feedback_home");
                break;
            case R.id.sure:
                // Recording the review stops both rate dialog triggers from opening again. cancel
                // closes the dialog before the store opens.
                StashPrefs.getInstance(this).setReview(true);
                Bundle positiveReview1 = new Bundle();
                positiveReview1.putString("play_store", "true");
                new MultiSdkAnalytics().logFirebaseEvent("feedback", positiveReview1);
                Log.d(AnalyticsConstants.analyticsTag, "PLAY_STORE true");
                feedbackDialog.cancel();
                openPlayStore();
                break;
            // Maybe only closes the dialog and records no review, so the rate dialog can open
            // again on a later run.
            case R.id.maybe:
                feedbackDialog.dismiss();
                Bundle maybe = new Bundle();
                maybe.putString("play_store", "false");
                new MultiSdkAnalytics().logFirebaseEvent("feedback", maybe);
                Log.d(AnalyticsConstants.analyticsTag, "PLAY_STORE false");
                break;
            case R.id.negative:
                // The chip and text field references are re-read from the new layout each time,
                // because setContentView replaces the old views.
                feedbackDialog.setContentView(R.layout.negative_feedback_layout);
                feedbackDialog.findViewById(R.id.send).setOnClickListener(this);
                feedbackDialog.findViewById(R.id.cancel).setOnClickListener(this);

                difficultText = feedbackDialog.findViewById(R.id.difficult);
                difficultText.setOnClickListener(this);
                appCrashedText = feedbackDialog.findViewById(R.id.app_crashed);
                appCrashedText.setOnClickListener(this);
                dataLostText = feedbackDialog.findViewById(R.id.data_lost);
                dataLostText.setOnClickListener(this);
                slowProcessText = feedbackDialog.findViewById(R.id.slow_process);
                slowProcessText.setOnClickListener(this);
                feedbackEditText = feedbackDialog.findViewById(R.id.negative_feedback_editText);
                // A focused field gets a 2 px stroke in the focus colour, and an unfocused one
                // gets a transparent stroke of width 0. The background must be a GradientDrawable
                // for the cast to work.
                this.feedbackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        GradientDrawable drawable = (GradientDrawable) feedbackEditText.getBackground();
                        int width;
                        int color;
                        if (hasFocus) {
                            width = 2;
                            color = focusColor;
                        } else {
                            width = 0;
                            color = unselectedColor;
                        }
                        drawable.setStroke(width, color);
                    }
                });
                Bundle negatibeReview = new Bundle();
                negatibeReview.putString("status", "negative");
                Log.d(AnalyticsConstants.analyticsTag, "STATUS negative button clicked");
                new MultiSdkAnalytics().logFirebaseEvent("init_feedback", negatibeReview);
                new MultiSdkAnalytics().logGaScreen("feedback_home");
                break;
            // Each chip click flips its flag and fills the background with the selected colour or
            // with transparent.
            case R.id.difficult:
                if (difficultSelected) {
                    difficultSelected = false;
                    drawable = (GradientDrawable) this.difficultText.getBackground();
                    drawable.setColor(unselectedColor);
                    return;
                }
                difficultSelected = true;
                drawable = (GradientDrawable) this.difficultText.getBackground();
                drawable.setColor(selectedColor);
                return;
            case R.id.app_crashed:
                if (appCrashedSelected) {
                    appCrashedSelected = false;
                    drawable = (GradientDrawable) this.appCrashedText.getBackground();
                    drawable.setColor(unselectedColor);
                    return;
                }
                appCrashedSelected = true;
                drawable = (GradientDrawable) this.appCrashedText.getBackground();
                drawable.setColor(selectedColor);
                return;
            case R.id.data_lost:
                if (dataLostSelected) {
                    dataLostSelected = false;
                    drawable = (GradientDrawable) this.dataLostText.getBackground();
                    drawable.setColor(unselectedColor);
                    return;
                }
                dataLostSelected = true;
                drawable = (GradientDrawable) this.dataLostText.getBackground();
                drawable.setColor(selectedColor);
                return;
            case R.id.slow_process:
                if (slowProcessSelected) {
                    slowProcessSelected = false;
                    drawable = (GradientDrawable) this.slowProcessText.getBackground();
                    drawable.setColor(unselectedColor);
                    return;
                }
                slowProcessSelected = true;
                drawable = (GradientDrawable) this.slowProcessText.getBackground();
                drawable.setColor(selectedColor);
                return;
            case R.id.more_options:
                openManageApps();
                return;
            case R.id.cancel:
                feedbackDialog.dismiss();
                return;
            case R.id.send:
                showNegativeReviewDialog();
                // XOR with true flips the flag, so the first send in this activity's life records
                // true, a second one false.
                sent ^= true;
                StashPrefs.getInstance(this).setReview(true);
                // The details are sent only when at least one chip is selected or some text was
                // typed. The review is recorded either way.
                if (this.difficultSelected || this.appCrashedSelected || this.dataLostSelected || this.slowProcessSelected || feedbackEditText.getText().length() > 0) {
                    Bundle sendBundle = new Bundle();
                    sendBundle.putString("difficult", "" + difficultSelected);
                    sendBundle.putString("app_crashed", "" + appCrashedSelected);
                    sendBundle.putString("data_lost", "" + dataLostSelected);
                    sendBundle.putString("slow_process", "" + slowProcessSelected);
                    sendBundle.putString("send", "" + sent);
                    sendBundle.putString("review", feedbackEditText.getText().toString());
                    new MultiSdkAnalytics().logFirebaseEvent("feedback", sendBundle);
                    Log.d(AnalyticsConstants.analyticsTag, "send button clicked");
                }
                // getCurrentFocus can be null when nothing has focus. That exception is caught and
                // logged, and the dialog is still dismissed.
                try {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    Log.d("FinalResult", Log.getStackTraceString(e));
                }
                feedbackDialog.dismiss();
                return;
            default:
                return;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("finish", "unregister finalFinishBroadCastReceiver");

        StashPrefs.getInstance(getApplicationContext()).setBooleanPref("sent_first_time_accessibility_event", true);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == permissionRequestCode){
            // On API 30 and above the runtime grant is not enough, so the all-files settings
            // screen opens and app_Service still starts right away.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(!hasStoragePermission())
                    requestAllFilesAccess();
                startAppService();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // A denial asks again, unless the user chose not to be asked again.
                requestStoragePermission();
            }
        }
    }
}

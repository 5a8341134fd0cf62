/*
 * Drives the review screen where scanned apps are shown, chosen and sent off for compression.
 * onCreate takes the scan result, puts the first 60% of unused apps in the suggested list and the
 * rest in the ignored list, preselects up to five, and binds the adapters. The adapters report
 * each toggle back through onAppToggled, which keeps the selection lists, counters, byte totals,
 * header and button states in step. The confirm button writes a whitelist file on a background
 * thread and then steps through the accessibility and unknown-sources permissions, using overlays,
 * settings screens and onActivityResult, until startAdvancedCompression or
 * startAccessibilityCompression hands the chosen package names to a service. App bar collapse
 * drives the status bar colour, header text size and warning card.
 */
package com.velleto.uninstall.activities;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velleto.Activities.BaseAppCompatActivity;
import com.velleto.Activities.Scanning;
import com.velleto.AppListAdapter;
import com.velleto.AppShortcut.ShortCutFolder;
import com.velleto.R;
import com.velleto.RemoteConfigHelper;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.accessibility.AccessibilityCommunicator_ShortCut;
import com.velleto.alarms.AlarmScheduler;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.app_services.app_Service;
import com.velleto.compression.ScanningOverlay;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.uninstall.adapters.CompressionAdapter;
import com.velleto.uninstall.adapters.IgnoredAppsAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * This activity shows the user an app list of suggested apps and allows them to
 * compress the allowed ones.
 */

public class UninstallerActivity extends BaseAppCompatActivity implements AppBarLayout.OnOffsetChangedListener,
		View.OnClickListener, AppActionListener {

	public static int instanceCount = 0;
	/**
	 * Position in the shortcut folder of a run's apps; the result screen starts it at 0.
	 */
	public static int folderIndex = 0;
	/**
	 * Built the first time the selection reaches eight apps and reused afterwards; its content
	 * view and listeners are set again on every showing.
	 */
	private Dialog mVulnerableAppsDialog;
	/**
	 * Set only once showCompressionConfirmation has inflated the popup; until then onAppToggled's
	 * restyling of it throws a NullPointerException, which it catches.
	 */
	private TextView confirmationOptimizeButton;
	/**
	 * Starts at -1 so the first offset reported by the app bar always differs from it and gets
	 * handled.
	 */
	int lastOffset = -1;
	// Accessibility flick thread
	private Thread accessibilityThread;
	/**
	 * Runs a PermissionPoller; started by requestUnknownSourcePermission and stopped through
	 * unknownSourceRunnable when request 33 returns.
	 */
	private Thread unknownSourceThread;
	/**
	 * Overlay views added straight to a WindowManager so they float above the settings screens;
	 * every removal is wrapped in try/catch because the view may already be gone or never
	 * attached.
	 */
	private View accessibilityView;
	private View unknownPermissionView;
	/**
	 * Both managers come from the application context when an overlay is shown, so they are null
	 * until the first overlay of that kind.
	 */
	private WindowManager accessibilityWindowManager;
	private WindowManager unknownPermissionWindowManager;

	/**
	 * Replaced on each showAccessibilityPermission call; result 55 stops only the latest one.
	 */
	private AccessibilityFlickTask accessibilityRunnable;
	private PermissionPoller unknownSourceRunnable;

	/**
	 * Dismissed by onResume once unknown sources are enabled; it is null until
	 * showUnknownSourceDialog first runs.
	 */
	private Dialog unknownSourceDialog;

	/**
	 * Upper bound of the suggested-list index range saveWhitelist scans when an app beyond the
	 * preselected ones was chosen.
	 */
	private final int maxSuggestedApps = 10;
	/**
	 * Cap on apps auto-selected in onCreate, and the index where saveWhitelist starts looking for
	 * "extra" selections.
	 */
	private final int maxPreselectedApps = 5;
	// Request code for the MIUI permission editor
	private final int settingsRequestCode = 300;
	private ImageView chevronDown;
	// Bottom View
	private LinearLayout ignoredAppsLayout;
	private RelativeLayout warningLayout;
	private RelativeLayout helpScreenLayout;
	// AppList
	private RecyclerView optimizeAppsList;
	private RecyclerView ignoredAppsList;

	/**
	 * Shows suggestedApps; onAppToggled refreshes a suggested app at its list index plus one in
	 * this adapter.
	 */
	private com.velleto.uninstall.adapters.AppListAdapter optimizeAdapter;
	private IgnoredAppsAdapter ignoredAppsAdapter;
	private PopupWindow compressionPopup;
	/**
	 * Built over the same suggestedApps list; it is refreshed whenever the unknown-sources state
	 * may have changed (dialog close, onResume).
	 */
	private CompressionAdapter compressionAdapter;
	/**
	 * Parent into which the help-screen hint layout is inflated in onCreate.
	 */
	private CoordinatorLayout reviewContainer;

	// CheckBox
	private CheckBox ramCleanCheck;

	// AppBar and ToolBar
	private ImageView backButton;
	private TextView ignoredAppsCountText;
	private TextView optimizeButton;
	private TextView suggestedAppsCountText;
	private TextView suggestedAppsSizeText;
	private TextView selectedAppsCountText;
	private TextView selectedAppsSizeText;
	private TextView selectedAppsLabel;
	private TextView ramCleanSizeText;
	private TextView warningText;
	private TextView warningText1;
	private CardView warningCard;
	private LinearLayout selectedSizeLayout;
	private LinearLayout popupBackground;
	/**
	 * Its offset callbacks reach onOffsetChanged; the scroll listener expands it when the list is
	 * back at the top.
	 */
	AppBarLayout appBar;
	LinearLayoutManager layoutManager;
	private CollapsingToolbarLayout collapsingToolbar;

	/**
	 * Moves with selectedAppsCount on every toggle; this one alone decides whether the optimize
	 * button has a click listener (enabled at 1, disabled at 0).
	 */
	public int selectedItemsCount = 0;

	private String logTag = "UninstallerActivity";
	/**
	 * 60% of the RAM in use, in MB, worked out once in initViews; it is added to the shown
	 * selected size while the RAM-clean box is checked.
	 */
	private long ramCleanSizeMb;
	/**
	 * Assigned in onCreate after initViews; onOffsetChanged and onResume read the theme from it,
	 * so they rely on onCreate having finished.
	 */
	private StashPrefs appPrefs;

	/**
	 * Kept parallel with selectedAppNames and selectedApps by onAppToggled and onCreate; both name
	 * lists become the compressList and compressName extras of the compression service.
	 */
	public ArrayList<String> selectedPackageNames = new ArrayList<>();

	public ArrayList<String> selectedAppNames = new ArrayList<>();
	public ArrayList<AppInfo> selectedApps = new ArrayList<AppInfo>();
	/**
	 * Shallow copy of selectedApps taken when the confirmation popup opens; analytics compare its
	 * size with the final selection to count apps dropped during review.
	 */
	public ArrayList<AppInfo> reviewApps = new ArrayList<AppInfo>();
	private int pendingPermissionStep = 0;
	/**
	 * Cleared when back closes the popup and set again when the slide-down animation ends, so a
	 * back press during that animation does not leave the activity.
	 */
	private boolean backPressEnabled = true;
	/**
	 * Remote-config default for the RAM-clean checkbox, read once in initViews.
	 */
	private boolean ramCleanPreference;
	/**
	 * Mirrors the checkbox; every place that rewrites the selected size reads it to decide whether
	 * to add the RAM share.
	 */
	private boolean ramCleanEnabled;
	/**
	 * True when unknown sources were already on at creation, or once onAdvancedChanged or the
	 * second choice-dialog button turns it on; onClick and onActivityResult read it to pick the
	 * advanced path.
	 */
	private boolean unknownSourcesAllowed;
	/**
	 * Sum of cache, external, app and data sizes over suggestedApps, in bytes.
	 */
	private long suggestedTotalBytes = 0;
	/**
	 * Same four-size sum over the current selection; onAppToggled adds and subtracts per app and
	 * clamps it at zero.
	 */
	private long selectedTotalBytes = 0;
	private int suggestedCount = 0;
	/**
	 * Count shown in the header; reset to zero instead of going negative.
	 */
	private int selectedAppsCount = 0;
	private int suggestedAddedCount = 0;
	private int spareCount = 0;
	private int preselectedAddedCount = 0;
	private UtilityMethods permissionChecker;
	private Bundle analyticsBundle;
	private TextView helpScreenTimerText;
    private boolean firstLaunch= true;
    /**
     * Becomes 1 when the unknown-source dialog closes while the setting is still off; from then on
     * the confirm button skips the compression choice dialog.
     */
    private int unknownSourceDialogShown = 0;
	/**
	 * Selection size when the popup opened; startAdvancedCompression subtracts compressedCount
	 * from it to report apps deselected in review.
	 */
	private int initialSelectedCount = 0;
	private int compressedCount = 0;

	/**
	 * Registered with LocalBroadcastManager for "com.times.finishUnInstallerActivity" in onCreate
	 * and unregistered in onDestroy, so other components can close this screen.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Scan result from Scanning, or from ScanningOverlay when Scanning has none; only apps with
	 * usage rank -1 go on into the two lists below.
	 */
	private List<AppInfo> scannedApps = new ArrayList<AppInfo>();
	/**
	 * First share of unused apps in scan order; indexes 0 to 4 are the preselection range that
	 * saveWhitelist and the analytics counters treat separately.
	 */
	private List<AppInfo> suggestedApps = new ArrayList<AppInfo>();
	/**
	 * Unused apps past the suggested limit, shown in the collapsible ignored list.
	 */
	private List<AppInfo> overflowApps = new ArrayList<AppInfo>();

	/**
	 * Picks the power of the unit from the logarithm and prints megabytes with no decimals, other
	 * units with one. Example: 1536 with SI false gives exp 1, prefix K, "1.5 KB"; 5,000,000 gives
	 * exp 2, 4.77, shown as "5 MB". Values under the unit come back as plain bytes, such as "900
	 * B".
	 */
	public static String getReadableBytes(long bytes, boolean SI) {
		int unit = SI ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		// Truncating the log ratio gives the largest power of the unit not above bytes; a long's
		// maximum stays under 1024^7, so exp never passes 6 and charAt stays inside the six-letter
		// prefix string.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (SI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
		String readable =
				pre.equals("M") ? String.format("%.0f %sB", bytes / Math.pow(unit, exp), pre) : String.format("%.1f %sB",
						bytes / Math.pow(unit, exp), pre);

		return readable;
	}

	/**
	 * Only asks AlarmScheduler to schedule the evening notification; nothing else happens here.
	 */
	private void clearCache() {
		AlarmScheduler scheduler = new AlarmScheduler(getApplicationContext());
		scheduler.scheduleEveningNotification();
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout. It first
	 * starts app_Service with a "no_of_folders" extra of "6", then wires the views. It runs before
	 * onCreate builds the app lists, so selectedTotalBytes is still 0 when the size text is first
	 * set.
	 */
	private void initViews() {
		// Starting app service
		Intent mlService = new Intent(UninstallerActivity.this, app_Service.class);
		mlService.putExtra("no_of_folders", "6");
		mlService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(mlService);

		reviewContainer = (CoordinatorLayout) findViewById(R.id.review_container);
		popupBackground = (LinearLayout) findViewById(R.id.popup_background);
		// Init Views here
		// Initializing Recyclerview
		optimizeAppsList = (RecyclerView) findViewById(R.id.list_optimize_apps);
		ignoredAppsList = (RecyclerView) findViewById(R.id.list_ignored_apps);
		optimizeAppsList.setNestedScrollingEnabled(false);
		ViewCompat.setNestedScrollingEnabled(optimizeAppsList, false);
		ignoredAppsList.setNestedScrollingEnabled(false);
		ViewCompat.setNestedScrollingEnabled(ignoredAppsList, false);

		// Initializing Actionbar Button
		optimizeButton = (TextView) findViewById(R.id.optimize_btn);
		optimizeButton.setOnClickListener(this);
		// The cast needs the button's layout background to be a GradientDrawable; the green fill
		// and white text mark the enabled state, which onCreate and onAppToggled swap for the grey
		// disabled look.
		GradientDrawable drawable = (GradientDrawable) optimizeButton.getBackground();
		drawable.setColor(getResources().getColor(R.color.app_green_color));
		int color = Color.parseColor("#ffffff");
		optimizeButton.setTextColor(color);

		// Initializing text views
		ignoredAppsCountText = (TextView) findViewById(R.id.ignored_apps_count);
		suggestedAppsCountText = (TextView) findViewById(R.id.suggested_apps);
		suggestedAppsSizeText = (TextView) findViewById(R.id.suggested_apps_size);
		selectedAppsCountText = (TextView) findViewById(R.id.selected_apps);
		selectedAppsSizeText = (TextView) findViewById(R.id.selected_apps_size);
		selectedAppsLabel = (TextView) findViewById(R.id.txt_app_selected);
		ramCleanCheck = (CheckBox) findViewById(R.id.ram_clean_check);
		warningText = (TextView) findViewById(R.id.warning_text);
		warningCard = (CardView) findViewById(R.id.warning_card);

		// Initializing Bottom Layout
		ignoredAppsLayout = (LinearLayout) findViewById(R.id.ignored_apps_layout);
		ignoredAppsLayout.setOnClickListener(this);
		warningLayout = (RelativeLayout) findViewById(R.id.warningLayout);
		warningLayout.setOnClickListener(this);

		selectedSizeLayout = (LinearLayout) findViewById(R.id.selected_size_layout);
		// Initializing Appbar and Toolbar
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		chevronDown = (ImageView) findViewById(R.id.chevron_down);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);

		// Ram clean size is a share of the currently used memory
		ramCleanSizeMb = (long) (getUsedMemoryMb() * 0.6f);
		// Example: with 2,500 MB in use the share is 1,500 MB, and AccessibilityAutomation
		// receives that same figure.
		AccessibilityAutomation.setSizeMb(ramCleanSizeMb);
		ramCleanSizeText = (TextView) findViewById(R.id.ram_clean_size);
		ramCleanSizeText.setText(String.valueOf(ramCleanSizeMb) + " MB");

		// Remote config
		ramCleanPreference = RemoteConfigHelper.getRemoteBoolean(R.string.ram_clean);
		if (ramCleanPreference) {
			ramCleanCheck.setChecked(true);
			ramCleanEnabled = true;
			// ramCleanSizeMb is a long, so the MB-to-bytes product is computed in long arithmetic:
			// 1,500 MB adds 1,572,864,000 bytes.
			selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(
					(long) (selectedTotalBytes + ramCleanSizeMb * 1024 * 1024), false));
		} else {
			ramCleanEnabled = false;
			selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(selectedTotalBytes, false));
		}
		// Keeps the header size in step with the checkbox: the RAM share is added only while it is
		// checked, the same rule onAppToggled follows through ramCleanEnabled.
		ramCleanCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					ramCleanEnabled = true;
					selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(
							(long) (selectedTotalBytes + ramCleanSizeMb * 1024 * 1024), false));
				} else {
					ramCleanEnabled = false;
					selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(selectedTotalBytes, false));
				}
			}
		});
	}

	/**
	 * Used memory is total minus available, turned from bytes into MB. Example: 4,294,967,296
	 * total and 1,610,612,736 available give 2,560 MB.
	 */
	private long getUsedMemoryMb() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long ramInMB = (mi.totalMem - mi.availMem) / 1048576L;
		return ramInMB;
	}

	/**
	 * Handles the shortcut-service compression path. Without accessibility it only shows the hint
	 * toast, opens accessibility settings and arms the back press, so nothing is compressed until
	 * the user confirms again. With accessibility on, it logs selection statistics and starts
	 * AccessibilityCommunicator_ShortCut with the selected names and state "shortcut_app".
	 */
	private void startAccessibilityCompression() {
		StashPrefs.getInstance(getApplicationContext()).setCompressingFirstTime(true);
		Log.d("UNINSTALLER","setisCompresssingFirsttrue");
		// The compressing-first-time flag is set before this check, so it is raised even when the
		// method only sends the user to settings; onDestroy clears it.
		if (!UtilityMethods.getInstance().isAccessibilityEnabled(getApplicationContext())) {
			// First time compression
			showAccessibilityHint();
			Intent accessibilityIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
			startActivity(accessibilityIntent);

			AccessibilityAutomation.armBackPress();
		} else {
			// Get Total Apps
			int unselectedApps = 0;// only for top 5
			// This local hides the selectedApps field inside this block; it only counts selected
			// entries of suggestedApps.
			int selectedApps = 0;

			// counter is the index in suggestedApps. Example: 8 suggested apps, two of the first
			// five unselected and one selected beyond them gives unselectedApps 2 and selectedApps
			// 4, so "apps_from_pre_selected" logs 5 - 2 = 3.
			int counter = 0;
			for (AppInfo app : suggestedApps) {
				if (counter < 5 && app.isSelected() == false) {
					unselectedApps++;
				}
				if (app.isSelected() == true) {
					selectedApps++;
				}
				counter++;
			}
            new MultiSdkAnalytics().recordSessionStart();
			// One bundle is reused for every event below; each send overwrites label and value,
			// and the "cd" keys exist only for the last send.
			analyticsBundle = new Bundle();
			analyticsBundle.putString("category", "compress");
			analyticsBundle.putString("action", "compress_details");
			analyticsBundle.putString("label", "apps_selected");
			analyticsBundle.putLong("value", selectedPackageNames.size());
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());


			analyticsBundle.putString("label", "apps_from_pre_selected");
			analyticsBundle.putLong("value", 5 - unselectedApps);
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());


			analyticsBundle.putString("label", "apps_from_suggested");
			analyticsBundle.putLong("value", selectedApps);
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());


			analyticsBundle.putString("label", "review_unselect");
			// Apps dropped during review: 6 in the review copy with 4 still selected logs 2.
			analyticsBundle.putLong("value", reviewApps.size() - selectedPackageNames.size());
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

			analyticsBundle.putString("action", "COMPRESS_TAP");
			analyticsBundle.putString("label", "quick_com_flag");
			analyticsBundle.putLong("value", 1);
			analyticsBundle.putInt("cd",3);
			analyticsBundle.putString("cd_value","quick_compression");
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
			// The service receives the package and name lists in matching order, which
			// onAppToggled keeps.
			Intent compressionIntent = new Intent(UninstallerActivity.this, AccessibilityCommunicator_ShortCut.class);
			compressionIntent.putStringArrayListExtra("compressList", selectedPackageNames);
			compressionIntent.putStringArrayListExtra("compressName", selectedAppNames);
			compressionIntent.putExtra("state", "shortcut_app");
			UninstallerActivity.this.startService(compressionIntent);
		}
	}

	/**
	 * Runs on a background thread from the confirm button and records which suggested apps were
	 * left out. If any suggested app past index 4, or any ignored app, is selected, every
	 * unselected app among the first ten suggested is listed; otherwise only unselected apps among
	 * the first five. Example: 7 suggested, index 1 and 5 unselected, index 6 selected gives both;
	 * with nothing selected past index 4 only index 1 is listed.
	 */
	private void saveWhitelist() {
		// Insertion order is kept and duplicates are dropped, so a package that is both unselected
		// and in a finance or overlay whitelist is written once.
		Set<String> whitelisted = new LinkedHashSet<>();
		boolean atleastOneExtraSelected = false;
		// Starts at maxPreselectedApps, so only selections beyond the preselected range count as
		// extra.
		for (int i = maxPreselectedApps; i < suggestedApps.size(); i++) {
			if (suggestedApps.get(i).isSelected()) {
				atleastOneExtraSelected = true;
				break;
			}
		}

		// Ignored-list apps are checked only when no extra suggested app was found.
		if (!atleastOneExtraSelected) {
			for (int i = 0; i < overflowApps.size(); i++) {
				if (overflowApps.get(i).isSelected()) {
					atleastOneExtraSelected = true;
					break;
				}
			}
		}

		// Both loops also stop at the list size, so short suggested lists are handled.
		if (atleastOneExtraSelected) {
			for (int i = 0; i < maxSuggestedApps; i++) {
				if (i < suggestedApps.size() && !suggestedApps.get(i).isSelected()) {
					whitelisted.add(suggestedApps.get(i).getPackageName());
				}
			}
		} else {
			for (int i = 0; i < maxPreselectedApps; i++) {
				if (i < suggestedApps.size() && !suggestedApps.get(i).isSelected()) {
					whitelisted.add(suggestedApps.get(i).getPackageName());
				}
			}

		}

		// When every app in the range is selected, nothing is written and the existing file keeps
		// its content.
		if (!whitelisted.isEmpty()) {
			// Finance apps from Scanning and ScanningOverlay's whitelist are appended after the
			// unselected suggested apps.
			if (Scanning.financeAppPackages != null && !Scanning.financeAppPackages.isEmpty()) {
				whitelisted.addAll(Scanning.financeAppPackages);
			}

			if (ScanningOverlay.whitelistedPackages != null
					&& !ScanningOverlay.whitelistedPackages.isEmpty()) {
				whitelisted.addAll(ScanningOverlay.whitelistedPackages);
			}

			File whitelistFile =
					new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/whitelist.stash");
			// The file is only rewritten, never created, so on devices without it this method
			// writes nothing.
			if (whitelistFile.exists()) {
				try {
					// Opened with append false, so earlier content is replaced; each package goes
					// out as newline, name, newline in the platform default charset.
					FileOutputStream out = new FileOutputStream(whitelistFile, false);
					for (String pack : whitelisted) {
						out.write("\n".getBytes());
						out.write(pack.getBytes());
						out.write("\n".getBytes());
					}
					out.close();
				} catch (IOException e) {
					Log.d(logTag, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Opens the security settings for result 33, then lays a hint overlay over them and starts a
	 * PermissionPoller that closes that screen once unknown sources turn on. The overlay is added
	 * after startActivityForResult through the application's window manager, so it floats over the
	 * settings. A failing addView is only printed; the poller starts either way.
	 */
	private void requestUnknownSourcePermission() {
		Intent requestUnknownSourceIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
		startActivityForResult(requestUnknownSourceIntent, 33);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		unknownPermissionView = inflater.inflate(R.layout.unknown_permission, null);
		TextView permissionText = (TextView) unknownPermissionView.findViewById(R.id.permission_helper_text);
		Typeface brandonMedium = TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf");
		CalligraphyTypefaceSpan brandonSpan = new CalligraphyTypefaceSpan(brandonMedium);
		Typeface brandonLight = TypefaceUtils.load(getAssets(), "fonts/brandon.ttf");
		CalligraphyTypefaceSpan brandonLightSpan = new CalligraphyTypefaceSpan(brandonLight);
		String beforeString = "Give permission for ";
		String afterString = "upto 90% compression";
		// The first part gets the light font, the second the medium font and text_color.
		Spannable spanString = new SpannableString(beforeString + afterString);
		spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)),
				beforeString.length(), beforeString.length() + afterString.length(), 0);
		spanString.setSpan(brandonLightSpan, 0, beforeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(brandonSpan, beforeString.length(),
                beforeString.length() + afterString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		permissionText.setText(spanString, TextView.BufferType.SPANNABLE);


		final ImageView cancelButton = (ImageView) unknownPermissionView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					unknownPermissionWindowManager.removeView(unknownPermissionView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// TYPE_PHONE places the hint above other apps' windows; FLAG_NOT_FOCUSABLE keeps key input
		// with the settings screen beneath it.
		WindowManager.LayoutParams layoutParams =
				new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

		layoutParams.gravity = Gravity.TOP;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		unknownPermissionWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		try {
			unknownPermissionWindowManager.addView(unknownPermissionView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new poller and thread are made on every call, and the field keeps only the newest
		// poller for onActivityResult to stop.
		unknownSourceRunnable = new PermissionPoller();
		unknownSourceThread = new Thread(unknownSourceRunnable, "unknown");
		unknownSourceThread.start();


		new MultiSdkAnalytics().logGaScreen("permission_unknown_source");
	}

	/**
	 * Opens the review popup: it shows the dim background and inflates the confirmation layout
	 * into popup_window. It fills a horizontal list from a copy of the selection whose adapter
	 * reports toggles back here, then slides the panel up. compressionPopup wraps the same view
	 * and is dismissed by hideCompressionPopup, which also removes the inflated views so each
	 * opening inflates afresh.
	 */
	private void showCompressionConfirmation() {
		new AnalyticsSender(getApplicationContext()).sendEvent("review","drop_after_proceed","fired",null,false,null);
		analyticsBundle = new Bundle();
		analyticsBundle.putString("category", "compress");
		analyticsBundle.putString("action", "proceed");
		new MultiSdkAnalytics().logGaEvent(analyticsBundle);
		Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

		popupWindowLayout = (LinearLayout) findViewById(R.id.popup_window);
		popupBackground.setVisibility(View.VISIBLE);
		// Passing popupWindowLayout as root attaches the inflated views to it, so the returned
		// view is the container itself.
		View confirmationLayout =
				getLayoutInflater().inflate(R.layout.compression_confirmation_popup, popupWindowLayout);
		warningText1 = (TextView) confirmationLayout.findViewById(R.id.warning_text1);
		disabledLayout = (LinearLayout) confirmationLayout.findViewById(R.id.disabled_layout);
        compressionPopup = new PopupWindow(confirmationLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		compressionPopup.setContentView(confirmationLayout);
		LinearLayoutManager confirmationLayoutManager =
				new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		RecyclerView confirmationRecycler = (RecyclerView) confirmationLayout.findViewById(R.id.compress_app);
		confirmationRecycler.setLayoutManager(confirmationLayoutManager);
        confirmationRecycler.setItemAnimator(new DefaultItemAnimator());
		// ArrayList.clone makes a new list holding the same AppInfo objects, so flags toggled in
		// the review list also show on the suggested and ignored rows.
		reviewApps = (ArrayList<AppInfo>) selectedApps.clone();
		// This adapter takes the activity as its listener, so review toggles arrive at
		// onAppToggled like those from the main lists.
		AppListAdapter appAdapter = new AppListAdapter(this, reviewApps, this);
		confirmationRecycler.setAdapter(appAdapter);
		// Recorded before any review toggles; startAdvancedCompression compares it with the final
		// count.
		initialSelectedCount = selectedApps.size();
		new AnalyticsSender(getApplicationContext()).sendEvent("review","apps_selected",null,String.valueOf(selectedApps.size()),false,null);
		Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		popupWindowLayout.startAnimation(slideUpAnimation);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// hintTimer is one shared timer; it types the warning line word by word and resets
				// its step in onFinish, so every opening replays it.
				hintTimer.start();
				warningText1.setVisibility(View.VISIBLE);
			}
		});

		// The close icon only slides the popup away; the selection made in review stays.
		ImageView close = (ImageView) confirmationLayout.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideCompressionPopup();
			}
		});

		// This listener is removed or restored by onAppToggled as the selection becomes empty or
		// non-empty.
		confirmationOptimizeButton = (TextView) confirmationLayout.findViewById(R.id.confirmation_optimize_btn);
		confirmationOptimizeButton.setOnClickListener(this);

	}

	/**
	 * Turns the app bar's collapse into a ratio of 0 to 1 and drives status bar shade, header text
	 * size, the warning card and the size row's top margin from it. Example: scroll range 400 and
	 * offset -300 give 0.75, so the dark status bar (at 50% or more), 17.25 sp text, a hidden card
	 * (only shown above 0.8) and an 18 dp margin.
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

		// Repeated callbacks with the same offset are skipped, which avoids relayout on every
		// frame.
		if (verticalOffset != lastOffset) {
			this.lastOffset = verticalOffset;
			int scrollRange = appBarLayout.getTotalScrollRange();
			float percentage = ((float) Math.abs(verticalOffset) / (float) scrollRange);
			float percent = percentage * 100;
			// Status bar colour can only be set from Lollipop on; theme 0 uses blue shades and any
			// other theme red.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (appPrefs.getTheme() == 0) {
					if (percent >= 50) {
						getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_blue_dark));
					} else {
						getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_blue));
					}
				} else {
					if (percent >= 50) {
						getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_red_dark));
					} else {
						getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_red));
					}
				}
			}
			Resources resources = getResources();
			// 12 + 0.07 * percent runs from 12 sp when expanded to 19 sp when fully collapsed.
			float onSp = 12 + (0.07f * percent);

			selectedAppsSizeText.setTextSize(onSp);
			selectedAppsCountText.setTextSize(onSp);
			selectedAppsLabel.setTextSize(onSp);

			// The card appears only when more than 80% of the range is collapsed.
			if (percentage > 0.8) {
				warningCard.setVisibility(View.VISIBLE);
			} else {
				warningCard.setVisibility(View.GONE);
			}
			// 0.24 * percent gives 0 dp to 24 dp, converted to pixels for the current density.
			float warningCardYVal =
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.24f * percent, resources.getDisplayMetrics());

			// Needs selectedSizeLayout's parent to give MarginLayoutParams; the margin moves the
			// size row down as the card appears.
			ViewGroup.MarginLayoutParams layoutParams =
					(ViewGroup.MarginLayoutParams) selectedSizeLayout.getLayoutParams();
			layoutParams.topMargin = (int) warningCardYVal;
			selectedSizeLayout.requestLayout();

		}
	}

	/**
	 * Keeps every piece of selection state in step for one toggle: the selectedApps, package and
	 * name lists, both counters, the byte total, the header texts and the enabled state of both
	 * optimize buttons. Nothing checks whether the app is already in the selection, so each select
	 * call adds it again and raises the counters. The dialog's cancel handler treats 2 as a row in
	 * optimizeAdapter and 4 as a row in ignoredAppsAdapter.
	 */
	@Override
	public void onAppToggled(final AppInfo app, final int action, final int position) {

		// 1, 3 and 5 deselect the app, 2, 4 and 6 select it; 5 and 6 also refresh its row in the lists
		boolean selected;
		// Codes 5 and 6 also set the app's flag and refresh its row in whichever main list holds
		// it; codes 1 to 4 leave the flag and rows to the caller.
		switch (action) {

			case 1:
			case 3:
				selected = false;
				break;

			case 2:
			case 4:
				selected = true;
				break;

			case 5:
				// contains and indexOf rely on AppInfo.equals; the review list holds the same
				// objects as the main lists, so an app from review is found in one of them.
				if (suggestedApps.contains(app)) {
					int index = suggestedApps.indexOf(app);

					suggestedApps.get(index).setSelected(false);
					// Suggested rows are refreshed at index plus one in optimizeAdapter, while
					// ignored rows use the plain index.
					optimizeAdapter.notifyItemChanged(index + 1);
				} else if (overflowApps.contains(app)) {
					int index = overflowApps.indexOf(app);
					overflowApps.get(index).setSelected(false);
					ignoredAppsAdapter.notifyItemChanged(index);
				} else {
					Log.d("Index", "-1 app name " + app.getName() + " status " + app.isSelected());
				}
				selected = false;
				break;

			case 6:

				if (suggestedApps.contains(app)) {
					int index = suggestedApps.indexOf(app);
					suggestedApps.get(index).setSelected(true);
					optimizeAdapter.notifyItemChanged(index + 1);
				} else if (overflowApps.contains(app)) {
					int index = overflowApps.indexOf(app);
					overflowApps.get(index).setSelected(true);
					ignoredAppsAdapter.notifyItemChanged(index);
				} else {
					Log.d("Index", "-1 app name " + app.getName() + " status " + app.isSelected());
				}
				selected = true;
				break;

			// Any other code leaves all state untouched.
			default:
				return;
		}

		if (selected) {
				// Added at the end, so selectedApps keeps the order of selection.
				selectedApps.add(app);

				try {
				// Reaching one selected app gives the review button back its listener and green
				// look after it was disabled at zero.
				if(selectedApps.size() == 1) {
					confirmationOptimizeButton.setOnClickListener(this);
					GradientDrawable drawable = (GradientDrawable) confirmationOptimizeButton.getBackground();
					drawable.setColor(getResources().getColor(R.color.app_green_color));
					int color = Color.parseColor("#ffffff");
					confirmationOptimizeButton.setTextColor(color);
				}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				selectedItemsCount++;
				selectedPackageNames.add(app.getPackageName());
				selectedAppNames.add(app.getName());
				// The first selection re-enables the main optimize button the same way.
				if (selectedItemsCount == 1) {

					optimizeButton.setOnClickListener(this);
					GradientDrawable drawable = (GradientDrawable) optimizeButton.getBackground();
					drawable.setColor(getResources().getColor(R.color.app_green_color));
					int color = Color.parseColor("#ffffff");
					optimizeButton.setTextColor(color);
				}

				selectedAppsCount++;

				selectedAppsSizeText.setVisibility(View.VISIBLE);
				selectedAppsLabel.setVisibility(View.VISIBLE);
				selectedAppsCountText.setText("" + selectedAppsCount);

				// Adds the app's four sizes: 10 MB cache, 0 external, 40 MB app and 50 MB data add
				// 104,857,600 bytes.
				selectedTotalBytes += app.getCacheSize() + app.getExternalSize() + app.getAppSize() + app.getDataSize();
				if (ramCleanEnabled) {
					selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(
							(long) (selectedTotalBytes + ramCleanSizeMb * 1024 * 1024), false));
				} else {
					selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(selectedTotalBytes, false));
				}

				// Fires only when the package list reaches exactly eight, so selecting a ninth
				// does not repeat it; dropping to seven and coming back to eight does.
				if (selectedPackageNames.size() == 8) {
					if (StashPrefs.getInstance(this).isTooManyAppsReminder()) {
						// Shown only while the too-many-apps reminder preference is on; the
						// dialog's checkbox writes that preference.
						if (mVulnerableAppsDialog == null) {
							mVulnerableAppsDialog = new Dialog(this, R.style.Dialog);

						}
						mVulnerableAppsDialog.setContentView(R.layout.vulnerable_apps_dialog);

						TextView dialogButtonOK = (TextView) mVulnerableAppsDialog.findViewById(R.id.dialogButtonOK);
						CheckBox checkBox = (CheckBox) mVulnerableAppsDialog.findViewById(R.id.check_box);

						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								Log.d("reminder", "onCheckedChanged: " + isChecked);
								StashPrefs.getInstance(UninstallerActivity.this).setTooManyAppsReminder(isChecked);
							}
						});

						dialogButtonOK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mVulnerableAppsDialog.dismiss();
							}
						});

						TextView dialogButtonCancel =
                                (TextView) mVulnerableAppsDialog.findViewById(R.id.dialogButtonCancel);
						// if button is clicked, undo the selection and close the custom dialog
						dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d("CASEY", "onClick: " + position);

								// Actions 2 and 4 are undone by re-entering onAppToggled with
								// their deselect codes 1 and 3, which reverses every counter and
								// total for this app.
								app.setSelected(false);
								try {
									if (action == 4) {
										ignoredAppsAdapter.notifyItemChanged(position);
										onAppToggled(app, 3, position);
									}

									if (action == 2) {
										optimizeAdapter.notifyItemChanged(position);
										onAppToggled(app, 1, position);
									}
								} catch (Exception e) {
									Log.d("reminder", Log.getStackTraceString(e));
								}

								mVulnerableAppsDialog.dismiss();
							}
						});
						// now that the dialog is set up, it's time to show it
						WindowManager.LayoutParams lp = mVulnerableAppsDialog.getWindow().getAttributes();
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.MATCH_PARENT;
						lp.gravity = Gravity.CENTER_VERTICAL;
						mVulnerableAppsDialog.getWindow().setAttributes(lp);

						mVulnerableAppsDialog.show();
					}
				}
		} else {
				// remove takes out only the first equal entry.
				selectedApps.remove(app);

				try {
				if(selectedApps.size() == 0) {
					confirmationOptimizeButton.setOnClickListener(null);
					GradientDrawable drawable = (GradientDrawable) confirmationOptimizeButton.getBackground();
					drawable.setColor(getResources().getColor(R.color.deactivate_btn));
					int color = Color.parseColor("#661f4070");
					confirmationOptimizeButton.setTextColor(color);
				}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				selectedItemsCount--;
				// Package and display name are removed by value, each dropping its first matching
				// string.
				selectedPackageNames.remove(app.getPackageName());
				selectedAppNames.remove(app.getName());

				selectedAppsCount--;

				selectedTotalBytes -=
                        (app.getCacheSize() + app.getExternalSize() + app.getAppSize() + app.getDataSize());
				// Only one clamp runs per call: if the count would go negative it is reset to zero
				// and the byte total is left as it is.
				if (selectedAppsCount < 0) {
					selectedAppsCount = 0;
				} else if (selectedTotalBytes < 0L) {
					selectedTotalBytes = 0L;
				}

				// An empty selection shows the "nothing selected" text and hides the size and
				// label.
				if (selectedAppsCount == 0) {
					selectedAppsCountText.setText(getString(R.string.nothing_selected));
					selectedAppsSizeText.setVisibility(View.GONE);
					selectedAppsLabel.setVisibility(View.GONE);
				} else {
					selectedAppsSizeText.setVisibility(View.VISIBLE);
					selectedAppsLabel.setVisibility(View.VISIBLE);
					selectedAppsCountText.setText(String.valueOf(selectedAppsCount));
					if (ramCleanEnabled) {
						selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(
								(long) (selectedTotalBytes + ramCleanSizeMb * 1024 * 1024), false));
					} else {
						selectedAppsSizeText.setText(UninstallerActivity.getReadableBytes(selectedTotalBytes, false));
					}
				}
				// Removing the listener is what disables the button; the select branch adds it
				// back when the count returns to 1.
				if (selectedItemsCount == 0) {
					optimizeButton.setOnClickListener(null);

					GradientDrawable drawable = (GradientDrawable) optimizeButton.getBackground();
					drawable.setColor(getResources().getColor(R.color.deactivate_btn));
					int color = Color.parseColor("#661f4070");
					optimizeButton.setTextColor(color);
				}
		}
	}

	/**
	 * Hidden by hintTimer's onFinish once the warning has been typed out.
	 */
	private LinearLayout disabledLayout;
	/**
	 * Container under the popup; hideCompressionPopup clears its children after the slide-down
	 * ends.
	 */
	private LinearLayout popupWindowLayout;

	/**
	 * Called by an adapter when the advanced option is switched. Switching on while unknown
	 * sources are still off opens the explanation dialog; switching off only records the state.
	 */
	@Override
	public void onAdvancedChanged(boolean state) {
		Log.d("UNKNOWN_TRACKER", "CLICKED" + state);
		unknownSourcesAllowed = state;
		if (unknownSourcesAllowed) {
			if (!UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplicationContext())) {
				showUnknownSourceDialog();
			}
		}
	}

	/**
	 * Wrapping the base context with CalligraphyContextWrapper lets Calligraphy apply its fonts to
	 * views this activity inflates.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Used by onResume on KitKat devices below Lollipop, where the status bar colour cannot be set
	 * directly.
	 */
	protected void setTranslucentStatus(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Shows a full-screen custom toast for the long duration. Callers start the accessibility
	 * settings right after, so the hint appears over them.
	 */
	public void showAccessibilityHint() {

		final Context context = getApplicationContext();
		// set a custom layout view to the toast instead of
		// the default
		View layout =
                getLayoutInflater().inflate(R.layout.activity_accessibity_hint, (ViewGroup) null);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.FILL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

	}

	/**
	 * Offers two buttons. One opens a vendor permissions editor for this package with
	 * settingsRequestCode, the other calls showAccessibilityPermission. Coming back from the
	 * editor calls this method again through onActivityResult, so the dialog reappears after each
	 * visit. If the editor cannot be started, the exception is printed and the dialog stays open.
	 */
	public void showMiuiPermissionDialog() {
		AlertDialog.Builder miui = new AlertDialog.Builder(this);
		View miuiPermission = this.getLayoutInflater().inflate(R.layout.xiaomi_permission_layout, null);
		miui.setView(miuiPermission);

		final AlertDialog dialog = miui.create();
		dialog.show();
		final TextView overlayPermission = (TextView) miuiPermission.findViewById(R.id.overlay_permission_btn);
		final TextView accessibilityPermission = (TextView) miuiPermission.findViewById(R.id.accessibility_permission_btn);
		overlayPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions"
                        + ".AppPermissionsEditorActivity");
				intent.putExtra("extra_pkgname", getPackageName());

				try {
					startActivityForResult(intent, settingsRequestCode);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		accessibilityPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccessibilityPermission();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Both come from remote config in onCreate and are only handed to CompressionAdapter.
	 */
	private String compressionType;
	private String firstCompressionType;
	/**
	 * Runs the multiple-app compression: it records position, size and first-use statistics for
	 * the selection, then starts AccessibilityCommunicator with the selected names and state
	 * "multiple_app". It is reached from the confirm button and from onActivityResult once both
	 * permissions are in place. Without accessibility it only shows the hint and opens settings,
	 * arming the back press before starting the settings screen.
	 */
	void startAdvancedCompression() {

		new AnalyticsSender(getApplicationContext()).sendEvent("review","drop_after_proceed",AnalyticsConstants.AnalyticsLabels.clicked,null,false,null);
		new AnalyticsSender(getApplicationContext()).sendEvent("review","normal_drop",AnalyticsConstants.AnalyticsLabels.clicked,null,false,null);

		StashPrefs.getInstance(getApplicationContext()).setCompressingFirstTime(true);
		Log.d("UNINSTALLER","setisCompresssingFirsttrue");

		if (!UtilityMethods.getInstance().isAccessibilityEnabled(getApplicationContext())) {
			// First time compression
			showAccessibilityHint();
			Intent accessibilityIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
			AccessibilityAutomation.armBackPress();
			startActivity(accessibilityIntent);
		} else {

			// Get Total Apps
			int unselectedApps = 0;// only for top 5
			int selectedApps = 0;
			long total = 0;

			int compressDroppedSuggested = 0;
			int counter = 0;
			// counter is the index in suggestedApps and compressDroppedSuggested the number of
			// selected apps seen so far; the first five selected each send an app_position event
			// ranked 1 to 5 with their index. Example: selected at indexes 0, 3 and 4 send
			// ("1","0"), ("2","3"), ("3","4").
			for (AppInfo app : suggestedApps) {
				if (counter < 5 && app.isSelected() == false) {
					unselectedApps++;
				}
				if (app.isSelected() == true) {
					selectedApps++;

					// Only suggested apps add to this total; selected ignored-list apps are not
					// counted in the saved-space event.
					total += app.getCacheSize() + app.getAppSize() + app.getDataSize() + app.getExternalSize();
					if(compressDroppedSuggested == 0) {
						new AnalyticsSender(getApplicationContext()).sendEvent("review","app_position","1",String.valueOf(counter),false,null);
					}

					if(compressDroppedSuggested == 1) {
						new AnalyticsSender(getApplicationContext()).sendEvent("review","app_position","2",String.valueOf(counter),false,null);
					}

					if(compressDroppedSuggested == 2) {
						new AnalyticsSender(getApplicationContext()).sendEvent("review","app_position","3",String.valueOf(counter),false,null);
					}

					if(compressDroppedSuggested == 3) {
						new AnalyticsSender(getApplicationContext()).sendEvent("review","app_position","4",String.valueOf(counter),false,null);
					}

					if(compressDroppedSuggested == 4) {
						new AnalyticsSender(getApplicationContext()).sendEvent("review","app_position","5",String.valueOf(counter),false,null);
					}

					compressDroppedSuggested++;
				}
				counter++;
			}

			//for firebase
			new MultiSdkAnalytics().recordSessionStart();
			Bundle fireBaseBundle = new Bundle();
			fireBaseBundle.putString("apps_selected", String.valueOf(selectedPackageNames.size()));
			fireBaseBundle.putString("recom_apps_unselected", String.valueOf(unselectedApps));
			fireBaseBundle.putString("suggested_apps_selected", String.valueOf(selectedApps));
			new MultiSdkAnalytics().logFirebaseEvent("compressing",fireBaseBundle);

			analyticsBundle = new Bundle();
			analyticsBundle.putString("category", "compress");
			analyticsBundle.putString("action", "compress_details");
			analyticsBundle.putString("label", "apps_selected");
			analyticsBundle.putLong("value", selectedPackageNames.size());
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

			// The first-compression count and time are stored only while the stored time is 0, so
			// later runs leave them alone.
			if(StashPrefs.getInstance(getApplicationContext()).getLongPref("first_time_compress_time") == 0) {
                StashPrefs.getInstance(getApplicationContext()).setIntPref("app_compressed",
                        selectedPackageNames.size());
                StashPrefs.getInstance(getApplicationContext()).setLongPref("first_time_compress_time",
						System.currentTimeMillis());

			}

			new AnalyticsSender(getApplicationContext()).sendEvent("compress","total_compressed",null,String.valueOf(selectedPackageNames.size()),false,null);
			// deselectedCount is positive when apps were dropped in review; zero sends no event.
			compressedCount = selectedPackageNames.size();
			int deselectedCount = initialSelectedCount - compressedCount;
			if(deselectedCount!= 0) {
				new AnalyticsSender(getApplicationContext()).sendEvent("review","apps_deselected",null,String.valueOf(deselectedCount),false,null);
			}
			new AnalyticsSender(getApplicationContext()).sendEvent("review","apps_compressed",null,String.valueOf(selectedPackageNames.size()),false,null);

			// total/1000000 is long division, so the value is cut to whole decimal megabytes
			// before becoming a double: 2,345,678,901 bytes gives 2345.
			double totalSpaceSaved  = total/1000000; //in MegaBytes
			new AnalyticsSender(getApplicationContext()).sendEvent("compress","space_saved",null,String.valueOf((long)totalSpaceSaved),false,null);

			analyticsBundle.putString("label", "apps_from_pre_selected");
			analyticsBundle.putLong("value", 5 - unselectedApps);
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

			analyticsBundle.putString("label", "apps_from_suggested");
			analyticsBundle.putLong("value", selectedApps);
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

			analyticsBundle.putString("label", "review_unselect");
			analyticsBundle.putLong("value", reviewApps.size() - selectedPackageNames.size());
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

			analyticsBundle.putString("action", "COMPRESS_TAP");
			analyticsBundle.putString("label", "adv_com_flag");
			analyticsBundle.putLong("value", 1);
			analyticsBundle.putInt("cd",3);
			analyticsBundle.putString("cd_value","adv_compression");
			new MultiSdkAnalytics().logGaEvent(analyticsBundle);
			Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
			Intent compressionIntent = new Intent(UninstallerActivity.this, AccessibilityCommunicator.class);
			compressionIntent.putStringArrayListExtra("compressList", selectedPackageNames);
			compressionIntent.putStringArrayListExtra("compressName", selectedAppNames);
			compressionIntent.putExtra("state", "multiple_app");
			UninstallerActivity.this.startService(compressionIntent);
		}
	}

	/**
	 * Asks for the accessibility permission. It first removes any earlier accessibility overlay,
	 * then shows a new hint at the bottom of the screen above other apps. It starts an
	 * AccessibilityFlickTask thread over that overlay and opens the accessibility settings for
	 * result 55, where the chain continues. The event label reads "_first" until onDestroy sets
	 * the preference.
	 */
	public void showAccessibilityPermission() {
		try {
			accessibilityWindowManager.removeView(accessibilityView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String permission_event = "";

		if(!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("sent_first_time_review_accessibility_event")) {
			permission_event = "review_screen_first";
		}
		else {
			permission_event = "review_screen";
		}
		new AnalyticsSender(getApplicationContext()).sendEvent("permission","accessibility",permission_event,String.valueOf(0),false,null);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		accessibilityView = inflater.inflate(R.layout.accessibility_permission, null);
		final TextView spantextview = (TextView) accessibilityView.findViewById(R.id.span_text_view);
		final TextView textView = (TextView) accessibilityView.findViewById(R.id.permission_helper_text);
		String starTitle = "\uD83C\uDF1F SpaceUp \uD83C\uDF1F";
		Spannable spannableText = new SpannableString(starTitle);
		spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.velleto_black)), 0,
                starTitle.length(), 0);
		Typeface brandonMedium = TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf");
		CalligraphyTypefaceSpan brandonSpan = new CalligraphyTypefaceSpan(brandonMedium);
		spannableText.setSpan(brandonSpan, 0,
                starTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spantextview.setText(spannableText, TextView.BufferType.SPANNABLE);


		String beforeString = "Give permission to ";
		String afterString = "save upto 1.2 GB";
		Spannable spanString = new SpannableString(beforeString + afterString);
		spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)), beforeString.length(), beforeString
                        .length() + afterString.length(),
                0);
		spanString.setSpan(brandonSpan, beforeString.length(),
                beforeString.length() + afterString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanString, TextView.BufferType.SPANNABLE);

		ImageView cancel_button = (ImageView) accessibilityView.findViewById(R.id.cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					accessibilityWindowManager.removeView(accessibilityView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Same overlay window settings as the unknown-source hint, but pinned to the bottom.
		WindowManager.LayoutParams layoutParams =
				new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

		layoutParams.gravity = Gravity.BOTTOM;
		accessibilityWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		try {
			accessibilityWindowManager.addView(accessibilityView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The task gets the manager and view so it can work on the overlay; result 55 calls stop
		// on it.
		accessibilityRunnable = new AccessibilityFlickTask(accessibilityWindowManager, accessibilityView, this);
		accessibilityThread = new Thread(accessibilityRunnable, "acc");
		accessibilityThread.start();
		// Started after the overlay is added, so the hint sits above the settings screen.
		Intent accessibilityIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivityForResult(accessibilityIntent, 55);

		AccessibilityAutomation.armBackPress();


		new MultiSdkAnalytics().logGaScreen("permission_accessibility");
	}

	/**
	 * Explains the unknown-sources setting. Its first button refreshes the adapter and cancels;
	 * its second opens the security settings and leaves the dialog up, and onResume dismisses it
	 * once the setting is on. Any close while the setting is still off marks
	 * unknownSourceDialogShown, which changes the confirm button's path.
	 */
	public void showUnknownSourceDialog() {
		try {
			accessibilityWindowManager.removeView(accessibilityView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		unknownSourceDialog = new Dialog(UninstallerActivity.this, R.style.Dialog1);
		unknownSourceDialog.setContentView(R.layout.unknown_source_popup);
		TextView notNow = (TextView) unknownSourceDialog.findViewById(R.id.textView28);
		notNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("component", "tried opening intent for usage stats but unsuccessful");
				compressionAdapter.notifyDataSetChanged();
				// cancel also dismisses, so the dismiss listener runs too and
				// compressionAdapter.notifyDataSetChanged() is called twice.
				unknownSourceDialog.cancel();
			}
		});
		TextView turnOn = (TextView) unknownSourceDialog.findViewById(R.id.textView11);
		turnOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the settings here leaves the dialog open behind them.
				pendingPermissionStep = 0;
				requestUnknownSourcePermission();
			}
		});

		// Outside touches do not close it, though back still cancels it and so runs the dismiss
		// listener.
		unknownSourceDialog.setCanceledOnTouchOutside(false);
		unknownSourceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Refreshing the adapter lets its rows reflect the current unknown-sources state.
				compressionAdapter.notifyDataSetChanged();
				if (!UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplicationContext())) {
					unknownSourceDialogShown = 1;
				}
			}
		});
		// now that the dialog is set up, it's time to show it
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The window exists once setContentView has run, so its attributes can be widened before
		// show.
		Window window = unknownSourceDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		unknownSourceDialog.show();
	}

	/**
	 * Needs popupWindowLayout and compressionPopup, which exist only after
	 * showCompressionConfirmation; onBackPressed calls this only while the dim background is
	 * visible.
	 */
	void hideCompressionPopup() {
		// The background is hidden at once, so onBackPressed stops routing to here even before the
		// animation ends.
		popupBackground.setVisibility(View.GONE);

		Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

		popupWindowLayout.startAnimation(slideUpAnimation);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Back is enabled again only after the panel has slid away; dismissing and
				// clearing the container at this point lets the next opening inflate a new popup.
				backPressEnabled = true;
				compressionPopup.dismiss();
				popupWindowLayout.removeAllViews();
			}
		});

	}

	/**
	 * Polls the unknown-sources setting once a second on its own thread. It exits when the setting
	 * turns on or stop is called. If the setting is on at exit, it removes the hint overlay on the
	 * UI thread and closes the settings screen opened for request 33, which brings that result
	 * back to onActivityResult.
	 */
	class PermissionPoller implements Runnable {
		int pollCount = 0;
		/**
		 * volatile makes the flag set by stop on the UI thread visible to the polling loop.
		 */
		private volatile boolean stopRequested = false;

		public void stop() {
			Log.d(logTag, "stop: thread");
			stopRequested = true;
		}

		@Override
		public void run() {

			// Poll every second until unknown sources are enabled or polling is stopped
			do {
				try {
					// The first check happens only after a full second, so the loop always runs at
					// least once.
					Thread.sleep(1000);
					// pollCount is checked before it is incremented. From the tenth pass on,
					// roughly ten seconds in, every pass tries to remove the unknown sources
					// overlay.
					if (pollCount > 8) {
						try {
							unknownPermissionWindowManager.removeView(unknownPermissionView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Counts passes; with the check above, the first removal attempt falls on the
					// tenth pass.
					pollCount++;
				} catch (Exception e) {
				}
			} while (!permissionChecker.isUnknownSourcesEnabled(UninstallerActivity.this) && !stopRequested);
			// Checked again because the loop also ends on stop, in which case nothing more is
			// done.
			if (permissionChecker.isUnknownSourcesEnabled(UninstallerActivity.this)) {
				UninstallerActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							unknownPermissionWindowManager.removeView(unknownPermissionView);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Closes the security settings screen started with request code 33.
						finishActivity(33);
					}
				});
			}
		}
	}




	/**
	 * Picks up the permission chain after each settings screen. 33 is the security settings, 55
	 * the accessibility settings and settingsRequestCode the vendor editor. Each branch removes
	 * its overlay and stops its helper thread before deciding the next step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 33:
			// Stopping the poller first keeps it from touching the overlay that is removed next.
			if (unknownSourceRunnable != null) {
				unknownSourceRunnable.stop();
			}

			try {
				unknownPermissionWindowManager.removeView(unknownPermissionView);
			} catch (Exception e) {
			}

			String permission_event = "review_screen";
			if(!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("sent_first_time_review_screen")) {
				permission_event = "review_screen_first";
			}
			if(permissionChecker.isUnknownSourcesEnabled(this)) {
				analyticsBundle = new Bundle();
				analyticsBundle.putString("category", "permission");
				analyticsBundle.putString("action", "unknown_sources");
				analyticsBundle.putString("label", permission_event);
				analyticsBundle.putLong("value", 1);
				new MultiSdkAnalytics().logGaEvent(analyticsBundle);
				Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
			} else {
				analyticsBundle = new Bundle();
				analyticsBundle.putString("category", "permission");
				analyticsBundle.putString("action", "unknown_sources");
				analyticsBundle.putString("label", permission_event);
				analyticsBundle.putLong("value", 0);
				new MultiSdkAnalytics().logGaEvent(analyticsBundle);
				Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
			}

			// With accessibility on, the setting is asked for again each time request 33 returns
			// while it is still off; without accessibility nothing further happens here.
			if(permissionChecker.isAccessibilityEnabled(this)){
				if(permissionChecker.isUnknownSourcesEnabled(this)) {
					startAdvancedCompression();
				}else {
					requestUnknownSourcePermission();
				}



			}

			break;
		case 55:
			String perm_event = "review_screen";
			if(!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("sent_first_time_review_accessibility_event")) {
				perm_event= "review_screen_first";
			}

			new AnalyticsSender(getApplicationContext()).sendEvent("permission","accessibility",perm_event,String.valueOf(1),false,null);


			// Stopping task thread
			if(accessibilityRunnable != null) {
				Log.d("backdebug","stopping acc runnable");
				accessibilityRunnable.stop();
			}

			Log.d("backdebug","inside finish 55 ");

			try {
				accessibilityWindowManager.removeView(accessibilityView);
			} catch (Exception e) {
			}
			// Accessibility on always leads on to unknown sources: compression starts only when
			// unknownSourcesAllowed is set and the setting is already on; otherwise the security
			// settings open.
			if (permissionChecker.isAccessibilityEnabled(this)) {

				analyticsBundle = new Bundle();
				analyticsBundle.putString("category", "permission");
				analyticsBundle.putString("action", "accessibility");
				analyticsBundle.putString("label", "review_screen");
				analyticsBundle.putLong("value", 1);
				new MultiSdkAnalytics().logGaEvent(analyticsBundle);
				Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

				if (unknownSourcesAllowed) {
					if (permissionChecker.isUnknownSourcesEnabled(this)) {
						startAdvancedCompression();
					} else {
						requestUnknownSourcePermission();
					}
				} else {
					requestUnknownSourcePermission();
				}
			} else {

				analyticsBundle = new Bundle();
				analyticsBundle.putString("category", "permission");
				analyticsBundle.putString("action", "accessibility");
				analyticsBundle.putString("label", "review_screen");
				analyticsBundle.putLong("value", 0);
				new MultiSdkAnalytics().logGaEvent(analyticsBundle);
				Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

			}

			break;
		case settingsRequestCode:
			showMiuiPermissionDialog();
			break;
		}

	}

	/**
	 * While the popup is shown, back closes it and is blocked until its animation ends. Otherwise
	 * back leaves the screen only when AccessibilityAutomation does not allow reading and
	 * backPressEnabled is set.
	 */
	@Override
	public void onBackPressed() {

		if (popupBackground.getVisibility() == View.VISIBLE) {
			backPressEnabled = false;
			hideCompressionPopup();


		} else if (!AccessibilityAutomation.isReadingAllowed() && backPressEnabled) {
			super.onBackPressed();
		}
	}

	/**
	 * Routes clicks from the optimize, back, help-timer, ignored-list toggle and review-confirm
	 * views.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case (R.id.optimize_btn):
				showCompressionConfirmation();
				break;
			case (R.id.back_btn):
				onBackPressed();
				break;
			case (R.id.helpscreen_timer):
				helpScreenLayout.setVisibility(View.GONE);
				break;
			case (R.id.ignored_apps_layout):
				// Each tap flips the ignored list; fillAfter keeps the chevron at its end angle
				// after the rotation.
				if (ignoredAppsList.getVisibility() == View.GONE) {
					Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_chevron_up);
					chevronDown.startAnimation(rotation);
					rotation.setFillEnabled(true);
					rotation.setFillAfter(true);
					ignoredAppsList.setVisibility(View.VISIBLE);

					// The warning is shown only when the ignored list has apps; warning theme 2
					// recolours it red with white text and icon.
					if (overflowApps.size() > 0) {
						warningLayout.setVisibility(View.VISIBLE);
						if (RemoteConfigHelper.getRemoteInt(R.string.warning_theme) == 2) {
							warningLayout.findViewById(R.id.warning_layout)
									.setBackgroundColor(getResources().getColor(R.color.warning_background_red));
							((ImageView) warningLayout.findViewById(R.id.icon_warning)).setImageDrawable(getResources()
                                    .getDrawable(R.drawable.uninstall_warning_white));
							((TextView) warningLayout.findViewById(R.id.textView7))
									.setTextColor(getResources().getColor(R.color.white));
						}
					}

				} else if (ignoredAppsList.getVisibility() == View.VISIBLE) {
					Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_chevron_down);
					chevronDown.startAnimation(rotation);
					rotation.setFillEnabled(true);
					rotation.setFillAfter(true);
					ignoredAppsList.setVisibility(View.GONE);
					warningLayout.setVisibility(View.GONE);
				}
				break;

			case (R.id.confirmation_optimize_btn):
				// While UtilityMethods reports something running, the tap only shows a message and
				// the popup stays.
				if (UtilityMethods.getRunning()) {
                    Toast.makeText(this, getString(R.string.app_updating_msg), Toast.LENGTH_SHORT).show();
				} else {
					// The whitelist file is written off the UI thread while the permission flow
					// goes on.
					new Thread(new Runnable() {
						@Override
						public void run() {
							saveWhitelist();
						}
					}).start();

					// Marks the size as unknown before compression starts.
					AccessibilityAutomation.setSizeKnown(false);




					Bundle bundle = new Bundle();
					bundle.putString("permission","val1");
					bundle.putString("run_count",StashPrefs.getInstance(this).getAppRunCount()+"");
					new MultiSdkAnalytics().logFirebaseEvent("compress_pressed",bundle);

					boolean isUnknownAvailable = permissionChecker.isUnknownSourcesEnabled(getApplicationContext());
					if(isUnknownAvailable) {

						new AnalyticsSender(getApplicationContext()).sendEvent("permission","unknown_sources","exist",
								null,true,"unknow_source_exist");
					}

					// No accessibility: show its overlay and settings, and continue in
					// onActivityResult 55. With accessibility and unknown sources both allowed and
					// on: compress at once. With unknown sources on but unknownSourcesAllowed
					// false and the explanation dialog never closed: offer the choice dialog.
					// Otherwise open the security settings.
					if (!permissionChecker.isAccessibilityEnabled(this)) {
						showAccessibilityPermission();
					} else {
						analyticsBundle = new Bundle();
						analyticsBundle.putString("category", "permission");
						analyticsBundle.putString("action", "accessibility_exist");
						analyticsBundle.putString("label", "review_screen");
						analyticsBundle.putLong("value", 1);
						new MultiSdkAnalytics().logGaEvent(analyticsBundle);
						Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

						if (unknownSourcesAllowed && permissionChecker.isUnknownSourcesEnabled(this)) {
							startAdvancedCompression();
						} else if(unknownSourceDialogShown!= 1 && permissionChecker.isUnknownSourcesEnabled(this)){
							final Dialog turnOnSuggestedCompression = new Dialog(UninstallerActivity.this, R.style.Dialog1);
							turnOnSuggestedCompression.setContentView(R.layout.popup_turn_on_advance_compression);
							// textView28 runs startAccessibilityCompression, the shortcut-service
							// path.
							TextView advancedCompression = (TextView) turnOnSuggestedCompression.findViewById(R.id.textView28);
							advancedCompression.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startAccessibilityCompression();
									turnOnSuggestedCompression.cancel();
								}
							});

							// textView281 sets unknownSourcesAllowed and opens the security
							// settings, so on return onActivityResult 33 runs
							// startAdvancedCompression.
							TextView quickCompress = (TextView) turnOnSuggestedCompression.findViewById(R.id.textView281);
							quickCompress.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									unknownSourcesAllowed = true;
									pendingPermissionStep = 1;
									requestUnknownSourcePermission();
									turnOnSuggestedCompression.cancel();
								}
							});
							turnOnSuggestedCompression.setCanceledOnTouchOutside(false);
							// now that the dialog is set up, it's time to show it
							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							Window window = turnOnSuggestedCompression.getWindow();
							lp.copyFrom(window.getAttributes());
							// This makes the dialog take up the full width
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							window.setAttributes(lp);

							turnOnSuggestedCompression.show();
						}  else {
							requestUnknownSourcePermission();
						}
					}

					// Every branch past the running check ends by sliding the popup away.
					hideCompressionPopup();
				}
				break;

		}

	}

	/**
	 * Order matters: the layout must exist before initViews, and permissionChecker must be set
	 * before the lists and later callbacks use it. Then come the one-time help hint, the app bar
	 * and scroll listeners, and the split of scanned apps into suggested and ignored lists.
	 * Adapters, header texts, the finish receiver and the collapsed ignored section follow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Resets ShortCutFolder's conversion state whenever this screen is created.
        ShortCutFolder.convertingState = 0;
		setContentView(R.layout.uninstaller_v3);
		permissionChecker = UtilityMethods.getInstance();
		// Cleared before initViews; the list build below clears the other selection lists again.
		selectedPackageNames.clear();
		initViews();
		clearCache();

		new AnalyticsSender(getApplicationContext()).sendEvent("review","normal_drop","fired",null,false,null);
		// show the help screen
		if (StashPrefs.getInstance(this).isUncompressionReviewHint()) {
			View helpScreen = getLayoutInflater().inflate(R.layout.hint_layout, reviewContainer);
			helpScreenLayout = (RelativeLayout) helpScreen.findViewById(R.id.helpscreen);
			helpScreenTimerText = (TextView) helpScreen.findViewById(R.id.helpscreen_timer);
			hintProgress = (ProgressBar) helpScreen.findViewById(R.id.hint_progress);
			helpScreenTimerText.setOnClickListener(this);
			// The timer text accepts taps only after skipTimer finishes; the progress bar fills
			// over five seconds of the timer's six.
			helpScreenTimerText.setClickable(false);
			skipTimer.start();
			progressAnimator = ObjectAnimator.ofInt(hintProgress, "progress", 0, 1000);
			progressAnimator.setDuration(5000);
			progressAnimator.setInterpolator(new DecelerateInterpolator());
			progressAnimator.start();
			// Clearing the preference makes the hint show only once.
			StashPrefs.getInstance(this).clearUncompressionReviewHint();
		}

		appBar = (AppBarLayout) findViewById(R.id.MyAppbar);
		appBar.addOnOffsetChangedListener(this);

		appPrefs = StashPrefs.getInstance(this);

		// Listening to when the list reaches the top via scrolling
		optimizeAppsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// layoutManager is assigned later in onCreate, but this runs only on scroll
				// events, after it exists.
				if (newState == RecyclerView.SCROLL_STATE_IDLE &&
						layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
					appBar.setExpanded(true, true);
				}
			}
		});

		// Unknown sources already enabled counts as permission for the advanced path.
		if(UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplicationContext()) ) {
			unknownSourcesAllowed = true;
		}
		scannedApps = Scanning.recommendedApps;
		if(scannedApps == null) {

		    scannedApps =    ScanningOverlay.recommendedApps;


		}

		assert scannedApps.size() >=10 : " Not valid";

		if (scannedApps != null) {
			selectedPackageNames.clear();
			selectedAppNames.clear();
			if (selectedApps != null)
				selectedApps.clear();

			int unUsedCount = 0;
			boolean recommendedPreSelection = RemoteConfigHelper.getRemoteBoolean(R.string.preselect_apps);
			// Apps with usage rank -1 count as unused, and only they are split below.
			for (AppInfo appInfo : scannedApps) {

				unUsedCount = (appInfo.getUsageRank() == -1) ? (unUsedCount + 1) : (unUsedCount);
			}

			if(Scanning.financeAppCount == 0) {
				int skipCount = ScanningOverlay.skippedCount;
			}

			// spareApps ends as 40% of the suggested limit and goes to optimizeAdapter rounded.
			float spareApps = 0.0f;
			for (AppInfo appInfo : scannedApps) {

				if (appInfo.getUsageRank() == -1) {

					// 60% of the unused apps are suggested, the rest goes to the ignored list
					float suggestedLimit = Math.round(unUsedCount * (0.6f));

					// Example: 12 unused apps give a limit of round(7.2) = 7 and spareApps
					// round(2.8) = 3; the first 7 unused apps in scan order are suggested, the
					// other 5 ignored.
					spareApps = Math.round(0.4f * suggestedLimit);

					if (this.suggestedAddedCount < suggestedLimit) {
						this.suggestedAddedCount++;

						// With preselection on from remote config, only the first five suggested
						// apps start selected and are added to every selection list and the byte
						// total.
						if (recommendedPreSelection) {
							if (this.preselectedAddedCount < maxPreselectedApps) {

								this.selectedAppsCount = this.selectedAppsCount + 1;
								this.preselectedAddedCount++;
								this.selectedItemsCount +=1;
								appInfo.setSelected(true);
								selectedPackageNames.add(appInfo.getPackageName());
								selectedAppNames.add(appInfo.getName());
								selectedApps.add(appInfo);
								selectedTotalBytes +=
                                        (appInfo.getDataSize() + appInfo.getExternalSize() + appInfo.getAppSize() + appInfo.getCacheSize());
							} else {
								appInfo.setSelected(false);
							}
						} else {
							appInfo.setSelected(false);
						}

						suggestedApps.add(appInfo);

						// Every suggested app adds to this total whether selected or not.
						suggestedTotalBytes +=
                                (appInfo.getDataSize() + appInfo.getExternalSize() + appInfo.getAppSize() + appInfo.getCacheSize());
						this.suggestedCount++;

					} else {
						// Past the limit an app goes to the ignored list unselected.
						appInfo.setSelected(false);
						overflowApps.add(appInfo);
					}
				}

			}

			suggestedCount = suggestedApps.size();
			suggestedAppsCountText.setText("" + suggestedCount);
			// The suggested size includes the RAM share; the selected size set here does not, and
			// later updates add it when ramCleanEnabled.
			suggestedAppsSizeText.setText(getReadableBytes(suggestedTotalBytes + ramCleanSizeMb * 1024 * 1024, false));
			selectedAppsCountText.setText("" + selectedAppsCount);
			selectedAppsSizeText.setText(getReadableBytes(selectedTotalBytes, false));
			ignoredAppsCountText.setText("(" + overflowApps.size() + ")");
			int warningTheme = RemoteConfigHelper.getRemoteInt(R.string.warning_theme);
			// The warning theme and the rounded spare count are passed to the list adapter along
			// with the suggested apps.
			optimizeAdapter = new com.velleto.uninstall.adapters.AppListAdapter(getApplicationContext(), suggestedApps, this, warningTheme, Math.round(spareApps));

            compressionType = RemoteConfigHelper.getRemoteString(R.string.compression_type);
            Log.d("remote","onCreate: mCompressionType "+compressionType);
            firstCompressionType = RemoteConfigHelper.getRemoteString(R.string.first_compression_type);
            Log.d("remote","onCreate: mFirstCompressionType "+firstCompressionType);
			compressionAdapter = new CompressionAdapter(getApplicationContext(), suggestedApps, this,compressionType,firstCompressionType);
			ignoredAppsAdapter = new IgnoredAppsAdapter(getApplicationContext(), overflowApps, this);
			layoutManager = new LinearLayoutManager(this);

			// The ignored list does not scroll itself, so it moves with the surrounding scroll
			// content.
			LinearLayoutManager ignoredAppsLayoutManager = new LinearLayoutManager(getApplicationContext()) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			};
			optimizeAppsList.setLayoutManager(layoutManager);
			optimizeAppsList.setHasFixedSize(true);
			optimizeAppsList.setAdapter(optimizeAdapter);
			ignoredAppsList.setLayoutManager(ignoredAppsLayoutManager);
			ignoredAppsList.setHasFixedSize(true);
			RecyclerView compressionList = (RecyclerView) findViewById(R.id.list_compression_mode);
			compressionList.setLayoutManager(new LinearLayoutManager(this));
			compressionList.setAdapter(compressionAdapter);

			// With nothing suggested or no preselection, the header reads "nothing selected" and
			// the optimize button starts disabled.
			if (suggestedApps.size() == 0 || !recommendedPreSelection) {
                selectedAppsCountText.setText(getString(R.string.nothing_selected));
				selectedAppsSizeText.setVisibility(View.GONE);
				selectedAppsLabel.setVisibility(View.GONE);
				optimizeButton.setOnClickListener(null);

				GradientDrawable drawable = (GradientDrawable) optimizeButton.getBackground();
				drawable.setColor(getResources().getColor(R.color.deactivate_btn));
				int color = Color.parseColor("#661f4070");
				optimizeButton.setTextColor(color);

				ignoredAppsList.setVisibility(View.VISIBLE);
				ignoredAppsList.setAdapter(ignoredAppsAdapter);
				warningLayout.setVisibility(View.VISIBLE);


			}


			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.times.finishUnInstallerActivity");
			// Registered only when scan data exists; onDestroy unregisters it.
			LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
			ignoredAppsList.setAdapter(ignoredAppsAdapter);


			new MultiSdkAnalytics().logGaScreen("review");
			JSONObject object = new JSONObject();
			try {
				object.put("review_test", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("Apsalar","REVIEW_TEST: "+object.toString());
			new MultiSdkAnalytics().logApsalarJsonEvent("review_test",object);
			// Starts collapsed: the chevron is held in its down position and the ignored list and
			// warning are hidden until ignored_apps_layout is tapped.
			Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_chevron_down);
			chevronDown.startAnimation(rotation);
			rotation.setFillEnabled(true);
			rotation.setFillAfter(true);
			ignoredAppsList.setVisibility(View.GONE);
			warningLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Created only when the help hint is shown.
	 */
	private ProgressBar hintProgress;
	private ObjectAnimator progressAnimator;
	/**
	 * Runs about one second with 100 ms ticks; each tick reveals one more word of the warning
	 * line, steps past 7 keep the full text, and onFinish resets the step and hides
	 * disabledLayout.
	 */
	private final CountDownTimer hintTimer = new CountDownTimer(1000,100 ) {
		int step = 0;
		@Override
		public void onTick(long millisUntilFinished) {
			switch (step) {
				case 0:
					warningText1.setText("Loss \n ");
					step++;
					break;
				case 1:
					warningText1.setText("Loss of \n ");
					step++;
					break;
				case 2:
					warningText1.setText("Loss of app \n ");
					step++;
					break;
				case 3:
					warningText1.setText("Loss of app data \n ");
					step++;
					break;
				case 4:
					warningText1.setText("Loss of app data may \n ");
					step++;
					break;
				case 5:
					warningText1.setText("Loss of app data may occur \n " );
					step++;
					break;
				case 6:
					warningText1.setText("Loss of app data may occur \n during            " );
					step++;
					break;
				case 7 :
					warningText1.setText("Loss of app data may occur \n during compression" );
					step++;
					break;
				default:
					warningText1.setText("Loss of app data may occur \n during compression" );
					step++;
					break;



			}

		}

		@Override
		public void onFinish() {

			step = 0;
			warningText1.setText("Loss of app data may occur \n during compression" );
			disabledLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Started only from onCreate's help hint; the label counts down from "Skip in 5s" each second,
	 * and at the end the text becomes a clickable "Got It".
	 */
	private final CountDownTimer skipTimer = new CountDownTimer(6000, 1000) {
		// Never reset, because the timer is started once per activity.
		int secondsLeft = 5;

		@Override
		public void onTick(long millisUntilFinished) {
			helpScreenTimerText.setText("Skip in " + secondsLeft-- + "s");
		}

		@Override
		public void onFinish() {
			helpScreenTimerText.setClickable(true);
			helpScreenTimerText.setAlpha(1.0f);
			helpScreenTimerText.setText("Got It");
			helpScreenTimerText.setTextColor(getResources().getColor(R.color.app_text_color));
			helpScreenTimerText.setBackgroundResource(R.drawable.helpscreen_text_bkg_after_timer);
		}
	};

	/**
	 * Cancels the skip timer, clears the compressing-first-time flag that the compression paths
	 * set, and unregisters the finish receiver. It also resets the session warning flag and marks
	 * the review events as already sent, so later screens drop the "_first" label.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("Uninstall", "onDestroy: called by morgan");
		skipTimer.cancel();

		StashPrefs.getInstance(getApplicationContext()).setCompressingFirstTime(false);

		Log.d("UNINSTALLER","setisCompresssingFirstfalse");

		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		StashPrefs.getInstance(getApplicationContext()).setBooleanPref("is_warning_accepted_in_session", false);
		StashPrefs.getInstance(getApplicationContext()).setBooleanPref("sent_first_time_review_screen", true);
		StashPrefs.getInstance(getApplicationContext()).setBooleanPref("sent_first_time_review_accessibility_event",true);

	}

	/**
	 * Every menu item, the home button included, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("JORDAN", "ON PAUSE");
	}

	private final float ramCleanRatio = 0.6f;

	/**
	 * Refreshes compressionAdapter when the advanced path is allowed and dismisses the
	 * unknown-source dialog once the setting is on; a dialog never built leaves only a printed
	 * exception. The theme block draws the layout under the status bar. On Lollipop and later it
	 * sets the status bar colour for theme 0 or 1, on KitKat it uses a translucent bar, and other
	 * theme values change nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(unknownSourcesAllowed && compressionAdapter!= null) {
			compressionAdapter.notifyDataSetChanged();
		}

		if (UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplicationContext())) {
			try {
				unknownSourceDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// Lollipop devices with theme 0 or 1 stop in the first two branches, so the KitKat
		// branches only run below Lollipop.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appPrefs.getTheme() == 0) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_blue));
			Drawable blueGradient = getResources().getDrawable(R.drawable.blue_appbar_gradient);
			collapsingToolbar.setBackground(blueGradient);

		} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appPrefs.getTheme() == 1) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_red));

			Drawable redGradient = getResources().getDrawable(R.drawable.red_appbar_gradient);
			collapsingToolbar.setBackground(redGradient);
			warningCard.setCardBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.red_end)));
			warningText.setTextColor(getResources().getColor(R.color.white));

		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
				&& appPrefs.getTheme() == 0) {

			setTranslucentStatus(true);
			Drawable blueGradient = getResources().getDrawable(R.drawable.blue_appbar_gradient);
			collapsingToolbar.setBackground(blueGradient);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
				&& appPrefs.getTheme() == 1) {
			setTranslucentStatus(true);

			Drawable redGradient = getResources().getDrawable(R.drawable.red_appbar_gradient);
			collapsingToolbar.setBackground(redGradient);
			ViewCompat.setBackgroundTintList(warningCard, ColorStateList.valueOf(getResources().getColor(R.color.red_end)));
			warningText.setTextColor(getResources().getColor(R.color.white));

		}

	}

	@Override
	protected void onStart(){
		super.onStart();
		Log.d("Accessibility", "OnStart Called");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("Unins", "onStop: called by morgan");
		Log.d("Accessibility", "OnStop Called");

	}

}

/*
 * Shows a looping themed scanning video while a background task builds an ordered list of
 * installed apps suggested for removal, then opens the uninstaller with that list. onCreate logs
 * analytics, picks the theme and video, and starts loadRecommendations at once. The task ranks
 * apps either from system usage statistics or, without them, from stored last-use times and data
 * sizes, and always places finance apps last. The result goes into the static recommendedApps
 * field before UninstallerActivity starts. The theme choice, finance package set and finance count
 * also live in static fields shared with other screens.
 */
package com.velleto.Activities;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.App;
import com.velleto.R;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.database.AppDBHelper;
import com.velleto.models.UsageRecord;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.uninstall.activities.UninstallerActivity;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;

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
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity showing the scanning animation while app recommendations are computed,
 * then opening the uninstaller.
 */
public class Scanning extends AppCompatActivity {

	private RelativeLayout upperLayout;
	private ImageView scanningIndicator;
	private TextView scanningText;
	/**
	 * Set to a new empty list in onCreate and replaced by the finished ranking just before the
	 * uninstaller activity is started.
	 */
	public static List<AppInfo> recommendedApps;
	public static int scannedAppCount;
	/**
	 * Scans run since the process started; the result screen offsets its cards by it.
	 */
	public static int scanCount;
	/**
	 * 0 selects the blue video and background; any other value selects red.
	 */
	private int theme;
	/* for putting finance app at end */
	public static Set<String> financeAppPackages;
	/**
	 * Reset to 0 at the start of each ranking and incremented once for every finance app met while
	 * sorting apps into the list.
	 */
	public static int financeAppCount = 0;

	private String videoUriString;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private Uri videoUri;
	private SurfaceHolder previewHolder;
	private Bundle notificationBundle;
	private JSONObject notificationJson;
	private int progress = 0;
	int firstIndex = 0;
	int secondIndex = 0;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	protected void setTranslucentStatus(boolean on) {

		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Does not call super, so pressing back only logs an event and the scan keeps running until it
	 * finishes on its own.
	 */
	@Override
	public void onBackPressed() {
		Bundle backButtonPressedOnScanActivity = new Bundle();
		backButtonPressedOnScanActivity.putString("dummy", "");
		MultiSdkAnalytics analytics = new MultiSdkAnalytics();
		analytics.logFirebaseEvent("scan_back_pressed", backButtonPressedOnScanActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scanCount++;
		setContentView(R.layout.scanning);

		try {
			// getExtras() is null when the activity starts without extras; the
			// NullPointerException that follows is absorbed by the outer catch, so only the
			// notification analytics are skipped.
			String title = getIntent().getExtras().getString("title");
			if (title != null && getIntent().getExtras().getString("title").equals("TWO_APPS_INSTALLED")) {
				Log.d("LOG", "NOTIFICATION_TWO_APPS_INSTALLED");
				notificationBundle = new Bundle();
				notificationBundle.putString("category", "notification");
				notificationBundle.putString("action", AnalyticsConstants.AnalyticsEvents.twoAppInstalled);
				notificationBundle.putString("label", AnalyticsConstants.AnalyticsLabels.clicked);
				notificationBundle.putLong("value", 1);
				MultiSdkAnalytics analytics = new MultiSdkAnalytics();
				analytics.logGaEvent(notificationBundle);
				Log.d(AnalyticsConstants.defaultSource, notificationBundle.toString());

				notificationJson = new JSONObject();
				try {
					notificationJson.put(AnalyticsConstants.AnalyticsEvents.twoAppInstalled, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("Apsalar", "NOTIFICATION: " + notificationJson.toString());

				new MultiSdkAnalytics().logApsalarJsonEvent("notification", notificationJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The intent extra overrides the stored theme, and the value is written back so that later
		// launches without the extra reuse it.
		theme = getIntent().getIntExtra("theme", StashPrefs.getInstance(this).getTheme());
		StashPrefs.getInstance(this).setTheme(theme);
		if (theme == 0) { //blue
			videoUriString = "android.resource://" + getPackageName() + "/" + R.raw.scan_blue_video;
			AnalyticsSender analyticsSender=new AnalyticsSender(getApplicationContext());
			analyticsSender.sendEvent("homescreen",
					"conversion_to_scan_blue",
					"scan_clicked",
					null,false,null);
		} else { //red
			AnalyticsSender analyticsSender=new AnalyticsSender(getApplicationContext());
			analyticsSender.sendEvent("homescreen",
					"conversion_to_scan_red",
					"scan_clicked",
					null,false,null);
			videoUriString = "android.resource://" + getPackageName() + "/" + R.raw.scan_red_video;
		}
		// Lollipop and later draw the layout under the status bar; KitKat gets a translucent
		// status bar instead; older versions are left unchanged.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		// Cleared here so that the result of an earlier scan is not visible while this scan's task
		// is still running.
		recommendedApps = new ArrayList<>();
		upperLayout = (RelativeLayout) findViewById(R.id.upper_layout);
		scanningIndicator = (ImageView) findViewById(R.id.scanning_indicator);
		scanningText = (TextView) findViewById(R.id.scanning_text);

		// The two text changes are fixed at 1 and 3 seconds after creation and do not depend on
		// how far the background ranking has progressed.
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

		// fetching list and storing it
		loadRecommendations(Scanning.this);

		SurfaceView firstVideoSurface = (SurfaceView) findViewById(R.id.firstSurface);

		SurfaceHolder videoHolder = firstVideoSurface.getHolder();

		// The player is created only when the surface exists, so the video cannot start before the
		// layout has produced its SurfaceView surface.
		videoHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				videoUri = Uri.parse(videoUriString);
				if(videoUri != null) {
					// MediaPlayer.create prepares the player on the given holder; the looping call
					// is guarded, but start runs outside the try.
					mediaPlayer = MediaPlayer.create(getApplicationContext(), videoUri, surfaceHolder);
					try {
						mediaPlayer.setLooping(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					previewHolder = surfaceHolder;
					mediaPlayer.start();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// A new surface gets a new player in surfaceCreated; until then there is none.
				if (mediaPlayer != null) mediaPlayer.release();
				mediaPlayer = null;
			}
		});
		new MultiSdkAnalytics().logGaScreen("scanning");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// mediaPlayer is null if the surface was never created or is gone; the catch absorbs
			// that case.
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The background drawable follows the same theme rule as the video: 0 is blue and anything
	 * else is red.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Drawable myIcon;
		if(theme == 0){
			myIcon = getResources().getDrawable( R.drawable.blue_background );
			upperLayout.setBackground(myIcon);
		}
		else {
			myIcon = getResources().getDrawable( R.drawable.red_background );
			upperLayout.setBackground(myIcon);
		}
	}

	/**
	 * Runs the ranking in doInBackground and the hand-off to the uninstaller in onPostExecute on
	 * the main thread. The helper methods read and write the activity's static fields and the
	 * shared database helper.
	 */
	public void loadRecommendations(Context context) {
		new AsyncTask<Context, Void,  List<AppInfo>>() {
			String TAG = "RecommendAsync";

			// Created when the task object is built, which happens on the calling thread before
			// execute.
			AppDBHelper appDBHelper = AppDBHelper.getInstance(Scanning.this);

			// Asks UsageStatsManager for buckets of the given interval between the two calendars'
			// times.
			private List<UsageStats> queryUsageStats(int intervalType, Calendar calendar1, Calendar calendar2) {
				UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().
						getSystemService(Context.USAGE_STATS_SERVICE);
				List<UsageStats> stats =
						mUsageStatsManager.queryUsageStats(intervalType, calendar1.getTimeInMillis(),
								calendar2.getTimeInMillis());
				// An empty result is treated as missing permission, so the usage-access settings
				// screen is opened, but the empty list is still returned and the ranking goes on
				// with it.
				if (stats.size() == 0) {
					Log.d(TAG, "The user may not allow the access to apps usage.");
					startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
				}
				return stats;
			}

			// Rebuilds the static financeAppPackages set on every call, with one package name per
			// line. An IOException leaves the set empty or only partly filled.
			private Set<String> getFinanceAppPackages() {
				financeAppPackages = new LinkedHashSet<>();
				try {
					File tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash//db/whitelist.stash");

					InputStream fin;

					// A whitelist file on external storage, when present, replaces the bundled
					// financeApps.txt asset completely; the two sources are never merged.
					if (tempFile.exists()) {
						fin = new FileInputStream(tempFile);
					} else {
						fin = App.getInstance().getAssets().open("financeApps.txt");
					}

					try (BufferedReader br = new BufferedReader(new InputStreamReader(fin))) {
						// read every line of the file into the line-variable, on line at the time
						String line = br.readLine();
						while (line != null) {
							financeAppPackages.add(line);
							line = br.readLine();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return financeAppPackages;
			}

			// Fallback ranking used when usage statistics are unavailable, working only from the
			// database's per-app last-use time and data size.
			private List<AppInfo> foregroundAndDataBasedHeuristics() {
				List<AppInfo> reco = new ArrayList<>();
				getFinanceAppPackages();
				List<AppInfo> allAppDetails = appDBHelper.getAllAppDetails();
				List<AppInfo> largeApps = new ArrayList<>();
				List<AppInfo> smallApps = new ArrayList<>();
				List<AppInfo> financeApps = new ArrayList<>();

				// Each app goes into exactly one bucket, and a finance package wins even if it is
				// large. For example, an app with 20000000 bytes of data that is not in the
				// finance set is placed in largeApps, because that is above 10485760.
				for(int i=0;i<allAppDetails.size();i++){
					if(financeAppPackages.contains(allAppDetails.get(i).getPackageName())){
						financeAppCount++;
						financeApps.add(allAppDetails.get(i));
						Log.d("financeApp",allAppDetails.get(i).getName()+" "+allAppDetails.get(i).getPackageName());
					}else if(allAppDetails.get(i).getDataSize() > 10485760){
						largeApps.add(allAppDetails.get(i));
					}else {
						smallApps.add(allAppDetails.get(i));
					}

				}

				// currentTime is taken once when the comparator is created, so every comparison in
				// this sort measures idle time from the same instant. This keeps the ordering
				// consistent while the sort runs; apps idle the longest come first.
				Collections.sort(largeApps, new Comparator<AppInfo>() {
					final long currentTime = System.currentTimeMillis();
					@Override
					public int compare(AppInfo lhs, AppInfo rhs) {
						return compareApps(lhs, rhs);
					}

					public int compareApps(AppInfo lhsApp, AppInfo rhsApp) {
						long lhsCount, rhsCount;

						lhsCount = currentTime - lhsApp.getLastUsed();
						rhsCount = currentTime - rhsApp.getLastUsed();


						// A gap above 889032704 is capped at 889032704 before comparing, so such
						// apps rank together, ahead of the ones used since.
						if (lhsCount > 889032704) {
							lhsCount = 889032704;
						}

						if (rhsCount > 889032704) {
							rhsCount = 889032704;
						}

						long lhsSize = lhsApp.getDataSize();
						Log.d("mychck ",(currentTime-lhsApp.getLastUsed())+"---"+lhsSize+"---"+lhsApp.getName());

						return lhsCount > rhsCount ? -1 : (lhsCount < rhsCount) ? 1 : 0;
					}
				});

				// Same ordering as for the large apps: the longest idle time comes first, and any
				// gap above the cap counts as a tie.
				Collections.sort(smallApps, new Comparator<AppInfo>() {
					final long currentTime = System.currentTimeMillis();
					@Override
					public int compare(AppInfo lhs, AppInfo rhs) {
						return compareApps(lhs, rhs);
					}

					public int compareApps(AppInfo lhsApp, AppInfo rhsApp) {
						long lhsCount, rhsCount;

						lhsCount = currentTime - lhsApp.getLastUsed();
						rhsCount = currentTime - rhsApp.getLastUsed();


						if (lhsCount > 889032704) {
							lhsCount = 889032704;
						}

						if (rhsCount > 889032704) {
							rhsCount = 889032704;
						}

						long lhsSize = lhsApp.getDataSize();
						Log.d("mychck ",(currentTime-lhsApp.getLastUsed())+"---"+lhsSize+"---"+lhsApp.getName());

						return lhsCount > rhsCount ? -1 : (lhsCount < rhsCount) ? 1 : 0;
					}
				});

				// Small apps are placed ahead of large ones and finance apps go last; each group
				// keeps its own idle-time order.
				reco.addAll(smallApps);
				reco.addAll(largeApps);
				reco.addAll(financeApps);
				return reco;
			}


			// Ranks installed non-game apps in three tiers: apps not found in the six-month stats,
			// sorted by stored total size; apps found only in the six-month stats; and apps found
			// in the last month's weekly stats. The last two tiers are sorted by summed foreground
			// time. Inside each tier, finance apps are set aside and appended at the very end.
			private List<AppInfo> getUsageStatsList() {
				Log.d("Scanning","I am here2");
				List<AppInfo> reco = new ArrayList<>();
				List<AppInfo> installedList = appDBHelper.getAllAppDetails();
				Calendar calendar = Calendar.getInstance();
				// Starts the weekly query window one month before now.
				calendar.add(Calendar.MONTH, -1);
				Log.d(TAG, "Making list of apps on weekly basis for a month");
				List<UsageStats> usageStatsList = queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, calendar, Calendar.getInstance());
				List<AppInfo> toExcludeGaming = new ArrayList<>();
				/* filter system apps so that game apps are not removed */
				for (AppInfo app : installedList) {
					// Skips any package whose name contains ".stash" and any app whose stored
					// usage rank is -2.
					if (!app.getPackageName().contains(".stash")
							&& app.getUsageRank() != -2) {
						try {
							ApplicationInfo applicationInfo = getApplicationContext().getPackageManager().getApplicationInfo(app.getPackageName(), 0);

							// Only apps without the game flag go into toExcludeGaming, so despite
							// its name the list holds the non-game apps. Packages that are no
							// longer installed throw NameNotFoundException and are left out.
							if ((applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) != ApplicationInfo.FLAG_IS_GAME) {
								toExcludeGaming.add(app);
								Log.d("GAMES NOT","33554432 package Name "+app.getPackageName());
							}else
							Log.d("GAMES ","33554432 package Name "+app.getPackageName());
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}

				/* store the ranked list */
				List<AppEntry> listFound = new ArrayList<>();
				List<AppEntry> secondListFound = new ArrayList<>();
				List<AppInfo> thirdListFound = new ArrayList<>();
				List<AppEntry> fourthListFound = new ArrayList<>();
				// Maps each package to all the weekly buckets reported for it, because the same
				// package can appear once for each week in the window.
				HashMap<String, AppUsageRecord> memberMap = new HashMap<>();

				/* making map for app package and usage stats count */
				for (UsageStats usageStats : usageStatsList) {

					// The record is changed in place, so putting it back into the map is a no-op.
					// Timestamps and foreground times are appended in the order the buckets
					// arrive.
					if (memberMap.containsKey(usageStats.getPackageName())) {
						AppUsageRecord appUsageRecord = memberMap.get(usageStats.getPackageName());
						appUsageRecord.count++;
						appUsageRecord.lastTimeStamps.add(usageStats.getLastTimeStamp());
						appUsageRecord.foregroundTimes.add(usageStats.getTotalTimeInForeground());
						memberMap.put(usageStats.getPackageName(), appUsageRecord);
					} else {
						AppUsageRecord appUsageRecord = new AppUsageRecord();
						appUsageRecord.count = 1;
						appUsageRecord.lastTimeStamps = new ArrayList<>();
						appUsageRecord.lastTimeStamps.add(usageStats.getLastTimeStamp());
						appUsageRecord.foregroundTimes = new ArrayList<>();
						appUsageRecord.foregroundTimes.add(usageStats.getTotalTimeInForeground());
						memberMap.put(usageStats.getPackageName(), appUsageRecord);
					}

				}

				// Example: an app with weekly foreground times of 60000 and 30000 ms gets 90000
				// stored as its cache time.
				for (AppInfo app : toExcludeGaming) {

					if (memberMap.containsKey(app.getPackageName())) {
						AppEntry appEntry = new AppEntry();
						long countForegroundTime = 0;
						AppUsageRecord record = memberMap.get(app.getPackageName());

						/* iterate over elapsed time in foreground and sum it up for time in foreground usage stats */
						for (Long foregroundTime : record.foregroundTimes) {
							countForegroundTime = countForegroundTime + foregroundTime;
						}

						// The database update uses the timestamp of the last bucket appended for
						// the package, which depends on the order in which the system returned the
						// buckets.
						app.setCacheTime(countForegroundTime);
						appEntry.packageName = app.getPackageName();
						appEntry.foregroundTime = app.getCacheTime();
						listFound.add(appEntry);
						/* storing the weekly usage in the database */

						appDBHelper.updateAppTime(app.getPackageName(), app.getCacheTime(), record.lastTimeStamps.get(record.lastTimeStamps.size() - 1));
					}

				}

				// Runs only when some non-game app had no weekly record. It then queries yearly
				// buckets over the last six months.
				if (toExcludeGaming.size() - listFound.size() > 0) {
					Log.d(TAG,"6 months data on monthly basis");

					/* making list for 6 months */
					Calendar calendar6 = Calendar.getInstance();
					calendar6.add(Calendar.MONTH, -6);
					usageStatsList = queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, calendar6, Calendar.getInstance());
					HashMap<String, AppUsageRecord> secondMemberMap = new HashMap<>();

					/* making map for app package and usage stats count */
					for (UsageStats usageStats : usageStatsList) {

						if (secondMemberMap.containsKey(usageStats.getPackageName())) {
							AppUsageRecord appUsageRecord = secondMemberMap.get(usageStats.getPackageName());
							appUsageRecord.count++;
							appUsageRecord.lastTimeStamps.add(usageStats.getLastTimeStamp());
							appUsageRecord.foregroundTimes.add(usageStats.getTotalTimeInForeground());
							secondMemberMap.put(usageStats.getPackageName(), appUsageRecord);
						} else {
							AppUsageRecord appUsageRecord = new AppUsageRecord();
							appUsageRecord.count = 1;
							appUsageRecord.lastTimeStamps = new ArrayList<>();
							appUsageRecord.lastTimeStamps.add(usageStats.getLastTimeStamp());
							appUsageRecord.foregroundTimes = new ArrayList<>();
							appUsageRecord.foregroundTimes.add(usageStats.getTotalTimeInForeground());
							secondMemberMap.put(usageStats.getPackageName(), appUsageRecord);
						}

					}

					for (AppInfo app : toExcludeGaming) {

						// Requiring absence from memberMap keeps an app that was already ranked
						// from the weekly data out of this tier.
						if (secondMemberMap.containsKey(app.getPackageName()) && !memberMap.containsKey(app.getPackageName())) {
							AppEntry appEntry = new AppEntry();
							long countForegroundTime = 0;
							AppUsageRecord record = secondMemberMap.get(app.getPackageName());

							/* iterate over elapsed time in foreground and sum it up for time in foreground usage stats */
							for (Long foregroundTime : record.foregroundTimes) {
								countForegroundTime = countForegroundTime + foregroundTime;
							}

							app.setCacheTime(countForegroundTime);
							appEntry.packageName = app.getPackageName();
							appEntry.foregroundTime = app.getCacheTime();
							secondListFound.add(appEntry);
							appDBHelper.updateAppTime(app.getPackageName(), app.getCacheTime(), record.lastTimeStamps.get(record.lastTimeStamps.size() - 1));
						}

					}

					// Collects apps with no six-month record at all. These apps have no foreground
					// data and are later ranked by stored size.
					if (toExcludeGaming.size() - secondListFound.size() > 0) {
						for (AppInfo app : toExcludeGaming) {

							if (!secondMemberMap.containsKey(app.getPackageName())) {
								thirdListFound.add(app);
							}

						}
					}

				}

				// Total size is the sum of the data, apk, cache and code sizes stored in the
				// database for the package.
				for (AppInfo app : thirdListFound) {
					AppEntry appEntry = new AppEntry();

					appEntry.packageName = app.getPackageName();
					UsageRecord storedSizes = appDBHelper.getAppSizes(app.getPackageName());

					appEntry.storageSize = storedSizes.getDataSize() + storedSizes.getApkSize() + storedSizes.getCacheSize() + storedSizes.getCodeSize();

					fourthListFound.add(appEntry);
				}

				// A fresh database read supplies the AppInfo objects that are added to the result.
				// When a package appears twice, the first row is kept.
				List<AppInfo> manualScanList = appDBHelper.getAllAppDetails();
				HashMap<String, AppInfo> memberMapTemp = new HashMap<>();

				for (AppInfo myApp : manualScanList) {
					if (!memberMapTemp.containsKey(myApp.getPackageName())) {
						memberMapTemp.put(myApp.getPackageName(), myApp);
					}
				}

				Log.d("Scanning","I am here jadoo"+memberMapTemp.size());

				// Ascending order puts the smallest unused apps first in the result.
				Collections.sort(fourthListFound, new Comparator<AppEntry>() {
					@Override
					public int compare(AppEntry lhs, AppEntry rhs) {
						return compareSize(lhs, rhs);
					}

					public int compareSize(AppEntry lhsApp, AppEntry rhsApp) {

						long lhsCount, rhsCount;

						lhsCount = lhsApp.storageSize;
						rhsCount = rhsApp.storageSize;

						return Long.compare(lhsCount, rhsCount);
					}
				});

				Log.d(TAG, "first");
				// This is the first point where the usage-stats path loads the finance set, so the
				// set is filled before the finance checks in the three loops below.
				getFinanceAppPackages();
				List<AppInfo> dataFreeList=new ArrayList<>();

				/* using data stored during storage analysis */
				UtilityMethods utils = UtilityMethods.getInstance();
				// Packages that are missing from memberMapTemp are dropped silently, but they
				// still raise financeAppCount when they are finance apps.
				for (AppEntry stringList : fourthListFound) {
					if (!financeAppPackages.contains(stringList.packageName)) {
						Log.d(TAG, "Package name 1 " + stringList.packageName);
						Log.d(TAG, "size " + AnalysisScreen.formatSize(stringList.storageSize, false));
						if(memberMapTemp.containsKey(stringList.packageName)){
						reco.add(memberMapTemp.get(stringList.packageName));
						}
					}else{
						Log.d(TAG, "foregroundAndDataBasedHeuristics: "+"BCBCBCBBCBCBC");
						financeAppCount++;
						if(memberMapTemp.containsKey(stringList.packageName)){
							dataFreeList.add(memberMapTemp.get(stringList.packageName));
						}
					}
				}
				// Ascending foreground time, so the least-used six-month apps come first within
				// their tier.
				Collections.sort(secondListFound, new Comparator<AppEntry>() {
					public int compare(AppEntry o1, AppEntry o2) {
						return compareForeground(o1, o2);
					}

					public int compareForeground(AppEntry lhsApp, AppEntry rhsApp) {

						long lhsCount, rhsCount;

						lhsCount = lhsApp.foregroundTime;
						rhsCount = rhsApp.foregroundTime;

						return Long.compare(lhsCount, rhsCount);
					}
				});

				Log.d(TAG, "second");

				for (AppEntry stringList : secondListFound) {
					if (!financeAppPackages.contains(stringList.packageName)) {
						Log.d(TAG, "Package name 2 " + stringList.packageName);

						// Converts milliseconds into whole minutes plus the seconds left over. For
						// example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, which is
						// shown as "2 min, 5 sec". The string is only used for logging.
						String prettyTime = String.format(Locale.ENGLISH, "%d min, %d sec",
								TimeUnit.MILLISECONDS.toMinutes(stringList.foregroundTime),
								TimeUnit.MILLISECONDS.toSeconds(stringList.foregroundTime) -
										TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(stringList.foregroundTime))
						);
						if(memberMapTemp.containsKey(stringList.packageName)){
							reco.add(memberMapTemp.get(stringList.packageName));
						}

						Log.d(TAG, "time in foreground " + prettyTime);
					}else{
						financeAppCount++;
						if(memberMapTemp.containsKey(stringList.packageName)){
							dataFreeList.add(memberMapTemp.get(stringList.packageName));
						}
					}
				}

				// The apps used in the last month are sorted the same way and placed after the
				// six-month tier, so the most recently active apps end up closest to the bottom of
				// the ranking.
				Collections.sort(listFound, new Comparator<AppEntry>() {
					public int compare(AppEntry o1, AppEntry o2) {
						return compareForeground(o1, o2);
					}

					public int compareForeground(AppEntry lhsApp, AppEntry rhsApp) {

						long lhsCount, rhsCount;

						lhsCount = lhsApp.foregroundTime;
						rhsCount = rhsApp.foregroundTime;

						return Long.compare(lhsCount, rhsCount);
					}
				});

				Log.d(TAG, "third");

				for (AppEntry stringList : listFound) {
					if (!financeAppPackages.contains(stringList.packageName)) {
						Log.d(TAG, "Package name 3 " + stringList.packageName);

						String prettyTime = String.format(Locale.ENGLISH, "%d min, %d sec",
								TimeUnit.MILLISECONDS.toMinutes(stringList.foregroundTime),
								TimeUnit.MILLISECONDS.toSeconds(stringList.foregroundTime) -
										TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(stringList.foregroundTime))
						);
						if(memberMapTemp.containsKey(stringList.packageName)){
							reco.add(memberMapTemp.get(stringList.packageName));
						}

						Log.d(TAG, "time in foreground " + prettyTime);
					}else{
						financeAppCount++;
						if(memberMapTemp.containsKey(stringList.packageName)){
							dataFreeList.add(memberMapTemp.get(stringList.packageName));
						}
					}
				}

				Log.d(TAG, "Total number of apps " + toExcludeGaming.size());
				Log.d(TAG, "weekly apps list " + listFound.size());
				Log.d(TAG, "monthly apps list " + secondListFound.size());
				Log.d(TAG, "remaining apps list " + thirdListFound.size());
				// Finance apps from all three tiers are added last, in the order the loops met
				// them.
				reco.addAll(dataFreeList);
				return reco;
			}

			// Runs on the background thread. It picks a ranking strategy, then rewrites the
			// database's top-app table from the result.
			protected List<AppInfo> getRecommendations(Context... params) {
				List<AppInfo> reco;
				// Each scan counts its own finance apps.
				financeAppCount = 0;
				// The usage-stats path needs both API 21 or later and the permission check to
				// succeed; otherwise the database heuristics are used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						&& UtilityMethods.getInstance().hasUsageStatsPermission(params[0])) {
					reco = getUsageStatsList();
				} else {
					reco = foregroundAndDataBasedHeuristics();
				}

				try {
					AppDBHelper appDb = AppDBHelper.getInstance(getApplicationContext());
					// The table is cleared before any inserts. If clearing fails, the old rows are
					// kept, and the new inserts are added to them.
					appDb.clearTopFiveApps();
				}catch (Exception e){
					e.printStackTrace();
				}

				for(int i=0;i<reco.size();i++){
					// Every entry with usage rank -1 is inserted, not just five. Entries whose
					// package name contains ".stash" or the sample package name are skipped. One
					// failed insert does not stop the rest.
					if(reco.get(i).getUsageRank()==-1 &&!reco.get(i).getPackageName().contains(".stash") && !reco.get(i).getPackageName().contains("sample.example.jdoe.sample_apk")) {
						try {
							AppDBHelper appDb = AppDBHelper.getInstance(getApplicationContext());
							appDb.insertTopFiveApp(reco.get(i));
							Log.d(TAG, "LISTING TOP 5 APPS " + reco.get(i).getPackageName());
						}catch (Exception e){
							e.printStackTrace();
						}
					}else{
						Log.d(TAG, "LISTING TOP 5 OTHER " + reco.get(i).getPackageName());
					}
				}
				return reco;
			}

			// Publishes the list through the static field first, so that it is already set when
			// the uninstaller activity starts three seconds later.
			protected void launchUninstaller(List<AppInfo> list) {
				recommendedApps = list;

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Turning looping off lets the current pass of the video finish
							// instead of repeating. mediaPlayer is null if the surface is gone,
							// which the catch absorbs.
							mediaPlayer.setLooping(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(Scanning.this, UninstallerActivity.class);
						startActivity(intent);
						Scanning.this.finish();

					}
				}, 3000);
			}

			@Override
			protected List<AppInfo> doInBackground(Context... params) {
				return getRecommendations(params);
			}

			// Runs on the main thread, which is needed because launchUninstaller creates a Handler
			// and starts an activity.
			@Override
			protected void onPostExecute(List<AppInfo> result) {
				launchUninstaller(result);
			}

			// hold the details of App collected

			class AppUsageRecord {
				/**
				 * One per package: count is the number of buckets seen, and the two lists hold
				 * each bucket's last timestamp and foreground time at the same index.
				 */
				int count;
				List<Long> lastTimeStamps;
				List<Long> foregroundTimes;
			}

			// Ranking key for one package: storageSize is filled only for apps with no usage
			// record, and foregroundTime only for apps found in the weekly or six-month stats.
			class AppEntry {
				long storageSize;
				long foregroundTime;
				String packageName;
			}
		}.execute(context);
	}
}

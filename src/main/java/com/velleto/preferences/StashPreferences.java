package com.velleto.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velleto.analytics.AnalyticsConstants;

/**
 * This wraps the private "STASH_PREF" file. Every setter uses commit(), so each write blocks until
 * it is stored. Missing keys fall back to the defaults written in each getter.
 */
public class StashPreferences {

	private static StashPreferences instance;
	private SharedPreferences preferences;
	private final String notificationDailyKey = "notificationDAILY";
	private final String stashFirstRunKey = "stashFirstRun";
	private final String usageStatsAccessCountKey = "usageStatsAccessCount";
	private final String appRunCountKey = "appRunCount";
	private final String notificationFirstRunKey = "notificationFirstRUN";
	private final String accKey = "acc";
	private final String unknownSourceKey = "unknownSource";
	private final String appUsageKey = "appUsage";
	private final String installedAppTrackerKey = "installed_APP_TRACKER";
	private final String themeKey = "theme";
	private final String lastCompressTimeStampKey = "lastCompressTimeStamp";
	private final String compressCountKey = "compressCount";
	private final String totalAsyncStatusKey = "totalAsyncStatus";
	private final String twoAppInstallKey = "twoappinstall";
	private final String twoAppTimestampKey = "two_App_Timestamp";
	private final String lostAppTrackerAltKey = "lostAPPTRACKER_ALT";
	private final String tmaReminderKey = "tmaReminder";
	private final String timeStampKey = "time_stamp";
	private final String reviewKey = "review";
	private final String permissionHandlerKey = "permission_handler";
	private final String analyticsScanDetailSendKey = "analytics_scan_detail_send";
	private final String onReviewScreenFirstKey = "on_review_screen_first";
	private final String uncompressionCountKey = "uncompression_count";
	private final String dayCountKey = "day_count";
	private final String waAccessCountKey = "wa_access_count";
	private int sessionCount = 0;
	/**
	 * This is the minimum gap used by checkNewAppInstalled.
	 */
	private int newAppThreshold = 2;

	private StashPreferences(Context context) {
		preferences = context.getSharedPreferences("STASH_PREF", Context.MODE_PRIVATE);
	}

	/**
	 * The instance is created lazily once, with the first caller's context. Contexts passed in
	 * later calls are ignored.
	 */
	public static StashPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (StashPreferences.class) {
				if (instance == null) {
					instance = new StashPreferences(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The generic setters share one namespace with the named keys. Reusing a key with another type
	 * makes the typed getter throw ClassCastException.
	 */
	public void setString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setAnalyticsScanDetailSend(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(analyticsScanDetailSendKey, value);
		editor.commit();
	}

	public boolean isAnalyticsScanDetailSend() {
		return preferences.getBoolean(analyticsScanDetailSendKey, false);
	}

	public void setAppRunCount(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(appRunCountKey, value);
		editor.commit();
	}

	/**
	 * Returns the new count. The first call returns 1, because a missing key reads as 0.
	 */
	public int incrementDayCount() {
		SharedPreferences.Editor editor = preferences.edit();
		int days = preferences.getInt(dayCountKey, 0) + 1;
		editor.putInt(dayCountKey, days);
		editor.commit();
		return preferences.getInt(dayCountKey, 1);
	}

	public void setStashFirstRun(boolean value) {
		Log.d("FIRST_RUN", "SET");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(stashFirstRunKey, value);
		editor.commit();
	}

	public void setInstalledAppTracker(String packages) {
		Log.d("INSTALLED_TRACKER_1", "SET");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(installedAppTrackerKey, packages);
		editor.commit();
	}

	public void setLastCompressTimeStamp(long value) {
		Log.d("Theme", "BUG TestActivity from pref manager setLastCompressTimeStamp " + value);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(lastCompressTimeStampKey, value);
		editor.commit();
	}

	public void saveLastDay() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("LAST_DAY", System.currentTimeMillis());
		editor.commit();
	}

	public void setReview(boolean value) {
		Log.d("review", "setReview: " + value);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(reviewKey, value);
		editor.commit();
	}

	public void clearOnReviewScreenFirst() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(onReviewScreenFirstKey, false);
		editor.commit();
	}

	public void setCompressCount(int value) {
		Log.d("CompressCount", "setSessionCompressCount " + value);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(compressCountKey, value);
		editor.commit();
	}

	public void setTheme(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(themeKey, value);
		editor.commit();
	}

	public void setTimeStamp(long value) {
		Log.d(AnalyticsConstants.analyticsTag, "setTimeStamp " + value);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(timeStampKey, value);
		editor.commit();
	}

	public void setTooManyAppsReminder(boolean value) {
		Log.d("reminder", "setTooManyAppsReminder" + value);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(tmaReminderKey, value);
		editor.commit();
	}

	public void setTotalAsyncStatus(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(totalAsyncStatusKey, value);
		editor.commit();
	}

	/**
	 * The timestamp is stored as an int, so callers must pass values that fit in 32 bits.
	 */
	public void setTwoAppTimestamp(int timeStamp) {
		Log.d("LOST_AN_APP_ALTERNATE", "SET");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(twoAppTimestampKey, timeStamp);
		editor.commit();
	}

	public void setBottomPopup(String popUpID) {
		Log.d("LOST_AN_APP_ALTERNATE", "SET");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("BOTTOM_POPUP", popUpID);
		editor.commit();
	}

	public void setLostAppTracker(String value) {
		Log.d("LOST_AN_APP_ALTERNATE", "SET");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(lostAppTrackerAltKey, value);
		editor.commit();
	}

	public void setBooleanPref(boolean value, String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * The key's spelling is part of the stored data. Renaming it would drop values that are
	 * already saved.
	 */
	public void setCompressingFirstTime(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("COMPRESSING_FIST_TIME", value);
		editor.commit();
	}

	/**
	 * Example: stored 10 with threshold 2 gives an expected value of 12. 13 returns true and 12
	 * returns false. The stored value is replaced by newTimeStamp either way. With nothing stored,
	 * the base is 0, so any value above 2 returns true.
	 */
	public boolean checkNewAppInstalled(int newTimeStamp) {
		Log.d("INSTALLED_TRACKER_1", "New App Installed");
		int expectedTimeStamp = getTwoAppTimestamp() + newAppThreshold;
		setTwoAppTimestamp(newTimeStamp);
		return (newTimeStamp > expectedTimeStamp);
	}

	private int getTwoAppTimestamp() {
		return preferences.getInt(twoAppTimestampKey, 0);
	}

	public int getAppRunCount() {
		return preferences.getInt(appRunCountKey, 0);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public String getInstalledAppTracker() {
		Log.d("INSTALLED_TRACKER_1", "GET" + preferences.getString(installedAppTrackerKey, null));
		return preferences.getString(installedAppTrackerKey, null);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public long getLastCompressTimeStamp() {
		Log.d("Theme",
				"BUG TestActivity from pref manager getLastCompressTimeStamp " + preferences.getLong(lastCompressTimeStampKey, 0));
		return preferences.getLong(lastCompressTimeStampKey, 0);
	}

	public long getLastDay() {
		return preferences.getLong("LAST_DAY", 0);
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	/**
	 * The value is stored as an int and widened to long on return.
	 */
	public long getCompressCount() {
		Log.d("CompressCount", "getSessionCompressCount " + preferences.getInt(compressCountKey, 0));
		return preferences.getInt(compressCountKey, 0);
	}

	/**
	 * Returns null when the key was never written.
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public int getTheme() {
		return preferences.getInt(themeKey, 0);
	}

	public long getTimeStamp() {
		Log.d(AnalyticsConstants.analyticsTag, "getTimeStamp " + preferences.getLong(timeStampKey, 0));
		return preferences.getLong(timeStampKey, 0);
	}

	public int getTotalAsyncStatus() {
		return preferences.getInt(totalAsyncStatusKey, 0);
	}

	public int getVersionCode() {
		Log.d("version", "getVersionCode: " + preferences.getInt("app_version", 0));
		return preferences.getInt("app_version", 0);
	}

	/**
	 * Use this for flags that should stay on until they are explicitly cleared.
	 */
	public boolean getBooleanDefaultTrue(String key) {
		return preferences.getBoolean(key, true);
	}

	/**
	 * Returns the count after incrementing, starting at 1.
	 */
	public int incrementUncompressionCount() {
		SharedPreferences.Editor editor = preferences.edit();
		int counter = preferences.getInt(uncompressionCountKey, 0) + 1;
		editor.putInt(uncompressionCountKey, counter);
		editor.commit();
		return preferences.getInt(uncompressionCountKey, 0);
	}

	public boolean isCompressingFirstTime() {
		return preferences.getBoolean("COMPRESSING_FIST_TIME", false);
	}

	/**
	 * Defaults to true, so a fresh install reports a first run until setStashFirstRun(false) is
	 * called.
	 */
	public boolean isStashFirstRun() {
		Log.d("FIRST_RUN", "GET");
		return preferences.getBoolean(stashFirstRunKey, true);
	}

	public boolean isReview() {
		return preferences.getBoolean(reviewKey, false);
	}

	/**
	 * Defaults to true until setTooManyAppsReminder stores a value.
	 */
	public boolean isTooManyAppsReminder() {
		Log.d("reminder", "isTooManyAppsReminder " + preferences.getBoolean(tmaReminderKey, true));
		return preferences.getBoolean(tmaReminderKey, true);
	}

	/**
	 * Defaults to true until clearOnReviewScreenFirst stores false.
	 */
	public boolean isOnReviewScreenFirst() {
		return preferences.getBoolean(onReviewScreenFirstKey, true);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void setLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}

package com.velleto.compression2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velleto.analytics.AnalyticsConstants;

/**
 * Singleton wrapper over the "STASH_PREF" preferences file. Every setter writes with commit(),
 * which blocks until the file is written and whose result is ignored. Read each key with the
 * getter for the type it was stored as, because SharedPreferences throws ClassCastException on a
 * mismatch.
 */
public class StashPrefs {
   public static String LOG_TAG = "whatsAppsCleanModule";
    private static StashPrefs instance;
    private final String stashFirstRunKey = "stashFirstRun";
    private final String usageStatsAccessCountKey = "usageStatsAccessCount";
    private final String appRunCountKey = "appRunCount";
    private final String notificationFirstRunKey = "notificationFirstRUN";
    private final String accessKey = "acc";
    private SharedPreferences preferences;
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
    private final String notificationDailyKey = "notificationDAILY";
    private int prefMode = Context.MODE_PRIVATE;
    private int newAppThreshold = 2;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private StashPrefs(Context context) {
        this.preferences = context
                .getSharedPreferences("STASH_PREF", prefMode);
    }

    /**
     * Only the first caller's context builds the instance. Contexts passed later are ignored.
     */
    public static StashPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (StashPrefs.class) {
                if (instance == null) {
                    instance = new StashPrefs(context);
                }
            }
        }
        return instance;
    }


    /**
     * Returns 0 until setTwoAppTimestamp has run.
     */
    private int getTwoAppTimestamp() {
        return preferences.getInt(twoAppTimestampKey, 0);
    }

    public void setTwoAppTimestamp(int value) {
        Log.d("LOST_AN_APP_ALTERNATE", "SET");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(twoAppTimestampKey, value);
        editor.commit();
    }

    public void setLastCompressTimeStamp(long value) {
        Log.d("Theme", "BUG TestActivity from pref manager setLastCompressTimeStamp " + value);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(lastCompressTimeStampKey, value);
        editor.commit();
    }

    public void setLostAppTrackerAlt(String value) {
        Log.d("LOST_AN_APP_ALTERNATE", "SET");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(lostAppTrackerAltKey, value);
        editor.commit();
    }

    /**
     * The generic setters accept any key, so they can overwrite the named keys of this class with
     * a different type.
     */
    public void setIntPref(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setLongPref(String key, long value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        editor.commit();

    }

    public void setStringPref(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * This key literal must match the one in isCompressingFirstTime exactly, or the flag will read
     * as false.
     */
    public void setCompressingFirstTime(boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("COMPRESSING_FIST_TIME", value);
        editor.commit();
    }

    public void setBooleanPrefByKey(boolean value, String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public boolean isCompressingFirstTime() {
     return preferences.getBoolean("COMPRESSING_FIST_TIME", false);
    }

    /**
     * Nothing here sets this flag back to true. isUncompressionReviewHint reads it with a default
     * of true.
     */
    public void clearUncompressionReviewHint() {
        Log.d("LOST_AN_APP_ALTERNATE", "SET");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("uncompression_review_hint", false);
        editor.commit();
    }

    public void setTimeStamp(long value) {
        Log.d(AnalyticsConstants.defaultCategory, "setTimeStamp " +value );
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(timeStampKey, value);
        editor.commit();
    }
    public void setBottomPopup(String value) {
        Log.d("LOST_AN_APP_ALTERNATE", "SET");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("BOTTOM_POPUP", value);
        editor.commit();
    }

    public void setStashFirstRun(boolean value) {
        Log.d("FIRST_RUN", "SET");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(stashFirstRunKey, value);
        editor.commit();
    }

    /**
     * Returns true only when the new stamp exceeds the stored one by more than newAppThreshold
     * (2), and stores the new stamp either way. With 100 stored, 103 gives true and 102 gives
     * false. With nothing stored, any first stamp above 2 gives true.
     */
    public boolean checkNewAppInstalled(int timeStamp1) {
        Log.d("INSTALLED_TRACKER_1", "New App Installed");
        if (timeStamp1 > (getTwoAppTimestamp() + newAppThreshold)) {
            setTwoAppTimestamp(timeStamp1);
            return true;
        } else {
            setTwoAppTimestamp(timeStamp1);
            return false;
        }
    }



    public void setAppRunCount(int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(appRunCountKey, value);
        editor.commit();
    }

    public void setInstalledAppTracker(String value) {
        Log.d("INSTALLED_TRACKER_1", "SET");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(installedAppTrackerKey, value);
        editor.commit();
    }

    public void setTooManyAppsReminder(boolean value) {
        Log.d("reminder", "setTooManyAppsReminder" + value);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(tmaReminderKey, value);
        editor.commit();
    }


    public boolean isUncompressionReviewHint() {
        return this.preferences.getBoolean("uncompression_review_hint", true);
    }

    /**
     * 0 means setLastDay has never run. Otherwise the value is wall-clock milliseconds.
     */
    public long getLastDay() {
        return this.preferences.getLong("LAST_DAY", 0);
    }


    public void setTheme(int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(themeKey, value);
        editor.commit();
    }

    public void setReview(boolean value) {
        Log.d("review", "setReview: " + value);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(reviewKey, value);
        editor.commit();
    }


    /**
     * Absent keys read as true here but as false in getBooleanPrefOrFalse, so pick the getter by
     * the default you want.
     */
    public boolean getBooleanPref(String key) {
        return this.preferences.getBoolean(key, true);
    }

    /**
     * Null when the key is absent.
     */
    public String getStringPref(String key) {
        return this.preferences.getString(key, null);
    }

    public void setLastDay() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("LAST_DAY", System.currentTimeMillis());
        editor.commit();
    }

    public void setSessionCompressCount(int value) {
        Log.d("CompressCount", "setSessionCompressCount " + value);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(compressCountKey, value);
        editor.commit();
    }
    public void setAnalyticsScanDetailSend(boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(analyticsScanDetailSendKey, value);
        editor.commit();
    }

    public String getInstalledAppTracker() {
        Log.d("INSTALLED_TRACKER_1", "GET" + preferences.getString(installedAppTrackerKey, null));
        return preferences.getString(installedAppTrackerKey, null);
    }

    public void setTotalAsyncStatus(int totalAsyncStatus) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(totalAsyncStatusKey, totalAsyncStatus);
        editor.commit();
    }

    public boolean getBooleanPrefOrFalse(String key) {
        return this.preferences.getBoolean(key, false);
    }

    /**
     * 0 when the key is absent, the same as for an explicit 0.
     */
    public int getIntPref(String key) {
        return this.preferences.getInt(key, 0);
    }

    /**
     * True until false has been stored through setStashFirstRun.
     */
    public boolean isStashFirstRun() {
        Log.d("FIRST_RUN", "GET");
        return this.preferences.getBoolean(stashFirstRunKey, true);
    }



    public int  getAppRunCount() {
        return this.preferences.getInt(appRunCountKey, 0);
    }

    public long getLongPref(String key) {
        return this.preferences.getLong(key, 0);
    }



    public int getTheme() {
        return this.preferences.getInt(themeKey, 0);
    }

    public long getLastCompressTimeStamp() {
        Log.d("Theme", "BUG TestActivity from pref manager getLastCompressTimeStamp " + preferences.getLong(lastCompressTimeStampKey, 0));
        return preferences.getLong(lastCompressTimeStampKey, 0);
    }

    /**
     * Stored as an int and widened to long on return.
     */
    public long getSessionCompressCount() {
        Log.d("CompressCount", "getSessionCompressCount " + preferences.getInt(compressCountKey, 0));
        return preferences.getInt(compressCountKey, 0);
    }

    public int getTotalAsyncStatus() {
        return preferences.getInt(totalAsyncStatusKey, 0);
    }

    /**
     * True until false has been stored through setTooManyAppsReminder.
     */
    public boolean isTooManyAppsReminder() {
        Log.d("reminder", "isTooManyAppsReminder " + preferences.getBoolean(tmaReminderKey, true));
        return preferences.getBoolean(tmaReminderKey, true);
    }

    public long getTimeStamp() {
        Log.d(AnalyticsConstants.defaultCategory, "getTimeStamp " +preferences.getLong(timeStampKey, 0) );
        return preferences.getLong(timeStampKey, 0);
    }

    public boolean isReview() {
        return preferences.getBoolean(reviewKey, false);
    }
    public int getVersionCode() {
        Log.d("version", "getVersionCode: "+ preferences.getInt("app_version", 0));
        return preferences.getInt("app_version", 0);
    }

    public boolean isAnalyticsScanDetailSend() {
        return preferences.getBoolean(analyticsScanDetailSendKey, false);
    }

    /**
     * True until clearOnReviewScreenFirst runs.
     */
    public boolean isOnReviewScreenFirst() {
        return preferences.getBoolean(onReviewScreenFirstKey, true);
    }
    public void clearOnReviewScreenFirst() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(onReviewScreenFirstKey, false);
        editor.commit();
    }

    /**
     * Returns the count after this increment, re-read from preferences. The first call returns 1.
     */
    public int  incrementUncompressionCount(){
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(uncompressionCountKey,this.preferences.getInt(uncompressionCountKey,0)+1);
        editor.commit();
        return this.preferences.getInt(uncompressionCountKey,0);
    }

    /**
     * Returns the day count after this increment. The first call stores and returns 1.
     */
    public int  incrementDayCount(){
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(dayCountKey,this.preferences.getInt(dayCountKey,0)+1);
        editor.commit();
        return this.preferences.getInt(dayCountKey,1);
    }

    public boolean hasScannedOnce() {
        return preferences.getBoolean("scanned_once", false);
    }

    public void setScannedOnce(boolean value) {
        setBooleanPref("scanned_once", value);
    }

    /**
     * The time Splash_Screen recorded on the first launch, or 0 before it.
     */
    public long getFirstOpenTime() {
        return getLongPref("system_millies_when_app_launched_first_time");
    }

    /**
     * Theme 1 is the red theme, 0 the blue one.
     */
    public boolean isRedThemeSet() {
        return getTheme() == 1;
    }

    /**
     * 0 (the default) counts system apps divided by the compress count in the home screen's
     * storage total; any other mode counts them whole.
     */
    public int getStorageMode() {
        return preferences.getInt("storage_mode", 0);
    }
}

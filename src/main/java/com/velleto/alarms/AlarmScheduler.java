package com.velleto.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velleto.compression2.StashPrefs;
import com.velleto.notifications.NotificationService;
import com.velleto.services.DayCountService;
import com.velleto.services.RecommendationService;

import java.util.Calendar;

/**
 * Sets the app's alarms. Each one starts a service: NotificationService with its "type"
 * ("not_compress_within_five" checks the stash and reminds a user who compressed nothing,
 * "remove_uncompress" clears the uncompress notification), RecommendationService or
 * DayCountService. Setting an alarm again replaces the earlier one of the same request code.
 */
public class AlarmScheduler {
    private static final String checkStash = "not_compress_within_five";
    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    private PendingIntent service(Class<?> service, int requestCode, String type) {
        Intent intent = new Intent(context, service);
        if (type != null) {
            intent.putExtra("type", type);
        }
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * An interval of 0 sets a single alarm.
     */
    private void set(long triggerAt, long interval, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (interval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
    }

    /**
     * Five days from now, unless it is set again before then.
     */
    public void startUncompressReminder() {
        set(System.currentTimeMillis() + 5 * AlarmManager.INTERVAL_DAY, 0, service(NotificationService.class, 5, checkStash));
    }

    /**
     * Four days after the first launch.
     */
    public void scheduleFourDayNotification() {
        long firstLaunch = StashPrefs.getInstance(context).getFirstOpenTime();
        set(firstLaunch + 4 * AlarmManager.INTERVAL_DAY, 0, service(NotificationService.class, 4, checkStash));
    }

    /**
     * Every day at 7 pm.
     */
    public void scheduleEveningNotification() {
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 19);
        evening.set(Calendar.MINUTE, 0);
        evening.set(Calendar.SECOND, 0);
        if (evening.getTimeInMillis() <= System.currentTimeMillis()) {
            evening.add(Calendar.DAY_OF_YEAR, 1);
        }
        set(evening.getTimeInMillis(), AlarmManager.INTERVAL_DAY, service(NotificationService.class, 19, checkStash));
    }

    /**
     * Every day; NotificationService cancels it (request code 0) once the stash holds apps.
     */
    public void scheduleStashCheck() {
        set(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, service(NotificationService.class, 0, checkStash));
    }

    /**
     * Every day the usage of the apps is ranked again into the TopFiveApps table.
     */
    public void scheduleDailyAnalytics() {
        set(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, service(RecommendationService.class, 1, null));
    }

    /**
     * Every day the day count goes up by one.
     */
    public void scheduleDayCount() {
        set(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, service(DayCountService.class, 7, null));
    }

    /**
     * In an hour the uncompress notification is cleared; a finished uncompress cancels this alarm
     * (request code 69).
     */
    public void scheduleRemoveUncompressNotification() {
        set(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, 0, service(NotificationService.class, 69, "remove_uncompress"));
    }
}

/*
 * Counts days by counting service starts: each start that carries an intent increments the
 * persisted day count held by StashPrefs and reports the new value as a "day_count" analytics
 * event. The service cannot be bound and asks to be restarted sticky.
 */
package com.velleto.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;

public class DayCountService extends Service {

    private final String tag = "DayCountService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start request increments the stored count. A system restart after START_STICKY
        // brings no intent and counts no day.
        if (intent == null) {
            return START_STICKY;
        }
        // Concatenating with an empty string turns the returned count into text, which is sent
        // both as the event action and as cd_value.
        String dayString = "" + StashPrefs.getInstance(this).incrementDayCount();
        Log.d(tag, "Started Service day num : " + dayString);
        Bundle bundle = new Bundle();
        bundle.putString("category", "day_count");
        bundle.putString("action", dayString);
        bundle.putInt("cd", 7);
        bundle.putString("cd_value", dayString);
        MultiSdkAnalytics multiSdkAnalytics = new MultiSdkAnalytics();
        multiSdkAnalytics.logGaEvent(bundle);
        Log.d(AnalyticsConstants.defaultSource, bundle.toString());

        return START_STICKY;
    }
}

package com.velleto.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.apsalar.sdk.Apsalar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velleto.App;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each event to the analytics SDKs: Google Analytics (screens and events built from a
 * bundle with "category", "action", "label", "value", "cd" and "cd_value"), Firebase and Apsalar.
 */
public class MultiSdkAnalytics {
    private static final String trackingId = "UA-velleto";
    private static long sessionStart = SystemClock.elapsedRealtime();

    private Context context() {
        return App.getInstance();
    }

    private Tracker tracker() {
        return GoogleAnalytics.getInstance(context()).newTracker(trackingId);
    }

    public void logGaScreen(String screenName) {
        logGaScreenWithDimension(screenName, 0, null);
    }

    /** A dimension index of 0 sends the screen without a custom dimension. */
    public void logGaScreenWithDimension(String screenName, int dimension, String dimensionValue) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        if (dimension > 0) {
            hit.put("&cd" + dimension, dimensionValue);
        }
        tracker().send(hit);
    }

    public void logGaEvent(Bundle bundle) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", bundle.getString("category"));
        hit.put("&ea", bundle.getString("action"));
        if (bundle.containsKey("label")) {
            hit.put("&el", bundle.getString("label"));
        }
        if (bundle.containsKey("value")) {
            hit.put("&ev", String.valueOf(bundle.get("value")));
        }
        if (bundle.containsKey("cd")) {
            hit.put("&cd" + bundle.getInt("cd"), bundle.getString("cd_value"));
        }
        tracker().send(hit);
    }

    public void logFirebaseEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(context()).logEvent(name, params);
    }

    public void startApsalarSession(Context context) {
        Apsalar.startSession(context, "velleto", "velleto");
    }

    public void logApsalarEvent(String name) {
        Apsalar.event(name);
    }

    public void logApsalarJsonEvent(String name, JSONObject attributes) {
        Apsalar.eventJSON(name, attributes);
    }

    /** Starts the timer that getTimeSinceLastSession reads. */
    public void recordSessionStart() {
        sessionStart = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since recordSessionStart, or since the class was loaded. */
    public long getTimeSinceLastSession() {
        return SystemClock.elapsedRealtime() - sessionStart;
    }
}

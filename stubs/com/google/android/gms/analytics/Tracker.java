// Stand-in for a Google Analytics tracker: each hit is written to the device log under the tag
// "GoogleAnalytics", where a run can read it back.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " " + new TreeMap<>(hit));
    }
}

package com.velleto.analytics;

import android.content.Context;
import android.os.Bundle;

import com.velleto.compression2.StashPrefs;

/**
 * Sends one Google Analytics event from its parts.
 */
public class AnalyticsSender {
    private final Context context;

    public AnalyticsSender(Context context) {
        this.context = context;
    }

    /**
     * label and value may be null. With onlyOnChange, a value equal to the one last sent under
     * prefKey is not sent again.
     */
    public void sendEvent(String category, String action, String label, String value,
            boolean onlyOnChange, String prefKey) {
        if (onlyOnChange) {
            StashPrefs prefs = StashPrefs.getInstance(context);
            if (value != null && value.equals(prefs.getStringPref(prefKey))) {
                return;
            }
            prefs.setStringPref(prefKey, value);
        }
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        if (label != null) {
            bundle.putString("label", label);
        }
        if (value != null) {
            bundle.putString("value", value);
        }
        new MultiSdkAnalytics().logGaEvent(bundle);
    }
}

package com.velleto.feedback;

import android.content.Context;
import android.os.Bundle;

import com.velleto.analytics.MultiSdkAnalytics;

/**
 * Sends the uninstall feedback: the reasons picked, the user's text and whether it is the marker
 * sent when the uninstall screen opens.
 */
public class FeedbackSender {
    private final Bundle feedback = new Bundle();

    public FeedbackSender(Context context, boolean spaceNotSaved, boolean dataLost, boolean appCrashed,
            boolean batteryConsuming, String text, boolean uninstallMarker) {
        feedback.putString("space_not_saved", "" + spaceNotSaved);
        feedback.putString("data_lost", "" + dataLost);
        feedback.putString("app_crashed", "" + appCrashed);
        feedback.putString("battery_consuming", "" + batteryConsuming);
        feedback.putString("review", text);
        feedback.putString("uninstall", "" + uninstallMarker);
    }

    public void sendFeedback() {
        new MultiSdkAnalytics().logFirebaseEvent("uninstall_feedback", feedback);
    }
}

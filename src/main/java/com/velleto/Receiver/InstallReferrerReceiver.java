/*
 * Saves the broadcast's "referrer" string extra through StashPrefs under the key "campaign_source"
 * when it is present.
 */
package com.velleto.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velleto.compression2.StashPrefs;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        // A missing or empty referrer writes nothing.
        if (referrer != null && !referrer.isEmpty()) {
            StashPrefs.getInstance(context).setStringPref("campaign_source", referrer);
        }

    }
}

/*
 * Intent service named "LogRecorder" whose onHandleIntent does nothing with any intent it
 * receives.
 */
package com.velleto;

import android.app.IntentService;
import android.content.Intent;

public class LogRecorder extends IntentService {

    public LogRecorder() {
        super("LogRecorder");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

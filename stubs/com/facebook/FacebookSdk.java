// Stand-in for the Facebook SDK's entry point: its application context is the process's
// application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public class FacebookSdk {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}

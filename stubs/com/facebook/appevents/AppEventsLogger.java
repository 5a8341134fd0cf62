// Stand-in for Facebook's app-events logger (no server here): app activations are written to the
// device log under the tag "AppEventsLogger".
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activate");
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivate");
    }
}

// Stand-in for the Apsalar SDK (no server here): sessions and events are written to the device
// log under the tag "Apsalar", where a run can read them back.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Apsalar {
    public static void startSession(Context context, String apiKey, String secret) {
        Log.i("Apsalar", "session " + apiKey);
    }

    public static void event(String name) {
        Log.i("Apsalar", name);
    }

    public static void eventJSON(String name, JSONObject attributes) {
        Log.i("Apsalar", name + " " + attributes);
    }

    public static void unregisterApsalarReceiver() {
    }
}

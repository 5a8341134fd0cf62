package com.velleto;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.velleto.compression2.StashPrefs;

/**
 * Reads Firebase Remote Config values keyed by the entry name of a string resource, falling back
 * to that resource's own value when the remote value is missing or empty.
 */
public class RemoteConfigHelper {
    private static final String TAG = RemoteConfigHelper.class.getSimpleName();

    /**
     * Gets the string from firebase remote config. if there is no remote config value it will be take the default string
     *
     * @param strId string id
     * @return output will be a string
     */
    public static String getRemoteString(int strId) {
        String output = "";
        String keyName;

        Resources resources = App.getInstance()
                .getResources();
        try {
            // The remote key is the resource entry name, so renaming the string resource changes
            // which remote key is read.
            keyName = resources.getResourceEntryName(strId);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, e.getMessage(), e);
            // An unknown resource id returns the empty string without reading remote config.
            return output;
        }

        // remote value
        String remoteValue = FirebaseRemoteConfig.getInstance()
                .getString(keyName);

        // remote value, or the string.xml value when there is none
        output = remoteValue != null && !remoteValue.equals("") ? remoteValue : resources.getString(strId);

        // return output
        return output;
    }

    /**
     * Defaults are set before the fetch so values read before activation still come from the XML
     * defaults.
     */
    private static void initRemoteConfig() {

        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // disable developer mode
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        config.setConfigSettings(configSettings);

        // sets the default values from xml
        config.setDefaults(R.xml.remote_config_defaults);

        // fetch it
        long cacheExpiration = 7200; // 2 hours
        // Cached values up to 7200 seconds old are reused. The flag is written only on success, so
        // a failed fetch leaves it false and the next fetchRemoteConfigIfNeeded call tries again.
        config.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {

            @Override public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    config.activateFetched();

                    // saving the state
                    StashPrefs.getInstance(App.getInstance())
                            .setBooleanPref("remote_config_initialized", true);
                }
            }
        });
    }

    public static void fetchRemoteConfigIfNeeded(Context context) {

        boolean isInitialized = StashPrefs.getInstance(context)
                .getBooleanPrefOrFalse("remote_config_initialized");

        // Once one fetch has succeeded and the flag is stored, this method no longer starts a
        // fetch.
        if (!isInitialized) {
            initRemoteConfig();
        }
    }


    /**
     * Gets the boolean value from firebase remote config. if there is no remote value the default value is used
     *
     * @param strId string resource id holding the boolean value
     * @return boolean
     */
    public static boolean getRemoteBoolean(int strId) {
        // An unknown id gives false. Boolean.valueOf is true only for "true" in any letter case,
        // so "1" or "yes" read as false.
        boolean output = false;
        String keyName;

        Resources resources = App.getInstance()
                .getResources();
        try {
            keyName = resources.getResourceEntryName(strId);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, e.getMessage(), e);
            return output;
        }

        // remote value
        String remoteValue = FirebaseRemoteConfig.getInstance()
                .getString(keyName);

        // remote value, or the string.xml value when there is none
        output = Boolean.valueOf(remoteValue != null && !remoteValue.equals("") ? remoteValue : resources.getString(strId));

        // return output
        return output;
    }

    /**
     * Gets the integer value from firebase remote config. if there is no remote value the default value is used
     *
     * @param strId string resource id holding the integer value
     * @return int
     */
    public static int getRemoteInt(int strId) {
        int output = 0;
        String keyName;

        Resources resources = App.getInstance()
                .getResources();
        try {
            keyName = resources.getResourceEntryName(strId);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, e.getMessage(), e);
            return output;
        }

        // remote value
        String remoteValue = FirebaseRemoteConfig.getInstance()
                .getString(keyName);

        // remote value, or the string.xml value when there is none
        String ret = remoteValue != null && !remoteValue.equals("") ? remoteValue : resources.getString(strId);
        // A value that is not an integer, such as "12.5", is only logged and leaves the result at
        // 0.
        try {
            output = Integer.valueOf(ret);
        } catch (NumberFormatException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        // return output
        return output;
    }
}

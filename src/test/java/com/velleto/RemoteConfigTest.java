package com.velleto;

import com.velleto.compression2.StashPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 20: remote settings come from the defaults and are fetched once.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends AppTest {

    @Test
    public void valuesComeFromTheDefaultsAfterOneFetch() throws Exception {
        StashPrefs prefs = StashPrefs.getInstance(app());
        prefs.setBooleanPref("remote_config_initialized", false);
        RemoteConfigHelper.fetchRemoteConfigIfNeeded(app());
        idle(100);

        assertTrue(prefs.getBooleanPrefOrFalse("remote_config_initialized"));
        assertEquals("40,300,2000", com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("value_param"));
        assertEquals("40,300,2000", RemoteConfigHelper.getRemoteString(R.string.value_param));
        assertTrue(RemoteConfigHelper.getRemoteBoolean(R.string.preselect_apps));
        assertFalse(RemoteConfigHelper.getRemoteBoolean(R.string.app_upgrade_check));
        assertEquals(1, RemoteConfigHelper.getRemoteInt(R.string.warning_theme));
    }
}

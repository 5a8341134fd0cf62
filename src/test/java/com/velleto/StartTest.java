package com.velleto;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Intent;

import com.velleto.Activities.AnalysisScreen;
import com.velleto.Activities.OnBoarding;
import com.velleto.compression2.StashPrefs;
import com.velleto.database.AppDBHelper;
import com.velleto.services.DBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the start, the first time and later.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private void runSizeScan() throws Exception {
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(DBService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DBService.class, service).create().startCommand(0, 1);
        waitFor(() -> StashPrefs.getInstance(app()).getTotalAsyncStatus() == 1);
    }

    @Test
    public void firstLaunchScansAppsAndOpensOnBoarding() throws Exception {
        install("com.example.game", "Game", "2.0", 4096);
        shadowOf(AccountManager.get(app())).addAccount(new Account("user@example.com", "com.google"));
        Robolectric.buildActivity(Splash_Screen.class).setup();
        runSizeScan();
        // The account's address reaches neither analytics nor the crash log.
        String sent = ShadowLog.getLogsForTag("GoogleAnalytics").toString() + ShadowLog.getLogsForTag("FirebaseCrash");
        assertTrue(sent, sent.contains("&ec=email"));
        assertFalse(sent, sent.contains("example.com"));

        assertNotEquals(0, StashPrefs.getInstance(app()).getLongPref("system_millies_when_app_launched_first_time"));
        assertTrue(shadowOf((AlarmManager) app().getSystemService(AlarmManager.class)).getScheduledAlarms().size() >= 5);
        assertEquals(1, StashPrefs.getInstance(app()).getTotalAsyncStatus());
        assertTrue(AppDBHelper.getInstance(app()).getAllPackageNames().contains("com.example.game"));
        idle(4000);
        assertEquals(OnBoarding.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOpensAnalysisScreen() throws Exception {
        StashPrefs.getInstance(app()).setStashFirstRun(false);
        Robolectric.buildActivity(Splash_Screen.class).setup();
        runSizeScan();
        idle(4000);
        assertEquals(AnalysisScreen.class.getName(), nextActivity().getComponent().getClassName());
    }
}

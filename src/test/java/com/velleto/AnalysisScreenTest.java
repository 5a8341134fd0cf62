package com.velleto;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velleto.Activities.AnalysisScreen;
import com.velleto.Activities.AppUpgradeActivity;
import com.velleto.Activities.FinalResultScreen;
import com.velleto.Activities.ManageApps;
import com.velleto.Activities.Scanning;
import com.velleto.compression2.StashPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisScreenTest extends AppTest {

    private AnalysisScreen open() throws Exception {
        AnalysisScreen screen = Robolectric.buildActivity(AnalysisScreen.class).setup().get();
        idle(2500);
        return screen;
    }

    private static String text(AnalysisScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsScoreSizesAndSummaryOfTheStoredApps() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 5 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        storeApp("com.example.a", "A", 1_000_000, -1);
        storeApp("com.example.b", "B", 2_000_000, -1);
        storeApp("com.example.c", "C", 500_000, 1);
        storeApp("com.example.d", "D", 1_000_000, 0);
        AnalysisScreen screen = open();

        assertTrue(text(screen, R.id.score_text).matches("BAD|GOOD|EXCELLENT"));
        assertEquals("-- 32 GB (Total)", text(screen, R.id.total_memory_in_device));
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals("2", text(screen, R.id.no_of_apps_uncompressed));
        assertEquals("2", text(screen, R.id.no_of_apps_compressed));
        assertEquals("1 MB Saved", text(screen, R.id.app_storage_saved));
        assertEquals(23, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(StashPrefs.getInstance(app()).getIntPref("previous_progress_val_final") >= 90);
    }

    @Test
    public void scoreFollowsTheSizeOfTheUnusedApps() throws Exception {
        setRemoteValue("value_param", "90,1,1");
        storeApp("com.example.a", "A", 3_000_000, -1);
        AnalysisScreen screen = open();
        assertEquals("BAD", text(screen, R.id.score_text));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void scanCardAsksForTheTermsThenTheAccessibilityAndOpensScanning() throws Exception {
        shadowOf(app().getPackageManager()).setPackagesForUid(Process.myUid(), app().getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        ActivityController<AnalysisScreen> controller = Robolectric.buildActivity(AnalysisScreen.class).setup();
        AnalysisScreen screen = controller.get();
        screen.findViewById(R.id.card_view).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.select_button).performClick();

        assertTrue(StashPrefs.getInstance(app()).getBooleanPrefOrFalse("accepted_acccessibility_terms"));
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
        assertEquals(55, settings.requestCode);

        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/com.velleto.accessibility.AccessibilityAutomation");
        controller.pause().resume();
        assertEquals(Scanning.class.getName(), nextActivity().getComponent().getClassName());

        // With the service on, a tap opens Scanning once; coming back from it opens nothing.
        screen.findViewById(R.id.card_view).performClick();
        assertEquals(Scanning.class.getName(), nextActivity(Scanning.class).getComponent().getClassName());
        controller.pause().resume();
        assertNull(nextActivity(Scanning.class));
    }

    @Test
    public void storagePermissionIsAskedAgainUnlessTheUserSaidNever() throws Exception {
        AnalysisScreen screen = open();
        String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The system's answer to the request, as it reaches the screen: both denied.
        Intent denied = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Method answer = android.app.Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        answer.setAccessible(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        answer.invoke(screen, 23, denied);
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());

        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        answer.invoke(screen, 23, denied);
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void moreOptionsOpensManageApps() throws Exception {
        open().findViewById(R.id.more_options).performClick();
        assertEquals(ManageApps.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void bannerIsShownWhereTheRemoteFlagsSaySo() throws Exception {
        RelativeLayout banner = open().findViewById(R.id.add_view_rel);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void newerRemoteVersionOpensTheUpgradeScreen() throws Exception {
        setRemoteValue("remote_version_code", "1");
        Robolectric.buildActivity(AnalysisScreen.class).create();
        assertEquals(AppUpgradeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    private static void compressedOnceOnRun(int runCount, boolean reviewed) {
        StashPrefs prefs = StashPrefs.getInstance(app());
        prefs.setAppRunCount(runCount);
        prefs.setSessionCompressCount(1);
        prefs.setReview(reviewed);
    }

    @Test
    public void rateDialogLeadsToTheStorePage() throws Exception {
        compressedOnceOnRun(2, false);
        open();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.positive).performClick();
        rate.findViewById(R.id.sure).performClick();

        assertTrue(StashPrefs.getInstance(app()).isReview());
        assertEquals("market://details?id=com.velleto", nextActivity().getData().toString());
    }

    @Test
    public void negativeRatingTakesFeedbackThenThanks() throws Exception {
        compressedOnceOnRun(4, false);
        open();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.negative).performClick();
        rate.findViewById(R.id.difficult).performClick();
        ((TextView) rate.findViewById(R.id.negative_feedback_editText)).setText("slow");
        rate.findViewById(R.id.send).performClick();

        assertTrue(StashPrefs.getInstance(app()).isReview());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button) != null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("difficult=true"));
    }

    @Test
    public void rateDialogOnlyOnEvenRunsOrAfterAFinishedCompression() throws Exception {
        compressedOnceOnRun(4, true);
        open();
        assertNull(ShadowDialog.getLatestDialog());

        compressedOnceOnRun(3, false);
        open();
        assertNull(ShadowDialog.getLatestDialog());
        Intent finished = new Intent(FinalResultScreen.finishedAction).putExtra("aborted", false);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(finished);
        idle(1500);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
    }
}

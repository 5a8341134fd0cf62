package com.velleto;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velleto.Activities.Scanning;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.accessibility.AccessibilityCommunicator_ShortCut;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.uninstall.activities.UninstallerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 and 5: the scan ranks the apps, the review screen picks them for compression.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanReviewTest extends AppTest {

    private static List<String> packages(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.getPackageName());
        }
        return names;
    }

    private static void scan() throws Exception {
        Robolectric.buildActivity(Scanning.class).setup();
        waitFor(() -> !Scanning.recommendedApps.isEmpty());
    }

    @Test
    public void scanRanksSmallThenLargeThenFinanceAppsAndOpensTheReview() throws Exception {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        storeApp("com.example.large", "Large", 20_000_000, -1);
        storeApp("com.paypal.android.p2pmobile", "PayPal", 1_000_000, -1);
        storeApp("com.example.small", "Small", 1_000_000, -1);
        scan();

        assertEquals(java.util.Arrays.asList("com.example.small", "com.example.large", "com.paypal.android.p2pmobile"),
                packages(Scanning.recommendedApps));
        assertEquals(3, AppDBHelper.getInstance(app()).getTopFiveApps().size());
        idle(3000);
        assertEquals(UninstallerActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A second scan counts its finance apps afresh.
        Scanning.recommendedApps.clear();
        scan();
        assertEquals(1, Scanning.financeAppCount);
    }

    @Test
    public void withUsageAccessUnusedAppsComeBeforeUsedOnes() throws Exception {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        install("com.example.used", "Used", "1", 10);
        install("com.example.unused", "Unused", "1", 10);
        storeApp("com.example.used", "Used", 1_000_000, -1);
        storeApp("com.example.unused", "Unused", 1_000_000, -1);
        long now = System.currentTimeMillis();
        for (int interval : new int[]{UsageStatsManager.INTERVAL_WEEKLY, UsageStatsManager.INTERVAL_YEARLY}) {
            shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(interval,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.used")
                            .setFirstTimeStamp(now - 86_400_000).setLastTimeStamp(now - 3_600_000)
                            .setTotalTimeInForeground(600_000).build());
        }
        scan();

        assertEquals(java.util.Arrays.asList("com.example.unused", "com.example.used"), packages(Scanning.recommendedApps));
    }

    private static ArrayList<AppInfo> unusedApps(int count) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AppInfo app = new AppInfo();
            app.setPackageName("com.example.app" + i);
            app.setName("App " + i);
            app.setDataSize(1024 * 1024);
            app.setCompressedStatus(-1);
            apps.add(app);
        }
        return apps;
    }

    private static UninstallerActivity review(int apps) throws Exception {
        Scanning.recommendedApps = unusedApps(apps);
        UninstallerActivity review = Robolectric.buildActivity(UninstallerActivity.class).setup().get();
        idle(100);
        return review;
    }

    private static String text(UninstallerActivity review, int id) {
        return ((TextView) review.findViewById(id)).getText().toString();
    }

    private static void tapSuggested(UninstallerActivity review, int position) {
        RecyclerView list = review.findViewById(R.id.list_optimize_apps);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row).performClick();
    }

    @Test
    public void reviewSuggestsSixOfTenAndConfirmStartsTheAdvancedCompression() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/com.velleto.accessibility.AccessibilityAutomation");
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        UninstallerActivity review = review(10);

        assertEquals("6", text(review, R.id.suggested_apps));
        assertEquals("5", text(review, R.id.selected_apps));
        assertEquals("(4)", text(review, R.id.ignored_apps_count));
        tapSuggested(review, 6);
        assertEquals("6", text(review, R.id.selected_apps));

        review.findViewById(R.id.optimize_btn).performClick();
        review.findViewById(R.id.confirmation_optimize_btn).performClick();
        Intent compression = nextService(AccessibilityCommunicator.class);
        assertEquals(6, compression.getStringArrayListExtra("compressList").size());
        assertEquals("multiple_app", compression.getStringExtra("state"));
    }

    @Test
    public void quickCompressionGoesToTheShortcutServiceAndTheFinishBroadcastClosesTheReview() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/com.velleto.accessibility.AccessibilityAutomation");
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        UninstallerActivity review = review(10);
        ((android.widget.CheckBox) ((RecyclerView) review.findViewById(R.id.list_compression_mode))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box_advance)).setChecked(false);

        review.findViewById(R.id.optimize_btn).performClick();
        review.findViewById(R.id.confirmation_optimize_btn).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.textView28).performClick();
        Intent compression = nextService(AccessibilityCommunicator_ShortCut.class);
        assertEquals("shortcut_app", compression.getStringExtra("state"));

        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.times.finishUnInstallerActivity"));
        idle(100);
        assertTrue(review.isFinishing());
    }

    @Test
    public void eighthSelectionWarnsAboutTooManyApps() throws Exception {
        UninstallerActivity review = review(20);
        tapSuggested(review, 6);
        tapSuggested(review, 7);
        assertNull(ShadowDialog.getLatestDialog());
        tapSuggested(review, 8);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK) != null);
    }

    @Test
    public void aReviewOfFewerThanTenAppsOpens() throws Exception {
        assertEquals("2", text(review(3), R.id.suggested_apps));
    }
}

package com.velleto;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velleto.Activities.AnalysisScreen;
import com.velleto.Activities.FinalResultScreen;
import com.velleto.Activities.FolderDiscoveryPopup;
import com.velleto.Activities.ManageApps;
import com.velleto.Activities.TransitionActivity;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.compression2.StashPrefs;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: what the user sees once a compression ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest extends AppTest {
    static final long MB = 1024 * 1024;

    static void storeSizes(String packageName, long apk, long cache, long data) {
        AppInfo app = new AppInfo();
        app.setPackageName(packageName);
        app.setAppName(packageName);
        app.setApkSize(apk);
        app.setCacheSize(cache);
        app.setDataSize(data);
        AppDBHelper.getInstance(app()).insertAppDetails(app);
    }

    /**
     * The next activity started of the given type, created as the system would.
     */
    static <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, nextActivity(type)).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Intent result(String apps, String size, boolean aborted, boolean advanced) {
        return new Intent(app(), FinalResultScreen.class).putExtra("no_of_apps_compressed", apps)
                .putExtra("size_saved", size).putExtra("process_abort", aborted).putExtra("advance_compression", advanced);
    }

    static int[] rowTypes(RecyclerView list) {
        int[] types = new int[list.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) types[i] = list.getAdapter().getItemViewType(i);
        return types;
    }

    static void tap(RecyclerView list, int row, int id) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    @Test
    public void finishedRunShowsTheSavingsAfterTheTransition() throws Exception {
        // A transition screen closed before a run ends hands nothing on.
        Robolectric.buildActivity(TransitionActivity.class, new Intent(app(), TransitionActivity.class)
                .putExtra("no_of_apps_compressed", "1").putExtra("size_saved", "0")).setup().destroy();
        storeSizes("com.example.game", 3 * MB, MB, 2 * MB);
        storeSizes("com.example.maps", 5 * MB, MB, 0);
        AccessibilityAutomation automation = connectAutomation();
        AccessibilityAutomation.setSizeMb(100);
        automation.setPackageLists(new ArrayList<>(Arrays.asList("com.example.game", "com.example.maps")),
                new ArrayList<>(Arrays.asList("Game", "Maps")));
        automation.finishCompression(false, true);
        // The run's end stops the removal timer; with none running, it starts none.
        assertNull(automation.getCompressSession().getTimer());

        TransitionActivity transition = started(TransitionActivity.class);
        assertEquals("2 Apps Compressed", text(transition, R.id.apps_compressed_text));
        assertEquals("12.0 MB Saved", text(transition, R.id.apps_compressed_size_text));
        idle(3000);

        FinalResultScreen result = started(FinalResultScreen.class);
        assertNull(nextActivity(FinalResultScreen.class));
        assertEquals("112.0", text(result, R.id.size_saved_no));
        assertEquals("MB", text(result, R.id.size_saved_unit));
        assertEquals("Apps   - 10.0 MB saved", text(result, R.id.app_size_saved));
        assertEquals("Cache - 2.0 MB saved", text(result, R.id.cache_size_saved));
        assertEquals("RAM   - 100.0 MB saved", text(result, R.id.ram_size_saved));
        assertEquals("2 Apps Compressed", ((android.support.v7.widget.Toolbar) result.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(2, StashPrefs.getInstance(app()).getIntPref("total_app_uninstalled"));
        // Stash card, the compressed apps' hint, rating, share.
        assertTrue(Arrays.equals(new int[]{8, 0, 2, 1}, rowTypes(rows(result))));

        result.onBackPressed();
        assertEquals(AnalysisScreen.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void abortedRunShowsTheAbortAndDropsTheDismissedFeedback() throws Exception {
        // The run before saved more; this run stopped after Game, with Maps still installed.
        StashPrefs.getInstance(app()).setLongPref("total_cache_saved", 64 * MB);
        storeSizes("com.example.game", 3 * MB, MB, MB);
        install("com.example.maps", "Maps", "3.1", 10);
        AccessibilityAutomation automation = connectAutomation();
        AccessibilityAutomation.setSizeMb(10);
        automation.setPackageLists(new ArrayList<>(Arrays.asList("com.example.game", "com.example.maps")),
                new ArrayList<>(Arrays.asList("Game", "Maps")));
        automation.finishCompression(true, false);
        FinalResultScreen result = Robolectric.buildActivity(FinalResultScreen.class,
                result("1", "" + 5 * 1000 * 1000, true, false)).setup().get();
        assertEquals("Process Aborted!", text(result, R.id.apps_compressed_text));
        assertEquals("1 Apps Compressed. 5.0 MB Saved", text(result, R.id.apps_compressed_size_text));
        assertEquals("Cache - 1.0 MB saved", text(result, R.id.cache_size_saved));
        assertEquals("15.0", text(result, R.id.size_saved_no));

        RecyclerView list = rows(result);
        // Hint, stash card, feedback, share; cancelling the feedback leaves one share card.
        assertTrue(Arrays.equals(new int[]{6, 8, 4, 1}, rowTypes(list)));
        tap(list, 2, R.id.cancel);
        assertTrue(Arrays.equals(new int[]{6, 8, 1}, rowTypes(list)));
    }

    @Test
    public void answeredRateCardLeavesABlankRowAboveTheShareCard() throws Exception {
        FinalResultScreen result = Robolectric.buildActivity(FinalResultScreen.class, result("1", "0", false, false)).setup().get();
        tap(rows(result), 2, R.id.positive);
        tap(rows(result), 2, R.id.sure);
        RecyclerView list = rows(result);
        assertTrue(Arrays.equals(new int[]{8, 6, 9, 1}, rowTypes(list)));
        assertEquals(1, list.findViewHolderForAdapterPosition(3).getItemViewType());
    }

    @Test
    public void compressedAppsHintShowsTheTutorialOnlyTheFirstTime() throws Exception {
        FinalResultScreen result = Robolectric.buildActivity(FinalResultScreen.class, result("1", "0", false, true)).setup().get();
        tap(rows(result), 1, R.id.hint_card);
        assertEquals(Intent.CATEGORY_HOME, nextActivity().getCategories().iterator().next());
        assertEquals(1, app().getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts().size());
        idle(700);
        FolderDiscoveryPopup popup = started(FolderDiscoveryPopup.class);
        popup.findViewById(R.id.open_button).performClick();
        assertEquals(ManageApps.class.getName(), nextActivity().getComponent().getClassName());

        result = Robolectric.buildActivity(FinalResultScreen.class, result("1", "0", false, true)).setup().get();
        tap(rows(result), 1, R.id.hint_card);
        assertEquals(ManageApps.class.getName(), nextActivity().getComponent().getClassName());
    }
}

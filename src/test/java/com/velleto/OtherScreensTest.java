package com.velleto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.velleto.Activities.ManageApps;
import com.velleto.Activities.PrivacyPolicy;
import com.velleto.Activities.StashFeedPopup;
import com.velleto.Activities.VelleToUninstallActivity;
import com.velleto.app_services.app_Service;
import com.velleto.compression2.StashPrefs;
import com.velleto.database.AppDBHelper;
import com.velleto.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18 and 19: the uninstall feedback and the app's other screens and services.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTest {

    static List<String> firebaseEvents(String name) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(name + " ")) events.add(item.msg);
        }
        return events;
    }

    @Test
    public void stayingSendsTheReasonsPickedAndTheText() {
        VelleToUninstallActivity feedback = Robolectric.buildActivity(VelleToUninstallActivity.class).setup().get();
        // Opening the screen sends the uninstall marker alone.
        assertTrue(firebaseEvents("uninstall_feedback").get(0).contains("uninstall=true"));

        feedback.findViewById(R.id.data_lost).performClick();
        feedback.findViewById(R.id.app_crashed).performClick();
        feedback.findViewById(R.id.app_crashed).performClick();
        ((TextView) feedback.findViewById(R.id.negative_feedback_editText)).setText("lost my saves");
        feedback.findViewById(R.id.do_not_uninstall).performClick();

        String sent = firebaseEvents("uninstall_feedback").get(1);
        assertTrue(sent, sent.contains("data_lost=true") && sent.contains("app_crashed=false")
                && sent.contains("review=lost my saves") && sent.contains("uninstall=false"));
        assertTrue(feedback.isFinishing());

        VelleToUninstallActivity leaving = Robolectric.buildActivity(VelleToUninstallActivity.class).setup().get();
        leaving.findViewById(R.id.uninstall_stash).performClick();
        assertTrue(leaving.isFinishing());
        assertEquals(3, firebaseEvents("uninstall_feedback").size());
    }

    @Test
    public void privacyPageOpensTheGivenOrTheDefaultPage() {
        Intent terms = new Intent(app(), PrivacyPolicy.class)
                .putExtra("url_parameter", "https://terms.example/").putExtra("title_parameter", "Terms");
        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, terms).setup().get();
        assertEquals("Terms", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        assertEquals("https://terms.example/", nextActivity().getDataString());
        // Recreated from its saved state, as after a rotation, the screen does not open the page again.
        Robolectric.buildActivity(PrivacyPolicy.class, terms).setup(new android.os.Bundle());
        assertNull(nextActivity());
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());

        // Only one of the two extras keeps both defaults.
        PrivacyPolicy fallback = Robolectric.buildActivity(PrivacyPolicy.class, new Intent(app(), PrivacyPolicy.class)
                .putExtra("title_parameter", "Terms")).setup().get();
        assertEquals("Privacy", ((TextView) fallback.findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void stashBubbleTurnsOffAfterFourPresses() throws Exception {
        for (int press = 1; press <= 5; press++) {
            assertFalse(StashPrefs.getInstance(app()).getBooleanPrefOrFalse("global_turnoff_bubble_permanent"));
            StashFeedPopup popup = Robolectric.buildActivity(StashFeedPopup.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
            idle(100);
            assertTrue(popup.isFinishing());
        }
        assertTrue(StashPrefs.getInstance(app()).getBooleanPrefOrFalse("global_turnoff_bubble_permanent"));
    }

    @Test
    public void playStorePopupOpensManageApps() {
        popup_bottom_play_store popup = Robolectric.buildActivity(popup_bottom_play_store.class, new Intent(app(), popup_bottom_play_store.class)
                .putExtra("name", "Game").putExtra("packageName", "com.example.game")).setup().get();
        popup.findViewById(R.id.SaveButton).performClick();
        assertEquals(ManageApps.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    static String image(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static int gridCount(Activity screen) {
        return ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    @Test
    public void imageGridsShowTheFilesNamedInTheirExtras() throws Exception {
        ArrayList<String> images = new ArrayList<>(Arrays.asList(image("a.png"), image("b.png")));
        assertEquals(2, gridCount(Robolectric.buildActivity(SpellCheckActivity.class,
                new Intent().putStringArrayListExtra("useless", images)).setup().get()));
        assertEquals(2, gridCount(Robolectric.buildActivity(SpellCheckActivityUseless.class,
                new Intent().putStringArrayListExtra("usefull", images)).setup().get()));
    }

    @Test
    public void threadCheckShowsItsProgressDialog() {
        Robolectric.buildActivity(thread_check.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appServiceRecordsTheMediaFilesOnce() throws Exception {
        File folder = new File(StoragePaths.whatsappPath, "WhatsApp Images");
        folder.mkdirs();
        new File(folder, "IMG-1.jpg").createNewFile();
        Intent start = new Intent(app(), app_Service.class).putExtra("no_of_folders", "6");
        for (int run = 0; run < 2; run++) {
            app_Service service = Robolectric.buildService(app_Service.class, start).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
        assertEquals(1, AppDBHelper.getInstance(app()).getImages().size());
    }
}

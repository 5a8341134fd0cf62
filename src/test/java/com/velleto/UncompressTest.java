package com.velleto;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velleto.Activities.ManageApps;
import com.velleto.AppShortcut.ShortCutFolder_Launcher;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.accessibility.AccessibilityCommunicatorReactivateNew;
import com.velleto.accessibility.AccessibilityCommunicator_REACTIVATE;
import com.velleto.compression.DecompressionOverlay;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10, 11 and 12: the shortcut folder, uncompressing an app from it, and manage apps.
 */
@RunWith(RobolectricTestRunner.class)
public class UncompressTest extends AppTest {

    /**
     * A compressed app as a run leaves it: its row with the given status and its backup, a real
     * APK, in the stash folder.
     */
    static File compressed(String packageName, String label, int status) throws Exception {
        storeApp(packageName, label, 3_000_000, status);
        new ApkGeneratorThread(app(), 0, packageName, label, 0).run();
        File backup = new File(CompressionTest.stashFolder(), packageName + ".stash");
        Files.copy(new File(StoragePaths.unzippedPath, "hcjb1.apk").toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return backup;
    }

    /**
     * The folder as the launcher opens it, once its background load has listed the apps.
     */
    static ShortCutFolder_Launcher openFolder() throws Exception {
        ShortCutFolder_Launcher folder = Robolectric.buildActivity(ShortCutFolder_Launcher.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        waitFor(() -> ((RecyclerView) folder.findViewById(R.id.recycler_view)).getAdapter());
        return folder;
    }

    /**
     * The first row's shortcut card, tapped, stays created through a full refresh of the list.
     */
    static void shortcutCardStaysCreated(android.app.Activity screen) {
        RecyclerView list = rows(screen);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.create_shortcut_button).performClick();
        list.getAdapter().notifyDataSetChanged();
        View card = rows(screen).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.shortcut_created).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.shortcut_not_created).getVisibility());
    }

    static void grantPermissions() throws Exception {
        connectAutomation();
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @Test
    public void folderShowsBothKindsAndTapsUncompressThem() throws Exception {
        grantPermissions();
        compressed("com.example.notes", "Notes", 0);
        compressed("com.example.game", "Game", 1);
        install("com.example.game", "Game", "1.stash", 10);
        // Chess' backup is gone.
        storeApp("com.example.chess", "Chess", 3_000_000, 1);
        ShortCutFolder_Launcher folder = openFolder();

        // Header, spacer, the quick one, divider, the advanced ones, footer.
        RecyclerView list = rows(folder);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("3", ((TextView) folder.findViewById(R.id.textView12)).getText().toString());
        assertEquals("Notes", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.country_name)).getText().toString());
        assertEquals("Chess", ((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.country_name)).getText().toString());
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.card_item).performClick();
        Robolectric.buildActivity(reactivate_Activity.class, nextActivity()).setup();
        assertEquals("market://details?id=com.example.chess", nextActivity().getDataString());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_item).performClick();
        Intent quick = nextActivity();
        assertEquals("shortcut", quick.getStringExtra("type"));
        assertEquals("com.example.notes.stash", quick.getStringExtra("source"));
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.card_item).performClick();
        Intent advanced = nextActivity();
        assertEquals("dummy", advanced.getStringExtra("type"));
        assertEquals("new_dummy", advanced.getStringExtra("process_type"));
        assertEquals(new File(CompressionTest.stashFolder(), "com.example.game.stash").getPath(), advanced.getStringExtra("app_location"));
        shortcutCardStaysCreated(folder);
    }

    @Test
    public void reloadingFolderKeepsItsRowsUntilTheNewOnesAreReady() throws Exception {
        compressed("com.example.notes", "Notes", 0);
        org.robolectric.android.controller.ActivityController<ShortCutFolder_Launcher> controller =
                Robolectric.buildActivity(ShortCutFolder_Launcher.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter());
        assertEquals(5, rows(controller.get()).getAdapter().getItemCount());
        // Coming back to the folder reloads it in the background.
        controller.pause().resume();
        assertEquals(5, rows(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void emptyFolderOffersAScan() throws Exception {
        ShortCutFolder_Launcher folder = Robolectric.buildActivity(ShortCutFolder_Launcher.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        waitFor(() -> folder.findViewById(R.id.no_apps_found_shortcut).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.no_apps_found_shortcut).getVisibility());
        assertEquals(View.GONE, folder.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void convertingQuickAppsInstallsTheirDummyApps() throws Exception {
        grantPermissions();
        String[][] apps = {{"com.example.notes", "Notes"}, {"com.example.radio", "Radio"}};
        for (String[] app : apps) compressed(app[0], app[1], 0);
        ShortCutFolder_Launcher folder = openFolder();
        folder.onConfirm(true);
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.textView281).performClick();
        Intent service = nextService(AccessibilityCommunicator.class);
        assertEquals(java.util.Arrays.asList("com.example.notes", "com.example.radio"), service.getStringArrayListExtra("compressList"));
        assertEquals("multiple_app", service.getStringExtra("state"));

        Robolectric.buildService(AccessibilityCommunicator.class, service).create().startCommand(0, 1);
        for (String[] app : apps) {
            Intent installer = waitFor(() -> nextActivity(Intent.ACTION_VIEW));
            assertEquals("application/vnd.android.package-archive", installer.getType());
            CompressionTest.showDialog(AccessibilityAutomation.getInstance(), "Install");
            install(app[0], app[1], "1.stash", 10);
            new YourReceiver().onReceive(app(), CompressionTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, app[0]));
            idle(100);
        }
        assertEquals(2, AppDBHelper.getInstance(app()).getCompressedApps().size());
        // Header, spacer, divider, the two advanced ones, footer.
        RecyclerView list = rows(openFolder());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Radio", ((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.country_name)).getText().toString());
    }

    /**
     * A tap on a compressed app, as the folder sends it, up to the service that uncompresses it.
     */
    static Intent tapToUncompress(Intent tap) {
        Robolectric.buildActivity(reactivate_Activity.class, tap).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().contains("Reactivate")
                && !service.getComponent().getClassName().contains("REACTIVATE")) {
            service = shadowOf(app()).getNextStartedService();
        }
        return service;
    }

    @Test
    public void quickAppIsInstalledFromItsBackup() throws Exception {
        grantPermissions();
        File backup = compressed("com.example.notes", "Notes", 0);
        AppDBHelper.getInstance(app()).insertShortcut("Notes", "com.example.notes", 3_000_000);
        UtilityMethods.getInstance().addToJson("com.example.notes", 3_000_000, 0, 0);
        Intent service = tapToUncompress(new Intent(app(), reactivate_Activity.class)
                .putExtra("app_location", backup.getPath()).putExtra("source", "com.example.notes.stash")
                .putExtra("type", "shortcut").putExtra("confirm_popup", false));
        assertEquals(AccessibilityCommunicator_REACTIVATE.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(AccessibilityCommunicator_REACTIVATE.class, service).create().startCommand(0, 1);
        assertEquals("Uncompressing Notes", ((TextView) overlayWith(R.id.app_name)).getText().toString());
        idle(1500);
        Intent installation = nextActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installation.getType());

        CompressionTest.showDialog(AccessibilityAutomation.getInstance(), "Install");
        reinstall("com.example.notes", "Notes");
        new YourReceiver().onReceive(app(), CompressionTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes"));
        idle(100);
        assertEquals("com.example.notes.Main", nextActivity(Intent.ACTION_MAIN).getComponent().getClassName());
        assertFalse(backup.exists());
        assertTrue(AppDBHelper.getInstance(app()).getShortcuts().isEmpty());
        assertFalse(CompressionTest.residual().contains("com.example.notes"));
        assertEquals(View.VISIBLE, overlayWith(R.id.optimize_btn).getVisibility());
        overlayWith(R.id.optimize_btn).performClick();
        idle(100);
        assertEquals(null, overlayWith(R.id.optimize_btn));
    }

    @Test
    public void anAppWithoutItsBackupIsOfferedFromTheStore() throws Exception {
        grantPermissions();
        // Neither installed nor backed up: the popup still asks, then the store opens.
        Robolectric.buildActivity(reactivate_Activity.class, new Intent(app(), reactivate_Activity.class)
                .putExtra("app_location", "/gone.stash").putExtra("source", "com.example.gone.stash")).setup();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.uncompress).performClick();
        assertEquals("market://details?id=com.example.gone", nextActivity(Intent.ACTION_VIEW).getDataString());

        // A tap without a source stands for the app itself.
        Robolectric.buildActivity(reactivate_Activity.class, new Intent(app(), reactivate_Activity.class)
                .putExtra("app_location", "/gone.stash").putExtra("confirm_popup", false)).setup();
        assertEquals("market://details?id=com.velleto", nextActivity(Intent.ACTION_VIEW).getDataString());
    }

    private static void appBack() throws Exception {
        android.support.v4.content.LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent("com.times.accessibilityREACTIVATE1").putExtra("packageName_of_apps_uninstalled", "com.example.notes"));
        idle(100);
    }

    @Test
    public void theUncompressingOverlayStopsListeningOnceItsRunEnds() throws Exception {
        AccessibilityAutomation automation = connectAutomation();
        // A run that timed out takes no later app's return for its own.
        new DecompressionOverlay("com.example.notes.stash", automation, app()).start();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        appBack();
        assertNull(shadowOf(app()).getNextStoppedService());

        // The user turns the service off before the app is back: the run still ends.
        new DecompressionOverlay("com.example.notes.stash", automation, app()).start();
        java.lang.reflect.Field instance = AccessibilityAutomation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        appBack();
        assertEquals(AccessibilityCommunicator_REACTIVATE.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * The reinstalled app, with the launcher activity it opens with.
     */
    static void reinstall(String packageName, String label) throws Exception {
        install(packageName, label, "2.0", 100);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = packageName;
        main.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), main);
    }

    @Test
    public void dummyIsUninstalledThenTheAppInstalledInTheBackground() throws Exception {
        grantPermissions();
        File backup = compressed("com.example.game", "Game", 1);
        install("com.example.game", "Game", "1.stash", 10);
        Intent service = tapToUncompress(new Intent(app(), reactivate_Activity.class)
                .putExtra("app_location", backup.getPath()).putExtra("source", "com.example.game")
                .putExtra("type", "dummy").putExtra("process_type", "new_dummy").putExtra("confirm_popup", false));
        assertEquals(AccessibilityCommunicatorReactivateNew.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(AccessibilityCommunicatorReactivateNew.class, service).create().startCommand(0, 1);
        idle(1500);
        assertEquals("package:com.example.game", nextActivity(Intent.ACTION_DELETE).getDataString());
        // The user leaves the overlay; a notification tells of the progress.
        overlayWith(R.id.doinbkg_btn).performClick();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertEquals("Uncompressing", shadowOf(notifications).getNotification(69).tickerText.toString());

        shadowOf(app().getPackageManager()).removePackage("com.example.game");
        new YourReceiver().onReceive(app(), CompressionTest.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game"));
        idle(100);
        assertEquals("application/vnd.android.package-archive", nextActivity(Intent.ACTION_VIEW).getType());
        reinstall("com.example.game", "Game");
        new YourReceiver().onReceive(app(), CompressionTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game"));
        idle(100);
        assertFalse(backup.exists());
        assertEquals(-1, AppDBHelper.getInstance(app()).getAllAppDetails().get(0).getCompressedStatus());
        // The progress gives way to the finished app's notification.
        assertEquals("App Uncompressed", shadowOf(notifications).getNotification(69).tickerText.toString());
    }

    @Test
    public void manageAppsListsArchivesAndConvertsTheUninstalledOnes() throws Exception {
        grantPermissions();
        compressed("com.example.notes", "Notes", 0);
        compressed("com.example.game", "Game", 1);
        install("com.example.game", "Game", "1.stash", 10);
        org.robolectric.android.controller.ActivityController<ManageApps> controller =
                Robolectric.buildActivity(ManageApps.class).setup();
        ManageApps manage = controller.get();

        // Header, spacer, the uninstalled one, divider, the installed one, footer.
        RecyclerView list = rows(manage);
        assertEquals(6, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_item).performClick();
        assertEquals("com.example.notes.stash", nextActivity().getStringExtra("source"));

        manage.onConfirm(true);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textView281).performClick();
        Intent service = nextService(AccessibilityCommunicator.class);
        assertEquals(java.util.Arrays.asList("com.example.notes"), service.getStringArrayListExtra("compressList"));
        shortcutCardStaysCreated(manage);

        // A second start listens once, and a closed screen not at all.
        manage.onConfirm(true);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textView281).performClick();
        android.support.v4.content.LocalBroadcastManager broadcasts = android.support.v4.content.LocalBroadcastManager.getInstance(app());
        broadcasts.sendBroadcastSync(new Intent("com.times.convertToAdvance").putExtra("get_packagename", "com.example.notes"));
        assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("shortcutfile").size());
        controller.pause().stop().destroy();
        assertFalse(broadcasts.sendBroadcast(new Intent(AccessibilityAutomation.broadcastAction)));
    }

    @Test
    public void manageAppsWithoutAStashFolderShowsTheEmptyState() throws Exception {
        ManageApps manage = Robolectric.buildActivity(ManageApps.class).setup().get();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.no_apps_found_shortcut).getVisibility());
    }
}

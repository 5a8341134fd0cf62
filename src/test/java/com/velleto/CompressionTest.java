package com.velleto;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.velleto.Activities.TransitionActivity;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.accessibility.AccessibilityCommunicator_ShortCut;
import com.velleto.accessibility.UninstallRetryWatcher;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.storage.StoragePaths;
import com.velleto.uninstall.activities.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6, 7, 8 and 13: compressing apps, with the device's dialogs and package broadcasts played
 * by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressionTest extends AppTest {

    static File stashFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), ".Stash/db");
        folder.mkdirs();
        return folder;
    }

    /**
     * The system's dialog with its confirming button, as the accessibility service sees it.
     */
    static void showDialog(AccessibilityAutomation automation, String button) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(button);
        node.setClickable(true);
        node.setEnabled(true);
        root.setEnabled(true);
        ((ShadowAccessibilityNodeInfo) org.robolectric.shadow.api.Shadow.extract(root)).addChild(node);
        shadowOf(automation).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.google.android.packageinstaller");
        automation.onAccessibilityEvent(event);
        pressed = ((ShadowAccessibilityNodeInfo) org.robolectric.shadow.api.Shadow.extract(node)).getPerformedActions();
    }

    static java.util.List<Integer> pressed;

    static Intent packageBroadcast(String action, String packageName) {
        return new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_UID, 10100);
    }

    @Test
    public void advancedCompressionBacksUpUninstallsAndInstallsTheDummyApp() throws Exception {
        String[][] apps = {{"com.example.game", "Game"}, {"com.example.maps", "Maps"}};
        for (String[] app : apps) {
            install(app[0], app[1], "2.0", 4096);
            storeApp(app[0], app[1], 8_000_000, -1);
        }
        stashFolder();
        AccessibilityAutomation automation = connectAutomation();
        Intent start = new Intent(app(), AccessibilityCommunicator.class)
                .putStringArrayListExtra("compressList", new ArrayList<>(Arrays.asList("com.example.game", "com.example.maps")))
                .putStringArrayListExtra("compressName", new ArrayList<>(Arrays.asList("Game", "Maps")))
                .putExtra("state", "multiple_app");
        Robolectric.buildService(AccessibilityCommunicator.class, start).create().startCommand(0, 1);
        for (String[] app : apps) {
            assertEquals("package:" + app[0], nextUninstall().getDataString());
            assertTrue(new File(stashFolder(), app[0] + ".stash").exists());
            assertEquals("Compressing " + app[1], ((TextView) overlayWith(R.id.app_name)).getText().toString());
            removeAndInstallDummy(automation, app[0], app[1]);
        }
        Intent transition = waitFor(() -> nextActivity(TransitionActivity.class));
        assertEquals("2", transition.getStringExtra("no_of_apps_compressed"));
        assertTrue(Long.parseLong(transition.getStringExtra("size_saved")) > 0);
        assertTrue(transition.getBooleanExtra("advance_compression", false));
        assertEquals("Maps Compressed", ((TextView) overlayWith(R.id.app_name)).getText().toString());
        assertTrue(AppDBHelper.getInstance(app()).isAppCompressed("Game"));
        assertTrue(residual().contains("com.example.game"));
    }

    @Test
    public void anAppWhoseBackupFailsStaysInstalled() throws Exception {
        for (String[] app : new String[][]{{"com.example.game", "Game"}, {"com.example.maps", "Maps"}}) {
            install(app[0], app[1], "2.0", 4096);
            storeApp(app[0], app[1], 8_000_000, -1);
        }
        // Game's APK can't be read, so it gets no backup.
        new File(app().getCacheDir(), "com.example.game.apk").delete();
        stashFolder();
        connectAutomation();
        Robolectric.buildService(AccessibilityCommunicator.class, new Intent(app(), AccessibilityCommunicator.class)
                .putStringArrayListExtra("compressList", new ArrayList<>(Arrays.asList("com.example.game", "com.example.maps")))
                .putStringArrayListExtra("compressName", new ArrayList<>(Arrays.asList("Game", "Maps")))
                .putExtra("state", "multiple_app")).create().startCommand(0, 1);
        assertEquals("package:com.example.maps", nextUninstall().getDataString());
        assertFalse(new File(stashFolder(), "com.example.game.stash").exists());
    }

    /**
     * The next uninstall dialog asked for, once the run's background work has come to it.
     */
    static Intent nextUninstall() throws Exception {
        return waitFor(() -> nextActivity(Intent.ACTION_DELETE));
    }

    /**
     * The device's part in one app's advanced compression: the removal confirmed, then the dummy
     * app's install.
     */
    static void removeAndInstallDummy(AccessibilityAutomation automation, String packageName, String label) throws Exception {
        showDialog(automation, "OK");
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), pressed);
        shadowOf(app().getPackageManager()).removePackage(packageName);
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, packageName));
        assertEquals("application/vnd.android.package-archive", waitFor(() -> nextActivity(Intent.ACTION_VIEW)).getType());
        showDialog(automation, "Install");
        install(packageName, label, "1.stash", 10);
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_ADDED, packageName));
        idle(100);
    }

    static String residual() throws Exception {
        return new String(Files.readAllBytes(new File(StoragePaths.residualJsonPath).toPath()));
    }

    @Test
    public void quickCompressionUninstallsAndLeavesAShortcut() throws Exception {
        install("com.example.maps", "Maps", "3.1", 4096);
        install("com.example.game", "Game", "2.0", 4096);
        storeApp("com.example.game", "Game", 8_000_000, -1);
        new File(StoragePaths.residualJsonPath).getParentFile().mkdirs();
        AccessibilityAutomation automation = connectAutomation();
        Intent start = new Intent(app(), AccessibilityCommunicator_ShortCut.class)
                .putStringArrayListExtra("compressList", new ArrayList<>(Arrays.asList("com.example.maps", "com.example.game")))
                .putStringArrayListExtra("compressName", new ArrayList<>(Arrays.asList("Maps", "Game")))
                .putExtra("state", "shortcut_app");
        Robolectric.buildService(AccessibilityCommunicator_ShortCut.class, start).create().startCommand(0, 1);
        // The user cancels Maps' dialogs until the retries give up; the run goes on to Game.
        assertEquals("package:com.example.maps", nextActivity().getDataString());
        idle(28_100);
        Intent uninstall = nextActivity();
        while (uninstall.getDataString().contains("maps")) uninstall = nextActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.game", uninstall.getDataString());
        assertTrue(new File(stashFolder(), "com.example.game.stash").exists());

        showDialog(automation, "OK");
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), pressed);
        shadowOf(app().getPackageManager()).removePackage("com.example.game");
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game"));
        idle(100);

        assertTrue(AppDBHelper.getInstance(app()).getShortcuts().stream().anyMatch(a -> "com.example.game".equals(a.getPackageName())));
        assertTrue(residual().contains("com.example.game"));
        assertEquals(1, app().getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        Intent transition = nextActivity(TransitionActivity.class);
        assertEquals("1", transition.getStringExtra("no_of_apps_compressed"));
        assertFalse(transition.getBooleanExtra("advance_compression", true));
    }

    @Test
    public void automationPressesTheDialogsOnlyWhileReadingIsAllowed() throws Exception {
        // The settings were opened before the service ran; connecting returns from them.
        AccessibilityAutomation.armBackPress();
        AccessibilityAutomation automation = connectAutomation();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(automation).getGlobalActionsPerformed());

        automation.setExtractorEnabled(true);
        showDialog(automation, "Uninstall");
        assertTrue(pressed.isEmpty());
        automation.setReadingAllowed(true);
        showDialog(automation, "Uninstall");
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), pressed);
        showDialog(automation, "Cancel");
        assertTrue(pressed.isEmpty());
    }

    static final List<Intent> received = new ArrayList<>();

    static void listen(String action) {
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void receiverFollowsEachPackageBroadcast() throws Exception {
        received.clear();
        listen("com.times.eventAppRemoved");
        listen("com.times.eventDummyAppRemoved");
        new File(StoragePaths.residualJsonPath).getParentFile().mkdirs();
        AppDBHelper db = AppDBHelper.getInstance(app());

        // A removed app leaves both lists; others are told.
        storeApp("com.example.game", "Game", 1000, 0);
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game"));
        idle(100);
        assertTrue(db.getUncompressedApps().isEmpty());
        assertEquals("com.times.eventAppRemoved", received.get(0).getAction());

        // A removed dummy names the real app.
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.stash"));
        idle(100);
        assertEquals("com.example.game", received.get(1).getStringExtra("package_removed"));

        // An added app is recorded, not yet ranked.
        install("com.example.maps", "Maps", "3.1", 100);
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps"));
        idle(100);
        assertEquals("com.example.maps", db.getAllAppDetails().get(1).getPackageName());
        assertEquals(-1, db.getAllAppDetails().get(1).getCompressedStatus());

        // An added dummy counts its real app in the residual file, once per install.
        install("com.example.chat.stash", "Chat", "1.0", 100);
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chat.stash"));
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chat.stash"));
        assertTrue(residual().contains("\"count\":2"));
        assertTrue(residual().contains("com.example.chat\""));

        // A replaced app is handled as removed, and opens the upgrade window when asked to.
        setRemoteValue("app_upgrade_check", "true");
        new YourReceiver().onReceive(app(), packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.maps"));
        assertEquals(-4, db.getAllAppDetails().get(1).getCompressedStatus());
        assertTrue(UtilityMethods.getRunning());
    }

    static int uninstallDialogs() {
        int count = 0;
        for (Intent next = nextActivity(); next != null; next = nextActivity()) {
            if (Intent.ACTION_DELETE.equals(next.getAction())) count++;
        }
        return count;
    }

    @Test
    public void retryTimersReopenTheUninstallDialogThenGiveUp() throws Exception {
        received.clear();
        listen("com.times.doneApkGenerator");
        listen("com.times.eventAppRemovedShortcut");
        install("com.example.game", "Game", "2.0", 10);
        AccessibilityAutomation automation = connectAutomation();

        // Advanced: two more dialogs 5 s apart, then the run goes on as if removed.
        automation.getCompressSession().startUninstallTimer(true, "com.example.game", false);
        idle(10_100);
        assertEquals(2, uninstallDialogs());
        assertTrue(received.isEmpty());
        idle(5_000);
        assertEquals("UnInstalled", received.get(0).getStringExtra("status"));
        assertEquals(0, uninstallDialogs());

        // Quick: three dialogs 7 s apart, then the removal is announced.
        new UninstallRetryWatcher(app()).retryUninstall("com.example.game");
        idle(14_100);
        assertEquals(3, uninstallDialogs());
        assertEquals(1, received.size());
        idle(7_000);
        assertTrue(received.get(1).getBooleanExtra("get_packagename", false));
    }
}

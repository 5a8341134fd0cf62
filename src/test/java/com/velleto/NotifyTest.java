package com.velleto;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.velleto.Activities.AfterCallActivity;
import com.velleto.Activities.TransitionActivity;
import com.velleto.Activities.Scanning;
import com.velleto.Receiver.CallReceiver;
import com.velleto.Receiver.InstallReferrerReceiver;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.alarms.AlarmScheduler;
import com.velleto.compression2.StashPrefs;
import com.velleto.database.AppDBHelper;
import com.velleto.models.AppDetails;
import com.velleto.notifications.NotificationHelper;
import com.velleto.notifications.NotificationService;
import com.velleto.notifications.global.FirebaseInstanceService;
import com.velleto.notifications.global.MessageForeground;
import com.velleto.services.DayCountService;
import com.velleto.services.RecommendationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 to 17: scheduled notifications, calls, pushed messages and the install referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest extends AppTest {

    static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static <T extends Service> T run(Class<T> service, Intent intent) throws Exception {
        assertNotNull(intent);
        T started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        idle(2000);
        return started;
    }

    @Test
    public void eachAlarmStartsItsService() throws Exception {
        AlarmScheduler scheduler = new AlarmScheduler(app());
        scheduler.scheduleStashCheck();
        scheduler.scheduleDailyAnalytics();
        scheduler.scheduleDayCount();
        scheduler.scheduleRemoveUncompressNotification();
        List<String> started = new ArrayList<>();
        Intent dayCount = null, removeUncompress = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            started.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("type"));
            if (intent.getComponent().getClassName().equals(DayCountService.class.getName())) dayCount = intent;
            if ("remove_uncompress".equals(intent.getStringExtra("type"))) removeUncompress = intent;
        }
        assertTrue(started.containsAll(Arrays.asList(".notifications.NotificationService not_compress_within_five",
                ".services.RecommendationService null", ".services.DayCountService null",
                ".notifications.NotificationService remove_uncompress")));

        run(DayCountService.class, dayCount);
        assertEquals(2, StashPrefs.getInstance(app()).incrementDayCount());

        // An uncompress left running is cleared an hour later.
        NotificationHelper.getInstance(app()).showUncompressingNotification(app(), "com.example.game");
        StashPrefs.getInstance(app()).setInstalledAppTracker("com.example.game");
        run(NotificationService.class, removeUncompress);
        waitFor(() -> StashPrefs.getInstance(app()).getInstalledAppTracker() == null);
        assertNull(shadowOf(notifications()).getNotification(69));
        assertNull(StashPrefs.getInstance(app()).getInstalledAppTracker());
    }

    @Test
    public void stashCheckOffersTheTopAppsAwayFromTheApp() throws Exception {
        for (String name : new String[]{"game", "maps", "chat"}) {
            install("com.example." + name, name, "1.0", 1000);
            storeApp("com.example." + name, name, 5_000_000, -1);
        }
        connectAutomation();
        AccessibilityAutomation.getInstance().setReadingAllowed(false);
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Arrays.asList(launcher));

        new AlarmScheduler(app()).scheduleStashCheck();
        Intent alarm = shadowOf(shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        // The first check after installing is skipped; the next one ranks the apps and notifies.
        for (int check = 0; check < 2; check++) {
            run(NotificationService.class, alarm);
            RecommendationService ranking = run(RecommendationService.class, waitFor(() -> nextService(RecommendationService.class)));
            waitFor(() -> shadowOf(ranking).isStoppedBySelf());
            // Its last broadcast reaches the check's receiver.
            idle(100);
        }
        assertEquals(3, AppDBHelper.getInstance(app()).getTopFiveApps().size());

        Intent opened = tap(shadowOf(notifications()).getNotification(0));
        assertEquals(OuterUninstallerLayout.class.getName(), opened.getComponent().getClassName());
        OuterUninstallerLayout top = Robolectric.buildActivity(OuterUninstallerLayout.class, opened).setup().get();
        // A second tap selects the same three apps, not six.
        top.findViewById(R.id.do_not_uninstall).performClick();
        top.findViewById(R.id.do_not_uninstall).performClick();
        nextService(AccessibilityCommunicator.class);
        Intent compression = nextService(AccessibilityCommunicator.class);
        assertEquals("multi_outer", compression.getStringExtra("state"));
        assertEquals(3, compression.getStringArrayListExtra("compressList").size());
    }

    @Test
    public void lostAppNotificationAsksForTheServiceThenOffersAScan() throws Exception {
        storeApp("com.example.game", "game", 5_000_000, -1);
        new YourReceiver().onReceive(app(), CompressionTest.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game"));
        Intent opened = tap(shadowOf(notifications()).getNotification(0));
        TakeAccessibilityfromNoti ask = Robolectric.buildActivity(TakeAccessibilityfromNoti.class, opened).setup().get();
        assertEquals(55, shadowOf(ask).getNextStartedActivityForResult().requestCode);

        connectAutomation();
        shadowOf(ask).receiveResult(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS), 0, null);
        Intent gained = nextActivity();
        YouJustLostAnApp_POPUP_gained popup = Robolectric.buildActivity(YouJustLostAnApp_POPUP_gained.class, gained).setup().get();
        popup.findViewById(R.id.textView11).performClick();
        assertEquals(Scanning.class.getName(), nextActivity().getComponent().getClassName());
    }

    static void callState(String state) {
        new CallReceiver().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void callDuringACompressionPausesItAndContinueResumesItOnce() throws Exception {
        String[][] apps = {{"com.example.golf", "Golf"}, {"com.example.hotel", "Hotel"}, {"com.example.india", "India"}};
        ArrayList<String> packages = new ArrayList<>(), names = new ArrayList<>();
        for (String[] app : apps) {
            install(app[0], app[1], "2.0", 4096);
            storeApp(app[0], app[1], 5_000_000, -1);
            packages.add(app[0]);
            names.add(app[1]);
        }
        CompressionTest.stashFolder();
        AccessibilityAutomation automation = connectAutomation();
        Robolectric.buildService(AccessibilityCommunicator.class, new Intent(app(), AccessibilityCommunicator.class)
                .putStringArrayListExtra("compressList", packages).putStringArrayListExtra("compressName", names)
                .putExtra("state", "multiple_app")).create().startCommand(0, 1);
        CompressionTest.nextUninstall();
        CompressionTest.removeAndInstallDummy(automation, "com.example.golf", "Golf");
        assertEquals("package:com.example.hotel", CompressionTest.nextUninstall().getDataString());

        // The phone rings while Hotel's removal is asked: the run stops, Hotel and India kept.
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        idle(100);
        assertFalse(AccessibilityAutomation.isCompressing());
        assertFalse(AccessibilityAutomation.isReadingAllowed());
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        run(AccessibilityCommunicator.class, nextService(AccessibilityCommunicator.class));
        AfterCallActivity screen = Robolectric.buildActivity(AfterCallActivity.class, nextActivity(AfterCallActivity.class)).setup().get();
        assertEquals("2 Apps", ((TextView) screen.findViewById(R.id.remaining_uncompressed)).getText().toString());
        overlayWith(R.id.optimize_btn).performClick();

        screen.findViewById(R.id.continue_process).performClick();
        run(AccessibilityCommunicator.class, nextService(AccessibilityCommunicator.class));
        // Hotel, cut off by the call, then India are each asked for once; one overlay shows the
        // run. The latest dialog comes first.
        assertEquals("package:com.example.india", CompressionTest.nextUninstall().getDataString());
        assertEquals("package:com.example.hotel", nextActivity(Intent.ACTION_DELETE).getDataString());
        assertNull(nextActivity(Intent.ACTION_DELETE));
        int overlays = 0;
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
            TextView name = WindowManagerGlobal.getInstance().getRootView(window).findViewById(R.id.app_name);
            if (name != null && name.getText().toString().startsWith("Compressing")) overlays++;
        }
        assertEquals(1, overlays);
        CompressionTest.removeAndInstallDummy(automation, "com.example.hotel", "Hotel");
        CompressionTest.removeAndInstallDummy(automation, "com.example.india", "India");
        assertEquals("2", waitFor(() -> nextActivity(TransitionActivity.class)).getStringExtra("no_of_apps_compressed"));
    }

    @Test
    public void newCallClosesTheAfterCallScreen() throws Exception {
        // With no run going and none stopped, the end of a call opens no screen.
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        run(AccessibilityCommunicator.class, nextService(AccessibilityCommunicator.class));
        assertNull(nextActivity(AfterCallActivity.class));

        for (String pkg : new String[]{"com.example.hotel", "com.example.india"}) {
            AppDetails remaining = new AppDetails();
            remaining.setAppName(pkg);
            remaining.setPackageName(pkg);
            remaining.setFolder("");
            remaining.setInstallStatus("0");
            remaining.setUninstallStatus("0");
            AppDBHelper.getInstance(app()).insertCompressedApp(remaining);
        }
        ActivityController<AfterCallActivity> shown = Robolectric.buildActivity(AfterCallActivity.class).setup();
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        idle(100);
        assertTrue(shown.get().isFinishing());
        shown.destroy();
        // The stopped run's apps stay stored, so the end of this call offers them again.
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        run(AccessibilityCommunicator.class, nextService(AccessibilityCommunicator.class));
        Intent offered = nextActivity(AfterCallActivity.class);
        assertNotNull(offered);
        AfterCallActivity screen = Robolectric.buildActivity(AfterCallActivity.class, offered).setup().get();
        assertEquals("2 Apps", ((TextView) screen.findViewById(R.id.remaining_uncompressed)).getText().toString());
    }

    @Test
    public void pushedMessageBecomesANotificationThatOpensTheSplash() throws Exception {
        run(MessageForeground.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Free up space"));
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Free up space", shadowOf(notification).getContentText().toString());
        assertEquals(Splash_Screen.class.getName(), tap(notification).getComponent().getClassName());

        run(FirebaseInstanceService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        assertEquals(1, ShadowLog.getLogsForTag("global").size());
    }

    @Test
    public void installReferrerIsStored() {
        new InstallReferrerReceiver().onReceive(app(), new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        assertEquals("utm_source=ad", StashPrefs.getInstance(app()).getStringPref("campaign_source"));
    }
}

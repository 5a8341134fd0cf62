package com.velleto;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: singletons reset between tests, installed apps made for a test, and
 * running the main looper while background work completes.
 */
public abstract class AppTest {
    private static final String[][] singletons = {
            {"com.velleto.compression2.StashPrefs", "instance"},
            {"com.velleto.database.AppDBHelper", "instance"},
            {"com.velleto.database.StashDatabaseHelper", "instance"},
            {"com.velleto.notifications.NotificationHelper", "instance"},
            {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"},
            {"com.velleto.accessibility.AccessibilityAutomation", "instance"},
            {"com.velleto.accessibility.AccessibilityAutomation", "readingAllowed"},
            {"com.velleto.accessibility.AccessibilityAutomation", "backPressArmed"},
            {"com.velleto.accessibility.AccessibilityAutomation", "installing"},
            {"com.velleto.compression2.UtilityMethods", "running"},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
    };

    @Before
    public void resetSingletons() throws Exception {
        // App's crash handler ends the process; a test reports the exception instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Frames follow the clock: the overlays' endless animations draw one frame per 15 ms
        // instead of running on, and moving the clock, until the looper is idle.
        ShadowChoreographer.setPaused(true);
        // One storage folder for every test, as a device keeps it: StoragePaths reads it once.
        File external = new File("target/external").getAbsoluteFile();
        deleteTree(external);
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /**
     * The app's polling threads take their overlays down seconds later, in real time; a window
     * left open would then be closed inside the next test.
     */
    @After
    public void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper for the given time, letting background threads post their results.
     */
    protected static void idle(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * Runs the main looper, its clock about as fast as real time, until the app's background
     * threads have given the result, for at most ten seconds of real time; the result, or null or
     * false if none came.
     */
    protected static <T> T waitFor(Callable<T> result) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        T value = result.call();
        while ((value == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            value = result.call();
        }
        return value;
    }

    /**
     * Installs an app with an APK file of the given size.
     */
    protected static PackageInfo install(String packageName, String label, String versionName, int apkBytes) throws Exception {
        File apk = new File(app().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkBytes]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * A value fetched from remote config, as the server would deliver it.
     */
    @SuppressWarnings("unchecked")
    protected static void setRemoteValue(String key, String value) throws Exception {
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /**
     * Stores an app in the AppDetails table.
     */
    protected static void storeApp(String packageName, String name, long dataSize, int status) {
        AppInfo app = new AppInfo();
        app.setPackageName(packageName);
        app.setAppName(name);
        app.setDataSize(dataSize);
        app.setCompressedStatus(status);
        AppDBHelper.getInstance(app()).insertAppDetails(app);
    }

    /**
     * Turns the accessibility service on, as the user does in the settings.
     */
    protected static AccessibilityAutomation connectAutomation() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + AccessibilityAutomation.class.getName());
        AccessibilityAutomation automation = Robolectric.setupService(AccessibilityAutomation.class);
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(automation);
        return automation;
    }

    protected static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The next started activity with the given action, the ones before it skipped.
     */
    protected static Intent nextActivity(String action) {
        Intent next = nextActivity();
        while (next != null && !action.equals(next.getAction())) next = nextActivity();
        return next;
    }

    /**
     * The next started activity of the given class, the ones before it skipped.
     */
    protected static Intent nextActivity(Class<?> type) {
        Intent next = nextActivity();
        while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
            next = nextActivity();
        }
        return next;
    }

    /**
     * The next started service of the given class, the ones before it skipped.
     */
    protected static Intent nextService(Class<?> type) {
        Intent next = shadowOf(app()).getNextStartedService();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app()).getNextStartedService();
        }
        return next;
    }

    /**
     * The overlay window that holds the given view, if one is shown.
     */
    protected static View overlayWith(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The screen's recycler_view, measured and laid out so that its rows exist.
     */
    protected static RecyclerView rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }
}

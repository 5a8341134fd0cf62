package com.velleto;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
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
    };

    @Before
    public void resetSingletons() throws Exception {
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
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

    protected static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }
}

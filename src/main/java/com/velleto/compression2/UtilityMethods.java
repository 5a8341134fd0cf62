package com.velleto.compression2;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.util.Log;
import android.util.TypedValue;

import com.velleto.AppShortcut.ShortCutFolder_Launcher;
import com.velleto.R;
import com.velleto.RemoteConfigHelper;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.database.AppDBHelper;
import com.velleto.reactivate_Activity;
import com.velleto.storage.StoragePaths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helpers shared by the screens and services: package and permission checks, size text,
 * residual.json upkeep, installs and the compression broadcasts.
 */
public class UtilityMethods {
    private static final String logTag = "UtilityMethods";
    private static UtilityMethods instance;
    /**
     * True while an app update is being installed (YourReceiver's upgrade window).
     */
    private static boolean running;

    public static synchronized UtilityMethods getInstance() {
        if (instance == null) {
            instance = new UtilityMethods();
        }
        return instance;
    }

    public static boolean getRunning() {
        return running;
    }

    public static void setRunning(boolean value) {
        running = value;
    }

    public static boolean hasElements(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    /**
     * The version name of an installed package, or null when it is not installed.
     */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer for an APK file.
     */
    public static void installApk(Uri apkUri, Context context) {
        Uri uri = apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(apkUri.getScheme())) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    new File(apkUri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Reports which list (mode; -1 for the uncompress popup) started an uncompress, and how.
     */
    public static void reportCompressionState(int mode, int state) {
        Bundle bundle = new Bundle();
        bundle.putString("category", "uncompress");
        bundle.putString("action", "layout_" + mode);
        bundle.putLong("value", state);
        new MultiSdkAnalytics().logGaEvent(bundle);
    }

    public static float dpToPixels(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public boolean isAccessibilityEnabled(Context context) {
        return reactivate_Activity.isAccessibilityServiceEnabled(context, AccessibilityAutomation.class);
    }

    public boolean isUnknownSourcesEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    public boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * True while the package installer has an active session.
     */
    public boolean isInstallerBusy(Context context) {
        for (PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
            if (session.isActive()) {
                return true;
            }
        }
        return false;
    }

    public String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return AppDBHelper.getInstance(context).getAppName(packageName);
        }
    }

    public boolean canShowAds(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * A user counts as new during the first day after the first launch.
     */
    public boolean isNewUser(Context context) {
        return System.currentTimeMillis() - StashPrefs.getInstance(context).getFirstOpenTime() < 24 * 60 * 60 * 1000L;
    }

    /**
     * The ad unit for a placement: 0 the home banner, 4 the result screen's rewarded interstitial.
     */
    public String getAdUnitId(int placement) {
        return "velleto-ad-unit-" + placement;
    }

    /**
     * The variant of the stash install card that the result screen shows.
     */
    public String getPopupResultVariant() {
        return RemoteConfigHelper.getRemoteString(R.string.stash_insall_test);
    }

    public void setAudioMuted(boolean muted, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    public void setUncompressRunning(boolean value, Context context) {
        StashPrefs.getInstance(context).setBooleanPref("uncompress_running", value);
    }

    public void resetUncompressState() {
        StashPrefs.getInstance(null).setLongPref("uncompress_time_start", 0);
    }

    private static int sizeExponent(long bytes) {
        return bytes < 1024 ? 0 : (int) (Math.log(bytes) / Math.log(1024));
    }

    /**
     * The size in its unit, rounded: 1536 bytes give 2 (KB).
     */
    public long getSizeValue(long bytes) {
        return Math.round(bytes / Math.pow(1024, sizeExponent(bytes)));
    }

    /**
     * The size in its unit with one decimal: 1536 bytes give "1.5" (KB).
     */
    public String formatSizeOneDecimal(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        int exp = bytes < unit ? 0 : (int) (Math.log(bytes) / Math.log(unit));
        return String.format("%.1f", bytes / Math.pow(unit, exp));
    }

    /**
     * The unit getSizeValue counts in: "B", "KB", "MB", "GB" and so on.
     */
    public String getSizeUnit(long bytes) {
        int exp = sizeExponent(bytes);
        return exp == 0 ? "B" : "KMGTPE".charAt(exp - 1) + "B";
    }

    /**
     * Null for an app whose icon could not be loaded; it is then listed without one.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap toGrayscale(Bitmap original) {
        if (original == null) {
            return null;
        }
        Bitmap gray = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(original, 0, 0, paint);
        return gray;
    }

    /**
     * Pins the launcher shortcut that opens the folder of compressed apps.
     */
    public void addLauncherShortcut(Context context) {
        Intent intent = new Intent(context, ShortCutFolder_Launcher.class);
        intent.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "compressed_apps")
                .setShortLabel(context.getString(R.string.shortcut_folder_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.logo))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /**
     * Installs the dummy app made for a package whose real app was just uninstalled. Without a
     * dummy, the run moves on to the next app.
     */
    public void installCompressedApp(Context context, String packageName) {
        String dummyPath = AppDBHelper.getInstance(context).getDummyAppPath(packageName);
        if (dummyPath == null || !new File(dummyPath).exists()) {
            sendCompressionBroadcasts(context);
            return;
        }
        AccessibilityAutomation.installing = true;
        final String path = dummyPath;
        // The install timer is a CountDownTimer, so it starts on the main thread also when a
        // conversion's worker thread asks for the install.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AccessibilityAutomation.getInstance() != null) {
                    AccessibilityAutomation.getInstance().getCompressSession().resetInstallRetries();
                    AccessibilityAutomation.getInstance().getCompressSession().startInstallTimer(true, path, false);
                }
            }
        });
        installApk(Uri.fromFile(new File(dummyPath)), context);
    }

    /**
     * Tells the compression service that the current app is done, so the next one starts.
     */
    public void sendCompressionBroadcasts(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(new Intent("com.times.doneApkGenerator"));
        manager.sendBroadcast(new Intent("com.times.accessibilityReceiver").putExtra("compress_single_app", true));
    }

    private JSONObject readResidualJson() {
        try (FileReader reader = new FileReader(StoragePaths.residualJsonPath)) {
            return (JSONObject) new JSONParser().parse(reader);
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("count", 0L);
            json.put("size", 0L);
            json.put("apps", new JSONArray());
            return json;
        }
    }

    /**
     * Writes the apps back with their count and total size.
     */
    private void writeResidualJson(JSONArray apps) {
        long size = 0;
        for (Object app : apps) {
            size += ((Number) ((JSONObject) app).get("size")).longValue();
        }
        JSONObject json = new JSONObject();
        json.put("count", (long) apps.size());
        json.put("size", size);
        json.put("version_code", 1);
        json.put("apps", apps);
        File file = new File(StoragePaths.residualJsonPath);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json.toJSONString());
        } catch (Exception e) {
            Log.d(logTag, Log.getStackTraceString(e));
        }
    }

    private JSONArray appsWithout(JSONObject json, String packageName) {
        JSONArray apps = json.get("apps") == null ? new JSONArray() : (JSONArray) json.get("apps");
        for (Iterator<?> it = apps.iterator(); it.hasNext(); ) {
            if (packageName.equals(((JSONObject) it.next()).get("pkgname"))) {
                it.remove();
            }
        }
        return apps;
    }

    /**
     * Records a compressed app in residual.json: status 1 for a dummy app, 0 for a backup with a
     * shortcut. An earlier entry of the package is replaced.
     */
    public void addToJson(String packageName, long size, long lastModifiedDate, int status) {
        JSONArray apps = appsWithout(readResidualJson(), packageName);
        JSONObject app = new JSONObject();
        app.put("pkgname", packageName);
        app.put("size", size);
        app.put("status", (long) status);
        app.put("last_modified_date", lastModifiedDate);
        apps.add(app);
        writeResidualJson(apps);
    }

    /**
     * Drops a package, named with or without ".stash", from residual.json.
     */
    public void removeFromJson(String packageName) {
        if (new File(StoragePaths.residualJsonPath).exists()) {
            writeResidualJson(appsWithout(readResidualJson(), packageName.replace(".stash", "")));
        }
    }
}

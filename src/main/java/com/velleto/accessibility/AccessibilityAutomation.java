package com.velleto.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.velleto.Activities.TransitionActivity;
import com.velleto.R;
import com.velleto.compression.CompressionOverlay;
import com.velleto.compression.DecompressionOverlay;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.models.UsageRecord;

import java.util.ArrayList;

/**
 * The app's accessibility service. While reading is allowed it presses the confirming button of
 * the system's uninstall and install dialogs, so a compression or an uncompression runs without
 * taps. It also shows the overlays that cover those dialogs and keeps the retry timers of a run.
 */
public class AccessibilityAutomation extends AccessibilityService {
    /**
     * Sent after the install dialog's button was pressed.
     */
    public static final String broadcastAction = "com.times.accessibilityButtonPressed";
    private static final String logTag = "AccessibilityAutomation";
    /**
     * Ids and labels of the confirming buttons: OK of the uninstall dialog, Install, then Done.
     */
    private static final String[] buttonIds = {"android:id/button1", ":id/ok_button", ":id/done_button"};
    private static final String[] buttonLabels = {"OK", "Uninstall", "Install", "Done"};
    /**
     * True while a dummy app or a backup is being installed.
     */
    public static boolean installing;
    private static AccessibilityAutomation instance;
    private static boolean readingAllowed;
    private static boolean backPressArmed;
    private static boolean sizeKnown;
    private static long sizeMb;
    /**
     * The package of the window of the latest event.
     */
    public String packageName;
    private final AppRemovalTimer compressSession = new AppRemovalTimer();
    private final DummyRetryTimer scanSession = new DummyRetryTimer();
    private boolean connected;
    private boolean extractorEnabled;
    private boolean hintClicked;
    private boolean active;
    private String pendingPackage;
    private ArrayList<String> packages;
    private ArrayList<String> names;
    private int current;
    private boolean quickCompression;
    private CompressionOverlay compressionOverlay;
    private DecompressionOverlay decompressionOverlay;

    /**
     * Null while the service is not connected.
     */
    public static AccessibilityAutomation getInstance() {
        return instance;
    }

    public static String getAccessibilityStatus() {
        return instance == null ? "disconnected" : "connected";
    }

    /**
     * Presses back once the service runs, to leave the accessibility settings the user just used
     * to turn it on.
     */
    public static void armBackPress() {
        if (instance != null) {
            instance.performGlobalAction(GLOBAL_ACTION_BACK);
        } else {
            backPressArmed = true;
        }
    }

    public static boolean isReadingAllowed() {
        return readingAllowed;
    }

    public static boolean isCompressing() {
        return instance != null && instance.packages != null;
    }

    public static boolean isSizeKnown() {
        return sizeKnown;
    }

    public static void setSizeKnown(boolean known) {
        sizeKnown = known;
    }

    public static void setSizeMb(long size) {
        sizeMb = size;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        connected = true;
        if (backPressArmed) {
            backPressArmed = false;
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getPackageName() != null) {
            packageName = event.getPackageName().toString();
        }
        if (!readingAllowed || !extractorEnabled || packageName == null || !packageName.contains("packageinstaller")) {
            return;
        }
        AccessibilityNodeInfo button = findConfirmButton(getRootInActiveWindow());
        if (button != null && button.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            String label = String.valueOf(button.getText());
            Log.d(logTag, "pressed " + label + " for " + pendingPackage);
            if (!"OK".equalsIgnoreCase(label) && !"Uninstall".equalsIgnoreCase(label)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(broadcastAction));
            }
        }
    }

    /**
     * The first enabled node, depth first, with a confirming button's id or label.
     */
    private static AccessibilityNodeInfo findConfirmButton(AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        if (node.isEnabled() && (isConfirmId(node.getViewIdResourceName()) || isConfirmLabel(node.getText()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo button = findConfirmButton(node.getChild(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private static boolean isConfirmId(String viewId) {
        for (String id : buttonIds) {
            if (viewId != null && (id.startsWith(":") ? viewId.endsWith(id) : viewId.equals(id))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isConfirmLabel(CharSequence text) {
        for (String label : buttonLabels) {
            if (text != null && label.equalsIgnoreCase(text.toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean isServiceConnected() {
        return connected;
    }

    public boolean isHintClicked() {
        return hintClicked;
    }

    public void setReadingAllowed(boolean allowed) {
        readingAllowed = allowed;
    }

    public void stopNodeHandling() {
        readingAllowed = false;
    }

    public void setExtractorEnabled(boolean enabled) {
        extractorEnabled = enabled;
    }

    /**
     * The package whose uninstall dialog is expected next.
     */
    public void setPendingPackage(String pendingPackage) {
        this.pendingPackage = pendingPackage;
    }

    public void clearUninstallFlag() {
        pendingPackage = null;
    }

    /**
     * Active while a ".stash" dummy app is being removed for a single-app compression.
     */
    public void markActive() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void clearActive() {
        active = false;
    }

    /**
     * The timers of a compression run's uninstalls and installs.
     */
    public AppRemovalTimer getCompressSession() {
        return compressSession;
    }

    /**
     * The timer that retries removing a dummy app before an uncompression.
     */
    public DummyRetryTimer getScanSession() {
        return scanSession;
    }

    /**
     * The packages and names of a compression run, in the order they are compressed.
     */
    public void setPackageLists(ArrayList<String> packages, ArrayList<String> names) {
        this.packages = packages;
        this.names = names;
        this.current = 0;
        this.hintClicked = false;
    }

    /**
     * Shows the compressing overlay for the run's current app. quick is true for a compression
     * that leaves shortcuts instead of dummy apps.
     */
    public void showCompressingOverlay(boolean firstStart, boolean quick) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        if (firstStart) {
            current = 0;
        }
        quickCompression = quick;
        String currentPackage = packages.get(Math.min(current, packages.size() - 1));
        compressionOverlay = new CompressionOverlay(currentName(currentPackage), currentPackage,
                totalSize(AppDBHelper.getInstance(this).getAppSizes(currentPackage)), this, this);
        compressionOverlay.showOverlay();
    }

    /**
     * The name the run was given for its current app; the package where it has none.
     */
    private String currentName(String currentPackage) {
        return names != null && current < names.size() ? names.get(current) : currentPackage;
    }

    /**
     * A single-app compression shows the same overlay as the first app of a run.
     */
    public void startCompressTask() {
        showCompressingOverlay(true, quickCompression);
    }

    /**
     * The current app is done; the next one of the run follows.
     */
    public void advanceCompression() {
        current++;
        if (compressionOverlay != null && packages != null && current < packages.size()) {
            String currentPackage = packages.get(current);
            compressionOverlay.showApp(currentName(currentPackage), currentPackage,
                    totalSize(AppDBHelper.getInstance(this).getAppSizes(currentPackage)));
        }
    }

    /**
     * Ends a single-app compression with the overlay that shows what was saved.
     */
    public void stopCompressTask() {
        showOptimizeButton();
    }

    /**
     * Swaps the compressing overlay for the result overlay, which its optimize button dismisses,
     * and ends the run.
     */
    public void showOptimizeButton() {
        if (compressionOverlay != null) {
            compressionOverlay.showCompressedOverlay();
            compressionOverlay = null;
        }
        endRun();
    }

    /**
     * Ends a compression run. The saved sizes of the apps really compressed in it are stored for
     * the result screen; a finished run opens the transition screen with their count and size,
     * and the result screen follows it on "com.times.finishUnInstallerActivity".
     */
    public void finishCompression(boolean aborted, boolean advanced) {
        if (packages != null) {
            long sizeSaved = 0, cacheSaved = 0;
            int count = 0;
            for (String pkg : packages) {
                // An app whose uninstall was cancelled is still installed as itself.
                if (UtilityMethods.isPackageInstalled(this, pkg)
                        && !"1.stash".equals(UtilityMethods.getAppVersionName(this, pkg))) {
                    continue;
                }
                count++;
                UsageRecord sizes = AppDBHelper.getInstance(this).getAppSizes(pkg);
                sizeSaved += totalSize(sizes);
                cacheSaved += sizes.getCacheSize();
            }
            // The result screen multiplies the app and cache figures by the number of apps, and
            // shows the RAM share the review screen offered as it is.
            StashPrefs prefs = StashPrefs.getInstance(this);
            prefs.setLongPref("total_app_space_saved", (sizeSaved - cacheSaved) / Math.max(1, count));
            prefs.setLongPref("total_cache_saved", cacheSaved / Math.max(1, count));
            prefs.setLongPref("total_ram_saved", count > 0 ? sizeMb * 1024 * 1024 : 0);
            if (!aborted) {
                Intent transition = new Intent(this, TransitionActivity.class);
                transition.putExtra("no_of_apps_compressed", "" + count);
                transition.putExtra("size_saved", "" + sizeSaved);
                transition.putExtra("advance_compression", advanced);
                transition.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(transition);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(AccessibilityAutomation.this)
                                .sendBroadcast(new Intent("com.times.finishUnInstallerActivity"));
                    }
                }, 3000);
            }
        }
        showOptimizeButton();
    }

    private void endRun() {
        packages = null;
        names = null;
        current = 0;
        readingAllowed = false;
        pendingPackage = null;
        compressSession.startUninstallTimer(false, null, false);
    }

    /**
     * Shows the uncompressing overlay for a backup or a dummy app named source.
     */
    public void startScanTask(String source) {
        decompressionOverlay = new DecompressionOverlay(source, this, this);
        decompressionOverlay.start();
    }

    /**
     * The uncompressed app is back: the overlay shows its finished state.
     */
    public void stopScanTask() {
        if (decompressionOverlay != null) {
            decompressionOverlay.finishDecompression();
            decompressionOverlay = null;
        }
        scanSession.startRetryTimer(false, null, false, this);
    }

    /**
     * Covers the screen for a moment while one system dialog gives way to the next.
     */
    public void showFlickOverlay() {
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final View flick = new View(this);
        flick.setBackgroundColor(getResources().getColor(R.color.white));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(flick, params);
        } catch (Exception e) {
            Log.d(logTag, Log.getStackTraceString(e));
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(flick);
                } catch (Exception e) {
                    Log.d(logTag, Log.getStackTraceString(e));
                }
            }
        }, 1000);
    }

    private static long totalSize(UsageRecord sizes) {
        return sizes.getApkSize() + sizes.getCodeSize() + sizes.getCacheSize() + sizes.getDataSize();
    }
}

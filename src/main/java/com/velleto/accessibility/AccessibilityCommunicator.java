package com.velleto.accessibility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velleto.Activities.AfterCallActivity;
import com.velleto.Activities.FinalResultScreen;
import com.velleto.App;
import com.velleto.ApkGeneratorThread;
import com.velleto.AppShortcut.ShortCutFolder;
import com.velleto.appsize.ApkBackupAndUninstall;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.models.AppDetails;
import com.velleto.models.StateRetrieveModel;
import com.velleto.models.UsageRecord;
import com.velleto.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AccessibilityCommunicator extends Service {

    private String logTag = "Accessibility";
    private ArrayList<String> compressList;
    private ArrayList<String> compressNames;
    private HashMap<String, String> apkPaths;
    private ArrayList<String> pendingPackages;
    private int dummyAppIndex = 0;
    private ThreadPoolExecutor executor;
    private int doneApkCount;
    private String compressState;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.times.accessibilityReceiver")) {
                if (intent.getExtras().getBoolean("icon_edit_finished")) {
                    Log.d("Accessibility", "Icon Editing FINISHED");
                    AccessibilityAutomation.getInstance().setReadingAllowed(true);
                    if (apkPaths != null) {
                        apkPaths.clear();
                    }
                    startBabyStashInstall();

                } else if (intent.getExtras().getBoolean("single_apk_generation_task_finished")) {
                    String apkPath = intent.getExtras().getString("apk_path");
                    String pkgName = intent.getExtras().getString("pkg_name" );
                    Log.d(logTag, "apk generated & apk path pushed to stack " + pkgName);
                    if (apkPaths == null) {
                        apkPaths = new HashMap<String, String>();
                    }
                    apkPaths.put(pkgName, apkPath);
                    // Generation of the next backup starts once every pending package has an APK
                    // path, or once 5 paths are collected, matching the cap of 5 generators. With
                    // 3 pending it starts at the third path; with 8 pending it starts at the
                    // fifth.
                    if (apkPaths.size() == pendingPackages.size() || apkPaths.size() == 5) {
                        startNextApkGeneration();
                    }

                } else if (intent.getExtras().getBoolean("cleaning")) {
                    // The uninstall targets the package with ".stash" appended. That same name is
                    // handed to the automation as its pending package.
                    String package_cleaning = intent.getExtras().getString("clean_package") + ".stash";
                    Uri packageURI = Uri.parse("package:" + package_cleaning);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(uninstallIntent);
                    if (AccessibilityAutomation.getInstance() != null) {
                        AccessibilityAutomation.getInstance().setPendingPackage(package_cleaning);
                        AccessibilityAutomation.getInstance().markActive();
                    }

                } else if (intent.getExtras().getBoolean("compress_single_app")) {

                    // Aborts the run if the hint was clicked, the service is not connected or a call
                    // started. It only acts while packages are still pending, and always returns
                    // without resuming generation.
                    if (AccessibilityAutomation.getInstance().isHintClicked() || !AccessibilityAutomation.getInstance().isServiceConnected()
                            || intent.getExtras().getBoolean("call_started")) {
                        if (pendingPackages != null && pendingPackages.size() != 0) {
                            // The unregister_broadcast message is sent before the receiver
                            // unregisters itself. Its handler restarts this service with
                            // non_sticky_intent.
                            Intent service_runner = new Intent("com.times.accessibilityReceiver");
                            service_runner.putExtra("unregister_broadcast", true);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(service_runner);

                            if (executor != null) {
                                if (!executor.isShutdown()) {
                                    executor.shutdown();
                                }
                            }
                            Log.d("Accessibility_", "Unregister Broadcast");
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

                            // stopSelf is delayed 4000 ms instead of being called at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("Accessibility_", "StopSelf Called");
                                    stopSelf();
                                }
                            }, 4000);

                            // Only the hint path reports a result. The four values read per stored
                            // package are summed into size_saved, and the package count goes into
                            // no_of_apps_compressed.
                            if (AccessibilityAutomation.getInstance().isHintClicked()) {

                                StateRetrieveModel stateObj = AppDBHelper.getInstance(context).getCompressionState();
                                ArrayList<String> uninstalledApps = stateObj.getUninstalledApps();
                                long sizeSaved = 0;

                                if(uninstalledApps!= null && !uninstalledApps.isEmpty())
                                {
                                    for (String s : uninstalledApps)
                                    {
                                        UsageRecord usageRecord = AppDBHelper.getInstance(context).getAppSizes(s);
                                        Log.d("AppDBHelper", "package -->" + s);
                                        Log.d("AppDBHelper", "getApkSize -->" + usageRecord.getApkSize());
                                        Log.d("AppDBHelper", "getCodeSize -->" + usageRecord.getCodeSize());
                                        Log.d("AppDBHelper", "getCacheSize -->" + usageRecord.getCacheSize());
                                        Log.d("AppDBHelper", "getDataSize -->" + usageRecord.getDataSize());
                                        sizeSaved += (usageRecord.getApkSize() + usageRecord.getCodeSize() + usageRecord.getCacheSize() + usageRecord.getDataSize());
                                    }

                                    if (ShortCutFolder.convertingState == 0) {

                                        AppDBHelper.getInstance(context).deleteAllCompressedApps();

                                        Intent intent1 = new Intent(getApplication(), FinalResultScreen.class);
                                        intent1.putExtra("no_of_apps_compressed", "" + uninstalledApps.size());
                                        intent1.putExtra("size_saved", "" + sizeSaved);
                                        intent1.putExtra("process_abort", true);
                                        intent1.putExtra("advance_compression", true);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent1);
                                    }
                                }
                                Intent in = new Intent("com.times.finishUnInstallerActivity");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                            }

                            // All lists are cleared and nulled after finishCompression, so a later
                            // start must provide fresh lists.
                            AccessibilityAutomation.getInstance().finishCompression(true, true);

                            doneApkCount = 0;
                            if (compressList != null) {
                                compressList.clear();
                            }
                            if (compressNames != null) {
                                compressNames.clear();
                            }
                            if (pendingPackages != null) {
                                pendingPackages.clear();
                            }
                            if (apkPaths != null) {
                                apkPaths.clear();
                            }

                            compressList = null;
                            compressNames = null;
                            pendingPackages = null;
                            apkPaths = null;
                        }
                        return;
                    }

                    if (AccessibilityAutomation.isReadingAllowed()) {

                        // A null compressState skips advanceCompression, as does single_compress.
                        if (compressState != null && !compressState.equals("single_compress")) {
                            AccessibilityAutomation.getInstance().advanceCompression();
                        }

                        // An empty apkPaths means the APKs are built first. Otherwise, including
                        // when apkPaths is null, the next backup is tried.
                        if (apkPaths != null && apkPaths.size() == 0) {
                            startBabyStashInstall();
                        } else {
                            startNextApkGeneration();
                        }
                    }
                    return;

                } else if (intent.getExtras().getBoolean("unregister_broadcast")) {

                    Intent service_runner = new Intent(context, AccessibilityCommunicator.class);
                    service_runner.putExtra("non_sticky_intent", true);
                    startService(service_runner);

                } else if (intent.getExtras().getBoolean("afterCall")) {
                    startUninstallFromState();
                } else if (intent.getExtras().getBoolean("install_fail_event_timer")) {
                    try {
                        // Gives the uninstall a fresh retry budget, then restarts its timer for the
                        // package from the extra. Any failure is logged and ignored.
                        AccessibilityAutomation.getInstance().getCompressSession().resetUninstallRetries();
                        AccessibilityAutomation.getInstance().getCompressSession().startUninstallTimer(true, intent.getExtras().getString("package"), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals("com.times.doneApkGenerator")) {

                // Every doneApkGenerator broadcast counts, and the batch ends only when the count
                // equals compressList.size(). After a resume with an in-progress package and 3
                // remaining, compressList holds 4, so 4 broadcasts are needed. While compressList
                // is null the count still rises but never ends a batch.
                doneApkCount += 1;
                if (compressList != null) {
                    Log.d("AccessibilityY", compressList.size() + " Done_apk_denerator " + doneApkCount);
                }

                if (compressList != null && doneApkCount == compressList.size()) {
                    Log.d("DHRUV_CHECK", "OVERLAY COMPRESSING DONE");
                    doneApkCount = 0;
                    AppDBHelper.getInstance(context).deleteAllCompressedApps();

                    if (compressList != null) {
                        compressList.clear();
                    }
                    if (compressNames != null) {
                        compressNames.clear();
                    }
                    if (pendingPackages != null) {
                        pendingPackages.clear();
                    }
                    if (apkPaths != null) {
                        apkPaths.clear();
                    }

                    compressList = null;
                    compressNames = null;
                    pendingPackages = null;
                    apkPaths = null;

                    Intent service_runner = new Intent("com.times.accessibilityReceiver");
                    service_runner.putExtra("unregister_broadcast", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(service_runner);

                    if (executor != null) {
                        if (!executor.isShutdown()) {
                            executor.shutdown();
                        }
                    }
                    Log.d("Accessibility_", "Unregister Broadcast");
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

                    // compressState selects how the automation ends: stop the task for
                    // single_compress, show the optimize button for multi_outer, and finish
                    // compression otherwise.
                    if (compressState.equals("single_compress")) {
                        AccessibilityAutomation.getInstance().stopCompressTask();
                    } else if (compressState.equals("multi_outer")) {
                        AccessibilityAutomation.getInstance().showOptimizeButton();

                    } else {
                        AccessibilityAutomation.getInstance().finishCompression(false, true);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Accessibility_", "StopSelf Called");
                            stopSelf();
                        }
                    }, 4000);

                    deleteApkFiles();
                }
            }
        }
    };
    private int lastSize = 0;
    private int pendingCount = 0;
    private int startIndex = 0;
    private int dummyAppCount = 0;

    private void logPackages(ArrayList<String> pendingPackages) {
        for (String s : pendingPackages) {
            Log.d("AccessibilityY", s);
        }
    }

    /**
     * Removes fixed scratch files under StoragePaths.unzippedPath. Missing files are ignored, and
     * the return value of delete is not checked.
     */
    private void deleteApkFiles() {
        File file = new File(StoragePaths.unzippedPath + "/hcjb1.apk");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/hcjb2.apk");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/hcjb3.apk");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/hcjb4.apk");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/hcjb1.zip");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/hcjb2.zip");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/hcjb3.zip");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/hcjb4.zip");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/babystash.zip");
        file.delete();

        file = new File(StoragePaths.unzippedPath + "/babystash.apk");
        file.delete();
    }

    /**
     * Row i pairs pkgList[i] with compressNames[i], so compressNames must be at least as long as
     * pkgList.
     */
    private void saveAppRecords(ArrayList<String> pkgList) {

        AppDBHelper.getInstance(this).deleteAllCompressedApps();
        int index = 0;
        for (String pkg : pkgList) {
            AppDetails appDetails = new AppDetails();
            appDetails.setAppName(compressNames.get(index));
            appDetails.setFolder("");
            appDetails.setPackageName(pkg);

            appDetails.setInstallStatus("0");
            appDetails.setUninstallStatus("0");

            AppDBHelper.getInstance(this).insertCompressedApp(appDetails);
            index++;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(logTag, "Communicator onStartCalled");
        Log.d(logTag, "is ON");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Accessibility", "Communicator onDestroy called");
        if (AccessibilityAutomation.getInstance() != null) {
            // Disables the extractor that onStartCommand enables.
            AccessibilityAutomation.getInstance().setExtractorEnabled(false);
        }
    }

    private void startBabyStashInstall() {

        if (executor == null) {
            // With an unbounded LinkedBlockingQueue the pool never grows past its core size of 1,
            // so generator tasks run one after another.
            executor = new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        startIndex = 0;

        startDummyAppGenerators(startIndex);
        Log.d("Accessibility", "BABY STASH INSTALL INTENT");
    }

    private synchronized void startNextApkGeneration() {

        // Takes the head of pendingPackages and compressNames together so the two lists stay
        // index-aligned. The matching APK path is removed from apkPaths as it is handed to
        // ApkBackupAndUninstall. If apkPaths is null or empty, or nothing is pending, this does
        // nothing.
        if (apkPaths != null && apkPaths.size() > 0 && UtilityMethods.hasElements(pendingPackages)) {
            ArrayList<String> pkgs = new ArrayList<String>();
            try {
                pkgs.add(pendingPackages.remove(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (compressNames != null && compressNames.size() > 0) {
                compressNames.remove(0);
            }

            String mainApk = apkPaths.get(pkgs.get(0));
            apkPaths.remove(pkgs.get(0));
            new ApkBackupAndUninstall(this, pkgs, mainApk).start();
        }
    }

    void startUninstallFromState() {
        StateRetrieveModel stateObj = AppDBHelper.getInstance(this).getCompressionState();
        Log.d("AccessibilityY", stateObj.getPendingPackages().size() + "");

        // A non-null state name means an uninstall was in progress. It is shown to the user again
        // through ACTION_DELETE before the rest of the list resumes.
        if (stateObj.getInstallingApp() != null && AccessibilityAutomation.getInstance() != null) {
            Log.d("AccessibilityY", stateObj.getInstallingApp() + " UnInstall Remaining");
            AccessibilityAutomation.getInstance().setReadingAllowed(true);
            pendingPackages = stateObj.getPendingPackages();
            compressNames = stateObj.getAppNames();
            apkPaths = stateObj.getDummyAppPaths();
            // The in-progress package is put at index 0 of both lists and of compressList, but not
            // of pendingPackages, so it is counted toward completion without being generated
            // again.
            ArrayList<String> packages_state = (ArrayList) pendingPackages.clone();
            packages_state.add(0, stateObj.getInstallingApp());
            ArrayList<String> packageNames_state = (ArrayList) compressNames.clone();
            packageNames_state.add(0, stateObj.getInstallingApp());
            compressList = (ArrayList) packages_state.clone();
            doneApkCount = 0;
            compressState = "multiple_app";
            AccessibilityAutomation.getInstance().setPackageLists(packages_state, packageNames_state);
            AccessibilityAutomation.getInstance().showCompressingOverlay(false, false);
            AccessibilityAutomation.getInstance().getCompressSession().startUninstallTimer(true, stateObj.getInstallingApp(), false);
            AccessibilityAutomation.getInstance().getCompressSession().resetUninstallRetries();
            Uri packageURI = Uri.parse("package:" + stateObj.getInstallingApp());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(uninstallIntent);
            logPackages(pendingPackages);

        } else if (stateObj.getPendingPackages() != null && stateObj.getPendingPackages().size() > 0) {
            AccessibilityAutomation.getInstance().setReadingAllowed(true);
            pendingPackages = stateObj.getPendingPackages();
            compressNames = stateObj.getAppNames();
            apkPaths = stateObj.getDummyAppPaths();
            ArrayList<String> packages_state = (ArrayList) pendingPackages.clone();
            ArrayList<String> packageNames_state = (ArrayList) compressNames.clone();
            compressList = (ArrayList) packages_state.clone();
            doneApkCount = 0;
            // The second branch resumes with no package in progress and always runs as a
            // multiple-app compression.
            compressState = "multiple_app";
            AccessibilityAutomation.getInstance().setPackageLists(packages_state, packageNames_state);
            AccessibilityAutomation.getInstance().showCompressingOverlay(false, false);
            logPackages(pendingPackages);

            if (apkPaths != null && apkPaths.size() == 0) {
                startBabyStashInstall();
            } else {
                startNextApkGeneration();
            }
        }
    }

    void startDummyAppGenerators(int ind) {
        // At most 5 generators are queued per call, for indices 0 up to min(5, pending) - 1. With
        // 8 pending, packages 0 to 4 are queued. compressNames must be at least as long as that
        // range.
        if (pendingPackages.size() > 5) {
            dummyAppCount = 5;
        } else {
            dummyAppCount = pendingPackages.size();
        }
        for (int i = 0; i < dummyAppCount; i++) {
            Log.d(logTag, "DUMMY APP GENERATOR " + i);
            ApkGeneratorThread apkGeneratorThread = new ApkGeneratorThread(getApplicationContext(), i, pendingPackages.get(i), compressNames.get(i), dummyAppIndex);
            try {
                executor.execute(apkGeneratorThread);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // dummyAppIndex keeps rising across calls and is reset to 0 only when a new compress
            // list arrives in onStartCommand.
            dummyAppIndex += 1;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = START_NOT_STICKY;

        if (AccessibilityAutomation.getInstance() != null) {
            AccessibilityAutomation.getInstance().setExtractorEnabled(true);
        }

        // Returning START_NOT_STICKY here, before any other branch, means the system will not
        // recreate the service after a kill. This pairs with the delayed stopSelf in the receiver.
        if (intent != null && intent.getBooleanExtra("non_sticky_intent", false)) {
            Log.d(logTag, "START_NOT_STICKY called");
            return START_NOT_STICKY;
        }

        if (intent != null && intent.getStringArrayListExtra("compressList") != null && intent.getStringArrayListExtra("compressList").size() > 0) {

            if (AccessibilityAutomation.isSizeKnown()) {
            }

            compressList = intent.getStringArrayListExtra("compressList");
            compressNames = intent.getStringArrayListExtra("compressName");

            StashPrefs.getInstance(getApplicationContext()).setLongPref("start_time_compression", System.currentTimeMillis());

            if (compressList != null && compressList.size() > 0) {
                // pendingPackages is a clone, so removing from it never changes compressList,
                // whose size is the completion target.
                pendingPackages = (ArrayList<String>) compressList.clone();

                if (AccessibilityAutomation.getInstance() != null) {

                    AccessibilityAutomation.getInstance().setPackageLists((ArrayList<String>) compressList.clone(),
                            (ArrayList<String>) compressNames.clone());

                    dummyAppIndex = 0;
                    doneApkCount = 0;

                    // Replaces all stored compressed-app rows with this list before any work
                    // starts.
                    saveAppRecords(compressList);

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.times.accessibilityReceiver");
                    filter.addAction("com.times.doneApkGenerator");
                    // The receiver is registered before the compress task or overlay starts, so
                    // their broadcasts are not missed.
                    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

                    compressState = intent.getExtras().getString("state");
                    if (compressState.equals("single_compress")) {
                        Log.d(logTag, "State Single App Compression");

                        if (AccessibilityAutomation.getInstance() != null) {
                            AccessibilityAutomation.getInstance().startCompressTask();
                        }
                    } else {
                        Log.d(logTag, "Multiple App Compression");
                        if (AccessibilityAutomation.getInstance() != null) {
                            AccessibilityAutomation.getInstance().showCompressingOverlay(true, false);
                        }
                    }

                }
            }
            // START_STICKY is returned for this branch even when the automation instance is null
            // and nothing was started.
            result = START_STICKY;
        } else if (intent != null && intent.getBooleanExtra("callEnded", false)) {

            StateRetrieveModel stateObj = AppDBHelper.getInstance(this).getCompressionState();

            // The after-call screen opens only if stored state has remaining item paths or an
            // in-progress package name.
            if ((stateObj.getPendingPackages() != null && stateObj.getPendingPackages().size() != 0) || (stateObj.getInstallingApp() != null)) {
                Intent intent1 = new Intent(this, AfterCallActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);

            } else {
                Log.d(logTag, "Nothing to do after Call");
            }
            result = START_STICKY;
        } else if (intent != null && intent.getBooleanExtra("continue_after_call", false)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.times.accessibilityReceiver");
            filter.addAction("com.times.doneApkGenerator");
            // Registering comes before sending afterCall, since this same receiver must handle it
            // to run startUninstallFromState.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

            Intent refresh = new Intent("com.times.accessibilityReceiver");
            refresh.putExtra("afterCall", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);
            result = START_STICKY;
        }
        return result;
    }
}

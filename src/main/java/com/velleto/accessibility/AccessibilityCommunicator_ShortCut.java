package com.velleto.accessibility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.velleto.Activities.FinalResultScreen;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.appsize.ApkBackupTask;
import com.velleto.database.AppDBHelper;
import com.velleto.models.AppDetails;
import com.velleto.models.UsageRecord;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;

import java.util.ArrayList;

/**
 * Compresses packageNames one at a time. Each app is backed up with ApkBackupTask, its removal
 * broadcast is awaited, the saving is recorded, and the next app begins. appsDone is the index of
 * the app currently in progress.
 */
public class AccessibilityCommunicator_ShortCut extends Service {

    private String logTag = "Accessibility";
    /**
     * Parallel lists: index i of packageLabels belongs to index i of packageNames.
     */
    private ArrayList<String> packageNames, packageLabels;
    private int appsDone = 0;
    private String state;
    /**
     * Replaces the stored compress list. Entries are paired with packageLabels by position, so
     * packageLabels must be at least as long as list.
     */
    void saveCompressList(ArrayList<String> list) {
        AppDBHelper.getInstance(AccessibilityCommunicator_ShortCut.this).deleteAllCompressedApps();
        int count =0;
        for (String pkg : list) {
            AppDetails appDetails = new AppDetails();
            appDetails.setAppName(packageLabels.get(count));
            appDetails.setFolder("");
            appDetails.setPackageName(pkg);
            appDetails.setInstallStatus("0");
            appDetails.setUninstallStatus("0");
            AppDBHelper.getInstance(AccessibilityCommunicator_ShortCut.this).insertCompressedApp(appDetails);
            count++;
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
        Log.d("APPCompressorShortCut", "Accessibility Communicator ON_CREATE");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Communicator", "onDestroy called");
        Log.d("APPCompressorShortCut", "Destroyed");


        if (AccessibilityAutomation.getInstance() != null)
            AccessibilityAutomation.getInstance().setExtractorEnabled(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removalReceiver);
    }

    BroadcastReceiver removalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast counts as one finished app. The removed package is not
            // compared, so the position in the list advances by exactly one per broadcast.
            if (intent.getAction().equals("com.times.eventAppRemovedShortcut")) {

                if (intent.getExtras().getBoolean("get_packagename")) {

                    // Only multi-app states advance the automation here; single_compress waits for
                    // stopCompressTask below.
                    if (!state.equals("single_compress"))
                        AccessibilityAutomation.getInstance().advanceCompression();

                    Log.d("APPCompressorShortCut","Accessibility Communicator allAppsUninstalled count " + appsDone);

                    for (AppInfo appInfo : AppDBHelper.getInstance(getApplicationContext()).getAllAppDetails()) {

                        if(UtilityMethods.hasElements(packageLabels) && UtilityMethods.hasElements(packageNames)) {
                            if (appInfo.getPackageName().equals(packageNames.get(appsDone))) {
                                long sizeSaved = 0;
                                // Saved size is data + external + cache + app size. For example,
                                // 10 + 0 + 2 + 30 MB gives 42 MB.
                                sizeSaved = sizeSaved + (appInfo.getDataSize() + appInfo.getExternalSize() + appInfo.getCacheSize());
                                sizeSaved = sizeSaved + (appInfo.getAppSize());

                                /* ANALYTICS CALL FOR COMPRESSED PACKAGE */

                            final Bundle compressed_pkg = new Bundle();
                            compressed_pkg.putString("category", "compress");
                            compressed_pkg.putString("action", "compressed_pkg");
                            compressed_pkg.putString("label", "" + packageNames.get(appsDone));

                            new MultiSdkAnalytics().logGaEvent(compressed_pkg);



                            Log.d("chckpkg","onReceive: "+packageNames.get(appsDone));

                                // Only the app matching packageNames[appsDone] is recorded as a
                                // shortcut, has its status reset, and is added to the JSON file.
                                AppDBHelper.getInstance(getApplicationContext()).insertShortcut(packageLabels.get(appsDone), packageNames.get(appsDone), sizeSaved);
                                AppDBHelper.getInstance(getApplicationContext()).resetCompressedStatus(packageNames.get(appsDone));
                                UtilityMethods.getInstance().addToJson(appInfo.getPackageName(), sizeSaved, appInfo.getLastUsed(),0);

                                Log.d("shortcutfile", "onReceive: adding to file");



                                Log.d("APPCompressorShortCutSI","ADDING TO SHORTCUT TB " + packageNames.get(appsDone) + " Size " + sizeSaved);
                            }
                        }
                    }




                    // Must stay after the loop: the loop uses appsDone as the index of the app
                    // just removed.
                    appsDone++;

                    // Last app done. The state picks the finishing call: stopCompressTask,
                    // showOptimizeButton, or finishCompression(false, false).
                    if (UtilityMethods.hasElements(packageNames) && appsDone == packageNames.size()) {

                        Log.d(logTag, "ALL APPS UNINSTALLED");

                        AppDBHelper.getInstance(context).deleteAllCompressedApps();


                        if (state.equals("single_compress"))
                            AccessibilityAutomation.getInstance().stopCompressTask();
                        else if (state.equals("outer_shortcut")) {
                            Log.d("TAG", "Performing OUTER SHORTCUT");

                            AccessibilityAutomation.getInstance().showOptimizeButton();

                        } else {
                            Log.d("TAG", "Performing NORMAL SHORTCUT");

                            AccessibilityAutomation.getInstance().finishCompression(false,false);
                        }

                        AccessibilityAutomation.getInstance().setReadingAllowed(false);
                        Log.d("APPCompressorShortCut","Accessibility Communicator STOPPED");


                        UtilityMethods.getInstance().addLauncherShortcut(getApplicationContext());



                        // stopSelf leads to onDestroy, which unregisters this receiver and
                        // disables the extractor.
                        stopSelf();
                    } else if (!AccessibilityAutomation.getInstance().isHintClicked()) {
                        Log.d("APPCompressorShortCut","Accessibility Communicator Calling next backup" + appsDone);
                        new ApkBackupTask(getApplicationContext(), packageNames.get(appsDone)).run();

                    } else {


                        // Hint clicked: the run is aborted. The result screen reports the apps
                        // finished so far and their total size.
                        if (UtilityMethods.hasElements(packageNames)) {
                            long totalSaved = 0;

                            // The size check keeps the index in range if appsDone ever exceeds the
                            // list length.
                            for (int i = 0; i < appsDone && i < packageNames.size(); ++i) {

                                UsageRecord appSizes = AppDBHelper.getInstance(context).getAppSizes(packageNames.get(i));

                                Log.d("AppDBHelper", ("package -->" + packageNames.get(i)));
                                Log.d("AppDBHelper", ("getApkSize -->" + appSizes.getApkSize()));
                                Log.d("AppDBHelper", ("getCodeSize -->" + appSizes.getCodeSize()));
                                Log.d("AppDBHelper", ("getCacheSize -->" + appSizes.getCacheSize()));
                                Log.d("AppDBHelper", ("getDataSize -->" + appSizes.getDataSize()));

                                long temp = 0;

                                // Per-app total is apk + code + cache + data. For example, 30 + 5
                                // + 2 + 10 gives 47.
                                temp = temp + (appSizes.getApkSize() + appSizes.getCodeSize() + appSizes.getCacheSize());
                                temp = temp + (appSizes.getDataSize());

                                totalSaved = totalSaved + (temp);
                            }

                            Log.d("APPCompressorShortCut","Accessibility Communicator Process Aborted" + appsDone);



                            Intent finalResultScreen = new Intent(getApplication(), FinalResultScreen.class);
                            // The count and size are passed as strings, not numbers.
                            finalResultScreen.putExtra("no_of_apps_compressed", "" + appsDone);
                            finalResultScreen.putExtra("size_saved", "" + totalSaved);
                            finalResultScreen.putExtra("process_abort", true);
                            finalResultScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(finalResultScreen);
                            Intent lIntent = new Intent("com.times.finishUnInstallerActivity");

                            LocalBroadcastManager
                                    .getInstance(context)
                                    .sendBroadcast(lIntent);
                        }

                        AppDBHelper.getInstance(context).deleteAllCompressedApps();

                        // Unlike the completed path, which passes false, the abort path passes
                        // true as the first argument.
                        AccessibilityAutomation.getInstance().finishCompression(true,false);
                        AccessibilityAutomation.getInstance().setReadingAllowed(false);
                        Log.d("APPCompressorShortCut","Accessibility Communicator STOPPED");


                        UtilityMethods.getInstance().addLauncherShortcut(getApplicationContext());


                        stopSelf();
                    }

                }


            }
        }
    };


    /**
     * Runs only while getInstalledAppTracker() is null. Otherwise it shows a toast, stops itself
     * and returns NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int result = START_NOT_STICKY;
        if (StashPrefs.getInstance(getApplicationContext()).getInstalledAppTracker() == null) {
            if (AccessibilityAutomation.getInstance() != null) {
                AccessibilityAutomation.getInstance().setExtractorEnabled(true);
            }
            if (intent != null && intent.getBooleanExtra("non_sticky_intent", false)) {
                Log.d(logTag, "START_NOT_STICKY called");
            } else {

                // Work starts only with a non-empty "compressList" extra.
                if (intent != null && intent.getStringArrayListExtra("compressList")!=null && intent.getStringArrayListExtra("compressList").size()>0) {
                    if(AccessibilityAutomation.isSizeKnown()) {
                    }


                        packageNames = intent.getStringArrayListExtra("compressList");
                        packageLabels = intent.getStringArrayListExtra("compressName");

                        saveCompressList(packageNames);
                        if (packageNames != null && packageNames.size() > 0) {


                            if (AccessibilityAutomation.getInstance() != null) {
                                // ArrayList.clone() gives the automation its own shallow copies,
                                // separate from the lists this service indexes with appsDone.
                                AccessibilityAutomation.getInstance().setPackageLists((ArrayList<String>) packageNames.clone(),(ArrayList<String>) packageLabels.clone());

                            }
                            // Reset before registering, so the first broadcast is counted against
                            // index 0.
                            appsDone = 0;
                            Log.d("APPCompressorShortCut","Accessibility Communicator allAppsUninstalled =0 ");
                            final IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("com.times.eventAppRemovedShortcut");
                            LocalBroadcastManager
                                    .getInstance(this)
                                    .registerReceiver(removalReceiver, intentFilter);
                            // state is read by the receiver on every broadcast, so it must be set
                            // before the first removal event.
                            state = intent.getExtras().getString("state");
                            if (AccessibilityAutomation.getInstance() != null) {
                                if (state.equals("single_compress")) {
                                    Log.d(logTag, "State Single App Compression");
                                    AccessibilityAutomation.getInstance().startCompressTask();
                                } else {
                                    AccessibilityAutomation.getInstance().showCompressingOverlay(true,true);
                                }

                                AccessibilityAutomation.getInstance().setReadingAllowed(true);
                                Log.d("APPCompressorShortCut","Accessibility CommunicatorStarting for 1st App ");
                                // Only the first backup is started here; each later one starts
                                // from the receiver.
                                new ApkBackupTask(getApplicationContext(), packageNames.get(0)).run();
                            }
                        }
                    // STICKY on both branches. A restart after a kill delivers a null intent,
                    // which reaches the else branch and starts no work.
                    result = START_STICKY;
                } else {
                    result = START_STICKY;
                }
            }

        } else {

            Toast.makeText(getApplicationContext(), "Uncompression in progress !!!", Toast.LENGTH_SHORT).show();

            stopSelf();
        }


        return result;

    }
}

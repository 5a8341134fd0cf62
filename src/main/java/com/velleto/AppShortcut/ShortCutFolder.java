package com.velleto.AppShortcut;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velleto.Activities.Scanning;
import com.velleto.R;
import com.velleto.Splash_Screen;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.StashDatabaseHelper;
import com.velleto.database.AppDBHelper;
import com.velleto.models.UsageRecord;
import com.velleto.storage.StoragePaths;
import com.velleto.uninstall.activities.AppInfo;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Class for showing app shortcuts.
 */
public class ShortCutFolder extends Activity implements ShortcutCallback {

    public static int convertingState = 0;
    public static boolean accessibilityRequested = false;
    /**
     * Filled in step with compressNames, one entry per compressed app loaded.
     */
    public ArrayList<String> compressPackages = new ArrayList<>();
    public ArrayList<String> compressNames = new ArrayList<>();
    List<ShortcutItem> shortcutItems = new ArrayList<>();
    Dialog convertPopup;
    RecyclerView recyclerView;
    int separatorIndex;
    Dialog permissionDialog;
    Button accessibilityButton;
    Button unknownSourceButton;
    ImageView accessibilityTick;
    ImageView unknownSourceTick;
    ImageView cancelButton;
    View accessibilityView;
    WindowManager accessibilityWindowManager;
    AccessibilityFlickTask accessibilityWatcher;
    PermissionWatcher unknownWatcher;
    Thread accessibilityThread;
    Thread unknownThread;
    Dialog staleDialog;
    View unknownSourceView;
    WindowManager unknownSourceWindowManager;
    /**
     * Shared by startActivityForResult and finishActivity, so it must hold the code of the screen
     * currently open.
     */
    int requestCode;
    private long totalSize = 0;
    private int launchMode;
    private GridLayoutManager gridLayoutManager;
    /**
     * The path used to check for and read the residual file after updateResidualFile.
     */
    private final String residualJsonPath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//residual.json";
    int selectedIndex = 0;
    /**
     * Position 1 is the full-width header row.
     */
    int headerIndex = 1;
    ShortcutAdapter shortcutAdapter = null;
    private int previousItemCount = 0;
    long compressedAppCount = 0, compressedAppSize = 0, pendingAppCount = 0, pendingAppSize = 0, otherAppSize = 0;
    BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action must match the filter registered in startConversion.
            if (intent.getAction().equals("com.times.convertToAdvance")) {
                if (intent.getExtras().getString("get_packagename") != null) {
                    String packageName = intent.getExtras().getString("get_packagename");
                    try {
                        // The senders pass the real package name, the one the shortcut row holds.
                        AppDBHelper.getInstance(context).removeShortcut(packageName);
                        Log.d("shortcutfile", "onReceive: Remove to file");
                        UtilityMethods.getInstance().removeFromJson(packageName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    BroadcastReceiver recyclerUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the automation broadcast is ignored, apart from the unregister
            // below.
            if (intent.getAction().equals(AccessibilityAutomation.broadcastAction)) {
                Log.d("SHORTCUT_FOLDER", "RECYCLER_UPDATED");
                loadShortcutApps();
            }

            // Unregisters itself after any broadcast, matching or not, so it reacts at most once
            // per registration.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(recyclerUpdatedReceiver);

        }
    };

    /**
     * This method is used to load all the app shortcuts in the shortcut folder.
     */
    private void loadShortcutApps() {
        class LoadShortcutsTask extends AsyncTask<Void, Void, Void> {
            // Filled off the UI thread; onLoadFinished hands them to the screen, so the adapter
            // and the convert popup keep the last complete lists while a reload runs.
            final List<ShortcutItem> loadedItems = new ArrayList<>();
            final ArrayList<String> loadedPackages = new ArrayList<>();
            final ArrayList<String> loadedNames = new ArrayList<>();
            int loadedSeparator;

            protected Void loadInBackground(Void... voids) {
                List<AppInfo> shortcutApps = AppDBHelper.getInstance(ShortCutFolder.this).getShortcuts();
                // Two blank items always lead the list. Position 1 is headerIndex and spans the
                // full row; real entries start at position 2.
                loadedItems.add(new ShortcutItem("", null, ""));
                loadedItems.add(new ShortcutItem("", null, ""));
                // Compressed apps come first, so they sit between the header and the separator.
                for (AppInfo appInfo : AppDBHelper.getInstance(ShortCutFolder.this).getCompressedApps()) {
                    try {
                        Log.d("ShortCutFolder", appInfo.getAppName() + " " + appInfo.getPackageName());
                        try {
                            String packagePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + appInfo.getPackageName() + ".stash";
                            PackageManager pm = getPackageManager();

                            PackageInfo packageInfo = pm.getPackageArchiveInfo(packagePath, 0);
                            //the secret are these two lines....
                            packageInfo.applicationInfo.sourceDir = packagePath;
                            packageInfo.applicationInfo.publicSourceDir = packagePath;
                            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                            loadedItems.add(new ShortcutItem(appInfo.getAppName(), UtilityMethods.getInstance().drawableToBitmap(icon), appInfo.getPackageName()));
                            loadedPackages.add(appInfo.getPackageName());
                            loadedNames.add(appInfo.getAppName());
                            totalSize += appInfo.getApkSize();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The separator's position is taken before it is added, so separatorIndex points
                // at that blank item. Compressed apps sit above it and shortcut apps below it.
                loadedSeparator = loadedItems.size();
                loadedItems.add(new ShortcutItem("", null, ""));
                for (AppInfo appInfo : shortcutApps) {
                    try {

                        Log.d("ShortCutFolder", appInfo.getAppName() + " " + appInfo.getPackageName() + (appInfo.getCodeSize() + appInfo.getDataSize() + appInfo.getCacheSize() + appInfo.getApkSize()));
                        String packagePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + appInfo.getPackageName() + ".stash";
                        PackageManager packageManager = getPackageManager();
                        Drawable icon = null;
                        try {
                            // Shortcut package names already carry ".stash", so this strips the
                            // second suffix that the line above appended. For example,
                            // "com.foo.stash" gives ".../db/com.foo.stash.stash", which becomes
                            // ".../db/com.foo.stash".
                            String stashPath = packagePath.substring(0, packagePath.lastIndexOf(".stash"));
                            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(stashPath, 0);
                            packageInfo.applicationInfo.sourceDir = stashPath;
                            packageInfo.applicationInfo.publicSourceDir = stashPath;
                            icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only status 2 entries with the ".stash" suffix become shortcut items.
                        // The app's own package is left out.
                        if (appInfo.getPackageName().contains(".stash") && appInfo.getStatus() == 2 && !appInfo.getPackageName().equals("com.velleto")) {
                            // Drops the 6-character ".stash" suffix to get the key for the usage
                            // record. For example, "com.foo.stash" becomes "com.foo".
                            String packageName = appInfo.getPackageName().substring(0, appInfo.getPackageName().length() - 6);
                            Log.d("SHORTCUT_PKG_NAME", packageName);
                            UsageRecord appRecord = AppDBHelper.getInstance(ShortCutFolder.this).getAppSizes(packageName);
                            totalSize = totalSize + (appInfo.getCodeSize() + appInfo.getDataSize() + appInfo.getCacheSize() + appInfo.getApkSize());
                            Log.d("SHORTCUT_PKG_NAME_SIZE", "" + (appRecord.getCodeSize() + appRecord.getApkSize() + appRecord.getDataSize() + appRecord.getCacheSize()));
                            loadedItems.add(new ShortcutItem(appInfo.getAppName(), UtilityMethods.getInstance().drawableToBitmap(icon), appInfo.getPackageName()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return null;
            }

            /**
             * Runs on the UI thread, because onPostExecute is its only caller.
             */
            protected void onLoadFinished(Void data) {

                super.onPostExecute(data);
                shortcutItems = loadedItems;
                compressPackages = loadedPackages;
                compressNames = loadedNames;
                separatorIndex = loadedSeparator;
                findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);
                // The adapter, grid and span lookup are built on the first load only. Later loads
                // reuse them through updateItems and refreshItems.
                if (shortcutAdapter == null) {
                    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

                    // The activity is passed twice: as the Context and as the ShortcutCallback
                    // that receives onConfirm.
                    shortcutAdapter = new ShortcutAdapter(ShortCutFolder.this, shortcutItems, separatorIndex, ShortCutFolder.this, launchMode);
                    // Three columns. Header and separator rows take all 3 spans; every other item
                    // takes 1.
                    gridLayoutManager = new GridLayoutManager(ShortCutFolder.this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Reads headerIndex and separatorIndex on every layout pass, so the
                            // full-width rows follow each reload's new separatorIndex without
                            // replacing the lookup.
                            return position == headerIndex || position == separatorIndex ? 3 : 1;
                        }
                    });
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(shortcutAdapter);
                }

                try {

                    shortcutAdapter.updateItems(shortcutItems, separatorIndex);
                    shortcutAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Three items means only the two leading blanks and the separator were added. No
                // compressed or shortcut app was found, so the empty state is shown instead of the
                // grid.
                if (shortcutItems.size() == 3) {
                    RelativeLayout noAppsFoundLayout = (RelativeLayout) findViewById(R.id.no_apps_found_shortcut);
                    noAppsFoundLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noAppsFoundLayout.getLayoutParams();
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_size_115);
                    noAppsFoundLayout.setLayoutParams(params);
                    TextView continueTxt = (TextView) noAppsFoundLayout.findViewById(R.id.textView28);
                    continueTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            if (StashPrefs.getInstance(ShortCutFolder.this).isStashFirstRun())
                                intent = new Intent(ShortCutFolder.this, Splash_Screen.class);
                            else
                                intent = new Intent(ShortCutFolder.this, Scanning.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    findViewById(R.id.shortcut_folder_bg).setBackgroundColor(getResources().getColor(R.color.text_color));
                    findViewById(R.id.upper_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.wallpaper).setBackgroundDrawable(WallpaperManager.getInstance(ShortCutFolder.this).getDrawable());

                    // The counters are fields and are reset on each load, so repeated onResume
                    // calls do not add up.
                    compressedAppCount = 0;
                    compressedAppSize = 0;
                    pendingAppCount = 0;
                    pendingAppSize = 0;
                    otherAppSize = 0;
                    List<AppInfo> appList = AppDBHelper.getInstance(ShortCutFolder.this).getAllAppDetails();
                    List<AppInfo> compressed_app_list = AppDBHelper.getInstance(ShortCutFolder.this).getCompressedApps();
                    for (AppInfo appInfo : appList) {
                        Log.d("DBug", "Package Name " + appInfo.getPackageName());
                        if (appInfo.getStatus() == 2) {
                            Log.d("analysis", "Package Name " + appInfo.getPackageName() + appInfo.getStatus());
                            compressedAppCount++;
                            // Assumes every status 2 entry ends in ".stash", the same as the
                            // shortcut list above. The 6 characters are cut off without checking.
                            String packageName = appInfo.getPackageName().substring(0, appInfo.getPackageName().length() - 6);
                            UsageRecord appRecord = AppDBHelper.getInstance(ShortCutFolder.this).getAppSizes(packageName);
                            // Sums code, external, data and cache from the usage record, looked up
                            // by the name without ".stash".
                            compressedAppSize += appRecord.getCodeSize() + appRecord.getApkSize() + appRecord.getDataSize() + appRecord.getCacheSize();
                            Log.d("analysis", "Package Name " + appInfo.getPackageName() + " data size " + (appRecord.getCodeSize() + appRecord.getApkSize() + appRecord.getDataSize() + appRecord.getCacheSize()));
                        } else if (appInfo.getStatus() == -1 && !appInfo.getPackageName().equalsIgnoreCase("sample.example.demo.sample_apk")) {
                            pendingAppCount++;
                            pendingAppSize += (appInfo.getCodeSize() + appInfo.getDataSize() + appInfo.getCacheSize() + appInfo.getApkSize());
                        } else if (appInfo.getStatus() == -2) {
                            otherAppSize += (appInfo.getCodeSize() + appInfo.getDataSize() + appInfo.getCacheSize() + appInfo.getApkSize());
                        }
                    }
                    // These entries count toward the compressed totals using APK size only. The
                    // status 2 entries above use usage record sizes instead.
                    for (AppInfo info : compressed_app_list) {
                        compressedAppCount++;
                        compressedAppSize += info.getApkSize();
                        Log.d("compresssize", "Update: " + compressedAppSize);
                    }
                    // The residual file is refreshed before it is checked and read below.
                    StashDatabaseHelper.getInstance(ShortCutFolder.this).syncStashFilesWithJson();
                    File file = new File(residualJsonPath);
                    Log.d("analysis", "Update: compressed_apps " + compressedAppCount + "compressed_app_size " + compressedAppSize + "file exits " + file.exists());
                    // Falls back to the residual file only when apps were counted but their sizes
                    // summed to zero. The count stays as computed; only the size is replaced.
                    if (compressedAppCount != 0 && compressedAppSize == 0 && file.exists()) {
                        JSONParser parser = new JSONParser();
                        try {
                            Object obj = parser.parse(new FileReader(residualJsonPath));
                            JSONObject jsonObject = (JSONObject) obj;
                            Log.d("file", "old count compressed_apps " + compressedAppCount);
                            Log.d("file", "old size compressed_app_size " + compressedAppSize);

                            Long numberOfApps = (Long) jsonObject.get("count");
                            Log.d("analysis", "Update: number_of_app " + numberOfApps.longValue());
                            // A missing "size" key yields null, and unboxing it throws. The catch
                            // below then leaves compressedAppSize at 0.
                            compressedAppSize = (Long) jsonObject.get("size");
                            Log.d("analysis", "Update: compressed_app_size " + compressedAppSize);

                            Log.d("file", "new count compressed_apps " + compressedAppCount);
                            Log.d("file", "new size compressed_app_size " + compressedAppSize);
                        } catch (Exception e) {
                            Log.d("file", Log.getStackTraceString(e));
                            e.printStackTrace();
                        }


                    }
                    ((TextView) findViewById(R.id.textView12)).setText("" + compressedAppCount);
                    ((TextView) findViewById(R.id.textView13)).setText("" + UtilityMethods.getInstance().getSizeValue(compressedAppSize));
                    ((TextView) findViewById(R.id.charSize)).setText("" + UtilityMethods.getInstance().getSizeUnit(compressedAppSize));
                }

            }

            @Override
            protected Void doInBackground(Void[] params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // totalSize is reset on every load because onResume reloads each time the activity
                // returns.
                totalSize = 0;
                findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                // The shown lists stay as they are until the load has built their successors.
                previousItemCount = shortcutItems.size();

            }

            @Override
            protected void onPostExecute(Void aVoid) {

                onLoadFinished(aVoid);
            }
        }
        // execute queues tasks on AsyncTask's serial executor, so a reload from onResume and one
        // from the broadcast receiver run one after the other.
        new LoadShortcutsTask().execute();
    }

    /**
     * Shows the popup offering to convert the compressed apps.
     */

    private void showConvertPopup() {
        Log.d("CLICKED", "CLICKED_LIST" + compressPackages.toString());
        convertPopup = new Dialog(ShortCutFolder.this, R.style.Dialog1);
        convertPopup.setContentView(R.layout.popup_into_advance);
        try {
            ((TextView) convertPopup.findViewById(R.id.textView44)).setText(compressPackages.size() + " Apps");
            ImageView appIcon = (ImageView) convertPopup.findViewById(R.id.imageView6);
            // The popup icon comes from the first compressed package. An empty list throws here,
            // and the catch leaves the layout's default icon.
            String packagePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + compressPackages.get(0) + ".stash";
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(packagePath, 0);
            //the secret are these two lines....
            packageInfo.applicationInfo.sourceDir = packagePath;
            packageInfo.applicationInfo.publicSourceDir = packagePath;
            appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView cancel = (ImageView) convertPopup.findViewById(R.id.imageView7);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convertPopup.dismiss();
            }
        });

        TextView convert = (TextView) convertPopup.findViewById(R.id.textView281);
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count was shown above, but conversion is refused when the list is empty.
                if (compressPackages.size() > 0) {
                    showPermissionDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "No apps to convert!", Toast.LENGTH_LONG).show();
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = convertPopup.getWindow();
        // Copies the current attributes first, so only width and height are overridden.
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        convertPopup.show();

    }

    /**
     * Convert selected apps to advance versions.
     */
    private void startConversion() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.times.convertToAdvance");
        // Registered at each conversion start, after dropping an earlier start's registration so
        // each broadcast reaches it once, and unregistered in onDestroy. LocalBroadcastManager
        // ignores unregistering a receiver that was never registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(packageRemovedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recyclerUpdatedReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(packageRemovedReceiver, intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(recyclerUpdatedReceiver, new IntentFilter(AccessibilityAutomation.broadcastAction));
        // Static state shared across instances. It is 1 after conversion is started and reset to 0
        // in onCreate and onDestroy.
        convertingState = 1;
        Log.d("Converting", "Starting");

        Intent accessibilityIntent = new Intent(ShortCutFolder.this, AccessibilityCommunicator.class);
        // The two lists are parallel: entries are appended together while loading, so index i of
        // compressName belongs to index i of compressList.
        accessibilityIntent.putStringArrayListExtra("compressList", compressPackages);
        accessibilityIntent.putStringArrayListExtra("compressName", compressNames);
        accessibilityIntent.putExtra("state", "multiple_app");
        startService(accessibilityIntent);
    }

    private void showUnknownSourcePermission() {
        // The unknown-sources toggle lives on the security settings screen.
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // requestCode must be set before this call. finishActivity and onActivityResult both rely
        // on the same value.
        startActivityForResult(intent, requestCode);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unknownSourceView = inflater.inflate(R.layout.unknown_permission, null);
        TextView instructions = (TextView) unknownSourceView.findViewById(R.id.permission_helper_text);
        final CalligraphyTypefaceSpan brandonMedium = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        final CalligraphyTypefaceSpan brandonLight = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon.ttf"));

        String normalText = "Give permission for ";
        String richText = "upto 90% compression";
        Spannable spannableUnknown = new SpannableString(normalText + richText);
        // "Give permission for " is 20 characters, so the highlighted "upto 90% compression"
        // runs from 20 to 40.
        spannableUnknown.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ShortCutFolder.this, R.color.text_color)), normalText.length(), normalText.length() + richText.length(), 0);
        spannableUnknown.setSpan(brandonLight, 0, normalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableUnknown.setSpan(brandonMedium, normalText.length(), normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        instructions.setText(spannableUnknown, TextView.BufferType.SPANNABLE);
        ImageView cancel = (ImageView) unknownSourceView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    unknownSourceWindowManager.removeView(unknownSourceView);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
        // TYPE_PHONE keeps the hint above the settings screen. FLAG_NOT_FOCUSABLE lets keys and
        // touches outside it reach settings. An addView failure is caught, so settings still opens
        // without the hint.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
        );
        windowParams.gravity = Gravity.TOP;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        unknownSourceWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            unknownSourceWindowManager.addView(unknownSourceView, windowParams);
        } catch (Exception e) {

            e.printStackTrace();
        }
        unknownWatcher = new PermissionWatcher();
        unknownThread = new Thread(unknownWatcher, "unknown");
        unknownThread.start();
        (new MultiSdkAnalytics()).logGaScreen("permission_unknown_source");
    }

    public void showPermissionDialog() {
        // Counts missing permissions, from 0 to 2.
        int permission = 0;
        if (!UtilityMethods.getInstance().isAccessibilityEnabled(this)) {
            permission++;
        }
        if (!UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
            permission++;
        }
        // With both permissions already granted, the dialog is skipped and conversion starts at
        // once. convertPopup may not exist, so its dismiss is guarded.
        if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
            if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                try {
                    convertPopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startConversion();
            }
            return;
        }
        permissionDialog = new Dialog(this, R.style.Dialog);
        permissionDialog.setContentView(R.layout.bothpermission);
        accessibilityButton = (Button) permissionDialog.findViewById(R.id.accessibility_permission_btn);
        unknownSourceButton = (Button) permissionDialog.findViewById(R.id.unknown_permission_btn);
        accessibilityTick = (ImageView) permissionDialog.findViewById(R.id.accessibility_permission_tick);
        unknownSourceTick = (ImageView) permissionDialog.findViewById(R.id.unknown_permission_tick);
        cancelButton = (ImageView) permissionDialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.cancel();
            }
        });
        refreshPermissionViews();
        accessibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccessibilityPermission();
            }
        });
        unknownSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCode = 44;
                showUnknownSourcePermission();

            }

        });
        // With exactly one permission missing, its settings screen opens immediately over the
        // dialog. With two missing, the user picks one from the dialog.
        if (permission == 1) {
            if (!UtilityMethods.getInstance().isAccessibilityEnabled(this)) {
                showAccessibilityPermission();

            }
            if (!UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                requestCode = 44;
                showUnknownSourcePermission();

            }
        }
        // The dialog stays until cancelled or until both permissions are granted.
        permissionDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = permissionDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_VERTICAL;
        permissionDialog.getWindow().setAttributes(lp);
        permissionDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Each granted permission shows a tick and hides its button; each missing one shows the
     * button.
     */
    public void refreshPermissionViews() {
        if (UtilityMethods.getInstance().isAccessibilityEnabled(this)) {
            accessibilityTick.setVisibility(View.VISIBLE);
            accessibilityButton.setVisibility(View.GONE);
        } else {
            accessibilityTick.setVisibility(View.GONE);
            accessibilityButton.setVisibility(View.VISIBLE);

        }
        if (UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
            unknownSourceTick.setVisibility(View.VISIBLE);
            unknownSourceButton.setVisibility(View.GONE);

        } else {

            unknownSourceTick.setVisibility(View.GONE);
            unknownSourceButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfirm(boolean repeat) {
        showConvertPopup();
        Log.d("Converting", "Starting called " + requestCode);
    }


    public void showAccessibilityPermission() {

        // Removes any overlay left by an earlier call, so repeated taps do not stack views. On the
        // first call there is nothing to remove, and the exception is caught.
        try {
            accessibilityWindowManager.removeView(accessibilityView);

        } catch (Exception e) {

            e.printStackTrace();
        }
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibilityRequested = true;
        // Request code 55 must match the case in onActivityResult.
        startActivityForResult(intent, 55);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accessibilityView = inflater.inflate(R.layout.accessibility_permission, null);
        TextView title = (TextView) accessibilityView.findViewById(R.id.span_text_view);
        TextView instructions = (TextView) accessibilityView.findViewById(R.id.permission_helper_text);
        String titleMessage = "\uD83C\uDF1F SpaceUp \uD83C\uDF1F";
        Spannable titleSpannable = new SpannableString(titleMessage);
        // The span starts at 0 and ends at the title's own length. Each surrogate pair counts as
        // two chars, so the end must be taken from the same string.
        titleSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.velleto_black)), 0, titleMessage.length(), 0);
        final CalligraphyTypefaceSpan brandonMedium = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));

        titleSpannable.setSpan(brandonMedium, 0, titleMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(titleSpannable, TextView.BufferType.SPANNABLE);

        String normalText = "Give permission to ";
        String richText = "save upto 1.2 GB";
        Spannable spannableAccessibility = new SpannableString(normalText + richText);
        // "Give permission to " is 19 characters and "save upto 1.2 GB" is 16, so the colour and
        // bold spans cover 19 to 35.
        spannableAccessibility.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ShortCutFolder.this, R.color.text_color)), normalText.length(), normalText.length() + richText.length(), 0);
        spannableAccessibility.setSpan(brandonMedium, normalText.length(), normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        instructions.setText(spannableAccessibility, TextView.BufferType.SPANNABLE);
        ImageView cancel = (ImageView) accessibilityView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    accessibilityWindowManager.removeView(accessibilityView);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
        );
        // The accessibility hint sits at the bottom, while the unknown-sources hint sits at the
        // top.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        accessibilityWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            accessibilityWindowManager.addView(accessibilityView, windowParams);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Given the accessibility overlay's window manager and view. It is stopped when request 55
        // returns.
        accessibilityWatcher = new AccessibilityFlickTask(accessibilityWindowManager, accessibilityView, this);
        accessibilityThread = new Thread(accessibilityWatcher, "acc");
        accessibilityThread.start();
        (new MultiSdkAnalytics()).logGaScreen("permission_accessibility");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 55 is the accessibility settings request and 44 the unknown-sources request. 33 shares
        // the 44 handling by falling through.
        switch (requestCode) {

            case 55:
                if (accessibilityWatcher != null) {
                    Log.d("backdebug", "stopping acc runnable");
                    accessibilityWatcher.stop();
                }
                Log.d("backdebug", "inside finish 55 ");
                try {
                    unknownSourceWindowManager.removeView(unknownSourceView);
                } catch (Exception e) {

                }
                refreshPermissionViews();
                // This branch only closes the dialog when both permissions are granted. It does
                // not start conversion, unlike 44.
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    permissionDialog.cancel();
                }
                break;
            case 33:
                unknownWatcher.requestStop();
                try {
                    unknownSourceWindowManager.removeView(unknownSourceView);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                refreshPermissionViews();
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    permissionDialog.cancel();
                }
                // falls through
            case 44:
                Log.d("Converting", "Starting1");
                unknownWatcher.requestStop();
                try {
                    unknownSourceWindowManager.removeView(unknownSourceView);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                refreshPermissionViews();
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    permissionDialog.cancel();
                    Log.d("Converting", "Starting2");
                    // Conversion starts only once both permissions are granted.
                    startConversion();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Rebuilds the compressed-apps table from the residual JSON file. Only rows whose pkgname
        // contains ".stash" are added, stored without the suffix, labelled from the archive in the
        // db folder, and given an empty name if the label cannot be read.
        Runnable widgetUpdater = new Runnable() {
            @Override
            public void run() {

                JSONParser parser = new JSONParser();
                try {
                    Object obj = parser.parse(new FileReader(StoragePaths.residualJsonPath));
                    JSONObject appDetails = (JSONObject) obj;
                    JSONArray appsList = new JSONArray();
                    appsList = (JSONArray) appDetails.get("apps");
                    if (appsList == null) {
                        appsList = new JSONArray();
                    }
                    // check if there are unprocessed apps in existing json if any
                    for (Object app : appsList) {
                        JSONObject row = (JSONObject) app;
                        // A row with no "pkgname" makes contains throw, and the outer catch stops
                        // processing the rest of the list.
                        String packageName = ((String) row.get("pkgname"));
                        if (packageName.contains(".stash")) {
                            packageName = packageName.substring(0, packageName.lastIndexOf(".stash"));
                            Log.d("widgetUpdater", "run: " + packageName);
                            // json-simple parses integers as Long, so this unboxes. A missing or
                            // non-integer size throws, and the outer catch then abandons every
                            // remaining row, not just this one.
                            long appSize = (long) row.get("size");

                            String appName = "";
                            try {
                                String apkPath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + row.get("pkgname");

                                Log.d("widgetUpdater", "run: " + apkPath);
                                PackageManager packageManager = getPackageManager();
                                try {
                                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
                                    packageInfo.applicationInfo.sourceDir = apkPath;
                                    packageInfo.applicationInfo.publicSourceDir = apkPath;
                                    appName = (String) packageInfo.applicationInfo.loadLabel(packageManager);

                                } catch (Exception e) {
                                    Log.d("widgetUpdater", Log.getStackTraceString(e));
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Log.d("widgetUpdater", Log.getStackTraceString(e));
                                e.printStackTrace();
                            }

                            Log.d("widgetUpdater", "package name " + packageName + " size is" + appSize + " app name " + appName);

                            AppDBHelper.getInstance(ShortCutFolder.this).insertShortcut(appName, packageName, appSize);

                        }
                    }


                } catch (Exception e) {
                    Log.d("widgetUpdater", Log.getStackTraceString(e));
                    e.printStackTrace();
                }


            }
        };
        // The rebuild only happens while the database holds no compressed apps, so existing rows
        // are never duplicated by it.
        if (AppDBHelper.getInstance(ShortCutFolder.this).getCompressedApps().size() == 0) {
            Log.d("widgetUpdater", "start from splash screeen");

            // Called with run() rather than on a thread, so the file parsing and database writes
            // happen on the UI thread before the layout is set.
            widgetUpdater.run();
        }
        try {
            // launchMode is handed to ShortcutAdapter. Mode 2 also logs the shortcut screen.
            launchMode = 1;
            // Launches without categories (e.g. from the shortcut) fall into the catch
            getIntent().getCategories().toString();
        } catch (Exception e) {
            launchMode = 2;
            e.printStackTrace();
        }
        if (launchMode == 2) {
            (new MultiSdkAnalytics()).logGaScreen("shortcut");
        }
        convertingState = 0;
        setContentView(R.layout.activity_short_cut_folder_other);
        try {
            if (staleDialog.isShowing() && UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplicationContext())) {
                staleDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (permissionDialog.isShowing()) {
                refreshPermissionViews();
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    permissionDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in startConversion.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(packageRemovedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recyclerUpdatedReceiver);
        convertingState = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("NOTIFY_DATASET_CHANGED", "true");
        // Reloads on every resume, including returning from a settings screen.
        loadShortcutApps();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Shortcut", "finish");
    }

    /**
     * Polls once a second until unknown sources are enabled or requestStop is called.
     */
    class PermissionWatcher implements Runnable {
        int attempts = 0;
        /**
         * volatile so a requestStop call made on the UI thread is seen by this worker thread.
         */
        private volatile boolean stopRequested = false;

        public void requestStop() {
            Log.d("TAG", "stop: thread");
            stopRequested = true;
        }

        @Override
        public void run() {
            // Sleeps before the first check, so at least one second passes before the setting is
            // read.
            do {
                try {
                    Thread.sleep(1000);
                    // attempts counts one-second polls. From the tenth poll on, removal of
                    // accessibilityView is attempted on every pass, and failures are only printed.
                    if (attempts > 8) {
                        try {
                            accessibilityWindowManager.removeView(accessibilityView);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    attempts++;
                } catch (Exception e) {

                }
            }
            while (!UtilityMethods.getInstance().isUnknownSourcesEnabled(ShortCutFolder.this) && !stopRequested);
            // The loop exits either on a stop request or because the setting was enabled. Only the
            // second case closes the settings screen. finishActivity uses the stored requestCode,
            // so onActivityResult then runs for that code.
            if (UtilityMethods.getInstance().isUnknownSourcesEnabled(ShortCutFolder.this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            accessibilityWindowManager.removeView(accessibilityView);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        Log.d("Converting", "Starting finish " + requestCode);
                        finishActivity(requestCode);
                    }
                });

            }
        }
    }


}

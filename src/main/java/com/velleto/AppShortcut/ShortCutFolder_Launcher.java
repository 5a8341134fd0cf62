/*
 * Shows a full-screen grid of app shortcuts read from the app database, and walks the user through
 * enabling two system settings before a batch conversion of the listed apps. Each onResume starts
 * LoadShortcutsTask, which builds a new item list off the UI thread and then swaps it into the
 * fields that the adapter, span lookup and popup all read. A ShortcutCallback confirmation opens
 * the popup, which leads to checkPermissionsThenConvert. That method either starts the conversion
 * service or opens a dialog with helper overlays and poller threads. onActivityResult tidies those
 * up and starts the conversion once both settings are on.
 */
package com.velleto.AppShortcut;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.app_services.app_Service;
import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ShortCutFolder_Launcher extends Activity implements ShortcutCallback {

    /**
     * Static, so it is shared by every instance; set just before the accessibility settings screen
     * is opened.
     */
    public static boolean accessibilityRequested = false;
    /**
     * Only apps from the uncompressed list whose archive could be read; this list and appNames are
     * sent to the conversion service together.
     */
    public ArrayList<String> packageNames = new ArrayList<>();
    public ArrayList<String> appNames = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Grid position of the divider between the two app groups; the span lookup and the adapter
     * both read it.
     */
    int dividerIndex;
    Dialog bothPermissionsDialog;
    Button accessibilityButton;
    Button unknownSourceButton;
    ImageView accessibilityTick;
    ImageView unknownSourceTick;
    ImageView cancelButton;
    View accessibilityView;
    WindowManager accessibilityWindowManager;
    AccessibilityFlickTask accessibilityWatcher;
    /**
     * Runs on unknownSourceThread; onActivityResult stops it on request codes 33 and 44.
     */
    PermissionPoller permissionPoller;
    Thread accessibilityThread;
    Thread unknownSourceThread;
    Dialog shownDialog;
    View unknownSourceView;
    WindowManager unknownSourceWindowManager;
    /**
     * Request code for the security settings screen; PermissionPoller passes it to finishActivity,
     * which brings the result back to onActivityResult.
     */
    int pendingRequestCode;
    Dialog advanceDialog;
    List<ShortcutItem> shortcutItems = new ArrayList<>();
    int startIndex = 0;
    /**
     * Fixed position of the second leading placeholder, which always spans the full row.
     */
    int spacerIndex = 1;
    ShortcutAdapter shortcutAdapter = null;
    /**
     * 1 when the launching intent carried categories, 2 when it did not; given to the adapter when
     * it is built.
     */
    private int gaStatus;
    /**
     * Sum of external, app and cache sizes for every entry added to the grid; reset at the start
     * of each load.
     */
    private long totalSize = 0;
    private GridLayoutManager gridLayoutManager;
    private int previousItemCount = 0;
    private final String residualFilePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db//residual.json";
    long compressedCount = 0;
    long compressedSize = 0;
    long uncompressedCount = 0;
    long uncompressedSize = 0;
    long systemAppSize = 0;
    int extraCount = 0;

    /**
     * Fires once per package reported by the conversion service, and drops that package's shortcut
     * row and JSON entry. A failure there is logged, and the broadcast is then ignored.
     */
    private BroadcastReceiver convertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.times.convertToAdvance")) {
                if (intent.getExtras().getString("get_packagename") != null) {
                    String packageName = intent.getExtras().getString("get_packagename");
                    try {
                        AppDBHelper.getInstance(context).removeShortcut(packageName);
                        UtilityMethods.getInstance().removeFromJson(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Reloads the grid from the database on each call; onResume calls it, so returning from
     * settings or a conversion refreshes the list.
     */
    private void loadShortcuts() {
        // Item layout: two placeholders, then the apps from getUncompressedApps, a divider
        // placeholder, the apps from getCompressedApps, and a last placeholder.
        class LoadShortcutsTask extends AsyncTask<Void, Void, Void> {
            // Filled off the UI thread; onPostExecute hands them to the screen, so the adapter
            // and the advance popup keep the last complete lists while a reload runs.
            final List<ShortcutItem> loadedItems = new ArrayList<>();
            final ArrayList<String> loadedPackages = new ArrayList<>();
            final ArrayList<String> loadedNames = new ArrayList<>();
            /**
             * Index where the divider placeholder goes, taken before it is added.
             */
            int loadedDivider;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Reset here on the UI thread, before doInBackground adds to it.
                totalSize = 0;
                findViewById(R.id.outer_linear).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                // The shown lists stay as they are until the load has built their successors.
                previousItemCount = shortcutItems.size();

            }

            @Override
            protected Void doInBackground(Void... params) {
                // Fetched first but walked second, after the uncompressed group.
                List<AppInfo> apps = AppDBHelper.getInstance(ShortCutFolder_Launcher.this).getCompressedApps();
                PackageManager pm;
                String path;
                Drawable drawable;
                // Two empty items fill positions 0 and 1; position 1 is spacerIndex, so it spans
                // all three columns.
                loadedItems.add(new ShortcutItem("", null, ""));

                loadedItems.add(new ShortcutItem("", null, ""));
                for (AppInfo appInfo : AppDBHelper.getInstance(ShortCutFolder_Launcher.this).getUncompressedApps()) {
                    // If an archive cannot be parsed, the icon load throws and the app is left out
                    // of both the grid and packageNames.
                    try {
                        Log.d(ShortCutFolder_Launcher.class.getSimpleName(), appInfo.getName() + " " + appInfo.getPackageName());
                        try {
                            // The icon is read from the stored archive, since the app may no
                            // longer be installed. Pointing sourceDir and publicSourceDir at the
                            // file lets loadIcon find its resources.
                            path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + appInfo.getPackageName() + ".stash";
                            pm = getPackageManager();
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
                            packageInfo.applicationInfo.sourceDir = path;
                            packageInfo.applicationInfo.publicSourceDir = path;
                            drawable = packageInfo.applicationInfo.loadIcon(pm);
                            loadedItems.add(new ShortcutItem(appInfo.getName(), UtilityMethods.getInstance().drawableToBitmap(drawable), appInfo.getPackageName()));
                            loadedPackages.add(appInfo.getPackageName());
                            loadedNames.add(appInfo.getName());
                            totalSize=totalSize+appInfo.getExternalSize()+appInfo.getAppSize()+appInfo.getCacheSize();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Example: two uncompressed apps fill positions 2 and 3, so the divider lands at
                // 4.
                loadedDivider = loadedItems.size();
                loadedItems.add(new ShortcutItem("", null, ""));
                for (AppInfo appInfo : apps) {
                    try {
                        Log.d(ShortCutFolder_Launcher.class.getSimpleName(), appInfo.getName() + " " + appInfo.getPackageName());
                        path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + appInfo.getPackageName() + ".stash";
                        pm = getPackageManager();
                        drawable = null;
                        // Here an unreadable archive only leaves the icon null; the entry is still
                        // added below unless a later call throws.
                        try {
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
                            packageInfo.applicationInfo.sourceDir = path;
                            packageInfo.applicationInfo.publicSourceDir = path;
                            drawable = packageInfo.applicationInfo.loadIcon(pm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The app's own package is skipped, both from the grid and from totalSize.
                        if (!appInfo.getPackageName().equals("com.velleto")) {
                            totalSize=totalSize+appInfo.getExternalSize()+appInfo.getAppSize()+appInfo.getCacheSize();
                            loadedItems.add(new ShortcutItem(appInfo.getName(), UtilityMethods.getInstance().drawableToBitmap(drawable), appInfo.getPackageName()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closing placeholder; the span lookup makes the last position span the full row.
                loadedItems.add(new ShortcutItem("", null, ""));

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // All four fields are replaced together on the UI thread, so the adapter, span
                // lookup and popup never see a list that is only half built.
                shortcutItems = loadedItems;
                packageNames = loadedPackages;
                appNames = loadedNames;
                dividerIndex = loadedDivider;
                findViewById(R.id.outer_linear).setVisibility(View.GONE);
                // The adapter and layout manager are built on the first load only; later loads
                // reach the adapter through updateItems below.
                if (shortcutAdapter == null) {
                    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                    shortcutAdapter = new ShortcutAdapter(ShortCutFolder_Launcher.this, shortcutItems, dividerIndex, ShortCutFolder_Launcher.this, gaStatus);
                    gridLayoutManager = new GridLayoutManager(ShortCutFolder_Launcher.this, 3);
                    // The lookup reads the fields at layout time, so it follows lists swapped in
                    // by later loads. Example: with items 0–7 and the divider at 4, positions 1, 4
                    // and 7 take 3 columns, and the rest take 1 each.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == spacerIndex || position == dividerIndex || position == shortcutItems.size() - 1)
                                return 3;
                            return 1;
                        }
                    });
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(shortcutAdapter);
                }
                try {
                    shortcutAdapter.updateItems(shortcutItems, dividerIndex);
                    shortcutAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Four items means only the placeholders: two leading, the divider and the closing
                // one. So neither group has any apps, and the empty state is shown.
                if (shortcutItems.size() == 4) {
                    recyclerView.setVisibility(View.GONE);
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.no_apps_found_shortcut);
                    relativeLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_size_115);
                    relativeLayout.setLayoutParams(params);
                    ((TextView) relativeLayout.findViewById(R.id.textView28)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent;
                            if(StashPrefs.getInstance(ShortCutFolder_Launcher.this).isStashFirstRun()){
                                 intent = new Intent(ShortCutFolder_Launcher.this, Splash_Screen.class);

                            }else{
                                intent = new Intent(ShortCutFolder_Launcher.this, Scanning.class);

                            }
                            startActivity(intent);
                            finish();

                        }
                    });
                    // Without the wallpaper behind it, the empty state gets a solid colour, and
                    // the upper summary is hidden.
                    findViewById(R.id.shortcut_folder_bg).setBackgroundColor(getResources().getColor(R.color.text_color));
                    findViewById(R.id.upper_layout).setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.wallpaper).setBackgroundDrawable(WallpaperManager.getInstance(ShortCutFolder_Launcher.this).getDrawable());
                    compressedCount = 0;
                    compressedSize = 0;
                    uncompressedCount = 0;
                    uncompressedSize = 0;
                    systemAppSize = 0;
                    // Totals are rebuilt over all stored apps, not just the grid entries. These
                    // sizes also include data size, which totalSize leaves out.
                    List<AppInfo> list = AppDBHelper.getInstance(ShortCutFolder_Launcher.this).getAllAppDetails();
                    compressedCount = 0;
                    compressedSize = 0;
                    uncompressedCount = 0;
                    uncompressedSize = 0;
                    systemAppSize = 0;
                    for (AppInfo appInfo : list) {
                        Log.d("DBOperation", "Analysis Screen : Package Name " + appInfo.getPackageName());
                        // Usage rank 0 or 1 counts toward the compressed totals, -1 toward the
                        // uncompressed ones and -2 toward system size. Any other rank is ignored.
                        if (appInfo.getUsageRank() == 1 || appInfo.getUsageRank() == 0) {
                            Log.d("DBOperation", "Analysis Screen : Compress Status COMPRESSED");
                            long totalSize = appInfo.getAppSize() + appInfo.getCacheSize() + appInfo.getDataSize() + appInfo.getExternalSize();
                            Log.d("DBOperation", "Analysis Screen : Data Size " + totalSize);
                            compressedSize = compressedSize + totalSize;
                            compressedCount++;
                        } else if (appInfo.getUsageRank() == -1) {
                            Log.d("DBOperation", "Analysis Screen : Compress Status UNCOMPRESSED");
                            long totalSize = appInfo.getAppSize() + appInfo.getCacheSize() + appInfo.getDataSize() + appInfo.getExternalSize();
                            uncompressedSize = uncompressedSize + totalSize;
                            Log.d("DBOperation", "Analysis Screen : Data Size " + totalSize);
                            uncompressedCount++;
                        } else if (appInfo.getUsageRank() == -2) {
                            Log.d("DBOperation", "Analysis Screen : Compress Status SYSTEM APP");
                            long totalSize = appInfo.getAppSize() + appInfo.getCacheSize() + appInfo.getDataSize() + appInfo.getExternalSize();
                            Log.d("DBOperation", "Analysis Screen : Data Size " + totalSize);
                            systemAppSize = systemAppSize + totalSize;
                        }
                    }
                    ((TextView) findViewById(R.id.textView12)).setText(compressedCount + "");
                    ((TextView) findViewById(R.id.textView13)).setText(UtilityMethods.getInstance().getSizeValue(compressedSize) + "");
                    ((TextView) findViewById(R.id.charSize)).setText(UtilityMethods.getInstance().getSizeUnit(compressedSize) + "");

                }
            }
        }

        LoadShortcutsTask loadApps = new LoadShortcutsTask();
        loadApps.execute();
    }

    /**
     * Builds a new dialog on each call and keeps it in advanceDialog, so the permission flow can
     * dismiss it later.
     */
    private void showAdvancePopup() {
        Log.d("CLICKED", "CLICKED_LIST" + packageNames.toString());
        advanceDialog = new Dialog(this, R.style.Dialog1);

        advanceDialog.setContentView(R.layout.popup_into_advance);


        TextView textView;
        final ImageView cancelButton;
        try {
            textView = (TextView) advanceDialog.findViewById(R.id.textView44);
            // The count is the size of packageNames, so it covers only the uncompressed group.
            textView.setText(packageNames.size() + " Apps");

            ImageView imageView = (ImageView) advanceDialog.findViewById(R.id.imageView6);
            PackageManager pm;
            String path;
            Drawable drawable;
            // The icon comes from the first package's archive. With an empty list, get(0) throws,
            // the catch runs, and the image stays at its layout default.
            path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + packageNames.get(0) + ".stash";
            pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;
            drawable = packageInfo.applicationInfo.loadIcon(pm);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelButton = (ImageView) advanceDialog.findViewById(R.id.imageView7);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advanceDialog.dismiss();
            }
        });

        ((TextView) advanceDialog.findViewById(R.id.textView281)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Conversion is offered only when there is at least one package to send.
                if (packageNames.size() > 0) {
                    checkPermissionsThenConvert();
                } else {
                    Toast.makeText(getApplicationContext(), "No apps to convert!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Copies the window's attributes and widens them to full width before showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = advanceDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        advanceDialog.show();
    }

    /**
     * Registers the completion receiver, marks the shared converting flag as 1 and hands both
     * lists to the accessibility service. onDestroy sets the flag back to 0 and unregisters the
     * receiver.
     */
    private void startConversionService() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.times.convertToAdvance");
        // An earlier start's registration is dropped first, so each broadcast reaches it once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(convertReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(convertReceiver, filter);
        ShortCutFolder.convertingState = 1;
        Log.d("Converting", "Starting");
        Intent i = new Intent(this, AccessibilityCommunicator.class);
        i.putStringArrayListExtra("compressList", packageNames);
        i.putStringArrayListExtra("compressName", appNames);
        // Tells the service that several apps are being sent, not one.
        i.putExtra("state", "multiple_app");
        startService(i);
    }

    /**
     * Opens security settings with pendingRequestCode, then lays a helper banner over it and
     * starts a poller. The poller closes that settings screen once unknown sources is turned on.
     */
    private void showUnknownSourcePermission() {
        startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), pendingRequestCode);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unknownSourceView = inflater.inflate(R.layout.unknown_permission, null);

        TextView textView = (TextView) unknownSourceView.findViewById(R.id.permission_helper_text);
        CalligraphyTypefaceSpan brandonMedium = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        CalligraphyTypefaceSpan brandonLight = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon.ttf"));
        // Spans use character offsets: "Give permission for " is 20 characters, so it gets the
        // regular font over 0–20. "upto 90% compression" is also 20, so the colour and medium font
        // cover 20–40.
        String normalText = "Give permission for ";
        String richText = "upto 90% compression";
        Spannable colouredString = new SpannableString(normalText + richText);
        colouredString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)), normalText.length(), normalText.length() + richText.length(), 0);
        colouredString.setSpan(brandonLight, 0, normalText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        colouredString.setSpan(brandonMedium, normalText.length(), normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(colouredString, TextView.BufferType.SPANNABLE);

        // Its close button removes the banner; if the banner is already gone, the exception is
        // logged.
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

        // A TYPE_PHONE window is drawn by the window manager over other apps, so the banner stays
        // visible on the settings screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                8,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP;
        params.screenOrientation = 1;
        // Uses the application context's window manager, so the banner does not belong to this
        // activity's window.
        unknownSourceWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            unknownSourceWindowManager.addView(unknownSourceView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new poller and thread are made on each call; permissionPoller keeps only the latest.
        permissionPoller = new PermissionPoller();
        unknownSourceThread = new Thread(permissionPoller, "unknown");
        unknownSourceThread.start();
        new MultiSdkAnalytics().logGaScreen("permission_unknown_source");
    }

    /**
     * Starts app_Service, then counts the two required settings that are off. If any is off, it
     * shows the two-step dialog; if both are on, it starts the conversion at once.
     */
    public void checkPermissionsThenConvert() {

        Intent intent = new Intent(this, app_Service.class);
        intent.putExtra("no_of_folders", "6");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

        int permissionCount = 0;
        if (!UtilityMethods.getInstance().isAccessibilityEnabled(this)) {
            permissionCount++;
        }

        if (!UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
            permissionCount++;
        }

        // From here on, each check calls UtilityMethods again, so a setting changed since the
        // count above is picked up.
        if (!UtilityMethods.getInstance().isAccessibilityEnabled(this) || !UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {

            bothPermissionsDialog = new Dialog(this, R.style.Dialog);
            bothPermissionsDialog.setContentView(R.layout.bothpermission);
            accessibilityButton = (Button) bothPermissionsDialog.findViewById(R.id.accessibility_permission_btn);
            unknownSourceButton = (Button) bothPermissionsDialog.findViewById(R.id.unknown_permission_btn);
            accessibilityTick = (ImageView) bothPermissionsDialog.findViewById(R.id.accessibility_permission_tick);
            unknownSourceTick = (ImageView) bothPermissionsDialog.findViewById(R.id.unknown_permission_tick);
            cancelButton = (ImageView) bothPermissionsDialog.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bothPermissionsDialog.cancel();
                }
            });
            // Must run after the four dialog views above are assigned, because it sets their
            // visibility.
            refreshPermissionButtons();

            accessibilityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccessibilityPermission();
                }
            });

            unknownSourceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 44 tells onActivityResult to start the conversion once both
                    // settings are on.
                    pendingRequestCode = 44;
                    showUnknownSourcePermission();
                }
            });

            // When just one setting is missing, its settings screen opens at once; the dialog is
            // still shown and can be seen after returning.
            if (permissionCount == 1) {
                if (!UtilityMethods.getInstance().isAccessibilityEnabled(this)) {
                    showAccessibilityPermission();
                }

                if (!UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    pendingRequestCode = 44;
                    showUnknownSourcePermission();
                }
            }

            // The dialog closes only through its cancel icon or the code, not by touching outside
            // it.
            bothPermissionsDialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = bothPermissionsDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            bothPermissionsDialog.getWindow().setAttributes(params);
            bothPermissionsDialog.show();
        } else {
            // Both settings are on here, so the popup is closed, and its exception is caught if
            // the popup was never built.
            if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                try {
                    advanceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startConversionService();
            }
        }
    }

    /**
     * Wraps the base context so the custom font library can apply fonts when this activity's views
     * are inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows a tick in place of a button for each setting already on. It reads the
     * bothPermissionsDialog views, so it needs checkPermissionsThenConvert to have built them.
     */
    public void refreshPermissionButtons() {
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

    /**
     * The status argument is not read; any confirmation opens the conversion popup.
     */
    @Override
    public void onConfirm(boolean status) {
        showAdvancePopup();
        Log.d("Converting", "Starting called " + pendingRequestCode);
    }


    /**
     * Removes any earlier accessibility banner, and then opens accessibility settings with request
     * code 55. It then adds a new banner at the bottom and starts AccessibilityFlickTask on its
     * own thread, giving it the banner and window manager.
     */
    public void showAccessibilityPermission() {
        try {
            accessibilityWindowManager.removeView(accessibilityView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibilityRequested = true;
        startActivityForResult(intent, 55);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accessibilityView = inflater.inflate(R.layout.accessibility_permission, null);

        TextView span_textview = (TextView) accessibilityView.findViewById(R.id.span_text_view);
        TextView textView = (TextView) accessibilityView.findViewById(R.id.permission_helper_text);
        String helperText = "\uD83C\uDF1F SpaceUp \uD83C\uDF1F";
        Spannable colouredDots = new SpannableString(helperText);
        // The span covers the full helper string.
        colouredDots.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.velleto_black)), 0, helperText.length(), 0);
        CalligraphyTypefaceSpan brandonMedium = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        colouredDots.setSpan(brandonMedium, 0, helperText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span_textview.setText(colouredDots, TextView.BufferType.SPANNABLE);

        // "Give permission to " is 19 characters, so the colour and medium font cover 19–35 for
        // the 16-character "save upto 1.2 GB".
        String normalText = "Give permission to ";
        String richText = "save upto 1.2 GB";
        Spannable colouredString = new SpannableString(normalText + richText);
        colouredString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)), normalText.length(), normalText.length() + richText.length(), 0);
        colouredString.setSpan(brandonMedium, normalText.length(), normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(colouredString, TextView.BufferType.SPANNABLE);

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

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                8,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.BOTTOM;
        params.screenOrientation = 1;

        accessibilityWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            accessibilityWindowManager.addView(accessibilityView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The task is kept in accessibilityWatcher so onActivityResult for code 55 can stop it.
        accessibilityWatcher = new AccessibilityFlickTask(accessibilityWindowManager, accessibilityView, this);
        accessibilityThread = new Thread(accessibilityWatcher, "acc");
        accessibilityThread.start();
        new MultiSdkAnalytics().logGaScreen("permission_accessibility");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 55 is the accessibility settings screen, and 44 is the unknown-sources screen opened for
        // conversion. Code 33 gets the same cleanup as 44 but does not start the conversion.
        switch (requestCode) {
            case 55:
                if (accessibilityWatcher != null) {
                    Log.d("backdebug", "stopping acc runnable");
                    accessibilityWatcher.stop();
                }
                Log.d("backdebug", "inside finish 55 ");

                try {
                    // This removes the unknown-sources banner, not the accessibility one; if that
                    // banner is not attached, the exception is swallowed.
                    unknownSourceWindowManager.removeView(unknownSourceView);
                } catch (Exception e) {
                    // the overlay may not be attached
                }


                refreshPermissionButtons();
                // The dialog is cancelled only once both settings are on; otherwise it stays open
                // with its ticks refreshed.
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    bothPermissionsDialog.cancel();
                }
                break;
            case 33:
                // Stops the poller, if it is still looping, before its banner is removed.
                permissionPoller.stop();
                try {
                    unknownSourceWindowManager.removeView(unknownSourceView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshPermissionButtons();
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    bothPermissionsDialog.cancel();
                }
                break;
            case 44:
                Log.d("Converting", "Starting1");
                permissionPoller.stop();
                try {
                    unknownSourceWindowManager.removeView(unknownSourceView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshPermissionButtons();
                // Only the 44 path continues to conversion, by closing the popup and starting the
                // service just as checkPermissionsThenConvert does.
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    bothPermissionsDialog.cancel();
                    Log.d("Converting", "Starting2");
                    try {
                        advanceDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startConversionService();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then the home screen is launched in a new task.
        super.onBackPressed();
        Log.d("SHORTCUT_FOLDER", "BACK PRESSED");
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics event is sent only when that package is not installed on the device.
        if (!UtilityMethods.isPackageInstalled(getApplicationContext(), "com.stash.junkcleaner")) {
            AnalyticsSender analyticsSender = new AnalyticsSender(getApplicationContext());
            analyticsSender.sendEvent("stash_ref", "popup_1taplauncher", "fired", null, false, null);
        }
        // A launch carrying both "name" and "packageName" for an archive inside the stash folder
        // asks another activity to restore that app. A launch with no extras throws here, and the
        // catch skips the request.
        try {
            String name = getIntent().getExtras().getString("name");
            String packageName = getIntent().getExtras().getString("packageName");
            if (name != null && packageName != null && isInStashFolder(packageName)) {
                Intent intent = new Intent("com.stash.reactivatee_Activity");
                intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + packageName + ".stash");
                intent.putExtra("type", "shortcut");
                intent.putExtra("confirm_popup", true);
                intent.putExtra("source", packageName + ".stash");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Set to 1 first and changed to 2 only if reading the categories throws.
            gaStatus = 1;
            // throws when the launching intent carries no categories
            getIntent().getCategories().toString();
            Log.d("SHORTCUT_GA", "1");
        } catch (Exception e) {
            gaStatus = 2;
            e.printStackTrace();
            Log.d("SHORTCUT_GA", "2");
        }
        if (gaStatus == 1) {
        } else if (gaStatus == 2) {
        }

        // A new screen begins in the not-converting state.
        ShortCutFolder.convertingState = 0;

        setContentView(R.layout.activity_short_cut_folder_other);

        try {

            // These checks work only if the fields already hold dialogs; otherwise the call throws
            // and the catch moves on.
            if (shownDialog.isShowing() && UtilityMethods.getInstance().isUnknownSourcesEnabled(getApplicationContext())) {
                shownDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bothPermissionsDialog.isShowing()) {
                refreshPermissionButtons();
                if (UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this)) {
                    bothPermissionsDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any registration made by startConversionService and sets the shared flag back to
        // 0.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(convertReceiver);
        ShortCutFolder.convertingState = 0;
    }

    /**
     * Handles a new launch while this activity is running, in the same way as onCreate, so a
     * shortcut can still ask for a restore.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String name = intent.getExtras().getString("name");
            String packageName = intent.getExtras().getString("packageName");
            if (name != null && packageName != null && isInStashFolder(packageName)) {
                Intent intent1 = new Intent("com.stash.reactivatee_Activity");
                intent1.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + packageName + ".stash");
                intent1.putExtra("type", "shortcut");
                intent1.putExtra("confirm_popup", true);
                intent1.putExtra("source", packageName + ".stash");
                startActivity(intent1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both paths to canonical form and accepts the name only if the resulting file's
     * parent is the stash folder itself. A package name such as "../x" resolves to a different
     * parent and returns false.
     */
    private static boolean isInStashFolder(String packageName) throws IOException {
        File base = new File(Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/").getCanonicalFile();
        File parent = new File(base, packageName + ".stash").getCanonicalFile().getParentFile();
        return base.equals(parent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including the return from either settings screen.
        loadShortcuts();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Shortcut", "finish");

    }

    /**
     * Checks about once a second whether unknown sources is on. When it is, it removes the
     * accessibility banner and closes the settings screen, so onActivityResult runs.
     */
    class PermissionPoller implements Runnable {

        /**
         * Volatile so a stop() from the UI thread is seen by the polling thread on its next check.
         */
        private volatile boolean stopRequested = false;
        int elapsedSeconds = 0;

        public void stop() {
            Log.d("TAG", "stop: thread");
            stopRequested = true;
        }

        @Override
        public void run() {

            do {
                try {
                    Thread.sleep(1000);
                    // elapsedSeconds is read before it is incremented, so this first passes on the
                    // tenth pass, about ten seconds in. From then on the accessibility banner is
                    // removed on every pass.
                    if(elapsedSeconds>8) {
                        try {
                            accessibilityWindowManager.removeView(accessibilityView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    elapsedSeconds++;
                } catch (Exception e) {

                }

            } while (!UtilityMethods.getInstance().isUnknownSourcesEnabled(ShortCutFolder_Launcher.this) && !stopRequested);
            // The loop also ends on stop(), so this check separates a granted setting from a stop
            // request.
            if (UtilityMethods.getInstance().isUnknownSourcesEnabled(ShortCutFolder_Launcher.this)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            accessibilityWindowManager.removeView(accessibilityView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("Converting", "Starting finish " + pendingRequestCode);
                        // Closes the screen started with pendingRequestCode; its result then comes
                        // back through onActivityResult under that same code.
                        finishActivity(pendingRequestCode);
                    }
                });
            }
        }
    }
}

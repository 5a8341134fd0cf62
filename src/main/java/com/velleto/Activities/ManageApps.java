/*
 * Lists the app archives found in the .Stash/db folder on external storage in a grid and starts a
 * batch conversion of the archived apps that are no longer installed. Each onResume calls
 * refreshShortcuts, which calls loadShortcutItems; that fills the grid rows, the divider position
 * and the parallel packageNames/appLabels lists. The adapter gets this activity as its
 * ShortcutCallback, so onConfirm shows a confirmation dialog whose convert button calls
 * startConversion. startConversion either walks the user through the accessibility and
 * unknown-sources settings screens with floating hint overlays, or calls
 * startMultipleAppCompression to hand the lists to the accessibility service. Results come back
 * through onActivityResult (request codes 33 and 55) and through two local broadcast receivers
 * that drop converted apps and reload the grid.
 */
package com.velleto.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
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

import com.velleto.AppShortcut.ManageShortcutAdapter;
import com.velleto.AppShortcut.ShortCutFolder;
import com.velleto.AppShortcut.ShortcutCallback;
import com.velleto.AppShortcut.ShortcutItem;
import com.velleto.R;
import com.velleto.Splash_Screen;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.app_services.app_Service;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ManageApps extends AppCompatActivity implements ShortcutCallback {
    private GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Position of the divider row in shortcutItems. loadShortcutItems sets it, and both the span
     * lookup and the adapter read it to find where the installed section begins.
     */
    int dividerIndex;
    /**
     * Rows shown in the grid: two header rows, the not-installed archives, one divider, the
     * installed archives and one footer row, so an empty folder still yields 4 rows.
     */
    List<ShortcutItem> shortcutItems;
    ManageShortcutAdapter shortcutAdapter;
    /**
     * Created only in startConversion. onActivityResult cancels it once both permissions are
     * granted, so it must exist before either settings screen returns.
     */
    Dialog permissionDialog;
    ImageView cancelImage;
    /**
     * Each manager is looked up when its overlay is shown, and the same manager is later used to
     * remove that overlay.
     */
    WindowManager accessibilityWindowManager, unknownWindowManager;
    PermissionWatcher permissionWatcher;
    /**
     * Background threads that run the unknown-sources watcher and the accessibility flick task
     * while the matching settings screen is open.
     */
    Thread unknownThread, accessibilityThread;
    Button accessibilityButton;
    Button unknownButton;
    ImageView accessibilityTick;
    ImageView unknownTick;
    AccessibilityFlickTask accessibilityChecker;
    /**
     * Static and public, so other classes can see it. It is set to true whenever the accessibility
     * settings screen is launched, and this class never resets it.
     */
    public static boolean  accessibilityRequested = false;
    /**
     * Parallel lists filled together in loadShortcutItems. Index i of packageNames and index i of
     * appLabels describe the same not-installed archive. They hold only that section, and they are
     * the apps sent for conversion.
     */
    public ArrayList<String> packageNames = new ArrayList<>();
    public ArrayList<String> appLabels = new ArrayList<>();
    View accessibilityPermissionView;
    View unknownPermissionView;
    /**
     * Receives one broadcast per converted app and removes that package from the shortcut database
     * and from the JSON store. Any failure is only logged, so the next broadcast is still handled.
     */
    BroadcastReceiver conversionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.times.convertToAdvance")) {
                if (intent.getExtras().getString("get_packagename") != null){
                    String packageName = intent.getExtras().getString("get_packagename");
                    try{
                        AppDBHelper.getInstance(context).removeShortcut(packageName);
                        Log.d("shortcutfile", "onReceive: Remove to file");
                        UtilityMethods.getInstance().removeFromJson(packageName);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }

        }
    };
    /**
     * Reloads the grid when the accessibility automation reports that it is done.
     */
    BroadcastReceiver recyclerUpdateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AccessibilityAutomation.broadcastAction)){
                Log.d("SHORTCUT_FOLDER","RECYCLER_UPDATED");
                refreshShortcuts();
            }

            // The receiver unregisters itself after any broadcast it gets, so each registration in
            // startMultipleAppCompression handles at most one reload.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(recyclerUpdateReceiver);
        }
    };

    /**
     * Builds the grid rows in two passes over the same folder listing. The first pass adds
     * archives whose package is not installed, and the second adds those that are. For example,
     * with a.stash not installed and b.stash installed, the result is [header, header, a, divider,
     * b, footer], with dividerIndex 3 and a size of 6.
     */
    private List<ShortcutItem> loadShortcutItems () {
        // The lists are rebuilt on every refresh. Clearing them first keeps a resume from adding
        // the same packages twice.
        packageNames.clear();
        appLabels.clear();
        List<ShortcutItem> shortcutItems = new ArrayList<>();
        // Two header rows
        shortcutItems.add(new ShortcutItem("", null, ""));
        shortcutItems.add(new ShortcutItem("", null, ""));

        String path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/";
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        // A missing folder lists as no files.
        File file[] = f.exists() ? f.listFiles() : new File[0];
        Log.d("Files", "Size: " + file.length);
        PackageManager packageManager = getPackageManager();
        // Archived apps that are not installed
        for (int i = 0; i < file.length; i++) {
            // Any file whose name contains ".stash" counts as an archive, except the one named
            // "velleto.stash".
            if(file[i].getName().contains(".stash") && !file[i].getName().equals(("velleto.stash"))) {
                Log.d("Files", "FileName:" + file[i].getName());
                try{
                    String APKFilePath = Environment.getExternalStorageDirectory().getPath() + "//.Stash/db/" + file[i].getName();
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(APKFilePath, 0);
                    // Pointing both source dirs at the archive lets loadLabel and loadIcon read
                    // resources from the file itself, since the package is not installed from it.
                    packageInfo.applicationInfo.sourceDir = APKFilePath;
                    packageInfo.applicationInfo.publicSourceDir = APKFilePath;
                    String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    String packagename  = packageInfo.applicationInfo.packageName;
                    Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                    // Only this pass feeds packageNames and appLabels. Both lists are appended in
                    // the same step, which keeps their indices aligned.
                    if(!UtilityMethods.isPackageInstalled(getApplicationContext(), packagename)){
                        shortcutItems.add(new ShortcutItem(appName, UtilityMethods.getInstance().drawableToBitmap(appIcon), packagename));
                        packageNames.add(packagename);
                        appLabels.add(appName);
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        // Divider row between the two sections
        dividerIndex = shortcutItems.size();
        shortcutItems.add (new ShortcutItem ("", null, ""));
        // Archived apps that are still installed
        for (int i = 0; i < file.length; i++) {
            if(file[i].getName().contains(".stash") && !file[i].getName().equals(("velleto.stash"))) {
                Log.d("Files", "FileName:" + file[i].getName());
                try{
                    String APKFilePath = Environment.getExternalStorageDirectory().getPath() + "//.Stash/db/" + file[i].getName();
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(APKFilePath, 0);
                    packageInfo.applicationInfo.sourceDir = APKFilePath;
                    packageInfo.applicationInfo.publicSourceDir = APKFilePath;
                    String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    String packagename  = packageInfo.applicationInfo.packageName;
                    Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                    if(UtilityMethods.isPackageInstalled(getApplicationContext(), packagename)) {
                        shortcutItems.add (new ShortcutItem (appName, UtilityMethods.getInstance ().drawableToBitmap (appIcon), packagename));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Footer row
        shortcutItems.add(new ShortcutItem("", null, ""));
        // The footer is always last, which is why the span lookup treats size()-1 as a full-width
        // row.
        return shortcutItems;
    }


    /**
     * Starts the batch conversion of every not-installed archive. The receivers are set up first,
     * and then AccessibilityCommunicator is started with the package and label lists in matching
     * order and the state "multiple_app".
     */
    private void startMultipleAppCompression(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.times.convertToAdvance");
        // A receiver left from an earlier start is dropped first, so each broadcast reaches it once.
        LocalBroadcastManager.getInstance(ManageApps.this).unregisterReceiver(conversionReceiver);
        LocalBroadcastManager.getInstance(ManageApps.this).unregisterReceiver(recyclerUpdateReceiver);
        // Registering before startService means broadcasts sent while the service works are not
        // missed.
        LocalBroadcastManager.getInstance(ManageApps.this).registerReceiver(conversionReceiver, filter);
        LocalBroadcastManager.getInstance(ManageApps.this).registerReceiver(recyclerUpdateReceiver, new IntentFilter(AccessibilityAutomation.broadcastAction));
        // Sets this shared static value to 1 before the service starts, so code that reads it sees
        // the new value from the start.
        ShortCutFolder.convertingState = 1;
        Intent accessibilityIntent = new Intent(ManageApps.this, AccessibilityCommunicator.class);
        accessibilityIntent.putStringArrayListExtra("compressList",packageNames);
        accessibilityIntent.putStringArrayListExtra("compressName",appLabels);
        accessibilityIntent.putExtra("state","multiple_app");
        startService(accessibilityIntent);
    }
    /**
     * Opens the security settings screen under request code 33. It then shows a top-of-screen hint
     * overlay over that screen and starts a PermissionWatcher thread, which closes the screen once
     * unknown sources are allowed.
     */
    private void showUnknownPermissionOverlay(){
        // Code 33 is matched in onActivityResult and by finishActivity(33) in PermissionWatcher.
        startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 33);


        unknownPermissionView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.unknown_permission, null);

        TextView textPermission = (TextView)unknownPermissionView.findViewById(R.id.permission_helper_text);
        int startIndex;
        int endIndex;
        String permissionText = "Give permission for ";
        CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(),"fonts/brandon_medium.ttf"));
        CalligraphyTypefaceSpan regularSpan = new CalligraphyTypefaceSpan (TypefaceUtils.load(getAssets(),"fonts/brandon.ttf"));
        String richText = "upto 90% compression";
        String text = permissionText+richText;
        Spannable spannableText = new SpannableString(text);
        // "Give permission for " is 20 characters and the rich text is 20 more. So characters 0 to
        // 20 get the regular font, and 20 to 40 get the medium font and the text colour.
        startIndex = permissionText.length();
        endIndex = startIndex+richText.length();
        spannableText.setSpan(new ForegroundColorSpan (ContextCompat.getColor (this, R.color.text_color)), startIndex, endIndex, 0);
        spannableText.setSpan(regularSpan, 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textPermission.setText(spannableText, TextView.BufferType.SPANNABLE);

        ImageView cancel = (ImageView)unknownPermissionView.findViewById(R.id.cancel);
        // The overlay takes no focus, so taps and keys outside it still reach the settings screen
        // below.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    unknownWindowManager.removeView(unknownPermissionView);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // TYPE_PHONE places the hint in its own window above other apps. It needs the overlay
        // permission, and if adding it fails the error is only logged and the watcher still
        // starts.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                flags,
                PixelFormat.TRANSPARENT);
        mParams.gravity = Gravity.TOP;
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        unknownWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try{
            unknownWindowManager.addView(unknownPermissionView,mParams);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A new watcher is made on each call and only the newest is kept in the field. Older
        // threads keep polling until unknown sources are enabled.
        permissionWatcher = new PermissionWatcher ();
        unknownThread = new Thread(permissionWatcher, "unknown");

        unknownThread.start();
        new MultiSdkAnalytics().logGaScreen("permission_unknown_source");
    }

    /**
     * Polls once a second until unknown sources are allowed or {@link #stop()} is called.
     */
    class PermissionWatcher implements Runnable{
        /**
         * Counts completed one-second sleeps. It is read by the same thread that changes it.
         */
        int timerSeconds = 0 ;
        /**
         * Volatile, so a stop() called from the UI thread is seen by the polling thread on its
         * next loop check.
         */
        private volatile boolean stopRequested=false;
        @Override
        public void run() {

            // do-while, so the first check of the condition comes after one full second, even if
            // the permission is already granted.
            do{
                try{
                    Thread.sleep(1000);
                    // After more than 8 ticks (from about the ninth second), each tick tries to
                    // remove the unknown-sources overlay. Failures are ignored.
                    if(timerSeconds>8){
                        try{
                            unknownWindowManager.removeView(unknownPermissionView);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The count rises after the check. The first tick sees 0 and the tenth is the
                    // first to see 9, so removal attempts begin about ten seconds in.
                    timerSeconds++;
                }
                catch (Exception e){
                }
            } while(!UtilityMethods.getInstance().isUnknownSourcesEnabled(ManageApps.this) && !stopRequested);
            // Reached both when the permission is granted and after stop(). Only the granted case
            // removes the overlay and closes the settings screen, and it does so on the UI thread
            // because views are touched.
            if(UtilityMethods.getInstance().isUnknownSourcesEnabled(ManageApps.this)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            unknownWindowManager.removeView(unknownPermissionView);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        finishActivity(33);
                    }
                });
            }

        }
     /**
      * Sets the flag only. The loop ends after its current sleep of up to one second.
      */
     public void stop(){
         Log.d("TAG", "stop: thread");
         stopRequested=true;
     }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfirm(boolean pressed) {
        final Dialog dialog = new Dialog(ManageApps.this,R.style.Dialog1);
        dialog.setContentView(R.layout.popup_into_advance);
        try{

            TextView Countinfo = (TextView)dialog.findViewById(R.id.textView44);
            // Counts only not-installed archives, since only those go into packageNames.
            Countinfo.setText(Long.toString(packageNames.size())+" Apps");
            ImageView top_icon = (ImageView)dialog.findViewById(R.id.imageView6);
            // Builds the archive path from the package name plus ".stash". A file named any other
            // way gives no PackageInfo and so no icon. With an empty list, get(0) throws, the
            // catch skips the icon, and the dialog still shows with "0 Apps".
            String APKFilePath = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + packageNames.get(0)+".stash";
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(APKFilePath, 0);
            packageInfo.applicationInfo.sourceDir = APKFilePath;
            packageInfo.applicationInfo.publicSourceDir = APKFilePath;
            Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
            top_icon.setImageDrawable(appIcon);
        }catch (Exception e){e.printStackTrace();}
        ImageView cancel = (ImageView) dialog.findViewById(R.id.imageView7);
        cancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView convert = (TextView) dialog.findViewById(R.id.textView281);
        convert.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Guards the empty case at click time, so a popup showing 0 apps only gives a
                // toast.
                if (packageNames.size() > 0){

                    startConversion ();
                } else{

                    Toast.makeText (getApplicationContext(), "No apps to convert!", Toast.LENGTH_LONG).show ();
                }
            }
        });
        // Copying the current attributes and then changing only width and height keeps the dialog
        // style's other window settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Reloads the rows and rebuilds the adapter and grid from scratch. Any exception, such as a
     * missing view, is logged and leaves the screen as it was.
     */
    void refreshShortcuts ()
    {
        try{
            shortcutItems = loadShortcutItems ();

            recyclerView = (RecyclerView) findViewById (R.id.recycler_view);
            // Only the header, divider and footer rows are present
            if (shortcutItems.size() == 4) {
                recyclerView.setVisibility(View.GONE);

                RelativeLayout noAppsFound = (RelativeLayout) findViewById(R.id.no_apps_found_shortcut);
                noAppsFound.setVisibility(View.VISIBLE);
                TextView viewApts = (TextView) noAppsFound.findViewById(R.id.textView28);
                viewApts.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent;
                        StashPrefs stashPrefs = StashPrefs.getInstance(ManageApps.this);
                        // On first run the button opens the splash screen, and otherwise the
                        // scanning screen. Either way this activity finishes, so the back button
                        // doesn't return to the empty list.
                        if(stashPrefs.isStashFirstRun())
                            intent = new Intent(ManageApps.this,Splash_Screen.class);
                        else
                            intent = new Intent(ManageApps.this,Scanning.class);
                        startActivity(intent);
                        ManageApps.this.finish();
                    }


                });

            }
            else {
                recyclerView.setVisibility (View.VISIBLE);
            }

            // A fresh adapter is built on every refresh, with the current dividerIndex and this
            // activity as its callback.
            shortcutAdapter = new ManageShortcutAdapter (this, shortcutItems, dividerIndex, this,0);
            layoutManager = new GridLayoutManager (this, 4);
            layoutManager.setSpanSizeLookup (new GridLayoutManager.SpanSizeLookup () {
                @Override
                public int getSpanSize (int position)
                {
                    // Four columns, so headers, divider and footer span the full width and each
                    // app takes one cell. With the six-row example, positions 0, 1, 3 and 5 get
                    // span 4 and positions 2 and 4 get span 1.
                    if (position == 0 || position == 1 || position == dividerIndex || position == shortcutItems.size () - 1)
                        return 4;
                    return 1;
                }
            });
            recyclerView.setHasFixedSize (false);
            recyclerView.setLayoutManager (layoutManager);
            recyclerView.setAdapter (shortcutAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Entry point after confirming. It starts app_Service and then either asks for the missing
     * permissions or goes straight to startMultipleAppCompression.
     */
    public void startConversion ()
    {

        // The service is started on every call, before the permission check, so it also runs when
        // the permission dialog is shown instead of the conversion.
        Intent intent = new Intent (this, app_Service.class);
        intent.putExtra ("no_of_folders", "6");
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        startService (intent);
        // Number of missing permissions, from 0 to 2. It decides below whether a settings screen
        // opens at once.
        int count=0;
        if(!UtilityMethods.getInstance().isAccessibilityEnabled(this)){
            count++;
        }
        if(!UtilityMethods.getInstance().isUnknownSourcesEnabled(this)){
            count++;
        }
        if (!(UtilityMethods.getInstance().isAccessibilityEnabled(this) && UtilityMethods.getInstance().isUnknownSourcesEnabled(this))) {
            permissionDialog = new Dialog (ManageApps.this,R.style.Dialog);
            permissionDialog.setContentView (R.layout.bothpermission);

            accessibilityButton = (Button) permissionDialog.findViewById (R.id.accessibility_permission_btn);
            unknownButton = (Button) permissionDialog.findViewById (R.id.unknown_permission_btn);
            accessibilityTick = (ImageView) permissionDialog.findViewById(R.id.accessibility_permission_tick);
            unknownTick = (ImageView) permissionDialog.findViewById(R.id.unknown_permission_tick);
            cancelImage = (ImageView) permissionDialog.findViewById(R.id.cancel);
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.cancel();
                }
            });
            updatePermissionTicks();
            accessibilityButton.setOnClickListener (new View.OnClickListener(){

                @Override
                public void onClick (View v)
                {
                    showAccessibilityOverlay ();
                }
            });

            unknownButton.setOnClickListener (new View.OnClickListener() {

                @Override
                public void onClick (View v)
                {
                    showUnknownPermissionOverlay ();
                }
            });
            // Only one permission is missing: open its settings screen right away
            if (count == 1){
                // Each check runs separately, but with count == 1 only one of them can be true.
                if (!UtilityMethods.getInstance ().isAccessibilityEnabled (ManageApps.this)) {
                    showAccessibilityOverlay ();
                }
                if (!UtilityMethods.getInstance ().isUnknownSourcesEnabled (ManageApps.this)){
                    showUnknownPermissionOverlay ();
                }
            }

            // The dialog can be closed only by its cancel icon or by onActivityResult once both
            // permissions are granted.
            permissionDialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = permissionDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            permissionDialog.getWindow().setAttributes(lp);
            permissionDialog.show ();
        } else{
                // This repeats the check on the outer condition, so with both permissions granted
                // the conversion always starts here.
                if (UtilityMethods.getInstance ().isAccessibilityEnabled (ManageApps.this) && UtilityMethods.getInstance ().isUnknownSourcesEnabled (ManageApps.this)){
                    startMultipleAppCompression();
            }
        }
    }
    /**
     * Shows a tick for each granted permission and the button for each missing one. It relies on
     * the dialog views assigned in startConversion.
     */
    public void updatePermissionTicks () {
        if(UtilityMethods.getInstance ().isAccessibilityEnabled (ManageApps.this)){
            accessibilityTick.setVisibility(View.VISIBLE);
            accessibilityButton.setVisibility(View.GONE);
        }
        else {
            accessibilityTick.setVisibility(View.GONE);
            accessibilityButton.setVisibility(View.VISIBLE);
        }
        if(UtilityMethods.getInstance().isUnknownSourcesEnabled(ManageApps.this)){
            unknownTick.setVisibility(View.VISIBLE);
            unknownButton.setVisibility(View.GONE);
        }else {
            unknownTick.setVisibility(View.GONE);
            unknownButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Opens the accessibility settings screen under request code 55. It replaces any earlier hint
     * overlay with a new bottom-of-screen one and starts an AccessibilityFlickTask thread that
     * gets the same window manager and view.
     */
    public void showAccessibilityOverlay(){

        // On the first call the manager is still null, so this throws and is caught. On later
        // calls it removes the previous overlay before a new one is added.
        try{
            accessibilityWindowManager.removeView(accessibilityPermissionView);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibilityRequested = true;
        startActivityForResult(accessibilityIntent, 55);


        accessibilityPermissionView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.accessibility_permission, null);

        TextView textViewSpan = (TextView)accessibilityPermissionView.findViewById(R.id.span_text_view);
        String interretedTextBold = "";
        String spanText = interretedTextBold+"\uD83C\uDF1F SpaceUp \uD83C\uDF1F";

        Spannable spanableTextString =  new SpannableString( spanText );
        int startPoint = interretedTextBold.length();
        int endPoint   = spanText.length();

        // The colour covers the whole string. Because the bold prefix is empty, startPoint is 0
        // and the font span below also covers the whole string.
        spanableTextString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.velleto_black)), 0, spanableTextString.length(), 0);
        CalligraphyTypefaceSpan spannableFontBrandon = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(),"fonts/brandon_medium.ttf"));
        spanableTextString.setSpan(spannableFontBrandon, startPoint, endPoint  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewSpan.setText(spanableTextString, TextView.BufferType.SPANNABLE);

        TextView textPermission = (TextView)accessibilityPermissionView.findViewById(R.id.permission_helper_text);
        int startIndex;
        int endIndex;
        String permissionText = "Give permission to ";
        String richText = "save upto 1.2 GB";
        String text = permissionText+richText;
        Spannable spannableText = new SpannableString(text);
        // "Give permission to " is 19 characters and the rich text is 16, so the colour and font
        // apply to characters 19 to 35.
        startIndex = permissionText.length();
        endIndex = startIndex+richText.length();
        spannableText.setSpan(new ForegroundColorSpan (ContextCompat.getColor (this, R.color.text_color)), startIndex, endIndex, 0);
        // The same span object is reused from the title text above.
        spannableText.setSpan(spannableFontBrandon, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textPermission.setText(spannableText, TextView.BufferType.SPANNABLE);

        ImageView cancel = (ImageView)accessibilityPermissionView.findViewById(R.id.cancel);
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    accessibilityWindowManager.removeView(accessibilityPermissionView);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                flags,
                PixelFormat.TRANSPARENT);

        // Placed at the bottom, where the unknown-sources hint uses the top.
        mParams.gravity = Gravity.BOTTOM;
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        accessibilityWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try{
            accessibilityWindowManager.addView(accessibilityPermissionView,mParams);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The task gets the window manager and view so it can work on this overlay.
        // onActivityResult stops it through stop() when the settings screen returns.
        accessibilityChecker = new AccessibilityFlickTask (accessibilityWindowManager, accessibilityPermissionView, this);
        accessibilityThread = new Thread(accessibilityChecker, "acc");
        accessibilityThread.start();
        new MultiSdkAnalytics().logGaScreen("permission_accessibility");
    }

    /**
     * Handles the return from either settings screen. Both cases refresh the permission ticks and
     * close the permission dialog once both permissions are granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 33: {
                // Assumes showUnknownPermissionOverlay already ran, since that is where the
                // watcher is created.
                permissionWatcher.stop();
                try {
                    unknownWindowManager.removeView(unknownPermissionView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updatePermissionTicks();
                if (UtilityMethods.getInstance().isAccessibilityEnabled(ManageApps.this)
                         && UtilityMethods.getInstance().isUnknownSourcesEnabled(ManageApps.this)){
                    permissionDialog.cancel();
                }
                break;
            }
            case 55: {
                if(accessibilityChecker != null) {
                    Log.d("backdebug", "stopping acc runnable");
                    // Guarded, because accessibilityChecker is null until the accessibility
                    // overlay has been shown once.
                    accessibilityChecker.stop();
                }
                Log.d("backdebug","inside finish 55 ");
                try {
                    unknownWindowManager.removeView(unknownPermissionView);
                } catch (Exception e) {
                }

                updatePermissionTicks();
                if (UtilityMethods.getInstance().isAccessibilityEnabled(ManageApps.this)
                        && UtilityMethods.getInstance().isUnknownSourcesEnabled(ManageApps.this)){
                    permissionDialog.cancel();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        Log.d("MANAGEAPPS","ONCREATE");
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_short_cut_folder);

        // The analytics event is sent only when that package is not installed on the device.
        if(!UtilityMethods.isPackageInstalled(getApplicationContext(),"com.stash.junkcleaner")){
            new AnalyticsSender (getApplicationContext ()).sendEvent ("stash_ref", "manageapps", "fired", null, false, null);
        }
        RelativeLayout mainBG = (RelativeLayout)findViewById(R.id.shortcut_folder_bg);
        mainBG.setBackgroundColor(getResources().getColor(R.color.text_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that LocalBroadcastManager doesn't hold does nothing, so this
        // works whether or not a conversion was started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(conversionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recyclerUpdateReceiver);
        Log.d("MANAGEAPPS","ONDESTROY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MANAGEAPPS","ONPAUSE");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("MANAGEAPPS","ONRESTART");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means the grid reflects installs and conversions that happened while the
        // activity was in the background, including on the first start.
        refreshShortcuts();
        Log.d("MANAGEAPPS","ONRESUME");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MANAGEAPPS","ONSTART");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MANAGEAPPS","ONSTOP");
    }
}

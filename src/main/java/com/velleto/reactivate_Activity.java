/*
 * Confirms and starts uncompressing one compressed app, once the accessibility service and the
 * unknown-sources install setting are both on. onCreate reads the archive path, source, type and
 * process type from the intent extras and logs permissions that are already granted. It then shows
 * a confirmation popup or goes straight to checkPermissions. Each missing permission is handled
 * through a dialog whose buttons open the matching settings screen, with request code 55 or 33,
 * and float a helper overlay watched by a background thread. onActivityResult removes the overlay
 * and checks again; once both permissions are on, startUncompress hands the work to a communicator
 * service and finishes. The helpers, the poller thread and the result handler share the
 * windowManager and overlayView fields, so one overlay at a time is tracked.
 */
package com.velleto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicatorReactivateNew;
import com.velleto.accessibility.AccessibilityCommunicator_REACTIVATE;
import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.appsize.TotalAppSizeTask;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class reactivate_Activity extends Activity
{
    /**
     * Set to true each time the helper opens the accessibility settings screen; nothing here
     * resets it, and because it is static it outlives this activity instance.
     */
    public static boolean accessibilityOpened = false;
    /**
     * Copied from the intent extras in onCreate. appLocation must name an existing file for the
     * service to start. source defaults to this app's package. A null uncompressType becomes
     * "dummy". processType only matters as null or not null.
     */
    String appLocation, source, uncompressType, processType;
    UtilityMethods permissionChecker;
    /**
     * Holds the helper overlay that was added last; each helper first removes it and then replaces
     * it with a newly inflated one.
     */
    View overlayView;
    ImageView cancelView, accessibilityTick, unknownTick;
    Dialog permissionDialog;
    Button accessibilityButton, unknownSourcesButton;
    /**
     * Assigned only inside the two helper methods, so it is null until one of them runs. Every
     * removeView call on it sits in a try block that absorbs that case, and also the case of a
     * view that is not attached.
     */
    WindowManager windowManager;
    AccessibilityFlickTask accessibilityWatcher;
    /**
     * Started on its own thread by openUnknownSourcesHelper and stopped through requestStop when
     * request 33 returns.
     */
    PermissionPoller unknownWatcher;
    Thread accessibilityThread, unknownThread;
    Dialog popupDialog;
    /**
     * A false "confirm_popup" extra clears it, and onCreate then skips the popup and checks
     * permissions at once.
     */
    boolean showConfirmPopup = true;
    private Bundle analyticsBundle;

    /**
     * Needs the AccessibilityAutomation service enabled. If it is not, the method opens the
     * accessibility settings screen and returns, leaving this activity open. Otherwise it records
     * usage statistics, builds the service intent and finishes the activity. It then starts the
     * service, or, when the archive at appLocation is missing, sends the user to the app's store
     * page.
     */
    private void startUncompress(String appLocation, String source)
    {
        if (!isAccessibilityServiceEnabled(getApplicationContext(), AccessibilityAutomation.class))
        {
            Intent accessIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // Armed just before the settings screen opens, as openAccessibilityHelper also does.
            AccessibilityAutomation.armBackPress();
            startActivity(accessIntent);
        }
        else
        {
            new AnalyticsSender(getApplicationContext()).sendEvent("uncompress", "uncompress", null, null, false, null);
            // A stored time of 0 means no compression has been timed yet, so none of these
            // counters are touched.
            if(StashPrefs.getInstance(getApplicationContext()).getLongPref("first_time_compress_time") != 0)
            {
                // Whole seconds since the first compression; integer division truncates, so 90,500
                // ms elapsed gives 90.
                long uncompression_time = (System.currentTimeMillis() - StashPrefs.getInstance(getApplicationContext()).getLongPref("first_time_compress_time"))/1000;
                long uncompression_count = StashPrefs.getInstance(getApplicationContext()).getLongPref("uncompression_count_new");

                int get_reactivate_count = StashPrefs.getInstance(getApplicationContext()).getIntPref("get_reactivate_count");
                int app_compressed = StashPrefs.getInstance(getApplicationContext()).getIntPref("app_compressed");

                // The timing event goes out only while fewer reactivations than compressions have
                // been counted. With app_compressed at 3 and the count at 1, the count becomes 2
                // and one event is sent; once the count reaches 3, no more are sent.
                if ((get_reactivate_count < app_compressed))
                {
                    StashPrefs.getInstance(getApplicationContext()).setIntPref("get_reactivate_count", ++get_reactivate_count);
                    new AnalyticsSender(getApplicationContext()).sendEvent("uncompress", "time_uncomp", String.valueOf(uncompression_count), String.valueOf(uncompression_time), false, null);
                }

                // Unlike the count above, this total grows on every uncompression that reaches
                // here; the event above carries its value from before this increment.
                StashPrefs.getInstance(getApplicationContext()).setLongPref("uncompression_count_new", ++uncompression_count);
            }

            Intent intent;
            // No process type selects the older communicator service; any non-null value, even an
            // empty string, selects the new one.
            if (processType == null)
            {
                intent = new Intent(reactivate_Activity.this, AccessibilityCommunicator_REACTIVATE.class);
            }
            else
            {
                intent = new Intent(reactivate_Activity.this, AccessibilityCommunicatorReactivateNew.class);
            }
            // Whichever service was chosen, it receives the archive path, the type and the source
            // unchanged.
            intent.putExtra("decompresser_initialate", true);
            intent.putExtra("path", appLocation);
            // The default is written back to the field, not only to the extra.
            if (uncompressType == null) uncompressType = "dummy";
            intent.putExtra("type", uncompressType);
            intent.putExtra("source", source);

            String installedAPP;
            if (processType == null)
            {
                // A dummy's source drops its ".stash", e.g. "com.example.stash" gives "com.example".
                // A source without it names the app itself.
                installedAPP = source.contains(".stash") ? source.substring(0, source.indexOf(".stash")) : source;
            }
            else
            {
                // With a process type, source is used as the package name as it stands.
                installedAPP = source;
            }
            Log.d("INSTALLED_TRACKER_1", installedAPP);
            new AnalyticsSender(getApplicationContext()).sendEvent("uncompress", "uncomp_pckg", installedAPP, null, false, null);

            // Finishing does not stop the rest of this method; the service or store page is still
            // started from the finishing activity.
            finish();
            // Only whether the archive exists is checked here; an existing file is passed to the
            // service as it is.
            if (new File(appLocation).exists())
            {
                startService(intent);
            }
            else
            {
                // Without the archive, the user is sent to the app's store page instead. The
                // market: scheme is tried first, and any exception from it, such as no app
                // handling that scheme, falls back to the web address of the same page.
                Toast.makeText(this, "Please Re-Install this app from Play Store(Press Uninstall and then Install)", Toast.LENGTH_LONG).show();
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + installedAPP)));
                }
                catch (Exception anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + installedAPP)));
                }
            }
            // Logged on both the service path and the store-page path, after the activity has been
            // told to finish.
            new MultiSdkAnalytics().logGaScreen("uncompression");
        }
    }


    /**
     * Reads the secure setting that lists enabled accessibility services as flattened component
     * names joined by colons. It returns true only when an entry matches both the package and the
     * class of the given service. A null setting, meaning no list has been stored, gives false,
     * and entries that cannot be parsed into a component name are skipped rather than failing the
     * check.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService)
    {
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

            if (enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }

        return false;
    }

    /**
     * Builds a non-cancelable confirmation dialog showing the icon and label of the app named by
     * source. Its cancel button closes the dialog and finishes the activity; its uncompress button
     * closes the dialog and moves on to checkPermissions.
     */
    private void showUncompressPopup()
    {
        popupDialog = new Dialog(this,R.style.Dialog);
        popupDialog.setContentView(R.layout.uncompression_popup_layout);
        popupDialog.setCancelable(false);
        TextView uncompressHeader = (TextView) popupDialog.findViewById(R.id.uncompression_popup_header);
        ImageView uncompressAppImage = (ImageView) popupDialog.findViewById(R.id.app_icon);
        TextView cancel = (TextView) popupDialog.findViewById(R.id.cancel);
        TextView uncompress = (TextView) popupDialog.findViewById(R.id.uncompress);
        TextView warningText = (TextView) popupDialog.findViewById(R.id.warning_text);

        // Both fonts are loaded from assets each time the popup is built.
        Typeface brandonMedium = Typeface.createFromAsset(getAssets(), "fonts/brandon_medium.ttf");
        Typeface brandonLight = Typeface.createFromAsset(getAssets(), "fonts/brandon.ttf");

        cancel.setTypeface(brandonMedium);
        uncompress.setTypeface(brandonMedium);
        uncompressHeader.setTypeface(brandonMedium);
        warningText.setTypeface(brandonLight);

        try
        {
            // The installed package is tried first. Its header ends in " ?", which the archive
            // fallback below leaves out.
            uncompressAppImage.setImageDrawable(getPackageManager().getApplicationIcon(source));
            uncompressHeader.setText("Uncompress " + getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(source, PackageManager.GET_META_DATA)) + " ?");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // When the package is not installed, its compressed archive is looked for under a
            // hidden folder on external storage, named by the source string.
            final String COMPRESSED_APK_FILE_LOCATION = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + source;
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(COMPRESSED_APK_FILE_LOCATION, 0);
            // A missing or unreadable archive leaves the layout's header and icon.
            if (pkgInfo != null) {
                // Pointing both directory fields at the archive lets loadIcon and loadLabel read
                // the uninstalled archive's own resources.
                pkgInfo.applicationInfo.sourceDir = COMPRESSED_APK_FILE_LOCATION;
                pkgInfo.applicationInfo.publicSourceDir = COMPRESSED_APK_FILE_LOCATION;
                Drawable icon = pkgInfo.applicationInfo.loadIcon(pm);
                uncompressHeader.setText("Uncompress " + pkgInfo.applicationInfo.loadLabel(pm));
                uncompressAppImage.setImageDrawable(icon);
            }
        }
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancelling the popup also ends the activity, so nothing further runs.
                popupDialog.cancel();
                finish();
            }
        });
        uncompress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UtilityMethods.reportCompressionState(-1, 1);
                // The popup closes but the activity stays, since the permission dialog or
                // startUncompress comes next.
                popupDialog.cancel();
                checkPermissions();
                new MultiSdkAnalytics().logGaScreen("uncompress");

            }
        });
        popupDialog.show();
    }

    public void checkPermissions()
    {
        // if both permissions are granted, uncompress
        // otherwise show the permission dialog and, if only one is missing, open its helper right away
        int permissionsNeeded = 0;
        // permissionsNeeded ends at 0, 1 or 2; below, it decides only whether a helper opens by
        // itself.
        if (!permissionChecker.isAccessibilityEnabled(reactivate_Activity.this))
        {
            permissionsNeeded++;
        }
        if (!permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
        {
            permissionsNeeded++;
        }
        // Equivalent to permissionsNeeded being above 0, but both permissions are queried again
        // through the checker.
        if (!permissionChecker.isAccessibilityEnabled(reactivate_Activity.this) || !permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
        {
            //show permission dialog
            permissionDialog = new Dialog(reactivate_Activity.this, R.style.Dialog);
            // Each call builds a new dialog and rebinds the view fields, so the fields always
            // point at the latest dialog.
            permissionDialog.setContentView(R.layout.bothpermission);
            accessibilityButton = (Button) permissionDialog.findViewById(R.id.accessibility_permission_btn);
            unknownSourcesButton = (Button) permissionDialog.findViewById(R.id.unknown_permission_btn);
            accessibilityTick = (ImageView) permissionDialog.findViewById(R.id.accessibility_permission_tick);
            unknownTick = (ImageView) permissionDialog.findViewById(R.id.unknown_permission_tick);
            cancelView = (ImageView) permissionDialog.findViewById(R.id.cancel);
            cancelView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    permissionDialog.cancel();
                }
            });
            // Depends on the four view fields bound just above, so it must stay after the
            // findViewById calls.
            updatePermissionIcons();
            accessibilityButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openAccessibilityHelper();
                }
            });
            unknownSourcesButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openUnknownSourcesHelper();
                }
            });
            // With both permissions missing, nothing opens until the user taps a button. With one
            // missing, exactly one of the next two checks is true, and its helper opens while the
            // dialog is still being set up.
            if (permissionsNeeded == 1)
            {
                if (!permissionChecker.isAccessibilityEnabled(reactivate_Activity.this))
                    openAccessibilityHelper();
                if (!permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
                    openUnknownSourcesHelper();
            }
            // Touches outside the dialog do not close it, and its window is stretched to fill the
            // screen.
            permissionDialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = permissionDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height =  WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            permissionDialog.getWindow().setAttributes(lp);
            permissionDialog.show();
        } else
        {
            // Reached only when both permissions were granted a moment ago; both are read again,
            // and uncompressing starts only if both still hold.
            if (permissionChecker.isAccessibilityEnabled(reactivate_Activity.this) && permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
            {
                startUncompress(appLocation, source);
            }
        }
    }

    /**
     * Opens the accessibility settings screen with request code 55 and lays a non-focusable helper
     * banner along the bottom of the screen. The banner's cancel icon removes it. An
     * AccessibilityFlickTask on its own thread gets the same window manager and view, and it is
     * stopped when request 55 comes back through onActivityResult.
     */
    public void openAccessibilityHelper()
    {
        Log.d("TAG", "OPENED ACCESSIBILITY HELPER");
        try{
            // Removes whatever overlay the previous helper left. A null window manager or a
            // detached view throws here, and the exception is only printed.
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent openAccessibilitySettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibilityOpened = true;
        // The settings screen starts before the overlay is built. The overlay is then added
        // through the application context's window manager, so it is not tied to this activity's
        // window.
        startActivityForResult(openAccessibilitySettingsIntent, 55);
        overlayView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.accessibility_permission, null);
        TextView permissionSpanText = (TextView) overlayView.findViewById(R.id.span_text_view);
        TextView permissionText = (TextView) overlayView.findViewById(R.id.permission_helper_text);
        // The star is a surrogate pair, so its length() is 2. The spans cover indices 2 to 11, the
        // 9 characters of " VelleTo ".
        String star = "\uD83C\uDF1F";
        String appTitle = " VelleTo ";
        Spannable spanSpannable = new SpannableString(star + appTitle + star);
        spanSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.velleto_black)), star.length(), star.length() + appTitle.length(), 0);
        // One font span object is set on both texts.
        CalligraphyTypefaceSpan brandonSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        spanSpannable.setSpan(brandonSpan, star.length(), star.length() + appTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        permissionSpanText.setText(spanSpannable, TextView.BufferType.SPANNABLE);
        String normalText = "Give permission to ";
        String richText = "save upto 1.2 GB";
        Spannable permissionSpannable = new SpannableString(normalText + richText);
        // normalText is 19 characters and richText 16, so the colour and the medium font cover
        // indices 19 to 35, the second phrase only.
        permissionSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)), normalText.length(), normalText.length() + richText.length(), 0);
        permissionSpannable.setSpan(brandonSpan, normalText.length(), normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        permissionText.setText(permissionSpannable,TextView.BufferType.SPANNABLE);
        ImageView cancelView = (ImageView) overlayView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try{
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // Anchored to the bottom at full width. FLAG_NOT_FOCUSABLE leaves key input, including the
        // back key, to the screen underneath.
        params.gravity = Gravity.BOTTOM;
        params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Fetched here, after the removal above, so on the first call that removal runs against a
        // null field.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        try{
            // If the overlay is refused, the exception is printed and skipped; the settings screen
            // and the watcher start anyway.
            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The watcher also receives this activity; the request 55 branch of onActivityResult calls
        // its stop.
        accessibilityWatcher = new AccessibilityFlickTask(windowManager, overlayView, reactivate_Activity.this);
        accessibilityThread = new Thread(accessibilityWatcher, "acc");
        accessibilityThread.start();
        AccessibilityAutomation.armBackPress();

        new MultiSdkAnalytics().logGaScreen("permission_accessibility");
    }

    /**
     * Works like openAccessibilityHelper, but for the security settings screen with request code
     * 33. Here the overlay is a TYPE_PHONE window anchored to the top, and a PermissionPoller
     * thread, not a flick task, watches for the setting to change.
     */
    public void openUnknownSourcesHelper()
    {
        try{
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent openUnknownSourcesSettingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivityForResult(openUnknownSourcesSettingsIntent, 33);
        overlayView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.unknown_permission, null);
        TextView spanText = (TextView) overlayView.findViewById(R.id.permission_helper_text);
        CalligraphyTypefaceSpan brandonSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        CalligraphyTypefaceSpan brandonLightSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon.ttf"));
        String normalText = "Give permission for ";
        String richText = "upto 90% compression";
        Spannable permissionSpannable = new SpannableString(normalText + richText);
        // normalText and richText are 20 characters each, so the light font covers 0 to 20 and the
        // colour and medium font cover 20 to 40.
        permissionSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)), normalText.length(), normalText.length() + richText.length(), 0);
        permissionSpannable.setSpan(brandonLightSpan, 0, normalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        permissionSpannable.setSpan(brandonSpan, normalText.length(), normalText.length() + richText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setText(permissionSpannable,TextView.BufferType.SPANNABLE);
        ImageView crossImage = (ImageView) overlayView.findViewById(R.id.cancel);
        crossImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try{
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP;
        params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        try{
            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once the permission is granted, the poller closes the settings screen by itself, which
        // brings control back through onActivityResult with code 33.
        unknownWatcher = new PermissionPoller();
        unknownThread = new Thread(unknownWatcher, "unknown");
        unknownThread.start();

        new MultiSdkAnalytics().logGaScreen("permission_unknown_source");
    }

    /**
     * Shows each permission's tick and hides its button when it is granted, and the reverse when
     * it is not. It needs the tick and button fields bound by checkPermissions; called before
     * then, it throws on the null views.
     */
    public void updatePermissionIcons()
    {
        if (permissionChecker.isAccessibilityEnabled(reactivate_Activity.this))
        {
            accessibilityTick.setVisibility(View.VISIBLE);
            accessibilityButton.setVisibility(View.GONE);

        } else {
            accessibilityTick.setVisibility(View.GONE);
            accessibilityButton.setVisibility(View.VISIBLE);
        }
        if (permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
        {
            unknownTick.setVisibility(View.VISIBLE);
            unknownSourcesButton.setVisibility(View.GONE);
        }
        else
        {
            unknownTick.setVisibility(View.GONE);
            unknownSourcesButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both known codes follow the same steps. The helper's watcher is stopped and its overlay
     * removed, and the dialog's icons are refreshed if it is showing. A permission event is logged
     * with value 1 for granted or 0 for not, and the uncompress starts once both permissions are
     * on. Any other request code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String label;
        switch (requestCode)
        {
            case 33:
                // stop polling for the unknown sources permission
                if (unknownWatcher != null)
                unknownWatcher.requestStop();
                try{
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                label = "uncompress_screen";
                // The flag is written once, so only the first return from the unknown-sources
                // screen uses the "_first" label.
                if(!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("sent_first_time_uncompress_screen"))
                {
                    StashPrefs.getInstance(getApplicationContext()).setBooleanPref("sent_first_time_uncompress_screen", true);
                    label = "uncompress_screen_first";
                }
                if(permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
                {
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "permission");
                    analyticsBundle.putString("action", "unknown_sources");
                    analyticsBundle.putString("label", label);
                    analyticsBundle.putLong("value", 1);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                }
                else
                {
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "permission");
                    analyticsBundle.putString("action", "unknown_sources");
                    analyticsBundle.putString("label", label);
                    analyticsBundle.putLong("value", 0);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                }
                if (permissionDialog != null && permissionDialog.isShowing())
                {
                    updatePermissionIcons();
                }
                // The flow moves on only when both permissions are on; otherwise the dialog stays
                // up for the other one.
                if ((permissionChecker.isAccessibilityEnabled(reactivate_Activity.this)) && permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
                {
                    if (permissionDialog != null && permissionDialog.isShowing())
                    {
                        permissionDialog.cancel();
                    }
                    startUncompress(appLocation, source);
                }
                break;
            case 55:
                // The accessibility flow has no first-time label, so its events always carry
                // "uncompress_screen".
                if (accessibilityWatcher != null){
                    Log.d("backdebug", "stopping acc runnable");
                    accessibilityWatcher.stop();
                }
                Log.d("backdebug", "inside finish 55 ");
                // In this branch a failed removal is swallowed without printing.
                try{
                    windowManager.removeView(overlayView);
                } catch (Exception e) {

                }
                if (permissionDialog != null && permissionDialog.isShowing())
                {
                    updatePermissionIcons();
                }

                label = "uncompress_screen";

                if(permissionChecker.isAccessibilityEnabled(reactivate_Activity.this))
                {
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "permission");
                    analyticsBundle.putString("action", "accessibility");
                    analyticsBundle.putString("label", label);
                    analyticsBundle.putLong("value", 1);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                }
                else
                {
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "permission");
                    analyticsBundle.putString("action", "accessibility");
                    analyticsBundle.putString("label", label);
                    analyticsBundle.putLong("value", 0);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                }

                if ((permissionChecker.isAccessibilityEnabled(reactivate_Activity.this)) && permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
                {
                    if (permissionDialog != null && permissionDialog.isShowing())
                    {
                        permissionDialog.cancel();
                    }
                    startUncompress(appLocation, source);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If UtilityMethods reports work already running, the activity shows a message and
        // finishes without reading the intent.
        if (UtilityMethods.getRunning())
        {
            Toast.makeText(this, getString(R.string.app_updating_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            permissionChecker = UtilityMethods.getInstance();
            Bundle extras = getIntent().getExtras();
            // Without extras nothing further happens, and since no content view is set, the
            // activity shows nothing of its own.
            if (extras != null)
            {
                appLocation = extras.getString("app_location");
                // Only an explicit false in this extra skips the popup.
                if (extras.containsKey("confirm_popup"))
                {
                    showConfirmPopup = extras.getBoolean("confirm_popup", true);
                }
                // A missing source defaults to this app's own package name.
                source = extras.getString("source", getPackageName());
                uncompressType = extras.getString("type");
                processType = extras.getString("process_type");
                Log.d("TAG", "CALLED ACCESSIBILITY HELPER" + source + processType);

                // The flow below does not wait for this background task to finish.
                if(AppDBHelper.getInstance(getApplicationContext()).getAllAppDetails().size() == 0)
                {
                    // load the app list in the background when it is empty
                    new TotalAppSizeTask(getApplicationContext()).execute();
                }

                String label;

                // Permissions already granted are logged here with value 1 under the "_exist"
                // label. Missing ones are logged later, when their settings screen returns.
                if (permissionChecker.isAccessibilityEnabled(reactivate_Activity.this))
                {
                    label = "uncompress_screen_exist";
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "permission");
                    analyticsBundle.putString("action", "accessibility");
                    analyticsBundle.putString("label", label);
                    analyticsBundle.putLong("value", 1);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                }

                if (permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
                {
                    label = "uncompress_screen_exist";
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "permission");
                    analyticsBundle.putString("action", "unknown_sources");
                    analyticsBundle.putString("label", label);
                    analyticsBundle.putLong("value", 1);
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());
                }
                if(showConfirmPopup)
                    showUncompressPopup();
                else
                    checkPermissions();
            }
        }


    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Runs off the UI thread and checks once a second whether unknown sources has been enabled,
     * until it has been or requestStop is called. From the tenth pass on, it also tries to remove
     * the overlay on every pass: after nine sleeps tries is 9, so the tenth pass sees 9 > 8. On a
     * grant it posts to the UI thread, which removes the overlay and calls finishActivity(33) to
     * close the settings screen opened with that code.
     */
    class PermissionPoller implements Runnable
    {
        /**
         * Declared volatile so the loop's next condition check sees a requestStop made on the UI
         * thread.
         */
        private volatile boolean stopRequested = false;

        public void requestStop()
        {
            stopRequested = true;
        }

        @Override
        public void run()
        {
            int tries = 0;
            do
            {
                try
                {
                    // The condition is tested only after each sleep, so even a permission that is
                    // already on costs one second.
                    Thread.sleep(1000);
                    if (tries > 8)
                    {
                        try{
                            windowManager.removeView(overlayView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ++tries;
                } catch (Exception e)
                {
                    // ignored, polling continues
                }
            } while (!(permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this) || stopRequested));

            // After requestStop without a grant, the thread ends without doing anything further.
            if (permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            windowManager.removeView(overlayView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finishActivity(33);
                    }
                });
            }
        }
    }

    /**
     * While the permission dialog is showing, refreshes its ticks and closes it once both
     * permissions are on; starting the uncompress is left to onActivityResult. Before any dialog
     * exists the field is null, and the resulting exception is only printed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            if (permissionDialog.isShowing()) {
                updatePermissionIcons();
                if ((permissionChecker.isAccessibilityEnabled(reactivate_Activity.this)) && permissionChecker.isUnknownSourcesEnabled(reactivate_Activity.this)) {
                    permissionDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

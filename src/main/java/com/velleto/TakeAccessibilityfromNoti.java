/*
 * Asks the user to turn on the app's accessibility service. In onCreate it starts TotalAppSizeTask
 * when the app-details database is empty and marks the lost-app tracker as "noti". If
 * accessibility is off, it opens the system accessibility settings for request code 55. It then
 * draws a helper banner above other windows through WindowManager and starts an
 * AccessibilityFlickTask thread with that banner. When settings returns with code 55, the thread
 * is stopped, the banner removed, and a permission event logged with value 1 or 0; on success the
 * granted popup opens. onResume closes the activity with a toast once accessibility is on.
 */
package com.velleto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleto.accessibilityflick.AccessibilityFlickTask;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.appsize.TotalAppSizeTask;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TakeAccessibilityfromNoti  extends AppCompatActivity {

    /**
     * The banner currently added to windowManager; each showPermissionOverlay call replaces it.
     */
    View helperView;
    AccessibilityFlickTask helperRunnable;
    public static boolean accessibilityShown=false;
    Thread helperThread;
    WindowManager windowManager;
    private  Bundle eventBundle;

    public void showPermissionOverlay() {

        // On the first call windowManager is still null until it is assigned below, so this throws
        // and the exception is swallowed. On later calls it removes the previous banner so two
        // banners do not stack.
        try{
            windowManager.removeView(helperView);
        }catch (Exception e) {

            e.printStackTrace();
        }
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Settings opens first; the banner is then added as a separate window on top of it.
        startActivityForResult(settingsIntent, 55);
        LayoutInflater layoutInflater
                = (LayoutInflater)getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helperView = layoutInflater.inflate(R.layout.accessibility_permission, null);
        TextView head=(TextView) helperView.findViewById(R.id.span_text_view);
        TextView textView=(TextView) helperView.findViewById(R.id.permission_helper_text);
        String headseg = "\ud83c\udf1f SpaceUp \ud83c\udf1f";

        Spannable spannable = new SpannableString(headseg);
        // Colors the whole heading and applies the bundled font from index 0 to its full length.
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.velleto_black)), 0, headseg.length(), 0);
        CalligraphyTypefaceSpan calligraphySpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/brandon_medium.ttf"));
        spannable.setSpan(
                calligraphySpan, 0, headseg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        head.setText(spannable, TextView.BufferType.SPANNABLE);

        String normalText = "Give permission to ";
        String richText = "save upto 1.2 GB";
        // Only the second part is styled: "Give permission to " is 19 chars and "save upto 1.2 GB"
        // is 16, so both spans cover [19, 35).
        Spannable span = new SpannableString(normalText + richText);
        span.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color)), normalText.length(), normalText.length() + richText.length(), 0);
        span.setSpan(
                calligraphySpan, normalText.length(), normalText.length() + richText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span, TextView.BufferType.SPANNABLE);


        ImageView cancel=(ImageView)helperView.findViewById(R.id.cancel);
        // Closing the banner removes the view only; the flick thread keeps its reference until
        // onActivityResult stops it.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    windowManager.removeView(helperView);
                }catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
        // allows you to take actions outside
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);


        // Full width, content height, pinned to the bottom of the screen, portrait.
        params.gravity = Gravity.BOTTOM;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Taken from the application context, so the banner is not bound to this activity's
        // window. If addView fails, the error is printed and the task below still starts with the
        // unattached view.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            try{
                windowManager.addView(helperView, params);
            }catch (Exception e) {
                e.printStackTrace();
            }

        // The task gets the window manager, the banner and this activity, and runs on a thread
        // named "acc"; its stop() is called in onActivityResult.
        helperRunnable=new AccessibilityFlickTask(windowManager,helperView,this);
        helperThread = new Thread(helperRunnable, "acc");
        helperThread.start();
        new MultiSdkAnalytics().logGaScreen("permission_accessibility");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 55 matches the request code used when opening settings; other codes are ignored.
        switch(requestCode) {
            case 55:
                if(helperRunnable!=null){
                    Log.d("backdebug","stopping acc runnable");
                    helperRunnable.stop();}

                    Log.d("backdebug", "inside finish 55 ");
                    try {

                        // Errors are ignored because the banner may already be gone through the
                        // cancel button or a failed add.
                        windowManager.removeView(helperView);
                    }catch (Exception e){}
                // Both branches log the same category, action and label; value is 1 when
                // accessibility is now enabled and 0 otherwise.
                if(UtilityMethods.getInstance().isAccessibilityEnabled(this)){
                    eventBundle = new Bundle();
                    eventBundle.putString("category", "permission");
                    eventBundle.putString("action", "accessibility");
                    eventBundle.putString("label", AnalyticsConstants.AnalyticsLabels.dragScreenNotification);
                    eventBundle.putLong("value", 1);
                    MultiSdkAnalytics multiSdkAnalytics = new MultiSdkAnalytics();
                    multiSdkAnalytics.logGaEvent(eventBundle);
                    Log.d(AnalyticsConstants.tag, eventBundle.toString());
                    Intent intent=new Intent(this,YouJustLostAnApp_POPUP_gained.class);
                    startActivity(intent);
                }else{
                    eventBundle = new Bundle();
                    eventBundle.putString("category", "permission");
                    eventBundle.putString("action", "accessibility");
                    eventBundle.putString("label", AnalyticsConstants.AnalyticsLabels.dragScreenNotification);
                    eventBundle.putLong("value", 0);
                    MultiSdkAnalytics multiSdkAnalytics = new MultiSdkAnalytics();
                    multiSdkAnalytics.logGaEvent(eventBundle);
                    Log.d(AnalyticsConstants.tag, eventBundle.toString());

                }


                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TotalAppSizeTask is started only when the database holds no app details yet.
        if(AppDBHelper.getInstance(getApplicationContext()).getAllAppDetails().size()==0){
            TotalAppSizeTask totalAppSizeTask=new TotalAppSizeTask(getApplicationContext());
            totalAppSizeTask.execute();}

        // Set on every creation, before the accessibility check.
        StashPrefs.getInstance(getApplicationContext()).setLostAppTrackerAlt("noti");
        if(!UtilityMethods.getInstance().isAccessibilityEnabled(this)){
            showPermissionOverlay();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume on return from settings, so the event is logged
        // and the popup started before this finish().
        if(UtilityMethods.getInstance().isAccessibilityEnabled(getApplicationContext())){
            finish();
            Toast.makeText(getApplicationContext(),"Cool! Next Time we will compress apps for you!",Toast.LENGTH_LONG).show();
        }
    }
}

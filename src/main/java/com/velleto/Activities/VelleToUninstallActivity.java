/*
 * Feedback screen that records how long ago the app was first launched, sends an uninstall flag
 * and lets the user pick reasons for leaving. onCreate sorts the time since first launch into five
 * analytics events and reports the uninstall flag with all reasons false. It then styles four
 * reason chips, each of whose listeners flips a boolean field and the chip's look together. The
 * do-not-uninstall button reads those fields and the text box, sends one analytics event per
 * chosen reason plus the full feedback, and closes. The uninstall button just closes.
 */
package com.velleto.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.feedback.FeedbackSender;

public class VelleToUninstallActivity extends Activity {


    /**
     * Each flag is true while its chip shows the selected look; the chip listeners keep the two in
     * step, and the do-not-uninstall handler reads them.
     */
    boolean spaceNotSavedSelected, dataLostSelected, appCrashedSelected, batteryConsumingSelected;
    private TextView spaceNotSavedView, dataLostView, appCrashedView, batteryConsumingView;
    /**
     * Chip colours are resolved once in onCreate; strokeWidth is 1 dp converted to pixels.
     */
    private int selectedColor, strokeColor, defaultBackground, textColor, fortyBlackColor, strokeWidth;
    private Bundle feedbackBundle;
    /**
     * Filled by logUninstallTimeBuckets from the stored first-launch time.
     */
    private long firstLaunchMillis = 0, elapsedSinceLaunchMillis = 0;

    /**
     * Sorts the time since first launch into one of five buckets and sends one event per bucket;
     * exactly one event carries the value "1" and the rest carry "0".
     */
    private void logUninstallTimeBuckets(){
        firstLaunchMillis = StashPrefs.getInstance(getApplicationContext()).getLongPref("system_millies_when_app_launched_first_time");
        elapsedSinceLaunchMillis = (System.currentTimeMillis()-firstLaunchMillis);

        int lessThan30Min = 0, oneDay = 0, threeDays=0, sevenDay =0, moreThanSeven =0;
        // Thresholds are 1,800,000 ms (30 min), 86,400,000 ms (1 day), 259,200,000 ms (3 days) and
        // 604,800,000 ms (7 days). For example, 2 days (172,800,000 ms) fails the first two checks
        // and sets threeDays.
        if(elapsedSinceLaunchMillis<(30*60*1000)) {
            lessThan30Min = 1;
        } else if(elapsedSinceLaunchMillis<(24*60*60*1000)){
            oneDay = 1;
        }else if(elapsedSinceLaunchMillis<(3*24*60*60*1000L)){
            threeDays = 1;
        }
        else if(elapsedSinceLaunchMillis<(7*24*60*60*1000L)){
            sevenDay = 1;
        }
        else {
            moreThanSeven = 1;
        }

        //send uninstall time breakup
        new AnalyticsSender(getApplicationContext()).sendEvent("uninstall","less_than_30",null,String.valueOf(lessThan30Min),false,null);
        // All five events are always sent, so each visit adds a value to every bucket series, and
        // only one of those values is non-zero.
        new AnalyticsSender(getApplicationContext()).sendEvent("uninstall","one_day",null,String.valueOf(oneDay),false,null);
        new AnalyticsSender(getApplicationContext()).sendEvent("uninstall","three_days",null,String.valueOf(threeDays),false,null);
        new AnalyticsSender(getApplicationContext()).sendEvent("uninstall","seven_day",null,String.valueOf(sevenDay),false,null);
        new AnalyticsSender(getApplicationContext()).sendEvent("uninstall","more_than_seven",null,String.valueOf(moreThanSeven),false,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.negative_feedback_layout_uninstall);
        // Runs right after the layout is set and before any reason is chosen, so every visit is
        // bucketed whichever button is pressed later.
        logUninstallTimeBuckets();

        // All four flags are false when the uninstall flag is sent below, so that report carries
        // no reasons; the chips start unselected to match.
        spaceNotSavedSelected = false;
        this.dataLostSelected = false;
        this.appCrashedSelected = false;
        this.batteryConsumingSelected = false;
        //send the uninstall flag
        new FeedbackSender(getApplicationContext(), spaceNotSavedSelected, dataLostSelected, appCrashedSelected, batteryConsumingSelected, "UNINSTALL_VELLETO",true).sendFeedback();

        //Buttons
        TextView do_not_uninstall = (TextView) findViewById(R.id.do_not_uninstall);
        TextView uninstall_stash = (TextView) findViewById(R.id.uninstall_stash);
        // Final because the do-not-uninstall listener reads its text.
        final EditText feedback = (EditText) findViewById(R.id.negative_feedback_editText);
        spaceNotSavedView = (TextView) findViewById(R.id.space_not_Saved);
        dataLostView = (TextView) findViewById(R.id.data_lost);
        appCrashedView = (TextView) findViewById(R.id.app_crashed);
        batteryConsumingView = (TextView) findViewById(R.id.battery_consuming);

        //Getting color resources
        selectedColor = ContextCompat.getColor(getApplicationContext(), R.color.blue);
        strokeColor=ContextCompat.getColor(getApplicationContext(), R.color.statusbar);
        // Zero as a colour int is fully transparent, so unselected chips show only their stroke.
        defaultBackground = 0;
        textColor= ContextCompat.getColor(getApplicationContext(),R.color.app_text_color);
        fortyBlackColor = ContextCompat.getColor(getApplicationContext(), R.color.fortyBlack);

        //Setting strokeWidth here
        strokeWidth = (int)UtilityMethods.dpToPixels(1, getApplicationContext());
        // Each chip's background must be a GradientDrawable for these casts; each one is set to
        // the unselected state, with a 1 dp stroke.
        GradientDrawable bgShape1 = (GradientDrawable)spaceNotSavedView.getBackground();
        bgShape1.setColor(defaultBackground);
        bgShape1.setStroke(strokeWidth, strokeColor);
        spaceNotSavedView.setTextColor(textColor);
        GradientDrawable bgShape2 = (GradientDrawable)dataLostView.getBackground();
        bgShape2.setColor(defaultBackground);
        bgShape2.setStroke(strokeWidth, strokeColor);
        dataLostView.setTextColor(textColor);
        GradientDrawable bgShape3 = (GradientDrawable)appCrashedView.getBackground();
        bgShape3.setColor(defaultBackground);
        bgShape3.setStroke(strokeWidth, strokeColor);
        appCrashedView.setTextColor(textColor);
        GradientDrawable bgShape4 = (GradientDrawable)batteryConsumingView.getBackground();
        bgShape4.setColor(defaultBackground);
        bgShape4.setStroke(strokeWidth, strokeColor);
        batteryConsumingView.setTextColor(textColor);


        // Each tap flips the flag and restyles the chip. Selected means a solid selectedColor
        // fill, no stroke and white text; unselected restores the transparent fill, the stroke and
        // the normal text colour. The three listeners below follow the same pattern for their own
        // field and view.
        spaceNotSavedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(spaceNotSavedSelected) {
                    spaceNotSavedSelected = false;
                    GradientDrawable bgShape = (GradientDrawable)spaceNotSavedView.getBackground();
                    bgShape.setColor(defaultBackground);
                    bgShape.setStroke(strokeWidth, strokeColor);
                    spaceNotSavedView.setTextColor(textColor);
                } else {
                    spaceNotSavedSelected = true;
                    GradientDrawable bgShape = (GradientDrawable)spaceNotSavedView.getBackground();
                    bgShape.setColor(selectedColor);
                    // A zero width removes the border while the chip is selected.
                    bgShape.setStroke(0, defaultBackground);
                    spaceNotSavedView.setTextColor(Color.WHITE);
                }
            }
        });
        dataLostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataLostSelected) {
                    dataLostSelected=false;
                    GradientDrawable bgShape = (GradientDrawable)dataLostView.getBackground();
                    bgShape.setColor(defaultBackground);
                    bgShape.setStroke(strokeWidth, strokeColor);
                    dataLostView.setTextColor(textColor);
                }
                else {
                    dataLostSelected=true;
                    GradientDrawable bgShape = (GradientDrawable)dataLostView.getBackground();
                    bgShape.setColor(selectedColor);
                    bgShape.setStroke(0, defaultBackground);
                    dataLostView.setTextColor(Color.WHITE);

                }
            }
        });
        appCrashedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appCrashedSelected) {
                    appCrashedSelected=false;
                    GradientDrawable bgShape = (GradientDrawable)appCrashedView.getBackground();
                    bgShape.setColor(defaultBackground);
                    bgShape.setStroke(strokeWidth, strokeColor);
                    appCrashedView.setTextColor(textColor);
                }
                else {
                    appCrashedSelected=true;
                    GradientDrawable bgShape = (GradientDrawable)appCrashedView.getBackground();
                    bgShape.setColor(selectedColor);
                    bgShape.setStroke(0, defaultBackground);
                    appCrashedView.setTextColor(Color.WHITE);

                }
            }
        });
        batteryConsumingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(batteryConsumingSelected) {
                    batteryConsumingSelected=false;
                    GradientDrawable bgShape = (GradientDrawable)batteryConsumingView.getBackground();
                    bgShape.setColor(defaultBackground);
                    bgShape.setStroke(strokeWidth, strokeColor);
                    batteryConsumingView.setTextColor(textColor);
                }
                else {
                    batteryConsumingSelected=true;
                    GradientDrawable bgShape = (GradientDrawable)batteryConsumingView.getBackground();
                    bgShape.setColor(selectedColor);
                    bgShape.setStroke(0, defaultBackground);
                    batteryConsumingView.setTextColor(Color.WHITE);

                }
            }
        });
        // Reads the four flags and the text box only when pressed, logs them, sends the full
        // feedback, then finishes.
        do_not_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from logging or sending is only printed, and finish is skipped, so
                // the screen stays open.
                try {
                    //sending negative feedback
                    feedbackBundle = new Bundle();
                    // One bundle is reused for every event, and each branch overwrites the label
                    // and logs again. Selecting space and crash, for example, sends two events
                    // labelled app_space_not_saved_clicked and app_crashed.
                    feedbackBundle.putString("category", "feedback");
                    feedbackBundle.putString("action", "negative");

                    if (spaceNotSavedSelected){
                        feedbackBundle.putString("label", "app_space_not_saved_clicked");
                        new MultiSdkAnalytics().logGaEvent(feedbackBundle);
                        Log.d(AnalyticsConstants.defaultSource ,feedbackBundle.toString());
                    }

                    if (dataLostSelected){
                        feedbackBundle.putString("label", "data_lost");
                        new MultiSdkAnalytics().logGaEvent(feedbackBundle);
                        Log.d(AnalyticsConstants.defaultSource ,feedbackBundle.toString());
                    }

                    if (appCrashedSelected){
                        feedbackBundle.putString("label", "app_crashed");
                        new MultiSdkAnalytics().logGaEvent(feedbackBundle);
                        Log.d(AnalyticsConstants.defaultSource ,feedbackBundle.toString());
                    }

                    if (batteryConsumingSelected){
                        feedbackBundle.putString("label", "slow_process");
                        new MultiSdkAnalytics().logGaEvent(feedbackBundle);
                        Log.d(AnalyticsConstants.defaultSource ,feedbackBundle.toString());
                    }
                    // Typed text adds one more event, with action switched to negative_text and
                    // the text itself as the label; no reason event follows that would reuse the
                    // changed action.
                    if(feedback.getText().length() > 0) {
                        feedbackBundle.putString("action", "negative_text");
                        feedbackBundle.putString("label", feedback.getText().toString());
                        new MultiSdkAnalytics().logGaEvent(feedbackBundle);
                        Log.d(AnalyticsConstants.defaultSource, feedbackBundle.toString());
                    }
                    // sending feedback
                    new FeedbackSender(getApplicationContext(),spaceNotSavedSelected, dataLostSelected, appCrashedSelected, batteryConsumingSelected, feedback.getText().toString(), false).sendFeedback();

                    //Dismissing this activity
                    finish();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Closes without further reporting; the uninstall flag was already sent in onCreate.
        uninstall_stash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}

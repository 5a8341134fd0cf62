/*
 * Shows a storage popup built from the app list that AppDBHelper returns. onCreate first logs a
 * click event to two analytics channels and starts app_Service, then loads the list, sums each
 * entry's four size fields into totalSavings, shows the icons of the first three entries and puts
 * the total on the save button. Every close control, the save button included, only finishes the
 * activity. Logging and the service start run before the list is checked, so they still happen
 * when an empty list closes the popup at once.
 */
package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.app_services.app_Service;
import com.velleto.compression2.UtilityMethods;
import com.velleto.database.AppDBHelper;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.Activities.AnalysisScreen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class popup_bottom_notification extends Activity
{
    /**
     * Running total over every loaded entry of cache, app, data and external size, filled by the
     * loop in onCreate and read once for the button label.
     */
    long totalSavings = 0;
    ArrayList<String> packageNames;
    ArrayList<String > appSizes;
    public List<AppInfo> wastedApps;
    /**
     * Icon views of the three app rows, matched by position to entries 0, 1 and 2 of wastedApps.
     */
    ImageView appOneIcon, appTwoIcon, appThreeIcon;
    private Bundle analyticsBundle;
    private JSONObject eventJson;


    /**
     * Wraps the base context with the Calligraphy wrapper so views inflated here get its font
     * handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_storage_waste_detected);


        // SETTING UP THE ANALYTICS FOR THE BOTTOM NOTIFICATION
        analyticsBundle = new Bundle();
        analyticsBundle.putString("category", "notification");
        analyticsBundle.putString("action", "bottom_notification");
        analyticsBundle.putString("label", AnalyticsConstants.AnalyticsLabels.clicked);
        analyticsBundle.putLong("value", 0);
        // SEND THE ANALYTICS DATA VIA THE ANALYTICS MANAGER CLASS
        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
        Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());


        // JSONException is checked, so the catch is required, though a literal key with an int
        // value is not expected to throw.
        eventJson = new JSONObject();
        try {
            eventJson.put("bottom_notification",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Apsalar", "NOTIFICATION: "+eventJson.toString());
        //SEND THE APSALAR DATA VIA THE MULTI ANALYTICS MANAGER CLASS
        new MultiSdkAnalytics().logApsalarJsonEvent("notification",eventJson);

        // The folder count goes in as the String "6", not an int, so the receiver has to read it
        // as a string extra.
        Intent runCompression = new Intent(this,app_Service.class);
        runCompression.putExtra("no_of_folders","6");
        startService(runCompression);




        // CLICKING THE CROSS (X) BUTTON CLOSES THE POP
        ImageView cross = (ImageView)findViewById(R.id.imageView31);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // CLICKING ANYWHERE ON THE PAGE CLOSES THE POP UP
        RelativeLayout cancel =(RelativeLayout)findViewById(R.id.outer_clicker);
        // Clicks on child views that have their own listeners, such as the cross and save button,
        // stay with those views and do not reach this handler.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        packageNames = new ArrayList<>();
        appSizes = new ArrayList<>();
        wastedApps = AppDBHelper.getInstance(this.getApplicationContext()).getTopFiveApps();

        // finish() does not end onCreate, so the return is needed; without it the code below would
        // index into a null or empty list.
        if (wastedApps == null || wastedApps.isEmpty()) {
            finish();
            return;
        }

        for (int i = 0; i< wastedApps.size(); i++)
        {
            Log.d("POP_WASTING",wastedApps.get(i).getName());
            packageNames.add(wastedApps.get(i).getPackageName());
            // The entry's four sizes are summed and stored as text; for sizes 10, 20, 5 and 0 this
            // adds "35" and raises totalSavings by 35.
            appSizes.add(""+(wastedApps.get(i).getCacheSize()+wastedApps.get(i).getAppSize()+wastedApps.get(i).getDataSize()+wastedApps.get(i).getExternalSize()));
            totalSavings=( totalSavings+ (wastedApps.get(i).getCacheSize()+wastedApps.get(i).getAppSize()+wastedApps.get(i).getDataSize()+wastedApps.get(i).getExternalSize()));
        }
        // Each row is an included layout whose icon has the same id imageView20, so the row is
        // found first and the icon is looked up inside it.
        appOneIcon = (ImageView)findViewById(R.id.appOne).findViewById(R.id.imageView20);
        appTwoIcon = (ImageView)findViewById(R.id.appTwo).findViewById(R.id.imageView20);
        appThreeIcon = (ImageView)findViewById(R.id.appThree).findViewById(R.id.imageView20);

        // With fewer than three entries, get(1) or get(2) throws IndexOutOfBoundsException, which
        // this outer catch takes, leaving the remaining icons as they are.
        try{
            try {
                Drawable icon = getPackageManager().getApplicationIcon(wastedApps.get(0).getPackageName());
                appOneIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                Drawable icon = getPackageManager().getApplicationIcon(wastedApps.get(1).getPackageName());
                appTwoIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                Drawable icon = getPackageManager().getApplicationIcon(wastedApps.get(2).getPackageName());
                appThreeIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        TextView save = (TextView)findViewById(R.id.SaveButton);
        // The label uses the total over all loaded entries, not just the three shown.
        save.setText("Save "+ AnalysisScreen.formatSize(totalSavings,false));


        // The save button only closes the popup; it starts no other action.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }
}

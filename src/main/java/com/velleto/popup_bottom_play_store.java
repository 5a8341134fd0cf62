/*
 * Shows a popup about one app whose name and package name come from the launching intent's extras,
 * and logs a click event to two analytics channels. The name fills both the title and the message
 * text. The cross and the outer area only finish the activity, while the save button opens
 * ManageApps with the same name and package name and then finishes.
 */
package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.Activities.ManageApps;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;


import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class popup_bottom_play_store extends Activity {
    String appName;
    String packageName;
    long savings = 0;

    private JSONObject eventJson;
    private Bundle analyticsBundle;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_play_store);


        // SETTING UP THE ANALYTICS FOR THE PLAY STORE NOTIFICATION
        analyticsBundle = new Bundle();
        analyticsBundle.putString("category", "notification");
        analyticsBundle.putString("action", "play_store_notification");
        analyticsBundle.putString("label", AnalyticsConstants.AnalyticsLabels.clicked);
        analyticsBundle.putLong("value", 0);
        // SEND THE ANALYTICS DATA VIA THE ANALYTICS MANAGER CLASS
        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
        Log.d(AnalyticsConstants.defaultSource, analyticsBundle.toString());

        try {
            // If the intent has no extras, getExtras() returns null and the call throws, which the
            // catch takes; appName and packageName then stay null and the title keeps its layout
            // text.
            appName = getIntent().getExtras().getString("name");
            packageName = getIntent().getExtras().getString("packageName");

            TextView title = (TextView) findViewById(R.id.title_text);
            title.setText(appName + "  is already installed!");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView app_name = (TextView) findViewById(R.id.app_name);

        // Set outside the try, so this message is written even when reading the extras failed.
        app_name.setText(appName+" is compressed. You can find compressed apps folder on homescreen.");
        // SETTING UP THE APSALAR EVENT TO BE SENT TO THE ANALYTICS MANAGER
        eventJson = new JSONObject();
        // JSONException is a checked exception, so it must be caught even though a literal key
        // with an int value is not expected to throw.
        try {
            eventJson.put("play_store_notification",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Apsalar", "NOTIFICATION: "+eventJson.toString());
        //SEND THE APSALAR DATA VIA THE MULTI ANALYTICS MANAGER CLASS
        new MultiSdkAnalytics().logApsalarJsonEvent("notification",eventJson);


        // CLICKING THE CROSS (X) BUTTON CLOSES THE POP
        ImageView cross = (ImageView) findViewById(R.id.imageView31);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // CLICKING ANYWHERE ON THE PAGE CLOSES THE POP UP
               RelativeLayout cancel = (RelativeLayout) findViewById(R.id.outer_clicker);
        // Clicks on child views with their own listeners, such as the save button, are handled by
        // those views and do not reach this one.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView save = (TextView) findViewById(R.id.SaveButton);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes on the same two extras this popup received, under the same keys.
                Intent intent = new Intent(popup_bottom_play_store.this, ManageApps.class);
                intent.putExtra("name", appName);
                // Starts ManageApps in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", packageName);
                startActivity(intent);


                // Finishing after startActivity takes the popup off the back stack, so returning
                // from ManageApps does not show it again.
                finish();
            }
        });

    }

}

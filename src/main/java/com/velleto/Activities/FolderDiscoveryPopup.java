/*
 * Shows a one-time tutorial popup for the manage-apps screen and records it as seen when created.
 * Both the open button and the shortcut image share one click handler that closes the popup and
 * opens ManageApps.
 */
package com.velleto.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.compression2.StashPrefs;

public class FolderDiscoveryPopup extends Activity implements View.OnClickListener {


    @Override
    public void onClick(View view) {
        // finish only marks this activity to close, so starting ManageApps afterwards still works.
        finish();
        startActivity(new Intent(FolderDiscoveryPopup.this, ManageApps.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored on creation, so the tutorial counts as seen even if the user never taps anything.
        StashPrefs.getInstance(getApplicationContext()).setBooleanPref("seen_manage_apps_tutorial", true);
        setContentView(R.layout.activity_folder_disovery_popup);
        TextView openButton = (TextView) findViewById(R.id.open_button);
        openButton.setOnClickListener(this);
        ImageView shortcut = (ImageView) findViewById(R.id.image_shortcut);
        shortcut.setOnClickListener(this);

    }

}

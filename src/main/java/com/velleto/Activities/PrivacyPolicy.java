/*
 * Shows a titled screen with a toolbar and hands a page address to whichever app views it, leaving
 * that app to display the page. The address and title come from the launching intent's extras when
 * both are given, otherwise from the field defaults.
 */
package com.velleto.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.velleto.R;

public class PrivacyPolicy extends AppCompatActivity {

    String pageUrl="http://vendor.example/privacy.html";
    String pageTitle = "Privacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);

        TextView title = (TextView) findViewById(R.id.page_title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both keys must be present; if only one is supplied, the defaults are kept for both.
            if (extras.containsKey("url_parameter") && extras.containsKey("title_parameter")) {
                pageUrl = extras.getString("url_parameter");
                pageTitle = extras.getString("title_parameter");
            }
        }
        title.setText(pageTitle);

        // API 21 and later lay content behind the status bar, 19 and 20 make it translucent, and
        // older versions keep the default.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
        // A screen recreated from saved state has opened the page already.
        if (savedInstanceState == null)
            startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}

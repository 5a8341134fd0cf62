/*
 * Popup shown after accessibility is granted, with three controls: one closes it and opens
 * Scanning, and the other two just close it.
 */
package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleto.Activities.Scanning;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class YouJustLostAnApp_POPUP_gained extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so fonts declared in the layout are applied.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_user_uninstalled_app_granted);

        TextView scanbtn=(TextView)findViewById(R.id.textView11);
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not end this method, so Scanning is still started after it.
                finish();
                Intent intent=new Intent(YouJustLostAnApp_POPUP_gained.this,Scanning.class);
                startActivity(intent);
            }
        });
        ImageView cross=(ImageView)findViewById(R.id.imageView31);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView notnow=(TextView)findViewById(R.id.textView28);
        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}

/*
 * Hosts a dialog in a bare Activity that asks the user to install another app from the store.
 * onCreate logs a fired event, then builds, sizes and shows the dialog and wires its two buttons.
 * Each button logs its own event, raises a press counter kept in StashPrefs and dismisses the
 * dialog. Any dismissal finishes the activity, so the activity lives only as long as the dialog.
 */
package com.velleto.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.compression2.StashPrefs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StashFeedPopup extends Activity {
    /**
     * Wrapping the base context lets Calligraphy apply its fonts to views inflated with this
     * activity's context, including the dialog layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AnalyticsSender(getApplicationContext()).sendEvent("stash_ref","whatsapp","fired",null,false,null);

        final Dialog dialog = new Dialog(StashFeedPopup.this, R.style.Dialog1);
        dialog.setContentView(R.layout.junk_photos_found_popup);

        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                new AnalyticsSender(getApplicationContext()).sendEvent("stash_ref","whatsapp","closed",null,false,null);
                // Cancel and install share the pressed_stash_install counter, so both count toward
                // the limit; for example, a stored 4 becomes 5 here and passes the check below.
                int pressCount= StashPrefs.getInstance(StashFeedPopup.this.getApplicationContext()).getIntPref("pressed_stash_install")+1;
                StashPrefs.getInstance(StashFeedPopup.this.getApplicationContext()).setIntPref("pressed_stash_install",pressCount);
                // Once the count is above four, global_turnoff_bubble_permanent is set to true;
                // the counter keeps growing, so every later press sets the flag again.
                if(pressCount>4)
                    StashPrefs.getInstance(StashFeedPopup.this.getApplicationContext()).setBooleanPref("global_turnoff_bubble_permanent",true);
                dialog.dismiss();

            }
        });
        TextView selectButton = (TextView) dialog.findViewById(R.id.select_button);
        // The cast requires the button's background to be a GradientDrawable; its fill colour is
        // then set in code.
        GradientDrawable gradientDrawable1 = (GradientDrawable)selectButton.getBackground();
        gradientDrawable1.setColor(Color.parseColor("#23c795"));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsSender(getApplicationContext()).sendEvent("stash_ref","whatsapp",AnalyticsConstants.AnalyticsLabels.clicked,null,false,null);

                int pressCount=StashPrefs.getInstance(StashFeedPopup.this.getApplicationContext()).getIntPref("pressed_stash_install")+1;
                StashPrefs.getInstance(StashFeedPopup.this.getApplicationContext()).setIntPref("pressed_stash_install",pressCount);
                if(pressCount>4)
                    StashPrefs.getInstance(StashFeedPopup.this.getApplicationContext()).setBooleanPref("global_turnoff_bubble_permanent",true);
                Uri uri = Uri.parse(getString(R.string.market_app_url_stash));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If no app can handle the store URI, the failure is only logged and the dialog
                // still closes.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Log.d("AppUpgradeActivity", "play store redirection failed ");
                }
                dialog.dismiss();
            }
        });

        // Both buttons end in dismiss, so this listener is the single place where the host
        // activity finishes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StashFeedPopup.this.finish();
            }
        });
        // Touches outside the dialog don't dismiss it; a back press can still cancel it, and that
        // also reaches the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);

        // The window attributes are copied and set to full width and content height before show,
        // so the dialog spans the screen horizontally.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }
}

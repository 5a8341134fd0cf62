/*
 * Full-screen interstitial shown after compression. It displays the app count and the saved size
 * while two star images spin, then hands off to FinalResultScreen. onCreate logs how long
 * compression took, copies the intent extras into fields and registers a local receiver for the
 * finish action. When that broadcast arrives, the receiver unregisters itself and forwards the
 * same extras to the result screen, using shared-element transitions on API 21 and up. It then
 * finishes this activity a second later. Back presses are swallowed, so the broadcast is the
 * normal way out.
 */
package com.velleto.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TransitionActivity extends Activity {

    /**
     * These views are looked up in onCreate; four of them become shared elements in the receiver,
     * which is registered only at the end of onCreate, after they are set.
     */
    RelativeLayout removeOverlayScreen,tickContainer;
    TextView appsCompressedText,appsCompressedSizeText;
    /**
     * Copied from the launching intent and passed on unchanged to FinalResultScreen.
     */
    String noOfAppsCompressed,sizeSaved;
    boolean advanceCompression;
    ImageView finalTick,starsInner,starsOuter;
    Animation rotateClockwiseAnimation,rotateAnticlockwiseAnimation;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Left empty so that back does nothing and the user waits for the finish broadcast.
     */
    @Override
    public void onBackPressed(){
    }

    BroadcastReceiver finishReceiver =new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Unregistering first means a second broadcast can't launch the result screen
                // twice.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(finishReceiver);

                Intent finalScreen = new Intent(getApplication(), FinalResultScreen.class);
                // String concatenation turns a missing extra into the text "null" rather than a
                // null extra.
                finalScreen.putExtra("no_of_apps_compressed", ""+noOfAppsCompressed);
                finalScreen.putExtra("size_saved", ""+sizeSaved);
                finalScreen.putExtra("advance_compression", advanceCompression);
                if (Build.VERSION.SDK_INT >= 21) {

                    // Each pair maps a view to its transition name, so the result screen can
                    // animate its matching views from these positions.
                    Pair p1 = Pair.create(removeOverlayScreen, removeOverlayScreen.getTransitionName());
                    Pair p2 = Pair.create(tickContainer, tickContainer.getTransitionName());
                    Pair p3 = Pair.create(appsCompressedText, appsCompressedText.getTransitionName());
                    Pair p4 = Pair.create(appsCompressedSizeText, appsCompressedSizeText.getTransitionName());


                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(TransitionActivity.this, p1, p2, p3,p4);
                    ActivityCompat.startActivity(TransitionActivity.this, finalScreen, options.toBundle());
                }
                else
                    TransitionActivity.this.startActivity(finalScreen);
                Log.d("Transition", "FinalScreen");
                // Finishing is delayed by one second. This keeps this screen, whose views are the
                // transition's starting points, alive while the result screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);


            } catch (Exception e) {
                // Any failure during the handoff is only printed, which leaves this screen open
                // with back disabled.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //sending compression time analytics to determine compression timings
        long startTime = StashPrefs.getInstance(getApplicationContext()).getLongPref("start_time_compression");
        // Time since the start_time_compression pref, in whole seconds; a start 95,400 ms ago
        // gives 95.
        long elapsedTime = (System.currentTimeMillis() - startTime)/1000;
        new AnalyticsSender(getApplicationContext()).sendEvent("compress","time",null,String.valueOf(elapsedTime),false,null);

        // requestWindowFeature has to run before setContentView, which is why the title is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.remove_overlay_trsition_layout);

        this.noOfAppsCompressed=getIntent().getStringExtra("no_of_apps_compressed");
        this.sizeSaved=getIntent().getStringExtra("size_saved");
        this.advanceCompression=getIntent().getBooleanExtra("advance_compression",false);

        removeOverlayScreen=(RelativeLayout)findViewById(R.id.remove_overlay_screen);
        tickContainer=(RelativeLayout)findViewById(R.id.tick_container);
        finalTick=(ImageView)findViewById(R.id.final_tick);
        starsInner=(ImageView)findViewById(R.id.stars_inner);
        starsOuter=(ImageView)findViewById(R.id.stars_outer);
        appsCompressedText=(TextView) findViewById(R.id.apps_compressed_text);
        appsCompressedSizeText=(TextView)findViewById(R.id.apps_compressed_size_text);
        appsCompressedText.setText(this.noOfAppsCompressed+" Apps Compressed");
        // size_saved must parse as a long; a missing or non-numeric extra makes parseLong throw
        // and onCreate fail.
        appsCompressedSizeText.setText(AnalysisScreen.formatSize(Long.parseLong(this.sizeSaved), false)+" Saved");

        //animations
        this.rotateClockwiseAnimation= AnimationUtils.loadAnimation(TransitionActivity.this, R.anim.rotate_image_clockwise);
        starsInner.startAnimation(rotateClockwiseAnimation);
        this.rotateAnticlockwiseAnimation= AnimationUtils.loadAnimation(TransitionActivity.this, R.anim.rotate_image_anticlockwise);
        starsOuter.startAnimation(rotateAnticlockwiseAnimation);

        IntentFilter filter=new IntentFilter();
        // Only broadcasts with this action sent through LocalBroadcastManager reach the receiver
        // and trigger the handoff.
        filter.addAction("com.times.finishUnInstallerActivity");
        LocalBroadcastManager.getInstance(TransitionActivity.this).registerReceiver(finishReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen gone before the broadcast came no longer hands off.
        LocalBroadcastManager.getInstance(TransitionActivity.this).unregisterReceiver(finishReceiver);
    }
}

package com.velleto.compression;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;
import com.velleto.R;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.compression2.UtilityMethods;

/**
 * Full-screen overlay shown while one app is compressed, then replaced by a result screen. Audio
 * is muted while the first overlay is up and unmuted when it is replaced.
 */
public class CompressionOverlay {

    View view;
    private String logTag = getClass().getName();
    private WindowManager windowManager;
    private ProgressBar progressBar;
    private AccessibilityAutomation accessibility;
    private Animation starsInnerAnimation =null;
    private Animation starsOuterAnimation =  null;
    String appName;
    String packageName;
    Context context;
    Drawable appIcon;
    long appSize;
    ImageView starsInner;
    ImageView starsOuter;
    TextView compressedNumberText;
    TextView compressedUnitText;
    TextView appNameText;
    long size,unitBytes;
    CountDownTimer timer;

    public CompressionOverlay(String appName, String packageName, long appSize, AccessibilityAutomation accessibility, Context context) {
        this.accessibility = accessibility;
        this.appName = appName;
        this.packageName = packageName;
        this.context = context;
        this.appSize = appSize;
    }

    /**
     * Builds and adds the overlay only while windowManager is null, so repeated calls do nothing
     * while it is shown. Clicking the result button nulls windowManager again, which allows a
     * later call.
     */
    public void showOverlay() {
        Log.d(logTag, "COMPRESSING_OVERLAY");

        if (windowManager == null) {
            buildCompressingOverlay();
            // Paired with the unmute at the start of showCompressedOverlay.
            UtilityMethods.getInstance().setAudioMuted(true, context);
            try {
                // TYPE_ACCESSIBILITY_OVERLAY can only be added through the accessibility service's
                // window manager, so the manager comes from accessibility rather than context.
                // FLAG_NOT_FOCUSABLE leaves key input to the windows beneath.
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, LayoutParams.FLAG_NOT_FOCUSABLE |
                        LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);
                try {
                    // An addView failure is thrown on, so the outer catch adds the fallback window.
                    windowManager.addView(view, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Fallback window type for devices without accessibility overlays
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);
                try {
                    windowManager.addView(view, params);
                } catch (Exception exec) {
                    exec.printStackTrace();
                }
            }
            Log.d("Accessibility", "start_baby_stash_creation thrown");
            Log.d("Accessibility", "start_baby_stash_creation thrown");
            // Sent whether or not the view was actually added.
            Intent intent = new Intent("com.times.accessibilityReceiver");
            intent.putExtra("icon_edit_finished", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }
    }

    /**
     * Starts the fallback timer, inflates the "after" layout and starts its animations. Runs only
     * from showOverlay, before the view is added.
     */
    void buildCompressingOverlay() {
        // Started first so the result screen still appears after 50 s if nothing else calls
        // showCompressedOverlay.
        startTimer();
        LayoutInflater layoutInflater = (LayoutInflater) accessibility.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.single_compression_overlay_after, null);
        final ImageView iconView = (ImageView) view.findViewById(R.id.single_app_image);
        progressBar = (ProgressBar) view.findViewById(R.id.final_tick_background);
        compressedNumberText = (TextView) view.findViewById(R.id.compressed_number);
        compressedUnitText = (TextView) view.findViewById(R.id.compressed_unit);

        unitBytes = 1024 * 1024;
        size = appSize;

        // The shown number is random, not derived from appSize. Math.random() is in [0,1), so *5+1
        // gives [1,6), truncated to 1..5, e.g. 0.73 gives 4.
        int i = (int) ((Math.random() * 5) + 1);
        compressedNumberText.setText(""+i);
        compressedUnitText.setText("MB");

        appNameText = (TextView) view.findViewById(R.id.app_name);
        RippleBackground rippleBg = (RippleBackground) view.findViewById(R.id.content);
        rippleBg.startRippleAnimation();
        appNameText.setText("Compressing " + appName);
        try {
            PackageManager pm = context.getPackageManager();
            // If the package is not found, appIcon keeps its previous value (null on first use)
            // and the icon view is cleared.
            appIcon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        iconView.setImageDrawable(appIcon);

        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
        animation.setDuration(1200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        final ColorMatrix matrix = new ColorMatrix();

        // Saturation 1 is full colour and 0 is grayscale. reverse() plays the animator backwards,
        // so the icon fades from colour toward grayscale over 7000 ms.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setStartDelay(500);
        animator.setDuration(7000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The same matrix is mutated every frame, and a new filter is built from it each
                // time.
                matrix.setSaturation(valueAnimator.getAnimatedFraction());
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                iconView.setColorFilter(filter);
            }
        });

        animator.reverse();


        LinearLayout disc = (LinearLayout) view.findViewById(R.id.disc);
        Animation scaleAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scale_down);
        scaleAnimation.setStartOffset(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        // Keeps the disc at its final scaled-down size after the animation ends.
        animationSet.setFillAfter(true);
        disc.startAnimation(animationSet);

        starsInner=(ImageView) view.findViewById(R.id.stars_inner);
        starsOuter=(ImageView) view.findViewById(R.id.stars_outer);
        Animation rotate_image_clockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_image_clockwise);
        starsInner.startAnimation(rotate_image_clockwise);
        Animation rotate_image_anticlockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_image_anticlockwise);
        starsOuter.startAnimation(rotate_image_anticlockwise);
        starsInner.setAlpha(0.5f);
        starsOuter.setAlpha(0.5f);

        MultiSdkAnalytics analytics = new MultiSdkAnalytics();

        analytics.logGaScreen("compression");
    }





    /**
     * Swaps the compressing overlay for the result layout. It is reached from the timer's onFinish
     * and from outside callers. It does not check windowManager, so removal failures are swallowed
     * and the new view is still added.
     */
    public void showCompressedOverlay() {
        UtilityMethods.getInstance().setAudioMuted(false, context);
        final Animation animation;
        Log.d(logTag, "OVERLAY_SINGLEAPP_REMOVED_CALLED");
        try {
            // Throws if windowManager is null or the view was never added. Caught so the result
            // screen still shows.
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            // Cancelled so the 50 s fallback cannot call this method a second time. timer is null
            // if buildCompressingOverlay never ran, and that case is caught.
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        LayoutInflater layoutInflater = (LayoutInflater) accessibility.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.single_compression_overlay_before, null);
        try {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, LayoutParams.FLAG_NOT_FOCUSABLE |
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | LayoutParams.FLAG_HARDWARE_ACCELERATED,

                    PixelFormat.TRANSLUCENT);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.addView(view, params);
            } catch (Exception e) {
                e.printStackTrace();
                // Thrown on, so the outer catch adds the fallback window.
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback window type for devices without accessibility overlays
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.addView(view, params);
            } catch (Exception exec) {
                exec.printStackTrace();
            }
        }

        final Button button = (Button) view.findViewById(R.id.optimize_btn);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.final_tick_background);

        ImageView iconImage = (ImageView) view.findViewById(R.id.single_app_image);
        iconImage.setImageDrawable(appIcon);
        TextView appName = (TextView) view.findViewById(R.id.app_name);
        appName.setText(this.appName + " Compressed");
        TextView compSize = (TextView) view.findViewById(R.id.textView35);
        // Unlike the random number on the compressing screen, this shows the real appSize
        // formatted by UtilityMethods.
        compSize.setText("" + UtilityMethods.getInstance().getSizeValue(this.appSize));
        TextView compSizeUnit = (TextView) view.findViewById(R.id.textView36);
        compSizeUnit.setText("" + UtilityMethods.getInstance().getSizeUnit(this.appSize));

        starsInner=(ImageView) view.findViewById(R.id.stars_inner);
        starsOuter=(ImageView) view.findViewById(R.id.stars_outer);


        starsInnerAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_image_clockwise);
        starsInner.startAnimation(starsInnerAnimation);
        starsOuterAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_image_anticlockwise);
        starsOuter.startAnimation(starsOuterAnimation);

        button.setVisibility(View.VISIBLE);

        animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scale_big_small);
        animation.setStartOffset(0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);
        // setAnimation, unlike startAnimation, starts the animation the next time the button is
        // drawn.
        button.setAnimation(animationSet);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("pkg_name",packageName);
                bundle.putString("cancel_type","null");
                bundle.putString("status","success");
                Log.d(AnalyticsConstants.defaultCategory, "Drag compress success"+
                        packageName);
                new MultiSdkAnalytics().logFirebaseEvent("drag_compress", bundle);
                // Dismissing clears both view and windowManager, which lets showOverlay build a
                // fresh overlay next time.
                if(windowManager!=null)
                    windowManager.removeView(CompressionOverlay.this.view);
                CompressionOverlay.this.view = null;
                windowManager = null;

            }
        });

        try {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();

            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d("REACTIVATING_OVERLAY", "REMOVED");
                }
            });

        } catch (Exception e) {
            // If the progress animation cannot be set up, the result overlay is removed rather
            // than left on screen.
            e.printStackTrace();
            if(windowManager!=null) {
                windowManager.removeView(view);
            }
            view=null;
        }
    }

    /**
     * The run moved on to the next app: the compressing overlay names and shows it, and the
     * result overlay will size it.
     */
    public void showApp(String appName, String packageName, long appSize) {
        this.appName = appName;
        this.packageName = packageName;
        this.appSize = appSize;
        try {
            appIcon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            appIcon = null;
        }
        if (appNameText != null) {
            appNameText.setText("Compressing " + appName);
            ((ImageView) view.findViewById(R.id.single_app_image)).setImageDrawable(appIcon);
        }
    }

    /**
     * 50 000 ms countdown with 1 s ticks that do nothing. Only onFinish matters, and
     * CountDownTimer delivers it through a Handler on the creating thread.
     */
    void startTimer(){
        timer = new CountDownTimer(50000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                showCompressedOverlay();

            }
        }.start();
    }

}

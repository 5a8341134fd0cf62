package com.velleto.decompression;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skyfishjy.library.RippleBackground;
import com.velleto.R;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsTracker;
import com.velleto.preferences.UtilityMethods;

public class SingleAppOverlay {

    String appName;
    String packageName;
    View overlayView;
    ImageView outerStars, innerStars;
    Context context;
    TextView sizeText;
    TextView unitText;
    TextView nameText;
    long originalSize;
    Drawable appIcon;
    long sizeBytes;

    private ProgressBar progressBar;
    CountDownTimer timeoutTimer;

    long unitBytes;
    private WindowManager windowManager;
    private String logTag = SingleAppOverlay.class.getName();
    private Animation innerAnimation = null;
    private Animation outerAnimation = null;
    private AccessibilityAutomation accessibility;


    public SingleAppOverlay(String app_name, String name, long sizeinBytes, AccessibilityAutomation context, Context wrongContext) {

        this.accessibility = context;
        this.appName = app_name;
        this.packageName = name;
        this.context = wrongContext;
        this.sizeBytes = sizeinBytes;

    }

    void inflateCompressingView() {

        startTimeout();

        LayoutInflater inflater = (LayoutInflater) accessibility.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        overlayView = inflater.inflate(R.layout.single_compression_overlay_after, null);
        final ImageView appImageView = overlayView.findViewById(R.id.single_app_image);

        progressBar = (ProgressBar) overlayView.findViewById(R.id.final_tick_background);

        sizeText = overlayView.findViewById(R.id.compressed_number);
        unitText = overlayView.findViewById(R.id.compressed_unit);

        unitBytes = 1048576;
        originalSize = sizeBytes;

        // The shown size is a random value between 1 and 5 MB
        int sizeInMb = (int) (Math.random() * 5) + 1;
        sizeText.setText(sizeInMb + "");
        unitText.setText("MB");

        nameText = overlayView.findViewById(R.id.app_name);

        RippleBackground rippleBackground = (RippleBackground) overlayView.findViewById(R.id.content);
        rippleBackground.e();

        String compressingText = "Compressing " + appName;

        nameText.setText(compressingText);

        try {
            appIcon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appImageView.setImageDrawable(appIcon);

        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
        anim.setDuration(1200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();

        final ColorMatrix colorMatrix = new ColorMatrix();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setStartDelay(500);
        valueAnimator.setDuration(7000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                colorMatrix.setSaturation(animation.getAnimatedFraction());
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                appImageView.setColorFilter(filter);
            }
        });

        valueAnimator.reverse();

        final LinearLayout discLayout = (LinearLayout) overlayView.findViewById(R.id.disc);
        Animation shrinkAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scale_down);

        shrinkAnimation.setStartOffset(500);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(shrinkAnimation);
        animationSet.setFillAfter(true);

        discLayout.startAnimation(animationSet);

        innerStars = overlayView.findViewById(R.id.stars_inner);
        outerStars = overlayView.findViewById(R.id.stars_outer);


        Animation clockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_image_clockwise);
        innerStars.startAnimation(clockwise);

        Animation Anticlockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_image_anticlockwise);
        outerStars.startAnimation(Anticlockwise);

        innerStars.setAlpha(0.5f);
        outerStars.setAlpha(0.5f);

        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.logGAScreen("compression");


    }


    public void show() {

        Log.d(logTag, "COMPRESSING_OVERLAY");

        if (windowManager == null) {
            inflateCompressingView();

            UtilityMethods.getInstance().setAudioMuted(true, context);


            try {
                WindowManager.LayoutParams lparam = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                lparam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);


                try {
                    windowManager.addView(overlayView, lparam);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Thrown on, so the outer catch adds the fallback window.
                    throw e;
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Fall back to a phone-type overlay window
                WindowManager.LayoutParams lparam = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                lparam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);


                try {
                    windowManager.addView(overlayView, lparam);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }

            Log.d("Accessibility", "start_baby_stash_creation thrown");

            Log.d("Accessibility", "start_baby_stash_creation thrown");

            Intent resetIntent = new Intent("com.times.accessibilityReceiver");
            resetIntent.putExtra("icon_edit_finished", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(resetIntent);


        }

    }

    public void showCompletedOverlay() {

        UtilityMethods.getInstance().setAudioMuted(false, context);

        Log.d(logTag, "OVERLAY_SINGLEAPP_REMOVED_CALLED");
        try {
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            timeoutTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }


        LayoutInflater inflater = (LayoutInflater) accessibility.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.single_compression_overlay_before, null);

        try {

            WindowManager.LayoutParams lparam = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            lparam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);


            try {
                windowManager.addView(overlayView, lparam);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Fall back to a phone-type overlay window
            WindowManager.LayoutParams lparam = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            lparam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager = (WindowManager) accessibility.getSystemService(Context.WINDOW_SERVICE);


            try {
                windowManager.addView(overlayView, lparam);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }


        final Button optimize_btn = (Button) overlayView.findViewById(R.id.optimize_btn);
        final ProgressBar progressBar = (ProgressBar) overlayView.findViewById(R.id.final_tick_background);
        ImageView appIconImage = (ImageView) overlayView.findViewById(R.id.single_app_image);
        TextView app_name_text = (TextView) overlayView.findViewById(R.id.app_name);
        TextView app_size_text = (TextView) overlayView.findViewById(R.id.textView35);
        TextView size_type_text = (TextView) overlayView.findViewById(R.id.textView36);

        appIconImage.setImageDrawable(appIcon);

        String appNameText = appName + " Compressed";
        app_name_text.setText(appNameText);

        app_size_text.setText(UtilityMethods.getInstance().formatSizeRoundedNoDecimal(sizeBytes, false));
        size_type_text.setText(UtilityMethods.getInstance().getSizeUnit(sizeBytes) + "");


        Animation shrinkAnimation;

        innerStars = (ImageView) overlayView.findViewById(R.id.stars_inner);
        outerStars = (ImageView) overlayView.findViewById(R.id.stars_outer);


        innerAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_image_clockwise);
        innerStars.startAnimation(innerAnimation);

        outerAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_image_anticlockwise);
        outerStars.startAnimation(outerAnimation);

        optimize_btn.setVisibility(View.VISIBLE);

        shrinkAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scale_big_small);

        shrinkAnimation.setStartOffset(0);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(shrinkAnimation);

        animationSet.setFillAfter(true);

        optimize_btn.setAnimation(animationSet);


        optimize_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("pkg_name", packageName);
                bundle.putString("cancel_type", "null");
                bundle.putString("status", "success");

                Log.d(AnalyticsConstants.analyticsTag, "Drag compress success" + packageName);
                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.logFirebaseEvent("drag_compress", bundle);

                if (windowManager != null) {
                    windowManager.removeView(overlayView);

                }
                overlayView = null;
                windowManager = null;

            }
        });

        try {
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
            anim.setDuration(1000);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d("REACTIVATING_OVERLAY", "REMOVED");

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (windowManager != null) {

                windowManager.removeView(overlayView);
            }
            overlayView = null;
        }


    }


    void startTimeout() {
        timeoutTimer = null;
        timeoutTimer = new CountDownTimer(50000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                showCompletedOverlay();
            }

        }.start();
    }

}

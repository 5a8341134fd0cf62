package com.velleto.accessibilityflick;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.compression2.UtilityMethods;
import com.velleto.storage.StoragePaths;

/**
 * Accessibility flick task
 */
public class AccessibilityFlickTask implements Runnable {
    WindowManager windowManager;
    Activity activity;
    View overlayView;
    UtilityMethods helper;
    int flickCount = 0;
    /**
     * Volatile, so a stop() call from another thread ends the polling loop.
     */
    private volatile boolean stopRequested = false;
    int retryCount = 0;
    int sleepTicks = 0;

    /**
     * Sets StoragePaths.active to true. Here only stop() clears it again.
     */
    public AccessibilityFlickTask(WindowManager windowManager, View overlayView, Activity activity) {
        this.windowManager = windowManager;
        this.overlayView = overlayView;
        this.activity = activity;
        this.helper = UtilityMethods.getInstance();
        StoragePaths.active = true;
        Log.d("backdebug", "openAccessibilityHelper: inside function requestTurnOn :" + StoragePaths.active);
    }

    public void stop() {
        Log.d("backdebug", "stopping thread");
        stopRequested = true;
        //Updating active flag
        StoragePaths.active = false;
        flickCount = 0;
        retryCount = 0;
        sleepTicks = 0;
    }

    @Override
    public void run() {
        // Polls once a second, and always at least once, until the automation service appears,
        // accessibility reports enabled, or stop() runs. From the eighth tick on, overlay removal
        // is retried every tick and its failure is swallowed. On the 21st tick the task stops
        // itself, so polling lasts at most about 21 seconds.
        do {
            try {
                Thread.sleep(1000);
                if (sleepTicks >= 7) {
                    try {
                        windowManager.removeView(overlayView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sleepTicks++;

            } catch (InterruptedException e) {

                e.printStackTrace();

            }
            Log.d("backdebug", "inside do-while loop " + sleepTicks);
            if (retryCount >= 20) {
                Log.d("backdebug", "count exceeding now stopping thread");
                Log.d("backdebug", "calling stop from thread");
                stop();
                break;
            } else {
                retryCount++;
            }
        } while (AccessibilityAutomation.getInstance() == null
                && !helper.isAccessibilityEnabled(activity) && !stopRequested);

        // Posts at most two back presses, 500 ms apart, while the service's package differs from
        // this app's package.
        while (AccessibilityAutomation.getInstance() != null &&
                !activity.getPackageName().equals(AccessibilityAutomation.getInstance().packageName)) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // flickCount is read here on the UI thread, so the logged number can lag the
                    // loop.
                    Log.d("backdebug", "generating flick " + flickCount);
                    AccessibilityAutomation.armBackPress();

                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (flickCount == 1) {
                break;
            }
            flickCount++;
        }
        if (helper.isAccessibilityEnabled(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeView(overlayView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Finishes the activity this one started with request code 55.
                    activity.finishActivity(55);
                    Log.d("backdebug", "calling finish 55");
                }
            });

        }
    }
}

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
    WindowManager wm;
    Activity activity;
    View overLayView;
    UtilityMethods helper;
    int flick_count = 0;
    /**
     * Volatile, so a stop() call from another thread ends the polling loop.
     */
    private volatile boolean stopRequested = false;
    int count = 0;
    int totalTime = 0;

    /**
     * Sets StoragePaths.active to true. Here only stop() clears it again.
     */
    public AccessibilityFlickTask(WindowManager wm, View ovL, Activity activity) {
        this.wm = wm;
        this.overLayView = ovL;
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
        flick_count = 0;
        count = 0;
        totalTime = 0;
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
                if (totalTime >= 7) {
                    try {
                        wm.removeView(overLayView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                totalTime++;

            } catch (InterruptedException e) {

                e.printStackTrace();

            }
            Log.d("backdebug", "inside do-while loop " + totalTime);
            if (count >= 20) {
                Log.d("backdebug", "count exceeding now stopping thread");
                Log.d("backdebug", "calling stop from thread");
                stop();
                break;
            } else {
                count++;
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

                    // flick_count is read here on the UI thread, so the logged number can lag the
                    // loop.
                    Log.d("backdebug", "generating flick " + flick_count);
                    AccessibilityAutomation.armBackPress();

                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (flick_count == 1) {
                break;
            }
            flick_count++;
        }
        if (helper.isAccessibilityEnabled(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        wm.removeView(overLayView);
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

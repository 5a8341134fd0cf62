package com.velleto.accessibility2;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.preferences.UtilityMethods;
import com.velleto.storage.StoragePaths;

/**
 * This runs off the UI thread. It polls once per second until the accessibility service is running
 * or enabled, or stop() is called, for at most 21 passes. While another package is in front, it
 * then arms at most two back presses. It finishes request 55 only if the service is enabled.
 */
public class AccessibilityHelper implements Runnable {

	WindowManager windowManager;
	View overlayView;
	Activity activity;
	int flickCount = 0;
	int retryCount = 0;
	/**
	 * This is volatile so that stop(), called from another thread, ends the polling loop at its
	 * next condition check.
	 */
	private volatile boolean stopRequested = false;
	int sleepTicks = 0;

	public AccessibilityHelper(WindowManager windowManager, View view, Activity activity) {
		this.windowManager = windowManager;
		this.overlayView = view;
		this.activity = activity;
		preferences = UtilityMethods.getInstance();
		// Only stop() sets this back to false.
		StoragePaths.active = true;
		Log.d("backdebug", "openAccessibilityHelper: inside function requestTurnOn :" + StoragePaths.active);
	}

	UtilityMethods preferences;

	@Override
	public void run() {
		do {
			try {
				Thread.sleep(1000);
				// After seven ticks the overlay is removed on every further tick
				if (sleepTicks >= 7)
				{
					try
					{
						windowManager.removeView(overlayView);
					}
					catch (Exception e)
					{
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

		} while ((AccessibilityAutomation.getInstance() == null) && (!preferences.isServiceEnabledForActivity(activity))
				&& (!stopRequested));

		while(AccessibilityAutomation.getInstance() != null && !activity.getPackageName().equals
				(AccessibilityAutomation.getInstance().eventPackage)) {
			// Back presses have to be armed on the UI thread. This thread only posts them and
			// waits 500 ms between them.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("backdebug", "generating flick " + flickCount);
					AccessibilityAutomation.armBackPress();
				}
			});

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (flickCount == 1) break;
			flickCount++;
		}

		if (preferences.isServiceEnabledForActivity(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The overlay may already have been removed by the polling loop, so a
						// failure here is caught and the activity is still finished.
						windowManager.removeView(overlayView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					activity.finishActivity(55);
					Log.d("backdebug", "calling finish 55");
				}
			});
		}
	}

	public void stop() {
		Log.d("backdebug", "stopping thread");
		stopRequested = true;
		StoragePaths.active = false;
		flickCount = 0;
		retryCount = 0;
		sleepTicks = 0;
	}

}

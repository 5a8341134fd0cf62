package com.velleto.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velleto.R;

/**
 * Started by a tap on the ongoing "Uncompressing" notification: tells the user that the
 * uncompression is still running.
 */
public class ShowToastService extends IntentService {

    public ShowToastService() {
        super(ShowToastService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.uncompressing_toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

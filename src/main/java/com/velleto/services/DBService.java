package com.velleto.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velleto.appsize.TotalAppSizeTask;

/**
 * Runs the app-size scan into the database; the scan stops this service when it is done.
 */
public class DBService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new TotalAppSizeTask(this).execute();
        return START_NOT_STICKY;
    }
}

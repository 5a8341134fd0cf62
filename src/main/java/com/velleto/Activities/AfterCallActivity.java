/*
 * Shows a transparent popup after a call that lists how many apps still await compression and how
 * much space they could free, and lets the user resume the process. The receiver and the continue
 * button set two flags that onDestroy reads to decide whether the stored compressed-app records
 * are deleted. The receiver is registered with LocalBroadcastManager in onCreate and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package com.velleto.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.database.AppDBHelper;
import com.velleto.models.UsageRecord;
import com.velleto.compression2.UtilityMethods;

import java.util.ArrayList;

public class AfterCallActivity extends Activity {

    BroadcastReceiver callReceiver;
    /**
     * Set only by the receiver, so onDestroy can tell a close caused by a new call from other
     * closes.
     */
    boolean callEnded;
    /**
     * Set only when the user taps continue; along with callEnded it keeps onDestroy from deleting
     * records.
     */
    boolean userContinued;

    public AfterCallActivity() {
        // Closes this screen when a new call is initiated
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callEnded = true;
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the previous screen show around the popup layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.compression_aborted_layout);
        Log.d("AccessibilityY", "After call activity");

        // Both flags are reset here so each creation starts from a close that deletes records
        // unless a call or tap says otherwise.
        callEnded = false;
        userContinued = false;
        final TextView continueProcess = (TextView) findViewById(R.id.continue_process);
        TextView remainingUncompressed  = (TextView) findViewById(R.id.remaining_uncompressed);
        TextView uncompressedSizeSaved  = (TextView) findViewById(R.id.uncompressed_size_saved);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.times.callInitiate");
        LocalBroadcastManager.getInstance(AfterCallActivity.this).registerReceiver(callReceiver, intentFilter);
        // A null list is treated as zero pending apps both in the size loop and in the count text.
        ArrayList<String> notCompressedApps = AppDBHelper.getInstance(AfterCallActivity.this).getCompressionState().getPendingPackages();
        long uncompressedSize = 0;
        if(notCompressedApps!=null) {
            for (String packagename : notCompressedApps) {
                UsageRecord appSizes = AppDBHelper.getInstance(AfterCallActivity.this).getAppSizes(packagename);
                Log.d("AppDBHelper","package -->"+packagename);
                Log.d("AppDBHelper","getApkSize -->"+appSizes.getApkSize());
                Log.d("AppDBHelper","getCodeSize -->"+appSizes.getCodeSize());
                Log.d("AppDBHelper","getCacheSize -->"+appSizes.getCacheSize());
                Log.d("AppDBHelper","getDataSize -->"+appSizes.getDataSize());
                // Each package adds all four sizes, e.g. apk 10, code 2, cache 3 and data 5 add 20
                // to the total.
                uncompressedSize += (appSizes.getApkSize() + appSizes.getCodeSize() + appSizes.getCacheSize() + appSizes.getDataSize());
            }
        }

        remainingUncompressed.setText((notCompressedApps != null ? notCompressedApps.size() : 0)+" Apps");
        uncompressedSizeSaved.setText("Upto " + AnalysisScreen.formatSize(uncompressedSize, false)+" can be saved");

        continueProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AfterCallActivity.this, AccessibilityCommunicator.class);
                intent.putExtra("continue_after_call", true);
                intent.putExtra("state", "multiple_app");
                // The extras tell AccessibilityCommunicator to resume the multiple-app run after
                // the call.
                startService(intent);
                // Set before finish so the onDestroy that follows keeps the records.
                userContinued=true;
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("AccessibilityY", "After call activity OnDestroy");
        // Records are deleted only when neither a new call nor the continue tap closed the screen.
        if(!callEnded && !userContinued){

                // The helper is taken from the automation instance, so nothing is deleted when no
                // instance exists.
                if(AccessibilityAutomation.getInstance()!=null)
                {
                    AppDBHelper.getInstance(AccessibilityAutomation.getInstance()).deleteAllCompressedApps();
                }

        }
        LocalBroadcastManager.getInstance(AfterCallActivity.this).unregisterReceiver(callReceiver);
    }
}

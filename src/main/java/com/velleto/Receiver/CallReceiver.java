package com.velleto.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velleto.accessibility.AccessibilityAutomation;
import com.velleto.accessibility.AccessibilityCommunicator;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.MultiSdkAnalytics;

import java.util.Date;

/**
 * Turns phone-state broadcasts into started, ended and missed call callbacks. The fields are
 * static because each broadcast may reach a new receiver instance.
 */
public class CallReceiver extends BroadcastReceiver {

    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStart;
    private static boolean incoming;
    private static String phoneNumber;

    /**
     * A repeat of the last state is dropped, so each transition fires at most one callback.
     * lastState is written only at the end, so the branches below still see the previous state.
     */
    public void handleCallState(final Context context, int state, String number) {
        if (CallReceiver.lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                incoming = true;
                callStart = new Date();
                // Kept so the later IDLE callback reports the same number as the ring.
                CallReceiver.phoneNumber = number;
                onIncomingCallStarted(context, number, callStart);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (CallReceiver.lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // Any OFFHOOK not preceded by RINGING counts as outgoing. The number comes
                    // from an earlier NEW_OUTGOING_CALL broadcast and may be null if none arrived.
                    incoming = false;
                    callStart = new Date();
                    onOutgoingCallStarted(context, CallReceiver.phoneNumber, callStart);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (CallReceiver.lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, CallReceiver.phoneNumber, callStart);
                } else if (incoming) {
                    // incoming stays true through the pickup, so a RINGING, OFFHOOK, IDLE sequence
                    // ends here.
                    onIncomingCallEnded(context, CallReceiver.phoneNumber, callStart, new Date());
                } else {
                    onOutgoingCallEnded(context, CallReceiver.phoneNumber, callStart, new Date());
                }
                break;
        }
        CallReceiver.lastState = state;
    }

    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.d("AccessibilityY", "Incoming Call Ended");
        onCallEnded(ctx);
    }

    /**
     * A new call closes the after-call screen, and stops a running compression as the compression
     * service stops an aborted run, its remaining apps kept in the database.
     */
    private void onCallStarted(Context ctx) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.times.callInitiate"));
        if (AccessibilityAutomation.isCompressing()) {
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.times.accessibilityReceiver")
                    .putExtra("compress_single_app", true).putExtra("call_started", true));
        }
    }

    /**
     * With no compression running, the compression service offers to continue the apps that a
     * stopped run left stored, if any.
     */
    private void onCallEnded(Context ctx) {
        if (!AccessibilityAutomation.isCompressing()) {
            ctx.startService(new Intent(ctx, AccessibilityCommunicator.class).putExtra("callEnded", true));
        }
    }

    /**
     * An analytics event is logged only while a compression is running.
     */
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        Log.d("AccessibilityY", "Incoming Call");
        onCallStarted(ctx);
        if (AccessibilityAutomation.isCompressing()) {
            Bundle bundle = new Bundle();
            bundle.putString("category", "compress");
            bundle.putString("action", "animation_stats");
            bundle.putString("label", "call");

            new MultiSdkAnalytics().logGaEvent(bundle);
            Log.d(AnalyticsConstants.tryTag, bundle.toString());
        }


    }

    protected void onMissedCall(Context ctx, String number, Date start) {
        Log.d("AccessibilityY", "Missed Call");
        onCallEnded(ctx);
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.d("AccessibilityY", "OutGoing Call Ended");
        onCallEnded(ctx);
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        Log.d("AccessibilityY", "OUtGoing Call");
        onCallStarted(ctx);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored entirely, so no state change is recorded for them.
        if (intent == null || intent.getExtras() == null) return;
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // Only stores the number. The OFFHOOK state broadcast that follows starts the outgoing
            // call.
            CallReceiver.phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        } else {
            String phone_state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            // Absent for outgoing calls, so null is passed on in that case.
            String phone_number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // An unrecognised EXTRA_STATE is handled as idle.
            int state = TelephonyManager.CALL_STATE_IDLE;
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phone_state)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phone_state)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phone_state)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            this.handleCallState(context, state, phone_number);
        }
    }

}

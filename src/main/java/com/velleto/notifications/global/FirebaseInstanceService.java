/*
 * Logs the refreshed Firebase instance ID token under the "global" tag whenever it changes; the
 * token is not stored or sent anywhere here.
 */
package com.velleto.notifications.global;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        Log.d("global", FirebaseInstanceId.getInstance().getToken());
    }
}

// Stand-in for Firebase Cloud Messaging's message: the notification part is read from the
// "gcm.notification.*" extras of the delivered intent.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    /** Null when the message carries no notification body. */
    public Notification getNotification() {
        String body = data.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}

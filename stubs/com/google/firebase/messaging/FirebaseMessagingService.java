/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging),
 * which Maven Central does not serve. A plain Service: the app overrides onMessageReceived, and
 * the host (or a test) calls it with a RemoteMessage in place of a push.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

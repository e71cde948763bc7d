/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which
 * Maven Central does not serve. A plain Service: the app overrides onTokenRefresh, and the host
 * (or a test) creates the service and calls it, as the push service does on the first run.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.context = getApplicationContext();
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

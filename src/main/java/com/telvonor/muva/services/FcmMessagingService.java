/*
 * Reacts to each Firebase message by broadcasting a Constants.UPDATE intent and logging any
 * notification title and body. It then starts a background session sync through GateWay and a
 * notification fetch through UniversalMethods.
 */
package com.telvonor.muva.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvonor.muva.network.GateWay;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;

public class FcmMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // getNotification() returns null for data-only messages, which carry no title or body.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String message = notification != null ? notification.getBody() : null;
        String title = notification != null ? notification.getTitle() : null;

        Intent intent = new Intent(Constants.UPDATE);
        sendBroadcast(intent);

        L.d("FCM:: " + title + " " + message);
        L.d("SYNC:: update from firebase");
        // Exceptions from either sync call are caught and printed, so a failure there does not
        // escape the message callback; if the first call throws, the notification fetch is
        // skipped.
        try {
            new GateWay(this).getSessionsUpdates(Caller.BACKGROUND);
            new UniversalMethods().getNotifications(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

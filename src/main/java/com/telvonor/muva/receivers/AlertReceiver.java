/*
 * Handles an incoming broadcast: it logs the current time and, only when the stored logged-in user
 * id is not "0", shows an alert and then requests notifications through a fresh UniversalMethods
 * instance.
 */
package com.telvonor.muva.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        L.d("TIME::: ALARM incoming " + UniversalMethods.getCurrentDate());

        Settings settings = new Settings(context);

        if (!settings.getLoggedInUserId().equals(String.valueOf(0))) {


            UniversalMethods methods = new UniversalMethods();
            methods.showAlert(context);

            methods.getNotifications(context);


        }
    }
}

package com.telvonor.muva.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Short hands for logging and toasts. d logs under LOG_MONITOR and takes null; t shows a short
 * toast and T a long one.
 */
public class L {

    public static void d(String message) {
        Log.d(Constants.LOG_MONITOR, String.valueOf(message));
    }

    public static void t(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void T(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

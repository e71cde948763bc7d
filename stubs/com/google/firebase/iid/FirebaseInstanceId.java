/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which Maven
 * Central does not serve. No push service is reached: the token is a random UUID made once and
 * kept in this device's SharedPreferences. The context comes from FirebaseInstanceIdService,
 * which sets it when it is created.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String TOKEN = "token";

    private static FirebaseInstanceId instance;

    static Context context;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).apply();
        }
        return token;
    }
}

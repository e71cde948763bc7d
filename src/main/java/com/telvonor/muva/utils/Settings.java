/*
 * Wraps Android SharedPreferences for login state, user and facility ids, the FCM token,
 * notification and display flags, reading and sync timing and demo mode. Each setter opens an
 * editor and calls commit(), which writes synchronously, so the value is stored when the call
 * returns. Getters fall back to fixed defaults for keys never written. Two methods also query the
 * local database: getLoggedInUsername and getFacilityName.
 */
package com.telvonor.muva.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvonor.muva.models.User;
import com.telvonor.muva.models.model_data.Facility;

import java.util.List;

public class Settings {
    /**
     * logOut clears only this file; values kept in the permanent file survive it.
     */
    private static final String PREFS_NAME = "settings";
    private static final String PREFS_NAME_PERMANENT = "to_remain";
    private SharedPreferences settings;
    SharedPreferences.Editor editor;
    private Context context;

    public Settings(Context context) {
        // With a null context, settings stays null and every accessor then throws
        // NullPointerException.
        if (context != null) {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            this.context = context;
        }
    }

    public Settings(Context context, String prefsName) {
        if (context != null) {
            // Opens the permanent file, so values written through this instance outlive logOut.
            settings = context.getSharedPreferences(PREFS_NAME_PERMANENT, Context.MODE_PRIVATE);
            this.context = context;
        }
    }


    //============= Methods for user login =========

    public void setIsLoggedIn(boolean tf) {
        editor = settings.edit();
        editor.putBoolean("isLoggedIn", tf);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return settings.getBoolean("isLoggedIn", false);
    }

    public void setFcmToken(String token) {
        editor = settings.edit();
        editor.putString("FCM_TOKEN", token);
        editor.commit();
    }

    public String getFcmToken() {
        // Returns "0" until a token has been stored.
        return settings.getString("FCM_TOKEN", "0");
    }

    public void setLoggedInUserId(String id) {
        editor = settings.edit();
        editor.putString("userid", id);
        editor.commit();
    }

    public String getLoggedInUserId() {
        // Returns "0" until an id is stored; getLoggedInUsername looks up whatever this returns.
        return settings.getString("userid", String.valueOf(0));
    }

    public void setFacilityId(String id) {
        editor = settings.edit();
        editor.putString("facility_id", id);
        editor.commit();
    }

    public String getFacilityId() {
        return settings.getString("facility_id", String.valueOf(0));
    }

    public void setShowNotifications(boolean solo) {
        L.d("SOLO:: " + solo);
        editor = settings.edit();
        editor.putBoolean("show_notifications", solo);
        editor.commit();

    }

    /**
     * Defaults to true, as do isFirstTimeLogin and isShowingColors, so a fresh install reads all
     * three as set.
     */
    public boolean showNotifications() {
        return settings.getBoolean("show_notifications", true);
    }

    public void firstTimeLogin(boolean tf) {
        editor = settings.edit();
        editor.putBoolean("first", tf);
        editor.commit();
    }

    public boolean isFirstTimeLogin() {
        return settings.getBoolean("first", true);
    }

    public void setShowColors(boolean solo) {
        editor = settings.edit();
        editor.putBoolean("show_colors", solo);
        editor.commit();
    }

    public boolean isShowingColors() {
        return settings.getBoolean("show_colors", true);
    }

    public String getLoggedInAt() {
        return settings.getString("logged_in_at", String.valueOf(0));
    }

    public void setLoggedInAt(String loggedInAt) {
        editor = settings.edit();
        editor.putString("logged_in_at", loggedInAt);
        editor.commit();
    }

    /**
     * If the user lookup yields null, calling getDisplayname throws NullPointerException, which
     * callers must handle along with the declared Exception.
     */
    public String getLoggedInUsername() throws Exception {
        User user = User.findUserById(getLoggedInUserId());
        return user.getDisplayname();
    }

    public void logOut() {
        //clear shared prefs
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public void setDemoMode(boolean solo) {
        editor = settings.edit();
        editor.putBoolean("demo_mode", solo);
        editor.commit();
    }

    public boolean isDemoModeActivated() {
        return settings.getBoolean("demo_mode", false);
    }

    /**
     * Package-private, like the time-before accessors, so only utils classes read or write these
     * counters.
     */
    void setNotifNumber(int number) {
        editor = settings.edit();
        editor.putInt("notif_number", number);
        editor.commit();
    }

    int getNotifNumber() {
        return settings.getInt("notif_number", 0);
    }

    void setTimeBeforeReading(int number) {
        editor = settings.edit();
        editor.putInt("time_before", number);
        editor.commit();
    }

    int getTimeBeforeReading() {
        // Defaults to 2 until set.
        return settings.getInt("time_before", 2);
    }

    public void setSyncTime(int number) {
        editor = settings.edit();
        editor.putInt("sync_time", number);
        editor.commit();
    }

    public int getSyncTime() {
        // Defaults to 180 until set.
        return settings.getInt("sync_time", 180);
    }

    public String getFacilityName() {
        // Takes the first Facility row whose id matches the stored facility id; with no match it
        // returns an empty string rather than null.
        List<Facility> facilities = Facility.find(Facility.class, "facilityid = ?", getFacilityId());
        if (facilities.size() > 0)
            return facilities.get(0).getName();
        else
            return "";
    }
}

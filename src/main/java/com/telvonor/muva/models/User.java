/*
 * Sugar ORM record for an app user, either built from a username and password or loaded by user_id
 * from local storage. Of its instance fields, only email, user_id, other_names and sur_name lack
 * @Ignore, so only these are kept in the table, and the rest exist only in memory.
 */
package com.telvonor.muva.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class User extends SugarRecord {

    @Ignore
    String device_special_key;
    @Ignore
    public static final int EMAIL_ADDRESS  = 1;
    @Ignore
    public static final int PHONE_NUMBER =  2;

    @Ignore
    public int user_name_type;

    String email;

    @Ignore
    private String password;

    int user_id;

    @Ignore
    String user_name;

    String other_names;
    /**
     * Gson maps the JSON key sir_name onto this field.
     */
    @SerializedName("sir_name")
    String sur_name;

    @Ignore
    int role;

    @Ignore
    String last_notification_id;

    public User(String user_name, String password) {
        this.user_name = user_name;
        this.password = password;
    }

    public User() {}

    @Ignore
    int facility_id;

    @Ignore
    int status;

    public int getRole() {
        return role;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getFacility_id() {
        return facility_id;
    }

    @Override
    public String toString() {
        return "User{" +
                "\nuser id='" + user_id + '\'' +
                "\nemail='" + email + '\'' +
                '}';
    }

    public String getPassword() {
        return password;
    }

    /**
     * Matches the userid column against this object's user_id turned into text.
     */
    public boolean exists() {
        return find(User.class, "userid = ?", String.valueOf(user_id)).size() > 0;
    }

    public static boolean exists(String user_id) {
        return find(User.class, "userid = ?", String.valueOf(user_id)).size() > 0;
    }

    /**
     * Queries twice, once in exists and once to fetch the row, and throws a plain Exception with
     * the message "user not found" when no row matches.
     */
    public static User findUserById(String userId) throws Exception {

        if (!exists(userId))
            throw new Exception("user not found");

        return find(User.class, "userid = ?", userId).get(0);
    }

    public String getUserId() {
        return String.valueOf(user_id);
    }

    /**
     * Other names come first here, the reverse of Session.getFullPatientName.
     */
    public String getDisplayname() {
        return other_names + " " + sur_name;
    }

    public String getOtherNames(){
        return other_names;
    }

    public void setLastNotificationId(String last_notification_id) {
        this.last_notification_id = last_notification_id;
    }
}

package com.telvonor.muva.models;

import com.orm.SugarRecord;

import java.util.List;

/**
 * An alert sent by the server for a session. notification_id is the server's id and the one
 * used to find duplicates.
 */
public class Notification extends SugarRecord {
    private int notification_id;
    private String session_id;
    public String message;
    public String alert_time;
    private String patient_name;
    private String notes;

    public int getNotificationId() {
        return notification_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getPatientName() {
        return patient_name;
    }

    public String getNotes() {
        return notes;
    }

    public boolean exists() {
        List<Notification> foundRecords = find(Notification.class, "notificationid = ?", String.valueOf(notification_id));
        return !foundRecords.isEmpty();
    }
}

/*
 * Response subtype carrying a Notification list; its single constructor forwards success and
 * message and stores the list as given.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Notification;

import java.util.List;

public class NotificationsResponse extends Response {
    public List<Notification> notifications;


    public NotificationsResponse(boolean success, String message, List<Notification> notifications) {
        super(success, message);
        this.notifications = notifications;
    }

}

/*
 * Response subtype adding one public Notification field named notification.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Notification;

public class NotificationResponse extends Response {
    public Notification notification;
}

/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase:firebase-messaging), which Maven
 * Central does not serve. It carries only a notification's title and body, which the host gives
 * to the constructor; a data-only push has no notification part.
 */
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    /** A data-only push: getNotification() returns null. */
    public RemoteMessage() {
        notification = null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}

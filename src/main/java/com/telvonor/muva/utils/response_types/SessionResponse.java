/*
 * Response subtype holding one Session; its constructor sets only success and message.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Session;

public class SessionResponse extends Response {

    public Session session;

    public SessionResponse(boolean success, String message) {
        super(success, message);
    }
}

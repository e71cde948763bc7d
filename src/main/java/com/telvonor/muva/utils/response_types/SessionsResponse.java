/*
 * Response subtype carrying a Session list plus an int sync_time.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Session;

import java.util.List;

public class SessionsResponse extends Response {
    public  int sync_time;
    public List<Session> sessions;
}

/*
 * Response subtype adding a public list of Session objects named sessions.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Session;

import java.util.List;

public class DeliveriesResponse extends Response{
    public List<Session> sessions;
}

/*
 * Response subtype adding a single public Session field, named session.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Session;

public class AdmitPatientResponse extends Response {
    public Session session;
}

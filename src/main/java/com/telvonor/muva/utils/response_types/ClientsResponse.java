/*
 * Response subtype carrying a Patient list; the sole constructor passes success and message up and
 * stores the list.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Patient;

import java.util.List;

public class ClientsResponse extends Response {
    public List<Patient> patients;

    public ClientsResponse(boolean success, String message, List<Patient> patients) {
        super(success, message);
        this.patients = patients;
    }

}

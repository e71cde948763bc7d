/*
 * Response subtype holding one Patient; toString shows only that patient, not inherited Response
 * state.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Patient;

public class PatientRegisterResponse extends Response {
    public Patient patient;

    @Override
    public String toString() {
        return "PatientRegisterResponse{" +
                "patient=" + patient +
                '}';
    }
}

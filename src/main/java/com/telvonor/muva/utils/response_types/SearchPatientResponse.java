/*
 * Response subtype adding a public list of Patient objects, patients.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.Patient;

import java.util.List;

public class SearchPatientResponse extends Response {
    public List<Patient> patients;
}

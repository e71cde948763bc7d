/*
 * Record of a drug given during a session, stored by name, with session-scoped checks for whether
 * any rows exist and for a duplicate at the same session and taken_at.
 */
package com.telvonor.muva.models.model_data;

import com.telvonor.muva.models.Reading;

import java.util.List;

public class DrugsGiven extends Reading {
    public String drug_name;

    public static boolean hasStarted(String sessionId){
        List<DrugsGiven> drugsGivenList = find(DrugsGiven.class, "sessionid = ? ", sessionId);
        // True only when no drug rows exist for this session.
        return drugsGivenList.isEmpty();
    }

    public boolean exists(){
        List<DrugsGiven> foundRecords = find(DrugsGiven.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        // A duplicate means the same session id and the same taken_at; the drug name is not
        // compared.
        return foundRecords.size() > 0;
    }

    @Override
    public String toString() {
        return "DrugsGiven{" +
                "taken_at = " + taken_at +
                "drug_name='" + drug_name + '\'' +
                '}' + '\n';
    }
}

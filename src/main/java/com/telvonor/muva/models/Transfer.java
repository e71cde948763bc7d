/*
 * Sugar ORM record for a patient transfer request, whose getters mostly return ready-made display
 * text rather than the raw field values.
 */
package com.telvonor.muva.models;

import com.orm.SugarRecord;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.List;

public class Transfer extends SugarRecord {
    private String session_id;
    private String sir_name;
    private String other_names;
    private String requested_at;
    private String requested_by;
    private List<Note> notes;
    private boolean transfer_status;
    private String facility_to;
    private String started_at;


    public String getSession_id() {
        return session_id;
    }

    public String getSir_name() {
        return sir_name;
    }

    public String getOther_names() {
        return other_names;
    }

    public String getRequested_at() {
        // Formats requested_at through the helper twice, with the date from the first element and
        // the time from the second.
        return "On " + UniversalMethods.getHumanReadableString(requested_at)[0] + " At " + UniversalMethods.getHumanReadableString(requested_at)[1];
    }

    public String getRequested_by() {
        // Like getFacility_to, returns a labelled phrase, so the bare value is not available
        // through this getter.
        return "Requested by " + requested_by;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public boolean isTransfer_status() {
        return transfer_status;
    }

    public String getFacility_to() {
        return "Transfer to " + facility_to;
    }

    public String getStarted_at() {
        return started_at;
    }

    /**
     * Surname first, then one space, then other names, the same order as Session.
     */
    public String getFullPatientName() {
        return this.sir_name + " " + this.other_names;
    }
}

/*
 * Response subtype pairing a LabourSummary with a Session; toString reports the summary but leaves
 * out the session.
 */
package com.telvonor.muva.utils.response_types;

import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Session;

public class LabourSummaryResponse extends Response {
    public LabourSummary summary;
    public Session session;

    @Override
    public String toString() {
        return "LabourSummaryResponse{" +
                "summary=" + summary +
                '}';
    }
}

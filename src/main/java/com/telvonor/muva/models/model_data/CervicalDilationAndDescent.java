/*
 * Cervix and descent reading for a session, saved as a Sugar ORM record alongside one transient
 * field. Lookups query rows by session id: getLastTakenAt reads the final row's taken_at and
 * throws when there are none, and exists matches on session id plus taken_at.
 */
package com.telvonor.muva.models.model_data;

import com.orm.dsl.Ignore;
import com.telvonor.muva.models.Reading;

import java.util.List;

public class CervicalDilationAndDescent extends Reading {

    public String cervix;
    public String descent;
    @Ignore
    public String calculatedStartedAt;

    public static String getLastTakenAt(String sessionId) throws Exception {
        List<CervicalDilationAndDescent> cervicalDilatation = find(CervicalDilationAndDescent.class, "sessionid = ? ", sessionId);
        if (cervicalDilatation.isEmpty()) {
            throw new Exception("No value added yet for this patient");
        }

        // The last element of the find result is treated as the latest entry, so this depends on
        // the order in which rows come back.
        return  cervicalDilatation.get(cervicalDilatation.size() - 1).taken_at;
    }

    public boolean exists(){
        List<CervicalDilationAndDescent> foundRecords = find(CervicalDilationAndDescent.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }

    public static boolean hasStarted(String sessionId){
        List<CervicalDilationAndDescent> cervicalDilationAndDescentList = find(CervicalDilationAndDescent.class, "sessionid = ? ", sessionId);
        // True when the session has no cervical rows, false once one exists.
        return cervicalDilationAndDescentList.isEmpty();
    }

    @Override
    public String toString() {
        return "CervicalDilationAndDescent{" +
                "calculatedStartedAt='" + calculatedStartedAt + '\'' +
                ", cervix='" + cervix + '\'' +
                ", descent='" + descent + '\'' +
                '}' + '\n';
    }
}

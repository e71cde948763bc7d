/*
 * Liquor and moulding observation for a session, held as two strings. The constructor fills the
 * logged-in user and session. Session lookups return the final row's taken_at or report whether
 * the session has no rows, and exists matches on session id plus taken_at.
 */
package com.telvonor.muva.models.model_data;

import com.telvonor.muva.models.Reading;
import com.telvonor.muva.utils.Settings;

import java.util.List;

public class LiquorAndMolding extends Reading {

    public String liquor;
    public String moulding;

    public LiquorAndMolding(){}

    /**
     * Sets synced to false and reading_id to "0" and copies the user id from Settings; taken_at
     * stays unset until the caller assigns it.
     */
    public LiquorAndMolding(String sessionId, Settings settings){
        this.synced = false;
        this.reading_id = String.valueOf(0);
        this.user_id = settings.getLoggedInUserId();
        this.session_id = sessionId;
    }

    public boolean exists(){
        List<LiquorAndMolding> foundRecords = find(LiquorAndMolding.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }

    public static String getLastTakenAt(String sessionId) throws Exception{
        List<LiquorAndMolding> liquorAndMoldingList = find(LiquorAndMolding.class, "sessionid = ? ", sessionId);
        if (liquorAndMoldingList.isEmpty()){
            throw new Exception("No value added yet for this patient");
        }

        // Uses the final element of the find result as the latest, so ordering follows what find
        // returns.
        return  liquorAndMoldingList.get(liquorAndMoldingList.size() - 1).taken_at;
    }

    public static boolean hasStarted(String sessionId){
        List<LiquorAndMolding> liquorAndMoldingList = find(LiquorAndMolding.class, "sessionid = ? ", sessionId);
        // Returns true when the session has no liquor and moulding rows.
        return liquorAndMoldingList.isEmpty();
    }
}

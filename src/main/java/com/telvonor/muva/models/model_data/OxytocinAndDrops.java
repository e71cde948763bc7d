/*
 * Oxytocin dose and drip rate for a session, stored as strings. Lookups are filtered by session
 * id, with the final row used for the latest taken_at and session id plus taken_at used to detect
 * an existing row.
 */
package com.telvonor.muva.models.model_data;

import com.telvonor.muva.models.Reading;
import com.telvonor.muva.utils.Settings;

import java.util.List;

public class OxytocinAndDrops extends Reading {

    public String oxytocin;
    public String drops_per_minute;

    public OxytocinAndDrops(){}

    /**
     * taken_at is not set here, so exists() only matches once the caller assigns it.
     */
    public OxytocinAndDrops(String sessionId, Settings settings){
        this.user_id = settings.getLoggedInUserId();
        this.synced = false;
        this.session_id = sessionId;
        this.reading_id = String.valueOf(0);
    }

    public boolean exists(){
        List<OxytocinAndDrops> foundRecords = find(OxytocinAndDrops.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }

    /**
     * Declared as an instance method, so calling it needs an object, but the query uses only the
     * sessionId argument and not this object's session_id.
     */
    public String getLastTakenAt(String sessionId) throws Exception {
        List<OxytocinAndDrops> oxytocinAndDropsList = find(OxytocinAndDrops.class, "sessionid = ? ", sessionId);
        if (oxytocinAndDropsList.isEmpty()){
            throw new Exception("No value added yet for this patient");
        }

        return  oxytocinAndDropsList.get(oxytocinAndDropsList.size() - 1).taken_at;
    }

    public static boolean hasStarted(String sessionId){
        List<OxytocinAndDrops> oxytocinAndDropsList = find(OxytocinAndDrops.class, "sessionid = ? ", sessionId);
        // True when the session has no oxytocin rows.
        return oxytocinAndDropsList.isEmpty();
    }

}

/*
 * Temperature reading for a session with no fields of its own beyond the base record. It finds
 * rows by session id and by session id plus taken_at.
 */
package com.telvonor.muva.models.model_data;

import com.telvonor.muva.models.Reading;

import java.util.List;

public class Temperature extends Reading {

    public boolean exists(){
        List<Temperature> foundRecords = find(Temperature.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }

    /**
     * An instance method that ignores this object's fields; it returns the taken_at of the final
     * row that find returns for the given session, and throws when there is none.
     */
    public String getLastTakenAt(String sessionId) throws Exception {
        List<Temperature> temperatureList = find(Temperature.class, "sessionid = ? ", sessionId);
        if (temperatureList.isEmpty()){
            throw new Exception("No value added yet for this patient");
        }

        return  temperatureList.get(temperatureList.size() - 1).taken_at;
    }

    public static boolean hasStarted(String sessionId){
        List<Temperature> temperatureList = find(Temperature.class, "sessionid = ? ", sessionId);
        // Returns true while the session has no temperature rows.
        return temperatureList.isEmpty();
    }
}

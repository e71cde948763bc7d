/*
 * Urine observation for a session holding volume, protein and an acetone flag. Session queries
 * supply the final row's taken_at or whether the session has no rows yet, and exists detects a
 * stored row at the same session and taken_at.
 */
package com.telvonor.muva.models.model_data;

import com.telvonor.muva.models.Reading;

import java.util.List;

public class Urine extends Reading {

    public String volume;
    public String protein;
    /**
     * A primitive boolean, so a fresh object reads false until it is set.
     */
    public boolean acetone;

    public boolean exists(){
        List<Urine> foundRecords = find(Urine.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }

    public static String getLastTakenAt(String sessionId) throws Exception{
        List<Urine> urineList = find(Urine.class, "sessionid = ? ", sessionId);
        if (urineList.isEmpty()){
            throw new Exception("No value added yet for this patient");
        }

        // Relies on the order of the find result: the final element counts as the latest entry.
        return  urineList.get(urineList.size() - 1).taken_at;
    }

    public static boolean hasStarted(String sessionId){
        List<Urine> urineList = find(Urine.class, "sessionid = ? ", sessionId);
        // True when no urine rows exist for the session.
        return urineList.isEmpty();
    }

    @Override
    public String toString() {
        return "Urine{" +
                "volume='" + volume + '\'' +
                ", protein='" + protein + '\'' +
                ", acetone='" + acetone + '\'' +
                '}';
    }
}

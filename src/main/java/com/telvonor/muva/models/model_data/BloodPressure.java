/*
 * Blood pressure reading that stores systole, diastole and pulse as strings and is persisted
 * through the inherited Sugar ORM record methods. The static lookups fetch every row for one
 * session id. getLastTakenAt returns the taken_at of the final row in that list, and exists checks
 * for a stored row with the same session id and taken_at pair as this object.
 */
package com.telvonor.muva.models.model_data;

import com.telvonor.muva.models.Reading;

import java.util.List;

public class BloodPressure extends Reading {

      public String systole_reading;
      public String diastole_reading;
      public String pulse;

    @Override
    public String toString() {
        return "BloodPressure{" +
                "systole_reading='" + systole_reading + "\n" +
                ", diastole_reading='" + diastole_reading + "\n" +
                ", pulse='" + pulse + '\'' +
                '}';
    }

    public static String getLastTakenAt(String sessionId) throws Exception{
        List<BloodPressure> bloodPressureList = find(BloodPressure.class, "sessionid = ? ", sessionId);
        if (bloodPressureList.isEmpty()){
            throw new Exception("No value added yet for this patient");
        }

        // Takes the final element of the list that find returns, so the result follows that list's
        // order; with a single row, that row's taken_at is returned.
        return  bloodPressureList.get(bloodPressureList.size() - 1).taken_at;
    }

    public static boolean hasStarted(String sessionId){
        List<BloodPressure> bloodPressureList = find(BloodPressure.class, "sessionid = ? ", sessionId);
        // Returns true only when the session has no blood pressure rows at all.
        return bloodPressureList.isEmpty();
    }

    public boolean exists(){
        List<BloodPressure> foundRecords = find(BloodPressure.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }
}

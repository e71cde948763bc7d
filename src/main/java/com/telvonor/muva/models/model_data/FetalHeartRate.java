/*
 * Fetal heart rate reading for a session, stored as a Sugar ORM record. A constructor stamps the
 * logged-in user and the current date. The static helpers fetch all rows for a session and index
 * from the end of the list: the last row gives the latest taken_at, and the second-to-last gives
 * the previous reading and its time. Each helper throws when too few rows exist. hasStarted is
 * true once any row exists, and getLastTakenAt depends on that meaning.
 */
package com.telvonor.muva.models.model_data;

import com.telvonor.muva.models.Reading;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.List;

public class FetalHeartRate extends Reading {

    public FetalHeartRate(){}

    /**
     * taken_at is set at construction, so two readings created within the same resolution of
     * getCurrentDate share a taken_at, and exists() will report the second as already stored.
     */
    public FetalHeartRate(Settings settings, String sessionId){
        this.reading_id = String.valueOf(0);
        this.synced = false;
        this.user_id = settings.getLoggedInUserId();
        this.session_id = sessionId;
        this.taken_at = UniversalMethods.getCurrentDate();
    }

    public boolean exists(){
        List<FetalHeartRate> foundRecords = find(FetalHeartRate.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }

    public static String getLastTakenAt(String sessionId) throws Exception {
        List<FetalHeartRate> fetalHeartRates = find(FetalHeartRate.class, "sessionid = ? ", sessionId);
        // Runs a second query through hasStarted; it throws when that query finds no rows, which
        // keeps the size() - 1 index below from failing on an empty list.
        if (!hasStarted(sessionId)){
            throw new Exception("FHR:: No value added yet for this patient");
        }

        return fetalHeartRates.get(fetalHeartRates.size() - 1).taken_at;
    }

    /**
     * This method returns the previous reading
     * */

    public static int getPreviousReading(String sessionId) throws Exception {
        List<FetalHeartRate> fetalHeartRates = find(FetalHeartRate.class, "sessionid = ? ", sessionId);
        // Needs at least two rows. For example, readings stored as 140, 132 and 128 give 132, the
        // one before the last.
        if (fetalHeartRates.size() < 2){
            throw new Exception("No previous value added yet for this patient");
        }

        // reading is stored as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(fetalHeartRates.get(fetalHeartRates.size() - 2).reading);
    }

    /**
     * This method returns the previous time a value was taken
     * */
    public static String getPreviousTimeTaken(String sessionId) throws Exception {
        List<FetalHeartRate> fetalHeartRates = find(FetalHeartRate.class, "sessionid = ? ", sessionId);
        if (fetalHeartRates.isEmpty()){
            throw new Exception("No value added yet for this patient");
        }

        // With exactly one row there is no earlier time, so this throws; an empty list has already
        // failed the earlier check.
        if (fetalHeartRates.size() >= 2) {
            return fetalHeartRates.get(fetalHeartRates.size() - 2).taken_at;
        }else{
            throw new Exception("Could not find previous taken at because value does not exits");
        }

    }

    public static boolean hasStarted(String sessionId){
        List<FetalHeartRate> fetalHeartRates = find(FetalHeartRate.class, "sessionid = ? ", sessionId);
        // True when at least one fetal heart rate row exists for the session.
        return !fetalHeartRates.isEmpty();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

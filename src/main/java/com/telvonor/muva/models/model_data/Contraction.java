/*
 * Contraction reading for a session holding a count and a per-contraction duration. It declares
 * three band constants numbered 1 to 3. Rows are looked up by session id, either to get the final
 * row's taken_at or to test whether rows exist, and exists matches on session id plus taken_at.
 */
package com.telvonor.muva.models.model_data;

import com.orm.dsl.Ignore;
import com.telvonor.muva.models.Reading;

import java.util.List;

public class Contraction extends Reading {

    public String no_of_contractions;
    public String duration_per_contraction;
    @Ignore
    public static final int BELOW_20 = 1;
    @Ignore
    public static final int BETWEEN_20_AND_40 = 2;
    @Ignore
    public static final int ABOVE_40 = 3;

    public Contraction(){}

    /**
     * Fills only the session id and sets synced to false and reading_id and reading to "0".
     * taken_at is left unset, so it must be assigned before exists() gives a useful match.
     */
    public Contraction(String sessionid){
        this.synced = false;
        this.reading_id = String.valueOf(0);
        this.reading = String.valueOf(0);
        this.session_id = sessionid;
    }

    public static String getLastTakenAt(String sessionId) throws Exception{
        List<Contraction> contractions = find(Contraction.class, "sessionid = ? ", sessionId);
        if (contractions.isEmpty()){
            throw new Exception("No value added yet for this patient");
        }

        return  contractions.get(contractions.size() - 1).taken_at;
    }

    public boolean exists(){
        List<Contraction> foundRecords = find(Contraction.class, "sessionid = ? and takenat = ?", session_id, taken_at);
        return foundRecords.size() > 0;
    }

    public static boolean hasStarted(String sessionId){
        List<Contraction> contractionList = find(Contraction.class, "sessionid = ? ", sessionId);
        // Returns true when the session has no contraction rows yet.
        return contractionList.isEmpty();
    }

}

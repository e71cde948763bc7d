/*
 * Holds one labour summary as a Reading row. The session, user, notes and time come from Reading,
 * and every clinical field here is plain text set through its own setter. The four-argument
 * constructor builds the short form used for a transfer request and leaves the delivery fields
 * null, while the setters fill in the full summary one field at a time.
 */
package com.telvonor.muva.models;

/**
 * The summary of labour for a session. Status "2" turns it into a transfer request, with facility
 * holding the facility id or a typed facility name.
 */
public class LabourSummary extends Reading {

    /**
     * The same field holds either a facility id or a typed facility name, so code that reads it
     * cannot assume it is numeric.
     */
    private String facility;
    private String status;
    private String induced_labour;
    /**
     * The durations, counts, weights and vital signs below are all kept as the entered text.
     * Nothing here parses them or checks ranges, so an empty or malformed value is stored as it
     * is.
     */
    private String labour_duration;
    private String no_of_VEs;
    private String mode_of_delivery;
    private String delivery_duration;
    private String AMTSL;
    private String uterotonic;
    private String placenta;
    private String placenta_weight;
    private String blood_lost;
    private String perineal;
    private String repair;
    private String blood_pressure;
    private String pulse;
    private String temperature;
    private String RR;
    private String baby;
    private String birth_weight;
    private String sex;
    private String apgarScore_1min;
    private String apgarScore_5min;
    private String resuscitation;
    private String vit_k;
    private String baby_length;
    private String drugs_given;
    /**
     * This is the only public field and the only one without a setter, so it is written and read
     * directly rather than through this class's methods.
     */
    public String transfer_status;
    private String delivered_by;
    private String date_of_delivery;
    private String time_of_delivery;

    /**
     * Sugar builds records through a no-argument constructor. Declaring the four-argument
     * constructor removes the implicit default one, so this empty constructor keeps instances
     * constructible.
     */
    public LabourSummary() {
    }

    /**
     * Sets the inherited session_id and user_id plus status and facility. Notes, taken_at, synced
     * and every delivery field keep their defaults until they are set.
     */
    public LabourSummary(String session_id, String user_id, String status, String facility) {
        this.session_id = session_id;
        this.user_id = user_id;
        this.status = status;
        this.facility = facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setInduced_labour(String induced_labour) {
        this.induced_labour = induced_labour;
    }

    public void setLabour_duration(String labour_duration) {
        this.labour_duration = labour_duration;
    }

    public void setNo_of_VEs(String no_of_VEs) {
        this.no_of_VEs = no_of_VEs;
    }

    public void setMode_of_delivery(String mode_of_delivery) {
        this.mode_of_delivery = mode_of_delivery;
    }

    public void setDelivery_duration(String delivery_duration) {
        this.delivery_duration = delivery_duration;
    }

    public void setAMTSL(String AMTSL) {
        this.AMTSL = AMTSL;
    }

    public void setUterotonic(String uterotonic) {
        this.uterotonic = uterotonic;
    }

    public void setPlacenta(String placenta) {
        this.placenta = placenta;
    }

    public void setPlacenta_weight(String placenta_weight) {
        this.placenta_weight = placenta_weight;
    }

    public void setBlood_lost(String blood_lost) {
        this.blood_lost = blood_lost;
    }

    public void setPerineal(String perineal) {
        this.perineal = perineal;
    }

    public void setRepair(String repair) {
        this.repair = repair;
    }

    public void setBlood_pressure(String blood_pressure) {
        this.blood_pressure = blood_pressure;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setRR(String RR) {
        this.RR = RR;
    }

    public void setBaby(String baby) {
        this.baby = baby;
    }

    public void setBirth_weight(String birth_weight) {
        this.birth_weight = birth_weight;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setApgarScore_1min(String apgarScore_1min) {
        this.apgarScore_1min = apgarScore_1min;
    }

    public void setApgarScore_5min(String apgarScore_5min) {
        this.apgarScore_5min = apgarScore_5min;
    }

    public void setResuscitation(String resuscitation) {
        this.resuscitation = resuscitation;
    }

    public void setVit_k(String vit_k) {
        this.vit_k = vit_k;
    }

    public void setBaby_length(String baby_length) {
        this.baby_length = baby_length;
    }

    public void setDrugs_given(String drugs_given) {
        this.drugs_given = drugs_given;
    }

    public void setDelivered_by(String delivered_by) {
        this.delivered_by = delivered_by;
    }

    public void setDate_of_delivery(String date_of_delivery) {
        this.date_of_delivery = date_of_delivery;
    }

    public void setTime_of_delivery(String time_of_delivery) {
        this.time_of_delivery = time_of_delivery;
    }

    /**
     * Writes the notes field inherited from Reading. Reading.getNotes turns a null left here into
     * an empty string.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Writes Reading's taken_at, which together with session_id is how Reading rows are looked up.
     */
    public void setTaken_at(String taken_at) {
        this.taken_at = taken_at;
    }
}

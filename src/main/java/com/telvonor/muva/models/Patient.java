package com.telvonor.muva.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.telvonor.muva.utils.UniversalMethods;

/**
 * A registered client. patient_id is the server's id; status picks the icon in the patient list,
 * 0 for none.
 */
public class Patient extends SugarRecord {
    private String patient_id;
    @SerializedName("sir_name")
    private String surname;
    private String other_names;
    private String id_number;
    private String dob;
    private String husband_name;
    private String info;
    private int status;

    public Patient() {
    }

    public Patient(String surname, String other_names, String id_number, String dob) {
        this.surname = surname;
        this.other_names = other_names;
        this.id_number = id_number;
        this.dob = dob;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public String getSurname() {
        return surname;
    }

    public String getOtherNames() {
        return other_names;
    }

    public String getFullName() {
        return surname + " " + other_names;
    }

    public String getIdNumber() {
        return id_number;
    }

    public String getDob() {
        return dob;
    }

    public String getNextOfKeen() {
        return husband_name;
    }

    public void setNextOfKeen(String husband_name) {
        this.husband_name = husband_name;
    }

    /**
     * Never null, so callers can call isEmpty on it directly.
     */
    public String getInfo() {
        return info == null ? "" : info;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns text such as "30 years", or "0" when the age cannot be worked out from dob.
     */
    public String getAge() {
        try {
            return UniversalMethods.getPersonsAge(dob)[0] + " years";
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(0);
        }
    }

    /**
     * The text the search box filters on: names and id number.
     */
    public String getSearchableContent() {
        return surname + " " + other_names + " " + id_number;
    }
}

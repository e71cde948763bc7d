/*
 * Holds app-wide constants: reading intervals and limits, list-type keys, a broadcast action
 * string, notification key and server addresses.
 */
package com.telvonor.muva.utils;

public class Constants {
    /**
     * Package-private, so only classes in utils can use this log tag.
     */
    static final String LOG_MONITOR = "STC::";
    public static final int MIN_TIME_INTERVAL_FOR_READINGS = 30;//in minutes
    public static final String UPDATE = "com.telvonor.muva.UPDATE";

    public static final int MAX_NUMBER_OF_READINGS = 24;
    public static final int FHR_INTERVAL = 15;
    public static final int CD_AND_DOTH_INTERVAL = 60;
    public static final int CONTRACTIONS_INTERVAL = 30;
    public static final int PULSE_AND_BP_INTERVAL = 15;
    public static final int TEMPERATURE_INTERVAL = 30;
    public static final int LIQUOR_AND_MOULDING = 30;
    public static final int OXYTOCIN_AND_DROPS = 30;
    public static final String PARTOGRAPHS = "partographs";
    public static final String TRANSFERS = "transfers";
    public static final String ADMITTED_PATIENTS = "admitted_patients";
    public static final String PATIENT_TRANSFERS = "patient_transfers";
    public static final int BATCH_COINCIDENCE = 6;
    public static final String ACTIVE_PATIENTS = "normal";
    public static final String SUMMARY_OF_LABOUR = "summary";
    public static final String WEB_HOME = "http://www.labour-records.example:83";
    /**
     * Built from WEB_HOME, so changing the host changes the API base too; the trailing slash suits
     * Retrofit base URLs.
     */
    public static final String BASE_URL = WEB_HOME + "/api/v1/";
    public static final int MAX_POSSIBLE_TIME = 720;  //12 hours
    public static final String NOTIF_ALARM_ID = "alarm_id";

}

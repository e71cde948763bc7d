package com.telvonor.muva.utils.misc;

/**
 * Fields identifying a dismissed alarm.
 */
public class AlarmDismissSend {
    public String scheduleId;
    public String alarm_schedule;
    public String alarm_id;
}

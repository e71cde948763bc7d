/*
 * Holds one table value: a display time, an hour key and a value string that can be replaced after
 * construction.
 */
package com.telvonor.muva.utils.customviews.tables.datastructures;

public class Entry {

    private String hour;
    private String value;
    private String time;

    public Entry(String time, String hour) {
        this.time = time;
        this.hour = hour;
        // Starts empty rather than null, so callers that draw or compare the value get a string.
        this.value = "";
    }

    public Entry(String time, String hour, String value) {
        this.time = time;
        this.hour = hour;
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public String getHour() {
        return hour;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The time is left out of this text.
        return "Entry{" +
                "hour='" + hour + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}

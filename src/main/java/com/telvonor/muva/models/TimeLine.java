/*
 * Holds one timeline entry: the formatted time a reading is due, the label of that reading, and
 * whether the entry is past; Session.getWholeTimeLine builds lists of these.
 */
package com.telvonor.muva.models;

import java.io.Serializable;

public class TimeLine implements Serializable{
    private String dateTimeToTake;
    private String readingType;
    /**
     * getWholeTimeLine sets this to true only on the start entry; toString leaves it out.
     */
    private boolean isPast;

    public TimeLine(String dateTimeToTake, String readingType, boolean isPast) {
        this.dateTimeToTake = dateTimeToTake;
        this.readingType = readingType;
        this.isPast = isPast;
    }

    public String getDateTimeToTake() {
        return dateTimeToTake;
    }

    public void setDateTimeToTake(String dateTimeToTake) {
        this.dateTimeToTake = dateTimeToTake;
    }

    public String getReadingType() {
        return readingType;
    }

    public void setReadingType(String readingType) {
        this.readingType = readingType;
    }

    public boolean isPast() {
        return isPast;
    }

    public void setPast(boolean past) {
        isPast = past;
    }

    @Override
    public String toString() {
        return "TimeLine{" +
                "dateTimeToTake='" + dateTimeToTake + '\'' +
                ", readingType='" + readingType + '\'' +
                '}' + "\n";
    }
}

/*
 * Holds everything a DataTable draws: a list of time entries, several maps from hour keys to
 * entries (one map per measured item), and the hour and row counts. Getters return the stored list
 * and map objects themselves, so a caller who fills them after setData changes what the next draw
 * shows. getEntries(String) only builds and returns a new list; the stored list stays as it was.
 */
package com.telvonor.muva.utils.customviews.tables.datastructures;

import com.telvonor.muva.utils.UniversalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntryBasket {

    /**
     * DataTable draws entry k-1's time on vertical line k, and uses this list's size to decide how
     * many hour numbers to show.
     */
    private List<Entry> entries = new ArrayList<>();
    /**
     * Keys are hour numbers as strings; DataTable looks up "1" through numberOfHours + 1.
     */
    private HashMap<String, Entry> liquorEntries = new HashMap<>();
    private HashMap<String, Entry> mouldingEntries = new HashMap<>();
    private HashMap<String, Entry> dropsEntries = new HashMap<>();
    private HashMap<String, Entry> oxytocinEntries = new HashMap<>();
    private HashMap<String, Entry> acetoneEntry = new HashMap<>();
    private HashMap<String, Entry> volumeEntry = new HashMap<>();
    private HashMap<String, Entry> proteinEntry = new HashMap<>();
    private HashMap<String, Entry> temperatureEntries = new HashMap<>();
    /**
     * Sets the table's column count; the row count is overwritten by DataTable on every draw.
     */
    private int numberOfHours = 12;
    private int numberOfRows = 3;


    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Builds 15 entries with hours "1" to "15", entry i getting startTime advanced by 60 * i
     * through UniversalMethods (0, 60, ..., 840). The local list shadows the field, so the result
     * must be passed to setEntries to be shown.
     */
    public List<Entry> getEntries(String startTime) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0;i<15; i++) {
            String time = UniversalMethods.getFutureFormattedTime(startTime,60 * i);
            entries.add(new Entry(time , String.valueOf(i+1)));
        }
        return entries;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public HashMap<String, Entry> getLiquorEntries() {
        return liquorEntries;
    }

    public void setLiquorEntries(HashMap<String, Entry> liquorEntries) {
        this.liquorEntries = liquorEntries;
    }

    public HashMap<String, Entry> getMouldingEntries() {
        return mouldingEntries;
    }

    public void setMouldingEntries(HashMap<String, Entry> mouldingEntries) {
        this.mouldingEntries = mouldingEntries;
    }

    public HashMap<String, Entry> getOxytocinEntries() {
        return oxytocinEntries;
    }

    public void setOxytocinEntries(HashMap<String, Entry> oxytocinEntries) {
        this.oxytocinEntries = oxytocinEntries;
    }

    public HashMap<String, Entry> getDropsEntries() {
        return dropsEntries;
    }

    public void setDropsEntries(HashMap<String, Entry> dropsEntries) {
        this.dropsEntries = dropsEntries;
    }

    public HashMap<String, Entry> getProteinEntry() {
        return proteinEntry;
    }

    public void setProteinEntry(HashMap<String, Entry> proteinEntry) {
        this.proteinEntry = proteinEntry;
    }

    public HashMap<String, Entry> getAcetoneEntry() {
        return acetoneEntry;
    }

    public void setAcetoneEntry(HashMap<String, Entry> acetoneEntry) {
        this.acetoneEntry = acetoneEntry;
    }

    public HashMap<String, Entry> getVolumeEntry() {
        return volumeEntry;
    }

    public void setVolumeEntry(HashMap<String, Entry> volumeEntry) {
        this.volumeEntry = volumeEntry;
    }

    public HashMap<String, Entry> getTemperatureEntries() {
        return temperatureEntries;
    }

    public void setTemperatureEntries(HashMap<String, Entry> temperatureEntries) {
        this.temperatureEntries = temperatureEntries;
    }

    public int getNumberOfHours() {
        return numberOfHours;
    }

    /**
     * DataTable divides the grid width by this value to size its columns, so it also sets the
     * number of vertical lines (hours + 1).
     */
    public void setNumberOfHours(int numberOfHours) {
        this.numberOfHours = numberOfHours;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }
}

/*
 * Records liquor and moulding observations for a session and shows them in a DataTable keyed by
 * hour. Two spinners supply the values, and the take button runs takeMeasurement, which goes on
 * only when at least one spinner has moved off its first item. pushReading fills in the record
 * and, unless this is the first one, enforces the interval since the last reading. makeRequest
 * then saves the record, starts SendMoldingOrLiquor and redraws. drawTable rebuilds the table from
 * all stored records through prepareValues.
 */
package com.telvonor.muva.fragments.data_collectors;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.model_data.LiquorAndMolding;
import com.telvonor.muva.tasks.SendMoldingOrLiquor;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.tables.DataTable;
import com.telvonor.muva.utils.customviews.tables.datastructures.Entry;
import com.telvonor.muva.utils.customviews.tables.datastructures.EntryBasket;

import java.util.HashMap;
import java.util.List;

public class LiqAndMouldRec extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate; both must match or sessionId comes back
     * null.
     */
    private static final String SESSION_ID = "session_id";

    DataTable mTable;
    Spinner liquorReading, mouldingReading;
    EditText notes;
    Button btnTakeReading;

    private String sessionId;

    public LiqAndMouldRec() {
    }


    public static LiqAndMouldRec newInstance(String sessionId) {
        Bundle args = new Bundle();
        LiqAndMouldRec fragment = new LiqAndMouldRec();
        args.putString(SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getArguments().getString(SESSION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.table_liquor_and_moulding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because drawTable uses mTable, which initViews assigns.
        initViews(view);
        drawTable();
    }

    private void initViews(View view) {
        ViewGroup take_liq = (ViewGroup) view.findViewById(R.id.take_liq);
        // The entry panel is shown only when the host activity's shouldTakeReading flag is set;
        // the table is drawn either way.
        if (((ActivityHome) getContext()).shouldTakeReading)
            take_liq.setVisibility(View.VISIBLE);
        else
            take_liq.setVisibility(View.GONE);
        mouldingReading = (Spinner) view.findViewById(R.id.moulding_spinner);
        liquorReading = (Spinner) view.findViewById(R.id.liquor_spinner);
        btnTakeReading = (Button) view.findViewById(R.id.take_moulding_reading);
        notes = (EditText) view.findViewById(R.id.moulding_notes);
        mTable = (DataTable) view.findViewById(R.id.liquor_and_moulding_table);

        btnTakeReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    takeMeasurement();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.t(getActivity(), e.getMessage());
                }
            }
        });
    }

    private void takeMeasurement() throws Exception {
        // The record is built with the session id and settings before any check, but its values
        // are filled in only in pushReading.
        LiquorAndMolding liquorAndMolding = new LiquorAndMolding(sessionId, new Settings(getActivity()));
        // Position 0 of each spinner counts as no choice. If either spinner has a real choice,
        // every remaining branch calls pushReading, so the outcome is the same as "at least one
        // selected".
        if ((mouldingReading.getSelectedItemPosition() == 0) && (liquorReading.getSelectedItemPosition() == 0)){
            L.t(getActivity(), "Please take a reading first before doing this");
        }
        else if ((mouldingReading.getSelectedItemPosition() != 0) && (liquorReading.getSelectedItemPosition() != 0)){
            pushReading(liquorAndMolding);
        } else {
            if (liquorReading.getSelectedItemPosition() != 0){ //then if a choice has been made
                pushReading(liquorAndMolding);
            }
            else if (mouldingReading.getSelectedItemPosition() != 0){ //then if a choice has been made
                pushReading(liquorAndMolding);
            }
        }
    }



    private void pushReading(LiquorAndMolding liquorAndMolding) throws Exception {
        // Both spinners' current items are stored, so an untouched spinner stores its position-0
        // text.
        liquorAndMolding.moulding = mouldingReading.getSelectedItem().toString();
        liquorAndMolding.liquor = liquorReading.getSelectedItem().toString();
        liquorAndMolding.notes = notes.getText().toString();
        liquorAndMolding.taken_at = UniversalMethods.getCurrentDate();
        String lastTakenAt = null;
        try {
            // getLastTakenAt throwing is treated as no earlier record: lastTakenAt stays null and
            // the reading is sent without an interval check.
            lastTakenAt = LiquorAndMolding.getLastTakenAt(sessionId);
        } catch (Exception e) {
            L.d("LIQ:: There has not been any record yet");
            e.printStackTrace();
        }

        // The message thrown here reaches the user through the click listener's toast.
        if (Session.find(Session.class, "sessionid = ?", sessionId).isEmpty())
            throw new Exception("Could not find sessions");

        if (lastTakenAt == null) {
            makeRequest(liquorAndMolding);
        }
        else {
            Settings settings = new Settings(getActivity());
            // In demo mode taken_at is moved to the next scheduled time after lastTakenAt, so the
            // interval check below passes. If that fails, the current date set above is kept.
            if (settings.isDemoModeActivated()){

                try {
                    liquorAndMolding.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt,Constants.LIQUOR_AND_MOULDING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The reading is sent only when the LIQUOR_AND_MOULDING interval is satisfied between
            // lastTakenAt and taken_at; otherwise the toast gives the minutes left.
            if (UniversalMethods.checkTimeIntervalValidity(lastTakenAt, liquorAndMolding.taken_at,Constants.LIQUOR_AND_MOULDING)){
                    makeRequest(liquorAndMolding);
            } else {

                L.T(getActivity(), "Please wait for "
                        + UniversalMethods.getRemainingWaitTime(lastTakenAt, liquorAndMolding.taken_at, Constants.LIQUOR_AND_MOULDING)
                        + " minutes to add the next reading" );
            }

        }
    }

    private void makeRequest(LiquorAndMolding liquorAndMolding) {
        // The record is saved locally before sending, so drawTable sees it immediately.
        liquorAndMolding.save(Caller.FOREGROUND);

        new SendMoldingOrLiquor(getActivity(), Caller.FOREGROUND).execute(liquorAndMolding);

        drawTable();
    }


    /**
     * Throws when there are no records, no session or no start time; otherwise builds the basket
     * from the session start and all records.
     */
    private EntryBasket prepareValues() throws Exception {

        List<LiquorAndMolding> mouldingList = LiquorAndMolding.find(LiquorAndMolding.class, "sessionid = ?", sessionId);
        if (mouldingList.isEmpty())
            throw new Exception("No values entered for temperature");

        String errorMsg = "Could not find sessions";
        if (Session.find(Session.class, "sessionid = ?", sessionId).isEmpty())
            throw new Exception(errorMsg);

        if (Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt() == null)
            throw new Exception("No value entered for this patient yet");

        String startTime = Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt();
        EntryBasket entryBasket = new EntryBasket();
        entryBasket.setEntries(entryBasket.getEntries(startTime));
        HashMap<String, Entry> liquorEntries = new HashMap<>();
        HashMap<String, Entry> mouldingEntries = new HashMap<>();

        for (LiquorAndMolding liqM : mouldingList) {
            // Each record goes into both maps under its hour offset as a string. If two records
            // share an hour, say 2, only the one later in the list remains.
            int hour = UniversalMethods.getTimeDifferenceInHours(startTime, liqM.taken_at);
            liquorEntries.put(String.valueOf(hour), new Entry(liqM.taken_at, String.valueOf(hour), liqM.liquor));
            mouldingEntries.put(String.valueOf(hour), new Entry(liqM.taken_at, String.valueOf(hour), liqM.moulding));
        }
        entryBasket.setLiquorEntries(liquorEntries);
        entryBasket.setMouldingEntries(mouldingEntries);
        return entryBasket;
    }

    private void drawTable() {
        try {
            // Failures here are only printed, not toasted, so with no data yet the table is simply
            // left without data.
            mTable.setData(prepareValues());
            mTable.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

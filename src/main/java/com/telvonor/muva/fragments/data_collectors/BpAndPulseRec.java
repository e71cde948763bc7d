/*
 * Records blood pressure and pulse readings for one session and plots them on a graph. A click on
 * the take-reading button runs takeMeasurement, which gets a validated reading from
 * getBloodPressure and checks the session and the minimum interval since the last reading.
 * pushReading then sends the reading, saves it locally and redraws. drawGraph rebuilds the plot
 * from the local database each time through getPulse and getBp, which share fetchFromLocalDb.
 * getPulse sets the startTime field, and drawGraph reads it afterwards to build the axis labels,
 * so those two calls must keep their order.
 */
package com.telvonor.muva.fragments.data_collectors;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.model_data.BloodPressure;
import com.telvonor.muva.tasks.SendPulseAndBp;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.graphs.BpAndPulseGraph;
import com.telvonor.muva.utils.customviews.graphs.datastructures.BPEntry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.Entry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineArrowBasket;

import java.util.ArrayList;
import java.util.List;

public class BpAndPulseRec extends Fragment {

    private static final String SESSION_ID = "session_id";

    private String sessionId;

    private EditText notes, systoleReading, diastoleReading, pulseReading;

    private Button takePulseAndBpReading;

    private String startTime;

    private BpAndPulseGraph mChart;

    private ViewGroup take_in_bp;


    public BpAndPulseRec() {
    }

    /**
     * Stores the session id that keys every database query in this fragment; create the fragment
     * through this method, since onCreate reads the id from the arguments.
     */
    public static BpAndPulseRec newInstance(String sessionId) {
        BpAndPulseRec fragment = new BpAndPulseRec();
        Bundle args = new Bundle();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.graph_bp_and_pulse_entry, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }


    /**
     * The host must be ActivityHome, or the cast throws; its shouldTakeReading flag only hides the
     * input panel, and the graph is drawn either way.
     */
    private void initViews(View view) {
        take_in_bp = (ViewGroup) view.findViewById(R.id.take_in_bp);
        if (((ActivityHome) getContext()).shouldTakeReading) {
            take_in_bp.setVisibility(View.VISIBLE);
        } else {
            take_in_bp.setVisibility(View.GONE);
        }
        systoleReading = (EditText) view.findViewById(R.id.systole_reading);
        diastoleReading = (EditText) view.findViewById(R.id.diastole_reading);
        pulseReading = (EditText) view.findViewById(R.id.pulse_reading);
        notes = (EditText) view.findViewById(R.id.notes);
        takePulseAndBpReading = (Button) view.findViewById(R.id.takePulseAndBpReading);
        mChart = (BpAndPulseGraph) view.findViewById(R.id.pulse_and_bp);
        // Any exception from takeMeasurement is shown as a toast instead of propagating, including
        // a NumberFormatException from non-integer text and the missing-session error.
        takePulseAndBpReading.setOnClickListener(new View.OnClickListener() {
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
        drawGraph();
    }

    /**
     * Accepts 60 to 180 inclusive: 60 and 180 pass, 59 and 181 fail.
     */
    private boolean validatePulse(int pulse_reading) {
        boolean valid = true;
        if (pulse_reading >= 60 && pulse_reading <= 180) valid = true;
        else valid = false;
        return valid;
    }

    /**
     * Both values must lie in 60 to 180 and systole must exceed diastole: 120 over 80 passes, 80
     * over 80 fails the last test, and 190 over 80 fails the first.
     */
    private boolean validateBloodPressure(int systole, int diastole) {
        boolean valid = true;
        if (systole < 60 || systole > 180) valid = false;
        else if (diastole < 60 || diastole > 180) valid = false;
        else if (systole <= diastole) valid = false;
        return valid;
    }

    /**
     * Accepts exactly three filled patterns: all three fields, systole with diastole only, or
     * pulse only. Anything else returns null after a toast, so 120 with 80 works but systole with
     * pulse and no diastole does not.
     */
    private BloodPressure getBloodPressure() {

        BloodPressure bloodPressureObject = new BloodPressure();
        // A field left empty is saved as "0", and getPulse and getBp drop entries whose value
        // equals "0", so the empty side never reaches the graph.
        String pzOk = String.valueOf(0);
        if (pulseReading.getText().toString().isEmpty() && systoleReading.getText().toString().isEmpty() &&
                diastoleReading.getText().toString().isEmpty()) {
            L.T(getActivity(), "Please provide values either for the pulse or Blood pressure");
            bloodPressureObject = null;
        }
        else if(!pulseReading.getText().toString().isEmpty() && !systoleReading.getText().toString().isEmpty() &&
                !diastoleReading.getText().toString().isEmpty()){
            L.t(getActivity(),"getting all readings at once");
            int systole = Integer.parseInt(systoleReading.getText().toString());
            int diastole = Integer.parseInt(diastoleReading.getText().toString());
            int pulse = Integer.parseInt(pulseReading.getText().toString());

            boolean pulse_valid = validatePulse(pulse);
            boolean bloodPressure_valid = validateBloodPressure(systole, diastole);
            if (!pulse_valid || !bloodPressure_valid) {
                L.t(getActivity(), "Please enter valid values");
                bloodPressureObject = null;
            } else {
                bloodPressureObject.systole_reading = systoleReading.getText().toString();
                bloodPressureObject.diastole_reading = diastoleReading.getText().toString();
                bloodPressureObject.pulse = pulseReading.getText().toString();
            }
        }
        else if (pulseReading.getText().toString().isEmpty() && !systoleReading.getText().toString().isEmpty() &&
                !diastoleReading.getText().toString().isEmpty()) {
            int systole = Integer.parseInt(systoleReading.getText().toString());
            int diastole = Integer.parseInt(diastoleReading.getText().toString());
            boolean bloodpressure_valid = validateBloodPressure(systole, diastole);
            if (!bloodpressure_valid) {
                L.t(getActivity(), "Please enter valid values for Blood Pressure");
                bloodPressureObject = null;
            } else {
                bloodPressureObject.systole_reading = systoleReading.getText().toString();
                bloodPressureObject.diastole_reading = diastoleReading.getText().toString();
                bloodPressureObject.pulse = pzOk;
            }
        }else if (!pulseReading.getText().toString().isEmpty() && systoleReading.getText().toString().isEmpty() &&
                    diastoleReading.getText().toString().isEmpty()) {
            int pulse = Integer.parseInt(pulseReading.getText().toString());
            boolean pulse_valid = validatePulse(pulse);
            if (!pulse_valid) {
                L.t(getActivity(), "Please enter a valid value for Pulse");
                bloodPressureObject = null;
            } else {
                bloodPressureObject.pulse = pulseReading.getText().toString();
                bloodPressureObject.systole_reading = pzOk;
                bloodPressureObject.diastole_reading = pzOk;
            }
        }
        else{
        L.T(getActivity(), "Please enter valid combination of values");
        bloodPressureObject = null;
    }
        return bloodPressureObject;
    }

    /**
     * The shared fields are filled before branching, so every path pushes the same object; a
     * reading is pushed only when it is the first for the session or when the interval check
     * against the last reading passes.
     */
    private void takeMeasurement() throws Exception {

        BloodPressure bloodPressure = getBloodPressure();

        if (bloodPressure != null) {

            bloodPressure.synced = false;
            bloodPressure.notes = notes.getText().toString();
            bloodPressure.session_id = sessionId;
            String takenAt = UniversalMethods.getCurrentDate();
            bloodPressure.taken_at = takenAt;
            Settings settings = new Settings(getActivity());
            bloodPressure.user_id = settings.getLoggedInUserId();
            String lastTakenAt = null;

            try {
                // A failed lookup is treated as no earlier reading: lastTakenAt stays null and the
                // reading is pushed as the first.
                lastTakenAt = BloodPressure.getLastTakenAt(sessionId);

            } catch (Exception e) {
                L.d("BP:: There has not been any record yet");
                e.printStackTrace();
            }
            if (Session.find(Session.class, "sessionid = ?", sessionId).isEmpty()) {
                throw new Exception("Could not find sessions");
            } else {
                Session session = Session.find(Session.class, "sessionid = ?", sessionId).get(0);
                // When the session has no start yet, takenAt becomes its start, and then the whole
                // method runs again, re-reading the fields and fetching the session afresh.
                if (session.getStartedAt() == null) {
                    session.setStarted_at(takenAt);
                    session.save();
                    L.t(getActivity(), "Value taking commenced");
                    takeMeasurement();
                } else if (lastTakenAt == null) {
                    L.t(getActivity(), "First Value for this patient ");
                    pushReading(bloodPressure);
                    L.d("BP:: last taken as is null");
                } else {
                    // In demo mode, taken_at is replaced by a time computed from lastTakenAt, and
                    // the interval check below compares against that computed time; if the helper
                    // fails, the clock time set earlier stays.
                    if (settings.isDemoModeActivated()) {
                        try {
                            bloodPressure.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt, 16);
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.d("BP:: failed in getting time for next reading");
                        }
                    }
                    // When the interval has not elapsed, nothing is saved or sent, and the toast
                    // reports the remaining wait from the same three inputs.
                    if (UniversalMethods.checkTimeIntervalValidity(lastTakenAt, bloodPressure.taken_at, Constants.PULSE_AND_BP_INTERVAL)) {
                        pushReading(bloodPressure);
                    } else {
                        L.T(getActivity(), "Wait for " + UniversalMethods.getRemainingWaitTime(lastTakenAt, bloodPressure.taken_at, Constants.PULSE_AND_BP_INTERVAL) + " minutes to add the next reading");
                    }
                }
            }
        }
    }

    /**
     * Sends through the background task and saves locally with synced still false; the local save
     * must come before drawGraph, which reads its data from the database.
     */
    private void pushReading(BloodPressure bloodPressure) {
        new SendPulseAndBp(getActivity(), Caller.FOREGROUND).execute(bloodPressure);
        bloodPressure.save(Caller.FOREGROUND);
        drawGraph();
    }

    private void drawGraph() {
        EntryLineArrowBasket entryLineArrowBasket = new EntryLineArrowBasket();
        try {
            // The axis range 60 to 180 matches the limits enforced by validatePulse and
            // validateBloodPressure, so every accepted value fits on the chart.
            entryLineArrowBasket.setMin(60);
            entryLineArrowBasket.setMax(180);
            entryLineArrowBasket.setBaseDataPulse(getPulse());
            entryLineArrowBasket.setProjectedXLabels(getTimeFormatter(startTime));
            entryLineArrowBasket.setBaseDataBp(getBp());
            mChart.setData(entryLineArrowBasket);
            mChart.invalidate();

        } catch (Exception e) {
            // If the session has no readings or no start time, fetchFromLocalDb throws and its
            // message appears here, so opening an empty session shows "No value added yet".
            L.t(getActivity(), e.getMessage());
        }
    }

    /**
     * Throws for a session with no saved readings and for one whose start time is unset, so
     * callers only plot readings that have an x origin.
     */
    private List<BloodPressure> fetchFromLocalDb() throws Exception {
        List<BloodPressure> bloodPressures = BloodPressure.find(BloodPressure.class, "sessionid = ?", sessionId);
        if (bloodPressures.isEmpty()) {
            throw new Exception("No value added yet");
        } else {
            Session session = Session.find(Session.class, "sessionid = ?", sessionId).get(0);
            if (session.getStartedAt() == null) {
                throw new Exception("Patient partograph has not started getting filled yet");
            } else {
                return bloodPressures;
            }
        }
    }

    private List<Entry> getPulse() throws Exception {
        List<BloodPressure> bloodPressures;
        try {
            bloodPressures = fetchFromLocalDb();
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        // Assigns the field rather than a local, because drawGraph passes the field to
        // getTimeFormatter right after this call.
        startTime = Session.find(Session.class, "sessionid = ?", sessionId).get(0)
                .getStartedAt();
        List<Entry> yAxisPlotableData = new ArrayList<>();
        for (BloodPressure bloodPressure : bloodPressures) {
            float x = UniversalMethods.getPlotValue(startTime, bloodPressure.taken_at);
            float pulse = Float.parseFloat(bloodPressure.pulse);
            // Pulse entries equal to "0" come from readings that had only blood pressure and are
            // left off the pulse line.
            if (!bloodPressure.pulse.equals(String.valueOf(0))) {
                yAxisPlotableData.add(new Entry(x, pulse));
            }
        }
        return yAxisPlotableData;
    }

    private List<BPEntry> getBp() throws Exception {
        List<BloodPressure> bloodPressures;
        try {
            bloodPressures = fetchFromLocalDb();
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        String startTime = Session.find(Session.class, "sessionid = ?", sessionId).get(0)
                .getStartedAt();
        List<BPEntry> yAxisPlotableData = new ArrayList<>();
        for (BloodPressure bloodPressure : bloodPressures) {
            float x = UniversalMethods.getPlotValue(startTime, bloodPressure.taken_at);
            float systole = Float.parseFloat(bloodPressure.systole_reading);
            float diastole = Float.parseFloat(bloodPressure.diastole_reading);
            // An entry is drawn only when neither value is "0", which drops pulse-only readings;
            // note that BPEntry takes diastole before systole.
            if (!(bloodPressure.systole_reading.equals(String.valueOf(0)) || bloodPressure.diastole_reading.equals(String.valueOf(0)))) {
                yAxisPlotableData.add(new BPEntry(x, diastole, systole));
            }
        }
        return yAxisPlotableData;
    }

    /**
     * Produces 15 labels at offsets 0, 60, 120 and so on up to 840 from startTime, as interpreted
     * by getFutureFormattedTime.
     */
    private List<String> getTimeFormatter(String startTime) {
        List<String> x_axis_times = new ArrayList<>();
        int step = 60;
        for (int i = 0; i < 15; i++) {
            x_axis_times.add(UniversalMethods.getFutureFormattedTime(startTime, step * i));
        }
        return x_axis_times;
    }
}

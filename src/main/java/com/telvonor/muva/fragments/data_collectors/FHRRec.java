/*
 * Takes fetal heart rate readings for one session and plots them on a FetalHeartRateGraph.
 * onCreate registers the fragment as the host activity's Refresh target and reads the session id
 * stored by newInstance; onViewCreated wires the take button and draws the graph. takeMeasurement
 * range-checks the value, checks the session and enforces the interval since the previous reading.
 * pushReading then saves the reading, starts SendFHR and redraws. Redraws also happen whenever the
 * activity calls onNewDataReceived.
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
import com.telvonor.muva.models.model_data.FetalHeartRate;
import com.telvonor.muva.tasks.SendFHR;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.graphs.FetalHeartRateGraph;
import com.telvonor.muva.utils.customviews.graphs.datastructures.Entry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineBasket;
import com.telvonor.muva.utils.interfaces.Refresh;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw the fetal heart rate recording part
 */
public class FHRRec extends Fragment implements Refresh{

    private static final String SESSION_ID = "session_id";
    private FetalHeartRateGraph mChart;
    private EditText etFetalHeartRate, notes;
    private String sessionId;

    /**
     * Instantiate a new {@link FHRRec}
     * @param session_id the sessionId for which the reading is to be taken
     */
    public static FHRRec newInstance(String session_id) {
        Bundle args = new Bundle();
        args.putString(SESSION_ID, session_id);
        FHRRec fragment = new FHRRec();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ActivityHome)getActivity()).refresh = this;
        sessionId = getArguments().getString(SESSION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.graph_fhr_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * @param view the fragment's root view
     * Initialize the graphs and edit buttons
     */
    private void initViews(View view) {
        ViewGroup take_fhr = (ViewGroup) view.findViewById(R.id.take_fhr);
        // The entry panel appears only when the activity's shouldTakeReading flag is set; the
        // graph is drawn regardless.
        if (((ActivityHome) getContext()).shouldTakeReading)
            take_fhr.setVisibility(View.VISIBLE);
        else
            take_fhr.setVisibility(View.GONE);
        mChart = (FetalHeartRateGraph) view.findViewById(R.id.fetal_heart_rate);
        Button btnTakeReading = (Button) view.findViewById(R.id.take_button);
        etFetalHeartRate = (EditText) view.findViewById(R.id.fetal_heart_rate_reading);
        notes = (EditText) view.findViewById(R.id.notes);
        btnTakeReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions from takeMeasurement, such as a NumberFormatException from
                // non-numeric input, end up as a toast with their message.
                try {
                    takeMeasurement();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.t(getActivity(),e.getMessage());
                    L.d("FHR:: "+e.getMessage());
                }

            }
        });
        drawGraph();
    }


    /**
     * @throws Exception
     * A few steps have to happen before a fetal heart rate reading is taken. These steps include:
     *
     * 1. If {@link FetalHeartRate#hasStarted(String)}
     * 2. If {@link com.telvonor.muva.models.Session#exists(String)}
     * 3. If {@link UniversalMethods#checkTimeIntervalValidity(String, String, int)} from {@link FetalHeartRate#getLastTakenAt(String)}
     * t == 15, then a reading can be taken
     */

    private void takeMeasurement() throws Exception {
        if (etFetalHeartRate.getText().toString().isEmpty()){
            L.t(getActivity(), "Please enter a value");

        } else {
            // Accepted values are 80 to 200 inclusive, plus 0. For example, 75 and 210 are
            // rejected with a toast, while 0, 80 and 200 pass.
            int fhr = Integer.parseInt(etFetalHeartRate.getText().toString());
            if (fhr > 200){
                L.t(getActivity(), "The value entered is not within the allowed bounds");
                return;
            }
            if (fhr < 80 && fhr != 0){
                L.t(getActivity(), "The value entered is not within the allowed bounds");
                return;
            }
            Settings settings = new Settings(getActivity());
            FetalHeartRate fetalHeartRate = new FetalHeartRate(settings, sessionId);
            fetalHeartRate.reading = etFetalHeartRate.getText().toString();
            fetalHeartRate.notes = notes.getText().toString();
            // lastTakenAt stays null for a first reading, and also when getLastTakenAt throws,
            // which is only logged.
            String lastTakenAt = null;
            if (FetalHeartRate.hasStarted(sessionId)) {
                try {
                    lastTakenAt = FetalHeartRate.getLastTakenAt(sessionId);
                } catch (Exception e) {
                    L.d(e.getMessage());
                }
            }
            // No reading is saved until the session record exists locally.
            if (!Session.exists(sessionId)){
                L.d("FHR:: session could not be found...Terminating process\ninitiating synchronization");
                L.t(getActivity(), "Session not available yet");
                return;
            }
            // The first reading for a session skips the interval check entirely.
            if (!FetalHeartRate.hasStarted(sessionId)) {
                L.t(getActivity(), "First Value for this patient");
                pushReading(fetalHeartRate);
                L.d("FHR:: First Value for this patient");
            }
            else {
                // In demo mode the reading's time is replaced by the next scheduled time after
                // lastTakenAt, so the check below passes without waiting in real time. If that
                // computation fails, the existing taken_at is kept.
                if (settings.isDemoModeActivated()){

                    try {
                        fetalHeartRate.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt,Constants.FHR_INTERVAL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.d("FHR:: failed in getting time for next reading");
                    }
                }
                // The reading is pushed only when the gap between lastTakenAt and taken_at
                // satisfies FHR_INTERVAL; otherwise the toast reports the minutes still to wait.
                if(UniversalMethods.checkTimeIntervalValidity(lastTakenAt, fetalHeartRate.taken_at, Constants.FHR_INTERVAL)) {
                    pushReading(fetalHeartRate);
                } else {
                    L.T(getActivity(), "Wait for "
                            + UniversalMethods.getRemainingWaitTime(lastTakenAt, fetalHeartRate.taken_at, Constants.FHR_INTERVAL) +
                            " minutes to add the next reading for fetal heart rate");
                }
            }
        }
    }

    /**
     * Saves locally first, then starts the send task and redraws from local data, so the new point
     * shows right away.
     */
    private void pushReading(FetalHeartRate fetalHeartRate) throws Exception {
        fetalHeartRate.save(Caller.FOREGROUND);
        new SendFHR(getActivity(), Caller.FOREGROUND).execute(fetalHeartRate);
        drawGraph();
    }


    /**
     * @return {@link EntryLineBasket}
     *
     * Create an {@link EntryLineBasket}, a class used to create the entry values for the
     * {@link FetalHeartRateGraph}
     */
    private EntryLineBasket prepareValues() throws Exception {
        // Throws when no readings exist or the session has no start time; drawGraph shows the
        // message as a toast instead of a chart.
        List<FetalHeartRate> fetalHeartRates = FetalHeartRate.find(FetalHeartRate.class,
                "sessionid = ?", sessionId);
        if (fetalHeartRates.isEmpty())
            throw new Exception("No fetal heart rate data added yet");

        if (Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt() == null)
            throw new Exception("Patient partograph has not started getting filled yet");

        String startTime = Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt();

        int no_of_hours = 12;
        int no_of_readings = 12;
        // The basket is sized for 12 hours and 12 readings, and its x labels are hourly times from
        // the session start.
        EntryLineBasket entryLineBasket = new EntryLineBasket(no_of_hours, no_of_readings);
        entryLineBasket.setProjectedXLabels(getTimeFormatter(startTime));

        List<Entry> entries = new ArrayList<>();

        for (FetalHeartRate fetalHeartRate: fetalHeartRates) {
            // x is the plot value of the reading's time relative to the session start; y is the
            // stored reading text parsed as a float.
            float xPoint = UniversalMethods.getPlotValue(startTime, fetalHeartRate.taken_at);
            float yPoint = Float.parseFloat(fetalHeartRate.reading);
            entries.add(new Entry(xPoint, yPoint));
        }
        entryLineBasket.setBaseDataFHR(entries);
        // The y range of 80 to 200 matches the upper and lower bounds takeMeasurement applies to
        // non-zero values.
        entryLineBasket.setMin(80);
        entryLineBasket.setMax(200);

        return entryLineBasket;
    }

    /**
     * @param startTime the base time for which the time line is anchored on
     * @return List of Strings containing the formatted values for the time line
     *
     * Creates a list of hourly times starting at startTime, formatted so they can be used
     * as the labels of the time line
     */

    private List<String> getTimeFormatter(String startTime) {
        List<String> times = new ArrayList<>();
        // Fifteen labels with offsets 0, 60, ..., 840 are passed to getFutureFormattedTime, so
        // they run from the start time to fourteen hours after it.
        for (int i = 0; i < 15; i++) {
            times.add(UniversalMethods.getFutureFormattedTime(startTime, 60 * i));
        }
        return times;
    }


    /**
     * {@link FetalHeartRateGraph} contents added in here
     * initial setup is also added in here
     */

    private void drawGraph() {
        try {
            // setData receives a fully built basket, and invalidate then requests a redraw of the
            // custom view.
            mChart.setData(prepareValues());
            mChart.invalidate();

        } catch (Exception e) {
            L.t(getActivity(), e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onNewDataReceived() {
        drawGraph();
    }
}

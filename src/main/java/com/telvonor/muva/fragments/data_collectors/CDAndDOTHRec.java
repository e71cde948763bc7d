/*
 * Lets a user record cervical dilation and head-descent readings for one session, and plots every
 * stored reading for that session on a CDGraph. The session id arrives through the fragment
 * arguments and scopes every query. A button click runs takeMeasurement, which checks the two
 * numbers, fixes the session start time on the first reading and enforces the minimum gap to the
 * previous reading. It then calls pushReading, which saves the record, starts
 * SendCervicalDilatation and redraws. drawGraph rebuilds the chart from the database through
 * getData, measuring each point's x position from the session start, so nothing is plotted until
 * the session has a start time.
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
import com.telvonor.muva.models.model_data.CervicalDilationAndDescent;
import com.telvonor.muva.tasks.SendCervicalDilatation;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.graphs.CDGraph;
import com.telvonor.muva.utils.customviews.graphs.datastructures.Entry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.EntryLineBasket;

import java.util.ArrayList;
import java.util.List;

public class CDAndDOTHRec extends Fragment {

    private static final String SESSION_ID = "session_id";
    /**
     * Filled by drawGraph and assigned in initViews just before the first draw, so drawGraph must
     * not run before initViews.
     */
    CDGraph mChart;
    Button btnTakeCervicalDilation;
    EditText descentOfTheHeadReading;
    EditText cervicalDilationReading;
    EditText  notes;
    /**
     * Read back from the arguments in onCreate and used as the key for every Session and reading
     * query in this fragment.
     */
    String sessionId;
    ViewGroup takeIn;

    /**
     * Puts the session id in the argument Bundle that onCreate reads back, so the fragment must be
     * created through this factory or getArguments() is null in onCreate.
     */
    public static CDAndDOTHRec newInstance(String sessionId) {
        
        Bundle args = new Bundle();
        args.putString(SESSION_ID, sessionId);
        CDAndDOTHRec fragment = new CDAndDOTHRec();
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
        return inflater.inflate(R.layout.graph_cd_and_doth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        ViewGroup take_in_cd = view.findViewById(R.id.take_in_cd);
        // The host must be ActivityHome; its shouldTakeReading flag only decides whether the input
        // panel is shown, and the graph is drawn either way.
        if (((ActivityHome)getContext()).shouldTakeReading) take_in_cd.setVisibility(View.VISIBLE);
        else take_in_cd.setVisibility(View.GONE);

        descentOfTheHeadReading = view.findViewById(R.id.descent_of_the_head_reading);
        cervicalDilationReading = view.findViewById(R.id.cervical_dilation_reading);
        notes = view.findViewById(R.id.notes_cervical);
        btnTakeCervicalDilation = view.findViewById(R.id.take_cervical_dilation);
        takeIn = view.findViewById(R.id.take_in_cd);

        btnTakeCervicalDilation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions thrown by takeMeasurement end up here and their message is shown as a
                // toast. These include a missing session and a NumberFormatException for
                // non-numeric input.
                try {
                    takeMeasurement();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.t(getActivity(), e.getMessage());
                }

            }
        });

        mChart = view.findViewById(R.id.cd_colored_graph);
        // Draws the readings already stored for this session as soon as the view exists.
        drawGraph();
    }

    private void takeMeasurement() throws Exception {
        // Both readings are required; notes may be left empty.
        if (descentOfTheHeadReading.getText().toString().isEmpty() || cervicalDilationReading.getText().toString().isEmpty()) {
            L.t(getActivity(), "Please enter values");
        } else {

            //check bounds
            if (Integer.parseInt(descentOfTheHeadReading.getText().toString()) > 5 ||
                    (Integer.parseInt(cervicalDilationReading.getText().toString()) > 10 ||
                            Integer.parseInt(cervicalDilationReading.getText().toString()) < 4)) {
                // Dilation must lie in 4 to 10 and descent may be at most 5. For example, dilation
                // 3 or 11, or descent 6, is rejected here and nothing is saved.
                L.t(getActivity(), "The value entered is not within the allowed bounds");
            } else {
                CervicalDilationAndDescent cervicalDilationAndDescent = new CervicalDilationAndDescent();
                cervicalDilationAndDescent.cervix = cervicalDilationReading.getText().toString();
                cervicalDilationAndDescent.descent = descentOfTheHeadReading.getText().toString();
                cervicalDilationAndDescent.notes = notes.getText().toString();
                cervicalDilationAndDescent.reading_id = String.valueOf(0);
                cervicalDilationAndDescent.synced = false;
                String taken_at = UniversalMethods.getCurrentDate();
                cervicalDilationAndDescent.taken_at = taken_at;

                Settings settings = new Settings(getActivity());
                cervicalDilationAndDescent.user_id = settings.getLoggedInUserId();
                cervicalDilationAndDescent.session_id = sessionId;


                // A failed lookup is only logged and leaves lastTakenAt null, which the code below
                // treats as a first reading and saves without any interval check.
                String lastTakenAt = null;
                try {
                    lastTakenAt = CervicalDilationAndDescent.getLastTakenAt(sessionId);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // A missing session aborts with a message shown by the click handler; the same
                // query is repeated below to fetch the row.
                if (Session.find(Session.class, "sessionid = ?", sessionId).isEmpty()) {
                    throw new Exception("Could not find session");
                } else {

                    Session session = Session.find(Session.class, "sessionid = ?", sessionId).get(0);
                    // Only a reading taken while the session has no start time sets it. Dilation
                    // above 4 back-dates the start through getCalculatedStartedAt (7 passes 7 in).
                    // The bounds check keeps dilation at 4 or more, so the else branch means
                    // exactly 4, and the start is this reading's own taken_at.
                    if (session.getStartedAt() == null) {

                        int cervicalDilatation = Integer.parseInt(cervicalDilationReading.getText().toString());
                        if (cervicalDilatation > 4) {
                            cervicalDilationAndDescent.calculatedStartedAt = UniversalMethods.getCalculatedStartedAt(cervicalDilatation);
                        } else {
                            cervicalDilationAndDescent.calculatedStartedAt = taken_at;
                        }

                        session.setStarted_at(cervicalDilationAndDescent.calculatedStartedAt);
                        // The start is saved before the interval check, so it stays set even if
                        // this reading is then refused for coming too early.
                        session.save();

                        L.t(getActivity(), "Value taking commenced");

                    }


                    //we now have the reference point in time

                    if (lastTakenAt == null) {
                        L.t(getActivity(), "First Value for this patient ");
                        pushReading(cervicalDilationAndDescent);
                    } else {
                        // In demo mode taken_at is replaced by a time computed from lastTakenAt
                        // and CD_AND_DOTH_INTERVAL; if that computation fails, the current time
                        // set above is kept.
                        if (settings.isDemoModeActivated()) {
                            try {
                                cervicalDilationAndDescent.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt, Constants.CD_AND_DOTH_INTERVAL);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                L.d("CD:: failed in getting time for next reading");
                            }
                        }

                        // A reading closer to the previous one than CD_AND_DOTH_INTERVAL is not
                        // saved, and the user is told the remaining minutes instead.
                        if (UniversalMethods.checkTimeIntervalValidity(lastTakenAt, cervicalDilationAndDescent.taken_at, Constants.CD_AND_DOTH_INTERVAL)) {
                            pushReading(cervicalDilationAndDescent);
                        } else {
                            String wait = "" + UniversalMethods.getRemainingWaitTime(lastTakenAt, cervicalDilationAndDescent.taken_at, Constants.CD_AND_DOTH_INTERVAL);
                            L.T(getActivity(), "Wait for " + wait + " minutes to add the next reading");
                        }
                    }


                }
            }
        }
    }

    /**
     * Saves locally first, then hands the same object to the send task, and redraws from the
     * database so the new point appears.
     */
    private void pushReading(CervicalDilationAndDescent cervicalDilationAndDescent) {
        cervicalDilationAndDescent.save(Caller.FOREGROUND);
        new SendCervicalDilatation(getActivity(), Caller.FOREGROUND).execute(cervicalDilationAndDescent);
        //add to graph
        drawGraph();
    }


    private void drawGraph() {
        try {
            // Any exception from getData, including the no-data cases, is only printed, so the
            // chart keeps what it showed before.
            mChart.setData(getData());
            mChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private EntryLineBasket getData() throws Exception {

        // Takes all stored readings for this session in the order the query returns them; an empty
        // list throws before the session is read.
        List<CervicalDilationAndDescent> cervicalDilationAndDescents = CervicalDilationAndDescent.find(CervicalDilationAndDescent.class,
                "sessionid = ?", sessionId);
        if (cervicalDilationAndDescents.isEmpty()) {
            throw new Exception("No values added yet");
        }


        // getPlotValue measures from the session start, so a start is required. get(0) also throws
        // if no session row exists, and drawGraph absorbs that too.
        if (Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt() == null) {
            throw new Exception("No values yet for this patient");
        } else {

            String startTime = Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt();

            // The constructor gets 12 and 10, the same counts later passed to setMaxXLabels and
            // setMaxYLabels.
            EntryLineBasket entryLineBasket = new EntryLineBasket(12, 10);
            entryLineBasket.setProjectedXLabels(getTimeFormatter(startTime));

            List<Entry> cd = new ArrayList<>();
            List<Entry> doth = new ArrayList<>();
            for (CervicalDilationAndDescent cd_doth : cervicalDilationAndDescents) {
                // Both series share this x value, so the dilation and descent points from one
                // record line up vertically; cervix and descent are stored as strings and parsed
                // here.
                float xPoint = UniversalMethods.getPlotValue(startTime, cd_doth.taken_at);
                cd.add(new Entry(xPoint, Float.parseFloat(cd_doth.cervix)));
                doth.add(new Entry(xPoint, Float.parseFloat(cd_doth.descent)));
            }

            entryLineBasket.setMaxYLabels(10);
            entryLineBasket.setMaxXLabels(12);

            entryLineBasket.setBaseDataCD(cd);
            entryLineBasket.setBaseDataDOTH(doth);
            return entryLineBasket;
        }
    }

    //hourly x-axis labels counted from the session start
    private List<String> getTimeFormatter(String startTime) {
        int timeInterval = 60;
        // Builds 26 hourly labels over offsets 0 to 1500 minutes: i = 0 gives startTime itself and
        // i = 25 gives startTime plus 25 hours.
        int maxLabelsX = 26;

        List<String> times = new ArrayList<>();
        for (int i = 0; i < maxLabelsX; i++) {
            times.add(UniversalMethods.getFutureFormattedTime(startTime, i * timeInterval));
        }

        return times;
    }


}

/*
 * Lets a user record a contraction count and a duration option for one session, and draws every
 * stored reading for that session as bars on a ContractionsGraph. The session id comes from the
 * fragment arguments. Clicking the button runs takeMeasurement, which reads the two spinners,
 * enforces the minimum gap to the previous reading and hands accepted readings to pushReading.
 * pushReading saves, starts SendContractions and redraws. This code never sets the session start
 * time, so the graph shows an error message instead of bars until the session has a start, which
 * CDAndDOTHRec sets on its first reading.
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
import com.telvonor.muva.models.model_data.Contraction;
import com.telvonor.muva.tasks.SendContractions;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.graphs.ContractionsGraph;
import com.telvonor.muva.utils.customviews.graphs.datastructures.ContEntry;
import com.telvonor.muva.utils.customviews.graphs.datastructures.ContractionsBarBasket;

import java.util.ArrayList;
import java.util.List;

public class ContractionRec extends Fragment {

    private static final String SESSION_ID = "session_id";

    private String sessionId;

    private ContractionsGraph contractionsGraph;

    private EditText notes;
    /**
     * Passed to the basket as its x label limit, while getTimeFormatter builds 15 label strings.
     */
    int xMaxLabels = 12;
    /**
     * contractionReading supplies the count as its item text; duration_options is stored by
     * selected position, which getRange decodes later.
     */
    private Spinner contractionReading, duration_options;



    /**
     * Puts the session id in the argument Bundle that onCreate reads back, so the fragment must be
     * created here or getArguments() is null.
     */
    public static ContractionRec newInstance(String sessionId) {
        
        Bundle args = new Bundle();
        ContractionRec fragment = new ContractionRec();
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
        return inflater.inflate(R.layout.graph_contraction_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    private void initViews(View view) {

        ViewGroup take_in_cont = view.findViewById(R.id.take_in_cont);
        // The host must be ActivityHome; shouldTakeReading only toggles the input panel, and the
        // graph is drawn regardless.
        if (((ActivityHome)getContext()).shouldTakeReading) take_in_cont.setVisibility(View.VISIBLE);
        else take_in_cont.setVisibility(View.GONE);

        Button btnTakeContractionReading = view.findViewById(R.id.btn_take_contractions);
        contractionsGraph = view.findViewById(R.id.cont_graph);

        notes = view.findViewById(R.id.notes_contractions);
        contractionReading = view.findViewById(R.id.contractionReading);
        duration_options = view.findViewById(R.id.duration_options);

        // Text sizes are applied before the first drawGraph so the initial render uses them; with
        // no readings yet, drawGraph shows its error as a toast.
        setUpGraph();
        drawGraph();

        btnTakeContractionReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // The selected items are compared as text, so a blank spinner entry counts as no value.
        if (contractionReading.getSelectedItem().toString().isEmpty() || duration_options.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please enter a value");
        }else{
            Contraction contraction = new Contraction(sessionId);
            contraction.no_of_contractions = contractionReading.getSelectedItem().toString();

            // Stores the index rather than the text; the third item becomes "2", which getRange
            // maps to BETWEEN_20_AND_40.
            contraction.duration_per_contraction = String.valueOf(duration_options.getSelectedItemPosition());
            contraction.notes = notes.getText().toString();
            contraction.taken_at = UniversalMethods.getCurrentDate();
            Settings settings = new Settings(getActivity());
            contraction.user_id = settings.getLoggedInUserId();

            String lastTakenAt = null;

            // A failed lookup is only logged and leaves lastTakenAt null, so the reading is saved
            // as a first value without an interval check.
            try {
                lastTakenAt = Contraction.getLastTakenAt(sessionId);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Only checks that the session exists; the reading is saved even while the session has
            // no start time, and it is then not plotted.
            if (Session.find(Session.class, "sessionid = ?", sessionId).isEmpty()){
                throw new Exception("Could not find sessions");
            }


            if (lastTakenAt == null){
                L.t(getActivity(), "First Value for this patient ");
                pushReading(contraction);
            }else{

                // In demo mode taken_at is recomputed from lastTakenAt and CONTRACTIONS_INTERVAL;
                // on failure the current time set above is kept.
                if (settings.isDemoModeActivated()){
                    try {
                        contraction.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt, Constants.CONTRACTIONS_INTERVAL);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // A reading closer to the previous one than CONTRACTIONS_INTERVAL is refused, and
                // the remaining minutes are shown instead.
                if (UniversalMethods.checkTimeIntervalValidity(lastTakenAt, contraction.taken_at, Constants.CONTRACTIONS_INTERVAL)){
                    pushReading(contraction);
                }else{
                    String wait = "" + UniversalMethods.getRemainingWaitTime(lastTakenAt, contraction.taken_at, Constants.CONTRACTIONS_INTERVAL);
                    L.T(getActivity(), "Wait for "+wait+" minutes to add the next reading");
                }
            }
        }
    }

    /**
     * Saves locally, then passes the same object to the send task and redraws from the database.
     */
    private void pushReading(Contraction contraction) {
        contraction.save(Caller.FOREGROUND);
        new SendContractions(getActivity(), Caller.FOREGROUND).execute(contraction);
        drawGraph();
    }


    private void setUpGraph() {
        contractionsGraph.setLabelsMajorTextSize(30f);
        contractionsGraph.setLabelMinorTextSize(20f);
    }



    /**
     * Builds 15 hourly labels over offsets 0 to 840 minutes from startTime.
     */
    private List<String> getTimeFormatter(String startTime) {
        int timeInterval = 60;
        int maxLabelsX = 15;

        List<String> times = new ArrayList<>();
        for (int i = 0; i < maxLabelsX; i++){
            times.add(UniversalMethods.getFutureFormattedTime(startTime, i*timeInterval));
        }
        return times;
    }

    private ContractionsBarBasket getContractionsData() throws Exception {

        // An empty list throws here, and drawGraph turns the message into a toast.
        List<Contraction> contractions = Contraction.find(Contraction.class, "sessionid = ?", sessionId);
        if (contractions.isEmpty()){
            throw new Exception("No value for graph_contraction_entry entered yet");
        }

        // The session start is the origin for every x value; get(0) also throws if the session row
        // is missing.
        if (Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt() == null){
            throw new Exception("No value added yet for this patient");
        }else{
            String startTime = Session.find(Session.class, "sessionid = ?", sessionId).get(0).getStartedAt();
            ContractionsBarBasket basket = new ContractionsBarBasket();
            basket.setMaxXLabels(xMaxLabels);
            basket.setMaxYLabels(6);

            List<ContEntry> contEntries = new ArrayList<>();
            for (Contraction c: contractions){
                ContEntry entry = new ContEntry();
                // The count is the spinner text parsed as a float; a non-numeric item makes
                // drawGraph report the parse error.
                float y = Float.parseFloat(c.no_of_contractions);
                float x = UniversalMethods.getPlotValue(startTime, c.taken_at);
                entry.setY(y);
                entry.setX(x);
                // Bar range comes from the stored duration index through getRange.
                entry.setRange(getRange(c.duration_per_contraction));
                contEntries.add(entry);
            }
            basket.setProjectedXLabels(getTimeFormatter(startTime));
            basket.setBaseData(contEntries);

            L.d("BASKET:: "+basket);
            return basket;
        }

    }

    //maps a stored duration option to the bar range drawn on the graph
    private int getRange(String value) {
        // Accepts both the positions written by takeMeasurement (1, 2, 3) and the values 10, 30,
        // 50. Anything else, including position 0, gives range 0, and a non-numeric string throws
        // out of getContractionsData.
        int val = Integer.parseInt(value);
        int i;
        switch (val) {
            case 1:
            case 10:
                i = Contraction.BELOW_20;
                break;
            case 2:
            case 30:
                i = Contraction.BETWEEN_20_AND_40;
                break;
            case 3:
            case 50:
                i = Contraction.ABOVE_40;
                break;
            default:
                i = 0;
                break;

        }

        return i;
    }



    private void drawGraph() {
        try {
            // Failures here are shown to the user with " on draw" appended, for example when no
            // readings exist yet.
            contractionsGraph.setData(getContractionsData());
            contractionsGraph.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            L.t(getActivity(), e.getMessage()+" on draw");

        }


    }



}

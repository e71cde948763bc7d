/*
 * Records urine volume, protein and acetone readings for one session and shows them in a
 * DataTable. onCreate reads the session id from the arguments and loads the acetone choices, which
 * getAcetone later compares against the spinner selection. takeMeasurement builds a Urine record
 * and confirms the session still exists. It saves only when no earlier reading exists or
 * checkTimeIntervalValidity accepts the gap with 15 passed in. pushReading stores the record,
 * starts SendUrineData and redraws, and prepareValues fills three maps, one per measured value,
 * keyed by hours from the session start.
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
import com.telvonor.muva.models.model_data.Urine;
import com.telvonor.muva.tasks.SendUrineData;
import com.telvonor.muva.utils.Caller;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.customviews.tables.DataTable;
import com.telvonor.muva.utils.customviews.tables.datastructures.Entry;
import com.telvonor.muva.utils.customviews.tables.datastructures.EntryBasket;

import java.util.HashMap;
import java.util.List;

public class UrineRec extends Fragment {


    private DataTable mTable;
    private static final String SESSION_ID = "session_id";
    private String session_id;

    Button takeUrineReading;
    EditText volumeReading;
    EditText proteinReading;
    EditText notes;
    Spinner acetoneReading;

    /**
     * Loaded in onCreate; getAcetone only compares against its second and third strings.
     */
    String actone_options[];

    private int leftPadding = 30;
    private int topPadding = 10;

    public UrineRec() {
        // Required empty public constructor
    }

    /**
     * Keeping the id in the arguments lets it survive when the system recreates the fragment
     * through the empty constructor.
     */
    public static UrineRec newInstance(String sessionId) {
        UrineRec fragment = new UrineRec();
        Bundle args = new Bundle();
        args.putString(SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session_id = getArguments().getString(SESSION_ID);
        // Requires creation through newInstance, since the arguments are read without a null
        // check.
        actone_options = getActivity().getResources().getStringArray(R.array.acetone_options);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.table_urine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Method  to initalize some views...
     */
    private void initViews(View view){
        ViewGroup take_urine = (ViewGroup) view.findViewById(R.id.take_urine);
        // Requires an ActivityHome host; shouldTakeReading only toggles the entry controls, and
        // the table is drawn regardless.
        if(((ActivityHome)getContext()).shouldTakeReading){
            take_urine.setVisibility(View.VISIBLE);
        }else {
            take_urine.setVisibility(View.GONE);
        }
        mTable = (DataTable) view.findViewById(R.id.urine_table);
        takeUrineReading = (Button)view.findViewById(R.id.take_urine_reading);
        volumeReading = (EditText)view.findViewById(R.id.volume_reading);
        notes = (EditText)view.findViewById(R.id.urine_nores);
        acetoneReading = (Spinner)view.findViewById(R.id.acetone_reading);
        proteinReading = (EditText)view.findViewById(R.id.protein_reading);

        takeUrineReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions from takeMeasurement, including those from getAcetone, end here
                    // with the message passed to L.t and nothing saved.
                    takeMeasurement();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.t(getActivity(),e.getMessage());
                }
            }
        });

        drawTable();
    }

    private void takeMeasurement()throws Exception {
        // Volume and protein must be non-empty; acetone is checked separately by getAcetone.
        if (volumeReading.getText().toString().isEmpty() || proteinReading.getText().toString().isEmpty()){
            L.t(getActivity(),"Please enter values");
        }else{
            Urine urine = new Urine();
            urine.protein = proteinReading.getText().toString();
            urine.volume = volumeReading.getText().toString();
            // getAcetone can throw, which aborts the press before the session and interval checks
            // run.
            urine.acetone = getAcetone();
            urine.synced = false;
            urine.notes = notes.getText().toString();
            String currentDateTimeString = UniversalMethods.getCurrentDate();
            urine.taken_at = currentDateTimeString;
            // The same Settings instance supplies the user id here and the demo-mode flag below.
            Settings settings = new Settings(getActivity());
            urine.user_id = settings.getLoggedInUserId();
            urine.session_id = session_id;

            String lastTakenAt = null;
            // A failed lookup leaves lastTakenAt null, so the reading is taken as the first for
            // the session.
            try {
                lastTakenAt = Urine.getLastTakenAt(session_id);
            }catch (Exception e){
                e.printStackTrace();
            }

            //check if this session still exists....
            if(Session.find(Session.class, "sessionid = ?",session_id).isEmpty()){
                // Checked before any save, so a removed session stores nothing.
                throw new Exception("Could not find sessions");
            }

            //if last_taken_at is null....
            if(lastTakenAt == null){
                L.t(getActivity(),"First Value for this patient ");
                pushReading(urine);
                L.d("URINE:: last taken as is null");
            }else { //if it is not null
                // In demo mode taken_at is recomputed from lastTakenAt with 15 passed to
                // getNextReadingTime, and on failure the current time stays. The same 15 is the
                // interval argument for both the validity check and the wait message, and when the
                // gap is too short nothing is saved.
                if(settings.isDemoModeActivated()){
                    try {
                        urine.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt, 15);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //checking if the time interval is valid enough to allow user to take reading
                if(UniversalMethods.checkTimeIntervalValidity(lastTakenAt, urine.taken_at,15)){
                    //if the time interval is valid for the user
                    pushReading(urine);
                }else{
                    //if the time interval is not valid for the user
                    L.T(getActivity(), "Wait for " +
                            UniversalMethods.getRemainingWaitTime(lastTakenAt, urine.taken_at, 15) +
                            " minutes to add the next reading");
                }
            }
        }
    }

    /**
     * Maps the spinner text to a boolean: a match with the second option gives true, and a match
     * with the third gives false. A blank item or any other text, including a non-blank first
     * option, throws and stops the reading.
     */
    private boolean getAcetone()throws Exception{
        //if ther is no value selected for acetone
        if(acetoneReading.getSelectedItem().toString().isEmpty()){
            throw new Exception("Please confirm if acetone is present or absent");
        }else{
            if(acetoneReading.getSelectedItem().toString().equals(actone_options[1])){
                return true;
            }else if(acetoneReading.getSelectedItem().toString().equals(actone_options[2])){
                return false;
            }else{
                throw new Exception("No value choosen");
            }
        }

    }

    /**
     * Method to save Urine reading to the database table....
     */
    private void pushReading(Urine reading){
        // Saved before drawTable so the redraw reads the new row back from storage.
        reading.save(Caller.FOREGROUND);
        new SendUrineData(getActivity(),Caller.FOREGROUND).execute(reading);
        drawTable();
    }

    //method to prepare the data for the table
    private EntryBasket prepareValues()throws Exception{
        // An empty result ends here with a message that drawTable passes to L.t.
        List<Urine> urine_readings = Urine.find(Urine.class,"sessionid = ?",session_id);
        if(urine_readings.isEmpty()){
            throw new Exception("No value recorded for urine yet");
        }else{
            if(Session.find(Session.class,"sessionid = ?",session_id).isEmpty()){
                throw new Exception("Could not find sessions");
            }
            if(Session.find(Session.class,"sessionid = ?",session_id).get(0).getStartedAt() == null){
                throw new Exception("No value entered for this patient yet");
            }
            // startedAt is the origin for every column position.
            String startedAt = Session.find(Session.class,"sessionid = ?",session_id).get(0).getStartedAt();
            EntryBasket entryBasket = new EntryBasket();
            entryBasket.setEntries(entryBasket.getEntries(startedAt));

            //temporary holders for urine protein, acetone and volume
            HashMap<String, Entry> urineEntryProtein = new HashMap<>();
            HashMap<String, Entry> urineEntryAcetone = new HashMap<>();

            HashMap<String, Entry> urineEntryVolume = new HashMap<>();

            int timeDiffHour;
            // All three maps share the hour key, so one reading fills the same column in each. Two
            // readings with the same hour value, say 4, both use key "4", and the later one in the
            // list replaces the earlier in every map.
            for (Urine urine: urine_readings) {
                timeDiffHour = UniversalMethods.getTimeDifferenceInHours(startedAt,urine.taken_at);

                urineEntryProtein.put(String.valueOf(timeDiffHour),new Entry(urine.taken_at,String.valueOf(timeDiffHour),urine.protein));
                // The boolean acetone value becomes the text "true" or "false" in the table cell.
                urineEntryAcetone.put(String.valueOf(timeDiffHour),new Entry(urine.taken_at,String.valueOf(timeDiffHour),String.valueOf(urine.acetone)));
                urineEntryVolume.put(String.valueOf(timeDiffHour),new Entry(urine.taken_at, String.valueOf(timeDiffHour),urine.volume));

            }

            entryBasket.setAcetoneEntry(urineEntryAcetone);
            entryBasket.setVolumeEntry(urineEntryVolume);
            entryBasket.setProteinEntry(urineEntryProtein);

            return entryBasket;
        }
    }

    private void drawTable(){
        // If prepareValues throws, setData is skipped and the table keeps its earlier data.
        try {
            mTable.setData(prepareValues());
            mTable.invalidate();
        } catch (Exception e) {
            L.t(getActivity(),e.getMessage());
            e.printStackTrace();
        }
    }

}

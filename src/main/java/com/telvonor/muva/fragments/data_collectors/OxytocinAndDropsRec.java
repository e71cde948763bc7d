/*
 * Records oxytocin and drops-per-minute readings for one session and shows them in a DataTable.
 * The session id comes from the fragment arguments in onCreate. initViews wires the entry
 * controls, draws the table once and sends each button press to takeMeasurement. takeMeasurement
 * checks the two spinner choices and confirms the session still exists. It saves only when there
 * is no earlier reading or checkTimeIntervalValidity accepts the gap since the last one.
 * pushReading then stores the record, starts SendOxyDrops and redraws, and prepareValues rebuilds
 * the table from every stored row of the session, keyed by hours since the session start.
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
import com.telvonor.muva.models.model_data.OxytocinAndDrops;
import com.telvonor.muva.tasks.SendOxyDrops;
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

public class OxytocinAndDropsRec extends Fragment {
    private DataTable mTable;
    private Spinner oxytocinReading;
    private Spinner dropsReading;
    Button takeOxytocinReading;
    private static final String SESSION_ID = "session_id";
    private String session_id;
    private EditText notes;

    private int leftPadding = 30;
    private int topPadding = 10;


    /**
     * Puts the session id into the arguments rather than a field, so the id survives when the
     * system recreates the fragment through the empty constructor.
     */
    public static OxytocinAndDropsRec newInstance(String sessionId) {
        OxytocinAndDropsRec fragment = new OxytocinAndDropsRec();
        Bundle args = new Bundle();
        args.putString(SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    public OxytocinAndDropsRec() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment has to be created through
        // newInstance.
        session_id = getArguments().getString(SESSION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.table_oxy_drops, container, false);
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
        ViewGroup take_oxy = (ViewGroup) view.findViewById(R.id.take_oxy);
        // The host must be ActivityHome or this cast throws; shouldTakeReading only hides or shows
        // the entry controls, and the table below is drawn either way.
        if(((ActivityHome)getContext()).shouldTakeReading){
            take_oxy.setVisibility(View.VISIBLE);
        }else {
            take_oxy.setVisibility(View.GONE);
        }
        mTable = (DataTable) view.findViewById(R.id.oxy_drops_table);
        oxytocinReading = (Spinner) view.findViewById(R.id.oxytocin_reading);
        dropsReading = (Spinner) view.findViewById(R.id.drops_reading);
        takeOxytocinReading = (Button) view.findViewById(R.id.take_oxytocin);
        notes = (EditText) view.findViewById(R.id.oxytocin_notes);

        // Drawing before any input shows stored readings at once; with none stored, drawTable
        // passes the message from prepareValues to L.t instead.
        drawTable();

        takeOxytocinReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown by takeMeasurement, such as a missing session, ends here
                // and its message is passed to L.t, so nothing is saved on that path.
                try {
                    takeMeasurement();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.t(getActivity(),e.getMessage());
                }
            }
        });

    }

    /**
     * Method to take oxytocin measurement and also to take drops per minute measurement
     */
    private void takeMeasurement() throws Exception{
        // A blank spinner item counts as no choice, so both spinners need a non-empty selection
        // before a record is built.
        if(oxytocinReading.getSelectedItem().toString().isEmpty() ||
                dropsReading.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(),"Please enter a value for a reading");
        }else{
            OxytocinAndDrops oxytocinAndDrops = new OxytocinAndDrops(session_id,new Settings(getActivity()));
            oxytocinAndDrops.oxytocin = oxytocinReading.getSelectedItem().toString();
            oxytocinAndDrops.drops_per_minute = dropsReading.getSelectedItem().toString();
            oxytocinAndDrops.notes = notes.getText().toString();
            String currentDateTimeString = UniversalMethods.getCurrentDate();
            oxytocinAndDrops.taken_at = currentDateTimeString;

            String lastTakenAt = null;

            // A failed lookup of the previous reading is treated as having none, leaving
            // lastTakenAt null so the reading is accepted as the first.
            try {
                lastTakenAt = oxytocinAndDrops.getLastTakenAt(session_id);
            }catch (Exception e){
                L.d("OXY:: There has not been any record yet");
                e.printStackTrace();
            }

            //check if session still exists
            if(Session.find(Session.class, "sessionid = ?",session_id).isEmpty()){
               // Checked after building the record but before any save, so a session removed
               // meanwhile aborts the press without storing anything.
               throw new Exception("Could not find sessions");
            }

            //if last_taken_at is null....
            if(lastTakenAt == null){
                // With no previous reading there is no interval to respect, so the reading is
                // saved at once.
                L.t(getActivity(),"First Value for this patient ");
                pushReading(oxytocinAndDrops);
                L.d("OXY:: last taken_at is null");
            }else { //if it is not null
                // In demo mode taken_at is recomputed by getNextReadingTime from the last reading
                // time with 31 passed in; if that fails, the current time stays. The resulting
                // taken_at is then checked against lastTakenAt with Constants.OXYTOCIN_AND_DROPS,
                // and when the gap is too short only the wait from getRemainingWaitTime is
                // reported and nothing is saved.
                if(new Settings(getActivity()).isDemoModeActivated()){
                    try {
                        oxytocinAndDrops.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt, 31);
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.d("OXY:: failed in getting time for next reading");
                    }
                }
                //checking if the time interval is valid enough to allow user to take reading
                if(UniversalMethods.checkTimeIntervalValidity(lastTakenAt, oxytocinAndDrops.taken_at,Constants.OXYTOCIN_AND_DROPS)){
                    //if the time interval is valid for the user
                    pushReading(oxytocinAndDrops);
                }else{
                    //if the time interval is not valid for the user
                    L.T(getActivity(),"Wait for " +
                            UniversalMethods.getRemainingWaitTime(lastTakenAt, oxytocinAndDrops.taken_at,Constants.OXYTOCIN_AND_DROPS) +
                            " minutes to add the next reading for oxytocin and drops");
                }
            }
        }
    }

    /**
     * Method to save oxytocin and  drops reading to the database table....
     */
    private void pushReading(OxytocinAndDrops reading){
        // Saving locally comes first so that drawTable, which reads from storage, already sees the
        // new row.
        reading.save(Caller.FOREGROUND);
        new SendOxyDrops(getActivity(),Caller.FOREGROUND).execute(reading);
        drawTable();
    }

    /**
     * Method to prepare values to be entered in the table object for drawing
     */
    private EntryBasket prepareValues()throws Exception{
        List<OxytocinAndDrops> oxytocinAndDrops = OxytocinAndDrops.find(OxytocinAndDrops.class,"sessionid = ?",session_id);
        if(oxytocinAndDrops.isEmpty()){
            // An empty result stops here, so setData is never called and drawTable passes this
            // message to L.t.
            throw new Exception("No values entered for oxytocin or Drops per minute");
        }else{
            if(Session.find(Session.class,"sessionid = ?",session_id).isEmpty()){
                throw new Exception("Could not find sessions");
            }
            // startedAt is the origin for every column position, so a session without a start time
            // cannot be placed on the table.
            if(Session.find(Session.class,"sessionid = ?",session_id).get(0).getStartedAt() == null){
                throw new Exception("No value entered for this patient yet");
            }
            String startedAt = Session.find(Session.class,"sessionid = ?",session_id).get(0).getStartedAt();
            EntryBasket entryBasket = new EntryBasket();
            // Seeds the basket with the base entries built from the session start before the two
            // value maps are added.
            entryBasket.setEntries(entryBasket.getEntries(startedAt));

            //temporary holders for oxytocin and drops entries
            HashMap<String, Entry> oxyEntries = new HashMap<>();
            HashMap<String, Entry> dropsEnties = new HashMap<>();

            int timeDiffHour;
            // Each reading goes into both maps under the same key, the whole hours from startedAt
            // as a string. Two readings with the same hour value, say 3, share key "3", so the
            // later one in the list replaces the earlier in each map.
            for (OxytocinAndDrops oxyDrops: oxytocinAndDrops) {
                timeDiffHour = UniversalMethods.getTimeDifferenceInHours(startedAt,oxyDrops.taken_at);

                oxyEntries.put(String.valueOf(timeDiffHour),
                        new Entry(oxyDrops.taken_at,String.valueOf(timeDiffHour),oxyDrops.oxytocin));

                dropsEnties.put(String.valueOf(timeDiffHour),
                        new Entry(oxyDrops.taken_at,String.valueOf(timeDiffHour),oxyDrops.drops_per_minute));
            }
            entryBasket.setDropsEntries(dropsEnties);
            entryBasket.setOxytocinEntries(oxyEntries);
            return entryBasket;
        }
    }

    //method to draw the table
    private void drawTable(){
        // When prepareValues throws, setData is skipped, so the table keeps its previous data.
        try {
            mTable.setData(prepareValues());
            mTable.invalidate();
        } catch (Exception e) {
            L.t(getActivity(),e.getMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Records body temperature readings for one session and shows them in a DataTable. onCreate reads
 * the session id from the arguments, and initViews wires the entry controls, hooks the button to
 * takeMeasurement and draws the table. takeMeasurement builds a Temperature record from the text
 * fields and confirms the session exists. It saves only when no earlier reading exists or
 * checkTimeIntervalValidity accepts the gap given Constants.TEMPERATURE_INTERVAL. pushReading
 * stores the record, starts SendTemperature and redraws, and prepareValues places every stored
 * reading in an hour column counted from the session start.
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
import com.telvonor.muva.models.model_data.Temperature;
import com.telvonor.muva.tasks.SendTemperature;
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

public class TemperatureRec extends Fragment {

    private DataTable mTable;
    Button btnTakeTemperature;
    EditText temperatureReading;
    EditText notes;
    private static final String SESSION_ID = "session_id";
    private String session_id;

    /**
     * The id goes into the arguments so it is still present when the system recreates the fragment
     * with its default constructor.
     */
    public static TemperatureRec newInstance(String sessionId) {
        TemperatureRec fragment = new TemperatureRec();
        Bundle args = new Bundle();
        args.putString(SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, since the arguments are read without a null
        // check.
        session_id = getArguments().getString(SESSION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.table_temperature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Method  to initalize some views...
     */
    private void initViews(final  View view){
        ViewGroup take_temp = (ViewGroup) view.findViewById(R.id.take_temp);
        // The host must be ActivityHome for this cast; shouldTakeReading only controls whether the
        // entry controls are visible.
        if(((ActivityHome)getContext()).shouldTakeReading){
            take_temp.setVisibility(View.VISIBLE);
        }else {
            take_temp.setVisibility(View.GONE);
        }

        mTable = (DataTable) view.findViewById(R.id.temperature_table);
        btnTakeTemperature = (Button) view.findViewById(R.id.btn_take_temperature);
        temperatureReading = (EditText) view.findViewById(R.id.temperature_reading);
        notes = (EditText) view.findViewById(R.id.temperature_notes);

        btnTakeTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failures in takeMeasurement, such as a missing session, end here with the
                    // message passed to L.t, before any save.
                    takeMeasurement();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.t(getActivity(),e.getMessage());
                }
            }
        });

        // Runs once the listener is set, so stored readings appear as soon as the view is created.
        drawTable();
    }

    /**
     * Method required to take a reading for the temperature model class
     */
    private void takeMeasurement() throws Exception{
        // Only emptiness is checked, and the reading text is stored as typed.
        if(temperatureReading.getText().toString().isEmpty()){
            L.t(getActivity(),"Please enter a value ");
        }else{
            Temperature temp = new Temperature();
            temp.reading = temperatureReading.getText().toString();
            // New records start unsynced with reading_id "0", and the user id comes from the
            // logged-in user in Settings.
            temp.synced = false;
            temp.reading_id = String.valueOf(0);
            temp.notes = notes.getText().toString();
            String currentDateTimeString = UniversalMethods.getCurrentDate();
            temp.taken_at = currentDateTimeString;
            Settings settings =  new Settings(getActivity());
            temp.user_id = settings.getLoggedInUserId();
            temp.session_id = session_id;

            String lastTakenAt = null;
            // A failed lookup of the previous reading leaves lastTakenAt null, which treats this
            // reading as the first.
            try {
                lastTakenAt = temp.getLastTakenAt(session_id);
            }catch (Exception e){
                L.d("TEMP:: There has not been any record yet");
                e.printStackTrace();
            }

            //check if this session still exists....
            if(Session.find(Session.class, "sessionid = ?",session_id).isEmpty()){
                // The session check comes before any save, so a session removed meanwhile stores
                // nothing.
                throw new Exception("Could not find sessions");
            }

            //if last_taken_at is null....
            if(lastTakenAt == null){
                L.t(getActivity(),"First Value for this patient ");
                pushReading(temp);
            }else { //if it is not null
                // In demo mode taken_at is replaced by getNextReadingTime with 31 passed in; on
                // failure the current time is kept for the interval check below.
                if(settings.isDemoModeActivated()){
                    try {
                        temp.taken_at = UniversalMethods.getNextReadingTime(lastTakenAt, 31);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //checking if the time interval is valid enough to allow user to take reading
                if(UniversalMethods.checkTimeIntervalValidity(lastTakenAt, temp.taken_at,Constants.TEMPERATURE_INTERVAL)){
                    //if the time interval is valid for the user
                    pushReading(temp);
                }else{
                    //if the time interval is not valid for the user
                    L.T(getActivity(), "Wait for " +
                            UniversalMethods.getRemainingWaitTime(lastTakenAt, temp.taken_at, Constants.TEMPERATURE_INTERVAL) +
                            " minutes to add the next reading for temperature");
                }
            }
        }
    }

    /**
     * Method to save Temperature reading to the database table....
     */
    private void pushReading(Temperature reading){
        // Saved before drawTable so the redrawn table reads the new row back from storage.
        reading.save(Caller.FOREGROUND);
        new SendTemperature(getActivity(),Caller.FOREGROUND).execute(reading);
        drawTable();
    }

    //method to prepare the data for the table
    private EntryBasket prepareValues()throws Exception{
        // With no readings yet, the exception below becomes the message drawTable passes to L.t.
        List<Temperature> temperatures = Temperature.find(Temperature.class,"sessionid = ?",session_id);
        if(temperatures.isEmpty()){
            throw new Exception("No values entered for temperature");
        }else{
            if(Session.find(Session.class,"sessionid = ?",session_id).get(0).getStartedAt() == null){
                throw new Exception("No value entered for this patient yet");
            }
            // startedAt anchors the hour column of every reading.
            String startedAt = Session.find(Session.class,"sessionid = ?",session_id).get(0).getStartedAt();
            EntryBasket entryBasket = new EntryBasket();
            entryBasket.setEntries(entryBasket.getEntries(startedAt));

            //temporary holders for temperature entries
            HashMap<String, Entry> tempEntry = new HashMap<>();

            int timeDiffHour;
            for (Temperature temp: temperatures) {
                // The key is the whole hours from startedAt as a string; two readings with the
                // same value, say 2, share key "2", and the later one in the list replaces the
                // earlier.
                timeDiffHour = UniversalMethods.getTimeDifferenceInHours(startedAt,temp.taken_at);
                tempEntry.put(String.valueOf(timeDiffHour),
                        new Entry(temp.taken_at,String.valueOf(timeDiffHour),temp.reading));
            }

            entryBasket.setTemperatureEntries(tempEntry);
            return entryBasket;
        }
    }

    private void drawTable(){
        // On any exception setData is skipped, so the table keeps its previous data and the
        // message goes to L.t.
        try {
            mTable.setData(prepareValues());
            mTable.invalidate();
        } catch (Exception e) {
            L.t(getActivity(),e.getMessage());
            e.printStackTrace();
        }
    }

}

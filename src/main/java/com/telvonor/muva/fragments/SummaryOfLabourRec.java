/*
 * Collects a summary of labour and delivery for one session through text fields and spinners, then
 * records it. The session id comes from the arguments set by newInstance, and onCreate loads the
 * matching Session row. Views are bound in onCreateView before onViewCreated fills the deliverer
 * spinner. On submit, validateData checks the required fields one at a time and getData builds a
 * LabourSummary from the current form values. The summary is then saved on the device, and it is
 * sent with SendLabourSummary only when the session's facility id equals the one stored in
 * Settings.
 */
package com.telvonor.muva.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.telvonor.muva.R;
import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.User;
import com.telvonor.muva.tasks.SendLabourSummary;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SummaryOfLabourRec extends Fragment{

    /**
     * Id of the session this summary belongs to; getData copies it into each LabourSummary as
     * session_id.
     */
    private String sessionId;
    /**
     * Stays null when no Session row matches the id or when the lookup throws.
     */
    private Session session;
    /**
     * Bundle key shared by newInstance, which writes the id, and onCreate, which reads it.
     */
    private static final String SESSION_ID = "session_id";

    @BindView(R.id.date_of_delivery) EditText dateOfDelivery;
    @BindView(R.id.time_of_delivery) EditText timeOfDelivery;
    @BindView(R.id.AMTSL) Spinner AMSTL;
    @BindView(R.id.RR) EditText RR;
    @BindView(R.id.temp) EditText temperature;
    @BindView(R.id.pulse) EditText pulse;
    @BindView(R.id.uteroronic) Spinner uterotonic;
    @BindView(R.id.apgar_score_1_minute) EditText apgarScore1Minute;
    @BindView(R.id.apgar_score__5_minutes) EditText apgarScore5Minutes;
    @BindView(R.id.induction_of_labour) Spinner induced_labour;
    @BindView(R.id.duration_of_labour) EditText labourDuration;
    @BindView(R.id.no_of_evs) EditText numberOfEvs;
    @BindView(R.id.delivery_status) Spinner deliveryStatus;
    @BindView(R.id.mode_of_deliver) Spinner modeOfDelivery;
    @BindView(R.id.delivery_duration) EditText deliveryDuration;
    @BindView(R.id.placenta) Spinner placenta;
    @BindView(R.id.placentalWt) EditText placentaWeight;
    @BindView(R.id.bloodLoss) EditText bloodLost;
    @BindView(R.id.perineal) Spinner pernial;
    @BindView(R.id.repair) Spinner repair;
    @BindView(R.id.bp_systole) EditText bpSystole;
    @BindView(R.id.bp_diastole) EditText bpDiastole;
    @BindView(R.id.baby_status) Spinner baby;
    @BindView(R.id.birth_weight) EditText birthWeight;
    @BindView(R.id.sex) Spinner sex;
    @BindView(R.id.resuscitation_HBB) Spinner resuscitation;
    @BindView(R.id.vit) EditText vit_k_other_drugs;
    @BindView(R.id.drugs_given) EditText drugsGiven;
    @BindView(R.id.delivered_by) Spinner deliveredBy;
    @BindView(R.id.baby_length) EditText babyLength;
    @BindView(R.id.notes_summary_of_labour) EditText notes;

    @Override public void onViewCreated(View view,
                                        Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view){
        List users = new ArrayList();
        // The leading empty entry makes position 0 blank, so validateData rejects the form until a
        // real user is picked.
        users.add("");
        for(User user : User.listAll(User.class)){
            // Entries are users' other names; getDeliverer later maps the chosen name back to a
            // user id.
            users.add(user.getOtherNames());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, users);
        deliveredBy.setAdapter(dataAdapter);
    }

    /**
     * onCreate reads the session id from these arguments, so the fragment is meant to be created
     * through this method.
     */
    public static SummaryOfLabourRec newInstance(String sessionId) {
        SummaryOfLabourRec fragment = new SummaryOfLabourRec();
        Bundle args = new Bundle();
        args.putString(SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    public SummaryOfLabourRec() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getArguments().getString(SESSION_ID);
        try {
            // The same query runs twice: once to test whether a row exists and once to take the
            // first match.
            if (Session.find(Session.class, "sessionid = ?", sessionId).size() > 0) {
                session = Session.find(Session.class, "sessionid = ?", sessionId).get(0);
            }
        }catch(Exception e){
            // A failure is only passed to L.d, and the fragment carries on with session left null.
            L.d("Summary:: "+e.getMessage());
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.summary_of_labour, container, false);
        // Binding here, before onViewCreated runs, is what lets initViews use deliveredBy.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Bound to focus changes as well as clicks, so the picker opens when the field is tapped and
     * when focus moves to it or away from it.
     */
    @OnFocusChange(R.id.date_of_delivery)
    @OnClick(R.id.date_of_delivery) void showDatePickerDialog(View v){
        final SimpleDateFormat dateFormat = new SimpleDateFormat(UniversalMethods.dateFormatString, Locale.US);
        // Use the current date as the default date in the picker
        final Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        // Calendar months are zero-based, as the picker expects, so they pass through unchanged.
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // The Calendar that seeded the picker is reused to hold the chosen date, which is
                // then formatted with the app's date format.
                mcurrentDate.set(selectedyear, selectedmonth, selectedday);
                dateOfDelivery.setText(dateFormat.format(mcurrentDate.getTime()));
            }
        }, mYear, mMonth, mDay);
        mDatePicker.setTitle("Select Date Of Delivery");
        // No delivery date after today can be picked.
        mDatePicker.getDatePicker().setMaxDate(mcurrentDate.getTimeInMillis());
        mDatePicker.show();
    }

    @OnFocusChange(R.id.time_of_delivery)
    @OnClick(R.id.time_of_delivery) void showTimePickerDialog(View v){
        // The picked time is written with the app's human-readable time format.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(UniversalMethods.humanTimeFormatString, Locale.US);
        // Use the current time as the default time in the picker
        final Calendar mcurrentDate = Calendar.getInstance();

        int mHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = mcurrentDate.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        // The trailing false argument to this constructor asks for a 12-hour picker rather than a
        // 24-hour one.
        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are changed; the Calendar keeps the current date and
                // seconds.
                mcurrentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mcurrentDate.set(Calendar.MINUTE, minute);
                timeOfDelivery.setText(dateFormat.format(mcurrentDate.getTime()));
            }
        }, mHour, mMinute, false);
        mTimePicker.show();
    }

    @OnClick(R.id.takeSummaryOfLabour) void takeSummaryOfLabour(View v){
        // Nothing is saved or sent until every required field passes validation.
        if(validateData()) {
            // Each call to getData() builds a new LabourSummary, so the objects passed to L.d,
            // saved and sent are separate instances. Every call also repeats the deliverer lookup
            // and reads the current date again.
            L.d("LABOUR::"+getData().toString());
            L.T(getActivity(), "Currently being created");
            getData().save();
            L.d("LABOUR:: "+getData().toString());
            // Sending happens only for sessions of this device's facility; by this point the
            // summary has already been saved locally either way.
            if(session.getFacility_id().equals(new Settings(getActivity()).getFacilityId())) {
                new SendLabourSummary(getActivity()).execute(getData());
            }else{
                L.t(getActivity(), "Operation not permitted, Please contact the Administrator");
            }
        }
    }

    /**
     * Checks fields in a fixed order, reports only the first empty one through L.t and returns
     * false; it returns true only when every checked field is filled. babyLength and notes are not
     * checked and may be left empty. A spinner counts as unanswered when the text of its selected
     * item is empty.
     */
    private boolean validateData(){
        boolean valid = false;

        if(deliveryStatus.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please confirm if the delivery was successful");
        }else if(induced_labour.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide a choice for labour induction");
        }else if(labourDuration.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide labourDuration for the labour");
        }else if(numberOfEvs.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide the number of Evs");
        }else if(modeOfDelivery.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide the mode of delivery");
        }else if(deliveryDuration.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide the labourDuration for delivery");
        }else if(AMSTL.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on AMTSL");
        }else if(placenta.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please confirm if the placenta was complete");
        }else if(uterotonic.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on uterotonic");
        }else if(placentaWeight.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Placenta weight");
        }else if(bloodLost.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Blood lost in ml");
        }else if(pernial.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on perineal");
        }else if(repair.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on repair");
        }else if(bpSystole.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Systolic value for Blood Pressure");
        }else if(bpDiastole.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on diastolic value for Blood Pressure");
        }else if(pulse.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Pulse");
        }else if(temperature.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Temperature");
        }else if(RR.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on RR");
        }else if(baby.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Baby status");
        }else if(birthWeight.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Birth Weight");
        }else if(sex.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on Baby's gender");
        }else if(apgarScore1Minute.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide the Apgar score for the baby at 1 minute");
        }else if(apgarScore5Minutes.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide the Apgar score for the baby at 5 minutes");
        }else if(resuscitation.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on resuscitation");
        }else if(vit_k_other_drugs.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide the Vitamin K or Other drugs");
        }else if(drugsGiven.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide information on the drugs given");
        }else if(deliveredBy.getSelectedItem().toString().isEmpty()){
            L.t(getActivity(), "Please choose the person who did the delivery");
        }else if(dateOfDelivery.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide the Date of delivery");
        }else if(timeOfDelivery.getText().toString().isEmpty()){
            L.t(getActivity(), "Please provide the Time Delivery");
        }else{
            valid = true;
        }
        return valid;
    }

    private String getDeliveryStatus(){
        int position = deliveryStatus.getSelectedItemPosition();
        // Maps the spinner position to a status code: position 1 gives "1", position 2 gives "3",
        // and any other position, including 0, gives "0".
        return (position == 1)? String.valueOf(1) : (position == 2)? String.valueOf(3) : String.valueOf(0);
    }

    private LabourSummary getData(){
        LabourSummary summary = new LabourSummary();
        summary.user_id = new Settings(getActivity()).getLoggedInUserId();
        // Facility is always recorded as "0" here, whatever facility the session belongs to.
        summary.setFacility(String.valueOf(0));
        // New summaries start unsynced, and transfer_status is set to "0" further down.
        summary.synced = false;
        summary.session_id = sessionId;
        summary.setStatus(getDeliveryStatus());
        // Yes/no spinners go through getYorN, so the stored value is "Y", "N" or empty rather than
        // the item text.
        summary.setInduced_labour(getYorN(induced_labour));
        summary.setLabour_duration(labourDuration.getText().toString());
        summary.setNo_of_VEs(numberOfEvs.getText().toString());
        summary.setMode_of_delivery(modeOfDelivery.getSelectedItem().toString());
        summary.setDelivery_duration(deliveryDuration.getText().toString());
        summary.setAMTSL(getYorN(AMSTL));
        summary.setUterotonic(uterotonic.getSelectedItem().toString());
        summary.setPlacenta(placenta.getSelectedItem().toString());
        summary.setPlacenta_weight(placentaWeight.getText().toString());
        summary.setBlood_lost(bloodLost.getText().toString());
        summary.setPerineal(pernial.getSelectedItem().toString());
        summary.setRepair(getYorN(repair));
        // Systolic and diastolic readings are joined with a slash; for example, 120 and 80 give
        // "120/80".
        summary.setBlood_pressure(bpSystole.getText().toString()+"/"+bpDiastole.getText().toString());
        summary.setPulse(pulse.getText().toString());
        summary.setTemperature(temperature.getText().toString());
        summary.setRR(RR.getText().toString());
        summary.setBaby(baby.getSelectedItem().toString());
        summary.setBirth_weight(birthWeight.getText().toString());
        summary.setSex(sex.getSelectedItem().toString());
        summary.setApgarScore_1min(apgarScore1Minute.getText().toString());
        summary.setApgarScore_5min(apgarScore5Minutes.getText().toString());
        summary.setResuscitation(getYorN(resuscitation));
        summary.setVit_k(vit_k_other_drugs.getText().toString());
        summary.setBaby_length(babyLength.getText().toString());
        summary.setDrugs_given(drugsGiven.getText().toString());
        summary.transfer_status = "0";
        // Stores the user id of the chosen deliverer, or null when no user has that name.
        summary.setDelivered_by(getDeliverer(deliveredBy.getSelectedItem().toString()));
        summary.setDate_of_delivery(dateOfDelivery.getText().toString());
        summary.setTime_of_delivery(timeOfDelivery.getText().toString());
        summary.setNotes(notes.getText().toString());

        // taken_at records when the summary was built, separate from the delivery date and time
        // entered in the form.
        summary.setTaken_at(UniversalMethods.getCurrentDate());

        return summary;
    }

    /**
     * The query reads the spinner's selection directly; the one caller passes that same text as
     * name. If several users share the name, the first row found wins; if none has it, a message
     * goes to L.t and null is returned.
     */
    private String getDeliverer(String name){
        String userId = null;
        List<User> userList = User.find(User.class, "othernames = ?", deliveredBy.getSelectedItem().toString());
        if(!userList.isEmpty()) {
            userId = userList.get(0).getUserId();
        }else{
            L.t(getActivity(), "Could not find this user, Try selecting the deliverer again");
        }
        return userId;
    }

    private String getYorN(Spinner spinner){
        // Position 1 gives "Y", position 2 gives "N", and anything else, including the blank
        // position 0, gives an empty string.
        return (spinner.getSelectedItemPosition() == 1)? "Y" : (spinner.getSelectedItemPosition() == 2)? "N" : "";
    }
}

/*
 * Shows sessions in a RecyclerView and sends a row tap to a page picked by ActivityHome.caller.
 * Binding fills the name, age, start time, gravida and para, and hooks the notes and timeline
 * buttons to dialogs; for admitted patients it hides those buttons and shows the admission time
 * instead. A row tap first stores the session summary and id on ActivityHome, then reads caller
 * again and opens a reading page, the partograph, a transfer dialog, the labour summary or the
 * record options. The transfer dialog collects a facility and hands it to completeTransfer. The
 * context must be an ActivityHome, as several steps cast it.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.viewHolders.PatientDataViewHolder;
import com.telvonor.muva.fragments.HomePage;
import com.telvonor.muva.fragments.RecordOptions;
import com.telvonor.muva.fragments.SummaryOfLabourRec;
import com.telvonor.muva.fragments.data_collectors.CDAndDOTHRec;
import com.telvonor.muva.models.LabourSummary;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.models.TimeLine;
import com.telvonor.muva.models.model_data.Facility;
import com.telvonor.muva.tasks.SendLabourSummary;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.ArrayList;
import java.util.List;

public class PatientDataAdapter extends RecyclerView.Adapter<PatientDataViewHolder>{
    private Context context;
    private List<Session> activePatients;
    private UniversalMethods universalMethods;

    public PatientDataAdapter(Context context, List<Session> activePatients) {
        this.context = context;
        this.activePatients = activePatients;
        universalMethods = new UniversalMethods();
    }

    @Override
    public PatientDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_active_patient, parent,false);
        return new PatientDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientDataViewHolder holder, int position) {
        final Session currentSession = activePatients.get(position);
        holder.PatientName.setText(currentSession.getFullPatientName());
        // The age is filled only when the full name is not the text "0".
        if (!currentSession.getFullPatientName().equals(String.valueOf(0)))
            holder.PatientAge.setText(currentSession.getPatientAge());

        // The start time string is parsed as HTML, so markup in it is rendered rather than shown
        // as text.
        holder.StartedAt.setText(Html.fromHtml(currentSession.getStartedAtFormatted()));
        holder.Gravida.setText(currentSession.getGravidaCustom());
        holder.Para.setText(currentSession.getParaCustom());

        holder.PatientNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notes are shown in a dialog only when the session has any; an empty list gives a
                // toast instead.
                if (!currentSession.getAllNotesForSession().isEmpty()) {
                    universalMethods.showNotes(currentSession.getAllNotesForSession(), context);
                }
                else
                    L.t(context, "No notes yet made for this client");
            }
        });

        holder.PatientTimeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a dialog listing every timeline entry of this session.
                showClientTimeLine(currentSession.getWholeTimeLine());
            }
        });



        // Only ADMITTED_PATIENTS changes the row, and nothing sets the views back to visible, so
        // recycled rows stay hidden if the caller value later changes.
        switch (((ActivityHome)context).caller){
            case Constants.ADMITTED_PATIENTS:
                holder.PatientTimeLine.setVisibility(View.GONE);
                holder.PatientNotes.setVisibility(View.GONE);
                holder.StartedAt.setText(currentSession.getAdmittedAt());
                break;
        }


        holder.SingleActivePatient.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                // If the summary or session id cannot be read, the user is sent to the home page
                // and no other page is opened.
                try {
                    ((ActivityHome)context).clientSummary = currentSession.getPreCompleteSessionSummary();
                    ((ActivityHome) context).currentActiveSessionId = currentSession.getSession_id();
                }catch (Exception e){
                    e.printStackTrace();
                    L.t(context, "Resolving issues...");
                    ((ActivityHome)context).gotoPage(HomePage.class, HomePage.newInstance(),
                            "STC Partograph App", R.id.all_buttons);
                    // The return keeps the switch below from running when clientSummary and
                    // currentActiveSessionId were not set for this session.
                    return;
                }


                // caller is read at tap time, not bind time, so a row acts on the value current
                // when it is tapped.
                switch (((ActivityHome)context).caller){
                    case Constants.ADMITTED_PATIENTS:
                        try {
                            ((ActivityHome) context).gotoTakeReading(CDAndDOTHRec.class, CDAndDOTHRec.newInstance(currentSession.getSession_id()),
                                    currentSession.getSession_id(), ((ActivityHome) context).normalRes,
                                    "Cervical Dilatation And Descent of the Head");
                        }catch (Exception e){
                            L.d("CONN:: "+e.getMessage());
                            L.t(context, "Please ensure that you have internet connection");
                        }
                        break;
                    case Constants.PARTOGRAPHS:
                        ((ActivityHome) context).gotoPartograph(currentSession.getSession_id());
                        break;
                    // TRANSFERS does nothing on tap.
                    case Constants.TRANSFERS:
                        break;
                    case Constants.PATIENT_TRANSFERS:
                        // Opens the transfer dialog for this session; the request itself is sent
                        // only from that dialog's button.
                        transferInit(currentSession.getSession_id());
                        break;
                    case Constants.SUMMARY_OF_LABOUR:
                        ((ActivityHome) context).gotoPage(SummaryOfLabourRec.class,
                                SummaryOfLabourRec.newInstance(currentSession.getSession_id()),
                                "Labour Summary", R.id.all_buttons);
                        break;
                    // Any caller not listed, including ACTIVE_PATIENTS, opens the record options.
                    case Constants.ACTIVE_PATIENTS:
                    default:
                        try {
                            ((ActivityHome) context).gotoPage(RecordOptions.class,
                                    RecordOptions.newInstance(currentSession.getSession_id(), currentSession.getPreCompleteSessionSummary()), "Record Option ", R.id.all_buttons);
                        }catch (Exception e){
                            L.d("CONN:: "+e.getMessage());
                            L.t(context, "Please ensure that you have internet connection");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows a dialog with a vertical list of timeline entries backed by a TimeLineAdapter, plus a
     * close icon that dismisses it.
     */
    private void showClientTimeLine(List<TimeLine> mDataList) {
        final MaterialDialog dialog = new MaterialDialog.Builder(context).customView(R.layout.dialog_time_line, false).build();
        final View allViewsIn = dialog.getView();

        RecyclerView recyclerView = (RecyclerView)allViewsIn. findViewById(R.id.timeline_list);
        ImageView closeTimeLine = (ImageView)allViewsIn.findViewById(R.id.close_time_line);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Tells the RecyclerView that its own size does not depend on its content, so changes to
        // items do not trigger a relayout of the list view itself.
        recyclerView.setHasFixedSize(true);


        L.d("TIME:: \nsize "+mDataList.size()+"\n"+ mDataList.toString());
        TimeLineAdapter mTimeLineAdapter = new TimeLineAdapter(mDataList);
        recyclerView.setAdapter(mTimeLineAdapter);

        closeTimeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a transfer dialog: a spinner of facilities plus an "Other" choice with a free-text
     * name field, a request button and a cancel button. The request button checks the choice and,
     * when it is valid, calls completeTransfer and closes the dialog.
     */
    private void transferInit(final String session_id) {
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_transfer_patient, false).build();
        final View allViewsIn = dialog.getView();

        final EditText facilityName = (EditText) allViewsIn.findViewById(R.id.facility_name);
        final Spinner facilityId = (Spinner) allViewsIn.findViewById(R.id.facility_id_sp);
        final Button cancel = (Button)allViewsIn.findViewById(R.id.btn_cancel_transfer_request);
        final Button requestTransfer = (Button) allViewsIn.findViewById(R.id.btn_request_transfer);
        final TextView message = (TextView)allViewsIn.findViewById(R.id.explain);
        final List<String> facilities = new ArrayList<>();
        // The spinner list is a prompt at index 0, then the name of every stored Facility whose
        // facilityid differs from this device's facility id, then an empty entry, then "Other".
        // With two other facilities X and Y the list is [Select Facility, X, Y, "", Other].
        facilities.add("Select Facility");


        for (Facility fac : Facility.find(Facility.class, "facilityid != ?",
                new Settings(context).getFacilityId())){
            facilities.add(fac.getName());
        }
        facilities.add("");
        facilities.add("Other");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, facilities);
        facilityId.setAdapter(dataAdapter);
        // Choosing "Other" shows the name field and a prompt to type the name; any other choice
        // clears and hides the field and shows the normal hint, so a name typed earlier is dropped
        // when the user switches away.
        facilityId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (facilities.get(position).equals("Other")){
                    facilityName.setVisibility(View.VISIBLE);
                    message.setText(context.getResources().getString(R.string.facility_name));
                    message.setTextColor(context.getResources().getColor(R.color.cardview_dark_background));
                } else {
                    message.setTextColor(context.getResources().getColor(R.color.cardview_dark_background));
                    message.setText(context.getResources().getString(R.string.explain_drop));
                    facilityName.setText("");
                    facilityName.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        requestTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three paths: the empty entry gives a toast; "Other" needs a typed name
                // or turns the message red; any other entry must not be at position 0, the prompt.
                if (!facilityId.getSelectedItem().toString().isEmpty()) {
                    if (facilityId.getSelectedItem().toString().equals("Other")) {
                        if (!facilityName.getText().toString().isEmpty()) {
                            // For "Other" the typed name itself is passed where a facility id
                            // goes.
                            completeTransfer(session_id, facilityName.getText().toString());
                            dialog.dismiss();
                        } else {
                            message.setText(context.getResources().getString(R.string.warning));
                            message.setTextColor(context.getResources().getColor(R.color.red));
                        }
                    } else if (!facilityId.getSelectedItem().toString().isEmpty()
                            && !facilityId.getSelectedItem().toString().equals("Other")){
                        if (facilityId.getSelectedItemPosition() != 0){
                            // The id comes from the first stored Facility with the chosen name, so
                            // two facilities sharing a name both resolve to the first; with the
                            // list above, choosing Y at position 2 looks up name = "Y".
                            String facility_Id = Facility.find(Facility.class, "name = ?",
                                    facilityId.getSelectedItem().toString()).get(0).getFacility_id();
                            completeTransfer(session_id, facility_Id);
                            dialog.dismiss();
                        }else {
                            L.T(context, "Please choose a facility first");
                        }
                    }
                }
                else {
                    L.T(context, "Please select a hospital or choose other to enter a facility name");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a LabourSummary from the session id, the logged-in user id, the value "2" and the
     * facility, marks it as not synced, and starts a SendLabourSummary task with it; the caller
     * dismisses the dialog as soon as this returns.
     */
    private void completeTransfer(String session_id, String facility_Id) {
        LabourSummary labourSummary = new LabourSummary(session_id,
                new Settings(context).getLoggedInUserId(), String.valueOf(2), facility_Id);
        labourSummary.synced = false;
        L.d("LABOUR:: "+labourSummary);
        new SendLabourSummary(context).execute(labourSummary);


    }



    @Override
    public int getItemCount() {
        return activePatients.size();
    }
}

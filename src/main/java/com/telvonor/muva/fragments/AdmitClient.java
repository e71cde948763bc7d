/*
 * Collects the admission details for one patient and posts them to the server. newInstance puts
 * the patient id in the arguments and onCreate reads it. initViews wires up the form: ticking
 * ruptured membranes reveals the hours question, Admit submits and Cancel returns to the home
 * page. admitPatient runs validateFields, fills a Session with status SESSION_ON and the current
 * date, and passes it to the Admit task. The task sends the fields on a background thread and
 * reports errors; on success it returns to the home page and saves the session the server sends
 * back.
 */
package com.telvonor.muva.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.AdmitPatientResponse;

public class AdmitClient extends Fragment {


    private Button btnCancel;
    private Button btnAdmit;
    private EditText gravida;
    private EditText ip_number;
    private EditText numberOfHours;
    private TextView numberOfHoursQ;
    private EditText paraSuccess;
    private EditText paraAbort;
    private CheckBox ruptureMembrane;
    String patientId;
    /**
     * Created only when a submission starts and later reused for the rejection dialog, so it is
     * null until then, which is why onDestroy checks it.
     */
    MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been made by newInstance, or getArguments() is null and
        // this line throws.
        patientId = getArguments().getString("patient_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.admit_patient, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnAdmit = (Button) view.findViewById(R.id.btn_admit);
        gravida = (EditText) view.findViewById(R.id.gravida);
        paraSuccess = (EditText) view.findViewById(R.id.para_births);
        paraAbort = (EditText) view.findViewById(R.id.para_abort);
        numberOfHours = (EditText) view.findViewById(R.id.number_of_hours_text);
        ip_number = (EditText) view.findViewById(R.id.ip_number);

        numberOfHoursQ = (TextView) view.findViewById(R.id.number_of_hours);

        ruptureMembrane = (CheckBox) view.findViewById(R.id.ruptured_membranes);
        // The hours field and its question stay hidden unless the box is ticked, which matches
        // admitPatient ignoring the hours when it is not ticked.
        ruptureMembrane.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    numberOfHoursQ.setVisibility(View.VISIBLE);
                    numberOfHours.setVisibility(View.VISIBLE);
                }else{
                    numberOfHoursQ.setVisibility(View.GONE);
                    numberOfHours.setVisibility(View.GONE);
                }
            }
        });

        btnAdmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admitPatient();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation only happens when ActivityHome is the host; elsewhere the button does
                // nothing.
                if(getActivity() instanceof ActivityHome){
                    ((ActivityHome)getActivity()).gotoPage(HomePage.class, HomePage.newInstance(), "STC Digital Partograph", R.id.all_buttons);
                }
            }
        });
    }

    private void admitPatient() {
        // Nothing is built or sent unless every check passes, and validateFields shows the reason
        // itself.
        if(validateFields()){
            Session session = new Session();
            session.setRuptured_membrane(ruptureMembrane.isChecked());
            // The facility comes from the host activity's settings, so this cast requires
            // ActivityHome as the host.
            session.setFacility_id(((ActivityHome)getActivity()).settings.getFacilityId());
            session.setPatient_id(patientId);
            session.setGravida(gravida.getText().toString());
            // getPara parses the para fields, which validateFields has already confirmed are not
            // empty.
            session.setPara(getPara());
            session.ip_no = ip_number.getText().toString();
            // Hours default to "0" when the field is blank or hidden (membranes not ruptured).
            if(ruptureMembrane.isChecked() && !numberOfHours.getText().toString().isEmpty()){
                session.setHours(numberOfHours.getText().toString());
            }else{
                session.setHours(String.valueOf(0));
            }
            session.setStatus(Session.SESSION_ON);
            session.setAdmitted_at(UniversalMethods.getCurrentDate());
            new Admit().execute(session);
        }
    }

    private boolean validateFields() {
        // Checks run in order and stop at the first failure, so the user sees one message at a
        // time.
        boolean valid = false;
        if(gravida.getText().toString().isEmpty()){
            L.t(getActivity(), "Please enter the Gravida");
        }else if(paraSuccess.getText().toString().isEmpty()){
            L.t(getActivity(), "Please enter the para on live births");
        }else if(paraAbort.getText().toString().isEmpty()){
            L.t(getActivity(), "Please enter the para on abortions");
        }else if(!validatePara()){
            L.t(getActivity(), "The para entered does not add up to the gravida provided");
        }else if (ip_number.getText().toString().isEmpty()) {
            L.t(getActivity(), "Please enter the IP Number for the client");

        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Live births plus abortions must equal gravida minus one. For example, gravida 4 with 2 live
     * births and 1 abortion gives 3 == 3 and passes, while 2 and 2 gives 4 != 3 and fails.
     */
    private boolean validatePara() {
        int liveBirths = Integer.parseInt(paraSuccess.getText().toString());
        int abortions = Integer.parseInt(paraAbort.getText().toString());
        int gravidaN = Integer.parseInt(gravida.getText().toString());
        return (liveBirths + abortions) == gravidaN - 1;
    }

    public static AdmitClient  newInstance(String patientId){
        AdmitClient admitClient = new AdmitClient();
        Bundle args = new Bundle();
        args.putString("patient_id", patientId);
        admitClient.setArguments(args);
        return admitClient;
    }

    /**
     * Formats para as live births, a plus sign, then abortions, so 2 and 1 give "2+1".
     */
    public String getPara(){
        int liveBirths = Integer.parseInt(paraSuccess.getText().toString());
        int abortions = Integer.parseInt(paraAbort.getText().toString());
        return liveBirths + "+" + abortions;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog exists only once a submission has started.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    private class Admit extends AsyncTask<Session, String, AdmitPatientResponse>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each submission and stored in the shared field so that
            // onDestroy can close it.
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .title("Admitting Client")
                    .content(R.string.admitting_client)
                    .progress(true, 0)
                    .build();
            progressDialog.show();
        }

        @Override
        protected AdmitPatientResponse doInBackground(Session... params) {
            Session session = params[0];
            // Stays null when the call throws or the server answers without a body, and
            // onPostExecute treats both cases as failure.
            AdmitPatientResponse response = null;
            Api api = ServiceGenerator.getClient().create(Api.class);
            try {
                // Each admission field goes as a separate argument, and execute() blocks this
                // background thread until the reply arrives.
                response = api.admit(session.getPatient_id(), session.getFacility_id(),
                        session.getGravida(),
                        session.getPara(), session.getStatus(), session.getRuptured_membrane(),
                        session.getHours(), session.getAdmitted_atReal(), session.ip_no).execute().body();

            } catch (Exception e) {
                e.printStackTrace();
                // Runs onProgressUpdate on the main thread to show this message and close the
                // spinner before the task returns.
                publishProgress("Something went wrong, Please check your connection");
                L.d("ADMIT:: " + e.getMessage());
            }
            return response;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            L.t(getActivity(), values[0]);
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(AdmitPatientResponse admitPatientResponse) {
            super.onPostExecute(admitPatientResponse);
            progressDialog.dismiss();
            // After an exception, this toast follows the connection message already shown by
            // onProgressUpdate.
            if (admitPatientResponse == null){
                L.t(getActivity(), "Something went wrong");
            }else{
                if (!admitPatientResponse.success) {
                    // The rejection dialog takes over the progressDialog field, so leaving the
                    // page also closes it.
                    progressDialog = new MaterialDialog.Builder(getActivity())
                            .title("Invalid Operation")
                            .content(admitPatientResponse.message)
                            .positiveText("OK")
                            .show();

                } else {
                    L.t(getContext(), admitPatientResponse.message);
                }
                // Navigates first, then stores locally the session returned by the server.
                if (admitPatientResponse.success) {
                    ((ActivityHome)getActivity()).gotoPage(HomePage.class, HomePage.newInstance(), "STC Digital Partograph", R.id.all_buttons);
                    admitPatientResponse.session.save();

                }
            }
        }
    }
}

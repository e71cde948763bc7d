/*
 * Collects a new client's details, checks them on the device, and sends them to the server off the
 * UI thread before moving on to admission. onViewCreated binds the form and builds the progress
 * dialog. A tap on the date field opens a picker that fills in the date and the age label, and the
 * register button runs validateFields and then the Register task. Register shows the dialog, calls
 * the register endpoint in doInBackground, and on a successful reply that carries a patient, saves
 * that patient and opens AdmitClient for its id.
 */
package com.telvonor.muva.fragments;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.PatientRegisterResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegisterClient extends Fragment implements View.OnClickListener{

    /**
     * Created when the picker opens and read inside its callback; it formats with
     * UniversalMethods.dateFormatString in Locale.US.
     */
    SimpleDateFormat dateFormat;
    Button btnRegisterPatient;
    EditText surName;
    EditText otherName;
    EditText idNumber;
    EditText husbandsName;
    EditText dOB;
    TextView personsAge;
    DatePickerDialog datePickerDialog;
    /**
     * Built once in initViews. Register shows it before the request and dismisses it afterwards,
     * and onDestroy also dismisses it.
     */
    MaterialDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_patient, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        btnRegisterPatient = (Button) view.findViewById(R.id.btn_register_patient);
        // The button and the date field both send taps to onClick, which switches on the view id.
        btnRegisterPatient.setOnClickListener(this);
        surName = (EditText) view.findViewById(R.id.sur_name);
        otherName = (EditText) view.findViewById(R.id.other_name);
        idNumber = (EditText) view.findViewById(R.id.id_number);
        husbandsName = (EditText) view.findViewById(R.id.husband_name);
        dOB = (EditText) view.findViewById(R.id.dob);
        dOB.setOnClickListener(this);
        personsAge = (TextView) view.findViewById(R.id.persons_age);

        // progress(true, 0) makes the dialog indeterminate. It is only built here and is shown by
        // Register.onPreExecute.
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title("Registering....")
                .content(R.string.registering_patient)
                .progress(true, 0)
                .build();

    }

    public static Fragment newInstance() {
        return new RegisterClient();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dob:
                showDatePickerDialog();
                break;
            case R.id.btn_register_patient:
                registerPatient();
                break;
            default:
                break;
        }
    }

    private void showDatePickerDialog() {
        dateFormat = new SimpleDateFormat(UniversalMethods.dateFormatString, Locale.US);
        // The picker opens on today's date. DatePicker months are zero-based, and Calendar.set
        // expects the same, so monthOfYear is passed through unchanged.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                dOB.setText(dateFormat.format(newDate.getTime()));
                // Age is computed from the text just written, so it is parsed in the same format.
                // Element 0 is shown as years and element 1 as months.
                int personAge[] = UniversalMethods.getPersonsAge(dOB.getText().toString());
                // The label changes only for ages of one year or more; for a younger date it keeps
                // its previous text.
                if(personAge[0] > 0) {
                    personsAge.setText(personAge[0] + " years, " + personAge[1] + " months");
                }
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void registerPatient() {
        if (validateFields()) {
            // Fields are read as strings at tap time. The husband's name becomes the next of kin
            // and may be empty.
            Patient patient = new Patient(surName.getText().toString(), otherName.getText().toString(), String.valueOf(idNumber.getText()), dOB.getText().toString());
            patient.setNextOfKeen(husbandsName.getText().toString());
            // A new task is created on every tap because an AsyncTask instance can execute only
            // once.
            new Register().execute(patient);
        }
    }

    private boolean validateFields() {
        // Checks run in order and stop at the first failure, each passing its own message to L.t.
        // Other name is never checked.
        if (surName.getText().toString().isEmpty()) {
            L.t(getActivity(), "Please enter a surname for the patient");
            return false;
        }  else if (idNumber.getText().toString().isEmpty()) {
            L.t(getActivity(), "Please enter an id number for the patient");
            return false;
        } else if (idNumber.getText().length() < 8) {
            L.t(getActivity(), "Please enter a valid id or phone number for the patient");
            return false;
        } else if(idNumber.getText().toString().length() > 10) {
            L.t(getActivity(), "Please enter a valid id or phone number");
            return false;
        } else if (dOB.getText().toString().isEmpty()) {
            L.t(getActivity(), "Please enter the date of birth for the patient");
            return false;
        } else if(UniversalMethods.getPersonsAge(dOB.getText().toString())[0] < 10) {
            L.t(getActivity(), "Please enter a valid date of birth");
            return false;
        } else if(husbandsName.getText().toString().isEmpty()) {
            L.t(getActivity(), "It has been assumed that this patient has no husband");
            husbandsName.setText("");
            return true;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog from outliving the fragment while the task is still
        // running.
        progressDialog.dismiss();
    }

    /**
     * The request runs on a worker thread. onPreExecute, onProgressUpdate and onPostExecute run on
     * the UI thread, so only they touch the dialog and messages.
     */
    private class Register extends AsyncTask<Patient, String, PatientRegisterResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected PatientRegisterResponse doInBackground(Patient... params) {
            Patient patient = params[0];
            PatientRegisterResponse response = null;
            // The call below runs synchronously with execute(), which is acceptable only because
            // this is the background thread.
            Api api = ServiceGenerator.getClient().create(Api.class);
            try {
                response = api.register(patient.getSurname(), patient.getOtherNames(), patient.getDob(), patient.getNextOfKeen(), 1, patient.getIdNumber()).execute().body();
            } catch (Exception ke) {
                ke.printStackTrace();
                // doInBackground cannot touch the UI, so the failure goes through publishProgress.
                // The response stays null, and onPostExecute then also reports Internal Server
                // Error.
                publishProgress("Something went wrong");
                L.d("REGISTER:: " + ke.getMessage());
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            L.d("REGISTER:: " + values[0]);
            L.t(getActivity(), values[0]);
        }

        @Override
        protected void onPostExecute(PatientRegisterResponse patientRegisterResponse) {
            super.onPostExecute(patientRegisterResponse);
            // The dialog is dismissed first, whatever the outcome.
            progressDialog.dismiss();
            L.d("REGISTER:: at the end");
            if(patientRegisterResponse != null) {
                L.d("REG:: " + patientRegisterResponse.toString());
                L.t(getActivity(), patientRegisterResponse.message);
                // The server's message has already been shown. A successful reply with a patient
                // saves it and opens AdmitClient with its id, success without a patient only
                // warns, and a failure flag shows the local-save message.
                if (patientRegisterResponse.success) {
                    //with success
                    if (patientRegisterResponse.patient != null) {
                        patientRegisterResponse.patient.save();
                    }

                    if (getActivity() instanceof ActivityHome) {
                        if(patientRegisterResponse.patient != null)
                            ((ActivityHome) getActivity()).gotoPage(AdmitClient.class, AdmitClient.newInstance(patientRegisterResponse.patient.getPatient_id()), "Admit Client", R.id.all_buttons);
                        else L.t(getActivity(), "Patient has been found as null");
                    }
                } else {
                    L.t(getActivity(), "Could not save Client locally");
                }
            } else {
                L.t(getActivity(), "Internal Server Error");
            }
        }
    }
}

/*
 * Lists a facility's sessions as returned by the server, and falls back to local records when the
 * call fails. newInstance stores the facility id. onViewCreated builds the empty list and the
 * dialog, then starts AdmittedPatientsGetter with that id. The task is kept in a field so that
 * onDestroy can cancel it. When the result has sessions, the list and the activity title show
 * them; an empty result sends the user back to the home page instead.
 */
package com.telvonor.muva.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.PatientDataAdapter;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.response_types.ActivePatientsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AdmittedClients extends Fragment {

    List<Session> activePatients ;
    String facilityId;
    RecyclerView recyclerView;
    PatientDataAdapter patientDataAdapter;
    MaterialDialog progressDialog;
    /**
     * Held so that onDestroy can cancel the same task that initViews started.
     */
    AdmittedPatientsGetter admittedPatientsGetter;

    public static AdmittedClients newInstance(String facilityId){
        Bundle args = new Bundle();
        args.putString("facility_id", facilityId);
        AdmittedClients fragment = new AdmittedClients();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facilityId = getArguments().getString("facility_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.active_patients, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title("Fetching....")
                .content(R.string.fetching)
                .progress(true, 0)
                .build();
        recyclerView = (RecyclerView) view.findViewById(R.id.active_patients_list);
        activePatients = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        patientDataAdapter = new PatientDataAdapter(getActivity(), activePatients);
        recyclerView.setAdapter(patientDataAdapter);

        admittedPatientsGetter = new AdmittedPatientsGetter();
        // The facility id is the task's only parameter and is passed straight to the server
        // request.
        admittedPatientsGetter.execute(facilityId);
    }

    private void refreshListOfPatients(){
        recyclerView.setAdapter(new PatientDataAdapter(getActivity(), activePatients));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetch ends with the page, so its answer never reaches a detached fragment.
        admittedPatientsGetter.cancel(true);
        progressDialog.dismiss();
    }

    private class AdmittedPatientsGetter extends AsyncTask<String, String, ActivePatientsResponse>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected ActivePatientsResponse doInBackground(String... params) {

            ActivePatientsResponse activePatientsResponse = null;
            Api api = ServiceGenerator.getClient().create(Api.class);
            try {
                // A non-2xx response gives a null body, which onPostExecute reports as a server
                // error.
                Response<ActivePatientsResponse> resp =  api.getAdmittedPatients(params[0]).execute();
                activePatientsResponse = resp.body();
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
                activePatientsResponse = new ActivePatientsResponse();
                // Offline fallback: sessions whose startedat column holds the text "null", largest
                // session id first, at most 50.
                activePatientsResponse.sessions = Session.find(Session.class, "startedat = ?" , new String[]{"null"}, null, "sessionid DESC", String.valueOf(50));
                activePatientsResponse.success = false;
                activePatientsResponse.message = "Could not fetch from server now";
            }
            return activePatientsResponse;
        }

        /**
         * Closes the spinner as soon as the request fails; the error text itself is not shown
         * here.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(ActivePatientsResponse activePatientsReponse) {
            super.onPostExecute(activePatientsReponse);
            if(activePatientsReponse != null){
                // A size of 0 means there is nobody to list, so the user is sent to the home page
                // rather than shown an empty list.
                if(activePatientsReponse.sessions.size() > 0){
                    activePatients = activePatientsReponse.sessions;
                    refreshListOfPatients();
                    if(getContext() instanceof ActivityHome){
                        // The count goes in brackets, so 4 sessions give " (4)".
                        String update = " ("+String.valueOf(activePatientsReponse.sessions.size())+")";
                        ((ActivityHome)getActivity()).updateTitle(update);
                    }
                }else{
                    if(getActivity() instanceof ActivityHome){
                        ((ActivityHome)getActivity()).gotoPage(HomePage.class, HomePage.newInstance(), "STC Digital Partograph", R.id.all_buttons);
                    }
                }
                // Shows the server's or the fallback's message after either branch above.
                L.T(getActivity(), activePatientsReponse.message);
            } else {
                L.T(getActivity(), "Something went wrong on the server");
            }
            // Dismissed last, after any navigation has started.
            progressDialog.dismiss();





        }
    }
}

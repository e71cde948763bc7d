/*
 * Shows a facility's sessions that are in progress as a list, after first bringing local records
 * up to date from the server. newInstance stores the facility id in the arguments and onCreate
 * reads it back. onViewCreated builds an empty list and a progress dialog, then starts
 * ActivePatientsGetter. Off the main thread, the task pulls session updates for the logged-in user
 * and hands them to GateWay. It then reads the sessions to show from the local store, and it still
 * reads them locally when the network step fails. onPostExecute puts the result into a fresh
 * adapter and adds the count to the activity title.
 */
package com.telvonor.muva.fragments;

import android.content.Context;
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
import com.telvonor.muva.network.GateWay;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.response_types.SessionsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActiveClient extends Fragment {

    /**
     * Reassigned, not filled, by onPostExecute, so the new list has to be given to a new adapter
     * in refreshListOfPatients before it is drawn.
     */
    List<Session> activePatients ;
    String facilityId;
    RecyclerView recyclerView;
    PatientDataAdapter patientDataAdapter;
    MaterialDialog progressDialog;

    /**
     * Passes the facility id through the arguments Bundle, which the framework keeps when it
     * re-creates the fragment.
     */
    public static ActiveClient newInstance(String facilityId){
        Bundle args = new Bundle();
        args.putString("facility_id", facilityId);
        ActiveClient fragment = new ActiveClient();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been made by newInstance; without arguments,
        // getArguments() returns null and this line throws.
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
        // Built here but shown only by the task's onPreExecute, so it exists before the fetch
        // starts.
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
        // The fetch starts as soon as the view exists, and each new view of this fragment starts
        // another one.
        new ActivePatientsGetter().execute(facilityId);
    }

    private void refreshListOfPatients(){
        // Setting a new adapter redraws the list from scratch with whatever activePatients holds
        // now.
        recyclerView.setAdapter(new PatientDataAdapter(getActivity(), activePatients));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the page goes away while a fetch is still running.
        progressDialog.dismiss();
    }

    private class ActivePatientsGetter extends AsyncTask<String, String, SessionsResponse>{
        // Taken when the task is made: the user may leave the page before the server answers.
        private final Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog built in initViews; onPostExecute closes it.
            progressDialog.show();
        }

        @Override
        protected SessionsResponse doInBackground(String... params) {

            SessionsResponse sessionsResponse ;
            GateWay gateWay = new GateWay(context);
            // Local records are brought up to date before they are queried below.
            Session.updateLocal();
            // Taken before the network call so that both the success path and the failure path can
            // use it: started sessions of any status at the facility in Settings, newest created
            // first, at most 100.
            List<Session> sessionOffline = Session.find(Session.class, "startedat != ? and facilityid = ? ", new String[]{"" , new Settings(context).getFacilityId()}, null, "createdat DESC", String.valueOf(100));

            try {
                Api api = ServiceGenerator.getClient().create(Api.class);
                // Updates are requested for the logged-in user held in Settings, and execute()
                // runs the call on this background thread.
                Response<SessionsResponse> resp =  api.getSessionsUpdates(new Settings(context).getLoggedInUserId()).execute();
                sessionsResponse = resp.body();


                // A null body lands in the catch block; a null list counts as no updates.
                L.d("SESS:: found " + (sessionsResponse.sessions == null ? 0 : sessionsResponse.sessions.size()) + " as updates online");

                //Update the list of sessions locally

                if (sessionsResponse.sessions != null && !sessionsResponse.sessions.isEmpty()) {
                    // Only a non-empty update list is handed to GateWay, while the sync time below
                    // is stored either way.
                    gateWay.confirmUpDates(sessionsResponse.sessions);
                }

                // And set the sync time
                gateWay.updateSyncTime(sessionsResponse.sync_time);

                // The list shown comes from the local store, not from the server body: started
                // sessions with status SESSION_ON at this facility, newest first, capped at 100.
                sessionsResponse.sessions = Session.find(Session.class,
                        "startedat != ? and status = ? and facilityid = ? ",
                        new String[]{"" , String.valueOf(Session.SESSION_ON) , new Settings(context).getFacilityId()}, null, "createdat DESC", String.valueOf(100));

                L.d("SESS:: found " + sessionOffline.size() + " sessions offline");

                // When the home activity was opened for partographs, the list widens to every
                // started session, whatever its status.
                if(context instanceof ActivityHome && ((ActivityHome) context).caller.equals(Constants.PARTOGRAPHS)){
                    L.d("SESS:: fetching all available sessions offline");
                    sessionsResponse.sessions = sessionOffline;
                }

            } catch (Exception e) {
                L.d("SESS:: ERROR " + e.getMessage());
                e.printStackTrace();
                publishProgress(e.getMessage());
                // The fallback repeats the local queries of the success path, so the list still
                // fills offline, but it marks the result as unsuccessful.
                sessionsResponse = new SessionsResponse();
                sessionsResponse.sessions = Session.find(Session.class,
                        "startedat != ? and status = ? and facilityid = ? ",
                        new String[]{"" , String.valueOf(Session.SESSION_ON) , new Settings(context).getFacilityId()}, null, "createdat DESC", String.valueOf(100));

                if(context instanceof ActivityHome && ((ActivityHome) context).caller.equals(Constants.PARTOGRAPHS)){
                    L.d("SESS:: while showing partographs");
                    sessionsResponse.sessions = sessionOffline;


                }



                sessionsResponse.success = false;
                sessionsResponse.message = "Could not fetch from server";
            }

            return sessionsResponse;
        }

        @Override
        protected void onPostExecute(SessionsResponse activePatientsReponse) {
            super.onPostExecute(activePatientsReponse);

            progressDialog.dismiss();
            L.d(activePatientsReponse.message);
            // Replaces the list reference, and refreshListOfPatients then rebuilds the adapter so
            // that the new list is drawn.
            activePatients = activePatientsReponse.sessions;
            L.d("SESS:: on conclusion "  + activePatientsReponse.sessions.size() + " sessions");


            refreshListOfPatients();
            try {
                // The title gets the count in brackets, so 12 sessions give " (12)"; any failure
                // here is only logged.
                if(getContext() instanceof  ActivityHome){
                    String update = " ("+String.valueOf(activePatientsReponse.sessions.size())+")";
                    ((ActivityHome)getActivity()).updateTitle(update);
                }
            } catch (Exception e) {
                L.d("Something went wrong while updating title");
            }


        }
    }
}

/*
 * Shows a patient list for picking a client to admit, with a search field that opens already
 * expanded in the action bar. The list first holds patients stored on the device. Recent clients
 * fetched from the server for the configured facility then replace them, and each keystroke
 * narrows the list on the device with a case-insensitive substring match. Submitting the query
 * runs a server search in the background and swaps in a new adapter holding its results. The
 * shared state is mModels and patientAdapter: the recent-clients fetch replaces both, the server
 * search replaces only the adapter, and local filtering always reads mModels.
 */
package com.telvonor.muva.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.PatientAdapter;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;
import com.telvonor.muva.utils.UniversalMethods;
import com.telvonor.muva.utils.response_types.ClientsResponse;
import com.telvonor.muva.utils.response_types.SearchPatientResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchClient extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener{

    private RecyclerView patient_list;
    /**
     * Source list for local filtering, first loaded from device storage in initViews and later
     * replaced by a successful recent-clients response.
     */
    private List<Patient> mModels;
    private PatientAdapter patientAdapter;
    /**
     * Latest server search task, kept so onDestroy can cancel it; each submit overwrites it
     * without cancelling the one before.
     */
    private SearchPatients searchPatients;

    public static SearchClient newInstance() {
        Bundle args = new Bundle();
        SearchClient fragment = new SearchClient();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchClient() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and no search field appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_patient, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search_patient);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search client to Admit");
        // Expanding the item and un-iconifying the view opens the text field straight away instead
        // of showing only a search icon.
        searchItem.expandActionView();
        searchView.setIconified(false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {

        patient_list = (RecyclerView) view.findViewById(R.id.patient_list);
        patient_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Patients already stored on the device fill the list at once; getRecentClients below
        // replaces them when the server answers successfully.
        mModels = Patient.listAll(Patient.class);
        setUPatientsList();
        patientAdapter.animateTo(mModels);
        patient_list.scrollToPosition(0);
        getRecentClients();
    }

    private void setUPatientsList(){
        // Each call builds a fresh adapter over the current mModels, so it has to run again
        // whenever mModels is reassigned.
        patientAdapter = new PatientAdapter(getActivity(), mModels);
        patient_list.setAdapter(patientAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still running ends with the page, so its answer never reaches a detached
        // fragment.
        if (searchPatients != null) searchPatients.cancel(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchPatients = new SearchPatients();
        searchPatients.execute(query.trim());
        // Returning false leaves the SearchView to carry out its own default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing filters mModels, not the server search results that may be on screen, and the
        // outcome goes to whichever adapter is current.
        final List<Patient> filteredModelList = filter(mModels, newText);
        patientAdapter.animateTo(filteredModelList);
        patient_list.scrollToPosition(0);
        return false;
    }

    /**
     * Keeps patients in their original order when their searchable content contains the query,
     * ignoring case. Example: the query "Ann" becomes "ann" and keeps a patient whose content
     * lowercases to "mary annette"; an empty query keeps every patient, since every string
     * contains "".
     */
    private List<Patient> filter(List<Patient> models, String query) {
        query = query.toLowerCase();

        final List<Patient> filteredModelList = new ArrayList<>();
        for (Patient model : models) {
            final String word = model.getSearchableContent().toLowerCase();
            if (word.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private class SearchPatients extends AsyncTask<String, String, SearchPatientResponse>{
        @Override
        protected SearchPatientResponse doInBackground(String... params) {
            // Only the first argument is read; onQueryTextSubmit passes the trimmed query.
            String searchWord = params[0];
            Api apiObject = ServiceGenerator.getClient().create(Api.class);
            SearchPatientResponse searchPatientResponse;
            try {
                Call<SearchPatientResponse> call = apiObject.Search(searchWord);
                // This is a blocking call, which is allowed here because doInBackground runs off
                // the main thread.
                Response<SearchPatientResponse> response = call.execute();
                searchPatientResponse = response.body();
            }catch (Exception k){
                k.printStackTrace();
                // Any exception, from the network or from parsing, becomes a response with success
                // false that carries the exception's message, so onPostExecute still has a message
                // to pass on.
                searchPatientResponse = new SearchPatientResponse();
                searchPatientResponse.success = false;
                searchPatientResponse.message = k.getMessage();
            }

            return searchPatientResponse;
        }

        @Override
        protected void onPostExecute(SearchPatientResponse searchPatientResponse) {
            super.onPostExecute(searchPatientResponse);
            // An unsuccessful HTTP response has no body
            if(searchPatientResponse == null){
                L.t(getActivity(), "Something went wrong on the server");
                return;
            }
            // The server's message is passed on whether or not the search succeeded.
            L.t(getActivity(), searchPatientResponse.message);
            if(searchPatientResponse.success){
                // The results get an adapter of their own, and mModels keeps the list it had
                // before.
                patientAdapter = new PatientAdapter(getActivity(), searchPatientResponse.patients);
                patient_list.setAdapter(patientAdapter);
            }
        }
    }

    private void getRecentClients(){
        // The dialog is built here on the main thread, shown in onPreExecute and dismissed in
        // onPostExecute whatever the outcome.
        final MaterialDialog materialDialog = new UniversalMethods().showProgressDialog(getActivity(), "Loading", "Fetching recent clients");
        new AsyncTask<String, String, ClientsResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                materialDialog.show();
            }

            @Override
            protected ClientsResponse doInBackground(String... params) {

                Api api = ServiceGenerator.getClient().create(Api.class);
                ClientsResponse response;
                try {
                    // Recent clients are requested for the facility id stored in Settings.
                    Call<ClientsResponse> call = api.getRecentClients(new Settings(getActivity()).getFacilityId());
                    response = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new ClientsResponse(false, "Something went wrong", new ArrayList<Patient>());
                }
                return response;
            }

            @Override
            protected void onPostExecute(ClientsResponse clientsResponse) {
                super.onPostExecute(clientsResponse);
                materialDialog.dismiss();
                // A null body leaves the list unchanged, and so does the success-false response
                // built after an exception.
                if(clientsResponse != null){
                    if(clientsResponse.success){
                        mModels = clientsResponse.patients;
                        setUPatientsList();
                    }
                }

            }
        }.execute();
    }

}

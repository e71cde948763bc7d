/*
 * Shows a facility's pending transfers in a list, fetched from the server by a background task
 * each time the view is created. newInstance stores the facility id in the arguments, and onCreate
 * reads it back. initViews builds the progress dialog and an empty list with its adapter, then
 * starts TransfersGetters. The task shows the dialog and makes a blocking API call off the UI
 * thread. Back on the UI thread it hides the dialog, toasts the server message and, on success,
 * swaps in the returned list.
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
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.TransfersDataAdapter;
import com.telvonor.muva.models.Transfer;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.response_types.TransfersResponse;

import java.util.ArrayList;
import java.util.List;

public class Transfers extends Fragment {
    MaterialDialog progressDialog;
    List<Transfer> transfer;
    String facilityId;
    TransfersDataAdapter transfersDataAdapter;
    RecyclerView recyclerView;
    TransfersGetters transfersGetters;

    public Transfers() {
    }


    /**
     * The only shown way to set facility_id; a fragment built with the bare constructor has no
     * arguments, and onCreate would fail on getArguments().
     */
    public static Transfers newInstance(String facilityId) {
        Transfers fragment = new Transfers();
        Bundle args = new Bundle();
        args.putString("facility_id", facilityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facilityId = getArguments().getString("facility_id");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       View v = inflater.inflate(R.layout.transfers, container, false);
       return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    /**
     * The dialog must be built before execute, because onPreExecute shows progressDialog;
     * onDestroyView later relies on both the dialog and transfersGetters being set.
     */
    private void initViews(View view){
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title("Please Wait")
                .content("Fetching pending transfers")
                .progress(true, 0)
                .build();
        recyclerView = (RecyclerView) view.findViewById(R.id.transfers_list);
        transfer = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        transfersDataAdapter = new TransfersDataAdapter(getActivity(), transfer);
        recyclerView.setAdapter(transfersDataAdapter);
        transfersGetters = new TransfersGetters();
        transfersGetters.execute(facilityId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fetch and its dialog end with the view; the next view starts a new fetch.
        transfersGetters.cancel(true);
        progressDialog.dismiss();
    }

    /**
     * A fresh adapter is needed because onPostExecute reassigns transfer to a new list, while the
     * adapter made in initViews still holds the old empty one.
     */
    private void  refreshListTransfers(){

        recyclerView.setAdapter(new TransfersDataAdapter(getActivity(), transfer));
    }
    /**
     * Takes the facility id as its single parameter and yields the parsed response, which is null
     * when the call returns no body.
     */
    private class TransfersGetters extends AsyncTask<String, String, TransfersResponse>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected TransfersResponse doInBackground(String... params) {
            Api api = ServiceGenerator.getClient().create(Api.class);
            TransfersResponse transfersResponse = null;
            try {
                // Retrofit's execute() blocks, which is acceptable here because doInBackground
                // runs off the UI thread.
                transfersResponse = api.getTransfers(params[0]).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                L.d("TRANSFER:: " + e.getMessage());
                publishProgress(e.getMessage());
                // Any failure, whether network or parsing, becomes a response with success false,
                // so onPostExecute toasts its message instead of taking the null branch.
                transfersResponse = new TransfersResponse();
                transfersResponse.success = false;
                transfersResponse.message = "Something went wrong";
            }
            return transfersResponse;
        }

        @Override
        protected void onPostExecute(TransfersResponse transferResponse) {
            super.onPostExecute(transferResponse);
            progressDialog.dismiss();
            // A successful call can still yield a null body, for example on a non-2xx status, and
            // then a server error is shown.
            if (transferResponse != null) {
                L.t(getActivity(), transferResponse.message);
                if (transferResponse.success) {
                    // A success without a transfers array keeps the current list and still
                    // refreshes it.
                    if(transferResponse.transfers != null) transfer = transferResponse.transfers;
                    refreshListTransfers();

                }
            } else {
                L.t(getActivity(), "Something went wrong on the server");
            }
        }
    }

}

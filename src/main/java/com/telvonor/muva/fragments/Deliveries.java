/*
 * Shows a facility's deliveries fetched from the server. newInstance stores the facility id, and
 * onViewCreated builds an empty list and a dialog, then starts DeliveriesGetter with that id. The
 * task returns the server body or, on an exception, an unsuccessful response that carries only a
 * message. For a non-null response, onPostExecute shows the message, swaps in the sessions only on
 * success and puts the count in the activity title.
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
import com.telvonor.muva.adapters.DeliveriesDataAdapter;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.network.Api;
import com.telvonor.muva.network.ServiceGenerator;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.response_types.DeliveriesResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class Deliveries extends Fragment {


    /**
     * Reassigned on success, after which refreshListDeliveries builds a new adapter for it.
     */
    List<Session> deliveries ;
    String facilityId;
    RecyclerView recyclerView;
    DeliveriesDataAdapter deliveriesDataAdapter;
    MaterialDialog progressDialog;

    public static Deliveries newInstance(String facilityId){
        Bundle args = new Bundle();
        args.putString("facility_id", facilityId);
        Deliveries fragment = new Deliveries();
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
        return inflater.inflate(R.layout.deliveries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title("Loading...")
                .content("Please wait... Fetching deliveries")
                .progress(true, 0)
                .build();
        recyclerView = (RecyclerView) view.findViewById(R.id.deliveries_list);
        deliveries = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        deliveriesDataAdapter = new DeliveriesDataAdapter(getActivity(), deliveries);
        recyclerView.setAdapter(deliveriesDataAdapter);
        // The fetch starts as soon as the view exists.
        new DeliveriesGetter().execute(facilityId);
    }

    private void refreshListDeliveries(){
        recyclerView.setAdapter(new DeliveriesDataAdapter(getActivity(), deliveries));
    }


    private class DeliveriesGetter extends AsyncTask<String, String, DeliveriesResponse>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected DeliveriesResponse doInBackground(String... params) {

            DeliveriesResponse deliveriesResponse = null;
            Api api = ServiceGenerator.getClient().create(Api.class);
            try {
                // execute() blocks this background thread, and the facility id from newInstance is
                // the request's only input.
                Response<DeliveriesResponse> resp =  api.getDeliveries(params[0]).execute();
                deliveriesResponse = resp.body();
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
                // No local fallback here: the failure response carries a message but no sessions.
                deliveriesResponse = new DeliveriesResponse();
                deliveriesResponse.success = false;
                deliveriesResponse.message = "Sorry, could not connect to the server";
            }
            return deliveriesResponse;
        }

        @Override
        protected void onPostExecute(DeliveriesResponse deliveriesResponse) {
            super.onPostExecute(deliveriesResponse);
            progressDialog.dismiss();
            // A non-2xx response has a null body, which is reported as a server error.
            if (deliveriesResponse == null) {
                L.t(getActivity(), "Something went wrong on the server");
                return;
            }
            // The catch here absorbs a null sessions list on failure.
            try {
                L.t(getActivity(), deliveriesResponse.message);
                // Only a successful response replaces the list; otherwise the empty list from
                // initViews stays on screen.
                if(deliveriesResponse.success){
                    deliveries = deliveriesResponse.sessions;
                    refreshListDeliveries();
                }
                // The count goes in brackets, so 7 deliveries give " (7)".
                if(getContext() instanceof  ActivityHome){
                    String update = " ("+String.valueOf(deliveriesResponse.sessions.size())+")";
                    ((ActivityHome)getActivity()).updateTitle(update);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }
}

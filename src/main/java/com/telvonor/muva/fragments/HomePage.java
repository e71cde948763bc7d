/*
 * Shows the home menu of nine tiles and sends each tap to a screen hosted by ActivityHome. The
 * layout is inflated in onCreateView, then onViewCreated makes this fragment the click listener of
 * every tile, so all taps land in one onClick switch on the view id. Before most navigations the
 * fragment writes a Constants value into the host's shared caller field, which lets the single
 * ActiveClient page serve four different tiles. Each target page is then placed in the
 * R.id.all_buttons container with a title.
 */
package com.telvonor.muva.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.utils.Constants;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Settings;

public class HomePage extends Fragment implements View.OnClickListener {

    /**
     * Only the register tile is held as a plain View. The other eight are cast to ViewGroup in
     * initViews, so those ids must point at ViewGroup layouts or the cast fails.
     */
    View btnRegisterPatient;
    ViewGroup btnDeliveries;
    ViewGroup btnPatientTransfers;
    ViewGroup btnAdmitPatient;
    ViewGroup btnStartPartograph;
    ViewGroup btnSummary;
    ViewGroup btnPartographs;
    ViewGroup btnTransfers;
    ViewGroup btnActivePatients;

    public HomePage() {
    }

    /**
     * Returns a fresh instance with no arguments, since nothing in this fragment reads a bundle.
     */
    public static Fragment newInstance() {
        return new HomePage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs every stored Session when the fragment is created; the list itself is not kept.
        L.d("SESSION:: " + Session.listAll(Session.class).toString());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached each time a view is created, so a recreated view gets them again.
        initViews(view);
    }

    private void initViews(View view) {
        btnRegisterPatient = view.findViewById(R.id.register_patient);
        btnDeliveries = (ViewGroup) view.findViewById(R.id.deliveries);
        btnPatientTransfers = (ViewGroup) view.findViewById(R.id.patient_transfers);
        btnAdmitPatient = (ViewGroup) view.findViewById(R.id.admit_patient);
        btnStartPartograph = (ViewGroup) view.findViewById(R.id.start_partograph);
        btnSummary = (ViewGroup) view.findViewById(R.id.summary);
        btnPartographs = (ViewGroup) view.findViewById(R.id.partographs);
        btnTransfers = (ViewGroup) view.findViewById(R.id.transfers);
        btnActivePatients = (ViewGroup) view.findViewById(R.id.active_patient);
        // A tile left out of this list would never reach onClick and would stay inert.
        btnActivePatients.setOnClickListener(this);
        btnTransfers.setOnClickListener(this);

        btnRegisterPatient.setOnClickListener(this);
        btnDeliveries.setOnClickListener(this);
        btnPatientTransfers.setOnClickListener(this);
        btnAdmitPatient.setOnClickListener(this);
        btnStartPartograph.setOnClickListener(this);
        btnSummary.setOnClickListener(this);
        btnPartographs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Settings is built on every tap, so the facility id passed to the list pages is read at
        // click time.
        Settings settings = new Settings(getActivity());
        switch (v.getId()) {
            // Cases match the ids wired in initViews; an id with no case falls through the switch
            // and does nothing.
            case R.id.register_patient:
                registerClient();
                break;
            // Admit and deliveries do not write caller, so it keeps whatever value an earlier tap
            // set.
            case R.id.admit_patient:
                ((ActivityHome) getActivity()).gotoPage(SearchClient.class,
                        SearchClient.newInstance(), "Search Client", R.id.all_buttons);
                break;
            // Caller is set before gotoPage, so it already holds the new value when the page is
            // swapped in.
            case R.id.start_partograph:
                ((ActivityHome)getActivity()).caller = Constants.ADMITTED_PATIENTS;
                ((ActivityHome) getActivity()).gotoPage(AdmittedClients.class,
                        AdmittedClients.newInstance(settings.getFacilityId()), "Admitted Clients", R.id.all_buttons);
                break;
            case R.id.active_patient:
                ((ActivityHome)getActivity()).caller = Constants.ACTIVE_PATIENTS;
                ((ActivityHome) getActivity()).gotoPage(ActiveClient.class,
                        ActiveClient.newInstance(settings.getFacilityId()), "Active Clients", R.id.all_buttons);
                break;
            // This opens the same ActiveClient page, with the same title, as active_patient. Only
            // the caller value differs, so that page must tell the two apart by it.
            case R.id.patient_transfers:
                ((ActivityHome)getActivity()).caller = Constants.PATIENT_TRANSFERS;
                ((ActivityHome) getActivity()).gotoPage(ActiveClient.class,
                        ActiveClient.newInstance(settings.getFacilityId()), "Active Clients", R.id.all_buttons);
                break;
            case R.id.deliveries:
                ((ActivityHome) getActivity()).gotoPage(Deliveries.class,
                        Deliveries.newInstance(settings.getFacilityId()), "Deliveries", R.id.all_buttons);
                break;
            // Summary also reuses ActiveClient under the Active Clients title. Partographs below
            // reuses it again, but with its own title.
            case R.id.summary:
                ((ActivityHome)getActivity()).caller = Constants.SUMMARY_OF_LABOUR;
                ((ActivityHome) getActivity()).gotoPage(ActiveClient.class,
                        ActiveClient.newInstance(settings.getFacilityId()), "Active Clients", R.id.all_buttons);
                break;
            case R.id.partographs:
                ((ActivityHome)getActivity()).caller = Constants.PARTOGRAPHS;
                ((ActivityHome) getActivity()).gotoPage(ActiveClient.class,
                        ActiveClient.newInstance(settings.getFacilityId()), "Partographs", R.id.all_buttons);
                break;
            // This is the one branch whose title comes from a string resource rather than a
            // literal.
            case R.id.transfers:
                ((ActivityHome)getActivity()).caller = Constants.TRANSFERS;
                ((ActivityHome) getActivity()).gotoPage(Transfers.class,
                        Transfers.newInstance(settings.getFacilityId()), getResources().getString(R.string.pending_transfers), R.id.all_buttons);
                break;
        }

    }


    private void registerClient() {
        // This branch checks the host type before casting. The other branches cast straight away,
        // so they require the fragment to be hosted by ActivityHome.
        if (getActivity() instanceof ActivityHome) {
            ((ActivityHome) getActivity()).gotoPage(RegisterClient.class, RegisterClient.newInstance(), "Register Client", R.id.all_buttons);
        }
    }
}

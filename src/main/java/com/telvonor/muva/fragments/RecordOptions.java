/*
 * Shows the recording menu for one session: a patient summary header above a three-column grid of
 * nine chart options. onCreate first checks the host ActivityHome's currentActiveSessionId and
 * clientSummary, then the stored Session for the passed id. It sends the user back to HomePage
 * when the host fields are missing or the session has not started. initViews renders the summary
 * passed to newInstance and hands the option list and session id to OptionsAdapter, which fills
 * the grid.
 */
package com.telvonor.muva.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.OptionsAdapter;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.utils.Graphs;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.Option;

import java.util.ArrayList;
import java.util.List;

public class RecordOptions extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; the two sides must use the
     * same keys.
     */
    private static final String PATIENT_SUMMARY = "patient_summary";
    private static final String SESSION_ID = "session_id";
    TextView patientData;
    String sessionId;
    String patientSummary;

    RecyclerView recyclerView;
    OptionsAdapter adapter;

    public static RecordOptions newInstance(String session_id, String patientDetails) {
        Bundle args = new Bundle();
        args.putString(SESSION_ID, session_id);
        args.putString(PATIENT_SUMMARY, patientDetails);
        RecordOptions fragment = new RecordOptions();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getArguments().getString(SESSION_ID);
        // Sessions are queried by the id from the arguments, while the guard below tests the
        // host's own fields, so both sources must be ready for the menu to proceed.
        List<Session> sessions = Session.find(Session.class, "sessionid = ?", sessionId);
        // If either host field is null, the else branch shows a message and returns to HomePage.
        if(((ActivityHome)getActivity()).currentActiveSessionId != null && ((ActivityHome)getActivity()).clientSummary != null) {
            if(sessions.size() > 0) {
                // A found session with a null start time counts as not started, and the user is
                // sent to HomePage instead of the options.
                if(sessions.get(0).getStartedAt() == null) {
                    L.t(getContext(), "Session has not yet started");
                    ((ActivityHome) getContext()).gotoPage(HomePage.class, HomePage.newInstance(), "STC Digital Partograph", R.id.all_buttons);
                }
            }
            else if(sessions.size() == 0) {
                // No local row exists yet for this id, so the user is told to wait.
                L.t(getContext(), "Please wait as data is being fetched");
                this.onDestroy();
            }
        } else {
            L.t(getActivity(), "Going back to home");
            ((ActivityHome)getActivity()).gotoPage(HomePage.class, HomePage.newInstance(), "STC Digital Partograph", R.id.all_buttons);
            this.onDestroy();
        }
        // Read whatever the checks above decided. If it is null, the string concatenation in
        // initViews renders it as the text null.
        patientSummary = getArguments().getString(PATIENT_SUMMARY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.record_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        //Patient details
        String patient = patientSummary + "<b>" + getActivity().getResources().getString(R.string.record_options_instruction) + "</b>";
        // The summary is treated as HTML. The instruction is appended in bold and the whole string
        // goes through Html.fromHtml.
        patientData = (TextView) view.findViewById(R.id.patient_Data);
        patientData.setText(Html.fromHtml(patient));

        //Options
        recyclerView = (RecyclerView) view.findViewById(R.id.options_list);

        // Each Option pairs a Graphs key with a label, an icon and two colour resources; every
        // option here uses the same colour pair.
        Option option1 = new Option(Graphs.FHR, "Fetal Heart Rate", R.drawable.p_fhr, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option2 = new Option(Graphs.CD_DOTH, "Cervical dilation and Descent of the head", R.drawable.p_dilatation, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option3 = new Option(Graphs.CONTRACTIONS, "Contractions", R.drawable.p_contractions, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option4 = new Option(Graphs.PULSE_BP, "Pulse and Blood pressures", R.drawable.p_pulse, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option5 = new Option(Graphs.TEMP, "Temperature", R.drawable.p_temp, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option6 = new Option(Graphs.LIQ_MOULDING, "Liquor And Moulding", R.drawable.p_moulding, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option8 = new Option(Graphs.URINE, "Urine", R.drawable.p_urine, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option11 = new Option(Graphs.OXY_DROPS, "Oxytocin And Drops", R.drawable.p_drops, R.color.colorPrimary, R.color.colorPrimaryDark);
        Option option9 = new Option(Graphs.DRUGS_GIVEN, "Drugs given", R.drawable.p_drug, R.color.colorPrimary, R.color.colorPrimaryDark);

        List<Option> options = new ArrayList<>();
        // Grid order follows argument order: option8, then option11, then option9, so Drugs given
        // comes last. Nine options in three columns fill three rows.
        options = addAll(options, option1, option2, option3, option4, option5, option6, option8, option11, option9);

        adapter = new OptionsAdapter(getActivity(), options, sessionId);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends in argument order and returns the same list it was given, not a new one.
     */
    private List<Option> addAll(List<Option> objectList, Option... objects) {
        for (Option object : objects) {
            objectList.add(object);
        }
        return objectList;
    }
}

/*
 * Shows a read-only summary for one session. newInstance stores the session id in the arguments
 * and onCreate reads it back. initViews then looks up the matching Session row and renders its
 * pre-complete summary as HTML.
 */
package com.telvonor.muva.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvonor.muva.R;
import com.telvonor.muva.models.Session;

public class Partographs extends Fragment {

    private static final String SESSION_ID = "session_id";
    private String sessionId;
    public Partographs() {
    }

    public static Partographs newInstance(String sessionId) {
        Bundle args = new Bundle();

        Partographs fragment = new Partographs();
        args.putString(SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; if the fragment is built through the bare
        // constructor, getArguments() returns null here.
        sessionId = getArguments().getString(SESSION_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partograph, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        TextView clientSummary = (TextView) view.findViewById(R.id.client_summary);
        try {
            // Takes the first row whose sessionid matches. With no match, get(0) throws, the catch
            // below prints the trace, and the text view keeps its layout text.
            Session session = Session.find(Session.class, "sessionid = ?", sessionId).get(0);
            clientSummary.setText(Html.fromHtml(session.getPreCompleteSessionSummary()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

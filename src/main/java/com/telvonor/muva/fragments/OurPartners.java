/*
 * Shows a partners page of three images, and each one opens a fixed web address in whichever app
 * handles a view intent. The layout is inflated in onCreateView. onViewCreated then binds the
 * three image views and gives each a listener that calls its matching goTo method. The three goTo
 * methods follow one pattern and differ only in the address they open.
 */
package com.telvonor.muva.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvonor.muva.R;
import com.telvonor.muva.utils.L;

public class OurPartners extends Fragment {



    ImageView ukaid;
    ImageView savethechildren;
    ImageView muva;


    /**
     * Attaches an empty argument bundle, which no code here reads.
     */
    public static OurPartners newInstance() {
        Bundle args = new Bundle();

        OurPartners fragment = new OurPartners();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.our_partners, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ukaid = (ImageView) view.findViewById(R.id.ukaid);
        savethechildren = (ImageView) view.findViewById(R.id.savethechildren);
        muva = (ImageView) view.findViewById(R.id.muva);

        // Each listener only forwards to its goTo method, so each image's address lives in one
        // place.
        ukaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUkaid();
            }
        });

        savethechildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSaveTheChildren();
            }
        });

        muva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMuva();
            }
        });

    }


    /**
     * When no app handles ACTION_VIEW, the catch tells the user instead of opening the page.
     */
    public void goToUkaid() {
        String url = "https://www.gov.uk/";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With this flag the target activity is started as a new task rather than stacked in this
        // app's task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            L.t(getActivity(), "No app found to open " + url);
        }
    }

    /**
     * Same flow as goToUkaid with another address: it builds a view intent and tries to start it,
     * and if no activity matches it passes a message naming the address to L.t.
     */
    public void goToMuva() {
        String url = "https://www.health-partner.example";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            L.t(getActivity(), "No app found to open " + url);
        }
    }

    /**
     * Same flow again. The catch covers only ActivityNotFoundException, so any other exception
     * from startActivity still propagates.
     */
    public void goToSaveTheChildren() {
        String url = "http://www.charity-partner.example/";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            L.t(getActivity(), "No app found to open " + url);
        }
    }
}

/*
 * Shows the Notification rows stored through Sugar in a vertical list. The fragment is built with
 * newInstance, which puts the user id into its arguments, and onCreate reads that id back. Once
 * the view exists, initViews loads the rows and hands them to NotificationAdapter.
 */
package com.telvonor.muva.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonor.muva.R;
import com.telvonor.muva.adapters.NotificationAdapter;
import com.telvonor.muva.models.Notification;

import java.util.List;

/**
 * Lists the notifications stored on this device; nothing is fetched here.
 */
public class Notifications extends Fragment {
    List<Notification> notifications;
    String userId;
    RecyclerView recyclerView;

    public static Notifications newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        Notifications fragment = new Notifications();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the arguments set by newInstance. A fragment made with the bare constructor has null
     * arguments, so reading the user id would throw a NullPointerException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in newInstance.
        userId = getArguments().getString("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.notifications_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The rows are read again each time the view is created. A notification stored while the
        // view is gone appears when the view is next built, but the list is not reloaded while it
        // is shown.
        notifications = Notification.listAll(Notification.class);
        recyclerView.setAdapter(new NotificationAdapter(getActivity(), notifications));
    }
}

/*
 * Caches the views of one delivery row in a RecyclerView list so an adapter can fill them on each
 * bind without looking them up again.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvonor.muva.R;

/**
 * Delivery data holder
 */
public class DeliveryDataHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.patient_name) public TextView PatientName;
    @BindView(R.id.patient_age) public TextView PatientAge;
    @BindView(R.id.analysis) public TextView Analysis;
    @BindView(R.id.delivery_notes) public ImageView DeliveryNotes;
    @BindView(R.id.started_at) public TextView StartedAt;
    @BindView(R.id.view_summary) public Button ViewSummary;

    public DeliveryDataHolder(View itemView) {
        super(itemView);

        // Fills every @BindView field from itemView when the holder is built, so a missing or
        // wrongly typed view fails here rather than in the adapter.
        ButterKnife.bind(this, itemView);
    }
}

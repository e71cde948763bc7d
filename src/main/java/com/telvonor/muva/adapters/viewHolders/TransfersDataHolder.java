/*
 * Caches the views of one transfer row, patient name, request time, requester and destination
 * facility text, a notes image and a button, so an adapter can fill them per item.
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
 * Transfer data holder
 */
public class TransfersDataHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.patient_name) public TextView PatientName;
    @BindView(R.id.requested_at) public TextView requestedAt;
    @BindView(R.id.requested_by) public TextView requestedBy;
    @BindView(R.id.transfer_notes) public ImageView transferNotes;
    @BindView(R.id.facility_to) public TextView facilityTo;
    /**
     * Bound from the transfer id though named btnApprove.
     */
    @BindView(R.id.transfer) public Button btnApprove;

    public TransfersDataHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

}

/*
 * Caches the views of one active-patient row: name, age, gravida, para and start-time text, two
 * images for timeline and notes, and the enclosing ViewGroup, so an adapter can fill them per
 * item.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvonor.muva.R;

public class PatientDataViewHolder  extends RecyclerView.ViewHolder {

    /**
     * Bound from client_time_line though named PatientTimeLine; the same client_ prefix holds for
     * PatientNotes.
     */
    @BindView(R.id.client_time_line) public ImageView PatientTimeLine;
    @BindView(R.id.client_notes) public ImageView PatientNotes;
    @BindView(R.id.patient_name) public TextView PatientName;
    @BindView(R.id.patient_age) public TextView PatientAge;
    @BindView(R.id.gravida_patient) public TextView Gravida;
    @BindView(R.id.para_patient) public TextView Para;
    @BindView(R.id.started_at) public TextView StartedAt;
    @BindView(R.id.single_active_patient) public ViewGroup SingleActivePatient;

    public PatientDataViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

}

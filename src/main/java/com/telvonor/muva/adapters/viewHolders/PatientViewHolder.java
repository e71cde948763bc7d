/*
 * Caches the views of one patient list row, a ViewGroup container, three text views for names, id
 * number and age, and two images for status and info, so an adapter can fill them per item.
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

public class PatientViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.single_patient) public ViewGroup SinglePatient;
    @BindView(R.id.names) public TextView Names;
    @BindView(R.id.id_number) public TextView IdNumber;
    @BindView(R.id.age_) public TextView Age;
    @BindView(R.id.client_status) public ImageView ClientStatus;
    @BindView(R.id.info) public ImageView Info;

    public PatientViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

}

/*
 * Caches the views of one schedule row, four text views for reading type, due time, bed number and
 * patient name, plus a dismiss image, so an adapter can fill them per item.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvonor.muva.R;

public class SchedulesViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.reading_type_sch) public TextView ReadingType;
    @BindView(R.id.time_to_be_taken_sch) public TextView TimeToBeTaken;
    @BindView(R.id.bed_number_sch) public TextView BedNumber;
    @BindView(R.id.patient_name_sch) public TextView PatientName;
    @BindView(R.id.dismiss_schedule_sch) public ImageView DismissSchedule;

    public SchedulesViewHolder(View itemView) {
        super(itemView);

        // A binding failure surfaces as an exception from this constructor.
        ButterKnife.bind(this, itemView);
    }

}

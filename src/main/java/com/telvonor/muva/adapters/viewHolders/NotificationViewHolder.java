/*
 * Caches the views of one notification row, a LinearLayout container and four TextViews, so an
 * adapter can fill them per item without repeated lookups.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvonor.muva.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.single_notification) public LinearLayout SingleNotification;
    @BindView(R.id.alert_message_notif) public TextView AlertMessage;
    @BindView(R.id.patient_name_notif) public TextView PatientName;
    @BindView(R.id.previous_notes_notif) public TextView PreviousNotes;
    @BindView(R.id.alert_time_notif) public TextView AlertTime;

    public NotificationViewHolder(View itemView) {
        super(itemView);

        // A view missing from itemView makes this constructor throw.
        ButterKnife.bind(this, itemView);
    }

}

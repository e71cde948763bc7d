/*
 * Binds Notification objects into single_notification rows showing the message, alert time,
 * patient name and earlier notes. Tapping a row asks ActivityHome to open the partograph for that
 * notification's session.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.viewHolders.NotificationViewHolder;
import com.telvonor.muva.models.Notification;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private List<Notification> notifications;
    private Context context;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        final Notification currentNotification = notifications.get(position);

        // Any exception while filling the texts is printed and the remaining texts are skipped,
        // but the click listener below is still attached.
        try {
            holder.AlertMessage.setText(currentNotification.message);
            // getHumanReadableString is called twice on the same alert time, and element 1 is
            // shown before element 0 with a space between them.
            holder.AlertTime.setText(UniversalMethods.getHumanReadableString(currentNotification.alert_time)[1] + " " + UniversalMethods.getHumanReadableString(currentNotification.alert_time)[0]);
            holder.PatientName.setText(currentNotification.getPatientName());
            holder.PreviousNotes.setText(currentNotification.getNotes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter's context must be an ActivityHome, or the cast fails when the row is tapped.
        holder.SingleNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityHome) context).gotoPartograph(currentNotification.getSession_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}

/*
 * Binds a list of Session objects to single_delivery rows. Each row shows the patient's name and
 * age, the admission time rendered as HTML and the analysis text, with buttons for notes and the
 * labour summary. The list is kept by reference, so getItemCount follows its current size.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonor.muva.R;
import com.telvonor.muva.adapters.viewHolders.DeliveryDataHolder;
import com.telvonor.muva.models.Session;
import com.telvonor.muva.utils.L;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.List;

public class DeliveriesDataAdapter extends RecyclerView.Adapter<DeliveryDataHolder> {
    Context context;
    List<Session> deliveries;
    /**
     * One helper instance is shared by every row for showing the notes and summary dialogs.
     */
    private UniversalMethods universalMethods;

    public DeliveriesDataAdapter(Context context, List<Session> deliveries) {
        this.context = context;
        this.deliveries = deliveries;
        universalMethods = new UniversalMethods();
    }

    @Override
    public DeliveryDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_delivery, parent, false);
        return new DeliveryDataHolder(view);
    }

    @Override
    public void onBindViewHolder(DeliveryDataHolder holder, int position) {
        final Session currentSession = deliveries.get(position);

        holder.PatientName.setText(currentSession.getFullPatientName());
        // Age is set only when the full name is not the string "0"; otherwise the age view is left
        // as it was.
        if (!currentSession.getFullPatientName().equals(String.valueOf(0))) {
            holder.PatientAge.setText(currentSession.getPatientAge());
        }
        // The admission time is parsed as HTML, so any markup in it is rendered rather than shown
        // as text.
        holder.StartedAt.setText(Html.fromHtml(currentSession.getAdmittedAt()));
        holder.Analysis.setText(currentSession.analysis);

        // A summary_status of 2 hides the summary button and any other value shows it. Both
        // branches are needed because holders are recycled between sessions.
        if (currentSession.summary_status == 2) {
            holder.ViewSummary.setVisibility(View.GONE);
        } else {
            holder.ViewSummary.setVisibility(View.VISIBLE);
        }

        holder.DeliveryNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty notes show a toast instead of opening the notes dialog.
                if(!currentSession.notes.isEmpty())
                    universalMethods.showNotes(currentSession.notes, context);
                else
                    L.t(context,"No notes available for this delivery");
            }
        });

        holder.ViewSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               universalMethods.showSummaryOfLabour(currentSession.labour_summary,context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }
}

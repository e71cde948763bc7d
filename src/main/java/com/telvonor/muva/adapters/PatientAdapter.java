/*
 * Shows patients in a RecyclerView and keeps the shown list in step with new data. animateTo
 * brings patientList, the list handed to the constructor, to match a new list in three passes
 * (removals, then additions, then moves). Each pass changes the list in place and fires a notify
 * call for each step, so the RecyclerView animates single rows instead of redrawing them all.
 * Binding fills the name, id number and age, and a row tap opens the admission page. An info icon
 * and a status icon appear only when the patient has info or a non-zero status. The context must
 * be an ActivityHome, as the row tap casts it.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonor.muva.ActivityHome;
import com.telvonor.muva.R;
import com.telvonor.muva.adapters.viewHolders.PatientViewHolder;
import com.telvonor.muva.fragments.AdmitClient;
import com.telvonor.muva.models.Patient;
import com.telvonor.muva.utils.L;

import java.util.List;

public class PatientAdapter extends RecyclerView.Adapter<PatientViewHolder> {
    Context context;
    List<Patient> patientList;


    public PatientAdapter(Context context, List<Patient> patients) {
        this.context = context;
        patientList = patients;
    }

    /**
     * For animations
     */
    public void animateTo(List<Patient> models) {
        // The order matters: removals run first so that additions insert at indexes counted on a
        // list that holds only kept patients, and moves run last to fix the order of what remains.
        // Patients are matched with contains and indexOf, so by Patient's equals.
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Patient> newPatients) {
        // Walks from the end so a removal does not shift rows still to be checked; for current [A,
        // B, C] and new [B], C at 2 and then A at 0 are removed, leaving [B].
        for (int i = patientList.size() - 1; i >= 0; i--) {
            final Patient model = patientList.get(i);
            if (!newPatients.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Patient> newPatients) {
        // Inserts each new patient at the index it has in the new list; for current [B] and new
        // [A, B, C], A goes in at 0, B is kept and C goes in at 2.
        for (int i = 0, count = newPatients.size(); i < count; i++) {
            final Patient model = newPatients.get(i);
            if (!patientList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Patient> newPatients) {
        // For current [B, A] and new [A, B], toPosition 1 finds B at 0 and moves it to 1, giving
        // [A, B]; at toPosition 0, A is already in place and nothing moves.
        for (int toPosition = newPatients.size() - 1; toPosition >= 0; toPosition--) {
            final Patient model = newPatients.get(toPosition);
            final int fromPosition = patientList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private Patient removeItem(int position) {
        final Patient model = patientList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, Patient model) {
        patientList.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Patient model = patientList.remove(fromPosition);
        patientList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }




    @Override
    public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_patient,parent,false);
        return new PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientViewHolder holder, int position) {
        final Patient currentPatient = patientList.get(position);
        holder.Names.setText(currentPatient.getOtherNames() +" "+ currentPatient.getSurname());
        holder.IdNumber.setText(currentPatient.getIdNumber());
        holder.Age.setText(currentPatient.getAge());

        holder.SinglePatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityHome)context).gotoPage(AdmitClient.class, AdmitClient.newInstance(currentPatient.getPatient_id()),
                        "Admit Client  - "+currentPatient.getFullName(), R.id.admit_client_half );
            }
        });

        // A row bound before to a patient with info keeps its Info listener; rows are recycled, so
        // the icon is shown again for a patient with info.
        if (!currentPatient.getInfo().isEmpty())
        {
            holder.Info.setVisibility(View.VISIBLE);
            holder.Info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.t(context, "Client info is available");
                }
            });
        }else {
            holder.Info.setVisibility(View.GONE);
        }

        // Status 0 hides the icon; values 1 to 5 each set a drawable, with 2 and 5 sharing the
        // same one.
        if (currentPatient.getStatus() != 0){
            holder.ClientStatus.setVisibility(View.VISIBLE);
            switch (currentPatient.getStatus()){
                case 1: holder.ClientStatus.setImageResource(R.drawable.status_green);
                    break;
                case 2: holder.ClientStatus.setImageResource(R.drawable.status_red);
                    break;
                case 3: holder.ClientStatus.setImageResource(R.drawable.status_transfer);
                    break;
                case 4: holder.ClientStatus.setImageResource(R.drawable.status_orange);
                    break;
                case 5: holder.ClientStatus.setImageResource(R.drawable.status_red);
                    break;
            }
        }else {
            holder.ClientStatus.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return patientList.size();
    }
}

/*
 * Turns a list of Note objects into rows of the single_note layout, one row per list element,
 * showing the body, the reading type and a formatted time. The notes field holds the caller's own
 * list, not a copy, so a change made to it by the caller shows up once the RecyclerView is told to
 * refresh.
 */
package com.telvonor.muva.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonor.muva.R;
import com.telvonor.muva.adapters.viewHolders.NoteViewHolder;
import com.telvonor.muva.models.Note;
import com.telvonor.muva.utils.UniversalMethods;

import java.util.List;

/**
 * Lists the notes of a session with the reading type and the time each was taken.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteViewHolder> {
    private List<Note> notes;
    private Context context;

    public NoteAdapter(List<Note> notes, Context context) {
        this.notes = notes;
        this.context = context;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_note, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        Note currentNote = notes.get(position);

        holder.NoteBody.setText(currentNote.getNoteBody());
        holder.ReadingType.setText(currentNote.getReadingType());
        // Both parts come from the same getHumanReadableString result, with element 1 printed
        // before element 0. The drawer header checked in AccountTest uses the same order.
        holder.TakenAt.setText(UniversalMethods.getHumanReadableString(currentNote.getTaken_at())[1] + " " + UniversalMethods.getHumanReadableString(currentNote.getTaken_at())[0]);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }
}

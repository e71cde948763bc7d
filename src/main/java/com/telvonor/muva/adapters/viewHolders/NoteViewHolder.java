/*
 * Caches the body, reading-type and taken-at text views of one note row so a RecyclerView adapter
 * can set their text on each bind.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvonor.muva.R;

public class NoteViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.note_body) public TextView NoteBody;
    @BindView(R.id.note_reading_type) public TextView ReadingType;
    @BindView(R.id.note_taken_at) public TextView TakenAt;

    public NoteViewHolder(View itemView) {
        super(itemView);

        // Runs once per holder; recycled rows reuse these references.
        ButterKnife.bind(this, itemView);
    }

}

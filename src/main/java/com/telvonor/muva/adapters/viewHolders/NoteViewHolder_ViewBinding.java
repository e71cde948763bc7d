/*
 * Fills and later clears the three TextView fields of a NoteViewHolder. The constructor runs on
 * the UI thread and resolves each id inside the row view; unbind reverses it.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvonor.muva.R;

public class NoteViewHolder_ViewBinding<T extends NoteViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NoteViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws IllegalStateException naming 'NoteBody' if the row has no TextView with this id.
    target.NoteBody = Utils.findRequiredViewAsType(source, R.id.note_body, "field 'NoteBody'", TextView.class);
    target.ReadingType = Utils.findRequiredViewAsType(source, R.id.note_reading_type, "field 'ReadingType'", TextView.class);
    target.TakenAt = Utils.findRequiredViewAsType(source, R.id.note_taken_at, "field 'TakenAt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against clearing the same binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.NoteBody = null;
    target.ReadingType = null;
    target.TakenAt = null;

    this.target = null;
  }
}

/*
 * Sets the eight view fields of a PatientDataViewHolder from one row view and clears them on
 * unbind. Lookups run in a different order from the field declarations, which does not matter
 * since each is independent; a missing id throws at the first absent view and leaves the later
 * fields unset.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvonor.muva.R;

public class PatientDataViewHolder_ViewBinding<T extends PatientDataViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PatientDataViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.PatientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'PatientName'", TextView.class);
    // PatientNotes and PatientTimeLine come from client_notes and client_time_line, so layouts
    // must use those ids.
    target.PatientNotes = Utils.findRequiredViewAsType(source, R.id.client_notes, "field 'PatientNotes'", ImageView.class);
    target.PatientTimeLine = Utils.findRequiredViewAsType(source, R.id.client_time_line, "field 'PatientTimeLine'", ImageView.class);
    target.PatientAge = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'PatientAge'", TextView.class);
    target.Gravida = Utils.findRequiredViewAsType(source, R.id.gravida_patient, "field 'Gravida'", TextView.class);
    target.Para = Utils.findRequiredViewAsType(source, R.id.para_patient, "field 'Para'", TextView.class);
    target.StartedAt = Utils.findRequiredViewAsType(source, R.id.started_at, "field 'StartedAt'", TextView.class);
    // The ViewGroup type lets the container be any layout class.
    target.SingleActivePatient = Utils.findRequiredViewAsType(source, R.id.single_active_patient, "field 'SingleActivePatient'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.PatientName = null;
    target.PatientNotes = null;
    target.PatientTimeLine = null;
    target.PatientAge = null;
    target.Gravida = null;
    target.Para = null;
    target.StartedAt = null;
    target.SingleActivePatient = null;

    this.target = null;
  }
}

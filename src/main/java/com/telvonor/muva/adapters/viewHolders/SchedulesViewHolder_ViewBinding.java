/*
 * Fills the five view fields of a SchedulesViewHolder from one row's view tree and clears them on
 * unbind. All ids carry an _sch suffix, and each lookup checks both presence and type, so a layout
 * change that drops or retypes one of these views fails when the holder is built rather than at
 * bind time.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvonor.muva.R;

public class SchedulesViewHolder_ViewBinding<T extends SchedulesViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SchedulesViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ReadingType = Utils.findRequiredViewAsType(source, R.id.reading_type_sch, "field 'ReadingType'", TextView.class);
    target.TimeToBeTaken = Utils.findRequiredViewAsType(source, R.id.time_to_be_taken_sch, "field 'TimeToBeTaken'", TextView.class);
    target.BedNumber = Utils.findRequiredViewAsType(source, R.id.bed_number_sch, "field 'BedNumber'", TextView.class);
    target.PatientName = Utils.findRequiredViewAsType(source, R.id.patient_name_sch, "field 'PatientName'", TextView.class);
    // DismissSchedule must be an ImageView or subclass under dismiss_schedule_sch.
    target.DismissSchedule = Utils.findRequiredViewAsType(source, R.id.dismiss_schedule_sch, "field 'DismissSchedule'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ReadingType = null;
    target.TimeToBeTaken = null;
    target.BedNumber = null;
    target.PatientName = null;
    target.DismissSchedule = null;

    this.target = null;
  }
}

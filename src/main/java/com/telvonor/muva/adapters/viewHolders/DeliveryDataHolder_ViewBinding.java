/*
 * Sets and later clears the six view fields of a DeliveryDataHolder. The constructor fills each
 * field by id from the row's view tree; unbind nulls them and drops the target, so each binding
 * can be cleared only once.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvonor.muva.R;

public class DeliveryDataHolder_ViewBinding<T extends DeliveryDataHolder> implements Unbinder {
  protected T target;

  @UiThread
  public DeliveryDataHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Lookups search only inside source; the quoted field name goes into the IllegalStateException
    // thrown when a view is absent or of the wrong type.
    target.PatientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'PatientName'", TextView.class);
    target.PatientAge = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'PatientAge'", TextView.class);
    target.Analysis = Utils.findRequiredViewAsType(source, R.id.analysis, "field 'Analysis'", TextView.class);
    target.DeliveryNotes = Utils.findRequiredViewAsType(source, R.id.delivery_notes, "field 'DeliveryNotes'", ImageView.class);
    target.StartedAt = Utils.findRequiredViewAsType(source, R.id.started_at, "field 'StartedAt'", TextView.class);
    target.ViewSummary = Utils.findRequiredViewAsType(source, R.id.view_summary, "field 'ViewSummary'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.PatientName = null;
    target.PatientAge = null;
    target.Analysis = null;
    target.DeliveryNotes = null;
    target.StartedAt = null;
    target.ViewSummary = null;

    this.target = null;
  }
}

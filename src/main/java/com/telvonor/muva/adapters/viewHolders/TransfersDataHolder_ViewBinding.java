/*
 * Sets the six view fields of a TransfersDataHolder from one row view and, on unbind, nulls them
 * and drops the holder so a second unbind throws.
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

public class TransfersDataHolder_ViewBinding<T extends TransfersDataHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TransfersDataHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The same patient_name id is bound by other holders; since the search stays inside source,
    // each row resolves its own view.
    target.PatientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'PatientName'", TextView.class);
    // btnApprove is bound to the transfer id and cast to Button; a non-Button view there throws
    // IllegalStateException.
    target.btnApprove = Utils.findRequiredViewAsType(source, R.id.transfer, "field 'btnApprove'", Button.class);
    target.requestedAt = Utils.findRequiredViewAsType(source, R.id.requested_at, "field 'requestedAt'", TextView.class);
    target.requestedBy = Utils.findRequiredViewAsType(source, R.id.requested_by, "field 'requestedBy'", TextView.class);
    target.transferNotes = Utils.findRequiredViewAsType(source, R.id.transfer_notes, "field 'transferNotes'", ImageView.class);
    target.facilityTo = Utils.findRequiredViewAsType(source, R.id.facility_to, "field 'facilityTo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.PatientName = null;
    target.btnApprove = null;
    target.requestedAt = null;
    target.requestedBy = null;
    target.transferNotes = null;
    target.facilityTo = null;

    this.target = null;
  }
}

/*
 * Sets the six view fields of a PatientViewHolder from a row view, in declaration order, and
 * unbind nulls them in the same order before releasing the holder, after which a further unbind
 * throws.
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

public class PatientViewHolder_ViewBinding<T extends PatientViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PatientViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // SinglePatient accepts any ViewGroup subclass under single_patient.
    target.SinglePatient = Utils.findRequiredViewAsType(source, R.id.single_patient, "field 'SinglePatient'", ViewGroup.class);
    target.Names = Utils.findRequiredViewAsType(source, R.id.names, "field 'Names'", TextView.class);
    target.IdNumber = Utils.findRequiredViewAsType(source, R.id.id_number, "field 'IdNumber'", TextView.class);
    // The id is age_ with a trailing underscore; renaming it in the layout breaks this lookup when
    // the row is created.
    target.Age = Utils.findRequiredViewAsType(source, R.id.age_, "field 'Age'", TextView.class);
    target.ClientStatus = Utils.findRequiredViewAsType(source, R.id.client_status, "field 'ClientStatus'", ImageView.class);
    target.Info = Utils.findRequiredViewAsType(source, R.id.info, "field 'Info'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.SinglePatient = null;
    target.Names = null;
    target.IdNumber = null;
    target.Age = null;
    target.ClientStatus = null;
    target.Info = null;

    this.target = null;
  }
}

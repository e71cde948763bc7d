/*
 * Sets the five view fields of a NotificationViewHolder from one row's view tree; unbind sets them
 * back to null and releases the holder, so the views are no longer reachable through this binding.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvonor.muva.R;

public class NotificationViewHolder_ViewBinding<T extends NotificationViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NotificationViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // SingleNotification is looked up as a LinearLayout; a different layout type under this id
    // fails the cast and throws IllegalStateException.
    target.SingleNotification = Utils.findRequiredViewAsType(source, R.id.single_notification, "field 'SingleNotification'", LinearLayout.class);
    target.AlertMessage = Utils.findRequiredViewAsType(source, R.id.alert_message_notif, "field 'AlertMessage'", TextView.class);
    target.PatientName = Utils.findRequiredViewAsType(source, R.id.patient_name_notif, "field 'PatientName'", TextView.class);
    target.PreviousNotes = Utils.findRequiredViewAsType(source, R.id.previous_notes_notif, "field 'PreviousNotes'", TextView.class);
    target.AlertTime = Utils.findRequiredViewAsType(source, R.id.alert_time_notif, "field 'AlertTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, so repeated calls throw instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.SingleNotification = null;
    target.AlertMessage = null;
    target.PatientName = null;
    target.PreviousNotes = null;
    target.AlertTime = null;

    this.target = null;
  }
}

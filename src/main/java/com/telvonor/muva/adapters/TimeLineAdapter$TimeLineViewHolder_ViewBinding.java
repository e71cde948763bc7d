/*
 * Binds the three views of a timeline row onto a TimeLineViewHolder by id and clears them again on
 * unbind.
 */
package com.telvonor.muva.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvonor.muva.R;
import com.telvonor.muva.utils.customviews.timeline.TimeLineView;

public class TimeLineAdapter$TimeLineViewHolder_ViewBinding<T extends TimeLineAdapter.TimeLineViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TimeLineAdapter$TimeLineViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view with that id is missing or of another type, naming
    // the field in the message.
    target.ReadingTime = Utils.findRequiredViewAsType(source, R.id.reading_time, "field 'ReadingTime'", TextView.class);
    target.TimeMarker = Utils.findRequiredViewAsType(source, R.id.time_marker, "field 'TimeMarker'", TimeLineView.class);
    target.ReadingType = Utils.findRequiredViewAsType(source, R.id.timeline_reading_type, "field 'ReadingType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ReadingTime = null;
    target.TimeMarker = null;
    target.ReadingType = null;

    this.target = null;
  }
}

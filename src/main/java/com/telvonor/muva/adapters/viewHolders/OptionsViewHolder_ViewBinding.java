/*
 * Fills an OptionsViewHolder in two steps: five view fields found by id in the row, then two
 * drawables loaded from the row context's resources and theme. unbind clears only the five view
 * fields and the target; the drawable fields keep their values.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvonor.muva.R;

public class OptionsViewHolder_ViewBinding<T extends OptionsViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public OptionsViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.optionText = Utils.findRequiredViewAsType(source, R.id.option_text, "field 'optionText'", TextView.class);
    target.cardBackground = Utils.findRequiredViewAsType(source, R.id.card_background, "field 'cardBackground'", RelativeLayout.class);
    target.smallLeftFloat = Utils.findRequiredViewAsType(source, R.id.small_left_float, "field 'smallLeftFloat'", RelativeLayout.class);
    target.optionIcon = Utils.findRequiredViewAsType(source, R.id.option_icon, "field 'optionIcon'", ImageView.class);
    // SingleOption is typed ViewGroup, so any layout class under single_option passes the cast.
    target.SingleOption = Utils.findRequiredViewAsType(source, R.id.single_option, "field 'SingleOption'", ViewGroup.class);

    // The theme comes from source's context, so theme-dependent attributes in the drawables
    // resolve as they would for this row.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.cardBackgroundImage = Utils.getDrawable(res, theme, R.drawable.card_like);
    target.cardLeftFloatImage = Utils.getDrawable(res, theme, R.drawable.float_left);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.optionText = null;
    target.cardBackground = null;
    target.smallLeftFloat = null;
    target.optionIcon = null;
    target.SingleOption = null;

    this.target = null;
  }
}

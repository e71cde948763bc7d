/*
 * Holds the views and two drawables of one option row in a RecyclerView. Alongside five views
 * found by id, it loads the card_like and float_left drawables so an adapter can apply them to the
 * row without fetching resources on every bind.
 */
package com.telvonor.muva.adapters.viewHolders;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvonor.muva.R;

/**
 * ViewHolder class that represents each row in the RecyclerView
 */
public class OptionsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.single_option) public ViewGroup SingleOption;
    @BindView(R.id.option_text) public TextView optionText;
    @BindView(R.id.card_background) public RelativeLayout cardBackground;
    @BindView(R.id.small_left_float) public RelativeLayout smallLeftFloat;
    @BindView(R.id.option_icon) public ImageView optionIcon;
    /**
     * Loaded from resources using the row context's theme rather than found in the view tree.
     */
    @BindDrawable(R.drawable.card_like) public Drawable cardBackgroundImage;
    @BindDrawable(R.drawable.float_left) public Drawable cardLeftFloatImage;

    public OptionsViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}

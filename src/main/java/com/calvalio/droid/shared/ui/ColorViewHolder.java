/*
 * RecyclerView holder whose item is a plain coloured block; each setter applies a background
 * colour and a minimum width or height.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    public ColorViewHolder(final View itemView) {
        super(itemView);
    }

    public void setWidthAndColor(final int color, final int minWidth) {
        itemView.setMinimumWidth(minWidth);
        itemView.setBackgroundColor(color);
    }

    public void setHeightAndColor(final int color, final int minHeight) {
        itemView.setMinimumHeight(minHeight);
        itemView.setBackgroundColor(color);
    }
}

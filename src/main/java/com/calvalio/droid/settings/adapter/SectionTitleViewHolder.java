/*
 * A holder for section header rows; the item view must itself be a SectionTitle, or construction
 * fails with ClassCastException.
 */
package com.calvalio.droid.settings.adapter;

import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.droid.shared.ui.SectionTitle;

public class SectionTitleViewHolder extends RecyclerView.ViewHolder {

    private final SectionTitle sectionTitle;

    public SectionTitleViewHolder(View itemView) {
        super(itemView);
        this.sectionTitle = (SectionTitle) itemView;
    }

    public void setTitle(String title) {
        this.sectionTitle.setTitle(title);
    }

    public void setStyledTitle(String title, float textSize, boolean shouldUpcase) {
        // The upper-casing uses the default locale, and the size is in raw pixels, not sp.
        this.sectionTitle.setTitle(shouldUpcase ? title.toUpperCase() : title);
        this.sectionTitle.getTitleText().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

}

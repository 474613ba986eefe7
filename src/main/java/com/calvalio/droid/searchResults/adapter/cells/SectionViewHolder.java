/*
 * Holds and updates one section title row in a RecyclerView, built by create from an inflated
 * CellEtaTitleBinding. bind maps a SectionCell onto the row. It turns the skeleton loading view on
 * or off and shows or hides the separator. It then sets the title text and colour through
 * bindTitle and applies the caller's left padding. setTitleWithMargin also stretches the row to
 * the display width minus its current left padding.
 */
package com.calvalio.droid.searchResults.adapter.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.CellEtaTitleBinding;

import com.calvalio.droid.shared.model.cpp.search.timebar.SectionCell;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerCell;
import com.calvalio.droid.shared.util.DimensionUtils;

public class SectionViewHolder extends RecyclerView.ViewHolder {
    private final CellEtaTitleBinding binding;

    SectionViewHolder(CellEtaTitleBinding cellEtaTitleBinding) {
        super(cellEtaTitleBinding.getRoot());
        this.binding = cellEtaTitleBinding;
    }

    public static SectionViewHolder create(ViewGroup parent) {
        // Passing false for attach lets RecyclerView add the row itself; the parent only supplies
        // layout params for inflation.
        return new SectionViewHolder(CellEtaTitleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    public void bind(SectionCell cell, int leftPadding) {
        // Starting only when the skeleton is GONE keeps repeated binds during loading from
        // restarting its animation. A cell that is ENABLED with the skeleton already visible
        // matches neither branch and is left unchanged.
        if (cell.getLoadingState() == TripPlannerCell.LoadingState.ENABLED && this.binding.skeletonView.getVisibility() == View.GONE) {
            this.binding.skeletonView.startAnimation();
            this.binding.skeletonView.setVisibility(View.VISIBLE);
        } else if (cell.getLoadingState() != TripPlannerCell.LoadingState.ENABLED) {
            this.binding.skeletonView.setVisibility(View.GONE);
            this.binding.skeletonView.stopAnimation();
        }

        this.binding.separator.setVisibility(cell.getSeparatorState() == TripPlannerCell.SeparatorState.VISIBLE ? View.VISIBLE : View.GONE);
        // The cell's title colour is resolved against the row's context to get a colour int.
        bindTitle(cell.getTitle(), cell.getTitleColor().get(this.itemView.getContext()));
        setLeftPadding(leftPadding);
    }

    public void bindTitle(String title, int color) {
        // Through bindTitle the title always gets a zero top margin.
        setTitleWithMargin(title, false);
        this.binding.title.setTextColor(color);
    }

    public void setTitleWithMargin(String title, boolean useMargins) {
        this.binding.title.setText(title);
        // The row width is the display width minus its left padding. For example, 1080 px wide
        // with 48 px padding gives 1032 px.
        this.itemView.getLayoutParams().width =
                this.itemView.getContext().getResources().getDisplayMetrics().widthPixels - this.itemView.getPaddingLeft();
        int topMargin = ((ViewGroup.MarginLayoutParams) this.binding.title.getLayoutParams()).topMargin;
        // The margin is 16 dp converted to pixels when useMargins is set, otherwise 0.
        int margin = useMargins ? DimensionUtils.dpToPixelsInt(16, this.binding.title.getContext()) : 0;
        // The margin is written and a layout requested only when the value changes, so rebinding
        // with the same margin avoids a relayout.
        if (topMargin != margin) {
            ((ViewGroup.MarginLayoutParams) this.binding.title.getLayoutParams()).topMargin = margin;
            this.itemView.requestLayout();
        }
    }

    public void setLeftPadding(int padding) {
        View view = this.itemView;
        // Only the left padding is replaced; the top, right and bottom values are kept.
        view.setPadding(padding, view.getPaddingTop(), this.itemView.getPaddingRight(), this.itemView.getPaddingBottom());
    }

    public void setTopPadding(int padding) {
        View view = this.itemView;
        // Only the top padding is replaced; the left, right and bottom values are kept.
        view.setPadding(view.getPaddingLeft(), padding, this.itemView.getPaddingRight(), this.itemView.getPaddingBottom());
    }
}

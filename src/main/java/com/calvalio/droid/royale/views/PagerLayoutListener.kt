/*
 * Pads the color picker's pager once it has a nonzero measured size, then hands the color view its
 * item spacing from resources.
 */
package com.calvalio.droid.royale.views

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.calvalio.CAL.R
import com.calvalio.droid.shared.ui.WrappingViewPager

import math.MathUtils


internal class PagerLayoutListener(
    private val pager: View,
    private val colorView: AvatarPickerColorView
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Once the pager is measured, pad it horizontally by 37% of its width on each side
        if (pager.measuredWidth > 0 && pager.measuredHeight > 0) {
            // Removed first, so later layouts, including the one the padding change triggers, do
            // not run this again.
            pager.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val group: ViewGroup = pager as WrappingViewPager
            val width = group.findViewById<WrappingViewPager>(R.id.avatarColorPickerPager).width
            val group1 = group.findViewById<WrappingViewPager>(R.id.avatarColorPickerPager)
            // For example, a 1000 px pager gets 370 px on each side.
            val sidePadding = width * 0.37
            group1.setPadding(MathUtils.roundToInt(sidePadding), 0, MathUtils.roundToInt(sidePadding), 0)
            colorView.itemSpacing = group.getContext().getResources().getDimension(R.dimen.avatar_picker_color_item_spacing)
        }
    }
}

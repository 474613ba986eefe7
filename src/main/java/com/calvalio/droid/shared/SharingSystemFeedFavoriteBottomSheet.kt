/*
 * Turns the inherited transit favorite sheet into a one-button notice about favoriting a sharing
 * system, with title, explanation and tint taken from the name and feed passed through the
 * setters. The setters have to be called before the view is created, since onViewCreated reads the
 * fields only then; visibility changes are collected in a ConstraintSet and applied at the end.
 */
package com.calvalio.droid.shared

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintSet

import com.calvalio.CAL.R
import com.calvalio.droid.routedetails.TransitFavoriteBottomSheet
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.util.DimensionUtils

import app.ui.binding.BottomSheetBinding

import java.util.Locale

import views.ViewClickUtils

class SharingSystemFeedFavoriteBottomSheet : TransitFavoriteBottomSheet() {
    private var sharingSystemFeed: SharingSystemFeed? = null
    private var systemName: String? = null

    fun setSystemName(systemName: String) {
        this.systemName = systemName
    }

    fun setSharingSystemFeed(systemFeed: SharingSystemFeed) {
        this.sharingSystemFeed = systemFeed
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = BottomSheetBinding.bind(view)
        val binding: BottomSheetBinding = this.binding
        // Cloned from the root so only the visibility changes below differ, and none of them take
        // effect until applyTo.
        val constraintSet: ConstraintSet = ConstraintSet()
        constraintSet.clone(binding.root)
        binding.allTimesButton.setText(R.string.got_it)
        constraintSet.setVisibility(binding.bottomSheetInstructionFirstTime.getId(), View.VISIBLE)
        constraintSet.setVisibility(binding.bottomSheetInstruction.getId(), View.GONE)
        constraintSet.setVisibility(binding.commuteOnlyButton.getId(), View.GONE)
        constraintSet.setVisibility(binding.dismissButton.getId(), View.GONE)
        val padding: Int = DimensionUtils.dpToPixelsInt(24, getContext())
        binding.root.setPadding(0, 0, 0, padding)
        binding.bottomSheetTitle.setText(
            getString(
                R.string.add_favorite_system_title,
                systemName
            )
        )
        binding.bottomSheetInstructionFirstTime.setText(getString(
            R.string.add_favorite_system_explanation,
            systemName?.uppercase(Locale.getDefault())
        ))

        // Copied to a local so the null check holds for the mutable field.
        val feed = sharingSystemFeed
        if (feed != null) {
            binding.bottomSheetImage.setColorFilter(
                feed.getColor().get(view.getContext()),
                PorterDuff.Mode.SRC_ATOP
            )
            // The button background is tinted in place with the same feed color as the image.
            val drawable = binding.allTimesButton.getBackground()
            drawable.setColorFilter(
                PorterDuffColorFilter(
                    feed.getColor().get(view.getContext()),
                    PorterDuff.Mode.SRC_ATOP
                )
            )
        }

        // The button click is handled by the inherited onClick.
        ViewClickUtils.setOnClick(binding.allTimesButton, { button: View -> this.onClick(button) })
        constraintSet.applyTo(binding.root)
    }
}

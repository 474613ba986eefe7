/*
 * Binds a profile section header: the title text and size, extra margins for subsections, and a
 * period selector that flips between monthly and lifetime. Each bind rebuilds the constraints from
 * the layout resource and applies them to the root, so margins and visibility from an earlier bind
 * never carry over. Tapping the selector or its arrow relabels it and reports the new mode to the
 * screen.
 */
package com.calvalio.droid.profile

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.calvalio.CAL.R
import com.calvalio.droid.profile.viewmodel.SectionMode
import com.calvalio.droid.profile.viewmodel.UserProfileSectionTitleModel
import com.calvalio.droid.shared.util.DimensionUtils

import app.ui.binding.ProfileTitleCellBinding

import extensions.clicks

class ProfileTitleViewHolder(
    private val binding: ProfileTitleCellBinding,
    private val screen: ProfileScreen,
) : RecyclerView.ViewHolder(binding.rootLayout) {

    /**
     * Modes other than monthly and lifetime return early, so the screen is only ever told about
     * those two.
     */
    private fun applyMode(mode: SectionMode) {
        when (mode) {
            SectionMode.MONTHLY -> binding.periodSelector.setText(R.string.go_stats_month)
            SectionMode.LIFETIME -> binding.periodSelector.setText(R.string.go_stats_lifetime)
            else -> return
        }
        screen.setSectionMode(mode)
    }

    fun bind(title: UserProfileSectionTitleModel) {
        val constraintSet = ConstraintSet()
        // Cloning from the layout resource instead of the current root gives the default margins.
        // The section case relies on this because it sets no margins of its own.
        constraintSet.clone(binding.rootLayout.context, R.layout.profile_title_cell)
        val textSizeRes = when (title.titleType) {
            UserProfileSectionTitleModel.SectionTitleType.SECTION -> {
                R.dimen.five_o_content_text
            }

            UserProfileSectionTitleModel.SectionTitleType.SUBSECTION -> {
                // Bottom margin is 8dp and top margin is 15dp; at a display density of 2 these
                // become 16px and 30px.
                constraintSet.setMargin(binding.sectionTitle.id, ConstraintSet.BOTTOM, DimensionUtils.dpToPixelsInt(8, itemView.context))
                constraintSet.setMargin(binding.sectionTitle.id, ConstraintSet.TOP, DimensionUtils.dpToPixelsInt(15, itemView.context))
                R.dimen.five_o_subtitle_text
            }
        }
        binding.sectionTitle.text = title.title
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // twice.
        binding.sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.resources.getDimension(textSizeRes))
        val isVisible: Int
        val newMode: SectionMode
        // The period selector toggles to the other mode; it is hidden when the section has no mode
        when (title.mode) {
            SectionMode.MONTHLY -> {
                binding.periodSelector.setText(R.string.go_stats_month)
                isVisible = View.VISIBLE
                newMode = SectionMode.LIFETIME
            }

            SectionMode.LIFETIME -> {
                binding.periodSelector.setText(R.string.go_stats_lifetime)
                isVisible = View.VISIBLE
                newMode = SectionMode.MONTHLY
            }

            else -> {
                isVisible = View.GONE
                newMode = SectionMode.LIFETIME
            }
        }
        // newMode is captured at bind time, so the direction of the toggle only changes when the
        // row is bound again.
        binding.periodSelector.clicks { applyMode(newMode) }
        binding.dropdownArrow.clicks { applyMode(newMode) }
        constraintSet.setVisibility(binding.periodSelector.id, isVisible)
        constraintSet.setVisibility(binding.dropdownArrow.id, isVisible)
        constraintSet.applyTo(binding.rootLayout)
    }

    companion object {
        fun create(parent: ViewGroup, screen: ProfileScreen): ProfileTitleViewHolder {
            val binding = ProfileTitleCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ProfileTitleViewHolder(binding, screen)
        }
    }
}

/*
 * Shows the Royale promotion cell in a small or an expanded variant and reports taps to an
 * optional listener as the button title. The constructor does one-time setup. bind chooses the
 * variant from item.active and applies whichever colours and texts the item supplies. The minimize
 * button springs the expanded cell down to the small cell's height, fades in the small cell and
 * asks the ProfileScreen to reload.
 */
package com.calvalio.droid.profile

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRoyale
import com.calvalio.droid.shared.util.ViewAnimations
import app.ui.binding.RoyaleCellBinding
import extensions.setOnClick
import app.touch.ViewUtils.increaseHitArea
import app.touch.ViewUtils.setRoundedOutline

class ProfileRoyaleViewHolder(
    private val binding: RoyaleCellBinding,
    val screen: ProfileScreen,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * This runs once per holder, not on every bind. A root tap reports the small button's text as
     * it reads when tapped.
     */
    init {
        binding.smallRoyaleCell.raysView.startSpinningIfIdle()
        binding.expandedRoyaleCell.expandedRaysView.startSpinningIfIdle()
        binding.root.setRoundedOutline(binding.root.context.resources.getDimensionPixelSize(R.dimen.ticket_border_radius))
        binding.root.setOnClick {
            notifyListener(binding.smallRoyaleCell.button.text.toString())
        }
    }

    fun bind(item: UserProfileSectionRoyale) {
        val context = binding.root.context
        // A null title becomes an empty string, so the click callbacks below still fire, with "",
        // when no button is shown.
        val title = item.title ?: ""
        // The small cell becomes INVISIBLE rather than GONE, so it stays laid out and its height
        // is a real value for the minimize animation.
        if (item.active) {
            binding.smallRoyaleCell.root.visibility = View.INVISIBLE
            binding.expandedRoyaleCell.root.visibility = View.VISIBLE
        } else {
            binding.smallRoyaleCell.root.visibility = View.VISIBLE
            binding.expandedRoyaleCell.root.visibility = View.GONE
        }
        // Each optional colour is applied only when it is present. It is indexed with the context
        // to get the colour passed to the views.
        item.titleColor?.also {
            binding.smallRoyaleCell.raysView.setColorBlend(it[context])
            binding.expandedRoyaleCell.expandedRaysView.setColorBlend(it[context])
        }
        item.backgroundColor?.also { binding.root.setBackgroundColor(it[context]) }
        item.subtitle?.also { binding.expandedRoyaleCell.royaleSlogan.text = it }
        // When there is a title, both buttons show it. When there is none, both buttons are hidden
        // and the crown image appears in the small cell instead.
        item.title?.also {
            binding.smallRoyaleCell.button.visibility = View.VISIBLE
            binding.expandedRoyaleCell.expandedButton.visibility = View.VISIBLE
            binding.smallRoyaleCell.crownImage.visibility = View.GONE
            binding.smallRoyaleCell.button.text = it
            binding.expandedRoyaleCell.expandedButton.text = it
        } ?: run {
            binding.smallRoyaleCell.button.visibility = View.GONE
            binding.expandedRoyaleCell.expandedButton.visibility = View.GONE
            binding.smallRoyaleCell.crownImage.visibility = View.VISIBLE
        }
        // buttonColor colours the text and the crown, while subtitleColor below tints the button
        // backgrounds.
        item.buttonColor?.also {
            binding.smallRoyaleCell.crownImage.setColorFilter(it[context], PorterDuff.Mode.SRC_IN)
            binding.smallRoyaleCell.button.setTextColor(it[context])
            binding.expandedRoyaleCell.expandedButton.setTextColor(it[context])
            binding.expandedRoyaleCell.royaleSlogan.setTextColor(it[context])
        }
        item.subtitleColor?.also {
            binding.smallRoyaleCell.button.background.setTint(it[context])
            binding.expandedRoyaleCell.expandedButton.background.setTint(it[context])
        }
        // All four tap targets report the same title, so it makes no difference which one the user
        // hits.
        binding.expandedRoyaleCell.expandedButton.setOnClick {
            notifyListener(title)
        }
        binding.smallRoyaleCell.button.setOnClick {
            notifyListener(title)
        }
        binding.expandedRoyaleCell.root.setOnClick {
            notifyListener(title)
        }
        binding.smallRoyaleCell.root.setOnClick {
            notifyListener(title)
        }
        binding.expandedRoyaleCell.minimizeButton.also {
            // This enlarges the minimize button's touch area by one material margin.
            it.increaseHitArea(context.resources.getDimensionPixelSize(R.dimen.material_margin).toFloat())
            it.setOnClick {
                // The expanded cell's height springs toward the small cell's current height. A
                // damping ratio of 0.65 is below 1, so it overshoots a little before it settles.
                val transform = SpringAnimation(binding.expandedRoyaleCell.root, app.transit.motion.ViewAnimations.heightProperty, binding.smallRoyaleCell.root.height.toFloat())
                transform.spring.setStiffness(1000f)
                transform.spring.setDampingRatio(0.65f)
                transform.start()
                ViewAnimations.fadeIn(binding.smallRoyaleCell.root, 100)
                binding.expandedRoyaleCell.root.visibility = View.INVISIBLE
                screen.reloadData()
            }
        }
        binding.expandedRoyaleCell.root.contentDescription = item.accessibilityString
        binding.smallRoyaleCell.root.contentDescription = item.accessibilityString
    }

    /**
     * Taps are ignored while no listener is set.
     */
    private fun notifyListener(title: String) {
        listener?.onClick(title)
    }

    var listener: OnButtonClickListener? = null

    interface OnButtonClickListener {
        fun onClick(buttonTitle: String)
    }

    companion object {
        fun create(parent: ViewGroup, screen: ProfileScreen): ProfileRoyaleViewHolder {
            val binding = RoyaleCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ProfileRoyaleViewHolder(binding, screen)
        }
    }
}

/*
 * Shows either a settings icon or a non-editable avatar with a small settings wheel, chosen by
 * bindAvatar, inside a FrameLayout inflated from SettingButtonBinding. Binding an avatar also
 * waits for the first layout with a nonzero size and then gives the avatar an oval outline that
 * reads the avatar's width and height each time it is asked. Setting a click listener adds or
 * removes a circular ripple on the avatar.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.ui.binding.SettingButtonBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import androidx.core.content.ContextCompat

class SettingButton(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs) {
    private val binding = SettingButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        clipChildren = false
        clipToPadding = false
    }

    fun bindAvatar(avatar: Avatar?) {
        if (avatar == null) {
            binding.avatar.visibility = GONE
            binding.settingsContainer.visibility = VISIBLE
            binding.smallSettingWheel.visibility = GONE
        } else {
            binding.avatar.visibility = VISIBLE
            binding.settingsContainer.visibility = GONE
            binding.smallSettingWheel.visibility = VISIBLE
            // This changes the caller's Avatar object itself, so it stays non-editable after the
            // call returns.
            avatar.isEditable = false
            binding.avatar.bind(avatar)
            // A new listener is registered on every non-null bind, and each one removes itself
            // after the first layout pass in which the button measures larger than zero in both
            // directions.
            viewTreeObserver.addOnGlobalLayoutListener(
                OutlineOnLayoutListener(this@SettingButton),
            )
        }
    }

    /** Marks the settings icon as a subscriber's (its activated state) when there is no avatar. */
    fun setRoyale(royale: Boolean) {
        binding.settingsContainer.isActivated = royale
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // A null listener clears the ripple foreground, so the avatar shows touch feedback only
        // while a listener is set.
        binding.avatar.foreground = l?.let { ContextCompat.getDrawable(context, R.drawable.ripple_circle) }
    }

    private class OvalOutlineProvider(private val button: SettingButton) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setOval(0, 0, button.binding.avatar.width, button.binding.avatar.height)
        }
    }

    private class OutlineOnLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val button = view as SettingButton
                button.binding.avatar.outlineProvider = OvalOutlineProvider(view)
            }
        }
    }
}

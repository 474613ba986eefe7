/*
 * A frame view that inflates its own layout of rays, an avatar and a shuffle button, and exposes
 * setters that let an owner scale, shift and fade those parts. Taps on the shuffle button go to
 * whichever ShuffleListener is set at tap time, and none is called while listener is null.
 * position is only stored here and never read by this class.
 */
package com.calvalio.droid.royale.adapter.cells

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.ui.AvatarView
import com.calvalio.droid.shared.ui.RaysView
import extensions.onClick

class AvatarPickerColorItemView(context: Context) : FrameLayout(context) {
    var position = 0
    var listener: ShuffleListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.avatar_picker_color_view_item, this)
        // Turning off clipping lets the avatar and rays draw past this view's padding and bounds
        // when they are scaled or shifted.
        clipToPadding = false
        clipChildren = false

        findViewById<Button>(R.id.shuffleButton).onClick {
            listener?.onShuffleClick()
        }
    }

    fun bindAvatar(avatar: Avatar) {
        findViewById<AvatarView>(R.id.avatarView).bind(avatar)
        // With no spinningRaysColor the rays keep the color blend they already had.
        avatar.spinningRaysColor?.let {
            findViewById<RaysView>(R.id.raysView).setColorBlend(it.get(context))
        }
    }

    fun setAvatarScale(scale: Float) {
        findViewById<AvatarView>(R.id.avatarView).scaleX = scale
        findViewById<AvatarView>(R.id.avatarView).scaleY = scale
    }

    fun setAvatarTranslationX(translationX: Float) {
        findViewById<AvatarView>(R.id.avatarView).translationX = translationX
    }

    fun setItemAlphas(raysAlpha: Float, avatarAlpha: Float, buttonAlpha: Float) {
        findViewById<RaysView>(R.id.raysView).alpha = raysAlpha
        findViewById<AvatarView>(R.id.avatarView).alpha = avatarAlpha
        findViewById<AvatarView>(R.id.avatarView).initialAlpha = avatarAlpha
        setShuffleButtonAlpha(buttonAlpha)
    }

    fun setShuffleButtonAlpha(alpha: Float) {
        findViewById<Button>(R.id.shuffleButton).alpha = alpha
    }
}

/*
 * Shows a horizontal pager for picking an avatar color, with pages supplied by ColorPickerAdapter
 * from the coloredAvatars of an AvatarPickerColors. init inflates the layout, attaches
 * PagerLayoutListener to pad the pager and set itemSpacing, and wires a PagerSelectionTracker.
 * During a drag, onPendingPageChanged picks the leaving and entering item views and onPageOffset
 * cross-fades them. When a page settles, the adapter and listener are told and updateItemStyles
 * restyles the neighbouring items. setColors must run first, because the other public methods
 * depend on colors.
 */
package com.calvalio.droid.royale.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.calvalio.CAL.R
import com.calvalio.droid.royale.adapter.cells.AvatarPickerColorItemView
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerColors
import com.calvalio.droid.shared.ui.AvatarView
import com.calvalio.droid.shared.ui.PageChangeCallback
import com.calvalio.droid.shared.ui.PagerSelectionTracker
import com.calvalio.droid.shared.ui.WrappingViewPager
import com.calvalio.droid.shared.util.ScrollPagingDirection

import royale.adapters.ColorPickerAdapter
import royale.adapters.ColorPickerCallback

import app.listeners.ColorsListener


import kotlin.math.max
import kotlin.math.min

class AvatarPickerColorView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    /**
     * Created by the first setColors call; later calls only update its colors.
     */
    private lateinit var colorPickerAdapter: ColorPickerAdapter
    /**
     * Item view of the page being left (leftItemView) and of the page being entered
     * (rightItemView), set by onPendingPageChanged and animated by onPageOffset.
     */
    private var leftItemView: AvatarPickerColorItemView? = null
    private var rightItemView: AvatarPickerColorItemView? = null
    /**
     * Horizontal shift for non-selected items, set from a dimension by PagerLayoutListener after
     * the pager is laid out; it is 0 until then.
     */
    internal var itemSpacing: Float = 0.0f

    var listener: ColorsListener? = null

    private var colors: AvatarPickerColors? = null

    /**
     * Restyles items from position-3 up to position+3, clamped to 0 and itemCount; for example,
     * position 5 covers 2 through 8. The selected item gets scale 1, alphas (1, 1, 1), elevation 0
     * and no shift. Other items get scale 0.7, alphas (0, 0.5, 0) and the minimum non-zero
     * elevation.
     */
    private fun updateItemStyles(position: Int) {
        var nextIndex = max(0, position - 3)
        var min = min(position + 3, colorPickerAdapter.itemCount)
        while (nextIndex <= min) {
            val index = nextIndex++
            val alpha: Float
            val margin: Float
            val elevation: Float
            val scale: Float
            val margin2: Float
            if (index == position) {
                alpha = 0.0f
                scale = 1.0f
                margin = 0.0f
                elevation = 1.0f
                margin2 = 1.0f
            } else {
                scale = 0.7f
                margin = findViewById<WrappingViewPager>(R.id.avatarColorPickerPager).resources.getDimension(R.dimen.elevation_minimum_non_zero)
                // Here alpha is the X translation passed to setAvatarTranslationX: items before
                // the selection move left by itemSpacing and items after it move right.
                alpha = if (index < position) {
                    itemSpacing * -1.0f
                } else {
                    itemSpacing
                }
                elevation = 0.5f
                margin2 = 0.0f
            }
            val adapter = colorPickerAdapter
            val view = adapter.getItemView(index) as? AvatarPickerColorItemView
            view?.setAvatarScale(scale)
            view?.setItemAlphas(margin2, elevation, margin2)
            view?.setElevation(margin)
            view?.setAvatarTranslationX(alpha)
        }
    }

    /**
     * Interpolates scale and alphas between the unselected look (0.7; 0, 0.5, 0) and the selected
     * look (1; 1, 1, 1), growing toward selected or shrinking back. The first and third alphas
     * stay 0 until the last 20% of the change. For example, growing at 0.85 gives scale 0.955 and
     * alphas (0.5, 0.925, 0.5), and shrinking at 0.15 gives the same values. Elevation and
     * translation are left for updateItemStyles.
     */
    private fun scaleItem(item: AvatarPickerColorItemView?, growing: Boolean, position: Float) {
        var position = position
        // Snap nearly finished offsets to the ends
        if (position > 0.98f) {
            position = 1.0f
        } else if (position < 0.02f) {
            position = 0.0f
        }
        val avatarScale: Float
        val fadeAlpha: Float
        val margin: Float
        val margin2: Float
        if (growing) {
            avatarScale = (position * 0.3f) + 0.7f
            fadeAlpha = max(min((position - 0.8f) * 10.0f, 1.0f), 0.0f)
            margin = (position * 0.5f) + 0.5f
            margin2 = max(min((position - 0.8f) * 10.0f, 1.0f), 0.0f)
        } else {
            avatarScale = 1.0f - (position * 0.3f)
            fadeAlpha = max(min((1.0f - position - 0.8f) * 10.0f, 1.0f), 0.0f)
            margin = (position * -0.5f) + 1.0f
            margin2 = max(min((1.0f - position - 0.8f) * 10.0f, 1.0f), 0.0f)
        }
        item?.setAvatarScale(avatarScale)
        item?.setItemAlphas(fadeAlpha, margin, margin2)
    }

    private fun setupPager() {
        PagerSelectionTracker(findViewById<WrappingViewPager>(R.id.avatarColorPickerPager), object : PageChangeCallback {
            override fun onPageOffset(
                position: Int,
                endPercentage: Float,
                viewPosition: Int,
                pendingPage: Int?,
                scrollDirection: ScrollPagingDirection
            ) {
                // Both items use the same offset, so one shrinks exactly as the other grows.
                scaleItem(leftItemView, growing = false, position = endPercentage)
                scaleItem(rightItemView, growing = true, position = endPercentage)
            }

            override fun onScrollStateChanged(state: Int) {}

            override fun onSelectedPageChanged(page: Int, previousPage: Int) {
                // Reports the new page's userAction to the listener as a Long; this is skipped
                // when colors or userAction is null.
                colorPickerAdapter.setSelectedPosition(page)
                this@AvatarPickerColorView.colors
                    ?.coloredAvatars
                    ?.get(page)
                    ?.userAction
                    ?.toLong()
                    ?.let { listener?.onTimeChanged(it) }
                updateItemStyles(page)
            }

            override fun onPendingPageChanged(settledPage: Int, pendingPage: Int) {
                // A view that is not an AvatarPickerColorItemView becomes null, and scaleItem then
                // changes nothing for it.
                leftItemView = colorPickerAdapter.getItemView(settledPage) as? AvatarPickerColorItemView
                rightItemView = colorPickerAdapter.getItemView(pendingPage) as? AvatarPickerColorItemView
            }

        })
    }

    /**
     * Acts on the item at colors.position from the last setColors, not on the pager's current
     * page; it does nothing before setColors.
     */
    fun setSelectedState(selected: Boolean) {
        val colors = this.colors ?: return
        val adapter = colorPickerAdapter
        val view = adapter.getItemView(colors.position) as? AvatarPickerColorItemView
        view?.setShuffleButtonAlpha(if (selected) 1.0f else 0.0f)
    }

    /**
     * Writes the emoji into the emojiText inside each item's AvatarView; an item whose view or
     * text cannot be found is skipped, since every lookup is null-safe.
     */
    fun setEmojiText(emoji: String) {
        val colors = colors
        if (colors != null) {
            val iterable = colors.coloredAvatars
            val indices = 0..iterable.size
            val iterator = indices.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                val adapter = colorPickerAdapter
                var textView: TextView? = null
                val view: View? = adapter.getItemView(item) as? AvatarPickerColorItemView
                val avatarView = view?.findViewById<AvatarView>(R.id.avatarView)
                if (avatarView != null) {
                    textView = avatarView.findViewById<TextView>(R.id.emojiText)
                }
                textView?.text = emoji
            }
        }
    }

    /**
     * The first call builds and attaches the adapter, jumps to colors.position, styles the items
     * and reports that avatar's userAction. It also sets a callback so choosing an item pages to
     * it and dismissal reaches the listener. Later calls only swap the adapter's colors and keep
     * the current page. Every call stores colors and reports backgroundColor.
     */
    fun setColors(avatarPickerColors: AvatarPickerColors) {
        colors = avatarPickerColors
        if (this::colorPickerAdapter.isInitialized) {
            colorPickerAdapter.updateColors(avatarPickerColors.coloredAvatars)
        } else {
            this.getContext()?.let {
                colorPickerAdapter = ColorPickerAdapter(it, avatarPickerColors.coloredAvatars)
                val pager: ViewPager = findViewById(R.id.avatarColorPickerPager)
                pager.adapter = colorPickerAdapter
            }
            findViewById<WrappingViewPager>(R.id.avatarColorPickerPager).currentItem = avatarPickerColors.position
            updateItemStyles(avatarPickerColors.position)
            avatarPickerColors.coloredAvatars[avatarPickerColors.position].userAction?.toLong()?.run {
                listener?.onTimeChanged(this)
            }
            colorPickerAdapter.setCallback(object : ColorPickerCallback {
                override fun onPositionSelected(index: Int) {
                    findViewById<WrappingViewPager>(R.id.avatarColorPickerPager).currentItem = index
                }

                override fun onDismiss() {
                    listener?.onDismiss()
                }

            })
        }
        listener?.onColorsChanged(avatarPickerColors.backgroundColor)
    }

    init {
        // Inflation must come before any findViewById, since the pager comes from this layout.
        LayoutInflater.from(context).inflate(R.layout.avatar_picker_color_view, this as ViewGroup)
        findViewById<WrappingViewPager>(R.id.avatarColorPickerPager).viewTreeObserver.addOnGlobalLayoutListener(PagerLayoutListener(findViewById<WrappingViewPager>(R.id.avatarColorPickerPager), this))
        // Keeps up to five pages on each side of the current one attached.
        findViewById<WrappingViewPager>(R.id.avatarColorPickerPager).offscreenPageLimit = 5

        setupPager()
    }
}

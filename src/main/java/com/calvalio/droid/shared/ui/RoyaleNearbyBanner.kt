/*
 * Shows a framed banner with spinning rays behind a title, a dismiss icon and a color circle with
 * a drop shadow, all colored from the theme's primary color. init inflates the layout, tints the
 * frame, starts the rays and registers a one-shot layout listener. Once the frame has a size, that
 * listener clips the rays to a rounded outline sized from the frame. Callers then restyle the
 * banner through the setters and attach debounced click handlers to the frame and the dismiss
 * icon.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Outline
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.SmartStringFormatter
import views.ViewClickUtils

class RoyaleNearbyBanner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    // Clips the rays to the banner's rounded shape once the banner has been measured.
    class OutlineLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes can run while the size is still zero, and the outline needs real
            // dimensions. The listener waits for a nonzero size, then removes itself so it runs
            // only once.
            if (view.measuredWidth > 0 && this.view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The cast holds because init registers this listener on the royaleBannerFrame
                // ConstraintLayout.
                val layout = view as ConstraintLayout
                layout.findViewById<RaysView>(R.id.rays_view).clipToOutline = true
                layout.findViewById<RaysView>(R.id.rays_view).outlineProvider = CornerOutlineProvider(layout)
            }
        }
    }

    class CornerOutlineProvider(private val layout: ConstraintLayout) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Left is -view.left, so the outline starts at the parent's left edge in the rays
            // view's own coordinates. For example, rays at left 40 with width 200 give a rect from
            // -40 to 200. The height follows the frame, not the rays view.
            outline.setRoundRect(-view.left, 0, view.width, layout.findViewById<ConstraintLayout>(R.id.royaleBannerFrame)
                .height, layout.getResources().getDimension(R.dimen.minibar_corner_radius))
        }
    }

    fun setBannerTitle(message: String) {
        // An empty title hides the view with GONE instead of showing blank text.
        if (!TextUtils.isEmpty(message)) {
            SmartStringFormatter.setSmartText(message, findViewById<TextView>(R.id.banner_title))
            findViewById<TextView>(R.id.banner_title).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.banner_title).visibility = View.GONE
        }
    }

    fun setTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.banner_title).setTextColor(color)
        findViewById<AppCompatImageView>(R.id.dismissBanner).setColorFilter(color)
    }

    fun setBackgroundBannerColor(@ColorInt color: Int) {
        // This tint replaces the primary-color tint set in init.
        ImageLoader.tintDrawable(findViewById<ConstraintLayout>(
            R.id.royaleBannerFrame).background, color)
    }

    fun setOnBannerClickListener(onClickListener: View.OnClickListener) {
        ViewClickUtils.setOnDebouncedClickListener(findViewById<ConstraintLayout>(R.id.royaleBannerFrame)) {
            onClickListener.onClick(it)
        }
    }

    fun setDismissClickListener(onClickListener: View.OnClickListener) {
        ViewClickUtils.setOnDebouncedClickListener(findViewById<ConstraintLayout>(R.id.royaleBannerFrame)
            .findViewById<AppCompatImageView>(R.id.dismissBanner)) { onClickListener.onClick(it) }
    }

    init {
        inflate(context, R.layout.royale_nearby_banner, this)
        val primaryColor = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
        val raysColor = TransitLib.getSpinningRaysColor(primaryColor)
        // The background must be set first, because the next line tints whatever drawable the
        // frame holds at that moment.
        findViewById<ConstraintLayout>(R.id.royaleBannerFrame).setBackgroundResource(R.drawable.elevated_card_background_rippled)
        ImageLoader.tintDrawable(findViewById<ConstraintLayout>(R.id.royaleBannerFrame).background, primaryColor)

        val raysView = findViewById<ConstraintLayout>(R.id.royaleBannerFrame)
        raysView.viewTreeObserver.addOnGlobalLayoutListener(OutlineLayoutListener(raysView))

        findViewById<RaysView>(R.id.rays_view).setColorBlend(raysColor.get(context))
        findViewById<RaysView>(R.id.rays_view).startSpinningIfIdle()
        val dx = DimensionUtils.dpToPixels(2f, context)
        val dy = DimensionUtils.dpToPixels(2f, context)
        val calms = ContextCompat.getColor(context, R.color.black_trans_20)
        findViewById<ShadowImageView>(R.id.color_circle).updateShadow(dx, 0f, dy, calms)
    }
}

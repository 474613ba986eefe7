/*
 * Binds a FeatureSectionVisualItem into an upsell feature cell with two alternative tap targets: a
 * plain image view, and a framed container that receives an inflated avatar or image section.
 * bindFeature picks one layout variant from the footnote drawable, the theme and the avatars, then
 * toggles which views are visible. It then sets the title texts and the touch and click listeners.
 * Touches post a delayed pressed state to every feature view, and clicks forward the first
 * button's delay to the listener given through setListener.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.royale.FeatureSectionVisualItem
import com.calvalio.droid.shared.ui.AvatarView
import com.calvalio.droid.shared.util.ImageLoader

import extensions.setOnDebouncedClickListener

import androidx.core.content.ContextCompat

class FeatureVisualItemCellHolder(itemView: View) : BaseVisualItemViewHolder(itemView) {
    /**
     * Assigned only through setListener; while it is null, clicks do nothing.
     */
    private var listener: LongValueListener? = null
    fun bindFeature(featureVisualItem: FeatureSectionVisualItem) {
        val inflater = LayoutInflater.from(itemView.context)
        // footnote is used as a drawable name. When ImageLoader returns null, the item falls
        // through to the theme, avatar or default image branches.
        val imageDrawable = if (featureVisualItem.footnote != null) {
            ImageLoader.getDrawableByName(
                itemView.context,
                featureVisualItem.footnote
            )
        } else null
        // An empty avatars list counts as no avatars, so the get(0) calls in the avatar variants
        // only run when there is at least one element.
        val hasAvatars = featureVisualItem.avatars != null && featureVisualItem.avatars.isNotEmpty()
        // Branch order sets priority: drawable with avatars, then drawable alone, then theme, then
        // avatars, then the default image. For example, an item with both a theme and a resolvable
        // footnote shows only the drawable.
        when {
            imageDrawable != null && hasAvatars -> {
                bindDrawableAndAvatar(imageDrawable, featureVisualItem)
            }
            imageDrawable != null -> {
                bindDrawable(imageDrawable)
            }
            featureVisualItem.theme != null -> {
                bindThemedSection(featureVisualItem, inflater)
            }
            hasAvatars -> {
                bindAvatarSection(featureVisualItem, inflater)
            }
            else -> {
                bindImageSection(featureVisualItem, inflater)
            }
        }
        // These run after the branch, so every variant gets its texts and listeners. The avatar
        // view is looked up as nullable, so a section without itemUpsellFeatureAvatar simply skips
        // those two listeners.
        itemView.findViewById<TextView>(R.id.itemUpsellFeatureSubtitle).text =
            featureVisualItem.subtitle
        itemView.findViewById<TextView>(R.id.itemUpsellFeatureTitle).text =
            featureVisualItem.title
        // The touch listeners return the view's own onTouchEvent result, so the debounced click
        // listeners set below still receive the clicks.
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .setOnTouchListener { v: View?, event: MotionEvent -> onFeatureTouch(v, event) }
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton)
            .setOnTouchListener { v: View?, event: MotionEvent -> onImageTouch(v, event) }
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<AvatarView?>(R.id.itemUpsellFeatureAvatar)
            ?.setOnTouchListener { v: View?, event: MotionEvent -> onAvatarTouch(v, event) }
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<AvatarView?>(R.id.itemUpsellFeatureAvatar)
            ?.setOnClickListener { onAvatarClick(featureVisualItem) }
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .setOnDebouncedClickListener { onItemClick(featureVisualItem) }
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton)
            .setOnDebouncedClickListener { onItemClick(featureVisualItem) }
    }

    /**
     * Shows the framed container with a freshly inflated avatar section. removeAllViews keeps a
     * recycled holder from stacking sections. Inflating with the container as parent but
     * attachToRoot false gives the section FrameLayout params before addView attaches it.
     */
    private fun bindAvatarSection(item: FeatureSectionVisualItem, inflater: LayoutInflater) {
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton).visibility =
            View.GONE
        itemView.findViewById<AvatarView>(R.id.itemUpsellFeatureDrawable).visibility = View.GONE
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).visibility = View.VISIBLE
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).removeAllViews()
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).addView(
            inflater.inflate(
                R.layout.upsell_feature_avatar_section,
                itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton),
                false
            )
        )
        // The first avatar is bound and hidden from accessibility, so only the container itself is
        // announced.
        item.avatars?.get(0)?.let {
            itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).findViewById<AvatarView>(
                R.id.itemUpsellFeatureAvatar
            ).bind(it)
            itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
                .findViewById<AvatarView>(R.id.itemUpsellFeatureAvatar).importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // A null buttons list leaves the section title empty.
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<TextView>(R.id.itemUpsellFeatureSectionTitle).text =
            item.buttons?.get(0)?.title
    }

    /**
     * Image-only variant: hides the framed container and the avatar overlay, and shows the
     * footnote drawable in the plain image view.
     */
    private fun bindDrawable(imageDrawable: Drawable) {
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).visibility =
            View.GONE
        itemView.findViewById<AvatarView>(R.id.itemUpsellFeatureDrawable).visibility = View.GONE
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton).visibility =
            View.VISIBLE
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton)
            .setImageDrawable(imageDrawable)
    }

    /**
     * Default variant: uses the same framed image section as the themed variant, but with the
     * fixed rippled icon drawable and no tinting.
     */
    private fun bindImageSection(item: FeatureSectionVisualItem, inflater: LayoutInflater) {
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton)
            .visibility = View.GONE
        itemView.findViewById<AvatarView>(R.id.itemUpsellFeatureDrawable).visibility = View.GONE
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .visibility = View.VISIBLE
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).removeAllViews()
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).addView(
            inflater.inflate(
                R.layout.upsell_feature_image_section,
                itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton),
                false
            )
        )
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<AppCompatImageView>(R.id.itemUpsellFeatureSectionImage)
            .setImageResource(R.drawable.feature_favorite_icons_rippled)
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<TextView>(R.id.itemUpsellFeatureSectionTitle).text =
            item.buttons?.get(0)?.title
    }

    /**
     * Shows the footnote drawable in the plain image view and binds the first avatar into
     * itemUpsellFeatureDrawable. The framed container stays hidden, and any section inflated by an
     * earlier bind remains inside it unseen.
     */
    private fun bindDrawableAndAvatar(imageDrawable: Drawable, item: FeatureSectionVisualItem) {
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .visibility = View.GONE
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton).visibility =
            View.VISIBLE
        itemView.findViewById<AvatarView>(R.id.itemUpsellFeatureDrawable).visibility = View.VISIBLE
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton)
            .setImageDrawable(imageDrawable)
        item.avatars?.get(0)?.let {
            itemView.findViewById<AvatarView>(R.id.itemUpsellFeatureDrawable).bind(it)
            itemView.findViewById<AvatarView>(R.id.itemUpsellFeatureDrawable)
                .importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Inflates the image section and builds its picture from theme_preview_rippled. Layers 1 to 4
     * of the ripple's inner LayerDrawable are tinted with the theme's icon background, icon
     * foreground, accent and foreground colors; layer 0 is left as is.
     */
    private fun bindThemedSection(item: FeatureSectionVisualItem, inflater: LayoutInflater) {
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton)
            .visibility = View.GONE
        itemView.findViewById<AvatarView>(R.id.itemUpsellFeatureDrawable).visibility = View.GONE
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .visibility = View.VISIBLE
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).removeAllViews()
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton).addView(
            inflater.inflate(
                R.layout.upsell_feature_image_section,
                itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton),
                false
            )
        )
        // mutate() gives this cell its own drawable state, so the color filters below don't spread
        // to other uses of the same resource. The casts that follow need a RippleDrawable whose
        // first layer is a LayerDrawable with at least five layers.
        val drawable =
            ContextCompat.getDrawable(itemView.context, R.drawable.theme_preview_rippled)?.mutate()
        val rippleDrawable = drawable as RippleDrawable
        val layerDrawableContent = rippleDrawable.getDrawable(0) as LayerDrawable
        // Tint the preview's layers with the theme colors
        val backgroundDrawable = layerDrawableContent.getDrawable(1)
        val backgroundColor: Colors? = item.theme?.iconBackgroundColor
        // A null theme color sets a null filter, which clears any earlier tint on that layer.
        // SRC_IN paints the color only where the layer has alpha, so the layer's shape is kept.
        backgroundDrawable.colorFilter =
            backgroundColor?.let { PorterDuffColorFilter(it.get(itemView.context), PorterDuff.Mode.SRC_IN) }
        val iconBackgroundDrawable = layerDrawableContent.getDrawable(2)
        val iconBackgroundColor = item.theme?.iconForegroundColor
        iconBackgroundDrawable.colorFilter =
            iconBackgroundColor?.let { PorterDuffColorFilter(it.get(itemView.context), PorterDuff.Mode.SRC_IN) }
        val iconMountainDrawable = layerDrawableContent.getDrawable(3)
        val iconMountainColor = item.theme?.accentColor
        iconMountainDrawable.colorFilter =
            iconMountainColor?.let { PorterDuffColorFilter(it.get(itemView.context), PorterDuff.Mode.SRC_IN) }
        val iconArrowDrawable = layerDrawableContent.getDrawable(4)
        val iconArrowColor = item.theme?.foregroundColor
        iconArrowDrawable.colorFilter =
            iconArrowColor?.let { PorterDuffColorFilter(it.get(itemView.context), PorterDuff.Mode.SRC_IN) }
        // Puts the tinted layer back into the ripple before the ripple is shown on the section
        // image.
        rippleDrawable.setDrawable(0, layerDrawableContent)
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<AppCompatImageView>(R.id.itemUpsellFeatureSectionImage)
            .setImageDrawable(rippleDrawable)
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<TextView>(R.id.itemUpsellFeatureSectionTitle).text =
            item.buttons?.get(0)?.title
    }

    /**
     * The avatar and the item clicks both end here. Only the first button's delay is sent, and
     * nothing happens when the buttons, that delay or the listener is null.
     */
    private fun dispatchButtonAction(item: FeatureSectionVisualItem) {
        item.buttons?.get(0)?.delay?.let { listener?.onValue(it) }
    }

    // Mirrors the touch's pressed state onto the feature views after a short delay
    private fun postPressedState(event: MotionEvent) {
        // Every action other than ACTION_DOWN, including MOVE, UP and CANCEL, counts as released.
        // A quick tap posts true, then false, and each is applied 100 ms after its event, in the
        // same order.
        val isPressed = event.action == MotionEvent.ACTION_DOWN
        Handler().postDelayed({ setPressedState(isPressed) }, 100)
    }

    /**
     * Sets the pressed state on every feature view that exists, whichever variant is showing; safe
     * calls skip views absent from the current section.
     */
    private fun setPressedState(isPressed: Boolean) {
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)?.isPressed = isPressed
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<AppCompatImageView?>(R.id.itemUpsellFeatureSectionImage)
            ?.isPressed = isPressed
        itemView.findViewById<FrameLayout>(R.id.featureWithBackgroundButton)
            .findViewById<AvatarView?>(R.id.itemUpsellFeatureAvatar)
            ?.isPressed = isPressed
        itemView.findViewById<AppCompatImageView>(R.id.featureWithoutBackgroundButton)?.isPressed = isPressed
    }

    /**
     * When v is null the touch is reported as consumed. The same holds for the image and avatar
     * handlers below.
     */
    private fun onFeatureTouch(v: View?, event: MotionEvent): Boolean {
        postPressedState(event)
        return v?.onTouchEvent(event) ?: true
    }

    private fun onImageTouch(v: View?, event: MotionEvent): Boolean {
        postPressedState(event)
        return v?.onTouchEvent(event) ?: true
    }

    private fun onAvatarTouch(v: View?, event: MotionEvent): Boolean {
        postPressedState(event)
        return v?.onTouchEvent(event) ?: true
    }

    private fun onAvatarClick(item: FeatureSectionVisualItem) {
        dispatchButtonAction(item)
    }

    private fun onItemClick(item: FeatureSectionVisualItem) {
        dispatchButtonAction(item)
    }

    fun setListener(listener: LongValueListener?) {
        this.listener = listener
    }
}

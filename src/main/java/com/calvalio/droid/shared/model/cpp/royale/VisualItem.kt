/*
 * Base type for positioned items on an upsell screen, and the factory that turns a flat set of
 * native-supplied fields into the matching subclass. The integer type picks the subclass by
 * VisualItemType ordinal, and each branch reads only the fields that subclass needs, ignoring the
 * rest. Base equality compares class and coordinates, and subclasses add their own fields on top
 * of it.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.SwitchItem

open class VisualItem(
    val x: Float = 0f,
    val y: Float = 0f
) {

    /**
     * These ordinals are the integer values matched in create, so inserting or reordering
     * constants changes which integer builds which item.
     */
    enum class VisualItemType {
        TEXT,
        BUTTON,
        BUTTON_ROW,
        IMAGE,
        ROYALE_HEADER,
        SUBSCRIPTION_PRODUCTS,
        SPINNER,
        BANNER,
        SEPARATOR,
        SWITCH,
        FEATURE_SECTION,
        SLIDE,
        CAROUSEL
    }

    override fun hashCode(): Int {
        // Hashes by runtime class only, so items that differ just in position share a hash, which
        // is consistent with equals.
        return this::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false
        other as VisualItem
        if (x != other.x) return false
        if (y != other.y) return false
        return true
    }

    companion object {

        @JvmStatic
        fun createFromCpp(
            type: Int,
            x: Float,
            y: Float,
            level: Int,
            label: String?,
            text: String?,
            image: String?,
            buttons: Array<Button>?,
            avatars: Array<Avatar>?,
            alignment: Int,
            nativeHandle: Long,
            accentColor: Colors?,
            foregroundColor: Colors?,
            iconBackgroundColor: Colors?,
            spinningRaysColor: Colors?,
            banner: Banner?,
            products: Array<SubscriptionProduct>?,
            switch: SwitchItem?,
            style: Int
        ): VisualItem {
            return create(
                type,
                x,
                y,
                level,
                label,
                text,
                image,
                buttons,
                avatars,
                alignment,
                nativeHandle,
                accentColor,
                foregroundColor,
                iconBackgroundColor,
                spinningRaysColor,
                banner,
                products,
                switch,
                style
            )
        }

        fun create(
            type: Int,
            x: Float = 0f,
            y: Float = 0f,
            level: Int,
            label: String?,
            text: String?,
            image: String?,
            buttons: Array<Button>?,
            avatars: Array<Avatar>?,
            alignment: Int,
            nativeHandle: Long,
            accentColor: Colors?,
            foregroundColor: Colors?,
            iconBackgroundColor: Colors?,
            spinningRaysColor: Colors?,
            banner: Banner?,
            products: Array<SubscriptionProduct>?,
            switch: SwitchItem?,
            style: Int
        ): VisualItem {
            // Fields a branch needs are forced with !!, so a null there throws
            // NullPointerException instead of building a partial item. CAROUSEL and any
            // out-of-range type reach the else branch and throw RuntimeException.
            return when (type) {
                VisualItemType.TEXT.ordinal -> TextVisualItem(
                    x,
                    y,
                    level,
                    alignment,
                    text!!
                )

                // single() throws unless the array holds exactly one button.
                VisualItemType.BUTTON.ordinal -> ButtonVisualItem(
                    x,
                    y,
                    buttons!!.single()
                )

                VisualItemType.BUTTON_ROW.ordinal -> ButtonRowVisualItem(
                    x,
                    y,
                    buttons!!
                )

                VisualItemType.IMAGE.ordinal -> ImageVisualItem(
                    x,
                    y,
                    image!!,
                    text,
                    style
                )

                VisualItemType.ROYALE_HEADER.ordinal -> RoyaleHeaderVisualItem(x, y, spinningRaysColor!!)

                VisualItemType.SUBSCRIPTION_PRODUCTS.ordinal -> SubscriptionProductsVisualItem(
                    x,
                    y,
                    products!!
                )

                VisualItemType.SPINNER.ordinal -> SpinnerVisualItem(x, y, text)
                VisualItemType.BANNER.ordinal -> BannerVisualItem(x, y, banner!!)
                VisualItemType.SEPARATOR.ordinal -> SeparatorVisualItem(x, y)
                VisualItemType.SWITCH.ordinal -> SwitchVisualItem(x, y, switch!!)
                // The theme is built only when accentColor is present, and in that case the other
                // three colors must be non-null as well.
                VisualItemType.FEATURE_SECTION.ordinal -> FeatureSectionVisualItem(x, y, label, text, image, buttons, avatars,
                    accentColor?.let { AppThemeVisualItem(it, foregroundColor!!, iconBackgroundColor!!, spinningRaysColor!!) })
                // Slides map label to slideKey, text to title and image to body, and keep the
                // default position of 0, 0 rather than the given x and y.
                VisualItemType.SLIDE.ordinal -> SlideshowVisualItem(label, text, image, nativeHandle)
                else -> throw RuntimeException("Unknown VisualItemType $type")
            }
        }
    }
}

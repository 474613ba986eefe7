/*
 * Describes how to draw an image: its kind, name, colors, size, scale and color scheme. Native
 * ordinals are turned into enums in init. equals and hashCode compare all fields except the color
 * scheme.
 */
package com.calvalio.droid.shared.model.cpp

import android.text.TextUtils

class ImageViewModel(
    imageTypeIndex: Int,
    name: String,
    val primaryColors: Colors?,
    val secondaryColors: Colors?,
    val isHighlighted: Boolean,
    val size: Int,
    colorSchemeIndex: Int,
    val scale: Double
) {
    enum class ImageType {
        SYMBOL,
        LOCAL,
        URL,
        ROUTE;
    }

    enum class ImageSource {
        Local,
        Server;
    }

    /**
     * Null when the incoming index is -1 or past the end of ImageType.
     */
    val imageType: ImageType?
    val colorScheme: ImageColorScheme
    var name: String = name
        private set

    init {
        // The bounds check keeps an unknown type index from throwing; for example, index 7 yields
        // null instead of an exception.
        imageType = if (imageTypeIndex != -1 && imageTypeIndex < ImageType.values().size) {
            ImageType.values()[imageTypeIndex].also {
                // A SYMBOL image with an empty or null-like name falls back to a generic pin icon,
                // which is why name has a private setter.
                if (it == ImageType.SYMBOL && TextUtils.isEmpty(name)) {
                    this.name = "pin-location-small-icon-generic"
                }
            }
        } else null
        // Unlike the type index, this one is not bounds-checked, so a bad colorSchemeIndex throws.
        this.colorScheme = ImageColorScheme.values()[colorSchemeIndex]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so a subclass instance never equals an ImageViewModel.
        if (other == null || other.javaClass != ImageViewModel::class.java) return false
        val pViewModel = other as ImageViewModel
        if (this.primaryColors != pViewModel.primaryColors) return false
        if (this.secondaryColors != pViewModel.secondaryColors) return false
        if (this.imageType != pViewModel.imageType) return false
        if (this.name != pViewModel.name) return false
        if (this.size != pViewModel.size) return false
        if (this.isHighlighted != pViewModel.isHighlighted) return false
        // colorScheme is not compared, so two models that differ only in scheme are equal.
        return this.scale == pViewModel.scale
    }

    override fun hashCode(): Int {
        var result = primaryColors?.hashCode() ?: 0
        result = 31 * result + (imageType?.hashCode() ?: 0)
        result = 31 * result + (secondaryColors?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + size
        result = 31 * result + isHighlighted.hashCode()
        result = 31 * result + scale.hashCode()
        return result
    }
}

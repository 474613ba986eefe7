/*
 * Models how a service's name is drawn: optional left and right images, short and display names,
 * boxed text, and primary, secondary and background colours. Four constructors fill it from raw
 * values, a NearbyRoute, a NearbySimpleItems, or another ServiceName with a ServiceAppearance;
 * only the raw-value one sets variant, scale and colorScheme, while the others leave 0, 0.0 and
 * null. equals and hashCode use the same fields, excluding colorScheme.
 */
package com.calvalio.droid.shared.model.cpp

import android.content.Context
import android.text.TextUtils
import com.calvalio.droid.shared.model.ServiceAppearance
import java.util.Objects

class ServiceName {

    val imageLeft: String?

    val imageRight: String?

    var displayShortName: String

    val shortName: String

    val boxedText: String?

    val primaryColor: Colors

    val secondaryColor: Colors

    val backgroundColor: Colors?

    var colorScheme: ImageColorScheme? = null
        private set

    private val smallText: Boolean
    private var variant: Int = 0
    private var scale: Double = 0.0

    /**
     * Counts images whose name is neither null nor blank, so the result is 0, 1 or 2; a
     * whitespace-only name is not counted.
     */
    fun countImages(): Int {
        var imageCount = 0
        if (!(imageLeft.isNullOrBlank())) {
            imageCount++
        }
        if (!(imageRight.isNullOrBlank())) {
            imageCount++
        }
        return imageCount
    }

    // extraColor and otherExtraColor are accepted but not stored
    constructor(
        imageLeft: String?,
        imageRight: String?,
        displayShortName: String,
        shortName: String,
        boxedText: String?,
        primaryColor: Colors,
        secondaryColor: Colors,
        backgroundColor: Colors?,
        extraColor: Colors?,
        otherExtraColor: Colors?,
        variant: Int,
        smallText: Boolean,
        scale: Double,
        colorSchemeInt: Int,
    ) {
        this.imageLeft = imageLeft
        this.imageRight = imageRight
        this.displayShortName = displayShortName
        this.shortName = shortName
        this.boxedText = boxedText
        this.primaryColor = primaryColor
        this.secondaryColor = secondaryColor
        this.backgroundColor = backgroundColor
        this.variant = variant
        this.smallText = smallText
        this.scale = scale
        // -1 means no colour scheme; any other value is an ordinal into ImageColorScheme.values()
        // and throws if out of range, e.g. 0 gives the first constant.
        this.colorScheme = if (colorSchemeInt != -1) {
            ImageColorScheme.values()[colorSchemeInt]
        } else null
    }

    @JvmOverloads
    constructor(
        item: NearbyRoute,
        forCountdown: Boolean = false,
    ) {
        imageLeft = item.imageLeft
        imageRight = item.imageRight
        displayShortName = item.displayShortName
        shortName = item.shortName
        boxedText = item.boxedText
        // With forCountdown the route's colours shift: text colour becomes primary and the route
        // colour fills both secondary and background; otherwise the foreground, text and
        // background colours are used.
        primaryColor = if (forCountdown) item.textColor else item.foregroundColor
        secondaryColor = if (forCountdown) item.color else item.textColor
        backgroundColor = if (forCountdown) item.color else item.backgroundColor
        smallText = item.smallText
    }

    @JvmOverloads
    constructor(
        item: NearbySimpleItems,
        forCountdown: Boolean = false,
    ) {
        imageLeft = item.logoImageName
        // A simple item has one logo, so only the left image is set.
        imageRight = null
        displayShortName = ""
        shortName = item.name
        boxedText = ""
        primaryColor = if (forCountdown) item.textColor else item.foregroundColor
        secondaryColor = if (forCountdown) item.color else item.textColor
        backgroundColor = if (forCountdown) item.color else item.backgroundColor
        smallText = false
    }

    constructor(serviceName: ServiceName, serviceNameColor: ServiceAppearance) {
        imageLeft = serviceName.imageLeft
        imageRight = serviceName.imageRight
        displayShortName = serviceName.displayShortName
        shortName = serviceName.shortName
        boxedText = serviceName.boxedText
        smallText = serviceName.smallText
        // Colours come from the appearance's resource values rather than the source name;
        // background is null when the appearance has no colour.
        primaryColor = Colors(serviceNameColor.titleResId)
        secondaryColor = Colors(serviceNameColor.iconResId)
        backgroundColor = serviceNameColor.color?.let { Colors(it) }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ServiceName
        if (smallText != other.smallText) return false
        if (variant != other.variant) return false
        if (other.scale.compareTo(scale) != 0) return false
        if (shortName != other.shortName) return false
        if (imageLeft != other.imageLeft) return false
        if (displayShortName != other.displayShortName) return false
        if (imageRight != other.imageRight) return false
        if (boxedText != other.boxedText) return false
        if (primaryColor != other.primaryColor) return false
        if (secondaryColor != other.secondaryColor) return false
        if (backgroundColor != other.backgroundColor) return false
        return true
    }

    /**
     * Resolves the colour against a Context through Colors.get; getSecondaryColorInt does the same
     * for secondaryColor.
     */
    fun getPrimaryColorInt(context: Context): Int {
        return primaryColor.get(context)
    }

    override fun hashCode(): Int {
        // Hashes the same eleven values that equals compares, so equal names hash alike;
        // colorScheme is in neither.
        return Objects.hash(
            shortName,
            imageLeft,
            displayShortName,
            imageRight,
            boxedText,
            smallText,
            primaryColor,
            secondaryColor,
            backgroundColor,
            variant,
            scale
        )
    }

    fun getSecondaryColorInt(context: Context): Int {
        return secondaryColor.get(context)
    }

    /**
     * True only when smallText is set, shortName is non-empty and at least one image name is
     * non-empty; TextUtils.isEmpty treats a whitespace-only name as present, unlike countImages.
     */
    val isRenderable: Boolean
        get() = smallText && !TextUtils.isEmpty(shortName) && (!TextUtils.isEmpty(imageLeft) || !TextUtils.isEmpty(imageRight))
}

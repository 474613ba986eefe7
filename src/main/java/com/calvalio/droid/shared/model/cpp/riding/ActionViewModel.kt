/*
 * Describes one action: a type from a fixed enum plus display text, colours, pipe-delimited
 * arguments and layout names. It is built either from a Type alone, which leaves the other fields
 * at their defaults, or through the secondary constructor, which decodes an integer type code and
 * splits the argument string. equals and hashCode compare content, arrays included, so equal
 * actions match as set members or map keys as long as their mutable fields stay unchanged.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import java.util.Objects

class ActionViewModel(var type: Type) {
    /**
     * Each constant carries a drawable and a string resource id, both 0 unless given;
     * SharingSystemAction is the only constant with a text resource, and it has no icon.
     */
    enum class Type(var iconRes: Int = 0, var textRes: Int = 0) {
        None,
        Unlock(R.drawable.riding_mode_unlock),
        Cancel(R.drawable.riding_mode_cancel),
        Call(R.drawable.ridesharing_contact_driver),
        Message(R.drawable.ridesharing_contact_message),
        Alarm(R.drawable.bell_empty),
        LaunchApps(R.drawable.riding_mode_launch_apps),
        Destination(R.drawable.riding_mode_destination),
        StartGO(R.drawable.go),
        CustomWalk(R.drawable.riding_mode_leg_walk),
        SharingSystemAction(0, R.string.get_a_bike),
        ReportDelay,
        DelayReported,
        RateDriver,
        Favorite(R.drawable.star_empty),
        ContactDriver(R.drawable.ridesharing_contact_driver),
    }

    var arguments: Array<String> = arrayOf()
    var subtitle = ""
    var imageName = ""
    var backgroundColor : Colors? = null
    var foregroundColor : Colors? = null
    /**
     * Neither constructor sets this, and it is left out of both equals and hashCode, so two
     * actions that differ only here compare equal.
     */
    var mapLayerAction : MapLayerAction? = null
    var accessibilityLabel : String = ""
    var rightAccessoryTitle : String = ""
    var supportedLayouts : List<String> = ArrayList()

    constructor(
        type: Int,
        args: String,
        subtitle: String,
        imageName: String,
        backgroundColor: Colors,
        foregroundColor: Colors,
        accessibilityLabel: String,
        rightAccessoryTitle: String,
        supportedLayouts: Array<String>
    ) : this(Type.None) {
        // Integer codes are enum ordinals; a code outside the valid range, such as -1, falls back
        // to None instead of throwing.
        this.type = if (type in 0..Type.values().lastIndex) {
            Type.values()[type]
        } else {
            Type.None
        }
        // Arguments are pipe-separated; trailing empty parts are dropped
        this.arguments = args.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        this.subtitle = subtitle
        this.imageName = imageName
        this.backgroundColor = backgroundColor
        this.foregroundColor = foregroundColor
        this.accessibilityLabel = accessibilityLabel
        this.rightAccessoryTitle = rightAccessoryTitle
        this.supportedLayouts = supportedLayouts.asList()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly the same runtime class, so a subclass instance never equals an
        // ActionViewModel.
        if (other == null || ActionViewModel::class != other::class) return false

        other as ActionViewModel

        if (type != other.type) return false
        // Arrays need contentEquals here because == on arrays compares identity; arguments parsed
        // from "a|b" and "a|b|" are equal because trailing empty parts were dropped.
        if (!arguments.contentEquals(other.arguments)) return false
        if (subtitle != other.subtitle) return false
        if (imageName != other.imageName) return false
        if (backgroundColor != other.backgroundColor) return false
        if (foregroundColor != other.foregroundColor) return false
        if (accessibilityLabel != other.accessibilityLabel) return false
        if (rightAccessoryTitle != other.rightAccessoryTitle) return false
        if (supportedLayouts != other.supportedLayouts) return false

        return true
    }

    override fun hashCode(): Int {
        var result = Objects.hash(
            type,
            subtitle,
            imageName,
            backgroundColor,
            foregroundColor,
            accessibilityLabel,
            rightAccessoryTitle,
            supportedLayouts
        )
        // The argument array is folded in separately with contentHashCode to match the
        // contentEquals check, because Objects.hash would use the array's identity hash.
        result = 31 * result + arguments.contentHashCode()
        return result
    }

}

/*
 * Describes one about screen entry: display text, an icon name, an ItemType and a map of string
 * extras. The full constructor converts an integer type through ItemType.fromIndex and pairs
 * extras names with values by position. iconResId maps the icon name to a drawable, and getExtra
 * reads the extras.
 */
package com.calvalio.droid.shared.model.cpp

import androidx.annotation.DrawableRes
import com.calvalio.CAL.R
import java.util.HashMap
import java.util.Locale

class AboutScreenItem {
    val title: String?
    val iconName: String?
    val value: String?
    val type: ItemType
    private val extras = HashMap<String, String?>()

    /**
     * Leaves every text field null and the extras empty.
     */
    constructor(type: ItemType) {
        this.title = null
        this.iconName = null
        this.value = null
        this.type = type
    }

    constructor(title: String?, iconName: String?, value: String?, type: Int, extrasNames: Array<String>?, extrasValues: Array<String>?) {
        this.title = title
        this.iconName = iconName
        this.value = value

        this.type = ItemType.fromIndex(type)
        // If either array is null, no extras are stored.
        if (extrasNames != null && extrasValues != null) {
            // Only the shorter length is paired, so 3 names and 2 values store 2 extras. A
            // repeated name keeps its last value.
            for (i in 0 until extrasNames.size.coerceAtMost(extrasValues.size)) {
                this.extras[extrasNames[i]] = extrasValues[i]
            }
        }
    }

    /**
     * Matching ignores case, and lowercasing with Locale.ROOT keeps it independent of the device
     * language. A null or unknown name gives 0.
     */
    @get:DrawableRes
    val iconResId: Int
        get() = when (this.iconName?.lowercase(Locale.ROOT)) {
            "icon-facebook" -> R.drawable.whitelabel_icon_facebook
            "icon-review" -> R.drawable.whitelabel_icon_review
            "icon-royale" -> R.drawable.whitelabel_icon_royale
            "icon-email" -> R.drawable.whitelabel_icon_mail
            "icon-phone" -> R.drawable.whitelabel_icon_phone
            "icon-share" -> R.drawable.whitelabel_icon_share
            "icon-info" -> R.drawable.whitelabel_icon_info
            "icon-lost" -> R.drawable.whitelabel_icon_faqs
            "icon-work" -> R.drawable.whitelabel_icon_work
            "icon-website" -> R.drawable.whitelabel_icon_web
            "icon-instagram" -> R.drawable.whitelabel_icon_instagram
            "icon-twitter" -> R.drawable.whitelabel_icon_twitter
            "icon-dollar" -> R.drawable.whitelabel_icon_fares
            else -> 0
        }

    fun getExtra(key: String): String {
        // A missing key and a stored null value both return an empty string.
        return extras[key] ?: ""
    }

    enum class ItemType {
        EMAIL,
        PHONE,
        TWITTER,
        FACEBOOK,
        WEBSITE,
        REVIEW,
        STAY_IN_TOUCH,
        SHARE,
        NONE,
        MESSAGE, LEGAL;

        companion object {
            fun fromIndex(index: Int): ItemType {
                // Indexes follow declaration order, so reordering the constants changes the
                // mapping. For example, 0 is EMAIL, 10 is LEGAL, and -1 or 11 give NONE.
                return if (index < 0 || index >= values().size) NONE else values()[index]
            }
        }
    }
}

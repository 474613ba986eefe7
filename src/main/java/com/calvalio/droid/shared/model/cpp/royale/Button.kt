/*
 * Describes a button with a title, an optional subtitle and footnote, a style and optional colors.
 * It turns the -1 sentinel for style into a default style and the -1 sentinel for delay into null.
 * When the object is finalized, a non-null delay is handed to FinalizeDispatcher.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.FinalizeDispatcher

class Button(
    val title: String,
    val subtitle: String?,
    private val footnote: String?,
    style: Int,
    delay: Long,
    val foregroundColor: Colors?,
    val backgroundColor: Colors?
) {

    enum class ButtonStyle {
        Wide, Pill, Outlined, Link, ShadowedWide, ShadowedPill
    }

    /**
     * Style is an ordinal into ButtonStyle: 3 gives Link, while -1 or any value from 6 up falls
     * back to Wide.
     */
    val style: ButtonStyle = if (style == -1 || style >= ButtonStyle.values().size) ButtonStyle.Wide else ButtonStyle.values()[style]
    var delay: Long? = if (delay != -1L) delay else null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as Button

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (footnote != other.footnote) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (footnote?.hashCode() ?: 0)
        return result
    }

    /**
     * Clearing delay after the dispatch means a repeated call dispatches nothing.
     */
    protected fun finalize() {
        delay?.let { FinalizeDispatcher.dispatchFinalize(it) }
        delay = null
    }
}

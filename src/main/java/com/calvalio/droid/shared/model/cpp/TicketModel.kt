/*
 * Describes one ticket shown in a user profile: display strings, color specs resolved against an
 * Android Context, a list of actions, and a sharing-system identifier parsed from JSON. The
 * identifier is cached in a transient field, so equals and hashCode, which both read identifier,
 * reparse it only once after deserialization. The single action and the button color, text color
 * and title all come from the first entry of actions.
 */
package com.calvalio.droid.shared.model.cpp

import android.content.Context
import java.io.Serializable
import java.util.Objects

class TicketModel constructor(
    val ticketId: String,
    private val identifierString: String,
    val active: Boolean,
    val title: String,
    val subtitle: String,
    val backgroundColor: Colors,
    val titleTextColor: Colors,
    val subtitleTextColor: Colors,
    val countBackgroundColor: Colors,
    val countTextColor: Colors,
    val actions: Array<MapLayerAction>,
    val count: Int,
    val accessibilityString: String,
) : Serializable {
    /**
     * Parsed at construction. A malformed identifierString fails here, not later. It is not
     * serialized; after deserialization it is parsed again from identifierString on first read.
     */
    @Transient
    private var parsedIdentifier: SharingSystemIdentifier? = SharingSystemIdentifier.fromJSON(identifierString)

    /**
     * Deserialization leaves the transient cache null, so this getter parses again. It then stores
     * the result so later reads skip the parse.
     */
    val identifier: SharingSystemIdentifier
        get() = parsedIdentifier ?: SharingSystemIdentifier.fromJSON(identifierString).also { parsedIdentifier = it }

    /**
     * actions must hold at least one entry. With an empty array, this getter and the button
     * getters throw ArrayIndexOutOfBoundsException.
     */
    val action: MapLayerAction
        get() = actions[0]

    fun getBackgroundColor(context: Context): Int = backgroundColor.get(context)

    fun getCountBackgroundColor(context: Context): Int =
        countBackgroundColor.get(context)

    fun getCountTextColor(context: Context): Int = countTextColor.get(context)

    val buttonColor: Int
        get() = actions[0].color

    val buttonTextColor: Int
        get() = actions[0].textColor

    val buttonTitle: String
        get() = actions[0].title

    fun getSubtitleTextColor(context: Context): Int =
        subtitleTextColor.get(context)

    fun getTitleTextColor(context: Context): Int = titleTextColor.get(context)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is TicketModel) return false
        // titleTextColor, subtitleTextColor and countTextColor are not compared, so tickets that
        // differ only in those are equal. actions are compared element by element through
        // contentEquals, not by array identity.
        return this.count == other.count && this.ticketId == other.ticketId && this.identifier == other.identifier && this.title == other.title && this.subtitle == other.subtitle && this.accessibilityString == other.accessibilityString && this.active == other.active && this.backgroundColor == other.backgroundColor && this.countBackgroundColor == other.countBackgroundColor && this.actions.contentEquals(other.actions)
    }

    /**
     * Uses only ticketId and identifier, and equals also requires both of them to match.
     */
    override fun hashCode(): Int = Objects.hash(ticketId, identifier)

    override fun toString(): String = "Ticket $title"
}

/*
 * Describes one avatar as sent from native code: its id and type, colors, rank, display flags and
 * accessibility text. It is Serializable, but the native userAction handle is transient and is
 * handed to FinalizeDispatcher when the object is finalized. Equality depends on the id, rank and
 * main visual fields, and the hash uses only the id. createEmpty builds a placeholder avatar from
 * app color resources.
 */
package com.calvalio.droid.shared.model.cpp.royale

import android.content.Context
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.FinalizeDispatcher
import androidx.core.content.ContextCompat
import java.io.Serializable

open class Avatar(
    val avatarId: String,
    typeIndex: Int,
    val backgroundColor: Colors,
    val borderColor: Colors,
    val rankColor: Colors?,
    val rank: Int,
    val spinningRaysColor: Colors?,
    val hasShadow: Boolean,
    val isDisplayedAsUser: Boolean,
    val hasGoldCrown: Boolean,
    val hasRankRibbons: Boolean,
    var isEditable: Boolean,
    val isEmptyState: Boolean,
    val accessibility: String?,
    userAction: Long,
) : Serializable {
    /**
     * Kept out of Java serialization, so a deserialized copy holds null here and its finalize
     * dispatches nothing. -1 from the constructor also becomes null.
     */
    @Transient
    var userAction: Long? = if (userAction != -1L) userAction else null
    /**
     * The typeIndex is an ordinal into Type: 1 gives LOCAL_IMAGE, while -1 or an index past the
     * end, such as 5, falls back to EMOJI.
     */
    val avatarType: Type = if (typeIndex != -1 && typeIndex < Type.values().size) Type.values()[typeIndex] else Type.EMOJI

    /**
     * Passes the handle on at most once, because it is nulled right after dispatch.
     */
    protected fun finalize() {
        userAction?.let { FinalizeDispatcher.dispatchFinalize(it) }
        userAction = null
    }

    companion object {
        /**
         * Builds the empty-state avatar with an empty id, rank 0, no rank or rays color, every
         * display flag off, isEmptyState true and typeIndex 0, which is EMOJI.
         */
        fun createEmpty(context: Context): Avatar {
            // The same colors serve as background and border
            val colors = Colors(
                ContextCompat.getColor(context, R.color.raw_offWhite),
                ContextCompat.getColor(context, R.color.raw_gorillaGrey),
            )
            return Avatar(
                avatarId = "",
                backgroundColor = colors,
                borderColor = colors,
                rankColor = null,
                rank = 0,
                spinningRaysColor = null,
                hasShadow = false,
                isDisplayedAsUser = false,
                hasGoldCrown = false,
                hasRankRibbons = false,
                isEditable = false,
                isEmptyState = true,
                accessibility = null,
                userAction = 0L,
                typeIndex = 0,
            )
        }
    }

    /**
     * Hashes the id alone. Equal avatars always share an id, so they also share a hash.
     */
    override fun hashCode(): Int = avatarId.hashCode()

    /**
     * Compares the id, rank, user display flag, background, border and rank colors, crown, ribbons
     * and empty state. spinningRaysColor, hasShadow, isEditable, accessibility and avatarType are
     * not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as Avatar
        return avatarId == other.avatarId &&
                rank == other.rank &&
                isDisplayedAsUser == other.isDisplayedAsUser &&
                backgroundColor == other.backgroundColor &&
                borderColor == other.borderColor &&
                hasGoldCrown == other.hasGoldCrown &&
                hasRankRibbons == other.hasRankRibbons &&
                isEmptyState == other.isEmptyState &&
                rankColor == other.rankColor
    }

    /**
     * The declaration order matters, because native code sends these as ordinal indices.
     */
    enum class Type {
        EMOJI,
        LOCAL_IMAGE
    }
}

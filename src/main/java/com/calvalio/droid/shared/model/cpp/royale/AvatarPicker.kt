/*
 * Holds one avatar picker's name, its random avatar ids and its default flag, plus three
 * independent native handles. Each handle is null when it was sent as -1, and each non-null handle
 * is sent to FinalizeDispatcher once during finalization.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.util.FinalizeDispatcher

class AvatarPicker(
    val name: String,
    val randomAvatars: Array<String>,
    val isDefault: Boolean,
    primaryNativeHandle: Long,
    secondaryNativeHandle: Long,
    tertiaryNativeHandle: Long,
) {
    /**
     * -1 is the "absent" marker for all three handles, and each one becomes null on its own.
     */
    var primaryNativeHandle: Long? = if (primaryNativeHandle != -1L) primaryNativeHandle else null
        private set

    var secondaryNativeHandle: Long? = if (secondaryNativeHandle != -1L) secondaryNativeHandle else null
        private set

    var tertiaryNativeHandle: Long? = if (tertiaryNativeHandle != -1L) tertiaryNativeHandle else null
        private set

    /**
     * Each handle is dispatched and then cleared separately, so an absent handle does not stop the
     * others from being released.
     */
    protected fun finalize() {
        primaryNativeHandle?.let { FinalizeDispatcher.dispatchFinalize(it) }
        primaryNativeHandle = null

        secondaryNativeHandle?.let { FinalizeDispatcher.dispatchFinalize(it) }
        secondaryNativeHandle = null

        tertiaryNativeHandle?.let { FinalizeDispatcher.dispatchFinalize(it) }
        tertiaryNativeHandle = null
    }
}

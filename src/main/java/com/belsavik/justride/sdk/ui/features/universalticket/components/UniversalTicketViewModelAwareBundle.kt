/*
 * Stores a ticket id in a Bundle and later reads it back to fetch the matching
 * UniversalTicketViewModel. createBundle writes the id through putTicketId;
 * getUniversalTicketViewModel reads it with getTicketId, which throws MissingArgumentException
 * when the bundle is null or holds no id.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.belsavik.justride.sdk.exception.MissingArgumentException
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketViewModel

/**
 * A class that provides a common bundle for loading a fragment that utilises
 * [UniversalTicketViewModel]
 */
internal object UniversalTicketViewModelAwareBundle {

    /**
     * Writer and reader must share this key, or getTicketId will not find the id.
     */
    private const val TICKET_ID_KEY = "TICKET_ID_KEY"

    internal fun createBundle(ticketId: String): Bundle {
        return Bundle().apply {
            putTicketId(ticketId)
        }
    }

    internal fun getTicketId(bundle: Bundle?): String {
        bundle ?: throw MissingArgumentException(
            "Cannot load fragment with null bundle."
        )

        return bundle.getString(TICKET_ID_KEY) ?: throw MissingArgumentException(
            "Cannot load fragment without ticket id."
        )
    }

    internal fun getUniversalTicketViewModel(
        bundle: Bundle?,
        owner: ViewModelStoreOwner
    ): UniversalTicketViewModel {
        val ticketId = getTicketId(bundle)
        // Using the ticket id as the key gives one view model per ticket in the owner's store, so
        // asking again with the same id returns that instance.
        return ViewModelProvider(owner).get(
            ticketId,
            UniversalTicketViewModel::class.java
        )
    }

    internal fun Bundle.putTicketId(ticketId: String) {
        putString(TICKET_ID_KEY, ticketId)
    }
}

package com.belsavik.justride.sdk.ui.features.universalticket

import com.belsavik.justride.sdk.internal.models.ticket.UniversalTicketIntegratorConfiguration
import java.io.Serializable

/**
 * What the app sets for the ticket screen. Null values leave the brand's settings; the custom
 * ticket details are a JSON object shown on the ticket face.
 */
class UniversalTicketScreenConfiguration @JvmOverloads constructor(
    val customTicketDetailsJsonString: String? = null,
    val productNameBackgroundColour: Int? = null,
    val showTicketPrice: Boolean? = null,
    val visValHighContrast: Boolean = false,
) : Serializable {

    internal fun toIntegratorConfiguration() =
        UniversalTicketIntegratorConfiguration(productNameBackgroundColour, showTicketPrice, null)
}

/*
 * Copies a TicketDetails field by field into a TicketSummary through a new TicketSummaryBuilder.
 * Each date is passed as its .time value, and activation data comes from activationSummary. The
 * builder's build() result is returned.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.components

import com.belsavik.justride.sdk.jobs.ticket.get.TicketSummaryBuilder
import com.belsavik.justride.sdk.models.ticket.TicketDetails
import com.belsavik.justride.sdk.models.wallet.TicketSummary

fun TicketDetails.convertToTicketSummary(): TicketSummary {
    return TicketSummaryBuilder()
        .setFareType(fareType)
        .setFinalisationDate(finalisationDate?.time)
        .setExpectedFinalisationDate(expectedFinalisationDate.time)
        .setProductName(productName)
        .setState(state)
        .setTicketId(ticketId)
        .setValidFrom(validFrom.time)
        .setValidTo(validTo.time)
        .setPurchaseDate(purchasedDate.time)
        .setActivationStartDate(activationSummary.activationStart?.time)
        .setActivationEndDate(activationSummary.activationEnd?.time)
        .setOriginStation(origin)
        .setViaStations(viaStations)
        .setDestinationStation(destination)
        .setCompositeFareType(compositeProduct?.fareType)
        .setPrice(price)
        .setMaxActivations(activationSummary.maxActivations)
        .setActivationsUsed(activationSummary.activationsUsed)
        .setTicketStrapline(ticketStrapline)
        .setTicketSymbols(ticketSymbols)
        .setProofOfEntitlement(proofOfEntitlement)
        .setExternalTicketReference(externalTicketReference)
        .setOriginalTicketId(originalTicketId)
        .setSelfServiceRefundEnabled(isSelfServiceRefundEnabled)
        .setEligibleForImplicitActivation(activationSummary.isEligibleForImplicitActivation)
        .build()
}

/*
 * Flattens an internal Ticket into the public TicketSummary by reading its nested parts and
 * passing each value to a TicketSummaryBuilder. The optional parts are each checked for null
 * first: activation details, composite, route and identity information. When one is absent, its
 * summary fields stay null, except implicit activation, which stays false. The class keeps no
 * state, so one instance can convert any number of tickets.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;

import java.util.List;

public class TicketSummaryFactory {

    /**
     * Optional values are gathered into locals first, so the builder chain below can set every
     * field without conditions, with null standing for a missing part.
     */
    public TicketSummary convert(Ticket ticket) {
        Long activationStartTimestamp = null;
        Long activationEndTimestamp = null;
        Integer activations = null;
        Integer maxActivations = null;
        // This is a primitive, so a ticket with no activation details reports false here rather
        // than null.
        boolean implicitActivation = false;
        ActivationDetails activationDetails = ticket.getActivationDetails();
        if (activationDetails != null) {
            activationStartTimestamp = activationDetails.getActivationStartTimestamp();
            activationEndTimestamp = activationDetails.getActivationEndTimestamp();
            activations = activationDetails.getActivations();
            maxActivations = activationDetails.getMaxActivations();
            implicitActivation = activationDetails.isImplicitActivation();
        }
        String compositeFareType = null;
        if(ticket.getComposite() != null) {
            compositeFareType = ticket.getComposite().getFareType();
        }
        Station originStation = null;
        Station destinationStation = null;
        List<Station> viaStations = null;
        if (ticket.getRoute() != null) {
            // Only the route itself is null-checked; the origin and destination wrappers are
            // dereferenced directly, so a ticket with a route must carry both.
            originStation = ticket.getRoute().getOriginStation().getStation();
            destinationStation = ticket.getRoute().getDestinationStation().getStation();
            // Via stations are rebuilt from the route's internal list through StationListBuilder,
            // then wrapped by ImmutableLists.nullableCopyOf before being stored.
            viaStations = ImmutableLists.nullableCopyOf(
                    new StationListBuilder().withStationInternalList(ticket.getRoute().getAvailableViaStations())
                            .build());
        }

        String proofOfEntitlement = null;
        if(ticket.getIdentityInformation() != null) {
            proofOfEntitlement = ticket.getIdentityInformation().getProofId();
        }

        // Values that have no optional wrapper are read straight from the ticket. The validity
        // period and state are dereferenced without null checks, so every ticket reaching this
        // method must carry both.
        return new TicketSummaryBuilder()
                .setFareType(ticket.getFareType())
                .setFinalisationDate(ticket.getFinalizationTimestamp())
                .setExpectedFinalisationDate(ticket.getExpectedFinalizationTimestamp())
                .setProductName(ticket.getProductName())
                .setState(ticket.getState().name())
                .setTicketId(ticket.getId())
                .setValidFrom(ticket.getValidityPeriod().getValidFromTimestamp())
                .setValidTo(ticket.getValidityPeriod().getValidToTimestamp())
                .setActivationStartDate(activationStartTimestamp)
                .setActivationEndDate(activationEndTimestamp)
                .setPrice(ticket.getPrice())
                .setSubBrandId(ticket.getSubBrandId())
                .setCompositeFareType(compositeFareType)
                .setActivationsUsed(activations)
                .setMaxActivations(maxActivations)
                .setPurchaseDate(ticket.getPurchasedTimestamp())
                .setOriginStation(originStation)
                .setDestinationStation(destinationStation)
                .setViaStations(viaStations)
                .setTicketStrapline(ticket.getTicketStrapline())
                .setTicketSymbols(ticket.getTicketSymbolIds())
                .setProofOfEntitlement(proofOfEntitlement)
                .setExternalTicketReference(ticket.getExternalTicketReference())
                .setOriginalTicketId(ticket.getOriginalTicketId())
                .setSelfServiceRefundEnabled(ticket.getSelfServiceRefundEnabled())
                .setEligibleForImplicitActivation(implicitActivation)
                .build();
    }
}

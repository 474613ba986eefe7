/*
 * Holds each value of a wallet ticket summary in its own field, set through chained setters that
 * each assign one field and return this builder. build passes all fields, in declaration order, to
 * the TicketSummary constructor. Nothing is checked, so a field that is never set is passed as
 * null, except eligibleForImplicitActivation, which is false. build does not reset the fields, so
 * a builder reused for a second ticket carries over whatever the second ticket does not set.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;

import java.util.List;

/**
 * Collects the values of a TicketSummary.
 */
public class TicketSummaryBuilder {

    private String ticketId;
    private String productName;
    private String fareType;
    /**
     * The state as text, not as an enum.
     */
    private String state;
    private String subBrandId;
    private Price price;
    /**
     * These timestamps are nullable Longs and are passed on exactly as given.
     */
    private Long purchaseDate;
    private Long validFrom;
    private Long validTo;
    private Long activationStartDate;
    private Long activationEndDate;
    private Long finalisationDate;
    private Long expectedFinalisationDate;
    private String compositeFareType;
    /**
     * Boxed, so an unset count reaches TicketSummary as null rather than 0.
     */
    private Integer activationsUsed;
    private Integer maxActivations;
    private Station originStation;
    private Station destinationStation;
    /**
     * Stored by reference; the builder makes no copy of the list it is given.
     */
    private List<Station> viaStations;
    private String ticketStrapline;
    private List<String> ticketSymbols;
    private String proofOfEntitlement;
    private String externalTicketReference;
    private String originalTicketId;
    /**
     * Boxed and nullable, unlike the implicit activation flag below.
     */
    private Boolean selfServiceRefundEnabled;
    /**
     * Primitive, so it is false when its setter is never called.
     */
    private boolean eligibleForImplicitActivation;

    /**
     * Each setter accepts null and overwrites any earlier value, so the last call wins.
     */
    public TicketSummaryBuilder setTicketId(final String ticketId) {
        this.ticketId = ticketId;
        return this;
    }

    public TicketSummaryBuilder setProductName(final String productName) {
        this.productName = productName;
        return this;
    }

    public TicketSummaryBuilder setFareType(final String fareType) {
        this.fareType = fareType;
        return this;
    }

    public TicketSummaryBuilder setState(final String state) {
        this.state = state;
        return this;
    }

    public TicketSummaryBuilder setSubBrandId(final String subBrandId) {
        this.subBrandId = subBrandId;
        return this;
    }

    public TicketSummaryBuilder setPrice(final Price price) {
        this.price = price;
        return this;
    }

    public TicketSummaryBuilder setPurchaseDate(final Long purchaseDate) {
        this.purchaseDate = purchaseDate;
        return this;
    }

    public TicketSummaryBuilder setValidFrom(final Long validFrom) {
        this.validFrom = validFrom;
        return this;
    }

    public TicketSummaryBuilder setValidTo(final Long validTo) {
        this.validTo = validTo;
        return this;
    }

    public TicketSummaryBuilder setActivationStartDate(final Long activationStartDate) {
        this.activationStartDate = activationStartDate;
        return this;
    }

    public TicketSummaryBuilder setActivationEndDate(final Long activationEndDate) {
        this.activationEndDate = activationEndDate;
        return this;
    }

    public TicketSummaryBuilder setFinalisationDate(final Long finalisationDate) {
        this.finalisationDate = finalisationDate;
        return this;
    }

    public TicketSummaryBuilder setExpectedFinalisationDate(final Long expectedFinalisationDate) {
        this.expectedFinalisationDate = expectedFinalisationDate;
        return this;
    }

    public TicketSummaryBuilder setCompositeFareType(final String compositeFareType) {
        this.compositeFareType = compositeFareType;
        return this;
    }

    public TicketSummaryBuilder setActivationsUsed(final Integer activationsUsed) {
        this.activationsUsed = activationsUsed;
        return this;
    }

    public TicketSummaryBuilder setMaxActivations(final Integer maxActivations) {
        this.maxActivations = maxActivations;
        return this;
    }

    public TicketSummaryBuilder setOriginStation(final Station originStation) {
        this.originStation = originStation;
        return this;
    }

    public TicketSummaryBuilder setDestinationStation(final Station destinationStation) {
        this.destinationStation = destinationStation;
        return this;
    }

    public TicketSummaryBuilder setViaStations(final List<Station> viaStations) {
        this.viaStations = viaStations;
        return this;
    }

    public TicketSummaryBuilder setTicketStrapline(final String ticketStrapline) {
        this.ticketStrapline = ticketStrapline;
        return this;
    }

    public TicketSummaryBuilder setTicketSymbols(final List<String> ticketSymbols) {
        this.ticketSymbols = ticketSymbols;
        return this;
    }

    public TicketSummaryBuilder setProofOfEntitlement(final String proofOfEntitlement) {
        this.proofOfEntitlement = proofOfEntitlement;
        return this;
    }

    public TicketSummaryBuilder setExternalTicketReference(final String externalTicketReference) {
        this.externalTicketReference = externalTicketReference;
        return this;
    }

    public TicketSummaryBuilder setOriginalTicketId(final String originalTicketId) {
        this.originalTicketId = originalTicketId;
        return this;
    }

    public TicketSummaryBuilder setSelfServiceRefundEnabled(final Boolean selfServiceRefundEnabled) {
        this.selfServiceRefundEnabled = selfServiceRefundEnabled;
        return this;
    }

    /**
     * Takes a primitive, so null cannot be passed here.
     */
    public TicketSummaryBuilder setEligibleForImplicitActivation(final boolean eligibleForImplicitActivation) {
        this.eligibleForImplicitActivation = eligibleForImplicitActivation;
        return this;
    }

    /**
     * Many neighbouring arguments share a type, such as the seven Long dates, so the order must be
     * checked against the TicketSummary constructor by hand. Swapping validFrom and validTo, for
     * example, would still compile.
     */
    public TicketSummary build() {
        return new TicketSummary(
                ticketId,
                productName,
                fareType,
                state,
                subBrandId,
                price,
                purchaseDate,
                validFrom,
                validTo,
                activationStartDate,
                activationEndDate,
                finalisationDate,
                expectedFinalisationDate,
                compositeFareType,
                activationsUsed,
                maxActivations,
                originStation,
                destinationStation,
                viaStations,
                ticketStrapline,
                ticketSymbols,
                proofOfEntitlement,
                externalTicketReference,
                originalTicketId,
                selfServiceRefundEnabled,
                eligibleForImplicitActivation);
    }
}

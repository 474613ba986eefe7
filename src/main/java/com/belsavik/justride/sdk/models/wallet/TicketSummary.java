/*
 * Immutable wallet-level view of one ticket, filled in one constructor call and read through
 * getters. Times are held as nullable Long epoch milliseconds, not Dates. Most time getters return
 * the Long as stored, but the activation end and expected finalisation getters build a new Date on
 * every call. Counts and the refund flag are boxed, so null can mean "not given". Only the
 * implicit-activation flag is a primitive.
 */
package com.belsavik.justride.sdk.models.wallet;

import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.ticket.Price;
import java.util.Date;
import java.util.List;

/**
 * What the wallet shows of a ticket. The state is a TicketState name.
 */
public class TicketSummary {

    private final String ticketId;
    private final String productName;
    private final String fareType;
    /**
     * Free text as passed in; no check against TicketState happens here.
     */
    private final String state;
    private final String subBrandId;
    private final Price price;
    /**
     * Each time field is nullable. The two Date getters read it as milliseconds since the epoch,
     * so 0L would mean the epoch instant.
     */
    private final Long purchaseDate;
    private final Long validFrom;
    private final Long validTo;
    private final Long activationStartDate;
    private final Long activationEndDate;
    private final Long finalisationDate;
    private final Long expectedFinalisationDate;
    private final String compositeFareType;
    /**
     * Both counts are Integer and may be null, and no relation between them is checked. A caller
     * doing used < max must check both for null first, or auto-unboxing throws
     * NullPointerException.
     */
    private final Integer activationsUsed;
    private final Integer maxActivations;
    private final Station originStation;
    private final Station destinationStation;
    private final List<Station> viaStations;
    private final String ticketStrapline;
    private final List<String> ticketSymbols;
    private final String proofOfEntitlement;
    private final String externalTicketReference;
    private final String originalTicketId;
    /**
     * Boxed, so it can be null, unlike the primitive flag in TicketDetails. Callers using it in a
     * condition need a null check.
     */
    private final Boolean selfServiceRefundEnabled;
    /**
     * Primitive; it always holds whatever the caller passed, with no null state.
     */
    private final boolean eligibleForImplicitActivation;

    /**
     * Parameters follow field order. Many neighbours share a type, such as the seven Longs from
     * purchaseDate to expectedFinalisationDate, so a swap compiles unnoticed.
     */
    public TicketSummary(
            final String ticketId,
            final String productName,
            final String fareType,
            final String state,
            final String subBrandId,
            final Price price,
            final Long purchaseDate,
            final Long validFrom,
            final Long validTo,
            final Long activationStartDate,
            final Long activationEndDate,
            final Long finalisationDate,
            final Long expectedFinalisationDate,
            final String compositeFareType,
            final Integer activationsUsed,
            final Integer maxActivations,
            final Station originStation,
            final Station destinationStation,
            final List<Station> viaStations,
            final String ticketStrapline,
            final List<String> ticketSymbols,
            final String proofOfEntitlement,
            final String externalTicketReference,
            final String originalTicketId,
            final Boolean selfServiceRefundEnabled,
            final boolean eligibleForImplicitActivation) {
        this.ticketId = ticketId;
        this.productName = productName;
        this.fareType = fareType;
        this.state = state;
        this.subBrandId = subBrandId;
        this.price = price;
        this.purchaseDate = purchaseDate;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.activationStartDate = activationStartDate;
        this.activationEndDate = activationEndDate;
        this.finalisationDate = finalisationDate;
        this.expectedFinalisationDate = expectedFinalisationDate;
        this.compositeFareType = compositeFareType;
        this.activationsUsed = activationsUsed;
        this.maxActivations = maxActivations;
        this.originStation = originStation;
        this.destinationStation = destinationStation;
        this.viaStations = viaStations;
        this.ticketStrapline = ticketStrapline;
        this.ticketSymbols = ticketSymbols;
        this.proofOfEntitlement = proofOfEntitlement;
        this.externalTicketReference = externalTicketReference;
        this.originalTicketId = originalTicketId;
        this.selfServiceRefundEnabled = selfServiceRefundEnabled;
        this.eligibleForImplicitActivation = eligibleForImplicitActivation;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getProductName() {
        return productName;
    }

    public String getFareType() {
        return fareType;
    }

    public String getState() {
        return state;
    }

    public String getSubBrandId() {
        return subBrandId;
    }

    public Price getPrice() {
        return price;
    }

    public Long getPurchaseDate() {
        return purchaseDate;
    }

    public Long getValidFrom() {
        return validFrom;
    }

    public Long getValidTo() {
        return validTo;
    }

    /**
     * Returns raw millis, while the matching end getter returns a Date. Callers must convert this
     * one themselves.
     */
    public Long getActivationStartDate() {
        return activationStartDate;
    }

    /**
     * Wraps the millis in a new Date on each call, with null passed through as null. Callers can
     * mutate the returned Date without touching this object.
     */
    public Date getActivationEndDate() {
        return activationEndDate == null ? null : new Date(activationEndDate);
    }

    public Long getFinalisationDate() {
        return finalisationDate;
    }

    /**
     * Same conversion as getActivationEndDate. For example, 1500L gives a Date 1.5 seconds after
     * the epoch.
     */
    public Date getExpectedFinalisationDate() {
        return expectedFinalisationDate == null ? null : new Date(expectedFinalisationDate);
    }

    public String getCompositeFareType() {
        return compositeFareType;
    }

    public Integer getActivationsUsed() {
        return activationsUsed;
    }

    public Integer getMaxActivations() {
        return maxActivations;
    }

    public Station getOriginStation() {
        return originStation;
    }

    public Station getDestinationStation() {
        return destinationStation;
    }

    public List<Station> getViaStations() {
        return viaStations;
    }

    public String getTicketStrapline() {
        return ticketStrapline;
    }

    public List<String> getTicketSymbols() {
        return ticketSymbols;
    }

    public String getProofOfEntitlement() {
        return proofOfEntitlement;
    }

    public String getExternalTicketReference() {
        return externalTicketReference;
    }

    public String getOriginalTicketId() {
        return originalTicketId;
    }

    /**
     * May return null, so unboxing it directly can throw.
     */
    public Boolean getSelfServiceRefundEnabled() {
        return selfServiceRefundEnabled;
    }

    public boolean isEligibleForImplicitActivation() {
        return eligibleForImplicitActivation;
    }
}

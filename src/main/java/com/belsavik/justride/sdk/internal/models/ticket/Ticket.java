/*
 * Mutable model of one wallet ticket, read from the JSON body and exposed through getters. It
 * declares no constructor, and most fields have no setter; only state, activation details, route
 * and the two finalization timestamps can be replaced afterwards. Every field is an object type,
 * so any value missing from the JSON stays null.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.models.ticket.Price;
import java.util.List;

/**
 * A ticket in the wallet, read from the JSON body the server sent for it (see RawTicket).
 */
public class Ticket {

    private String id;
    private String groupId;
    private String productName;
    private String fareType;
    private String subBrandId;
    private Price price;
    /**
     * Boxed Long timestamps may be null; unboxing a missing one throws NullPointerException.
     */
    private Long purchasedTimestamp;
    private TicketState state;
    private ValidityPeriod validityPeriod;
    /**
     * Replaced as a whole through setActivationDetails, since ActivationDetails has no setters of
     * its own.
     */
    private ActivationDetails activationDetails;
    private Composite composite;
    private Route route;
    private IdentityInformation identityInformation;
    /**
     * List fields are returned by their getters as they are, so they can be null and changes to
     * them reach this ticket.
     */
    private List<TypedPayload> payloads;
    private String layoutPreset;
    private String ticketStrapline;
    private List<String> ticketSymbolIds;
    private String externalTicketReference;
    private String originalTicketId;
    /**
     * Boxed Boolean with three states, true, false or null when absent; check for null before
     * using it in a condition.
     */
    private Boolean selfServiceRefundEnabled;
    private Long finalizationTimestamp;
    private Long expectedFinalizationTimestamp;
    private UsagePeriod usagePeriod;

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getProductName() {
        return productName;
    }

    public String getFareType() {
        return fareType;
    }

    public String getSubBrandId() {
        return subBrandId;
    }

    public Price getPrice() {
        return price;
    }

    public Long getPurchasedTimestamp() {
        return purchasedTimestamp;
    }

    public TicketState getState() {
        return state;
    }

    public ValidityPeriod getValidityPeriod() {
        return validityPeriod;
    }

    public ActivationDetails getActivationDetails() {
        return activationDetails;
    }

    public Composite getComposite() {
        return composite;
    }

    public Route getRoute() {
        return route;
    }

    public IdentityInformation getIdentityInformation() {
        return identityInformation;
    }

    public List<TypedPayload> getPayloads() {
        return payloads;
    }

    public String getLayoutPreset() {
        return layoutPreset;
    }

    public String getTicketStrapline() {
        return ticketStrapline;
    }

    public List<String> getTicketSymbolIds() {
        return ticketSymbolIds;
    }

    public String getExternalTicketReference() {
        return externalTicketReference;
    }

    public String getOriginalTicketId() {
        return originalTicketId;
    }

    public Boolean getSelfServiceRefundEnabled() {
        return selfServiceRefundEnabled;
    }

    public Long getFinalizationTimestamp() {
        return finalizationTimestamp;
    }

    public Long getExpectedFinalizationTimestamp() {
        return expectedFinalizationTimestamp;
    }

    public UsagePeriod getUsagePeriod() {
        return usagePeriod;
    }

    /**
     * The setters change only this object, not the JSON body it was read from.
     */
    public void setState(final TicketState state) {
        this.state = state;
    }

    public void setActivationDetails(final ActivationDetails activationDetails) {
        this.activationDetails = activationDetails;
    }

    public void setRoute(final Route route) {
        this.route = route;
    }

    /**
     * Finalization and expected finalization are separate fields set independently; setting one
     * leaves the other as it was.
     */
    public void setFinalizationTimestamp(final Long finalizationTimestamp) {
        this.finalizationTimestamp = finalizationTimestamp;
    }

    public void setExpectedFinalizationTimestamp(final Long expectedFinalizationTimestamp) {
        this.expectedFinalizationTimestamp = expectedFinalizationTimestamp;
    }
}

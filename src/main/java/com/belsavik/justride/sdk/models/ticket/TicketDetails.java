/*
 * Immutable holder for everything shown about one ticket. The constructor takes every value at
 * once and stores each argument unchanged, with no null checks, defaults or copies. Each getter
 * hands back the stored value as it is. Times are java.util.Date objects, and money appears twice,
 * as a Price and as ready-made display text. The nested activation, usage-period and barcode
 * summaries, and the stations, are kept by reference.
 */
package com.belsavik.justride.sdk.models.ticket;

import com.belsavik.justride.sdk.internal.models.ticket.Composite;
import com.belsavik.justride.sdk.models.brand_data.Station;

import java.util.Date;
import java.util.List;

/**
 * Everything the ticket screen shows about one ticket. The state is the TicketState name.
 */
public class TicketDetails {

    private final String ticketId;
    private final String productName;
    private final String fareType;
    /**
     * A plain String, so nothing here checks that the value is really a TicketState name.
     */
    private final String state;
    private final Price price;
    /**
     * Display text supplied by the caller; nothing ties it to price, so the two can disagree if
     * built from different sources.
     */
    private final String formattedPrice;
    private final Date purchasedDate;
    private final Date validFrom;
    private final Date validTo;
    /**
     * Both finalisation dates are stored independently and either may be null; no ordering between
     * them is enforced here.
     */
    private final Date finalisationDate;
    private final Date expectedFinalisationDate;
    private final ActivationSummary activationSummary;
    private final UsagePeriodInfo usagePeriodInfo;
    private final Station origin;
    private final Station destination;
    /**
     * Stored by reference, so later changes the caller makes to this list show through
     * getViaStations.
     */
    private final List<Station> viaStations;
    /**
     * The type comes from the internal models package but is exposed through a public getter.
     */
    private final Composite compositeProduct;
    private final String ticketStrapline;
    private final List<String> ticketSymbols;
    private final String proofOfEntitlement;
    private final String externalTicketReference;
    private final String originalTicketId;
    /**
     * Primitive, so it always has a value, unlike the nullable Boolean in the wallet's
     * TicketSummary.
     */
    private final boolean selfServiceRefundEnabled;
    private final List<BarcodeSummary> barcodeSummaries;

    /**
     * Parameters follow the field order exactly. Several neighbours share a type, such as the five
     * Dates from purchasedDate to expectedFinalisationDate. Swapping two of them still compiles,
     * so callers must keep this order.
     */
    public TicketDetails(final String ticketId, final String productName, final String fareType, final String state,
                         final Price price, final String formattedPrice, final Date purchasedDate, final Date validFrom,
                         final Date validTo, final Date finalisationDate, final Date expectedFinalisationDate,
                         final ActivationSummary activationSummary, final UsagePeriodInfo usagePeriodInfo,
                         final Station origin, final Station destination, final List<Station> viaStations,
                         final Composite compositeProduct, final String ticketStrapline, final List<String> ticketSymbols,
                         final String proofOfEntitlement, final String externalTicketReference,
                         final String originalTicketId, final boolean selfServiceRefundEnabled,
                         final List<BarcodeSummary> barcodeSummaries) {
        this.ticketId = ticketId;
        this.productName = productName;
        this.fareType = fareType;
        this.state = state;
        this.price = price;
        this.formattedPrice = formattedPrice;
        this.purchasedDate = purchasedDate;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.finalisationDate = finalisationDate;
        this.expectedFinalisationDate = expectedFinalisationDate;
        this.activationSummary = activationSummary;
        this.usagePeriodInfo = usagePeriodInfo;
        this.origin = origin;
        this.destination = destination;
        this.viaStations = viaStations;
        this.compositeProduct = compositeProduct;
        this.ticketStrapline = ticketStrapline;
        this.ticketSymbols = ticketSymbols;
        this.proofOfEntitlement = proofOfEntitlement;
        this.externalTicketReference = externalTicketReference;
        this.originalTicketId = originalTicketId;
        this.selfServiceRefundEnabled = selfServiceRefundEnabled;
        this.barcodeSummaries = barcodeSummaries;
    }

    public String getTicketId() { return ticketId; }
    public String getProductName() { return productName; }
    public String getFareType() { return fareType; }
    public String getState() { return state; }
    public Price getPrice() { return price; }
    public String getFormattedPrice() { return formattedPrice; }
    /**
     * Returns the stored Date object itself. A caller that calls setTime on it changes this
     * ticket's value too, and the same holds for the other Date getters.
     */
    public Date getPurchasedDate() { return purchasedDate; }
    public Date getValidFrom() { return validFrom; }
    public Date getValidTo() { return validTo; }
    public Date getFinalisationDate() { return finalisationDate; }
    public Date getExpectedFinalisationDate() { return expectedFinalisationDate; }
    public ActivationSummary getActivationSummary() { return activationSummary; }
    public UsagePeriodInfo getUsagePeriodInfo() { return usagePeriodInfo; }
    public Station getOrigin() { return origin; }
    public Station getDestination() { return destination; }
    /**
     * Same list instance as passed in, so it may be null or be changed by others; the same holds
     * for getTicketSymbols and getBarcodeSummaries.
     */
    public List<Station> getViaStations() { return viaStations; }
    public Composite getCompositeProduct() { return compositeProduct; }
    public String getTicketStrapline() { return ticketStrapline; }
    public List<String> getTicketSymbols() { return ticketSymbols; }
    public String getProofOfEntitlement() { return proofOfEntitlement; }
    public String getExternalTicketReference() { return externalTicketReference; }
    public String getOriginalTicketId() { return originalTicketId; }
    public boolean isSelfServiceRefundEnabled() { return selfServiceRefundEnabled; }
    public List<BarcodeSummary> getBarcodeSummaries() { return barcodeSummaries; }
}

/*
 * Collects the parts of a version-1 purchase request through chained setters and turns them into a
 * PurchaseRequestV1 with build(). Setters may be called in any order, and each one overwrites what
 * it set before. addPayment appends instead, so payments keep the order they were added in. Any
 * part that is never set reaches the request as null.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.purchase.PaymentModel;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV1;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.ArrayList;
import java.util.List;

class PurchaseRequestV1Builder {

    private String requestReference;
    private String appId;
    private String accountId;
    private Price amount;
    private Integer originStationId;
    private Integer destinationStationId;
    private List<LineItem> lineItems;
    private String guestEmailAddress;
    private String effectivePurchaseDate;
    /**
     * Grows with every addPayment call and is never cleared, so a builder reused after build()
     * carries its earlier payments into the next request.
     */
    private final List<PurchaseRequestV1.Payment> payments = new ArrayList<>();

    PurchaseRequestV1Builder setRequestReference(final String requestReference) {
        this.requestReference = requestReference;
        return this;
    }

    PurchaseRequestV1Builder setUserIdentity(final String appId, final String accountId) {
        this.appId = appId;
        this.accountId = accountId;
        return this;
    }

    PurchaseRequestV1Builder setAmount(final Price amount) {
        this.amount = amount;
        return this;
    }

    PurchaseRequestV1Builder setProducts(final Integer originStationId, final Integer destinationStationId,
                                         final List<LineItem> lineItems, final String guestEmailAddress,
                                         final String effectivePurchaseDate) {
        this.originStationId = originStationId;
        this.destinationStationId = destinationStationId;
        this.lineItems = lineItems;
        this.guestEmailAddress = guestEmailAddress;
        this.effectivePurchaseDate = effectivePurchaseDate;
        return this;
    }

    PurchaseRequestV1Builder addPayment(final Price amount, final PaymentModel paymentModel) {
        payments.add(new PurchaseRequestV1.Payment(amount, paymentModel));
        return this;
    }

    PurchaseRequestV1 build() {
        // Hands the request a new list holding the payments so far, so payments added after this
        // call do not appear in a request already built. The line items list is passed on as it
        // was given.
        return new PurchaseRequestV1(requestReference, appId, accountId, amount, originStationId, destinationStationId,
                lineItems, guestEmailAddress, effectivePurchaseDate, new ArrayList<>(payments));
    }
}

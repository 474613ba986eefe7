/*
 * Holds the fields of a card purchase: reference, app and account ids, total, origin and
 * destination stations, line items, guest e-mail, effective date and a list of payments, each
 * pairing an amount with a payment method. All fields are final and set once in the constructor;
 * only the reference and the payments have getters.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;

/**
 * Body of a card purchase: who buys what, for how much, paid how.
 */
public class PurchaseRequestV1 {

    /**
     * Pairs an amount with the method that pays it; a purchase carries a list of these rather than
     * a single method.
     */
    public static class Payment {
        final Price amount;
        final PaymentModel paymentMethod;

        public Payment(final Price amount, final PaymentModel paymentMethod) {
            this.amount = amount;
            this.paymentMethod = paymentMethod;
        }
    }

    final String requestReference;
    final String appId;
    final String accountId;
    final Price amount;
    /**
     * Boxed Integers, so a purchase without a station can leave either of them null.
     */
    final Integer originStationId;
    final Integer destinationStationId;
    final List<LineItem> lineItems;
    final String guestEmailAddress;
    final String effectivePurchaseDate;
    final List<Payment> payments;

    /**
     * Stores each argument as given, with no null checks and no copying of the lists, so later
     * changes to those lists show in the request.
     */
    public PurchaseRequestV1(final String requestReference, final String appId, final String accountId, final Price amount,
                      final Integer originStationId, final Integer destinationStationId, final List<LineItem> lineItems,
                      final String guestEmailAddress, final String effectivePurchaseDate, final List<Payment> payments) {
        this.requestReference = requestReference;
        this.appId = appId;
        this.accountId = accountId;
        this.amount = amount;
        this.originStationId = originStationId;
        this.destinationStationId = destinationStationId;
        this.lineItems = lineItems;
        this.guestEmailAddress = guestEmailAddress;
        this.effectivePurchaseDate = effectivePurchaseDate;
        this.payments = payments;
    }

    public String getRequestReference() {
        return requestReference;
    }

    public List<Payment> getPayments() {
        return payments;
    }
}

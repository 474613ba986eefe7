/*
 * Holds the fixed result of finalising an order: its id, the line items, the amount due, the
 * payment choices offered, the total price, the transaction fee, and the origin and destination
 * stations. The constructor sets every value once, and the getters only read them back. equals and
 * hashCode cover all eight fields, so two instances built from equal values compare equal and hash
 * alike.
 */
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;
import java.util.Objects;

public class FinalisedOrder {

    private final String finalisedOrderId;
    private final List<LineItem> lineItems;
    private final Price paymentDue;
    private final PaymentOptions availablePaymentOptions;
    private final Price totalPrice;
    /**
     * transactionFee and both stations may be null. equals compares them through Objects.equals,
     * unlike the five fields listed before them.
     */
    private final Price transactionFee;
    private final Station originStation;
    private final Station destinationStation;

    public FinalisedOrder(final String finalisedOrderId,
                          final List<LineItem> lineItems,
                          final Price paymentDue,
                          final PaymentOptions availablePaymentOptions,
                          final Price totalPrice,
                          final Price transactionFee,
                          final Station originStation,
                          final Station destinationStation) {
        this.finalisedOrderId = finalisedOrderId;
        // Only the line items pass through ImmutableLists.copyOf. The other fields keep the
        // references the caller gave.
        this.lineItems = ImmutableLists.copyOf(lineItems);
        this.paymentDue = paymentDue;
        this.availablePaymentOptions = availablePaymentOptions;
        this.totalPrice = totalPrice;
        this.transactionFee = transactionFee;
        this.originStation = originStation;
        this.destinationStation = destinationStation;
    }

    @Override
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        // Using getClass rather than instanceof means a subclass instance never equals a
        // FinalisedOrder, which keeps equals symmetric.
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        final FinalisedOrder otherFinalisedOrder = (FinalisedOrder) otherObject;
        // finalisedOrderId, lineItems, availablePaymentOptions, paymentDue and totalPrice are
        // dereferenced directly. equals therefore throws NullPointerException if any of them is
        // null on this instance. The last three fields tolerate null on either side.
        return finalisedOrderId.equals(otherFinalisedOrder.finalisedOrderId)
               && lineItems.equals(otherFinalisedOrder.lineItems)
               && availablePaymentOptions.equals(otherFinalisedOrder.availablePaymentOptions)
               && paymentDue.equals(otherFinalisedOrder.paymentDue)
               && totalPrice.equals(otherFinalisedOrder.totalPrice)
               && Objects.equals(transactionFee, otherFinalisedOrder.transactionFee)
               && Objects.equals(originStation, otherFinalisedOrder.originStation)
               && Objects.equals(destinationStation, otherFinalisedOrder.destinationStation);
    }

    public PaymentOptions getAvailablePaymentOptions() {
        return availablePaymentOptions;
    }

    public Station getDestinationStation() {
        return destinationStation;
    }

    public String getFinalisedOrderId() {
        return finalisedOrderId;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public Station getOriginStation() {
        return originStation;
    }

    public Price getPaymentDue() {
        return paymentDue;
    }

    public Price getTotalPrice() {
        return totalPrice;
    }

    public Price getTransactionFee() {
        return transactionFee;
    }

    @Override
    public int hashCode() {
        // Objects.hash takes null entries and hashes them as 0. It covers the same eight fields as
        // equals, so orders that are equal share a hash code.
        return Objects.hash(finalisedOrderId,
                            lineItems,
                            availablePaymentOptions,
                            paymentDue,
                            totalPrice,
                            transactionFee,
                            originStation,
                            destinationStation);
    }
}

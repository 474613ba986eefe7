/*
 * Holds a finalised order as nine final fields: its id, line items, the price due, the total price
 * and fee, the payment options offered, the origin and destination stations and a stored value
 * ledger position. The constructor sets every field once and getters read them back, while equals
 * and hashCode both take in all nine fields.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;
import java.util.Objects;

public class FinalisedOrderInternal {
    private final String finalisedOrderId;
    private final List<LineItem> lineItems;
    private final Price paymentDue;
    private final PaymentOptionsInternal paymentOptions;
    private final Price totalPrice;
    private final Price transactionFee;
    private final Station originStation;
    private final Station destinationStation;
    private final String storedValueLedgerPosition;

    /**
     * Each argument is assigned as given, with no checks, so the line item list is the caller's
     * own list object.
     */
    public FinalisedOrderInternal(String finalisedOrderId,
                                  List<LineItem> lineItems,
                                  Price paymentDue,
                                  PaymentOptionsInternal paymentOptions,
                                  Price totalPrice,
                                  Price transactionFee,
                                  Station originStation,
                                  Station destinationStation,
                                  String storedValueLedgerPosition
    ) {
        this.finalisedOrderId = finalisedOrderId;
        this.lineItems = lineItems;
        this.paymentDue = paymentDue;
        this.paymentOptions = paymentOptions;
        this.totalPrice = totalPrice;
        this.transactionFee = transactionFee;
        this.originStation = originStation;
        this.destinationStation = destinationStation;
        this.storedValueLedgerPosition = storedValueLedgerPosition;
    }

    /**
     * The id, line items, payment due, payment options and total price are compared by calling
     * equals on this order's values, so they must be non-null for the comparison to return rather
     * than throw. The fee, both stations and the ledger position go through Objects.equals and may
     * be null, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FinalisedOrderInternal that = (FinalisedOrderInternal) o;
        return finalisedOrderId.equals(that.finalisedOrderId) &&
            lineItems.equals(that.lineItems) &&
            paymentDue.equals(that.paymentDue) &&
            paymentOptions.equals(that.paymentOptions) &&
            totalPrice.equals(that.totalPrice) &&
            Objects.equals(transactionFee, that.transactionFee) &&
            Objects.equals(originStation, that.originStation) &&
            Objects.equals(destinationStation, that.destinationStation) &&
            Objects.equals(storedValueLedgerPosition, that.storedValueLedgerPosition);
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

    public PaymentOptionsInternal getPaymentOptions() {
        return paymentOptions;
    }

    public String getStoredValueLedgerPosition() {
        return storedValueLedgerPosition;
    }

    public Price getTotalPrice() {
        return totalPrice;
    }

    public Price getTransactionFee() {
        return transactionFee;
    }

    /**
     * Objects.hash accepts nulls, so hashing works even when the optional fields are unset, and it
     * covers the same nine fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(finalisedOrderId, lineItems, paymentDue, paymentOptions, totalPrice, transactionFee, originStation, destinationStation, storedValueLedgerPosition);
    }
}

/*
 * Immutable pair of a product id and a quantity. It is equal to another summary when both values
 * match.
 */
package com.belsavik.justride.sdk.internal.models.purchase;


import java.util.Objects;

/**
 * A product id and how many of it an order holds.
 */
public class LineItemSummary {

    private final Integer productId;
    /**
     * Boxed, so it may be null. The code does no range check, so zero or a negative quantity is
     * stored as given.
     */
    private final Integer quantity;

    public LineItemSummary(
            final Integer productId,
            final Integer quantity) {
        this.productId = productId;
        this.quantity = quantity;
    }

    public Integer getProductId() {
        return productId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Both fields are compared with Objects.equals. For example, (5, 2) equals another (5, 2) but
     * not (5, 3).
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final LineItemSummary that = (LineItemSummary) o;
        return Objects.equals(productId, that.productId) &&
                Objects.equals(quantity, that.quantity);
    }

    /**
     * Hashes the same two fields that equals compares, so equal summaries hash the same.
     */
    @Override
    public int hashCode() {
        return Objects.hash(productId, quantity);
    }
}

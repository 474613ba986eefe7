/*
 * Immutable pair of a product summary and a quantity, compared as a value over both fields.
 */
package com.belsavik.justride.sdk.models.purchase;


import java.util.Objects;

/**
 * A product of an order and how many of it.
 */
public class LineItem {

    private final ProductSummary product;
    /**
     * Boxed Integer, so the quantity can be null; nothing here checks that it is positive.
     */
    private final Integer quantity;

    public LineItem(
            final ProductSummary product,
            final Integer quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public ProductSummary getProduct() {
        return product;
    }

    public Integer getQuantity() {
        return quantity;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final LineItem that = (LineItem) o;
        // Product equality relies on ProductSummary.equals; quantities compare by value even
        // though they are boxed.
        return Objects.equals(product, that.product) &&
                Objects.equals(quantity, that.quantity);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares.
        return Objects.hash(product, quantity);
    }
}

/*
 * Describes an order before finalising: its id, the available products, the total price, the line
 * items, a flag saying a transaction fee may apply, a count of unsupported products, and optional
 * stations. Instances come from the Builder, which enforces four required values, or from Factory.
 * Factory turns an internal Order into line items and product summaries through two injected
 * factories and then uses the Builder. Fields are fixed after construction, and equality covers
 * all of them.
 */
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.jobs.purchase.finalise.LineItemListFactory;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;
import java.util.Objects;

public class OrderSummary {

    private final String orderId;
    private final List<ProductSummary> availableProducts;
    private final Price totalPrice;
    /**
     * Read through mayHaveTransactionFee() rather than a getter with a get prefix.
     */
    private final boolean mayHaveTransactionFee;
    private final List<LineItem> lineItems;
    private final int unsupportedProductsCount;
    private final Station originStation;
    private final Station destinationStation;

    public OrderSummary(final String orderId,
                        final List<ProductSummary> availableProducts,
                        final Price totalPrice,
                        final boolean mayHaveTransactionFee,
                        final List<LineItem> lineItems,
                        final int unsupportedProductsCount,
                        final Station originStation,
                        final Station destinationStation) {
        this.orderId = orderId;
        // The two lists pass through ImmutableLists.copyOf. The price and the stations keep the
        // references the caller gave.
        this.availableProducts = ImmutableLists.copyOf(availableProducts);
        this.totalPrice = totalPrice;
        this.mayHaveTransactionFee = mayHaveTransactionFee;
        this.lineItems = ImmutableLists.copyOf(lineItems);
        this.unsupportedProductsCount = unsupportedProductsCount;
        this.originStation = originStation;
        this.destinationStation = destinationStation;
    }

    @Override
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        final OrderSummary otherOrderSummary = (OrderSummary) otherObject;
        // Every field is compared null-tolerantly here. The Builder never allows the first four
        // reference fields to be null, but the public constructor bypasses those checks.
        return Objects.equals(orderId, otherOrderSummary.orderId)
               && Objects.equals(availableProducts, otherOrderSummary.availableProducts)
               && Objects.equals(totalPrice, otherOrderSummary.totalPrice)
               && mayHaveTransactionFee == otherOrderSummary.mayHaveTransactionFee
               && Objects.equals(lineItems, otherOrderSummary.lineItems)
               && unsupportedProductsCount == otherOrderSummary.unsupportedProductsCount
               && Objects.equals(originStation, otherOrderSummary.originStation)
               && Objects.equals(destinationStation, otherOrderSummary.destinationStation);
    }

    public List<ProductSummary> getAvailableProducts() {
        return availableProducts;
    }

    public Station getDestinationStation() {
        return destinationStation;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public String getOrderId() {
        return orderId;
    }

    public Station getOriginStation() {
        return originStation;
    }

    public Price getTotalPrice() {
        return totalPrice;
    }

    public int getUnsupportedProductsCount() {
        return unsupportedProductsCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderId,
                            availableProducts,
                            totalPrice,
                            mayHaveTransactionFee,
                            lineItems,
                            unsupportedProductsCount,
                            originStation,
                            destinationStation);
    }

    public boolean mayHaveTransactionFee() {
        return mayHaveTransactionFee;
    }

    /**
     * Only orderId, products, totalPrice and lineItems are required. If their setters are never
     * called, mayHaveTransactionFee stays false, unsupportedProductsCount stays 0 and both
     * stations stay null.
     */
    public static class Builder {

        private String orderId;
        /**
         * Called products here, but it becomes the availableProducts field, which is why build's
         * error message says availableProducts.
         */
        private List<ProductSummary> products;
        private Price totalPrice;
        private boolean mayHaveTransactionFee;
        private List<LineItem> lineItems;
        private int unsupportedProductsCount;
        private Station originStation;
        private Station destinationStation;

        public OrderSummary build() {
            // The checks run in field order, so when several values are missing, only the first
            // one is reported.
            if (orderId == null) {
                throw new IllegalArgumentException("orderId is null");
            }
            if (products == null) {
                throw new IllegalArgumentException("availableProducts is null");
            }
            if (totalPrice == null) {
                throw new IllegalArgumentException("totalPrice is null");
            }
            if (lineItems == null) {
                throw new IllegalArgumentException("lineItems is null");
            }
            return new OrderSummary(orderId,
                                    products,
                                    totalPrice,
                                    mayHaveTransactionFee,
                                    lineItems,
                                    unsupportedProductsCount,
                                    originStation,
                                    destinationStation);
        }

        public Builder setDestinationStation(final Station destinationStation) {
            this.destinationStation = destinationStation;
            return this;
        }

        public Builder setLineItems(final List<LineItem> lineItems) {
            this.lineItems = lineItems;
            return this;
        }

        public Builder setMayHaveTransactionFee(final boolean mayHaveTransactionFee) {
            this.mayHaveTransactionFee = mayHaveTransactionFee;
            return this;
        }

        public Builder setOrderId(final String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setOriginStation(final Station originStation) {
            this.originStation = originStation;
            return this;
        }

        public Builder setProducts(final List<ProductSummary> products) {
            this.products = products;
            return this;
        }

        public Builder setTotalPrice(final Price totalPrice) {
            this.totalPrice = totalPrice;
            return this;
        }

        /**
         * Any int is accepted, and build does not check the range.
         */
        public Builder setUnsupportedProductsCount(final int unsupportedProductsCount) {
            this.unsupportedProductsCount = unsupportedProductsCount;
            return this;
        }
    }

    /**
     * Converts an internal Order into an OrderSummary by delegating to the two sub-factories,
     * which are set once in the constructor.
     */
    public static class Factory {

        private LineItemListFactory lineItemListFactory;
        private ProductSummary.Factory productSummaryFactory;

        public Factory(final LineItemListFactory lineItemListFactory,
                       final ProductSummary.Factory productSummaryFactory) {
            this.lineItemListFactory = lineItemListFactory;
            this.productSummaryFactory = productSummaryFactory;
        }

        public OrderSummary create(final Order order) {
            // Line items are derived from the whole Order. Product summaries come only from the
            // values() of order.getAvailableProducts(), so its keys play no part.
            final List<LineItem> lineItems = lineItemListFactory.create(order);
            final List<ProductSummary> productSummaries =
                    productSummaryFactory.create(order.getAvailableProducts().values());

            // The fee flag, the unsupported count and the stations are never set, so every summary
            // from this factory carries false, 0 and null stations. build still throws
            // IllegalArgumentException if the Order yields a null id or total price, or if a
            // sub-factory returns null.
            return new Builder()
                    .setLineItems(lineItems)
                    .setOrderId(order.getOrderId())
                    .setProducts(productSummaries)
                    .setTotalPrice(order.getTotalPrice())
                    .build();
        }
    }
}

/*
 * Represents an order being built up: an id, a start timestamp, the products on offer keyed by
 * integer, selection keys, a map of selected products, a count of unsupported products and
 * optional origin and destination stations. The total price is not stored; it is worked out on
 * each call by GetTotalPriceOfSelectedProductsFunction from this order. The nested Builder gathers
 * values through chained setters, and build checks that the required values are present before it
 * calls the constructor.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.helpers.ImmutableMaps;
import com.belsavik.justride.sdk.jobs.purchase.get.GetTotalPriceOfSelectedProductsFunction;
import com.belsavik.justride.sdk.models.brand_data.Station;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Order {
    private final String orderId;
    private final Long startTimestamp;
    private final Map<Integer, Product> availableProducts;
    private final List<String> selectionKeys;
    private final Map<Integer, Integer> selectedProducts;
    private final int unsupportedProductsCount;
    private final Station originStation;
    private final Station destinationStation;

    public Order(String orderId,
                 Long startTimestamp,
                 Map<Integer, Product> availableProducts,
                 List<String> selectionKeys,
                 Map<Integer, Integer> selectedProducts,
                 int unsupportedProductsCount,
                 Station originStation,
                 Station destinationStation) {
        this.orderId = orderId;
        this.startTimestamp = startTimestamp;
        // The two maps and the selection key list pass through the ImmutableMaps and
        // ImmutableLists copyOf helpers before they are stored.
        this.availableProducts = ImmutableMaps.copyOf(availableProducts);
        this.selectionKeys = ImmutableLists.copyOf(selectionKeys);
        this.selectedProducts = ImmutableMaps.copyOf(selectedProducts);
        this.unsupportedProductsCount = unsupportedProductsCount;
        this.originStation = originStation;
        this.destinationStation = destinationStation;
    }

    /**
     * Every field is compared with Objects.equals or ==, so any reference field may be null
     * without making this method throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Order order = (Order) o;
        return unsupportedProductsCount == order.unsupportedProductsCount &&
            Objects.equals(orderId, order.orderId) &&
            Objects.equals(startTimestamp, order.startTimestamp) &&
            Objects.equals(availableProducts, order.availableProducts) &&
            Objects.equals(selectionKeys, order.selectionKeys) &&
            Objects.equals(selectedProducts, order.selectedProducts) &&
            Objects.equals(originStation, order.originStation) &&
            Objects.equals(destinationStation, order.destinationStation);
    }

    public Map<Integer, Product> getAvailableProducts() {
        return availableProducts;
    }

    public Station getDestinationStation() {
        return destinationStation;
    }

    public String getOrderId() {
        return orderId;
    }

    public Station getOriginStation() {
        return originStation;
    }

    public Map<Integer, Integer> getSelectedProducts() {
        return selectedProducts;
    }

    public List<String> getSelectionKeys() {
        return selectionKeys;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * Computes the price anew on every call by handing this order to a new
     * GetTotalPriceOfSelectedProductsFunction. Nothing is cached, so repeated calls repeat the
     * work.
     */
    public Price getTotalPrice() {
        return new GetTotalPriceOfSelectedProductsFunction().apply(this);
    }

    public int getUnsupportedProductsCount() {
        return unsupportedProductsCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderId, startTimestamp, availableProducts, selectionKeys, selectedProducts,
            unsupportedProductsCount, originStation, destinationStation);
    }

    /**
     * Mutable collector for Order values. Each setter stores its argument and returns this builder
     * so calls can be chained, and the setters may be called in any order before build.
     */
    public static class Builder {
        private String orderId;
        private Long startTimeStamp;
        private List<String> selectionKeys;
        private Map<Integer, Product> availableProducts;
        private Map<Integer, Integer> selectedProducts;
        /**
         * If it is never set it stays 0, which build accepts.
         */
        private int unsupportedProductsCount;
        private Station originStation;
        private Station destinationStation;

        /**
         * Throws IllegalArgumentException for a null order id, start timestamp, selection keys,
         * available products or selected products, checked in that order so the first missing
         * value is the one reported. The stations and the unsupported count are not checked.
         */
        public Order build() {
            if (orderId == null) {
                throw new IllegalArgumentException("OrderId is null");
            }
            if (startTimeStamp == null) {
                throw new IllegalArgumentException("startTimeStamp is null");
            }
            if (selectionKeys == null) {
                throw new IllegalArgumentException("selectionKeys is null");
            }
            if (availableProducts == null) {
                throw new IllegalArgumentException("availableProducts is null");
            }
            if (selectedProducts == null) {
                throw new IllegalArgumentException("selectedProducts is null");
            }

            // Available products come before selection keys here, matching the constructor's
            // parameter order rather than the builder's field order.
            return new Order(
                orderId,
                startTimeStamp,
                availableProducts,
                selectionKeys,
                selectedProducts,
                unsupportedProductsCount,
                originStation,
                destinationStation
            );
        }

        public Builder setAvailableProducts(Map<Integer, Product> availableProducts) {
            this.availableProducts = availableProducts;
            return this;
        }

        public Builder setDestinationStation(Station destinationStation) {
            this.destinationStation = destinationStation;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setOriginStation(Station originStation) {
            this.originStation = originStation;
            return this;
        }

        public Builder setSelectedProducts(Map<Integer, Integer> selectedProducts) {
            this.selectedProducts = selectedProducts;
            return this;
        }

        public Builder setSelectionKeys(List<String> selectionKeys) {
            this.selectionKeys = selectionKeys;
            return this;
        }

        public Builder setStartTimeStamp(Long startTimeStamp) {
            this.startTimeStamp = startTimeStamp;
            return this;
        }

        public Builder setUnsupportedProductsCount(int unsupportedProductsCount) {
            this.unsupportedProductsCount = unsupportedProductsCount;
            return this;
        }
    }
}

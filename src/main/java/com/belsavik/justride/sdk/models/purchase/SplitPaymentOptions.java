package com.belsavik.justride.sdk.models.purchase;

/**
 * Whether and how an order's payment can be split over two cards: the smallest part allowed, in minor units.
 */
public class SplitPaymentOptions {

    private final long minimumSplitPaymentAmount;

    public SplitPaymentOptions(
            final long minimumSplitPaymentAmount) {
        this.minimumSplitPaymentAmount = minimumSplitPaymentAmount;
    }

    public long getMinimumSplitPaymentAmount() {
        return minimumSplitPaymentAmount;
    }
}

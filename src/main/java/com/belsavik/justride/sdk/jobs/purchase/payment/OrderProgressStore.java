/*
 * Keeps a per-order payment state in a map behind synchronized methods. initiatePayment reads and
 * sets the state in one locked step, so of two concurrent callers only one gets in. failPayment
 * and succeedPayment overwrite whatever is there, and nothing in this class removes an entry.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.jobs.JobResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each finalised order (or top-up) stands in payment, so one order is never paid twice at
 * once nor again after it was paid.
 */
public class OrderProgressStore {

    enum Progress { IN_PROGRESS, SUCCEEDED, FAILED }

    private final Map<String, Progress> progress = new HashMap<>();

    public synchronized JobResult<Void> initiatePayment(final String orderId) {
        final Progress current = progress.get(orderId);
        if (current == Progress.IN_PROGRESS) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_FAILED_MAKING_PAYMENT, "Payment already in progress"));
        }
        if (current == Progress.SUCCEEDED) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_FAILED_MAKING_PAYMENT, "Order already paid"));
        }
        // An unknown order or one whose last payment failed is let through, so failed payments can
        // be retried.
        progress.put(orderId, Progress.IN_PROGRESS);
        return new JobResult<>(null, null);
    }

    public synchronized void failPayment(final String orderId) {
        progress.put(orderId, Progress.FAILED);
    }

    public synchronized void succeedPayment(final String orderId) {
        progress.put(orderId, Progress.SUCCEEDED);
    }
}

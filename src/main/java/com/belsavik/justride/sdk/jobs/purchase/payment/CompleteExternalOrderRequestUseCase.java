package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;

/**
 * Completes an order an outside shop took. Nothing in the app completes one, so only its factory,
 * which the purchase module binds, is here.
 */
public class CompleteExternalOrderRequestUseCase {

    public static class Factory {
        private final PurchaseModes purchaseModes;
        private final SyncTicketsJobExecutor syncTicketsJobExecutor;

        public Factory(final PurchaseModes purchaseModes, final SyncTicketsJobExecutor syncTicketsJobExecutor) {
            this.purchaseModes = purchaseModes;
            this.syncTicketsJobExecutor = syncTicketsJobExecutor;
        }
    }
}

package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.state.OrdersCache;

/**
 * The order request an outside shop sends for an unfinalised order. Nothing in the app asks for
 * one, so only its factory, which the purchase module binds, is here.
 */
public class GetExternalOrderRequestUseCase {

    public static class Factory {
        private final OrdersCache ordersCache;
        private final GetLoginStatusUseCase getLoginStatusUseCase;
        private final OrderItemListFactory orderItemListFactory;
        private final PurchaseModes purchaseModes;
        private final GetWalletIdUseCase getWalletIdUseCase;

        public Factory(final OrdersCache ordersCache,
                       final GetLoginStatusUseCase getLoginStatusUseCase,
                       final OrderItemListFactory orderItemListFactory,
                       final PurchaseModes purchaseModes,
                       final GetWalletIdUseCase getWalletIdUseCase) {
            this.ordersCache = ordersCache;
            this.getLoginStatusUseCase = getLoginStatusUseCase;
            this.orderItemListFactory = orderItemListFactory;
            this.purchaseModes = purchaseModes;
            this.getWalletIdUseCase = getWalletIdUseCase;
        }
    }
}

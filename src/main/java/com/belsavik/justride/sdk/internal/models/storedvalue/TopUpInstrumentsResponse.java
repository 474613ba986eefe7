package com.belsavik.justride.sdk.internal.models.storedvalue;

import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment service's answer for a top-up: how it can be paid, and the stored value's pots and
 * ledger position.
 */
public class TopUpInstrumentsResponse {

    public static class TopUpInfo {
        private StoredValuePots pots;
        private String ledgerPosition;

        public StoredValuePots getPots() {
            return pots;
        }

        public String getLedgerPosition() {
            return ledgerPosition;
        }
    }

    private List<PaymentOption> items;
    private TopUpInfo topUpInfo;

    public List<PaymentOption> getItems() {
        return items == null ? new ArrayList<PaymentOption>() : items;
    }

    public TopUpInfo getTopUpInfo() {
        return topUpInfo;
    }
}
